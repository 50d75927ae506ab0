package com.talrizo.core.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.util.ErrorHandler;

/**
 * Base of the app's screens. onCreate runs the set-up hooks (onBeforeInit, initOrientation,
 * setFullscreen, onCheckNavigation) and then the one content hook, initContent, with the intent's
 * extras (an empty Bundle when there are none). A refresh request (refreshUi) calls reloadUi on
 * the main thread. It also offers the loading indicator, toasts and the display of server errors.
 */
public abstract class BaseActivity<T extends UiEvent> extends FragmentActivity implements UiContext {

    private Dialog loadingDialog;
    private int fromType;
    private Long fromId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onBeforeInit();
        super.onCreate(savedInstanceState);
        initOrientation();
        setFullscreen();
        onCheckNavigation();
        Bundle extras = getIntent().getExtras();
        initContent(extras != null ? extras : new Bundle());
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    /** Runs before anything else in onCreate, before the window exists. */
    protected void onBeforeInit() {
    }

    protected void initOrientation() {
    }

    protected void setFullscreen() {
    }

    /** Lets a screen make sure the app's data is ready before its content is built. */
    protected void onCheckNavigation() {
    }

    /** Builds the screen's content from the intent's extras, never null. */
    protected void initContent(Bundle bundle) {
    }

    protected abstract void reloadUi(T event);

    /** Asks the screen to reload its views: reloadUi runs on the main thread. */
    public void refreshUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadUi(null);
            }
        });
    }

    @Override
    public BaseActivity<T> getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public void showLoading() {
        showLoading(true);
    }

    /** Shows the loading indicator over the screen; a cancelable one goes away on BACK. */
    public void showLoading(final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(BaseActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
                    FrameLayout frame = new FrameLayout(BaseActivity.this);
                    frame.addView(new ProgressBar(BaseActivity.this),
                            new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
                    loadingDialog.setContentView(frame);
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                loadingDialog.setCancelable(cancelable);
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void showToast(String message) {
        ErrorHandler.showToast(this, message);
    }

    public void showResponseError(ApiResponse response) {
        ErrorHandler.showError(this, response);
    }

    public void showNetworkError(ApiResponse response) {
        ErrorHandler.showError(this, response);
    }

    /** The server refused the session: the user is told and the screen shows the logged-out state. */
    public void onTokenInvalid() {
        showToast("登录已失效，请重新登录");
        refreshUi();
    }

    /** Before leaving for another screen: the loading indicator must not stay up behind it. */
    public void prepareForNavigation() {
        hideLoading();
    }

    public void prepareMain() {
        prepareForNavigation();
    }

    public void beforeBackToMain() {
        prepareForNavigation();
    }

    /** After finish(): the loading window goes with the screen. */
    public void afterFinish() {
        hideLoading();
    }

    /** A screen's exit button: leaves the app. */
    public void onExitClicked(View view) {
        AppInfo.getInstance().exit();
    }

    /** The live activity in front, for dialogs shown after this screen may have gone. */
    public Activity prepareUpgrade() {
        Activity current = AppInfo.getInstance().getCurrentActivity();
        return current != null && !current.isFinishing() ? current : this;
    }

    /** True when another screen of the app opened this one, false when it starts its own task (a link). */
    public boolean isOpenedInApp() {
        return !isTaskRoot();
    }

    public boolean hasPreviousActivity() {
        return isOpenedInApp();
    }

    /** Grids page by page only where a screen asks for it. */
    public boolean useFocusPageScroll() {
        return false;
    }

    /** The holder of where a purchase started from: this screen. */
    public BaseActivity<T> getSourceInfo() {
        return this;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setFromId(Long fromId) {
        this.fromId = fromId;
    }
}
