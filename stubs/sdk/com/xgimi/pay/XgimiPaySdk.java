package com.xgimi.pay;

/**
 * Stand-in for the XGIMI pay SDK (com.xgimi.pay), a billing service no registry serves. Init
 * succeeds; the vendor's pay QR can't be had, so asking for it reports an error; a scan reports
 * an error (not paid), or success with its key once a test has set payments paid.
 */
public class XgimiPaySdk {

    private static final XgimiPaySdk INSTANCE = new XgimiPaySdk();

    private static boolean paid;
    private static String lastPrice;

    /** For tests only: the price (fen) of the last pay QR asked for. */
    public static String getLastPriceForTest() {
        return lastPrice;
    }

    /** For tests only: later scans report success (true) or an error (false). */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static XgimiPaySdk getInstance() {
        return INSTANCE;
    }

    public void init(String appId, String appKey, String appName) {
    }

    public void getQrCode(String productId, String orderNo, String price, String description, String extra, String notifyUrl, OnHttpCallback callback) {
        lastPrice = price;
        callback.onError(-1, "二维码服务不可用");
    }

    public ScanRunner scanQrCode(String key, OnHttpCallback callback) {
        if (paid) {
            callback.onSuccess(key);
        } else {
            callback.onError(-1, "未支付");
        }
        return new ScanRunner();
    }
}
