package lib.core.common.bean;

/** The WeChat payment of an order: the text of its QR code. */
public class PayInfo {

    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }
}
