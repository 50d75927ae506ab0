/*
 * Shows a preview screen for a yoga program that the user has not bought, on a TV device. The
 * screen holds the program text, a horizontal row of daily lessons, an optional preview video and
 * buttons that lead to payment, login or a full video. initContent finds the program id in saved
 * state or in the launching URI and checks in the background whether the program is already
 * purchased, redirecting to the detail screen if it is. It then wires the views and loads the
 * program, its detail and its lesson videos before binding them. reloadUi turns the shared fields
 * program, programDetail, needsPayment and isLocked into the cover image, preview playback and
 * adapter contents, while onKeyDown and the focus listeners move a highlight between buttons, the
 * info panel and the selected lesson.
 */
package com.pelvadex.tv.module.program.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.common.manager.activity.ActivityManager;
import app.config.AppConfig;
import shared.core.base.manager.program.DataManager;
import app.core.base.manager.purchase.PurchaseManager;
import app.core.base.manager.video.CdnManager;
import shared.core.base.model.Program;
import app.core.base.bean.ProgramDaily;
import app.core.base.bean.Video;
import shared.core.base.model.program.ProgramDetail;
import shared.core.base.model.response.ApiResponse;
import app.core.base.bean.response.ProgramPurchaseResponse;
import shared.core.base.model.response.ProgramsResponse;
import app.core.base.bean.response.VideoQueryResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import shared.res.app.ColorIds;
import shared.res.app.DimenIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.module.ModuleManager;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.gridview.OnChildSelectedListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ErrorHandler;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;
import com.pelvadex.tv.ui.video.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class YogaProgramPreviewActivity extends BaseActivityTV implements NotificationCenter.OnEventListener{

    private HorizontalGridView gridView;
    /**
     * Item view last reported by the grid's child-selected listener; focus and clear calls reach
     * its inner photo_layout through it.
     */
    private View selectedItemView;
    private int selectedIndex;

    private TextView moreInfoView;
    private View programLayout;

    private ProgramAdapter adapter;
    /**
     * Stays -1 until a valid id is found; -1 at the check in initContent makes the activity
     * finish.
     */
    private int programId;
    /**
     * Set by ensureProgramDetail from the cache or from program; reloadUi fills the lesson row
     * from it only when it is non-null.
     */
    private ProgramDetail programDetail;
    private Program program;


    VideoView androidVideoView;
    com.pelvadex.tv.ui.video.ijkplayer.VideoView ijkVideoView;
    LazyLoadingImageView coverImageView;
    /**
     * Cover size in dp units, derived in initContent and passed to findSuitablePhoto to pick a
     * fitting image.
     */
    private int coverWidth = 0;
    private int coverHeight = 0;
    ProgressBar progressBar;
    private Button payMemberButton;
    private Button reviewButton;
    /**
     * True unless the user is a VIP or has a valid membership deadline; it decides whether each
     * lesson card shows the lock icon.
     */
    private boolean isLocked = true;
    /**
     * Set only when this screen was opened by a matching yoga link with no earlier activity, so
     * back can open the main screen first.
     */
    private boolean fromDeepLink = false;

    private TextView programNameView;
    private TextView programInfoView;
    private TextView videoCountView;
    private PopupWindow popupWindow;
    View playerBorder;
    ImageView playImageView;
    /**
     * Set when pausePlayback stops an active player; onResume then rebuilds the UI instead of
     * calling start.
     */
    private boolean pausedByUser = false;
    /**
     * Starts true and is cleared by reloadUi; onResume restarts the player directly only while it
     * still holds.
     */
    private boolean allowPlayback = true;
    /**
     * Decides whether the preview video is set up, whether the review button shows, and where
     * left-key focus goes.
     */
    private boolean needsPayment = false;
    private boolean isFreeProgram = false;
    /**
     * Selects which of the two player views is cast from the shared videoplayer id; every player
     * branch below checks it.
     */
    private boolean useAndroidPlayer =  true;

    private ImageView playButton;

    @Override
    protected void initContent(Bundle savedInstanceState) {

        // Forced to true here, so the ijkplayer branches run only if this assignment changes.
        useAndroidPlayer = true;
        setContentView(LayoutIds.activity_program_preview);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The size is divided by density to get dp units; for example 772 px at density 2.0 gives
        // 386.
        coverWidth = (int) (ErrorHandler.getDimensionPixelSize(this,DimenIds._386dp) / metrics.density);
        coverHeight = (int) (ErrorHandler.getDimensionPixelSize(this,DimenIds._218dp) / metrics.density) ;

        // True when the channel is not standard or not full; only a channel that is both skips the
        // payment-oriented layout.
        needsPayment = !PaymentChannelManager.getInstance().isStandardChannel() || !PaymentChannelManager.getInstance().isFullChannel();

        //是否锁住视频
        isLocked = !AppConfig.getInstance().isVip() && !MemberPayHelper.isDeadlineValid();
        // Registers for training-recovery events, which rebuild the detail; onDestroy removes this
        // listener.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_RECOVERY");
        // An id in the saved state wins; the URI is read only when this key is absent and the
        // intent carries data.
        this.programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID", -1);
        this.isFreeProgram = savedInstanceState.getBoolean("KEY_B_FREE_PROGRAM", false);
        if (this.programId == -1 &&  getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            //课程id
            List<String> ids = uri.getQueryParameters("id");
            if (ids != null) {
                // Takes the first id value that parses as an integer and skips the rest; for
                // ?id=x&id=42 the result is 42, and if none parse programId stays -1.
                for (int i=0;i<ids.size();i++) {
                    try {
                        programId = Integer.parseInt(ids.get(i));
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
            }

            // Only a launch with no earlier activity and the expected scheme and host counts as a
            // deep-link entry.
            if (!hasPreviousActivity()) {
                if ("yoga".equals(uri.getScheme()) && "com.pelvadex.tv".equals(uri.getHost())) {
                    this.fromDeepLink = true;
                }
            }
        }

        // Neither saved state nor URI gave a usable id, so there is nothing to show.
        if (this.programId == -1) {
            finish();
            return;
        }

        showLoading();
        // These parameters travel with every later launch of the payment screen from buttons and
        // items.
        extraParams.put("from", "ProgramPreview");
        extraParams.put("id", String.valueOf(this.programId));

        final Context context = this;
        // 检查是否已经购买，如果已购买则直接跳转到训练计划界面
        PurchaseManager.getInstance().checkProgramPurchase(this, programId, new HttpExecutor.ActionListener<ProgramPurchaseResponse>() {

            // Runs when the purchase check returns; loading is hidden either way, and a failed or
            // not-purchased result leaves this preview in place.
            @Override
            public void actionFinished(BaseRequest req, HttpResponse rsp,ProgramPurchaseResponse resp) {
                // 隐藏等待动画
                hideLoading();

                // 判断请求是否成功
                if (ApiResponse.isSuccess(resp) && ProgramPurchaseResponse.isPurchased(resp)) {
                    // 已购买，跳转到训练计划界面
                    Intent intent = new Intent(context, YogaProgramDetailActivity.class);
                    intent.putExtra("KEY_I_PROGRAM_ID", programId); // 传递计划的ID
                    // CLEAR_TOP brings an existing detail screen in the stack to the front and
                    // clears the activities above it instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish(); // 关闭当前界面
                }
            }
        });

        // focusHelper is set up here, before the scale and before the listeners below that call
        // reset and startSelectViewFocus on it.
        initFocusHelper();

        focusHelper.setFocusScale(1.2f);
        gridView = (HorizontalGridView) findViewById(ViewIds.gridView);
        if (useFocusPageScroll()) {
            gridView.setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_PAGE);
        }

// 设置 GridView 的监听器
        setupGridListeners(gridView);

        adapter = new ProgramAdapter();
        gridView.setAdapter(adapter);
        // One row makes the grid a single horizontal strip of lesson cards.
        gridView.setNumRows(1);

        programLayout = findViewById(ViewIds.program_layout);

        payMemberButton = (Button) findViewById(ViewIds.paymember);
        reviewButton = (Button) findViewById(ViewIds.review);
         moreInfoView = (TextView)programLayout.findViewById(ViewIds.more_info);
        programNameView = (TextView) programLayout.findViewById(ViewIds.program_name);
        programInfoView = (TextView) programLayout.findViewById(ViewIds.program_info);
        videoCountView = (TextView)programLayout.findViewById(ViewIds.video_count);
        playerBorder = findViewById(ViewIds.player_border);
        // Both player types share one view id, so only the cast matching useAndroidPlayer is made
        // and the other field stays null.
        if (useAndroidPlayer) {
            androidVideoView = (VideoView)findViewById(ViewIds.videoplayer);
        } else {
            ijkVideoView = (com.pelvadex.tv.ui.video.ijkplayer.VideoView)findViewById(ViewIds.videoplayer);
        }
        progressBar = (ProgressBar)findViewById(ViewIds.progressbar);

        coverImageView = (LazyLoadingImageView)findViewById(ViewIds.video_img);
        playImageView = (ImageView)findViewById(ViewIds.play_img);
        playButton = (ImageView)findViewById(ViewIds.play_btn);

        // Free programs relabel the payment button as free viewing; its click handler then goes to
        // login instead of payment.
        if (isFreeProgram) {
            payMemberButton.setText("免费观看");
        }
        // Clicking the player frame opens the preview URL in the full video player.
        playerBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openVideoUrl(YogaProgramPreviewActivity.this, program.getPreviewUrl(), true, true);
            }
        });

