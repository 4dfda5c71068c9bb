/*
 * Host name check for HTTPS connections: verify returns true exactly when both the host name and
 * the session are non-null, and reads nothing else from them.
 */
package com.huawei.idcservice.protocol.https2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Host name check of the device connections. Devices are reached by IP address and their
 * certificates do not name it, so, as in the platform Https client, any non-null host name with
 * a session is accepted; the server chain itself is judged by HttpsX509TrustManager against the
 * pinned device certificates.
 */
public class HttpsHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hostname != null && session != null;
    }
}
