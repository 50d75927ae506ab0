/*
 * Fragment counterpart of the Weex activity: when data is initialised, it reads the bundle's "url"
 * entry and renders that page with renderUrl.
 */
package com.pelvadex.tv.module.weex;

import android.os.Bundle;

import com.pelvadex.tv.app.BaseFragmentTvWeex;
import com.pelvadex.tv.app.PaymentChannelManager;

public class CommonWeexFragment extends BaseFragmentTvWeex {


    @Override
    protected void onInitData(Bundle bundle) {
        PaymentChannelManager.getInstance().isAliChannel();
        String url = bundle.getString("url");
        renderUrl(url);
    }

}
