/*
 * Sends HTTPS requests to a device's web pages and hands back the body text, the raw response, or
 * null when no response arrives. Each public method builds a fresh client through
 * createHttpsClient, fills a parameter map for one page, sends it and reads the result. Session
 * data lives in DeviceConnectStore: login stores a cookie string built from the Set-Cookie header
 * plus two added entries and reserves the parsed user id. Calls that pass true to
 * createHttpsClient send that stored cookie, and every client carries the x-csrf-token header once
 * a token name and token are set. Reboot, file download and compressed upload run asynchronously
 * and report to an Android Handler through delegates; the upload reply is sorted in
 * parseAlertResponse.
 */
package com.huawei.idcservice.protocol.https2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.idcservice.domain.ups5000.UPSLoginResponse;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.FileUtils;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.https.HttpsFileDownload;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.https.HttpsFileDownloadDelegate;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.https.HttpsFileDownloadParams;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields. Every method reads address, port, cookie and token from DeviceConnectStore when
 * it runs, so instances share state only through that store and see changes made by login at once.
 */
public class UPSDataRequest2 {

    public UPSDataRequest2() {
        // Sets the HTTPS target in GlobalStore to 0 and calls HttpsUtil.getInstance only for its
        // effect; the returned instance is not kept.
        GlobalStore.setHttpsTarget(0);
        HttpsUtil.getInstance();
    }

    /**
     * Writes entries in the map's iteration order, each as key=value followed by a semicolon with
     * no space. Entries with a null or empty key are dropped, and an entry whose value is null or
     * empty is written as the bare key and a semicolon. For example {SID=abc, Secure=""} gives
     * "SID=abc;Secure;". A null or empty map gives "".
     */
    private String toCookieString(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return "";
        }
        Set<Map.Entry<String, String>> entries = headers.entrySet();

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (key == null || key.length() == 0) {
                continue;
            }

            sb.append(key);
            if (value == null || value.length() == 0) {
                sb.append(";");
                continue;
            }
            sb.append("=");
            sb.append(value);
            sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Splits on semicolons, then splits each piece at its first equals sign only, so "a=b=c"
     * stores key a with value "b=c". Pieces without an equals sign map to "", and empty pieces are
     * skipped. Spaces after a semicolon are kept, so "SID=abc; path=/" gives the keys "SID" and "
     * path". A repeated key keeps its first position but takes the later value. The LinkedHashMap
     * keeps input order for toCookieString. Null or empty input gives an empty map.
     */
    private Map<String, String> parseCookieString(String str) {
        Map<String, String> map = new LinkedHashMap<>(0);
        if (str == null || str.length() == 0) {
            return map;
        }

        String[] splits = str.split(";");
        for (String split : splits) {
            if (split == null || split.length() == 0) {
                continue;
            }
            if (split.contains("=")) {
                // With a limit of 2 the result always has two elements here, because the piece
                // contains an equals sign; "x=" gives ["x", ""].
                String[] tmp = split.split("=", 2);
                map.put(tmp[0], tmp[1]);
            } else {
                map.put(split, "");
            }
        }
        return map;
    }

    /**
     * Sends get_monitor_info.asp with type 13 and the caller's deviceType as para3. The other
     * paras are fixed, and para5 and para6 go out empty. Returns the body text, or null when no
     * response came back.
     */
    public String getMonitorInfoByParam(String deviceType) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();

        Map<String, String> params = new HashMap<>();
        params.put("type", "13");
        params.put("para1", "1");
        params.put("para2", "32769");
        params.put("para3", deviceType);
        params.put("para4", "1");
        params.put("para5", "");
        params.put("para6", "");

