/*
 * Receives download outcomes from the distribution classes. Subclasses implement the three proc
 * callbacks, and each excute method wraps its call in a Runnable passed to excuteOnHandler from
 * DelegateBase, which is built with the Handler given to the constructor. The parameters are final
 * so the anonymous Runnables can capture them.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.common.log.Log;

/**
 * 文件下载通知Delegate
 *
 */
public abstract class FileDownloadDelegate extends DelegateBase
{
    public FileDownloadDelegate(Handler handler)
    {
        super(handler);
    }

    public abstract void procOnError(int errorCode, int equipId);

    public abstract void procOnSuccess();

    public abstract void procProgress(int percent, int equipId, int downloadPos);

    public void excuteOnError(final int errorCode, final int equipId)
    {
        // The error code and equipment id are logged in hex; for example, 255 and 3 give 0xff-0x3.
        Log.e("",
                String.format("FileDownload procOnError:0x%x-0x%x", errorCode, equipId));

        excuteOnHandler(new Runnable()
        {
            public void run()
            {
                procOnError(errorCode, equipId);
            }
        });
    }

    public void excuteOnSuccess()
    {
        Log.i("", "FileDownload procOnSuccess");
        excuteOnHandler(new Runnable()
        {
            public void run()
            {
                procOnSuccess();
            }
        });
    }

    public void excuteProgress(final int percent, final int equipId, final int downloadPos)
    {
        // Unlike the other two, progress is not logged here; FileDownloadBase logs it before it
        // chooses this path.
        excuteOnHandler(new Runnable()
        {
            public void run()
            {
                procProgress(percent, equipId, downloadPos);
            }
        });
    }
}
