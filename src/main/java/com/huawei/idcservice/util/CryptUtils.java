/*
 * Loads layered AES keys from a properties resource, re-encrypts a P12 password into a copy under
 * the app's files directory, and encrypts or decrypts images kept as Base64 text. A load reads
 * AES_IV and WORKING_AES_KEY into static fields. It decrypts the working key with a root key from
 * RootCryptUtils, then uses the resulting intermediate key string to decrypt P12_KEY, and in
 * loadKeys also RSA_PRIVATE_KEY. Every later call shares those static fields: decrypt and the
 * getters read them, so a load must come before them, and the save methods run a load first
 * themselves. Images go through imageToBase64 and AesCbc encryption into a file, then back through
 * loadEncryptedImage and decodeBase64Bitmap.
 */
package com.huawei.idcservice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.secure.android.common.encrypt.aes.AesCbc;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.secure.android.common.util.EncryptUtil;
import com.huawei.secure.android.common.util.HexUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {
    /**
     * IV text for every call that goes through decrypt; its UTF-8 bytes are used directly as the
     * IV.
     */
    private static String aesIv;

    /**
     * Hex text of the working key as stored, still encrypted under a root key; the save methods
     * write it back unchanged.
     */
    private static String workingAesKey;

    /**
     * Plain RSA private key text, set only by loadKeys after both decryption layers succeed.
     */
    private static String rsaPrivateKey;

    /**
     * Decrypted P12 password. It starts empty and keeps its previous value if a load fails before
     * the last step.
     */
    private static String p12Key = "";
    /**
     * RSA_PRIVATE_KEY exactly as read, kept so saveCipherProperties can write it back without
     * encrypting it again.
     */
    private static String encryptedRsaPrivateKey;

    private static String propertiesComment = "Copyright © Example Corp";

    /**
     * Takes a hex key and an explicit IV; unlike decrypt, it never reads the static aesIv.
     */
    public static byte[] encrypt(byte[] content, String key, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return cipherWithKey(content, hexToBytes(key), iv, Cipher.ENCRYPT_MODE);
    }

    /**
     * Uses the IV from the last load, so aesIv must already be set; loadKeys sets it before its
     * first call here.
     */
    public static byte[] decrypt(byte[] content, String key) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return cipherWithIv(content, hexToBytes(key), Cipher.DECRYPT_MODE);
    }

    /**
     * Root key one is set up lazily, only when it is still empty. IO and cipher failures are
     * swallowed, which leaves the fields set up to the failing step: for example, aesIv and
     * workingAesKey are already updated if the first decryption throws. The stream is closed in
     * every case.
     */
    public static void loadKeys(InputStream in) {
        if (StringUtils.isEmpty(RootCryptUtils.getCryptKeyOne())) {
            RootCryptUtils.initKeys(false);
        }
        Properties prop = new Properties();
        byte[] aesKeyBytes;
        byte[] needDecryAesKeyBytes;
        try {
            prop.load(in);
            aesIv = prop.getProperty("AES_IV");
            workingAesKey = prop.getProperty("WORKING_AES_KEY");
            encryptedRsaPrivateKey = prop.getProperty("RSA_PRIVATE_KEY");
            aesKeyBytes = hexToBytes(workingAesKey);
            // workingAesKey,rsaPrivateKey和p12key值都经过了一轮aes CBC加密,这里需要先解密得到一轮加密前的密文
            needDecryAesKeyBytes = decrypt(aesKeyBytes, RootCryptUtils.getCryptKeyOne());
            // The decrypted bytes are read as UTF-8 hex text, and decrypt hex-decodes them again,
            // so the intermediate key is itself stored as hex.
            String needDecryAesKeyStr = new String(needDecryAesKeyBytes, "utf-8");
            byte[] rsaPrivateKeyOriginal = decrypt(hexToBytes(prop.getProperty("RSA_PRIVATE_KEY")),
                    needDecryAesKeyStr);
            rsaPrivateKey = new String(rsaPrivateKeyOriginal, "utf-8");
            byte[] p12keyBytes = decrypt(hexToBytes(prop.getProperty("P12_KEY")), needDecryAesKeyStr);
            p12Key = new String(p12keyBytes, "utf-8");
        } catch (IOException ie) {
        } catch (InvalidKeyException ie) {
        } catch (NoSuchAlgorithmException ie) {
        } catch (NoSuchPaddingException ie) {
        } catch (IllegalBlockSizeException ie) {
        } catch (BadPaddingException ie) {
        } catch (InvalidAlgorithmParameterException ie) {
        } finally {
            // Closing here also ends the caller's stream, so it cannot be read again after a load.
            closeQuietly(in);
        }
    }

    /**
     * Same layering as loadKeys, but under root key two, set up with initKeys(true), and with no
     * RSA step. The RSA fields keep whatever an earlier loadKeys left in them.
     */
    public static void loadWorkingKeys(InputStream in) {
        if (StringUtils.isEmpty(RootCryptUtils.getCryptKeyTwo())) {
            RootCryptUtils.initKeys(true);
        }
        Properties prop = new Properties();
        byte[] aesKeyBytes;
        byte[] needDecryAesKeyBytes;
        try {
            prop.load(in);
            aesIv = prop.getProperty("AES_IV");
            workingAesKey = prop.getProperty("WORKING_AES_KEY");
            aesKeyBytes = hexToBytes(workingAesKey);
            // workingAesKey和p12key值都经过了一轮aes CBC加密,这里需要先解密得到一轮加密前的密文
            needDecryAesKeyBytes = decrypt(aesKeyBytes, RootCryptUtils.getCryptKeyTwo());
            String needDecryAesKeyStr = new String(needDecryAesKeyBytes, "utf-8");
            byte[] p12keyBytes = decrypt(hexToBytes(prop.getProperty("P12_KEY")), needDecryAesKeyStr);
            p12Key = new String(p12keyBytes, "utf-8");
        } catch (IOException ie) {
        } catch (InvalidKeyException ie) {
        } catch (NoSuchAlgorithmException ie) {
        } catch (NoSuchPaddingException ie) {
        } catch (IllegalBlockSizeException ie) {
        } catch (BadPaddingException ie) {
        } catch (InvalidAlgorithmParameterException ie) {
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Takes the IV explicitly; the crypto failures reach the caller as declared.
     */
    private static byte[] cipherWithKey(byte[] content, byte[] aesKeyBytes, String iv, int mode)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKeyBytes, "AES");
        // The transformation name comes from configuration, so mode and padding are set there
        // rather than here.
        Cipher cipher = Cipher.getInstance(PropertyUtil.getConfigValue("aesCbcPkcs5Padding"));
        // The IV string's UTF-8 bytes are used as they are; a 16-digit string from generateIv
        // gives 16 bytes.
        IvParameterSpec ivParam = new IvParameterSpec(iv.getBytes("utf-8"));
        cipher.init(mode, secretKeySpec, ivParam);
        return cipher.doFinal(content);
    }

    /**
     * Decryption counterpart of encrypt, taking the IV explicitly instead of reading aesIv.
     */
    public static byte[] decryptWithIv(byte[] content, String key, String iv) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return cipherWithKey(content, hexToBytes(key), iv, Cipher.DECRYPT_MODE);
    }

    /**
     * Same as cipherWithKey except that the IV comes from the static aesIv, which a load must have
     * set first.
     */
    private static byte[] cipherWithIv(byte[] content, byte[] aesKeyBytes, int mode)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKeyBytes, "AES");
        Cipher cipher = Cipher.getInstance(PropertyUtil.getConfigValue("aesCbcPkcs5Padding"));
        IvParameterSpec ivParam = new IvParameterSpec(aesIv.getBytes("utf-8"));
        cipher.init(mode, secretKeySpec, ivParam);
        return cipher.doFinal(content);
    }

    /**
     * Reads two characters per byte, high nibble first, in either case, so "1aF0" gives the bytes
     * 0x1A and 0xF0. A trailing odd character is dropped because len rounds down, and null gives
     * null.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            char[] cs = str.toCharArray();
            for (int i = 0; i < len; i++) {
                buffer[i] =
                        (byte) ((CryptUtils.hexValue(cs[i * 2]) << 4) | CryptUtils.hexValue(cs[(i * 2) + 1]));
            }
            return buffer;
        }
    }

    /**
     * Position in the digit table after upper-casing, so 'a' and 'A' both give 10.
     */
    private static byte hexValue(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(ch));
    }

    /**
     * Inverse of hexToBytes, writing two upper-case digits per byte. Masking with 0xFF turns byte
     * -1 into 255, written "FF", and 0x05 gets a leading zero to become "05".
     */
    public static final String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        } else {
            int len = data.length;
            StringBuffer strBuffer = new StringBuffer(len);
            for (int i = 0; i < data.length; i++) {
                String intStr = Integer.toHexString(data[i] & 0xFF);
                if (intStr.length() < 2) {
                    strBuffer.append(0);
                }
                strBuffer.append(intStr.toUpperCase());
            }
            return strBuffer.toString();
        }
    }

    /**
     * Errors on close are ignored so they never replace the outcome of the load.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Loads the bundled cipher text, encrypts the given plain P12 password under the intermediate
     * key and IV, and writes all four properties to cer/cyphertext.properties under the files
     * directory. It returns false on IO or security failures and when there is no files directory.
     */
    public static boolean saveCipherProperties(String p12key, Context context) {
        PrintStream ps = null;
        try {
            byte[] p12KeyBytes = p12key.getBytes("UTF-8");
            // Loading fills aesIv, workingAesKey and encryptedRsaPrivateKey, which the steps below
            // read and write back.
            loadKeys(CryptUtils.class.getResourceAsStream("/com/huawei/idcservice/util/cyphertext.properties"));
            // 提取中间密钥用于加密p12Key
            byte[] needDecryAesKeyBytes = decryptWithIv(hexToBytes(getWorkingAesKey()), RootCryptUtils.getCryptKeyOne(),
                    getAesIv());
            // Gives the same intermediate key loadKeys derived; it is computed again here because
            // loadKeys keeps it only in a local variable.
            String needDecryAesKeyStr = new String(needDecryAesKeyBytes, "UTF-8");
            // 已经明文p12Key,用中间密钥进行加密得到密文加密后加密p12Key，保存在文件中
            byte[] p12KeyBytesAfterEncrypt = encrypt(p12KeyBytes, needDecryAesKeyStr, getAesIv());
            // Stored as hex text of the ciphertext, the form loadKeys expects when it reads
            // P12_KEY.
            p12key = bytesToHex(p12KeyBytesAfterEncrypt);

            Properties p = new Properties();
            // Only P12_KEY changes; the other three values are written back exactly as they were
            // loaded.
            p.setProperty("RSA_PRIVATE_KEY", encryptedRsaPrivateKey);
            p.setProperty("P12_KEY", p12key);
            p.setProperty("WORKING_AES_KEY", workingAesKey);
            p.setProperty("AES_IV", aesIv);
            File cerpathFile = context.getFilesDir();
            // Checked before any file is created, so a missing files directory returns false with
            // nothing written.
            if (cerpathFile == null) {
                return false;
            }
            String cerPath = cerpathFile.getCanonicalPath() + File.separator + "cer";
            File destFile = com.huawei.idcservice.icloudutil.FileUtils.createFile(context, cerPath,
                    "cyphertext.properties");
            ps = new PrintStream(destFile, "UTF-8");
            // Properties.store writes the comment line and a timestamp line before the entries.
            p.store(ps, propertiesComment);
            return true;
        } catch (IOException ie) {
        } catch (Exception e) {
            // cipher failures arrive here from the AES helpers
            if (!(e instanceof GeneralSecurityException)) {
                throw (RuntimeException) e;
            }
        } finally {
            // Runs on the early return and after exceptions as well, so the output stream is never
            // left open.
            if (ps != null) {
                ps.close();
            }
        }
        // Reached only after a caught IOException or security exception.
        return false;
    }

    /**
     * Same flow as saveCipherProperties, but with root key two and netcolCyphertext.properties. No
     * RSA key is written, so the file holds three properties.
     */
    public static boolean saveNetcolCipherProperties(String p12key, Context context) {
        PrintStream ps = null;
        try {
            // Loading runs before p12key is touched, so the statics are refreshed even if the
            // later steps fail.
            loadWorkingKeys(CryptUtils.class.getResourceAsStream(
                    "/com/huawei/idcservice/util/netcolCyphertext.properties"));
            byte[] p12KeyBytes = p12key.getBytes("UTF-8");
            // 提取中间密钥用于加密p12Key
            byte[] needDecryAesKeyBytes = decryptWithIv(hexToBytes(getWorkingAesKey()),
                    RootCryptUtils.getCryptKeyTwo(), getAesIv());
            String needDecryAesKeyStr = new String(needDecryAesKeyBytes, "UTF-8");
            // 已经明文p12Key,用中间密钥进行加密得到密文加密后加密p12Key，保存在文件中
            byte[] p12KeyBytesAfterEncrypt = encrypt(p12KeyBytes, needDecryAesKeyStr, getAesIv());
            p12key = bytesToHex(p12KeyBytesAfterEncrypt);
            Properties p = new Properties();
            p.setProperty("P12_KEY", p12key);
            p.setProperty("WORKING_AES_KEY", workingAesKey);
            p.setProperty("AES_IV", aesIv);
            File cerpathFile = context.getFilesDir();
            if (cerpathFile == null) {
                return false;
            }
            String cerPath = cerpathFile.getCanonicalPath() + File.separator + "cer";
            File destFile = com.huawei.idcservice.icloudutil.FileUtils.createFile(context, cerPath,
                    "netcolCyphertext.properties");
            ps = new PrintStream(destFile, "UTF-8");
            p.store(ps, propertiesComment);
            return true;
        } catch (IOException ie) {
        } catch (Exception e) {
            // cipher failures arrive here from the AES helpers
            if (!(e instanceof GeneralSecurityException)) {
                throw (RuntimeException) e;
            }
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
        return false;
    }

    /**
     * Null until a loadKeys call gets through the RSA step, and again after clearKeys.
     */
    public static String getRsaPrivateKey() {
        return rsaPrivateKey;
    }

    public static String getWorkingAesKey() {
        return workingAesKey;
    }

    public static String getAesIv() {
        return aesIv;
    }

    /**
     * Empty rather than null before any load and after clearKeys.
     */
    public static String getP12Key() {
        return p12Key;
    }

    /**
     * 生成一个随机数
     *
     * @return digitsStr
     */
    public static String generateRandomDigits() {
        // Appends one decimal digit per pass until there are 16, so the result is always 16
        // characters, each from 0 to 9.
        StringBuffer digits = new StringBuffer();
        while (digits.length() < 16) {
            digits.append(new SecureRandom().nextInt(10));
        }
        return digits.toString();
    }

    /**
     * 生成一个随机串
     *
     * @return substr
     */
    public static String generateRandomToken() {
        // Sixteen random bytes as hex are joined with root key one and hashed, and the first 32
        // characters of the hash string are kept.
        String str = HexUtil.bytesToHex(EncryptUtil.generateSecureRandom(16));

        str = SHA.sha256((str + RootCryptUtils.getCryptKeyOne()));
        str = str.substring(0, 32);
        return str;
    }

    /**
     * 根据当前工程ID生成一个串,用作AES密钥
     *
     * @return token
     */
    public static String generateProjectToken() {
        // The same project ID and root key always give the same 32 characters, which is what lets
        // loadEncryptedImage decrypt a token saved earlier.
        String projectId = GlobalStore.getSite().getProjectId();
        String result = SHA.sha256((projectId + RootCryptUtils.getCryptKeyOne()));
        result = result.substring(0, 32);
        return result;
    }

    /**
     * 将图片文件转为base64字符串,AES加密后写入文件
     *
     * @param imagePath   图片文件路径
     * @param filePath    目标文件路径
     * @param randomToken 加密密钥
     */
    public static void encryptToFile(String imagePath, String filePath, String randomToken) {
        try {
            // The PNG re-encoding from imageToBase64 is what gets encrypted, so the file holds AES
            // text of Base64 text. Failures are only logged.
            String cipherText = AesCbc.encrypt(imageToBase64(imagePath), randomToken);

            FileOutputStream fout = new FileOutputStream(filePath);
            fout.write(cipherText.getBytes("UTF-8"));
            fout.close();
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * 解码为bitmap
     */
    public static Bitmap decodeBase64Bitmap(String base64Bitmap) {
        try {
            // Returns null both when decoding throws and when BitmapFactory cannot read the bytes.
            byte[] bitmapArray = Base64.decode(base64Bitmap, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            Log.d("", e.getMessage());
            return null;
        }
    }

    /**
     * 读取图片文件，文件中的数据为base64图片的AES加密数据
     * 先对文件进行解密，然后再将base64图片字符串进行解码
     *
     * @param filePath     文件路径
     * @param imageView    要显示的ImageView
     * @param randomToken  加密后的密钥,用工程串解密
     * @param isShowjpgImg 是否显示到imageView
     * @return 解码得到的bitmap
     */
    public static Bitmap loadEncryptedImage(String filePath, ImageView imageView, String randomToken,
                                            boolean isShowjpgImg) {
        // The token is itself encrypted and is first decrypted with generateProjectToken to get
        // the file key. If the path is empty or missing, the view is hidden when display is asked
        // for. On a failure, the result is null and the view is left as it was.
        FileInputStream fin = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            try {
                fin = new FileInputStream(filePath);

                isr = new InputStreamReader(fin, "UTF-8");
                bufferedReader = new BufferedReader(isr);
                StringBuffer readStr = new StringBuffer();
                String line = bufferedReader.readLine();
                // Reading stops at the first empty line as well as at end of file, and line breaks
                // are not kept in the joined text.
                while (!TextUtils.isEmpty(line)) {
                    readStr.append(line);
                    line = bufferedReader.readLine();
                }

                // Two decryptions in a row: the stored token with the project token gives the key,
                // then the file text with that key gives the Base64 image.
                String key = AesCbc.decrypt(randomToken, CryptUtils.generateProjectToken());
                String plantText = AesCbc.decrypt(readStr.toString(), key);
                fin.close();
                isr.close();
                bufferedReader.close();
                bitmap = decodeBase64Bitmap(plantText);
                // The view is shown only when a bitmap was actually decoded.
                if (isShowjpgImg && bitmap != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }
        } else {
            if (isShowjpgImg) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
        return bitmap;
    }

    /**
     * Decodes the file to a bitmap and re-encodes it as PNG at quality 100 before Base64, so the
     * output is PNG whatever the source format. A missing file gives null.
     */
    public static String imageToBase64(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            Log.d("", e.getMessage());
            return null;
        }
        // FileInputStream类型转bitmap
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imgByte = baos.toByteArray();
        // Base64.DEFAULT wraps long output, so the text contains newlines.
        String base64_str = Base64.encodeToString(imgByte, Base64.DEFAULT);
        try {
            fis.close();
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }
        try {
            baos.close();
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }

        // Recycled only after its bytes are encoded, since a recycled bitmap can no longer be
        // used.
        bitmap.recycle();
        return base64_str;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Same as loadKeys.
     */
    public static void loadCypherText(InputStream in) {
        loadKeys(in);
    }

    /**
     * The password of the client key store: the loaded P12 key.
     */
    public static String getKeyStorePassword() {
        return getP12Key();
    }

    /**
     * A fresh IV of 16 random digits.
     */
    public static String generateIv() {
        return generateRandomDigits();
    }

    /**
     * Forgets the loaded keys.
     */
    public static void clearKeys() {
        // p12Key goes back to empty, not null, matching its starting value.
        aesIv = null;
        workingAesKey = null;
        rsaPrivateKey = null;
        encryptedRsaPrivateKey = null;
        p12Key = "";
    }

    /**
     * Same as loadEncryptedImage, without the result.
     */
    public static void showDecryptedImage(String filePath, ImageView imageView, String randomToken,
                                          boolean isShowjpgImg) {
        loadEncryptedImage(filePath, imageView, randomToken, isShowjpgImg);
    }
}
