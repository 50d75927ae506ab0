/*
 * Signs a user in on a TV screen either by scanning a QR code or by typing a mobile number and
 * password. On start it asks UserManager for a QR code tied to this instance's random uuid, shows
 * the returned image URL and starts a status request whose handle is kept in qrPollTask. A
 * successful status response loads home data and finishes with RESULT_OK. onStop cancels the poll
 * and onRestart starts it again, both under the activity's own lock. Password login goes through
 * requestTVLogin, the register and forget screens close this one when they return RESULT_OK, and
 * any of the five subscribed notifications closes it too.
 */
package com.pelvadex.tv.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import lib.core.base.model.response.QrCodeResponse;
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

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingRoundCornerImageView;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

import java.util.UUID;

public class LoginActivity extends BaseActivityTV implements NotificationCenter.OnEventListener {
    private EditText mobileInput;
    private EditText passwordInput;
    private View commitView;
    /**
     * Handle of the current QR status request. stopQrPolling cancels it but never clears it, so a
     * non-null value tells onRestart that polling had begun.
     */
    private RequestHandle qrPollTask;
    /**
     * Created once per activity instance and sent with both the QR code request and every status
     * request, so the code shown and the poll refer to the same session.
     */
    private String uuid = UUID.randomUUID().toString();
    private String getPassword() {
        return passwordInput.getText().toString();
    }
    private void startQrLogin() {
        // Locks the same monitor as the synchronized stopQrPolling, so a cancel-and-replace here
        // cannot interleave with a stop from onStop or onDestroy. The old request is cancelled
        // first, so only the newest handle is kept.
        synchronized (this) {
            if (qrPollTask != null) {
                qrPollTask.cancel();
            }
            qrPollTask = UserManager.getInstance().tvYogaQrCheckUserLogin(this, uuid, new ActionListener<QrLoginResponse>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse resp, QrLoginResponse qrLoginResponse) {
                    // Only success acts. Any other response is ignored without a message, and the
                    // user stays on this screen.
                    if(ApiResponse.isSuccess(qrLoginResponse)) {
                        ActivityNavigator.loadHomeData(LoginActivity.this.getContext());
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }
    private synchronized void stopQrPolling() {
        // Exceptions from cancel are swallowed, so onStop and onDestroy go on with their remaining
        // steps.
        try{
            if(qrPollTask != null) {
                qrPollTask.cancel();
            }
        }catch (Exception e) {

        }
    }
    private void updateCommitEnabled() {
        // Requires only that both fields are non-empty. The watcher caps the number at 11
        // characters but does not require it to reach 11.
        commitView.setEnabled(mobileInput.getText().length() > 0 && passwordInput.getText().length() > 0);
    }
    @Override
    protected void reloadUi(UiEvent event) {

    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_login);
        String appVersion = AppInfo.getInstance().getVersionName();
        TextView versionText = findViewById(ViewIds.app_version);
        versionText.setText(appVersion);

        mobileInput = findViewById(ViewIds.mobile);
        passwordInput = findViewById(ViewIds.password);
        commitView = findViewById(ViewIds.commit_btn);

        // Runs once while the fields are still empty, so the commit view starts disabled.
        updateCommitEnabled();
        // Any of these types triggers onNotification, which ignores the type and closes the
        // screen.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_STATE_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIDEO_STATE_UPDATE");
        // Cleared in the callback whether or not the QR request succeeded.
        showLoading();
        UserManager.getInstance().tvYogaQrLogin(LoginActivity.this, uuid, new ActionListener<QrCodeResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse resp, QrCodeResponse qrCodeResponse) {
                hideLoading();
                if(ApiResponse.isSuccess(qrCodeResponse)) {
                    final String url = qrCodeResponse.getUrl();
                    // An empty URL leaves the image blank and starts no polling.
                    if(!TextUtils.isEmpty(url)) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View qrView = findViewById(ViewIds.qrImage);
                                // The image is loaded only when the view has this custom type.
                                // Polling starts even when it does not.
                                if(qrView instanceof LazyLoadingRoundCornerImageView) {
                                    LazyLoadingRoundCornerImageView qrRoundImageView = (LazyLoadingRoundCornerImageView)qrView;
                                    qrRoundImageView.loadImageWithSize(url, "");
                                }
                            }
                        });
                        // Polling starts only after a code has been issued, so onRestart has
                        // nothing to resume before this point.
                        startQrLogin();
                    }
                }else{
                    ErrorHandler.showToast(LoginActivity.this.getContext(), "请检查网络连接");
                }
            }
        });
        mobileInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Handles Enter only while the field is focused. Both key actions are consumed:
                // with a number typed, key-up moves to the password field, and an empty field
                // shows a toast on key-up only, so one press gives one toast.
                if(view.isFocused()) {
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        if(mobileInput.getText().length() > 0) {
                            if(event.getAction() == KeyEvent.ACTION_UP) {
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
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Same pattern as the number field: it moves to the commit view, or warns on
                // key-up that the password is empty.
                if(view.isFocused()) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (passwordInput.getText().length() > 0) {
                            if(event.getAction() == KeyEvent.ACTION_UP) {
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
                // Only key-up is consumed, and it submits. Key-down returns false and reaches the
                // view's default handling, while consuming key-up keeps the view's own release
                // click from also running. No field check is needed, because a view disabled by
                // updateCommitEnabled is passed no key events.
                if(keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    onCommitClicked(view);
                    return true;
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
                // Caps the number at 11 characters. setText re-enters this watcher with the
                // shortened text, which passes the check, and then the cursor moves to the end.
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
                // Set on every focus change because the height is only known after layout. A
                // 40-pixel-high view, for example, scales around y = 20, so it grows rightward
                // from its left edge.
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
                // Returning true consumes every hover event, not only enter and exit.
                return true;
            }
        });
    }
    public void onCommitClicked(View view) {

        showLoading();
        // Both failure branches pass the response to showResponseError, even when it is null after
        // a failed HTTP call.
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
        // Register and forget share request code 12001, so onActivityResult closes this screen
        // after either one returns RESULT_OK.
        ActivityNavigator.openMobileRegisterForResult(this, 12001);
    }


    private String getMobile() {
        return mobileInput.getText().toString();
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
        // The listener is removed from every type before finishing, so only the first notification
        // acts, even if several arrive before the screen closes.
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
        // Repeats the cancel already done in onStop; any exception from cancelling the same handle
        // again is swallowed inside stopQrPolling.
        stopQrPolling();
        super.onDestroy();
    }


}
