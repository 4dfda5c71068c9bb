/*
 * Static helpers for local files: create a directory tree, copy one file through NIO channels,
 * read a whole file as UTF-8 text, and pack a list of files into a flat zip archive. Each helper
 * catches the exceptions from its I/O work, logs the cause and reports failure through a boolean
 * result or an empty string. Apart from the log tag, the helpers share no state.
 */
package com.huawei.networkenergy.appplatform.common.utils;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 创建文件夹
     *
     * @param pathname 文件名字含路径
     * @return 是否创建文件夹成功
     */
    public static boolean createDirectory(String pathname) {
        // An existing path counts as success even if it is a regular file, because only exists()
        // is checked. mkdirs() also creates any missing parent folders.
        try {
            File file = new File(pathname);
            if (file.exists()) {
                return true;
            }

            if (!file.mkdirs()) {
                Log.e(TAG, "create directory fail");
                return false;
            }
        } catch (Exception exception) {
            Log.e(TAG, "create directory exception", exception);
            return false;
        }
        return true;
    }

    /**
     * 这个函数用于将文件从源路径复制到目标路径
     *
     * @param fromPath 源路径
     * @param toPath 目标路径
     */
    public static boolean fileCopy(String fromPath, String toPath) {
        // Opening the target truncates it or creates it. The whole source length is then handed to
        // transferTo in one call, starting at offset 0. Any open or transfer exception returns
        // false; an error while closing is only logged and the method still returns true.
        FileInputStream reader = null;
        FileChannel input = null;
        FileOutputStream writer = null;
        FileChannel output = null;
        try {
            reader = new FileInputStream(fromPath);
            writer = new FileOutputStream(toPath);
            input = reader.getChannel();
            output = writer.getChannel();

            input.transferTo(0, input.size(), output);
        } catch (Exception e) {
            Log.e(TAG, "file copy err", e);
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (input != null) {
                    input.close();
                }

                if (writer != null) {
                    writer.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "file close err", e);
            }
        }
        return true;
    }

    /**
     * Reads the whole file into memory in 4 KB chunks and decodes it as UTF-8. A null path, a
     * missing file and a read error all yield an empty string, the same result as an empty file.
     */
    public static String getFileContent(String filePath) {
        if (filePath == null) {
            return "";
        }

        File file = new File(filePath);

        if (!file.exists()) {
            return "";
        }

        BufferedInputStream input = null;

        try {
            input = new BufferedInputStream(new FileInputStream(file));

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            byte[] buffer = new byte[4 * 1024];
            int offset = -1;

            while ((offset = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, offset);
            }

            return bytes.toString("UTF-8");
        } catch (FileNotFoundException e) {
            Log.d("", "[" + TAG + "] getFileContent() e: " + e.getMessage());
        } catch (IOException e) {
            Log.d("", "[" + TAG + "] getFileContent() e: " + e.getMessage());
        } catch (Exception e) {
            Log.d("", "[" + TAG + "] getFileContent() e: " + e.getMessage());
        } finally {

            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                Log.d("", e.getMessage());
            }
        }

        return "";
    }

    /**
     * 打包文件列表
     *
     * @param fileList 文件列表
     * @param zipFilename 压缩文件存在路径
     */
    public static boolean zipFileList(List<File> fileList, String zipFilename) {
        // Stays false unless the loop has written every file, so this one flag is what the method
        // returns after cleanup.
        boolean result = false;
        if (fileList == null || zipFilename == null) {
            return result;
        }
        File zipFile = new File(zipFilename);
        if (zipFile.isDirectory()) {
            return result;
        }
        // A stale archive is deleted first. A failed delete is only logged, and the
        // FileOutputStream opened later truncates the file anyway.
        if (zipFile.exists() && !zipFile.delete()) {
            Log.i("", "delete error");
        }

        ZipOutputStream zipOutPutStream = null;
        FileInputStream istream = null;
        try {
            // getParentFile() is null for a bare file name; the resulting exception is caught
            // below and the archive counts as failed.
            if (!zipFile.getParentFile().exists()) {
                if (!zipFile.getParentFile().mkdirs()) {
                    Log.i("", "create getParentFile error");
                    return false;
                }
            }
            // createNewFile returning false only means the file already exists, so packing goes
            // on.
            if (!zipFile.createNewFile()) {
                Log.i("", "create error");
            }
            zipOutPutStream = new ZipOutputStream(new FileOutputStream(zipFilename));
            byte[] buffer = new byte[1024];
            // Entries take only each file's name, so folders are flattened. Two files with the
            // same name make putNextEntry throw a duplicate-entry ZipException, which fails the
            // whole archive.
            for (File file : fileList) {
                zipOutPutStream.putNextEntry(new ZipEntry(file.getName()));
                istream = new FileInputStream(file);
                int nl;
                while ((nl = istream.read(buffer)) > 0) {
                    zipOutPutStream.write(buffer, 0, nl);
                }
                istream.close();
            }
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "file zip err", e);
        } finally {
            try {
                if (zipOutPutStream != null) {
                    zipOutPutStream.close();
                }
                if (istream != null) {
                    istream.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "file close err", e);
            }
        }
        return result;
    }
}
