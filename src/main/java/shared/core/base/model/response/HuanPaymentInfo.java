/*
 * The common payment answer with no fields of its own, typed separately.
 */
package shared.core.base.model.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class HuanPaymentInfo extends PaymentInfoResponse {
}