// 设置选择标签和更多信息的焦点监听器
        View.OnFocusChangeListener onLabelFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    gridView.clearFocus();
                    clearItemFocus();
                }
            }
        };
        // When the payment button gains focus, the grid and the last selected card drop theirs so
        // only one highlight is visible.
        payMemberButton.setOnFocusChangeListener(onLabelFocusListener);

        View.OnFocusChangeListener onMoreInfoFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    highlightMoreInfo();
                } else {
                    clearMoreInfoFocus();
                }
            }
        };
        // The info panel switches between its highlighted and plain look on focus changes and,
        // below, on pointer hover enter and exit.
        programLayout.setOnFocusChangeListener(onMoreInfoFocusListener);

        View.OnHoverListener onMoreInfoHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    highlightMoreInfo();
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    clearMoreInfoFocus();
                }
                // Returning true consumes every hover event on the panel.
                return true;
            }
        };
        programLayout.setOnHoverListener(onMoreInfoHoverListener);

        // 加载program活动
        boolean isActivityChannel = PaymentChannelManager.getInstance().isSpecialChannel();
        // No listener is passed, so nothing on this screen reacts to the activity query's result.
        ActivityManager.getInstance().queryActivity(this, isActivityChannel, null);
        DataManager.getInstance().preloadProgram(this, programId);
        // A cached program binds at once; otherwise it is fetched and bound in the posted runnable
        // below.
        program = DataManager.getInstance().getProgram(this.programId);
        if (program == null) {
            // 加载program公用数据并执行后续逻辑
            showLoading();
            DataManager.getInstance().queryPrograms(this, Arrays.asList(programId), new HttpExecutor.ActionListener<ProgramsResponse>() {
                @Override
                public void actionFinished(BaseRequest req,HttpResponse rsp,ProgramsResponse resp) {
                    // 隐藏等待动画
                    hideLoading();

                    // 检查请求是否成功
                    if (ApiResponse.isSuccess(resp)&& resp.getPrograms() != null && resp.getPrograms().size() > 0) {
                        // 获取第一个program并执行其他操作
                        program = resp.getPrograms().get(0);
                        // Binding touches views, so it is posted through ThreadUtils instead of
                        // running inside the network callback.
                        ThreadUtils.post(new Runnable() {  @Override  public void run() { bindProgramInfo(); }});
                    } else {
                        ErrorHandler.showError(context, resp); // 错误处理
                        finish(); // 结束当前Activity
                    }
                }
            });
        } else {
            bindProgramInfo();
        }
    }
    /**
     * Fills the title and short description, builds programDetail, refreshes the UI and starts
     * loading lesson videos, then puts first focus on the payment button when payment is needed or
     * on the review button otherwise. It needs program to be non-null, which both callers in
     * initContent ensure.
     */
    private void bindProgramInfo() {
        TextView tv = (TextView)findViewById(ViewIds.program_name);
        tv.setText(program.getTitle());
        ((TextView)findViewById(ViewIds.program_info)).setText(program.getDescSimple());
        // requestFocusFromTouch also leaves touch mode, so key-focus highlights can show.
        tv.requestFocusFromTouch();

        ensureProgramDetail();

        refreshUi();
        loadProgram();

        gridView.clearFocus();
        // The review button is hidden whenever payment is needed, which is why left-key handling
        // skips it in that case.
        if (needsPayment) {
            reviewButton.setVisibility(View.GONE);
            payMemberButton.requestFocus();
        } else {
            reviewButton.setVisibility(View.VISIBLE);
            reviewButton.requestFocus();
        }
    }
    /**
     * Prefers the detail cached under the program id and falls back to one built from the program
     * itself. It runs again after videos load or a recovery event, so a newer cached detail
     * replaces the one built earlier.
     */
    private void ensureProgramDetail() {
        if (program != null) {
            programDetail = DataManager.getInstance().getCachedProgramDetail(program.getId());
            if (programDetail == null) {
                programDetail = DataManager.createProgramDetail(program);
            }
        } else {
            // Without a program there is no detail to build; only the loading indicator is hidden.
            hideLoading();
        }
    }
    /**
     * Collects the video ids of lessons not yet in the CDN cache and fetches them in one query.
     * Once they arrive, or at once when none are missing, the detail is rebuilt and the UI
     * refreshed so cards show thumbnails and titles.
     */
    private void loadDailyVideos() {
        // 收集需要加载视频详情的训练ID
        if (this.program != null && this.program.getProgramDailyList() != null) {
            // With three lessons of which one video is cached, this list ends up holding the other
            // two ids.
            List<Integer> videoIds = new ArrayList<Integer>();
            for (ProgramDaily dailyItem : this.program.getProgramDailyList()) {
                Video video = CdnManager.getInstance().getVideo(dailyItem.getVideoId());
                if (video == null) {
                    videoIds.add(dailyItem.getVideoId());
                }
            }
            if (videoIds.size() > 0) {
                CdnManager.getInstance().queryVideos(this, videoIds,
                        new HttpExecutor.ActionListener<VideoQueryResponse>() {
                    @Override
                    public void actionFinished(BaseRequest req, HttpResponse rsp,
                                               VideoQueryResponse resp) {
                        // On failure nothing is refreshed, and onBindViewHolder keeps showing
                        // blank cards for the missing videos.
                        if (ApiResponse.isSuccess(resp)) {
                            ensureProgramDetail();
                            refreshUi();
                        }
                    }
                });
            } else {
                ensureProgramDetail();
                refreshUi();
            }
        }
    }
    /**
     * Fetches the program if it is still missing, then continues with loadDailyVideos; when
     * program is set, as on the path from bindProgramInfo, it goes straight to the lesson videos.
     */
    private void loadProgram() {
        if (this.program == null) {
            // 加载program公用数据并执行后续逻辑
            DataManager.getInstance().queryPrograms(this, Arrays.asList(this.programId), new HttpExecutor.ActionListener<ProgramsResponse>() {
                @Override
                public void actionFinished(BaseRequest req,HttpResponse rsp,ProgramsResponse resp) {
                    // 检查请求是否成功
                    if (ApiResponse.isSuccess(resp)) {
                        // 获取第一个program并执行其他操作
                        program = resp.getPrograms().get(0);
                        loadDailyVideos();
                    }
                }
            });
        } else {
            loadDailyVideos();
        }
    }
    /**
     * Restores the info panel's plain look with the short '>>' label and resets the focus helper's
     * highlight, undoing highlightMoreInfo.
     */
    private void clearMoreInfoFocus() {
        // 清除更多信息的焦点
        moreInfoView.setText(">>");
        moreInfoView.setTextColor(Color.BLACK);
        videoCountView.setTextColor(Color.BLACK);
        programNameView.setTextColor(Color.BLACK);
        programInfoView.setTextColor(Color.BLACK);
        // Alpha 0x00 gives a fully transparent background. Color.WHITE below is opaque.
        programLayout.setBackgroundColor(0x00ffffff);

        if (this.focusHelper != null) {
            this.focusHelper.reset();
        }
    }
    /**
     * Takes focus from the inner photo area of the last selected card and resets the focus helper;
     * called whenever focus moves to a button or the info panel.
     */
    private void clearItemFocus() {
        // 清除program项目的焦点
        if (this.selectedItemView != null) {
            this.selectedItemView.findViewById(ViewIds.itemContent).findViewById(ViewIds.photo_layout).clearFocus();
        }
        if (this.focusHelper != null) {
            this.focusHelper.reset();
        }
    }
    /**
     * Inflates one lesson card with no parent attached; the card root accepts key focus but not
     * touch-mode focus and starts with a transparent background.
     */
    private View createItemView() {
        // 创建新的视图
        View view = LayoutInflater.from(this).inflate(LayoutIds.program_preview_item, null, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(false);
        view.setBackgroundColor(getResources().getColor(ColorIds.transparent));
        return view;
    }
    /**
     * Feeds the lesson row from the daily items handed to setItems; callers must call
     * notifyDataSetChanged afterwards, as reloadUi does.
     */
    private class ProgramAdapter extends RecyclerView.Adapter {
        List<? extends ProgramDetail.DailyItem> items;
        private ProgramAdapter() {}

        @Override
        public ProgramViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            View view = createItemView();

            return new ProgramViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list, before reloadUi has run with a detail, gives an empty row.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProgramDetail.DailyItem item = this.items.get(position);
            // The video comes from the CDN cache by the lesson's daily id mapped to a video id;
            // loadDailyVideos fetches any that are missing.
            Video video = YogaProgramPreviewActivity.this.findDailyVideo(item.getDailyId());
            holder.itemView.setTag(Integer.valueOf(position));

            View imgLayout = holder.itemView.findViewById(ViewIds.photo_layout);
            // Every card shares itemClickListener, so a tap on any lesson opens the payment screen
            // instead of that lesson's video.
            imgLayout.setOnClickListener(itemClickListener);

            View lockedImg = holder.itemView.findViewById(ViewIds.lock_Img);
            LazyLoadingImageView photoImg = (LazyLoadingImageView) holder.itemView.findViewById(ViewIds.photo);
            TextView titleView = (TextView) holder.itemView.findViewById(ViewIds.hide_textview);
            TextView timeView = (TextView) holder.itemView.findViewById(ViewIds.hide2_textview);
            lockedImg.setVisibility(YogaProgramPreviewActivity.this.isLocked?View.VISIBLE:View.GONE);
            // Recycled views must be blanked when the video is not cached, or they would keep an
            // earlier lesson's image and text.
            if (video == null) {
                photoImg.setImageBitmap(null);
                titleView.setText(null);
                timeView.setText(null);
            } else {
                photoImg.setImageWithSize(video.getPhoto(), "320");
                titleView.setText(video.getTitle());
                // getTime is multiplied by 1000 before formatting; a value of 900 becomes 900000,
                // which read as milliseconds prints 15 minutes.
                timeView.setText("时间 " + TimeUtils.formatTime("mm分钟", video.getTime() * 1000));
            }
        }

        /**
         * Replaces the list reference without notifying; the caller triggers the redraw.
         */
        public void setItems(List<? extends ProgramDetail.DailyItem> items) {
            this.items = items;
        }
    }

    /**
     * Initializes the module system before super.onCreate, so it is in place before the base class
     * runs its own setup; any exception from it is ignored and creation continues.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            ModuleManager.init(AppInfo.getInstance().getContext());
        }
        catch(Exception e)
        {
        }
        super.onCreate(savedInstanceState);
    }
    /**
     * Plain holder; onBindViewHolder looks up the child views through itemView on each bind.
     */
    private class ProgramViewHolder extends RecyclerView.ViewHolder {

        public ProgramViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The scroll and global focus listeners add nothing beyond the defaults. The child-selected
     * listener records the new selection and moves focus into its photo area before clearing focus
     * from the previous card, so the new card takes focus before the old one lets it go.
     */
    private void setupGridListeners(HorizontalGridView gridView) {
        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,int dx,int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        gridView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            }
        });
        gridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup parent,View child,int position,long id) {
                View oldFocusView = YogaProgramPreviewActivity.this.selectedItemView;
                YogaProgramPreviewActivity.this.selectedIndex = position;
                YogaProgramPreviewActivity.this.selectedItemView = child;
                focusSelectedItem();

                if (oldFocusView != null) {
                    oldFocusView.findViewById(ViewIds.itemContent).findViewById(ViewIds.photo_layout).clearFocus();
                }
            }
        });
    }

    /**
     * Maps a lesson's daily id to its video id within the current program and returns the cached
     * video, which loadDailyVideos treats as missing when null.
     */
    private Video findDailyVideo(int dailyId) {
        return CdnManager.getInstance().getVideo(Program.getDailyVideoId(this.program, dailyId));
    }
    /**
     * Gives the info panel its highlighted look: grid and card lose focus, the label becomes '更多',
     * the background turns opaque white, and the focus helper draws its selection around the
     * panel.
     */
    private void highlightMoreInfo() {
        gridView.clearFocus();
        clearItemFocus();
        moreInfoView.setText("更多");
        moreInfoView.setTextColor(Color.BLACK);
        videoCountView.setTextColor(Color.BLACK);
        programNameView.setTextColor(Color.BLACK);
        programInfoView.setTextColor(Color.BLACK);
        programLayout.setBackgroundColor(Color.WHITE);

        if (this.focusHelper != null) {
            this.focusHelper.startSelectViewFocus(programLayout);
        }
    }
    /**
     * Focus goes to the photo area inside the card's content, not the card root, matching what
     * clearItemFocus clears.
     */
    private void focusSelectedItem() {
        if (selectedItemView != null) {
            selectedItemView.findViewById(ViewIds.itemContent).findViewById(ViewIds.photo_layout).requestFocus();
        }
    }
    /**
     * Routes D-pad moves among the buttons, info panel, player frame and lesson row, returning
     * true when it moved focus itself; other keys and unhandled cases fall through to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {

        // Unknown key codes are consumed so they do nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Moving right: payment button goes to the selected card, review button goes to
            // payment, info panel goes to review.
            if (payMemberButton.isFocused()) {
                gridView.requestFocus();
                focusSelectedItem();
                return true;
            } else if (reviewButton.isFocused()) {
                gridView.clearFocus();
                payMemberButton.requestFocus();
                clearItemFocus();
                return true;
            } else if (programLayout.isFocused()) {
                gridView.clearFocus();
                reviewButton.requestFocus();
                clearItemFocus();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down from the info panel keeps default handling; from anywhere else it jumps to the
            // selected card.
            if (programLayout.isFocused()) {
                return super.onKeyDown(keyCode, event);
            }
            gridView.requestFocus();
            focusSelectedItem();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left from payment or the info panel goes to the player frame when payment is needed
            // and the frame is focusable, which reloadUi's manual branch and the prepared
            // callbacks set; if it is not, the key is still consumed without moving. Without
            // payment it goes to the review button.
            if (payMemberButton.isFocused() || programLayout.isFocused()) {
                gridView.clearFocus();
                if (needsPayment) {
                    if (playerBorder.isFocusable()) {
                        playerBorder.requestFocus();
                        clearItemFocus();
                    }
                } else {
                    reviewButton.requestFocus();
                    clearItemFocus();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters from notifications, stops and drops whichever player was created, releases the
     * ijk player too, and clears view resources before the base teardown.
     */
    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeListener(this);
        this.adapter = null;
        ErrorHandler.clearViewMemory(findViewById(ViewIds.rootView));
        if (this.androidVideoView != null) {
            this.androidVideoView.stopPlayback();
            this.androidVideoView = null;
        }

        if (this.ijkVideoView != null) {
            this.ijkVideoView.stopPlayback();
            this.ijkVideoView.release(true);
            this.ijkVideoView = null;
        }

        this.unbindDrawables(findViewById(ViewIds.rootView));

        super.onDestroy();
    }
    /**
     * Stops, rather than pauses, whichever player is active and sets pausedByUser, so onResume
     * rebuilds playback through refreshUi instead of calling start. A player that is not playing
     * is left alone and the flag stays unchanged.
     */
    private void pausePlayback() {
        if(useAndroidPlayer) {
            if (androidVideoView != null) {
                if (androidVideoView.isPlaying()) {
                    pausedByUser = true;
                    androidVideoView.stopPlayback();
                }
            }
        } else {
            if (ijkVideoView != null) {
                if (ijkVideoView.isPlaying()) {
                    pausedByUser = true;
                    ijkVideoView.stopPlayback();
                }
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground, including when buttons open
        // other screens.
        pausePlayback();
    }

    /**
     * Applies program state to the screen: picks the cover image, sets up or hides the preview
     * player, and refills the lesson row from programDetail. Clearing allowPlayback first means
     * onResume will not restart a player directly after a reload.
     */
    @Override
    protected void reloadUi(UiEvent event) {
        allowPlayback = false;
        if (program != null) {
            // A dedicated preview photo is preferred and sized by findSuitablePhoto to the cover
            // size in dp; the general photo is the fallback, and with neither the cover is hidden.
            if (!TextUtils.isEmpty(program.getAsPhoto())) {
                String asPhoto = program.findSuitablePhoto(coverWidth, coverHeight);
                coverImageView.setImageWithSize(asPhoto, "");
            } else if (!TextUtils.isEmpty(program.getPhoto())) {
                coverImageView.setImageWithSize(program.getPhoto(), "");
                coverImageView.setVisibility(View.VISIBLE);
            } else {
                coverImageView.setVisibility(View.GONE);
            }
        } else {
            coverImageView.setVisibility(View.GONE);
        }

        // Preview playback is set up only when payment is needed and the program has a preview
        // URL; otherwise the player and spinner are hidden below.
        if (needsPayment && program != null && !TextUtils.isEmpty(program.getPreviewUrl())) {
            // Manual-preview channels show the cover and play button and wait for a click on the
            // frame instead of playing on their own.
            if (PaymentChannelManager.getInstance().isManualPreviewChannel()) {
                playerBorder.setClickable(true);
                playerBorder.setFocusable(true);
                playerBorder.setFocusableInTouchMode(false);
                progressBar.setVisibility(View.GONE);
                coverImageView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
            } else {
                // Autoplay path: the frame stays unclickable until the prepared callback runs, and
                // the spinner shows while the video loads.
                playerBorder.setClickable(false);
                playButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The player callbacks reach the activity only through a weak reference
                final WeakReference<YogaProgramPreviewActivity> reference = new WeakReference<YogaProgramPreviewActivity>(this);

                if(useAndroidPlayer) {
                    // Prepared and completion callbacks post through ThreadUtils and check the
                    // activity is still alive before touching views.
                    androidVideoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(android.media.MediaPlayer mediaPlayer) {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    YogaProgramPreviewActivity presenter = reference.get();
                                    // A collected or finishing activity ignores the late callback.
                                    if (presenter == null || presenter.isFinishing()) return;
                                    presenter.progressBar.setVisibility(View.GONE);
                                    // INVISIBLE rather than GONE keeps the cover's space in the
                                    // layout.
                                    presenter.coverImageView.setVisibility(View.INVISIBLE);
                                    presenter.playImageView.setVisibility(View.GONE);
                                    presenter.playerBorder.setClickable(true);
                                    presenter.playerBorder.setFocusable(true);
                                    presenter.playerBorder.setFocusableInTouchMode(false);
                                }
                            });

                        }
                    });
                    androidVideoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(android.media.MediaPlayer mediaPlayer) {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    YogaProgramPreviewActivity presenter = reference.get();
                                    // The null check covers callbacks that arrive after onDestroy
                                    // cleared the player field.
                                    if (presenter == null || presenter.isFinishing() || presenter.androidVideoView == null) return;

                                    // Completion shows playImageView, which onResume reads as the
                                    // sign that playback ended and must not restart.
                                    presenter.playImageView.setVisibility(View.VISIBLE);
                                    presenter.androidVideoView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    androidVideoView.setVideoURI(Uri.parse(program.getPreviewUrl()));
                    androidVideoView.start();
                }
                else {
                    // Same prepared and completion flow as above, for the ijkplayer view.
                    ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mediaPlayer) {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    YogaProgramPreviewActivity presenter =  reference.get();
                                    if (presenter == null || presenter.isFinishing()) return;
                                    presenter.progressBar.setVisibility(View.GONE);
                                    presenter.coverImageView.setVisibility(View.INVISIBLE);
                                    presenter.playImageView.setVisibility(View.GONE);
                                    presenter.playerBorder.setClickable(true);
                                    presenter.playerBorder.setFocusable(true);
                                    presenter.playerBorder.setFocusableInTouchMode(false);
                                }
                            });

                        }
                    });
                    ijkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    YogaProgramPreviewActivity presenter =  reference.get();
                                    if (presenter == null || presenter.isFinishing() || presenter.ijkVideoView == null) return;

                                    presenter.playImageView.setVisibility(View.VISIBLE);
                                    presenter.ijkVideoView.setVisibility(View.GONE);
                                }
                            });

                        }
                    });
                    ijkVideoView.setVideoURI(Uri.parse(program.getPreviewUrl()));
                    ijkVideoView.start();

                }
            }
        } else {
            if(useAndroidPlayer) {
                androidVideoView.setVisibility(View.GONE);
            }
            else
            {
                ijkVideoView.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }

        // The detail is passed to updateProgramDetail before its items, chosen by getItemsByMode,
        // replace the adapter list.
        if (programDetail != null) {
            DataManager.getInstance().updateProgramDetail(programDetail, false);
            adapter.setItems(ProgramDetail.getItemsByMode(programDetail));
            adapter.notifyDataSetChanged();

            TextView videoCount = (TextView)findViewById(ViewIds.video_count);
            // The count comes from the adapter after the refresh; for 21 lessons it reads 课程共21节.
            videoCount.setText("课程共" + adapter.getItemCount() +"节");
        }
    }

    /**
     * Back first closes an open popup, ignoring any error from dismiss and clearing the field
     * either way, so only a later back leaves the screen. After a deep-link entry the main screen
     * is opened before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
            finally {
                popupWindow = null;
            }
        } else {
            if (fromDeepLink) {
                ActivityNavigator.openMainActivity(this);
            }
            super.onBackPressed();
        }
    }

    /**
     * Each resume re-checks membership: a user who is now a member is sent on through
     * openProgramPreviewWithUri with the same id and URI, and this screen closes. A logged-in user
     * on a free program goes to the detail screen instead. Otherwise playback is resumed or
     * rebuilt and focus returns to the payment button.
     */
    @Override
    protected void onResume() {
            super.onResume();
        if (AppConfig.getInstance().isVip() || MemberPayHelper.isDeadlineValid()) {
            Uri data = this.getIntent().getData();
            getActivity();
            ActivityNavigator.openProgramPreviewWithUri(this, this.programId, data);
            finish();
        } else {
            if (isFreeProgram && AppConfig.getInstance().isLoggedIn()) {
                getActivity();
                ActivityNavigator.openProgramDetail(this, programId);
                finish();
                return;
            }
            // playImageView is GONE while a preview has not completed; a player stopped by
            // pausePlayback is rebuilt via refreshUi, while one never stopped is started only if
            // allowPlayback still holds.
            if(playImageView.getVisibility() == View.GONE) {
                if (pausedByUser) {
                    refreshUi();
                } else if (allowPlayback) {
                    if(useAndroidPlayer) {
                        if (androidVideoView != null) {
                            androidVideoView.start();
                        }
                    } else {
                        if(ijkVideoView != null) {
                            ijkVideoView.start();
                        }
                    }
                }
            }

            clearItemFocus();
            gridView.clearFocus();
            payMemberButton.requestFocus();
        }
    }
    /**
     * Opens the description screen only when the short description is non-empty; playback stops
     * first either way.
     */
    public void onMoreInfoClick(View v){
        if (this.program != null) {
            pausePlayback();
            String title = this.program.getTitle();
            String desc = this.program.getDescSimple();
            if (!TextUtils.isEmpty(desc)) {
                ActivityNavigator.openProgramDescription(this, title, desc);
            }
        }
    }
    /**
     * Free programs send the user to login, and a logged-in return then makes onResume open the
     * detail screen; paid programs record the click source in extraParams and open the membership
     * payment screen.
     */
    public void onPaymemberClick(View v) {
        pausePlayback();

        if (isFreeProgram) {
            ClickTracker.track("1__1300_0");
            if(PaymentChannelManager.getInstance().isDirectLoginChannel()) {
                ActivityNavigator.openLogin(this);
            }
            else {
                ActivityNavigator.openLogin(this);
            }
        } else {
            extraParams.put("click", "PaymentButton");
            ClickTracker.track("0__2600_3");
            ActivityNavigator.startPayMemberActivity(this, extraParams);
        }
    }

    public void onVideoReviewClick(View v) {
        // Opens the preview URL in the full player, the same target as clicking the player frame.
        ActivityNavigator.openVideoUrl(this, program.getPreviewUrl(), true, true);
    }

    @Override
    public void onNotification(String eventName, Object extra) {
        if (eventName.equals("NOTIFICATION_TRAIN_RECOVERY")) {
            // A training-recovery event rebuilds programDetail from the cache and refreshes,
            // posted through ThreadUtils like the other callbacks.
            ThreadUtils.post(new Runnable() { public void run() { ensureProgramDetail(); refreshUi(); }});
        }
    }

    /**
     * Shared by every lesson card; a tap stops the preview and opens the payment screen tagged as
     * an item click.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pausePlayback();

            clearItemFocus();

            extraParams.put("click", "ProgramItem");
            ActivityNavigator.startPayMemberActivity(YogaProgramPreviewActivity.this, extraParams);
        }
    };
}
