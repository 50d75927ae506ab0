/*
 * Screen that shows the price, the membership end date and up to two payment QR codes passed in by
 * JianguoPaymentChannel, and polls the server for the device order's status. When the poll
 * completes, it shows the success layout, starts a countdown and notifies the current payment
 * channel. The countdown ends by setting RESULT_OK and finishing. The status query is cancelled in
 * onStop, and any scanner is stopped in onDestroy.
 */
package com.pelvadex.tv.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.model.response.DeviceOrderStatus;
import lib.core.base.net.RequestHandle;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.QrCodeUtil;
import com.talrizo.core.util.TaskTimer;
import com.xgimi.pay.ScanRunner;
import com.pelvadex.tv.common.R;

public class JianguoPaymentActivity extends BaseActivityTV {

    private String price;
    private long deviceOrderId;
    private RequestHandle statusQuery;
    private ScanRunner scanner;

    @Override
    protected void loadMainBackground() {
        // Only a LazyLoadingImageView gets the remote background image; any other view keeps its
        // layout background.
        View mainBg = findViewById(R.id.main_bg);
        if (mainBg instanceof LazyLoadingImageView) {
            ((LazyLoadingImageView) mainBg).setImageWithSize("ft-info/tv_yoga_vip_bg.jpg", "");
        }
    }


    @Override
    protected void initContent(Bundle bundle) {
        setContentView(R.layout.activity_jianguo_payment);
        // Keys match the extras set in JianguoPaymentChannel.pay; a missing DEVICE_ORDER_ID reads
        // as 0.
        this.price = bundle.getString("PRICE");
        this.deviceOrderId = bundle.getLong("DEVICE_ORDER_ID");
        String vipDeadline = bundle.getString("VIP_DEADLINE");
        String alipayQrCode = bundle.getString("ALIPAY_QRCODE");
        String weixinPayQrcode = bundle.getString("WEIXINPAY_QRCODE");

        ((TextView) findViewById(R.id.price)).setText("价格: ¥" + this.price);
        ((TextView) findViewById(R.id.vipDeadline)).setText("会员到期日: " + vipDeadline);

        View success_layout = findViewById(R.id.success_layout);
        // The success block stays hidden until the status poll finishes. countDownView is cached
        // now so each tick can update it.
        success_layout.setVisibility(View.GONE);
        this.countDownView = (TextView) success_layout.findViewById(R.id.countDown);

        // Each QR code is drawn at the _260dp size. An empty or missing URL leaves its layout
        // INVISIBLE, not GONE, so its space stays in the layout.
        if (!TextUtils.isEmpty(alipayQrCode)) {
            findViewById(R.id.alipay_qr_layout).setVisibility(View.VISIBLE);
            getContext();
            ((ImageView) findViewById(R.id.web_alipay_qr)).setImageBitmap(QrCodeUtil.createQrCode(alipayQrCode, ErrorHandler.getDimensionPixelSize(this, R.dimen._260dp), true));
        } else {
            findViewById(R.id.alipay_qr_layout).setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(weixinPayQrcode)) {
            findViewById(R.id.weixin_qr_layout).setVisibility(View.VISIBLE);
            getContext();
            ((ImageView) findViewById(R.id.web_weixin_qr)).setImageBitmap(QrCodeUtil.createQrCode(weixinPayQrcode, ErrorHandler.getDimensionPixelSize(this, R.dimen._260dp), true));
        } else {
            findViewById(R.id.weixin_qr_layout).setVisibility(View.INVISIBLE);
        }

        // The callback does not inspect resp. Every completion starts the countdown and passes a
        // null status to onPaySuccess.
        statusQuery = PaymentManager.getInstance().tvQrLoopQueryDeviceOrderStatus(this, deviceOrderId, new HttpExecutor.ActionListener<DeviceOrderStatus>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, DeviceOrderStatus resp) {
                JianguoPaymentActivity.this.startCountDown();
                // The channel is looked up from PaymentChannelManager at completion time, so it is
                // whichever channel is current then.
                PaymentChannel paymentChannel = PaymentChannelManager.getInstance().getPaymentChannel();
                paymentChannel.onPaySuccess(JianguoPaymentActivity.this, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.scanner != null) {
            this.scanner.stopScan();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling in onStop ends polling once the screen is no longer visible; any exception
        // from cancel is ignored.
        try {
            if (this.statusQuery != null) statusQuery.cancel();
        } catch (Exception e) {
        }
    }


    @Override
    protected void reloadUi(UiEvent event) {

    }

    /**
     * Countdown state: secondsLeft is changed by the timer tick and read on the UI thread for the
     * label.
     */
    private PeriodicTask countDownTask;
    private int secondsLeft;

    private void startCountDown() {
        // Starts at 31, and the first tick fires at delay 0 and subtracts one. The label therefore
        // shows 30 first, and the 31st tick, about 30 seconds later, reaches 0 and finishes.
        secondsLeft = 31;
        // Cancelling any earlier task keeps a repeated poll completion from running two countdowns
        // at once.
        if (this.countDownTask != null) {
            countDownTask.cancel();
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.success_layout).setVisibility(View.VISIBLE);
            }
        });
        TaskTimer.schedule(this.countDownTask = new PeriodicTask() {
            @Override
            public void onTick() {
                secondsLeft -= 1;
                // Clamped at zero so a tick can never show a negative number.
                if (secondsLeft < 0) secondsLeft = 0;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownView.setText(secondsLeft + "秒后自动返回");
                    }
                });
                if (secondsLeft == 0) {
                    // Here this is the PeriodicTask, so cancel stops further ticks before the
                    // screen finishes on the UI thread.
                    this.cancel();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JianguoPaymentActivity.this.setResult(Activity.RESULT_OK);
                            JianguoPaymentActivity.this.finish();
                        }
                    });
                }
            }
        }, 0, 1000);
    }


    private TextView countDownView;
}
