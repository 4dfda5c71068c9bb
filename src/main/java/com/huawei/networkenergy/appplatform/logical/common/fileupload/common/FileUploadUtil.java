/*
 * Exports a list of files one at a time and reports to one FileListUploadDelegate. exportStart
 * posts the work onto the Handler, doExportStart builds one UpLoadFileResult per config in list
 * order, and exportLogItem starts a fresh ModbusUploadFile for each index. Each per-file callback
 * records its outcome and then starts the next index. After the last file the whole result list
 * goes to procOnSuccess. stop is posted onto the same Handler, so it runs after any export start
 * posted earlier.
 */
package com.huawei.networkenergy.appplatform.logical.common.fileupload.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.modbus.ModbusUploadFile;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolBase;

import java.util.ArrayList;
import java.util.List;

/**
 * <批量日志导操作类>
 */
public class FileUploadUtil
{
    /**
     * 进度
     */
    private int mProgress;

    /**
     * 协议
     */
    private ProtocolBase mProtocol;

    /**
     * 外部代理
     */
    private FileListUploadDelegate mExportDelegate;

    /**
     * 当前上传文件
     */
    private FileUploadBase mCurFileUpload;

    /**
     * 事件执行器
     */
    private Handler mHandler;

    /**
     * funtion :
     * 
     * @param handler Handler
     * @param protocol 协议
     */
    public FileUploadUtil(Handler handler, ProtocolBase protocol)
    {
        mHandler = handler;
        mProtocol = protocol;
    }

    /**
     * 重新复现派发错误事件
     * @param errCode 错误码
     */
    private void dispatchFaultResult(final int errCode)
    {
        // mExportDelegate is set in doExportStart before any upload begins, so each dispatch
        // method needs an export to have been started first.
        mExportDelegate.excuteOnHandler(new Runnable()
        {
            @Override
            public void run()
            {
                // 上传失败
                Log.i("", "err notify: " + errCode);
                mExportDelegate.procOnErr(errCode);
            }
        });
    }

    /**
     * 派发进度
     * @param progress 进度
     */
    private void dispatchProgress(final int progress)
    {
        mExportDelegate.excuteOnHandler(new Runnable()
        {
            @Override
            public void run()
            {
                mExportDelegate.procOnProgress(progress);
            }
        });
    }

    /**
     * 派发成功事件
     * @param fileData 文件结果
     */
    private void dispatchSucessResult(final List<UpLoadFileResult> fileData)
    {
        mExportDelegate.excuteOnHandler(new Runnable()
        {
            @Override
            public void run()
            {
                mExportDelegate.procOnSuccess(fileData);
            }
        });
    }

    /**
     * 批量导出文件
     * @param cfg 批量导出的文件配置
     * @param delegate 进度通知对象
     * @return 处理结果
     */
    private int doExportStart(final List<UploadFileCfg> cfg, FileListUploadDelegate delegate)
    {
        // 保存通知对象
        mExportDelegate = delegate;

        // 导出进度为0
        mProgress = 0;

        // 初始化导出结果
        final List<UpLoadFileResult> result = new ArrayList<UpLoadFileResult>();
        UpLoadFileResult fileResult;
        // Results keep the order of cfg, so the index used below is also the position of the
        // file's config. An empty cfg list leads straight to the success callback with an empty
        // list.
        for (UploadFileCfg eEle : cfg)
        {
            fileResult = new UpLoadFileResult();
            fileResult.setUploadFileCfg(eEle);
            result.add(fileResult);
        }

        // 导出第一个日志
        exportLogItem(result, 0);

        return 0;
    }

    /**
     * 导出日志,递归调用,每导一个日志
     * @param uploadfileList 日志导出结果
     * @param index 具体日志在日志文件传输对象下标
     */
    private void exportLogItem(final List<UpLoadFileResult> uploadfileList, final Integer index)
    {
        // 正常导完
        if (index >= uploadfileList.size())
        {
            // Files that failed with an ordinary error are included here with their error code, so
            // a caller has to check getResult on each entry.
            dispatchSucessResult(uploadfileList);
            mCurFileUpload = null;
            return;
        }

        // 导出指定日志
        mCurFileUpload = new ModbusUploadFile(mHandler);
        mCurFileUpload.setProtocol(mProtocol);
         final UpLoadFileResult result = uploadfileList.get(index);
        final UploadFileCfg eEle = result.getUploadFileCfg();
        Log.i("", String.format("start download type:0x%02X, name: %s", eEle.getFileType(), eEle.getFileName()));
        mCurFileUpload.start(eEle, new FileUploadDelegate(mHandler)
        {
            @Override
            public void procOnError(int err)
            {
                // 该错误码直接上报失败，终止批量导出
                if (ErrCode.MODBUS_UPLOAD_FILE_FORCE_STOP == err)
                {
                    // Only this error code ends the batch; later files are never started and no
                    // success callback follows.
                    dispatchFaultResult(err);
                    return;
                }

                // Any other error is kept on this file's result, and the export goes on with the
                // next file.
                result.setResult(err);
                exportLogItem(uploadfileList, index + 1);
            }

            @Override
            public void procOnSuccess(byte[] fileData)
            {
                result.setFileData(fileData);
                result.setResult(0);
                exportLogItem(uploadfileList, index + 1);
            }

            @Override
            public void procProgress(int start, int total, int current)
            {
                // Files already done each count for 100 / size, and the current file's start value
                // is scaled down by the same count. For example, with 4 files, index 1 and start
                // 50, the progress is 25 + 12 = 37.
                int tempTotal = index * 100 / uploadfileList.size();
                int tempCurrent = start / uploadfileList.size();
                int progress = tempTotal + tempCurrent;
                // 只在有变化的情况下通知
                if (progress > mProgress)
                {
                    // mProgress is reset only in doExportStart, so the reported value never goes
                    // down during one export.
                    mProgress = progress;
                    dispatchProgress(mProgress);
                }
            }
        });
    }

    /**
     * 批量导出文件
     * @param cfg 批量导出的文件配置
     * @param delegate 进度通知对象
     * @return 处理结果
     */
    public int exportStart(final List<UploadFileCfg> cfg, final FileListUploadDelegate delegate)
    {
        // 在Handler所在线程中执行导出
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                doExportStart(cfg, delegate);
            }
        });
        // The value is always 0 and only means the work was posted; results arrive through the
        // delegate.
        return 0;
    }

    /**
     * stop
     */
    public void stop()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // mCurFileUpload is null before the first file starts and after the success
                // dispatch, so stop does nothing in those states.
                if (null != mCurFileUpload)
                {
                    Log.i("", "stop file list up load");
                    mCurFileUpload.stop();
                }
                else
                {
                    Log.i("", "");
                }
            }
        });
    }
}
