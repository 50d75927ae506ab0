/*
 * A second TV sign-in screen with the same password path, register and forget links and lifecycle
 * handling as LoginActivity, but a different QR flow. After notifyWxLoginQrCode4YogaTv succeeds
 * for this instance's random uuid, the QR bitmap is built on the device from text carrying that
 * uuid. tvQrLoopLogin4YogaTv is then started, with its handle kept in qrPollTask, and a successful
 * result loads home data and finishes with RESULT_OK. onStop cancels the poll, onRestart resumes
 * it if it had started, and any of the four subscribed notifications closes the screen.
 */
package com.pelvadex.tv.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lib.core.base.model.response.QrLoginResponse;
import lib.core.base.model.response.TvLoginResponse;
import shared.core.base.model.response.ApiResponse;
import lib.core.base.manager.user.UserManager;
import lib.core.base.net.RequestHandle;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.core.base.util.ThreadUtils;
import app.res.anim.ViewIds;
import app.res.anim.LayoutIds;
import lib.yoga.res.DimenRes;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.QrCodeUtil;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

import java.util.UUID;

public class LoginActivity2 extends BaseActivityTV implements NotificationCenter.OnEventListener {
    private EditText mobileInput;
    private EditText passwordInput;
    private View commitView;
    /**
     * Handle of the current QR status request. It is cancelled but never cleared, so onRestart can
     * tell whether polling was ever started.
     */
    private RequestHandle qrPollTask;
    /**
     * One value per activity instance, shared by the notify call, the encoded QR text and the
     * status request, so all three refer to the same session.
     */
    private String uuid = UUID.randomUUID().toString();
    private String getMobile() {
        return mobileInput.getText().toString();
    }
    private String getPassword() {
        return passwordInput.getText().toString();
    }
    private void startQrLogin() {
        // Uses the same lock as the synchronized stopQrPolling, so replacing the handle and
        // stopping it cannot interleave. The previous request is cancelled before the new one is
        // stored.
        synchronized (this) {
            if (qrPollTask != null) {
                qrPollTask.cancel();
            }
            qrPollTask = UserManager.getInstance().tvQrLoopLogin4YogaTv(this, uuid, new ActionListener<QrLoginResponse>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse resp, QrLoginResponse qrLoginResponse) {
                    // Non-success results are ignored silently, and the user stays on this screen.
                    if(ApiResponse.isSuccess(qrLoginResponse)) {
                        // Passes the application context rather than this activity, which finishes
                        // right after.
                        ActivityNavigator.loadHomeData(getApplicationContext());
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }
    private synchronized void stopQrPolling() {
        // Swallows any exception from cancel, so the lifecycle methods that call this still run to
        // their end.
        try{
            if(qrPollTask != null) {
                qrPollTask.cancel();
            }
        }catch (Exception e) {

        }
    }
    private void updateCommitEnabled() {
        // Both fields only need to be non-empty. The number watcher caps the number at 11
        // characters but does not require 11.
        commitView.setEnabled(mobileInput.getText().length() > 0 && passwordInput.getText().length() > 0);
    }
    @Override
    protected void reloadUi(UiEvent event) {

    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_login2);
        String appVersion = AppInfo.getInstance().getVersionName();
        TextView versionText = findViewById(ViewIds.app_version);
        versionText.setText(appVersion);

        mobileInput = findViewById(ViewIds.mobile);
        passwordInput = findViewById(ViewIds.password);
        commitView = findViewById(ViewIds.commit_btn);

        // Evaluated once on the empty fields, so the commit view starts disabled.
        updateCommitEnabled();
        // Four types are registered; the plain login notification is not among them. Any one of
        // them closes the screen through onNotification.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_STATE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIDEO_STATE_UPDATE");
        // hideLoading in the callback clears this whatever the outcome.
        showLoading();
        UserManager.getInstance().notifyWxLoginQrCode4YogaTv(LoginActivity2.this, uuid, new ActionListener<ApiResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse resp, ApiResponse apiResponse) {
                hideLoading();
                // On failure nothing is shown and polling never starts, so onRestart will not
                // start it either.
                if(ApiResponse.isSuccess(apiResponse)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView qrImageView = (ImageView) findViewById(ViewIds.qrImage);
                            // The encoded text carries the same uuid as the status request, which
                            // ties a scan to this screen. The bitmap size comes from a dimension
                            // resource converted to pixels.
                            String qrCodeText = "http://qr.example/tvLogin/login.html?tvApp=yoga&uuid="+uuid;
                            qrImageView.setImageBitmap(QrCodeUtil.createQrCode(qrCodeText, ErrorHandler.getDimensionPixelSize(LoginActivity2.this, DimenRes._250dp)));
                        }
                    });
                    // Started right after the image work is posted, so the status request runs
                    // while the code is being drawn.
                    startQrLogin();
                }
            }
        });
        mobileInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only while focused. With text, Enter's key-up clears focus and moves it to
                // the next field (on key-down, the key-up would reach the next view). Returning
                // true consumes the key; an empty field shows a toast.
                if(view.isFocused()) {
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        if(mobileInput.getText().length() > 0) {
                            if(event.getAction() == KeyEvent.ACTION_UP) {
                                mobileInput.clearFocus();
                                passwordInput.requestFocus();
                            }
                        }else if(event.getAction() == KeyEvent.ACTION_UP){
                            showToast("请输入手机号！");
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // Mirrors the number field: on key-up with a password typed, focus is cleared and handed
        // to the commit view. An empty password shows a toast on key-up only.
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if(view.isFocused()) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (passwordInput.getText().length() > 0) {
                            if(event.getAction() == KeyEvent.ACTION_UP) {
                                passwordInput.clearFocus();
                                commitView.requestFocus();
                            }
                        } else if (event.getAction() == KeyEvent.ACTION_UP) {
                            showToast("请输入密码！");
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        commitView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Consumes both key actions while focused, so the view's default Enter handling
                // never sees the press, and it submits on key-up only. A disabled commit view is
                // passed no key events, so updateCommitEnabled still gates submission.
                if(view.isFocused()) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            onCommitClicked(view);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Truncates input longer than 11 characters to its first 11. The nested change
                // that setText causes passes the check, and the cursor is put at the end.
                if(charSequence.length() > 11) {
                    mobileInput.setText(charSequence.subSequence(0, 11));
                    mobileInput.setSelection(mobileInput.length());
                }
                updateCommitEnabled();
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateCommitEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(ViewIds.forget_text).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //缩放中心点设为左边缘、高度的一半
                view.setPivotX(0);
                // Recomputed each time because the height is only known after layout. A
                // 40-pixel-high view pivots at y = 20, so it grows to the right around its
                // vertical middle.
                view.setPivotY(view.getHeight() / 2);
                //播放缩放动画
                if (hasFocus) {
                    view.animate().scaleX(1.3f).scaleY(1.3f).start();

                } else {
                    view.animate().scaleX(1f).scaleY(1f).start();
                }
            }
        });
        findViewById(ViewIds.forget_text).setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                //缩放中心点设为左边缘、高度的一半
                v.setPivotX(0);
                v.setPivotY(v.getHeight() / 2);
                //播放缩放动画
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    v.animate().scaleX(1.3f).scaleY(1.3f).start();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    v.animate().scaleX(1f).scaleY(1f).start();
                }
                // Every hover event is consumed, including moves between enter and exit.
                return true;
            }
        });
    }
    public void onCommitClicked(View view) {

        showLoading();
        // Success needs both the HTTP call and the API body. Otherwise the response, which may be
        // null, goes to showResponseError and the screen stays open.
        UserManager.getInstance().requestTVLogin(this, getMobile(), getPassword(), new ActionListener<TvLoginResponse>() {
            @Override
            public void actionFinished(BaseRequest req, HttpResponse resp, TvLoginResponse apiResponse) {
                hideLoading();
                if (resp.isSuccess()) {
                    if(apiResponse != null && apiResponse.isSuccess()) {
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        showResponseError(apiResponse);
                    }
                }else{
                    showResponseError(apiResponse);
                }
            }
        });
    }

    public void onRegistClicked(View view) {
        // Register and forget both use request code 12001, and onActivityResult finishes this
        // screen when either returns RESULT_OK.
        ActivityNavigator.openMobileRegisterForResult(this, 12001);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 12001) {
            finish();
        }
    }

    public void onForgetClicked(View view) {
        ActivityNavigator.openMobileRegisterAlternate(this, 12001);
    }

    @Override
    public void onNotification(String notificationType, Object id) {
        NotificationCenter.getInstance().removeListener(this);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on screen: the QR code shown still counts, so its poll goes on.
        if (qrPollTask != null) {
            startQrLogin();
        }
    }

    /**
     * Polling stops whenever the screen stops; onRestart starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();

        stopQrPolling();
    }

    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(ViewIds.rootView));
        NotificationCenter.getInstance().removeListener(this);
        // Cancels again what onStop already cancelled; stopQrPolling swallows any exception this
        // raises.
        stopQrPolling();
        super.onDestroy();
    }


}
