/*
 * Shows a server-chosen splash advert with a countdown and a skip button, and reports to the host
 * activity when the advert is done, skipped or could not be shown. initView queries the first
 * advert, fills the views through refreshUi, and reveals the content once the image loads, which
 * starts the countdown. Checks at 2 s and 4 s report failure if the advert or its image has not
 * arrived. Opening the landing page pauses the countdown and restarts it on return. Every report
 * goes through notifyAdFinished, which passes only the first one on.
 */
package com.pelvadex.tv.module.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.base.bean.Advert;
import app.core.base.bean.response.AdvListResponse;
import shared.core.base.model.response.ApiResponse;
import app.core.base.logic.ResultCallback;
import app.core.base.logic.adv.AdvManager;
import app.config.SystemConfigManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;
import com.pelvadex.tv.app.AdvActions;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.BaseFragmentTV;

public class SplashAdvFragment extends BaseFragmentTV {

    /**
     * Total countdown in milliseconds. initView replaces it with the configured boot time, and
     * being static it is shared by every instance.
     */
    static long adTimeout = 10000;
    /**
     * Skip is enabled once the remaining time drops below this value. With a 10000 ms timeout it
     * is 7000, so skip becomes available after 3000 ms.
     */
    static long skipThreshold = 6000;

    public interface AdvDisplayListener {
        void onAdvFinished(boolean isLoaded, boolean isSkipped);
    }

    Advert advert;
    /**
     * Ensures only the first reported outcome reaches the activity.
     */
    boolean finishNotified;
    /**
     * Set when a landing page opens, and cleared when the countdown restarts afterwards.
     */
    boolean landingPending;
    PeriodicTask countdownTimer;
    long startTime;

