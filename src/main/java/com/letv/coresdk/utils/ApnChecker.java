/*
 * Classifies the device's mobile data access point as an ApnTag. getCurrentUsedAPNTag asks
 * getAllAPNTag to read the preferred-APN rows from the telephony content provider and returns the
 * first tag, or null when nothing can be read. On Wi-Fi no query is made and INTERNET is reported.
 * Each row is matched by carrier keyword in its apn or name column, and for the WAP keywords an
 * empty proxy or port yields the matching NET tag instead.
 */
package com.letv.coresdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.net.Proxy;

@SuppressLint("DefaultLocale")
public class ApnChecker {

    public static enum ApnTag {
        CMWAP, CMNET, UNIWAP, UNINET, CTWAP, CTNET, _3GWAP, _3GNET, INTERNET, UNKNOW
    }

    private static final String TAG = ApnChecker.class.getSimpleName();
    /**
     * Only the first row read from this URI is used by getCurrentUsedAPNTag.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * 获取当前使用的apn标签
     */
    public static ApnTag getCurrentUsedAPNTag(Context context) {
        ApnTag []apnTag = getAllAPNTag(context, PREFERRED_APN_URI);
        // Null covers both a missing cursor and an empty result, so callers must handle null as
        // well as UNKNOW.
        return (apnTag == null || apnTag.length < 1) ? null : apnTag[0];
    }

    /**
     * 
     * 功能描述：获取系统所有的apn标签
     */
    private static ApnTag[] getAllAPNTag(Context context, Uri uri) {
        // Wi-Fi skips the provider query, so the tag is INTERNET whatever APN is configured.
        if (NetWorkTypeUtils.isWifi(context)) {
            return new ApnTag[] {ApnTag.INTERNET};
        }
        // The column order here fixes the indexes 0 to 3 read in the loop.
        Cursor cursor = context.getContentResolver().query(uri, new String[] {"name", "apn", "proxy", "port"}, null, null, null);
        if (null == cursor) {
            return null;
        }
        int count = cursor.getCount();
        if (count <= 0) {
            cursor.close();
            return null;
        }
        ApnTag[] array = new ApnTag[count];
        for (int i = 0; cursor.moveToNext(); i++) {
            final String name = StringUtils.maskNull(cursor.getString(0)); // name
            final String apn = StringUtils.maskNull(cursor.getString(1));  // apn
            final String proxy = StringUtils.maskNull(cursor.getString(2));// proxy,用来判定是net还是wap
            final String port = StringUtils.maskNull(cursor.getString(3)); // port,用来判定是net还是wap
            LetvLog.i(TAG, "cursor name:" + name + ",apn:" + apn + ",proxy:" + proxy + ",port:" + port);
            // Checks run top to bottom on the upper-cased apn and name, and the first match wins.
            // For example apn "cmwap" with proxy and port both set gives CMWAP, but with an empty
            // port it gives CMNET.
            if (apn.toUpperCase().contains("CMWAP") || name.toUpperCase().contains("CMWAP")) {
                array[i] = (StringUtils.isEmpty(proxy) || StringUtils.isEmpty(port)) ? ApnTag.CMNET : ApnTag.CMWAP;
            } else if (apn.toUpperCase().contains("CMNET") || name.toUpperCase().contains("CMNET")) {
                array[i] = ApnTag.CMNET;
            } else if (apn.toUpperCase().contains("UNIWAP") || name.toUpperCase().contains("UNIWAP")) {
                array[i] = (StringUtils.isEmpty(proxy) || StringUtils.isEmpty(port)) ? ApnTag.UNINET : ApnTag.UNIWAP;
            } else if (apn.toUpperCase().contains("UNINET") || name.toUpperCase().contains("UNINET")) {
                array[i] = ApnTag.UNINET;
            } else if (apn.toUpperCase().contains("CTWAP") || name.toUpperCase().contains("CTWAP")) {
                array[i] = (StringUtils.isEmpty(proxy) || StringUtils.isEmpty(port)) ? ApnTag.CTNET : ApnTag.CTWAP;
            } else if (apn.toUpperCase().contains("CTNET") || name.toUpperCase().contains("CTNET")) {
                array[i] = ApnTag.CTNET;
            } else if (apn.toUpperCase().contains("3GWAP") || name.toUpperCase().contains("3GWAP")) {
                array[i] = (StringUtils.isEmpty(proxy) || StringUtils.isEmpty(port)) ? ApnTag._3GNET : ApnTag._3GWAP;
            } else if (apn.toUpperCase().contains("3GNET") || name.toUpperCase().contains("3GNET")) {
                array[i] = ApnTag._3GNET;
            } else if (apn.toUpperCase().contains("INTERNET") || name.toUpperCase().contains("INTERNET")) {
                array[i] = ApnTag.INTERNET;
            } else if (name.toUpperCase().contains("T-MOBILE US") || apn.toUpperCase().contains("EPC.TMOBILE.COM")) {
                array[i] = ApnTag.INTERNET;
            } else {
                // A row matching no rule is tagged UNKNOW rather than left null.
                array[i] = ApnTag.UNKNOW;
            }
            LetvLog.i(TAG, "array[" + i + "]:" + array[i]);
        }
        if (null != cursor) {
            cursor.close();
        }
        return array;
    }

    public static Proxy getProxy(Context context) {
        return null;
    }
}
