package com.lenovo.stv.payment.utils;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtil {

    public static final String DEFAULT_CHARSET = "UTF-8";

    private static final String TAG = "UrlUtil";

    /**
     * Swaps the URL's host for the address DnsMapUtil selects. Only the host part of the URL is
     * swapped; the path and query are left as they are. A malformed URL comes back
     * unchanged.
     */
    public static String convertUrl(Context context, String originalUrl) {
        Log.d(TAG, "originalUrl = " + originalUrl);
        String destUrl = "";

        try {
            URL url = new URL(originalUrl);
            String host = url.getHost();
            DnsMapUtil dnsMap = DnsMapUtil.getInstance(context);
            String ip = dnsMap.select(host);
            String userInfo = url.getUserInfo();
            int from = originalUrl.indexOf(':') + 1;
            if (userInfo != null) {
                from = originalUrl.indexOf(userInfo + "@", from) + userInfo.length() + 1;
            }
            int hostIndex = originalUrl.indexOf(host, from);
            destUrl = hostIndex < 0 ? originalUrl
                    : originalUrl.substring(0, hostIndex) + ip + originalUrl.substring(hostIndex + host.length());
        } catch (MalformedURLException e) {
            return originalUrl;
        }

        Log.d(TAG, "destUrl = " + destUrl);
        return destUrl;

    }

    /**
     * Reverses encodeForPathVariable. '~' and '$' become '%' and '.' before decoding, so "a$b+c"
     * decodes to "a.b c".
     */
    public static String decodeForPathVariable(String value) {
        try {
            return URLDecoder.decode(value.replace("~", "%").replace("$", "."), DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Should not happen since UTF-8 is always supported
            return URLDecoder.decode(value.replace("~", "%").replace("$", "."));
        }
    }

    /**
     * After URL-encoding, '%' becomes '~' and '.' becomes '$'. The encoder escapes any literal '~'
     * or '$' in the input, so the mapping stays reversible.
     */
    public static String encodeForPathVariable(String value) {
        try {
            return URLEncoder.encode(value, DEFAULT_CHARSET).replace("%", "~").replace(".", "$");
        } catch (UnsupportedEncodingException e) {
            // Should not happen since UTF-8 is always supported
            return URLEncoder.encode(value).replace("%", "~").replace(".", "$");
        }
    }

}
