/*
 * Downloads an APK as a started service and hands it to the package installer. onStartCommand
 * keeps the expected CRC from the intent, prepares the notification, broadcasts APK_DOWNLOADING
 * and runs DownloadApkAsyncTask to request the file. On a successful reply the stream, the name
 * from GlobalStore and the length are stored in fields, and a single-thread executor runs saveApk,
 * which writes the stream under GlobalConstant.APK_DOWNLOAD_PATH and posts percentages to
 * progressHandler. When 100 arrives the handler marks the notification complete and calls
 * installApk, which checks existence, size and CRC before starting the installer with a content
 * URI. Every failure ends in an APK_DOWNLOAD_ERROR or APK_VERIFICATION_FAILED broadcast.
 */
package com.huawei.idcservice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.huawei.idcservice.R;
import com.huawei.idcservice.entity.DownloadApkSoftwareInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
    /**
     * 已下载的字节数
     */
    private int downloadedBytes = 0;
    /**
     * Points at the service itself and is used for resources, memory info and the Server instance.
     */
    private Context context = this;

    /**
     * 下载到本地的软件路径名称
     */
    private String apkPath;

    /**
     * 服务器端文件crc值
     */
    private String targetCrc;

    /**
     * 软件名称
     */
    private String apkFileName = null;

    /**
     * HTTP对象实例
     */
    private Server server = null;

    /**
     * 服务器端文件流
     */
    private InputStream inputStream = null;

    /**
     * 服务器端文件长度
     */
    private long contentLength = 0;

    /**
     * 通知管理对象
     */
    private NotificationManager notificationManager;

    /**
     * 通知对象
     */
    private Notification notification;

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that created the
     * service; msg.what is a percentage, and 100 is sent only after the file was flushed and
     * closed, so installApk always sees the finished file.
     */
    private Handler progressHandler = new Handler() {

        /**
         * 接收更新下载进度信息
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (this) {
                updateProgress(msg.what);
            }
            // Only the final message changes the text and starts installation; lower values just
            // move the bar.
            if (msg.what == 100) {
                notification.contentView.setTextViewText(R.id.tv_notification_apkname,
                        getString(R.string.download_complete));
                notificationManager.notify(0, notification);

                installApk();
            }
        }
    };

    /**
     * 下载线程
     */
    Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads fields that onPostExecute fills, so it must only run after they are set, which
            // startDownload guarantees by being called from there.
            saveApk(inputStream, apkFileName, contentLength);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent targetCrc is not updated, and if it is still null verifyApk rejects
        // whatever is downloaded.
        if (intent != null) {
            targetCrc = intent.getStringExtra("apkCrc");
        }
        // The notification must exist before the first progress message reaches updateProgress, so
        // it is built before the task starts.
        initNotification();
        startDownloadTask();

        // For a null intent START_NOT_STICKY keeps the system from recreating the service again
        // after it is killed; otherwise the default from Service is returned.
        if (intent != null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            return START_NOT_STICKY;
        }
    }

    private void startDownload() {
        // Each call creates its own single-thread executor so saveApk's blocking reads stay off
        // the main thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(downloadRunnable);
    }

    private void initNotification(){
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 设置通知在状态栏显示的图标
        notification = new Notification(R.drawable.icon_version_information_one,
                getString(R.string.update_downloading), System.currentTimeMillis());

        // 填充通知栏布局
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
        // Initial bar and label shown until the first progress message, when updateProgress
        // switches the maximum to 100.
        contentView.setProgressBar(R.id.pb_notification_download, 0, 50, false);
        contentView.setTextViewText(R.id.tv_notification_progress, "50");
        notification.contentView = contentView;
    }

    /**
     * 安装apk文件
     */
    private void installApk(){
        // 安装文件
        File localFile;
        try {
            // The path is set by saveApk before the 100 message is sent, so it is already filled
            // when this runs.
            localFile = CheckFileUtils.getCheckedFile(apkPath);
        } catch (FileNotFoundException e) {
            sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
            return;
        }
         if (!localFile.exists()) {
             // 本地无此文件
             sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
             return;
         }
         // 104857600 is 100 × 1024 × 1024 bytes; a larger file is rejected here only when the
         // delete succeeds, otherwise it goes on to the CRC check.
         if (localFile.length() > 104857600L && localFile.delete()) {
             // 超出文件限额删除文件，发送广播
             sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
             ToastUtil.showToast(context.getResources().getString(
                     R.string.filelength_unsafe_delete));
             return;
         }
         // verifyApk also fails when no apkCrc extra was given, so such a download always ends
         // here and the file is deleted.
         if (!verifyApk(localFile)) {
             // 校验本地下载软件CRC
             String localCrc = CRCUtils.getFileCrc(localFile);
             Log.d("", "APK verification is failed. Target CRC = "+ targetCrc + ", Local CRC = " + localCrc);
             Log.d("", "APK delete state : " + localFile.delete());
             sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_VERIFICATION_FAILED"));
             ToastUtil.showToast(context.getResources().getString(R.string.apk_verification_failed));
             return;
         }
         // 软件下载成功
         sendBroadcast(new Intent(
                 "com.huawei.idcservice.service.DownloadService.ACTION_APK_DOWNLOAD_SUCCEED"));
        // 如果下载完后直接安装
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android N the installer receives a content URI and needs this read grant to open
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // 调用 文件提供者来获取uri
        Uri uri = MyProvider.getUriForFile(DownloadService.this, localFile);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            // Started from GlobalStore's context, which is why FLAG_ACTIVITY_NEW_TASK is set; a
            // failure to start is only logged.
            GlobalStore.getContext().startActivity(installIntent);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * 校验APK
     *
     * @param file
     *            APK本地文件
     * @return 校验结果 true:校验成功，false:校验失败
     */
    private boolean verifyApk(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        // A missing target CRC counts as failure rather than skipping the check.
        if (targetCrc == null) {
            return false;
        }
        String localCrc = CRCUtils.getFileCrc(file);
        // The two strings must match exactly, so any difference in case or format between the
        // server value and CRCUtils output is a mismatch.
        return targetCrc.equals(localCrc);
    }

    /**
     * 下载apk包
     */
    private void startDownloadTask() {
        // 发送下载中广播
        sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOADING"));
        // The string argument is ignored by doInBackground.
        new DownloadApkAsyncTask().execute("");
    }

    /**
     * 更新下载进度
     *
     * @param progress
     *            下载进度
     */
    private void updateProgress(int progress) {
        // 更新进度
        notification.contentView.setProgressBar(R.id.pb_notification_download, 100, progress,
                false);
        notification.contentView
            .setTextViewText(R.id.tv_notification_progress, progress + "%");
        // Id 0 is reused everywhere, so each call replaces the single download notification.
        notificationManager.notify(0, notification);
    }

    /**
     * 保存APK到本地
     *
     * @param in
     *            APK输入流
     * @param apkName
     *            apk名称
     * @param contentLength
     *            APK大小
     */
    private void saveApk(InputStream in, String apkName, long contentLength) {
        // 取得最新系统内存信息
        ReadSystemMemory.readMemoryInfo(context);

        // A null stream means no usable reply; it is reported as a download error.
        if (in == null) {
            sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
            return;
        }
        FileOutputStream out = null;
        // Stored in the field because installApk reads it later on the handler's thread.
        apkPath = GlobalConstant.APK_DOWNLOAD_PATH
            + File.separator + apkName;
        try {
            File filePath = CheckFileUtils.getCheckedFile(GlobalConstant.APK_DOWNLOAD_PATH);
            if (!filePath.exists()) {
                // 判断APK安装路径是否存在，如果不存在，则新建该路径
                if (!filePath.mkdirs()) {
                    // 新建安装路径失败，发送广播
                    FileUtils.closeQuietly(in);
                    sendBroadcast(new Intent(
                            "com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
                    return;
                }
            }
            // 判断下载的文件是否存在，如果不存在，则新建该文件
            File localFile = CheckFileUtils.getCheckedFile(apkPath);
            byte[] buffer = new byte[4096];
            // An existing file is kept here, but openApkOutput opens it without append, so old
            // content is overwritten.
            if (!localFile.exists()) {
                if (!localFile.createNewFile()) {
                    // 新建下载文件失败，发送广播
                    sendBroadcast(new Intent(
                            "com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
                    return;
                }
            }
            out = openApkOutput(localFile);
            if (out != null) {
                // 定义当前进度值
                int currentProgress = 1;
                // 初始化已下载字节数
                downloadedBytes = 0;
                // A 0 message resets the bar before any data is read.
                Message progressMessage = new Message();
                progressMessage.what = 0;
                progressHandler.sendMessage(progressMessage);
                // 循环读取下载数据，直至数据下载完成
                while (true) {
                    int inputLength = in.read(buffer);
                    if (inputLength != -1) {
                        downloadedBytes += inputLength;
                        out.write(buffer, 0, inputLength);
                        // An unknown length (0) reports no intermediate progress.
                        int tempProgress = contentLength > 0 ? (int) (downloadedBytes * 100L / contentLength) : 0;
                        // Example with contentLength 200000: after 4096 bytes tempProgress is
                        // 409600/200000 = 2, which reaches currentProgress 1, so 1 is sent and
                        // currentProgress becomes 3; after 8192 bytes tempProgress is 4, so 3 is
                        // sent and the next threshold is 5.
                        if (tempProgress < currentProgress || currentProgress >= 100) {
                            // 当前进度值小于已下载进度值，无须通知进度
                            // 100 is left to the end of the stream, which then installs the APK.
                            continue;
                        }
                        Message msg = new Message();
                        // The message carries the threshold reached, not tempProgress, so the bar
                        // trails the real percentage slightly and each threshold is reported once.
                        msg.what = currentProgress;
                        currentProgress = tempProgress + 1;
                        progressHandler.sendMessage(msg);
                    } else {
                        // The stream is closed before 100 is sent because that message starts
                        // verification and installation of the file.
                        out.flush();
                        out.close();
                        Message msg = new Message();
                        msg.what = 100;
                        progressHandler.sendMessage(msg);
                        break;
                    }
                }
            } else {
                // 下载文件输出流为空，发送广播
                sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
            }
        } catch (FileNotFoundException e) {
            // Both exception paths broadcast the same error; no progress 100 is sent, so
            // installApk never runs after a failure.
            sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
        } catch (IOException e) {
            sendBroadcast(new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR"));
        } finally {
            // Closes both streams on every path; out may already be closed after a normal end.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * Returns null on failure so saveApk can broadcast the error instead of handling an exception.
     */
    private FileOutputStream openApkOutput(File localFile){
        try {
            return org.apache.commons.io.FileUtils.openOutputStream(localFile);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 下载APK包请求，返回Result
     *
     */
    class DownloadApkAsyncTask extends AsyncTask<String, Integer, Result> {

        @Override
        protected Result doInBackground(String... params) {

            // 封装实体对象
            DownloadApkSoftwareInfo info = new DownloadApkSoftwareInfo();
            info.setRequestType("DownloadAppSoftware");
            info.setClientInfo(GlobalStore.getStoredDeviceId());
            // The request command sends the software URL field as DeviceID.
            info.setSoftwareUrl(GlobalStore.getStoredDeviceId());
            info.setSoftwareName("");
            info.setSoftwareVersion("");

            // The Server is fetched once and kept in the field for later tasks of this service.
            if (server == null) {
                server = Server.getInstance(context);
            }
            return server.sendRequest("", info);
        }

        /**
         * 请求完毕后执行过程
         */
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            // Runs on the main thread; only code 0 is treated as success.
            if (result.getCode() == 0) {
                // 服务器请求成功，保存请求返回的数据
                inputStream = result.getInputStream();
                apkFileName = GlobalStore.getSoftwareName();
                contentLength = result.getContentLength();
                // 100*1024*1024 is the same 104857600-byte cap installApk applies; a larger reply
                // is refused before any byte is written, while a length of 0 passes.
                if(contentLength > 100*1024*1024){
                    Intent intent = new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR");
                    sendBroadcast(intent);
                    ToastUtil.showWarningToast(context.getResources().getString(R.string.filelength_unsafe));
                    return;
                }
                // 开始下载APK包
                startDownload();
            } else {
                // 请求失败，发送广播
                Intent intent = new Intent("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR");
                // Any non-zero code ends the flow with only this broadcast; no file is written.
                sendBroadcast(intent);
            }
        }
    }
}
