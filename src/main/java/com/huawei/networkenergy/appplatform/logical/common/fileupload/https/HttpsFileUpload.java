/*
 * Runs a device data export over HTTPS: the web server is asked to collect and compress files, its
 * progress is polled, the archive name is looked up, and the archive is downloaded into a local
 * directory, with progress, success and errors reported to a HttpsFileUploadDelegate. start
 * creates the target directory and fixes the URL type in mType. It then either runs a customize
 * loop driven by the caller or clears earlier export info and calls upload. Each step is an
 * asynchronous request on mHttps whose callback, posted through mHandler, issues the next request,
 * so the chain moves forward only from callbacks; getRequest tags each POST with a process type
 * that parseGetResponse uses to pick the next step. The URL type selects between current and
 * deprecated endpoints and file-type codes, and a config file without content takes a separate
 * unencrypted export path that keeps its command id in mUnencryptConfigFileCmdId.
 */
package com.huawei.networkenergy.appplatform.logical.common.fileupload.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.common.utils.FileUtil;
import com.huawei.networkenergy.appplatform.logical.common.config.PublicConfig;
import com.huawei.networkenergy.appplatform.logical.common.fileupload.https.HttpsFileUploadParams.FileType;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Web服务器以Https协议作为数据传输协议时的日志上传实现类
 */
public class HttpsFileUpload
{
    /**
     * 单次文件上传
     */
    private static final int PROCESS_TYPE_FILE_UPLOAD = 0;

    /**
     * 开始未加密配置文件上传命令
     */
    private static final int PROCESS_TYPE_START_UNENCRYPT_CONFIG_FILE = 1;

    /**
     * 获取未加密配置文件上传进度
     */
    private static final int PROCESS_TYPE_GET_UNENCRYPT_CONFIG_FILE_PROGRESS = 2;

    /**
     * 获取压缩包名
     */
    private static final int PROCESS_TYPE_GET_PACK_NAME = 3;

    /**
     * 上传方式 - 配置管理
     */
    private static final int UPLOAD_REQUEST_EXPORT_TYPE_CONFIG_DATA = 1;

    /**
     * 上传方式 - 故障诊断
     */
    private static final int UPLOAD_REQUEST_EXPORT_TYPE_FAULT_DATA = 2;

    /**
     * 上传方式 - 历史数据集合一起
     */
    private static final int UPLOAD_REQUEST_EXPORT_TYPE_HISTORY_DATA = 0;

    /**
     * 文件类型 - all
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_ALL_DATA = 0;

    /**
     * 文件类型 - history_alarm
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_HISTORY_ALARM = 1;

    /**
     * 文件类型 - per_data
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_PER_DATA = 2;

    /**
     * 文件类型 - operate_log
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_OPERATE_LOG = 3;

    /**
     * 文件类型 - batt_test_log
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_BATT_TEST_LOG = 4;

    /**
     * 文件类型 - active_alarm
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_ACTIVE_ALARM = 5;

    /**
     * 文件类型 - elable
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_ELABEL = 6;

    /**
     * 文件类型 - fault_data
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_FAULT_DATA = 6;

    /**
     * 文件类型 - config_data
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_CONFIG_DATA = 7;

    /**
     * 文件类型 - config_data_current
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_CONFIG_DATA_CURRENT = 9;

    /**
     * 文件类型 - config_data_current_ex
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_CONFIG_DATA_CURRENT_EX = 10;

    /**
     * 文件类型 - fault_data_current
     */
    private static final int UPLOAD_REQUEST_FILE_TYPE_FAULT_DATA_CURRENT = 0x30;

    // 框执行wtuplog信息采集后压缩的站点指令（旧）
    private static final String UPLOAD_FILE_REQUEST_START_DEPRECATED = "/get_export_start.asp";

    // 框执行wtuplog信息采集后压缩的站点指令
    private static final String UPLOAD_FILE_REQUEST_START = "/get_start_export_file_with_attribute.asp";

    // 框执行wtulog压缩包定位站点指令
    private static final String UPLOAD_FILE_REQUEST_GET_PACK_NAME = "/get_data_export_tarname.asp";

    // 框执行wtulog压缩包定位站点指令
    private static final String UPLOAD_FILE_GET_PACK_ACTION = "/action/exportHistoryFile";

    // 框获取导出进度站点指令
    private static final String UPLOAD_FILE_REQUEST_GET_PROGRESS = "/get_export_info.asp";

    // 获取导出彩转黑压缩包名站点指令
    private static final String UPLOAD_FILE_REQUEST_GET_ELABEL_PACK_NAME = "/get_elable_export_tarname.asp";

    // 获取导出彩转黑压缩包名站点指令
    private static final String UPLOAD_FILE_GET_ELABEL_ACTION = "/action/exportElablePack";

    // 清除导出信息 clear_export_info.asp
    private static final String CLEAR_EXPORT_INFO = "clear_export_info.asp";

    // 状态码：上传进行中
    private static final int UPLOAD_STATE_DOING = 1;

    // 状态码：NMS上传中
    private static final int UPLOAD_STATE_NMS_DOING = 2;

    // 状态码: 上传已完成
    private static final int UPLOAD_STATE_COMPLETE = 0;

    /**
     * State values in the first "|" field of the start response, read by parseStartResponse and
     * parseUnencryptConfigFile; they are not ErrCode values.
     */
    private static final int ERR_CODE_UPLOAD_DOING = 1;

