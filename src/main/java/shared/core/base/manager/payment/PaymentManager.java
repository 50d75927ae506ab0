/*
 * Each public method builds an ApiRequest for one server path and hands it to HttpExecutor with
 * the answer class and a listener. The vendor info calls share requestPaymentInfo, which appends
 * the vendor name to /pay/info/. Three methods go through poll instead. poll starts a
 * RequestHandle and keeps it in the shared polls set until the server answers success or release
 * cancels it. The payment-info, status and verify calls all take a deviceOrderId, so an order from
 * requestOrderWithDeviceTV comes first. Only queryUnbindDeviceOrders writes to the KeyValueStore.
 */
package shared.core.base.manager.payment;

import android.content.Context;

import app.core.common.manager.KeyValueStore;
import app.core.common.model.response.DeviceOrdersResponse;
import app.core.lib.bean.response.BestvPaymentInfoResponse;
import app.core.lib.bean.response.DangbeiPaymentInfoResponse;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import base.common.core.bean.response.JimiPayOrder;
import base.common.core.bean.response.KonkaPayOrder;
import base.common.core.bean.response.LenovoPayOrder;
import base.common.core.bean.response.LetvPayOrder;
import base.core.app.bean.response.PaymentInfoResponse;
import lib.core.base.net.RequestHandle;
import lib.core.common.bean.response.AlipayOrderResponse;
import lib.core.common.bean.response.WeChatPayResponse;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.DeviceOrderStatus;
import shared.core.base.model.response.DomyPaymentInfo;
import shared.core.base.model.response.FunPaymentInfo;
import shared.core.base.model.response.HisensePaymentInfo;
import shared.core.base.model.response.HuanPaymentInfo;
import shared.core.base.model.response.JianguoPaymentInfo;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.bean.response.PayOrderResponseBean;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The payment API of the app server. A payment is an order of this device for one product,
 * created first; then the QR payments (Alipay web page, WeChat code) or a TV vendor get its
 * payment info, and the order is polled until the server knows it paid. The paid orders of this
 * device that no user holds give the membership deadline, stored as KEYSC_L_PAYMEMBER_DEADLINE.
 */
public class PaymentManager {

    /**
     * Single shared instance, created when the class loads, so getInstance never returns null.
     */
    private static final PaymentManager instance = new PaymentManager();

    /**
     * A set backed by ConcurrentHashMap, so a poll's callback can remove its handle while release
     * iterates, without a ConcurrentModificationException.
     */
    private final Set<RequestHandle> polls = Collections.newSetFromMap(new ConcurrentHashMap<RequestHandle, Boolean>());

    public static PaymentManager getInstance() {
        return instance;
    }

    /** The deadline after buying the product: its months added to the later of deadline and now. */
    public static long getDeadlineAfterPaying(long deadline, Product product) {
        // Starting from the later of the two drops any lapsed time: a past deadline with a 3-month
        // product gives now plus 3 months, while a deadline two months ahead gives that deadline
        // plus 3 months. Calendar.add clamps the day, so January 31 plus one month lands on the
        // last day of February.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.max(deadline, System.currentTimeMillis()));
        calendar.add(Calendar.MONTH, product.getMonths());
        return calendar.getTimeInMillis();
    }

    /** Sends a payment made outside the TV channels, with the device's description. */
    public static void submitPayment(Context context, long itemId, int amount, String name, String description, int qty, String deviceDescription) {
        // With a null listener the answer is dropped, so the caller learns nothing of the result;
        // the item id goes out as productId.
        HttpExecutor.execute(new ApiRequest(context, "/pay/submit", "device", device(), "productId", String.valueOf(itemId),
                "amount", String.valueOf(amount), "name", name, "description", description, "qty", String.valueOf(qty),
                "deviceDescription", deviceDescription).post(), ApiResponse.class, null);
    }

    /**
     * The device description is sent as the device parameter by submitPayment, order creation and
     * the unbound-order query.
     */
    private static String device() {
        return AppInfo.getInstance().getDeviceInfo();
    }

    /** Creates an order of this device for the product, to be paid through the pay type (a channel id). */
    public void requestOrderWithDeviceTV(Context context, String couponCode, Integer productId, int payType, ActionListener<DeviceOrderStatus> listener) {
        // A null productId is sent as the text "null", since String.valueOf of a null Integer
        // returns that word.
        HttpExecutor.execute(new ApiRequest(context, "/pay/order", "device", device(), "productId", String.valueOf(productId),
                "payType", String.valueOf(payType), "coupon", couponCode).post(), DeviceOrderStatus.class, listener);
    }

