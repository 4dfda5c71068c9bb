package com.huawei.idcservice.protocol.https;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.https.HttpsFileDownloadDelegate;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

/** 文件下载响应回调 */
class HttpsFileDownload$1 extends HttpsResponseDelegate
{
    /** 下载类 */
    HttpsFileDownload downloader;
    
    /** 下载代理对象 */
    HttpsFileDownloadDelegate delegate;
    
    /** 类型 */
    int type;
    
    /**
     * downloader, delegate and type must be assigned before any callback arrives; the parent gets
     * null.
     */
    protected HttpsFileDownload$1()
    {
        super(null);
    }
    
    /** 成功完成时被调用的方法 */
    @Override
    public void onSuccess(final HttpsResponse response)
    {
        try
        {
            if (!response.isSuccessful())
            {
                // A non-successful HTTP reply is logged with status 0 and the HTTP code, then
                // reported with the code that wirteLog returns.
                int eid = downloader.wirteLog(type, 0, response.getCode());
                delegate.procOnError(eid, response.getCode());
                return;
            }
            String resp = response.getString();
            
            downloader.parseResponse(type, resp, delegate);
        }
        catch (Exception e)
        {
            // Any exception while reading or parsing, including a null body, becomes error 131591.
            Log.e("", e.getMessage());
            delegate.procOnError(131591, 0);
        }
    }
    
    /** 接受错误的方法 */
    @Override
    public void onError(final int st, final int eid)
    {
        int errCode = downloader.wirteLog(type, st, eid);
        delegate.procOnError(errCode, st);
    }
    
    /** 接受进度的回调函数 */
    @Override
    public void onProgress(final int progress)
    {
        // Progress is forwarded only for type 0.
        if (0 == type)
        {
            delegate.procProgress(progress);
        }
    }
}
