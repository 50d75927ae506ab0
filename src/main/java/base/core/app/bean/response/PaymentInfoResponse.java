package base.core.app.bean.response;

import shared.core.base.model.response.ApiResponse;

/**
 * What a TV vendor's payment of a device order needs from the server: the trade number, the URL
 * the vendor notifies when paid, and the app's id at the vendor. The vendors' own answers add
 * their fields.
 */
public class PaymentInfoResponse extends ApiResponse {

    private String outTradeNo;
    private String notifyUrl;
    private String appId;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getAppId() {
        return appId;
    }
}
