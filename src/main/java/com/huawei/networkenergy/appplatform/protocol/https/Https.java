/*
 * Wraps an OkHttp client to send synchronous and asynchronous GET and POST requests to one HTTPS
 * server, including multipart file sends with progress reports and saving a response body into a
 * local file. setServerIp fixes the base address that composeUrl puts in front of every command.
 * init must run before any request, because every request path copies mHttpClient through
 * updateRequestParams, which adds a per-request timeout and headers. parseCertificate builds the
 * TLS context from a trusted store and an optional client store, and installs the hostname
 * verifier. State shared across calls lives on the instance: a per-host cookie map, global headers
 * added to every request, and the upload progress and retry counters that ProgressRequestBody
 * updates and postAsync resets. Results come back as a returned HttpsResponse, a saved byte count,
 * or through the delegate's onSuccess, onError and onProgress callbacks.
 */
package com.huawei.networkenergy.appplatform.protocol.https;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * implement of http or https protocol interface
 *
 */
@SuppressWarnings({"squid:S888", "squid:S2160", "squid:S2226", "squid:S1319", "squid:CallToDeprecatedMethod",
        "squid:S2093", "squid:S3516", "squid:S2095", "squid:S3552"})
public class Https {

    // certificate type
    public interface CertificateType {
        /**
         * certificate type: cer
         */
        int CERTIFICATE_TYPE_CER = 0;

        /**
         * certificate type: bks
         */
        int CERTIFICATE_TYPE_BKS = 1;

        /**
         * certificate type: PKCS12
         */
        int CERTIFICATE_TYPE_PKCS12 = 2;
    }

    /**
     * hostname verify delegate
     */
    public interface HostnameSelfVerifier {
        /**
         * implement self verify hostname interface
         *
         * @param hostname hostname of server cert
         * @param session SSLSession
         * @return result. true: pass; false: failed
         */
        boolean verifyHostname(String hostname, SSLSession session);
    }

    /**
     * certificate info delegate
     */
    public static class CertificateParams {
        /**
         * Streams the store is filled from. For the BKS and PKCS12 types only the first element is
         * read, as a whole keystore. For any other type every element is parsed as one X.509
         * certificate.
         */
        private List<InputStream> mCertificateList;

        /**
         * Passed to KeyStore.load for every type, including the CER case where the store starts
         * empty.
         */
        private String mKeystorePwd;

        /**
         * Read only when this object is the client certificate, where it unlocks the private key
         * in KeyManagerFactory.init.
         */
        private String mKeyPairPwd;

        /**
         * One of the CertificateType constants. Any value other than BKS or PKCS12 takes the
         * per-certificate branch of loadKeyStore.
         */
        private int mCertificateType;

        /**
         * Keeps the caller's list by reference, so its streams are read later, when init runs.
         * Both passwords start at built-in defaults that the setters replace.
         */
        public CertificateParams(int certificateType, List<InputStream> list) {
            this.mCertificateType = certificateType;
            mCertificateList = list;
            mKeystorePwd = "KEYSTORE_PASSWORD";
            mKeyPairPwd = "";
        }

        /**
         * Returns the same list reference the object holds, not a copy.
         */
        public List<InputStream> getCertificateList() {
            return mCertificateList;
        }

        public int getCertificateType() {
            return mCertificateType;
        }

        public String getKeyPairPwd() {
            return mKeyPairPwd;
        }

        public String getKeystorePwd() {
            return mKeystorePwd;
        }

        public void setCertificateType(int certificateType) {
            this.mCertificateType = certificateType;
        }

        public void setKeyPairPwd(String keyPairPwd) {
            this.mKeyPairPwd = keyPairPwd;
        }

        /**
         * Must be called before init, because loadKeyStore reads the password at the moment the
         * store is loaded.
         */
        public void setKeystorePwd(String keystorePwd) {
            this.mKeystorePwd = keystorePwd;
        }
    }

    /**
     * request info delegate
     */
    public static class RequestParams {
        /**
         * header list
         */
        private Map<String, String> mHeader = null;

        /**
         * upload file list
         */
        private Map<String, String> mFileList = null;

        /**
         * http request timeout. unit: ms
         */
        private int mTimeout;

        /**
         * A non-empty map switches getAsync to saving the response into the first mapped path,
         * postAsync to a multipart file send, and exportFile to a synchronous save.
         */
        public Map<String, String> getFileList() {
            return mFileList;
        }

        /**
         * Added per request by updateRequestParams, after the instance-wide headers from
         * setHeader. Request.Builder.addHeader appends, so a name present in both maps is sent
         * twice.
         */
        public Map<String, String> getHeader() {
            return mHeader;
        }

        public int getTimeout() {
            return mTimeout;
        }

        /**
         * Values are file paths. In multipart sends the keys become the form field names of the
         * file parts.
         */
        public void setFileList(Map<String, String> fileList) {
            this.mFileList = fileList;
        }

        public void setHeader(Map<String, String> header) {
            this.mHeader = header;
        }

        /**
         * Zero keeps the client's read and write timeouts. Any other value replaces both, in
         * milliseconds, for that one request only.
         */
        public void setTimeout(int timeout) {
            this.mTimeout = timeout;
        }
    }

    /**
     * connection timeout
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 600000;

    /**
     * key store type : bks
     */
    private static final String BKS_KEY_STORE_TYPE = "bks";

