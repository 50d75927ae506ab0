package com.pelvadex.tv.app;

import app.core.base.bean.Advert;
import app.core.base.logic.ResultCallback;

/**
 * What a click on an advert does: its landing URL is opened, as an app route (or another app's
 * link) when AppUrlHandler takes it, else as a web page.
 */
public class AdvActions {

    /** The callback, when given, is told once the click was handled. */
    public static void handleAdvClicked(BaseActivityTV activity, Advert advert, ResultCallback<Void> callback) {
        String url = advert.getLandingUrl();
        if (!AppUrlHandler.handleUrl(activity, url, null) && url != null && url.startsWith("http")) {
            ActivityNavigator.openWebView(activity, url, null);
        }
        if (callback != null) {
            callback.callback(null);
        }
    }
}
