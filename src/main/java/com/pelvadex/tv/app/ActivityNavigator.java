/*
 * Moves the TV app between screens and starts its data loading. Each navigation method builds an
 * explicit Intent with screen-specific extras and starts it through a UiContext or Context. The
 * destination is chosen from membership state, payment channel, the privacy-consent preferences
 * and cached recommendations. initServices sets up the configuration singletons and the
 * token-invalid interceptor; initAppData then initialises the CDN, download, data and meditation
 * managers and runs loadHomeData only while the inherited initialized flag is still false, and
 * checkNavigation reads that same flag. Bitmaps for the exit and advert screens are not put in
 * extras but handed over through static soft references on the target activities.
 */
package com.pelvadex.tv.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.core.base.bean.LinkInfo;
import shared.core.base.model.Product;
import app.core.base.bean.ProgramDaily;
import common.core.lib.model.Recommend;
import app.core.base.bean.Video;
import app.core.common.model.WebPage;
import shared.core.base.model.response.ApiResponse;
import app.core.base.bean.response.ProgramStatsResponse;
import shared.core.base.model.response.ProgramsResponse;
import app.core.base.manager.app.AppManager;
import app.config.AppConfig;
import app.config.SystemConfigManager;
import app.download.DownloadManager;
import app.download.MovementDownloadManager;
import app.meditation.MeditationManager;
import shared.core.base.manager.program.DataManager;
import common.core.lib.manager.info.InfoCache;
import app.core.base.manager.video.CdnManager;
import app.core.base.net.DownloadRequest;
import app.core.base.net.UploadRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.util.ThreadUtils;
import app.tv.res.DimenIds;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ClickTracker;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PrefUtils;
import com.talrizo.core.util.QrCodeUtil;
import com.talrizo.core.util.TaskTimer;
import com.pelvadex.tv.module.adv.FullScreenAdvActivity;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;
import com.pelvadex.tv.module.billing.pay.QrPaymentActivity;
import com.pelvadex.tv.module.billing.pay.YogaPaymemberActivity;
import com.pelvadex.tv.module.exit.ExitAppActivity;
import com.pelvadex.tv.module.exit.ExitAppWebViewActivity;
import com.pelvadex.tv.module.main.YogaMainActivity;
import com.pelvadex.tv.module.meditation.detail.YogaMeditationAudioActivity;
import com.pelvadex.tv.module.meditation.detail.YogaMeditationDetailActivity;
import com.pelvadex.tv.module.meditation.detail.YogaMeditationPreviewActivity;
import com.pelvadex.tv.module.player.video.VideoPlayerActivity;
import com.pelvadex.tv.module.program.detail.YogaProgramDescInfoActivity;
import com.pelvadex.tv.module.program.detail.YogaProgramDetailActivity;
import com.pelvadex.tv.module.program.detail.YogaProgramPreviewActivity;
import com.pelvadex.tv.module.training.YogaAllTrainingActivity;
import com.pelvadex.tv.module.user.LoginActivity;
import com.pelvadex.tv.module.user.LoginActivity2;
import com.pelvadex.tv.module.user.MobileRegisterActivity;
import com.pelvadex.tv.module.user.PrivacyTermsActivity;
import com.pelvadex.tv.module.user.ProfileActivity;
import com.pelvadex.tv.module.user.WeChatLoginActivity;
import com.pelvadex.tv.module.video.finish.DakaActivity;
import com.pelvadex.tv.module.webview.WebViewActivity;
import com.pelvadex.tv.module.weex.CommonWeexActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so the only state involved is the inherited initialized flag and the
 * single interceptor instance, both shared process-wide.
 */
public class ActivityNavigator extends com.talrizo.core.module.BaseNavigator {

   /**
    * Opens the full detail screen with no membership check, unlike openProgramPreviewWithUri.
    * setFlags replaces any existing flags, and CLEAR_TOP reuses an instance already in the task by
    * closing the screens above it.
    */
   public static final void openProgramDetail(com.talrizo.core.app.UiContext activity, int programId) {
      Intent i = new Intent(activity.getContext(), YogaProgramDetailActivity.class);
      i.putExtra("KEY_I_PROGRAM_ID", programId);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
   }

   /**
    * Always opens the preview screen, whatever the membership, with KEY_B_FREE_PROGRAM set so the
    * screen can tell this path apart from the paywall preview below.
    */
   public static final void openFreeProgramPreview(com.talrizo.core.app.UiContext activity, int programId) {
      Intent i = new Intent(activity.getContext(), YogaProgramPreviewActivity.class);
      i.putExtra("KEY_I_PROGRAM_ID", programId);
      i.putExtra("KEY_B_FREE_PROGRAM", true);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
   }

