/*
 * Computes the 16-bit checksum bit by bit without a lookup table; the whole-array form just covers
 * the range from 0 to the array length.
 */
package com.huawei.networkenergy.appplatform.common.utils;

/**
 * Modbus CRC16校验（多项式0xA001反序，初值0xFFFF）
 *
 */
public class Crc16 {
    /**
     * 计算整个数组的CRC16
     *
     * @param data 数据
     * @return 0..0xFFFF，低字节在前发送
     */
    public static int calc(byte[] data) {
        return calc(data, 0, data.length);
    }

    /**
     * 计算数组中从offset起len个字节的CRC16
     *
     * @param data   数据
     * @param offset 起始位置
     * @param len    长度
     * @return 0..0xFFFF，低字节在前发送
     */
    public static int calc(byte[] data, int offset, int len) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + len; i++) {
            // The mask stops a negative byte from setting the high bits through sign extension.
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // Each step shifts one bit out of the low end and folds in 0xA001 when that bit
                // was 1, so crc never grows past 16 bits.
                if ((crc & 0x0001) != 0) {
                    crc = (crc >>> 1) ^ 0xA001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        // An empty range returns the initial 0xFFFF.
        return crc;
    }
}
