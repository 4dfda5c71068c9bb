/*
 * Extracts every entry of a zip archive into a target directory, reading entry names as GBK. unzip
 * opens the archive and refuses a target containing "./". It then checks each entry's resolved
 * path with isInsideDir before writing, and the first entry that resolves outside stops the whole
 * extraction, leaving entries already written in place. Directory entries become folders; file
 * entries get their parent folders created and their bytes copied in 1024-byte chunks. Checked I/O
 * errors are logged, not thrown.
 */
package com.huawei.idcservice.util;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZipFileUtil {
    public static void unzip(String zipPath, String descDir) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(zipPath, "GBK");
        } catch (IOException e) {

            Log.d("", e.getMessage());
        }

        // If opening fails, zf stays null and the method returns here. That is also why the
        // finally block below can close zf without a null check.
        if (null == zf || descDir.toLowerCase().contains("./")) {
            Log.d("", "zf is null or dir contains ./");
            return;
        }

        try {
            Enumeration<ZipArchiveEntry> entryEnum = zf.getEntries();

            while (entryEnum.hasMoreElements()) {
                ZipArchiveEntry entry = entryEnum.nextElement();
                String entryPath;
                // Entry names are joined with a forward slash, so the parent folder is taken as
                // everything before the last slash.
                entryPath = descDir + "/" + entry.getName();
                // For example, descDir "/data/out" with entry "../x" gives "/data/out/../x". That
                // resolves to "/data/x", fails the check and ends the extraction.
                if (!isInsideDir(descDir, entryPath)) {
                    Log.d("", "entry path is outside dir");
                    return;
                }
                if (entry.isDirectory()) {
                    File file = org.apache.commons.io.FileUtils.getFile(entryPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    String dirPath = entryPath.substring(0, entryPath.lastIndexOf("/"));
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;
                    try {
                        if (entryPath == null || entryPath.toLowerCase().contains("./")) {
                            Log.d("", "path is null or dir contains ./");
                            return;
                        }
                        File file = new File(entryPath);
                        // openOutputStream creates the file or truncates it. A failure for one
                        // entry is logged and the loop moves on to the next entry.
                        bos = new BufferedOutputStream(org.apache.commons.io.FileUtils.openOutputStream(file));

                        bis = new BufferedInputStream(zf.getInputStream(entry));
                        byte[] buf = new byte[1024];
                        int len = bis.read(buf);
                        while (len != -1) {
                            bos.write(buf, 0, len);
                            len = bis.read(buf);
                        }
                    } catch (Exception e) {
                        Log.d("", e.getMessage());
                    } finally {
                        try {
                            if (bos != null) {
                                bos.close();
                            }
                        } catch (IOException e) {

                            Log.d("", e.getMessage());
                        }

                    }
                }
            }
        } finally {
            try {
                zf.close();
            } catch (IOException e) {
                Log.d("", e.getMessage());
            }
        }
    }

    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as "/data/outside" from passing as inside
            // "/data/out". The base itself also counts as inside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            Log.d("", e.getMessage());
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }
}
