/*
 * Parses an RSA private key written as base64 values inside XML-style tags, and decrypts data in
 * 128-byte OAEP blocks with a given private key. It also keeps one shared RSA-2048 key pair in
 * static fields. initKeyPair fills the pair, the setters replace either key directly, and the
 * getters return whatever is stored, which is null before any of these run.
 */
package com.huawei.idcservice.icloudutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaHelper
{
	/**
	 * The setters replace these fields one at a time without the class lock that initKeyPair uses.
	 * If only one key has been set, initKeyPair still replaces both.
	 */
	private volatile static RSAPublicKey publicKey;
	private volatile static RSAPrivateKey privateKey;
	
    public static PrivateKey parsePrivateKey(String key)
    {
        PrivateKey privateKey = null;
        // Line breaks are removed first, so a base64 value wrapped over several lines becomes one
        // run between its tags.
        key = key.replaceAll("\r", "");
        key = key.replaceAll("\n", "");
        // Each value is the text between the first opening tag and the first closing tag. A
        // missing tag makes indexOf return -1, and substring then throws, which this method does
        // not catch.
        String base64modulus = substringBetween(key, "<Modulus>", "</Modulus>");
        String base64Exponent = substringBetween(key, "<Exponent>", "</Exponent>");
        String base64D = substringBetween(key, "<D>", "</D>");
        String base64P = substringBetween(key, "<P>", "</P>");
        String base64Q = substringBetween(key, "<Q>", "</Q>");
        String base64DP = substringBetween(key, "<DP>", "</DP>");
        String base64DQ = substringBetween(key, "<DQ>", "</DQ>");
        String base64InverseQ = substringBetween(key, "<InverseQ>", "</InverseQ>");
        // Signum 1 reads the bytes as an unsigned magnitude, so a first byte at or above 0x80
        // still gives a positive number.
        BigInteger modulus = new BigInteger(1, Base64Helper.decode(base64modulus));
        BigInteger exponent = new BigInteger(1, Base64Helper.decode(base64Exponent));
        BigInteger D = new BigInteger(1, Base64Helper.decode(base64D));
        BigInteger P = new BigInteger(1, Base64Helper.decode(base64P));
        BigInteger Q = new BigInteger(1, Base64Helper.decode(base64Q));
        BigInteger dp = new BigInteger(1, Base64Helper.decode(base64DP));
        BigInteger dq = new BigInteger(1, Base64Helper.decode(base64DQ));
        BigInteger inverseQ = new BigInteger(1, Base64Helper.decode(base64InverseQ));
        RSAPrivateCrtKeySpec privateKeySepc =
            new RSAPrivateCrtKeySpec(modulus, exponent, D, P, Q, dp, dq, inverseQ);
        try
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(privateKeySepc);
        }
        catch (InvalidKeySpecException e)
        {
            // Either failure is reported as a null key rather than an exception.
            return null;
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        return privateKey;
    }
    public static String substringBetween(String src, String begin, String end)
    {
        // Example: src "<D>abc</D>" with begin "<D>" gives start 0+3=3 and end 6, so the result is
        // "abc".
        return src.substring(src.indexOf(begin) + begin.length(), src.indexOf(end));
    }
    
    /**
     * Decrypts src one 128-byte block at a time with OAEP SHA-1 and joins the plaintexts. Any
     * cipher or stream failure returns null instead of partial output.
     */
    public static byte[] decryptChunks(byte[] src, PrivateKey privKey) {
        ByteArrayOutputStream bytOutStream = new ByteArrayOutputStream();

        try {
            Cipher cipher = Cipher
                    .getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privKey);
            int offset = 0;

            while (offset < src.length) {
                int decryptLength = 128;
                byte[] decryptBuffer;
                // A final block shorter than 128 bytes is taken as it is. For 300 bytes, blocks
                // start at 0, 128 and 256, and the last one is 44 bytes long. An empty src skips
                // the loop and gives an empty array.
                if ((offset + decryptLength) <= src.length) {
                    decryptBuffer = Arrays.copyOfRange(src, offset, offset
                            + decryptLength);
                } else {
                    decryptBuffer = Arrays.copyOfRange(src, offset, src.length);
                }

                byte[] originalBuf = cipher.doFinal(decryptBuffer);
                bytOutStream.write(originalBuf);
                offset += decryptLength;
            }

            return bytOutStream.toByteArray();
        } catch (IllegalBlockSizeException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (InvalidKeyException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (NoSuchPaddingException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        }
    }

	/**
	 * Makes a new 2048-bit pair on every call. Both static keys are set together from that pair
	 * while either is still null, so a complete pair that is already set is kept.
	 */
	public static void initKeyPair()
	{
		try
		{
			// The pair is generated before the lock is taken, so slow generation does not block
			// other threads. A pair that loses the null check is discarded.
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048);
			KeyPair kp = keyPairGenerator.generateKeyPair();			
			// The check under the class lock, together with the volatile fields, lets only
			// one thread publish a pair and makes it visible to readers.
			synchronized (RsaHelper.class)
			{
				if (null == publicKey || null == privateKey)
				{
					publicKey = (RSAPublicKey)kp.getPublic();
					privateKey = (RSAPrivateKey)kp.getPrivate();
				}
			}
		}
		catch (NoSuchAlgorithmException e)
		{
		}
	}
	
	public static PublicKey getPublicKey()
	{
		return publicKey;
	}
	
	public static PrivateKey getPrivateKey()
	{
		return privateKey;
	}
	
	public static void setPrivateKey(RSAPrivateKey key)
	{
		privateKey = key;
	}
	
	public static void setPublicKey(RSAPublicKey key)
	{
		publicKey = key;
	}
	
}
