/*
 * Shows Alipay and WeChat payment QR codes for one product and waits for either to be paid.
 * initContent reads the Intent, resolves the Product, then requests two device orders; each order
 * ID feeds a QR request, and showing a code starts a loop query on that order. When a loop query
 * reports back, a countdown shows the success panel, notifies the payment channel and closes with
 * RESULT_OK. onStop sets stopped and cancels both polls, and onStart restarts them if no countdown
 * has begun. The polling methods and stopPolling lock on the activity, so cancel and restart
 * cannot interleave.
 */
package com.pelvadex.tv.module.billing.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import lib.core.common.bean.PayInfo;
import shared.core.base.model.Product;
import lib.core.common.bean.response.AlipayOrderResponse;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.DeviceOrderStatus;
import lib.core.common.bean.response.WeChatPayResponse;
import shared.core.base.manager.payment.PaymentManager;
import app.core.common.manager.product.ProductManager;
import lib.core.base.net.RequestHandle;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.core.base.util.ThreadUtils;
import lib.tv.common.R;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.QrCodeUtil;
import com.talrizo.core.util.TaskTimer;
import com.talrizo.core.util.WebViewUtil;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;

import java.math.BigDecimal;

public class QrPaymentActivity extends BaseActivityTV {

    /**
     * Decimal string from the Intent. It is used both in the price label and as the BigDecimal
     * amount for both QR requests, so a non-numeric value makes new BigDecimal throw.
     */
    private String price;
    /**
     * Starts as the Intent's PRODUCT_ID, but is replaced by the parsed product's ID when
     * PRODUCT_BEAN is present.
     */
    private long productId;
    /**
     * Order IDs returned by requestOrderWithDeviceTV; each QR request and its loop query use the
     * matching one.
     */
    private long alipayOrderId;
    private long weixinOrderId;
    private WebView alipayWebView;
    private ImageView weixinQrImage;
    private ImageView weixinLogo;
    /**
     * Handles of the loop queries. A non-null handle also records that a code was shown, which
     * onStart uses to decide which poll to restart.
     */
    private RequestHandle alipayQueryTask;
    private RequestHandle weixinQueryTask;

    /**
     * Set by onStop and checked under the lock by both polling methods, so a QR callback arriving
     * after onStop does not start a new poll.
     */
    private boolean stopped = false;

    private Product product;

    /**
     * Seconds left before the screen closes; it is decremented on the timer thread and read on the
     * UI thread.
     */
    private int countDown;
    private PeriodicTask countDownTimer;
    private TextView countDownText;

