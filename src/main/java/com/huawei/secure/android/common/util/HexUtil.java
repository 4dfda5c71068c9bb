/*
 * Converts between byte arrays and hex text, two characters per byte with the high nibble first.
 */
package com.huawei.secure.android.common.util;

/**
 * 十六进制字符串与字节数组的转换
 */
public final class HexUtil
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil()
    {
    }

    /**
     * 字节数组转为十六进制字符串（大写），null返回空串
     */
    public static String bytesToHex(byte[] bytes)
    {
        if (bytes == null)
        {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask drops sign-extended bits: byte -1 shifted right by 4 is still -1, and &
            // 0x0F gives 15, so it prints as "FF".
            out[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * 十六进制字符串（大小写均可）转为字节数组；null、奇数长度或非法字符返回空数组
     */
    public static byte[] hexToBytes(String hex)
    {
        // An odd length rejects the whole text, so "ABC" gives an empty array and not one byte.
        if (hex == null || hex.length() % 2 != 0)
        {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++)
        {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            // Character.digit returns -1 for a non-hex character, so "1G" gives an empty array.
            if (high < 0 || low < 0)
            {
                return new byte[0];
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
