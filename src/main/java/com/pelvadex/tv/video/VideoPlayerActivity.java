/*
 * Plays one video in landscape on a TV remote. It extends a core player activity and adds D-pad
 * seeking, a settings overlay and a timed image paster. loadVideo decides what to play: a preview
 * URI taken from the intent data, or a VideoBean found in this order: the intent's JSON extra, the
 * program/daily ids, then a network query by the first numeric "id" query parameter of the data
 * URI. initPlayback then hands the bean to setupVideoSource. A paster arrives as JSON through
 * NotificationCenter and is shown two seconds after onPrepared2. Completion saves the training
 * record, sets result 12 and finishes, and finish itself marks the video finished when progress
 * exceeds 90.
 */
package com.pelvadex.tv.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.AppTypes;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.ProgramPasterBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.record.ProgramRecord;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.manager.device.DeviceManager;
import com.talrizo.core.manager.program.ProgramManager;
import com.talrizo.core.manager.stat.StatManager;
import com.talrizo.core.manager.user.UserManager;
import com.talrizo.core.manager.video.VideoManager;
import com.talrizo.core.manager.visit.VisitManager;
import com.talrizo.core.module.video.VideoUrlUtil;
import com.talrizo.core.net.request.NetCallbacks;
import com.talrizo.core.net.request.NetRequest;
import com.talrizo.core.net.request.NetResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.DpadUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.ToastUtil;
import com.pelvadex.tv.R;
import com.pelvadex.tv.app.AccountManager;
import com.pelvadex.tv.app.AppHelper;
import com.pelvadex.tv.app.Navigator;
import com.pelvadex.tv.module.billing.pay.PayChecker;
import com.pelvadex.tv.video.setting.VideoSettingFragment;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/**
 * Implements NotificationCenter.Listener to receive paster JSON, and VideoSettingFragment.Listener
 * so that onSetupComplete can close the settings overlay and resume playback.
 */
public class VideoPlayerActivity extends com.talrizo.core.module.video.VideoPlayerActivity implements NotificationCenter.Listener, VideoSettingFragment.Listener {

    /**
     * Stays null in preview mode. Otherwise loadVideo sets it, either at once or from a network
     * callback, before initPlayback and setupVideoSource read it; those two methods dereference it
     * without a null check.
     */
    private VideoBean videoBean;

    /**
     * Captured once in loadVideo; showProgramPaster sizes the paster image from the shorter of the
     * two.
     */
    private int screenWidth, screenHeight;
    private ViewGroup pasterContainer;
    /**
     * Set by onNotification and read by onPrepared2, showProgramPaster and the auto-hide task. A
     * running task cancels itself on any tick where this is null.
     */
    private ProgramPasterBean programPaster;
    /**
     * Holds the single pending auto-hide task. It is cancelled and replaced each time a paster is
     * shown, and cancelled when back is pressed.
     */
    private TimerTask pasterTimer;

    /**
     * Read from the KEY_B_VIDEO_PREVIEW extra. Together with isPaid, it decides whether
     * savePlaybackRecord opens the preview-end screen.
     */
    private boolean previewMode = false;
    private boolean isPaid = false;

    /**
     * Set only while resolving a video from the data URI. When set, backing out first calls
     * Navigator.backFromExternalLink and then the default back handling.
     */
    private boolean fromExternalLink = false;

    /**
     * Reports the play with the owning program's id as a string. For example, a video inside
     * program 42 gives "42". It gives null when there is no bean or no program contains the video.
     * On the network-fetch path videoBean is still null when this runs, so null is reported.
     */
    private void recordPlayStart(){
        String dp;
        if(videoBean != null) {
            int videoId = videoBean.getId();
            ProgramBean p = ProgramManager.getInstance().getProgramByVideo(videoId);
            if(p != null) {
                int programId = p.getId();
                dp = programId + "";
            }else {
                dp = null;
            }
        }else {
            dp = null;
        }
        StatManager.getInstance().recordProgramPlay(getContext(), dp);
        VisitManager.getInstance().record(this, null);
    }

    /**
     * Must run on the UI thread; the fetch path posts it there. It clears the program record's
     * state only when the intent carries a program id above 0, then loads the video source.
     */
    private void initPlayback(){

        videoControl.setTitle(videoBean.getTitle());

        findViewById(R.id.back).setVisibility(View.GONE);

        int programId = getIntentProgramId();
        if(programId > 0){
            ProgramRecord v = ProgramManager.getInstance().getProgramRecord(programId);

            ProgramManager.getInstance().updateRecordState(v, false);
        }

        setupVideoSource();
    }

