/*
 * Decodes images at reduced size and writes bitmaps to files. Both decode methods first read only
 * the image bounds, work out an inSampleSize from them, and then decode for real.
 * decodeSampledBitmap works on a file path with a power-of-two factor against a requested size.
 * decodeScaledBitmap works on a content URI with a whole-number factor against a 480x800 frame,
 * then passes its result to compressBitmap, which re-encodes as JPEG until it fits in about 100
 * KB.
 */
package com.huawei.idcservice.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureCrop {
    /**
     * Shared by every saveBitmapAsPng call, which sets these streams and closes them in its
     * finally block.
     */
    private static FileOutputStream fos;

    private static BufferedOutputStream bos;

    /**
     * Return an appropriately subsampled ARGB_8888 bitmaps
     *
     * @param filePath 文件的路径
     * @param reqWidth 占位宽度
     * @param reqHeight 占位高度
     * @return 返回的图标
     */
    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int width = options.outWidth;
        int height = options.outHeight;
        options.inSampleSize = 1;

        // Doubles the factor while both half sizes still exceed the request, so the decoded size
        // never falls below it. Example: 4000x3000 with a 1000x750 request gives halves of
        // 2000x1500. The factor goes from 1 to 2 and stops because 1000 is not greater than 1000,
        // so the decode is 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (halfWidth / options.inSampleSize > reqWidth && halfHeight / options.inSampleSize > reqHeight) {
                options.inSampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * @param bitmap Bitmap
     * @param path 路径
     * @note 功能: 保存一个png格式的图
     */
    public static void saveBitmapAsPng(Bitmap bitmap, String path) {
        // Returns without writing anything if the path fails either check.
        if (!CheckFileUtils.isSafePath(path)) {
            return;
        }

        try {
            CheckFileUtils.validateFile(path);
        } catch (FileNotFoundException ex) {
            return;
        }

        try {
            File file = CheckFileUtils.validateFile(path); // 文件

            if (file != null) {
                fos = org.apache.commons.io.FileUtils.openOutputStream(file);
                bos = new BufferedOutputStream(fos);

                if (bos != null) {
                    // PNG is lossless, so compress ignores the quality value of 50.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
                }
            }
        } catch (IOException e) {
            // 写入失败时仅在finally中释放流
        } finally {
            // bos is flushed before the streams are closed so that buffered bytes reach the file.
            try {
                if (bos != null) {
                    bos.flush();
                }
            } catch (IOException ex) {
                Log.d("", ex.getMessage());
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                Log.d("", ex.getMessage());
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
                Log.d("", ex.getMessage());
            }
        }
    }

    /**
     * 解析图片
     *
     * @param activity 当前上下文
     * @param fileUri 图片
     * @throws IOException IOException
     * @return Bitmap
     */
    public static Bitmap decodeScaledBitmap(Activity activity, Uri fileUri) throws IOException {
        // The stream is opened twice because the bounds pass uses it up. Failures to open it
        // propagate as the declared IOException.
        InputStream in = activity.getContentResolver().openInputStream(fileUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        dbo.inDither = true;
        dbo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(in, null, dbo);
        in.close();
        int width = dbo.outWidth;
        int height = dbo.outHeight;

        // Dimensions of -1 mean the bounds pass could not decode the image, and the method then
        // returns null.
        if (width != -1 && height != -1) {
            int be = 1;
            float standardWidth = 480f;
            float standardHeight = 800f;

            // The factor comes from the longer side, e.g. 1920x1080 gives 1920/480 = 4. Square
            // images take the width branch.
            if (width >= height && width > standardWidth) {
                be = (int) (width / standardWidth);
            } else if (width < height && height > standardHeight) {
                be = (int) (height / standardHeight);
            }

            // Keeps the factor at least 1. For example, a 500-wide landscape image gives 500/480 =
            // 1.04, which truncates to 1, so it is not subsampled.
            if (be <= 0) {
                be = 1;
            }

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = be;
            bitmapOptions.inDither = true;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            in = activity.getContentResolver().openInputStream(fileUri);
            Bitmap tempBitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
            in.close();
            return compressBitmap(tempBitmap);
        }

        return null;
    }

    /**
     * Re-encodes as JPEG and lowers quality by 10 until the output is at most 100 KB by integer
     * division, that is under 101 x 1024 bytes, then decodes it back. The first loop pass repeats
     * quality 100, so the sequence is 100, 100, 90, 80 and so on. The returned bitmap keeps the
     * input's pixel size and only carries the JPEG loss.
     */
    public static Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;

        while (( baos.toByteArray().length / 1024 ) > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }
}
