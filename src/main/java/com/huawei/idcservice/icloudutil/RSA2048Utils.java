/*
 * Decrypts base64 text with an RSA private key given as base64 PKCS#8 bytes, using OAEP with
 * SHA-1, and returns the result as UTF-8 text. The ciphertext is cut into 256-byte blocks, which
 * is the size of one RSA-2048 block. Each block is decrypted on its own, and the plaintexts are
 * then joined.
 */
package com.huawei.idcservice.icloudutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSA2048Utils {
    /* 使用2048位RSA私钥解密，密文按256字节分段处理 */
    public static String decryptWithPrivateKey(String data, String key) throws IOException, InvalidKeyException,
    NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
    NoSuchPaddingException {
        /* base64 key 数据 */
        byte[] cih64key = Base64Helper.decode(key);
        /* 生成密钥 */
        PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(cih64key);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PrivateKey privK = kf.generatePrivate(pKCS8EncodedKeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privK);
        byte[] encryptedData = Base64Helper.decode(data);
        int inputLen = encryptedData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 对数据分段解密
        int offSet = 0;
        int ival = 0;
        // Each pass decrypts one block. For 512 input bytes, passes start at offsets 0 and 256; an
        // empty input skips the loop and yields an empty string.
        while (inputLen - offSet > 0) {
            byte[] cache;
            if (inputLen - offSet > 256) {
                cache = cipher.doFinal(encryptedData, offSet, 256);
            } else {
                cache = cipher.doFinal(encryptedData, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            ival++;
            // The offset is rebuilt from the block count, so each block starts at a multiple of
            // 256.
            offSet = ival * 256;
        }
        byte[] plainData = out.toByteArray();
        out.close();
        return new String(plainData, "utf-8");
    }
}
