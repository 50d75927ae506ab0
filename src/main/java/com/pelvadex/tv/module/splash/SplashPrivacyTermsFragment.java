/*
 * Shows the privacy consent screen: a text whose two bracketed titles become colored links to the
 * privacy and user agreement pages, plus agree and disagree buttons. Agreeing stores consent under
 * the preference key SplashActivity checks at launch and then asks that activity to enter main.
 * Disagreeing closes the activity.
 */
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
        // commit writes synchronously, so the stored consent is in place before enterMain opens
        // the main screen.
        SharedPreferences.Editor edit = PrefUtils.getPreferences(getActivity()).edit();
        edit.putBoolean("KEYSP_TV_AGREE_PRIVACY_TERMS", true);
        edit.commit();
        // enterMain finds privacyPending set, so it runs the startup queries that were skipped at
        // launch before opening main.
        if (getActivity() instanceof SplashActivity) {
            ((SplashActivity) getActivity()).enterMain();
        }
    }

    public void onDisagreeClicked() {
        // Nothing is stored, so the consent screen appears again on the next launch.
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.splash_privacy_terms, container, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView textView = (TextView) findView(ViewIds.privacy_terms);
        // LinkMovementMethod is what lets the ClickableSpans below respond to clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String string = getString(StringRes.splash_privacy);
        // The text needs at least one 《 and one 》, each followed by more text, or openParts[1] and
        // closeParts[1] throw. Each span covers a bracketed title including both brackets. For
        // "ab《X》c《Y》", the spans are 2 to 5 and 6 to 9, end exclusive.
        String[] openParts = string.split("《");
        String[] closeParts = string.split("》");
        int privacyStart = openParts[0].length();
        int privacyEnd = closeParts[0].length() + 1;
        int userStart = openParts[1].length() + privacyStart + 1;
        int userEnd = closeParts[1].length() + privacyEnd + 1;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                // The URL is read from the system config at click time, so a config update made
                // after this screen opened is used.
                ActivityNavigator.openWebPage(SplashPrivacyTermsFragment.this, SystemConfigManager.getInstance().getPrivacyProtocolUrl());
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                ActivityNavigator.openWebPage(SplashPrivacyTermsFragment.this, SystemConfigManager.getInstance().getUserProtocolUrl());
            }
        }, userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color spans use the same ranges as the clickable spans, so exactly the link text is
        // highlighted.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00bfd3")), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00bfd3")), userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStringBuilder);
        ((TextView) findView(ViewIds.disagree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing closes the activity without storing anything.
                SplashPrivacyTermsFragment.this.onDisagreeClicked();
            }
        });
        ((TextView) findView(ViewIds.agree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing stores consent and continues to the main screen through SplashActivity.
                SplashPrivacyTermsFragment.this.onAgreeClicked();
            }
        });
    }

    @Override
    protected void reloadUi(UiEvent event) {

    }
}
