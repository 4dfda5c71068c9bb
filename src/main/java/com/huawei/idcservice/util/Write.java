/*
 * Static logger that builds each line from a timestamp, a level tag and the caller's class:line.
 * WriteFile appends the line in the background to a per-day folder under the app's
 * external-storage directory. Files in a day folder are named day-N_log.txt; N resets to 1 when
 * the folder is empty and advances once the last written file reaches 2 MiB. After each write, the
 * file path is announced to the media scanner through broadcasts. getLogDir exposes the root that
 * PurgeLogFiles prunes.
 */
package com.huawei.idcservice.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.idcservice.ui.base.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Write {

    private static BufferedWriter writer;

    private static BufferedReader reader;

    private static OutputStreamWriter outputStreamWriter;

    private static InputStreamReader inputStreamReader;

    private static FileOutputStream fileOutputStream;

    private static FileInputStream fileInputStream;

    private static File logDirFile;

    private static String rootDir = "";

    private static String logDir = "";

    private static String currentFileName = "";

    /**
     * Static and shared across days; it resets only when writeLog finds today's folder empty, so
     * the first log of a new day restarts at 1.
     */
    private static int logIndex = 1;

    private static File currentFile;

    /**
     * Path of the most recently written file, read back on the next call for the size check.
     */
    private static String currentFilePath = "";

    static {
        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IDC.APP/";
        if (!TextUtils.isEmpty(rootDir)) {
            logDir = rootDir + "Applog/";
        }
    }

    /**
     * debug 消息
     */
    public static void logDebug(String dispContent) {
        writeLog("IDC:D", dispContent);
    }

    /**
     * info 消息
     */
    public static void logInfo(String dispContent) {
        writeLog("IDC:I", dispContent);
    }

    /**
     * error 消息
     */
    public static void logError(String dispContent) {
        writeLog("IDC:E", dispContent);
    }

    /**
     * 获取调用栈
     */
    private static String getCallerTag() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length < 5) {
            Log.e("MyLogger", "Stack is too shallow!!!");
            return null;
        } else {
            return ":"
                    + stackTrace[5].getClassName().substring(stackTrace[5].getClassName().lastIndexOf(".") + 1)
                    + ":" + stackTrace[5].getLineNumber();
        }

    }

    /**
     * 将消息写入文件
     */
    private static void writeLog(String priority, String dispContent) {
        Date date = new Date();
        // New formatters on every call avoid sharing formatter state between logging threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = null;
        todayStr = simpleDateFormat.format(date);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        String caller = priority + getCallerTag();
        dispContent = simpleDateFormat.format(date) + "------[ " + caller + " ]" + "  [ " + dispContent + " ]";
        String logDirStr = logDir + todayStr + "/";
        // This local shadows the static logDir, which still supplies the root through logDirStr.
        File logDir = new File(logDirStr);
        // The folder is created only when external storage is available; otherwise the message is
        // silently dropped.
        boolean isCreateFileSuccess = com.huawei.idcservice.icloudutil.FileUtils.isExternalStorageAvailable();
        if (isCreateFileSuccess && !logDir.exists()) {
            isCreateFileSuccess = logDir.mkdirs();
        }
        if (isCreateFileSuccess) {
            File[] listFiles = logDir.listFiles();
            int listLength = 0;
            if (listFiles != null) {
                listLength = listFiles.length;
            }
            if (listLength == 0) {
                logIndex = 1;
                currentFileName = todayStr + "-" + logIndex + "_log.txt";
            } else {
                currentFileName = todayStr + "-" + logIndex + "_log.txt";
                // Measures the previous file, not the new name: 2 * 1024 * 1024 = 2097152 bytes.
                // Writes happen in the background, so the size may not yet include pending lines.
                if (new File(currentFilePath).length() >= (2 * 1024 * 1024)) {
                    logIndex++;
                    currentFileName = todayStr + "-" + logIndex + "_log.txt";
                }
            }
            currentFilePath = logDirStr + currentFileName;
            WriteFile.writeInBackground(currentFilePath, dispContent);
            scanMediaFile(currentFilePath);
        }
    }

    public static void scanMediaFile(String currentFile) {
        // API 19 and above use MediaScannerConnection plus a scan broadcast; older platforms fall
        // back to a media-mounted broadcast with a file URI.
        if (isMediaScanSupported()) {
            MediaScannerConnection.scanFile(MyApplication.getInstance().getApplicationContext(),
                    new String[]{currentFile}, new String[]{"*/*"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            MyApplication.getInstance().getApplicationContext().sendBroadcast(
                                    new Intent("android.hardware.action.NEW_PICTURE", uri));
                            MyApplication.getInstance().getApplicationContext().sendBroadcast
                                    (new Intent("com.android.camera.NEW_PICTURE", uri));
                        }
                    });
            sendScanBroadcast(currentFile, MyApplication.getInstance().getApplicationContext());
        } else {
            MyApplication.getInstance().getApplicationContext().sendBroadcast
                    (new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + currentFile))
                    );
        }
    }

    /**
     * 发送Media广播
     */
    private static void sendScanBroadcast(String path, Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File fileDir = new File(path);
        Uri currentUri = MyProvider.getFileUri(context, fileDir);
        mediaScanIntent.setData(currentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private static boolean isMediaScanSupported() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static String getLogDir() {
        return logDir;
    }

    /**
     * Same as logDebug.
     */
    public static void debug(String dispContent) {
        logDebug(dispContent);
    }
}
