package com.pelvadex.tv.module.program.detail;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnHoverListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.base.model.CdnInfo;
import shared.core.base.model.Program;
import app.core.base.bean.ProgramDaily;
import app.core.base.bean.Video;
import shared.core.base.model.response.ApiResponse;
import app.core.base.bean.response.ProgramPurchaseResponse;
import shared.core.base.model.response.ProgramsResponse;
import app.core.base.bean.response.ProgramStateResponse;
import app.core.base.bean.response.UserQueryResponse;
import app.core.base.bean.response.VideoQueryResponse;
import app.core.common.manager.activity.ActivityManager;
import shared.core.base.manager.program.DataManager;
import app.core.base.manager.purchase.PurchaseManager;
import app.config.AppConfig;
import lib.core.base.manager.user.UserManager;
import app.core.base.manager.video.CdnManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.res.anim.AnimRes;
import app.res.anim.ColorRes;
import app.res.anim.DimenRes;
import app.res.anim.DrawableResources;
import app.res.anim.LayoutIds;
import app.res.anim.StringRes;
import app.res.anim.ViewIds;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.NotificationCenter.OnEventListener;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.module.ModuleManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.SimpleViewHolder;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.UrlUtils;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers as a NotificationCenter listener in initContent and unregisters in onDestroy;
 * onNotification rebuilds the UI for the train recovery event.
 */
public class YogaProgramDetailActivity extends BaseActivityTV implements OnEventListener {
    /**
     * -1 means no id yet; initContent finishes the activity if it is still -1 after reading the
     * bundle and the link.
     */
    private int programId = -1;
    private GestureDetector gestureDetector;
    /**
     * Null until it is found in the DataManager cache or returned by a programs query;
     * loadRelatedData and loadProgramState read it directly, so they must run only after it is
     * set.
     */
    private Program program;
    
    // Header buttons
    private View hdButton;
    private View cdnButton;
    private View playerButton;
    private TextView hdText;
    private TextView cdnText;
    private TextView playerText;
    /**
     * Info panel that is part of the manual focus chain in onKeyDown; its label text and
     * background change with focus and with hover.
     */
    private View programInfoLayout;
    private TextView moreInfoText;
    
    // Grid adapter
    private ProgramDetailAdapter adapter;
    
    // Shake animation played at the end of a row
    private Animation shakeAnimation;

    /**
     * Background view of the last grid card to gain focus, set by itemFocusListener and kept when
     * focus leaves; onKeyDown uses it to decide whether a right press shakes the card or whether
     * the grid should take focus.
     */
    private View focusedCardView;
    
    // Popup window for HD/CDN/player selection
    private PopupWindow popupWindow;
    /**
     * Screen coordinates of each header button, filled by getLocationOnScreen one second after
     * initContent; the popups are placed from these values, so until then they hold 0,0.
     */
    private int[] hdButtonLocation = new int[2];
    private int[] cdnButtonLocation = new int[2];
    private int[] playerButtonLocation = new int[2];
    /**
     * Scale applied to a focused button label or popup option; an unfocused one returns to 1.0.
     */
    private float focusScale = 1.15f;

    // Flag to indicate if activity was opened from deep link
    private boolean fromDeepLink = false;

