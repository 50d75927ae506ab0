/*
 * A payment-info answer that adds one extra string to PaymentInfoResponse.
 */
package app.core.lib.bean.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class DangbeiPaymentInfoResponse extends PaymentInfoResponse {

    private String extra;

    public String getExtra() {
        return extra;
    }
}
