/*
 * Runs a two-stage phone-number flow that serves account registration, phone binding or password
 * reset, depending on the module value given at construction. In the first stage the user enters
 * an 11-digit number on a generated dial pad. Each complete number is checked with the server, and
 * the result is stored as a state tag on the action button. When the user asks for a code, the
 * same input field is switched to take the SMS verification code and a password field appears. The
 * button's tag then routes the next click to the register, bind or reset request, whose callbacks
 * return to the UI thread and either show a toast or hand off to the host activity.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obrilor.sdk.utils.ChannelInfo;
import com.obrilor.sdk.utils.IconFont;
import com.obrilor.sdk.utils.NetworkUtils;
import com.obrilor.sdk.utils.RegisterStats;
import com.obrilor.sdk.utils.SmsCountdown;
import com.obrilor.sdk.utils.Validator;
import com.obrilor.sdk.internal.api.request.PhoneRequest;
import com.obrilor.sdk.internal.api.request.RegisterRequest;
import com.obrilor.sdk.internal.api.response.PhoneStateResponse;
import com.obrilor.sdk.internal.api.response.RegisterResponse;
import com.obrilor.sdk.internal.net.RequestManager;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.account.R;

import java.util.Locale;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag used by the activity-null and failure messages. Some other log lines use their own
     * literal tag.
     */
    private static final String TAG = RegisterFragment.class.getSimpleName();

    /* 1: 注册, 2: 绑定, 3: 找回密码 */
    private int module;
    /**
     * Holds the phone number in the first stage. After the code is requested it is cleared and
     * reused for the verification code.
     */
    private EditText phoneInput;
    /**
     * Hidden until the code stage. It then takes the password that is sent along with the code.
     */
    private EditText passwordInput;
    private TextView phoneTips;
    private TextView pwdTips;
    /**
     * Parent of the dial-pad buttons built by addDialpadButtons. It is hidden once the code stage
     * begins.
     */
    private RelativeLayout dialContainer;
    /**
     * Its plain tag holds a string resource id that picks the action in onClick. A second, keyed
     * tag (btn_tag_state) holds the number state: 1 ok, 2 incomplete, 3 blocked as registered, 4
     * blocked as unregistered.
     */
    private Button verifyButton;  /* 获取验证码 / 提交 */
    /**
     * Resend button. It is made visible and given a countdown when the code stage starts.
     */
    private Button nextButton;    /* 重新发送验证码 */
    /**
     * Although initialized to "", the constructor always overwrites this with lastInputName, so it
     * starts as null for the no-arg and one-arg constructors. It keeps the phone number through
     * the code stage because the watcher that updates it is removed then.
     */
    private String phoneNumber = "";  /* 手机号码 */
    /**
     * Last state reported by the server for the current number, or -1 when the number changed or
     * no answer has been applied yet.
     */
    private int phoneState = -1;  /* 手机号码状态 */
    /**
     * Replaced on every send or resend. It is cancelled on success, on resend and when the view is
     * destroyed.
     */
    private SmsCountdown countdown; /* 验证码倒计时 */

    /**
     * Kept as a field so the same instance can be removed when the field switches to
     * verification-code entry.
     */
    private TextWatcher phoneWatcher;

    /**
     * Defaults to module 1 with no prefilled number, so phoneNumber ends up null.
     */
    public RegisterFragment() {
        this(1);
    }

    /**
     * Selects the module without a prefilled number.
     */
    public RegisterFragment(int module) {
        this(module, null);
    }

    /**
     * lastInputName prefills the phone field in bindViews. If it has exactly 11 characters, its
     * state is checked right away.
     */
    public RegisterFragment(int module, String lastInputName) {
        this.module = module;
        this.phoneNumber = lastInputName;
    }

    /**
     * Inflates the layout, wires every view through bindViews, then records a page-shown
     * statistic.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View ret = inflater.inflate(R.layout.fragment_register, container, false);
        bindViews(ret);

        // Only modules 1 and 3 report a page view. Module 2 and any other value report nothing.
        if (module == 1) {
            RegisterStats.reportRegisterPageShown(getActivity());
        } else if (module == 3) {
            RegisterStats.reportFindPwdPageShown(getActivity());
        }
        return ret;
    }

    @Override
    public void onDestroyView() {
        // Stops the SMS countdown so it no longer drives nextButton after the view hierarchy goes
        // away.
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroyView();
    }

    /**
     * 初始化页面视图.
     */
    private void bindViews(View root) {
        // Module values other than 1, 2 or 3 leave the title text from the layout.
        final TextView titleLabel = (TextView) root.findViewById(R.id.setting_title);
        switch (module) {
            case 1:
                titleLabel.setText(R.string.label_account_register);
                break;
            case 2:
                titleLabel.setText(R.string.label_account_bound);
                break;
            case 3:
                titleLabel.setText(R.string.label_find_pwd);
                break;
        }

        final TextView subTitleLabel = (TextView) root.findViewById(R.id.setting_subtitle);
        // Reads the build brand system property. If it contains any of the three brand substrings
        // (compared lower-cased), the subtitle is blanked. Otherwise the channel check decides.
        String fsSub1 = SystemProperties.get("ro.build.brand");
        if (fsSub1 != null &&
                (fsSub1.toLowerCase(Locale.getDefault()).contains("cvte")
                        || fsSub1.toLowerCase(Locale.getDefault()).contains("cultraview")
                        || fsSub1.toLowerCase(Locale.getDefault()).contains("toptech"))) {
            subTitleLabel.setText("");
        } else if (Validator.isChannelEnabled(getActivity())) {
            final String channel = ChannelInfo.getChannel(getActivity());
            if (channel != null && channel.contains("obrilor")) {
                subTitleLabel.setText(R.string.label_login_subtitle_fun);
            }
        }

        phoneInput = (EditText) root.findViewById(R.id.edittext_1);
        passwordInput = (EditText) root.findViewById(R.id.edittext_2);

        phoneTips = (TextView) root.findViewById(R.id.edittext_1_tips);
        pwdTips = (TextView) root.findViewById(R.id.pwd_tips);

        dialContainer = (RelativeLayout) root.findViewById(R.id.dial_container);

        verifyButton = (Button) root.findViewById(R.id.button_1);
        nextButton = (Button) root.findViewById(R.id.button_2);

        final Resources res = getResources();
        // One pixel size is shared by all hint spans here and in the code stage, so hints render
        // at this size whatever the field's own text size is.
        final int hintSize = res.getDimensionPixelSize(R.dimen.common_32px_text_size);

        SpannableString registerName = new SpannableString(
                res.getString(R.string.hint_register_input_username));
        // The false argument means the size is in pixels, not device-independent pixels, which
        // matches getDimensionPixelSize.
        AbsoluteSizeSpan registerSizeSpan = new AbsoluteSizeSpan(hintSize, false);
        registerName.setSpan(registerSizeSpan, 0,
                registerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span is copied into an immutable SpannedString before it is used as the hint.
        phoneInput.setHint(new SpannedString(registerName));

        SpannableString inputPassword = new SpannableString(
                res.getString(R.string.hint_input_password));
        AbsoluteSizeSpan inputSizeSpan = new AbsoluteSizeSpan(hintSize, false);
        inputPassword.setSpan(inputSizeSpan, 0,
                inputPassword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordInput.setHint(new SpannedString(inputPassword));
        // The phone field is not focusable, so digits arrive only through the dial-pad buttons,
        // which append to it. It becomes focusable in the code stage.
        phoneInput.setFocusable(false);
        // The password field and its tips stay hidden until the code is requested.
        passwordInput.setVisibility(View.GONE);

        pwdTips.setVisibility(View.GONE);

        /* 跳转到获取验证码页面 */
        verifyButton.setTag(R.string.label_get_verifycode);
        // The plain tag set above makes the first click take the "get verification code" branch of
        // onClick.
        verifyButton.setOnClickListener(this);
        // State starts at 2 (incomplete), so requesting a code before a full number has been
        // checked shows the invalid-number toast.
        verifyButton.setTag(R.integer.btn_tag_state, 2);

        nextButton.setOnClickListener(this);

        // Builds the dial pad before the prefill so that key "1" can take initial focus while the
        // phone field is not focusable.
        addDialpadButtons();

        if (phoneNumber != null) {
            // The prefill is set before the watcher is attached at the end of this method, so it
            // does not fire afterTextChanged. The state check is therefore made explicitly below.
            phoneInput.setText(phoneNumber);
            if (phoneNumber.length() == 11) {
                checkPhoneNumberState();
            }
        }

        // Tracks the phone number while it is being typed. It is detached once the field is reused
        // for the code.
        phoneWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies every edit into phoneNumber, so the number sent later always matches the
                // field's text in this stage.
                phoneNumber = s.toString();
                int count = s.length();
                // Example: typing the 10th digit sets state 2 and clears phoneState; typing the
                // 11th digit asks the server. Text longer than 11 changes nothing here.
                if (count < 11) {
                    verifyButton.setTag(R.integer.btn_tag_state, 2);
                    phoneState = -1;
                } else if (count == 11) {
                    // Reaching 11 digits does not reset the keyed tag itself. If the check fails,
                    // the tag keeps the 2 set at 10 digits, and "get code" reports the number as
                    // invalid.
                    checkPhoneNumberState();
                }

                Log.i("jsmith", "1,mPhoneNumber = " + s);
            }
        };

        phoneInput.addTextChangedListener(phoneWatcher);
    }

    /**
     * 添加软数字键盘.
     */
    private void addDialpadButtons() {
        // Lays out ten digit keys and a delete key in two rows inside the relative layout: 1 to 6
        // on top, then 7, 8, 9, 0 and delete below.
        Resources res = getResources();

        // Width and height come from the same dimension, so digit keys are square.
        final int numberBtnHeight = res.getDimensionPixelSize(R.dimen.editbox_height);
        final int numberBtnWidth = res.getDimensionPixelSize(R.dimen.editbox_height);
        // Used as the gap between keys: the left margin within a row and the top margin of the
        // second row.
        final int dialShadowSize = res.getDimensionPixelSize(R.dimen.dimen_012px);
        final int dialTextSize = res.getDimensionPixelSize(R.dimen.common_48px_text_size);
        // The text colour selector is loaded from the drawable resources as a ColorStateList.
        ColorStateList textColor = res.getColorStateList(R.drawable.selector_btn_color);

        // Each key's tag is its label, and onClick appends that tag to the phone field.
        Button btn = createDigitButton(R.id.digital_1, "1", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                numberBtnWidth, numberBtnHeight);

        // Key "1" has no position rules. With alignWithParent it sits at the layout's top-left and
        // anchors every other key.
        lp.alignWithParent = true;
        dialContainer.addView(btn, lp);
        // Gives focus to key "1" because the phone field itself is not focusable at this point.
        btn.requestFocus();

        btn = createDigitButton(R.id.digital_2, "2", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);

        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        // Each key is placed to the right of the one added just before it, so the order of addView
        // calls must follow the anchor ids.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_1);
        lp.leftMargin = dialShadowSize;

        dialContainer.addView(btn, lp);

        btn = createDigitButton(R.id.digital_3, "3", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);

        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_2);
        lp.leftMargin = dialShadowSize;
        dialContainer.addView(btn, lp);

        btn = createDigitButton(R.id.digital_4, "4", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);
        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_3);
        lp.leftMargin = dialShadowSize;
        dialContainer.addView(btn, lp);

        btn = createDigitButton(R.id.digital_5, "5", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);
        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_4);
        lp.leftMargin = dialShadowSize;
        dialContainer.addView(btn, lp);

        btn = createDigitButton(R.id.digital_6, "6", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);
        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_5);
        lp.leftMargin = dialShadowSize;
        dialContainer.addView(btn, lp);

        btn = createDigitButton(R.id.digital_7, "7", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);
        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        // Starts the second row under key "1", with the same left edge.
        lp.addRule(RelativeLayout.BELOW, R.id.digital_1);
        lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.digital_1);
        lp.topMargin = dialShadowSize;
        dialContainer.addView(btn, lp);

        btn = createDigitButton(R.id.digital_8, "8", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);
        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_7);
        // Keys in the second row align their top with the key on their left so the row stays
        // level.
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_7);
        lp.leftMargin = dialShadowSize;
        dialContainer.addView(btn, lp);

        btn = createDigitButton(R.id.digital_9, "9", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);
        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_8);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_8);
        lp.leftMargin = dialShadowSize;
        dialContainer.addView(btn, lp);

        btn = createDigitButton(R.id.digital_0, "0", dialTextSize, textColor,
                R.drawable.selector_number_bg, this);
        lp = new RelativeLayout.LayoutParams(numberBtnWidth, numberBtnHeight);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_9);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_9);
        lp.leftMargin = dialShadowSize;
        dialContainer.addView(btn, lp);

        final int delTextSize = res.getDimensionPixelSize(R.dimen.common_64px_text_size);
        final int delBtnWidth = res.getDimensionPixelSize(R.dimen.del_btn_width);
        // The label character is drawn with the IconFont typeface set below. This key is wider
        // (del_btn_width) but as tall as the digits.
        btn = createDigitButton(R.id.dial_delete, "\ue7f4", delTextSize, textColor,
                R.drawable.selector_number_bg, this);
        btn.setTypeface(IconFont.getTypeface(getActivity()));
        lp = new RelativeLayout.LayoutParams(delBtnWidth, numberBtnHeight);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.digital_0);
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_0);
        lp.leftMargin = dialShadowSize;
        dialContainer.addView(btn, lp);
    }

    /**
     * 创建数字键/侧边按钮.
     *
     * @param id         按钮标识
     * @param content    按钮文字
     * @param textSize   文字大小
     * @param textColor  文字颜色
     * @param background 背景图片
     * @param listener   点击监听器
     */
    private Button createDigitButton(int id, String content, int textSize,
                                     ColorStateList textColor, int background, View.OnClickListener listener) {
        // Builds a key whose tag equals its label. For digits, onClick relies on that tag being
        // exactly the digit string to append.
        Button result = new Button(getActivity());
        result.setText(content);
        // Uses pixel units because the sizes come from getDimensionPixelSize. Default sp units
        // would scale them a second time.
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        result.setTextColor(textColor);
        result.setTag(content);
        result.setId(id);
        result.setOnClickListener(listener);
        result.setBackgroundResource(background);
        return result;
    }

    /**
     * Fires a code request with no callback, so neither success nor failure reaches this fragment.
     * Modules 1 and 2 use the register-code request, module 3 the reset-code request, and any
     * other module sends nothing.
     */
    private void sendVerifyCode(String number) {
        switch (module) {
            case 1:
            case 2: {
                PhoneRequest request = new PhoneRequest(number);
                RequestManager.getInstance().requestRegisterCode(request, null);
            }
            break;
            case 3: {
                PhoneRequest request = new PhoneRequest(number);
                RequestManager.getInstance().requestResetCode(request, null);
            }
            break;
        }
    }

    /**
     * Asks the server for the state of the current number and turns the answer into the keyed
     * button state and the tip below the phone field.
     */
    private void checkPhoneNumberState() {
        // 查询手机号码是否已注册
        Log.i("jsmith", "mPhoneNumber = " + phoneNumber);
        // Snapshot of the number being checked. It is compared on the UI thread to drop answers
        // for a number that has since changed.
        final String checkedNumber = phoneNumber;
        final PhoneRequest request = new PhoneRequest(checkedNumber);
        RequestManager.getInstance().checkPhoneState(request, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // The result is assumed to be a PhoneStateResponse. Any other type would fail on
                // this cast.
                PhoneStateResponse response = (PhoneStateResponse) data;
                onStateReceived(response);
            }

            // A plain helper of the anonymous callback. It moves the work onto the UI thread
            // because views are touched below.
            public void onStateReceived(final PhoneStateResponse state) {
                final Activity ac = getActivity();

                // A fragment that is no longer attached has no activity, so the answer is dropped.
                if (ac == null) {
                    Log.i(TAG, "checkPhoneNumberState(), getActivity() is null.");
                    return;
                }
                ac.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("jsmith", "mModule = " + module + ", state = " + state.getState());
                        // Example: the user types 11 digits, deletes one and types another before
                        // the answer arrives. The first answer no longer matches phoneNumber and
                        // is ignored.
                        if (!checkedNumber.equals(phoneNumber)) {
                            return;
                        }
                        phoneState = state.getState();
                        switch (module) {
                            case 1: {
                                // Registration treats server states 2 and 3 as already taken (tag
                                // 3). Any other state allows the code request (tag 1).
                                if (state.getState() == 3
                                        || state.getState() == 2) {
                                    phoneTips.setText(R.string.tips_phone_registered);
                                    phoneTips.setVisibility(View.VISIBLE);
                                    verifyButton.setTag(R.integer.btn_tag_state, 3);
                                } else {
                                    phoneTips.setVisibility(View.GONE);
                                    verifyButton.setTag(R.integer.btn_tag_state, 1);
                                }
                            }
                            break;
                            case 2: {
                                // Binding blocks only on state 3. State 2 is allowed here, unlike
                                // in registration.
                                if (state.getState() == 3) {
                                    phoneTips.setText(R.string.tips_phone_registered);
                                    phoneTips.setVisibility(View.VISIBLE);
                                    verifyButton.setTag(R.integer.btn_tag_state, 3);
                                } else {
                                    phoneTips.setVisibility(View.GONE);
                                    verifyButton.setTag(R.integer.btn_tag_state, 1);
                                }
                            }
                            break;
                            case 3: {
                                // Password reset needs an existing account: states 2 and 3 allow
                                // it, and anything else sets tag 4 and shows the "not registered"
                                // tip.
                                if (state.getState() == 3
                                        || state.getState() == 2) {
                                    phoneTips.setVisibility(View.GONE);
                                    verifyButton.setTag(R.integer.btn_tag_state, 1);
                                } else {
                                    phoneTips.setText(R.string.tips_phone_unregistered);
                                    phoneTips.setVisibility(View.VISIBLE);
                                    verifyButton.setTag(R.integer.btn_tag_state, 4);
                                }
                            }
                            break;
                        }
                    }
                });
            }

            // On failure nothing changes, so the keyed state stays as it was before the check.
            @Override
            public void onFailure(int errCode, String msg) {
            }
        });
    }

    /**
     * 绑定失败操作.
     */
    private void onBoundFailed(final int errCode, final String msg) {
        // Checked once before posting. run() checks again because the fragment can detach between
        // posting and running.
        final Activity ac = getActivity();
        if (ac == null) {
            Log.i(TAG, "onBoundFailed(), getActivity() is null.");
            return;
        }

        ac.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                FragmentActivity fa = getActivity();
                if (fa == null) {
                    Log.i(TAG, "onBoundFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) fa).showLoading(false);
                // Shows the raw error code in the toast instead of a localized message.
                Toast.makeText(fa,
                        "reguster failed, errCode=" + errCode,
                        Toast.LENGTH_SHORT).show();

                Log.i(TAG, "onBoundFailed(), errCode=" + errCode + ", msg=" + msg);
            }
        });
    }

    /**
     * 注册失败操作.
     */
    private void onRegisterFailed(final int errCode, final String msg) {
        final Activity ac = getActivity();
        if (ac == null) {
            Log.i(TAG, "onRegisterFailed(), getActivity() is null.");
            return;
        }

        ac.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                FragmentActivity fa = getActivity();
                if (fa == null) {
                    Log.i(TAG, "onRegisterFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) fa).showLoading(false);
                // Default message, replaced for two server codes: 439 maps to "already registered"
                // and 428 to "wrong verification code".
                int registerErrorCode = R.string.toast_register_failed;

                switch (errCode) {
                    case 439:
                        registerErrorCode = R.string.toast_register_failed_registered;
                        break;
                    case 428:
                        registerErrorCode = R.string.toast_register_failed_code_err;
                        break;
                }

                Toast.makeText(fa,
                        registerErrorCode,
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onRegisterFailed(), errCode=" + registerErrorCode
                        + ", msg=" + msg);
            }
        });
    }

    /**
     * 找回密码失败操作.
     */
    private void onFindPwdFailed(final int errCode, final String msg) {
        final Activity ac = getActivity();
        if (ac == null) {
            Log.i(TAG, "onFindPwdFailed(), getActivity() is null.");
            return;
        }

        ac.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                FragmentActivity fa =  getActivity();
                if (fa == null) {
                    Log.i(TAG, "onFindPwdFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) fa).showLoading(false);
                // Default message, replaced for two server codes: 427 maps to "not registered" and
                // 400 to "wrong verification code".
                int resetErrorCode = R.string.toast_reset_password_failed;

                switch (errCode) {
                    case 427:
                        resetErrorCode = R.string.toast_reset_password_failed_unregister;
                        break;
                    case 400:
                        resetErrorCode = R.string.toast_reset_password_failed_code_err;
                        break;
                }

                Toast.makeText(fa,
                        resetErrorCode,
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onRegisterFailed(), errCode=" + resetErrorCode
                        + ", msg=" + msg);
            }
        });
    }

    /**
     * 绑定成功操作.
     */
    private void onBoundSuccess() {
        final Activity ac = getActivity();
        if (ac == null) {
            Log.i(TAG, "onBoundSuccess(), getActivity() is null.");
            return;
        }

        ac.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The countdown is cancelled before the activity check, so it stops even when the
                // fragment has already detached.
                if (countdown != null) {
                    countdown.cancel();
                }

                FragmentActivity fa =  getActivity();
                if (fa == null) {
                    Log.i(TAG, "onBoundSuccess(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) fa).showLoading(false);
                ((BaseActivity) fa).completeBinding();
            }
        });
    }

    /**
     * 注册成功操作.
     */
    private void onRegisterSuccess() {
        final Activity ac = getActivity();
        if (ac == null) {
            Log.i(TAG, "onRegisterSuccess(), getActivity() is null.");
            return;
        }

        ac.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (countdown != null) {
                    countdown.cancel();
                }

                FragmentActivity fa =  getActivity();
                if (fa == null) {
                    Log.i(TAG, "onRegisterSuccess(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) fa).showLoading(false);
                ((BaseActivity) fa).switchFragment(new LoginFragment(phoneNumber));
            }
        });
    }

    /**
     * 找回密码成功操作.
     */
    private void onFindPwdSuccess() {
        final Activity ac = getActivity();
        if (ac == null) {
            Log.i(TAG, "onFindPwdSuccess(), getActivity() is null.");
            return;
        }

        ac.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (countdown != null) {
                    countdown.cancel();
                }

                FragmentActivity fa =  getActivity();
                if (fa == null) {
                    Log.i(TAG, "onFindPwdSuccess(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) fa).showLoading(false);
                ((BaseActivity) fa).switchFragment(new LoginFragment(phoneNumber));
                // After navigating away, the success toast is shown on the activity.
                Toast.makeText(fa, R.string.toast_reset_password_success,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: dial digits, the delete key, the main action button
        // (button_1) and the resend button (button_2).
        final int id = v.getId();

        if (id == R.id.digital_0
                || id == R.id.digital_1
                || id == R.id.digital_2
                || id == R.id.digital_3
                || id == R.id.digital_4
                || id == R.id.digital_5
                || id == R.id.digital_6
                || id == R.id.digital_7
                || id == R.id.digital_8
                || id == R.id.digital_9) {
            String currentNumber = phoneInput.getEditableText().toString();
            // Caps the number at 11 characters, so a 12th key press is ignored. The append fires
            // the watcher, which updates phoneNumber and the state.
            if (currentNumber == null || currentNumber.length() < 11) {
                phoneInput.append((String) v.getTag());
            }
            Log.i("jsmith", "2,mPhoneNumber = " + phoneNumber);
        } else if (id == R.id.dial_delete) {
            final Editable et = phoneInput.getEditableText();
            // An empty field makes delete a no-op.
            if (!TextUtils.isEmpty(et)) {
                final int length = et.length();
                // Removes the last character. Example: "12345" becomes "1234".
                et.delete(length - 1, length);
                // Writing the text back fires the watcher again, which also marks the number
                // incomplete.
                phoneInput.setText(et);
                phoneNumber = et.toString();
                // Any deletion hides the tip and resets the state, because the number can no
                // longer have 11 digits.
                phoneTips.setVisibility(View.GONE);
                verifyButton.setTag(R.integer.btn_tag_state, 2);
                phoneState = -1;
            }
        } else if (id == R.id.button_1) {
            // This network check guards every action of the main button before its tag is read.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(),
                        R.string.toast_invalid_network,
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                return;
            }

            // The plain tag is an Integer resource id, set in bindViews and replaced when the code
            // stage starts.
            final int resId = (Integer) v.getTag();
            // The register, bind and reset branches each send a request and then fall through to
            // showLoading(true). Their callbacks hide the loading state again, while the get-code
            // branch and unknown tags return before it.
            if (resId == R.string.label_register) {
                // 注册.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(),
                            R.string.toast_invalid_network,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                // In the code stage the phone field holds the verification code, so the code is
                // read from it. The password comes from the second field.
                final String verifyCode = phoneInput.getText().toString();
                final String oldPwd = passwordInput.getText().toString();
                // An empty code or a password that fails Validator.isValidPassword stops the
                // request with a toast, and nothing is sent.
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                }
                if (!Validator.isValidPassword(oldPwd)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                // Arguments are the phone number, the password and the code, in that order. The
                // same order is used by all three actions.
                RegisterRequest request1 =
                        new RegisterRequest(phoneNumber, oldPwd, verifyCode);

                // On success the fragment navigates to login first and then records statistics. On
                // failure it shows the toast and then records the error code.
                RequestManager.getInstance().register(request1, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onRegisterResponse((RegisterResponse) data);
                    }

                    public void onRegisterResponse(RegisterResponse response) {
                        onRegisterSuccess();
                        RegisterStats.reportRegisterSuccess(getActivity(), phoneNumber);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        onRegisterFailed(errCode, msg);
                        RegisterStats.reportRegisterFailure(getActivity(), phoneNumber, errCode);
                    }
                });
            } else if (resId == R.string.label_bound) {
                // 绑定手机号
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(),
                            R.string.toast_invalid_network,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                final String verifyCode = phoneInput.getText().toString();
                final String oldPwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                }
                if (!Validator.isValidPassword(oldPwd)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                RegisterRequest request1 =
                        new RegisterRequest(phoneNumber, oldPwd, verifyCode);

                // Binding uses the same request type and checks as registration but records no
                // statistics. Success hands off through completeBinding.
                RequestManager.getInstance().bindPhone(request1, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onRegisterResponse((RegisterResponse) data);
                    }

                    public void onRegisterResponse(RegisterResponse response) {
                        onBoundSuccess();
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        onBoundFailed(errCode, msg);
                    }
                });
            } else if (resId == R.string.label_set_password) {
                // 设置新密码.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(),
                            R.string.toast_invalid_network,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                final String verifyCode = phoneInput.getText().toString();
                final String oldPwd = passwordInput.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                }
                if (!Validator.isValidPassword(oldPwd)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd,
                            Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                RegisterRequest request1 =
                        new RegisterRequest(phoneNumber, oldPwd, verifyCode);

                // Reset uses the same request type. On success it returns to login with a toast,
                // and both outcomes are recorded in statistics.
                RequestManager.getInstance().resetPassword(request1, new ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onRegisterResponse((RegisterResponse) data);
                    }

                    public void onRegisterResponse(RegisterResponse response) {
                        onFindPwdSuccess();
                        RegisterStats.reportFindPwdSuccess(getActivity(), phoneNumber);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        onFindPwdFailed(errCode, msg);
                        RegisterStats.reportFindPwdFailure(getActivity(), phoneNumber, errCode);
                    }
                });
            } else if (resId == R.string.label_get_verifycode) {
                // 获取验证码.
                int resId1 = (Integer) v.getTag(R.integer.btn_tag_state);

                // State 2 means the number is incomplete or unchecked, in every module.
                if (resId1 == 2) {
                    Toast.makeText(getActivity(),
                            R.string.tips_phone_invalid,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // State 3 is set only for modules 1 and 2, and state 4 only for module 3, so each
                // module blocks just its own case. State 1 passes.
                if ((module == 1
                        || module == 2)
                        && resId1 == 3) {
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.tips_phone_registered).substring(1),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (module == 3 &&
                        resId1 == 4) {
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.tips_phone_unregistered).substring(1),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The request is fire-and-forget. The UI below switches to the code stage whatever
                // the server answers.
                sendVerifyCode(phoneNumber);

                final Resources res = getResources();
                dialContainer.setVisibility(View.GONE);

                // The watcher must go before the field is cleared. Otherwise setText("") would set
                // phoneNumber to "" and lose the number needed for the request.
                phoneInput.removeTextChangedListener(phoneWatcher);

                // From here the code is typed directly into the field, so it is made focusable and
                // given focus.
                phoneInput.setFocusable(true);
                phoneInput.setText("");
                phoneInput.requestFocus();

                final int hintSize = res.getDimensionPixelSize(R.dimen.common_32px_text_size);
                SpannableString verifyCodeHint = new SpannableString(
                        res.getString(R.string.hint_input_funcode, phoneNumber));
                AbsoluteSizeSpan verifyCodeSizeSpan = new AbsoluteSizeSpan(hintSize, false);
                verifyCodeHint.setSpan(verifyCodeSizeSpan, 0,
                        verifyCodeHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                phoneInput.setHint(new SpannedString(verifyCodeHint));

                passwordInput.setVisibility(View.VISIBLE);
                passwordInput.setText("");
                SpannableString passwordHint;
                // Binding asks for a password with the hint used elsewhere for entering a
                // password. Registration and reset use the "set password" hint.
                if (module == 2) {
                    passwordHint = new SpannableString(
                            res.getString(R.string.hint_input_password));
                } else {
                    passwordHint = new SpannableString(
                            res.getString(R.string.hint_set_password));
                }
                AbsoluteSizeSpan passwordSizeSpan = new AbsoluteSizeSpan(hintSize, false);
                passwordHint.setSpan(passwordSizeSpan, 0,
                        passwordHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                passwordInput.setHint(new SpannedString(passwordHint));

                // Module 1 maps to register, module 2 to bind, and any other module to
                // set-password. Because the label doubles as the tag, the next click goes to that
                // branch.
                int label = R.string.label_set_password;
                if (module == 1) {
                    label = R.string.label_register;
                } else if (module == 2) {
                    label = R.string.label_bound;
                }

                verifyButton.setText(label);
                verifyButton.setTag(label);

                nextButton.setVisibility(View.VISIBLE);
                // A new countdown is attached to the resend button each time this stage starts.
                countdown = new SmsCountdown(getActivity(), nextButton);
                countdown.start();
                // Returns so the loading state is not shown, since the code request has no
                // callback to hide it.
                return;
            } else {
                return;
            }

            ((BaseActivity) getActivity()).showLoading(true);
        } else if (id == R.id.button_2) {
            // Resend checks the network, sends the code again to the stored phone number and
            // restarts the countdown.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(),
                        R.string.toast_invalid_network,
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                return;
            }
            sendVerifyCode(phoneNumber);
            // countdown is first assigned when the code stage starts. Resend relies on that,
            // cancels the running one and replaces it.
            countdown.cancel();
            countdown = new SmsCountdown(getActivity(), nextButton);
            countdown.start();
        }
    }
}