    /**
     * key store type : p12
     */
    private static final String PKCS12_KEY_STORE_TYPE = "PKCS12";

    // Copy buffer size in saveFile, 8192 bytes, so each read, write and flush moves at most that
    // many bytes.
    private static final int WRITE_FILE_SIZE_ONCE = 1024 * 8;

    /**
     * port
     */
    private static final int DEFAULT_PORT = 443;

    // Null until init runs. A second init rebuilds it from its own builder, so earlier settings
    // carry over.
    private OkHttpClient mHttpClient = null;

    // Keyed by host. Each saveFromResponse replaces the whole list for that host, which is why
    // setCookie reloads the existing cookies and writes them back together with the new one.
    private Map<String, List<Cookie>> mCookieStore = new HashMap<>();

    // Filled by setHeader and added to every request before the per-request headers. Setting the
    // same field again overwrites its earlier value in this map.
    private Map<String, String> mHeaderList = new HashMap<>();

    /**
     * http server info
     */
    private String mServerIp = "";

    /**
     * http upload file progress percentage
     */
    private int mProgress = 0;

    /**
     * http upload file retry count
     */
    private int mRetryTimes = 0;

    /**
     * hostname verify cb
     */
    private HostnameSelfVerifier mHostnameVerifier = null;

    /**
     * Class construction method
     */
    public Https() {
    }

    /**
     * add params to upload or import file
     *
     * @param builder upload info body builder
     * @param params form value map
     * @param fileList file map
     * @param delegate progress callback
     */
    private int addBuilderParams(MultipartBody.Builder builder, Map<String, String> params,
                                 Map<String, String> fileList, HttpsResponseDelegate delegate) {
        // Fails before any part is added when no file is given, so this path never builds a body
        // without a file part.
        if (fileList == null || fileList.size() == 0) {
            return ErrCode.HTTPS_FILE_LIST_EMPTY;
        }

        // Each path is checked as the loop reaches it. A missing file returns at once and leaves
        // earlier parts in the builder, but downloadFile drops the builder on any non-zero code.
        for (Map.Entry<String, String> item : fileList.entrySet()) {
            File file = new File(item.getValue());
            if (!file.exists()) {
                return ErrCode.HTTPS_FILE_NOT_EXIST;
            }
            MediaType mediaType = MediaType.parse("multipart/form-data");
            // Wraps the file in ProgressRequestBody, so bytes written to the connection feed
            // delegate.onProgress. The length is read from the file when OkHttp asks for it.
            ProgressRequestBody fileBody = new ProgressRequestBody(file, mediaType, delegate);
            // The part's filename goes through getValueEncoded, so a name with a control character
            // or a character at or above 127 is sent URL-encoded, while a plain ASCII name is sent
            // unchanged.
            builder.addFormDataPart(item.getKey(), getValueEncoded(file.getName()), fileBody);
        }

        // Form fields are optional on this path. A null map still returns success, with file parts
        // only.
        if (params == null) {
            return 0;
        }

        for (Map.Entry<String, String> item : params.entrySet()) {
            builder.addFormDataPart(item.getKey(), item.getValue());
        }

        return 0;
    }

    /**
     * add params to upload or import file
     *
     * @param builder upload info body builder
     * @param params form value map
     */
    private void addFormParams(FormBody.Builder builder, Map<String, String> params) {
        // A null map leaves the form empty, so post and postAsync still send a request, just with
        // no fields.
        if (params == null) {
            Log.e("", "form params is empty");
            return;
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty string, so the key stays present in the form.
            String formValue = (entry.getValue() == null) ? "" : (entry.getValue());
            builder.add(entry.getKey(), formValue);
        }
    }

