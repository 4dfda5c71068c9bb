/*
 * Declares the request surface shared by HttpsClient and the HttpsUtil facade: headers, cookies,
 * and GET or POST calls that return an Entity.
 */
package com.huawei.idcservice.protocol.https2;

import java.util.Map;

public interface IHttpsClient {
    void addHeader(String key, String value);

    Entity get(String url, ReqTag tag);

    Entity post(String url, Map<String, String> params, ReqTag tag);

    void addCookie(String name, String value);

    interface OnProgressChangedListener {
    }

    interface Callback {
    }
}
