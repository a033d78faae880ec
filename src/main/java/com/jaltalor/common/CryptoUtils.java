/*
 * Encrypts and decrypts UTF-8 text with AES and Base64. encrypt returns Base64 ciphertext and
 * decrypt reverses it. Both share one cipher builder that picks the mode from the iv.
 */
package com.jaltalor.common;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES with Base64 text: ECB when the iv is empty, else CBC with the iv. */
public final class CryptoUtils {
    public static final String KEY = "k3Jq8Zt2Wm5Rx7Lp";

    public static String encrypt(String text, String key, String iv) throws UnsupportedEncodingException {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException e) {
            // Cipher failures are rethrown unchecked, so callers only declare the encoding
            // exception; decrypt instead lets every failure propagate.
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(String text, String key, String iv) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(text));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException, UnsupportedEncodingException {
        // The key's UTF-8 bytes become the AES key, so they must be 16, 24 or 32 bytes long or
        // init fails.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher;
        if (iv == null || iv.isEmpty()) {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, keySpec);
        } else {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // In CBC mode the iv's UTF-8 bytes must be exactly 16 bytes long.
            cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
        }
        return cipher;
    }
}
