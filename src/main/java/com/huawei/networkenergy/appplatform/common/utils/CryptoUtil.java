/*
 * Static helpers over the JCA that take and return byte arrays: AES/CBC/PKCS5Padding in either
 * direction, HMAC-SHA256, and SHA-256 of a string. Each caught failure is logged and turned into
 * an empty array, so callers must treat a zero-length result as failure. Every call builds its own
 * Cipher, Mac or MessageDigest, so no state is shared between calls.
 */
package com.huawei.networkenergy.appplatform.common.utils;

import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密类
 *
 */
public class CryptoUtil {
    /**
     * aes256Cbc
     * @param data byte[]
     * @param key byte[]
     * @param iv byte[]
     * @param encrypt boolean
     * @return byte[]
     */
    public static byte[] aes256Cbc(byte[] data, byte[] key, byte[] iv, boolean encrypt) {
        // This runs outside the try, so a null or empty key throws IllegalArgumentException
        // instead of returning an empty array; key.length (16, 24 or 32 bytes) sets the AES key
        // size.
        SecretKeySpec aesSecretKey = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The iv must be 16 bytes for CBC; otherwise init throws
            // InvalidAlgorithmParameterException, which is caught and gives an empty result.
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, aesSecretKey, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            Log.e("", "aes256Cbc error", e);
            return new byte[0];
        }
    }

    /**
     * hmacSha256
     * @param buf byte[]
     * @param salt byte[]
     * @return byte[]
     */
    public static byte[] hmacSha256(byte[] buf, byte[] salt) {
        SecretKeySpec signingKey;
        Mac mac;
        try {
            // Because this runs inside the try, an empty salt's IllegalArgumentException reaches
            // the generic catch below and also yields an empty array.
            signingKey = new SecretKeySpec(salt, "HmacSHA256");
            mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            return mac.doFinal(buf);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.e("", "hmacSha256 error", e);
            return new byte[0];
        } catch (Exception e) {
            Log.e("", "hmacSha256 error", e);
        }
        return new byte[0];
    }

    /**
     * sha256
     *
     * @param data String
     * @return byte[]
     */
    public static byte[] sha256(String data) {
        // Null or empty input returns an empty array without logging, the same result as a failed
        // digest.
        if (TextUtils.isEmpty(data)) {
            return new byte[0];
        }
        // The digest covers the string's bytes in the platform default charset; a successful
        // result is always 32 bytes.
        byte[] input = data.getBytes(Charset.defaultCharset());
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(input);
            return sha256.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e("", "sha256 error", e);
        }
        return new byte[0];
    }
}
