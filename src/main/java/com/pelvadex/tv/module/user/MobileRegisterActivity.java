/*
 * Runs a TV form for an 11-character mobile number, a verification code and a password, then
 * registers, resets a password or registers-or-logs-in, depending on the flow type in the
 * launching intent. Enter on the remote moves focus from field to field. Text watchers keep the
 * get-code and commit buttons enabled only while the inputs pass their length checks. A successful
 * code request starts a 60-second countdown on a timer task; it shares countdownSeconds with the
 * number watcher, so get-code stays disabled until the count reaches zero. Every submit path
 * reports errors through the base activity and, on success, sets RESULT_OK and finishes.
 */
package com.pelvadex.tv.module.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lib.core.base.manager.user.UserManager;
import shared.core.base.model.response.ApiResponse;
import lib.core.base.model.response.TvLoginResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import app.store.largefile.HttpExecutor.ActionListener;
import app.core.base.util.ThreadUtils;
import app.res.anim.LayoutIds;
import app.res.anim.StringRes;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PeriodicTask;
import com.talrizo.core.util.TaskTimer;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

public class MobileRegisterActivity extends BaseActivityTV {
   private EditText mobileEdit;
   private EditText verifyCodeEdit;
   private EditText passwordEdit;
   private Button getCodeButton;
   private Button commitButton;
   private TextView protocolView;
   private TextView titleView;
   /**
    * Seconds left before another code may be requested; 0 means no countdown is running. The timer
    * task writes it and the number watcher reads it, enabling get-code only at 0.
    */
   private int countdownSeconds;
   /**
    * The countdown now running, kept so a new countdown or onDestroy can cancel it.
    */
   private PeriodicTask countdownTask;
   /**
    * 2 resets the password and 3 makes the combined register-or-login request; 1 and any other
    * value take the register path in onRegistClicked.
    */
   private int flowType = 1;

   public void onProtocolClicked(View view) {
      ActivityNavigator.openWebPage(this, "http://protocol.example/tv/agreement_new.html");
   }

   private String getMobile() {
      return this.mobileEdit.getText().toString();
   }

   private String getPassword() {
      return this.passwordEdit.getText().toString();
   }

   private String getVerifyCode() {
      return this.verifyCodeEdit.getText().toString();
   }

