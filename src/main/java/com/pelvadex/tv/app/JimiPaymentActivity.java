/*
 * Shows a payment QR code with its price and the VIP deadline, then waits for scanQrCode's success
 * callback, which it treats as a completed payment. On that callback it shows a success panel that
 * counts down and closes the screen with RESULT_OK, and it calls the current channel's
 * onPaySuccess. initContent parses the QR JSON from the extras set by JimiQrCodeCallback and
 * starts scanRunner. countDownTask runs on a timer, so every view change is posted through
 * ThreadUtils.runOnUiThread, and onDestroy stops the scan.
 */
package com.pelvadex.tv.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.core.base.util.ThreadUtils;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;
import com.xgimi.pay.OnHttpCallback;
import com.xgimi.pay.ScanRunner;
import com.xgimi.pay.XgimiPaySdk;
import com.pelvadex.tv.common.R;

import org.json.JSONObject;

public class JimiPaymentActivity extends BaseActivityTV {

    private String price;

    /**
     * Seconds left before the success panel closes the screen. The value is set in startCountDown
     * and decremented by countDownTask.
     */
    private int countDown;
    private TextView countDownView;
    private PeriodicTask countDownTask;

    private ScanRunner scanRunner;

    private void startCountDown() {
        // The count starts at 31 because the timer fires with no delay and decrements first. The
        // first text therefore shows 30, and the screen closes on the tick that reaches 0, about
        // 30 seconds later.
        countDown = 31;
        // Cancelling any earlier task keeps a second success report from running two countdowns on
        // the same counter.
        if (this.countDownTask != null) {
            this.countDownTask.cancel();
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.success_layout).setVisibility(View.VISIBLE);
            }
        });
        this.countDownTask = new PeriodicTask() {
            @Override
            public void onTick() {
                countDown--;
                if (countDown < 0) {
                    countDown = 0;
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownView.setText(JimiPaymentActivity.this.countDown + "秒后自动返回");
                    }
                });
                if (countDown == 0) {
                    // The task is cancelled before finish is posted, so no later tick posts finish
                    // again.
                    this.cancel();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JimiPaymentActivity.this.setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }
        };
        TaskTimer.schedule(this.countDownTask, 0L, 1000L);
    }

    @Override
    protected void initContent(Bundle userState) {
        this.setContentView(R.layout.activity_jimi_payment);
        // Reads the same keys that JimiQrCodeCallback puts into its Intent.
        price = userState.getString("PRICE");
        String vipDeadline = userState.getString("VIP_DEADLINE");
        String jimiQrCode = userState.getString("JIMI_QRCODE");

        ((TextView) findViewById(R.id.price)).setText("价格: ¥" + price);
        ((TextView) findViewById(R.id.vipDeadline)).setText("会员到期日: " + vipDeadline);

        View successLayout = this.findViewById(R.id.success_layout);
        successLayout.setVisibility(View.GONE);
        countDownView = (TextView) successLayout.findViewById(R.id.countDown);

        findViewById(R.id.qr_layout).setVisibility(View.VISIBLE);
        LazyLoadingImageView qrImage = (LazyLoadingImageView) this.findViewById(R.id.qr_image);
        String imgUrl = null;
        String qrCode = null;
        try {
            // The QR JSON must hold "url" for the image and "key" for scanning. A parse error or a
            // missing field is caught and leaves the value null. If "url" parses but "key" does
            // not, the image is still set before the check below closes the screen.
            JSONObject jsonObj = new JSONObject(jimiQrCode);
            imgUrl = jsonObj.getString("url");
            qrCode = jsonObj.getString("key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imgUrl != null) {
            qrImage.setImage(imgUrl);
        }
        // If either value is null or empty, the screen ends with a toast, so scanQrCode is never
        // reached without a key.
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(qrCode)) {
            ErrorHandler.showToast(this, "支付二维码错误");
            finish();
            return;
        }
        // The returned runner is kept so onDestroy can stop scanning if the screen closes before
        // payment.
        scanRunner = XgimiPaySdk.getInstance().scanQrCode(qrCode, new OnHttpCallback() {
            @Override
            public void onSuccess(String data) {
                startCountDown();
                PaymentChannelManager.getInstance().getPaymentChannel().onPaySuccess(JimiPaymentActivity.this, null);
            }

            @Override
            public void onError(int code, String message) {
                return;
            }
        });
    }

    @Override
    protected void loadMainBackground() {
        View mainBg = findViewById(R.id.main_bg);
        if (mainBg instanceof LazyLoadingImageView) {
            ((LazyLoadingImageView) mainBg).setImageWithSize("ft-info/tv_yoga_vip_bg.jpg", "");
        }
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScanRunner sr = scanRunner;
        if (sr != null) {
            sr.stopScan();
        }
    }
}
