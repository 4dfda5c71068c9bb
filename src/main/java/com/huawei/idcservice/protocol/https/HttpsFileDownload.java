package com.huawei.idcservice.protocol.https;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadBase;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.https.HttpsFileDownloadDelegate;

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
        // Every path ends in procOnSuccess; only the code and the message differ. A null respStr
        // throws here, and the caller turns that into an error.
        String tempStr[] = respStr.split("alert");

        if (tempStr.length >= 2)
        {
            // Takes the rest of the first line after "alert" and strips quotes, brackets and ';'.
            // Example: alert("Done");\n gives "Done".
            String msg = tempStr[1].split("\n")[0].replace("alert", "");
            Pattern pattern = Pattern.compile("[\"();]");
            Matcher matcher = pattern.matcher(msg);
            Map<String, String> map = new HashMap<String, String>();
            map.put("respMsg", matcher.replaceAll("").trim());
            // type 1 selects a different result code from all other types.
            int opType =
                1 == type ? 197401
                    : 197396;
            delegate.procOnSuccess(opType, map);
        }
        else
        {
            Map<String, String> map = new HashMap<String, String>();
            // With no alert, looks for reboot.asp followed by key1=. Example: reboot.asp?key1='ok'
            // gives "ok".
            tempStr = respStr.split("reboot.asp");
            if (tempStr.length >= 2)
            {
                tempStr = tempStr[1].split("key1=");
                if (tempStr.length >= 2)
                {
                    String msg = tempStr[1].split("\n")[0].replace("'", "");
                    map.put("respMsg", msg);
                    delegate.procOnSuccess(197397,
                        map);
                    return;
                }
            }
            // When neither pattern matches, the whole reply is passed on unchanged.
            map.put("respMsg", respStr);
            delegate.procOnSuccess(197398, map);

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
        // type 0 and unknown types both return 197378; only type 1 returns another code.
        switch (type)
        {
        case 0:
            Log.e("", "start file download fail." + st
                + ":" + eid);
            return 197378;

        case 1:
            Log.e("", "recover config fail." + st + ":"
                + eid);
            return 197402;

        default:
            Log.e("", "unknown type: " + type);
            break;

        }
        return 197378;
    }

}