    /**
     * Runs in three stages: refresh the program, complete the daily according to the record mode,
     * then upload completion. Each try block ignores its exception, so a failure in one stage does
     * not stop the next stage or the finish that follows in onPlayCompleted.
     */
    private void savePlaybackRecord(){

        Navigator.init(getApplicationContext());

        int programId = getIntentProgramId();
        int dailyId = getIntentDailyId();


        ProgramBean p = ProgramManager.getInstance().getProgram(programId);
        if(p != null){
            ProgramManager.getInstance().refreshProgram(p);
        }

        //记录训练记录
        if(p != null){
            ProgramRecord v = ProgramManager.getInstance().getProgramRecord(programId);
            if(v != null){
                try {
                    // Modes 0 and 1 complete a normal daily, and mode 2 completes a smart daily.
                    // Any other mode records nothing here.
                    if(v.getMode() == 1 || v.getMode() == 0) {
                        ProgramManager.getInstance().finishDaily(getContext(), v, dailyId);
                    }else if(v.getMode() == 2) {
                        ProgramManager.getInstance().finishSmartDaily(getContext(), v, dailyId);
                    }
                } catch (Exception e) {
                }
            }
        }

        try {
            // Uploads a daily completion when the program is known. Otherwise it uploads a
            // completion for the bare video.
            if(p != null) {
                ProgramManager.getInstance().uploadDailyFinished(getApplicationContext(), p.getId(), dailyId, null, null);
            }else{
                ProgramManager.getInstance().uploadVideoFinished(getContext(), getVideoBean().getId(), null, null);
            }
        } catch (Exception e) {
        }
        // For example, previewMode true with isPaid false opens the preview-end screen. A paid
        // user sees nothing extra.
        if(previewMode && !isPaid){
            Navigator.showPreviewEnd(getBaseActivity());
        }
    }

