/*
 * Drives a TV QR-code login screen. initView registers for NOTIFICATION_LOGIN and requests a code
 * image for the fragment's random session id. On a usable URL it loads the image and starts the
 * login check for that same id. The pending check lives in qrCheckRequest, which requestQrCheck
 * and cancelQrCheck both guard with the fragment's own lock. onStop and onDestroy cancel it, and
 * onDestroy also drops the notification listener.
 */
package com.pelvadex.tv.module.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;
import app.store.largefile.HttpExecutor;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import shared.core.base.model.response.ApiResponse;
import lib.core.base.model.response.QrCodeResponse;
import lib.core.base.model.response.QrLoginResponse;
import lib.core.base.manager.user.UserManager;
import lib.core.base.net.RequestHandle;
import app.core.base.util.ThreadUtils;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseFragmentTV;

import java.util.UUID;

/**
 * Shows a login QR code bound to sessionId. Once the code image is set, a login check polls the
 * same session until the code is scanned or the fragment stops; a successful check opens the
 * post-login screen and posts NOTIFICATION_TV_NEW_GIFT.
 */
public class YogaNewGiftFragment extends BaseFragmentTV implements NotificationCenter.OnEventListener {

    // Identifies this QR login session
    private String sessionId = UUID.randomUUID().toString();

    /**
     * Handle of the latest login check; only the most recent one is kept, and it stays set after
     * being cancelled.
     */
    private RequestHandle qrCheckRequest;

    private void requestQrCheck() {
        // Cancel-then-replace runs under the same lock as cancelQrCheck, so a stop cannot
        // interleave between cancelling the old check and storing the new handle.
        synchronized (this) {
            if (qrCheckRequest != null) {
                qrCheckRequest.cancel();
            }
            qrCheckRequest = UserManager.getInstance().tvYogaQrCheckUserLogin(this.getContext(), sessionId, new HttpExecutor.ActionListener<QrLoginResponse>() {
                @Override
                public void actionFinished(BaseRequest httpRequest, HttpResponse httpResponse, QrLoginResponse resp) {
                    // Only a successful response acts; a failed check does nothing further here.
                    if (ApiResponse.isSuccess(resp)) {
                        ActivityNavigator.loadHomeData(getContext());
                        NotificationCenter.getInstance().postNotification("NOTIFICATION_TV_NEW_GIFT", null);
                    }
                }
            });
        }
    }

    private synchronized void cancelQrCheck() {
        // Exceptions from cancel are swallowed, so onDestroy still goes on to super.onDestroy() if
        // cancelling fails.
        try {
            if (qrCheckRequest != null) {
                qrCheckRequest.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNotification(String notification, Object obj) {
        // Whatever notification arrives, the only action is to unregister, so this listener reacts
        // at most once.
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.main_yoga_new_gift, container, false);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeListener(this);
        cancelQrCheck();

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelQrCheck();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // This registration is undone either by the first notification in onNotification or by
        // onDestroy.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");
        showLoading();
        UserManager.getInstance().tvYogaQrLogin(this.getContext(), sessionId, new HttpExecutor.ActionListener<QrCodeResponse>() {
            @Override
            public void actionFinished(BaseRequest httpRequest, HttpResponse httpResponse, final QrCodeResponse resp) {
                // Loading is hidden for every response before the result is inspected, success or
                // not.
                hideLoading();
                if (ApiResponse.isSuccess(resp)) {
                    final String url = resp.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // The view is touched only on the UI thread, while requestQrCheck below is
                        // issued from the callback's own thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = findView(ViewIds.qrImage);
                                if (view instanceof LazyLoadingImageView) {
                                    ((LazyLoadingImageView) view).setImageWithSize(url, "");
                                }
                            }
                        });
                        // The check starts only with a non-empty URL; a success with an empty URL
                        // leaves the screen with no code and no check.
                        requestQrCheck();
                    }
                } else {
                    // A failed response shows a network-check toast and starts no check.
                    ErrorHandler.showToast(getContext(), "请检查网络连接");
                }
            }
        });
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {

    }
}
