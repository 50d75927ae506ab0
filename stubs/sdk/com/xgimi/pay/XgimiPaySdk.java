package com.xgimi.pay;

import android.graphics.Bitmap;
import android.net.Uri;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.util.QrCodeUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the XGIMI pay SDK (com.xgimi.pay), a billing service no registry serves. Init
 * succeeds; the pay QR is drawn here (a QR of the order's notify link, as an image file) and given
 * with the order number as its scan key; a scan reports an error (not paid).
 */
public class XgimiPaySdk {

    private static final XgimiPaySdk INSTANCE = new XgimiPaySdk();

    private static String lastPrice;

    /** For tests only: the price (fen) of the last pay QR asked for. */
    public static String getLastPriceForTest() {
        return lastPrice;
    }

    public static XgimiPaySdk getInstance() {
        return INSTANCE;
    }

    public void init(String appId, String appKey, String appName) {
    }

    public void getQrCode(String productId, String orderNo, String price, String description, String extra, String notifyUrl, OnHttpCallback callback) {
        lastPrice = price;
        File image = new File(AppInfo.getInstance().getContext().getCacheDir(), "xgimi_" + orderNo + ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            QrCodeUtil.createQrCode(notifyUrl + "?orderNo=" + orderNo, 400).compress(Bitmap.CompressFormat.PNG, 100, out);
            callback.onSuccess(new JSONObject().put("url", Uri.fromFile(image).toString()).put("key", orderNo).toString());
        } catch (Exception e) {
            callback.onError(-1, e.getMessage());
        }
    }

    public ScanRunner scanQrCode(String key, OnHttpCallback callback) {
        callback.onError(-1, "未支付");
        return new ScanRunner();
    }
}
