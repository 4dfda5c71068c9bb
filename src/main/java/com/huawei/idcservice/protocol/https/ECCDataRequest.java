/*
 * Fetches data from the connected device's web pages over HTTPS and turns the replies into domain
 * objects through StringParse. Most public methods first call buildRequest, whose side effects set
 * HTTPS target index 1 and rebuild baseUrl. They then ask NetUtil.createHttpsClient for a client
 * configured from that shared state and send one GET or POST. login stores the session cookie and
 * user info in DeviceConnectStore and MyApplication, and calls made with cookieFlag true send that
 * cookie. checkStatus alone goes through the communicator and retries, and stopLongPoll uses
 * whatever target was set last.
 */
package com.huawei.idcservice.protocol.https;

import android.content.Context;

import com.huawei.idcservice.communicator.ECC800Communicator;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.Target;
import com.huawei.idcservice.domain.ecc800.CConfigGroupInfo;
import com.huawei.idcservice.domain.ecc800.ECCDeviceInfo;
import com.huawei.idcservice.domain.ecc800.ECCRealTimeData;
import com.huawei.idcservice.domain.ecc800.ECCUserInfo;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * ecc800系列的数据请求类
 * 
 * 
 */
public class ECCDataRequest
{

    private String baseUrl = "";
    
    /**
     * Counts consecutive empty status replies across the recursive checkStatus calls; it returns
     * to 0 on success or when the retries run out.
     */
    private int retryCount = 0;
    
    private Context context;
    
    /**
     * Created on the first checkStatus call and reused by later ones.
     */
    private ECC800Communicator communicator;
    
    /***
     * 构造函数
     */
    public ECCDataRequest(final Context context)
    {
        this.context = context;
    }
    
    /**
     * Sets HTTPS target index 1, which makes NetUtil.createHttpsClient use DeviceConnectStore's
     * address and port. It returns a Request only for a non-empty comCode, so callers that pass
     * null use it just for these side effects.
     */
    private Request buildRequest(final String comCode, Map<String, String> param)
    {
        Target target;
        Request request = null;
        baseUrl =
            "https://" + DeviceConnectStore.getAddress() + ":"
                + DeviceConnectStore.getPort();
        DeviceConnectStore.reserveString(baseUrl);
        GlobalStore.setHttpsTarget(1);
        
        if (!StringUtils.isEmpty(comCode))
        {
            request = new Request();
            target = new Target();
            target.setComCode(comCode);
            target.setIp(DeviceConnectStore.getAddress());
            target.setPort(DeviceConnectStore.getPort());
            if (null != param)
            {
                target.setParam(param);
            }
            request.setTarget(target);
        }
        return request;
    }
    
    /**
     * 字符串转map
     * 
     * @param str
     *            字符串
     * @return map
     */
    private Map<String, String> parseParams(final String str)
    {
        // Splits a cookie-style string on ';' into ordered pairs: "a=1;b;c=x=y" gives a=1, b=""
        // and c="x=y", because only the first '=' separates key and value. Spaces after ';' stay
        // in the key, a repeated key keeps its last value, and null or empty input gives an empty
        // map.
        Map<String, String> maps = new LinkedHashMap<String, String>(0);
        if (str == null || str.length() == 0)
        {
            return maps;
        }
        String[] pairs = str.split(";");
        for (String i_pair : pairs)
        {
            // Empty pieces, as in "a=1;;b", add nothing.
            if (i_pair == null || i_pair.length() == 0)
            {
            }
            else if (i_pair.contains("="))
            {
                String[] p = i_pair.split("=", 2);
                maps.put(p[0], p[1]);
            }
            else
            {
                maps.put(i_pair, "");
            }
        }
        return maps;
    }

