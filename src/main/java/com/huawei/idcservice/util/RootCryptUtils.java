/*
 * Derives root key strings from bundled assets. initKeys lists one of two asset directories and
 * takes each file's CRC32, and deriveKeyFromChecksums XOR-folds those values, XORs in the salt
 * field and puts up to 16 hex characters from a key-part asset in front. deriveHashKey then runs
 * PBKDF2 over that text, using 16 bytes read from a salt asset, and stores the uppercase hex
 * result as key one or key two. The static useSecondaryAssets flag, set by initKeys, picks the
 * directory and files for every later step, so the helpers depend on it being set first.
 */
package com.huawei.idcservice.util;

import android.annotation.SuppressLint;

import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

@SuppressLint("DefaultLocale")
public class RootCryptUtils {
    /**
     * Shared by computeAssetCrc, readSaltFromAsset and deriveKeyFromChecksums; whichever initKeys
     * call ran last decides its value.
     */
    private static boolean useSecondaryAssets = false;

    private static String salt = "0000000000000000";

    private static String cryptKeyOne;

    private static String cryptKeyTwo;

    private static String pbkdfAlgorithm = "PBKDF2WithHmacSHA1";

    private static int iterationCount = 10000;

    /**
     * PBKDF2 settings: 256 bits is 32 bytes, which toHexString turns into 64 hex digits.
     */
    private static int keyLength = 256;

