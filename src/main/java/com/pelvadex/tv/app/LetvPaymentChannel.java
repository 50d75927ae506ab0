/*
 * Payment channel that pays in two steps through LeIntermodalSdk. pay starts a login with a
 * LetvLoginCallback, whose order request ends in LetvOrderCallback calling startLePay.
 * getErrorMessage turns error codes from both login and payment failures into the texts shown as
 * toasts.
 */
package com.pelvadex.tv.app;

import shared.core.base.model.Product;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PriceUtil;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.letv.tvos.intermodal.pay.listener.LePayListener;
import com.pelvadex.tv.common.R;

import java.math.BigDecimal;

public class LetvPaymentChannel extends PaymentChannel {

    /*
     * 错误码定义
     */

    /*
     * 数据加载错误
     */
    private static final int LOAD_DATA_FAILED = 101;
    /*
     * 用户取消支付
     */
    private static final int USER_CANCEL_PAY = 102;
    /*
     * 取消登录授权
     */
    private static final int USER_CANCEL_AUTHORIZED = 1000;
    /**
     * 登录授权失败
     */
    private static final int LOGIN_AUTHORIZED_FAILED = 1001;
    /**
     * 网络异常
     */
    private static final int NETWORK_ERROR = 20101;
    /**
     * 与系统UID不一致
     */
    private static final int UID_ERROR = 20102;
    /**
     * 无登录权限
     */
    private static final int LOGIN_PERMISSION_DENIED = 20103;
    /**
     * 授权失败
     */
    private static final int AUTHORIZED_FAILED = 20104;
    /**
     * Token过期
     */
    private static final int TOKEN_ERROR = 20105;
    /**
     * 登录SDK版本过期
     */
    private static final int SDK_EXPIRE = 20106;
    /**
     * 用户不存在
     */
    private static final int USER_NOT_EXIATION = 20107;
    /**
     * AppId&AppKey传入错误
     */
    private static final int APPID_APPKEY_ERROR = 20108;
    /**
     * 未登录
     */
    private static final int NOT_LOGIN = 20109;
    /**
     * 不是乐视电视
     */
    private static final int IS_NOT_LETV = 20110;


    /**
     * Package-visible so LetvLoginCallback can use it for login failures. Codes are matched
     * against the named constants and the raw values -9998 and 1 to 6. Any other code comes back
     * as its decimal text, so 42 returns "42".
     */
    final String getErrorMessage(int errCode) {
        switch (errCode) {
            case UID_ERROR:
                return "与系统 UID 不一致";
            case USER_CANCEL_PAY:
                return "取消支付";
            case TOKEN_ERROR:
                return "Token 过期";
            case SDK_EXPIRE:
                return "登录 SDK 版本过期";
            case LOGIN_AUTHORIZED_FAILED:
                return "登录失败";
            case USER_CANCEL_AUTHORIZED:
                return "取消登录";
            case IS_NOT_LETV:
                return "不是乐视电视";
            case -9998:
                return "以接口返回的 msg 为准";
            case 1:
                return "通用错误";
            case 2:
                return "参数错误:sku,price 和 externalProductId 不能同时为空";
            case 3:
                return "签名错误";
            case 4:
                return "商户号不存在";
            case 5:
                return "此订单已经支付";
            case 6:
                return "订单不存在或已退款";
            case LOAD_DATA_FAILED:
                return "数据加载失败";
            case USER_NOT_EXIATION:
                return "用户不存在";
            case LOGIN_PERMISSION_DENIED:
                return "无登录权限";
            case AUTHORIZED_FAILED:
                return "授权失败";
            case APPID_APPKEY_ERROR:
                return "AppId&AppKey 传入错误";
            case NOT_LOGIN:
                return "未登录";
            case NETWORK_ERROR:
                return "网络异常";
        }
        return "" + errCode;
    }

    @Override
    public void reset() {
        // This only defers to PaymentChannel.reset; nothing from LeIntermodalSdk is released here.
        super.reset();
    }

    @Override
    public void initConfig() {
        this.initialized = true;
        this.channelId = 5;
    }

    @Override
    public void pay(BaseActivity activity, long deviceOrderId, Product product) {
        // Payment never starts directly. Only a successful login, followed by a successful order
        // request, leads to startLePay.
        LeIntermodalSdk.login(new LetvLoginCallback(this, activity, deviceOrderId, product));
    }

    /**
     * Builds the pay request from the product and the server trade number. The description is the
     * app name plus the product name with no separator, attach is empty, and price is the
     * formatted productPrice chosen by LetvOrderCallback.
     */
    public void startLePay(final BaseActivity activity, long deviceOrderId, Product product, String transactionNo, BigDecimal productPrice) {
        final String productId = "" + product.getId();
        final String productName = product.getName();
        String appName = activity.getString(R.string.yoga_fit_name);
        final String price = PriceUtil.formatPrice(productPrice);
        final String orderId = "" + transactionNo;
        final String des = appName + productName;
        final String attach = "";
        LePayListener payListener = new LePayListener() {
            // A payment failure shows a toast with getErrorMessage's text; success does nothing in
            // this listener.
            public void onLePayFailure(int errorCode, String msg) {
                ErrorHandler.showToast(activity, getErrorMessage(errorCode));
            }

            public void onLePaySuccess() {
            }
        };
        // The "" + prefixes make each argument a String, so a null transactionNo reaches the SDK
        // as "null".
        LeIntermodalSdk.pay(productId, des, "" + price, "" + orderId, "" + attach, payListener);
    }

}
