/*
 * Abstract callback for one file upload that callers subclass: the constructor passes the Handler
 * to DelegateBase, and an uploader reports the finished bytes, an error code or progress through
 * the three abstract methods.
 */
package com.huawei.networkenergy.appplatform.logical.common.fileupload.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

/**
 * <上传单个文件回调处理函数>
 *
 */
public abstract class FileUploadDelegate extends DelegateBase
{

    /**
     * <默认构造函数>
     * @param handler   handler
     */
    public FileUploadDelegate(Handler handler)
    {
        super(handler);
    }

    /**
     * <procOnSuccess回调函数实现>
     * @param fileData 文件数据
     */
    public abstract void procOnSuccess(byte[] fileData);

    /**
     * <procOnError回调函数实现>
     * @param err 错误码
     */
    public abstract void procOnError(int err);

    /**
     * <procProgress回调函数实现>
     */
    public abstract void procProgress(int start, int total, int current);
}
