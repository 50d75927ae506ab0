package com.talrizo.core.util;

/**
 * The link behind a shared training poster's QR code.
 */
public class ShareUrlUtil {

    static final String SHARE_PAGE = "http://yoga-tv.example/yogatv/share.html";

    /** The poster's uuid, the training record (uthid) and, when logged in, the user id. */
    public static String buildShareUrl(String uuid, long uthid, Long userId) {
        String url = SHARE_PAGE + "?uuid=" + uuid + "&uthid=" + uthid;
        return userId == null ? url : url + "&uid=" + userId;
    }
}
