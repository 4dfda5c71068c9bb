/*
 * Prepares profile pictures in two independent steps: cutBitmap crops the centred square, and
 * compressToLimit re-encodes the picture as JPEG until its data fits the size limit, then decodes
 * that data again.
 */
package com.huawei.idcservice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Cutting and compressing of profile pictures.
 */
public final class ImageCut {
    /** Largest size of a compressed picture, in kilobytes. */
    private static final int MAX_SIZE_KB = 100;

    private ImageCut() {
    }

    /**
     * The centred square of {@code bitmap}.
     */
    public static Bitmap cutBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        // Example: 400 x 300 gives a side of 300, cut from x 50, y 0.
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
    }

    /**
     * {@code bitmap} re-encoded as JPEG with the quality lowered in steps of 10 until it fits in
     * {@link #MAX_SIZE_KB} (or the quality reaches 10).
     */
    public static Bitmap compressToLimit(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Size is compared in whole kilobytes, so anything below 101 KB passes; once quality
        // reaches 10 the loop stops whatever the size.
        while (out.size() / 1024 > MAX_SIZE_KB && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        // If decoding fails, the input bitmap comes back unchanged.
        return result != null ? result : bitmap;
    }
}