        HttpsResponse response = httpsClient.get("get_monitor_info.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Sends the caller's account and user id along with the fixed values number 1 and type 0. It
     * carries the session cookie and returns the body text or null.
     */
    public String requestUserState(String accountInfo, String userId) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", accountInfo);
        params.put("userId", userId);
        params.put("number", "1");
        params.put("type", "0");
        HttpsResponse response = httpsClient.get("request_user_state.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Returns an empty array when the device answers NoVertify, which means no code is needed. It
     * returns null when the device does not answer, for an empty answer, for ERR, or for a name
     * that fails isValidFileName.
     */
    public byte[] fetchVerifyCodeImage() {
        // Built without the Cookie header, like the client in login.
        Https httpsClient = createHttpsClient(false);
        Https.RequestParams requestParams = new Https.RequestParams();
        HttpsResponse verifyCodeResponse = httpsClient.get("get_verify_code.asp?operatetype=",
                new HashMap<String, String>(), requestParams);
        if (verifyCodeResponse == null) {
            return null;
        }
        String verifyCodeString = verifyCodeResponse.getString();
        // Matched exactly, spelling and case included. The empty array lets callers tell this case
        // apart from the null failure cases.
        if ("NoVertify".equals(verifyCodeString)) {
            return new byte[0];
        }

        // The answer becomes a path segment of the next request, so it must pass
        // FileUtils.isValidFileName before it is appended.
        if ("".equals(verifyCodeString) || "ERR".equals(verifyCodeString)
                || !FileUtils.isValidFileName(verifyCodeString)) {
            return null;
        }

        Https imageClient = createHttpsClient(false);
        Https.RequestParams params = new Https.RequestParams();

        // The second request fetches the named image. For example, the answer "a1.png" gives the
        // path images/vercode/a1.png.
        HttpsResponse response = imageClient.get(
                "images/vercode/" + verifyCodeString, new HashMap<>(), params);
        if (response == null) {
            return null;
        }
        // The whole image body is read into one byte array.
        return FileUtils.toByteArray(response.getByteStream());
    }

    /**
     * Returns the raw response, or null, so that callers can check the status code as well as the
     * body.
     */
    public HttpsResponse fetchVerifyCodeResponse() {
        Https httpsClient = createHttpsClient(false);
        Https.RequestParams requestParams = new Https.RequestParams();
        return httpsClient.get("get_verify_code.asp?operatetype=", new HashMap<String, String>(),
                requestParams);
    }

    /**
     * A code is needed unless the device answers 200 with NoVertify, ERR or an empty name; a
     * failed request also counts as needing one.
     */
    public boolean isVerifyCodeRequired() {
        HttpsResponse response = fetchVerifyCodeResponse();
        if (response == null || response.getCode() != 200) {
            return true;
        }
        String name = response.getString();
        // A name that would fail FileUtils.isValidFileName still counts as required here. For the
        // same answer, fetchVerifyCodeImage returns null.
        return !("NoVertify".equals(name) || "".equals(name) || "ERR".equals(name));
    }

    /**
     * Sends typeId 20. para1 carries a JSON object of four fixed fields as text, and para2 and
     * para3 go out empty. Returns the body text or null.
     */
    public String getRecertEnable() {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("typeId", "20");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subtype", 2);
            jsonObject.put("equipid", "1");
            jsonObject.put("typeid", "32769");
            jsonObject.put("sigid", "9476");
        } catch (JSONException e) {
            // Only the message is logged. The request still goes out with whatever fields were put
            // before the exception.
            Log.d("", e.getMessage());
        }
        params.put("para1", jsonObject.toString());
        params.put("para2", "");
        params.put("para3", "");
        HttpsResponse response = httpsClient.get("get_recert_enable.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Returns the raw body. Nothing here stores a token in DeviceConnectStore, where
     * createHttpsClient reads the csrf token from.
     */
    public String getCsrfInfo() {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();

        HttpsResponse response = httpsClient.get("get_csrf_info.asp", new HashMap<>(),
                requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Same page and shape as getMonitorInfoByParam, but with type 12 and para3 fixed at "1".
     */
    public String getMonitorInfoType12() {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "12");
        params.put("para1", "1");
        params.put("para2", "32769");
        params.put("para3", "1");
        params.put("para4", "");
        params.put("para5", "");
        params.put("para6", "");
        HttpsResponse response = httpsClient.get("get_monitor_info.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Posts the form fields usrname, string (the password), langlist and vercodeinput without a
     * cookie. When a response arrives, it rebuilds and stores the session cookie, cleans the body
     * if it is wrapped in HTML and a script tag, and parses it. Returns null only when no response
     * came back.
     */
    public UPSLoginResponse login(String username, String password, int language,
                                  String verifyCode) {
        Https httpsClient = createHttpsClient(false);
        Map<String, String> params = new HashMap<>();
        params.put("usrname", username);
        params.put("string", password);
        params.put("langlist", language + "");
        params.put("vercodeinput", verifyCode);
        Https.RequestParams requestParams = new Https.RequestParams();

        HttpsResponse response = httpsClient.post("action/login", params, requestParams);
        if (response != null) {
            Map<String, String> header = response.getHeader();
            // A missing Set-Cookie header gives an empty map, so the stored cookie then holds only
            // the two added entries. For example, "SID=abc; path=/" with language index 2 is
            // stored as "SID=abc; path=/;OptSource=1;languageIndex=2;". Putting a key that already
            // came from the server replaces its value but keeps its place.
            Map<String, String> stringStringMap = parseCookieString(header.get("Set-Cookie"));
            stringStringMap.put("OptSource", "1");
            stringStringMap.put("languageIndex", LanguageUtils.getLanguageIndex() + "");
            // The cookie is stored before the body is looked at, so it is replaced on every
            // response, whatever the body says.
            DeviceConnectStore.setCookie(toCookieString(stringStringMap));
            String resp_info = response.getString();

            UPSLoginResponse upsLoginResponse;
            //如果包含<html><head>就删除
            if (resp_info.contains("<html>") && resp_info.contains("</html>")
                    && resp_info.contains("<head>") && resp_info.contains("</head>")
                    && resp_info.contains("</script>") && resp_info.contains("<script")) {
                // Only the html, head and closing script tags are removed. The opening <script tag
                // is handled by the next step, because it can carry attributes.
                resp_info = resp_info.replace("<html>", "").replace("</html>", "")
                        .replace("<head>", "").replace("</head>", "")
                        .replace("</script>", "");

                if (resp_info.contains(">")) {
                    // Drops everything up to and including the first remaining '>'. After the
                    // replaces, that is the end of the opening script tag, unless some other '>'
                    // comes first. For example, "<script type=x>\nuserId=5" becomes "\nuserId=5".
                    resp_info = resp_info.substring(resp_info.indexOf(">") + 1);
                }
                // Rejoins the lines with newlines and skips empty ones. For example, "\na\n\nb"
                // splits into ["", "a", "", "b"] and becomes "a\nb". String.split drops trailing
                // empty strings, so the last element is kept without a newline.
                String[] split = resp_info.split("\n");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < split.length; i++) {
                    if (TextUtils.isEmpty(split[i])) {
                        continue;
                    }
                    if (i + 1 != split.length) {
                        sb.append(split[i] + "\n");
                    } else {
                        sb.append(split[i]);
                    }
                }
                resp_info = sb.toString();
                upsLoginResponse = new UPSLoginResponse(resp_info).parse();
            } else {
                upsLoginResponse = new UPSLoginResponse(resp_info).parse();
            }
            // The parsed user id is handed to DeviceConnectStore right after parsing, before the
            // result is returned.
            DeviceConnectStore.reserveStringI(upsLoginResponse.getUserId());
            return upsLoginResponse;
        } else {
            return null;
        }
    }

    /**
     * Posts filetype 9, with the file name as para; a null or empty name is sent as "". Returns
     * the body text or null.
     */
    public String startExportFile(String fileName) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("filetype", "9");

        if (TextUtils.isEmpty(fileName)) {
            params.put("para", "");
        } else {
            params.put("para", fileName);
        }

        HttpsResponse response = httpsClient.post("get_start_export_file_with_attribute.asp",
                params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Same page as the other monitor-info calls, with type 6 and para3 sent literally as "9509=1".
     */
    public String getMonitorInfoType6() {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "6");
        params.put("para1", "1");
        params.put("para2", "32769");
        params.put("para3", "9509=1");
        params.put("para4", "");
        params.put("para5", "");
        params.put("para6", "");
        HttpsResponse response = httpsClient.get("get_monitor_info.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Passes the caller's two values through as exporttype and filetype, with para1 to para3
     * empty.
     */
    public String getExportTarName(String isAllExport, String exportType) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("exporttype", isAllExport);
        params.put("filetype", exportType);
        params.put("para1", "");
        params.put("para2", "");
        params.put("para3", "");

        HttpsResponse response = httpsClient.get("get_data_export_tarname.asp", params,
                requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Sends filetype 6 and bIsAllExport 0. Returns the body text or null.
     */
    public String getExportStartHistory() {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<>();
        params.put("filetype", "6");
        params.put("bIsAllExport", "0");
        HttpsResponse response = httpsClient.get("get_export_start_history.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Sends only filetype 10. Returns the body text or null.
     */
    public String getExportStart() {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("filetype", "10");
        HttpsResponse response = httpsClient.get("get_export_start.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * The filetype field is fixed at "48~1~0~2~0~0", and the argument goes into para, where null
     * or empty becomes "". Returns the raw response so the caller can check its code.
     */
    public HttpsResponse postStartExportFileResponse(String filetype) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("filetype", "48~1~0~2~0~0");

        if (TextUtils.isEmpty(filetype)) {
            params.put("para", "");
        } else {
            params.put("para", filetype);
        }

        return httpsClient.post("get_start_export_file_with_attribute.asp", params, requestParams);
    }

    /**
     * The caller supplies the whole parameter map, which is used as given.
     */
    public String getDisplayPackageVersion(Map<String, String> params) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();

        HttpsResponse response = httpsClient.get("get_display_package_version.asp?", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Sends the caller's map unchanged and returns the body text or null.
     */
    public String setActiveOption(Map<String, String> params) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        HttpsResponse response = httpsClient.get("set_active_option.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Sends filetype 6 and returns the raw response, which may be null.
     */
    public HttpsResponse getExportInfoHistory() {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<>();
        params.put("filetype", "6");
        return httpsClient.get("get_export_info_history.asp", params, requestParams);
    }

    /**
     * Opens the three certificate files in order, and any file that is missing is logged and
     * skipped, so the list holds zero to three streams. It then aims the client at the address and
     * port stored in DeviceConnectStore, adds the headers, initialises it with the streams and
     * closes them. Returns null when init reports a nonzero result.
     */
    private Https createHttpsClient(boolean setCookie) {
        String[] certPaths = {GlobalConstant.PRIMARY_CERT_PATH, GlobalConstant.SECONDARY_CERT_PATH,
                GlobalConstant.TERTIARY_CERT_PATH};
        List<InputStream> certIs = new ArrayList<>();
        for (int i = 0; i < certPaths.length; i++) {
            try {
                certIs.add(new FileInputStream(certPaths[i]));
            } catch (FileNotFoundException e) {
                Log.e("", e.getMessage());
            }
        }
        Https ret = new Https();
        ret.setServerIp(DeviceConnectStore.getUpsAddress(), DeviceConnectStore.getUpsPort());

        // The x-csrf-token header is added only when both the token name and the token in
        // DeviceConnectStore are non-empty. Before login, requests go out without it.
        if (!TextUtils.isEmpty(DeviceConnectStore.getTokenName())
                && !TextUtils.isEmpty(DeviceConnectStore.getToken())) {
            ret.setHeader("x-csrf-token", DeviceConnectStore.getToken());
        }
        if (setCookie) {
            // When setCookie is true, the stored cookie string is sent as it is. Before login it
            // holds whatever DeviceConnectStore last received.
            ret.setHeader("Cookie", DeviceConnectStore.getCookie());
        }
        Https.CertificateParams certificateParams = new Https.CertificateParams(0, certIs);
        // The streams are closed only after init, so init gets them open. They are closed whether
        // or not init succeeds.
        int ret2 = ret.init(certificateParams);
        try {
            for (int i = 0; i < certIs.size(); i++) {
                certIs.get(i).close();
            }
        } catch (IOException e) {
            Log.e("", e.getMessage());
        }
        if (ret2 != 0) {
            Log.e("", "init https client failed");
            return null;
        }
        return ret;
    }

    /**
     * Sends the caller's type and para1 to para4, then every key from para5 through para53 as
     * empty strings, 54 entries in total besides the path.
     */
    public String setMonitorInfo(String type, String para1, String para2, String para3,
                                 String para4) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("para1", para1);
        params.put("para2", para2);
        params.put("para3", para3);
        params.put("para4", para4);
        // With the bounds 5 and 54, i runs from 5 to 53, which gives 49 empty keys.
        for (int i = 5; i < 54; i++) {
            params.put("para" + i, "");
        }

        HttpsResponse response = httpsClient.get("set_monitor_info.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Asks HttpsFileDownload to reboot the device. Success and error each post one message with
     * what 6 and the boolean isSuccess in its bundle. The step and error code are not forwarded,
     * and progress is ignored.
     */
    public void rebootDevice(final Handler handler) {
        Https httpsClient = createHttpsClient(true);
        HttpsFileDownload fileDownload = new HttpsFileDownload(handler);
        fileDownload.setProtocol(httpsClient);
        fileDownload.reboot(new HttpsFileDownloadDelegate(handler) {

            @Override
            public void procOnSuccess(int step, Map<String, String> contentMap) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", true);
                message.setData(bundle);
                message.what = 6;
                handler.sendMessage(message);
            }

            @Override
            public void procOnError(int step, int errorCode) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSuccess", false);
                message.setData(bundle);
                message.what = 6;
                handler.sendMessage(message);
            }

            @Override
            public void procProgress(int progress) {
            }
        });
    }

    /**
     * Returns at once without any message when filePath does not exist, so the handler then gets
     * no callback. An empty file name sets parallel mode 0, and any other name sets 1.
     * Decompression is always on. The result reaches the handler as what 6 with isSuccess, the
     * same shape rebootDevice uses.
     */
    public void downloadFile(final Handler handler, String filePath, String fileName) {
        if (!new File(filePath).exists()) {
            return;
        }

        Https httpsClient = createHttpsClient(true);
        HttpsFileDownload fileDownload = new HttpsFileDownload(handler);
        fileDownload.setProtocol(httpsClient);
        HttpsFileDownloadParams params = new HttpsFileDownloadParams(filePath);
        if (TextUtils.isEmpty(fileName)) {
            params.setIsParallel(0);
        } else {
            params.setIsParallel(1);
        }
        params.setContent(fileName);
        params.setIsDecompress(1);
        fileDownload.start(new HttpsFileDownloadParams.UrlType(0), params,
                new HttpsFileDownloadDelegate(handler) {
                    @Override
                    public void procOnSuccess(int step, Map<String, String> contentMap) {

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSuccess", true);
                        message.setData(bundle);
                        message.what = 6;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void procOnError(int step, int errorCode) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isSuccess", false);
                        message.setData(bundle);
                        message.what = 6;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void procProgress(int progress) {
                    }
                });
    }

    /**
     * Posts the caller's filetype and cmdId and returns the body text or null.
     */
    public String getExportInfo(String exportType, String cmdId) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<>();
        params.put("filetype", exportType);
        params.put("cmdId", cmdId);
        HttpsResponse response = httpsClient.post("get_export_info.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * The target path is the plain concatenation of rootPath and pathUri, and pathUri is also the
     * request path. For example, "/data/x/" and "log.tar" request log.tar and write
     * /data/x/log.tar. Only rootPath is created, so subdirectories named in pathUri must already
     * exist.
     */
    public void downloadToDirectory(String rootPath, String pathUri, Handler myHandler) {

        String fileName = rootPath + pathUri;

        File fileDir = new File(rootPath);
        // 如果文件不存在，就新建一个
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        HttpsResponse response = httpsClient.get(pathUri, new HashMap<>(), requestParams);
        try {
            saveResponseToFile(response, fileName);
            // Sends 10 when the target file exists after saving and 11 otherwise, including when a
            // non-200 response or no response wrote nothing.
            if (new File(fileName).exists()) {
                // If the file existed before the call, a failed download that wrote nothing still
                // finds it and sends 10.
                myHandler.sendEmptyMessage(10);
            } else {
                myHandler.sendEmptyMessage(11);
            }
        } catch (IOException e) {
            // On an IOException only the message is logged, and neither 10 nor 11 is sent.
            Log.d("", e.getMessage());
        }

    }

    /**
     * Copies the body to the path in 1024-byte chunks. FileOutputStream truncates any existing
     * file at that path first.
     */
    public void saveResponseToFile(HttpsResponse response, String path) throws IOException {
        // Only a 200 response is written. No response or any other code returns without creating
        // a file or throwing.
        if (response != null && response.getCode() == 200) {

            File file = new File(path);
            InputStream inputStream = response.getByteStream();
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] bytes = new byte[1024];
            int c;
            // read returns -1 at the end of the stream, and c bytes are written for each chunk, so
            // a short last chunk is not padded.
            while ((c = bis.read(bytes)) != -1) {
                bos.write(bytes, 0, c);
                bos.flush();
            }
            bos.close();
        }
    }

    /**
     * Sends the caller's user as the only parameter and returns the raw response, which may be
     * null.
     */
    public HttpsResponse clearExportInfo(String user) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams params = new Https.RequestParams();
        Map<String, String> p = new HashMap<>();
        p.put("user", user);
        return httpsClient.get("clear_export_info.asp?", p, params);
    }

    /**
     * Sends type 2 with para1 set to "0" and para2 to para6 empty.
     */
    public String getMonitorInfoType2() {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        for (int i = 1; i < 7; i++) {
            if (i == 1) {
                params.put("para" + i, "0");
            } else {
                params.put("para" + i, "");
            }
        }
        HttpsResponse response = httpsClient.get("get_monitor_info.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * Sends the caller's map unchanged and returns the body text or null.
     */
    public String getMultiSigValue(Map<String, String> params) {
        Https httpsClient = createHttpsClient(true);
        Https.RequestParams requestParams = new Https.RequestParams();
        HttpsResponse response = httpsClient.get("get_multi_sig_value.asp", params, requestParams);
        if (response != null) {
            return response.getString();
        }
        return null;
    }

    /**
     * The form field FileName gets only the base name, while the file list maps FileName to the
     * full path. For example, "/sdcard/a/cfg.zip" sends cfg.zip as the field. Type 0 makes errors
     * map to FILE_LOAD_START_ERR.
     */
    public void uploadFileCompress(String fileName, Handler handler) {
        Https httpsClient = createHttpsClient(true);
        Map<String, String> params = new HashMap<>();
        File file = new File(fileName);
        params.put("FileName", file.getName());
        Https.RequestParams requestParams = new Https.RequestParams();

        Map<String, String> fileParams = new HashMap<>();
        fileParams.put("FileName", fileName);
        requestParams.setFileList(fileParams);
        postAsyncWithDelegate(handler, httpsClient, 0, "action/uploadFileCompress?", params,
                requestParams, new HttpsFileDownloadDelegate(handler) {
                    @Override
                    public void procOnSuccess(int step, Map<String, String> contentMap) {
                        // parseAlertResponse reports every body through procOnSuccess, including
                        // FILE_LOAD_COMPLETE_PROMPT_FORMAT_UNKNOWN, so any successful HTTP reply
                        // reaches the handler as 200. The respMsg text is dropped.
                        handler.sendEmptyMessage(200);
                    }

                    @Override
                    public void procOnError(int step, int errorCode) {
                        handler.sendEmptyMessage(400);
                    }

                    @Override
                    public void procProgress(int progress) {
                    }
                });
    }

    /**
     * Adapts the client's async callbacks to a file-download delegate. The type value picks the
     * error code in mapErrorCode and whether progress is forwarded.
     */
    private void postAsyncWithDelegate(final Handler handler, Https httpsClient, final int type,
                                       String cgiCommand, Map<String, String> params, Https.RequestParams requestParams,
                                       final HttpsFileDownloadDelegate delegate) {
        httpsClient.postAsync(cgiCommand, params, requestParams, new HttpsResponseDelegate(handler) {
            @Override
            public void onError(int step, int result) {
                // The mapped error code goes to the delegate as its first argument and the
                // transport step as its second.
                int ret = mapErrorCode(type, step, result);
                delegate.procOnError(ret, step);
            }

            @Override
            public void onProgress(int progress) {
                // Progress reaches the delegate only for type 0.
                if (type == 0) {
                    delegate.procProgress(progress);
                }
            }

            @Override
            public void onSuccess(HttpsResponse response) {
                try {
                    if (!response.isSuccessful()) {
                        // A reply that is not successful is mapped with step 0. The delegate then
                        // gets the mapped code and the HTTP code, so a 500 on type 0 gives
                        // FILE_LOAD_START_ERR and 500.
                        int ret = mapErrorCode(type, 0, response.getCode());
                        delegate.procOnError(ret, response.getCode());
                        return;
                    }
                    String contentString = response.getString();
                    // The body is read once as text, and parseAlertResponse alone decides which
                    // outcome is reported.
                    parseAlertResponse(type, contentString, delegate);
                } catch (Exception e) {
                    // Any exception while reading or parsing the body becomes
                    // HTTPS_PARSE_RESPONSE_EXCEPTION with 0 as the second argument.
                    Log.e("", e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
                }
            }
        });
    }

    /**
     * Returns FILE_LOAD_START_ERR for type 0 and FILE_LOAD_RECOVER_CONFIG_ERROR for type 1. Any
     * other type is logged and falls back to FILE_LOAD_START_ERR. Step and errorCode are only
     * logged.
     */
    private int mapErrorCode(int type, int step, int errorCode) {
        switch (type) {
            case 0:
                Log.e("", "start file download fail." + step + ":" + errorCode);
                return ErrCode.FILE_LOAD_START_ERR;
            case 1:
                Log.e("", "recover config fail." + step + ":" + errorCode);
                return ErrCode.FILE_LOAD_RECOVER_CONFIG_ERROR;
            default:
                Log.e("", "unknown type: " + type);
                break;
        }
        return ErrCode.FILE_LOAD_START_ERR;
    }

    /**
     * Sorts an upload reply into one of three outcomes. Every outcome, including a reply that
     * matches nothing, is reported through procOnSuccess with a distinct code. A body with an
     * alert gives FILE_LOAD_RECOVER_CONFIG_COMPLETE for type 1 and FILE_LOAD_COMPLETE otherwise.
     * A body with a key1= value after reboot.asp gives FILE_LOAD_SUCCESS_NEED_REBOOT, and anything
     * else gives FILE_LOAD_COMPLETE_PROMPT_FORMAT_UNKNOWN.
     */
    private void parseAlertResponse(final int type, String contentString,
                                    final HttpsFileDownloadDelegate delegate) {

        // Text must follow the first "alert" for the split to give two or more parts. Trailing
        // empty strings are dropped, so a body ending in "alert" falls through to the reboot.asp
        // check.
        String[] split = contentString.split("alert");
        if (split.length >= 2) {
            // Only the first line after the first "alert" is used, or the text up to the next
            // "alert" if that comes sooner.
            String[] split1 = split[1].split("\n");
            String alertContentString = split1[0].replace("alert", "");
            // Removes double quotes, parentheses and semicolons, and the result is trimmed. For
            // example, ("Upload OK"); becomes Upload OK.
            Pattern compile = Pattern.compile("[\"();]");

            Matcher matcher = compile.matcher(alertContentString);
            Map<String, String> result = new HashMap<>();
            result.put("respMsg", matcher.replaceAll("").trim());
            delegate.procOnSuccess(1 == type ? ErrCode.FILE_LOAD_RECOVER_CONFIG_COMPLETE : ErrCode.FILE_LOAD_COMPLETE, result);
            return;
        }

        Map<String, String> result = new HashMap<>();
        // With no alert, the whole body becomes respMsg unless it contains reboot.asp.
        String[] split1 = contentString.split("reboot.asp");
        if (split1.length < 2) {
            result.put("respMsg", contentString);
            delegate.procOnSuccess(ErrCode.FILE_LOAD_COMPLETE_PROMPT_FORMAT_UNKNOWN, result);
            return;
        }

        // The key1= value is searched for only after the first reboot.asp, so a key1= earlier in
        // the body is ignored.
        split1 = split1[1].split("key1=");
        if (split1.length < 2) {
            result.put("respMsg", contentString);
            delegate.procOnSuccess(ErrCode.FILE_LOAD_COMPLETE_PROMPT_FORMAT_UNKNOWN, result);
            return;
        }

        String[] splitn = split1[1].split("\n");
        // Takes the rest of that line and removes single quotes. For example,
        // reboot.asp?key1='abc' gives abc.
        String content = splitn[0].replace("\'", "");
        result.put("respMsg", content);
        delegate.procOnSuccess(ErrCode.FILE_LOAD_SUCCESS_NEED_REBOOT, result);
    }

}
