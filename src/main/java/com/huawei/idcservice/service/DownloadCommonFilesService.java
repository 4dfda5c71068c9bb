/*
 * Fetches a common file described by a CommonTask, stores it in the case files folder, unpacks it
 * and opens the unpacked document in a viewer activity. onStartCommand derives the target path
 * from the task's software version. If that file exists it goes straight to unpacking and opening.
 * Otherwise an AsyncTask requests a stream, onPostExecute rejects oversized streams, and a
 * single-thread executor writes the rest to disk. Progress messages reach progressHandler, and
 * message 100 triggers openIfReady. Fields shared across these threads carry the path, stream and
 * length.
 */
package com.huawei.idcservice.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.activity.NpSpaceLoadingWordAndPdfActivity;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.ZipFileUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

public class DownloadCommonFilesService extends Service {

    /**
     * Bytes written by the current save; reset at its start and used for the percentage.
     */
    private int downloadedBytes = 0;

    /**
     * Starts as the service itself and is replaced by the Application in onCreate; used for
     * resources and toasts.
     */
    private Context appContext = this;

    private CommonTask task;
    private String fileName = null;
    private String targetFilePath;

    /**
     * Set by findExistingFile to the last matching entry in the unzip folder, and read by openFile
     * to build the path.
     */
    private String foundFileName = null;
    private Server server = null;
    /**
     * Written in onPostExecute on the main thread and read by downloadRunnable on the executor
     * thread.
     */
    private InputStream inputStream = null;
    private long fileLength = 0;

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            synchronized (this) {
                if (!ProgressUtil.isShowing()) {
                    ProgressUtil.show(appContext.getResources().getString(R.string.loading_msg), false,
                            null);
                    ProgressUtil.setCancelable(true);
                }
            }
            if (msg.what == 100) {
                if (ProgressUtil.isShowing()) {
                    ProgressUtil.dismiss();
                    ProgressUtil.release();
                }
                openIfReady();
            }
        };
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // The task arrives as a serializable extra under key "i". initFileNames reads its software
        // version, so the extra must be present.
        task = (CommonTask) intent.getSerializableExtra("i");
        initFileNames();
        // A file already at the target path is reused without checking its size or content.
        boolean fileExists = fileExists(targetFilePath);
        if (fileExists) {
            openIfReady();
        } else {
            startDownload();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Compares each unzip entry against the download name up to its first dot, and the last entry
     * containing it wins. Example: "Manual.v2.zip" gives "Manual", so "Manual_EN.pdf" matches.
     */
    private boolean findExistingFile() {
        boolean result = false;
        File unZipFileDirectory = new File(GlobalConstant.caseUnzipDir);
        if (unZipFileDirectory.exists()) {
            String[] fileNames = unZipFileDirectory.list();
            for (int counter = 0; fileNames != null && counter < fileNames.length; counter++) {
                String sampleName = fileNames[counter];
                if (sampleName.contains(fileName.substring(0, fileName.indexOf(".")))) {
                    result = true;
                    foundFileName = fileNames[counter];
                }
            }
        }
        return result;
    }

    private void startSaveTask() {
        // Each save gets a new single-thread executor, so the copy runs off the main thread.
        Executors.newSingleThreadExecutor().submit(downloadRunnable);
    }

    Runnable downloadRunnable = new Runnable() {
        public void run() {
            saveStream(inputStream, fileName,fileLength);
        }
    };

    /**
     * Returns false without unzipping when the archive is missing, when it lies outside the case
     * files folder after canonical resolution, or when the unzip folder cannot be created.
     */
    private boolean unzipDownload() {
        boolean result = false;
        try {
            File file = CheckFileUtils.validateFile(targetFilePath);
            if (!file.exists() || !isInsideFolder(new File(GlobalConstant.caseFilesDir), file)) {
                return result;
            }
            File unZipFileDirectory = CheckFileUtils.validateFile(GlobalConstant.caseUnzipDir);
            if (!unZipFileDirectory.exists() && !unZipFileDirectory.mkdirs()) {
                return result;
            }
        } catch (FileNotFoundException e) {
            Log.d("", e.getMessage());
            return result;
        }
        try {
            ZipFileUtil.unzip(targetFilePath, GlobalConstant.caseUnzipDir);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
        // a failed unzip still counts; the caller checks the unzip folder again
        result = true;
        return result;
    }

    /**
     * The viewer is started with FLAG_ACTIVITY_NEW_TASK because the start comes from a service
     * context.
     */
    private void openFile() {
        File unZipFileDirectory = new File(GlobalConstant.caseUnzipDir);
        if (unZipFileDirectory.exists()) {
            Intent intent = null;
            intent = new Intent(this, NpSpaceLoadingWordAndPdfActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putString("filePath", GlobalConstant.caseUnzipDir + File.separator + foundFileName);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    private void initFileNames() {
        fileName = task.getSoftwareVersion();
        targetFilePath = GlobalConstant.caseFilesDir + File.separator + fileName;
    }

    /**
     * Searches the unzip folder first. Only when nothing matches does it unpack the archive and
     * search once more, and it opens nothing if the second search also fails.
     */
    private void openIfReady() {
        boolean findExistingFile = findExistingFile();
        if (findExistingFile) {
            openFile();
        } else {
            boolean unzip = unzipDownload();
            if (unzip) {
                boolean findExistingFileAfterUnzip = findExistingFile();
                if (findExistingFileAfterUnzip) {
                    openFile();
                }
            }
        }
    }

    private void startDownload() {
        new DownloadApkAsyncTask().execute("");
    }

    class DownloadApkAsyncTask extends AsyncTask<String, Integer, Result> {

        @Override
        protected Result doInBackground(String... params) {
            if (server == null) {
                server = DataService.getInstance(appContext).getServer();
            }
            // Runs on a background thread; the Server is fetched once per service and reused for
            // later downloads.
            return server.downloadCommonFile(task);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // A non-zero code ends the flow with no toast and no dialog.
            if (0 == result.getCode()) {

                inputStream = result.getFileInputStream();
                fileLength=result.getInputStreamSize();
                // 52428800 bytes is 50 × 1024 × 1024, so a stream over 50 MiB only shows a warning
                // toast and is never saved.
                if(fileLength>52428800L){
                    ToastUtil.showShortToast(appContext.getResources().getString(R.string.filelength_unsafe));
                }else{
                    startSaveTask();
                }
            }
        }
    }

    private void saveStream(InputStream inputStream, String fileName, long fileLength) {
        ReadSystemMemory.showLowMemoryToast(appContext);
        if (inputStream == null) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            File dirPath = CheckFileUtils.validateFile(GlobalConstant.caseFilesDir);
            if (!dirPath.exists()) {
                if (!dirPath.mkdirs()) {
                    FileUtils.closeQuietly(inputStream);
                    return;
                }
            }
            File file = CheckFileUtils.validateFile(targetFilePath);
            // The canonical check keeps the written file within the case files folder even if the
            // software version contains "..".
            if (!isInsideFolder(dirPath, file)) {
                return;
            }
            byte[] buffer = new byte[4096];
            if (file.exists() || file.createNewFile()) {
                outputStream = openOutput(file);
                if (outputStream != null) {
                    downloadedBytes = 0;
                    Message message = new Message();
                    message.what = 0;
                    // The what = 0 message makes the handler show the loading dialog before any
                    // bytes arrive.
                    progressHandler.sendMessage(message);
                    int lastPoint = 1;
                    while (true) {
                        int len = inputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        this.downloadedBytes += len;
                        outputStream.write(buffer, 0, len);
                        // The percentage is computed in long arithmetic. Example: with fileLength
                        // 10000 and reads of 4096 bytes, currPoint goes 40, 81, 100. The messages
                        // carry 1, 41 and 82, and lastPoint ends at 101.
                        int currPoint = (int) (downloadedBytes * 100L / fileLength);
                        if (currPoint >= lastPoint && lastPoint < 100) {
                            Message msg = new Message();
                            // The message carries the previous lastPoint, not currPoint; the
                            // handler acts only on 100.
                            msg.what = lastPoint++;
                            progressHandler.sendMessage(msg);
                            lastPoint = currPoint + 1;
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    Message msg = new Message();
                    // Sent only after the full copy with the file closed, so openIfReady works on
                    // the complete archive.
                    msg.what = 100;
                    progressHandler.sendMessage(msg);
                }
            }
        } catch (IOException e) {
            Log.e("", e.getMessage());
            // On a read or write failure the partial file is deleted, so the next start does not
            // mistake it for a finished download.
            discardPartialDownload(outputStream);
        } finally {
            FileUtils.closeQuietly(inputStream);
            FileUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Runs on the save thread, so the dialog is closed through progressHandler.post on the
     * handler's thread. A null stream means no file was opened, so nothing is deleted.
     */
    private void discardPartialDownload(FileOutputStream outputStream) {
        if (outputStream == null) {
            return;
        }
        FileUtils.closeQuietly(outputStream);
        if (!new File(targetFilePath).delete()) {
            Log.e("", "could not delete incomplete file");
        }
        progressHandler.post(new Runnable() {
            public void run() {
                if (ProgressUtil.isShowing()) {
                    ProgressUtil.dismiss();
                    ProgressUtil.release();
                }
            }
        });
    }

    /**
     * Returns null instead of throwing, which makes saveStream skip the copy; commons-io creates
     * any missing parent folders.
     */
    private FileOutputStream openOutput(File f) {
        FileOutputStream outputStream;
        try {
            // 通过FileUtils工具获得OutputStream可控制，自动创建文件，文件夹等
            outputStream = org.apache.commons.io.FileUtils.openOutputStream(f);
        } catch (IOException e) {
            outputStream = null;
        }
        return outputStream;
    }

    /**
     * The trailing separator stops a sibling such as "/data/files2" from passing as inside
     * "/data/files". Any IOException counts as outside.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean fileExists(String strFile) {
        boolean isFileExists = false;
        File f = new File(strFile);
        if (f.exists()) {
            isFileExists = true;
        }
        return isFileExists;
    }
}
