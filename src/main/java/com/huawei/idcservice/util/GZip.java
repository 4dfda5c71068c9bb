/*
 * Extracts a gzip-compressed tar archive, read from the path given to the constructor, into an
 * output directory. extractTo chains a file stream, a gzip decoder, a commons-compress tar reader
 * and a buffer, then walks the entries one by one. Each entry name is rebuilt under the output
 * directory, and names that resolve outside it are skipped. Names ending in "/" become
 * directories; every other entry is written out byte by byte. extractedBytes and extractedFiles
 * carry state through one run: they enforce the total size cap and list what must be deleted when
 * the cap is passed.
 */
package com.huawei.idcservice.util;

import com.huawei.idcservice.global.GlobalStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

public class GZip {
    /**
     * Bytes of the entries already fully written in the current extractTo run; the entry being
     * copied is added only when it completes.
     */
    private long extractedBytes = 0;
    /**
     * Every file opened for writing in the current run, so all of them can be deleted once the
     * size cap is passed.
     */
    private List<File> extractedFiles = new ArrayList<File>();
    /**
     * Archive file that extractTo reads; set only by the constructor.
     */
    String path = null;
    /**
     * Buffered writer for the file entry being copied; a new one is made for each file entry.
     */
    private BufferedOutputStream outputStream;


    public GZip(String path) {

        this.path = path;
    }

    /**
     * Uses a fresh instance per call, so the per-run fields never carry over between archives.
     */
    @SuppressWarnings({"unused"})
    public static void extractArchive(String archivePath, String extractPath) {
        new GZip(archivePath).extractTo(extractPath);
    }

    /**
     * After NFKC normalization, a name counts as a directory only if it ends with "/" and has no
     * NUL character; e.g. "conf/" is a directory and "conf/a.txt" is not.
     */
    private boolean isDirectoryEntry(String fileName) {
        String normalizedFileName = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        boolean isDirectory = false;
        if (!normalizedFileName.contains("\000")) {
            if (normalizedFileName.endsWith("/")) {
                isDirectory = true;
            }
        }
        return isDirectory;

    }

