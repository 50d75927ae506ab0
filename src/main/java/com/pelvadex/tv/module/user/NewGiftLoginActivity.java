/*
 * Shows a QR code for logging in on the TV and checks for the scan result, closing with RESULT_OK
 * once the login succeeds. A random session id is made for each instance and sent both when the
 * code is requested and when the login check starts. The check's request handle is state shared
 * under the activity's lock: it is cancelled on stop and destroy and started again on restart. Any
 * of five user-related notifications, or a config flag seen on resume, also closes the screen.
 */
package com.pelvadex.tv.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.config.SystemConfigManager;
import lib.core.base.manager.user.UserManager;
import shared.core.base.model.response.ApiResponse;
import lib.core.base.model.response.QrCodeResponse;
import lib.core.base.model.response.QrLoginResponse;
import lib.core.base.net.RequestHandle;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.UiEvent;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.ImageUrlUtils;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

import java.util.UUID;

public class NewGiftLoginActivity extends BaseActivityTV implements NotificationCenter.OnEventListener {
   /**
    * Handle of the pending login check. It stays null until a code URL has arrived, and onRestart
    * uses that to decide whether to resume checking.
    */
   private RequestHandle qrCheckTask;
   /**
    * Generated once per activity instance, so a recreated screen asks for a new code.
    */
   private String sessionId = UUID.randomUUID().toString();

   private synchronized void cancelQrLoginCheck() {
      // Failures while cancelling are ignored, so teardown in onStop and onDestroy never throws
      // from here.
      try {
         if(this.qrCheckTask != null) {
            this.qrCheckTask.cancel();
         }
      } catch (Exception ignored) {
      }

   }

   private void startQrLoginCheck() {
      synchronized(this) {
         // Any earlier check is cancelled first so only one is pending at a time.
         if(this.qrCheckTask != null) {
            this.qrCheckTask.cancel();
         }

         this.qrCheckTask = UserManager.getInstance().tvYogaQrCheckUserLogin(this, this.sessionId, new ActionListener<QrLoginResponse>() {
            public void actionFinished(BaseRequest request, HttpResponse response, QrLoginResponse result) {
               // Only success acts; a failed or null result leaves the screen open, with no retry
               // from this callback.
               if(ApiResponse.isSuccess(result)) {
                  ActivityNavigator.loadHomeData(NewGiftLoginActivity.this);
                  NewGiftLoginActivity.this.setResult(RESULT_OK);
                  NewGiftLoginActivity.this.finish();
               }

            }
         });
      }
   }

   @Override
   protected void initContent(Bundle savedInstanceState) {
      this.setContentView(LayoutIds.activity_new_gift_login);
      // Any of these five notifications ends the screen through onNotification.
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_LOGIN");
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_STATE_UPDATE");
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIDEO_STATE_UPDATE");
      this.showLoading();
      UserManager.getInstance().tvYogaQrLogin(this, this.sessionId, new ActionListener<QrCodeResponse>() {
         public void actionFinished(BaseRequest request, HttpResponse response, QrCodeResponse result) {
            NewGiftLoginActivity.this.hideLoading();
            if(ApiResponse.isSuccess(result)) {
               final String url = result.getUrl();
               // An empty URL is dropped silently: no image, no check and no toast.
               if(!TextUtils.isEmpty(url)) {
                  ThreadUtils.runOnUiThread(new Runnable() {
                     public void run() {
                        View qrView = NewGiftLoginActivity.this.findViewById(ViewIds.qrImage);
                        if(qrView instanceof LazyLoadingImageView) {
                           ((LazyLoadingImageView)qrView).setImageWithSize(url, "");
                        }

                     }
                  });
                  // The check starts only after a usable code URL has arrived.
                  NewGiftLoginActivity.this.startQrLoginCheck();
               }
            } else {
               ErrorHandler.showToast(NewGiftLoginActivity.this, "请检查网络连接");
            }

         }
      });
   }

   @Override
   public void onNotification(String name, Object data) {
      // Unregisters first so later notifications do not reach a finishing activity, then posts
      // NOTIFICATION_TV_NEW_GIFT before finishing.
      NotificationCenter.getInstance().removeListener(this);
      NotificationCenter.getInstance().postNotification("NOTIFICATION_TV_NEW_GIFT", null);
      this.finish();
   }

   public void onProtocolClicked(View view) {
      ActivityNavigator.openWebPage(this, "http://protocol.example/tv/agreement_new.html");
   }

   @Override
   protected void loadMainBackground() {
      View view = this.findViewById(ViewIds.main_bg);
      if(view instanceof LazyLoadingImageView) {
         String path = "ft-info/tv_recommend_new_gift_20171214.jpg";
         // The full URL is built only to compare with the view's current one, so the same image is
         // not loaded again.
         String url = ImageUrlUtils.buildImageUrl(path, "");
         LazyLoadingImageView imageView = (LazyLoadingImageView)view;
         if(!url.equals(imageView.getUrl())) {
            imageView.setImageWithSize(path, "");
         }
      }

   }

   @Override
   protected void onDestroy() {
      this.unbindDrawables(this.findViewById(ViewIds.rootView));
      NotificationCenter.getInstance().removeListener(this);
      this.cancelQrLoginCheck();
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // When this config flag is set, the screen unregisters and closes as soon as it resumes.
      if(SystemConfigManager.getInstance().isSimpleAppExit4Tv()) {
         NotificationCenter.getInstance().removeListener(this);
         this.finish();
      }

   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Back on screen: the QR code shown still counts, so its check goes on.
      if(this.qrCheckTask != null) {
         this.startQrLoginCheck();
      }
   }

   @Override
   public void onStop() {
      super.onStop();
      // Stopping cancels the check; onRestart starts it again.
      this.cancelQrLoginCheck();
   }

   @Override
   protected void reloadUi(UiEvent event) {
   }
}