    public static void initKeys(boolean useSecondaryAssets) {
        RootCryptUtils.useSecondaryAssets = useSecondaryAssets;
        List<String> list = new ArrayList<>();
        String path = useSecondaryAssets ? GlobalConstant.SECONDARY_CRYPT_ASSET_DIR : GlobalConstant.CRYPT_ASSET_DIR;
        String[] assetList = null;
        try {
            // If the listing fails or returns null, both keys keep their current values; an empty
            // directory also leaves them unchanged.
            assetList = AppContext.getInstance().getContext().getResources().getAssets().list(path);
            if (assetList == null) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        for (String fileName : assetList) {
            list.add(fileName);
        }
        // The order of the listed files does not matter, because XOR is commutative and
        // associative.
        RootCryptUtils.deriveKeyFromChecksums(list);
    }

    /**
     * Returns the CRC as lowercase hex without leading zeros, or null when the asset cannot be
     * opened; a read error gives a fixed fallback value instead.
     */
    private static String computeAssetCrc(String fileName) {
        String crc32Value = null;
        String path = useSecondaryAssets ? GlobalConstant.SECONDARY_CRYPT_ASSET_DIR + File.separator :
            GlobalConstant.CRYPT_ASSET_DIR + File.separator;
        InputStream inputStream = null;
        CheckedInputStream checkedInputStream = null;
        CRC32 crc32 = null;
        try {
            inputStream = AppContext.getInstance().getContext().getResources().getAssets().open(path + fileName);
        } catch (IOException ex) {
            return crc32Value;
        }

        try {
            crc32 = new CRC32();
            byte[] buffer = new byte[1024 * 1024];
            checkedInputStream = new CheckedInputStream(inputStream, crc32);
            // Reading through CheckedInputStream updates crc32 with every byte, so the loop body
            // is empty; the buffer is 1 MiB.
            while (checkedInputStream.read(buffer, 0, buffer.length) != -1) {
            }
            crc32Value = Long.toHexString(crc32.getValue());
        } catch (IOException ex) {
            crc32Value = Long.toHexString(99999999);
        } finally {
            if (checkedInputStream != null) {
                try {
                    checkedInputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return crc32Value;
    }

    /**
     * Reads one byte at a time, upper-cases it and keeps only hex digits, stopping at 16 digits or
     * at the end of the stream; for example "ab-12" gives "AB12". Returns null on an I/O error.
     */
    private static String readHexFromAsset(String path) {
        InputStream inputStream = null;
        StringBuffer sb = new StringBuffer();
        try {
            inputStream = AppContext.getInstance().getContext().getResources().getAssets().open(path);
            if (inputStream != null) {
                byte[] buffer = new byte[1];
                int len = -1;
                int idx = 16;
                while (sb.length() < idx) {
                    if ((len = inputStream.read(buffer)) != -1) {
                        String str = new String(buffer, "utf-8");
                        str = str.toUpperCase();
                        int pos = "ABCDEF0123456789".indexOf(str);
                        if (pos != -1) {
                            sb.append(str);
                        }
                    } else {
                        // end of stream reached before 16 hex characters
                        break;
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    private static byte[] readSaltFromAsset() {
        InputStream inputStream = null;
        String path = useSecondaryAssets ? GlobalConstant.SECONDARY_CRYPT_SALT_FILE : GlobalConstant.CRYPT_SALT_FILE;
        try {
            inputStream = AppContext.getInstance().getContext().getResources().getAssets().open(path);
            byte[] saltInAsset = new byte[16];
            if (inputStream == null) {
                return saltInAsset;
            }
            // A single read fills at most the 16-byte buffer; the method returns null on an I/O
            // error or when the read reports zero bytes.
            int saltLen = inputStream.read(saltInAsset);
            if (saltLen == 0) {
                return null;
            }
            return saltInAsset;
        } catch (IOException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String toHexString(byte[] rawKey) {
        // BigInteger drops leading zero bytes, so the result is padded back to two digits per
        // byte: {0x00, 0x0A} gives "a", num is 3, "%03d" gives "000", and the result is "000a".
        String hashKey = new BigInteger(1, rawKey).toString(16);
        int num = rawKey.length * 2 - hashKey.length();
        if (num > 0) {
            String formatStr = "%0" + num + "d";
            hashKey = String.format(formatStr, 0) + hashKey;
        }
        return hashKey;
    }

    /**
     * Pads the result to at least 8 digits and upper-cases it; for example "FFFFFFFF" xor
     * "ffffff0f" is "f0", which becomes "000000F0".
     */
    private static String xorHex(String a, String b) {
        BigInteger numberA = new BigInteger(a, 16);
        BigInteger numberB = new BigInteger(b, 16);
        BigInteger result = numberA.xor(numberB);
        String xorKey = result.toString(16);
        if (xorKey.length() < 8) { // keep length in 8
            int lenBalance = 8 - xorKey.length();
            for (int i = 0; i < lenBalance; ++i) {
                xorKey = "0" + xorKey;
            }
        }
        return xorKey.toUpperCase();
    }

    private static void deriveKeyFromChecksums(List<String> assets) {
        if ((assets != null) && (assets.size() > 0)) {
            // The XOR fold starts from FFFFFFFF, and null or empty checksums are skipped.
            String crc32 = "FFFFFFFF";
            String chksm = "";
            for (String asset :
                assets) {
                if (asset != null) {
                    chksm = computeAssetCrc(asset);
                    if ((chksm != null) && (!"".equals(chksm))) {
                        crc32 = xorHex(crc32, chksm);
                    }
                }
            }

            // The passphrase is the key-part hex followed by xorHex(crc32, salt), and the flag
            // decides which key is stored.
            if (useSecondaryAssets) {
                setCryptKeyTwo(deriveHashKey(readHexFromAsset(GlobalConstant.SECONDARY_CRYPT_KEY_PART_FILE) + xorHex(crc32, salt)));
            } else {
                setCryptKeyOne(deriveHashKey(readHexFromAsset(GlobalConstant.CRYPT_KEY_PART_FILE) + xorHex(crc32, salt)));
            }
        }
    }

    /**
     * Returns null when the PBKDF2 algorithm is unavailable or the key spec is rejected; the salt
     * asset is read again on each call.
     */
    private static String deriveHashKey(String passPhrase) {
        SecretKeyFactory keyFactory = null;
        char[] pass = passPhrase.toCharArray();
        try {
            PBEKeySpec spec = new PBEKeySpec(pass, readSaltFromAsset(), iterationCount, keyLength);
            keyFactory = SecretKeyFactory.getInstance(pbkdfAlgorithm);
            return toHexString(keyFactory.generateSecret(spec).getEncoded()).toUpperCase();
        } catch (NoSuchAlgorithmException ex) {
            return null;
        } catch (InvalidKeySpecException ex) {
            return null;
        }
    }


    public static String getCryptKeyOne() {
        return cryptKeyOne;
    }

    public static void setCryptKeyOne(String cryptKeyOne) {
        RootCryptUtils.cryptKeyOne = cryptKeyOne;
    }

    public static String getCryptKeyTwo() {
        return cryptKeyTwo;
    }

    public static void setCryptKeyTwo(String cryptKeyTwo) {
        RootCryptUtils.cryptKeyTwo = cryptKeyTwo;
    }

    /**
     * The first root key, derived from the assets first if that has not happened yet (it stays
     * empty when the key assets are missing).
     */
    public static String getRootKey() {
        if (cryptKeyOne == null || cryptKeyOne.isEmpty()) {
            // This call also resets useSecondaryAssets to false, which changes which files any
            // later helper calls read.
            initKeys(false);
        }
        return cryptKeyOne;
    }

}
