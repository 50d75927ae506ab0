/*
 * Shows a workout check-in screen with a QR code, then switches to a second screen once the server
 * reports that the shown poster has been read. The activity reads the session values from its
 * bundle and hands them to whichever fragment it shows. Daka1Fragment loads share posters, picks
 * the first one for the program or video, registers it with the server and draws the poster and QR
 * code. When NOTIFICATION_VIDEO_FINISH_SHOWN_POSTER arrives, the activity starts polling the
 * server; a positive result stops polling and shows Daka2Fragment. Polling pauses in onStop,
 * resumes in onStart, ends in onDestroy, and its handle is guarded by the activity's monitor.
 */
package com.pelvadex.tv.module.video.finish;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import lib.common.core.model.Poster;
import shared.core.base.model.response.ApiResponse;
import lib.common.core.model.response.PosterStatusResponse;
import lib.common.core.model.response.PosterListResponse;
import app.config.AppConfig;
import lib.core.base.net.RequestHandle;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.res.anim.DimenIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.QrCodeUtil;
import com.talrizo.core.util.ShareUrlUtil;
import com.talrizo.core.util.TimeUtils;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.BaseFragmentTV;
import com.pelvadex.tv.app.SharePosterManager;

import java.util.List;
import java.util.UUID;

/**
 * 打卡活动 第1个打完卡页面，有二维码
 */
public class DakaActivity extends BaseActivityTV implements NotificationCenter.OnEventListener {

    /**
     * Session values read in initContent and copied unchanged into every fragment's arguments by
     * showFragment.
     */
    private String title;
    private long uthid;
    private int second;
    private int kcal;
    private int programId;
    private int videoId;

    /**
     * When true, pressing back also opens the main activity.
     */
    private boolean backToMain = false;

