/*
 * Checks whether an archive file is acceptable before it is used, without extracting anything.
 * isSafeZip filters first by name with hasArchiveExtension and then by file size. It then streams
 * through the entries, counting them and testing each name with isSubPath against the current
 * working directory. The first failing entry or any read error gives false, and isValidZip simply
 * delegates to isSafeZip.
 */
package com.huawei.idcservice.util;

import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * 压缩包安全校验工具类.
 */
public class ZipUtil {
    /**
     * These are matched with endsWith, so case matters and "a.ZIP" is rejected.
     */
    private static final String[] ARCHIVE_EXTENSIONS = new String[]{".zip", ".tar.gz", ".tar"};

    private static boolean isSubPath(String subPath, String fatherPath) {
        if (TextUtils.isEmpty(subPath)) {
            return false;
        }
        try {
            // Both paths are made canonical so that ".." segments are resolved. For example, entry
            // "../a" resolves to the parent of the working directory and fails the prefix test.
            return new File(subPath).getCanonicalPath().startsWith(new File(fatherPath).getCanonicalPath());
        } catch (IOException e) {
            Log.e("", e.getMessage(), e);
            return false;
        }
    }

    /**
     * A file passes only if it has a listed extension, is at most 100 MiB, holds at most 100
     * entries, and every entry name resolves under the current working directory. The content is
     * read as its extension says: zip, gzip-compressed tar or tar.
     */
    public static boolean isSafeZip(String zip) {
        if (TextUtils.isEmpty(zip)) {
            return false;
        }
        if (!hasArchiveExtension(zip)) {
            return false;
        }
        File file = new File(zip);
        // A missing file has length 0, so it passes the size check, fails when opened, and returns
        // false through the IOException branch.
        long cuurentSize = file.length();
        // 1024 * 1024 * 100 is 104857600 bytes. A file of exactly that size still passes, because
        // only a larger size compares above zero.
        final long maxSize = 1024 * 1024 * 100;//100M
        if (BigDecimal.valueOf(cuurentSize)
                .compareTo(BigDecimal.valueOf(maxSize)) > 0) {
            return false;
        } else {
            ArchiveInputStream zipInputStream = null;
            int maxFileNumber = 100;
            try {
                InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                // A ".tar.gz" file is unwrapped with GZIPInputStream before tar parsing, while a
                // plain ".tar" is read directly.
                zipInputStream = zip.endsWith(".zip") ? new ZipArchiveInputStream(inputStream)
                        : new TarArchiveInputStream(zip.endsWith(".tar.gz") ? new GZIPInputStream(inputStream) : inputStream);
                ArchiveEntry entry;
                int count = 0;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    if (isSubPath(entry.getName(), ".")) {
                        count++;
                        // The 101st entry makes this true, so at most 100 entries pass.
                        if (count > maxFileNumber) {
                            return false;
                        }
                    } else {
                        return false;
                    }

                }
                // Reached only when every entry resolved inside and the count never went over the
                // limit; an archive with no entries also passes.
                return true;
            } catch (IOException e) {
                Log.e("", e.getMessage(), e);
                return false;
            } finally {
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (IOException e) {
                        Log.e("", e.getMessage(), e);
                    }
                }
            }
        }
    }

    private static boolean hasArchiveExtension(String zip) {
        if (TextUtils.isEmpty(zip)) {
            return false;
        }
        for (String archiveExtension : ARCHIVE_EXTENSIONS) {
            if (zip.endsWith(archiveExtension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as isSafeZip.
     */
    public static boolean isValidZip(String zip) {
        return isSafeZip(zip);
    }
}
