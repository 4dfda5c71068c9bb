/*
 * Static helpers: copy a raw resource into a file under the app's external "megvii" files
 * directory, read a raw resource into memory, hold one process-wide partial wake lock, and convert
 * between strings and bytes. The wake lock lives in a single static field, so it is shared by
 * every caller in the process.
 */
package com.huawei.idcservice.common.face_recognize.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FaceppUtil {
    private static PowerManager.WakeLock wakeLock;

    /**
     * Returns the file's canonical path, or null if the directory cannot be created or the copy
     * throws. An existing file of the same name is truncated and overwritten.
     */
    public static String saveRawResourceToFile(Context context, int id, String filePath, String filename) {
        String path = null;
        File dir = new File(context.getExternalFilesDir("megvii"), filePath);
        if (dir.exists() || dir.mkdirs()) {
            File file = new File(dir, filename);
            InputStream is = null;
            FileOutputStream os = null;
            try {
                byte[] temp = new byte[1024];
                int length;
                os = new FileOutputStream(file);
                is = context.getResources().openRawResource(id);
                while ((length = is.read(temp)) != -1) {
                    os.write(temp, 0, length);
                }
                // The path is set only after the whole resource has been written, so a copy that
                // fails partway returns null.
                path = file.getCanonicalPath();
            } catch (Exception e) {
                Log.e("", e.getMessage() + Arrays.toString(e.getStackTrace()));
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        Log.e("", e.getMessage() + Arrays.toString(e.getStackTrace()));
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Log.e("", e.getMessage() + Arrays.toString(e.getStackTrace()));
                    }
                }
            }
        }
        return path;
    }

    /**
     * Only an IOException is caught and turned into a null result; otherwise the full resource
     * contents are returned.
     */
    public static byte[] readRawResourceBytes(Context context, int id) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        InputStream is;
        int len;
        try {
            is = context.getResources().openRawResource(id);
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    @SuppressLint("WakelockTimeout")
    public static void acquireWakeLock(Context context) {
        // Only the first call creates and acquires the lock; later calls do nothing while one is
        // stored.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "fm:wakelock");
            // No timeout is given, so the lock stays held until releaseWakeLock.
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        // The field is cleared only when the lock was held, so the next acquireWakeLock creates a
        // fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * ISO-8859-1 maps chars 0 to 255 one-to-one onto bytes, so bytesToString followed by
     * stringToBytes returns every byte value unchanged. Chars above 255 become '?'.
     */
    public static byte[] stringToBytes(String str) {
        return str.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
