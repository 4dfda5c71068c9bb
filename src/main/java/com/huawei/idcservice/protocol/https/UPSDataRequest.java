/*
 * Wraps the HTTPS web interface of a UPS device: it logs in, reads configuration, status, alarms
 * and reports, sends control and configuration posts, and moves files in both directions. Every
 * public method first calls initSession, builds an Https client through NetUtil.createHttps, sends
 * a GET or POST to a relative path, and turns the text reply into a value. Replies that are null
 * or longer than 3 * 1024 * 1024 characters give null. login builds the cookie string stored in
 * DeviceConnectStore. One UPSRealTimeInfo object is reused across status polls, and the two
 * download methods share the outputStream field.
 */
package com.huawei.idcservice.protocol.https;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.ParamItem;
import com.huawei.idcservice.domain.ups5000.UPSRealTimeInfo;
import com.huawei.idcservice.domain.ups5000.UPSResultMsgInfo;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.activity.MainFragmentActivity;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.Https.RequestParams;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UPSDataRequest {
    /**
     * Used for toasts, string resources, the memory check, file preparation and starting
     * MainFragmentActivity when the session check fails.
     */
    private Context context;
    
    /**
     * Held as a field rather than a local so that closeStreams can close it and reset it to null
     * after downloadFile.
     */
    private FileOutputStream outputStream = null;
    
    /**
     * Created once in the constructor and filled in place by getRealTimeStatus, so every call
     * returns this same instance.
     */
    private UPSRealTimeInfo realTimeInfo;
    
    public UPSDataRequest(Context context){
        this.context = context;
        realTimeInfo = new UPSRealTimeInfo();
    }
    
    /**
     * Builds a header-style string by appending "key=value;" for each entry in the map's iteration
     * order. Entries with a null or empty key are skipped, and an empty value gives just "key;".
     * For example, entries a="1" and b="" become "a=1;b;". A null or empty map gives "".
     */
    private String mapToCookie(Map<String, String> params) {
        
        if (params == null || params.isEmpty()) {
            return "";
        }
        
        Set<Entry<String, String>> entries = params.entrySet();
        
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> param : entries) {
            String key = param.getKey();
            String value = param.getValue();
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
     * Inverse of mapToCookie: splits on ";" and then splits each piece at its first "=" only, so a
     * value may itself contain "=". A piece without "=" maps to "". Pieces are not trimmed, so
     * "sid=x=y; path=/" yields "sid"->"x=y" and " path"->"/". A LinkedHashMap keeps header order,
     * and null or empty input gives an empty map.
     */
    private Map<String, String> parseCookie(String originCookie) {
        Map<String, String> cookie = new LinkedHashMap<String, String>(0);
        if (originCookie == null || originCookie.length() == 0) {
            return cookie;
        }
        String[] cookies = originCookie.split(";");
        for (String cook : cookies) {
            if (cook == null || cook.length() == 0) {
                continue;
            }
            if (cook.contains("=")) {
                String[] keys = cook.split("=", 2);
                cookie.put(keys[0], keys[1]);
            }
            else {
                cookie.put(cook, "");
            }
        }
        return cookie;
    }
    
    
    /**
     * Resets the global HTTPS target to 0, so each request starts from that target regardless of
     * what ran before.
     */
    private void initSession() {
        String ip = "https://" + DeviceConnectStore.getUpsAddress();
        GlobalStore.setHttpsTarget(0);
    }
    
    /**
     * Posts the supplied form fields to goform/login and parses the reply with
     * StringParse.parseUpsResult. The raw reply is saved under the preference key "loginresult".
     * The cookie string stored for the session is rebuilt from this response alone.
     */
    public UPSResultMsgInfo login(Map<String, String> params) {
        initSession();
        
        Https https = NetUtil.createHttps(false,false,false);
        
        RequestParams config = new RequestParams();
        
        HttpsResponse response = https.post("goform/login", params, config);
        String result = response == null ? null : response.getString();
        
        // 3145728 is 3 * 1024 * 1024, the same reply size limit the other methods write out as an
        // expression.
        if (result == null || result.length() > 3145728) {
            return null;
        }
        
        UPSResultMsgInfo um = StringParse.parseUpsResult(result);
        String resultCode = um.getResult();
        // The result code is split on "-". A code such as "a-b-c-d-e" gives "e" at index 4, which
        // is the value used for the "ups" cookie entry below.
        String[] splitScode = StringUtils.split(resultCode, "-");
        
        SharedPreferencesUtil.getInstance().putString("loginresult", result);
        
        // A HashMap, so the final cookie order follows hashing rather than the order of the
        // Set-Cookie header.
        Map<String, String> loginCookie = new HashMap<String, String>();
        // Cookies from the Set-Cookie header, plus OptSource=1 and the current language index, are
        // copied only on HTTP 200. On any other status, at most the "ups" entry goes into the
        // stored string.
        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            Map<String,String> cookie = parseCookie(response.getHeader().get("Set-Cookie"));
            cookie.put("OptSource", "1");
            cookie.put("languageIndex", LanguageUtils.getLanguageIndex() + "");
            loginCookie.putAll(cookie);
        }
        
        if (um.isSuccess() && !TextUtils.isEmpty(splitScode[4])) {
            loginCookie.put("ups", splitScode[4]);
        }
        
        // Always overwrites the stored cookie, even with "" when nothing was collected.
        DeviceConnectStore.setCookie(mapToCookie(loginCookie));
        
        return um;
    }
    
    public List<ParamItem> getConfigParams() {
        initSession();
        
        // Most calls pass (true, false, false). Login and the verify-code fetch pass false first,
        // the two uploads set the second flag, and logout sets the third.
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String result = https.get("getCfgParamsInfo.asp", new HashMap(), config).getString();
        
        // Only null is rejected here; an empty reply is passed to the parser.
        if (result == null) {
            return null;
        }
        
        if (result.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        return StringParse.parseParamItems(result);
    }
    
    public String[] getBarCodeAndVerCode() {
        initSession();
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String result = https.get("getBarCodeAndVerCodeOperate.asp", new HashMap(), config).getString();
        // StringUtils.isEmpty also treats an empty reply as a failure here, unlike
        // getConfigParams.
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        
        if (result.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        // Splits the reply at each "^" and returns the parts in the order they arrive.
        return StringUtils.split(result, "^");
    }
    
    public String getHighEfficientSymbol() {
        initSession();
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String result = https.get("getHighEfficentSymbol.asp", new HashMap(), config).getString();
        if (result == null) {
            return null;
        }
        
        if (result.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        return result;
    }
    
    /**
     * Posts the stored login name and token to goform/UserLogout and parses the reply as alarm
     * records, the same format getActiveAlarmList uses.
     */
    public List<DeviceAlarmInfo> logout() {
        initSession();
        
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("logname", DeviceConnectStore.getLoginName());
        params.put("logouttoken", DeviceConnectStore.getToken());
        
        Https https = NetUtil.createHttps(true,false,true);
        
        RequestParams config = new RequestParams();
        
        HttpsResponse resp = https.post("goform/UserLogout", params, config);
        String result = resp == null ? null : resp.getString();
        
        if (result == null || result.length() > 3 * 1024 * 1024) {
            return null;
        }
        return StringParse.parseAlarmRecords(result);
    }
    
    public UPSRealTimeInfo getRealTimeStatus() {
        initSession();
        
        Map<String, String> params = new HashMap<String, String>();
        
        // Fixed request field sent on every status poll.
        params.put("Device_5301", "0");
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String result = https.post("getRealtimeStatus.asp", params, config).getString();
        
        if (result == null) {
            return null;
        }
        
        if (result.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        // Any reply that contains "ERR" in any letter case only sets the "other" marker.
        // paraseData is skipped, so the object is returned without a new parse.
        if (result.toUpperCase().contains("ERR")) {
            realTimeInfo.setOther("ERR");
        }
        else {
            realTimeInfo.paraseData(result);
        }
        
        return realTimeInfo;
    }
    
    /**
     * Posts a fixed device, signal and value to goform/SystemCtl. The token is read from the
     * "Webtoken" preference and is null when that key is missing.
     */
    public String sendSystemControl() {
        initSession();
        
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("device", "1");
        params.put("signal", "2504");
        params.put("value", "1");
        params.put("pTokenSend", SharedPreferencesUtil.getInstance().getString("Webtoken", null));
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String result = https.post("goform/SystemCtl", params, config).getString();
        
        if (result == null) {
            return null;
        }
        
        if (result.length() > 3 * 1024 * 1024) {
            return null;
        }
        return result;
    }
    
    /**
     * Returns "" rather than null when there is no response, and applies no size limit.
     */
    public String getCsrfInfo() {
        initSession();
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        HttpsResponse response = https.get("get_csrf_info.asp", new HashMap(), config);
        
        if (response != null) {
            return response.getString();
        }
        else {
            return "";
        }
        
    }
    
    public String getUpdateRate() {
        initSession();
        
        Map<String, String> map = new HashMap<String, String>();
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        // Sends no parameters; the empty map only fills the signature.
        HttpsResponse resp = https.get("goform/GetUpdateRate", map, config);
        String value = resp == null ? null : resp.getString();
        
        if (value == null || value.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        return value;
    }
    
    /**
     * Posts the stored "dx" preference, or "00000000" when it is absent, as idx.
     */
    public String checkRightCode() {
        initSession();
        
        Map<String, String> map = new HashMap<String, String>();
        
        map.put("idx", SharedPreferencesUtil.getInstance().getString("dx", "00000000"));
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String value = https.post("goform/IsRightCodeOperate", map, config).getString();
        // A null reply is taken as a lost session. Unless a logout is already running, it shows a
        // toast, clears the session value and opens MainFragmentActivity. Both paths return null.
        if (value == null) {
            if (!GlobalStore.isLoggingOut()) {
                ToastUtil.showToast(context.getResources().getString(R.string.ups_logout));
                Intent intent = new Intent(context, MainFragmentActivity.class);
                GlobalStore.setSessionValue("");
                context.startActivity(intent);
            }
            return null;
        }
        
        if (value.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        return value;
    }
    
    /**
     * Makes two requests: the first reply names the code image, and the second fetches "verifcode"
     * + separator + that name. The caller gets the open byte stream and must close it.
     */
    public InputStream getVerifyCodeImage() {
        initSession();
        
        Https https = NetUtil.createHttps(false,false,false);
        
        RequestParams config = new RequestParams();
        
        Map<String, String> map = new HashMap<String, String>();
        String vCode = https.get("getVerifyCode.asp", map, config).getString();

        HttpsResponse response = https.get("verifcode" + File.separator + vCode, map, config);
        return response.getByteStream();
    }
    
    /**
     * postData is forwarded unchanged as the form body of goform/SystemCfg.
     */
    public String setSystemConfig(Map<String, String> postData) {
        initSession();
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String value = https.post("goform/SystemCfg", postData, config).getString();
        
        if (value == null) {
            return null;
        }
        
        if (value.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        return value;
    }
    
    public String[] getServiceDataReportSchedule() {
        initSession();
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        String value = https.get("goform/GetServiceDataReportSchedule", new HashMap(), config).getString();
        
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        
        if (value.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        // Parts are separated by "#". An empty reply returns null rather than an empty array.
        return StringUtils.split(value, "#");
    }
    
    /**
     * Returns null before any request if the local file does not exist. Spaces in the file name
     * are sent as "%20", and the session token goes in "ftoken". The transfer itself, and the use
     * of handler, are left to FileUtils.uploadFile.
     */
    public String uploadFile(String filePath, Handler handler) {
        initSession();
        Map<String, String> payload = new HashMap<String, String>();
        
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        
        Https https = NetUtil.createHttps(true,true,false);
        RequestParams config = new RequestParams();
        
        payload.put("fname", file.getName().replace(" ", "%20"));
        payload.put("ftoken", DeviceConnectStore.getToken());
        
        return FileUtils.uploadFile(https, config, "goform/uploadFile", payload, filePath, handler);
    }
    
    public String[] getServiceDataReport() {
        initSession();
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String value = https.get("goform/GetServiceDataReport", new HashMap(), config).getString();
        
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        
        if (value.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        // Same "#" splitting and empty-reply rule as getServiceDataReportSchedule.
        return StringUtils.split(value, "#");
    }
    
    /**
     * Copies the device resource at path fileName into DOWNLOAD_DIR/<projectId>/fileName in
     * 1024-byte chunks, flushing after each write. It returns false if the local file cannot be
     * resolved, the stream is null or an IOException occurs.
     */
    public boolean downloadFile(String fileName) {
        ReadSystemMemory.checkMemory(context);
        
        initSession();
        
        String strDirectory = GlobalConstant.DOWNLOAD_DIR + File.separator
                + GlobalStore.getProjectId();
        // The directory and file are prepared before getCheckedFile, which then resolves the same
        // path.
        FileUtils.prepareFile(context, strDirectory, fileName);
        
        File localFile;
        
        try {
            localFile = CheckFileUtils
                    .getCheckedFile(strDirectory + File.separator + fileName);
        }
        catch (FileNotFoundException e) {
            return false;
        }
        
        Https https = NetUtil.createHttps(true,false,false);
        RequestParams config = new RequestParams();
        
        // The file name doubles as the request path on the device.
        InputStream inputStream = https.get(fileName,
                new HashMap<String, String>(), config).getByteStream();
        
        if (inputStream == null) {
            // Called even with a null input so that any output stream left in the field is still
            // closed and cleared.
            closeStreams(inputStream);
            return false;
        }
        
        int i = -1;
        
        byte[] tempbytes = new byte[1024];
        
        try {
            outputStream = new FileOutputStream(localFile);
            while ((i = inputStream.read(tempbytes)) != -1) {
                outputStream.write(tempbytes, 0, i);
                outputStream.flush();
            }
            // The size limit is checked after the whole copy: 15 * 1024 * 1024 = 15728640 bytes. A
            // 20 MiB download is written, then deleted with a toast, giving false. If the delete
            // fails, control falls through and true is returned.
            if (localFile.length() > 15 * 1024 * 1024) {
                if (localFile.delete()) {
                    ToastUtil.showToast(context.getResources().getString(
                            R.string.filelength_unsafe_delete));
                    return false;
                }
            }
        }
        catch (IOException e) {
            return false;
        }
        finally {
            // Runs on every exit from the try, including the early return after a deletion, so
            // both streams are closed each time.
            closeStreams(inputStream);
        }
        
        return true;
    }
    
    /**
     * Posts pwd as pPwd to the same endpoint checkRightCode uses, and splits the reply at "~".
     */
    public String[] checkPassword(String pwd) {
        initSession();
        
        Map<String, String> map = new HashMap<String, String>();
        
        map.put("pPwd", pwd);
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String value = https.post("goform/IsRightCodeOperate", map, config).getString();
        
        if (value == null) {
            return null;
        }
        
        if (value.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        return StringUtils.split(value, "~");
    }
    
    public List<DeviceAlarmInfo> getActiveAlarmList() {
        initSession();
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        String value = https.get("getActiveAlarmList.asp", new HashMap(), config).getString();
        
        if (value == null) {
            return null;
        }
        
        if (value.length() > 3 * 1024 * 1024) {
            return null;
        }
        
        // Reply is parsed by the same routine logout uses.
        return StringParse.parseAlarmRecords(value);
    }
    
    /**
     * The nested try/finally closes outputStream and resets the field even when closing the input
     * throws. An IOException from either close is logged at debug level and not rethrown.
     */
    private void closeStreams(InputStream inputStream) {
        try {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            finally {
                if (outputStream != null) {
                    outputStream.close();
                }
                outputStream = null;
            }
        }
        catch (IOException e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * Fetches goform/DownConfig first; its reply, split at "~", decides what happens next. When
     * the first part is "0", the second part is taken as the path to fetch and save into
     * CONFIG_DIR/<projectId>/fileName. Any other first part shows a network toast and returns
     * false.
     */
    public boolean downloadConfig(String fileName) {
        ReadSystemMemory.checkMemory(context);
        initSession();
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        HashMap<String, String> map = new HashMap<String, String>();
        
        String value = https.get("goform/DownConfig", map, config).getString();
        
        String[] strArray = StringUtils.split(value, "~");
        
        if (strArray.length == 0) {
            return false;
        }
        
        if (strArray[0].equals("0")) {
            // The target path is validated before any directory is prepared, so a rejected name
            // touches no files.
            if (!CheckFileUtils.isValidPath(GlobalConstant.CONFIG_DIR + File.separator
                    + GlobalStore.getProjectId() + File.separator + fileName)) {
                return false;
            }
            FileUtils.prepareFile(context, GlobalConstant.CONFIG_DIR + File.separator
                    + GlobalStore.getProjectId(), fileName);
            
            File configFile;
            
            try {
                configFile = CheckFileUtils.getCheckedFile(GlobalConstant.CONFIG_DIR + File.separator
                        + GlobalStore.getProjectId() + File.separator + fileName);
            }
            catch (FileNotFoundException e) {
                return false;
            }
            
            // The same empty map and config are reused for this second GET.
            InputStream inputStream = https.get(strArray[1], map, config).getByteStream();

            if (inputStream != null) {
                int i = -1;
                byte[] tempbytes = new byte[1024];
                try {
                    outputStream = new FileOutputStream(configFile);
                    while ((i = inputStream.read(tempbytes)) != -1) {
                        outputStream.write(tempbytes, 0, i);
                        outputStream.flush();
                    }
                }
                catch (IOException e) {
                    return false;
                }
                finally {
                    // Both streams are closed through FileUtils.closeStream; unlike closeStreams,
                    // this leaves the outputStream field set.
                    FileUtils.closeStream(outputStream);
                    FileUtils.closeStream(inputStream);
                }
            }
            else {
                return false;
            }
        }
        else {
            ToastUtil.showToast(context.getResources().getString(R.string.download_fail_set_network));
            return false;
        }
        
        return true;
    }
    
    /**
     * Posts the local file's name, a fixed button label value, and the session token under the
     * name from DeviceConnectStore.getTokenName. The transfer is left to FileUtils.uploadFile.
     */
    public String uploadConfig(String filePath, Handler handler) {
        initSession();
        
        Https https = NetUtil.createHttps(true,true,false);
        
        RequestParams config = new RequestParams();
        
        Map<String, String> paramsPost = new HashMap<String, String>();
        
        File file = new File(filePath);
        Log.i("fileName", "" + file.getName());
        
        paramsPost.put("configname", file.getName());
        paramsPost.put("btn_configup", "发送");
        paramsPost.put(DeviceConnectStore.getTokenName(), DeviceConnectStore.getToken());
        
        return FileUtils.uploadFile(https, config, "goform/UpldConfig", paramsPost, filePath,
                handler);
    }

    /**
     * The int is sent as its decimal text in activebutton. A null reply, or one over the 3 MiB
     * limit, gives null.
     */
    public String activateFile(int activebutton) {
        initSession();
        
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("activebutton", "" + activebutton);
        
        Https https = NetUtil.createHttps(true,false,false);
        
        RequestParams config = new RequestParams();
        
        HttpsResponse resp = https.post("goform/ActiveFile", params, config);
        String value = resp == null ? null : resp.getString();
        
        if (value == null || value.length() > 3 * 1024 * 1024) {
            return null;
        }

        return value;
    }
    
}