    /**
     * 获取状态
     * 
     * @return 成功 true; 失败 false
     */
    public boolean checkStatus()
    {
        // Sends command 1003 through the communicator. A non-empty reply is success and goes to
        // applyTokenSettings, an empty one is retried by recursion, and a null response returns
        // false at once without retrying.
        boolean result = false;
        Request request = buildRequest("1003", null);
        if (communicator == null)
        {
            communicator = new ECC800Communicator();
        }
        Response response = communicator.sendRequest(request);
        
        if (null != response)
        {
            String str = response.getResult();
            if (!StringUtils.isEmpty(str))
            {
                retryCount = 0;
                result = true;
                StringParse.applyTokenSettings(str);
            }
            else
            {
                // retryCount climbs from 0 to 4, so a reply that stays empty is requested five
                // times in all before false is returned and the count is cleared for the next
                // caller.
                if (retryCount > 3)
                {
                    retryCount = 0;
                    result = false;
                }
                else
                {
                    retryCount++;
                    result = checkStatus();
                }
            }
        }
        
        return result;
        
    }
    
    /**
     * 获取验证码
     * 
     * @return 登录时验证码
     */
    public InputStream getVerifyCodeImage()
    {
        buildRequest(null, null);
        // With cookieFlag false no Cookie header is sent, and the Referer is the relogin page.
        Https https = NetUtil.createHttpsClient(false, false, false);
        Map<String, String> map = new HashMap<String, String>();
        Https.RequestParams params = new Https.RequestParams();
        // get verify code
        String verify =
            https.get("get_verify_code.asp?operatetype=", map, params)
                .getString();
        // The first reply names the image file; trim drops whitespace around it before the path
        // images/vercode/<name> is fetched, with File.separator being '/' on Android.
        String url =
            ("images" + File.separator + "vercode" + File.separator + verify).trim();
        // get img
        return https.get(url, map, params).getByteStream();
    }
    
    /**
     * 查询验证码状态
     * 
     * @return 验证码状态
     */
    public String getVerifyDisplayState()
    {
        buildRequest(null, null);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("get_verify_display_state.asp").append("?operatetype=");
        
        Https.RequestParams params = new Https.RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        
        Https https = NetUtil.createHttpsClient(true, false, false);
        
        // The reply text is returned without parsing.
        String rspStr =
            https.get(stringBuffer.toString(), map, params).getString();
        
        return rspStr;
        
    }
    
    /**
     * 
     * 获得详细的告警数据
     * 
     * 
     */
    @SuppressWarnings("rawtypes")
    public List<DeviceAlarmInfo> getAlarmInfo(Map alarmId)
    {
        buildRequest(null, null);
        Https https = NetUtil.createHttpsClient(true, false, false);
        // alarmId is sent unchanged as the query map; a null reply body gives null rather than an
        // empty list.
        String rspStr =
            https.get("get_monitor_info.asp", alarmId, new Https.RequestParams()).getString();
        if (rspStr == null)
        {
            return null;
        }
        return StringParse.parseDeviceAlarms(rspStr);
    }
    
