package com.huawei.networkenergy.appplatform.logical.common.fileupload.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.List;

/**
 * <批量导出异常进度回调处理函数操作类>
 *
 */
public abstract class FileListUploadDelegate extends DelegateBase
{

    /**
     * <默认构造函数>
     * @param handler   handler
     */
    public FileListUploadDelegate(Handler handler)
    {
        // In FileUploadUtil all three callbacks run through excuteOnHandler and their int return
        // values are ignored. procOnSuccess receives one result per requested file, in request
        // order.
        super(handler);
    }

    /**
     * <procOnErr回调函数实现>
     * @param errCode 错误码
     */
    public abstract int procOnErr(int errCode);

    /**
     * <procOnProgress回调函数实现>
     * @param progress 进度
     */
    public abstract int procOnProgress(int progress);

    /**
     * <procOnSuccess回调函数实现>
     * @param logResultList 多个上传结果缓存结构体
     */
    public abstract int procOnSuccess(List<UpLoadFileResult> logResultList);

}
