/*
 * Adds no fields to the common payment answer, so only its type differs.
 */
package shared.core.base.model.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class FunPaymentInfo extends PaymentInfoResponse {
}
