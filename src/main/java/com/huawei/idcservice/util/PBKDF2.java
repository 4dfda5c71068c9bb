/*
 * Derives a 256-bit key with PBKDF2 over HMAC-SHA256 and ITERATIONS rounds from a password and a
 * UTF-8 salt, and returns it as hex text, with an empty string for every failure.
 */
package com.huawei.idcservice.util;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 (HMAC-SHA256) key derivation.
 */
public final class PBKDF2 {
    private static final int ITERATIONS = 10000;
    private static final int KEY_BITS = 256;

    private PBKDF2() {
    }

    /**
     * Derives a key from password and salt and returns it as upper-case hex, or "" when the
     * derivation is not available.
     */
    public static String derive(String password, String salt) {
        if (password == null || salt == null) {
            return "";
        }
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // 256 bits give 32 bytes, so a successful call returns 64 hex characters.
            byte[] key = factory.generateSecret(spec).getEncoded();
            StringBuilder sb = new StringBuilder();
            for (byte b : key) {
                // Masking with 0xFF turns a byte such as -1 into 255, so it prints as FF and not
                // as a sign-extended value.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Log.e("", "PBKDF2 derive failed: " + e.getMessage());
            return "";
        } finally {
            // Runs on success and failure alike and wipes the password characters held by the
            // spec.
            spec.clearPassword();
        }
    }
}