    /**
     * add headers to per request
     *
     * @param builder upload headers builder
     * @param headers header list
     */
    private void addHeader(Request.Builder builder, Map<String, String> headers) {
        // Null is accepted for both the global and the per-request maps and adds nothing.
        if (headers == null) {
            Log.i("", "header list is empty");
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    // Tolerates null because the finally blocks may run before the body was ever fetched.
    private void closeResponseBody(ResponseBody responseBody) {
        if (responseBody != null) {
            responseBody.close();
        }
    }

    /**
     * compose a complete url of server
     *
     * @param cmd request part command
     * @param param query param
     * @return complete url of server
     */
    private String composeUrl(String cmd, Map<String, String> param) {
        // A null or empty cmd leaves the bare server address. Otherwise the command follows a
        // slash, so cmd "status" gives the server address plus "/status".
        String url = mServerIp;
        if (!isEmpty(cmd)) {
            url = mServerIp + "/" + cmd;
        }

        if (param == null || param.size() == 0) {
            return url;
        }

        // Pairs are appended as key=value& in the map's iteration order, exactly as given, and the
        // last character is then cut off to drop the trailing ampersand. Example: a map iterated
        // as a=1, b=2 yields "?a=1&b=2".
        String queryString = url + "?";
        for (Map.Entry<String, String> item : param.entrySet()) {
            queryString += item.getKey() + "=" + item.getValue() + "&";
        }

        return queryString.substring(0, queryString.length() - 1);
    }

    /**
     * upload file async
     *
     * @param cmd request cmd part command
     * @param formField list of key-value in form
     * @param requestParam list of per request info
     * @param callback http(s) response callback
     */
    private void downloadFile(String cmd, Map<String, String> formField, RequestParams requestParam,
                              final HttpsResponseDelegate callback) {
        // The URL carries no query string here. Form fields and files travel in the multipart body
        // instead.
        String url = composeUrl(cmd, null);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // requestParam must be non-null, since its file list is read directly. postAsync reaches
        // this method only after isTransFile found a non-empty list.
        int ret = addBuilderParams(builder, formField, requestParam.getFileList(), callback);
        if (ret != 0) {
            Log.e("", "add params error. code: " + ret);
            // The builder's error code is reported with status 0, as no request was made.
            callback.onError(ret, 0);
            return;
        }

        MultipartBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        // Global headers go first. updateRequestParams then adds the per-request headers and
        // returns the client copy that carries this request's timeout.
        addHeader(requestBuilder, mHeaderList);
        OkHttpClient client = updateRequestParams(requestParam, requestBuilder);
        // sendRequest reports the outcome through the same delegate that already received progress
        // from the file parts.
        sendRequest(client, requestBuilder.post(requestBody).url(url).build(), callback);
    }

    /**
     * get encoded string
     *
     * @param value raw string which need escape
     */
    private String getValueEncoded(String value) {
        String result;

        // A null filename becomes an empty string instead of failing the part.
        if (value == null) {
            return "";
        }

        try {
            // line feeds are dropped
            result = value.replace("\n", "");
            // The scan runs after line feeds are removed. The first character that is a control
            // code other than tab, or is at or above 127, triggers encoding of the whole string
            // and ends the scan. Example: "report.txt" comes back unchanged, while a name
            // containing a carriage return is URL-encoded in full.
            int length = result.length();
            for (int i = 0; i < length; ++i) {
                char c = result.charAt(i);
                if ((c <= 31 && c != 9) || (c >= 127)) {
                    // Once triggered, URLEncoder also turns spaces into plus signs and escapes
                    // every reserved character in the string, not only the one that caused the
                    // encoding.
                    result = URLEncoder.encode(result, "UTF-8");
                    break;
                }
            }
        } catch (Exception e) {
            // if error occurs, need return original value
            return value;
        }

        return result;
    }

    // check whether string is empty
    private boolean isEmpty(String str) {
        return (str == null) || str.isEmpty();
    }

    // True only when a non-null RequestParams carries a non-empty file list. This is the switch
    // between plain requests and file transfers in getAsync, postAsync and exportFile.
    private boolean isTransFile(RequestParams requestParam) {
        if (requestParam == null) {
            return false;
        }

        return requestParam.getFileList() != null && requestParam.getFileList().size() != 0;
    }

    /**
     * load key store
     *
     * @param certificateFactory certificate factory
     * @param keyStore key store
     * @param certificateParams certificate info
     * @param filePrefix file name prefix
     * @return void
     */
    private void loadKeyStore(CertificateFactory certificateFactory, KeyStore keyStore,
                              CertificateParams certificateParams, String filePrefix) {
        // Errors are logged and swallowed. The caller gets no error code from this step and
        // continues with the store in whatever state load left it.
        try {
            // BKS and PKCS12 inputs are complete keystores, so only the first stream is read and
            // any others are ignored.
            if (CertificateType.CERTIFICATE_TYPE_PKCS12 == certificateParams.getCertificateType()
                    || CertificateType.CERTIFICATE_TYPE_BKS == certificateParams.getCertificateType()) {
                InputStream stream = certificateParams.getCertificateList().get(0);
                keyStore.load(stream, certificateParams.getKeystorePwd().toCharArray());
            } else {
                // Loading with a null stream creates an empty store, which the loop then fills.
                keyStore.load(null, certificateParams.getKeystorePwd().toCharArray());
                for (int i = 0; i < certificateParams.getCertificateList().size(); i++) {
                    InputStream stream = certificateParams.getCertificateList().get(i);
                    Certificate certificate = certificateFactory.generateCertificate(stream);
                    // Each alias is the prefix plus the list index, for example trust0 and trust1,
                    // so entries from one list never share an alias.
                    keyStore.setCertificateEntry(filePrefix + i, certificate);
                }
            }
        } catch (Exception e) {
            Log.e("", "load key store exception. type: " + certificateParams.getCertificateType() + ":" + e.getMessage());
        }
    }

    /**
     * parse certificate info
     *
     * @param clientCert client certificate info
     * @param builder builder of http client
     * @param trustedCert trusted certificate info
     * @return build result. 0: success; other: failed
     */
    private int parseCertificate(OkHttpClient.Builder builder, CertificateParams clientCert, CertificateParams trustedCert) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // The trusted store is created with the BKS type for every certificate type. Only the
            // way it is filled differs in loadKeyStore.
            KeyStore trustedKeyStore = KeyStore.getInstance(BKS_KEY_STORE_TYPE);
            loadKeyStore(certificateFactory, trustedKeyStore, trustedCert, "trust");

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // CertificateTrustManager decides server trust from this store. The same instance goes
            // into the SSLContext and, below, into the OkHttp builder, which takes the trust
            // manager alongside the socket factory.
            CertificateTrustManager certTrustManager = new CertificateTrustManager(trustedKeyStore);
            TrustManager[] trustManagers = new TrustManager[]{certTrustManager};

            // With no client credentials only the server is checked. With them, the client store
            // supplies a key to present during the handshake.
            if (clientCert == null) {
                sslContext.init(null, trustManagers, new SecureRandom());
            } else {
                // The client store is created as PKCS12. Its contents come from clientCert and
                // follow the same type rules as the trusted store.
                KeyStore keyStore = KeyStore.getInstance(PKCS12_KEY_STORE_TYPE);

                loadKeyStore(certificateFactory, keyStore, clientCert, "cer");

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The key-pair password unlocks the private keys. The keystore password was
                // already used to open the store.
                keyManagerFactory.init(keyStore, clientCert.getKeyPairPwd().toCharArray());

                sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, new SecureRandom());
            }

            builder.sslSocketFactory(sslContext.getSocketFactory(), certTrustManager);
            // Hostname checking is handed to TrustAllHostnameVerifier, which defers to any
            // verifier registered through registerHostnameVerifier.
            builder.hostnameVerifier(new TrustAllHostnameVerifier());
            return 0;
        } catch (Exception e) {
            // Every failure in the chain maps to one error code. The builder only changes after
            // the context is built, so a failure leaves it without new TLS settings from this
            // call.
            Log.e("", e.getMessage());
            return ErrCode.HTTPS_LOAD_CERT_ERROR;
        }

    }

    /**
     * upload file sync
     *
     * @param cmd request cmd part command
     * @param filePath the path where file will be saved
     * @param requestParam list of per request info
     * @return save file size
     */
    private long uploadFile(String cmd, String filePath, RequestParams requestParam) {
        // Sends a GET to the command with no query and streams a successful body into filePath. A
        // non-2xx status or any exception returns 0, so 0 can mean either an empty file or a
        // failure.
        try {
            String url = composeUrl(cmd, null);
            Request.Builder requestBuilder = new Request.Builder();
            addHeader(requestBuilder, mHeaderList);
            OkHttpClient client = updateRequestParams(requestParam, requestBuilder);
            Request request = requestBuilder.url(url).build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // saveFile closes the body, input and output itself.
                return saveFile(response, filePath);
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

        return 0;
    }

    /**
     * upload file async
     *
     * @param cmd request cmd part command
     * @param filePath the path where file will be saved
     * @param requestParam list of per request info
     * @param callback http(s) response callback
     */
    @SuppressWarnings({"squid:S1141", "squid:S3776"})
    private void uploadFile(String cmd, String filePath, RequestParams requestParam,
                            final HttpsResponseDelegate callback) {
        // The same GET as the synchronous form, but queued on OkHttp's dispatcher, so the
        // callbacks run on its worker thread.
        String url = composeUrl(cmd, null);
        Request.Builder requestBuilder = new Request.Builder();
        addHeader(requestBuilder, mHeaderList);
        OkHttpClient client = updateRequestParams(requestParam, requestBuilder);
        client.newCall(requestBuilder.url(url).build()).enqueue(new Callback() {
            @Override
            @SuppressWarnings({"squid:CommentedOutCodeLine", "squid:S00112", "eclipse:resource"})
            public void onFailure(Call call, IOException e) {
                Log.e("", e.getMessage());

                // response not build, need error callback
                callback.onError(ErrCode.HTTPS_REQUEST_NOT_BE_SEND, -1);
            }

            @Override
            @SuppressWarnings("eclipse:resource")
            public void onResponse(Call call, Response response) {
                try {
                    // check request is cancel
                    if (call.isCanceled()) {
                        Log.e("", "upload request is canceled");
                        callback.onError(ErrCode.HTTPS_REQUEST_CANCELED, response.code());
                        return;
                    }

                    // check response fail
                    if (!response.isSuccessful()) {
                        Log.e("", "download fail. " + response.code() + ":" + response.message());
                        callback.onError(ErrCode.HTTPS_UPLOAD_FAIL, response.code());
                        return;
                    }

                    // save file
                    int result = saveFile(response, filePath, callback);
                    if (result != 0) {
                        Log.e("", "save file error. " + result + ":" + response.code());
                        callback.onError(result, response.code());
                        return;
                    }

                    // all ok, return result
                    HttpsResponse httpsResponse = new HttpsResponse();
                    httpsResponse.setResponse(response);
                    callback.onSuccess(httpsResponse);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    callback.onError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, -1);
                }
            }
        });
    }

    /**
     * update request info to client
     *
     * @param requestParam request info
     * @param builder builder of request
     * @return client to use for the request
     */
    private OkHttpClient updateRequestParams(RequestParams requestParam, Request.Builder builder) {
        // Null means no per-request settings: the shared client is returned unchanged and no extra
        // headers are added.
        if (requestParam == null) {
            return mHttpClient;
        }

        // newBuilder shares the connection pool and dispatcher with mHttpClient, so the
        // per-request copy leaves the shared client's timeouts untouched.
        OkHttpClient.Builder builderTmp = mHttpClient.newBuilder();

        // Example: mTimeout 5000 sets read and write timeouts to five seconds. The connect timeout
        // keeps the client's value.
        if (requestParam.mTimeout != 0) {
            builderTmp.readTimeout(requestParam.mTimeout, TimeUnit.MILLISECONDS);
            builderTmp.writeTimeout(requestParam.mTimeout, TimeUnit.MILLISECONDS);
        }

        // As a side effect, adds the per-request headers to the caller's request builder, after
        // the global ones the caller already added.
        addHeader(builder, requestParam.mHeader);
        return builderTmp.build();
    }

    /**
     * save response to file
     *
     * @param response http response
     * @param saveFilePath the path where file will be saved
     * @param callback http(s) response callback
     * @return 0: success; other: error code
     */
    @SuppressWarnings({"squid:S1141", "eclipse:resource"})
    private int saveFile(Response response, String saveFilePath, HttpsResponseDelegate callback) throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        long total = 0;
        ResponseBody responseBody = null;
        int result = 0;
        try {
            responseBody = response.body();
            // contentLength is -1 when the server sends no length, which turns off the progress
            // reports below.
            long contentLen = responseBody.contentLength();

            inputStream = new BufferedInputStream(responseBody.byteStream());

            // Opening the output creates the file at the given path, or truncates it if it exists.
            outputStream = new FileOutputStream(saveFilePath);
            byte[] buf = new byte[WRITE_FILE_SIZE_ONCE];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                // Flushing after each chunk keeps the file on disk current as bytes arrive.
                outputStream.flush();

                total += len;
                // progress is only known when the server sends a length
                if (contentLen > 0) {
                    // Example: 4096 of 16384 bytes gives 25. Multiplying before dividing keeps
                    // integer precision, and the long product avoids overflow for large files.
                    int progress = (int) (total * 100 / contentLen);
                    callback.onProgress(progress);
                }
            }
            // The return inside try still runs the finally block, which closes the body, the input
            // and the output in that order.
            return result;
        } catch (Exception e) {
            Log.e("", e.getMessage());
            // A read or write error becomes an error code, but the file may already hold a partial
            // copy.
            result = ErrCode.HTTPS_WRITE_FILE_EXCEPTION;
        } finally {
            // An IOException thrown by a close here propagates to the caller and replaces the
            // result. The async uploadFile then reports it as a parse exception.
            closeResponseBody(responseBody);
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }

        }

        return result;
    }

    /**
     * save response to file
     *
     * @param response http response
     * @param saveFilePath the path where file will be saved
     * @return save file size
     */
    @SuppressWarnings({"squid:S1141", "eclipse:resource"})
    private long saveFile(Response response, String saveFilePath) throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        long total = 0;
        ResponseBody responseBody = null;
        try {
            responseBody = response.body();

            // Same copy as the callback version, but with no progress reports and returning the
            // byte count instead of a code.
            inputStream = new BufferedInputStream(responseBody.byteStream());
            outputStream = new FileOutputStream(saveFilePath);

            byte[] buf = new byte[WRITE_FILE_SIZE_ONCE];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                outputStream.flush();

                total += len;
            }
            return total;
        } catch (Exception e) {
            // After an exception the bytes copied so far are still returned, so the count can be
            // partial rather than 0.
            Log.e("", e.getMessage());
        } finally {
            closeResponseBody(responseBody);
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }

        }

        return total;
    }

    /**
     * send request and wait response
     *
     * @param request request info
     * @param callback http(s) response callback
     */
    @SuppressWarnings({"squid:S1141", "squid:S00112", "eclipse:resource"})
    private void sendRequest(OkHttpClient client, final Request request, final HttpsResponseDelegate callback) {
        // Shared last step for multipart sends. The call is queued on OkHttp's dispatcher and the
        // callbacks run on its worker thread, not the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", e.getMessage());

                // response not build, need error callback
                callback.onError(ErrCode.HTTPS_REQUEST_NOT_BE_SEND, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = null;
                try {
                    // http response fail
                    if (!response.isSuccessful()) {
                        Log.e("", "upload fail. " + response.code() + ":" + response.message());

                        // Any non-2xx status is reported as HTTPS_UPLOAD_FAIL together with that
                        // status.
                        callback.onError(ErrCode.HTTPS_UPLOAD_FAIL, response.code());
                        return;
                    }

                    // The reference lets finally close the body once onSuccess returns, so the
                    // delegate must read the response inside onSuccess.
                    responseBody = response.body();

                    HttpsResponse httpResponse = new HttpsResponse();
                    httpResponse.setResponse(response);
                    callback.onSuccess(httpResponse);
                } catch (Exception e) {
                    Log.e("", e.getMessage());

                    callback.onError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, -1);
                } finally {
                    closeResponseBody(responseBody);
                }
            }
        });
    }

    // Logs each request and its response at error level around chain.proceed, and passes the
    // response on unchanged.
    private class DebugInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.e("", request.toString());
            Response response = chain.proceed(request);

            Log.e("", response.toString());
            return response;
        }
    }

    // Streams a file into the multipart body and updates the outer mProgress and mRetryTimes after
    // each chunk. The counters belong to the Https instance, so concurrent file sends on one
    // instance share them.
    private class ProgressRequestBody extends RequestBody {

        private MediaType mediaType;

        private File file;

        private HttpsResponseDelegate delegate;

        public ProgressRequestBody(File file, MediaType mediaType,
                                   HttpsResponseDelegate delegate) {
            this.file = file;
            this.mediaType = mediaType;
            this.delegate = delegate;
        }

        // calculate progress percentage
        private void updateProgress(long readSum, long contentLen) {
            // starting over after progress was made counts as a retry
            if ((0 == readSum) && (mProgress != 0)) {
                // When writeTo starts again at zero after progress was made, the call counts a
                // retry and keeps the old percentage.
                Log.i("", "retry " + (++mRetryTimes));
                return;
            }

            // Example: 3 MB read of a 12 MB file gives 25. readSum counts the bytes before the
            // current chunk, because writeTo adds the chunk after this call, so the value lags one
            // chunk behind.
            int percentage = (int) (readSum * 100 / contentLen);
            // Only ever raises mProgress, so a restarted write never reports a lower percentage.
            if (mProgress <= percentage) {
                mProgress = percentage;
            }
        }

        @Override
        public long contentLength() {
            // Read from the file each time OkHttp asks, so the file must not change between the
            // length being sent and the body being written.
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public void writeTo(BufferedSink sink) throws FileNotFoundException {
            Source source = Okio.source(file);
            Buffer buffer = new Buffer();

            long readSum = 0;
            long readLenOnce = 0;
            long contentLen = contentLength();

            try {
                // Reads up to 8192 bytes into the buffer, then moves exactly those bytes to the
                // sink. The write drains the buffer, so each round starts with it empty.
                while ((readLenOnce = source.read(buffer, 8192)) != -1) {

                    sink.write(buffer, readLenOnce);
                    sink.flush();

                    updateProgress(readSum, contentLen);
                    readSum += readLenOnce;

                    // Reports the running percentage after every chunk, including repeats of the
                    // same value.
                    delegate.onProgress(mProgress);
                }
            } catch (Exception e) {
                Log.e("", e.getMessage());

                // Write errors are only logged until more than two retries have been counted.
                // After that the delegate also receives UPGRADE_PROTOCOL_ERR. The exception is not
                // rethrown.
                if (mRetryTimes > 2) {
                    delegate.onError(ErrCode.UPGRADE_PROTOCOL_ERR, 0);
                }
            }
        }

    }

    /**
     * accepts any non-null hostname unless a verifier is registered
     */
    private class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // A null hostname always fails. Otherwise mHostnameVerifier decides when set, and
            // since it is read at each handshake, a verifier registered later still takes effect.
            if (hostname == null) {
                return false;
            }

            // self config
            if (mHostnameVerifier == null) {
                return true;
            }

            return mHostnameVerifier.verifyHostname(hostname, session);
        }
    }

    /**
     * add file to upload or import file
     *
     * @param builder upload info body builder
     * @param params form value map
     * @param fileList file map
     */
    private int addBuilderParams(MultipartBody.Builder builder, Map<String, String> params,
                                 Map<String, String> fileList) {
        // Same as the progress version, but the files are sent as plain file bodies and params is
        // iterated with no null check, so importFile needs a non-null formField.
        if (fileList == null || fileList.size() == 0) {
            return ErrCode.HTTPS_FILE_LIST_EMPTY;
        }

        for (Map.Entry<String, String> item : fileList.entrySet()) {
            File file = new File(item.getValue());
            if (!file.exists()) {
                return ErrCode.HTTPS_FILE_NOT_EXIST;
            }

            // The part's length comes from the file, and the contents are read as OkHttp writes
            // the body.
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart(item.getKey(), getValueEncoded(file.getName()), fileBody);
        }

        for (Map.Entry<String, String> item : params.entrySet()) {
            builder.addFormDataPart(item.getKey(), item.getValue());
        }

        return 0;
    }

    /**
     * export file
     *
     * @param cmd request cmd part command
     * @param requestParam list of per request info
     */
    public long exportFile(String cmd, RequestParams requestParam) {
        // Without a file list nothing is sent and 0 is returned, the same value as a failed or
        // empty save.
        if (!isTransFile(requestParam)) {
            return 0;
        }

        String urlFilePath = "";
        Map<String, String> fileList = requestParam.getFileList();
        // Only the first path in the map's iteration order is used. Any further entries are
        // ignored.
        for (Map.Entry<String, String> item : fileList.entrySet()) {
            urlFilePath = item.getValue();
            break;
        }

        // The synchronous uploadFile issues a GET and writes the body to that path, returning the
        // byte count.
        return uploadFile(cmd, urlFilePath, requestParam);
    }

    /**
     * execute http request sync- get command
     *
     * @param cmd request cmd part command
     * @param param query param
     * @param requestParam list of per request info
     */
    public HttpsResponse get(String cmd, Map<String, String> param, RequestParams requestParam) {
        try {
            // Query params are added to the URL by composeUrl. execute blocks the caller's thread
            // until the response headers arrive.
            String url = composeUrl(cmd, param);
            Request.Builder requestBuilder = new Request.Builder().url(url).get();
            addHeader(requestBuilder, mHeaderList);
            OkHttpClient client = updateRequestParams(requestParam, requestBuilder);

            // The response is returned open. Its body is not closed here, so whoever consumes the
            // HttpsResponse owns it.
            Response response = client.newCall(requestBuilder.build()).execute();

            HttpsResponse httpsResponse = new HttpsResponse();
            httpsResponse.setResponse(response);

            return httpsResponse;
        } catch (Exception e) {
            // Any failure, including a client that was never initialised, returns null instead of
            // an error code.
            Log.e("", e.getMessage());
            return null;
        }
    }

    /**
     * execute upload file async-- get command (download file)
     *
     * @param cmd request cmd part command
     * @param param query param
     * @param requestParam list of per request info
     * @param callback http(s) response callback
     */
    public void getAsync(String cmd, Map<String, String> param, RequestParams requestParam,
                         final HttpsResponseDelegate callback) {
        // download file
        if (isTransFile(requestParam)) {
            // File transfers ignore the query map. The first path in the file list becomes the
            // destination, and the async uploadFile performs the GET and saves to it.
            String urlFilePath = "";
            Map<String, String> fileList = requestParam.getFileList();
            for (Map.Entry<String, String> item : fileList.entrySet()) {
                urlFilePath = item.getValue();
                break;
            }

            uploadFile(cmd, urlFilePath, requestParam, callback);
            return;
        }

        String url = composeUrl(cmd, param);

        Request.Builder requestBuilder = new Request.Builder().url(url).get();
        addHeader(requestBuilder, mHeaderList);

        OkHttpClient client = updateRequestParams(requestParam, requestBuilder);
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", e.getMessage());

                // response not build, need error callback
                callback.onError(ErrCode.HTTPS_REQUEST_NOT_BE_SEND, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = null;
                try {
                    // http response fail
                    if (!response.isSuccessful()) {
                        Log.e("", "get fail. " + response.code() + ":" + response.message());
                        callback.onError(ErrCode.HTTPS_REQUEST_RESPONSE_FAIL, response.code());
                        return;
                    }

                    responseBody = response.body();

                    HttpsResponse httpResponse = new HttpsResponse();
                    httpResponse.setResponse(response);

                    // return result
                    callback.onSuccess(httpResponse);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    callback.onError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
                } finally {
                    // close response body
                    closeResponseBody(responseBody);
                }
            }
        });
    }

    /**
     * import file
     *
     * @param cmd request cmd part command
     * @param formField list of key-value in form
     * @param requestParam list of per request info
     */
    public HttpsResponse importFile(String cmd, Map<String, String> formField,
                                    RequestParams requestParam) {
        // Synchronous multipart send without progress. requestParam must be non-null, because its
        // file list is read before any check.
        String url = composeUrl(cmd, null);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        int ret = addBuilderParams(builder, formField, requestParam.getFileList());
        // An empty file list or a missing file returns null, the same result as a network failure.
        if (ret != 0) {
            Log.e("", "add params error. code: " + ret);
            return null;
        }

        try {
            MultipartBody requestBody = builder.build();

            Request.Builder requestBuilder = new Request.Builder();
            addHeader(requestBuilder, mHeaderList);

            OkHttpClient client = updateRequestParams(requestParam, requestBuilder);
            Request request = requestBuilder.post(requestBody).url(url).build();
            // Blocks the caller's thread. The open response goes back to the caller inside
            // HttpsResponse.
            Response response = client.newCall(request).execute();
            HttpsResponse httpsResponse = new HttpsResponse();
            httpsResponse.setResponse(response);

            return httpsResponse;
        } catch (Exception e) {
            Log.e("", e.getMessage());
            return null;
        }
    }

    /**
     * init certificate
     *
     * @param clientCert client certificate info
     * @param trustedCert trusted certificate info
     */
    public int init(CertificateParams clientCert, CertificateParams trustedCert) {
        try {
            // A second call keeps the existing timeouts, cookie jar and other settings. It
            // replaces only the TLS setup, by rebuilding from the current client.
            if (mHttpClient != null) {
                OkHttpClient.Builder builder = mHttpClient.newBuilder();
                int errCode = parseCertificate(builder, clientCert, trustedCert);
                mHttpClient = builder.build();
                // The client is rebuilt even when certificate parsing failed. It then keeps its
                // previous TLS settings, and the error code is returned.
                return (errCode == 0) ? 0 : errCode;
            }

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // All three timeouts start at 600000 ms, ten minutes. RequestParams can later replace
            // read and write for one request, but not connect.
            builder.connectTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
            builder.readTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
            builder.writeTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
            // OkHttp may resend after a connection failure, which can make ProgressRequestBody
            // write from zero again and count a retry.
            builder.retryOnConnectionFailure(true);

            // keep cookies per host
            builder.cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    // Replaces, rather than merges, the host's list with the cookies from the
                    // latest response.
                    mCookieStore.put(url.host(), cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = mCookieStore.get(url.host());
                    // An unknown host gets a fresh empty list, so OkHttp never receives null.
                    return (cookies != null) ? cookies : new ArrayList<Cookie>();
                }
            });

            // parse cert and create key store
            int ret = parseCertificate(builder, clientCert, trustedCert);
            // The client is built even when parseCertificate returned an error, so mHttpClient is
            // non-null after any call that gets this far.
            mHttpClient = builder.build();

            return (ret == 0) ? 0 : ret;

        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

        // Reached only when something outside parseCertificate throws, since that method catches
        // its own failures and returns its own code.
        return ErrCode.HTTPS_INIT_FAIL;
    }

    /**
     * init certificate without client certificate
     *
     * @param trustedCert trusted certificate info
     */
    public int init(CertificateParams trustedCert) {
        // Same steps as the two-argument init, but with no client certificate, so only the server
        // is checked during the handshake.
        try {
            if (mHttpClient != null) {
                OkHttpClient.Builder builder = mHttpClient.newBuilder();
                int errCode = parseCertificate(builder, null, trustedCert);
                mHttpClient = builder.build();
                return (errCode == 0) ? 0 : errCode;
            }

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
            builder.readTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
            builder.writeTimeout(DEFAULT_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
            builder.retryOnConnectionFailure(true);

            // keep cookies per host
            builder.cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    mCookieStore.put(url.host(), cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = mCookieStore.get(url.host());
                    return (cookies != null) ? cookies : new ArrayList<Cookie>();
                }
            });

            // parse cert and create key store
            int ret = parseCertificate(builder, null, trustedCert);
            mHttpClient = builder.build();

            return (ret == 0) ? 0 : ret;

        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

        return ErrCode.HTTPS_INIT_FAIL;
    }

    /**
     * execute http request sync- post command
     *
     * @param cmd request cmd part command
     * @param formField list of key-value in form
     * @param requestParam list of per request info
     */
    public HttpsResponse post(String cmd, Map<String, String> formField, RequestParams requestParam) {
        try {
            // Form fields go into a URL-encoded body rather than the query string. Runs
            // synchronously and returns the open response, or null on any exception.
            String url = composeUrl(cmd, null);
            FormBody.Builder builder = new FormBody.Builder();
            addFormParams(builder, formField);

            FormBody body = builder.build();
            Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
            addHeader(requestBuilder, mHeaderList);

            OkHttpClient client = updateRequestParams(requestParam, requestBuilder);
            Response response = client.newCall(requestBuilder.build()).execute();

            HttpsResponse httpsResponse = new HttpsResponse();
            httpsResponse.setResponse(response);
            return httpsResponse;
        } catch (Exception e) {
            Log.e("", e.getMessage());
            return null;
        }
    }

    /**
     * execute upload file async-- post command
     *
     * @param cmd request cmd part command
     * @param formField list of key-value in form
     * @param requestParam list of per request info
     * @param callback http(s) response callback
     */
    public void postAsync(String cmd, Map<String, String> formField,
                          RequestParams requestParam, final HttpsResponseDelegate callback) {
        // import file
        if (isTransFile(requestParam)) {
            // The counters are reset before each file send, so the first chunk is not taken for a
            // retry and percentages start from zero.
            mProgress = 0;
            mRetryTimes = 0;
            // downloadFile builds the multipart POST with progress reporting and hands it to
            // sendRequest.
            downloadFile(cmd, formField, requestParam, callback);
            return;
        }

        String url = composeUrl(cmd, null);
        FormBody.Builder builder = new FormBody.Builder();
        addFormParams(builder, formField);

        FormBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
        addHeader(requestBuilder, mHeaderList);

        OkHttpClient client = updateRequestParams(requestParam, requestBuilder);
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("", e.getMessage());
                // The failure case reports status 0, because no response exists.
                callback.onError(ErrCode.HTTPS_REQUEST_NOT_BE_SEND, 0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = null;
                try {
                    if (!response.isSuccessful()) {
                        Log.e("", "post fail. " + response.code() + ":" + response.message());
                        callback.onError(ErrCode.HTTPS_REQUEST_RESPONSE_FAIL, response.code());
                        return;
                    }

                    // Kept so finally can close the body after onSuccess, which means the delegate
                    // must finish reading inside that callback.
                    responseBody = response.body();

                    HttpsResponse HttpResponse = new HttpsResponse();
                    HttpResponse.setResponse(response);

                    callback.onSuccess(HttpResponse);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    callback.onError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
                } finally {
                    closeResponseBody(responseBody);
                }
            }
        });
    }

    /**
     * register hostname verify callback
     *
     * @param verifier register a self-build verify object
     */
    public void registerHostnameVerifier(HostnameSelfVerifier verifier) {
        // Applies to handshakes after this call, since TrustAllHostnameVerifier reads the field
        // each time. Passing null brings back acceptance of every non-null hostname.
        mHostnameVerifier = verifier;
    }

    /**
     * set cookie to client
     *
     * @param name name of cookie
     * @param value value of cookie
     */
    public void setCookie(String name, String value) {
        // Requires init and setServerIp first. The server address must parse as an HTTP URL, and
        // the client's cookie jar supplies the current cookies for its host.
        List<Cookie> CookieList = mHttpClient.cookieJar().loadForRequest(HttpUrl.get(mServerIp));

        List<Cookie> newCookieList = new ArrayList<Cookie>();
        for (int i = 0; i < CookieList.size(); i++) {
            // Existing cookies are rebuilt keeping only name and value, with the server host as
            // domain and the secure and httpOnly flags set. Other attributes go back to the
            // Cookie.Builder defaults.
            Cookie newCookie = new Cookie.Builder().name(CookieList.get(i).name())
                    .value(CookieList.get(i).value()).domain(HttpUrl.get(mServerIp).host()).secure().httpOnly().build();
            newCookieList.add(newCookie);
        }

        Cookie newCookie = new Cookie.Builder().name(name).value(value).domain(HttpUrl.get(mServerIp).host()).secure().httpOnly()
                .build();
        // A name that is already present gets a second cookie with the same name; the old one is
        // not replaced.
        newCookieList.add(newCookie);

        // Writes through the jar, which replaces the stored list for the host, so this combined
        // list is what later requests send.
        mHttpClient.cookieJar().saveFromResponse(HttpUrl.get(mServerIp), newCookieList);
    }

    /**
     * set http header info
     *
     * @param field name of header
     * @param value value of header
     */
    public void setHeader(String field, String value) {
        // Affects every request built after this call. Setting the same field again replaces its
        // value.
        mHeaderList.put(field, value);
    }

    /**
     * set server info
     *
     * @param ip server ip address
     * @param port http server port. 0: default
     */
    public void setServerIp(String ip, int port) {
        // The scheme is always https, whatever port is given.
        mServerIp = "https://" + ip;

        if ((port != 0) && (DEFAULT_PORT != port)) {
            mServerIp = mServerIp + ":" + String.valueOf(port);
        }
    }

}
