/*
 * Runs GET and POST requests on a shared thread pool and returns each outcome as an Entity. get
 * and post submit doGet or doPost and return what AppFuture.get yields for that future. Each
 * worker opens a connection through the base class, and POST also writes a URL-encoded form body.
 * readResponse then connects, records status and message, and reads a 200 body as UTF-8 text.
 * Exceptions are logged instead of thrown.
 */
package com.huawei.idcservice.protocol.https2;

import com.huawei.idcservice.global.AppFuture;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

public class HttpsClientImpl
        extends HttpsClient {
    /**
     * One pool of 30 threads serves every get and post made through this client.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(30);

    HttpsClientImpl() {
    }

    @Override
    public Entity get(String url, ReqTag tag) {
        // Several callers' requests can run at once on pool threads, all reading and writing the
        // same headers and cookies maps.
        Callable<Entity> callable = () -> doGet(url, tag);
        Future<Entity> future = executor.submit(callable);
        AppFuture<Entity> appFuture = new AppFuture<>(future);
        return appFuture.get();
    }

    @Override
    public void addHeader(String key, String value) {
        // Null or empty keys and values are dropped silently; a repeated key replaces the earlier
        // value.
        if ((key == null) || (key.length() == 0) || (value == null) || (value.length() == 0)) {
            return;
        }
        headers.put(key, value);
    }

    @Override
    public void init() {
        Log.debug("", "new HttpsClientImpl object is created.");
    }

    private Entity doGet(String url, ReqTag tag) {
        // If openConnection throws, this reset entity (status Integer.MIN_VALUE, tag NULL) is
        // returned; a null connection instead reaches readResponse, which returns one carrying the
        // tag.
        Entity entity = new Entity().reset();
        HttpsURLConnection connection = null;
        try {
            connection = openConnection("GET", url);
            Entity response = readResponse(connection, false, tag);

            entity.copyFrom(response);
        } catch (Exception e) {
            Log.debug("", "getReq e: url = " + url + ", " + e.getMessage());
        }
        return entity;
    }

    @Override
    public Entity post(String url, Map<String, String> params, ReqTag tag) {
        if (params != null) {
            // The caller's map is changed: the login user name becomes a form key whose value is
            // the login credential. With null params nothing is added and the body is empty.
            params.put(MyApplication.getLoginUserName(), MyApplication.getLoginCredential());
        }
        Callable<Entity> callable = () -> doPost(url, params, tag);
        Future<Entity> future = executor.submit(callable);
        AppFuture<Entity> appFuture = new AppFuture<>(future);
        return appFuture.get();
    }

    private Entity doPost(String url, Map<String, String> params, ReqTag tag) {
        Entity entity = new Entity().reset();
        HttpsURLConnection connection = null;
        try {
            connection = openConnection("POST", url);
            // An empty URL gives a null connection here, and a failed body write also returns
            // early; both return the reset entity, whose tag stays NULL.
            if (connection == null) {
                return entity;
            }

            if (!writeRequest(connection, params)) {
                return entity;
            }

            Entity response = readResponse(connection, false, tag);
            entity.copyFrom(response);
        } catch (Exception e) {
            Log.debug("", "postReq e: url = " + url + ", " + e.getMessage());
        }
        return entity;
    }

    @Override
    public void addCookie(String key, String value) {
        // Unlike addHeader, null or empty names and values are stored; buildCookieHeader later
        // skips empty names and writes an empty value as the bare name.
        cookies.put(key, value);
    }

    private Entity readResponse(HttpsURLConnection connection, boolean isTestConn, ReqTag tag) {
        Entity entity = new Entity().reset();
        entity.setReqTag(tag);
        if (connection == null) {
            return entity;
        }

        try {
            connection.connect();

            int status = connection.getResponseCode();
            String msg = connection.getResponseMessage();

            entity.setStatus(status);
            entity.setResponseMessage(msg);

            if (status == HttpsURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();

                // A LOGIN response replaces the whole cookie map with the parsed Set-Cookie value;
                // if that header is missing, parseCookies returns an empty map and the cookies are
                // emptied.
                if (ReqTag.LOGIN.equals(tag)) {
                    String cookieStr = connection.getHeaderField("Set-Cookie");

                    cookies.clear();
                    cookies.putAll(parseCookies(cookieStr));
                }

                if (!isTestConn) {
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    entity.setResponseText(sb.toString());
                } else {
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    long maxSize = 512 * 1024L;
                    int size = bis.available();

                    if (size <= maxSize) {
                        bis.reset();
                        byte[] buffer = new byte[size];

                        if (bis.read(buffer) != -1) {
                            entity.setData(buffer);
                        }

                        entity.setResponseText("There is no text information, but there is binary data.");
                    } else {
                        entity.setResponseText("There is no text information, but there is binary data."
                                + "And the data is too long to save.");
                    }
                }
            }

            // Headers are cleared only after a read with no IOException, so they normally apply to
            // one request; after an IOException they stay for the next one.
            headers.clear();
        } catch (IOException e) {
            Log.debug("", "readResponse connection e: " + e.getMessage());
        } finally {
            connection.disconnect();
        }

        return entity;
    }

    private boolean writeRequest(HttpsURLConnection connection, Map<String, String> params) {
        if (connection == null) {
            return false;
        }

        // buildRequestBody writes keys and values URL encoded as UTF-8.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        BufferedWriter out = null;
        try {
            // connect runs before getOutputStream; the later connect in readResponse is ignored
            // because the connection is already open.
            connection.connect();
            out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));

            // 仅字符串参数
            out.write(buildRequestBody(params));
            out.flush();
        } catch (IOException e) {
            Log.debug("", "writeRequest e: " + e.getMessage());

            return false;
        } finally {
            // A failed close is only logged; the method still returns true and the response is
            // read.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.debug("", "writeRequest e (close stream) : " + e.getMessage());
                }
            }
        }

        return true;
    }

    private String buildRequestBody(Map<String, String> params) {
        if ((params == null) || (params.isEmpty())) {
            return "";
        }

        String reg = "&";

        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Example: {a="x y", b=null} gives "a=x+y&b=null", because URLEncoder turns a space
            // into '+' and String.valueOf turns null into the text null; the final '&' is stripped
            // below.
            buffer.append(encodeParam(entry.getKey())).append("=").append(encodeParam(entry.getValue())).append(reg);
        }

        String ret = buffer.toString();
        if (ret.endsWith(reg)) {
            ret = ret.substring(0, ret.lastIndexOf(reg));
        }

        return ret;
    }

    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    @Override
    protected int getConnectTimeout() {
        // 8 * 1000 = 8000 ms, used for both the connect and the read timeout.
        return 8 * 1000;
    }

    @Override
    protected int getReadTimeout() {
        return 8 * 1000;
    }
}
