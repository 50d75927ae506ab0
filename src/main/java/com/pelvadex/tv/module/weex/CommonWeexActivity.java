/*
 * Shows a Weex page in a TV activity: initWeex renders the page whose address is in the bundle's
 * "url" entry, and every resume rechecks VIP status.
 */
package com.pelvadex.tv.module.weex;

import android.os.Bundle;

import com.pelvadex.tv.app.BaseActivityTvWeex;
import com.pelvadex.tv.app.PaymentChannelManager;

public class CommonWeexActivity extends BaseActivityTvWeex {

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume(), so VIP status is checked again each time the activity comes
        // back to the foreground.
        checkVipStatus();
    }

    @Override
    protected void initWeex(Bundle bundle) {
        PaymentChannelManager.getInstance().isAliChannel();
        String url = bundle.getString("url");
        renderWeexUrl(url);
    }
}
