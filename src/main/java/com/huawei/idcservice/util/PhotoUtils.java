/*
 * Starts image picking and camera capture for an activity, and saves a picked image as a reduced
 * JPEG. The gallery and picker methods only fire an ACTION_PICK intent, and results come back
 * through the activity's onActivityResult under the given request code. The camera methods first
 * create the image directory and a timestamped .jpg target, pass its provider URI to the camera as
 * EXTRA_OUTPUT, and return that target at once so the caller can read the photo later.
 * cropAndSaveImage passes a picked URI through PictureCrop's scaled decode and writes the result
 * under the operator image directory.
 */
package com.huawei.idcservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtils {

    public static String getFilePath(Context context, Uri uri) {
        return FilePath.getPath(context, uri);
    }

    /**
     * @param activity Activity
     * @param requestCode 请求码
     * @note 功能: 请求图库信息
     */
    public static void openGalleryForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // setDataAndType limits the pick to the external images collection. A separate setType
        // call would clear the data that was set.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_PICK);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 请求文件系统信息
     *
     * @param activity Activity
     * @param requestCode 请求码
     */
    public static void openImagePickerForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // Only a MIME type is set, so any app that can pick an image may answer.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 拍照，并返回路径
     *
     * @param activity Activity
     * @param requestCode 请求码
     * @return String 图片路径
     */
    public static String takePhotoToPath(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stays empty when the directory can't be made or an IOException comes before the path is
        // resolved.
        String imagePath = "";

        try {
            File parentFile = CheckFileUtils.validateFile(GlobalConstant.imageDir);

            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    return "";
                }
            }

            // Named by the current time in milliseconds, as imageDir/<millis>.jpg. The path is
            // made canonical and validated again before it is used.
            File file = CheckFileUtils.validateFile(
                    GlobalConstant.imageDir + File.separator + System.currentTimeMillis() + ".jpg");
            file = CheckFileUtils.validateFile(file.getCanonicalPath());
            imagePath = file.getCanonicalPath();
            // The camera writes the full photo to this provider URI, so the file exists only after
            // the camera activity finishes.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MyProvider.getUri(activity, CheckFileUtils.validateFile(imagePath)));
            activity.startActivityForResult(intent, requestCode);
        } catch (IOException e) {
            Log.i("", "takePhoto() e: " + e.getMessage());
        }

        return imagePath;
    }

    /**
     * Any failure, including a null result from PictureCrop, ends as null rather than an
     * exception, and cropAndSaveImage treats null as a failed save.
     */
    private static Bitmap decodeBitmapFromUri(Activity activity, String uri) {
        Bitmap bitmap = null;
        Uri fileUri = Uri.parse(uri);

        try {
            bitmap = PictureCrop.decodeScaledBitmap(activity, fileUri);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }

        return bitmap;
    }

    /**
     * 将bitmap绘制在白色背景上并以JPEG格式保存
     *
     * @param bitmap 要保存的bitmap
     * @param fileUrl 要保存的文件路径
     */
    private static boolean saveBitmapAsJpeg(Bitmap bitmap, String fileUrl) {
        // The copy is mutable so it can be drawn on. Filling it white and redrawing the original
        // puts transparent pixels on white, because JPEG stores no alpha.
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);

        File file = new File(fileUrl);
        FileOutputStream fos = null;

        try {
            // Commons IO openOutputStream also creates missing parent directories.
            fos = org.apache.commons.io.FileUtils.openOutputStream(file);

            if (newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            Log.d("", e.getMessage());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }

        return true;
    }

    /**
     * Returns null when the directory can't be created, an empty string when decoding or saving
     * fails, and otherwise the saved path, such as operatorImageDir/<millis>newImg.jpg.
     */
    public static String cropAndSaveImage(Activity activity, Uri uri) {
        File myPath = new File(GlobalConstant.operatorImageDir + File.separator);

        //如果文件夹不存在创建新文件夹
        if (!myPath.exists()) {
            if (!myPath.mkdirs()) {
                return null;
            }
        }

        //以系统时间为名称保存图片
        String fileUrl = GlobalConstant.operatorImageDir + File.separator + System.currentTimeMillis() + "newImg.jpg";
        // The bitmap has already been downscaled and recompressed by PictureCrop before it is
        // encoded here again at quality 100.
        Bitmap bitmap = decodeBitmapFromUri(activity, uri.toString());

        if (bitmap != null && saveBitmapAsJpeg(bitmap, fileUrl)) {
            return fileUrl;
        }

        Log.e("PhotoUtils", "cropNeedRawPhoto bitmap == null");
        return "";
    }

    /**
     * 拍照，并返回路径
     *
     * @param activity   Activity
     * @param requestCode 请求码
     * @return File     File
     */
    public static File takePhotoToFile(Activity activity, int requestCode) {
        // Same flow as takePhotoToPath, but returns a File (null when the directory fails) and builds
        // the URI from the application context.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stays null when the directory can't be made or the first path check throws. After that
        // point it holds the last validated file.
        File file = null;

        try {
            File parentFile = CheckFileUtils.validateFile(GlobalConstant.imageDir);

            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    return null;
                }
            }

            file = CheckFileUtils.validateFile(
                    GlobalConstant.imageDir + File.separator + System.currentTimeMillis() + ".jpg");
            file = CheckFileUtils.validateFile(file.getCanonicalPath());
            String imagePath = file.getCanonicalPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MyProvider.getUri(activity.getApplicationContext(), CheckFileUtils.validateFile(imagePath)));
            activity.startActivityForResult(intent, requestCode);
        } catch (IOException e) {
            // 出错时返回当前已得到的文件对象
        }

        return file;
    }

    /**
     * Same as getFilePath.
     */
    public static String getImagePath(Context context, Uri uri) {
        return getFilePath(context, uri);
    }

    /**
     * Same as openGalleryForResult.
     */
    public static void openAlbum(Activity activity, int requestCode) {
        openGalleryForResult(activity, requestCode);
    }

    /**
     * Same as takePhotoToFile.
     */
    public static File takePhoto(Activity activity, int requestCode) {
        return takePhotoToFile(activity, requestCode);
    }
}
