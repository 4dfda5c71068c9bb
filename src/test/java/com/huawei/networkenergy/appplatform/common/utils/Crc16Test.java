/*
 * Pins Crc16 to the CRC-16/MODBUS results: the check value 0x4B37 for "123456789", a request
 * frame, and 0xFFFF (the initial value) for no input.
 */
package com.huawei.networkenergy.appplatform.common.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Crc16Test {
    @Test
    public void modbusKnownValues() {
        assertEquals(0x4B37, Crc16.calc("123456789".getBytes(StandardCharsets.US_ASCII)));
        // Read holding registers 0..9 of slave 1: frame 01 03 00 00 00 0A, CRC sent as C5 CD.
        byte[] frame = {0x01, 0x03, 0x00, 0x00, 0x00, 0x0A};
        assertEquals(0xCDC5, Crc16.calc(frame));
        byte[] padded = {0x55, 0x55, 0x01, 0x03, 0x00, 0x00, 0x00, 0x0A, 0x77};
        // Offset 2 and length 6 pick the same six-byte frame out of the padding.
        assertEquals(0xCDC5, Crc16.calc(padded, 2, 6));
        assertEquals(0xFFFF, Crc16.calc(new byte[0]));
    }
}
