/*
 * Encrypts and decrypts with AES/CBC/PKCS7Padding, using keys kept in a keystore file in the app's
 * private files directory. Each ciphertext is laid out as a 16-byte IV followed by the cipher
 * output, and the string methods carry that layout as hex. encrypt and decrypt fetch the key
 * through getOrCreateSecretKey, which creates and saves a 256-bit key the first time an alias is
 * used. processBytes chooses, by SDK level, between the library's AesCbcKS and this class's
 * file-keystore path. encryptWithKey and decryptWithKey use the same layout with a key the caller
 * supplies.
 */
package com.huawei.networkenergy.appplatform.logical.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.secure.android.common.encrypt.keystore.aes.AesCbcKS;
import com.huawei.secure.android.common.util.HexUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 基于平台KeyStore文件的AES/CBC加解密
 */
class AesCbcKsByPlatform {
    /**
     * Returns the UTF-8 plaintext of a hex string produced by encrypt, or an empty string when the
     * input is invalid or any step fails.
     */
    static String decrypt(Context context, String alias, String encryptContent) {
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(encryptContent)) {
            Log.e("AesCbcKS", "alias or encrypt content is null");
            return "";
        }

        // 前16字节为IV，其后为密文
        byte[] bytes = HexUtil.hexToBytes(encryptContent);
        // At least 17 bytes are needed: a 16-byte IV and at least one byte of ciphertext.
        if (bytes == null || bytes.length <= 16) {
            Log.e("AesCbcKS", "Decrypt source data is invalid.");
            return "";
        }

