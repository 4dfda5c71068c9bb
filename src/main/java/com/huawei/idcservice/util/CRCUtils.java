/*
 * Computes a file's CRC32 and returns it as hexadecimal text, or null when the file cannot be
 * opened or read. A single static lock lets only one computation run at a time across all callers.
 * The file is streamed through a CheckedInputStream so the checksum grows as bytes pass, and both
 * streams are closed whatever the outcome. The other three public methods simply delegate to
 * computeCrc32Hex.
 */
package com.huawei.idcservice.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class CRCUtils {
    /**
     * sync Lock .
     */
    private static final Object LOCK = new Object();

    /**
     * Compute the CRC check value
     *
     * @param file
     * @return String
     */
    public static String computeCrc32Hex(File file) {
        // All threads share this lock, so concurrent calls run one after another.
        synchronized (LOCK) {
            FileInputStream fileInputStream = null;
            CheckedInputStream checkedStream = null;
            String crcHex = null;

            byte[] buffer = new byte[4096];
            CRC32 checkSum = new CRC32();

            try {
                fileInputStream = new FileInputStream(file);
                checkedStream = new CheckedInputStream(fileInputStream, checkSum);
                // The loop body is empty because each read through the CheckedInputStream updates
                // the CRC32 by itself; reading in 4096-byte chunks until -1 covers the whole file,
                // and an empty file leaves the value 0.
                while (checkedStream.read(buffer, 0, buffer.length) != -1) {
                }
                // Long.toHexString gives lowercase digits without leading zeros, so a checksum of
                // 0x00ABCDEF becomes "abcdef" and 0 becomes "0"; comparisons with padded values
                // must allow for this.
                crcHex = Long.toHexString(checkSum.getValue());
            } catch (FileNotFoundException e) {
                // null is returned
            } catch (IOException e) {
                // null is returned
            } finally {
                // The wrapper is closed first; the raw stream is then closed as well so it is
                // released even if wrapping failed.
                if (checkedStream != null) {
                    try {
                        checkedStream.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            }
            return crcHex;
        }
    }

    /**
     * Same as computeCrc32Hex.
     */
    public static String calculateCrc(File file) {
        return computeCrc32Hex(file);
    }

    /**
     * Same as computeCrc32Hex.
     */
    public static String getCrc(File file) {
        return computeCrc32Hex(file);
    }

    /**
     * Same as computeCrc32Hex.
     */
    public static String getFileCrc(File file) {
        return computeCrc32Hex(file);
    }
}
