/*
 * Process-wide singleton that forwards post and postAsync to one HttpClientImpl, so every caller
 * shares its thread pool.
 */
package com.huawei.idcservice.protocol.http;

import java.util.Map;

public class HttpUtils implements IHttpClient {
    private HttpUtils() {
        client = new HttpClientImpl();
    }


    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization ensures it is created once even with concurrent callers.
     */
    private static class SingleTonHolder {
        private static final HttpUtils instance = new HttpUtils();
    }

    public static HttpUtils getInstance() {
        return SingleTonHolder.instance;
    }

    private HttpClient client;

    @Override
    public Entry post(String url, Map<String, String> params, ReqTag tag) {
        return client.post(url, params, tag);
    }

    @Override
    public void postAsync(String url, Map<String, String> params, ReqTag tag, HttpClient.Callback callback) {
        client.postAsync(url, params, tag, callback);
    }

}
