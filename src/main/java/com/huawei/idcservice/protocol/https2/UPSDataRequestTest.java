/*
 * Sends login and logout requests over HTTPS to the UPS address held in DeviceConnectStore and
 * reads each reply body as text. The constructor sets the HTTPS target to 0 and takes the
 * application context that NetUtil needs. login gathers its form fields, passes a small
 * header-style map through addCookies, posts, and wraps the reply text in a UPSLoginResponse.
 * parseStringEntity turns a missing entity or a read error into an empty string, so callers never
 * get null.
 */
package com.huawei.idcservice.protocol.https2;

import android.content.Context;

import com.huawei.idcservice.domain.ups5000.UPSLoginResponse;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.Write;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class UPSDataRequestTest {
    /**
     * Built once when the object is created, so the UPS address must be stored in
     * DeviceConnectStore before construction; a later change is not picked up.
     */
    private String baseUrl = "https://" + DeviceConnectStore.getUpsAddress();
    private Context context;
    private HttpsUtil httpsUtil;

    public UPSDataRequestTest() {
        GlobalStore.setHttpsTarget(0);
        context = MyApplication.getContext();
        httpsUtil = HttpsUtil.getInstance();
    }

    /**
     * 登录
     */
    public UPSLoginResponse login(String username, String password, int language, String verifyCode) {
        String url = buildUrl("/action/login");
        Map<String, String> headMap = new HashMap<>();
        headMap.put("OptSource", "1");
        headMap.put("language", String.valueOf(LanguageUtils.getLanguageCode()));
        // The entries are not sent as real headers here: addCookies turns each pair into a
        // BasicClientCookie and hands the list to MyApplication.setCookies.
        addCookies(headMap);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("usrname", username);
        parameters.put("string", password);
        parameters.put("langlist", String.valueOf(language));
        parameters.put("vercodeinput", verifyCode);
        // A null entity becomes an empty string, which is still passed to UPSLoginResponse.
        HttpEntity httpEntity = NetUtil.doPost(context, url, parameters);
        String responseContent = parseStringEntity(httpEntity);
        UPSLoginResponse loginResponse = new UPSLoginResponse(responseContent);
        return loginResponse;
    }

    /**
     * 退出登录
     */
    public void logout() {
        String url = buildUrl("/action/logout");
        HttpEntity httpEntity = NetUtil.doGet(context, url, null);
        // The body is read only to consume it; its text is discarded.
        parseStringEntity(httpEntity);
    }

    private String buildUrl(String baseApi) {
        return baseUrl + baseApi;
    }

    /**
     * 添加cookie
     */
    private void addCookies(Map<String, String> cookies) {
        // A null or empty map returns early, so MyApplication.setCookies is not called.
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        List<Cookie> cookieList = new ArrayList<>(cookies.size());
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            BasicClientCookie cookie = new BasicClientCookie(entry.getKey(), entry.getValue());
            cookieList.add(cookie);
        }
        MyApplication.setCookies(cookieList);
    }

    private String parseStringEntity(HttpEntity httpEntity) {
        if (httpEntity == null) {
            return "";
        }
        try {
            String result = NetUtil.readString(httpEntity.getContent());
            return result;
        } catch (IOException e) {
            // A read failure is only logged and then treated as an empty body.
            Write.logDebug("parseStringEntity() error: " + e.getMessage());
        }
        return "";
    }
}
