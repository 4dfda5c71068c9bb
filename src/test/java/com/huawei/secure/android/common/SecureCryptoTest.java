/*
 * Pins the hex, SHA-256 and AES-CBC helpers to fixed results. The AES case also decrypts output
 * made directly with JCE, so the layout AesCbc expects is checked as well as its own round trip.
 */
package com.huawei.secure.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.huawei.secure.android.common.encrypt.aes.AesCbc;
import com.huawei.secure.android.common.encrypt.hash.SHA;
import com.huawei.secure.android.common.util.HexUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureCryptoTest {
    private static final String KEY = "2B7E151628AED2A6ABF7158809CF4F3C";

    @Test
    public void hexRoundTripAndInvalidInput() {
        byte[] bytes = {0x00, 0x7F, (byte) 0x80, (byte) 0xFF};
        assertEquals("007F80FF", HexUtil.bytesToHex(bytes));
        assertArrayEquals(bytes, HexUtil.hexToBytes("007f80ff"));
        // A non-hex digit or an odd number of digits gives an empty array rather than an
        // exception.
        assertEquals(0, HexUtil.hexToBytes("0G").length);
        assertEquals(0, HexUtil.hexToBytes("ABC").length);
    }

    @Test
    public void sha256KnownValue() {
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", SHA.sha256("abc"));
    }

    @Test
    public void aesCbcReadsIvThenCipherTextAndRoundTrips() throws Exception {
        // IV + cipher text made by plain JCE with a fixed IV must decrypt to the clear text.
        byte[] iv = HexUtil.hexToBytes("000102030405060708090A0B0C0D0E0F");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtil.hexToBytes(KEY), "AES"), new IvParameterSpec(iv));
        String known = HexUtil.bytesToHex(iv) + HexUtil.bytesToHex(cipher.doFinal("签名 signature".getBytes(StandardCharsets.UTF_8)));
        assertEquals("签名 signature", AesCbc.decrypt(known, KEY));

        String encrypted = AesCbc.encrypt("签名 signature", KEY);
        // The 16-byte IV takes 32 hex digits. The UTF-8 text is 6 + 1 + 9 = 16 bytes, and PKCS5
        // padding adds a full 16-byte block, so the 32-byte cipher text takes 64 hex digits.
        assertEquals(32 + 64, encrypted.length());
        // A fresh IV on each call makes two encryptions of the same text differ.
        assertNotEquals(encrypted, AesCbc.encrypt("签名 signature", KEY));
        assertEquals("签名 signature", AesCbc.decrypt(encrypted, KEY));
        assertNotEquals("签名 signature", AesCbc.decrypt(encrypted, SHA.sha256("other").substring(0, 32)));
        // A 2-byte key is not a valid AES length, and it gives an empty string rather than an
        // exception.
        assertEquals("", AesCbc.encrypt("x", "ABCD"));
    }
}