    /**
     * True only when some fragment fills the foreground container and is visible. onKeyDown uses
     * this to decide whether keys belong to the overlay.
     */
    private boolean isForegroundFragmentVisible() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Reuses an existing VideoSettingFragment by showing it. Otherwise it replaces whatever the
     * container holds with a new one, so at most one settings fragment sits there.
     */
    private void showForegroundFragment(){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
                if(fragment instanceof VideoSettingFragment) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(fragment).commit();
                }else {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.foreground, new VideoSettingFragment()).commit();
                }
            }
        });
    }

    /**
     * Only a VideoSettingFragment is hidden; any other fragment in the container is left as it is.
     */
    private void hideForegroundFragment(){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
                if(fragment instanceof VideoSettingFragment) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(fragment).commit();
                }
            }
        });
    }

    /**
     * Replaces any earlier paster view in the container. The image height is one fifth of the
     * shorter screen side, for example 1920x1080 gives 216 px, and the width wraps. Auto-hide
     * starts at once if the image is already loaded. Otherwise it starts when the load listener
     * fires, whether or not the load succeeded.
     */
    private void showProgramPaster(){
        if(programPaster != null) {
            View pasterView = View.inflate(getContext(), R.layout.video_player_program_paster, null);
            pasterContainer.removeAllViews();
            pasterContainer.addView(pasterView);
            LazyLoadingImageView img = (LazyLoadingImageView)pasterView.findViewById(R.id.paster_img);
            int minLen = Math.min(screenWidth, screenHeight);
            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, minLen/5));
            img.loadImage(programPaster.getPhoto(), "");
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if(img.isImageLoaded()){
                startPasterAutoHide();
            }else{
                img.setImageGotListener(new LazyLoadingImageView.ImageGotListener() {
                    @Override
                    public void onImageGot(LazyLoadingImageView iv, boolean success, String imageUrl) {
                        startPasterAutoHide();
                    }
                });
            }
        }
    }

    /**
     * Fades the container in over 500 ms, cancels any earlier timer, then polls every 1000 ms
     * starting at once. Because it polls once a second, a 5-second paster starts fading out on the
     * first tick after 5000 ms, around the 6-second mark.
     */
    private void startPasterAutoHide(){

        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                pasterContainer.setAlpha(0);
                pasterContainer.animate().alpha(1).setDuration(500).start();
            }
        });

        if(pasterTimer != null) {
            pasterTimer.cancel();
        }

        // fades the paster out once its duration (in seconds) has passed
        pasterTimer = new TimerTask() {

            // Captured when the task is constructed, so the countdown starts with the fade-in, not
            // with the first tick.
            long startTime = System.currentTimeMillis();

            @Override
            public void run() {
                if (programPaster == null) {
                    cancel();
                } else {
                    // The duration is in seconds, so it is scaled to milliseconds before comparing
                    // with the elapsed time.
                    if (System.currentTimeMillis() - startTime > programPaster.getDuration() * 1000) {
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                pasterContainer.animate().alpha(0).setDuration(500).start();
                            }
                        });
                        cancel();
                    }
                }

            }
        };
        TimerUtil.schedule(pasterTimer, 0, 1000);
    }

    /**
     * Scans the program's daily list for the matching daily id and returns that daily's video. It
     * returns null when the program, its list or a match is missing.
     */
    private VideoBean findDailyVideo(int programId, int dailyId) {
        ProgramBean program = ProgramManager.getInstance().getProgram(programId);
        if(program != null && program.getProgramDailyList() != null){
            for(ProgramDailyBean pd : program.getProgramDailyList()){
                if(pd.getId()==dailyId){
                    return VideoManager.getInstance().getVideo(pd.getVideoId());
                }
            }
        }
        return null;
    }


    /**
     * Both ids default to -1 when the extra is absent, and callers pass that value on unchanged.
     */
    int getIntentProgramId(){
        return getIntent().getIntExtra("KEY_I_PROGRAM_ID", -1);
    }

    int getIntentDailyId(){
        return getIntent().getIntExtra("KEY_I_DAILY_ID", -1);
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /**
     * Saves the current position before switching URIs and seeks back to it afterwards, so a
     * repeat call resumes at the same point. Source 0 uses the HD URL when the user prefers HD and
     * it is not blank. Source 1 cannot be played and closes the player. Any other source uses the
     * Android-specific URL, or the general one when that is empty, converted by
     * VideoUrlUtil.toPlayUrl. Any exception finishes the activity.
     */
    public void setupVideoSource() {

        try {

            int position = videoView.getCurrentPosition();

            if(videoBean.getSource()==0) {
                if (UserManager.getInstance().isHdPreferred() && videoBean.getHdUrl() != null && videoBean.getHdUrl().trim().length()>0) {
                    videoView.setVideoURI(Uri.parse(videoBean.getHdUrl()));
                } else {
                    videoView.setVideoURI(Uri.parse(videoBean.getUrl()));
                }
            }else if(videoBean.getSource()==1){
                ToastUtil.showToast(getActivityContext(), "不能播放该视频，请升级版本");
                finish();
            }else {
                String android = videoBean.getQiniuAndroid();
                String qiniuImg = TextUtils.isEmpty(android) ? videoBean.getQiniuUrl() : android;
                videoView.setVideoURI(Uri.parse(VideoUrlUtil.toPlayUrl(qiniuImg)));
            }

            videoView.seekTo(position);

            EventLogger.log("0__2300_7");
        }catch(Exception e){
            finish();
        }
    }

    /**
     * Runs on the UI thread: it hides the overlay and the controls, then resumes playback.
     */
    @Override
    public void onSetupComplete() {
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                hideForegroundFragment();
                videoControl.hide(true);
                videoControl.start();
            }
        });
    }

    /**
     * Only the paster notification with a String payload is parsed. The paster is stored here and
     * displayed later, by onPrepared2.
     */
    @Override
    public void onNotification(String notificationName, Object object) {
        if("NOTIFICATION_SHOW_PROGRAM_PASTER".equals(notificationName) && object instanceof String){
            this.programPaster = JsonUtil.fromJson((String)object, ProgramPasterBean.class);
        }
    }

    /**
     * Consumes back-key down events by calling onBackPressed directly, so the layered back
     * handling runs before onKeyDown sees the key. Back key-up events go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean r;
        if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            onBackPressed();
            r = true;
        }else{
            r = super.dispatchKeyEvent(event);
        }
        return r;
    }

    @Override
    protected void onBaseSetup(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Every exit path passes through here, including error paths. Progress must exceed 90: 91
     * marks the video finished and posts the finish notification, while 90 does not.
     */
    @Override
    public void finish() {

        int programId = getIntentProgramId();
        int dailyId = getIntentDailyId();

        if(videoControl.getProgress() > 90) {

            EventLogger.log("0__2300_8");

            if (videoBean != null) {
                ProgramManager.getInstance().markVideoFinished(this, videoBean.getId());
            }
            NotificationCenter.getInstance().postNotification("NOTIFICATION_VIDEO_PLAY_FINISH", null);
        }

        super.finish();
    }

    @Override
    protected void initAppContext() {
        Navigator.init(getApplicationContext());
    }

    /**
     * Reads the screen size and the paster container, and registers for paster notifications,
     * before any branch can start playback. This way a paster received during loading is stored
     * before onPrepared2 looks for it.
     */
    @Override
    protected void loadVideo() {

        AppHelper.onPlayerOpened();

        final Resources resources = getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;

        pasterContainer = (ViewGroup)findViewById(R.id.program_paster);

        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SHOW_PROGRAM_PASTER");

        previewMode = getIntent().getBooleanExtra("KEY_B_VIDEO_PREVIEW", false);
        isPaid = PayChecker.isPaid();

        // Preview plays the intent's data URI directly. There is no VideoBean, no play-start
        // record and no initPlayback.
        if(previewMode){

            Uri data = getIntent().getData();


            videoView.setVideoURI(data);

            int position = videoView.getCurrentPosition();

            videoView.seekTo(position);

        }else {

            // Lookup order: JSON extra first, then the program/daily ids, then the id in the data
            // URI.
            videoBean = getVideoBeanExtra();
            if (videoBean == null) {
                int p = getIntentProgramId();
                int d = getIntentDailyId();
                videoBean = findDailyVideo(p, d);
            }

            if (videoBean == null) {
                Uri data = getIntent().getData();
                int tmpId = -1;
                if (data != null) {
                    // first "id" query parameter that parses as a number
                    List<String> idSList = data.getQueryParameters("id");
                    // Values that are not numbers are skipped; for example, ?id=abc&id=15 yields
                    // 15. If no value parses, tmpId stays -1 and the activity finishes.
                    if (idSList != null) {
                        for (int i = 0; i < idSList.size(); i++) {
                            try {
                                tmpId = Integer.parseInt(idSList.get(i));
                                break;
                            } catch (Exception e) {
                            }
                        }
                    }

                    boolean isLogin = AccountManager.getInstance().isLoggedIn();

                    // Needs four conditions together: an app type other than NAMES[3], no login,
                    // and the given scheme and host.
                    if(!AppInfo.getInstance().getAppType().equals(AppTypes.NAMES[3]) && !isLogin && "talrizo".equals(data.getScheme()) && "com.talrizo.tv".equals(data.getHost())){
                        fromExternalLink = true;
                    }
                }
                if (tmpId == -1) {
                    finish();
                } else {
                    showLoading();

                    recordPlayStart();

                    // Calls onBaseEvent before checking the result. On success it takes the first
                    // returned video and posts initPlayback to the UI thread, because this
                    // callback may run on another thread. Failure shows the error and finishes.
                    VideoManager.getInstance().queryVideos(getContext(), Arrays.asList(tmpId), new NetCallbacks.Callback<VideoListResponse>() {
                        @Override
                        public void onResult(NetRequest request, NetResponse response, VideoListResponse resp) {
                            onBaseEvent();
                            if(ResponseBean.isSuccess(resp) && resp.getVideos() != null && resp.getVideos().size() > 0){
                                videoBean = resp.getVideos().get(0);

                                runOnUiThread(new Runnable(){
                                    @Override
                                    public void run(){
                                        initPlayback();
                                    }
                                });

                            }else{
                                ToastUtil.showResponseError(getContext(), resp);
                                finish();
                            }
                        }
                    });
                }
            } else {

                recordPlayStart();

                initPlayback();
            }
        }
    }

    /**
     * Cancels the paster timer, then removes one layer per press: a shown settings fragment first,
     * then visible controls. With neither showing, progress of 90 or more completes playback, for
     * example 95 saves the record. Lower progress leaves the player.
     */
    @Override
    public void onBackPressed() {

        if(pasterTimer != null){
            pasterTimer.cancel();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.foreground);
        if(fragment instanceof VideoSettingFragment && !fragment.isHidden()){
            hideForegroundFragment();
        }else if(videoControl.isShowing()) {
            videoControl.hide(true);
        }else{
            if(videoControl.getProgress()>=90){
                onPlayCompleted();
            }else{
                if(fromExternalLink){
                    Navigator.backFromExternalLink(getBaseActivity());
                }
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the controls are hidden, the first center, left or right press only shows them; a
        // later press then acts on playback.
        boolean r = false;

        // While settings is visible, keys other than menu get default handling so focus can move
        // inside the fragment.
        if(isForegroundFragmentVisible() && keyCode != KeyEvent.KEYCODE_MENU){
           return super.onKeyDown(keyCode, event);
        }else if(event.getAction() == KeyEvent.ACTION_DOWN){

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                DpadUtil.onDpadUp(this);
                r = true;
            }

            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                DpadUtil.onDpadDown(this);
                r = true;
            }

            else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if(!videoControl.isShowing()){
                    videoControl.show(true, true);
                }else{
                    videoControl.show(true, true);
                    if(videoControl.isPlaying()){
                        videoControl.pause();
                    }else{
                        videoControl.start();
                    }
                }
                r = true;
            }

            else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if(!videoControl.isShowing()){
                    videoControl.show(true, true);
                }else{
                    videoControl.show(true, true);
                    if(videoView.canSeekBackward()){

                    }
                    // The step is 2% of the duration with a 5000 ms floor. For example, 600000 ms
                    // gives 12000, and 180000 ms gives 3600, raised to 5000. The target is clamped
                    // at 0.
                    int duration = videoView.getDuration();
                    if(duration > 0){
                        int dt = (int)(duration*0.02);
                        if(dt < 5000){
                            dt = 5000;
                        }
                        int currentPosition = videoView.getCurrentPosition();
                        int tmpPosition = currentPosition - dt;
                        int position = tmpPosition < 0 ? 0 : tmpPosition;

                        videoView.seekTo(position);
                    }
                }
                r = true;
            }

            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                if(!videoControl.isShowing()){
                    videoControl.show(true, true);
                }else{
                    videoControl.show(true, true);
                    if(videoView.canSeekForward()){
                        int duration = videoView.getDuration();
                        if(duration > 0){
                            // Uses the same step as seeking backward. A target past the end
                            // becomes duration minus 2000: at 595000 of 600000 the target 607000
                            // becomes 598000.
                            int dt = (int)(duration*0.02);
                            if(dt < 5000){
                                dt = 5000;
                            }
                            int currentPosition = videoView.getCurrentPosition();
                            int tmpPosition = currentPosition + dt;
                            int position = tmpPosition < duration ? tmpPosition : duration-2000;

                            videoView.seekTo(position);
                        }
                    }
                }

                r = true;
            }
            else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Menu toggles the settings overlay. Opening it shows the controls, and closing it
                // hides them.
                if(isForegroundFragmentVisible()){
                    hideForegroundFragment();
                    videoControl.hide(true);
                }else{
                    videoControl.show(true, false);
                    showForegroundFragment();
                }
                r = true;
            }

        }

        // Unhandled keys, and key actions other than down, fall back to the default handling.
        if(!r){
            r = super.onKeyDown(keyCode, event);
        }

        return r;
    }

    /**
     * Each time the activity starts, it refreshes a logged-in user or otherwise syncs the device.
     */
    @Override
    protected void onStart() {

        super.onStart();

        if(UserManager.getInstance().isLoggedIn()){
            UserManager.getInstance().refreshUser(getContext(), null);
        }else{
            DeviceManager.getInstance().sync((Context) this, (NetCallbacks.Callback) null);
        }
    }

    /**
     * A paster that has already arrived is shown 2 seconds after the player is prepared, posted
     * through the container view.
     */
    @Override
    public void onPrepared2() {
        super.onPrepared2();

        if(programPaster != null){
            pasterContainer.postDelayed(new Runnable(){
                @Override
                public void run(){
                    showProgramPaster();
                }
            }, 2000);
        }
    }

    /**
     * Marks the daily as started using the intent ids, which may be -1. Any exception is ignored
     * so playback goes on.
     */
    @Override
    public void onPlayStarted() {
        super.onPlayStarted();

        try {
            ProgramManager.getInstance().startDaily(getApplicationContext(), getIntentProgramId(), getIntentDailyId());
        } catch (Exception e) {

        }
    }

    /**
     * Saves the record, sets result code 12, and then finish applies its own progress check.
     */
    @Override
    public void onPlayCompleted() {
        savePlaybackRecord();
        setResult(12);
        finish();
    }


    /**
     * Null in preview mode, and on the fetch path until the query returns.
     */
    public VideoBean getVideoBean() {
        return videoBean;
    }

    /**
     * Parses the KEY_O_VIDEO_BEAN JSON extra, and returns null when that extra is missing or
     * empty.
     */
    VideoBean getVideoBeanExtra(){
        String key = getIntent().getStringExtra("KEY_O_VIDEO_BEAN");
        return TextUtils.isEmpty(key) ? null : JsonUtil.fromJson(key, VideoBean.class);
    }
}
