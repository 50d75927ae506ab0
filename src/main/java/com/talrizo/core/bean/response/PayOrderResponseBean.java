/*
 * The pay order reply; it adds nothing to PaymentInfoResponse.
 */
package com.talrizo.core.bean.response;

import base.core.app.bean.response.PaymentInfoResponse;

public class PayOrderResponseBean extends PaymentInfoResponse {
}
