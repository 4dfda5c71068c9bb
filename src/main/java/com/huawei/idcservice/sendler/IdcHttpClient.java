/*
 * Builds the HttpClient used for device connections. A client-certificate SSLSocketFactory is made
 * from the key store and trust store, HTTP/1.1, timeout and pool limits are set, and a
 * DefaultHttpClient is created over a fresh IdcConnectionManager pool. When the factory could be
 * built it replaces the pool's default https scheme; otherwise the client keeps the default one.
 * The key store password and CryptUtils keys are cleared once the client exists.
 */
package com.huawei.idcservice.sendler;

import android.content.Context;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.MakeSafeAisle;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HttpClient工具类
 *
 */
public class IdcHttpClient {
    /**
     * Holds the most recently created client; each call overwrites it.
     */
    private static HttpClient client;

    /**
     * 创建HttpClient
     */
    public static HttpClient createHttpClient(Context c) {
        HttpParams params = new BasicHttpParams();

        String keyStoreFileName = GlobalConstant.KEY_STORE_NAME;
        String keyStorePwd = CryptUtils.getKeyStorePassword();
        // One password opens both the key store and the trust store.
        SSLSocketFactory socketFactory = MakeSafeAisle.createSocketFactory(c, keyStoreFileName, keyStorePwd, GlobalConstant.TRUST_STORE_NAME, keyStorePwd);

        if (socketFactory == null) {
            // Fall back to the default parameters and scheme registry.
            params = new BasicHttpParams();
        }
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        HttpProtocolParams.setUserAgent(params, "HttpComponents/1.1");
        HttpProtocolParams.setUseExpectContinue(params, true);
        // 4 * 60 * 1000 = 240000 ms, four minutes, used for waiting on a pooled connection,
        // connecting and reading.
        ConnManagerParams.setTimeout(params, 4 * 60 * 1000);
        HttpConnectionParams.setConnectionTimeout(params, 4 * 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 4 * 60 * 1000);

        // Caps the pool at 160 connections in total and 20 per route.
        ConnManagerParams.setMaxTotalConnections(params, 160);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        ConnManagerParams.setTimeout(params, 4 * 60 * 1000);
        HttpConnectionParams.setConnectionTimeout(params, 4 * 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 4 * 60 * 1000);

        // createConnectionManager starts shutting down the previous pool, so a client built by an
        // earlier call loses its connections.
        client = new DefaultHttpClient(IdcConnectionManager.createConnectionManager(params), params);

        if (null != socketFactory) {
            // Scheme lowercases its name, so this entry replaces the default https scheme and
            // https URLs then use the key-store factory.
            Scheme sh = new Scheme("HTTPS", socketFactory, 443);
            client.getConnectionManager().getSchemeRegistry().register(sh);
        }
        // The password is cleared only after the factory and client have been built.
        StringUtils.clear(keyStorePwd);
        StringUtils.clear(keyStorePwd);
        CryptUtils.clearKeys();
        return client;
    }
}
