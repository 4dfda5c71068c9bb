/*
 * Base for file distribution protocols. It holds the file being sent, the Handler the subclass
 * works on, the delegate that reports results, and a status from DOWNLOAD_STATUS. Subclasses move
 * the status with setDownloadStatus, check it with checkDownloadStatus before acting, and finish
 * through procOnError or procOnSuccess, which set the status to IDLE before notifying the
 * delegate. setDelegate must be called before any proc method, because those methods dereference
 * mDelegate.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;

/**
 * 文件分发功能：基础功能类型
 *
 */
public abstract class FileDownloadBase {
    /**
     * 处理文件分发状态的handler
     */
    protected Handler mHandler = null;

    /**
     * 文件分发配置文件信息结构体
     */
    protected DownloadFileCfg mFile = null;

    /**
     * 文件分发协议上报下载过程代理实例
     */
    private FileDownloadDelegate mDelegate = null;

    /**
     * 文件下载状态
     */
    private DOWNLOAD_STATUS mStatus = DOWNLOAD_STATUS.IDLE;

    /**
     * 函数功能描述：检查文件下载状态<br>
     */
    protected boolean checkDownloadStatus(DOWNLOAD_STATUS curStatus)
    {
        if (curStatus != mStatus)
        {
            // A mismatch is only logged and reported as false; the caller decides whether to stop.
            Log.e("", "check download status: " + mStatus + " != " + curStatus);
            return false;
        }

        return true;
    }

    /**
     * 函数功能描述：初始化全局数据<br>
     */
    protected void initContext()
    {
        // Clears the delegate too, so setDelegate is needed again before anything is reported.
        mFile = null;
        mDelegate = null;
        setDownloadStatus(DOWNLOAD_STATUS.IDLE);
    }

    /**
     * 函数功能描述：分发失败处理函数<br>
     */
    protected void procOnError(int errorCode)
    {
        // This overload reports equipment id 0 to the delegate.
        setDownloadStatus(DOWNLOAD_STATUS.IDLE);
        mDelegate.excuteOnError(errorCode, 0);
    }

    /**
     * 函数功能描述：分发成功处理函数<br>
     */
    protected void procOnSuccess()
    {
        setDownloadStatus(DOWNLOAD_STATUS.IDLE);
        mDelegate.excuteOnSuccess();
    }

    /**
     * 函数功能描述：分发进度处理函数<br>
     */
    protected void procProgress(int percent, int equipId, int downloadPos)
    {
        Log.i("", "FileDownload procProgress:" + percent);
        // When this object uses the same Handler as the delegate, the delegate's procProgress is
        // called directly. Otherwise the call goes through excuteProgress, which wraps it in a
        // Runnable for excuteOnHandler.
        if (mHandler != mDelegate.getHandler())
        {
            mDelegate.excuteProgress(percent, equipId, downloadPos);
        }
        else
        {
            mDelegate.procProgress(percent, equipId, downloadPos);
        }
    }

    /**
     * 函数功能描述：设置消息代理实例<br>
     */
    protected void setDelegate(FileDownloadDelegate delegate)
    {
        mDelegate = delegate;
    }

    /**
     * 函数功能描述：设置分发状态<br>
     */
    protected void setDownloadStatus(DOWNLOAD_STATUS curStatus)
    {
        // Only real changes are logged, at error level; setting the current status again does
        // nothing.
        if (curStatus != mStatus)
        {
            Log.e("", "download status change: " + mStatus + " to " + curStatus);
            mStatus = curStatus;
        }
    }

    /**
     * 分发失败处理函数
     * @param errorCode     错误码
     * @param equipId       设备的ID
     */
    protected void procOnError(int errorCode, int equipId)
    {
        setDownloadStatus(DOWNLOAD_STATUS.IDLE);
        mDelegate.excuteOnError(errorCode, equipId);
    }

    public static enum DOWNLOAD_STATUS
    {
        IDLE, // 空闲
        START, // 初始化
        SEND_DATA, // 发送数据
        CHECK_FRAME, // 帧校验
        RESEND_DATA, // 重传数据
        FINISH, // 完成
        ACTIVE, // 加载
    }
}
