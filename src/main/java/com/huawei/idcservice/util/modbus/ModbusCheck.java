/*
 * Computes 8-, 16- and 32-bit checksums for Modbus file transfers. computeCheck picks the routine
 * from the tens digit of its mode argument. fileCrc streams a file through the 16-bit routine in
 * 1024-byte chunks, passing each chunk's result on as the next preset. The CRC-32 result is cut
 * down to its low 16 bits, so every routine returns a value that fits in 16 bits.
 */
package com.huawei.idcservice.util.modbus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;

public final class ModbusCheck {
    private static ModbusCheck instance = new ModbusCheck();

    private ModbusCheck() {
    }

    public static ModbusCheck getInstance() {
        return instance;
    }

    /**
     * The preset 0xFFFF is also fileCrc's starting value, so the same bytes give the same CRC
     * whether they come from an array or a file.
     */
    private int crc16Short(byte[] bytes, int len) {
        int preset = 0xFFFF;
        return crc16(bytes, len, preset);
    }

    /**
     * Shifts most-significant bit first with polynomial 0x9B from an initial value of 0, masking
     * to 8 bits after every shift.
     */
    private int crc8(byte[] bytes, int len) {
        int crc;
        int i;
        crc = 0x00;

        for (int n = 0; n < len; n++) {
            crc ^= (bytes[n] & 0xFF);
            for (i = 0; i < 8; i++) {
                if ((crc & 0x80) != 0) {
                    crc = ((crc << 1) ^ 0x9B) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }

        return crc;
    }

    /**
     * Shifts right with the reflected polynomial 40961 (0xA001); because the preset is a
     * parameter, a CRC can be continued across chunks by passing in the previous result.
     */
    private int crc16(byte[] bytes, int len, int preset) {
        int crc;
        crc = preset;
        for (int n = 0; n < len; n++) {
            crc ^= (bytes[n] & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x01) == 0) {
                    crc >>= 1;
                } else {
                    crc = (crc >> 1) ^ 40961;
                }
            }
        }

        return crc;
    }

    /**
     * A file that cannot be opened or read gives 0xFFFF, the same value as an empty file, and an
     * error on close replaces a CRC that was already computed with 0xFFFF.
     */
    public int fileCrc(File f) {
        int crc;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);

            byte[] readBytes = new byte[1024];

            int temp;
            crc = 0xFFFF;
            while ((temp = inputStream.read(readBytes)) != -1) {
                crc = crc16(readBytes, temp, crc);
            }
        } catch (FileNotFoundException e) {
            crc = 0xFFFF;
        } catch (IOException e) {
            crc = 0xFFFF;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    crc = 0xFFFF;
                }
            }
        }

        return crc;
    }

    private int crc32(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);

        // Only the low 16 bits of the CRC-32 are kept, and the whole array is used whatever length
        // the caller passes.
        return (int) (crc32.getValue() & 0xFFFFL);
    }

    public int computeCheck(int mode, byte[] bytes, int len) {
        int crc;
        // The tens digit selects the routine: 0 to 9 gives CRC-8, 10 to 19 gives CRC-16 (so 16
        // picks CRC-16), 20 to 29 gives CRC-32, and any other mode gives 0.
        switch (mode / 10) {
            case 0:
                crc = crc8(bytes, len);
                break;
            case 1:
                crc = crc16Short(bytes, len);
                break;
            case 2:
                crc = crc32(bytes);
                break;
            default:
                crc = 0;
        }

        return crc;
    }
}
