package com.konka.tvpay.utils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Konka TV pay SDK's signer (com.konka.tvpay.utils), which no registry serves:
 * the hex MD5, in the given charset, of the parameters sorted by name as name=value joined by "&",
 * followed by the key.
 */
public class Signature {

    public static String doSign(Map<String, String> params, String key, String charset) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        text.append(key);
        return MD5Util.md5(text.toString().getBytes(Charset.forName(charset)));
    }
}
