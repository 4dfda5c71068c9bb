/*
 * Sends form-encoded POSTs and plain GETs through HttpURLConnection on a shared fixed thread pool,
 * either returning the result or handing it to a Callback. A request goes through doGet or doPost,
 * then openConnection, then (for POST) writeBody with encodeForm, then readResponse. The result is
 * an Entry that starts from reset(), so a failed request comes back with status Integer.MIN_VALUE
 * and an empty message and body. isSuccess accepts only status 200, which decides between
 * onSuccess and onFailure on the async paths. doGet and doPost log exceptions instead of throwing
 * them.
 */
package com.huawei.idcservice.protocol.http;

import android.text.TextUtils;

import com.huawei.idcservice.global.AppFuture;
import com.huawei.idcservice.util.Write;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * the real http request
 */
public class HttpClientImpl extends HttpClient implements HttpClient.Callback {

    private static final String POST = "POST";
    private static final String GET = "GET";

    /**
     * At most 30 requests run at once; postAsync and getAsync each take one pool thread and run
     * their request on it.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(30);

    private @interface RequestMethod {
    }

    /**
     * Package-private; the superclass constructor runs init() first, which only logs the creation.
     */
    HttpClientImpl() {
    }

    @Override
    public void init() {
        Write.logDebug("new HttpClientImpl object is created.");
    }

    /**
     * get request
     * @param url the request url
     * @return entry
     */
    public Entry get(final String url, final ReqTag tag) {


        // Submits doGet to the pool and returns whatever AppFuture.get yields for that Future, so
        // the caller receives the Entry rather than a handle; the raw Callable makes the Future
        // assignment unchecked.
        Callable callable = new Callable() {
            @Override
            public Object call() {
                return execute();
            }

            public Entry execute() {
                return doGet(url, tag);
            }
        };
        Future<Entry> future = executor.submit(callable);

        return new AppFuture<Entry>(future).get();
    }

    /**
     * post request
     * @param url the request url
     * @param params the Collections of the parameter
     * @return entry
     */
    @Override
    public Entry post(final String url, final Map<String, String> params, final ReqTag tag) {
        // Same shape as get: doPost runs on a pool thread and its Entry is returned through
        // AppFuture.
        Callable callable = new Callable() {
            @Override
            public Object call() {
                return execute();
            }

            public Entry execute() {
                return doPost(url, params, tag);
            }
        };
        Future<Entry> future = executor.submit(callable);

        return new AppFuture<Entry>(future).get();
    }

