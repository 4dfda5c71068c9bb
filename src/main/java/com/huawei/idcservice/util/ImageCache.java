/*
 * Keeps decoded bitmaps in an LruCache sized in kilobytes, one instance per process made on the
 * first getInstance call. getBitmap caches the full image under its path. loadScaledBitmap decodes
 * at a power-of-two sample size, scales to the exact target and caches the result under a key that
 * includes size and scale. Both get their raw bytes from readBytes, which opens either a file or
 * an asset.
 */
package com.huawei.idcservice.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * In-memory cache of decoded images, shared by the whole app. A path is read as a file when it
 * names an existing file, otherwise as an asset of the app.
 */
public final class ImageCache {
    /** Size used when the cache is made by {@link #withApplication(Application)}, in kilobytes. */
    private static final int DEFAULT_CACHE_KB = 4 * 1024;

    /**
     * volatile together with the double check in getInstance, so other threads see the instance
     * only once it is fully built.
     */
    private static volatile ImageCache instance;

    private final Context context;
    private final LruCache<String, Bitmap> cache;

    private ImageCache(Context context, int cacheSizeKb) {
        // Stores the application context, so the shared cache does not keep the caller's own
        // context alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.cache = new LruCache<String, Bitmap>(Math.max(cacheSizeKb, 1)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in kilobytes to match the cache size, and at least 1 so a
                // tiny bitmap still counts; example: a 100 x 100 ARGB_8888 bitmap is 40000 bytes
                // and weighs 39.
                return Math.max(value.getByteCount() / 1024, 1);
            }
        };
    }

    /**
     * The shared cache; the first call fixes its size ({@code cacheSizeKb}, in kilobytes).
     */
    public static ImageCache getInstance(Application application, int cacheSizeKb) {
        // Later calls return the first instance and ignore both arguments.
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache(application, cacheSizeKb);
                }
            }
        }
        return instance;
    }

    public static ImageCache withApplication(Application application) {
        return getInstance(application, DEFAULT_CACHE_KB);
    }

    /**
     * The image at {@code path}, from the cache or decoded and cached; null when it cannot be read.
     */
    public Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        // A recycled bitmap left in the cache is decoded again, and the new one replaces the stale
        // entry.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        byte[] data = readBytes(path);
        if (data == null) {
            return null;
        }
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }

    /**
     * The image at {@code path} scaled to {@code width} x {@code height} times {@code scale}.
     */
    public Bitmap loadScaledBitmap(String path, int width, int height, float scale) {
        String key = path + "#" + width + "x" + height + "@" + scale;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        byte[] data = readBytes(path);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass reads only the image size, without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int targetW = Math.max((int) (width * scale), 1);
        int targetH = Math.max((int) (height * scale), 1);
        int sample = 1;
        // Doubles the sample while one more halving still leaves at least the target size.
        // Example: a 2000 x 1500 image for a 300 x 200 target: sample 2 gives 1000 x 750, 4 gives
        // 500 x 375, 8 would give 250 x 187, below 300, so the sample stays 4.
        while (options.outWidth / (sample * 2) >= targetW && options.outHeight / (sample * 2) >= targetH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (decoded == null) {
            return null;
        }
        // The result is exactly the target size, so the image's aspect ratio is not kept when it
        // differs from the target's.
        bitmap = Bitmap.createScaledBitmap(decoded, targetW, targetH, true);
        cache.put(key, bitmap);
        return bitmap;
    }

    private byte[] readBytes(String path) {
        File file = new File(path);
        InputStream in = null;
        try {
            // An existing file takes precedence over an asset with the same path; any other path
            // is opened as an asset.
            if (file.isFile()) {
                in = new java.io.FileInputStream(file);
            } else {
                in = context.getAssets().open(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e("", "ImageCache read failed: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("", "close failed: " + e.getMessage());
                }
            }
        }
    }
}
