/*
 * Sends a Command to the configured server over a shared HTTPS client and turns the reply headers
 * and body into a ReturnInfo. send resets the per-call state, makes sure the static client exists
 * and points at this instance's address, then calls sendRequest. sendRequest converts the
 * command's map into string parameters, uploads a file for the three upload functions or posts
 * otherwise, and hands the reply to parseResponse. Failing to build the client or get a response
 * yields code 11 NO_NETWORK, and a reply without CODE yields code 12 SERVER_EXCEPTION. The result
 * and retryCount fields are per-instance state written by each send.
 */
package com.huawei.idcservice.sendler;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.idcservice.command.Command;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SendlerImpI implements Sendler{
    private String serverIp;

    private String deviceSn;

    private String serverPort;

    /**
     * Set fresh by send before sendRequest uses it, because the NO_NETWORK branches call init on
     * it.
     */
    ReturnInfo result = null;

    int retryCount = 0;

    /**
     * Shared by all instances; it is created and initialised in ensureConnection, again after a failed init.
     */
    static Https https;
    private static String certPath = GlobalConstant.HTTPS_CERT_PATH;

    /**
     * Address, port and serial are read once here; later changes are not seen by this instance.
     */
    public SendlerImpI(Context context) {
        serverIp = SystemInfoService.getUrl(context);
        deviceSn = SystemInfoService.getDeviceSn(context);
        serverPort = SystemInfoService.getPort(context);
    }

    private ReturnInfo sendRequest(Command command, String function) {
        // Cleared by send; on the fifth attempt since then, no request is made and code 11
        // NO_NETWORK is returned.
        retryCount++;
        if (retryCount == 5) {
            result.init(function, 11, "NO_NETWORK");
            return result;
        }
        Map<String, String> otherParams = new HashMap<>();
        Https.RequestParams requestParam = null;
        requestParam = new Https.RequestParams();
        Map<String, Object> params = command.getMap();
        if (params != null) {
            Set<Entry<String, Object>> entrys = params.entrySet();
            for (Entry<String, Object> entry : entrys) {
                // Every map value must be non-null, since each is turned into text with toString.
                otherParams.put(entry.getKey(), entry.getValue().toString());
            }
            // Function names are matched here ignoring case, unlike the exact download names in
            // parseResponse; the file path goes in under key Content.
            if (function.equalsIgnoreCase("Upload") || function
                    .equalsIgnoreCase("NewRegisterTerminal")) {
                Map<String, String> files = new HashMap<>();
                files.put("Content", command.getFile().getPath());
                requestParam.setFileList(files);
            }
            if (function.equalsIgnoreCase("UploadSitePermitFile")) {
                // A fresh RequestParams replaces the earlier one, so only the UploadFileStream
                // entry is sent.
                requestParam = new Https.RequestParams();
                Map<String, String> files = new HashMap<>();
                files.put("UploadFileStream", command.getFile().getPath());
                requestParam.setFileList(files);
            }
        }
        HttpsResponse respons;
        // Uploads go through importFile even when the command map was null, in which case no file
        // is attached; all other functions post only the string parameters.
        if (function.equalsIgnoreCase("Upload") || function.equalsIgnoreCase("NewRegisterTerminal") || function
                .equalsIgnoreCase("UploadSitePermitFile")) {
            respons = https.importFile("", otherParams, requestParam);
        } else {
            respons = https.post("", otherParams, null);
        }
        // A missing response keeps the existing result and marks it NO_NETWORK; otherwise the
        // parsed ReturnInfo replaces it.
        if (null == respons) {
            result.init(function, 11, "NO_NETWORK");
        } else {
            result = parseResponse(function, respons);
        }
        return result;
    }

    public ReturnInfo send(Command command, String function) {
        retryCount = 0;
        result = new ReturnInfo();
        ensureConnection(command, function, serverIp, serverPort, deviceSn);
        // ensureConnection clears the static client when init fails, so this reports no network
        // instead of sending.
        if (https == null) {
            result.init(function, 11, "NO_NETWORK");
            return result;
        }
        return sendRequest(command, function);

    }

    private ReturnInfo parseResponse(String function, HttpsResponse respons) {
        ReturnInfo info = new ReturnInfo();
        Map<String, String> headr = respons.getHeader();
        String code = headr.get("CODE");
        if (TextUtils.isEmpty(code)) {
            info.init(function, 12, "SERVER_EXCEPTION");
            return info;
        }
        // A non-numeric CODE throws NumberFormatException; "02" becomes 2 but fails the exact "2"
        // test below, so the remaining headers are still read.
        int returnCode = Integer.parseInt(code);
        info.setCode(returnCode);
        // CODE为2时直接返回
        if (code.equals("2")) {
            return info;
        }
        // cmd
        String cmd = headr.get("CMD");
        if (!TextUtils.isEmpty(cmd)) {
            info.setCmd(cmd);
        }
        // 设置描述
        String description = headr.get("DESCRIPTION");
        if (!TextUtils.isEmpty(description)) {
            info.setDesc(description);
        }
        // totalNumber
        String totalNumber = headr.get("totalNumber");
        if (!TextUtils.isEmpty(totalNumber)) {
            // The numeric headers here and below are parsed the same way and throw on non-numeric
            // text.
            info.setStatus(Integer.parseInt(totalNumber));
        }
        // DownloadFileName
        String message = headr.get("DownloadFileName");
        if (!TextUtils.isEmpty(message)) {
            info.setMessage(message);
        }
        // crc
        String crc = headr.get("crc");
        if (!TextUtils.isEmpty(crc)) {
            info.setRemark(crc);
        }
        // UploadedLength
        String uploadedLength = headr.get("UploadedLength");
        if (!TextUtils.isEmpty(uploadedLength)) {
            info.setTimestamp(Integer.parseInt(uploadedLength));
        }
        // content-length
        String contentLength = headr.get("Content-Length");
        if (!TextUtils.isEmpty(contentLength)) {
            info.setLength(Integer.parseInt(contentLength));
        }
        // 下载类请求返回数据流，其余返回字符串
        if (function.equals("DownloadCommonFile") || function.equals("DownloadAppSoftware") || function
                .equals("Download")) {
            InputStream in = respons.getByteStream();
            info.setInputStream(in);
        } else {
            String jsonString = respons.getString();
            // jsonstring
            if (!TextUtils.isEmpty(jsonString)) {
                info.setDownloadName(jsonString);
            }
        }
        return info;
    }

    /**
     * The client is built on first use and again after a failed init, but the server address is
     * applied on every call that has a client; a port such as "8443" becomes 8443, and non-numeric
     * text throws.
     */
    private void ensureConnection(Command command, String function, String serverIp, String serverPort, String deviceSn) {
        if (https == null) {
            https = new Https();

            if (https == null) {
                return;
            }
            // 安全方式建立链接
            InputStream ins = null;
            FileInputStream aInputStream = null;
            try {
                // A missing certificate file is only logged; the list then holds a single null
                // entry, which is passed to init.
                aInputStream = new FileInputStream(certPath);
            } catch (FileNotFoundException e) {
                Log.e("", e.getMessage());
            }
            ins = aInputStream;
            List<InputStream> listIns = Arrays.asList(ins);
            Https.CertificateParams params = new Https.CertificateParams(0, listIns);

            int result = https.init(params);
            if (result != 0) {
                Log.e("", "init https client failed");
                https = null;
                return;
            }
        }
        // server and port
        https.setServerIp(serverIp, Integer.parseInt(serverPort));
    }
}