   public static final void openProgramPreview(com.talrizo.core.app.UiContext activity, int programId) {
      openProgramPreviewWithUri(activity, programId, null);
   }

   /**
    * Members reach the detail screen and everyone else reaches the preview, both under the same
    * program-id extra. A member is either a VIP or someone whose paid deadline is still valid. For
    * example, a non-VIP with a valid deadline still gets YogaProgramDetailActivity. A deep-link
    * Uri is attached as data only when one is given.
    */
   public static final void openProgramPreviewWithUri(com.talrizo.core.app.UiContext activity, int programId, Uri uri) {
      if (AppConfig.getInstance().isVip() || MemberPayHelper.isDeadlineValid()) {
         Intent i = new Intent(activity.getContext(), YogaProgramDetailActivity.class);
         i.putExtra("KEY_I_PROGRAM_ID", programId);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         if (uri != null) {
            i.setData(uri);
         }
         activity.startActivity(i);
      } else {
         Intent i = new Intent(activity.getContext(), YogaProgramPreviewActivity.class);
         i.putExtra("KEY_I_PROGRAM_ID", programId);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         if (uri != null) {
            i.setData(uri);
         }
         activity.startActivity(i);
      }
   }

   public static final void openVideoUrl(com.talrizo.core.app.UiContext activity, String videoUrl, boolean preview) {
      openVideoUrl(activity, videoUrl, preview, false);
   }

