/*
 * Wraps MessageDigest so that one call hashes one string.
 */
package com.huawei.secure.android.common.encrypt.hash;

import android.util.Log;

import com.huawei.secure.android.common.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA摘要
 */
public final class SHA
{
    private static final String TAG = "SHA";

    private SHA()
    {
    }

    /**
     * SHA-256摘要，输入按UTF-8编码，结果为64位大写十六进制串；null返回空串
     */
    public static String sha256(String content)
    {
        if (content == null)
        {
            return "";
        }
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A new MessageDigest per call keeps the method free of state shared between threads.
            return HexUtil.bytesToHex(digest.digest(content.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "SHA-256 not available");
            // The empty result is also what null input gives, so a caller cannot tell the two
            // cases apart from the result.
            return "";
        }
    }
}