    private static final int ERR_CODE_UPLOAD_FAIL = 2;

    private static final int ERR_CODE_OTHER_USER_DOING = 3;

    private static final int ERR_CODE_CURRENT_USER_DOING = 4;

    /**
     * Share of the 0-100 progress scale given to downloading the archive; collection on the server
     * takes the other 80%.
     */
    private static final double SAVE_FILE_PROGRESS_PERCENT = 0.2d;

    /**
     * Share of the progress scale for server-side collection. Multiplied by 100 it gives 80, the
     * value reported when collection completes and the base that download progress is added to.
     */
    private static final double UPLOAD_PROGRESS_PERCENT = 0.8d;

    /**
     * Passed to every HttpsResponseDelegate created here, so all response callbacks, and therefore
     * every next step, run on that handler's thread.
     */
    private Handler mHandler;

    /**
     * Every request goes through this object, so setProtocol must be called before start.
     */
    private Https mHttps;

    /**
     * Set on each start call and read by getRequestFileType, getExportFileType, getStartParams,
     * getPackName and upload to choose endpoints and file-type codes.
     */
    private HttpsFileUploadParams.UrlType mType;

    /**
     * Command id returned when an unencrypted config export starts. It is kept here so that each
     * progress poll in parseUnencryptConfigFileProgress can resend it.
     */
    private String mUnencryptConfigFileCmdId = "0";

