/*
 * Hands files to other apps through Uris. getUri gives a content Uri of this provider from Android
 * 7 on and a plain file Uri below it, and the two intent helpers attach such a Uri together with
 * the read or write grants the receiving app needs.
 */
package com.huawei.idcservice.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's file provider (declared in the manifest with {@link #AUTHORITY} and
 * res/xml/file_paths.xml): gives content Uris for files handed to other apps (camera, crop,
 * installer, share).
 */
public class MyProvider extends FileProvider {
    public static final String AUTHORITY = "com.huawei.idcservice.fileprovider";

    /**
     * A content Uri of this provider for {@code file} (a file Uri below Android 7).
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException for a file outside the paths configured
            // for this provider.
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /** Same as {@link #getUri(Context, File)}. */
    public static Uri getUriForFile(Context context, File file) {
        return getUri(context, file);
    }

    /**
     * A file Uri of {@code file}, as the media scanner takes it.
     */
    public static Uri getFileUri(Context context, File file) {
        // context is not used; the file Uri is built from the path alone on every Android version.
        return Uri.fromFile(file);
    }

    /**
     * Sets data and type of {@code intent} and grants the receiver read access to {@code uri},
     * and write access too when {@code writable}.
     */
    public static void setDataAndTypeWithFlags(Context context, Intent intent, String type, Uri uri,
            boolean writable) {
        // setData and setType each clear the other, so the combined call is needed to keep both.
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writable) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * Grants the receiver of {@code intent} (a crop app) read and write access to its output
     * {@code uri}, through the intent's ClipData. Only from Android 7 and only for a content Uri:
     * the system refuses a file Uri in ClipData.
     */
    public static void grantOutputUri(Intent intent, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uri != null
                && "content".equals(uri.getScheme())) {
            // The Uri is not the intent's data here, so ClipData is what carries the grant flags
            // to it.
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
