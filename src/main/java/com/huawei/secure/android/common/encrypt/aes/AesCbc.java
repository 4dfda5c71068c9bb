/*
 * Encrypts and decrypts strings with a key supplied by the caller. toKey decodes the hex key and
 * rejects any length other than 16, 24 or 32 bytes. encrypt draws a fresh random IV and puts it in
 * front of the ciphertext, and decrypt splits that same layout apart again. Plaintext is UTF-8 on
 * both sides.
 */
package com.huawei.secure.android.common.encrypt.aes;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.secure.android.common.util.EncryptUtil;
import com.huawei.secure.android.common.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 字符串的AES/CBC加解密。密钥为十六进制串（16、24或32字节），
 * 密文为十六进制串：前16字节为随机IV，其后为密文。失败时返回空串。
 */
public final class AesCbc
{
    private static final String TAG = "AesCbc";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LEN = 16;

    private AesCbc()
    {
    }

    /**
     * 解密
     *
     * @param content 十六进制密文（IV + 密文）
     * @param hexKey  十六进制密钥
     * @return 明文，失败为空串
     */
    public static String decrypt(String content, String hexKey)
    {
        SecretKeySpec key = toKey(hexKey);
        // Empty content and a key that failed to decode (odd length, non-hex character, wrong
        // size) both end here.
        if (TextUtils.isEmpty(content) || key == null)
        {
            Log.e(TAG, "decrypt: content or key invalid");
            return "";
        }
        byte[] bytes = HexUtil.hexToBytes(content);
        // Invalid hex content decodes to an empty array and is caught here too; the smallest
        // accepted input is 16 IV bytes plus one 16-byte block, 64 hex characters.
        if (bytes.length <= IV_LEN)
        {
            Log.e(TAG, "decrypt: content invalid");
            return "";
        }
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(bytes, IV_LEN)));
            byte[] plain = cipher.doFinal(bytes, IV_LEN, bytes.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e)
        {
            // A wrong key or altered data usually shows up here as a padding error.
            Log.e(TAG, "decrypt exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * 加密
     *
     * @param content 明文
     * @param hexKey  十六进制密钥
     * @return 十六进制的IV + 密文，失败为空串
     */
    public static String encrypt(String content, String hexKey)
    {
        SecretKeySpec key = toKey(hexKey);
        if (TextUtils.isEmpty(content) || key == null)
        {
            Log.e(TAG, "encrypt: content or key invalid");
            return "";
        }
        try
        {
            // A new IV on every call means the same text encrypts to different output each time.
            byte[] iv = EncryptUtil.generateSecureRandom(IV_LEN);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // For "abc" the padding fills one 16-byte block, so the result is 16 + 16 bytes, 64
            // hex characters.
            return HexUtil.bytesToHex(iv) + HexUtil.bytesToHex(encrypted);
        }
        catch (GeneralSecurityException e)
        {
            Log.e(TAG, "encrypt exception: " + e.getMessage());
            return "";
        }
    }

    private static SecretKeySpec toKey(String hexKey)
    {
        byte[] keyBytes = HexUtil.hexToBytes(hexKey);
        // For example, 32 hex characters decode to 16 bytes and select AES-128, and 64 select
        // AES-256.
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32)
        {
            return null;
        }
        return new SecretKeySpec(keyBytes, "AES");
    }
}