    public void requestAliWebQrPaymentInfo(Context context, long deviceOrderId, BigDecimal price, String name, int qrCodeHeight, ActionListener<AlipayOrderResponse> listener) {
        // The price goes out through BigDecimal.toString, keeping its scale, so 19.90 is sent as
        // "19.90"; the wanted QR height goes out as qrHeight.
        HttpExecutor.execute(new ApiRequest(context, "/pay/aliWebQr", "deviceOrderId", String.valueOf(deviceOrderId), "price", String.valueOf(price),
                "name", name, "qrHeight", String.valueOf(qrCodeHeight)).post(), AlipayOrderResponse.class, listener);
    }

    public void requestWeChatTvQrPaymentInfo(Context context, long deviceOrderId, BigDecimal price, String name, ActionListener<WeChatPayResponse> listener) {
        // Same as the Alipay call but with no height; the answer's PayInfo holds the code text.
        HttpExecutor.execute(new ApiRequest(context, "/pay/weChatQr", "deviceOrderId", String.valueOf(deviceOrderId), "price", String.valueOf(price),
                "name", name).post(), WeChatPayResponse.class, listener);
    }

    /** Polls the order until it is paid; the listener runs once, then. */
    public RequestHandle tvQrLoopQueryDeviceOrderStatus(Context context, long deviceOrderId, ActionListener<DeviceOrderStatus> listener) {
        // Built without post(), unlike the order and info calls; the returned handle can be
        // cancelled by the caller or by release.
        return poll(new ApiRequest(context, "/pay/order/status", "id", String.valueOf(deviceOrderId)), DeviceOrderStatus.class, listener);
    }

    /** Polls the Fun order (its data encrypted with the key) until the server answers its status. */
    public RequestHandle tvQrLoopQueryFunDeviceOrderStatus(Context context, String appPkgName, String data, String key, ActionListener<ApiResponse> listener) {
        // The listener gets only the first successful answer; failed answers keep the loop going
        // until RequestHandle's stop time.
        return poll(new ApiRequest(context, "/pay/funStatus", "appPkgName", appPkgName, "data", data, "key", key), ApiResponse.class, listener);
    }

    /** Asks until the server confirms that the vendor's trade paid the device order. */
    public void loopRequestFinishPayVerifyWithDevice(Context context, long deviceOrderId, BigDecimal payMoney, String account, String tradeNo, ActionListener<ApiResponse> listener) {
        // The handle is not returned, so only release can stop this poll before it succeeds or its
        // time runs out.
        poll(new ApiRequest(context, "/pay/verify", "deviceOrderId", String.valueOf(deviceOrderId), "payMoney", String.valueOf(payMoney),
                "account", account, "tradeNo", tradeNo).post(), ApiResponse.class, listener);
    }