    //文件路径合法性验证
    private void checkPath(String canonicalPath) {
        if (!isNonNull(canonicalPath)) {
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
     * The separator added to the prefix keeps a sibling such as "/data/out2/x" from matching the
     * base "/data/out". A target equal to the base itself also counts as inside.
     */
    private boolean isInsideDirectory(File baseDir, String target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = new File(target).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * mkdir creates only the last level, so the parent must already exist, e.g. from an earlier
     * directory entry in the archive; otherwise no directory is made here.
     */
    private void createDirectory(String entry) throws FileNotFoundException {
        String normalizedPath = Normalizer.normalize(entry, Normalizer.Form.NFKC);
        File extractDir = CheckFileUtils.validateFile(normalizedPath);
        if (!extractDir.exists()) {
            if (extractDir.mkdir()){
            }
        }
    }

    /**
     * No result is returned, and an I/O or archive failure ends the run without a signal to the
     * caller. Files written before such a failure stay on disk; only passing the size cap deletes
     * them.
     */
    public void extractTo(String outputDir) {
        extractedBytes = 0;
        ReadSystemMemory.showLowMemoryToast(GlobalStore.getCurrentActivity());
        String normalizedOutputDir = Normalizer.normalize(outputDir, Normalizer.Form.NFKC);
        TarArchiveEntry entry = null;
        FileInputStream bais = null;
        GZIPInputStream gzis = null;
        FileOutputStream fos = null;
        ArchiveInputStream tarInputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            // java.io.File drops the trailing separator, so baseDir names the output directory
            // itself.
            File baseDir = new File(normalizedOutputDir + File.separator);
            File file = CheckFileUtils.validateFile(path);
            checkPath(file.getCanonicalPath());
            bais = new FileInputStream(file);
            gzis = new GZIPInputStream(new BufferedInputStream(bais));
            ArchiveStreamFactory factory = new ArchiveStreamFactory();
            tarInputStream = factory.createArchiveInputStream(ArchiveStreamFactory.TAR, gzis);
            // Entry data is read through this buffer. The tar stream returns -1 at the end of each
            // entry, so the copy loop stops there, and reading resumes after getNextEntry.
            bufferedInputStream = new BufferedInputStream(tarInputStream);
            entry = (TarArchiveEntry) tarInputStream.getNextEntry();
            extractedFiles.clear();
            extractedBytes = 0;
            while (entry != null) {
                File outputFile;
                // Bytes of the current entry written so far.
                int count = 0;
                String singleFileCode = entry.getName();
                // Example: output dir "/data/out" and entry "a/b.txt" give "/data/out/a/b.txt".
                // split drops trailing empty strings, so the directory entry "a/" gives
                // "/data/out/a".
                String[] firstFilesName = singleFileCode.split("/");
                StringBuffer fullFileName = new StringBuffer();
                fullFileName.append(normalizedOutputDir);
                for (int j = 0; j < firstFilesName.length; j++) {
                    String h = firstFilesName[j];
                    fullFileName.append(File.separator);
                    fullFileName.append(h);
                }
                String fullFileNameS = fullFileName.toString();
                // Example: "../x" under "/data/out" resolves to "/data/x", which lies outside the
                // base, so the entry is passed over and nothing is written for it.
                if (!isInsideDirectory(baseDir, fullFileNameS)) {
                    entry = (TarArchiveEntry) tarInputStream.getNextEntry();
                    continue;
                }
                if (isDirectoryEntry(singleFileCode)) {
                    createDirectory(fullFileNameS);
                } else {
                    String lastName = firstFilesName[firstFilesName.length - 1];
                    com.huawei.idcservice.icloudutil.FileUtils.deleteFile(GlobalStore.getCurrentActivity(), fullFileNameS);
                    com.huawei.idcservice.icloudutil.FileUtils.createFileInDirectory(GlobalStore.getCurrentActivity(),
                            parentOf(fullFileNameS, lastName), lastName);
                    outputFile = CheckFileUtils.validateFile(fullFileNameS);
                    if (outputFile == null) {
                        continue;
                    }
                    // The file is recorded before any byte is written, so a partly written file is
                    // deleted too when the cap is hit.
                    extractedFiles.add(outputFile);
                    // The commons-io openOutputStream creates missing parent directories and
                    // truncates an existing file.
                    fos = org.apache.commons.io.FileUtils.openOutputStream(outputFile);
                    outputStream = new BufferedOutputStream(fos);

                    int b;
                    // Copies one byte per read call; the buffers on both sides keep this from
                    // costing one system call per byte.
                    while ((b = bufferedInputStream.read()) != -1) {
                        count++;
                        outputStream.write(b);
                        // count is the number of bytes of this entry read so far; with the entries
                        // before it, the total is checked after each byte.
                        // abort and remove all extracted files once the total exceeds 200 MB
                        long currentExtractedBytes = extractedBytes + count;
                        // 200 * 1024 * 1024 = 209715200 bytes, which still fits in an int.
                        if (currentExtractedBytes > 200 * 1024 * 1024) {
                            bufferedInputStream.close();
                            // The file still being written is in the list as well; its stream fos
                            // is closed afterwards by the finally block.
                            for (File extractedFile : extractedFiles) {
                                extractedFile.delete();
                            }
                            extractedFiles.clear();
                            return;
                        }
                    }
                    // Only now does the finished entry join the running total used by the cap
                    // check for later entries.
                    extractedBytes += count;
                    outputStream.flush();
                    outputStream.close();
                }
                entry = (TarArchiveEntry) tarInputStream.getNextEntry();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (ArchiveException e) {
        } finally {
            // fos refers only to the last opened output stream; the ones before it were closed
            // through outputStream inside the loop.
            if (tarInputStream != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(tarInputStream);
            }
            if (bais != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(bais);
            }
            if (fos != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(fos);
            }
            if (bufferedInputStream != null) {
                com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(bufferedInputStream);
            }
        }
    }

    private static boolean isNonNull(String o) {
        return o != null;
    }

    /**
     * Cuts the separator and lastName off the end of the path; e.g. "/data/out/a/b.txt" with
     * "b.txt" gives "/data/out/a". The paths built in extractTo always end this way.
     */
    private static String parentOf(String fullPath, String lastName) {
        return fullPath.substring(0, fullPath.length() - (File.separator + lastName).length());
    }
}
