package com.talrizo.core.app;

/**
 * Links into the app itself use the scheme "yoga", e.g. "yoga://com.pelvadex.tv/paymember".
 * AppUrlHandler carries them out.
 */
public class UrlHandler {

    public static final String APP_SCHEME = "yoga";

    public static boolean isAppUrl(String url) {
        return url != null && url.toLowerCase().startsWith(APP_SCHEME + "://");
    }
}
