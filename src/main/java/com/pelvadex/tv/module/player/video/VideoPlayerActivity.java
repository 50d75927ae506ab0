/*
 * Plays a training or single video on a TV screen, with optional ads before and after it and a
 * timed paster overlay. loadVideo decides the source. A preview plays the intent URI directly.
 * Otherwise the video comes from intent JSON, a program daily, or a server query by deep-link id,
 * then goes through showPreAdv or setupPlayback into loadVideoSource. One foreground fragment slot
 * holds the pre-ad, after-ad or settings fragment, and key, touch and back handling all inspect
 * it. When playback completes, onFinished reports the training, may open the after-ad activity,
 * and finish() may open check-in.
 */
package com.pelvadex.tv.module.player.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.core.base.bean.Advert;
import app.core.base.model.CdnInfo;
import app.core.base.bean.ProgramDaily;
import shared.core.base.bean.ProgramPaster;
import shared.core.base.model.Program;
import app.core.base.bean.Video;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.bean.response.TrainingFinishResponse;
import app.core.base.bean.response.VideoQueryResponse;
import shared.core.base.cloud.url.QiniuUrlHelper;
import shared.core.base.error.ApiError;
import app.core.base.logic.adv.AdvManager;
import app.config.AppConfig;
import app.config.SystemConfigManager;
import shared.core.base.manager.payment.PaymentManager;
import shared.core.base.manager.program.DataManager;
import app.core.base.manager.video.CdnManager;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.res.anim.AnimRes;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.AppConstants;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.UrlUtils;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;
import com.pelvadex.tv.module.player.url.VideoPlayerUrlActivity;
import com.pelvadex.tv.module.player.video.setting.VideoSettingFragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Extends the URL player with ads, settings and completion reporting. The inherited
 * forceSystemPlayer flag doubles as the preview flag.
 */
public class VideoPlayerActivity extends VideoPlayerUrlActivity implements VideoSettingFragment.OnSettingChangedListener, NotificationCenter.OnEventListener, AdvPreFragment.AdvFinishListener, AdvAfterFragment.AdvFinishListener {
   /**
    * Created in loadVideo and set to null in onDestroy; onTouchEvent checks for null before using
    * it.
    */
   private GestureDetector gestureDetector;
   private ViewGroup pasterContainer;
   /**
    * Only read in preview mode, where completion opens the member payment screen.
    */
   private boolean gotoPayment = false;
   private int screenWidth;
   private int screenHeight;
   /**
    * The current paster fade-out timer; it is replaced on each start and cancelled on back and
    * destroy.
    */
   private PeriodicTask pasterTimer;
   /**
    * Set from a NOTIFICATION_SHOW_PROGRAM_PASTER payload and shown after the video is prepared.
    */
   private ProgramPaster programPaster;
   private Video video;
   /**
    * The after-video ad, fetched in setupPlayback outside preview and sent as JSON to the after-ad
    * activity. onBackPressed clears it while the after-ad is showing.
    */
   private Advert advertisement;
   /**
    * The training id returned by a successful finish report; it is passed to check-in in finish().
    */
   private long trainingId;
   /**
    * True only when the deep link matched the app's own scheme and host; back then returns to the
    * main activity.
    */
   private boolean fromExternalLink = false;

   /**
    * Looks up the program, finds the daily with the given id and asks CdnManager for its video.
    * Returns null if the program, its daily list or a matching daily is missing.
    */
   private Video findDailyVideo(int programId, int dailyId) {
      Program program = DataManager.getInstance().getProgram(programId);
      if (program != null && program.getProgramDailyList() != null) {
         for (ProgramDaily daily : program.getProgramDailyList()) {
            if (daily.getId() == dailyId) {
               return CdnManager.getInstance().getVideo(daily.getVideoId());
            }
         }
      }

      return null;
   }

