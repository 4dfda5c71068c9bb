package com.huawei.networkenergy.appplatform.logical.common.fileupload.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.util.Map;

/**
 * 异步执行HTTPS执行文件上传操作及回调的委托类 
 */
public abstract class HttpsFileUploadDelegate extends DelegateBase
{
    /**
     * 构造函数
     * 
     * @param handler 主线程Handler，请在调用线程中使用Looper.getMainLooper()在Android应用中获取
     */
    public HttpsFileUploadDelegate(Handler handler) {
        // Only procCustomizeRequest has a default body, and it is empty. A customize upload relies
        // on an override changing the params' status or request so that the repeated requests end.
        super(handler);
    }
    
    /**
     * 错误回调
     * 
     * @param errorCode 错误码
     */
    public abstract void procOnError(int errorCode);
    
    /**
     * 成功回调，文件已采集完成，并下载完成
     * 
     * @param header 结果，packPath为压缩包保存路径
     */
    public abstract void procOnSuccess(Map<String, String> header);
    
    /**
     * 下载进度回调
     * 
     * @param per 进度，0-100
     */
    public abstract void procProgress(int per);
    
    /**
     * 自定义请求结果回调，用于自定义采集时，由用户定义如何进行请求处理，SDK仅提供基本的请求方法
     * 
     *  @param status 状态码
     *  @param errorCode 错误码
     *  @param response 请求响应，成功时才返回值
     *  @param params 自定义采集参数，失败时为null
     *  @see com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse
     */
    public void procCustomizeRequest(
        int status, int errorCode, HttpsResponse response, HttpsFileUploadParams.CustomizeRequestParams params)
    {
        // 无实现
    }
}