    private void scheduleAdTimeout() {
        // Four seconds after the advert arrives, an image that has still not loaded is reported as
        // not loaded, so the activity shows the icon animation.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                LazyLoadingImageView image = (LazyLoadingImageView) findView(ViewIds.advView);
                if (image != null && !image.isLoaded()) {
                    notifyAdFinished(false, false);
                }
            }
        }, 4000);
    }

    private void scheduleFallback() {
        // Two seconds after setup, a missing advert counts as a failure. That report is final,
        // because later reports are dropped.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (advert == null) {
                    notifyAdFinished(false, false);
                }
            }
        }, 2000);
    }

    private void updateCountdown(long remainingMillis) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                View skipButton = findView(ViewIds.skipButton);
                TextView timeLeft = null;
                if (skipButton != null) {
                    timeLeft = (TextView) skipButton.findViewById(ViewIds.timeLeft);
                }
                if (skipButton != null) {
                    // With a 10000 ms timeout and a 7000 ms threshold, 2500 ms elapsed leaves 7500
                    // remaining and skip stays disabled, while 3100 ms elapsed leaves 6900 and
                    // enables it.
                    skipButton.setEnabled(remainingMillis < SplashAdvFragment.skipThreshold);
                }
                if (timeLeft != null) {
                    // Rounds to the nearest second: 6400 ms shows 6, 6500 shows 7, and negative
                    // values show 0.
                    timeLeft.setText("" + Math.max((remainingMillis + 500) / 1000, 0));
                }
            }
        });
    }

    void notifyAdFinished(boolean isLoaded, boolean isSkipped) {
        // The flag is read and set inside the posted runnable, so of several reports only the
        // first to run is delivered. A fragment with no listener still marks itself finished.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (!SplashAdvFragment.this.finishNotified) {
                    AdvDisplayListener listener = getListener();
                    if (listener != null) {
                        listener.onAdvFinished(isLoaded, isSkipped);
                    }
                    SplashAdvFragment.this.finishNotified = true;
                }
            }
        });
    }

    AdvDisplayListener getListener() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AdvDisplayListener) {
            return (AdvDisplayListener) activity;
        }
        return null;
    }

    /**
     * Only adverts with a non-blank landing URL react. The countdown stops while the landing page
     * is open, skip re-enables after 1000 ms, and the click is recorded before AdvActions handles
     * it.
     */
    void openAdLanding() {
        if (this.advert != null && this.advert.getLandingUrl() != null && this.advert.getLandingUrl().trim().length() > 0) {
            stopCountdown();
            try {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashAdvFragment.this.findView(ViewIds.skipButton).setEnabled(true);
                    }
                }, 1000);
            } catch (Exception e) {
            }
            AdvManager.getInstance().recordClick(this.advert);
            // landingPending is set only after this call. A callback that runs synchronously
            // therefore finds it false, and the restart then comes from onResume; whichever call
            // sees the flag first restarts the countdown once.
            AdvActions.handleAdvClicked((BaseActivityTV) getActivity(), this.advert, new ResultCallback<Void>() {
                @Override
                public void callback(Void result) {
                    startCountdownIfPending();
                }
            });
            this.landingPending = true;
        }
    }

    public boolean handleKey(int keyCode, KeyEvent event) {
        // Returns false without a usable landing URL so the activity's default key handling runs;
        // otherwise any key opens the landing page.
        if (this.advert == null || this.advert.getLandingUrl() == null || this.advert.getLandingUrl().trim().length() <= 0) {
            return false;
        }
        openAdLanding();
        return true;
    }

    void startCountdownIfPending() {
        if (this.landingPending) {
            startCountdown();
            this.landingPending = false;
        }
    }

    void startCountdown() {
        // Each call restarts from the full adTimeout, including after a landing page, and any
        // earlier timer is cancelled so only one ticks.
        this.startTime = System.currentTimeMillis();
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        this.countdownTimer = new PeriodicTask() {
            @Override
            public void onTick() {
                // Remaining time comes from the wall clock rather than a tick count, so late ticks
                // do not stretch the countdown. Reaching zero reports a loaded, unskipped advert.
                long remaining = adTimeout - (System.currentTimeMillis() - SplashAdvFragment.this.startTime);
                SplashAdvFragment.this.updateCountdown(remaining);
                if (remaining <= 0) {
                    cancel();
                    SplashAdvFragment.this.notifyAdFinished(true, false);
                }
            }
        };
        TaskTimer.schedule(this.countdownTimer, 0, 100);
    }

    void stopCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.splash_adv, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the countdown when returning from a landing page opened from this advert.
        startCountdownIfPending();
    }

    /**
     * Runs only after the query has set advert, which must be non-null here. The title is
     * preferred and content is the fallback. The button hides when both texts are empty.
     */
    @Override
    protected void reloadUi(UiEvent event) {
        LazyLoadingImageView loadingImage = (LazyLoadingImageView) findView(ViewIds.advView);
        loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
        loadingImage.setImageWithSize(this.advert.getImageUrl(), "");
        View adButton = findView(ViewIds.advButton);
        TextView advText = (TextView) adButton.findViewById(ViewIds.advText);
        advText.setText(this.advert.getTitle() != null && this.advert.getTitle().length() > 0 ? this.advert.getTitle() : this.advert.getContent());
        adButton.setVisibility(advText.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Timeouts above 5000 ms get a threshold of 70%, so 8000 gives 5600. At 5000 or below the
        // threshold equals the timeout, so skip enables as soon as any time has elapsed.
        adTimeout = SystemConfigManager.getInstance().getAdBootTime();
        if (adTimeout > 5000) {
            skipThreshold = (long) (adTimeout * 0.7);
        } else {
            skipThreshold = adTimeout;
        }
        final View advContent = findView(ViewIds.advContent);
        View adButton = advContent.findViewById(ViewIds.advButton);
        View skipButton = advContent.findViewById(ViewIds.skipButton);
        // The content stays hidden and skip stays disabled until the image loads and the countdown
        // begins.
        advContent.setVisibility(View.GONE);
        skipButton.setEnabled(false);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashAdvFragment.this.openAdLanding();
            }
        });
        advContent.findViewById(ViewIds.advView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashAdvFragment.this.openAdLanding();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashAdvFragment.this.stopCountdown();
                SplashAdvFragment.this.notifyAdFinished(true, true);
            }
        });
        AdvManager.getInstance().querySplashYogaTvAdv(getContext(), new HttpExecutor.ActionListener<AdvListResponse>() {
            @Override
            public void actionFinished(BaseRequest req, HttpResponse resp, AdvListResponse advListResponse) {
                // Results that arrive after the fragment is detached are ignored. Only the first
                // advert is used, and an empty or failed response reports failure at once.
                if (SplashAdvFragment.this.getActivity() != null) {
                    if (ApiResponse.isSuccess(advListResponse) && advListResponse.getAdvers() != null && advListResponse.getAdvers().size() > 0) {
                        SplashAdvFragment.this.advert = advListResponse.getAdvers().get(0);
                        AdvManager.getInstance().recordImpression(SplashAdvFragment.this.advert);
                        SplashAdvFragment.this.refreshUi();
                        SplashAdvFragment.this.scheduleAdTimeout();
                        return;
                    }
                    SplashAdvFragment.this.notifyAdFinished(false, false);
                }
            }
        });
        scheduleFallback();
        ((LazyLoadingImageView) findView(ViewIds.advView)).setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
            @Override
            public void onImageLoaded(LazyLoadingImageView image, boolean success) {
                if (success) {
                    Activity activity = SplashAdvFragment.this.getActivity();
                    // The GONE check makes the reveal, the display record and the countdown start
                    // happen once, even if the image loads again. A failed load changes nothing
                    // and leaves the 4 s check to report.
                    if (SplashAdvFragment.this.advert != null && activity != null && !activity.isFinishing() && advContent.getVisibility() == View.GONE) {
                        AdvManager.getInstance().recordDisplay(SplashAdvFragment.this.advert);
                        advContent.setVisibility(View.VISIBLE);
                        advContent.setAlpha(0.0F);
                        advContent.animate().alpha(1.0F).setDuration(300L).start();
                        SplashAdvFragment.this.startCountdown();
                    }
                }
            }
        });
    }

}
