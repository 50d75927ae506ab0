/*
 * Collects an 11-character mobile number and a verification code, requests the code and then binds
 * the number through UserManager, finishing with RESULT_OK when the bind succeeds. Text watchers
 * keep both buttons' enabled state in step with the fields, and key listeners let a remote's Enter
 * walk from the number to the code button and from the code field to the commit button. A
 * successful code request starts a PeriodicTask countdown that disables the code button.
 * countdownSeconds is shared by the timer and the number watcher, which re-enables the button only
 * once the count is back at zero, and onDestroy cancels the timer.
 */
package com.pelvadex.tv.module.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import shared.core.base.model.response.ApiResponse;
import lib.core.base.manager.user.UserManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.core.base.util.ThreadUtils;
import app.res.anim.ViewIds;
import app.res.anim.LayoutIds;
import app.res.anim.StringRes;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.app.BaseActivityTV;

public class BindMobileActivity extends BaseActivityTV {
    private EditText mobileInput;
    private EditText verifyCodeInput;
    private Button getCodeButton;
    private Button commitButton;
    private String getMobile() {
        return mobileInput.getText().toString();
    }
    private String getVerifyCode() {
        return verifyCodeInput.getText().toString();
    }
    /**
     * Commit needs exactly 11 characters in the number and at least one in the code, so 10 digits
     * plus a code leaves it disabled. Both text watchers call this after each edit.
     */
    private void updateCommitButton() {
        commitButton.setEnabled(mobileInput.getText().length() == 11 && verifyCodeInput.getText().length() > 0);
    }
    /**
     * Seconds left before another code may be requested. Its initial 0 means no countdown is
     * running, and afterTextChanged relies on that to allow the code button.
     */
    private int countdownSeconds;
    /**
     * Only one countdown is tracked: startCountdown cancels the previous one, and onDestroy
     * cancels the last.
     */
    private PeriodicTask countdownTimer;
    private void startCountdown() {
        // Reset before scheduling, so a running countdown restarts from the full 60. The first
        // tick fires at once (delay 0) and shows 59s, and one tick per second reaches 0 about 59
        // seconds later, when the button is restored.
        countdownSeconds = 60;
        if(countdownTimer != null) countdownTimer.cancel();
        // Button changes go through ThreadUtils.runOnUiThread, here and in every tick, so neither
        // the network callback that calls this nor the timer ticks need to be on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCodeButton.setEnabled(false);
            }
        });
        countdownTimer = new PeriodicTask() {
            @Override
            public void onTick() {
                countdownSeconds--;
                // Clamps the count, so a tick that still runs after reaching zero cannot show a
                // negative count.
                if(countdownSeconds < 0) {
                    countdownSeconds = 0;
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the runnable runs, so the label shows the count
                        // at that moment rather than at the tick.
                        getCodeButton.setText(countdownSeconds+"s");
                    }
                });
                // At zero the task cancels itself, and the button gets back its original label and
                // is enabled again. It stays enabled only until the next edit of the number, when
                // afterTextChanged re-checks the length.
                if(countdownSeconds == 0) {
                    cancel();

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(StringRes.get_verify_code);
                        }
                    });
                }
            }
        };
        TaskTimer.schedule(countdownTimer, 0L, 1000L);
    }
    @Override
    protected void reloadUi(UiEvent event) {

    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer post updates to this screen's views once it is
        // destroyed.
        if(countdownTimer != null) countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_user_mobile_bind);

        mobileInput = findViewById(ViewIds.mobile);
        verifyCodeInput = findViewById(ViewIds.verify_code);
        getCodeButton = findViewById(ViewIds.get_code_btn);
        commitButton = findViewById(ViewIds.commit_btn);

        // Both buttons start disabled; the text watchers enable them once the fields qualify.
        getCodeButton.setEnabled(false);
        commitButton.setEnabled(false);

        mobileInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter moves focus on only for a full 11-character number. Enter is consumed and
                // only its key-up acts, so one press acts once and no button's own click follows.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if(event.getAction() == KeyEvent.ACTION_UP && mobileInput.length() == 11) {
                        getCodeButton.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        getCodeButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Follows the same pattern as the number field: Enter is consumed for both key
                // actions, and the code is requested on key-up only when the number has 11
                // characters. While the countdown keeps this button disabled, Android passes it no
                // key events, so Enter cannot send a second request early.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if(event.getAction() == KeyEvent.ACTION_UP && mobileInput.length() == 11) {
                        onGetVerifyCodeClicked(view);
                    }
                    return true;
                }
                return false;
            }
        });
        verifyCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter moves on to commit once any code is typed, and it is consumed either way.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if(event.getAction() == KeyEvent.ACTION_UP && verifyCodeInput.length() > 0) {
                        commitButton.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        commitButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    // Repeats updateCommitButton's condition, so Enter cannot submit incomplete
                    // input.
                    if(event.getAction() == KeyEvent.ACTION_UP && mobileInput.length() == 11 && verifyCodeInput.length() > 0) {
                        onCommitClicked(view);
                    }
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
                // Caps the number at 11 characters: a pasted 13-digit string keeps its first 11.
                // setText re-enters this watcher with 11 characters, which passes the check, and
                // then the cursor moves to the end.
                if(charSequence.length() > 11) {
                    mobileInput.setText(charSequence.subSequence(0, 11));
                    mobileInput.setSelection(mobileInput.length());
                }
                updateCommitButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The code button needs a full number and no running countdown. This runs after
                // every edit, including the truncation above.
                getCodeButton.setEnabled(mobileInput.length() == 11 && countdownSeconds == 0);
            }
        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                updateCommitButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * Binds only when both the HTTP call and the API body report success, then finishes with
     * RESULT_OK. Otherwise apiResponse is passed to showResponseError as is, even when it is
     * null.
     */
    public void onCommitClicked(View view) {
        // hideLoading at the top of the callback pairs with this call, so the indicator clears on
        // success and on failure alike.
        showLoading();
        UserManager.getInstance().requestBindMobile(this, getMobile(), getVerifyCode(), null, null, new ActionListener<ApiResponse>() {
            @Override
            public void actionFinished(BaseRequest req, HttpResponse resp, ApiResponse apiResponse) {
				hideLoading();
                if (resp.isSuccess()) {
                    if (apiResponse != null && apiResponse.isSuccess()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showResponseError(apiResponse);
                    }
                } else {
                    showResponseError(apiResponse);
                }
            }
        });
    }
    // 获取验证码，成功后开始倒计时并弹出输入法
    public void onGetVerifyCodeClicked(View view) {
        showLoading();
        UserManager.getInstance().requestVerifyCode(this, getMobile(), false, new ActionListener<ApiResponse>() {
            @Override
            public void actionFinished(BaseRequest req, HttpResponse resp, ApiResponse apiResponse) {
				hideLoading();
                // The countdown starts only when both the transport and the API body succeed. Any
                // other outcome shows the error and leaves the code button's state unchanged.
                if (resp.isSuccess() && apiResponse != null && apiResponse.isSuccess()) {
                    startCountdown();
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorHandler.showSoftInput(BindMobileActivity.this, verifyCodeInput);
                        }
                    });
                } else {
                    showResponseError(apiResponse);
                }
            }
        });
    }
}
