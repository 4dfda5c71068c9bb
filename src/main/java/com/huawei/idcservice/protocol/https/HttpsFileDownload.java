/*
 * Turns the server's reply to a file load or config restore into a delegate callback.
 * DownloadResponseDelegate receives the HTTPS callbacks and holds the downloader, the delegate and
 * the type; per the log text, type 0 is a file load and type 1 a config restore. It forwards
 * successful bodies to parseResponse and failures to wirteLog, whose error code then goes to the
 * delegate. Its three fields must be set before the request runs.
 */
package com.huawei.idcservice.protocol.https;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadBase;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.https.HttpsFileDownloadDelegate;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于Https的文件下载方法
 * 
 * 
 */
public class HttpsFileDownload extends FileDownloadBase
{
    /**
     * 解析返回的消息内容
     * 
     * @param type
     *            类型
     * @param respStr
     *            returned message
     * @param delegate
     *            下载代理
     */
    final void parseResponse(final int type, final String respStr,
        final HttpsFileDownloadDelegate delegate)
    {
        // The text after the first "alert", up to the end of that line, becomes respMsg once
        // quotes, parentheses and semicolons are removed; for example, alert("Done");\n gives
        // Done.
        String tempStr[] = respStr.split("alert");

        if (tempStr.length >= 2)
        {
            String msg = tempStr[1].split("\n")[0].replace("alert", "");
            Pattern pattern = Pattern.compile("[\"();]");
            Matcher matcher = pattern.matcher(msg);
            Map<String, String> map = new HashMap<String, String>();
            map.put("respMsg", matcher.replaceAll("").trim());
            // Type 1 reports a completed config restore, and any other type a completed file load.
            int opType =
                1 == type ? ErrCode.FILE_LOAD_RECOVER_CONFIG_COMPLETE
                    : ErrCode.FILE_LOAD_COMPLETE;
            delegate.procOnSuccess(opType, map);
        }
        else
        {
            Map<String, String> map = new HashMap<String, String>();
            // Without an alert, a reboot.asp reference followed by key1= means success that needs
            // a reboot. The rest of that line, with single quotes removed, is the message, so
            // reboot.asp?key1='abc'\n gives abc.
            tempStr = respStr.split("reboot.asp");
            if (tempStr.length >= 2)
            {
                tempStr = tempStr[1].split("key1=");
                if (tempStr.length >= 2)
                {
                    String msg = tempStr[1].split("\n")[0].replace("'", "");
                    map.put("respMsg", msg);
                    delegate.procOnSuccess(ErrCode.FILE_LOAD_SUCCESS_NEED_REBOOT,
                        map);
                    return;
                }
            }
            // Any other reply is still reported as success, with the whole reply as the message
            // and a code saying the format is unknown.
            map.put("respMsg", respStr);
            delegate.procOnSuccess(ErrCode.FILE_LOAD_COMPLETE_PROMPT_FORMAT_UNKNOWN, map);

        }
    }

    /**
     * 写日志
     * 
     * @param type
     *            日志类型
     * @param st
     *            网络状态码
     * @param eid
     *            产生的错误编号
     * @return 错误码
     */
    final int wirteLog(final int type, final int st, final int eid)
    {
        // type 0 and unknown types both return FILE_LOAD_START_ERR; only type 1 returns another code.
        switch (type)
        {
        case 0:
            Log.e("", "start file download fail." + st
                + ":" + eid);
            return ErrCode.FILE_LOAD_START_ERR;

        case 1:
            Log.e("", "recover config fail." + st + ":"
                + eid);
            return ErrCode.FILE_LOAD_RECOVER_CONFIG_ERROR;

        default:
            Log.e("", "unknown type: " + type);
            break;

        }
        return ErrCode.FILE_LOAD_START_ERR;
    }

    /** 文件下载响应回调 */
    static class DownloadResponseDelegate extends HttpsResponseDelegate
    {
        /** 下载类 */
        HttpsFileDownload downloader;
    
        /** 下载代理对象 */
        HttpsFileDownloadDelegate delegate;
    
        /** 类型 */
        int type;
    
        protected DownloadResponseDelegate()
        {
            super(null);
        }
    
        /** 成功完成时被调用的方法 */
        @Override
        public void onSuccess(final HttpsResponse response)
        {
            try
            {
                // A non-success status goes to wirteLog with status 0 and the HTTP code as the
                // error id; the delegate gets the mapped code plus the HTTP code.
                if (!response.isSuccessful())
                {
                    int eid = downloader.wirteLog(type, 0, response.getCode());
                    delegate.procOnError(eid, response.getCode());
                    return;
                }
                String resp = response.getString();
            
                downloader.parseResponse(type, resp, delegate);
            }
            catch (Exception e)
            {
                // Any exception while reading or parsing, including a null body, is a parse error.
                Log.e("", e.getMessage());
                delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
            }
        }
    
        /** 接受错误的方法 */
        @Override
        public void onError(final int st, final int eid)
        {
            // Transport errors are mapped by type in the same way, with status st passed on to the
            // delegate.
            int errCode = downloader.wirteLog(type, st, eid);
            delegate.procOnError(errCode, st);
        }
    
        /** 接受进度的回调函数 */
        @Override
        public void onProgress(final int progress)
        {
            // Progress is forwarded only for file loads (type 0); config restores report none.
            if (0 == type)
            {
                delegate.procProgress(progress);
            }
        }
    }
}