    /**
     * Made once per activity instance and passed to the fragments as KEY_I_UUID, where
     * Daka1Fragment puts it into the QR URL; a recreated activity gets a new value.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * Poll callbacks may arrive off the UI thread, so this hops to it first. Only a non-null
     * status with isResult() true stops polling and switches to Daka2Fragment; any other result
     * leaves the poll running.
     */
    private void handleDakaResult(final PosterStatusResponse status) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status != null && status.isResult()) {
                    cancelPosterCheck();
                    ClickTracker.track("1__1500_1");
                    showFragment(new Daka2Fragment());
                }
            }
        });

    }

    /**
     * The one running poll, or null when none runs; onStop reads it to decide whether polling must
     * resume.
     */
    private RequestHandle posterRequest;

    /**
     * Set in onStop when a poll was running, so that onStart can restart it.
     */
    private boolean pollOnStart = false;

    /**
     * Cancels any earlier handle first, so at most one poll runs; a repeated notification restarts
     * polling rather than adding a second one.
     */
    private void startPosterCheck() {
        synchronized (this) {
            if (posterRequest != null) {
                posterRequest.cancel();
            }

            RequestHandle request = SharePosterManager.getInstance().checkReadCurrentShownPoster(getContext(), new HttpExecutor.ActionListener<PosterStatusResponse>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse response, PosterStatusResponse content) {
                    // Unsuccessful responses are ignored, and polling carries on.
                    if (ApiResponse.isSuccess(content)) {
                        handleDakaResult(content);
                    }
                }
            });
            // keep asking the server whether the shown poster has been read
            request.startPolling(5000, 120000, 300000);
            // Stored inside the same lock that cancelPosterCheck takes, so a cancel can't see a
            // stale handle.
            posterRequest = request;
        }
    }

    /**
     * Uses the same monitor as the block in startPosterCheck. Setting the handle to null is what
     * tells onStop that no poll is active.
     */
    private synchronized void cancelPosterCheck() {
        if (posterRequest != null) {
            posterRequest.cancel();
            posterRequest = null;
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {


        // A missing key also gives 0, because getLong defaults to it. The activity then finishes
        // before it registers the listener or shows a fragment.
        uthid = savedInstanceState.getLong("KEY_L_UTHID");
        if (uthid == 0) {
            finish();
            return;
        }
        title = savedInstanceState.getString("KEY_S_TITLE");
        second = savedInstanceState.getInt("KEY_I_SECOND", 0);
        kcal = savedInstanceState.getInt("KEY_I_KCAL", 0);


        // -1 means the value was not given; Daka1Fragment uses posters by program when programId
        // >= 0 and by video otherwise.
        programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID", -1);
        videoId = savedInstanceState.getInt("KEY_I_VIDEO_ID", -1);

        this.backToMain = savedInstanceState.getBoolean("KEY_B_BACK2MAIN", false);

        // Registered before the first fragment appears, so the notification can start polling;
        // onDestroy removes it.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_VIDEO_FINISH_SHOWN_POSTER");

        showFragment(new Daka1Fragment());
    }


    /**
     * Runs on the UI thread. If the current content fragment is already of f's class, it returns
     * without replacing it; otherwise it fills f's arguments from the activity fields and swaps it
     * in. Any exception finishes the activity.
     */
    public void showFragment(final BaseFragmentTV f) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
                    // For example, if a second poll result arrives while Daka2Fragment is showing,
                    // nothing is replaced.
                    if (fragment != null && fragment.getClass().isInstance(f)) {
                        return;
                    }
                    BundleBuilder args = BundleBuilder.create();
                    args.putLong("KEY_L_UTHID", uthid);
                    args.putString("KEY_I_UUID", uuid);
                    args.putString("KEY_S_TITLE", title);
                    args.putInt("KEY_I_PROGRAM_ID", programId);
                    args.putInt("KEY_I_VIDEO_ID", videoId);
                    args.putInt("KEY_I_SECOND", second);
                    args.putInt("KEY_I_KCAL", kcal);
                    f.setArguments(args.build());

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();


                    // The fade is used only when a fragment is being replaced, so the first screen
                    // appears without animation.
                    if (fragment != null) {
                        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    // commitAllowingStateLoss lets the swap go through even if a poll result
                    // arrives after the state was saved.
                    ft.replace(android.R.id.content, f).commitAllowingStateLoss();
                } catch (Exception ex) {
                    finish();
                }
            }
        });
    }


    @Override
    public void onNotification(String notification, Object param) {
        // Every such notification restarts polling through startPosterCheck.
        if ("NOTIFICATION_VIDEO_FINISH_SHOWN_POSTER".equals(notification)) {
            startPosterCheck();
        }
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {

    }

    @Override
    public void onBackPressed() {
        // The main activity is opened, and super.onBackPressed still runs afterward, so this
        // screen closes as well.
        if (backToMain) {
            beforeBackToMain();
            ActivityNavigator.openMainActivity(DakaActivity.this);
        }

        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any poll, so no later result tries to swap fragments in a destroyed activity.
        cancelPosterCheck();
        NotificationCenter.getInstance().removeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes polling only if a poll was running when the activity stopped.
        if (pollOnStart) {
            pollOnStart = false;
            startPosterCheck();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must be read before cancelPosterCheck, which sets posterRequest to null; in the other
        // order, pollOnStart would always be false.
        pollOnStart = posterRequest != null;
        cancelPosterCheck();
    }


    /**
     * First screen: shows the session title, calories, duration, a share poster and a QR code for
     * it.
     */
    public static final class Daka1Fragment extends BaseFragmentTV {


        long uthid;
        String uuid;
        int programId;
        int videoId;

        String title;
        int second;
        /**
         * null hides the calorie row; initView stores only positive values.
         */
        Integer kcal = null;

        /**
         * Stays null until loadSharePoster finds a poster, and reloadUi draws nothing until then.
         */
        Poster sharePoster;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(LayoutIds.daka_1, container, false);
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            unbindDrawables(findView(ViewIds.rootView));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Also reached from the setCurrentShownPoster callback, so the screen is redrawn
            // whichever of the two comes last.
            refreshUi();
        }

        /**
         * The user id is added only when someone is logged in; otherwise null is passed.
         */
        private String buildQrUrl() {
            return ShareUrlUtil.buildShareUrl(uuid, uthid, AppConfig.getInstance().isLoggedIn() ? AppConfig.getInstance().getCurrentUser().getId() : null);
        }

        @Override
        protected void reloadUi(UiEvent uiEvent) {
            View qrContainer = findView(ViewIds.qrContainer);
            // Nothing to show until a poster was chosen (onResume comes before the posters).
            if (sharePoster == null) {
                return;
            }

            // The poster id is added as parameter "a". The QR bitmap is sized from the 216dp
            // dimension.
            String  qrUrl = buildQrUrl() + "&a=" + sharePoster.getId();
            ((ImageView) qrContainer.findViewById(ViewIds.qrImage)).setImageBitmap(QrCodeUtil.createQrCode(qrUrl, ErrorHandler.getDimensionPixelSize(getContext(), DimenIds._216dp), true));

            ((LazyLoadingImageView) findView(ViewIds.poster_img)).setImageWithSize(sharePoster.getPhoto(),"");

            findView(ViewIds.daka_layout).setVisibility(View.VISIBLE);

            TextView kcalValueView = (TextView) findView(ViewIds.kcal_value);
            TextView kcalNameView = (TextView) findView(ViewIds.kcal_name);

            TextView timeValueView = (TextView) findView(ViewIds.time_value);
            TextView timeNameView = (TextView) findView(ViewIds.time_name);

            // An empty title leaves the layout's own text in place.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) findView(ViewIds.title)).setText(title);
            }
            if (kcal != null) {
                kcalValueView.setText("" + kcal);
                findView(ViewIds.kcal_layout).setVisibility(View.VISIBLE);
            } else {
                findView(ViewIds.kcal_layout).setVisibility(View.GONE);
            }

            // Seconds are turned into milliseconds for formatDuration; for example, 90 becomes
            // 90000. Zero or less hides the time row.
            if (second > 0) {
                timeValueView.setText(TimeUtils.formatDuration(second * 1000));
                findView(ViewIds.time_layout).setVisibility(View.VISIBLE);
            } else {
                findView(ViewIds.time_layout).setVisibility(View.GONE);
            }


        }

        @Override
        protected void initView(Bundle savedInstanceState) {
            title = savedInstanceState.getString("KEY_S_TITLE");
            second = savedInstanceState.getInt("KEY_I_SECOND", 0);
            int kcalv = savedInstanceState.getInt("KEY_I_KCAL", 0);
            // A kcal of 0, or a missing value, leaves kcal null, which hides the row.
            if (kcalv > 0) {
                kcal = kcalv;
            }


            programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID", -1);
            videoId = savedInstanceState.getInt("KEY_I_VIDEO_ID", -1);

            uthid = savedInstanceState.getLong("KEY_L_UTHID");
            uuid = savedInstanceState.getString("KEY_I_UUID");

            View qrContainer = findView(ViewIds.qrContainer);

            ((LazyLoadingImageView) qrContainer.findViewById(ViewIds.qrIndicator)).setImageWithSize("ft-info/tv_yoga_daka_poster_indicator.png", "");

            // The container and its indicator appear at once; the QR image itself comes only after
            // a poster is chosen.
            qrContainer.setVisibility(View.VISIBLE);

            // loadSharePoster runs whatever the response is, because it reads the lists already
            // held by SharePosterManager.
            SharePosterManager.getInstance().querySharePosters(getContext(), new HttpExecutor.ActionListener<PosterListResponse>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse response, PosterListResponse content) {
                    loadSharePoster();
                }
            });
        }

        /**
         * Program posters are used when programId >= 0, otherwise video posters, and the first one
         * is taken. If there are none, the method returns and the QR code is never drawn. The
         * chosen poster is then registered with the server as the one currently shown, and the UI
         * is refreshed when that call finishes.
         */
        private void loadSharePoster() {

            List<Poster> sharePosters = null;
            if (programId >= 0) {
                sharePosters = SharePosterManager.getInstance().getSharePosterWithProgram(programId);
            } else {
                sharePosters = SharePosterManager.getInstance().getSharePosterWithVideo(videoId);
            }
            if (sharePosters != null && sharePosters.size() > 0) {
                sharePoster = sharePosters.get(0);
            } else {
                return;
            }

            SharePosterManager.getInstance().setCurrentShownPoster(getContext(), buildQrUrl(), programId, videoId, sharePoster.getId(), new HttpExecutor.ActionListener<ApiResponse>() {
                @Override
                public void actionFinished(BaseRequest request, HttpResponse response, ApiResponse content) {
                    refreshUi();
                }
            });
        }

        /**
         * Walks the tree from view and clears each background's callback, then removes each
         * ViewGroup's children. AdapterView is skipped because its removeAllViews throws
         * UnsupportedOperationException.
         */
        public void unbindDrawables(View view) {
            if (view == null) return;
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }


    }


    /**
     * Second screen, shown once the poster is reported as read. It ignores its arguments and only
     * shows an indicator image.
     */
    public static final class Daka2Fragment extends BaseFragmentTV {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View daka_2 = inflater.inflate(LayoutIds.daka_2, container, false);
            ((LazyLoadingImageView) (daka_2.findViewById(ViewIds.daka_indicator))).setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((LazyLoadingImageView) (daka_2.findViewById(ViewIds.daka_indicator))).setImageWithSize("ft-info/tv_daka_indicator_2333.png", "");
            return daka_2;
        }

        @Override
        protected void reloadUi(UiEvent uiEvent) {

        }

        @Override
        protected void initView(Bundle savedInstanceState) {

        }
    }


    /**
     * Inflates daka_3 and has no setup of its own.
     */
    public static final class Daka3Fragment extends BaseFragmentTV {

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(LayoutIds.daka_3, container, false);
        }

        @Override
        protected void reloadUi(UiEvent uiEvent) {

        }

        @Override
        protected void initView(Bundle savedInstanceState) {

        }
    }
}