   @Override
   protected void initContent(Bundle savedInstanceState) {
      this.setContentView(LayoutIds.activity_user_mobile_register);
      this.titleView = (TextView)this.findViewById(ViewIds.title);
      this.mobileEdit = (EditText)this.findViewById(ViewIds.mobile);
      this.verifyCodeEdit = (EditText)this.findViewById(ViewIds.verify_code);
      this.passwordEdit = (EditText)this.findViewById(ViewIds.password);
      this.getCodeButton = (Button)this.findViewById(ViewIds.get_code_btn);
      this.commitButton = (Button)this.findViewById(ViewIds.commit_btn);
      this.protocolView = (TextView)this.findViewById(ViewIds.register_protocol);
      // Both buttons start disabled; only the text watchers below enable them, once the inputs
      // pass their length checks.
      this.getCodeButton.setEnabled(false);
      this.commitButton.setEnabled(false);
      String title = this.getIntent().getStringExtra("activity_title");
      // Defaults to 1 when the extra is missing, which selects the register flow.
      this.flowType = this.getIntent().getIntExtra("activity_flow_type", 1);
      if(this.flowType == 2) {
         this.titleView.setText("重置密码");
         // The agreement link takes up no space in the reset flow.
         this.protocolView.setVisibility(View.GONE);
      }

      // Applied after the flow check, so a title supplied by the caller overrides the reset title.
      if(!TextUtils.isEmpty(title)) {
         this.titleView.setText(title);
      }

      this.mobileEdit.setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Returning true consumes Enter even when validation fails, so
            // focus stays on the field and only the toast appears.
            if(view.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
               // Key-down is consumed and key-up acts, so one press acts once (and a focus move
               // does not hand the key-up to the next button).
               if(event.getAction() != KeyEvent.ACTION_UP) {
                  return true;
               }
               // Exactly 11 characters is the number rule every check in this screen uses; the
               // watcher below keeps the field from growing past it.
               if(MobileRegisterActivity.this.mobileEdit.length() == 11) {
                  MobileRegisterActivity.this.getCodeButton.requestFocus();
               } else {
                  MobileRegisterActivity.this.showCommonToast("请输入手机号！");
               }

               return true;
            } else {
               return false;
            }
         }
      });
      this.getCodeButton.setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View view, int keyCode, KeyEvent event) {
            if(view.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
               if(event.getAction() != KeyEvent.ACTION_UP) {
                  return true;
               }
               // A number of the wrong length makes Enter do nothing here, with no toast, though
               // the key is still consumed.
               if(MobileRegisterActivity.this.mobileEdit.length() == 11) {
                  MobileRegisterActivity.this.onGetVerifyCodeClicked(view);
               }

               return true;
            } else {
               return false;
            }
         }
      });
      this.verifyCodeEdit.setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View view, int keyCode, KeyEvent event) {
            if(view.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
               if(event.getAction() != KeyEvent.ACTION_UP) {
                  return true;
               }
               // Any non-empty code is accepted; its length is not checked locally.
               if(MobileRegisterActivity.this.verifyCodeEdit.length() > 0) {
                  MobileRegisterActivity.this.passwordEdit.requestFocus();
               } else {
                  MobileRegisterActivity.this.showCommonToast("请输入验证码！");
               }

               return true;
            } else {
               return false;
            }
         }
      });
      this.passwordEdit.setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View view, int keyCode, KeyEvent event) {
            if(view.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
               if(event.getAction() != KeyEvent.ACTION_UP) {
                  return true;
               }
               // Six characters is the password minimum. An empty field swallows Enter silently,
               // while 1 to 5 characters show a hint.
               if(MobileRegisterActivity.this.passwordEdit.length() >= 6) {
                  MobileRegisterActivity.this.commitButton.requestFocus();
               } else if(MobileRegisterActivity.this.passwordEdit.length() > 0) {
                  MobileRegisterActivity.this.showCommonToast("你所输入的密码低于6位！");
               }

               return true;
            } else {
               return false;
            }
         }
      });
      this.commitButton.setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View view, int keyCode, KeyEvent event) {
            if(view.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
               if(event.getAction() != KeyEvent.ACTION_UP) {
                  return true;
               }
               // Submits only with an 11-character number and a non-empty code and password, since
               // onRegistClicked itself validates nothing.
               if(MobileRegisterActivity.this.mobileEdit.length() == 11 && MobileRegisterActivity.this.verifyCodeEdit.length() > 0 && MobileRegisterActivity.this.passwordEdit.length() > 0) {
                  MobileRegisterActivity.this.onRegistClicked(view);
               }

               return true;
            } else {
               return false;
            }
         }
      });
      this.mobileEdit.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable editable) {
            // Runs after each edit, including the truncating setText below, so the button follows
            // the final length; during a countdown it stays disabled whatever the number.
            MobileRegisterActivity.this.getCodeButton.setEnabled(MobileRegisterActivity.this.mobileEdit.length() == 11 && MobileRegisterActivity.this.countdownSeconds == 0);
         }

         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Pasting 13 digits, for example, arrives here with length 13. setText keeps the first
            // 11, which re-enters this watcher once with length 11 and stops there, and
            // setSelection moves the cursor back to the end.
            if(text.length() > 11) {
               MobileRegisterActivity.this.mobileEdit.setText(text.subSequence(0, 11));
               MobileRegisterActivity.this.mobileEdit.setSelection(MobileRegisterActivity.this.mobileEdit.length());
            }

            MobileRegisterActivity.this.updateCommitButtonState();
         }
      });
      this.passwordEdit.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable editable) {
         }

         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Same truncation as the number field, capping the password at 20 characters, so 6 to
            // 20 is the range that can enable commit.
            if(text.length() > 20) {
               MobileRegisterActivity.this.passwordEdit.setText(text.subSequence(0, 20));
               MobileRegisterActivity.this.passwordEdit.setSelection(MobileRegisterActivity.this.passwordEdit.length());
            }

            MobileRegisterActivity.this.updateCommitButtonState();
         }
      });
      this.verifyCodeEdit.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable editable) {
         }

         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence text, int start, int before, int count) {
            // The code field has no length cap; any change only re-evaluates commit.
            MobileRegisterActivity.this.updateCommitButtonState();
         }
      });
      this.protocolView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         public void onFocusChange(View view, boolean hasFocus) {
            // With the pivot at the left edge and the vertical centre, the focused link grows 20%
            // to the right without its start moving.
            view.setPivotX(0.0F);
            view.setPivotY(view.getHeight() / 2);
            if(hasFocus) {
               view.animate().scaleX(1.2F).scaleY(1.2F).start();
            } else {
               view.animate().scaleX(1.0F).scaleY(1.0F).start();
            }

         }
      });
   }

   private void updateCommitButtonState() {
      // Commit needs all three: exactly 11 number characters, a non-empty code and at least 6
      // password characters (the watcher already caps the password at 20). Each field's watcher
      // calls this, so any edit re-evaluates it.
      this.commitButton.setEnabled(this.mobileEdit.getText().length() == 11 && this.verifyCodeEdit.getText().length() > 0 && this.passwordEdit.getText().length() >= 6);
   }

   @Override
   protected void onDestroy() {
      // Stops the timer so it does not keep ticking and posting button updates after the views are
      // torn down.
      if(this.countdownTask != null) {
         this.countdownTask.cancel();
      }

      // Releases the drawables under the root view before the base class finishes destruction.
      this.unbindDrawables(this.findViewById(ViewIds.rootView));
      super.onDestroy();
   }

   public void onGetVerifyCodeClicked(View view) {
      // The loading indicator stays up until the callback, which hides it first on every outcome.
      this.showLoading();
      UserManager.getInstance().requestVerifyCode(this, this.getMobile(), false, new ActionListener<ApiResponse>() {
         public void actionFinished(BaseRequest request, HttpResponse response, ApiResponse result) {
            MobileRegisterActivity.this.hideLoading();
            // Success needs both the transport and the response body to report it; a null body
            // counts as failure and is passed to showResponseError as it is.
            if(response.isSuccess() && result != null && result.isSuccess()) {
               MobileRegisterActivity.this.startCountdown();
               // The keyboard call is posted to the UI thread because the callback is not treated
               // as running there; startCountdown posts its own view updates the same way.
               ThreadUtils.runOnUiThread(new Runnable() {
                  public void run() {
                     ErrorHandler.showSoftInput(MobileRegisterActivity.this, MobileRegisterActivity.this.verifyCodeEdit);
                  }
               });
            } else {
               MobileRegisterActivity.this.showResponseError(result);
            }
         }
      });
   }

   /**
    * Sends the form according to flowType without re-validating the fields. Loading stays shown
    * across chained requests and is hidden only when the last request ends or an earlier one
    * fails.
    */
   public void onRegistClicked(View view) {
      this.showLoading();
      if(this.flowType == 2) {
         // Reset flow: change the password using the verification code, then log in with the new
         // password before leaving.
         UserManager.getInstance().requestChangePassword(this, this.getMobile(), this.getPassword(), this.getVerifyCode(), new ActionListener<ApiResponse>() {
            public void actionFinished(BaseRequest request, HttpResponse response, ApiResponse result) {
               if(response.isSuccess() && result != null && result.isSuccess()) {
                  ErrorHandler.showToast(MobileRegisterActivity.this, "重置密码成功！");
                  UserManager.getInstance().requestTVLogin(MobileRegisterActivity.this, MobileRegisterActivity.this.getMobile(), MobileRegisterActivity.this.getPassword(), new ActionListener<TvLoginResponse>() {
                     public void actionFinished(BaseRequest loginRequest, HttpResponse loginResponse, TvLoginResponse loginResult) {
                        MobileRegisterActivity.this.hideLoading();
                        if(loginResponse.isSuccess() && loginResult != null && loginResult.isSuccess()) {
                           // Unlike the other two flows, this one finishes without calling
                           // loadHomeData.
                           MobileRegisterActivity.this.setResult(RESULT_OK);
                           MobileRegisterActivity.this.finish();
                        } else {
                           MobileRegisterActivity.this.showResponseError(loginResult);
                        }
                     }
                  });
               } else {
                  MobileRegisterActivity.this.hideLoading();
                  MobileRegisterActivity.this.showResponseError(result);
               }
            }
         });
      } else if(this.flowType == 3) {
         // A single request both registers and signs in; its extra argument is passed as null.
         UserManager.getInstance().mobileRegisterOrLogin(this, this.getMobile(), this.getPassword(), this.getVerifyCode(), null, new ActionListener<TvLoginResponse>() {
            public void actionFinished(BaseRequest request, HttpResponse response, TvLoginResponse result) {
               MobileRegisterActivity.this.hideLoading();
               if(response.isSuccess() && result != null && result.isSuccess()) {
                  // Home data is reloaded with the application context, which outlives this
                  // activity once it finishes.
                  ActivityNavigator.loadHomeData(MobileRegisterActivity.this.getApplicationContext());
                  MobileRegisterActivity.this.setResult(RESULT_OK);
                  MobileRegisterActivity.this.finish();
               } else {
                  MobileRegisterActivity.this.showResponseError(result);
               }
            }
         });
      } else {
         // Register flow, taken for 1 or any unknown flowType: register, then log in with the same
         // number and password.
         UserManager.getInstance().requestRegist(this, this.getMobile(), this.getPassword(), this.getVerifyCode(), new ActionListener<TvLoginResponse>() {
            public void actionFinished(BaseRequest request, HttpResponse response, TvLoginResponse result) {
               if(response.isSuccess() && result != null && result.isSuccess()) {
                  ErrorHandler.showToast(MobileRegisterActivity.this, "注册成功！");
                  UserManager.getInstance().requestTVLogin(MobileRegisterActivity.this, MobileRegisterActivity.this.getMobile(), MobileRegisterActivity.this.getPassword(), new ActionListener<TvLoginResponse>() {
                     public void actionFinished(BaseRequest loginRequest, HttpResponse loginResponse, TvLoginResponse loginResult) {
                        MobileRegisterActivity.this.hideLoading();
                        if(loginResponse.isSuccess() && loginResult != null && loginResult.isSuccess()) {
                           ActivityNavigator.loadHomeData(MobileRegisterActivity.this.getApplicationContext());
                           MobileRegisterActivity.this.setResult(RESULT_OK);
                           MobileRegisterActivity.this.finish();
                        } else {
                           MobileRegisterActivity.this.showResponseError(loginResult);
                        }
                     }
                  });
               } else if(response.isSuccess()) {
                  MobileRegisterActivity.this.hideLoading();
                  if(result != null && !TextUtils.isEmpty(result.getMessage())) {
                     MobileRegisterActivity.this.showCommonToast(result.getMessage());
                  } else {
                     MobileRegisterActivity.this.showResponseError(result);
                  }
               } else {
                  // Transport failure; result may be null here.
                  MobileRegisterActivity.this.hideLoading();
                  MobileRegisterActivity.this.showResponseError(result);
               }

            }
         });
      }

   }

   @Override
   protected void reloadUi(UiEvent event) {
   }

   /**
    * Restarts a 60-second cooldown, first cancelling any earlier task so two tasks never decrement
    * the same counter. It is scheduled with no delay, so the first tick runs at once and shows
    * 59s, and the count reaches 0s about 59 seconds later.
    */
   private void startCountdown() {
      this.countdownSeconds = 60;
      if(this.countdownTask != null) {
         this.countdownTask.cancel();
      }

      ThreadUtils.runOnUiThread(new Runnable() {
         public void run() {
            // Disabled at once, before the first tick, so the button cannot be pressed again in
            // the gap.
            MobileRegisterActivity.this.getCodeButton.setEnabled(false);
         }
      });
      // Ticks once per second; at zero the task stops itself and the button is restored.
      this.countdownTask = new PeriodicTask() {
         @Override
         public void onTick() {
            --MobileRegisterActivity.this.countdownSeconds;
            // The clamp stops the counter going below zero if a tick runs after it reached zero,
            // so the label never shows a negative count and the watcher's zero test still holds.
            if(MobileRegisterActivity.this.countdownSeconds < 0) {
               MobileRegisterActivity.this.countdownSeconds = 0;
            }

            ThreadUtils.runOnUiThread(new Runnable() {
               public void run() {
                  MobileRegisterActivity.this.getCodeButton.setText(MobileRegisterActivity.this.countdownSeconds + "s");
               }
            });
            if(MobileRegisterActivity.this.countdownSeconds == 0) {
               this.cancel();
               ThreadUtils.runOnUiThread(new Runnable() {
                  public void run() {
                     MobileRegisterActivity.this.getCodeButton.setEnabled(true);
                     MobileRegisterActivity.this.getCodeButton.setText(StringRes.get_verify_code);
                  }
               });
            }

         }
      };
      TaskTimer.schedule(this.countdownTask, 0L, 1000L);
   }
}
