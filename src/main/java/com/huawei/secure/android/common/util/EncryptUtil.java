/*
 * Returns length fresh random bytes from a new SecureRandom on each call; a length of 0 gives an
 * empty array.
 */
package com.huawei.secure.android.common.util;

import java.security.SecureRandom;

/**
 * 安全随机数
 */
public final class EncryptUtil
{
    private EncryptUtil()
    {
    }

    /**
     * 生成指定长度的安全随机字节
     */
    public static byte[] generateSecureRandom(int length)
    {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
