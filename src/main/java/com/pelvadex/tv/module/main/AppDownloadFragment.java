/*
 * Shows a static download page inside the main TV screen: it inflates main_yoga_app_download and
 * asks the host BaseMainActivityTV to refreshContent once, in initView. reloadUi is empty, so UI
 * events never change the page.
 */
package com.pelvadex.tv.module.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.anim.LayoutIds;

import com.talrizo.core.app.UiEvent;
import com.pelvadex.tv.app.BaseFragmentTV;
import com.pelvadex.tv.app.BaseMainActivityTV;

public class AppDownloadFragment extends BaseFragmentTV {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.main_yoga_app_download, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void reloadUi(UiEvent event) {
    }

    @Override
    protected void initView(Bundle bundle) {
        // The cast requires the host activity to be a BaseMainActivityTV; any other host throws
        // ClassCastException.
        BaseMainActivityTV baseActivityTV = (BaseMainActivityTV) getActivity();
        baseActivityTV.refreshContent();
    }
}
