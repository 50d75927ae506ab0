/*
 * A payment-info answer that adds no fields to PaymentInfoResponse.
 */
package app.core.lib.bean.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class BestvPaymentInfoResponse extends PaymentInfoResponse {
}
