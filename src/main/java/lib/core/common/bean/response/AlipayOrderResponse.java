package lib.core.common.bean.response;

import shared.core.base.model.response.ApiResponse;

/** The Alipay web page with the QR code of an order. */
public class AlipayOrderResponse extends ApiResponse {

    private String payUrl;

    public String getPayUrl() {
        return payUrl;
    }
}
