/*
 * Shows a preview screen for one meditation plan. It resolves the plan id from the launch bundle
 * or a deep-link query, takes the plan from the MeditationManager cache or fetches it, binds its
 * title, text and image, and lists the plan's meditations in a one-row horizontal grid. For
 * non-members it plays the first meditation's audio as a timed preview; when the limit is reached
 * or the audio ends, it opens the member payment screen. Focus moves between the payment button,
 * the more-info layout and the grid through D-pad handling and listeners that share scrollState,
 * focusLocked, selectedView and focusHelper. The paused and destroyed flags coordinate lifecycle
 * callbacks with the asynchronous player callbacks.
 */
package com.pelvadex.tv.module.meditation.detail;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.manager.activity.ActivityManager;
import app.config.AppConfig;
import app.meditation.MeditationManager;
import app.core.base.model.meditation.MeditationItem;
import app.core.base.model.meditation.MeditationPlan;
import shared.core.base.model.response.ApiResponse;
import app.core.base.model.response.MeditationListResponse;
import app.core.base.model.response.MeditationPlanResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import lib.tv.res.R;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.gridview.OnChildSelectedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class YogaMeditationPreviewActivity extends BaseActivityTV implements NotificationCenter.OnEventListener {

    /**
     * Plan id being previewed; -1 means neither the bundle nor the deep link supplied a usable id,
     * and initContent then finishes the activity.
     */
    private int meditationId;
    /**
     * Stays null until found in the MeditationManager cache, either directly or after a successful
     * queryMeditationPlan refresh.
     */
    private MeditationPlan currentMeditation;

    private Button paymentButton;
    private View programLayout;
    private TextView moreInfoView;
    private LazyLoadingImageView meditationImage;

    private HorizontalGridView gridView;
    private MeditationAdapter adapter;

    private int contentWidth = 0;
    private int contentHeight = 0;

    private ImageView animImage;
    private PopupWindow popupWindow;
    /**
     * While true, the scroll and global-focus listeners do not move the focus frame onto the
     * selected grid item.
     */
    private boolean focusLocked = false;

    // Set when opened through an external deep link, so back returns to the main screen
    private boolean fromDeepLink = false;
    /**
     * Set in onPrepared and cleared in stopAudioPreview; onPause and onResume only pause or
     * restart the player while it is true.
     */
    private boolean audioPlaying = false;
    private IMediaPlayer audioPlayer;
    /**
     * Last state reported by the grid's scroll listener; the focus frame only follows the
     * selection when this is idle.
     */
    private int scrollState;
    /**
     * Last selected grid position and its item view, written by onChildSelected and read by
     * focusSelectedItem and showHiddenTexts.
     */
    private int selectedPosition;
    private View selectedView;
    /**
     * Set first thing in onDestroy so that a late onPrepared callback returns instead of starting
     * a released player.
     */
    private boolean destroyed = false;
    /**
     * Read by onPrepared and by the preview timer, so a prepared player does not start and paused
     * time is not checked while the screen is in the background.
     */
    private boolean paused = false;
    /**
     * At most one is kept; startPlaybackTimer cancels the previous one before replacing it.
     */
    private PeriodicTask playbackTimer;
    private int focusRow;

    // Length of the free audio preview in milliseconds
    private int previewDurationMs = 1000 * 60 * 2;

    /**
     * The id comes from the bundle key first; only when that is -1 is the intent data consulted.
     * The screen is set up only after an id is known, and the plan is then bound from the cache or
     * fetched with a loading indicator.
     */
    @Override
    protected void initContent(Bundle bundle) {
        setContentView(R.layout.activity_meditation_preview);
        this.meditationId = bundle.getInt("KEY_I_MEDITATION_ID", -1);
        if (this.meditationId == -1) {
            Uri data = getIntent().getData();
            if (data != null) {
                // Each "id" query value is tried in order, and the first one that parses wins, so
                // "?id=abc&id=42" yields 42; if none parses, the id stays -1.
                List<String> queryParameters = data.getQueryParameters("id");
                if (queryParameters != null) {
                    for (int i = 0; i < queryParameters.size(); i++) {
                        try {
                            this.meditationId = Integer.parseInt(queryParameters.get(i));
                            break;
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The deep-link flag is set only when the screen was not opened from inside the
                // app, has no previous activity, and the scheme and host match, so back can open
                // the main screen instead of leaving the app.
                if (!isOpenedInApp() && !hasPreviousActivity() && "yoga".equals(data.getScheme()) && "com.pelvadex.tv".equals(data.getHost())) {
                    fromDeepLink = true;
                }
            }
        }
        // Without an id nothing can be loaded, so the activity finishes before any views or
        // listeners are set up.
        if (this.meditationId == -1) {
            this.finish();
            return;
        }
        // These parameters travel with every navigation to the payment screen, and the click
        // handlers later add a "click" entry naming the trigger.
        this.extraParams.put("from", "MeditationPreview");
        this.extraParams.put("id", String.valueOf(this.meditationId));

        initFocusHelper();
        this.focusHelper.setFocusScale(1.2f);
        this.gridView = findViewById(R.id.gridView);
        setupGridListeners(this.gridView);
        // The adapter starts empty and reports zero items; bindProgram supplies the items later.
        this.gridView.setAdapter(this.adapter = new MeditationAdapter());
        this.gridView.setNumRows(1);

        this.programLayout = findViewById(R.id.program_layout);
        this.paymentButton = findViewById(R.id.paymember);

        this.moreInfoView = programLayout.findViewById(R.id.more_info);

        // Focusing the payment button drops the grid focus and restores the hidden labels on the
        // last selected item.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    gridView.clearFocus();
                    showHiddenTexts();
                }
            }
        };

        paymentButton.setOnFocusChangeListener(onFocusChangeListener);

        // Focus on the program layout swaps the more-info label between its highlighted and plain
        // states.
        programLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    highlightMoreInfo();
                } else {
                    resetMoreInfo();
                }
            }
        });

        // Pointer hover mirrors focus, giving the same highlight on enter and reset on exit;
        // returning true consumes the hover event.
        programLayout.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    highlightMoreInfo();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    resetMoreInfo();
                }
                return true;
            }
        });

        boolean specialChannel = PaymentChannelManager.getInstance().isSpecialChannel();
        ActivityManager.getInstance().queryActivity(this, specialChannel, null);

        // On a cache miss, the whole plan list is fetched and the plan is read from the cache
        // again; if the id is still missing after a successful refresh, the screen finishes.
        this.currentMeditation = MeditationManager.getInstance().getMeditationPlan(this.meditationId);
        if (this.currentMeditation != null) {
            bindProgram();
        } else {
            this.showLoading();
            MeditationManager.getInstance().queryMeditationPlan(this.getContext(), new HttpExecutor.ActionListener<MeditationPlanResponse>() {
                @Override
                public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, final MeditationPlanResponse meditationPlanResponse) {
                    hideLoading();
                    // Success requires a non-empty plan list; a failed or empty response shows the
                    // error and closes the screen.
                    if (ApiResponse.isSuccess(meditationPlanResponse) && meditationPlanResponse.getPlans() != null && meditationPlanResponse.getPlans().size() > 0) {
                        YogaMeditationPreviewActivity.this.currentMeditation = MeditationManager.getInstance().getMeditationPlan(YogaMeditationPreviewActivity.this.meditationId);
                        if (YogaMeditationPreviewActivity.this.currentMeditation == null) {
                            YogaMeditationPreviewActivity.this.finish();
                            return;
                        }
                        // bindProgram touches views, so it is posted to the UI thread rather than
                        // run on the callback's thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindProgram();
                            }
                        });
                    } else {
                        ErrorHandler.showError(getContext(), meditationPlanResponse);
                        YogaMeditationPreviewActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Fills the text and image views, starts the audio-wave drawable and leaves the payment button
     * focused. It then builds the grid from the plan's comma-separated meditation ids using cached
     * items, and requests the full list from the server, which also starts the audio preview for
     * non-members.
     */
    private void bindProgram() {
        TextView programName = this.findViewById(R.id.program_name);
        programName.setText(this.currentMeditation.getTitle());
        TextView programInfo = this.findViewById(R.id.program_info);
        programInfo.setText(this.currentMeditation.getContent());

        meditationImage = findViewById(R.id.meditation_img);
        meditationImage.loadImageWithSize(this.currentMeditation.getImage(), "medium2");

        this.animImage = findViewById(R.id.anim_img);
        this.animImage.setImageResource(R.drawable.anim_audio);
        Drawable drawable = this.animImage.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }

        programName.requestFocusFromTouch();

        this.refreshUi();

        // currentMeditation is non-null here, so this only refreshes the UI again.
        loadMeditationPlan();

        // Grid focus is cleared so that the payment button ends up with the initial focus, after
        // the earlier focus request on the title.
        this.gridView.clearFocus();
        paymentButton.requestFocus();

        String meditations = this.currentMeditation.getMeditations();
        if (!TextUtils.isEmpty(meditations)) {
            // For "3,7,9", ids 3, 7 and 9 are looked up; ids missing from the cache are skipped,
            // and a non-numeric id throws, which ends the loop but keeps the items collected so
            // far.
            String[] ids = meditations.split(",");
            List<MeditationItem> items = new ArrayList<>();
            try {
                for (int i = 0; i < ids.length; i++) {
                    MeditationItem meditation = MeditationManager.getInstance().getMeditation(Integer.parseInt(ids[i]));
                    if (meditation != null) {
                        items.add(meditation);
                    }
                }
            } catch (Exception e) {

            }
            // The grid is filled from the cache only when at least one item was found; otherwise
            // it waits for the server response.
            if (items.size() > 0) {
                adapter.setItems(items);
                this.refreshUi();
            }

            // A weak reference lets the pending request and the player callbacks run without
            // holding a closed activity; each callback re-reads it and returns when the activity
            // is gone or finishing.
            final WeakReference<YogaMeditationPreviewActivity> activityWeakRef = new WeakReference<>(this);
            MeditationManager.getInstance().queryMeditation(this.getContext(), this.currentMeditation.getMeditations(), new HttpExecutor.ActionListener<MeditationListResponse>() {
                @Override
                public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, MeditationListResponse meditationListResponse) {
                    YogaMeditationPreviewActivity activity = activityWeakRef.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    hideLoading();
                    if (ApiResponse.isSuccess(meditationListResponse) && meditationListResponse.getMeditations() != null && meditationListResponse.getMeditations().size() > 0) {

                        // Members get no preview
                        if (AppConfig.getInstance().isVip() || MemberPayHelper.isDeadlineValid()) {
                            return;
                        }

                        // Members returned above, so for them the grid keeps the cached items and
                        // no player is created.
                        List<MeditationItem> items = meditationListResponse.getMeditations();
                        // Only the first meditation of the server list is used for the audio
                        // preview.
                        MeditationItem meditationItem = items.get(0);
                        activity.adapter.setItems(items);
                        activity.refreshUi();

                        // A new player is created per successful response and routed to the music
                        // stream; its playback starts in onPrepared.
                        activity.audioPlayer = new IjkMediaPlayer();
                        activity.audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        activity.audioPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(IMediaPlayer iMediaPlayer) {
                                YogaMeditationPreviewActivity activity = activityWeakRef.get();
                                if (activity == null || activity.destroyed || activity.isFinishing()) {
                                    return;
                                }
                                // The playing flag and the timer are set even when paused, so
                                // onResume can start the already prepared player.
                                activity.audioPlaying = true;
                                activity.startPlaybackTimer();
                                // While paused, onResume starts the prepared player.
                                if (activity.paused) {
                                    return;
                                }
                                activity.audioPlayer.start();
                                activity.startRotateAnimation();
                            }
                        });

                        // Audio ending before the time limit takes the same path as the limit:
                        // release the player and open the payment screen.
                        activity.audioPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(IMediaPlayer iMediaPlayer) {
                                YogaMeditationPreviewActivity activity = activityWeakRef.get();
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                activity.stopAudioPreview();
                            }
                        });

                        activity.audioPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                                return false;
                            }
                        });

                        // prepareAsync returns at once and onPrepared fires later; if
                        // setDataSource throws, the stack trace is printed, audioPlaying stays
                        // false and no preview plays.
                        try {
                            activity.audioPlayer.setDataSource(meditationItem.getAudio());
                            activity.audioPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed or empty meditation list shows the error and closes the screen.
                        ErrorHandler.showError(getContext(), meditationListResponse);
                        activity.finish();
                    }
                }
            });
        }
    }

    // Stops the preview once the allowed duration has been played
    private void startPlaybackTimer() {
        // The old timer is cancelled first so that repeated prepares never leave two checks
        // running.
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        playbackTimer = new PeriodicTask() {
            @Override
            public void run() {
                // Only a playing, non-paused player is checked, so the limit is measured against
                // the player's own position rather than wall-clock time.
                if (!paused && audioPlayer != null && audioPlayer.isPlaying()) {
                    // With 120000 ms allowed, a position of 119800 leaves 200 and playback
                    // continues, while 120300 gives -300 and the preview stops.
                    int leftMillis = previewDurationMs - (int) audioPlayer.getCurrentPosition();
                    if (leftMillis <= 0) {
                        stopAudioPreview();
                        // stopAudioPreview only posts its work to the UI thread, so cancelling
                        // here prevents further checks from running in the meantime.
                        cancel();
                    }
                }
            }
        };
        TaskTimer.schedule(playbackTimer, 0, 500);
    }

    /**
     * Wires three grid listeners that keep the focus frame and the hidden item labels consistent
     * with scrolling, window focus changes and selection.
     */
    private void setupGridListeners(HorizontalGridView listView) {
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // When idle and unlocked, the frame moves to the selected item; during a scroll,
                // the frame is reset and the labels are shown, so the frame does not trail the
                // moving item.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!focusLocked) {
                        focusSelectedItem();
                    }
                } else {
                    showHiddenTexts();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Any focus change in the window re-applies the frame to the selected item, but only when
        // the grid is idle and focus is unlocked.
        listView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                boolean idle = scrollState == RecyclerView.SCROLL_STATE_IDLE;
                boolean locked = focusLocked;
                if (idle && !locked) {
                    focusSelectedItem();
                }
            }
        });
        listView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent, View view, int position, long id) {
                // isItemSelectable returns false for every position, so this branch runs: it
                // reveals the labels and records the selection when a view is given.
                if (!isItemSelectable(position)) {
                    showHiddenTexts();
                    if (view != null) {
                        YogaMeditationPreviewActivity.this.selectedPosition = position;
                        YogaMeditationPreviewActivity.this.selectedView = view;
                    }
                } else {
                    if (contentWidth > 0 && contentHeight > 0) {
                        YogaMeditationPreviewActivity.this.focusRow = 0;
                        YogaMeditationPreviewActivity.this.selectedPosition = position;
                        YogaMeditationPreviewActivity.this.selectedView = view;
                    }
                }
            }
        });
    }

    private boolean isItemSelectable(int position) {
        return false;
    }

    /**
     * Drops the grid focus, shows the item labels, switches the label text to the highlighted form
     * on a light grey background and puts the focus frame on the label.
     */
    private void highlightMoreInfo() {
        gridView.clearFocus();
        showHiddenTexts();
        moreInfoView.setText("更多");
        moreInfoView.setBackgroundColor(0xFFE5E5E5);
        if (focusHelper != null) {
            focusHelper.startSelectViewFocus(this.moreInfoView);
        }
    }

    /**
     * Undoes highlightMoreInfo: restores the ">>" text, a transparent background and a reset focus
     * frame.
     */
    private void resetMoreInfo() {
        this.moreInfoView.setText(">>");
        this.moreInfoView.setBackgroundColor(Color.TRANSPARENT);
        if (focusHelper != null) {
            focusHelper.reset();
        }
    }

    /**
     * Draws the focus frame on the item_view child of the last selected item; it does nothing
     * until a selection has been recorded.
     */
    private void focusSelectedItem() {
        if (selectedView != null) {
            View view = selectedView.findViewById(R.id.item_view);
            if (focusHelper != null) {
                focusHelper.startSelectViewFocusWithAlpha(view, true);
            }
        }
    }

    /**
     * Makes both label views of the selected item visible, when they exist, and always resets the
     * focus frame.
     */
    private void showHiddenTexts() {
        if (selectedView != null) {
            View hideText = selectedView.findViewById(R.id.hide_textview);
            View hide2Text = selectedView.findViewById(R.id.hide2_textview);
            if (hideText != null) {
                hideText.setVisibility(View.VISIBLE);
            }
            if (hide2Text != null) {
                hide2Text.setVisibility(View.VISIBLE);
            }
        }
        if (focusHelper != null) {
            focusHelper.reset();
        }
    }

    /**
     * Posted to the UI thread because onPrepared and onResume both call it; clearing first means a
     * resume restarts the rotation rather than layering a second one.
     */
    private void startRotateAnimation() {
        if (meditationImage != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    meditationImage.clearAnimation();
                    Animation operatingAnim = AnimationUtils.loadAnimation(YogaMeditationPreviewActivity.this, R.anim.anim_round_rotate);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    if (operatingAnim != null) {
                        meditationImage.startAnimation(operatingAnim);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // When a popup is open, back only closes it; popupWindow is nulled even if dismiss throws,
        // so the next back press proceeds normally.
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            } finally {
                popupWindow = null;
            }
            return;
        }
        // A deep-link launch has no screen behind it, so the main screen is opened before this
        // activity finishes.
        if (fromDeepLink) {
            ActivityNavigator.openMainActivity(this);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Module initialization runs before super.onCreate, and any failure is ignored so the
        // screen still opens.
        try {
            com.talrizo.core.app.AppInfo app = com.talrizo.core.app.AppInfo.getInstance();
            com.talrizo.core.module.ModuleManager.init(app.getContext());
        } catch (Exception e) {
        }
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before teardown so that player callbacks arriving later return early.
        destroyed = true;
        adapter = null;
        View rootView = findViewById(R.id.rootView);
        ErrorHandler.clearViewMemory(rootView);
        if (playbackTimer != null) {
            playbackTimer.cancel();
        }
        if (meditationImage != null) {
            meditationImage.clearAnimation();
        }
        // stop and release are wrapped because the player may be in a state where they throw; the
        // field is nulled afterwards either way.
        if (audioPlayer != null) {
            try {
                audioPlayer.stop();
                audioPlayer.release();
            } catch (Throwable t) {
            }
            audioPlayer = null;
        }
        unbindDrawables(findViewById(R.id.rootView));
        super.onDestroy();
    }

    /**
     * Runs on the UI thread because the timer and the completion callback call it off that thread.
     * It releases the player and nulls it so onResume cannot restart it, stops both animations and
     * opens the payment screen tagged "AudioPreviewEnd".
     */
    private void stopAudioPreview() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioPlaying = false;
                if (meditationImage != null) {
                    meditationImage.clearAnimation();
                }
                if (audioPlayer != null) {
                    try {
                        audioPlayer.stop();
                        audioPlayer.release();
                    } catch (Throwable t) {
                    }
                    audioPlayer = null;
                }
                Drawable drawable = animImage.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                extraParams.put("click", "AudioPreviewEnd");
                getActivity();
                ActivityNavigator.startPayMemberActivity(YogaMeditationPreviewActivity.this, true, extraParams);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unknown key codes are consumed and ignored.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }
        // Up from the grid moves focus back to the payment button and resets the item highlight.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (gridView.hasFocus()) {
                gridView.clearFocus();
                paymentButton.requestFocus();
                showHiddenTexts();
                return true;
            }
        }
        // Down from the more-info layout returns to the payment button; from anywhere else it
        // moves into the grid and frames the selected item, and the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (programLayout.isFocused()) {
                resetMoreInfo();
                programLayout.clearFocus();
                paymentButton.requestFocus();
                return true;
            }
            if (paymentButton.isFocused()) {
                paymentButton.clearFocus();
            }
            gridView.requestFocus();
            focusSelectedItem();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag stops the timer checks and tells onPrepared not to start the player.
        paused = true;
        if (audioPlaying && audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Once the user is a member, for example after returning from the payment screen, the full
        // meditation opens with the same intent data and this preview closes.
        if (AppConfig.getInstance().isVip() || MemberPayHelper.isDeadlineValid()) {
            Uri data = getIntent().getData();
            this.getActivity();
            ActivityNavigator.openMeditationWithUri(this, this.meditationId, data);
            this.finish();
        } else {
            // Only a preview that reached onPrepared and has not been stopped is resumed, together
            // with its rotation.
            if (audioPlaying) {
                startRotateAnimation();
                if (audioPlayer != null) {
                    audioPlayer.start();
                }
            }
        }
    }

    @Override
    public void onNotification(String eventCode, Object eventParam) {

    }

    /**
     * Marks the payment button as the trigger, records the click and opens the payment screen with
     * the shared parameters.
     */
    public void onPaymemberClick(View view) {
        this.extraParams.put("click", "PaymentButton");
        ClickTracker.track("1__1200_0");
        ActivityNavigator.startPayMemberActivity(this, true, this.extraParams);
    }

    /**
     * Opens the program description only when a plan is loaded and its content is non-empty.
     */
    public void onMoreInfoClick(View view) {
        ClickTracker.track("1__1200_1");
        if (this.currentMeditation != null) {
            String title = this.currentMeditation.getTitle();
            String content = this.currentMeditation.getContent();
            if (!TextUtils.isEmpty(content)) {
                ActivityNavigator.openProgramDescription(this, title, content);
            }
        }
    }

    @Override
    protected void reloadUi(UiEvent uiEvent) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the plan list only when no plan is held yet; otherwise it just refreshes the UI.
     */
    private void loadMeditationPlan() {
        if (this.currentMeditation == null) {
            MeditationManager.getInstance().queryMeditationPlan(this, new HttpExecutor.ActionListener<MeditationPlanResponse>() {
                @Override
                public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, MeditationPlanResponse meditationPlanResponse) {
                    if (ApiResponse.isSuccess(meditationPlanResponse)) {
                        YogaMeditationPreviewActivity.this.currentMeditation = MeditationManager.getInstance().getMeditationPlan(meditationId);
                        refreshUi();
                    }
                }
            });
        } else {
            this.refreshUi();
        }
    }

    /**
     * Holds the grid items; items is null until setItems, and getItemCount then reports 0.
     */
    private class MeditationAdapter extends RecyclerView.Adapter {

        List<MeditationItem> items;

        @Override
        public MeditationViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = createItemView();
            return new MeditationViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MeditationItem meditationItem = items.get(position);
            viewHolder.itemView.setTag(Integer.valueOf(position));
            TextView titleText = (TextView) viewHolder.itemView.findViewById(R.id.hide2_textview);
            TextView dayText = (TextView) viewHolder.itemView.findViewById(R.id.hide_textview);
            if (position == 0) {
                viewHolder.itemView.findViewById(R.id.left_line).setVisibility(View.GONE);
                viewHolder.itemView.findViewById(R.id.right_line).setVisibility(View.VISIBLE);
            } else if (position == items.size() - 1) {
                viewHolder.itemView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.right_line).setVisibility(View.GONE);
            } else {
                viewHolder.itemView.findViewById(R.id.left_line).setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.right_line).setVisibility(View.VISIBLE);
            }

            if (meditationItem == null) {
                titleText.setText(null);
                dayText.setText(null);
            } else {
                titleText.setText(meditationItem.getTitle());
                dayText.setText("Day " + (position + 1));
            }
        }

        /**
         * Only replaces the list without notifying the grid; callers follow it with refreshUi.
         */
        public void setItems(List<MeditationItem> newItems) {
            this.items = newItems;
        }
    }

    /**
     * Inflated without a parent; every item is made focusable and clickable and shares one click
     * listener.
     */
    private View createItemView() {
        View view = LayoutInflater.from(this).inflate(R.layout.meditation_preview_item, null, false);
        view.setEnabled(true);
        view.setClickable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        view.setOnClickListener(this.itemClickListener);
        return view;
    }

    private class MeditationViewHolder extends RecyclerView.ViewHolder {
        public MeditationViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A click on any grid item opens the payment screen, tagged "MeditationItem", rather than the
     * meditation itself.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            YogaMeditationPreviewActivity.this.extraParams.put("click", "MeditationItem");
            ClickTracker.track("1__1200_2");
            ActivityNavigator.startPayMemberActivity(YogaMeditationPreviewActivity.this, true, YogaMeditationPreviewActivity.this.extraParams);
        }
    };

}
