/*
 * Downloads an APK over HTTPS on an AsyncTask, saves it as wps.apk under the app root directory,
 * shows a progress notification, and on completion notifies the caller's handler and opens the
 * package installer. Constructing the object starts the task at once. initHttps lazily builds a
 * client from a certificate file. onPreExecute prepares the notification builder that
 * onProgressUpdate later fills in. The download, the notification and the install step all use the
 * same fixed file path.
 */
package com.huawei.idcservice.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class DownLoadAPK
{
    private Context context;
    
    private static String certPath = GlobalConstant.icloudServerCertPath;
    
    private Https httpsClient;
    
    /**
     * Resolved from GlobalStore's current activity when the object is constructed, so that
     * activity must already be set when DownLoadAPK is created.
     */
    private NotificationManager notificationManager =
        (NotificationManager)GlobalStore.getCurrentActivity()
            .getSystemService(Context.NOTIFICATION_SERVICE);
    
    /**
     * Built in onPreExecute and reused by every onProgressUpdate to refresh the progress bar.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    
    private Notification notification = null;
    
    private Handler handler;
    
    private String downloadUrl = "";
    
    /**
     * Creating the object executes the task immediately, so it should be constructed on the main
     * thread as AsyncTask requires; the handler and context are kept for the completion step.
     */
    public DownLoadAPK(final Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        MyDownloadAnsy myDownloadAnsy = new MyDownloadAnsy();
        myDownloadAnsy.execute(downloadUrl);
    }
    
    /**
     * Builds the client only on the first call; later calls just reset the server address. If init
     * fails the client is set back to null, which doInBackground checks, and the next call tries
     * again.
     */
    private void initHttps(String host, String cloudPrincipal)
    {
        
        if (null == httpsClient)
        {
            
            httpsClient = new Https();
            if (null == httpsClient)
            {
                return;
            }
            
            FileInputStream inputStream = null;
            try
            {
                inputStream = new FileInputStream(certPath);
            }
            catch (FileNotFoundException e)
            {
                com.huawei.networkenergy.appplatform.common.log.Log.e(
                    "",
                    e.getMessage());
            }
            List<InputStream> certInputStreams =
                java.util.Arrays.asList(inputStream);
            Https.CertificateParams certificateParams =
                new Https.CertificateParams(0,
                    certInputStreams);
            
            // A nonzero result means init failed.
            int initResult = httpsClient.init(certificateParams);
            
            if (initResult != 0)
            {
                
                com.huawei.networkenergy.appplatform.common.log.Log.e("",
                    "init https client failed");
                httpsClient = null;
                return;
            }
            
        }
        
        // Runs for both a newly built and an already existing client, so the host is reapplied on
        // every call.
        httpsClient.setServerIp(host, 0);
        
    }
    
    /**
     * Runs the download on a worker thread while its pre-execute and progress callbacks update the
     * notification and trigger the install on the UI thread.
     */
    public class MyDownloadAnsy extends AsyncTask<String, Integer, Integer>
    {
        
        @Override
        protected Integer doInBackground(String... params)
        {
            
            // Client setup happens here on the worker thread because it opens the certificate
            // file.
            initHttps(downloadUrl, "");
            if (null == httpsClient)
            {
                return 1;
            }
            
            Https.RequestParams requestParams = new Https.RequestParams();
            HashMap<String, String> headers = new HashMap<String, String>();
            HttpsResponse response = httpsClient.get("", headers, requestParams);
            
            // Only a 200 response body is saved; any other result skips writing and publishes no
            // progress, so no notification update or install follows.
            if (null != response && response.getCode() == 200)
            {
                InputStream downloadStream = null;
                OutputStream os = null;
                try
                {
                    if (response.getCode() == 200)
                    {
                        downloadStream = response.getByteStream();
                        File file;
                            // validateFile can throw FileNotFoundException, a subclass of
                            // IOException, so it ends in the catch below.
                            file = CheckFileUtils.validateFile(GlobalConstant.appRootDir + "/wps.apk");
                        os =
                            org.apache.commons.io.FileUtils.openOutputStream(file);
                        
                        // Each read takes at most 1024 * 1024 * 10 = 10,485,760 bytes.
                        byte[] buffer = new byte[1024 * 1024 * 10];
                        int readLen = 0;
                        while ((readLen = downloadStream.read(buffer)) != -1)
                        {
                            // Only readLen bytes are written, so a short final read does not copy
                            // stale bytes left in the buffer.
                            os.write(buffer, 0, readLen);
                        }
                        
                        os.flush();
                        // Progress is published only once, at 100, after the whole file is
                        // flushed, which is what starts the install in onProgressUpdate.
                        publishProgress(100);
                    }
                }
                catch (IOException e)
                {
                    return 1;
                }
                finally
                {
                    // Both streams are closed on the success path and on the IOException path.
                    com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(downloadStream);
                    com.huawei.idcservice.icloudutil.FileUtils.closeQuietly(os);
                }
            }
            return 1;
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            
            // Runs on the UI thread before doInBackground, so the builder exists by the time
            // onProgressUpdate uses it.
            notificationBuilder =
                new NotificationCompat.Builder(
                    GlobalStore.getCurrentActivity())
                    .setLargeIcon(BitmapFactory.decodeResource(
                        GlobalStore.getCurrentActivity().getResources(),
                        R.drawable.wps))
                    .setSmallIcon(R.drawable.icon_version_information_one)
                    .setContentInfo(
                        GlobalStore.getCurrentActivity().getString(
                            R.string.apk_loading))
                    .setContentTitle(
                        GlobalStore.getCurrentActivity().getString(
                            R.string.apk_loading));
            notification = notificationBuilder.build();
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
        }
        
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            
            super.onProgressUpdate(values);
            
            notificationBuilder.setProgress(100, values[0], false);
            notification = notificationBuilder.build();
            // A fixed id of 0 makes every update replace the same notification.
            notificationManager.notify(0, notification);
            String path = GlobalConstant.appRootDir + "/wps.apk";
            if (100 == values[0])
            {
                // Sent before the file check, so the handler receives 2222 even if the install
                // step stops early.
                handler.sendEmptyMessage(2222);
                File file  ;
                try
                {
                    file = CheckFileUtils.validateFile(path);
                }
                catch (FileNotFoundException e1)
                {
                    return;
                }
                if (!file.exists())
                    return;
                Intent intent = new Intent();
                // From Android N a plain file URI cannot be handed to another app, so the URI from
                // MyProvider.getUri is used and the read grant lets the installer open it.
                if (Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.N)
                {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // NEW_TASK is needed because the stored context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(MyProvider.getUri(context, file),
                    "application/vnd.android.package-archive");
                DownLoadAPK.this.context.startActivity(intent);
            }
        }
        
    }
    
}
