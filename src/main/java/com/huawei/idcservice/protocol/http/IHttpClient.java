/*
 * Contract for form POST requests, answered either with an Entry or through a callback.
 */
package com.huawei.idcservice.protocol.http;

import java.util.Map;

public interface IHttpClient {

    Entry post(String url, Map<String, String> params, ReqTag tag);

    void postAsync(String url, Map<String, String> params, ReqTag tag, HttpClient.Callback callback);
}
