/*
 * Process-wide facade that forwards every request, header and cookie call to one HttpsClientImpl,
 * so all callers share its thread pool, cookies and headers; buildUrl adds query parameters to a
 * URL.
 */
package com.huawei.idcservice.protocol.https2;

import java.util.Map;

/**
 * Http工具类
 *
 */
public class HttpsUtil
        implements IHttpsClient {
    private HttpsClient client = new HttpsClientImpl();

    /**
     * 获取单例
     *
     * @return a singleton object
     */
    public static HttpsUtil getInstance() {
        // The holder class is initialised on the first call, and class initialisation creates
        // exactly one instance even when threads race.
        return SingleTonHolder.instance;
    }

    @Override
    public void addHeader(String key, String value) {
        this.client.addHeader(key, value);
    }

    private HttpsUtil() {
    }

    @Override
    public Entity get(String url, ReqTag tag) {
        return this.client.get(url, tag);
    }

    @Override
    public Entity post(String url, Map<String, String> params, ReqTag tag) {
        return this.client.post(url, params, tag);
    }

    @Override
    public void addCookie(String name, String value) {
        this.client.addCookie(name, value);
    }

    public String buildUrl(String url, Map params) {
        String query = "?";

        StringBuilder buffer = new StringBuilder(url);

        if (url.contains(query)) {
            query = "&";
        }

        if ((params != null) && (params.size() > 0)) {
            for (Object param : params.entrySet()) {
                Map.Entry e = (Map.Entry) param;

                buffer.append(query);
                buffer.append(e.getKey());
                buffer.append("=");
                buffer.append(e.getValue());
                query = "&";
            }
        }

        return buffer.toString();
    }

    private static class SingleTonHolder {
        private static final HttpsUtil instance = new HttpsUtil();
    }
}