        // Starting empty means a cipher failure falls through and decodes to an empty string
        // rather than null.
        byte[] decryptedBytes = new byte[]{};
        try {
            SecretKey secretKey = getOrCreateSecretKey(context, alias);
            if (secretKey == null) {
                Log.e("AesCbcKS", "decrypt secret key is null");
                return "";
            }
            byte[] iv = Arrays.copyOf(bytes, 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            // Decrypts only the bytes after the IV; a wrong key or damaged data usually fails the
            // padding check and lands in the catch.
            decryptedBytes = cipher.doFinal(bytes, 16, bytes.length - 16);
        } catch (GeneralSecurityException ex) {
            Log.e("AesCbcKS", "Decrypt exception:" + ex.getMessage());
        }
        try {
            return new String(decryptedBytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.e("AesCbcKS", "unreachable UnsupportedEncodingException");
        }
        return "";
    }

    /**
     * Hex-encodes the bytes, decrypts that hex text on the path chosen by SDK level, and
     * hex-decodes the result, mirroring encryptBytes.
     */
    private static byte[] decryptBytes(Context context, String alias, byte[] bytes) {
        String decryptContent = HexUtil.bytesToHex(bytes);
        if (EncryptCommon.isAndroidKeyStoreSupported()) {
            decryptContent = AesCbcKS.decrypt(alias, decryptContent);
        } else {
            decryptContent = AesCbcKsByPlatform.decrypt(context, alias, decryptContent);
        }
        return HexUtil.hexToBytes(decryptContent);
    }

    /**
     * Expects the IV || ciphertext layout written by encryptWithKey; unlike decrypt, every cipher
     * failure is thrown to the caller.
     */
    static byte[] decryptWithKey(Context context, SecretKey secretKey, byte[] bytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv = Arrays.copyOf(bytes, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(bytes, 16, bytes.length - 16);
    }

    static byte[] encryptWithKey(Context context, SecretKey secretKey, byte[] plainTextBytes)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // 结果为IV与密文的拼接
        byte[] result = new byte[]{};
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // No IV is passed, so the cipher picks a random one, which is read back below and stored
        // in front of the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedBytes = cipher.doFinal(plainTextBytes);
        byte[] iv = cipher.getIV();
        if (iv == null || iv.length != 16) {
            Log.e("AesCbcKS", "IV is invalid.");
            // An empty array, not null, is the failure result here.
            return result;
        }
        result = Arrays.copyOf(iv, iv.length + encryptedBytes.length);
        System.arraycopy(encryptedBytes, 0, result, iv.length, encryptedBytes.length);
        return result;
    }

    /**
     * Creates a new random 256-bit AES key, not tied to any keystore alias.
     */
    static SecretKey generateSecretKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator;
        keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, new SecureRandom());
        SecretKey secretKey = keyGenerator.generateKey();
        return secretKey;
    }

    /**
     * Wraps raw bytes as an AES key; key length is checked only when a cipher is initialised with
     * it.
     */
    static SecretKey secretKeyFromBytes(byte[] secretKeyBytes) {
        SecretKey originalKey = new SecretKeySpec(secretKeyBytes, "AES");
        return originalKey;
    }

    /**
     * true encrypts and false decrypts, each through the SDK-level dispatch in encryptBytes or
     * decryptBytes.
     */
    static byte[] processBytes(Context context, String alias, byte[] bytes, boolean isEncryptOrDecrypt) {
        if (isEncryptOrDecrypt) {
            return AesCbcKsByPlatform.encryptBytes(context, alias, bytes);
        } else {
            return AesCbcKsByPlatform.decryptBytes(context, alias, bytes);
        }

    }

    /**
     * Example: a 5-character ASCII text pads to 16 bytes, so the output is 16 IV bytes plus 16
     * cipher bytes, which is 32 bytes or 64 hex characters.
     */
    static String encrypt(Context context, String alias, String clearText) {
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(clearText)) {
            Log.e("AesCbcKS", "alias or encrypt content is null");
            return "";
        }
        // 结果为IV与密文的拼接
        byte[] result = new byte[]{};
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKey secretKey = getOrCreateSecretKey(context, alias);
            if (secretKey == null) {
                Log.e("AesCbcKS", "encrypt secret key is null");
                return "";
            }
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = cipher.doFinal(clearText.getBytes("UTF-8"));
            byte[] iv = cipher.getIV();
            if (iv == null || iv.length != 16) {
                Log.e("AesCbcKS", "IV is invalid.");
                return "";
            }
            result = Arrays.copyOf(iv, iv.length + encryptedBytes.length);
            System.arraycopy(encryptedBytes, 0, result, iv.length, encryptedBytes.length);
        } catch (GeneralSecurityException | UnsupportedEncodingException ex) {
            Log.e("AesCbcKS", "Encrypt exception: " + ex.getMessage());
        }
        return HexUtil.bytesToHex(result);
    }

    /**
     * The plaintext given to the cipher is the hex text of the bytes, not the raw bytes, and
     * decryptBytes undoes that hex step after decrypting.
     */
    private static byte[] encryptBytes(Context context, String alias, byte[] bytes) {
        String encryptContent = HexUtil.bytesToHex(bytes);
        if (EncryptCommon.isAndroidKeyStoreSupported()) {
            encryptContent = AesCbcKS.encrypt(alias, encryptContent);
        } else {
            encryptContent = AesCbcKsByPlatform.encrypt(context, alias, encryptContent);
        }
        return HexUtil.hexToBytes(encryptContent);
    }

    /**
     * Loads the keystore file, or starts an empty store, and returns the SecretKey under alias.
     * When the alias is missing or holds a different kind of key, it creates a 256-bit AES key and
     * writes the whole store back to the file. Returns null if loading, generation or saving
     * throws.
     */
    private static SecretKey getOrCreateSecretKey(Context context, String alias) {
        SecretKey secretKey = null;
        String keyStoreFilePath = EncryptCommon.getKeyStoreFilePath(context);
        try {
            KeyStore mKeyStore = EncryptCommon.loadKeyStore(context);
            Key key = mKeyStore.getKey(alias, null);
            if (key == null || !(key instanceof SecretKey)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(256, new SecureRandom());
                secretKey = keyGenerator.generateKey();
                // The entry has no password, which matches the null password used by getKey above.
                mKeyStore.setKeyEntry(alias, secretKey, null, null);
                EncryptCommon.saveKeyStore(mKeyStore, keyStoreFilePath);
            } else {
                secretKey = (SecretKey) key;
            }
        } catch (GeneralSecurityException | IOException ex) {
            Log.e("AesCbcKS", "Generate key exception" + ex.getMessage());
        }
        return secretKey;
    }
}
