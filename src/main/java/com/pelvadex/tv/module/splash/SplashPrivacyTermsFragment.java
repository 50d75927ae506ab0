package com.pelvadex.tv.module.splash;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.SystemConfigManager;
import app.res.anim.LayoutIds;
import app.res.anim.StringRes;
import app.res.anim.ViewIds;

import com.talrizo.core.util.PrefUtils;
import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.app.BaseFragmentTV;
import com.talrizo.core.app.UiEvent;

public class SplashPrivacyTermsFragment extends BaseFragmentTV {

    public void onAgreeClicked() {
        SharedPreferences.Editor edit = PrefUtils.getPreferences(getActivity()).edit();
        edit.putBoolean("KEYSP_TV_AGREE_PRIVACY_TERMS", true);
        // commit writes synchronously, so the flag is stored before main starts and later launches
        // skip this screen.
        edit.commit();
        if (getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).enterMain();
        }
    }

    /**
     * Declining stores nothing, so the terms are asked again on the next launch.
     */
    public void onDisagreeClicked() {
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.splash_privacy_terms, container, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView textView = (TextView) findView(ViewIds.privacy_terms);
        // Without LinkMovementMethod the clickable spans receive no clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String string = getString(StringRes.splash_privacy);
        // The text needs at least one 《 and one 》, each followed by more text, or startStr[1] and
        // endStr[1] throw. Each span covers a bracketed title including both brackets. For
        // "ab《X》c《Y》", the spans are 2 to 5 and 6 to 9, end exclusive.
        String[] startStr = string.split("《");
        String[] endStr = string.split("》");
        int startStr1 = startStr[0].length();
        int endStr1 = endStr[0].length() + 1;
        int startStr2 = startStr[1].length() + startStr1 + 1;
        int endStr2 = endStr[1].length() + endStr1 + 1;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                ActivityNavigator.openWebPage(SplashPrivacyTermsFragment.this, SystemConfigManager.getInstance().getPrivacyProtocolUrl());
            }
        }, startStr1, endStr1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                ActivityNavigator.openWebPage(SplashPrivacyTermsFragment.this, SystemConfigManager.getInstance().getUserProtocolUrl());
            }
        }, startStr2, endStr2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00bfd3")), startStr1, endStr1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00bfd3")), startStr2, endStr2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
        ((TextView) findView(ViewIds.disagree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashPrivacyTermsFragment.this.onDisagreeClicked();
            }
        });
        ((TextView) findView(ViewIds.agree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashPrivacyTermsFragment.this.onAgreeClicked();
            }
        });
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }
}
