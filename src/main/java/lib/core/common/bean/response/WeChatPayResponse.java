/*
 * The server's answer to a WeChat QR payment request, carrying the order's payment info.
 */
package lib.core.common.bean.response;

import lib.core.common.bean.PayInfo;
import shared.core.base.model.response.ApiResponse;

public class WeChatPayResponse extends ApiResponse {

    private PayInfo paynfo;

    public PayInfo getPaynfo() {
        return paynfo;
    }
}
