/*
 * Static helpers for local files and app assets. Reading goes through toByteArray and decodes the
 * bytes as UTF-8. Copying of files and assets goes through copy, which makes parent folders and
 * writes the stream out; copyFolder walks a tree recursively and uses copyFile for each file.
 * Failures are logged and reported as "", null or false rather than thrown, and every stream
 * opened here is closed through close.
 */
package com.huawei.idcservice.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Local file helpers: reading files and assets, copying files, folders and assets.
 */
public final class FileUtils {
    /**
     * Bytes moved per read in toByteArray and copy.
     */
    private static final int BUFFER_SIZE = 8192;

    /** Letters, digits, '.', '_' and '-' only. */
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9._-]+$");

    private FileUtils() {
    }

    /**
     * True for a plain file name: letters, digits, '.', '_' and '-', not "." or "..".
     */
    public static boolean isValidFileName(String name) {
        // The ".." check also rejects names such as "a..b", which the pattern alone would accept,
        // and "." is rejected separately because it matches the pattern. Example: "log_1.txt"
        // passes; "a/b" and "a..b" fail.
        if (TextUtils.isEmpty(name) || ".".equals(name) || name.contains("..")) {
            return false;
        }
        return FILE_NAME_PATTERN.matcher(name).matches();
    }

    /**
     * Everything left in {@code in}; null when {@code in} is null or cannot be read. The stream is
     * not closed.
     */
    public static byte[] toByteArray(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        try {
            // Reads to the end of the stream; a failure partway discards everything read so far.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e("", "toByteArray failed: " + e.getMessage());
            return null;
        }
        return out.toByteArray();
    }

    /**
     * The text (UTF-8) of {@code file}; "" when it is missing or cannot be read.
     */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = toByteArray(in);
            // A null from toByteArray (a failed read) also gives "", so an empty file and a failed
            // read look the same to the caller.
            return data == null ? "" : new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("", "readFile failed: " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * The text (UTF-8) of the asset {@code assetPath}; "" when it is missing or cannot be read.
     */
    public static String readAssetFile(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            byte[] data = toByteArray(in);
            return data == null ? "" : new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("", "readAssetFile failed: " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Copies the asset {@code assetPath} to the file {@code destPath} (parent folders are made,
     * an existing file is replaced).
     */
    public static void copyAssetFile(String assetPath, String destPath) {
        // Takes the application context, so no caller context is needed; with any input missing it
        // returns silently, and failures show only in the log.
        Context context = MyApplication.getAppContext();
        if (context == null || assetPath == null || destPath == null) {
            return;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            copy(in, new File(destPath));
        } catch (IOException e) {
            Log.e("", "copyAssetFile failed: " + e.getMessage());
        } finally {
            close(in);
        }
    }

    /**
     * Copies {@code src} to {@code dest} (parent folders are made, an existing file is replaced).
     *
     * @return true when the whole file was copied
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            copy(in, dest);
            // Success is judged by length: the copy counts only when the written file is exactly
            // as long as the source.
            return dest.length() == src.length();
        } catch (IOException e) {
            Log.e("", "copyFile failed: " + e.getMessage());
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the folder {@code srcPath} with everything in it into {@code destPath}.
     *
     * @return true when every file was copied
     */
    public static boolean copyFolder(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        return copyFolder(new File(srcPath), new File(destPath));
    }

    private static boolean copyFolder(File src, File dest) {
        if (!src.isDirectory()) {
            return false;
        }
        // An existing destination folder is reused and same-named files in it are replaced; a
        // destination that exists as a plain file makes mkdirs fail and the copy returns false.
        if (!dest.isDirectory() && !dest.mkdirs()) {
            return false;
        }
        File[] children = src.listFiles();
        // listFiles gives null when the folder cannot be listed.
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                // &= rather than && so one failed child does not stop the rest: the walk copies
                // whatever it can and returns false if any part failed.
                ok &= copyFolder(child, target);
            } else {
                ok &= copyFile(child, target);
            }
        }
        return ok;
    }

    /**
     * The file system path of the file behind {@code uri}, see {@link FilePath#getPath(Context, Uri)}.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return FilePath.getPath(context, uri);
    }

    private static void copy(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        // Parent folders are made first; an existing destination file is overwritten, since
        // FileOutputStream opens it without append.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot make " + parent.getName());
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // Only the output stream is closed here; the input belongs to the caller, which closes
            // it.
            close(out);
        }
    }

    /**
     * Close failures are logged and swallowed, so they never replace the caller's result or
     * exception.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("", "close failed: " + e.getMessage());
            }
        }
    }
}
