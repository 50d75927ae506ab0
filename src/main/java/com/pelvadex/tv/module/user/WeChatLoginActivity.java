/*
 * Runs a QR-code sign-in screen in which a random uuid ties the shown code to the server's login
 * check. On three payment channels it first registers the uuid with the server, then draws a QR
 * bitmap locally from a login page address carrying that uuid. On other channels it asks the
 * server for a QR image URL and loads it instead. A successful QR reply starts polling through
 * UserManager, and a successful poll loads home data, returns RESULT_OK and finishes. The poll
 * handle is cancelled in onStop and onDestroy and restarted in onRestart. onResume also closes the
 * screen once the user is logged in.
 */
package com.pelvadex.tv.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.yoga.res.DimenIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import app.config.AppConfig;
import lib.core.base.manager.user.UserManager;
import lib.core.base.net.RequestHandle;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;

import shared.core.base.model.response.ApiResponse;
import lib.core.base.model.response.QrCodeResponse;
import lib.core.base.model.response.QrLoginResponse;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.imageview.LazyLoadingRoundCornerImageView;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.QrCodeUtil;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;

import java.util.UUID;

public class WeChatLoginActivity extends BaseActivityTV implements NotificationCenter.OnEventListener {

    /**
     * One uuid per activity instance, shared by the QR request and every poll, so a restarted poll
     * still checks the code already on screen.
     */
    private String uuid = UUID.randomUUID().toString();

    @Override
    protected void reloadUi(UiEvent uiEvent) {

    }

    /**
     * Handle of the current poll request, guarded by this object's monitor. It stays null until
     * the first poll starts, and cancelling does not null it, which onRestart relies on.
     */
    private RequestHandle loginTask;

