/*
 * Payment details for one payment channel: beyond the common payment answer it adds a charging
 * duration, a partner id, a signature and extra attributes, all kept as strings.
 */
package shared.core.base.model.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class DomyPaymentInfo extends PaymentInfoResponse {

    private String chargingDuration;
    private String partnerId;
    private String sign;
    private String appendAttr;

    public String getChargingDuration() {
        return chargingDuration;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getSign() {
        return sign;
    }

    public String getAppendAttr() {
        return appendAttr;
    }
}
