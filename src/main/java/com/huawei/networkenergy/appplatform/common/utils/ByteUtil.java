package com.huawei.networkenergy.appplatform.common.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 字节工具类
 *
 */
public class ByteUtil {
    /**
     * IP转换为字节
     *
     * @param ip xxx.xxx.xxx.xxx
     * @return byte[]
     */
    public static byte[] ipToBytes(String ip) {
        // The dot is escaped because split takes a regex. Each part is parsed as decimal and only
        // its low byte is kept, so "300" becomes 44. Fewer than four parts throws
        // ArrayIndexOutOfBoundsException, and parts after the fourth are ignored.
        String[] array = ip.split("\\.");
        return new byte[]{ByteUtil.intToReg(Integer.parseInt(array[0]))[3],
            ByteUtil.intToReg(Integer.parseInt(array[1]))[3],
            ByteUtil.intToReg(Integer.parseInt(array[2]))[3],
            ByteUtil.intToReg(Integer.parseInt(array[3]))[3]
        };
    }

    /**
     * 字节数组组装成IP，注意byte是有符号的，而我们是要求无符号的，所以需要转一下
     *
     * @param ips byte[]
     * @return xxx.xxx.xxx.xxx
     */
    public static String bytesToIp(byte[] ips) {
        // Masking turns signed bytes back into 0..255, e.g. (byte) 0xC0 reads as -64 and prints as
        // 192. Needs at least four bytes.
        return (ips[0] & 0xFF) + "." + (ips[1] & 0xFF) + "." + (ips[2] & 0xFF) + "." + (ips[3] & 0xFF);
    }

    /**
     * 将ByteBuffer按utf-8转换为String
     *
     * @param payload ByteBuffer
     * @param length length
     * @return String
     */
    public static String getString(ByteBuffer payload, int length) throws UnsupportedEncodingException {
        // Advances the position by length; BufferUnderflowException if fewer bytes remain.
        return new String(getByteArray(payload, length, true), "utf-8");
    }

    /**
     * 获取无符号byte,java实际上并没有无符号的byte，这里取的是byte值映射到int值
     *
     * @param buffer ByteBuffer
     * @return int值
     */
    public static int getUnsignedByte(ByteBuffer buffer) {
        return (buffer.get() & 0xFF);
    }

    /**
     * 读取int值，java实际上并没有无符号的int，返回值与getInt相同
     *
     * @param buffer ByteBuffer
     * @return int值
     */
    public static int getUnsignedInt(ByteBuffer buffer) {
        return buffer.getInt() & 0xFFFFFFFF;
    }

    /**
     * 获取无符号short,java实际上并没有无符号的short，这里取的是short值映射到int值
     *
     * @param buffer ByteBuffer
     * @return int值
     */
    public static int getUnsignedShort(ByteBuffer buffer) {
        // Follows the buffer's byte order, e.g. bytes FF FF read as short -1 and return 65535.
        return buffer.getShort() & 0xFFFF;
    }

    /**
     * int 转换为4个字节,大端序
     * <p>
     * 32 24 16 8 0
     *
     * @param number int
     * @return byte[]
     */
    public static final byte[] intToReg(final int number) {
        byte[] readBytes = new byte[4];
        // Big-endian, e.g. 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        readBytes[0] = (byte) ((number >> 24) & 0xFF);
        readBytes[1] = (byte) ((number >> 16) & 0xFF);
        readBytes[2] = (byte) ((number >> 8) & 0xFF);
        readBytes[3] = (byte) (number & 0xFF);
        return readBytes;
    }

    /**
     * byte读取出来转换成int
     * <p>
     * byteToUnsignedInt
     *
     * @param b byte
     * @return int
     */
    public static final int byteToUnsignedInt(final byte b) {
        return (0x00 << 8 | b & 0xFF);
    }

    /**
     * byte数据转换成int高字节在数组尾部
     *
     * @param byteData byte[]
     * @return int
     */
    public static final int regToIntByLittle(final byte[] byteData) {
        // Reverse order of intToReg: {0x78, 0x56, 0x34, 0x12} gives 0x12345678. A last byte of
        // 0x80 or more makes the result negative.
        return byteToUnsignedInt(byteData[0])
            | byteToUnsignedInt(byteData[1]) << 8
            | byteToUnsignedInt(byteData[2]) << 16
            | byteToUnsignedInt(byteData[3]) << 24;
    }

    /**
     * 读取byte数组
     *
     * @param payload       buffer
     * @param length        长度
     * @param advancePosion 是否更新position
     * @return byte[]
     */
    public static byte[] getByteArray(ByteBuffer payload, int length, boolean advancePosion) {
        byte[] fileDat = new byte[length];
        payload.get(fileDat, 0, length);
        if (!advancePosion) {
            // Steps back by length, so the call only peeks. If too few bytes remain, get throws
            // before the position moves.
            payload.position(payload.position() - length);
        }
        return fileDat;
    }

    /**
     * 判断数组的值是否全为0
     *
     * @param bytes [0,0,0,0,0]
     * @return true
     */
    public static boolean isZero(byte[] bytes) {
        // null yields false, but an empty array yields true.
        if (bytes == null) {
            return false;
        }
        for (byte value : bytes) {
            if (value != 0) {
                return false;
            }
        }
        return true;
    }
}
