/*
 * Sends a local file to a device over HTTPS, asks the device to recover its configuration, or
 * tells it to reboot, and reports every result to an HttpsFileDownloadDelegate. setProtocol must
 * supply the Https instance before any request, because start, recoverConfig and reboot all call
 * through mHttps. start and recoverConfig share postRequest. Its callbacks turn failures into
 * ErrCode statuses through wirteLog and pass successful bodies to parseResponse, which pulls a
 * message out of an alert script or a reboot prompt. Every public method returns 0 at once, and
 * outcomes arrive later through the delegate.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.filedownload.common.FileDownloadBase;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpsFileDownload extends FileDownloadBase {
    /**
     * Text that comes just before the reboot prompt message, inside the part of a reply that
     * follows REBOOT_KEY.
     */
    private static final String PROMPT_KEY = "key1=";

    /**
     * A reply that contains this text is read as asking for a reboot; see parseResponse.
     */
    private static final String REBOOT_KEY = "reboot.asp";

    private static final String REQUEST_DOWNLOAD_FILE_DEPRECATED_URL = "action/uploadConfigfile";

    private static final String REQUEST_DOWNLOAD_FILE_CURRENT_URL = "action/uploadUnifiedfile";

    private static final String REQUEST_REBOOT = "set_reboot_cmd.asp";
    private static final String REQUEST_RECOVER_CONFIG = "action/recoverConfig";

    /**
     * The type chooses the error status in wirteLog, whether progress is forwarded, and the
     * completion status in parseResponse.
     */
    private static final int PROCESS_TYPE_FILE_DOWNLOAD = 0;

    private static final int PROCESS_TYPE_RECOVER_CONFIG = 1;

    private Handler mhandler;

    private Https mHttps;

    public HttpsFileDownload(Handler handler) {
        mHandler = handler;
    }

    /**
     * Logs the failure and maps the request type to the status given to the delegate; an unknown
     * type is logged and falls back to FILE_LOAD_START_ERR.
     */
    private int wirteLog(int type, int respCode, int errorCode) {
        if (type == PROCESS_TYPE_FILE_DOWNLOAD) {
            Log.e("", "start file download fail." + respCode + ":" + errorCode);
            return ErrCode.FILE_LOAD_START_ERR;
        } else if (type == PROCESS_TYPE_RECOVER_CONFIG) {
            Log.e("", "recover config fail." + respCode + ":" + errorCode);
            return ErrCode.FILE_LOAD_RECOVER_CONFIG_ERROR;
        } else {
            Log.e("", "unknown type: " + type);
            return ErrCode.FILE_LOAD_START_ERR;
        }
    }

    /**
     * Posts asynchronously and routes all three callbacks to the delegate; type is captured so one
     * set of callbacks serves both the upload and configuration recovery.
     */
    private void postRequest(final int type, String requestUrl, Map<String, String> parameters,
            Https.RequestParams requestParams, final HttpsFileDownloadDelegate delegate) {
        mHttps.postAsync(requestUrl, parameters, requestParams, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int respCode, int errorCode) {
                int status = wirteLog(type, respCode, errorCode);
                delegate.procOnError(status, respCode);
            }

            @Override
            public void onProgress(int progress) {
                // Progress is forwarded only for the file upload; progress of a recover-config
                // request is dropped.
                if (type == PROCESS_TYPE_FILE_DOWNLOAD) {
                    delegate.procProgress(progress);
                }
            }

            @Override
            public void onSuccess(HttpsResponse response) {
                String stringRet;
                try {
                    if (!response.isSuccessful()) {
                        // On an unsuccessful response the HTTP code goes to the log as errorCode
                        // with respCode 0, and to the delegate as its respCode.
                        int status = wirteLog(type, 0, response.getCode());
                        delegate.procOnError(status, response.getCode());
                        return;
                    } else {
                        stringRet = response.getString();
                    }

                    parseResponse(type, stringRet, delegate);
                } catch (Exception e) {
                    // Any exception thrown in the try block ends up here and becomes
                    // HTTPS_PARSE_RESPONSE_EXCEPTION with respCode 0, including one raised from
                    // parseResponse or from a delegate callback that parseResponse makes.
                    Log.e("", e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
                }
            }
        });
    }

    /**
     * Tries three forms in order: an alert(...) call, then a reboot prompt, then neither, in which
     * case the whole body is returned. Each form reports once and returns, and respMsg is the only
     * key set.
     */
    private void parseResponse(int type, String response, HttpsFileDownloadDelegate delegate) {
        Map<String, String> parameters = new HashMap<>();
        String[] alertList = response.split("alert");
        if (alertList.length >= 2) {
            // Example: for a body containing alert("Import succeeded");\n the second piece is
            // ("Import succeeded");\n..., its first line is ("Import succeeded");, and removing
            // quotes, parentheses and semicolons below leaves Import succeeded. Text past a second
            // "alert" on the same line is cut off by the split.
            String str = alertList[1].split("\n")[0].replace("alert", "");
            Pattern pattern = Pattern.compile("[\"();]");
            Matcher matcher = pattern.matcher(str);
            str = matcher.replaceAll("");
            parameters.put("respMsg", str.trim());
            // Both request types succeed here, but with different completion statuses.
            if (PROCESS_TYPE_RECOVER_CONFIG == type) {
                delegate.procOnSuccess(ErrCode.FILE_LOAD_RECOVER_CONFIG_COMPLETE, parameters);
            } else {
                delegate.procOnSuccess(ErrCode.FILE_LOAD_COMPLETE, parameters);
            }
            return;
        }

        parameters = new HashMap<>();
        String[] rebootList = response.split(REBOOT_KEY);
        if (rebootList.length >= 2) {
            // Example: after REBOOT_KEY the body continues ?key1='Reboot now?'\n. The piece after
            // PROMPT_KEY is 'Reboot now?'\n, and its first line without single quotes gives Reboot
            // now?. Without PROMPT_KEY the body falls through to the unknown-format case.
            String[] pList = rebootList[1].split(PROMPT_KEY);
            if (pList.length >= 2) {
                parameters.put("respMsg", pList[1].split("\n")[0].replace("'", ""));
                delegate.procOnSuccess(ErrCode.FILE_LOAD_SUCCESS_NEED_REBOOT,
                        parameters);
                return;
            }
        }
        // Neither form matched, so the raw body is passed on for the caller to interpret.
        parameters.put("respMsg", response);
        delegate.procOnSuccess(ErrCode.FILE_LOAD_COMPLETE_PROMPT_FORMAT_UNKNOWN, parameters);
    }

    /**
     * Sends a GET with empty type and para values; on success the delegate receives a null results
     * map.
     */
    public int reboot(final HttpsFileDownloadDelegate delegate) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("type", "");
        requestParams.put("para", "");
        mHttps.getAsync(REQUEST_REBOOT, requestParams, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int respCode, int errorCode) {
                // the device drops the connection while rebooting
                if (respCode == ErrCode.HTTPS_REQUEST_NOT_BE_SEND) {
                    Log.e("", "reboot success");
                    delegate.procOnSuccess(ErrCode.FILE_LOAD_REBOOT_SUCCESS, null);
                } else {
                    // Any other error, or an unsuccessful response below, is reported as
                    // FILE_LOAD_REBOOT_ERR with the code that came back.
                    Log.e("", "reboot fail." + respCode + "." + errorCode);
                    delegate.procOnError(ErrCode.FILE_LOAD_REBOOT_ERR, respCode);
                }
            }

            @Override
            public void onSuccess(HttpsResponse response) {
                try {
                    if (!response.isSuccessful()) {
                        Log.e("", "reboot fail. code: " + response.getCode());
                        delegate.procOnError(ErrCode.FILE_LOAD_REBOOT_ERR, response.getCode());
                    } else {
                        delegate.procOnSuccess(ErrCode.FILE_LOAD_REBOOT_SUCCESS, null);
                    }
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
                }
            }
        });
        return 0;
    }

    public int recoverConfig(String key, final HttpsFileDownloadDelegate delegate) {
        Map<String, String> requestParams = new HashMap<>();
        // A null or empty key sends the request with no parameters at all rather than with an
        // empty randnum.
        if (key != null && !key.isEmpty()) {
            requestParams.put("randnum", key);
        }

        postRequest(PROCESS_TYPE_RECOVER_CONFIG, REQUEST_RECOVER_CONFIG, requestParams,
                null, delegate);
        return 0;
    }

    /**
     * Must run before start, reboot or recoverConfig, which dereference mHttps; an object that is
     * not an Https throws ClassCastException here.
     */
    public void setProtocol(Object config) {
        mHttps = (Https) config;
    }

    public int start(HttpsFileDownloadParams.UrlType urltype, HttpsFileDownloadParams fileInfo,
            final HttpsFileDownloadDelegate delegate) {
        Map<String, String> requestParameters = new HashMap<>();
        // The FileName parameter carries only the last path element, for example cfg.dat for
        // /sdcard/a/cfg.dat, while the file list below keeps the full path as given.
        requestParameters.put("FileName", new File(fileInfo.getFileName()).getName());
        // Integer flags are sent as decimal strings such as "0" or "1".
        requestParameters.put("IsParallel", fileInfo.getIsParallel() + "");
        requestParameters.put("PwdInputImport", fileInfo.getContent());
        requestParameters.put("DecompressFlag", fileInfo.getIsDecompress() + "");

        Https.RequestParams requestParams = new Https.RequestParams();
        Map<String, String> files = new HashMap<>();
        files.put("FileName", fileInfo.getFileName());
        requestParams.setFileList(files);

        int urlType = urltype.getStartType();
        String requestUrl;
        // Only FILE_DOWNLOAD_DEPRECATED_URL picks the older endpoint; any other value, unknown
        // ones included, uses the current one.
        if (urlType == HttpsFileDownloadParams.FILE_DOWNLOAD_DEPRECATED_URL) {
            requestUrl = REQUEST_DOWNLOAD_FILE_DEPRECATED_URL;
        } else {
            requestUrl = REQUEST_DOWNLOAD_FILE_CURRENT_URL;
        }

        postRequest(PROCESS_TYPE_FILE_DOWNLOAD, requestUrl, requestParameters, requestParams,
                delegate);
        return 0;
    }

    /**
     * Does not touch mHttps, so requests already posted are not cancelled here.
     */
    public int stop() {
        return 0;
    }
}