    // 开始扫码轮询，使用后要停掉
    private void startQrLoginPolling() {
        // Locking lets a second start cancel the earlier request before replacing the handle, and
        // keeps it from interleaving with stopQrLoginPolling.
        synchronized (this) {
            if (loginTask != null) {
                loginTask.cancel();
            }

            // Uses the same channel check as initContent, so the poll endpoint matches the kind of
            // QR code that was shown.
            if (PaymentChannelManager.getInstance().isHaixinChannel() || PaymentChannelManager.getInstance().isKukaiChannel()
                    || PaymentChannelManager.getInstance().isLeshiChannel()) {

                loginTask = UserManager.getInstance().tvQrLoopLogin4YogaTv(getContext(), uuid, new HttpExecutor.ActionListener<QrLoginResponse>() {
                    @Override
                    public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, QrLoginResponse jsonResponse) {
                        Log.e("===dev===", "11 status=" + jsonResponse.getStatus() + "   msg=" + jsonResponse.getMessage() + "   url=" + baseRequest.buildUrl());
                        // A non-success reply is ignored here and the screen stays open.
                        if (!ApiResponse.isSuccess(jsonResponse)) {
                            return;
                        }
                        // Home data is requested before setResult and finish, so the caller
                        // receives RESULT_OK with loading already under way.
                        ActivityNavigator.loadHomeData(getApplicationContext());
                        WeChatLoginActivity.this.setResult(RESULT_OK);
                        WeChatLoginActivity.this.finish();
                    }
                });

            } else {

                loginTask = UserManager.getInstance().tvYogaQrCheckUserLogin(
                        getContext(), uuid, new HttpExecutor.ActionListener<QrLoginResponse>() {
                            @Override
                            public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, QrLoginResponse jsonResponse) {
                                Log.e("===dev===", "22 status=" + jsonResponse.getStatus() + "   msg=" + jsonResponse.getMessage() + "   url=" + baseRequest.buildUrl());
                                if (!ApiResponse.isSuccess(jsonResponse)) {
                                    return;
                                }
                                ActivityNavigator.loadHomeData(getContext());
                                WeChatLoginActivity.this.setResult(RESULT_OK);
                                WeChatLoginActivity.this.finish();
                            }
                        });
            }
        }
    }

    @Override
    protected void initContent(final Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_wechat_login);

        String version = AppInfo.getInstance().getVersionName();
        ((TextView) findViewById(ViewIds.app_version)).setText(version);

        savedInstanceState.getLong("PRODUCT_ID", -1);

        // Listens for five events; onNotification unregisters this screen on the first one of any
        // kind.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_STATE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIDEO_STATE_UPDATE");

        // The loading indicator stays until the QR request replies; each branch hides it on every
        // reply, whether it succeeds or not.
        showLoading();

        if (PaymentChannelManager.getInstance().isHaixinChannel() || PaymentChannelManager.getInstance().isKukaiChannel()
                || PaymentChannelManager.getInstance().isLeshiChannel()) {
            // Only one of the two QR layouts is visible, chosen by the same channel check used for
            // polling.
            findViewById(ViewIds.qrLayout).setVisibility(View.GONE);
            findViewById(ViewIds.qrLayout2).setVisibility(View.VISIBLE);

            UserManager.getInstance().notifyWxLoginQrCode4YogaTv(WeChatLoginActivity.this, uuid,
                    new HttpExecutor.ActionListener<ApiResponse>() {

                        @Override
                        public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, final ApiResponse jsonResponse) {
                            hideLoading();

                            if (jsonResponse != null) Log.e("===dev===", "10 status=" + jsonResponse.getStatus() + "   msg=" + jsonResponse.getMessage() + "   url=" + baseRequest.buildUrl());

                            if (!ApiResponse.isSuccess(jsonResponse)) {
                                return;
                            }

                            // The QR bitmap is generated locally from the login page address with
                            // tvApp and this uuid, sized to the _250dp dimension in pixels, and
                            // set on the UI thread.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageView qr2 = (ImageView)findViewById(ViewIds.qrImage2);

                                    String url = "http://se.yoga-tv.example/tvLogin/login.html?" + "tvApp=yoga" + "&uuid=" + uuid;
                                    qr2.setImageBitmap(QrCodeUtil.createQrCode(url, ErrorHandler.getDimensionPixelSize(getActivity(), DimenIds._250dp)));
                                }
                            });

                            // Polling starts right after the draw is posted, without waiting for
                            // it, and only when the reply was a success.
                            startQrLoginPolling();
                        }
                    });

        } else {
            findViewById(ViewIds.qrLayout).setVisibility(View.VISIBLE);
            findViewById(ViewIds.qrLayout2).setVisibility(View.GONE);

            UserManager.getInstance().tvYogaQrLogin(WeChatLoginActivity.this, uuid,
                    new HttpExecutor.ActionListener<QrCodeResponse>() {
                        @Override
                        public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, final QrCodeResponse jsonResponse) {
                            hideLoading();

                            if (jsonResponse != null) Log.e("===dev===", "20 status=" + jsonResponse.getStatus() + "   msg=" + jsonResponse.getMessage() + "   url=" + baseRequest.buildUrl());

                            // Only this branch shows a network toast on failure; the other
                            // channel's failure just returns.
                            if (!ApiResponse.isSuccess(jsonResponse)) {
                                ErrorHandler.showToast(getContext(), "请检查网络连接");
                                return;
                            }

                            final String url = jsonResponse.getUrl();
                            // An empty URL returns before polling starts, so the screen shows no
                            // scannable code and never polls.
                            if (TextUtils.isEmpty(url))
                                return;

                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View view = findViewById(ViewIds.qrImage);
                                    // The image URL is loaded only when the view is a round-corner
                                    // lazy image view; any other view type is left unchanged.
                                    if (view instanceof LazyLoadingRoundCornerImageView) {
                                        ((LazyLoadingRoundCornerImageView) view).setImageWithSize(url, "");
                                    }
                                }
                            });

                            startQrLoginPolling();
                        }
                    });
        }


        ((LazyLoadingImageView) findViewById(ViewIds.qr_indicator)).setImageWithSize("ft-info/wx_qr_login_indicator.png", "");

        findViewById(ViewIds.register_protocol).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The pivot is set to the centre on each change, so a 200px-wide view scales
                // around x = 100 and grows evenly on both sides.
                v.setPivotX(v.getWidth() / 2);
                v.setPivotY(v.getHeight() / 2);
                if (hasFocus) {
                    v.animate().scaleX(1.3f).scaleY(1.3f).start();
                } else {
                    v.animate().scaleX(1f).scaleY(1f).start();
                }
            }
        });
        findViewById(ViewIds.register_protocol).setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                v.setPivotX(v.getWidth() / 2);
                v.setPivotY(v.getHeight() / 2);
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    v.animate().scaleX(1.3f).scaleY(1.3f).start();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    v.animate().scaleX(1f).scaleY(1f).start();
                }
                // Returning true consumes every hover event, including those that are neither
                // enter nor exit.
                return true;
            }
        });

    }

    @Override
    public void onNotification(String event, Object arg) {
        // The event name and argument are not read; any subscribed notification only unregisters
        // this screen.
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(ViewIds.rootView));
        NotificationCenter.getInstance().removeListener(this);
        // Polling is stopped here too, not just in onStop, so no request outlives the activity.
        stopQrLoginPolling();
        super.onDestroy();
    }


    public void onRegistClicked(View view) {
        // The click is tracked before navigation is prepared and the register screen opened.
        ClickTracker.track("1__1200_6");
        prepareForNavigation();
        ActivityNavigator.openMobileRegister(this);
    }

    public void onLoginClicked(View view) {
        prepareForNavigation();
        ActivityNavigator.openLogin(this);
    }

    public void onProtocolClicked(View view) {
        ActivityNavigator.openWebPage(this, "http://yoga-tv.example/yogatv/agreement_new.html");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user comes back logged in, for example from the register or login screens
        // opened here, this screen unregisters and closes.
        if (AppConfig.getInstance().isLoggedIn()) {
            NotificationCenter.getInstance().removeListener(this);
            finish();
        }
    }

    /**
     * Exceptions from cancel are swallowed. onRestart polls again for the QR code still shown.
     */
    private synchronized void stopQrLoginPolling() {
        try {
            if (loginTask != null) {
                loginTask.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on screen: the QR code shown still counts, so its poll goes on.
        if (loginTask != null) {
            startQrLoginPolling();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Polling pauses whenever the screen is hidden; onRestart resumes it with the same uuid.
        stopQrLoginPolling();
    }

}
