/*
 * Payment info for a device order, carrying a cpId and an md5Key besides the trade number, notify
 * URL and app id.
 */
package base.common.core.bean.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class KonkaPayOrder extends PaymentInfoResponse {

    private String cpId;
    private String md5Key;

    public String getCpId() {
        return cpId;
    }

    public String getMd5Key() {
        return md5Key;
    }
}
