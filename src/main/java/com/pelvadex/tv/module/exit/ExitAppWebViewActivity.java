/*
 * Web-page version of the exit screen: it reuses WebViewActivity's setup with the exit_webview
 * layout, wires cancel to finish and confirm to ActivityNavigator.refreshAppData, and focuses
 * cancel first.
 */
package com.pelvadex.tv.module.exit;

import android.os.Bundle;
import android.view.View;

import app.res.anim.LayoutIds;
import app.res.anim.ViewIds;

import com.pelvadex.tv.app.ActivityNavigator;
import com.pelvadex.tv.module.webview.WebViewActivity;

public class ExitAppWebViewActivity extends WebViewActivity {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        findViewById(ViewIds.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(ViewIds.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.refreshAppData(ExitAppWebViewActivity.this);
            }
        });
        findViewById(ViewIds.cancel).requestFocus();
    }

    /**
     * exit_webview must contain the cancel and confirm views; otherwise the lookups in initContent
     * return null and fail.
     */
    @Override
    protected int getLayoutResId() {
        return LayoutIds.exit_webview;
    }
}
