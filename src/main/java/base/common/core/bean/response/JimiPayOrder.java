/*
 * Payment info for a device order; adds nothing to PaymentInfoResponse's fields.
 */
package base.common.core.bean.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class JimiPayOrder extends PaymentInfoResponse {
}
