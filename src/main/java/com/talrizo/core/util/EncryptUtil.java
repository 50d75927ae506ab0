/*
 * Encrypts UTF-8 text with AES and decrypts the bytes back, with Base64 helpers to carry the
 * ciphertext as text; a round trip is encode(encryptAES(text, key)), then decryptAES(decode(s),
 * key), whose bytes the caller turns back into text.
 */
package com.talrizo.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 16-byte text key, and Base64 for carrying the bytes as text.
 */
public class EncryptUtil {

    public static byte[] encryptAES(String data, String key) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key);
    }

    public static byte[] decryptAES(byte[] data, String key) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are the AES key itself, so there must be 16, 24 or 32 of them or
        // init throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }

    public static String encode(byte[] data) {
        // NO_WRAP keeps the text on one line; decode uses the same flag.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