   /**
    * The player is prepared first, and any exception is swallowed so the screen still opens.
    * NO_HISTORY keeps the player off the back stack once the user leaves it. The preview flag also
    * drives KEY_HIDE_REPORT, so previews never show the report option.
    */
   public static final void openVideoUrl(com.talrizo.core.app.UiContext activity, String videoUrl, boolean preview, boolean gotoPayment) {
      try {
         com.talrizo.core.module.BaseNavigator.prepareVideoPlayer(activity.getApplicationContext());
      } catch (Exception ignored) {}

      Intent i = new Intent(activity.getContext(), VideoPlayerActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      i.putExtra("KEY_B_VIDEO_PREVIEW", preview);
      i.putExtra("KEY_B_GOTO_PAYMENT", gotoPayment);
      i.putExtra("KEY_HIDE_REPORT", preview);
      i.setData(Uri.parse(videoUrl));
      activity.startActivity(i);
   }

   /**
    * daily is dereferenced, so it must be non-null. Only the program and daily ids are passed; the
    * player works out what to play from those.
    */
   public static final void openVideoPlayer(final com.talrizo.core.app.UiContext activity, final ProgramDaily daily) {
      try {
         com.talrizo.core.module.BaseNavigator.prepareVideoPlayer(activity.getApplicationContext());
      } catch (Exception ignored) {}

      Intent i = new Intent(activity.getContext(), VideoPlayerActivity.class);
      i.putExtra("KEY_I_PROGRAM_ID", daily.getProgramId());
      i.putExtra("KEY_I_DAILY_ID", daily.getId());
      i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      activity.startActivity(i);
   }

   /**
    * A null video does nothing, so the caller gets no activity result at all. Otherwise the whole
    * Video is sent as a JSON string, and the result comes back to the caller under requestCode.
    */
   public static void openVideoPlayerForResult(final com.talrizo.core.app.UiContext activity, Video videoProgram, int requestCode) {
      if (videoProgram != null) {
         try {
            com.talrizo.core.module.BaseNavigator.prepareVideoPlayer(activity.getApplicationContext());
         } catch (Exception ignored) {}

         Intent i = new Intent(activity.getContext(), VideoPlayerActivity.class);
         i.putExtra("KEY_O_VIDEO_BEAN", JsonUtils.toJson(videoProgram));
         i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         activity.startActivityForResult(i, requestCode);
      }
   }

   public static final void openAllTraining(final com.talrizo.core.app.UiContext activity) {
      Intent i = new Intent(activity.getContext(), YogaAllTrainingActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
   }

   /**
    * Chooses between the native exit screen and a recommendation page. On one payment channel the
    * native screen is always used. Otherwise the first cached logout recommendation with a
    * non-blank URL wins: for example, given URLs "  " and "p", the first trims to empty and is
    * skipped, and "p" opens. Only the native path calls finishForExit; the web paths leave the
    * current screens in place.
    */
   public static final void openExitApp(com.talrizo.core.app.UiContext activity, Bitmap bmp) {
      if (PaymentChannelManager.getInstance().isAmazonChannel()) {
         // The bitmap is held only by a SoftReference, so the garbage collector may clear it under
         // memory pressure. The background is therefore best-effort.
         ExitAppActivity.cachedBackground = new SoftReference(bmp);
         Intent i = new Intent(activity.getContext(), ExitAppActivity.class);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         activity.startActivity(i);
         com.talrizo.core.module.BaseNavigator.finishForExit(activity.getActivity());
         return;
      }

      List<Recommend> recommends = InfoCache.getInstance().getTvLogoutRecommends();

      // On this channel the list from the cache is cleared, so the loop below finds nothing and
      // the native exit screen is used.
      if (PaymentChannelManager.getInstance().isLeshiChannel() && recommends != null) {
         recommends.clear();
      }

      if (recommends != null && recommends.size() > 0) {
         Recommend recommend = null;

         for(Recommend tmp : recommends) {
            if (tmp.getUrl() == null || tmp.getUrl().trim().length() <= 0) {
               continue;
            }
            recommend = tmp;
            break;
         }

         if (recommend != null) {
            // The system config decides whether the recommendation opens in the ordinary web view
            // or in the exit-specific web view.
            boolean isExitNb = SystemConfigManager.getInstance().isExitNb();
            if (isExitNb) {
               openWebPage(activity, recommend.getUrl());
            } else {
               openExitWebView(activity, recommend.getUrl());
            }
            return;
         }
      }

      // Fallback when there are no recommendations or none has a usable URL; it matches the
      // channel branch above.
      ExitAppActivity.cachedBackground = new SoftReference(bmp);
      Intent i = new Intent(activity.getContext(), ExitAppActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
      com.talrizo.core.module.BaseNavigator.finishForExit(activity.getActivity());
   }

   /**
    * Sends the page under the same "web_url" extra key that the ordinary web view intents use.
    */
   public static final void openExitWebView(final com.talrizo.core.app.UiContext activity, String pageUrl) {
      Intent i = new Intent(activity.getContext(), ExitAppWebViewActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("web_url", pageUrl);
      activity.startActivity(i);
   }

   /**
    * Hands the advert bitmap over through the same soft-reference mechanism as the exit screen, so
    * the image may be gone by the time the screen reads it.
    */
   public static final void openFullScreenAdv(final com.talrizo.core.app.UiContext activity, Bitmap bmp) {
      FullScreenAdvActivity.cachedBitmap = new SoftReference(bmp);
      Intent i = new Intent(activity.getContext(), FullScreenAdvActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
   }

   /**
    * Returns silently on one payment channel, so callers cannot count on the check-in screen
    * appearing. Note the key mapping: videoDuration goes under KEY_I_SECOND, videoCal under
    * KEY_I_KCAL, and survey_uthid as a long under KEY_L_UTHID.
    */
   public static void openCheckIn(com.talrizo.core.app.UiContext activity, long survey_uthid, boolean backMain, String program, int programId, int videoId, int videoDuration, int videoCal) {
      if (PaymentChannelManager.getInstance().isAmazonChannel()) {
         return;
      }

      Intent i = new Intent(activity.getContext(), DakaActivity.class);
      i.putExtra("KEY_L_UTHID", survey_uthid);
      i.putExtra("KEY_B_BACK2MAIN", backMain);
      i.putExtra("KEY_S_TITLE", program);
      i.putExtra("KEY_I_VIDEO_ID", videoId);
      i.putExtra("KEY_I_PROGRAM_ID", programId);
      i.putExtra("KEY_I_SECOND", videoDuration);
      i.putExtra("KEY_I_KCAL", videoCal);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      activity.startActivity(i);
   }

   public static final void openProgramDescription(final com.talrizo.core.app.UiContext activity, String programTitle, String programDesc) {
      Intent i = new Intent(activity.getContext(), YogaProgramDescInfoActivity.class);
      i.putExtra("KEY_S_PROGRAM_TITLE", programTitle);
      i.putExtra("KEY_S_PROGRAM_DESC", programDesc);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
   }

   public static final void openProfile(final com.talrizo.core.app.UiContext activity) {
      Intent i = new Intent(activity.getContext(), ProfileActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
   }

   /**
    * The Product is sent as a JSON string; the two string arguments are stored under the keys
    * shown.
    */
   public static void openQrPayment(final com.talrizo.core.app.UiContext activity, String programLevel, String qrCode, Product product) {
      Intent i = new Intent(activity.getContext(), QrPaymentActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("PRICE", programLevel);
      i.putExtra("PRODUCT_BEAN", JsonUtils.toJson(product));
      i.putExtra("VIP_DEADLINE", qrCode);
      activity.startActivity(i);
   }

   /**
    * The flow type extra tells the register screen which path it is on: 1 here and in the
    * for-result variant, 2 in the alternate one.
    */
   public static void openMobileRegister(final com.talrizo.core.app.UiContext activity) {
      Intent i = new Intent(activity.getContext(), MobileRegisterActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("activity_flow_type", 1);
      activity.startActivity(i);
   }

   /**
    * Same as openMobileRegister except that the result comes back under requestCode.
    */
   public static void openMobileRegisterForResult(final com.talrizo.core.app.UiContext activity, int requestCode) {
      Intent i = new Intent(activity.getContext(), MobileRegisterActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("activity_flow_type", 1);
      activity.startActivityForResult(i, requestCode);
   }

   /**
    * Differs from openMobileRegisterForResult only in flow type 2.
    */
   public static void openMobileRegisterAlternate(final com.talrizo.core.app.UiContext activity, int requestCode) {
      Intent i = new Intent(activity.getContext(), MobileRegisterActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("activity_flow_type", 2);
      activity.startActivityForResult(i, requestCode);
   }

   public static void openWeChatLogin(final com.talrizo.core.app.UiContext activity) {
      // Passes -1 as the product id, which is not positive, so the login screen or terms screen
      // starts without a result.
      openWeChatLoginWithProduct(activity, -1L);
   }

   /**
    * This is a privacy gate. When the config asks for the terms and the user has not agreed, the
    * terms screen opens instead, with loginType 0. A positive productId (a purchase in progress)
    * starts either screen for a result with request code 1002. For example, productId 7 gives
    * startActivityForResult(i, 1002), while -1 gives a plain start.
    */
   public static void openWeChatLoginWithProduct(final com.talrizo.core.app.UiContext activity, long productId) {
      boolean flag = SystemConfigManager.getInstance().isShowPtP();
      boolean isAgreeProtocol = PrefUtils.getPreferences(activity.getContext()).getBoolean("KEYSP_TV_AGREE_PROTOCOL", false);
      if (flag && (!isAgreeProtocol)) {
         openPrivacyTerms(activity, productId, 0);
      } else {
         Intent i = new Intent(activity.getContext(), WeChatLoginActivity.class);
         i.putExtra("PRODUCT_ID", productId);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         if (productId > 0) {
            activity.startActivityForResult(i, 1002);
         } else {
            activity.startActivity(i);
         }
      }
   }

   /**
    * Same privacy gate as openWeChatLoginWithProduct, but with loginType 1 and product -1, so the
    * terms screen never returns a result here. Three payment channels get the alternate login
    * screen LoginActivity2.
    */
   public static void openLogin(final com.talrizo.core.app.UiContext activity) {
      if (SystemConfigManager.getInstance().isShowPtP() && (!PrefUtils.getPreferences(activity.getContext()).getBoolean("KEYSP_TV_AGREE_PROTOCOL", false))) {
         openPrivacyTerms(activity, -1L, 1);
      } else if (PaymentChannelManager.getInstance().isHaixinChannel() || PaymentChannelManager.getInstance().isKukaiChannel() || PaymentChannelManager.getInstance().isLeshiChannel()) {
         Intent i = new Intent(activity.getContext(), LoginActivity2.class);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         activity.startActivity(i);
      } else {
         Intent i = new Intent(activity.getContext(), LoginActivity.class);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         activity.startActivity(i);
      }
   }

   /**
    * loginType records which caller triggered the terms: 0 from openWeChatLoginWithProduct, 1 from
    * openLogin. Request code 1002 matches the login path, so one result handler can serve both.
    */
   public static void openPrivacyTerms(final com.talrizo.core.app.UiContext activity, long productId, int loginType) {
      Intent i = new Intent(activity.getContext(), PrivacyTermsActivity.class);
      i.putExtra("KEY_LOGIN_TYPE", loginType);
      i.putExtra("PRODUCT_ID", productId);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if (productId > 0) {
         activity.startActivityForResult(i, 1002);
      } else {
         activity.startActivity(i);
      }
   }

   /**
    * Opens the yoga (non-meditation) pay screen with no extra options.
    */
   public static void openPayMember(final com.talrizo.core.app.UiContext activity) {
      startPayMemberActivity(activity, false, null);
   }

   /**
    * On one payment channel the main screen is addressed by package and class name strings instead
    * of a class literal, so the platform resolves it when the app runs.
    */
   public static void openMainActivity(final com.talrizo.core.app.UiContext activity) {
      if (PaymentChannelManager.getInstance().isHuaweiChannel()) {
         Intent intent = new Intent();
         intent.setClassName("com.pelvadex.tv.common", "com.pelvadex.tv.hua.module.main.HuaweiMainActivity");
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         activity.startActivity(intent);
      } else {
         Intent intent = new Intent(activity.getContext(), YogaMainActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         activity.startActivity(intent);
      }
   }

   public static void openWebView(Context ctx, String url, final LinkInfo link) {
      // Delegates with no post data and both flags false.
      openWebViewWithOptions(ctx, url, null, false, false, link);
   }

   public static void openWebViewWithOptions(Context ctx, String url, String postData, boolean encodePostData, boolean urlTitle, LinkInfo link) {
      Intent i = new Intent(ctx, WebViewActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // Only the URL is put into the Intent.
      i.putExtra("web_url", url);
      ctx.startActivity(i);
   }

   public static void openWebPage(com.talrizo.core.app.UiContext activity, String pageUrl) {
      openWebPageWithCloseIndicator(activity, pageUrl, false);
   }

   /**
    * enableClose is passed as close_indicator; openWebPage always passes false.
    */
   public static void openWebPageWithCloseIndicator(com.talrizo.core.app.UiContext activity, String pageUrl, boolean enableClose) {
      Intent i = new Intent(activity.getContext(), WebViewActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("web_url", pageUrl);
      i.putExtra("close_indicator", enableClose);
      activity.startActivity(i);
   }

   /**
    * Every option becomes a string extra except one keyed "url", so options can never replace the
    * target set just above. A null map simply adds nothing.
    */
   public static void startWeexWebView(Context ctx, String url, Map<String, String> options) {
      Intent i = new Intent(ctx, CommonWeexActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      i.putExtra("url", url);

      if (options != null) {

         Iterator<Map.Entry<String, String>> iterator = options.entrySet().iterator();
         while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (!"url".equals(entry.getKey())) {
               i.putExtra(entry.getKey(), entry.getValue());
            }
         }

      }
      ctx.startActivity(i);
   }

   /**
    * Asks for recommendations only when the cache is null or empty, so a filled cache is reused.
    * Stored video files are migrated before their info is restored; all tracked activities are
    * finished last.
    */
   public static void refreshAppData(final Context appContext) {
      List<Recommend> recommends = InfoCache.getInstance().getTvRecommends();
      if (recommends == null || recommends.size() == 0) {
         InfoCache.getInstance().queryRecommends(appContext);
      }

      DownloadManager.getInstance().migrateVideoFiles();

      DownloadManager.getInstance().restoreVideoInfos();

      com.talrizo.core.app.AppInfo.getInstance().finishActivities();
   }

   public static void initAppData(final Context appContext) {
      // Order matters for reading: config singletons and the token interceptor are set up before
      // the HTTP, feature, CDN, download and data managers are initialised.
      initServices(appContext);

      AppManager.getInstance().init(appContext);

      SystemConfigManager.getInstance().init(appContext);

      CdnManager.getInstance().init(appContext);
      DownloadManager.getInstance().init(appContext);
      MovementDownloadManager.getInstance().init(appContext);

      DataManager.getInstance().init(appContext);
      MeditationManager.getInstance().init(appContext);


      // Home data loads only on the first initialisation. The flag is set afterwards in every
      // case, so checkNavigation and later calls skip loadHomeData.
      if (!com.talrizo.core.module.BaseNavigator.initialized) {
         loadHomeData(appContext);
      }

      com.talrizo.core.module.BaseNavigator.initialized = true;
   }

   /**
    * Each screen checks on creation that the app's data is loaded. After a process restart that
    * did not pass the splash, it loads here; before the privacy terms are agreed nothing starts.
    */
   public static void checkNavigation(final Context appContext) {
      // Both conditions are needed: data is not loaded yet, and the user has agreed to the privacy
      // terms. Before consent this does nothing, even if the flag is false.
      if (!com.talrizo.core.module.BaseNavigator.initialized
              && PrefUtils.getPreferences(appContext).getBoolean("KEYSP_TV_AGREE_PRIVACY_TERMS", false)) {
         initAppData(appContext);
      }
   }

   public static void initServices(final Context appContext) {
      AppManager.getInstance().init(appContext);
      SystemConfigManager.getInstance().init(appContext);
      AppConfig.getInstance().init(appContext);
      TaskTimer.init();
      // Registers the interceptor declared below, so token-invalid responses from then on reach
      // the current screen.
      HttpExecutor.addInterceptor(tokenInvalidListener);
   }

   /**
    * Program history is requested only for a logged-in user. Program states are requested only
    * after the program list succeeds, and the stats-update notification is posted only when that
    * second call succeeds too. The CDN video query starts at once, without waiting for either.
    */
   public static void loadHomeData(final Context appContext) {
      if (AppConfig.getInstance().isLoggedIn()) {
         DataManager.getInstance().queryProgramHistory(appContext, null);
      }

      DataManager.getInstance().queryPrograms(appContext, new HttpExecutor.ActionListener<ProgramsResponse>() {
         @Override
         public void actionFinished(BaseRequest request, HttpResponse response, final ProgramsResponse programs) {
            if (ApiResponse.isSuccess(programs)) {
               DataManager.getInstance().queryProgramStates(appContext, null, new HttpExecutor.ActionListener<ProgramStatsResponse>() {
                  @Override
                  public void actionFinished(BaseRequest request, HttpResponse response, ProgramStatsResponse programStatsResponse) {
                     if (ApiResponse.isSuccess(programStatsResponse)) {
                        NotificationCenter.getInstance().postNotification("NOTIFICATION_TV_PROGRAM_STATS_UPDATE", null);
                     }
                  }
               });
            }
         }
      });
      CdnManager.getInstance().queryAllVideo(appContext, null);
   }

   /**
    * 启动登录对话框
    */
   @Deprecated
   public static void startLoginDialog(final com.talrizo.core.app.UiContext activity) {
      // The dialog is built on the UI thread. Any exception while building it is swallowed, which
      // leaves no dialog and no error.
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            try {
               final Dialog dialog = new Dialog(activity.getContext(), android.R.style.Theme_Translucent_NoTitleBar);

               dialog.setContentView(LayoutIds.dialog_common_indicator);
               dialog.setCancelable(true);
               dialog.setCanceledOnTouchOutside(true);
               // Each button navigates first and dismisses afterwards, so the dialog is still
               // showing while the next screen is started. Confirm opens openLogin and cancel
               // opens openWeChatLogin, each with its own click-tracking id.
               dialog.findViewById(ViewIds.confirm_btn).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     ClickTracker.track("1__1200_4");
                     ActivityNavigator.openLogin(activity);
                     dialog.dismiss();
                  }
               });
               dialog.findViewById(ViewIds.cancel_btn).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     ClickTracker.track("1__1200_5");
                     ActivityNavigator.openWeChatLogin(activity);
                     dialog.dismiss();
                  }
               });

               TextView indicatorTitle = (TextView) dialog.findViewById(ViewIds.title);
               TextView indicatorSubTitle = (TextView) dialog.findViewById(ViewIds.subtitle);

               indicatorTitle.setText("注册登录瑜伽TV账号");
               indicatorSubTitle.setVisibility(View.VISIBLE);
               indicatorSubTitle.setText("购买会员不丢失，同时下载示例健身App使用账号登录，随时随地观看课程视频");

               TextView btnConfim = (TextView) dialog.findViewById(ViewIds.confirm_btn);
               TextView btnCancel = (TextView) dialog.findViewById(ViewIds.cancel_btn);

               btnConfim.setText("登录");
               btnCancel.setText("注册");
               dialog.show();
            } catch (Exception e) {
            }
         }
      });
   }

   /**
    * 启动全屏登录对话框
    */
   @Deprecated
   public static void startLoginFullScreenDialog(final com.talrizo.core.app.UiContext activity) {

      // Same flow as startLoginDialog, using the full-screen layout.
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            try {
               final Dialog dialog = new Dialog(activity.getContext(), android.R.style.Theme_Translucent_NoTitleBar);

               dialog.setContentView(LayoutIds.dialog_common_fullscreen);
               dialog.setCancelable(true);
               dialog.setCanceledOnTouchOutside(true);
               dialog.findViewById(ViewIds.confirm_btn).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     ClickTracker.track("1__1200_4");
                     ActivityNavigator.openLogin(activity);
                     dialog.dismiss();
                  }
               });
               dialog.findViewById(ViewIds.cancel_btn).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     ClickTracker.track("1__1200_5");
                     ActivityNavigator.openWeChatLogin(activity);
                     dialog.dismiss();
                  }
               });

