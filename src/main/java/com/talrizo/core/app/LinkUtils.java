/*
 * Collects the numeric "id" query values of those links whose path equals "/video" or "/st", in
 * the set's iteration order.
 */
package com.talrizo.core.app;

import android.net.Uri;

import com.talrizo.core.data.DataList;

import java.util.Set;

/**
 * Ids read off app links such as ".../video?id=12" and ".../st?id=3" (a structured training).
 */
public class LinkUtils {

    public static DataList<Integer> getVideoIds(Set<String> links) {
        return getIds(links, "/video");
    }

    public static DataList<Integer> getStIds(Set<String> links) {
        return getIds(links, "/st");
    }

    private static DataList<Integer> getIds(Set<String> links, String path) {
        DataList<Integer> ids = new DataList<Integer>();
        for (String link : links) {
            Uri uri = Uri.parse(link);
            String id = uri.getQueryParameter("id");
            if (path.equals(uri.getPath()) && id != null && id.matches("\\d+")) {
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }
}
