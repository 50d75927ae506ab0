/*
 * A payment answer that adds one string, paymentMD5Key, to the common payment fields.
 */
package shared.core.base.model.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class HisensePaymentInfo extends PaymentInfoResponse {

    private String paymentMD5Key;

    public String getPaymentMD5Key() {
        return paymentMD5Key;
    }
}