    /** Stores the deadline of this device's paid orders that no user holds, then tells the listener. */
    public void queryUnbindDeviceOrders(Context context, final ActionListener<DeviceOrdersResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/pay/deviceOrders", "device", device()), DeviceOrdersResponse.class,
                new ActionListener<DeviceOrdersResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, DeviceOrdersResponse content) {
                        // Only a successful answer overwrites the stored deadline; on failure the
                        // earlier value stays.
                        if (ApiResponse.isSuccess(content)) {
                            KeyValueStore.getInstance().putLong("KEYSC_L_PAYMEMBER_DEADLINE", content.getDeadline());
                        }
                        // The listener is optional and runs on success and failure alike.
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                    }
                });
    }

    public void requestAlipayTvPaymentInfo(Context context, boolean sandbox, long deviceOrderId, ActionListener<PaymentInfoResponse> listener) {
        // sandbox goes out as "true" or "false".
        requestPaymentInfo(context, "ali", deviceOrderId, "sandbox", String.valueOf(sandbox), PaymentInfoResponse.class, listener);
    }

    /**
     * Each vendor method differs only in the path suffix, an optional extra key and value, and the
     * answer class.
     */
    public void requestBestvPaymentInfo(Context context, long deviceOrderId, ActionListener<BestvPaymentInfoResponse> listener) {
        requestPaymentInfo(context, "bestv", deviceOrderId, null, null, BestvPaymentInfoResponse.class, listener);
    }

    public void requestDangbeiPaymentInfo(Context context, long deviceOrderId, ActionListener<DangbeiPaymentInfoResponse> listener) {
        requestPaymentInfo(context, "dangbei", deviceOrderId, null, null, DangbeiPaymentInfoResponse.class, listener);
    }

    public void requestDangbei2PaymentInfo(Context context, long deviceOrderId, ActionListener<DangbeiPaymentInfoResponse> listener) {
        // Shares Dangbei's answer class but has its own server path.
        requestPaymentInfo(context, "dangbei2", deviceOrderId, null, null, DangbeiPaymentInfoResponse.class, listener);
    }

    public void requestDomyPaymentInfo(Context context, long deviceOrderId, String amount, ActionListener<DomyPaymentInfo> listener) {
        // The amount is the caller's text as given, unlike the BigDecimal prices of the QR calls.
        requestPaymentInfo(context, "domy", deviceOrderId, "amount", amount, DomyPaymentInfo.class, listener);
    }

    public void requestFunTvPaymentInfo(Context context, long deviceOrderId, ActionListener<FunPaymentInfo> listener) {
        requestPaymentInfo(context, "fun", deviceOrderId, null, null, FunPaymentInfo.class, listener);
    }

    public void requestHisensePaymentInfo(Context context, long deviceOrderId, String packageName, ActionListener<HisensePaymentInfo> listener) {
        requestPaymentInfo(context, "hisense", deviceOrderId, "packageName", packageName, HisensePaymentInfo.class, listener);
    }

    public void requestHuanPaymentInfo(Context context, long deviceOrderId, ActionListener<HuanPaymentInfo> listener) {
        requestPaymentInfo(context, "huan", deviceOrderId, null, null, HuanPaymentInfo.class, listener);
    }

    public void requestJianguoPaymentInfo(Context context, long deviceOrderId, String amount, ActionListener<JianguoPaymentInfo> listener) {
        requestPaymentInfo(context, "jianguo", deviceOrderId, "amount", amount, JianguoPaymentInfo.class, listener);
    }

    public void requestJimiPaymentInfo(Context context, long deviceOrderId, ActionListener<JimiPayOrder> listener) {
        requestPaymentInfo(context, "jimi", deviceOrderId, null, null, JimiPayOrder.class, listener);
    }

    public void requestKonkaPaymentInfo(Context context, long deviceOrderId, ActionListener<KonkaPayOrder> listener) {
        requestPaymentInfo(context, "konka", deviceOrderId, null, null, KonkaPayOrder.class, listener);
    }

    public void requestLenovoPaymentInfo(Context context, long deviceOrderId, ActionListener<LenovoPayOrder> listener) {
        requestPaymentInfo(context, "lenovo", deviceOrderId, null, null, LenovoPayOrder.class, listener);
    }

    public void requestLeTvPaymentInfo(Context context, long deviceOrderId, ActionListener<LetvPayOrder> listener) {
        requestPaymentInfo(context, "letv", deviceOrderId, null, null, LetvPayOrder.class, listener);
    }

    /** The Coocaa pay order of the device order. */
    public void requestPayOrder(Context context, long deviceOrderId, ActionListener<PayOrderResponseBean> listener) {
        // Goes to the coocaa path of the shared vendor request.
        requestPaymentInfo(context, "coocaa", deviceOrderId, null, null, PayOrderResponseBean.class, listener);
    }

    /** Stops every poll still running. */
    public void release() {
        // Cancelling sets each handle's flag: a delayed send then returns at once, and an answer
        // already in flight is ignored by RequestHandle.
        for (RequestHandle handle : polls) {
            handle.cancel();
        }
        // Emptied after cancelling so the set keeps no references to stopped loops.
        polls.clear();
    }

    private <T> void requestPaymentInfo(Context context, String vendor, long deviceOrderId, String key, String value, Class<T> clazz, ActionListener<T> listener) {
        // For example, requestDomyPaymentInfo(context, 42, "9.9", l) posts deviceOrderId=42 and
        // amount=9.9 to /pay/info/domy.
        HttpExecutor.execute(new ApiRequest(context, "/pay/info/" + vendor, "deviceOrderId", String.valueOf(deviceOrderId), key, value).post(), clazz, listener);
    }

    /** Repeats the request until the server answers success; the listener gets that answer. */
    private <T extends ApiResponse> RequestHandle poll(BaseRequest request, Class<T> clazz, final ActionListener<T> listener) {
        // A one-element array, because the anonymous listener cannot refer to a local assigned
        // later; it reads the handle once start has returned.
        final RequestHandle[] handle = new RequestHandle[1];
        handle[0] = RequestHandle.start(request, clazz, new RequestHandle.Listener<T>() {
            @Override
            public boolean onLoopRequestFinish(BaseRequest request, HttpResponse response, T content) {
                // An unsuccessful answer returns false, so RequestHandle schedules another try:
                // with its default timing, every 3 s, then every 6 s after the first minute, and
                // none after five minutes.
                if (!ApiResponse.isSuccess(content)) {
                    return false;
                }
                // Removed before the listener runs, so the set holds only loops still waiting.
                polls.remove(handle[0]);
                listener.actionFinished(request, response, content);
                // True ends the loop, so the listener runs at most once per poll.
                return true;
            }
        });
        // Added after start so that release can cancel it.
        polls.add(handle[0]);
        return handle[0];
    }
}