    @Override
    public void postAsync(final String url, final Map<String, String> params, final ReqTag tag,  final Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The post runs directly on this pool thread, so each async call holds one pool
                // thread.
                Entry entry = doPost(url, params, tag);
                if(callback == null) {
                    return;
                }
                // A reset Entry from a failed or skipped request has status Integer.MIN_VALUE, so
                // it goes to onFailure.
                if(isSuccess(entry)) {
                    callback.onSuccess(entry);
                } else {
                    callback.onFailure(entry);
                }
            }
        };
        executor.submit(runnable);
    }

    /**
     * Returns at once; the GET runs on the pool and its result goes to the callback, which may be
     * null.
     */
    public void getAsync(final String url, final ReqTag tag, final Callback callback) {
        executor.submit(new GetAsyncRunnable(url, tag, callback));
    }

    /**
     * Named form of the anonymous runnable in postAsync; it holds url, tag and callback so that
     * run() can use them later on a pool thread.
     */
    private class GetAsyncRunnable implements Runnable {
        String url;
        ReqTag tag;
        HttpClient.Callback callback;

        GetAsyncRunnable(String url, ReqTag tag, HttpClient.Callback callback) {
            this.url = url;
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        public void run() {
            final Entry entry = HttpClientImpl.this.doGet(this.url, this.tag);
            if (this.callback == null) {
                return;
            }
            if (HttpClientImpl.this.isSuccess(entry)) {
                this.callback.onSuccess(entry);
            }
            else {
                this.callback.onFailure(entry);
            }
        }
    }

    private Entry doGet(String url, ReqTag tag) {
        // Starting from a reset Entry means an exception leaves status Integer.MIN_VALUE, which
        // isSuccess reports as failure.
        Entry wrapper = new Entry().reset();
        try {
            HttpURLConnection connection = openConnection(GET, url);
            // For an empty url, openConnection returns null and readResponse returns a reset
            // Entry, so the tag is still set on a result with status Integer.MIN_VALUE.
            wrapper.copyFrom(readResponse(connection));
            wrapper.setTag(tag);
        }catch (Exception e) {
            Write.logDebug("getReq error: url = " + url + ", " + e.getMessage());
        }
        return wrapper;
    }

    private Entry doPost(String url, Map<String, String> params, ReqTag tag) {
        Entry wrapper = new Entry().reset();
        try {
            HttpURLConnection connection = openConnection(POST, url);
            // Checked here because openConnection returns null for an empty url.
            if(connection == null) {
                return wrapper;
            }
            //first write the body stream in the connection
            if (writeBody(connection, params)) {
                // Reached only when writeBody sent the form; with null or empty params or a write
                // error, the reset Entry is returned without a tag.
                wrapper.copyFrom(readResponse(connection));
                wrapper.setTag(tag);
            }
        }catch (Exception e) {
            Write.logDebug("postReq error: url = " + url + ", " + e.getMessage());
        }
        return wrapper;
    }

    private HttpURLConnection openConnection(@RequestMethod String method, String url) throws IOException {
        // valid the url
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Both timeouts are 8000 ms, so a stalled connect or read ends in an IOException that the
        // caller logs.
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);

        //the post request
        if (POST.equals(method)) {
            // Output must be enabled before writeBody asks for the output stream; caching is off
            // so each POST goes to the server.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
        }
        return connection;
    }

    /**
     * The connection is disconnected in finally, so it cannot be reused after this call.
     */
    private Entry readResponse(HttpURLConnection connection) {
        Entry wrapper = new Entry().reset();
        if(connection == null) {
            return wrapper;
        }
        try {
            // For a POST, writeBody has already connected; connect() on a connected
            // HttpURLConnection does nothing, so this one call serves both GET and POST.
            connection.connect();

            final int statusCode = connection.getResponseCode();
            final String message = connection.getResponseMessage();
            wrapper.setStatusCode(statusCode);
            wrapper.setMessage(message);

            // The body is read only for 200; other codes keep their status and message with an
            // empty body.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                //get the input stream
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(stream, "utf-8"));
                String current;
                StringBuilder builder = new StringBuilder();
                // readLine drops line breaks, so a body with the lines "a" and "b" is stored as
                // "ab".
                while ((current = reader.readLine()) != null) {
                    builder.append(current);
                }
                wrapper.setBody(builder.toString());
            }
        } catch (IOException e) {
            // An IOException after the status was read leaves that status and message in the Entry
            // but an empty body.
            Write.logDebug("readResponse connection error: " + e.getMessage());
        }finally {
            connection.disconnect();
        }
        return wrapper;
    }


    private boolean writeBody(HttpURLConnection connection, Map<String, String> params) {
        // A false result makes doPost skip the request, so a POST with no parameters is never
        // sent.
        if (connection == null || params == null || params.isEmpty()) {
            return false;
        }

        // form-encoded request body
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // write the body to the stream
        BufferedWriter writer = null;
        try {
            // The Content-Type header is set before this point because request properties can only
            // be set before connect(); connect() in turn comes before getOutputStream.
            connection.connect();
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(encodeForm(params));
            writer.flush();
        } catch (IOException e) {
            Write.logDebug("writeRequest error: " + e.getMessage());
            return false;
        } finally {
            //close the stream
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Write.logDebug("writeRequest error (close stream) : " + e.getMessage());
                }
            }
        }
        return true;
    }

    private String encodeForm(Map<String, String> params) {
        if(params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();

        Set<Map.Entry<String, String>> entries = params.entrySet();
        for(Map.Entry<String, String> i: entries) {
            // Keys and values are URL-encoded as UTF-8, e.g. {a=1, b=2} becomes
            // "a=1&b=2&".
            builder.append(encodeValue(i.getKey())).append("=").append(encodeValue(i.getValue())).append("&");
        }
        String form = builder.toString();
        // Removes the single trailing separator that the loop adds after every pair.
        if (form.endsWith("&")) {
            form = form.substring(0, form.lastIndexOf("&"));
        }
        return form;
    }

    private static String encodeValue(String value) {
        // String.valueOf turns a null key or value into the text "null"; UTF-8 encoding then turns
        // a space into "+" and "&" into "%26", so values do not split pairs.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Only 200 counts; a 201 or 204 response also goes to onFailure.
     */
    final boolean isSuccess(Entry wrapper) {
        return wrapper != null && wrapper.getStatusCode() == HttpURLConnection.HTTP_OK;
    }

    /**
     * Empty implementations of HttpClient.Callback; the async paths call the caller's callback,
     * not these.
     */
    @Override
    public void onSuccess(Entry body) {

    }

    @Override
    public void onFailure(Entry error) {

    }
}
