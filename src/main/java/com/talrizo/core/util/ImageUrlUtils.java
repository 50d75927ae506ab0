package com.talrizo.core.util;

import android.text.TextUtils;

import app.config.SystemConfigManager;

/**
 * Full URLs of the server's images: a relative image name is served by the image host of the
 * system config, in the requested size variant.
 */
public class ImageUrlUtils {

    /**
     * Null for an empty name. Full URLs, local files and assets stay as they are. Otherwise
     * "http://host/name", with "?size=x" for a size variant x (none for an empty size).
     */
    public static String buildImageUrl(String image, String size) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        if (image.contains("://") || image.startsWith("/")) {
            return image;
        }
        String host = SystemConfigManager.getInstance().getImgHost();
        String url = (host.startsWith("http") ? host : "http://" + host) + "/" + image;
        return TextUtils.isEmpty(size) ? url : url + "?size=" + size;
    }
}
