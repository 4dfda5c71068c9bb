/*
 * Static gzip and tar helpers. compressFile gzips one file into a sibling ".gz" file, and packTar
 * writes an uncompressed tar of a list of files. gzipStream compresses one stream into another,
 * and copyGzipFile uses it to write a gzip-compressed copy of one path to another. Failures are
 * not thrown: they give null, false, or nothing at all, depending on the method.
 */
package com.huawei.idcservice.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;

public abstract class GZipUtils {
    /**
     * Gzips undoFile into "<name>.gz" beside undoFile and returns that file, or null on an I/O
     * failure.
     */
    public static File compressFile(File undoFile) {
        FileInputStream fileInputStream =null;
        GZIPOutputStream gzipOutputStream = null;
        FileOutputStream outputstream =null;
        File file=null;
        try {
            file = new File(undoFile.getPath() +".gz");
            fileInputStream = org.apache.commons.io.FileUtils.openInputStream(undoFile);
            outputstream= org.apache.commons.io.FileUtils.openOutputStream(file);
            gzipOutputStream = new GZIPOutputStream(outputstream);
            // The file is read in 1 KB chunks, and each read passes on only the byteNum bytes it
            // actually filled.
            byte[] tempBytes = new byte[1024];
            int byteNum = 0;
            while ((byteNum = fileInputStream.read(tempBytes, 0, tempBytes.length)) != -1) {
                gzipOutputStream.write(tempBytes, 0, byteNum);
            }
            // finish() writes the remaining deflated data and the gzip trailer now. The finally
            // block closes outputstream before gzipOutputStream, so the gzip stream can no longer
            // write anything when it is closed.
            gzipOutputStream.finish();
        } catch (FileNotFoundException e) {
            // A null result can leave a partly written ".gz" file behind.
            return null;
        }catch (IOException e) {
            return null;
        } finally {
            if (fileInputStream != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(fileInputStream);
            }
            if (outputstream != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(outputstream);
            }
            if (gzipOutputStream != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(gzipOutputStream);
            }
        }
        return file;
    }

    /**
     * Each file in the list becomes one tar entry. A file that fails to open or copy is skipped
     * and packing moves on to the next. The given file is returned in every case, even when
     * nothing could be written to it.
     */
    public static File packTar(List<File> fileList, File file) {
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        TarArchiveOutputStream taroutputStream = null;
        try {
            fileOutputStream = org.apache.commons.io.FileUtils.openOutputStream(file);
            taroutputStream = new TarArchiveOutputStream(fileOutputStream);
            // entry names are the files' full paths, which may pass the 100 byte limit of plain tar
            taroutputStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (File fileTMP : fileList) {
                try {
                    fileInputStream = org.apache.commons.io.FileUtils.openInputStream(fileTMP);
                    try {
                        // The entry size is taken from the file length when the entry is created;
                        // closeArchiveEntry then pads the data up to the 512-byte tar block size.
                        taroutputStream.putArchiveEntry(new TarArchiveEntry(fileTMP));
                        IOUtils.copy(fileInputStream, taroutputStream);
                        taroutputStream.closeArchiveEntry();
                    } finally {
                        if (fileInputStream != null) {
                            com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(fileInputStream);
                        }
                    }
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
        } finally {
            // Closing the tar stream first lets it write its end-of-archive blocks while
            // fileOutputStream is still open.
            if (taroutputStream != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(taroutputStream);
            }
            if (fileOutputStream != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(fileOutputStream);
            }
        }
        return file;
    }

    /**
     * Copies is into os through a gzip encoder in 1 KB chunks. Closing the GZIPOutputStream also
     * closes os, while is stays open for the caller. An IOException is swallowed, so a caller
     * cannot tell a cut-off result from a full one.
     */
    public static void gzipStream(InputStream is, OutputStream os) {
        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(os);
            byte[] tempBytes = new byte[1024];
            int byteNum = 0;
            while ((byteNum = is.read(tempBytes, 0, 1024)) != -1) {
                gzipOutputStream.write(tempBytes, 0, byteNum);
            }
            gzipOutputStream.flush();
            gzipOutputStream.finish();
        } catch (IOException e) {
        } finally {
            if (gzipOutputStream != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(gzipOutputStream);
            }
        }
    }

    /**
     * The source bytes are gzip-compressed, not decompressed, on the way to fileTo. The method
     * returns false only when validating, resolving or opening a path throws IOException. Errors
     * during copying are swallowed inside gzipStream, so true does not prove the copy is complete.
     */
    public static boolean copyGzipFile(String fileFrom, String fileTo) {
            FileOutputStream outputstream =null;
            FileInputStream fileInputStream =null;
            try {
                File f1 = CheckFileUtils.validateFile(fileFrom);
                File f2 = CheckFileUtils.validateFile(fileTo);
                fileInputStream = org.apache.commons.io.FileUtils.openInputStream(org.apache.commons.io.FileUtils.getFile(f1.getCanonicalPath()));
                outputstream =  org.apache.commons.io.FileUtils.openOutputStream(org.apache.commons.io.FileUtils.getFile(f2.getCanonicalPath()));
                gzipStream(fileInputStream, outputstream);
                outputstream.flush();
            } catch (IOException e) {
                return false;
            } finally {
                if (fileInputStream != null) {
                    com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(fileInputStream);
                }
                if (outputstream != null) {
                    com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(outputstream);
                }
            }
            return true;
        }

}
