/*
 * initConfig starts the SDK once, with channel id 24. pay starts an SDK login on the UI thread.
 * The result then passes through FunLoginCallback, PaymentInfoCallback, PayOrderRunnable and
 * PayOrderListener. Once the SDK reports a paid order, queryOrderStatus sends the package name and
 * trade number encrypted to the server and passes the decrypted status to onPaySuccess.
 * statusQuery is shared state, replaced under this object's lock.
 */
package com.pelvadex.tv.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.Product;
import shared.core.base.model.response.ApiResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.util.EncryptUtil;
import com.talrizo.core.util.ErrorHandler;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.pelvadex.tv.common.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel built on the Obrilor SDK. The flow is SDK login, then server order info, then SDK
 * payment, then an encrypted server status query.
 */
public class FunPaymentChannel extends PaymentChannel {

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Builds a JSON object of package name and trade number, AES-encrypts it with the channel key,
     * then encodes the result with EncryptUtil.encode. It then starts a looping status query whose
     * answer is decrypted the same way.
     */
    protected void queryOrderStatus(final BaseActivity activity, String out_trade_no) {
        synchronized (this) {
            // The earlier query is cancelled before its handle is replaced, and the lock keeps two
            // callers from interleaving that swap.
            if (this.statusQuery != null)
                this.statusQuery.cancel();
            String appPkgName = activity.getPackageName();
            String appOrderCode = out_trade_no;
            String dataString = null;
            try {
                JSONObject dataObject = new JSONObject();
                dataObject.put("appPkgName", appPkgName);
                dataObject.put("appOrderCode", appOrderCode);
                dataString = dataObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String encryptString = null;
            if (!TextUtils.isEmpty(dataString)) {
                try {
                    encryptString = EncryptUtil.encode(EncryptUtil.encryptAES(dataString, "YOUR_FUN_AES_KEY"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Empty here means either the JSON step or the encryption failed; no request is sent
            // then.
            if (TextUtils.isEmpty(encryptString)) {
                return;
            }
            statusQuery = PaymentManager.getInstance().tvQrLoopQueryFunDeviceOrderStatus(activity, appPkgName, encryptString, "YOUR_FUN_AES_KEY", new HttpExecutor.ActionListener<ApiResponse>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse response, ApiResponse validateResponse) {
                    // The response's data field holds the encrypted status. It is decoded,
                    // AES-decrypted with the same key, and parsed for the status field.
                    String responseString = response.getText();
                    String statusString = null;
                    String dataString = null;
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        dataString = jsonObject.optString("data", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String statusJson = null;
                    try {
                        statusJson = new String(EncryptUtil.decryptAES(EncryptUtil.decode(dataString), "YOUR_FUN_AES_KEY"));
                        JSONObject jobj = new JSONObject(statusJson);
                        statusString = jobj.optString("status", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A parse or decrypt failure leaves statusString null, and onPaySuccess still
                    // runs; with null, neither SDK completion branch is taken.
                    onPaySuccess(activity, statusString);
                }
            });
        }
    }

    @Override
    public void onPaySuccess(final BaseActivity activity, final String status) {
        super.onPaySuccess(activity, status);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("success".equals(status)) {
                    FunSdkHelper.getInstance().funOnPayOrderCompleted(true);
                    final View contentView = View.inflate(activity, R.layout.dialog_common_toast, null);
                    ((TextView) contentView.findViewById(R.id.content)).setText("您已支付成功！");
                    ErrorHandler.showToast(activity, contentView);
                } else if ("failed".equals(status)) {
                    FunSdkHelper.getInstance().funOnPayOrderCompleted(false);
                }
            }
        });
    }

    @Override
    public void initConfig() {
        // The guard makes the SDK initialization run at most once for this instance, however often
        // initConfig is called.
        if (this.initialized) return;
        this.initialized = true;
        this.channelId = 24;
        FunSdkHelper.getInstance().testDebug(false);
        FunSdkHelper.getInstance().funInit(AppInfo.getInstance().getContext(), new IFunInitCallback() {

            @Override
            public void onInitSuccess(String appId) {

            }

            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void pay(BaseActivity activity, final long orderId, final Product product) {
        // One callback object carries this order through login. It is built before switching
        // threads, so the runnable only has to choose the login route.
        final IFunLoginCallback callback = new FunLoginCallback(this, activity, orderId, product);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserAccount account = FunSdkHelper.getInstance().funGetDefAccount();
                if (account != null) {
                    // A stored default account of type 1 logs in as that account, and any other
                    // type uses visitor login. With no stored account, loading is hidden and the
                    // SDK shows its login options.
                    if (account.getType() == 1) {
                        FunSdkHelper.getInstance().funUserLogin(account, callback, true);
                    } else {
                        FunSdkHelper.getInstance().funVistorLogin(callback);
                    }
                } else {
                    activity.hideLoading();
                    FunSdkHelper.getInstance().funShowLoginOptions(activity, callback);
                }
            }
        });
    }

}
