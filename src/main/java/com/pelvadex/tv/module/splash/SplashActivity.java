/*
 * Runs the app's launch screen. It first asks for privacy consent. Once consent exists, it shows
 * either the Dangbei splash ad or the app's own advert fragment, falls back to an icon animation,
 * and opens the main activity when any of these ends. Meanwhile it starts config, ad, entry and
 * activity queries on a background task and schedules an upgrade check. Ad callbacks, fragment
 * callbacks, login notifications and consent all lead to enterMain, which opens main at most once
 * per activity through the mainStarted flag.
 */
package com.pelvadex.tv.module.splash;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import app.model.AppVersionInfo;
import app.core.common.manager.activity.ActivityManager;
import app.config.AppConfig;
import app.config.SystemConfigManager;
import common.core.lib.manager.info.InfoCache;
import fit.core.common.util.BackgroundExecutor;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.PrefUtils;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.AppEventLogger;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.app.UpgradeManager;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

public class SplashActivity extends BaseActivityTV
        implements SplashFragment.SplashFinishListener, SplashAdvFragment.AdvDisplayListener, NotificationCenter.OnEventListener {

    /**
     * Set by the first enterMain call, so repeated ad, fragment or notification callbacks open the
     * main activity only once.
     */
    private boolean mainStarted = false;
    private boolean backPressEnabled = false;
    /**
     * True when consent had not been given at launch. initContent then returns before its
     * background startup, so enterMain runs that startup work instead.
     */
    private boolean privacyPending = false;

    private void startMainIfAlive() {
        // Posted rather than called directly, and skipped once the activity is finishing, so a
        // late fragment callback does not open main after the screen is closing.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    SplashActivity.this.enterMain();
                }
            }
        });
    }

    /**
     * 当贝开屏广告
     */
    private void showSplashAd() {
        IAdContainer adContainer = DangbeiAdManager.getInstance().createSplashAdContainer(this);
        // Every callback that ends the ad display leads to main. Only a failure switches to the
        // app's own advert fragment, and the fetch and displaying callbacks do nothing.
        adContainer.setOnAdDisplayListener(new OnAdDisplayListener() {
            @Override
            public void onTriggered() {
                SplashActivity.this.enterMain();
            }

            @Override
            public void onTerminated() {
                SplashActivity.this.enterMain();
            }

            @Override
            public void onFailed(Throwable th) {
                showAdvFragment();
            }

            @Override
            public void onFetch() {
            }

            @Override
            public void onDisplaying() {
            }

            @Override
            public void onFinished() {
                SplashActivity.this.enterMain();
            }

            @Override
            public void onClosed() {
                SplashActivity.this.enterMain();
            }

            @Override
            public void onSkipped() {
                SplashActivity.this.enterMain();
            }
        });
        adContainer.open();
    }

    /**
     * App广告
     */
    private void showAdvFragment() {
        getSupportFragmentManager().beginTransaction().replace(ViewIds.appContent, new SplashAdvFragment()).commitAllowingStateLoss();
    }

    /**
     * 隐私协议fragment
     */
    private void showPrivacyFragment() {
        getSupportFragmentManager().beginTransaction().replace(ViewIds.appContent, new SplashPrivacyTermsFragment()).commitAllowingStateLoss();
    }

    /**
     * Synchronized so that concurrent callers check and set mainStarted together, which keeps the
     * open-and-finish sequence to a single run.
     */
    protected synchronized void enterMain() {
        // The startup queries run on each call while consent is pending, because initContent
        // skipped them at launch.
        if (this.privacyPending) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AppConfig.getInstance().startUp(SplashActivity.this.getContext(), false, null);
                    InfoCache.getInstance().queryMainAds4YogaTv(SplashActivity.this.getContext(), null);
                    InfoCache.getInstance().queryEntry4YogaTv(SplashActivity.this.getContext(), null);
                    SystemConfigManager.getInstance().requestUpdateSystemConfig(SplashActivity.this.getContext(),
                            "203.0.113.10", "api.service.example", null);
                    ActivityNavigator.initAppData(SplashActivity.this.getApplicationContext());
                    boolean isYuemeOrAmazon = PaymentChannelManager.getInstance().isYuemeOrAmazonChannel();
                    ActivityManager.getInstance().queryActivity(SplashActivity.this.getContext(), isYuemeOrAmazon, null);
                    InfoCache.getInstance().queryTvLogoutRecommends(SplashActivity.this.getContext(),
                            AppConfig.getInstance().isVip() ? true : MemberPayHelper.isDeadlineValid(), 10999, null);
                }
            });
        }
        if (!this.mainStarted) {
            this.mainStarted = true;
            // Opening main and then finishing removes the splash, so Back from main does not
            // return here.
            prepareMain();
            ActivityNavigator.openMainActivity(this);
            finish();
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.root);
        this.privacyPending = false;
        // Without stored consent, only the privacy fragment is shown. Ad display and the
        // background startup below are skipped, and enterMain later runs the startup work and goes
        // straight to main.
        if (!PrefUtils.getPreferences(getContext()).getBoolean("KEYSP_TV_AGREE_PRIVACY_TERMS", false)) {
            this.privacyPending = true;
            showPrivacyFragment();
            return;
        }
        // A logged-out user gets listeners for the login and user-state events, and either event
        // ends the splash early through onNotification.
        if (!AppConfig.getInstance().isLoggedIn()) {
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");
            NotificationCenter.getInstance().addListener(SplashActivity.this, "NOTIFICATION_USER_STATE_UPDATE");
        }
        // Only the two Dangbei channels use the Dangbei splash ad; every other channel uses the
        // app's own advert fragment.
        if (PaymentChannelManager.getInstance().isDangbei2Channel() || PaymentChannelManager.getInstance().isDangbeiChannel()) {
            showSplashAd();
        } else {
            showAdvFragment();
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                AppConfig.getInstance().startUp(SplashActivity.this.getContext(), false, null);
                InfoCache.getInstance().queryMainAds4YogaTv(SplashActivity.this.getContext(), null);
                InfoCache.getInstance().queryEntry4YogaTv(SplashActivity.this.getContext(), null);
                SystemConfigManager.getInstance().requestUpdateSystemConfig(SplashActivity.this.getContext(),
                        "203.0.113.10", "api.service.example", null);
                ActivityNavigator.initAppData(SplashActivity.this.getApplicationContext());
                boolean isYuemeOrAmazon = PaymentChannelManager.getInstance().isYuemeOrAmazonChannel();
                ActivityManager.getInstance().queryActivity(SplashActivity.this.getContext(), isYuemeOrAmazon, null);
                InfoCache.getInstance().queryTvLogoutRecommends(SplashActivity.this.getContext(),
                        AppConfig.getInstance().isVip() ? true : MemberPayHelper.isDeadlineValid(), 10999, null);
                // The upgrade check is posted to run 7000 ms later and shows a dialog only if a
                // user is loaded by then.
                SplashActivity.this.checkUpgrade(7000L);
                // Pads the background task to at least 5000 ms from its start. For example, if the
                // queries return after 1200 ms the thread sleeps 3800 ms, and past 5000 ms it does
                // not sleep. The sleep holds only this background runnable's thread.
                long waitMillis = 5000 - (System.currentTimeMillis() - time);
                if (waitMillis > 0) {
                    try {
                        Thread.sleep(waitMillis);
                    } catch (Exception e) {
                    }
                }
            }
        });
        AppEventLogger.syncAppVersionName();
    }

    @Override
    public void onNotification(String name, Object obj) {
        // The listener is removed before entering main, so later events are not handled here.
        NotificationCenter.getInstance().removeListener(this);
        enterMain();
    }

    @Override
    public void onIconAnimationEnd() {
        startMainIfAlive();
    }

    @Override
    public void onAdvFinished(boolean isLoaded, boolean isSkipped) {
        // A missing advert or image switches to the icon animation fragment, whose end calls
        // onIconAnimationEnd. A shown advert, whether skipped or timed out, goes straight to main.
        if (!isLoaded) {
            getSupportFragmentManager().beginTransaction().replace(ViewIds.appContent, new SplashFragment()).commitAllowingStateLoss();
        } else {
            startMainIfAlive();
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressEnabled) {
            enterMain();
        }
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification listener in case no login or user-state event arrived before
        // the screen closed.
        NotificationCenter.getInstance().removeListener(this);
        unbindDrawables(findViewById(ViewIds.rootView));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the advert fragment first. It consumes them only when its advert has a
        // landing URL; otherwise default handling applies.
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.appContent);
        if ((fragment instanceof SplashAdvFragment) && ((SplashAdvFragment) fragment).handleKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检测app版本升级
     */
    void checkUpgrade(long delayMillis) {
        // Returns early when no current user is set. Exceptions from the version lookup or the
        // dialog are caught and ignored, leaving the splash flow unaffected.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppConfig.getInstance().getCurrentUser() == null) {
                        return;
                    }
                    AppVersionInfo appVersionInfo = SystemConfigManager.getInstance().getAppVersionInfo(getContext());
                    if (appVersionInfo != null && appVersionInfo != null) {
                        String currentVersion = AppInfo.getInstance().getVersionName();
                        // needUpgrade compares the stored version info with this build's version
                        // name before any dialog is shown.
                        if (AppVersionInfo.needUpgrade(appVersionInfo, currentVersion)) {
                            UpgradeManager.getInstance().showUpdateDialog(prepareUpgrade(), appVersionInfo.getUrl(),
                                    AppVersionInfo.needForceUpgrade(appVersionInfo, currentVersion), appVersionInfo.getContent(), true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, delayMillis);
    }

}
