/*
 * Asks the user to tick an agreement box before going on to login, with the privacy terms and the
 * user agreement shown as two tappable links. Confirming with the box ticked stores the agreement
 * in preferences. It then opens a product-linked login or the general login, according to the
 * login type from the intent. With a positive product id the activity stays open to relay that
 * login's result to its own caller; otherwise it finishes right after navigating.
 */
package com.pelvadex.tv.module.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.SystemConfigManager;
import app.res.anim.AnimRes;
import app.res.anim.DrawableResources;
import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.talrizo.core.app.UiEvent;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.PrefUtils;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseActivityTV;

public class PrivacyTermsActivity extends BaseActivityTV {
    /**
     * 0 opens the product-linked login and 1 the general login; any other value only stores the
     * agreement and finishes.
     */
    private int loginType = 0;
    /**
     * Read with -1 as the default; only a positive value keeps this screen open after confirming.
     */
    private long productId;
    /**
     * Starts false on every creation; the check box toggles it and confirm requires it.
     */
    private boolean agreed;
    private ImageView checkBox;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_privacy_terms);

        loginType = getIntent().getIntExtra("KEY_LOGIN_TYPE", 0);
        productId = savedInstanceState.getLong("PRODUCT_ID", -1);

        checkBox = (ImageView) findViewById(ViewIds.protocolCheckBox);
        TextView textView = (TextView) findViewById(ViewIds.userProtocal);
        String tips = "《隐私条款》和《用户协议》";
        // Offsets of the two bracketed titles, each of which becomes its own link.
        String beforeFirstOpen = tips.split("《")[0];
        String beforeFirstClose = tips.split("》")[0];
        String afterFirstOpen = tips.split("《")[1];
        String afterFirstClose = tips.split("》")[1];
        // With this 13-character text, start1 is 0, end1 is 6, start2 is 7 and end2 is 13. Each
        // span covers one title including its brackets, and the single joining character between
        // them stays plain.
        int start1 = beforeFirstOpen.length();
        int end1 = beforeFirstClose.length() + 1;
        int start2 = start1 + afterFirstOpen.length() + 1;
        int end2 = end1 + afterFirstClose.length() + 1;
        // Without this movement method the ClickableSpans receive no clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openWebPage(PrivacyTermsActivity.this, SystemConfigManager.getInstance().getPrivacyProtocolUrl());
            }
        }, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityNavigator.openWebPage(PrivacyTermsActivity.this, SystemConfigManager.getInstance().getUserProtocolUrl());
            }
        }, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour spans reuse the link ranges, so exactly the link text is tinted.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00bfd3")), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00bfd3")), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);

        agreed = false;
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }

    public void onCheckBoxClicked(View view) {
        agreed = !agreed;

        // The icon is set from the new value, so the image always matches agreed.
        checkBox.setImageResource(agreed ? DrawableResources.icon_check : DrawableResources.icon_uncheck);
    }

    public void onConfirmClicked(View view) {
        // Without agreement nothing is saved; the toast and the shake point the user at the box.
        if (!agreed) {
            ErrorHandler.showToast(this, "勾选同意用户协议和隐私条款哦～");
            Animation shake = AnimationUtils.loadAnimation(this, AnimRes.shake);
            checkBox.startAnimation(shake);
        } else {
            SharedPreferences prefs = PrefUtils.getPreferences(PrivacyTermsActivity.this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("KEYSP_TV_AGREE_PROTOCOL", true);
            // commit writes synchronously, so the flag is stored before the next screen opens.
            editor.commit();

            switch (loginType) {
                case 0:
                    ActivityNavigator.openWeChatLoginWithProduct(PrivacyTermsActivity.this, productId);
                    // With a product the login answers this screen (request 1002), which stays to
                    // hand the answer on to its own caller (onActivityResult).
                    if (productId > 0) {
                        return;
                    }
                    break;
                case 1:
                    ActivityNavigator.openLogin(PrivacyTermsActivity.this);
                    break;
            }
            // Type 1, type 0 without a product, and unknown types all close here.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            // Passes the login's result code and data on unchanged to whatever started this
            // screen.
            setResult(resultCode, data);
            finish();
        }
    }

    public void onProtocolClicked(View view) {
        ActivityNavigator.openWebPage(PrivacyTermsActivity.this, "http://protocol.example/tv/agreement_new.html");
    }

}
