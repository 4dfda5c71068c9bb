/*
 * Callbacks that HttpsFileDownload reports into: an ErrCode status with the returned code on
 * error, a status with a respMsg map (null after a reboot) on success, and progress for uploads
 * only.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.Map;

public abstract class HttpsFileDownloadDelegate extends DelegateBase {

    public HttpsFileDownloadDelegate(Handler handler) {
        super(handler);
    }

    public abstract void procOnError(int errorcode, int respCode);

    public abstract void procOnSuccess(int errorcode, Map<String, String> results);

    public abstract void procProgress(int progress);
}