   /**
    * Hides the settings fragment with a fade and keeps it in the slot, so showSettings can show
    * the same instance again.
    */
   private void hideSettings() {
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Fragment fragment = VideoPlayerActivity.this.getSupportFragmentManager().findFragmentById(ViewIds.foreground);
            if (fragment instanceof VideoSettingFragment) {
               VideoPlayerActivity.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(fragment).commit();
            }

         }
      });
   }

   /**
    * True only while an AdvAfterFragment sits in the foreground slot and is visible; a hidden or
    * detached one does not count.
    */
   private boolean isAfterAdvShowing() {
      boolean showing;
      if (this.getSupportFragmentManager().findFragmentById(ViewIds.foreground) instanceof AdvAfterFragment && this.getSupportFragmentManager().findFragmentById(ViewIds.foreground).isVisible()) {
         showing = true;
      } else {
         showing = false;
      }

      return showing;
   }

   /**
    * Same test as isAfterAdvShowing, for the pre-video ad fragment.
    */
   private boolean isPreAdvShowing() {
      boolean showing;
      if (this.getSupportFragmentManager().findFragmentById(ViewIds.foreground) instanceof AdvPreFragment && this.getSupportFragmentManager().findFragmentById(ViewIds.foreground).isVisible()) {
         showing = true;
      } else {
         showing = false;
      }

      return showing;
   }

   /**
    * The video is stopped, shrunk to 0x0 and set GONE before the after-ad activity starts, so
    * nothing keeps playing or drawing behind it.
    */
   private void openAdvAfterActivity() {
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            VideoPlayerActivity.this.videoView.stop();
            VideoPlayerActivity.this.videoView.getLayoutParams().width = 0;
            VideoPlayerActivity.this.videoView.getLayoutParams().height = 0;
            VideoPlayerActivity.this.videoView.requestLayout();
            VideoPlayerActivity.this.videoView.setVisibility(View.GONE);
            Intent intent = new Intent(VideoPlayerActivity.this, AdvAfterActivity.class);
            // The after-ad activity reads the ad under this key.
            intent.putExtra("KEY_O_ADVERMENTS", JsonUtils.toJson(VideoPlayerActivity.this.advertisement));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VideoPlayerActivity.this.startActivity(intent);
         }
      });
   }

   /**
    * Reports completion to the server, and every outcome reaches the listener. A program video
    * finishes its daily, and anything else finishes as a single video. The program's cached data
    * is cleared before the report. A thrown exception is turned into a listener call with an empty
    * ApiError and a null result.
    */
   private void playFinish(HttpExecutor.ActionListener<TrainingFinishResponse> listener) {
      // App data is initialised here because the report may run after the activity has been
      // recreated.
      ActivityNavigator.initAppData(this.getApplicationContext());
      int programId = this.getProgramId();
      int dailyId = this.getDailyId();
      Program program = DataManager.getInstance().getProgram(programId);
      if (program != null) {
         DataManager.getInstance().clearProgram(program);
      }

      try {
         if (program != null) {
            DataManager.getInstance().finishProgramDaily(this.getApplicationContext(), program.getId(), dailyId, null, null, listener);
         } else {
            // getVideo() may be null on this path; that throws into the catch below, which still
            // notifies the listener.
            DataManager.getInstance().finishSingleVideo(this.getContext(), this.getVideo().getId(), null, null, listener);
         }
      } catch (Exception e) {
         if (listener != null) {
            listener.actionFinished(null, new ApiError(), null);
         }
      }

   }

   /**
    * Uses commitAllowingStateLoss because the ad can finish after the activity's state has been
    * saved.
    */
   private void removePreAdv() {
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Fragment fragment = VideoPlayerActivity.this.getSupportFragmentManager().findFragmentById(ViewIds.foreground);
            if (fragment instanceof AdvPreFragment) {
               VideoPlayerActivity.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(AnimRes.fade_in, AnimRes.fade_out).remove(fragment).commitAllowingStateLoss();
            }

         }
      });
   }

   /**
    * Sends the program id as a decimal string when the video belongs to a program, for example
    * "12". Otherwise it sends null, which also covers a missing video.
    */
   private void reportPlayStart() {
      String programId = null;
      if (this.video != null) {
         Program program = DataManager.getInstance().getProgramByVideo(this.video.getId());
         if (program != null) {
            programId = "" + program.getId();
         }
      }

      AdvManager.getInstance().reportVideoPlay(this.getContext(), programId);
   }

   /**
    * The common start of playback after the pre-ad step. It sets the title, hides the back button,
    * applies the program's display settings, loads the source and fetches the after-ad.
    */
   private void setupPlayback() {
      String title;
      if (this.video != null) {
         title = this.video.getTitle();
      } else {
         title = null;
      }

      this.videoControl.setTitle(title);
      this.findViewById(ViewIds.back).setVisibility(View.GONE);
      int programId = this.getProgramId();
      // getProgramId defaults to -1, so videos opened without a program skip the display settings.
      if (programId > 0) {
         DataManager.getInstance().applyProgramDisplay(DataManager.getInstance().getProgramDisplay(programId), false);
      }

      this.loadVideoSource();
      // Preview never gets an after-video ad, so onFinished in preview goes straight to payment or
      // finish.
      if (!this.isPreview()) {
         this.advertisement = AdvManager.getInstance().getAfterAdvert();
      }

   }

   /**
    * Reads the pre-ad on the UI thread. An ad that has neither a video URL nor an image URL counts
    * as no ad, and playback starts at once.
    */
   private void showPreAdv() {
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Advert advert = AdvManager.getInstance().getPreAdvert();
            if (advert == null || TextUtils.isEmpty(advert.getVideoUrl()) && TextUtils.isEmpty(advert.getImageUrl())) {
               VideoPlayerActivity.this.setupPlayback();
            } else {
               // The ad fragment calls onAdvFinished when it ends, and that path resumes playback.
               VideoPlayerActivity.this.getSupportFragmentManager().beginTransaction().replace(ViewIds.foreground, AdvPreFragment.newInstance(advert)).commitAllowingStateLoss();
            }

         }
      });
   }

   /**
    * The paster is one fifth of the shorter screen side tall, e.g. 1920x1080 gives 216 px. Its
    * width is wrap content. The timer starts only once the image is there, so the display
    * time counts from when it is visible.
    */
   private void showProgramPaster() {
      if (this.programPaster != null) {
         View pasterView = View.inflate(this.getContext(), LayoutIds.video_player_program_paster, null);
         this.pasterContainer.removeAllViews();
         this.pasterContainer.addView(pasterView);
         LazyLoadingImageView pasterImage = (LazyLoadingImageView) pasterView.findViewById(ViewIds.paster_img);
         int minSide = Math.min(this.screenWidth, this.screenHeight);
         // Integer division, e.g. a 1280x720 screen gives 720 / 5 = 144 px.
         pasterImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, minSide / 5));
         pasterImage.setImageWithSize(this.programPaster.getPhoto(), "");
         pasterImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         if (pasterImage.isLoaded()) {
            this.startPasterTimer();
         } else {
            // The listener fires whether or not the load succeeded, because the loaded flag is
            // ignored.
            pasterImage.setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
               @Override
               public void onImageLoaded(LazyLoadingImageView view, boolean loaded) {
                  VideoPlayerActivity.this.startPasterTimer();
               }
            });
         }
      }

   }

   private void showSettings() {
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Fragment fragment = VideoPlayerActivity.this.getSupportFragmentManager().findFragmentById(ViewIds.foreground);
            if (fragment instanceof VideoSettingFragment) {
               VideoPlayerActivity.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(fragment).commit();
            } else {
               VideoPlayerActivity.this.getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(ViewIds.foreground, new VideoSettingFragment()).commit();
            }

         }
      });
   }

   /**
    * Fades the paster in over 500 ms and starts a one-second timer that fades it out after
    * programPaster's duration. Any earlier timer is cancelled first, so only one timer drives the
    * container.
    */
   private void startPasterTimer() {
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            VideoPlayerActivity.this.pasterContainer.setAlpha(0.0F);
            VideoPlayerActivity.this.pasterContainer.animate().alpha(1.0F).setDuration(500L).start();
         }
      });
      if (this.pasterTimer != null) {
         this.pasterTimer.cancel();
      }

      // fades the paster out once its duration (in seconds) has passed
      this.pasterTimer = new PeriodicTask() {
         // Captured when the task is built, just before it is scheduled, so elapsed time counts
         // from the fade-in.
         long startTime = System.currentTimeMillis();

         @Override
         public void run() {
            // A cleared paster stops the timer without fading the container out.
            if (VideoPlayerActivity.this.programPaster == null) {
               this.cancel();
            } else {
               // Duration is in seconds and the check runs once per second. With duration 5, the
               // first tick past 5000 ms elapsed starts the fade, so the paster disappears between
               // 5 and 6 s after start.
               if (System.currentTimeMillis() - this.startTime > VideoPlayerActivity.this.programPaster.getDuration() * 1000) {
                  ThreadUtils.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        VideoPlayerActivity.this.pasterContainer.animate().alpha(0.0F).setDuration(500L).start();
                     }
                  });
                  this.cancel();
               }

            }
         }
      };
      // The first run is immediate, then it repeats every 1000 ms until cancelled.
      TaskTimer.schedule(this.pasterTimer, 0L, 1000L);
   }

   /**
    * A single tap does what MENU does. If a foreground fragment is visible it hides settings and
    * the panel, otherwise it shows both. It returns false so the tap is not consumed.
    */
   class GestureListener extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onSingleTapUp(MotionEvent event) {
         if (VideoPlayerActivity.this.isKeyHandledExternally()) {
            VideoPlayerActivity.this.hideSettings();
            VideoPlayerActivity.this.videoControl.hidePanel(true);
         } else {
            VideoPlayerActivity.this.videoControl.showPanel(true, false);
            VideoPlayerActivity.this.showSettings();
         }

         return false;
      }
   }

   /**
    * Returns the CDN CdnManager reports as current. If there is none, it matches the video URL's
    * host against every known CDN host. For example, a URL whose host equals one CDN's host
    * returns that CDN. A blank host, no match or any exception returns the null current value.
    */
   public CdnInfo findMatchingCdn() {
      CdnInfo cdn = CdnManager.getInstance().getCurrentCdn();
      Video currentVideo = this.getVideo();
      if (cdn == null && currentVideo != null) {
         try {
            String host = UrlUtils.getHost(currentVideo.getUrl());
            if (host != null && host.trim().length() > 0) {
               for (CdnInfo candidate : CdnManager.getInstance().getAllCDNs()) {
                  if (host.equals(candidate.getHost())) {
                     return candidate;
                  }
               }
            }
         } catch (Exception e) {
            // no matching CDN could be determined
         }
      }

      return cdn;
   }

   @Override
   public void finish() {
      // counts as finished once 90% has been played
      if (this.videoControl != null && this.videoControl.getProgress() >= 90) {
         ClickTracker.track("0__2300_8");
         if (this.video != null) {
            DataManager.getInstance().markVideoFinished(this.getContext(), this.video.getId());
         }

         NotificationCenter.getInstance().postNotification("NOTIFICATION_VIDEO_PLAY_FINISH", null);
      }

      // In this configuration every finish, including early exits that reach this method, opens
      // check-in. A missing video passes an empty title, -1 ids and zero time and kcal.
      if (SystemConfigManager.getInstance().isTv2AppDk()) {
         int videoId;
         String title;
         int programId;
         int time;
         int kcal;
         if (this.video != null) {
            videoId = this.video.getId();
            title = this.video.getTitle();
            time = this.video.getTime();
            kcal = this.video.getKcal();
            Program program = DataManager.getInstance().getProgramByVideo(videoId);
            if (program != null) {
               programId = program.getId();
            } else {
               programId = -1;
            }
         } else {
            title = "";
            programId = -1;
            videoId = -1;
            time = 0;
            kcal = 0;
         }

         // Called before each navigation that leaves through finish().
         this.prepareForNavigation();
         ActivityNavigator.openCheckIn(this, this.trainingId, this.fromExternalLink, title, programId, videoId, time, kcal);
      }

      super.finish();
   }

   /**
    * True while any foreground fragment is visible (settings, pre-ad or after-ad), meaning keys
    * belong to that fragment rather than to playback controls.
    */
   @Override
   protected boolean isKeyHandledExternally() {
      Fragment fragment = this.getSupportFragmentManager().findFragmentById(ViewIds.foreground);
      boolean visible;
      if (fragment != null && fragment.isVisible()) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // KEYCODE_UNKNOWN is swallowed.
      if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
         return true;
      } else {
         if (this.videoControl != null) {
            // Any real key press clears the delay before playback resumes.
            this.videoControl.setPlayVideoDelayTime(0L);
         }

         boolean handled;
         // While a pre- or after-video ad is visible, only BACK is processed here. Other keys
         // return false.
         if (!this.isPreAdvShowing() && !this.isAfterAdvShowing() || keyCode == KeyEvent.KEYCODE_BACK) {
            // MENU also enters here with settings open, so it can close them.
            if (!this.isKeyHandledExternally() || keyCode == KeyEvent.KEYCODE_MENU) {
               // MENU toggles settings and the panel. It is ignored in preview.
               if (keyCode == KeyEvent.KEYCODE_MENU) {
                  if (this.forceSystemPlayer) {
                     return true;
                  }

                  if (this.isKeyHandledExternally()) {
                     this.hideSettings();
                     this.videoControl.hidePanel(true);
                  } else {
                     this.videoControl.showPanel(true, false);
                     this.showSettings();
                  }

                  return true;
               }

               // With no overlay visible, non-MENU keys go to the base player's handling.
               return super.onKeyDown(keyCode, event);
            }

            // Reached when a fragment is visible and the key is not MENU, including BACK over an
            // ad. Only the settings fragment gets the key directly; ads fall back to the base
            // handling.
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(ViewIds.foreground);
            if (fragment instanceof VideoSettingFragment) {
               handled = ((VideoSettingFragment) fragment).dispatchKeyEvent(keyCode, event);
            } else {
               handled = super.onKeyDown(keyCode, event);
            }
         } else {
            handled = false;
         }

         return handled;
      }
   }

   @Override
   protected void initOrientation() {
      // Landscape is fixed regardless of device rotation.
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
   }

   public Video getVideo() {
      return this.video;
   }

   /**
    * Returns null when the extra is absent or empty, so loadVideo falls back to the daily lookup.
    */
   Video getVideoFromIntent() {
      String json = this.getIntent().getStringExtra("KEY_O_VIDEO_BEAN");
      if (TextUtils.isEmpty(json)) {
         return null;
      }

      return JsonUtils.fromJsonString(json, Video.class);
   }

   /**
    * Returns -1 when the extra is absent, which never matches a daily id in findDailyVideo.
    */
   int getDailyId() {
      return this.getIntent().getIntExtra("KEY_I_DAILY_ID", -1);
   }

   /**
    * HD is chosen only when enabled in config and the HD URL is non-blank. Without a video, it
    * falls back to the base URL (preview mode).
    */
   @Override
   public String getUrl() {
      String url;
      if (this.video != null) {
         if (AppConfig.getInstance().isHdEnabled() && this.video.getHdUrl() != null && this.video.getHdUrl().trim().length() > 0) {
            url = this.video.getHdUrl();
         } else {
            url = this.video.getUrl();
         }
      } else {
         url = super.getUrl();
      }

      return url;
   }

   /**
    * Returns -1 when absent; setupPlayback treats values at or below zero as having no program.
    */
   int getProgramId() {
      return this.getIntent().getIntExtra("KEY_I_PROGRAM_ID", -1);
   }

   /**
    * Preview is the same flag as forceSystemPlayer, read from KEY_B_VIDEO_PREVIEW in loadVideo.
    */
   public boolean isPreview() {
      return this.forceSystemPlayer;
   }

   /**
    * Chooses the stream by video.getSource(). Source 0 uses the HD or normal URL as getUrl does.
    * Source 1 cannot be played, shows a toast and finishes. Any other source uses the
    * Android-specific cloud URL, falling back to the general one, signed by signUrl.
    */
   public void loadVideoSource() {
      try {
         this.videoControl.setLoadingVisible(true);
         // The current position is kept and sought to after the new URI is set, so reloading
         // resumes at the same point (0 on the first load).
         int position = this.videoView.getCurrentPosition();
         if (this.video.getSource() == 0) {
            if (AppConfig.getInstance().isHdEnabled() && this.video.getHdUrl() != null && this.video.getHdUrl().trim().length() > 0) {
               this.videoView.setVideoURI(Uri.parse(this.video.getHdUrl()), null);
            } else {
               this.videoView.setVideoURI(Uri.parse(this.video.getUrl()), null);
            }
         } else {
            if (this.video.getSource() == 1) {
               this.videoControl.setLoadingVisible(false);
               this.videoView.stop();
               ErrorHandler.showToast(this, "不能播放该视频，请升级版本");
               this.finish();
               return;
            }

            String qiniuUrl = this.video.getQiniuAndroid();
            if (TextUtils.isEmpty(qiniuUrl)) {
               qiniuUrl = this.video.getQiniuUrl();
            }

            this.videoView.setVideoURI(Uri.parse(QiniuUrlHelper.signUrl(qiniuUrl)), null);
         }

         this.videoView.seekTo(position);
         this.videoControl.playVideo();
         ClickTracker.track("0__2300_7");
      } catch (Exception e) {
         this.finish();
      }

   }

   /**
    * Entry point for playback from the base player. It records the screen size for the paster,
    * registers the three notifications that onDestroy unregisters, reads the intent flags and
    * resolves the video.
    */
   @Override
   protected void loadVideo() {
      DisplayMetrics metrics = this.getResources().getDisplayMetrics();
      this.screenWidth = metrics.widthPixels;
      this.screenHeight = metrics.heightPixels;
      this.pasterContainer = (ViewGroup) this.findViewById(ViewIds.program_paster);
      this.videoView.stop();
      this.gestureDetector = new GestureDetector(this, new VideoPlayerActivity.GestureListener());
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SHOW_PROGRAM_PASTER");
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SMOOTH_VIDEO_ERROR");
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_ADV_AFTER_VIDEO_FINISH");
      // Compares the app channel with the fourth entry of AppConstants.CHANNELS; that channel
      // never counts as an external link.
      boolean specialChannel = AppInfo.getInstance().getChannel().equals(AppConstants.CHANNELS[3]);
      this.forceSystemPlayer = this.getIntent().getBooleanExtra("KEY_B_VIDEO_PREVIEW", false);
      this.gotoPayment = this.getIntent().getBooleanExtra("KEY_B_GOTO_PAYMENT", false);
      if (!AppConfig.getInstance().isPayEnabled()) {
         MemberPayHelper.init();
      }

      // Preview plays the intent URI straight away, with no ads, no play report and no video bean.
      if (this.forceSystemPlayer) {
         Uri data = this.getIntent().getData();
         this.videoView.setVideoURI(data, null);
         this.videoView.start();
      } else {
         // Resolution order: JSON bean in the intent, then program daily, then the deep link's id
         // query parameter.
         this.video = this.getVideoFromIntent();
         if (this.video == null) {
            this.video = this.findDailyVideo(this.getProgramId(), this.getDailyId());
         }

         if (this.video == null) {
            Uri data = this.getIntent().getData();
            int videoId = -1;
            if (data != null) {
               // Takes the first id value that parses as an int. For example, ids "x" and "42"
               // give 42. With none parseable, the id stays -1.
               List<String> idParams = data.getQueryParameters("id");
               if (idParams != null) {
                  // the first id that parses as a number is used
                  for (String idParam : idParams) {
                     try {
                        videoId = Integer.parseInt(idParam);
                        break;
                     } catch (Exception e) {
                        // try the next id
                     }
                  }
               }

               boolean dangbeiChannel = PaymentChannelManager.getInstance().isDangbeiChannel();
               if (!specialChannel && !dangbeiChannel && "yoga".equals(data.getScheme()) && "com.pelvadex.tv".equals(data.getHost())) {
                  this.fromExternalLink = true;
               }
            }

            // No video and no usable id leaves nothing to play.
            if (videoId == -1) {
               this.finish();
               return;
            }

            this.showLoading();
            // Asks the server for the single id. The callback hides loading, then either reports
            // an error and finishes or takes the first returned video.
            CdnManager.getInstance().queryVideos(this.getContext(), Arrays.asList(new Integer[]{videoId}), new HttpExecutor.ActionListener<VideoQueryResponse>() {
               @Override
               public void actionFinished(BaseRequest request, HttpResponse response, VideoQueryResponse result) {
                  VideoPlayerActivity.this.hideLoading();
                  // A failed response, a null list or an empty list all end the activity after
                  // showing the error.
                  if (!ApiResponse.isSuccess(result) || result.getVideos() == null || result.getVideos().size() <= 0) {
                     ErrorHandler.showError(VideoPlayerActivity.this.getContext(), result);
                     VideoPlayerActivity.this.finish();
                  } else {
                     VideoPlayerActivity.this.video = result.getVideos().get(0);
                     VideoPlayerActivity.this.reportPlayStart();
                     // Playback setup touches views, so it is moved to the UI thread.
                     ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           if (VideoPlayerActivity.this.isPreview()) {
                              VideoPlayerActivity.this.setupPlayback();
                           } else {
                              VideoPlayerActivity.this.showPreAdv();
                           }

                        }
                     });
                  }

               }
            });
         } else {
            this.reportPlayStart();
            if (this.isPreview()) {
               this.setupPlayback();
            } else {
               this.showPreAdv();
            }
         }
      }
   }

   /**
    * Playback starts whether or not the ad was played or clicked.
    */
   @Override
   public void onAdvFinished(boolean played, boolean clicked) {
      // Removing the ad fragment frees the foreground slot, so keys reach playback again.
      this.removePreAdv();
      this.setupPlayback();
   }

   /**
    * Back is checked in order: pre-ad, after-ad, open settings, shown panel, early exit, then
    * completion. The paster timer is stopped first on every path.
    */
   @Override
   public void onBackPressed() {
      if (this.pasterTimer != null) {
         this.pasterTimer.cancel();
      }

      if (this.isPreAdvShowing()) {
         this.finish();
      } else if (this.isAfterAdvShowing()) {
         // Dropping the ad here means completion will not open the after-ad activity.
         this.advertisement = null;
         this.finish();
      } else {
         Fragment fragment = this.getSupportFragmentManager().findFragmentById(ViewIds.foreground);
         if (fragment instanceof VideoSettingFragment && !fragment.isHidden()) {
            this.hideSettings();
         } else if (this.videoControl.isPanelShown()) {
            this.videoControl.hidePanel(true);
         } else if (this.videoControl.getProgress() < 90 && !this.isAfterAdvShowing()) {
            if (this.fromExternalLink) {
               this.prepareForNavigation();
               ActivityNavigator.openMainActivity(this);
            }

            super.finish();
         } else {
            // At 90% or more, back counts as completing the video.
            this.onFinished();
         }
      }

   }

   @Override
   protected void onBeforeInit() {
      ActivityNavigator.initAppData(this.getApplicationContext());
   }

   /**
    * Cancels the paster timer, unregisters notifications and unbinds drawables from the root view.
    * The null detector then makes onTouchEvent fall back to the default.
    */
   @Override
   protected void onDestroy() {
      if (this.pasterTimer != null) {
         this.pasterTimer.cancel();
      }

      super.onDestroy();
      this.gestureDetector = null;
      NotificationCenter.getInstance().removeListener(this);
      this.unbindDrawables(this.findViewById(ViewIds.rootView));
   }

   @Override
   public void onFinish(boolean auto, boolean backKey) {
      // Result code 12 tells the caller that playback ended.
      this.setResult(12);
      this.finish();
   }

   /**
    * In preview, this opens payment when requested and finishes. Otherwise it reports completion
    * first. A successful report with an after-ad hands off to the after-ad activity without
    * finishing, and every other result sets result 12 and finishes.
    */
   @Override
   public void onFinished() {
      if (this.forceSystemPlayer) {
         if (this.gotoPayment) {
            this.prepareForNavigation();
            ActivityNavigator.openPayMember(this);
         }

         this.finish();
      } else {
         // The callback may come after the user has left. The weak reference and the isFinishing
         // check skip work on a finished activity.
         final WeakReference<Activity> activityRef = new WeakReference<>(this);
         this.playFinish(new HttpExecutor.ActionListener<TrainingFinishResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, final TrainingFinishResponse result) {
               ThreadUtils.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     Activity activity = activityRef.get();
                     if (activity != null && !activity.isFinishing()) {
                        if (ApiResponse.isSuccess(result)) {
                           VideoPlayerActivity.this.trainingId = result.getUserTrainingId();
                           if (VideoPlayerActivity.this.advertisement != null) {
                              // Marking the base player as exited before the after-ad starts; the
                              // after-ad's end arrives later as
                              // NOTIFICATION_ADV_AFTER_VIDEO_FINISH.
                              VideoPlayerActivity.this.exited = true;
                              VideoPlayerActivity.this.openAdvAfterActivity();
                              return;
                           }
                        }

                        VideoPlayerActivity.this.setResult(12);
                        VideoPlayerActivity.this.finish();
                     }

                  }
               });
            }
         });
      }

   }

   /**
    * Handles the three registered notifications. A paster payload is stored, a playback error may
    * flash the CDN indicator, and the end of the after-ad finishes this activity.
    */
   @Override
   public void onNotification(String name, Object data) {
      if ("NOTIFICATION_SHOW_PROGRAM_PASTER".equals(name)) {
         if (data instanceof String) {
            // Only a String payload is parsed; the paster appears after the next onPrepared.
            this.programPaster = JsonUtils.fromJsonString((String) data, ProgramPaster.class);
         }
      } else if ("NOTIFICATION_SMOOTH_VIDEO_ERROR".equals(name)) {
         // Preview plays a fixed URI, so there is no CDN to offer.
         if (this.forceSystemPlayer) {
            return;
         }

         // With a single CDN there is nothing to switch to, so no indicator is shown.
         List<CdnInfo> cdns = CdnManager.getInstance().getAllCDNs();
         // The indicator only appears when more than one CDN exists. It shows for 5 s, then
         // goes GONE.
         if (cdns != null && cdns.size() > 1) {
            ThreadUtils.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  VideoPlayerActivity.this.findViewById(ViewIds.video_indicator).setVisibility(View.VISIBLE);
               }
            });
            ThreadUtils.postDelayed(new Runnable() {
               @Override
               public void run() {
                  VideoPlayerActivity.this.findViewById(ViewIds.video_indicator).setVisibility(View.GONE);
               }
            }, 5000L);
         }
      } else if ("NOTIFICATION_ADV_AFTER_VIDEO_FINISH".equals(name)) {
         this.finish();
      }

   }

   /**
    * The paster is shown 2000 ms after the video is prepared, and only if one has already been
    * received.
    */
   @Override
   public void onPrepared() {
      super.onPrepared();
      if (this.programPaster != null) {
         this.pasterContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
               VideoPlayerActivity.this.showProgramPaster();
            }
         }, 2000L);
      }

   }

   /**
    * Reports a play on every resume. A missing program or daily id goes as -1, and failures are
    * ignored.
    */
   @Override
   public void onResumed() {
      super.onResumed();

      try {
         DataManager.getInstance().reportPlay(this.getApplicationContext(), this.getProgramId(), this.getDailyId(), null, null);
      } catch (Exception e) {
         // reporting is best effort
      }

   }

   /**
    * Logged-in users get a VIP check on each start. Otherwise pending orders tied to this device
    * are queried.
    */
   @Override
   protected void onStart() {
      super.onStart();
      if (AppConfig.getInstance().isLoggedIn()) {
         AppConfig.getInstance().checkVip(this.getContext(), null);
      } else {
         PaymentManager.getInstance().queryUnbindDeviceOrders(this.getContext(), null);
      }

   }

   /**
    * Touches go to the gesture detector while it exists, so taps toggle settings and the panel.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled;
      if (this.gestureDetector != null) {
         handled = this.gestureDetector.onTouchEvent(event);
      } else {
         handled = super.onTouchEvent(event);
      }

      return handled;
   }

   /**
    * Switches the stream to a URL resolved through CdnManager and keeps the current position.
    */
   public void playUrl(String url) {
      int position = this.videoView.getCurrentPosition();
      this.videoControl.setLoadingVisible(true);
      String resolvedUrl = CdnManager.getInstance().resolveUrl(url);
      this.videoView.setVideoURI(Uri.parse(resolvedUrl), null);
      this.videoView.seekTo(position);
      this.videoControl.playVideo();
   }

   /**
    * Called by the settings fragment after a change. It closes settings and the panel, then
    * resumes playback on the UI thread.
    */
   @Override
   public void onDetailChanged() {
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            VideoPlayerActivity.this.hideSettings();
            VideoPlayerActivity.this.videoControl.hidePanel(true);
            VideoPlayerActivity.this.videoControl.playVideo();
         }
      });
   }
}
