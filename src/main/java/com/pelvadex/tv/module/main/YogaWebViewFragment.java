/*
 * Hosts a Weex page inside the yoga main screen and takes its address from the url query parameter
 * of the activity's current link. On init it refreshes the payment channel, then loadUrl swaps in
 * a new child CommonWeexFragment only when that address differs from the one last loaded.
 */
package com.pelvadex.tv.module.main;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import app.core.common.model.WebPage;

import com.pelvadex.tv.app.BaseActivityTV;
import com.pelvadex.tv.app.BaseFragmentTvWeex;
import com.pelvadex.tv.app.PaymentChannelManager;
import com.pelvadex.tv.module.weex.CommonWeexFragment;

public class YogaWebViewFragment extends CommonWeexFragment {

    @Override
    protected void onInitData(Bundle savedInstanceState) {

        PaymentChannelManager.getInstance().getPaymentChannel().refresh();

        loadUrl();

    }

    /**
     * Address last loaded into the child fragment; it is null until the first qualifying link is
     * seen.
     */
    private String currentUrl = null;

    protected void loadUrl(){
        FragmentActivity activity = getActivity();
        if (activity instanceof YogaMainActivity) {
            BaseActivityTV mainActivity = (YogaMainActivity) activity;
            WebPage currentLink = mainActivity.getCurrentLink();
            if (currentLink != null && mainActivity.isWeexWebUrl(currentLink)) {
                Uri uri = Uri.parse(currentLink.getUrl());
                String newUrl = uri.getQueryParameter("url");
                boolean urlChanged = currentUrl == null || !currentUrl.equals(newUrl);
                if (urlChanged) {
                    currentUrl = newUrl;
                    Fragment f = BaseFragmentTvWeex.build(getContext(), CommonWeexFragment.class, currentUrl, null);
                    // commitAllowingStateLoss lets the swap run after state is saved, at the cost
                    // of losing the change if the activity is restored.
                    this.getChildFragmentManager().beginTransaction().replace(ViewIds.fragmentRootView, f).commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.main_yoga_payment_webview, container, false);

        return root;
    }
}