               View contentBg = dialog.findViewById(ViewIds.dialog_bg);

               // The background image is loaded only when the view is a LazyLoadingImageView; any
               // other view keeps its layout background.
               if (contentBg instanceof LazyLoadingImageView) {
                  ((LazyLoadingImageView) contentBg).loadImageWithSize("ft-info/tv_yoga_main_bg.jpg", "");
               }

               TextView indicatorTitle = (TextView) dialog.findViewById(ViewIds.title);
               TextView indicatorSubTitle = (TextView) dialog.findViewById(ViewIds.subtitle);

               indicatorTitle.setText("注册登录瑜伽TV账号");
               indicatorSubTitle.setVisibility(View.VISIBLE);
               indicatorSubTitle.setText("购买会员不丢失，同时下载示例健身App使用账号登录，随时随地观看课程视频");

               TextView btnConfim = (TextView) dialog.findViewById(ViewIds.confirm_btn);
               TextView btnCancel = (TextView) dialog.findViewById(ViewIds.cancel_btn);

               btnConfim.setText("登录");
               btnCancel.setText("注册");
               dialog.show();
            } catch (Exception e) {
            }
         }
      });
   }

   public static void startPayMemberActivity(final com.talrizo.core.app.UiContext activity, Map<String, String> options) {
      // Opens the yoga pay screen, or a weex page, forwarding options.
      startPayMemberActivity(activity, false, options);
   }

   /**
    * @param isMeditation true 打开冥想支付  false 打开瑜伽付费页面
    */
   public static void startPayMemberActivity(final com.talrizo.core.app.UiContext activity, boolean isMeditation, Map<String, String> options) {
      // If the caller is a BaseActivityTV whose current link is a weex URL with a non-empty "url"
      // query parameter, that weex page opens instead of the native pay screen. Options are
      // applied last, so they win on clashing keys. For example, a link query of url=A&from=home
      // with options {from: pay} opens A with extra from=pay.
      if (activity instanceof BaseActivityTV) {
         BaseActivityTV base = (BaseActivityTV) activity;
         WebPage link = base.getCurrentLink();
         if (base.isWeexWebUrl(link)) {

            Uri uri = Uri.parse(link.getUrl());
            String weexUrl = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(weexUrl)) {
               Set<String> paramSet = uri.getQueryParameterNames();
               Map<String, String> params = new HashMap<>();
               for (String key : paramSet) {
                  // The "url" parameter is left out of the extras because it is passed separately
                  // as the weex target; an exception while reading one parameter drops only that
                  // key.
                  if (key != null && !key.equals("url")) {
                     try {
                        params.put(key, uri.getQueryParameter(key));
                     } catch (Exception e) {
                     }
                  }
               }

               if (options != null) {
                  params.putAll(options);
               }

               startWeexWebView(activity.getContext(), weexUrl, params);
               return;
            }
         }
      }
      // Native fallback; isMeditation picks the meditation or yoga product set through its extra.
      Intent intent = new Intent(activity.getContext(), YogaPaymemberActivity.class);
      intent.putExtra("KEY_B_IS_MEDITATION", isMeditation);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
   }

   public static void openFacebookActivity(final com.talrizo.core.app.UiContext activity) {
      // The action string is implicit, so the platform resolves it. If no installed activity
      // declares it, startActivity throws ActivityNotFoundException.
      Intent intent = new Intent();
      intent.setAction("android.intent.action.FACEBOOK.YOGA");
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(intent);
   }

   public static final void openMeditation(com.talrizo.core.app.UiContext activity, int meditationId) {
      openMeditationWithUri(activity, meditationId, null);
   }

   /**
    * Same member and preview split as openProgramPreviewWithUri: VIPs or holders of a valid paid
    * deadline get the detail screen, everyone else the preview.
    */
   public static final void openMeditationWithUri(com.talrizo.core.app.UiContext activity, int meditationId, Uri uri) {
      if (AppConfig.getInstance().isVip() || MemberPayHelper.isDeadlineValid()) {
         Intent i = new Intent(activity.getContext(), YogaMeditationDetailActivity.class);
         i.putExtra("KEY_I_MEDITATION_ID", meditationId);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         if (uri != null) {
            i.setData(uri);
         }
         activity.startActivity(i);
      } else {
         Intent i = new Intent(activity.getContext(), YogaMeditationPreviewActivity.class);
         i.putExtra("KEY_I_MEDITATION_ID", meditationId);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         if (uri != null) {
            i.setData(uri);
         }
         activity.startActivity(i);
      }
   }

   /**
    * index goes under KEY_I_DAY_INDEX together with the meditation id.
    */
   public static final void openMeditationAudio(com.talrizo.core.app.UiContext activity, int meditationId, int index) {
      Intent i = new Intent(activity.getContext(), YogaMeditationAudioActivity.class);
      i.putExtra("KEY_I_MEDITATION_ID", meditationId);
      i.putExtra("KEY_I_DAY_INDEX", index);
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      activity.startActivity(i);
   }

   /**
    * Shows a QR code for the support page. The page address is the configured one when non-empty,
    * or else a built-in default, followed by c=channel, &id=user only when logged in, &v=version
    * and &prj=project. Any exception, including from QR creation, is swallowed and no dialog
    * appears.
    */
   public static final void showCustomerServiceDialog(Context appContext) {
      try {

         final Dialog dialog = new Dialog(appContext, android.R.style.Theme_Translucent_NoTitleBar);
         dialog.setContentView(LayoutIds.dialog_customer_service);
         dialog.setCancelable(true);
         dialog.setCanceledOnTouchOutside(true);

         ImageView customservice_image = (ImageView) dialog.findViewById(ViewIds.qr_image);

         dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               dialog.dismiss();
            }
         });

         String serviceUrl = SystemConfigManager.getInstance().getCustomerServiceUrl();
         String url = "http://support.example/tv/custom.html?";
         if (!TextUtils.isEmpty(serviceUrl)) {
            url = serviceUrl;
         }
         // "c=" is appended straight onto the base, so the base must already end in a query
         // separator for the parameters to parse; the built-in default ends in one.
         url += "c=" + com.talrizo.core.app.AppInfo.getInstance().getChannel();
         if (AppConfig.getInstance().isLoggedIn()) {
            url += "&id=" + AppConfig.getInstance().getUserId();
         }
         url += "&v=" + com.talrizo.core.app.AppInfo.getInstance().getVersionName();
         url += "&prj=" + com.talrizo.core.app.AppInfo.getInstance().getProject();

         // The QR bitmap is rendered at the pixel size of the 250dp dimension for this context.
         Bitmap icon = QrCodeUtil.createQrCode(url, ErrorHandler.getDimensionPixelSize(appContext, DimenIds._250dp));
         customservice_image.setImageBitmap(icon);

         dialog.show();
      } catch (Exception e) {
      }
   }

   // Handles responses that report an invalid token for the current activity.
   private static final HttpExecutor.Interceptor tokenInvalidListener = new HttpExecutor.Interceptor() {
      @Override
      public boolean intercept(BaseRequest request, HttpResponse response) {
         try {
            if (!(request instanceof DownloadRequest) && !(request instanceof UploadRequest) && response.isSuccess()) {
               ApiResponse resp = JsonUtils.fromJsonString(response.getText(), ApiResponse.class);
               boolean tokenInvalid = ApiResponse.isTokenInvaild(resp);
               if (tokenInvalid) {
                  final Activity activity = com.talrizo.core.app.AppInfo.getInstance().getCurrentActivity();
                  if (activity != null && !activity.isFinishing() && activity instanceof com.talrizo.core.app.UiContext) {
                     com.talrizo.core.module.BaseNavigator.handleTokenInvalid(com.talrizo.core.app.AppInfo.getInstance().getContext());
                     ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           // The cast to BaseActivity is checked only by the catch, so a UiContext
                           // that is not a BaseActivity is silently ignored.
                           try {
                              ((BaseActivity) activity).onTokenInvalid();
                           } catch (Exception e) {
                           }
                        }
                     });
                  }
                  return true;
               }
            }
         } catch (Throwable t) {

         }
         return false;
      }

      // Nothing is done before a request; this interceptor acts only on responses.
      @Override
      public void onRequest(BaseRequest request) {
      }
   };

   /**
    * The APK is expected in a "/下载" subfolder of the movement download storage root. NEW_TASK lets
    * any Context, not only an Activity, start the installer.
    */
   public static void installApk(Context ctx, String appFileName) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      File root = MovementDownloadManager.getInstance().storageRoot();
      File apkFile = new File(root + "/下载", appFileName);
      // From API 24 a content URI from FileProvider is needed, together with a temporary read
      // grant for the installer. getUriForFile throws IllegalArgumentException when the file lies
      // outside the paths configured for that authority. Older versions take a plain file URI.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         //（这里第二个参数是manifest里provider的authorities属性）
         Uri apkUri =
                 FileProvider.getUriForFile(ctx,
                         "com.pelvadex.tv.common.file.provider", apkFile);
         //添加这一句表示对目标应用临时授权该Uri所代表的文件
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
      } else {

         intent.setDataAndType(Uri.fromFile(apkFile),
                 "application/vnd.android.package-archive");
      }

      ctx.startActivity(intent);
   }
}
