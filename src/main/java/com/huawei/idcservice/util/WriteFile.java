/*
 * Appends single UTF-8 text lines to files, either on a lazily created single-thread executor or
 * on the caller's own thread. Each write opens the file in append mode through commons-io and
 * wraps it as FileOutputStream, OutputStreamWriter, BufferedWriter and PrintWriter. It then prints
 * the content plus a line separator, flushes and closes the chain. Full paths are created when
 * missing, while names under the app's files directory are written only if they already exist. I/O
 * errors are logged through Write.logDebug and never thrown.
 */
package com.huawei.idcservice.util;

import android.text.TextUtils;

import com.huawei.idcservice.ui.base.MyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WriteFile {
    /**
     * Created on the first background write. Being single-threaded, it runs queued writes one
     * after another in submission order.
     */
    private static volatile ExecutorService executor = null;

    /**
     * Returns at once, and creating and appending happen later on the executor thread, so the
     * caller never learns whether the write succeeded.
     */
    protected static void writeInBackground(final String path, final String content) {
        if (null == executor) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null file from an empty path, or one that could not be created, makes
                // writeLineToFile write nothing.
                File file = getOrCreateFile(path);
                writeLineToFile(content, file);
            }
        });
    }

    /**
     * Closes the outermost wrapper first, which closes the chain beneath it. An IOException from
     * one close skips the remaining closes and reaches the caller's catch.
     */
    private static void closeWriters(FileOutputStream fileOutputStream, OutputStreamWriter outputStreamWriter,
        BufferedWriter bufferedWriter, PrintWriter printWriter) throws IOException {
        if (printWriter != null) {
            printWriter.close();
        }
        if (bufferedWriter != null) {
            bufferedWriter.close();
        }
        if (null != outputStreamWriter) {
            outputStreamWriter.close();
        }
        if (null != fileOutputStream) {
            fileOutputStream.close();
        }
    }

    /**
     * Never creates the file: if it is missing, nothing is opened or written.
     */
    protected static void appendToFilesDir(final String appName, final String content) {
        File ajdLogFile = new File(MyApplication.getInstance().getFilesDir() + "/" + appName);
        if (!ajdLogFile.exists()) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        PrintWriter printWriter = null;
        try {
            // Append mode keeps earlier lines. Commons-io also creates missing parent directories
            // and throws if the path is a directory.
            fileOutputStream = org.apache.commons.io.FileUtils.openOutputStream(ajdLogFile, true);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            printWriter = new PrintWriter(bufferedWriter);
            printWriter.println(content);
            printWriter.flush();
        } catch (IOException e) {
            // Prefixing an empty string turns a null message into the text "null".
            Write.logDebug("" + e.getMessage());
        } finally {
            // Each close has its own try, so one failure does not stop the others.
            if (printWriter != null) {
                printWriter.close();
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Write.logDebug("" + e.getMessage());
                }
            }
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    Write.logDebug("" + e.getMessage());
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Write.logDebug("" + e.getMessage());
                }
            }
            // Runs in finally, so the path is handed to Write.scanMediaFile after failed writes
            // too.
            Write.scanMediaFile(ajdLogFile.getPath());
        }
    }

    /**
     * Returns null only for a null or empty path. If createNewFile fails, for example because the
     * parent folder is missing, the error is logged and the File is still returned, so callers
     * must check exists().
     */
    public static File getOrCreateFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Write.logDebug(e.getMessage());
            }
        }
        return file;
    }

    private static void writeLineToFile(String content, File file) {
        if (null == file) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        PrintWriter printWriter = null;
        try {
            fileOutputStream = org.apache.commons.io.FileUtils.openOutputStream(file, true);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "utf-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            printWriter = new PrintWriter(bufferedWriter);
            printWriter.println(content);
            printWriter.flush();
        } catch (IOException e) {
            Write.logDebug(e.getMessage());
        } finally {
            try {
                closeWriters(fileOutputStream, outputStreamWriter, bufferedWriter, printWriter);
            } catch (IOException e) {
                Write.logDebug(e.getMessage());
            }
        }
    }

    /**
     * Synchronous counterpart of writeInBackground, called by WriteTask. It has no exists check,
     * so openOutputStream may still create the file and its parents.
     */
    static void writeLineToPath(String path, String content) {
        File file = getOrCreateFile(path);
        if (null == file) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        PrintWriter printWriter = null;
        try {
            fileOutputStream = org.apache.commons.io.FileUtils.openOutputStream(file, true);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            printWriter = new PrintWriter(bufferedWriter);
            printWriter.println(content);
            printWriter.flush();
        } catch (IOException e) {
            Write.logDebug("" + e.getMessage());
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    Write.logDebug("" + e.getMessage());
                }
            }
            if (null != outputStreamWriter) {
                try {
                    outputStreamWriter.close();
                } catch (Exception e) {
                    Write.logDebug("" + e.getMessage());
                }
            }
            if (null != bufferedWriter) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    Write.logDebug("" + e.getMessage());
                }
            }
            if (null != printWriter) {
                try {
                    printWriter.close();
                } catch (Exception e) {
                    Write.logDebug("" + e.getMessage());
                }
            }
        }
        try {
            if (null != fileOutputStream) {
                fileOutputStream.close();
            }
            if (null != outputStreamWriter) {
                outputStreamWriter.close();
            }
            if (null != bufferedWriter) {
                bufferedWriter.close();
            }
            if (null != printWriter) {
                printWriter.close();
            }
        } catch (Exception e) {
            Write.logDebug("" + e.getMessage());
        }
    }

}