    /**
     * Reverses parseParams: each entry becomes "k=v;", or "k;" when the value is null or empty,
     * and empty keys are skipped, so {a=1, b=""} gives "a=1;b;". Order follows the map's
     * iteration, and a null or empty map gives "".
     */
    private String buildParamString(Map<String, String> maps)
    {
        if (maps == null || maps.isEmpty())
        {
            return "";
        }
        Set<Map.Entry<String, String>> set = maps.entrySet();
        String pair;
        String k;
        String v;
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : set)
        {
            k = entry.getKey();
            v = entry.getValue();
            if (k == null || k.length() == 0)
            {
                continue;
            }
            builder.append(k);
            if (v == null || v.length() == 0)
            {
                builder.append(";");
            }
            else
            {
                builder.append("=");
                builder.append(v);
                builder.append(";");
            }
        }
        pair = builder.toString();
        return pair;
    }
    
    /**
     * 登陆
     * 
     * @param params
     *            登陆参数
     * @return 返回响应内容
     */
    public HttpsResponse login(final Map<String, String> params)
    {
        // Points the HTTPS target at the device; the login itself is the POST below.
        buildRequest("1001", params);
        
        // No Cookie header is sent here, because the session cookie comes from this response.
        Https https = NetUtil.createHttpsClient(false, false, false);
        HttpsResponse response =
            https.post("goform/login", params, new Https.RequestParams());
        String resp = response.getString();
        // The raw reply is saved under "loginresult" whatever the status code.
        SharedPreferencesUtil.getInstance().putString("loginresult",
            resp);
        Map<String, String> cookie = new HashMap<String, String>();
        // A non-200 reply skips this block, so an empty string is stored as the cookie below and
        // replaces any earlier session cookie.
        if (response.getCode() == 200)
        {
            String respCookie =
                response.getHeader().get("Set-Cookie");
            // The Set-Cookie pairs plus OptSource=1 and languageIndex make up the cookie. A header
            // "SID=x" becomes "SID=x;OptSource=1;languageIndex=n;" in map order, and a missing
            // header leaves only the two added pairs.
            Map<String, String> map = parseParams(respCookie);
            map.put("OptSource", "1");
            map.put("languageIndex",
                "" + LanguageUtils.getLanguageIndex());
            cookie.putAll(map);
            
            // The first '|'-separated field of the reply is taken as the user id; params must hold
            // a "string" value, since a StringBuffer cannot be built from null.
            String[] lines = StringUtils.splitNormalized(resp, "|");
            ECCUserInfo eccUserInfo = new ECCUserInfo();
            eccUserInfo.fillusN(params.get("usrname"));
            eccUserInfo.setpString(new StringBuffer(params.get("string")));
            eccUserInfo.setUserId(lines[0]);
            MyApplication.setEccUserInfo(eccUserInfo);
        }
        
        String valueStr = buildParamString(cookie);
        DeviceConnectStore.setCookie(valueStr);
        return response;
        
    }
    
    /**
     * 
     * 查询用户登陆状态
     * 
     * @param eccUserInfo
     *            用户信息
     * @return 查询的结果
     */
    public String getUserState(final ECCUserInfo eccUserInfo)
    {
        buildRequest(null, null);
        StringBuffer url = new StringBuffer();
        Https https = NetUtil.createHttpsClient(true, false, false);
        // Query type 2 sends the stored user id with an empty username.
        url.append("request_user_state.asp?");
        url.append("type=").append("2&");
        url.append("userId=").append(eccUserInfo.getUserId() + "&");
        url.append("username=").append("&");
        
        url.append("number=").append(1);
        Map<String, String> map = new HashMap<String, String>();
        Https.RequestParams params = new Https.RequestParams();
        String rspStr = https.get(url.toString(), map, params).getString();
        // A null or empty reply, or one longer than 20 characters, gives null. A short reply is
        // lower-cased with the default locale, so callers compare it against lower-case states.
        if (rspStr != null && !rspStr.equals(""))
        {
            if (rspStr.length() > 20)
            {
                return null;
            }
            rspStr = rspStr.toLowerCase(Locale.getDefault());
        }
        else
        {
            rspStr = null;
        }
        return rspStr;
        
    }
    
    /**
     * 
     * 获取实时数据
     * 
     * @param startIndex
     *            开始角标
     * @param range
     *            范围
     * @return 实时数据集合
     */
    public List<ECCRealTimeData> getRealTimeData(final String startIndex,
        final String range)
    {
        buildRequest(null, null);
        Https https = NetUtil.createHttpsClient(true, false, false);
        Map<String, String> map = new HashMap<String, String>();
        // The monitor page serves several queries, told apart by type: 4 here, 0 in getDeviceList
        // and 5 in getConfigGroups. para1 and para2 carry the start index and range.
        map.put("type", "4");
        map.put("para1", startIndex);
        map.put("para2", range);
        map.put("para3", "1");
        map.put("para4", null);
        map.put("para5", null);
        map.put("para6", null);
        Https.RequestParams params = new Https.RequestParams();
        String str = https.get("get_monitor_info.asp", map, params).getString();
        if (str == null)
        {
            return null;
        }
        return StringParse.parseRealTimeData(str);
    }
    
    /**
     * 
     * 注销
     * 
     * @param username
     *            用户名
     * @return return注销方法的返回值
     */
    public String logout(final String username)
    {
        buildRequest(null, null);
        // With cookieFlag true the third flag has no effect, so the Cookie header and the login
        // page Referer are sent.
        Https https = NetUtil.createHttpsClient(true, false, true);
        Https.RequestParams params = new Https.RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("language", "" + LanguageUtils.getLanguageIndex());
        String str = https.post("action/logout", map, params).getString();
        // Only the alert message extracted from the reply is returned.
        return StringParse.extractAlertMessage(str);
    }
    
    /**
     * 
     * 查询用户登陆状态
     * 
     * @param eccUserInfo
     *            eccUserInfo
     * @return String
     */
    public String queryUserState(final ECCUserInfo eccUserInfo)
    {
        buildRequest(null, null);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("request_user_state.asp?");
        // Differs from getUserState only in using type 0 and a username taken from pullusN; the
        // reply gets the same 20-character limit and lower-casing.
        stringBuffer.append("type=").append("0&");
        stringBuffer.append("userId=").append(eccUserInfo.getUserId() + "&");
        stringBuffer.append("username=" + eccUserInfo.pullusN()).append("&");
        stringBuffer.append("number=").append("1");
        Https.RequestParams params = new Https.RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        Https https = NetUtil.createHttpsClient(true, false, false);
        String rspStr = https.get(stringBuffer.toString(), map, params).getString();
        if (rspStr != null && !rspStr.equals(""))
        {
            if (rspStr.length() > 20)
            {
                return null;
            }
            rspStr = rspStr.toLowerCase(Locale.getDefault());
        }
        else
        {
            rspStr = null;
        }
        return rspStr;
        
    }
    
    /**
     * 
     * 获取ECC设备
     * 
     * @return List
     */
    public List<ECCDeviceInfo> getDeviceList()
    {
        buildRequest(null, null);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        map.put("para1", null);
        map.put("para2", null);
        map.put("para3", null);
        map.put("para4", "0");
        map.put("para5", "1");
        map.put("para6", "50");
        Https.RequestParams params = new Https.RequestParams();
        Https https = NetUtil.createHttpsClient(true, false, false);
        String str = https.get("get_monitor_info.asp", map, params).getString();
        // The reply, null included, goes straight to parseEccDevices together with the stored
        // context.
        return StringParse.parseEccDevices(str, context);
        
    }
    
    /**
     * 
     * 结束长轮询
     */
    public void stopLongPoll()
    {
        // There is no buildRequest call, so the client uses whatever target index, address and
        // port were set last; the reply is read and discarded.
        Https.RequestParams params = new Https.RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        Https https = NetUtil.createHttpsClient(true, false, false);
        https.get("set_long_poll_info.asp?type=0&id=0", map, params).getString();
    }
    
    /**
     * 
     * 获取配置组列表
     * 
     * @param index
     *            设备索引
     * @param comcode
     *            ce编号
     * @return list
     */
    public List<CConfigGroupInfo> getConfigGroups(final String index,
        final String comcode)
    {
        buildRequest(null, null);
        Map<String, String> map = new HashMap<String, String>();
        // Type 5, with the device index in para1 and comcode in para2; a null reply gives null.
        map.put("type", "5");
        map.put("para1", index);
        map.put("para2", comcode);
        map.put("para3", null);
        map.put("para4", null);
        map.put("para5", null);
        map.put("para6", null);
        Https.RequestParams params = new Https.RequestParams();
        Https https = NetUtil.createHttpsClient(true, false, false);
        String str = https.get("get_monitor_info.asp", map, params).getString();
        if (str == null)
        {
            return null;
        }
        return StringParse.parseConfigGroupInfos(str);
        
    }
    
}
