package com.talrizo.core.util;

import android.content.Context;

import java.io.File;

/**
 * Images kept on the device, one file per image name in the cache's "images" folder.
 */
public class CacheUtils {

    /** The file name for an image name or URL. */
    public static String toCacheKey(String image) {
        return EncodeUtil.encode(image);
    }

    public static String getCachePath(Context context, String key) {
        return new File(new File(context.getCacheDir(), "images"), key).getAbsolutePath();
    }

    public static boolean isCached(Context context, String key) {
        return new File(getCachePath(context, key)).exists();
    }
}
