package com.pelvadex.tv.app;

import app.core.base.bean.Advert;
import app.core.base.logic.ResultCallback;
import app.core.base.util.ThreadUtils;

/**
 * What a click on one of the app's own ads does: its landing page opens (an app link, a web page
 * or the browser, as AppUrlHandler routes it).
 */
public class AdvActions {

    /**
     * When no page could open, the screen stays in front and the callback (if any) is told on the
     * main thread, so it can go on; an opened page gives the screen back through onResume.
     */
    public static void handleAdvClicked(BaseActivityTV activity, Advert advert, final ResultCallback<Void> callback) {
        if (!AppUrlHandler.openUrl(activity, advert.getLandingUrl()) && callback != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    callback.callback(null);
                }
            });
        }
    }
}
