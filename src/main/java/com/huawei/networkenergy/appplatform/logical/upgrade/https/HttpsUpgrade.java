/*
 * Drives upload and activation of upgrade packages on a device over HTTPS, reporting each outcome
 * to an HttpsUpgradeDelegate. Every query goes through sendGetRequest, whose internal kind picks
 * the parser in parseGetResponseResult. Several parsers send the next request themselves, so
 * upload checking, activation and progress polling run as chains of callbacks rather than in one
 * call. appType 0 selects the older endpoint with three empty paraN fields, and any other value
 * selects the newer endpoint with eight. setProtocol must supply the Https client before any
 * request, and upload must run before the upload-state paths, since they read the parameters it
 * stores.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.config.PublicConfig;
import com.huawei.networkenergy.appplatform.logical.common.logicaltask.LogicalTask;
import com.huawei.networkenergy.appplatform.logical.upgrade.common.UpgradeProtocolBase;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpsUpgrade extends UpgradeProtocolBase {
    /**
     * Path the package file is POSTed to by the private upload; parseResponse then checks the
     * reply for an alert script.
     */
    private final static String DOWNLOAD_FILE_REQUEST = "/action/uploadFile";

    /**
     * Query endpoint for any appType other than 0; all GET requests share it and differ only in
     * UpdateType and the paraN fields.
     */
    private final static String GET_UPGRADE_INFO = "/get_update_info_ex.asp";

    /**
     * Sent with the user name before an upload; its reply is ignored, and the upload follows
     * either way.
     */
    private final static String CLEAR_EXPORT_INFO = "clear_export_info.asp";

    /**
     * Literal body the device returns for a failed query; each parser compares against it before
     * parsing numbers.
     */
    private final static String ERR = "ERR";

    /**
     * Number of paraN fields, para1 to para8, filled for any appType other than 0.
     */
    private static final int PARAMS_NUM = 8;

    /**
     * The internal kinds 0 to 6 here and below are passed to sendGetRequest only to select the
     * parser in parseGetResponseResult; they are never sent to the device. UPGRADE parses the
     * create-task reply.
     */
    private static final int UPGRADE = 0x00;

    /**
     * Kind for progress polls after activation, parsed by parseUpgradeResult.
     */
    private static final int UPGRADE_STATE_PROGRESS = 0x02;

    /**
     * Kind for upload-state polls, parsed by parseUploadState; the same value is also the second
     * UpgradeProgress argument in upgrade progress notifications.
     */
    private static final int UPLOAD_STATE_PROGRESS = 0x03;

    private static final int DELETE_PACK = 0x01;

    private static final int DISPLAY_FILE_LIST = 4;

    /**
     * Query types for getCurrentState: STATE_UPLOAD reads upload state, and any other value, such
     * as STATE_ACTIVATE, reads upgrade progress.
     */
    private static final int STATE_UPLOAD = 0;

    private static final int STATE_ACTIVATE = 1;

    /**
     * Upload state codes come from the first '|' field of an UpdateType 4 reply; parseUploadState
     * acts directly on 0, 1, 3, 6 and 8 and passes the rest to getErrorCode.
     */
    private final static int FILE_UPLOAD_STATE_OK = 0;

    private final static int FILE_UPLOAD_STATE_TRANSFERING = 1;

    private final static int FILE_UPLOAD_STATE_FAIL = 2;

    private final static int FILE_UPLOAD_STATE_CHECKING = 3;

    private final static int FILE_UPLOAD_STATE_SUBPACK_OVER_LIMIT = 4;

    private final static int FILE_UPLOAD_STATE_SIGNATURE_FAIL = 5;

    private final static int FILE_UPLOAD_STATE_BUSY = 6;

    private final static int FILE_UPLOAD_STATE_SUBPACK_REPEAT = 7;

    /**
     * Also the starting value of mLastUploadState, so a first reply of 8 is not logged as a
     * change.
     */
    private final static int FILE_UPLOAD_STATE_IDEL = 8;

    private final static int FILE_UPLOAD_STATE_PACK_ABNORMAL = 11;

    private final static int FILE_UPLOAD_STATE_SPACE_NOT_ENOUGH = 12;

    /**
     * 空闲状态
     */
    private final static int FILE_UPGRADE_IDEL_STATE = 0;

    /**
     * 升级状态
     */
    private final static int FILE_UPGRADE_UPGRADING_STATE = 1;

    /**
     * 删除包
     */
    private final static int FILE_UPGRADE_DELETE_PACK = 2;

    /**
     * 文件升级缓存状态上传成功
     */
    private final static int FILE_UPGRADE_CACHE_UPLOAD_STATE = 3;

    private final static int FILE_UPGRADE_PASSTHROUGH_UPLOAD_STATE = 2;

    private final static int FILE_UPGRADE_FILE_DOWNLOAD_STATE = 4;

    /**
     * 展示文件列表
     */
    private final static int FILE_UPGRADE_GET_FILE_LIST = 0;

    /**
     * UpdateType of the state check that activate sends first; its reply is a bare number read by
     * parseUpgradeState.
     */
    private final static int FILE_UPGRADE_STATE = 8;

    /**
     * UpdateType for upgrade progress queries; replies are 'state|progress', read by
     * parseUpgradeResult or parseCurrentState.
     */
    private final static int FILE_UPGRADE_PROGRESS_STATE = 10;

    /**
     * 上传，获取上传状态
     */
    private final static int FILE_UPGRADE_GET_UPLOAD_STATE = 4;

    /**
     * 创建升级任务
     */
    private final static int FILE_UPGRADE_CREATE_UPGRADE_TASK = 9;

    /**
     * 创建升级任务
     */
    private final static int FILE_UPGRADE_CREATE_UPGRADE_TASK_OLD = 1;

    //定义参数个数
    private static final int PARAMS_NUM_DEPRECATED = 3;

    /**
     * Query endpoint used when appType is 0, paired with three paraN fields instead of eight.
     */
    private final static String GET_UPGRADE_INFO_DEPRECATED = "/get_update_info.asp";

    /**
     * Kinds for getCurrentState replies; parseCurrentState handles both and reports state and
     * progress without sending another poll.
     */
    private static final int QUERY_UPLOAD_STATE = 5;

    private static final int QUERY_UPGRADE_STATE = 6;

    /**
     * Cap on retries after ERR replies, counted separately in mQueryProgressRetry and
     * mQueryProgressRetryEx.
     */
    private static final int QUERY_UPGRADE_PROGRESS_RETRY_MAX = 20;

    /**
     * Handler given to the response delegate of every GET; the upload POST uses the LogicalTask
     * handler instead.
     */
    private Handler mHandler = null;

    /**
     * Https client set by setProtocol; every request method dereferences it, so it must be set
     * first.
     */
    private Https mHttps = null;

    /**
     * Last upgrade progress parsed. It is reused in the notifications sent while ERR replies are
     * retried, so the reported value does not drop back to 0.
     */
    private int mCurrentProgress = 0;

    /**
     * Counts ERR retries of activation polling; reset by activate and by any non-ERR reply in
     * parseUpgradeResult.
     */
    private int mQueryProgressRetry = 0;

    /**
     * Counts ERR retries of getCurrentState upgrade queries; reset by a non-ERR upgrade reply and
     * when the cap is reached.
     */
    private int mQueryProgressRetryEx = 0;

    /**
     * Parameters from the last valid upload call; later read for extendupload in the POST and for
     * bigPackFlag when the upload finishes.
     */
    private HttpsUpgradeInfo.UpgradeParams mUpgradeParams = null;

    /**
     * Holds the file entry under the key 'file' for the multipart POST; rebuilt on each upload
     * call.
     */
    private Https.RequestParams mRequestParams = null;

    /**
     * Static, so every instance shares it; it is used only to log state changes and is reset to
     * idle at each upload.
     */
    private static int mLastUploadState = FILE_UPLOAD_STATE_IDEL;

    /**
     * Static and shared like mLastUploadState. upgrade resets it to the starting value 4, so the
     * first progress reply with another state is logged as a change.
     */
    private static int mLastUpgradeState = 4;

    public HttpsUpgrade(Handler aHandler) {
        super();

        mHandler = aHandler;
    }

    @Override
    public void setProtocol(Object aHttps) {
        // The cast throws ClassCastException for any object that is not an Https.
        mHttps = (Https) aHttps;
    }

    /**
     * The method is used to send a upgrade request.
     *
     * @param upgradePack The params for upgrade.
     * @param delegate    The handler of upgrade.
     * @return Logical code.
     */
    @Override
    public int activate(int appType, final HttpsUpgradeInfo.ActivatePack upgradePack, final HttpsUpgradeDelegate delegate) {
        // The cached progress and the polling retry counter restart for each activation;
        // mQueryProgressRetryEx is left as it is.
        mCurrentProgress = 0;
        mQueryProgressRetry = 0;

        // Step one of activation reads the current state with UpdateType 8 and empty paraN fields;
        // only a reply of 0 goes on to create the upgrade task.
        final Map<String, String> params = getUpgradeStateParams(appType, FILE_UPGRADE_STATE);
        // appType 0 picks the older endpoint, as in sendGetRequest.
        final String request_url = (appType == 0) ? GET_UPGRADE_INFO_DEPRECATED : GET_UPGRADE_INFO;
        // parseGetResponseResult takes no upgradePack, so this reply is parsed here with
        // parseUpgradeState instead of going through sendGetRequest.
        mHttps.getAsync(request_url, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                try {
                    if (!httpsResponse.isSuccessful()) {
                        Log.e("", "get current upgrade state fail");
                        // An unsuccessful HTTP reply reports UPGRADE_ACTIVATE_FAIL, while a
                        // transport error in onError passes its own code through.
                        delegate.procOnError(ErrCode.UPGRADE_ACTIVATE_FAIL, null);
                    } else {
                        parseUpgradeState(appType, httpsResponse.getString(), upgradePack, delegate);
                    }
                } catch (Exception e) {
                    Log.e("", e.getMessage());

                    // A reply that does not parse, for example a non-numeric state, ends here with
                    // ErrCode.UPGRADE_GET_RESPONSE_CONTENT_ERR.
                    delegate.procOnError(ErrCode.UPGRADE_GET_RESPONSE_CONTENT_ERR, null);
                }
            }

            @Override
            public void onError(int errorCode, int errorSubcode) {
                Log.e("", "send activate request fail");
                delegate.procOnError(errorCode, null);
            }
        });

        // 0 means only that the request was sent; the outcome arrives later through the delegate.
        return 0;
    }

    /**
     * The method is used to send a file upload request.
     *
     * @param upgradeParams The params for upload.
     * @param delegate      The handler of upload.
     * @return Logical code.
     */
    @Override
    public int upload(int appType, HttpsUpgradeInfo.UpgradeParams upgradeParams, final HttpsUpgradeDelegate delegate) {
        // Rejected synchronously: the delegate gets UPGRADE_PARAMS_ERR, and the same code is
        // returned.
        if ((null == upgradeParams) || upgradeParams.getFile().isEmpty()) {
            Log.e("", "input params error");

            delegate.procOnError(ErrCode.UPGRADE_PARAMS_ERR, null);

            return ErrCode.UPGRADE_PARAMS_ERR;
        }

        // Reset so state-change logging for this upload starts from idle.
        mLastUploadState = FILE_UPLOAD_STATE_IDEL;

        mUpgradeParams = upgradeParams;

        mRequestParams = new Https.RequestParams();

        Map<String, String> fileList = new HashMap<>();
        fileList.put("file", upgradeParams.getFile());
        mRequestParams.setFileList(fileList);

        // Example: with the check flag 1, an UpdateType 4 query runs first. A reply of 8 (idle)
        // leads to clear and then the POST, 0 goes straight to the file list, and 1 or 6 ends with
        // UPGRADE_STATE_BUSY without sending the file.
        if (1 == upgradeParams.getCheckStateBeforeUpload()) {   // check current upload state
            getUploadState(appType, delegate);
        } else {    // clear state and then upload
            clear(appType, delegate);
        }

        return 0;
    }

    /**
     * The method is used to send a deletion request to delete a package.
     *
     * @param pack     The package to be operated.
     * @param delegate The handler of upgrade.
     * @return Logical code.
     */
    @Override
    public int deletePack(final int appType, HttpsUpgradeInfo.Pack pack, HttpsUpgradeDelegate delegate) {
        // Sent with kind DELETE_PACK, so parseDeleteResult reads the reply; the returned 0 only
        // means the request was sent.
        final Map<String, String> params = getDeletePackParams(appType, pack);
        sendGetRequest(appType, DELETE_PACK, params, ErrCode.UPGRADE_DELETE_PACK_FAIL,
                delegate);

        return 0;
    }

    /**
     * The method is used to send a request to get file list.
     *
     * @param delegate The handler of getting list.
     */
    @Override
    public void getFileList(final int appType, final int bigPackFlag, final HttpsUpgradeDelegate delegate) {
        Map<String, String> params = new HashMap<>();
        // Example: bigPackFlag 1 gives UpdateType 0, para1 '1~1~' and para2 to para8 empty. This
        // list always uses eight paraN fields, whatever appType is.
        params.put("UpdateType", "" + FILE_UPGRADE_GET_FILE_LIST);
        params.put("para1", "1~" + bigPackFlag + "~");

        for (int i = 2; i <= PARAMS_NUM; i++) {
            params.put("para" + i, "");
        }

        sendGetRequest(appType, DISPLAY_FILE_LIST, params,
                ErrCode.UPGRADE_GET_FILE_LIST_FAIL, delegate);
    }

    /**
     * STATE_UPLOAD reads upload state (UpdateType 4, success
     * ErrCode.UPGRADE_GET_UPLOAD_STATE_SUCCESS). Any other value reads upgrade progress
     * (UpdateType 10, success ErrCode.UPGRADE_GET_UPGRADE_STATE_SUCCESS).
     */
    public void getCurrentState(final int appType, final int queryTpye, final HttpsUpgradeDelegate delegate) {
        // The failure code used for an unsuccessful HTTP reply follows the same upload/upgrade
        // split as the query.
        int errCode = (STATE_UPLOAD == queryTpye)
                ? ErrCode.UPGRADE_GET_UPLOAD_STATE_ERR : ErrCode.UPGRADE_GET_UPGRADE_STATE_ERR;

        final Map<String, String> params = getUpgradeStateParams(appType,
                (STATE_UPLOAD == queryTpye) ? FILE_UPGRADE_GET_UPLOAD_STATE :
                        FILE_UPGRADE_PROGRESS_STATE);
        sendGetRequest(appType, (STATE_UPLOAD == queryTpye) ? QUERY_UPLOAD_STATE : QUERY_UPGRADE_STATE,
                params, errCode, delegate);
    }

    /**
     * Runs before each POST. With no user name it uploads at once; otherwise it first sends
     * clear_export_info and then uploads whether that request succeeds or fails.
     */
    private void clear(final int upgradeType, final HttpsUpgradeDelegate delegate) {
        // clear last information
        if (PublicConfig.getUserName() == null || PublicConfig.getUserName().isEmpty()) {
            // Calls the private two-argument upload, which sends the stored mRequestParams.
            upload(upgradeType, delegate);

            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user", PublicConfig.getUserName());
        mHttps.getAsync(CLEAR_EXPORT_INFO, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                upload(upgradeType, delegate);
            }

            @Override
            public void onError(int errorCode, int errorSubcode) {
                upload(upgradeType, delegate);
            }
        });
    }

    /**
     * Example: equip type E, file type F and version V with appType 0 give UpdateType 2 with para1
     * to para3 only. Any other appType adds para4 as the app name and para5 to para8 empty.
     */
    private Map<String, String> getDeletePackParams(final int appType, final HttpsUpgradeInfo.Pack pack) {
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("UpdateType", "" + FILE_UPGRADE_DELETE_PACK);
        paraMap.put("para1", pack.getEquipType() + "");
        paraMap.put("para2", "" + pack.getFileType());
        paraMap.put("para3", pack.getVersion());

        if (appType == 0) {
            return paraMap;
        }

        paraMap.put("para4", pack.getAppName());

        int paramIdx = 5;
        while (paramIdx <= PARAMS_NUM) {
            paraMap.put("para" + paramIdx, "");
            paramIdx++;
        }

        return paraMap;
    }

    /**
     * Parses the progress field and caches it in mCurrentProgress. For non-numeric text it logs,
     * returns null and leaves the cache unchanged, and callers pass that null on to procProgress.
     */
    private HttpsUpgradeInfo.UpgradeProgress getUpgradeProgress(final String value) {
        HttpsUpgradeInfo.UpgradeProgress progress = null;

        try {
            mCurrentProgress = Integer.parseInt(value);
            // Uses the same 1 and UPLOAD_STATE_PROGRESS arguments as the notifications sent during
            // ERR retries.
            progress = new HttpsUpgradeInfo.UpgradeProgress(1, UPLOAD_STATE_PROGRESS, Integer.parseInt(value));
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

        return progress;
    }

    /**
     * queryProcess is the internal kind, so for UPGRADE_STATE_PROGRESS this UpdateType 10 query is
     * parsed by parseUpgradeResult; an unsuccessful HTTP reply reports UPGRADE_FAIL.
     */
    private void getUpgradeState(final int appType, int queryProcess, final HttpsUpgradeDelegate delegate) {
        final Map<String, String> params = getUpgradeStateParams(appType, FILE_UPGRADE_PROGRESS_STATE);

        sendGetRequest(appType, queryProcess, params, ErrCode.UPGRADE_FAIL, delegate);
    }

    /**
     * Builds UpdateType plus empty paraN fields; for example, paraType 10 with appType 0 gives
     * UpdateType 10 and para1 to para3 empty.
     */
    private Map<String, String> getUpgradeStateParams(final int appType, int paraType) {
        Map<String, String> paraMap = new HashMap<>();
        paraMap.put("UpdateType", "" + paraType);

        writeEmptyParams(appType, paraMap);

        return paraMap;
    }

    /**
     * parseUploadState may call this again, so it serves both as the first upload check and as the
     * polling step.
     */
    private void getUploadState(final int appType, final HttpsUpgradeDelegate delegate) {
        final Map<String, String> params = getUpgradeStateParams(appType, FILE_UPGRADE_GET_UPLOAD_STATE);

        sendGetRequest(appType, UPLOAD_STATE_PROGRESS, params, ErrCode.UPGRADE_GET_UPLOAD_STATE_ERR, delegate);
    }

    /**
     * The command was accepted when the first '|' field is 0, and only then does progress polling
     * start. Anything else, including non-numeric text, ends in ErrCode.UPGRADE_ACTIVATE_FAIL.
     */
    private void parseActivateResult(int appType, final String response, final HttpsUpgradeDelegate delegate) {
        try {
            int state;
            String[] states = response.split("\\|");
            // Example: '0|...' goes on to polling, while '2' reports UPGRADE_ACTIVATE_FAIL.
            state = Integer.parseInt(states[0]);

            if (0 != state) {
                Log.e("", "activate fail");
                delegate.procOnError(ErrCode.UPGRADE_ACTIVATE_FAIL, null);

                return;
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
            delegate.procOnError(ErrCode.UPGRADE_ACTIVATE_FAIL, null);
            return;
        }

        // Starts the progress loop: parseUpgradeResult re-queries on state 1 and on ERR until
        // another state ends it.
        getUpgradeState(appType, UPGRADE_STATE_PROGRESS, delegate);
    }

    private void parseCurrentState(final int appType, final int state, final String response,
                                   final HttpsUpgradeDelegate delegate) {
        // Example: the reply '1|45' to an upgrade query gives an UPGRADE_STATE notification with
        // state 1 and progress 45; a reply with no second field gives progress 0.
        if (!response.equals(ERR)) {
            int errCode = ErrCode.UPGRADE_GET_UPGRADE_STATE_SUCCESS;
            String[] progressInfo = response.split("\\|");

            if (QUERY_UPLOAD_STATE == state) {
                errCode = ErrCode.UPGRADE_GET_UPLOAD_STATE_SUCCESS;
            } else {
                // Any non-ERR upgrade reply restores the retry budget for later ERR replies.
                mQueryProgressRetryEx = 0;
            }

            int progress = 0;
            if (progressInfo.length >= 2) {
                // A non-numeric field throws here and, through sendGetRequest, becomes
                // UPGRADE_GET_RESPONSE_CONTENT_ERR.
                progress = Integer.parseInt(progressInfo[1]);
            }

            int type = (QUERY_UPLOAD_STATE == state)
                    ? HttpsUpgradeInfo.UPLOAD_STATE : HttpsUpgradeInfo.UPGRADE_STATE;

            HttpsUpgradeInfo.UpgradeProgress progressNotification = new HttpsUpgradeInfo.UpgradeProgress(type,
                    Integer.parseInt(progressInfo[0]), progress);
            delegate.procOnSuccess(errCode, progressNotification);
        } else {
            // ERR on an upgrade query is retried up to 20 times. On an upload query it fails at
            // once with ErrCode.UPGRADE_GET_UPLOAD_STATE_ERR.
            if (QUERY_UPLOAD_STATE != state) {
                upgradeProgressRetry(appType, QUERY_UPGRADE_STATE, delegate);
            } else {
                delegate.procOnError(ErrCode.UPGRADE_GET_UPLOAD_STATE_ERR, null);
            }
        }
    }

    /**
     * Only a reply of exactly 0 counts as deleted. ERR, any other number or non-numeric text all
     * give ErrCode.UPGRADE_DELETE_PACK_FAIL.
     */
    private void parseDeleteResult(final String response, final HttpsUpgradeDelegate delegate) {
        try {
            if (response.compareTo(ERR) == 0) {
                Log.e("", "delete cmd response error");
                delegate.procOnError(ErrCode.UPGRADE_DELETE_PACK_FAIL, null);
                return;
            }

            if (Integer.parseInt(response) == 0) {
                delegate.procOnSuccess(ErrCode.UPGRADE_DELETE_PACK_SUCCESS, null);
                return;
            }
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

        Log.e("", "delete pack fail");
        delegate.procOnError(ErrCode.UPGRADE_DELETE_PACK_FAIL, null);
    }

    private void parseErrMsg(final String response, final HttpsUpgradeDelegate delegate) {
        // Example: if the text after 'alert' is ("Upload failed"); followed by more lines, only
        // the first line is kept, and removing quotes, parentheses and semicolons leaves Upload
        // failed.
        String[] errInfo = response.split("\n");
        String errMsg = errInfo[0].replace("alert", "");

        Pattern pattern = Pattern.compile("[\"();]");
        Matcher matcher = pattern.matcher(errMsg);

        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("errMsg", matcher.replaceAll("").trim());
        // The cleaned message goes to the caller under the key errMsg, with the fixed code 196869.
        delegate.procOnError(196869, extraInfo);
    }

    private void parseFileList(final String fileList, final HttpsUpgradeDelegate delegate) {
        // Expected format is 'count|entry|entry...', where each entry holds seven '~' fields: pack
        // type, equip type, app name, file type, file type name, version and file name. A
        // non-numeric count throws.
        if (fileList.isEmpty()) {
            Log.i("", "file list is empty");
            delegate.procOnError(ErrCode.UPGRADE_GET_FILE_LIST_FAIL, null);
            return;
        }

        String[] packList = fileList.split("\\|");
        HttpsUpgradeInfo.UpgradePack upgradePack = new HttpsUpgradeInfo.UpgradePack();
        int packNum = Integer.parseInt(packList[0]);
        upgradePack.setPackNum(packNum);

        // A count of 0 or 1 is reported as success with zero packs and no list set.
        if (packNum <= 1) {
            Log.i("", "file list is null: " + packNum);
            upgradePack.setPackNum(0);
            delegate.procOnSuccess(ErrCode.UPGRADE_GET_FILE_LIST_SUCCESS, upgradePack);
            return;
        }

        int i = 0;
        List<HttpsUpgradeInfo.Pack> packs = new ArrayList<>();
        while (i < packNum) {
            // The pre-increment reads packList[1] to packList[packNum], since index 0 holds the
            // count. Fewer entries or fields throw, and sendGetRequest turns that into
            // ErrCode.UPGRADE_GET_RESPONSE_CONTENT_ERR.
            String[] packPara = packList[++i].split("~");

            HttpsUpgradeInfo.Pack pack = new HttpsUpgradeInfo.Pack();
            pack.setPackType(packPara[0]);
            pack.setEquipType(packPara[1]);
            pack.setAppName(packPara[2]);
            pack.setFileType(packPara[3]);
            pack.setFileTypeName(packPara[4]);
            pack.setVersion(packPara[5]);
            pack.setFileName(packPara[6]);

            packs.add(pack);
        }

        upgradePack.setPackList(packs);
        Log.i("", "get file list success");
        delegate.procOnSuccess(ErrCode.UPGRADE_GET_FILE_LIST_SUCCESS, upgradePack);
    }

    private void parseGetResponseResult(final int appType, int state, final String response,
                                        final HttpsUpgradeDelegate delegate) {
        // Routes by internal kind; a kind not listed here produces no delegate callback.
        switch (state) {
            case UPGRADE:
                parseActivateResult(appType, response, delegate);
                break;
            case DISPLAY_FILE_LIST:
                parseFileList(response, delegate);
                break;
            case QUERY_UPLOAD_STATE:
            case QUERY_UPGRADE_STATE:
                parseCurrentState(appType, state, response, delegate);
                break;
            case UPGRADE_STATE_PROGRESS:
                parseUpgradeResult(appType, response, delegate);
                break;
            case UPLOAD_STATE_PROGRESS:
                parseUploadState(appType, response, delegate);
                break;
            case DELETE_PACK:
                parseDeleteResult(response, delegate);
                break;
            default:
                break;
        }
    }

    private void parseResponse(final int appType, final String response, final HttpsUpgradeDelegate delegate) {
        // The POST reply carries an error only when it contains 'alert'; the text after the first
        // 'alert' goes to parseErrMsg.
        String[] result = response.split("alert");

        if (result.length >= 2) {
            parseErrMsg(result[1], delegate);
        } else {
            // With no alert, the upload was accepted, and the device's upload state is polled
            // next.
            getUploadState(appType, delegate);
        }

    }

    private void parseUpgradeResult(final int appType, final String response, final HttpsUpgradeDelegate delegate) {
        // ERR counts against mQueryProgressRetry; after 20 ERR replies in a row, activation fails.
        if (response.equals(ERR)) {
            upgradeProgressRetry(appType, UPGRADE_STATE_PROGRESS, delegate);

            return;
        }

        // A readable reply ends any ERR streak.
        mQueryProgressRetry = 0;
        String[] progectInfo = response.split("\\|");
        if (mLastUpgradeState != Integer.parseInt(progectInfo[0])) {
            Log.i("", "upgrade state : " + mLastUpgradeState + "->" + progectInfo[0]);
            mLastUpgradeState = Integer.parseInt(progectInfo[0]);
        }

        // States 0, 34 and 35 finish with ErrCode.UPGRADE_SUCCESS, state 5 finishes with
        // ErrCode.UPGRADE_MONITOR_SUCCESS, and state 1 keeps polling. These states need a progress
        // value in the second field.
        switch (Integer.parseInt(progectInfo[0])) {
            case 0: // 成功
            case 34:
            case 35:
                delegate.procProgress(getUpgradeProgress(progectInfo[1]));
                delegate.procOnSuccess(ErrCode.UPGRADE_SUCCESS, null);
                break;
            case 1: // 升级中
                delegate.procProgress(getUpgradeProgress(progectInfo[1]));
                getUpgradeState(appType, UPGRADE_STATE_PROGRESS, delegate);
                break;
            // State 2 and any unlisted value fail activation, 3 means no device needs the upgrade,
            // and 6 means busy; none of these polls again.
            case 2:
                delegate.procOnError(ErrCode.UPGRADE_ACTIVATE_FAIL, null);
                break;
            case 3:
                delegate.procOnError(ErrCode.UPGRADE_NO_EQUIP_NEED_UPGRADE, null);
                break;
            case 5:
                delegate.procProgress(getUpgradeProgress(progectInfo[1]));
                delegate.procOnSuccess(ErrCode.UPGRADE_MONITOR_SUCCESS, null);
                break;
            case 6:
                delegate.procOnError(ErrCode.UPGRADE_STATE_BUSY, null);
                break;
            default:
                delegate.procOnError(ErrCode.UPGRADE_ACTIVATE_FAIL, null);
                break;
        }
    }

    private void parseUpgradeState(final int appType, final String response,
                                   final HttpsUpgradeInfo.ActivatePack upgradePack,
                                   final HttpsUpgradeDelegate delegate) {
        // The reply must be a bare number: ERR fails activation, and any other non-numeric text
        // throws to the catch in activate.
        if (response.compareTo(ERR) == 0) {
            Log.e("", "get upgrade state response error");
            delegate.procOnError(ErrCode.UPGRADE_ACTIVATE_FAIL, null);

            return;
        }

        // Example: '0' creates the upgrade task, '1', '2' or '3' report UPGRADE_STATE_BUSY, and
        // '7' reports UPGRADE_ACTIVATE_FAIL.
        switch (Integer.parseInt(response)) {
            case FILE_UPGRADE_IDEL_STATE:
                upgrade(appType, upgradePack, delegate);
                break;
            case FILE_UPGRADE_UPGRADING_STATE:
            case FILE_UPGRADE_DELETE_PACK:
            case FILE_UPGRADE_CACHE_UPLOAD_STATE:
                Log.i("", "current state busy: " + response);
                delegate.procOnError(ErrCode.UPGRADE_STATE_BUSY, null);
                break;
            default:
                Log.e("", "upgrade state error: " + response);
                delegate.procOnError(ErrCode.UPGRADE_ACTIVATE_FAIL, null);
                break;
        }
    }

    /**
     * parse upload state response message.
     *
     * @param response response message
     * @param delegate HttpsUpgradeDelegate
     */
    private void parseUploadState(final int appType, final String response, final HttpsUpgradeDelegate delegate) {
        // Only the first '|' field is read; a non-numeric value throws and ends with
        // UPGRADE_GET_RESPONSE_CONTENT_ERR.
        String[] states = response.split("\\|");
        int state = Integer.parseInt(states[0]);

        if (mLastUploadState != state) {
            Log.i("", "upload state : " + mLastUploadState + "->" + state);
            mLastUploadState = state;
        }

        switch (state) {
            case FILE_UPLOAD_STATE_OK:
                // Upload done. The call finishes by listing the device's packages, which reports
                // ErrCode.UPGRADE_GET_FILE_LIST_SUCCESS.
                getFileList(appType, mUpgradeParams.getBigPackFlag(), delegate);
                break;
            case FILE_UPLOAD_STATE_TRANSFERING:
                delegate.procOnError(ErrCode.UPGRADE_STATE_BUSY, null);
                break;
            case FILE_UPLOAD_STATE_BUSY:
                delegate.procOnError(ErrCode.UPGRADE_STATE_BUSY, null);
                break;
            case FILE_UPLOAD_STATE_CHECKING:
                // While the device checks the package, 100 is reported and the state is queried
                // again at once; each CHECKING reply sends one more query.
                delegate.procProgress(new HttpsUpgradeInfo.UpgradeProgress(0, UPGRADE_STATE_PROGRESS, 100));
                getUploadState(appType, delegate);
                break;
            case FILE_UPLOAD_STATE_IDEL:
                // Idle means no upload is in place, so this clears and posts the stored file. The
                // check-before-upload path reaches the POST this way, and an idle reply after a
                // POST posts the file again.
                clear(appType, delegate);
                break;
            default:
                getErrorCode(state, delegate);
                break;
        }
    }

    /**
     * Example: state 5 reports UPGRADE_PACK_SIGNATURE_FAIL, and state 12 reports
     * UPGRADE_SPACE_NOT_ENOUGH.
     */
    private void getErrorCode(int state, final HttpsUpgradeDelegate delegate) {
        Map<Integer, Integer> errorMap = new HashMap<>();

        errorMap.put(FILE_UPLOAD_STATE_FAIL, ErrCode.UPGRADE_FAIL);
        errorMap.put(FILE_UPLOAD_STATE_SUBPACK_OVER_LIMIT, ErrCode.UPGRADE_SUBPACK_OVER_LIMIT);
        errorMap.put(FILE_UPLOAD_STATE_SIGNATURE_FAIL, ErrCode.UPGRADE_PACK_SIGNATURE_FAIL);
        errorMap.put(FILE_UPLOAD_STATE_SUBPACK_REPEAT, ErrCode.UPGRADE_SUBPACK_REPEAT);
        errorMap.put(FILE_UPLOAD_STATE_PACK_ABNORMAL, ErrCode.UPGRADE_PACK_ABNORMAL);
        errorMap.put(FILE_UPLOAD_STATE_SPACE_NOT_ENOUGH, ErrCode.UPGRADE_SPACE_NOT_ENOUGH);

        int errCode = errorMap.get(state);
        if (0 == errCode) {
            errCode = ErrCode.UPGRADE_FAIL;
        }

        delegate.procOnError(errCode, null);
    }

    /**
     * Every GET goes through here, and state is the internal kind that picks the parser. An HTTP
     * failure reports the caller's errorCode; a parse exception reports
     * ErrCode.UPGRADE_GET_RESPONSE_CONTENT_ERR.
     */
    private void sendGetRequest(final int appType,
                                final int state,
                                final Map<String, String> params,
                                final int errorCode,
                                final HttpsUpgradeDelegate delegate) {
        // appType 0 picks the older endpoint, whose parameters are built with three paraN fields.
        final String request_url = (appType == 0) ? GET_UPGRADE_INFO_DEPRECATED : GET_UPGRADE_INFO;

        mHttps.getAsync(request_url, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                try {
                    if (!httpsResponse.isSuccessful()) {
                        Log.e("", "response error:" + state);
                        delegate.procOnError(errorCode, null);
                    } else {
                        parseGetResponseResult(appType, state, httpsResponse.getString(), delegate);
                    }
                } catch (Exception e) {
                    Log.e("", e.getMessage());

                    delegate.procOnError(ErrCode.UPGRADE_GET_RESPONSE_CONTENT_ERR, null);
                }
            }

            @Override
            public void onError(int errorCode, int errorSubcode) {
                Log.e("", "send request fail:" + state);
                // This errorCode is the callback's own parameter and hides the caller's errorCode,
                // so a transport failure reports the transport code rather than the one passed in.
                delegate.procOnError(errorCode, null);
            }
        });
    }

    private void upgrade(final int appType, final HttpsUpgradeInfo.ActivatePack upgradePack,
                         final HttpsUpgradeDelegate delegate) {
        Log.i("", "upgrade version: " + upgradePack.getVersion());

        // Reset so the first progress reply of the new task is logged against the starting value
        // 4.
        mLastUpgradeState = 4;
        Map<String, String> params = new HashMap<>();

        // appType 0 sends UpdateType 1 with equip type, file type and version; any other appType
        // sends UpdateType 9 with all eight fields from upgradePack.
        if (appType == 0) {
            params.put("UpdateType", "" + FILE_UPGRADE_CREATE_UPGRADE_TASK_OLD);
            params.put("para1", upgradePack.getEquipType());
            params.put("para2", upgradePack.getFileType());
            params.put("para3", upgradePack.getVersion());
        } else {
            params.put("UpdateType", "" + FILE_UPGRADE_CREATE_UPGRADE_TASK);
            params.put("para1", upgradePack.getUpgradePolicy());
            params.put("para2", upgradePack.getUpdateMethod());
            params.put("para3", upgradePack.getEquipType());
            params.put("para4", upgradePack.getEquipId());
            params.put("para5", upgradePack.getUpdateFileNum());
            params.put("para6", upgradePack.getFileType());
            params.put("para7", upgradePack.getVersion());
            params.put("para8", upgradePack.getFilePara());
        }

        // Kind UPGRADE sends the reply to parseActivateResult, which starts progress polling once
        // the task is accepted.
        sendGetRequest(appType, UPGRADE, params, ErrCode.UPGRADE_ACTIVATE_FAIL, delegate);
    }

    /**
     * QUERY_UPGRADE_STATE retries go through getCurrentState and count in mQueryProgressRetryEx.
     * Other retries re-poll through getUpgradeState and count in mQueryProgressRetry. Each allows
     * 20 retries, then fails with ErrCode.UPGRADE_GET_UPGRADE_STATE_ERR or
     * ErrCode.UPGRADE_ACTIVATE_FAIL.
     */
    private void upgradeProgressRetry(final int appType, int queryType, final HttpsUpgradeDelegate delegate) {
        if (QUERY_UPGRADE_STATE == queryType) {
            if (mQueryProgressRetryEx < QUERY_UPGRADE_PROGRESS_RETRY_MAX) {
                mQueryProgressRetryEx++;
                getCurrentState(appType, STATE_ACTIVATE, delegate);
                return;
            }

            // Reset so a later query gets a fresh budget of 20.
            mQueryProgressRetryEx = 0;
            Log.e("", "get upgrade state retry reach max");

            delegate.procOnError(ErrCode.UPGRADE_GET_UPGRADE_STATE_ERR, null);
            return;
        }

        if (mQueryProgressRetry < QUERY_UPGRADE_PROGRESS_RETRY_MAX) {
            mQueryProgressRetry++;

            // Repeats the cached progress so the caller still sees a value during each retry.
            delegate.procProgress(new HttpsUpgradeInfo.UpgradeProgress(1, UPLOAD_STATE_PROGRESS, mCurrentProgress));
            getUpgradeState(appType, queryType, delegate);
        } else {
            Log.e("", "get upgrade progress retry reach max");
            delegate.procOnError(ErrCode.UPGRADE_ACTIVATE_FAIL, null);
        }
    }

    /**
     * Builds the form fields, then posts on the LogicalTask handler; the response delegate is
     * bound to that handler as well, not to mHandler.
     */
    private void upload(final int upgradeType, final HttpsUpgradeDelegate delegate) {
        final Map<String, String> params = new HashMap<>();
        params.put("referrer", "maintenance_update.asp");

        String extendupload = mUpgradeParams.getExtendUpload();

        params.put("extendupload", extendupload);
        final Handler handler = LogicalTask.getInstance().getHandler();


        handler.post(new Runnable() {
            @Override
            public void run() {
                // mRequestParams must already hold the file; the public upload sets it before any
                // path can reach this point.
                mHttps.postAsync(DOWNLOAD_FILE_REQUEST, params, mRequestParams, new HttpsResponseDelegate(handler) {
                    @Override
                    public void onSuccess(HttpsResponse httpsResponse) {
                        try {
                            if (!httpsResponse.isSuccessful()) {
                                Log.e("", "upload pack fail." + httpsResponse.getCode());
                                // An unsuccessful HTTP reply reports UPGRADE_UPLOAD_FAIL; a read
                                // or parse exception reports UPGRADE_GET_RESPONSE_CONTENT_ERR.
                                delegate.procOnError(ErrCode.UPGRADE_UPLOAD_FAIL, null);
                            } else {
                                String response = httpsResponse.getString();
                                parseResponse(upgradeType, response, delegate);
                            }
                        } catch (Exception e) {
                            Log.e("", e.getMessage());

                            delegate.procOnError(ErrCode.UPGRADE_GET_RESPONSE_CONTENT_ERR, null);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Transfer progress is reported with first argument 0 and second argument
                        // 1, unlike the 1 and UPLOAD_STATE_PROGRESS used for upgrade progress.
                        HttpsUpgradeInfo.UpgradeProgress progressNotification = new HttpsUpgradeInfo.UpgradeProgress(0, 1, progress);
                        delegate.procProgress(progressNotification);
                    }

                    @Override
                    public void onError(int errorCode, int errorSubcode) {
                        Log.e("", "send upload request fail." + errorCode + ":" + errorSubcode);
                        // Every transport failure maps to FILE_LOAD_SEND_DATA_ERR; the original
                        // codes appear only in the log.
                        delegate.procOnError(ErrCode.FILE_LOAD_SEND_DATA_ERR, null);
                    }
                });
            }
        });
    }

    /**
     * Example: appType 0 adds para1 to para3 as empty strings, and any other value adds para1 to
     * para8; existing keys with those names are overwritten.
     */
    private void writeEmptyParams(final int appType, Map<String, String> params) {
        int appTypeEx = (0 == appType) ? PARAMS_NUM_DEPRECATED : PARAMS_NUM;

        int paramIdx = 1;
        while (paramIdx <= appTypeEx) {
            params.put("para" + paramIdx, "");
            paramIdx++;
        }
    }
}
