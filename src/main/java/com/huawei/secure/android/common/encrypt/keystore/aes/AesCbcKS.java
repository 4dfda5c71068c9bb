/*
 * Encrypts and decrypts strings with an AES key that is held in the Android keystore under an
 * alias the caller chooses. Both directions first get the key from getOrCreateKey, which returns
 * the stored key or generates a 256-bit CBC key with PKCS7 padding under that alias. encrypt lets
 * the cipher choose the IV and puts it in front of the output, and decrypt reads the first 16
 * bytes back as the IV.
 */
package com.huawei.secure.android.common.encrypt.keystore.aes;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.secure.android.common.util.HexUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * 基于Android KeyStore的AES/CBC加解密。密钥按别名保存在AndroidKeyStore中，不出设备；
 * 密文为十六进制串：前16字节为IV，其后为密文。失败时返回空串。
 */
public final class AesCbcKS
{
    private static final String TAG = "AesCbcKS";

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * The padding has to match the padding the key allows, PKCS7; a different scheme is refused
     * when the cipher is initialised.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    private static final int IV_LEN = 16;

    private AesCbcKS()
    {
    }

    /**
     * 解密
     *
     * @param alias   密钥别名
     * @param content 十六进制的IV + 密文
     * @return 明文，失败为空串
     */
    public static String decrypt(String alias, String content)
    {
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(content))
        {
            Log.e(TAG, "alias or encrypt content is null");
            return "";
        }
        byte[] bytes = HexUtil.hexToBytes(content);
        // Invalid or odd-length hex decodes to an empty array, so it is rejected here as well.
        if (bytes.length <= IV_LEN)
        {
            Log.e(TAG, "Decrypt source data is invalid.");
            return "";
        }
        try
        {
            // Under an alias that has no stored key, this generates a new key before decrypting.
            SecretKey key = getOrCreateKey(alias);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(bytes, IV_LEN)));
            return new String(cipher.doFinal(bytes, IV_LEN, bytes.length - IV_LEN), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IOException e)
        {
            Log.e(TAG, "Decrypt exception: " + e.getMessage());
            return "";
        }
    }

    /**
     * 加密，IV由KeyStore随机生成
     *
     * @param alias   密钥别名，不存在时创建256位AES密钥
     * @param content 明文
     * @return 十六进制的IV + 密文，失败为空串
     */
    public static String encrypt(String alias, String content)
    {
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(content))
        {
            Log.e(TAG, "alias or encrypt content is null");
            return "";
        }
        try
        {
            SecretKey key = getOrCreateKey(alias);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed because keystore keys require randomized encryption by default, so
            // the cipher picks the IV and it is read back below.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            byte[] iv = cipher.getIV();
            // The decrypt side always takes 16 bytes as the IV, so an IV of any other length could
            // not be read back.
            if (iv == null || iv.length != IV_LEN)
            {
                Log.e(TAG, "IV is invalid.");
                return "";
            }
            return HexUtil.bytesToHex(iv) + HexUtil.bytesToHex(encrypted);
        }
        catch (GeneralSecurityException | IOException e)
        {
            Log.e(TAG, "Encrypt exception: " + e.getMessage());
            return "";
        }
    }

    private static SecretKey getOrCreateKey(String alias) throws GeneralSecurityException, IOException
    {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // AndroidKeyStore must be loaded before any lookup, and it takes no stream or password,
        // hence null.
        keyStore.load(null);
        // Returns null when the alias has no entry; keys in this store take no password.
        Key key = keyStore.getKey(alias, null);
        // A missing entry, or an entry under the alias that is not a secret key, falls through to
        // generation.
        if (key instanceof SecretKey)
        {
            return (SecretKey) key;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        // The block mode and padding set here tie the key to CBC with PKCS7, matching
        // TRANSFORMATION.
        generator.init(new KeyGenParameterSpec.Builder(alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }
}
