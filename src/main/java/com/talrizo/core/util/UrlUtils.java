package com.talrizo.core.util;

import android.net.Uri;

/**
 * Parts of a URL.
 */
public class UrlUtils {

    /** The host, e.g. "cdn.example" for "http://cdn.example/v/1.mp4"; null if there is none. */
    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /** The last path segment, e.g. "1.jpg" for "a/b/1.jpg?x=1". */
    public static String getFileName(String url) {
        return url == null ? null : Uri.parse(url).getLastPathSegment();
    }
}
