package shared.core.base.model.response;

import base.core.app.bean.response.PaymentInfoResponse;

/** The Alipay and WeChat pay URLs of the order, which the TV shows as QR codes. */
public class JianguoPaymentInfo extends PaymentInfoResponse {

    private String payUrlAlipay;
    private String payUrlWechat;

    public String getPayUrlAlipay() {
        return payUrlAlipay;
    }

    public String getPayUrlWechat() {
        return payUrlWechat;
    }
}
