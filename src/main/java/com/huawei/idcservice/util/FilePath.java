/*
 * Turns paths into the forms the app uses. getPath(String) trims trailing separators,
 * getDisplayPath shortens paths that lie under external storage and normalizePath cleans up
 * separators. getPath(Context, Uri) resolves a Uri to a file path from its scheme and document
 * authority; when a content provider holds the path, getDataColumn queries the media data column
 * for it.
 */
package com.huawei.idcservice.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;

/**
 * File paths: directory paths as handed to pages and shown to the user, and the file behind a
 * content Uri.
 */
public final class FilePath {
    private FilePath() {
    }

    /**
     * {@code dir} without trailing separators ("" for null).
     */
    public static String getPath(String dir) {
        if (dir == null) {
            return "";
        }
        String path = dir;
        // Stops at length 1 so a root "/" is kept; example: "/sdcard/data//" becomes
        // "/sdcard/data".
        while (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * {@code path} as shown to the user: relative to the root of the external storage when it lies
     * below it, otherwise unchanged.
     */
    public static String getDisplayPath(String path) {
        if (path == null) {
            return "";
        }
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            String rootPath = getPath(root.getPath());
            // A separator is required after the root, so a sibling such as "/mnt/sdx/a" is not cut
            // against root "/mnt/sd"; example: "/mnt/sd/logs/a.txt" becomes "logs/a.txt", and the
            // root itself comes back unchanged.
            if (path.startsWith(rootPath + File.separator)) {
                return path.substring(rootPath.length() + 1);
            }
        }
        return path;
    }

    /**
     * {@code path} with '\' turned into '/', repeated separators merged and "." segments and the
     * trailing separator dropped.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        boolean absolute = p.startsWith("/");
        StringBuilder sb = new StringBuilder();
        // Empty parts from leading, repeated or trailing slashes are dropped, and so are "."
        // parts; ".." is kept as it is. Example: "a\b//./c/" gives "a/b/c", and "/./" gives "/".
        for (String part : p.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            if (sb.length() > 0 || absolute) {
                sb.append('/');
            }
            sb.append(part);
        }
        if (sb.length() == 0 && absolute) {
            return "/";
        }
        return sb.toString();
    }

    /**
     * The file system path of the file behind {@code uri} (file Uri, media document, downloads
     * document, external storage document or media content Uri); null when it cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids of this provider are split at ":" into volume and relative path; only the
                // "primary" volume is mapped, onto the external storage directory, and any other
                // volume gives null.
                String[] split = docId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already carries the file path after the prefix; other ids must parse
                // as numeric download ids looked up in the public downloads provider, and any
                // non-numeric id gives null.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids have the form "type:id"; the type picks the image, video or audio
                // table and the id is matched against its _id column.
                String[] split = docId.split(":");
                if (split.length < 2) {
                    return null;
                }
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Content Uris that are not documents are queried directly for their data column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        // Queries a single column and reads only the first row; a missing column, an empty value
        // or a provider exception all give null, and the cursor is closed in every case.
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    String value = cursor.getString(index);
                    return TextUtils.isEmpty(value) ? null : value;
                }
            }
        } catch (RuntimeException e) {
            Log.e("", "getDataColumn failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
