package com.huawei.networkenergy.appplatform.logical.common.fileupload.common;

import android.os.Handler;

/**
 * 文件上传基类
 *
 */
public abstract class FileUploadBase
{
    /**
     * mHandler
     */
    protected Handler mHandler;

    /**
     * 文件名字
     */
    private String mFileName;

    /**
     * 初始化
     * @param handler Handler
     */
    public FileUploadBase(Handler handler)
    {
        // Subclasses post their work on this handler. FileUploadUtil passes its own handler here
        // and calls setProtocol before start.
        mHandler = handler;
    }

    /**
     * 开始上传文件
     * @param cfg UploadFileCfg
     * @param delegate FileUploadDelegate
     */
    public abstract int start(UploadFileCfg cfg, FileUploadDelegate delegate);

    /**
     * 停止上传文件
     */
    public abstract int stop();

    /**
     * 上传文件初始化
     */
    protected void init()
    {

    }
    
    /**
     * 设置协议
     * @param protocol 协议
     */
    public abstract void setProtocol(Object protocol);
}
