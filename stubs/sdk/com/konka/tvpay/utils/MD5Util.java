package com.konka.tvpay.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the Konka TV pay SDK's MD5 helper (com.konka.tvpay.utils), which no registry
 * serves: the lower-case hex MD5 of a text's UTF-8 bytes.
 */
public class MD5Util {

    public static String MD5Encode(String text) {
        return md5(text.getBytes(Charset.forName("UTF-8")));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
