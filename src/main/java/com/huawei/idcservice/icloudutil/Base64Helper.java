/*
 * Static helpers that turn bytes into single-line Base64 text and back, mapping null to an empty
 * result in each direction.
 */
package com.huawei.idcservice.icloudutil;

import android.util.Base64;

/**
 * Base64 text of keys and licences exchanged with the cloud.
 */
public final class Base64Helper {
    private Base64Helper() {
    }

    /**
     * Base64 text of {@code data} on one line ("" for null).
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        // NO_WRAP leaves out line breaks, so the result never contains one; an empty array gives
        // an empty string.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * The bytes of the Base64 text {@code text} (line breaks allowed); empty for null.
     *
     * @throws IllegalArgumentException for text that is not Base64
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        return Base64.decode(text, Base64.DEFAULT);
    }
}