    /**
     * 构造函数
     *
     * @param handler 主线程Handler，请在调用线程中使用Looper.getMainLooper()在Android应用中获取
     */
    public HttpsFileUpload(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Clears the server's earlier export info for the current user before starting. Whether that
     * request succeeds or fails, upload runs next, so a clear failure never stops the export.
     */
    private void clear(final HttpsFileUploadParams.RequestParams params, final HttpsFileUploadDelegate delegate) {
        // With no user name there is nothing to clear, so upload starts at once without a request.
        if (PublicConfig.getUserName() == null || PublicConfig.getUserName().isEmpty()) {
            upload(params, delegate);
            return;
        }
        Map<String, String> requestFileParams = new HashMap<String, String>();
        requestFileParams.put("user", PublicConfig.getUserName());
        mHttps.getAsync(CLEAR_EXPORT_INFO, requestFileParams, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errorCode, int errorDetailCode) {
                upload(params, delegate);
            }

            @Override
            public void onSuccess(HttpsResponse response) {
                upload(params, delegate);
            }
        });
    }

    /**
     * Starts the unencrypted config export on the deprecated start endpoint. Its response is
     * routed by the PROCESS_TYPE_START_UNENCRYPT_CONFIG_FILE tag to parseUnencryptConfigFile.
     */
    private void configFileUnencryptedUpload(final HttpsFileUploadParams.RequestParams params,
                                             final HttpsFileUploadDelegate delegate) {
        Map<String, String> requestFileParams = new HashMap<String, String>();
        // File type 10 is sent literally here and in every poll of this path, independent of
        // getRequestFileType.
        requestFileParams.put("filetype", "10");
        getRequest(PROCESS_TYPE_START_UNENCRYPT_CONFIG_FILE,
                UPLOAD_FILE_REQUEST_START_DEPRECATED, requestFileParams, params, delegate);
    }

    /**
     * Returns 0 on success or an ErrCode. Standard request params take priority over customize
     * params when both are set. If neither is set, no directory is created and 0 is still
     * returned.
     */
    private int createDir(HttpsFileUploadParams params) {
        if (params == null) {
            return ErrCode.FILE_UPLOAD_START_ERR;
        }

        if (params.getRequestParams() != null) {
            return FileUtil.createDirectory(params.getRequestParams().getSavedPath())
                    ? 0 : ErrCode.FILE_UPLOAD_CREATE_DIRECTORY_ERROR;
        }

        if (params.getCustomizeRequestParams() != null) {
            return FileUtil.createDirectory(params.getCustomizeRequestParams().getSavedPath())
                    ? 0 : ErrCode.FILE_UPLOAD_CREATE_DIRECTORY_ERROR;
        }

        Log.i("", "unknown directory");

        return 0;
    }

    /**
     * Builds the "filetype" value for the start request. When TLV params are present it encodes
     * them into a single "~"-separated string in the same field.
     */
    private Map<String, String> createParams(HttpsFileUploadParams.RequestParams params) {
        int type = params.getFileType();
        Log.i("", "start file upload. fileType: " + type);
        int requestFileType = getRequestFileType(type);
        Map<String, String> requestFileParams = new HashMap<String, String>();

        if (params.getTlvParams() == null) {
            requestFileParams.put("filetype", "" + requestFileType);

            return requestFileParams;
        }

        String extraBodyParams = "";
        // Header is type, TLV count and 0, followed by one "type~value~0" group per TLV. For
        // example, request type 1 with one TLV of type 3 and value "abc" gives "1~1~0~3~abc~0".
        extraBodyParams += requestFileType + "~" + params.getTlvParams().length + "~0";
        for (int i = 0; i < params.getTlvParams().length; i++) {
            extraBodyParams += "~" + params.getTlvParams()[i].getType()
                    + "~" + params.getTlvParams()[i].getValue() + "~0";
        }
        requestFileParams.put("filetype", extraBodyParams);

        return requestFileParams;
    }

    /**
     * Used for the deprecated pack type. It POSTs the export file type to an action URL, and the
     * response text carries the archive location that parsePackNameResponse extracts.
     */
    private void getActionRequest(String url, int fileType,
                                  final String savedPath, final HttpsFileUploadDelegate delegate) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("FileType", "" + fileType);
        mHttps.postAsync(url, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errorCode, int errorDetailCode) {
                Log.e("", "get pack name fail. " + errorCode + "." + errorDetailCode);
                // The transport codes are only logged; the delegate always gets FILE_UPLOAD_ERR
                // from this request.
                delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);
            }

            @Override
            public void onSuccess(HttpsResponse response) {
                try {
                    if (!response.isSuccessful()) {
                        Log.e("", "get pack name fail");
                        delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);

                        return;
                    }

                    // Any exception while reading or parsing the response, for example an index
                    // out of range in parsePackNameResponse, is caught below and reported as
                    // FILE_UPLOAD_ERR.
                    parsePackNameResponse(response.getString(), savedPath, delegate);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);
                }
            }
        });
    }

    /**
     * Returns the pair {exporttype, filetype} used when asking for the archive name. Index 0 goes
     * into "exporttype" and index 1 into "filetype" (or "FileType" on the action request).
     */
    private int[] getExportFileType(int type) {
        switch (type) {
            case FileType.UPLOAD_FILE_TYPE_HISTORY_ALARM:
                return new int[] {UPLOAD_REQUEST_EXPORT_TYPE_HISTORY_DATA, UPLOAD_REQUEST_FILE_TYPE_HISTORY_ALARM};
            case FileType.UPLOAD_FILE_TYPE_CONFIG_FILE:
                // The config file code depends on the pack type here, while getRequestFileType
                // uses the start type. The two can differ: 7 or 10 here, 7 or 9 there.
                return new int[] {UPLOAD_REQUEST_EXPORT_TYPE_CONFIG_DATA,
                        (mType.getPackType() == HttpsFileUploadParams.FILE_UPLOAD_DEPRECATED_URL
                                ? UPLOAD_REQUEST_FILE_TYPE_CONFIG_DATA : UPLOAD_REQUEST_FILE_TYPE_CONFIG_DATA_CURRENT_EX)};
            case FileType.UPLOAD_FILE_TYPE_FAULT_DATA:
                return new int[] {UPLOAD_REQUEST_EXPORT_TYPE_FAULT_DATA, UPLOAD_REQUEST_FILE_TYPE_FAULT_DATA};
            case FileType.UPLOAD_FILE_TYPE_ACTIVE_ALARM:
                return new int[] {UPLOAD_REQUEST_EXPORT_TYPE_HISTORY_DATA, UPLOAD_REQUEST_FILE_TYPE_ACTIVE_ALARM};
            case FileType.UPLOAD_FILE_TYPE_PER_DATA:
                return new int[] {UPLOAD_REQUEST_EXPORT_TYPE_HISTORY_DATA, UPLOAD_REQUEST_FILE_TYPE_PER_DATA};
            case FileType.UPLOAD_FILE_TYPE_OPERATE_LOG:
                return new int[] {UPLOAD_REQUEST_EXPORT_TYPE_HISTORY_DATA, UPLOAD_REQUEST_FILE_TYPE_OPERATE_LOG};
            case FileType.UPLOAD_FILE_TYPE_BATT_TEST_LOG:
                return new int[] {UPLOAD_REQUEST_EXPORT_TYPE_HISTORY_DATA, UPLOAD_REQUEST_FILE_TYPE_BATT_TEST_LOG};
            case FileType.UPLOAD_FILE_TYPE_ALL_DATA:
                return new int[] {UPLOAD_REQUEST_EXPORT_TYPE_HISTORY_DATA, UPLOAD_REQUEST_FILE_TYPE_ALL_DATA};
            case FileType.UPLOAD_FILE_TYPE_ELABEL:
                // For e-label the export type slot holds the caller's own file type value, not one
                // of the export type constants.
                return new int[] {type, UPLOAD_REQUEST_FILE_TYPE_ELABEL};
            default:
                // Unknown types are passed through unchanged in both slots, so this method returns
                // an array on every path.
                return new int[] {type, type};
        }
    }

    /**
     * Downloads the archive named packName to savedPath/packName and finishes the whole upload
     * with procOnSuccess. Every successful path, standard or customize, ends here or in
     * procCustomRequestResult.
     */
    private void getPack(final String packName, final String savedPath, final HttpsFileUploadDelegate delegate) {
        // Null when the name or path is empty or the name resolves outside savedPath; no request
        // is made in that case.
        Https.RequestParams petitionParams = getPackRequestParams(savedPath, packName);
        if (petitionParams == null) {
            Log.e("", "saved path or pack name is invalid.");
            delegate.procOnError(ErrCode.FILE_UPLOAD_SAVED_PATH_EMPTY);

            return;
        }

        Log.i("", "upload complete. get pack: " + packName);
        // The pack name itself is used as the request URL.
        mHttps.getAsync(packName, null, petitionParams, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errorCode, int errorDetailCode) {
                delegate.procOnError(errorCode);
            }

            @Override
            public void onProgress(int progress) {
                // Maps download progress onto the 80-100 range: for example, 50% downloaded gives
                // (int)(50 * 0.2 + 80) = 90, and 100% gives 100.
                delegate.procProgress((int) (progress * SAVE_FILE_PROGRESS_PERCENT
                        + UPLOAD_PROGRESS_PERCENT * 100));
            }

            @Override
            public void onSuccess(HttpsResponse response) {
                Map<String, String> params = new HashMap<String, String>();
                // Key "packPath" holds the local archive path, as documented on procOnSuccess.
                params.put("packPath", savedPath + "/" + packName);
                delegate.procOnSuccess(params);
            }
        });
    }

    /**
     * Called after collection completes, or directly for e-label files. It picks one of three ways
     * to get the archive name: the deprecated action URL, the unencrypted config path, or a
     * pack-name POST whose response text is used directly as the pack name.
     */
    private void getPackName(HttpsFileUploadParams.RequestParams params, final HttpsFileUploadDelegate delegate) {
        int type = params.getFileType();
        int[] exportRequestFileType = getExportFileType(type);
        if (exportRequestFileType == null) {
            Log.e("", "not support file type. " + type);
            delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);

            return;
        }

        // The deprecated pack type reads the name from an action page instead of a plain pack-name
        // response.
        if (mType.getPackType() == HttpsFileUploadParams.FILE_UPLOAD_DEPRECATED_URL) {
            getActionRequest(FileType.UPLOAD_FILE_TYPE_ELABEL != type
                    ? UPLOAD_FILE_GET_PACK_ACTION : UPLOAD_FILE_GET_ELABEL_ACTION, exportRequestFileType[1],
                    params.getSavedPath(), delegate);

            return;
        }

        // A config file with null or empty content starts a separate unencrypted config export
        // rather than asking for the pack name now.
        if (isEmpty(params.getContent())
                && FileType.UPLOAD_FILE_TYPE_CONFIG_FILE == type) {
            configFileUnencryptedUpload(params, delegate);

            return;
        }

        // The three empty para fields are sent on every pack-name request, including the one in
        // parseUnencryptConfigFileProgress.
        Map<String, String> requestFileParams = new HashMap<String, String>();
        requestFileParams.put("exporttype", "" + exportRequestFileType[0]);
        requestFileParams.put("filetype", "" + exportRequestFileType[1]);
        requestFileParams.put("para1", "");
        requestFileParams.put("para2", "");
        requestFileParams.put("para3", "");
        getRequest(PROCESS_TYPE_GET_PACK_NAME, FileType.UPLOAD_FILE_TYPE_ELABEL != type
                ? UPLOAD_FILE_REQUEST_GET_PACK_NAME : UPLOAD_FILE_REQUEST_GET_ELABEL_PACK_NAME,
                requestFileParams, params, delegate);
    }

    /**
     * Builds the download target for a pack. It returns null for an empty name or path and for
     * names such as "../x" that would resolve outside savedPath.
     */
    private Https.RequestParams getPackRequestParams(String savedPath, String packName) {
        if (isEmpty(packName) || isEmpty(savedPath)) {
            return null;
        }

        if (!isInsideDirectory(savedPath, packName)) {
            Log.e("", "pack name is outside of saved path.");
            return null;
        }

        Https.RequestParams savedPathParams = new Https.RequestParams();
        Map<String, String> savedPathParamsList = new HashMap<String, String>();
        // Key "file" carries the full local path where the downloaded archive is saved.
        savedPathParamsList.put("file", savedPath + "/" + packName);
        savedPathParams.setFileList(savedPathParamsList);

        return savedPathParams;
    }

    /**
     * Polls the server's export progress for one command id. Each poll's response handler may call
     * this method again, so polling continues until a terminal state or an error.
     */
    private void getProgress(final HttpsFileUploadParams.RequestParams params,
                             final String cmdId, final HttpsFileUploadDelegate delegate) {
        Map<String, String> requestFileParams = new HashMap<String, String>();
        // The file type goes through getRequestFileType, so it matches the code sent in the start
        // request.
        requestFileParams.put("filetype", "" + getRequestFileType(params.getFileType()));
        requestFileParams.put("cmdId", cmdId);
        mHttps.getAsync(UPLOAD_FILE_REQUEST_GET_PROGRESS, requestFileParams,
                null, new HttpsResponseDelegate(mHandler) {
                    @Override
                    public void onError(int errorCode, int errorDetailCode) {
                        Log.e("", "get download progress fail." + errorCode + "." + errorDetailCode);
                        delegate.procOnError(ErrCode.FILE_UPLOAD_GET_PROGRESS_ERR);
                    }

                    @Override
                    public void onSuccess(HttpsResponse response) {
                        try {
                            if (!response.isSuccessful()) {
                                Log.e("", "get progress fail." + response.getCode());
                                delegate.procOnError(ErrCode.FILE_UPLOAD_GET_PROGRESS_ERR);

                                return;
                            }

                            // Response format is "state|percent...", split on a literal "|".
                            // Exceptions from parseProgressResponse, such as a non-numeric state,
                            // are caught below and reported as FILE_UPLOAD_GET_PROGRESS_ERR.
                            String[] progressResult = response.getString().split("\\|");
                            parseProgressResponse(params, progressResult, cmdId, delegate);
                        } catch (Exception e) {
                            Log.e("", e.getMessage());
                            delegate.procOnError(ErrCode.FILE_UPLOAD_GET_PROGRESS_ERR);
                        }
                    }

                });
    }

    /**
     * Shared POST helper for the tagged steps. The type value is carried into both the error
     * mapping in writeLog and the dispatch in parseGetResponse, so a new step needs an entry in
     * both switches.
     */
    private void getRequest(final int type, String url, Map<String, String> params,
                            final HttpsFileUploadParams.RequestParams paramsInfo, final HttpsFileUploadDelegate delegate) {
        mHttps.postAsync(url, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errorCode, int errorDetailCode) {
                delegate.procOnError(writeLog(type, errorCode, errorDetailCode));
            }

            @Override
            public void onSuccess(HttpsResponse response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-success HTTP response is reported with errorCode 0 and the
                        // response code as the detail, which is only logged.
                        delegate.procOnError(writeLog(type, 0, response.getCode()));

                        return;
                    }

                    parseGetResponse(type, response.getString(), paramsInfo, delegate);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    // This catches exceptions from the parse step chosen by type, for example a
                    // non-numeric state in parseUnencryptConfigFile. parseStartResponse handles
                    // its own exceptions.
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION);
                }
            }
        });
    }

    /**
     * Maps the public FileType value to the code sent as "filetype" at start and during progress
     * polling. For config and fault data, the deprecated start URL selects the older code: 7
     * rather than 9, and 6 rather than 0x30.
     */
    private int getRequestFileType(int type) {
        switch (type) {
            case FileType.UPLOAD_FILE_TYPE_HISTORY_ALARM:
                return UPLOAD_REQUEST_FILE_TYPE_HISTORY_ALARM;
            case FileType.UPLOAD_FILE_TYPE_CONFIG_FILE:
                return mType.getStartType() == HttpsFileUploadParams.FILE_UPLOAD_DEPRECATED_URL
                        ? UPLOAD_REQUEST_FILE_TYPE_CONFIG_DATA : UPLOAD_REQUEST_FILE_TYPE_CONFIG_DATA_CURRENT;
            case FileType.UPLOAD_FILE_TYPE_FAULT_DATA:
                return mType.getStartType() == HttpsFileUploadParams.FILE_UPLOAD_DEPRECATED_URL
                        ? UPLOAD_REQUEST_FILE_TYPE_FAULT_DATA : UPLOAD_REQUEST_FILE_TYPE_FAULT_DATA_CURRENT;
            case FileType.UPLOAD_FILE_TYPE_ACTIVE_ALARM:
                return UPLOAD_REQUEST_FILE_TYPE_ACTIVE_ALARM;
            case FileType.UPLOAD_FILE_TYPE_PER_DATA:
                return UPLOAD_REQUEST_FILE_TYPE_PER_DATA;
            case FileType.UPLOAD_FILE_TYPE_OPERATE_LOG:
                return UPLOAD_REQUEST_FILE_TYPE_OPERATE_LOG;
            case FileType.UPLOAD_FILE_TYPE_BATT_TEST_LOG:
                return UPLOAD_REQUEST_FILE_TYPE_BATT_TEST_LOG;
            case FileType.UPLOAD_FILE_TYPE_ALL_DATA:
                return UPLOAD_REQUEST_FILE_TYPE_ALL_DATA;
            default:
                // Unmapped types, including e-label, are sent as the caller's value unchanged.
                return type;
        }
    }

    /**
     * The deprecated start URL sends only "filetype". The current URL also needs a "para" field,
     * which is empty when there is no content.
     */
    private Map<String, String> getStartParams(HttpsFileUploadParams.RequestParams paramsInfo) {
        Map<String, String> params = createParams(paramsInfo);
        if (mType.getStartType() == HttpsFileUploadParams.FILE_UPLOAD_DEPRECATED_URL) {
            return params;
        }

        params.put("para", "");
        if (paramsInfo.getContent() != null) {
            params.put("para", paramsInfo.getContent());
        }

        return params;
    }
    
    private boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Canonicalizes both paths, which resolves "..", and walks up from the target looking for
     * base. For dir "/data/logs", name "a.tar" passes, while "../x" resolves to "/data/x" and
     * fails. A name that resolves to base itself, such as ".", also fails, because only parents
     * are checked.
     */
    private boolean isInsideDirectory(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
                if (parent.equals(base)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as outside.
            return false;
        }
    }

    /**
     * Routes a successful tagged POST response to the next step. Untagged values fall through and
     * nothing further happens, so no delegate callback is made.
     */
    private void parseGetResponse(int type, String response, HttpsFileUploadParams.RequestParams paramsInfo,
                                  final HttpsFileUploadDelegate delegate) {
        switch (type) {
            case PROCESS_TYPE_FILE_UPLOAD:
                parseStartResponse(paramsInfo, response, delegate);
                break;
            case PROCESS_TYPE_GET_PACK_NAME:
                // For this step the whole response body is taken as the archive name.
                getPack(response, paramsInfo.getSavedPath(), delegate);
                break;
            case PROCESS_TYPE_GET_UNENCRYPT_CONFIG_FILE_PROGRESS:
                parseUnencryptConfigFileProgress(response, paramsInfo, delegate);
                break;
            case PROCESS_TYPE_START_UNENCRYPT_CONFIG_FILE:
                parseUnencryptConfigFile(response, paramsInfo, delegate);
                break;
            default:
                break;
        }
    }

    /**
     * Extracts the archive name from a page that sets self.location.href. For example,
     * "...self.location.href='/pack.tar';" gives "='/pack.tar'" before ";", then the part after
     * the first "/" is "pack.tar'", and dropping its last character gives "pack.tar".
     */
    private void parsePackNameResponse(String packNameResult, String savedPath, HttpsFileUploadDelegate delegate) {
        if (packNameResult == null || packNameResult.isEmpty()) {
            Log.e("", "pack name is null");
            delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);

            return;
        }

        String[] packResultList = packNameResult.split("self.location.href");
        // With no "self.location.href" in the text there is only one part, which is reported as a
        // pack name error.
        if (packResultList.length < 2) {
            delegate.procOnError(ErrCode.FILE_UPLOAD_GET_PACK_NAME_ERR);

            return;
        }

        String[] packlocationInfo = packResultList[1].split(";")[0].split("/");
        String packName = packlocationInfo[1].substring(0, packlocationInfo[1].length() - 1);
        getPack(packName, savedPath, delegate);
    }

    /**
     * The first field is the server state. Complete moves on to the pack name step, in progress
     * polls again, and an NMS export or any other value ends with an error.
     */
    private void parseProgressResponse(HttpsFileUploadParams.RequestParams params,
                                       String[] progressResult, String cmdId, final HttpsFileUploadDelegate delegate) {
        int state = Integer.parseInt(progressResult[0]);
        switch (state) {
            case UPLOAD_STATE_COMPLETE:
                // Collection finished, so 80 is reported before the archive name and download
                // steps.
                delegate.procProgress((int) (UPLOAD_PROGRESS_PERCENT * 100));
                getPackName(params, delegate);
                break;
            case UPLOAD_STATE_DOING:
                if (FileType.UPLOAD_FILE_TYPE_CONFIG_FILE != params.getFileType()) {
                    // The second field is a percentage scaled into 0-80: for example, "1|50"
                    // reports (int)(50 * 0.8) = 40. Config file exports report no intermediate
                    // value.
                    delegate.procProgress((int) (Float.parseFloat(progressResult[1]) * UPLOAD_PROGRESS_PERCENT));
                }

                // The next poll is sent from this callback, with no wait in this code, using the
                // same cmdId.
                getProgress(params, cmdId, delegate);
                break;
            case UPLOAD_STATE_NMS_DOING:
                delegate.procOnError(ErrCode.FILE_UPLOAD_OTHER_USER_DOING);
                break;
            default:
                delegate.procOnError(ErrCode.FILE_UPLOAD_GET_PROGRESS_ERR);
                break;
        }
    }

    /**
     * The first "|" field is the state. "0|cmdId" starts polling. "4|fileType|cmdId" means this
     * user already runs an export, and it is resumed only if the file type matches. Parse errors
     * report ErrCode.FILE_UPLOAD_ERR.
     */
    private void parseStartResponse(HttpsFileUploadParams.RequestParams params,
                                    String response, final HttpsFileUploadDelegate delegate) {
        try {
            // For example, "0|17" polls with cmdId "17", while "4|2|17" resumes polling with cmdId
            // "17" only if the request's file type is 2.
            String[] startResult = response.split("\\|");
            int state = Integer.parseInt(startResult[0]);
            switch (state) {
                case UPLOAD_STATE_COMPLETE:
                    getProgress(params, startResult[1], delegate);
                    break;
                case ERR_CODE_UPLOAD_FAIL:
                    delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);
                    break;
                case ERR_CODE_CURRENT_USER_DOING:
                    if (params.getFileType() != Integer.parseInt(startResult[1])) {
                        delegate.procOnError(ErrCode.FILE_UPLOAD_CURRENT_USER_UPLOADING_OTHER_FILE);
                        break;
                    }

                    getProgress(params, startResult[2], delegate);
                    break;
                case ERR_CODE_OTHER_USER_DOING:
                // A busy state from the server is reported with the same code as another user's
                // export.
                case ERR_CODE_UPLOAD_DOING:
                    delegate.procOnError(ErrCode.FILE_UPLOAD_OTHER_USER_DOING);
                    break;
                default:
                    delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);
                    break;
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
            delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);
        }
    }

    /**
     * Handles the start reply of the unencrypted config export. State 0 carries the command id in
     * the second field, and state 1 means an export is already running.
     */
    private void parseUnencryptConfigFile(String response, HttpsFileUploadParams.RequestParams params,
                                          final HttpsFileUploadDelegate delegate) {
        String[] startResult = response.split("\\|");
        int state = Integer.parseInt(startResult[0]);
        switch (state) {
            case UPLOAD_STATE_COMPLETE:
                Map<String, String> requestFileParams = new HashMap<String, String>();
                requestFileParams.put("filetype", "10");
                requestFileParams.put("cmdId", startResult[1]);
                // Stored so that later polls in parseUnencryptConfigFileProgress can send the same
                // command id.
                mUnencryptConfigFileCmdId = startResult[1];
                // Progress for this path is polled through getRequest, so replies come back tagged
                // and are handled by parseUnencryptConfigFileProgress.
                getRequest(PROCESS_TYPE_GET_UNENCRYPT_CONFIG_FILE_PROGRESS,
                        UPLOAD_FILE_REQUEST_GET_PROGRESS, requestFileParams, params, delegate);
                break;
            case ERR_CODE_UPLOAD_DOING:
                Log.e("", "unencrypt config file export busy");
                delegate.procOnError(ErrCode.FILE_UPLOAD_OTHER_USER_DOING);
                break;
            default:
                Log.e("", "get unencrypt config file fail");
                delegate.procOnError(ErrCode.FILE_UPLOAD_ERR);
                break;
        }
    }

    /**
     * Polls until the progress reply is exactly "0", then requests the archive name using the
     * config export codes.
     */
    private void parseUnencryptConfigFileProgress(String response,
                                                  HttpsFileUploadParams.RequestParams params, final HttpsFileUploadDelegate delegate) {
        // Any reply other than "0", including one with extra text, counts as not finished and
        // triggers another poll with the stored command id.
        if (!response.equals("0")) {
            Map<String, String> requestFileParams = new HashMap<String, String>();
            requestFileParams.put("filetype", "10");
            requestFileParams.put("cmdId", mUnencryptConfigFileCmdId);
            getRequest(PROCESS_TYPE_GET_UNENCRYPT_CONFIG_FILE_PROGRESS,
                    UPLOAD_FILE_REQUEST_GET_PROGRESS, requestFileParams, params, delegate);

            return;
        }

        Map<String, String> requestFileParams = new HashMap<String, String>();
        requestFileParams.put("exporttype", "" + UPLOAD_REQUEST_EXPORT_TYPE_CONFIG_DATA);
        // File type 7 is used here whatever the URL type, unlike the pack-type switch in
        // getExportFileType.
        requestFileParams.put("filetype", "" + UPLOAD_REQUEST_FILE_TYPE_CONFIG_DATA);
        requestFileParams.put("para1", "");
        requestFileParams.put("para2", "");
        requestFileParams.put("para3", "");
        getRequest(PROCESS_TYPE_GET_PACK_NAME, UPLOAD_FILE_REQUEST_GET_PACK_NAME, requestFileParams, params, delegate);
    }

    /**
     * Sends a caller-defined GET. The download target is built from the customize pack name and
     * saved path, and it is null when either is empty or the name escapes the path.
     */
    private void procCustomGetRequest(final HttpsFileUploadParams.CustomizeRequestParams params,
                                      final HttpsFileUploadDelegate delegate) {
        Https.RequestParams petitionParams = getPackRequestParams(params.getSavedPath(), params.getPackName());
        // Success and failure both go to procCustomRequestResult, with errorCode 0 on success and
        // a null response on failure.
        mHttps.getAsync(params.getRequestUrl(), params.getRequestParams(), petitionParams,
                new HttpsResponseDelegate(mHandler) {
                    @Override
                    public void onError(int errorCode, int errorDetailCode) {
                        procCustomRequestResult(params, errorCode, null, delegate);
                    }

                    @Override
                    public void onSuccess(HttpsResponse response) {
                        procCustomRequestResult(params, 0, response, delegate);
                    }

                });
    }

    /**
     * Same as procCustomGetRequest but sent as a POST, with no download target.
     */
    private void procCustomPostRequest(final HttpsFileUploadParams.CustomizeRequestParams params,
                                       final HttpsFileUploadDelegate delegate) {
        mHttps.postAsync(params.getRequestUrl(), params.getRequestParams(), null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errorCode, int errorDetailCode) {
                procCustomRequestResult(params, errorCode, null, delegate);
            }

            @Override
            public void onSuccess(HttpsResponse response) {
                procCustomRequestResult(params, 0, response, delegate);
            }
        });
    }

    /**
     * Hands each customize result to the delegate, then reads params.getStatus(). Because the same
     * params object is passed to the delegate, the delegate can change status, URL or method
     * before the check below.
     */
    private void procCustomRequestResult(HttpsFileUploadParams.CustomizeRequestParams params,
                                         int errorCode, HttpsResponse response, final HttpsFileUploadDelegate delegate) {
        delegate.procCustomizeRequest(params.getStatus(), errorCode, response, params);
        // 254: 自定义上传完成
        if (HttpsFileUploadParams.FILE_UPLOAD_STATUS_COMPLETE == params.getStatus()) {
            Log.i("", "customize file upload complete");
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("packPath", params.getSavedPath() + "/" + params.getPackName());
            delegate.procOnSuccess(paramMap);

            return;
        }

        // 255: 下载压缩包
        if (HttpsFileUploadParams.FILE_UPLOAD_STATUS_SAVE_PACK == params.getStatus()) {
            getPack(params.getPackName(), params.getSavedPath(), delegate);

            return;
        }

        // Any other status sends the next request with the same params. The loop therefore repeats
        // until the status becomes complete or save-pack, or the URL or method becomes invalid.
        processCustomizeRequest(params, delegate);
    }

    /**
     * Sends the next customize request. It checks the URL and dispatches on the request method.
     */
    private void processCustomizeRequest(HttpsFileUploadParams.CustomizeRequestParams params,
                                         HttpsFileUploadDelegate delegate) {
        if (params.getRequestUrl() == null || params.getRequestUrl().isEmpty()) {
            Log.e("", "customize request url is empty");
            // Errors here go only to procCustomizeRequest, with the unknown-request code in the
            // status slot and null params; procOnError is not called.
            delegate.procCustomizeRequest(ErrCode.FILE_UPLOAD_UNKNOWN_REQUEST,
                    ErrCode.FILE_UPLOAD_ERR, null, null);

            return;
        }

        switch (params.getRequestMethod()) {
            case HttpsFileUploadParams.RequestMethod.REQUEST_METHOD_GET:
                procCustomGetRequest(params, delegate);
                break;
            case HttpsFileUploadParams.RequestMethod.REQUEST_METHOD_POST:
                procCustomPostRequest(params, delegate);
                break;
            default:
                Log.e("", "unknown customize request type. " + params.getRequestMethod());
                delegate.procCustomizeRequest(ErrCode.FILE_UPLOAD_UNKNOWN_REQUEST,
                        ErrCode.FILE_UPLOAD_ERR, null, null);
                break;
        }
    }

    /**
     * Starts a standard export. E-label files go straight to the pack name step, and all other
     * types POST the start request, whose reply goes to parseStartResponse.
     */
    private void upload(HttpsFileUploadParams.RequestParams params, final HttpsFileUploadDelegate delegate) {
        if (params == null) {
            delegate.procOnError(ErrCode.FILE_UPLOAD_PARAM_EMPTY);

            return;
        }

        if (FileType.UPLOAD_FILE_TYPE_ELABEL == params.getFileType()) {
            getPackName(params, delegate);

            return;
        }

        Map<String, String> startParams = getStartParams(params);
        // The current start URL is used only when the start type equals FILE_UPLOAD_CURRENT_URL;
        // every other value uses the deprecated endpoint.
        getRequest(PROCESS_TYPE_FILE_UPLOAD,
                HttpsFileUploadParams.FILE_UPLOAD_CURRENT_URL == mType.getStartType()
                ? UPLOAD_FILE_REQUEST_START : UPLOAD_FILE_REQUEST_START_DEPRECATED, startParams, params, delegate);
    }

    /**
     * Maps a failed process step to the code reported to the delegate. Unknown steps and the start
     * step use ErrCode.FILE_UPLOAD_ERR.
     */
    private int writeLog(int type, int errorCode, int errorDetailCode) {
        // This default covers the start step and any unknown type, and each known later step
        // overrides it below.
        int errorRetCode = ErrCode.FILE_UPLOAD_ERR;
        switch (type) {
            case PROCESS_TYPE_FILE_UPLOAD:
                Log.e("", "start file upload fail. " + errorCode + ":" + errorDetailCode);
                break;
            case PROCESS_TYPE_START_UNENCRYPT_CONFIG_FILE:
                Log.e("", "start unencrypt config file export fail. " + errorCode + ":" + errorDetailCode);
                errorRetCode = ErrCode.FILE_UPLOAD_UNENCRYPT_CONFIG_FILE_START_ERROR;
                break;
            case PROCESS_TYPE_GET_UNENCRYPT_CONFIG_FILE_PROGRESS:
                Log.e("", "get unencrypt config file progress fail. " + errorCode + ":" + errorDetailCode);
                errorRetCode = ErrCode.FILE_UPLOAD_UNENCRYPT_CONFIG_FILE_GET_PROGRESS_ERROR;
                break;
            case PROCESS_TYPE_GET_PACK_NAME:
                Log.e("", "get pack name fail. " + errorCode + ":" + errorDetailCode);
                errorRetCode = ErrCode.FILE_UPLOAD_GET_PACK_NAME_ERR;
                break;
            default:
                Log.e("", "unknown type: " + type);
                break;
        }

        return errorRetCode;
    }
    /**
     * 设置数据传输协议接口，均为异步执行
     */
    public void setProtocol(Object protocol) {
        // The argument is cast to Https, so passing any other type throws ClassCastException.
        mHttps = (Https) protocol;
    }

    /**
     * 开始文件上传，异步执行，本方法不会等待上传完成后返回
     *
     * @param type URL类型
     * @param params 文件上传参数
     * @param delegate 事件委托接口
     * @return 异常码
     */
    public int start(final HttpsFileUploadParams.UrlType type, final HttpsFileUploadParams params,
                     final HttpsFileUploadDelegate delegate) {
        // A null params or a failed directory creation is reported through the delegate, and
        // nothing else runs.
        int mkDirResult = createDir(params);
        if (mkDirResult != 0) {
            Log.e("", "create dir error: " + mkDirResult);
            delegate.procOnError(mkDirResult);

            // Errors are reported only through the delegate; this method returns 0 on every path.
            return 0;
        }

        // mType must be set before any request is built, because the file-type and endpoint
        // helpers read it. A null type is replaced with a default UrlType.
        mType = type;
        if (type == null) {
            mType = new HttpsFileUploadParams.UrlType();
        }

        if (HttpsFileUploadParams.FILE_UPLOAD_CUSTOMIZE_URL == mType.getEnableCustomizeType()) {
            processCustomizeRequest(params.getCustomizeRequestParams(), delegate);
        } else {
            // The standard path first clears earlier export info for the current user, then
            // continues in upload.
            clear(params.getRequestParams(), delegate);
        }

        return 0;
    }

    /**
     * 停止文件上传，异步执行，本方法不会等待上传完成或停止后才返回，因此一次调用start后，在未收到delegate回调的情况下
     * 继续调用start，行为无法确定
     *
     * @return 异常码
     */
    public int stop() {
        return 0;
    }
}
