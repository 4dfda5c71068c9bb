/*
 * Extracts every entry of a zip archive, with names read as GBK, into a destination directory.
 * unzip walks the entries in order and checks each resolved target with isInsideDir. It then
 * creates directories or copies file contents. A destination containing "./" is refused, and an
 * error on one entry is logged while the walk continues.
 */
package com.huawei.idcservice.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZIPfieUtles {
    public static void unzip(String zipPath, String descDir) {
        ZipFile zf = null;
        try {
            zf = new ZipFile(zipPath, "GBK");
        } catch (IOException e) {
            Write.logDebug(e.getMessage());
        }
        // A failed open leaves zf null; that case and a "./" destination both end in the single
        // log message below with nothing extracted.
        if ((zf != null) && (!descDir.toLowerCase().contains("./"))) {
            Enumeration<?> entries = zf.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = (ZipArchiveEntry) entries.nextElement();
                String zipEntryName = descDir + "/" + entry.getName();
                // An entry whose canonical target leaves descDir, such as ../x, is skipped without
                // aborting the archive.
                if (!isInsideDir(new File(descDir + "/"), new File(zipEntryName))) {
                    Write.logDebug("entry is outside the target dir");
                    continue;
                }
                if (entry.isDirectory()) {
                    File descFile = org.apache.commons.io.FileUtils.getFile(zipEntryName);
                    if (!descFile.exists()) {
                        descFile.mkdirs();
                    }
                    continue;
                } else {
                    // descDir plus "/" guarantees at least one slash, so the parent directory is
                    // everything before the last one.
                    String descFilePath = zipEntryName.substring(0, zipEntryName.lastIndexOf("/"));
                    File file = new File(descFilePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }

                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    if (zipEntryName != null && !zipEntryName.toLowerCase().contains("./")) {
                        bos = new BufferedOutputStream(new FileOutputStream(zipEntryName));
                    } else {
                        Write.logDebug("path is null or dir contains ./");
                        // break ends the whole loop, so later entries are not extracted.
                        break;
                    }
                    bis = new BufferedInputStream(zf.getInputStream(entry));
                    byte[] buf = new byte[1024];
                    int len = bis.read(buf);
                    // read returns -1 at the end of the entry; each pass writes only the len bytes
                    // actually read.
                    while (len != -1) {
                        bos.write(buf, 0, len);
                        len = bis.read(buf);
                    }
                } catch (Exception e) {
                    Write.logDebug(e.getMessage());
                } finally {
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (IOException e) {
                        Write.logDebug(e.getMessage());
                    }
                }
            }
            // The archive stays open until every entry has been extracted
            try {
                zf.close();
            } catch (IOException e) {
                Write.logDebug(e.getMessage());
            }
        } else {
            Write.logDebug("zf is null or dir contains ./");
        }
    }

    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Canonical paths have collapsed ".." and symlinks, so /data/out/../x becomes /data/x
            // and is rejected. The added separator keeps /data/out2 from passing as inside
            // /data/out.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            Write.logDebug(e.getMessage());
            // An unresolvable path counts as outside, so its entry is skipped.
            return false;
        }
    }
}