    private void loadAlipayQr() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Dividing the pixel size by density converts it back to dp, so the height sent in the
        // request is in dp: 750 px at density 3.0 gives 250.
        final int qrCodeHeight = (int)(ErrorHandler.getDimensionPixelSize(getContext(), R.dimen._250dp) / dm.density);
        // 获取支付宝二维码支付信息
        PaymentManager.getInstance().requestAliWebQrPaymentInfo(QrPaymentActivity.this, alipayOrderId,
                new BigDecimal(price), product.getName(), qrCodeHeight, new ActionListener<AlipayOrderResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, final AlipayOrderResponse content) {
                        // Loading is hidden whether or not the response succeeds. Since both
                        // orders run at once, whichever callback comes first removes it.
                        hideLoading();
                        if (ApiResponse.isSuccess(content)) {
                            final String payUrl = content.getPayUrl();
                            // An empty pay URL leaves the Alipay area hidden and shows no error.
                            if (!TextUtils.isEmpty(payUrl)) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.webview_alipay_qr).setVisibility(View.VISIBLE);
                                        // Polling begins just as the code area becomes visible,
                                        // before the page has finished loading.
                                        startAlipayPolling();

                                        // 通过 url 加载
                                        alipayWebView.loadUrl(payUrl);
                                    }
                                });
                            }
                        } else {
                            showResponseError(content);
                        }
                    }
                });
    }

    private void requestAlipayOrder() {
        // The long ID is narrowed to int for the order call. The two order requests differ only in
        // the numeric argument (9 here, 13 for WeChat) and in the field and QR loader their
        // results feed.
        Integer productId = (int) this.productId ;
        PaymentManager.getInstance().requestOrderWithDeviceTV(this, null, productId, 9, new ActionListener<DeviceOrderStatus>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DeviceOrderStatus content) {
                // A failure at either the HTTP or the API level hides loading and shows the error,
                // so loadAlipayQr runs only with a returned order ID.
                if (response.isSuccess() && content != null && content.isSuccess()) {
                    alipayOrderId = content.getDeviceOrder().getId();
                    loadAlipayQr();
                } else {
                    hideLoading();
                    showResponseError(content);
                }
            }
        });
    }


    private void loadWeixinQr() {
        // 获取微信TV支付的二维码信息
        PaymentManager.getInstance().requestWeChatTvQrPaymentInfo(QrPaymentActivity.this, weixinOrderId,
                new BigDecimal(price), product.getName(), new ActionListener<WeChatPayResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, WeChatPayResponse weChatResponse) {
                        hideLoading();
                        if (ApiResponse.isSuccess(weChatResponse)) {
                            final PayInfo paynfo = weChatResponse.getPaynfo();
                            // Missing pay info or QR text leaves the WeChat area hidden, and a
                            // failed WeChat response is not reported to the user.
                            if(paynfo!=null && !TextUtils.isEmpty(paynfo.getQrCode())){
                                final String qrCode = paynfo.getQrCode();
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.weixin_qr_layout).setVisibility(View.VISIBLE);
                                        // The QR bitmap is generated on the device at the pixel
                                        // size of 260dp, and the logo becomes visible only once a
                                        // code is drawn.
                                        weixinQrImage.setImageBitmap(QrCodeUtil.createQrCode(qrCode, ErrorHandler.getDimensionPixelSize(getContext(), R.dimen._260dp), true));
                                        weixinLogo.setVisibility(View.VISIBLE);

                                        // 开启支付状态轮询
                                        startWeixinPolling();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    private void requestWeixinOrder() {
        Integer productId = (int) this.productId;
        PaymentManager.getInstance().requestOrderWithDeviceTV(this, null, productId, 13, new ActionListener<DeviceOrderStatus>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DeviceOrderStatus content) {
                if (response.isSuccess() && content != null && content.isSuccess()) {
                    weixinOrderId = content.getDeviceOrder().getId();
                    loadWeixinQr();
                } else {
                    hideLoading();
                    showResponseError(content);
                }
            }
        });
    }


    private void startAlipayPolling() {
        // Any earlier poll for this order is cancelled first, so a restart from onStart leaves a
        // single poll running. If stopped is set, the handle stays cancelled but non-null, which
        // lets onStart restart it later.
        synchronized (this) {
            if (alipayQueryTask != null) {
                alipayQueryTask.cancel();
            }
            if (stopped) {
                return;
            }
            //  开启支付状态轮询
            alipayQueryTask = PaymentManager.getInstance().tvQrLoopQueryDeviceOrderStatus(this, alipayOrderId, new ActionListener<DeviceOrderStatus>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse response, final DeviceOrderStatus content) {
                    // When the loop query reports back, the countdown shows the success panel and
                    // the payment channel is notified with this activity.
                    startCountdown();

                    PaymentChannelManager.getInstance().getPaymentChannel().onPaySuccess(QrPaymentActivity.this, null);
                }
            });
        }
    }

    /**
     * The same cancel, check and restart sequence as the Alipay poll, applied to the WeChat order.
     */
    private void startWeixinPolling() {
        synchronized (this) {
            if (weixinQueryTask != null) {
                weixinQueryTask.cancel();
            }
            if (stopped) {
                return;
            }
            //  开启支付状态轮询
            weixinQueryTask = PaymentManager.getInstance().tvQrLoopQueryDeviceOrderStatus(this, weixinOrderId, new ActionListener<DeviceOrderStatus>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse response, final DeviceOrderStatus content) {

                    startCountdown();

                    PaymentChannelManager.getInstance().getPaymentChannel().onPaySuccess(QrPaymentActivity.this, null);
                }
            });
        }
    }

    /**
     * Cancels whichever polls exist; exceptions thrown by cancel are swallowed, so onStop finishes
     * regardless.
     */
    private synchronized void stopPolling() {
        try{
            if(alipayQueryTask != null) {
                alipayQueryTask.cancel();
            }
            if(weixinQueryTask!=null){
                weixinQueryTask.cancel();
            }
        }catch(Exception ignored){}
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_qr_payment);

        price = getIntent().getStringExtra("PRICE");
        // -1 is the default when the extra is absent; it matters only when PRODUCT_BEAN is absent
        // too.
        productId = getIntent().getLongExtra("PRODUCT_ID",-1);
        product = JsonUtils.fromJsonString(getIntent().getStringExtra("PRODUCT_BEAN"), Product.class);
        String vipDeadline = getIntent().getStringExtra("VIP_DEADLINE");

        alipayWebView = (WebView) findViewById(R.id.web_alipay_qr);
        weixinQrImage = (ImageView) findViewById(R.id.web_weixin_qr);

        weixinLogo = (ImageView)findViewById(R.id.weixin_logo);
        weixinLogo.setVisibility(View.INVISIBLE);

        WebViewUtil.setupWebView(this, alipayWebView, null, null, null);

        // 设置透明背景
        alipayWebView.setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.webview_alipay_qr).setVisibility(View.INVISIBLE);
        findViewById(R.id.weixin_qr_layout).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.price)).setText("价格: ¥" + price);
        ((TextView) findViewById(R.id.vipDeadline)).setText("会员到期日: " + vipDeadline);

        View successLayout = findViewById(R.id.success_layout);
        successLayout.setVisibility(View.GONE);
        countDownText = (TextView) successLayout.findViewById(R.id.countDown);



        // Without a product in the Intent, the cached VIP TV products are searched by productId;
        // with one, its ID overrides the Intent's. If neither yields a product, the name needed by
        // the QR requests is unavailable, so the screen closes before any order is made.
        if(product == null){
            for(Product p : ProductManager.getInstance().getCachedVipTVProducts()){
                if(p.getId() == productId){
                    product = p;
                    break;
                }
            }
        }else{
            productId = product.getId();
        }
        if(product == null){
            this.finish();
            return;
        }
        // Loading stays up until the first order or QR callback hides it.
        showLoading();

        // Both orders are requested back to back. Their callbacks can arrive in either order, and
        // each drives its own QR code on its own.
        requestAlipayOrder();
        requestWeixinOrder();
    }

    @Override
    protected void loadMainBackground() {
        View imgView = findViewById(R.id.main_bg);
        if(imgView instanceof LazyLoadingImageView){
            ((LazyLoadingImageView)imgView).setImageWithSize("ft-info/tv_yoga_vip_bg.jpg", "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the drawables under the root view once the screen is destroyed.
        unbindDrawables(findViewById(R.id.rootView));
    }

    @Override
    protected void reloadUi(UiEvent event) {}

    @Override
    public void onPause() {
        super.onPause();

        // The WebView showing the Alipay code is paused and resumed together with the activity.
        WebViewUtil.pauseWebView(alipayWebView);
    }

     @Override
    public void onResume() {
        super.onResume();

        WebViewUtil.resumeWebView(alipayWebView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back on screen before the payment arrived: the polls that onStop ended start again.
        if (stopped && countDownTimer == null) {
            stopped = false;
            if (alipayQueryTask != null) startAlipayPolling();
            if (weixinQueryTask != null) startWeixinPolling();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // stopped is set before cancelling, so a QR callback that races with onStop sees it and
        // starts no new poll.
        stopped = true;
        stopPolling();
    }

    private void startCountdown() {
        // Starting at 31 with the first tick at delay 0, the first tick shows 30 and each later
        // tick comes a second apart. It reaches 0 about 30 seconds later, when the task cancels
        // itself and the activity closes with RESULT_OK.
        countDown = 31;
        // A second poll reporting back restarts the countdown instead of running two timers.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.success_layout).setVisibility(View.VISIBLE);
            }
        });
        TaskTimer.schedule(countDownTimer = new PeriodicTask() {
            @Override
            public void onTick() {
                countDown -= 1;
                // Clamped at 0 so the label never shows a negative value.
                if(countDown < 0){
                    countDown = 0;
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownText.setText(countDown + "秒后自动返回");
                    }
                });
                if(countDown == 0){
                    cancel();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 返回，并通知(原来页面)刷新数据
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        }, 0, 1000);
    }
}
