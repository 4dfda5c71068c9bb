/*
 * Opens HTTPS connections that trust only the certificates read from three configured files and
 * that carry the shared cookie and header state. openConnection builds a TLS socket factory and
 * sets the method and timeouts. It then adds the Cookie header from cookies, a CSRF token from the
 * login credential, and every entry of headers. Subclasses supply the timeouts and init, and they
 * fill and clear the two maps between requests; parseCookies turns a Set-Cookie value into map
 * entries.
 */
package com.huawei.idcservice.protocol.https2;

import android.text.TextUtils;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public abstract class HttpsClient
        implements IHttpsClient {
    Map<String, String> headers = new HashMap<>();
    /**
     * Sent as one Cookie header; openConnection puts OptSource=1 here on every call, so that entry
     * comes back even after a login response has replaced the map.
     */
    Map<String, String> cookies = new HashMap<>();

    private HostnameVerifier hostnameVerifier = new HttpsHostnameVerifier();

    /**
     * init is abstract, so the subclass override runs here before that subclass's own fields are
     * initialised; it must not depend on them.
     */
    HttpsClient() {
        init();
    }

    private SSLContext createSslContext(String[] certificate)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, CertificateException {
        if (certificate == null || certificate.length == 0) {
            return null;
        }
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        List<Certificate> certificates = new ArrayList<>();
        for (String path : certificate) {
            if (path == null) {
                continue;
            }
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            Certificate cert = certificateFactory.generateCertificate(in);
            certificates.add(cert);
            in.close();
        }

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is presented; server chains are
        // judged by HttpsX509TrustManager against the loaded certificates.
        sslContext.init(null, new TrustManager[] { new HttpsX509TrustManager(certificates) }, new SecureRandom());

        return sslContext;
    }

    private SSLSocketFactory createSslSocketFactory() {
        String[] certs = new String[] { GlobalConstant.ups5000EquipmentCa20190701Path,
                GlobalConstant.ups5000NetworkEnergyCa20190701Path, GlobalConstant.ups5000ServerCert20190701Path };

        SSLSocketFactory ssf;
        try {
            SSLContext sslContext = createSslContext(certs);
            ssf = sslContext.getSocketFactory();
        } catch (Exception e) {
            // Any failure, such as a missing file or an unparsable certificate, yields null, and
            // openConnection then keeps the connection's default socket factory.
            Log.debug("", "getSSLSocketFactory() e: " + e.getMessage());
            ssf = null;
        }

        return ssf;
    }

    HttpsURLConnection openConnection(String method, String url)
            throws IOException {
        if ((url == null) || (url.length() == 0)) {
            return null;
        }
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

        // 将自定义的SocketFactory添加到connection中
        SSLSocketFactory ssf = createSslSocketFactory();
        // The certificate files are read again for every connection opened.
        if (ssf != null) {
            connection.setSSLSocketFactory(ssf);
        }

        connection.setRequestMethod(method);
        connection.setConnectTimeout(getConnectTimeout());
        connection.setReadTimeout(getReadTimeout());

        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Post 请求不能使用缓存
            connection.setUseCaches(false);
        }

        connection.setHostnameVerifier(hostnameVerifier);

        cookies.put("OptSource", "1");
        connection.setRequestProperty("Cookie", buildCookieHeader(cookies));

        if (!TextUtils.isEmpty(MyApplication.getLoginCredential())) {
            connection.setRequestProperty("x-csrf-token", MyApplication.getLoginCredential());
        }

        // Custom headers are applied last, so a Cookie or x-csrf-token entry here replaces the
        // value set above.
        if (!headers.isEmpty()) {
            for (Map.Entry<String, String> mapEntry : headers.entrySet()) {
                connection.setRequestProperty(mapEntry.getKey(), mapEntry.getValue());
            }
        }

        return connection;
    }

    /**
     * Example: "SID=ab; Path=/; HttpOnly" gives SID→ab, " Path"→"/" and " HttpOnly"→"", with each
     * key keeping its leading space. The split limit of 2 keeps any further '=' inside the value,
     * and LinkedHashMap keeps the header's order.
     */
    Map<String, String> parseCookies(String cookies) {
        Map<String, String> map = new LinkedHashMap<>(0);
        if ((cookies == null) || (cookies.length() == 0)) {
            return map;
        }
        String[] splits = cookies.split(";");

        for (String split : splits) {
            if ((split == null) || (split.length() == 0)) {

                continue;
            }
            if (split.contains("=")) {
                String[] kv = split.split("=", 2);
                map.put(kv[0], kv[1]);
            } else {
                map.put(split, "");
            }
        }

        return map;
    }

    /**
     * Writes key=value; for each entry, or just key; when the value is null or empty, and skips
     * null or empty keys. For example, {OptSource=1, x=} becomes "OptSource=1;x;" in the map's
     * iteration order, trailing ';' included.
     */
    private String buildCookieHeader(Map<String, String> cookies) {
        if ((cookies == null) || (cookies.isEmpty())) {
            return "";
        }
        Set<Map.Entry<String, String>> entries = cookies.entrySet();

        StringBuilder buffer = new StringBuilder();
        String k;
        String v;
        for (Map.Entry<String, String> entry : entries) {
            k = entry.getKey();
            v = entry.getValue();
            if ((k == null) || (k.length() == 0)) {
                continue;
            }
            buffer.append(k);
            if ((v == null) || (v.length() == 0)) {
                buffer.append(";");
                continue;
            }
            buffer.append("=").append(v).append(";");
        }

        return buffer.toString();
    }

    protected abstract int getConnectTimeout();

    protected abstract int getReadTimeout();

    public abstract void init();
}