    /**
     * Makes sure program is loaded before the dependent queries run. When it is null, this queries
     * by programId, takes the first returned program, refreshes the UI and starts the related-data
     * and state loads; when it is set, it starts those loads directly. initContent calls it only
     * after program is set, so from there it always takes the second branch.
     */
    private void loadProgram() {
        if (this.program == null) {
            DataManager.getInstance().queryPrograms(this, Arrays.asList(Integer.valueOf(this.programId)), new HttpExecutor.ActionListener<ProgramsResponse>() {
                public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, ProgramsResponse result) {
                    if (ApiResponse.isSuccess(result)) {
                        YogaProgramDetailActivity.this.program = result.getPrograms().get(0);
                        YogaProgramDetailActivity.this.refreshUi();
                        YogaProgramDetailActivity.this.loadRelatedData();
                        YogaProgramDetailActivity.this.loadProgramState();
                    }
                }
            });
        } else {
            loadRelatedData();
            loadProgramState();
        }
    }

    /**
     * Precondition: program is non-null. Collects the video ids of dailies whose video is not in
     * CdnManager's cache and requests them in one batch, so a program whose videos are all cached
     * makes no video request; e.g. with dailies for videos 11, 12 and 13 and only 12 cached, the
     * request asks for [11, 13].
     */
    private void loadRelatedData() {
        if (this.program.getProgramDailyList() != null) {
            List<Integer> needsLoadVideo = new ArrayList<>();
            for (ProgramDaily daily : this.program.getProgramDailyList()) {
                if (CdnManager.getInstance().getVideo(daily.getVideoId()) == null) {
                    needsLoadVideo.add(daily.getVideoId());
                }
            }
            if (needsLoadVideo.size() > 0) {
                CdnManager.getInstance().queryVideos(this, needsLoadVideo, new HttpExecutor.ActionListener<VideoQueryResponse>() {
                    public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, VideoQueryResponse videoQueryResponse) {
                        if (ApiResponse.isSuccess(videoQueryResponse)) {
                            // The response may arrive off the UI thread, so the grid redraw is
                            // posted to it; the null check covers an adapter cleared by onDestroy.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (YogaProgramDetailActivity.this.adapter != null) {
                                        YogaProgramDetailActivity.this.adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
        // Only the first coach is fetched, and only when the user cache lacks it; the info panel
        // is redrawn once that user arrives.
        Long coachId = Program.getFirstCoach(this.program);
        if (coachId != null && UserManager.getInstance().getCachedUser(coachId) == null) {
            UserManager.getInstance().queryUsers(this, Arrays.asList(new Long[]{coachId}), new HttpExecutor.ActionListener<UserQueryResponse>() {
                public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, UserQueryResponse userQueryResponse) {
                    if (ApiResponse.isSuccess(userQueryResponse)) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                YogaProgramDetailActivity.this.refreshProgramInfo();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Inflates one grid row layout without attaching it to a parent; onBindViewHolder expects the
     * row to hold the item1, item2 and item3 card slots.
     */
    private View createCardView(){
        View view = LayoutInflater.from(this).inflate(
                LayoutIds.program_detail_item,
                null,
                false);
        view.setBackgroundColor(getResources().getColor(ColorRes.transparent));
        return view;
    }

    /**
     * Maps a daily id to its video id through the program, then looks that video up in
     * CdnManager's cache; setupDataToCardView treats a null result as a video not loaded yet.
     */
    private Video getDailyVideo(int dailyId) {
        return CdnManager.getInstance().getVideo(Program.getDailyVideoId(this.program, dailyId));
    }

    /**
     * Returns the cached video of the program's first daily, or null when the program, its daily
     * list or that video is missing; refreshCdnButton and getCurrentCdn use it as the sample video
     * for CDN decisions.
     */
    private Video getFirstVideo() {
        if (this.program != null && this.program.getProgramDailyList() != null) {
            List<ProgramDaily> programDailyList = this.program.getProgramDailyList();
            if (programDailyList != null && programDailyList.size() > 0) {
                ProgramDaily firstDaily = programDailyList.get(0);
                return CdnManager.getInstance().getVideo(firstDaily.getVideoId());
            }
        }
        return null;
    }
    
    private void focusGrid() {
        ((RecyclerView) findViewById(ViewIds.gridView)).requestFocus();
    }
    
    /**
     * Builds the CDN selector. Any open popup is closed first, then one row is added per CDN, with
     * the current CDN's row moved to the bottom and focused. With one CDN or none there is nothing
     * to choose, so no popup opens.
     */
    private void showCdnPopup() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        
        final List<CdnInfo> cdns = CdnManager.getInstance().getAllCDNs();
        if (cdns == null || cdns.size() <= 1) {
            return;
        }
        
        final View anchorView = findViewById(ViewIds.cdnButton);
        View popupView = getLayoutInflater().inflate(LayoutIds.program_detail_cdn_prompt, null);
        // The popup's x centers it over the button: with the button at x=100 and 120px wide, and a
        // 148px popup, x = 100 - (28 >> 1) = 86. Its y puts the popup's bottom edge on the
        // button's bottom edge.
        int popupWidth = ErrorHandler.getDimensionPixelSize(this, DimenRes._148dp);
        // Height grows with the CDN count: a fixed 37dp part plus 44dp per row, so three CDNs give
        // 37 + 3 × 44 = 169dp, converted to pixels.
        int popupHeight = ErrorHandler.getDimensionPixelSize(this, DimenRes._37dp) + cdns.size() * ErrorHandler.getDimensionPixelSize(this, DimenRes._44dp);
        
        this.popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
        this.popupWindow.setBackgroundDrawable(getResources().getDrawable(DrawableResources.transparent));
        this.popupWindow.setFocusable(true);
        
        // Popup is centered on the button, bottom edges aligned
        this.popupWindow.showAtLocation((View) anchorView.getParent(), Gravity.NO_GRAVITY, 
            this.cdnButtonLocation[0] - ((popupWidth - anchorView.getWidth()) >> 1), 
            this.cdnButtonLocation[1] + anchorView.getHeight() - popupHeight);
        
        // recovery the focus to anchored view when the popup window is dismissed
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Clears the shared field so the show methods and onBackPressed see no open popup, and
            // returns focus to the button that opened it, which the manual D-pad handling in
            // onKeyDown depends on.
            public void onDismiss() {
                popupWindow = null;
                anchorView.requestFocus();
            }
        });
        
        LinearLayout cdnLayout = (LinearLayout) popupView.findViewById(ViewIds.cdn_layout);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag is its index in the CDN list at build time. The list is fetched
                // again and bounds-checked before use, and the popup closes whether or not a CDN
                // was chosen.
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int index = (int) tag;
                    final List<CdnInfo> cdnList = CdnManager.getInstance().getAllCDNs();
                    if (index >= 0 && index < cdnList.size()) {
                        final CdnInfo cdn = cdnList.get(index);
                        if (cdn != null) {
                            CdnManager.getInstance().setCurrentCdn(cdn);
                            refreshCdnButton();
                        }
                    }
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        };
        OnFocusChangeListener focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focused row's label grows to focusScale around its center once the label has
                // been measured; before layout its pivot is left unchanged.
                TextView cdnText = (TextView) v.findViewById(ViewIds.cdn_item);
                if (cdnText != null) {
                    float scale = hasFocus ? focusScale : 1.0f;
                    if (cdnText.getWidth() > 0 && cdnText.getHeight() > 0) {
                        cdnText.setPivotX(cdnText.getWidth() / 2);
                        cdnText.setPivotY(cdnText.getHeight() / 2);
                    }
                    cdnText.animate().scaleX(scale).scaleY(scale)
                        .setDuration(100).start();
                }
            }
        };
        
        // Rows are matched to the current CDN by name, not by object identity.
        CdnInfo currentCdn = CdnManager.getInstance().getCurrentCdn();
        View currentCdnView = null;
        for (CdnInfo cdn : cdns) {
            View cdnView = View.inflate(this, LayoutIds.program_detail_cdn_item, null);
            
            TextView cdnText = (TextView) cdnView.findViewById(ViewIds.cdn_item);
            cdnText.setText(cdn.getName());
            
            // indexOf returns the first equal entry, so the tag matches this loop's position only
            // when no CDN appears twice in the list.
            cdnView.setTag(cdns.indexOf(cdn));
            cdnView.setOnClickListener(listener);
            cdnView.setOnFocusChangeListener(focusListener);
            cdnView.clearFocus();
            
            if (cdn != null && currentCdn != null && cdn.getName().equals(currentCdn.getName())) { // current CDN is focused and placed at bottom
                currentCdnView = cdnView; 
            } else {
                cdnLayout.addView(cdnView);
            }
        }
        // Adding the current CDN's row last puts it at the popup's bottom edge, which lines up
        // with the button's bottom edge.
        if (currentCdnView != null) {
            cdnLayout.addView(currentCdnView);
        }
        
        // Focus goes to the last row: the current CDN when one matched by name, otherwise the last
        // CDN in the list.
        if (cdnLayout.getChildCount() > 0) {
            cdnLayout.getChildAt(cdnLayout.getChildCount() - 1).requestFocus();
        }
    }
    
    /**
     * Fills one card slot from dailies[index] and returns the same view. An index past the end of
     * the list, as in the padding slots of a short last row, or a null daily hides the slot. The
     * cover value becomes the photo's tag, with 2 marking a row's third card for onKeyDown; other
     * values clear the tag so a recycled row keeps no stale marker.
     */
    private View setupDataToCardView(List<ProgramDaily> dailies, int index, View view, int cover) {
        if (index >= 0 && index < dailies.size()) {
            ProgramDaily daily = dailies.get(index);
            if (daily == null) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                View backgroundView = view.findViewById(ViewIds.item_background);
                backgroundView.setOnFocusChangeListener(itemFocusListener);
                backgroundView.setOnClickListener(itemClickListener);
                // The background view carries the absolute daily index, which itemClickListener
                // uses to pick the daily to play.
                backgroundView.setTag(index);
                
                Video video = getDailyVideo(daily.getId());
                LazyLoadingImageView photoView = (LazyLoadingImageView) view.findViewById(ViewIds.photo);
                if (cover > 0) {
                    photoView.setTag(Integer.valueOf(cover));
                } else {
                    photoView.setTag(null);
                }
                TextView nameView = (TextView) view.findViewById(ViewIds.video_title);
                TextView timeView = (TextView) view.findViewById(ViewIds.video_time);
                // A video that is not cached yet leaves the card blank; loadRelatedData redraws
                // the grid when the batch of videos arrives.
                if (video == null) {
                    photoView.setImageBitmap(null);
                    nameView.setText(null);
                    timeView.setText(null);
                } else {
                    photoView.setImageIdLarge(video.getPhoto());
                    nameView.setText(video.getTitle());
                    // The access check is skipped only when the program is free for V users and
                    // the user is VIP or has a valid membership deadline; in every other case it
                    // runs.
                    if (!Program.isVFree(this.program) || !(AppConfig.getInstance().isVip() || MemberPayHelper.isDeadlineValid())) {
                        PurchaseManager.getInstance().checkProgramAccess(this.program.getId());
                    }
                    // The video's time value is multiplied by 1000 before it is formatted with the
                    // minutes pattern.
                    timeView.setText(TimeUtils.formatTime("mm分钟", video.getTime() * 1000));
                }
            }
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }
    
    /**
     * Two-option HD selector. The bottom option shows the current setting and starts focused and
     * enlarged; the top option shows the other setting and switches to it. Opening the popup
     * therefore lands on the current choice, and pressing OK there only closes the popup.
     */
    private void showHdPopup() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
        
        final View anchorView = findViewById(ViewIds.hdButton);
        View popupView = getLayoutInflater().inflate(LayoutIds.program_detail_hd_prompt, null);
        int popupWidth = ErrorHandler.getDimensionPixelSize(this, DimenRes._148dp);
        int popupHeight = ErrorHandler.getDimensionPixelSize(this, DimenRes._117dp);
        
        this.popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
        this.popupWindow.setBackgroundDrawable(getResources().getDrawable(DrawableResources.transparent));
        this.popupWindow.setFocusable(true);
        
        // Popup is centered on the button, bottom edges aligned
        this.popupWindow.showAtLocation((View) anchorView.getParent(), Gravity.NO_GRAVITY, 
            this.hdButtonLocation[0] - ((popupWidth - anchorView.getWidth()) >> 1), 
            this.hdButtonLocation[1] + anchorView.getHeight() - popupHeight);
        
        // recovery the focus to anchored view when the popup window is dismissed
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                popupWindow = null;
                anchorView.requestFocus();
            }
        });
        
        // Read once when the popup opens; the labels and the top option's switch to !hd are both
        // derived from this value.
        final boolean hd = AppConfig.getInstance().isHdEnabled();
        View hdButtonTop = popupView.findViewById(ViewIds.hdButtonTop);
        View hdButtonBottom = popupView.findViewById(ViewIds.hdButtonBottom);
        final TextView hdTextTop = (TextView) hdButtonTop.findViewById(ViewIds.hdTextTop);
        final TextView hdTextBottom = (TextView) hdButtonBottom.findViewById(ViewIds.hdTextBottom);
        hdTextTop.setText(hd ? StringRes.select_hd_not_default : StringRes.select_hd_default);
        hdTextBottom.setText(hd ? StringRes.select_hd_default : StringRes.select_hd_not_default);
        hdButtonTop.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                float scale = hasFocus ? focusScale : 1.0f;
                if (hdTextTop.getWidth() > 0 && hdTextTop.getHeight() > 0) {
                    hdTextTop.setPivotX(hdTextTop.getWidth() / 2);
                    hdTextTop.setPivotY(hdTextTop.getHeight() / 2);
                }
                hdTextTop.animate().scaleX(scale).scaleY(scale)
                    .setDuration(100)
                    .start();
            }
        });
        hdButtonBottom.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                float scale = hasFocus ? focusScale : 1.0f;
                if (hdTextBottom.getWidth() > 0 && hdTextBottom.getHeight() > 0) {
                    hdTextBottom.setPivotX(hdTextBottom.getWidth() / 2);
                    hdTextBottom.setPivotY(hdTextBottom.getHeight() / 2);
                }
                hdTextBottom.animate().scaleX(scale).scaleY(scale)
                    .setDuration(100)
                    .start();
            }
        });
        hdButtonTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss also triggers onDismiss, which returns focus to the HD button; any
                // exception from it is swallowed so the code below still runs.
                try {
                    popupWindow.dismiss();
                    popupWindow = null;
                } catch (Exception e) {
                }
                // Only VIP users, or users with a valid membership deadline, can switch HD. Other
                // users go to the member payment screen, with source type 2 and this program's id
                // recorded in the source info.
                if (AppConfig.getInstance().isVip() || MemberPayHelper.isDeadlineValid()) {
                    AppConfig.getInstance().setHdEnabled(!hd);
                    refreshHdButton();

                } else {
                    getSourceInfo().setFromType(2);
                    getSourceInfo().setFromId(Long.valueOf("" + program.getId()));
                    getActivity();
                    ActivityNavigator.openPayMember(YogaProgramDetailActivity.this);
                }
            }
        });
        hdButtonBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                    popupWindow = null;
                } catch (Exception e) {
                }
            }
        });
        
        // The bottom label starts at focusScale to match the focused look, and the focus request
        // makes it the starting option.
        hdTextBottom.setScaleX(this.focusScale);
        hdTextBottom.setScaleY(this.focusScale);
        hdButtonBottom.requestFocus();
    }

    /**
     * Player selector that uses the HD prompt layout and its view ids. The bottom option shows the
     * current player and starts focused; the top option switches between the default player and
     * the IJK player. Unlike HD, switching the player needs no membership.
     */
    private void showPlayerPopup() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }

        final View anchorView = findViewById(ViewIds.playerButton);
        // Reuses the HD prompt layout
        View popupView = getLayoutInflater().inflate(LayoutIds.program_detail_hd_prompt, null);
        int popupWidth = ErrorHandler.getDimensionPixelSize(this, DimenRes._148dp);
        int popupHeight = ErrorHandler.getDimensionPixelSize(this, DimenRes._117dp);

        this.popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
        this.popupWindow.setBackgroundDrawable(getResources().getDrawable(DrawableResources.transparent));
        this.popupWindow.setFocusable(true);

        // Popup is centered on the button, bottom edges aligned
        this.popupWindow.showAtLocation((View) anchorView.getParent(), Gravity.NO_GRAVITY,
            this.playerButtonLocation[0] - ((popupWidth - anchorView.getWidth()) >> 1),
            this.playerButtonLocation[1] + anchorView.getHeight() - popupHeight);

        // recovery the focus to anchored view when the popup window is dismissed
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                popupWindow = null;
                anchorView.requestFocus();
            }
        });

        // Read once when the popup opens; the labels and the top option's toggle are both derived
        // from it.
        final boolean defaultPlayer = AppConfig.getInstance().isDefaultPlayer();

        View playerButtonTop = popupView.findViewById(ViewIds.hdButtonTop);
        View playerButtonBottom = popupView.findViewById(ViewIds.hdButtonBottom);
        final TextView playerTextTop = (TextView) playerButtonTop.findViewById(ViewIds.hdTextTop);
        final TextView playerTextBottom = (TextView) playerButtonBottom.findViewById(ViewIds.hdTextBottom);
        int topTextRes = defaultPlayer ? StringRes.select_ijk_player : StringRes.select_default_player;
        int bottomTextRes = defaultPlayer ? StringRes.select_default_player : StringRes.select_ijk_player;
        playerTextTop.setText(topTextRes);
        playerTextBottom.setText(bottomTextRes);

        playerButtonTop.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                float scale = hasFocus ? focusScale : 1.0f;
                if (playerTextTop.getWidth() > 0 && playerTextTop.getHeight() > 0) {
                    playerTextTop.setPivotX(playerTextTop.getWidth() / 2);
                    playerTextTop.setPivotY(playerTextTop.getHeight() / 2);
                }
                playerTextTop.animate().scaleX(scale).scaleY(scale)
                    .setDuration(100)
                    .start();
            }
        });
        playerButtonBottom.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                float scale = hasFocus ? focusScale : 1.0f;
                if (playerTextBottom.getWidth() > 0 && playerTextBottom.getHeight() > 0) {
                    playerTextBottom.setPivotX(playerTextBottom.getWidth() / 2);
                    playerTextBottom.setPivotY(playerTextBottom.getHeight() / 2);
                }
                playerTextBottom.animate().scaleX(scale).scaleY(scale)
                    .setDuration(100)
                    .start();
            }
        });
        playerButtonTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                    popupWindow = null;
                } catch (Exception e) {
                }
                // The choice is stored in AppConfig, then the header button's label is redrawn
                // from the stored value.
                AppConfig.getInstance().setDefaultPlayer(!defaultPlayer);
                refreshPlayerButton();
            }
        });
        // Choosing the current player only closes the popup.
        playerButtonBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    popupWindow.dismiss();
                    popupWindow = null;
                } catch (Exception e) {
                }
            }
        });

        playerTextBottom.setScaleX(this.focusScale);
        playerTextBottom.setScaleY(this.focusScale);
        playerButtonBottom.requestFocus();
    }
    
    /**
     * Posts its work to the UI thread, so network callbacks can call it. The button is shown or
     * hidden only once the first video is cached, because CdnManager decides switchability per
     * video. The label is the resolved CDN's name, or a fixed default-line text when none
     * resolves.
     */
    private void refreshCdnButton() {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                final CdnInfo currentCdn = getCurrentCdn();
                Video firstVideo = YogaProgramDetailActivity.this.getFirstVideo();
                if (firstVideo != null) {
                    YogaProgramDetailActivity.this.cdnButton.setVisibility(CdnManager.getInstance().canSwitchCdn(firstVideo) ? View.VISIBLE : View.GONE);
                }
                String cdnText;
                if (currentCdn != null) {
                    cdnText = currentCdn.getName();
                } else {
                    cdnText = "默认线路";
                }
                YogaProgramDetailActivity.this.cdnText.setText(cdnText);
            }
        });
    }
   
    /**
     * Writes the program title and short description into the info panel; when there is no program
     * yet, the views keep their current text.
     */
    private void refreshProgramInfo() {
        TextView programTitleView = (TextView) findViewById(ViewIds.program_title);
        TextView programDescView = (TextView) findViewById(ViewIds.program_info);
        if (this.program != null) {
            programTitleView.setText(this.program.getTitle());
            programDescView.setText(this.program.getDescSimple());
        }
    }
    
    /**
     * Shows the HD button only when DataManager reports HD for this program, and labels it from
     * the stored HD preference.
     */
    private void refreshHdButton() {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                YogaProgramDetailActivity.this.hdButton.setVisibility(DataManager.getInstance().isHdAvailable(YogaProgramDetailActivity.this.program) ? View.VISIBLE : View.GONE);
                YogaProgramDetailActivity.this.hdText.setText(AppConfig.getInstance().isHdEnabled() ? StringRes.select_hd_default : StringRes.select_hd_not_default);
            }
        });
    }

    /**
     * The player button is always shown; its label follows the stored player preference.
     */
    private void refreshPlayerButton() {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                YogaProgramDetailActivity.this.playerButton.setVisibility(View.VISIBLE);
                YogaProgramDetailActivity.this.playerText.setText(AppConfig.getInstance().isDefaultPlayer() ? StringRes.select_default_player : StringRes.select_ijk_player);
            }
        });
    }
    
    /**
     * Precondition: program is non-null. A successful state query redraws the info panel on the UI
     * thread; the response contents are not read here.
     */
    private void loadProgramState() {
        DataManager.getInstance().queryProgramState(this, this.program.getId(), new HttpExecutor.ActionListener<ProgramStateResponse>() {
            public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, ProgramStateResponse response) {
                if (ApiResponse.isSuccess(response)) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            YogaProgramDetailActivity.this.refreshProgramInfo();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Builds the screen in this order: layout and resources, then the program id (finishing when
     * none is found), the purchase check, the grid and button listeners, a delayed capture of
     * button positions, and finally program loading from cache or network. The id must be known
     * before the purchase check and the visit marking. The views must be bound before
     * loadProgram's callbacks redraw them.
     */
    @Override
    protected void initContent(Bundle bundle) {
    	setContentView(LayoutIds.activity_program_detail);
    	
        this.shakeAnimation = AnimationUtils.loadAnimation(this, AnimRes.shake);
        
    	// Paired with removeListener in onDestroy; onNotification handles this event.
    	NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_RECOVERY");

        // The bundle value takes priority; the link's query parameter is read only when the bundle
        // has no id.
        programId = bundle.getInt("KEY_I_PROGRAM_ID", -1);
        
        // Opened through a yoga:// deep link: back returns to the main screen
        Uri data = getIntent().getData();
        // A link counts as a deep link only when it was not opened from inside the app and has the
        // yoga scheme and this host; a deep-linked screen opens the main screen on back.
        if (data != null && !isOpenedInApp()) {
            if ("yoga".equals(data.getScheme())) {
                if ("com.pelvadex.tv".equals(data.getHost())) {
                    this.fromDeepLink = true;
                }
            }
        }
        // Takes the first id parameter that parses as an integer and skips the ones that don't, so
        // ?id=abc&id=42 gives 42.
        if(programId == -1){
        	if(data !=null){
        		List<String> param = data.getQueryParameters("id");
        		if(param !=null){
	        		for(int i=0;i<param.size();i++){
	        			try {
	        				programId = Integer.parseInt(param.get(i));
	        				break;
	        			}catch (Exception e) {
	        				continue;
	        			}
	        		}
        		}
        	}
        }
        // With no usable id, the screen closes before any view or query is set up.
        if (programId == -1) {
        	finish();
        	return ;
        }
        PurchaseManager.getInstance().checkProgramPurchase(this, programId, new HttpExecutor.ActionListener<ProgramPurchaseResponse>() {
            @Override
            public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse,
                ProgramPurchaseResponse checkProgramResponse) {
                if (ApiResponse.isSuccess(checkProgramResponse)) {
                    ProgramPurchaseResponse.isPurchased(checkProgramResponse);
                }
            }
        });
        // focusHelper is set up by initFocusHelper; every use of it below checks for null.
        initFocusHelper();
        this.gestureDetector = new GestureDetector(this, new CardGestureListener());        
        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.gridView);
        recyclerView.requestFocus();
        // The adapter starts without a daily list, so the grid stays empty until reloadUi assigns
        // the program's dailies.
        this.adapter = new ProgramDetailAdapter();
        recyclerView.setAdapter(this.adapter);
        if (focusHelper != null) {
            focusHelper.reset();
        }
        this.programInfoLayout = findViewById(ViewIds.program_info_layout);
        this.moreInfoText = (TextView) this.programInfoLayout.findViewById(ViewIds.more_info);
        // When the info panel gains focus, it changes its label text, turns its background white
        // and starts the focus helper's highlight; losing focus reverts both and resets the
        // helper.
        this.programInfoLayout.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (moreInfoText != null) {
                        moreInfoText.setText("更多");
                    }
                    if (programInfoLayout != null) {
                        programInfoLayout.setBackgroundColor(Color.WHITE);
                    }
                    if (focusHelper != null) {
                        focusHelper.startSelectViewFocus(programInfoLayout);
                    }
                } else {
                    if (moreInfoText != null) {
                        moreInfoText.setText(">>");
                    }
                    if (programInfoLayout != null) {
                        programInfoLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                    if (focusHelper != null) {
                        focusHelper.reset();
                    }
                }
            }
        });
        // Hover copies the focus styling for pointer input. Hover enter also clears the grid's
        // focus, so only one highlight shows, and returning true consumes every hover event.
        this.programInfoLayout.setOnHoverListener(new OnHoverListener() {

            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.gridView);
                    if (recyclerView != null) {
                        recyclerView.clearFocus();
                    }
                    
                    moreInfoText.setText("更多");
                    programInfoLayout.setBackgroundColor(Color.WHITE);
                    if (focusHelper != null) {
                        focusHelper.startSelectViewFocus(programInfoLayout);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    moreInfoText.setText(">>");
                    programInfoLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (focusHelper != null) {
                        focusHelper.reset();
                    }
                }
                return true;
            }
            
        });
        
        this.hdButton = findViewById(ViewIds.hdButton);
        this.hdText = (TextView) this.hdButton.findViewById(ViewIds.hdText);
        this.cdnButton = findViewById(ViewIds.cdnButton);
        this.cdnText = (TextView) this.cdnButton.findViewById(ViewIds.cdnText);
        this.playerButton = findViewById(ViewIds.playerButton);
        this.playerText = (TextView) this.playerButton.findViewById(ViewIds.playerText);
        
        // Each header button opens its selector popup, which is placed from the saved screen
        // position of that button.
        this.hdButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showHdPopup();
            }
        });
        this.cdnButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showCdnPopup();
            }
        });
        this.playerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showPlayerPopup();
            }
        });

        // A focused header button enlarges its label to focusScale over 100 ms, and the label
        // shrinks back to 1.0 when focus leaves.
        this.hdButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                float scale = hasFocus ? focusScale : 1.0f;
                if (hdText.getWidth() > 0 && hdText.getHeight() > 0) {
                    hdText.setPivotX(hdText.getWidth() / 2);
                    hdText.setPivotY(hdText.getHeight() / 2);
                }
                hdText.animate().scaleX(scale).scaleY(scale)
                    .setDuration(100)
                    .start();
            }
        });
        this.cdnButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                float scale = hasFocus ? focusScale : 1.0f;
                if (cdnText.getWidth() > 0 && cdnText.getHeight() > 0) {
                    cdnText.setPivotX(cdnText.getWidth() / 2);
                    cdnText.setPivotY(cdnText.getHeight() / 2);
                }
                cdnText.animate().scaleX(scale).scaleY(scale)
                    .setDuration(100)
                    .start();
            }
        });
        this.playerButton.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                float scale = hasFocus ? focusScale : 1.0f;
                if (playerText.getWidth() > 0 && playerText.getHeight() > 0) {
                    playerText.setPivotX(playerText.getWidth() / 2);
                    playerText.setPivotY(playerText.getHeight() / 2);
                }
                playerText.animate().scaleX(scale).scaleY(scale)
                    .setDuration(100)
                    .start();
            }
        });
        
        // Button positions are read one second after setup; a popup opened sooner is placed from
        // the initial 0,0 coordinates.
        programInfoLayout.postDelayed(new Runnable(){

			@Override
			public void run() {
				hdButton.getLocationOnScreen(hdButtonLocation);
				cdnButton.getLocationOnScreen(cdnButtonLocation);
				playerButton.getLocationOnScreen(playerButtonLocation);
			}
        	
        }, 1000);
        
        // 加载活动信息
        boolean specialChannel = PaymentChannelManager.getInstance().isSpecialChannel();
        // The activity query starts here with no callback.
        ActivityManager.getInstance().queryActivity(this, specialChannel, null);
        
        // Marks the visit by programId, then uses the cached program when DataManager has one;
        // otherwise a loading indicator covers the network query.
        DataManager.getInstance().markProgramVisited(this, this.programId);
        this.program = DataManager.getInstance().getProgram(this.programId);
        if (this.program == null) {
        	showLoading();
        	DataManager.getInstance().queryPrograms(this, Arrays.asList(new Integer[]{Integer.valueOf(this.programId)}), new HttpExecutor.ActionListener<ProgramsResponse>(){
				@Override
				public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse,
						ProgramsResponse programQueryResponse) {
            		YogaProgramDetailActivity.this.hideLoading();
                    // Success requires a non-empty program list; any other result shows the error
                    // and closes the screen.
                    if (ApiResponse.isSuccess(programQueryResponse)
                    		&& programQueryResponse.getPrograms() != null 
                    		&& programQueryResponse.getPrograms().size() > 0) {
                    	YogaProgramDetailActivity.this.program = programQueryResponse.getPrograms().get(0);
                		// program is now set, so loadProgram goes straight to the video, coach and
                		// state loads.
                		YogaProgramDetailActivity.this.loadProgram();
                		YogaProgramDetailActivity.this.refreshUi();
                    } else {
                    	ErrorHandler.showError(YogaProgramDetailActivity.this, programQueryResponse);
                    	YogaProgramDetailActivity.this.finish();
                    }
				}
        		
        	});
        } else {
        	loadProgram();
        	refreshUi();
        }
    }

    /**
     * Tap hook called from CardGestureListener; it does nothing, and its result is not used.
     */
    public boolean handleSingleTap(MotionEvent e) {
    	return false;
	}
    
    @Override
    public void onNotification(String type, Object data) {
    	// Program data that changes outside this screen triggers a full UI refresh, posted to the
    	// UI thread in case the notification arrives on another thread.
    	if (type.equals("NOTIFICATION_TRAIN_RECOVERY")) {
    		ThreadUtils.runOnUiThread(new Runnable() {
				public void run() {
					YogaProgramDetailActivity.this.refreshUi();
				}
    		});
    	}
    }
    
    /**
     * Every touch event goes to the gesture detector first and is then dispatched normally, so
     * gesture handling never blocks touch delivery.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	this.gestureDetector.onTouchEvent(ev);
    	return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Picks the CDN to display. It returns the manager's current CDN when one is set; otherwise it
     * returns the CDN whose host equals the host of the first video's URL. With no current CDN and
     * no first video, no non-blank host or no match, and on any exception, it returns null. For
     * example, with no current CDN and a first video on host h2, CDNs h1 and h2 give the second
     * one.
     */
    public CdnInfo getCurrentCdn() {
    	final CdnInfo currentCdn = CdnManager.getInstance().getCurrentCdn();
    	Video firstVideo = getFirstVideo();
    	if (currentCdn != null) {
    		return currentCdn;
    	}
    	if (firstVideo == null) {
    		return currentCdn;
    	}
    	try {
			String domain = UrlUtils.getHost(firstVideo.getUrl());
			if (domain == null || domain.trim().length() <= 0) {
				return currentCdn;
			}
			for (CdnInfo cdn : CdnManager.getInstance().getAllCDNs()) {
				if (domain.equals(cdn.getHost())) {
					return cdn;
				}
			}
			return currentCdn;
		} catch (Exception e) {
			return currentCdn;
		}
    }
    
    /**
     * Back first closes an open popup and stops there; the finally block clears the field even if
     * dismiss throws. Otherwise a deep-linked screen opens the main screen before the normal back
     * handling finishes this one.
     */
    public void onBackPressed() {
        if (popupWindow != null) {
            try { 
                popupWindow.dismiss(); 
            } catch (Exception e) { 
            } finally {
                popupWindow = null;
            }
            return;
        }
        if (this.fromDeepLink) { // return to main
            ActivityNavigator.openMainActivity(this);
        }
        super.onBackPressed();
    }
    /**
     * ModuleManager is initialized before super.onCreate, with any failure ignored, so it is set
     * up before the base activity's creation work runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        try {
            ModuleManager.init(AppInfo.getInstance().getContext());
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Unregisters the notification listener, releases the drawables under the root view and drops
     * the card and adapter references before the base class tears down.
     */
    public void onDestroy() {
    	NotificationCenter.getInstance().removeListener(this);
        unbindDrawables(findViewById(ViewIds.rootView));
        this.focusedCardView = null;
        this.adapter = null;
        super.onDestroy();
    }
    
    /**
     * Moves D-pad focus by hand. The info panel and the HD, CDN and player buttons form a vertical
     * chain, and right from any of them enters the grid. While one of them has focus, every key is
     * consumed, even a direction with no move. Unknown keys are swallowed, and back goes to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (programInfoLayout.isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                programInfoLayout.clearFocus();
                hdButton.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                programInfoLayout.clearFocus();
                focusGrid();
            }
            return true;
        }
        if (hdButton.isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                hdButton.clearFocus();
                cdnButton.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                hdButton.clearFocus();
                programInfoLayout.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                hdButton.clearFocus();
                focusGrid();
            }
            return true;
        }
        if (cdnButton.isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                cdnButton.clearFocus();
                playerButton.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                cdnButton.clearFocus();
                hdButton.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                cdnButton.clearFocus();
                focusGrid();
            }
            return true;
        }
        if (playerButton.isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                playerButton.clearFocus();
                cdnButton.requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                playerButton.clearFocus();
                focusGrid();
            }
            return true;
        }
 
        // On the third card of a row, right has no card to move to, so the card shakes and the key
        // is consumed; on other cards the key falls through to default navigation.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (this.focusedCardView != null) {
                Object id = this.focusedCardView.findViewById(ViewIds.photo).getTag();
                if (id instanceof Integer) {
                    if ((Integer) id == 2) { // tag 2 marks the last card of a row
                        this.focusedCardView.startAnimation(shakeAnimation);
                        return true;
                    }
                }
            }
        }
        // Until a card has first taken focus, any other key puts focus on the grid and is
        // consumed.
        if (this.focusedCardView == null) {
            ((RecyclerView) findViewById(ViewIds.gridView)).requestFocus();
            return true;
        }
        return false;
    }
    
    /**
     * Opens the description screen with the program title, but only when a program is loaded and
     * its short description is non-empty.
     */
    public void onMoreInfoClick(View v) {
    	if (this.program != null) {
    		String programName = this.program.getTitle();
    		String programDesc = this.program.getDescSimple();
    		if (!TextUtils.isEmpty(programDesc)) {
    			ActivityNavigator.openProgramDescription(this, programName, programDesc);
    		}
    	}
    }
    
    /**
     * Refreshes the three header buttons each time the screen comes back, so preference changes
     * made elsewhere are shown.
     */
    protected void onResume() {
    	super.onResume();
        refreshPlayerButton();
    	refreshCdnButton();
        refreshHdButton();
    }

    /**
     * Points the adapter at the program's daily list and redraws the grid, then refreshes the
     * buttons and the info panel; without a program, only the buttons and the panel are redrawn.
     */
    protected void reloadUi(UiEvent event) {
        if (this.program != null) {
        	this.adapter.dailyList = this.program.getProgramDailyList();
        	this.adapter.notifyDataSetChanged();
        }
        refreshPlayerButton();
        refreshCdnButton();
        refreshHdButton();
        refreshProgramInfo();
    }
    
    /**
     * Passes every gesture to the default handling; single tap-up is also forwarded to
     * handleSingleTap.
     */
    class CardGestureListener extends SimpleOnGestureListener {
    	public boolean onDown(MotionEvent e) {
    		return super.onDown(e);
    	}
    	
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		return super.onFling(e1, e2, velocityX, velocityY);
    	}

    	public void onLongPress(MotionEvent e) {
    		super.onLongPress(e);
    	}

    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    		return super.onScroll(e1, e2, distanceX, distanceY);
    	}

    	public boolean onSingleTapUp(MotionEvent e) {
    		YogaProgramDetailActivity.this.handleSingleTap(e);
    		return super.onSingleTapUp(e);
    	}
    }    
    

    /**
     * Attached to each card's background view. On focus it records the view as focusedCardView and
     * scales its photo to 1.2; on losing focus it scales the photo back to 1, both over 100 ms.
     * Views without a photo child are ignored.
     */
    private View.OnFocusChangeListener itemFocusListener = new View.OnFocusChangeListener() {


        public void onFocusChange(View v, boolean hasFocus) {
            if (v == null || v.findViewById(ViewIds.photo) == null) {
                return;
            }
            if (hasFocus) {
                focusedCardView = v;
                v.findViewById(ViewIds.photo).animate()
                    .scaleX(1.2f).scaleY(1.2f)
                    .setDuration(100).start();
            } else {
                v.findViewById(ViewIds.photo).animate()
                    .scaleX(1f).scaleY(1f)
                    .setDuration(100).start();
            }
        }
    };
    
    /**
     * The tag is the absolute daily index set in setupDataToCardView, so it indexes dailyList
     * directly and opens the player for that daily.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int index = (int) tag;
                ProgramDaily daily = adapter.dailyList.get(index);
                ActivityNavigator.openVideoPlayer(YogaProgramDetailActivity.this, daily);
            }
        }
    };
    
    /**
     * Groups the flat daily list into rows of three: row p shows dailies 3p, 3p+1 and 3p+2.
     */
    private class ProgramDetailAdapter extends RecyclerView.Adapter {
        List<ProgramDaily> dailyList;

        public ProgramDetailAdapter() {
        }
        
        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = createCardView();
            SimpleViewHolder holder = new SimpleViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            // The row count is the daily count divided by three, rounded up: 7 dailies give 7 / 3
            // + 1 = 3 rows, and 6 dailies give 2.
            if (dailyList != null) {
                if ((dailyList.size() % 3) == 0) {
                    return dailyList.size() / 3;
                } else {
                    return dailyList.size() / 3 + 1;
                }
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Only the third slot gets cover 2. Slots past the end of the list are hidden, so with
            // 7 dailies, row 2 shows daily 6 and hides slots 7 and 8.
            setupDataToCardView(dailyList, position * 3, holder.itemView.findViewById(ViewIds.item1), 0);
            setupDataToCardView(dailyList, position * 3 + 1, holder.itemView.findViewById(ViewIds.item2), 0);
            setupDataToCardView(dailyList, position * 3 + 2, holder.itemView.findViewById(ViewIds.item3), 2);
        }
    }
}
