/*
 * Runs a device's web session over an Https client: login and logout, re-certification, the
 * verification-code image, CSRF and privilege queries, and user-state polling. Each public method
 * builds a parameter map and sends a GET or POST asynchronously. The reply goes to a private
 * parser, which reports to the caller's delegate with a numeric success type or an ErrCode.
 * Replies are plain text split on markers or '|', and the parsers read fields by position. One
 * shared instance holds the session values that resetParams clears: the login user id, the recert
 * info, the poll counter and the verify image name.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.https;

import android.graphics.BitmapFactory;
import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ErrCode;
import com.huawei.networkenergy.appplatform.logical.common.config.PublicConfig;
import com.huawei.networkenergy.appplatform.logical.usermanager.https.UserManagerHttpsInfo.ErrorInfo;
import com.huawei.networkenergy.appplatform.logical.usermanager.https.UserManagerHttpsInfo.LoginInfo;
import com.huawei.networkenergy.appplatform.logical.usermanager.https.UserManagerHttpsInfo.RecertEnableParams;
import com.huawei.networkenergy.appplatform.logical.usermanager.https.UserManagerHttpsInfo.RecertInfo;
import com.huawei.networkenergy.appplatform.logical.usermanager.https.UserManagerHttpsInfo.RecertParams;
import com.huawei.networkenergy.appplatform.protocol.https.Https;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponseDelegate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * user manager
 */
public class UserManagerHttps {
    private static final String REQUEST_LOGOUT = "/action/logout";
    private static final String REQUEST_LOGIN = "/action/login";
    private static final String REQUEST_RECERTIFICATION = "set_recert.asp";
    private static final String REQUEST_CHECK_RECERTIFICATION_ENABLE = "get_recert_enable.asp";
    private static final String REQUEST_GET_VERIFY_CODE = "get_verify_code.asp";
    private static final String REQUEST_GET_VERIFY_STATE = "get_verify_display_state.asp";
    private static final String REQUEST_USER_STATE = "request_user_state.asp";
    private static final String REQUEST_USER_PRIV = "get_user_priv.asp";
    private static final String REQUEST_CSRF_INFO = "get_csrf_info.asp";
    /**
     * Path prefix for the captcha image; getRequestName appends the file name that the verify-code
     * step stores in mVerifyImage.
     */
    private static final String GET_VERIFY_IMAGE = "images/vercode/";
    private static final String RESPONSE_TOP_LOCATION_HREF = "top.location.href";
    private static final String RESPONSE_SELF_NAME = "self.name";
    private static final String RESPONSE_TEXT_ERR = "ERR";
    private static final String VERIFY_STATE_NO_VERIFY = "NoVertify";
    /**
     * The request states 10 to 14 pick the path in getRequestName and the failure code in
     * getErrCodeByState. They sit above the user-state types 0 to 4, so one switch in
     * getErrCodeByState can serve both.
     */
    private static final int STATE_GET_USER_PRIV = 13;
    private static final int STATE_GET_VERIFY_CODE = 11;
    private static final int STATE_GET_VERIFY_IMAGE = 12;
    private static final int STATE_GET_VERIFY_STATE = 10;
    private static final int STATE_GET_CSRF_INFO = 14;
    /**
     * Tip codes from the recert reply's second field, which getErrCode maps to ErrCode values.
     */
    private static final int RECERT_ERROR_PWD_ERR = 1;
    private static final int RECERT_ERROR_USR_LOGOUT_PWD_ERR = 2;
    private static final int RECERT_ERROR_SESSION_INVALID = 3;
    /**
     * Created lazily by getInstance; callers share this one object and all its session fields.
     */
    private static UserManagerHttps mInstance;
    /**
     * Static and shared; set from the verify-code reply and read only when the image path is
     * built.
     */
    private static String mVerifyImage = "";
    /**
     * Starts at 4, the state parseUserState assigns to unmatched replies. A first real state such
     * as 0 therefore differs from it and gets logged.
     */
    private static int mLastUserState = 4;
    /**
     * Sequence value sent with each user-state poll; getUserState keeps it within 1..65535 and
     * resetParams sets it back to 1.
     */
    private static int mNumber = 1;
    private Https mHttps;
    private Handler mHandler;
    private String mUserName = "";
    /**
     * Taken from the first '|' field of a successful login reply and sent with every user-state
     * poll.
     */
    private String mUserId = "";
    /**
     * Set only by parseRecertEnableResult, then given a token by parseRecertResult. A
     * recertification answered before any enable query has completed finds it null, and the
     * resulting exception is reported as ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION.
     */
    private RecertInfo mRecertInfo = null;

    /**
     * Lazy creation with no locking, so the first call should come from a single thread.
     */
    public static UserManagerHttps getInstance() {
        if (mInstance == null) {
            mInstance = new UserManagerHttps();
        }

        return mInstance;
    }

    /**
     * Must run before any request, because every request uses mHttps and passes mHandler to its
     * response delegate. The cast throws ClassCastException if protocol is not an Https.
     */
    public int init(Handler handler, Object protocol) {
        mHandler = handler;
        this.mHttps = (Https) protocol;
        return 0;
    }

    /**
     * user login
     *
     * @param userName user name
     * @param password user password
     * @param delegate async return value
     */
    public int login(String userName, String password, String verifyCode, final UserManagerHttpsDelegate delegate) {
        // Only null is rejected here; empty strings are still sent to the server.
        if (userName == null || password == null) {
            Log.e("", "user name or string is empty");
            delegate.procOnError(ErrCode.USER_MGR_LOGIN_ERROR, 0, null);
            return 0;
        }

        // Recorded before the request is sent, so it is set even if the login later fails.
        mUserName = userName;
        Map<String, String> params = new HashMap<>();
        params.put("usrname", userName);
        params.put("string", password);
        params.put("langlist", PublicConfig.getLanguage());
        // The verification code is added only when one was entered, so a login without a captcha
        // sends just three fields.
        if ((verifyCode != null) && (!verifyCode.isEmpty())) {
            params.put("vercodeinput", verifyCode);
        }

        // Both callbacks end in the caller's delegate. Transport failures and non-success HTTP
        // codes report USER_MGR_LOGIN_ERROR with the cause as the second argument.
        mHttps.postAsync(REQUEST_LOGIN, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errcode, int param) {
                Log.e("", "login request send fail. " + errcode + ":" + param);
                delegate.procOnError(ErrCode.USER_MGR_LOGIN_ERROR, errcode, null);
            }

            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                try {
                    if (!httpsResponse.isSuccessful()) {
                        Log.e("", "login fail. " + httpsResponse.getCode());
                        delegate.procOnError(ErrCode.USER_MGR_LOGIN_ERROR, httpsResponse.getCode(), null);
                        return;
                    }

                    // Any exception while parsing, such as a reply with an unexpected shape, lands
                    // in the catch below rather than reaching the handler thread.
                    parseLoginResponse(httpsResponse, delegate);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0, null);
                }
            }
        });

        return 0;
    }

    /**
     * get csrf info
     *
     * @param delegate async return value
     */
    public int getCsrfInfo(final UserManagerHttpsDelegate delegate) {
        // The work happens in getAsyn, and parseCsrfInfo delivers the result with success type 10.
        // The returned 0 only means the request was queued.
        getAsyn(STATE_GET_CSRF_INFO, delegate);
        return 0;
    }

    /**
     * user logout
     *
     * @param delegate async return value
     */
    public int logout(final UserManagerHttpsDelegate delegate) {
        // Uses the name stored in PublicConfig, not mUserName. Without it,
        // ErrCode.USER_MGR_USER_NAME_EMPTY is reported and nothing is sent.
        if (isEmpty(PublicConfig.getUserName())) {
            Log.e("", "user name is null");
            delegate.procOnError(ErrCode.USER_MGR_USER_NAME_EMPTY, 0, null);
            return 0;
        }

        // The logout form sends "username" and "language", while login sends "usrname" and
        // "langlist"; each map uses the key names of its own endpoint.
        final Map<String, String> params = new HashMap<>();
        params.put("username", PublicConfig.getUserName());
        params.put("language", PublicConfig.getLanguage());

        mHttps.postAsync(REQUEST_LOGOUT, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errcode, int param) {
                Log.e("", "logout request send fail. " + errcode + ":" + param);
                delegate.procOnError(ErrCode.USER_MGR_LOGOUT_ERROR, errcode, null);
            }

            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                try {
                    if (!httpsResponse.isSuccessful()) {
                        Log.e("", "logout fail. " + httpsResponse.getCode());
                        delegate.procOnError(ErrCode.USER_MGR_LOGOUT_ERROR, httpsResponse.getCode(), null);
                        return;
                    }
                    parseLogoutResponse(httpsResponse, delegate);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0, null);
                }
            }
        });

        return 0;
    }

    /**
     * user reCertification
     *
     * @param type     recert type
     * @param delegate async return value
     */
    public int recertification(int type, RecertParams params, final UserManagerHttpsDelegate delegate) {
        // A null payload comes back as ErrCode.USER_MGR_RECERT_PARAM_ERROR directly, and the
        // delegate is not called.
        String recertParams = getRecertParams(type, params);
        if (recertParams == null) {
            return ErrCode.USER_MGR_RECERT_PARAM_ERROR;
        }

        Map<String, String> reqParams = new HashMap<>();
        // The whole payload, either raw content or a one-element JSON array, travels in the single
        // form field para1.
        reqParams.put("para1", recertParams);

        mHttps.postAsync(REQUEST_RECERTIFICATION, reqParams, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errcode, int param) {
                Log.e("", "send recert request fail");
                delegate.procOnError(ErrCode.USER_MGR_RECERT_FAIL, errcode, null);
            }

            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                try {
                    if (!httpsResponse.isSuccessful()) {
                        Log.e("", "recert fail." + httpsResponse.getCode());
                        delegate.procOnError(ErrCode.USER_MGR_RECERT_FAIL, httpsResponse.getCode(), null);
                        return;
                    }

                    // The HTTP code is passed along so that every error reported by the parser
                    // carries it.
                    parseRecertResult(httpsResponse.getCode(), httpsResponse.getString(), delegate);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0, null);
                }
            }
        });

        return 0;
    }

    public int getRecertificationEnable(RecertEnableParams params, final UserManagerHttpsDelegate delegate) {
        // Can be null when the function id or request type is not supported; the GET is still
        // sent, with no query parameters.
        Map<String, String> urlParams = createUrlParams(params);
        mHttps.getAsync(REQUEST_CHECK_RECERTIFICATION_ENABLE, urlParams, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errcode, int param) {
                Log.e("", "send get recert enable request fail");
                delegate.procOnError(ErrCode.USER_MGR_GET_RECERT_ENABLE_FAIL, errcode, null);
            }

            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                try {
                    if (!httpsResponse.isSuccessful()) {
                        Log.e("", "get recert enable fail." + httpsResponse.getCode());
                        delegate.procOnError(ErrCode.USER_MGR_GET_RECERT_ENABLE_FAIL, httpsResponse.getCode(), null);
                        return;
                    }

                    parseRecertEnableResult(httpsResponse.getString(), delegate);
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0, null);
                }
            }
        });

        return 0;
    }

    public int getVerificationCode(final UserManagerHttpsVerifyCodeDelegate delegate) {
        Map<String, String> params = new HashMap<>();
        // An empty operatetype is sent on the state query; the chain continues in
        // parseVerifyResult.
        params.put("operatetype", "");
        // Starts a chain of three requests: display state, then code, then image. Each step is
        // started from the previous step's success handler.
        getVerifyCodeRequest(STATE_GET_VERIFY_STATE, params, delegate);
        return 0;
    }

    private void parseRecertEnableResult(String originalRes, UserManagerHttpsDelegate delegate) {
        int enable = 0;
        int level = 0;

        // The reply is "flag|level". For example, "1|2" gives enable 1 and level 2, while "0"
        // keeps both at 0 and never reads a second field.
        String[] data = originalRes.split("\\|");
        if (Integer.parseInt(data[0]) == 1) {
            enable = 1;
            level = Integer.parseInt(data[1]);
        }

        // Stored as well as returned, because a later recertification writes its token into this
        // same object.
        mRecertInfo = new RecertInfo(enable, level);
        delegate.procOnSuccess(1, null, mRecertInfo);
    }

    /**
     * On success the reply is "0|token". On failure it is "code|tip|a~b~c": the tip goes through
     * getErrCode, and the third field splits into the three ErrorInfo parts. Fewer than two fields
     * gives ErrCode.USER_MGR_RECERT_FAIL, and a failure without a third field gives
     * ErrCode.USER_MGR_RECERT_GET_SESSION_FAIL.
     */
    private void parseRecertResult(int code, String originalRes, UserManagerHttpsDelegate delegate) {
        String[] data = originalRes.split("\\|");
        if (data.length < 2) {
            Log.e("", "recert fail");
            delegate.procOnError(ErrCode.USER_MGR_RECERT_FAIL, code, null);
            return;
        }

        ErrorInfo errorInfo;
        // A leading 0 means success. For example, "0|abc" stores token abc and reports success
        // type 2 with the shared RecertInfo.
        if (Integer.parseInt(data[0]) == 0) {
            mRecertInfo.setToken(data[1]);
            delegate.procOnSuccess(2, null, mRecertInfo);
        } else {
            if (data.length > 2) {
                // The third field must hold at least three '~'-separated parts. Fewer parts throw,
                // and the caller reports ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION.
                String[] errorInfoStrs = data[2].split("~");
                errorInfo = new ErrorInfo(errorInfoStrs[0], errorInfoStrs[1], errorInfoStrs[2]);
                Log.e("", "recert fail. error code:" + data[1]);
                delegate.procOnError(getErrCode(data[1]), code, errorInfo);
            } else {
                Log.e("", "get recert session fail");
                delegate.procOnError(ErrCode.USER_MGR_RECERT_GET_SESSION_FAIL, code, null);
            }

        }
    }

    /**
     * Tips 1..3 map to ErrCode.USER_MGR_RECERT_PWD_ERR, USER_MGR_RECERT_USER_LOGOUT_PWD_ERR and
     * USER_MGR_RECERT_SESSION_INVALID. Any other numeric tip is passed through as the error id
     * itself. A non-numeric tip throws NumberFormatException, which the caller turns into
     * ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION.
     */
    private int getErrCode(String tipsCode) {
        switch (Integer.parseInt(tipsCode)) {
            case RECERT_ERROR_PWD_ERR:
                return ErrCode.USER_MGR_RECERT_PWD_ERR;
            case RECERT_ERROR_USR_LOGOUT_PWD_ERR:
                return ErrCode.USER_MGR_RECERT_USER_LOGOUT_PWD_ERR;
            case RECERT_ERROR_SESSION_INVALID:
                return ErrCode.USER_MGR_RECERT_SESSION_INVALID;
            default:
                Log.e("", "unknown err code");
                return Integer.parseInt(tipsCode);
        }
    }

    private Map<String, String> createUrlParams(RecertEnableParams params) {
        // A nonzero function id takes priority and ignores the request type and its fields.
        if (params.getFuncId() != 0) {
            return getSupportRecertEnParams(params.getFuncId());
        }

        // Type 0 sends a page name, type 1 a form name, and type 2 an equipment signal triple.
        // Unused slots are sent as empty strings.
        switch (params.getRequestType()) {
            case 0:
                return createParamsObj(params.getRequestType(), params.getPageName());
            case 1:
                return createParamsObj(params.getRequestType(), params.getFormName());
            case 2:
                return createParamsObj(params.getRequestType(), params.getEquipType(),
                        params.getEquipId(), params.getSigId());
            default:
                Log.e("", "unknown recert request type: " + params.getRequestType());
                return null;
        }
    }

    /**
     * para1 carries equipId and para2 carries equipType, so the slot order differs from the
     * argument order; para3 is the signal id.
     */
    private Map<String, String> createParamsObj(int typeId, int equipType, int equipId, int sigId) {
        Map<String, String> params = new HashMap<>();
        params.put("typeId", typeId + "");
        params.put("para1", equipId + "");
        params.put("para2", equipType + "");
        params.put("para3", sigId + "");
        return params;
    }

    /**
     * Single-value form: para1 holds the name, and para2 and para3 are sent empty so that the
     * server always sees all four keys.
     */
    private Map<String, String> createParamsObj(int typeId, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("typeId", typeId + "");
        params.put("para1", value);
        params.put("para2", "");
        params.put("para3", "");
        return params;
    }

    /**
     * Fixed presets. Function 1 is page type 0 with set_user_info.asp; functions 2 and 3 are form
     * type 1 with a named form.
     */
    private Map<String, String> getSupportRecertEnParams(int funcId) {
        switch (funcId) {
            case 1:
                return createParamsObj(0, "set_user_info.asp");
            case 2:
                return createParamsObj(1, "recoverConfig");
            case 3:
                return createParamsObj(1, "backupToEarlyVersion");
            default:
                Log.e("", "not support recert function: " + funcId);
                return null;
        }
    }

    private String getRecertParams(int type, RecertParams params) {
        // Type 0 sends the content string unchanged. Any other type wraps the content with the
        // simplified flag, recert type and MAC in a one-element JSON array.
        if (type == 0) {
            return params.getContent();
        }

        JSONArray jsonParam = createJson(params);
        if (jsonParam == null) {
            return null;
        }

        return jsonParam.toString();
    }

    /**
     * On success the result is an array holding one object with keys userpwd, simplifiedflag,
     * recerttype and mac. On failure it is null, which recertification turns into
     * ErrCode.USER_MGR_RECERT_PARAM_ERROR.
     */
    private JSONArray createJson(RecertParams params) {
        JSONArray jsonArray = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userpwd", params.getContent());
            obj.put("simplifiedflag", params.getSimplifiedflag());
            obj.put("recerttype", params.getRecertType());
            obj.put("mac", params.getMac());
            jsonArray.put(obj);
        } catch (Exception e) {
            Log.e("", e.getMessage());
            return null;
        }

        return jsonArray;
    }

    /**
     * A successful logout page contains exactly one "top.location.href", so it splits into two
     * parts. Anything else is treated as an error page: with alert text it reports
     * ErrCode.USER_MGR_LOGOUT_CHECK_ERROR, without it ErrCode.USER_MGR_LOGOUT_ERROR.
     */
    private void parseLogoutResponse(HttpsResponse httpsResponse, UserManagerHttpsDelegate delegate) {
        String[] result = httpsResponse.getString().split(RESPONSE_TOP_LOCATION_HREF);
        if (2 != result.length) {
            final List<Integer> errIdList = Arrays.asList(
                    ErrCode.USER_MGR_LOGOUT_ERROR,
                    ErrCode.USER_MGR_LOGOUT_CHECK_ERROR);

            parseErrorMessage(result[0], httpsResponse.getCode(), errIdList, delegate);
            return;
        }

        // Also clears the PublicConfig user name, so later logout or state queries are rejected
        // locally with ErrCode.USER_MGR_USER_NAME_EMPTY.
        resetParams();
        delegate.procOnSuccess(3, null, null);
    }

    private void parseLoginResponse(HttpsResponse httpsResponse, UserManagerHttpsDelegate delegate) {
        // A successful login page holds exactly one "self.name". Zero or several occurrences send
        // the text before the first one to parseErrorMessage.
        String[] result = httpsResponse.getString().split(RESPONSE_SELF_NAME);
        if (2 != result.length) {
            final List<Integer> errIdList = Arrays.asList(
                    ErrCode.USER_MGR_LOGIN_ERROR,
                    ErrCode.USER_MGR_LOGIN_CHECK_ERROR);

            parseErrorMessage(result[0], httpsResponse.getCode(), errIdList, delegate);
            return;
        }

        // Keeps only the first line after the marker and strips '=', quotes and ';'. For example,
        // ` = "7|admin|x";` becomes 7, admin and x.
        String[] loginInfo = result[1].split("\n")[0].replace("=", "")
                .replace("\"", "").replace(";", "")
                .trim()
                .split("\\|");
        // Field 0 becomes the session user id. The whole array goes to LoginInfo, which maps
        // fields by position.
        mUserId = loginInfo[0];
        LoginInfo info = new LoginInfo();
        info.setItem(loginInfo);
        delegate.procOnSuccess(0, info, null);
    }

    private void parseErrorMessage(String result, int responseCode,
                                   List<Integer> errIdList, UserManagerHttpsDelegate delegate) {
        // Splits on the word alert. With no alert, the first error id from the list is reported
        // without details; with one, the second id is reported with the message.
        String[] infos = result.split("alert");
        if (2 > infos.length) {
            delegate.procOnError(errIdList.get(0), responseCode, null);
            return;
        }

        // Only the first line after alert is kept, so script lines that follow do not get into the
        // message.
        String[] messages = infos[1].split("\n");

        String errMes = messages[0].replace("alert", "");
        // Strips quotes, parentheses and semicolons. For example, `("Bad input");` becomes Bad
        // input.
        String regex = "[\"();]";
        Matcher m = Pattern.compile(regex).matcher(errMes);
        errMes = m.replaceAll("").trim();
        ErrorInfo errInfo = new ErrorInfo(errMes);
        delegate.procOnError(errIdList.get(1), responseCode, errInfo);
    }

    private void getAsyn(final int type, final UserManagerHttpsDelegate delegate) {
        // Query-less GET. The path comes from getRequestName and, unlike getVerifyCodeRequest, is
        // not checked for being empty.
        mHttps.getAsync(getRequestName(type), null, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errcode, int param) {
                Log.e("", "request error. type: " + type + "errorCode: " + errcode + ":" + param);
                delegate.procOnError(getErrCodeByState(type), 0, null);
            }

            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                try {
                    if (!httpsResponse.isSuccessful()) {
                        Log.e("", "response code error. type: " + type + "code: " + httpsResponse.getCode());
                        delegate.procOnError(getErrCodeByState(type), httpsResponse.getCode(), null);
                        return;
                    }

                    String response = httpsResponse.getString();
                    // An empty body or the literal "ERR" counts as a failure for the request's
                    // state, even on a successful HTTP code.
                    if (response.isEmpty() || response.equals(RESPONSE_TEXT_ERR)) {
                        Log.e("", "response content abnormal. type: " + type + "code: " + httpsResponse.getCode());
                        delegate.procOnError(getErrCodeByState(type), httpsResponse.getCode(), null);
                        return;
                    }

                    parseResponse(type, response, delegate);
                } catch (Exception e) {
                    Log.e("", "parse response error. type: " + type + e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0, null);
                }
            }
        });
    }

    private void parseResponse(int type, String response, UserManagerHttpsDelegate delegate) {
        // Only the privilege and CSRF states have parsers here. Other states get no callback once
        // the request succeeds.
        switch (type) {
            case STATE_GET_USER_PRIV:
                LoginInfo info = new LoginInfo();
                // The body must be just an integer; anything else throws, and getAsyn reports
                // ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION.
                info.setUserPriv(Integer.parseInt(response));
                delegate.procOnSuccess(9, info, null);
                break;
            case STATE_GET_CSRF_INFO:
                parseCsrfInfo(response, delegate);
            default:
                break;
        }
    }

    /**
     * Each line is key=value plus one trailing character that substring drops, so "token=abc;"
     * gives token -> abc. A value containing '=' keeps only the part before it. An empty line or a
     * line without '=' throws, and getAsyn reports that as ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION.
     */
    private void parseCsrfInfo(String response, UserManagerHttpsDelegate delegate) {
        String[] infos = response.split("\n");
        Map<String, String> csrf = new HashMap<>();
        for (int i = 0; i < infos.length; i++) {
            // Works on each line in place. The last line also loses its final character, so a body
            // without a trailing terminator loses the last character of its last value.
            infos[i] = infos[i].substring(0, infos[i].length() - 1);
            String[] csrfItem = infos[i].split("=");
            // A repeated key keeps the value from the later line.
            csrf.put(csrfItem[0], csrfItem[1]);
        }

        LoginInfo info = new LoginInfo();
        info.setCsrfInfo(csrf);
        delegate.procOnSuccess(10, info, null);
    }

    /**
     * Maps a request state to its path. The image path is built at call time, so it reflects the
     * latest mVerifyImage.
     */
    private String getRequestName(int type) {
        switch (type) {
            case STATE_GET_USER_PRIV:
                return REQUEST_USER_PRIV;
            case STATE_GET_VERIFY_CODE:
                return REQUEST_GET_VERIFY_CODE;
            case STATE_GET_VERIFY_IMAGE:
                return GET_VERIFY_IMAGE + mVerifyImage;
            case STATE_GET_VERIFY_STATE:
                return REQUEST_GET_VERIFY_STATE;
            case STATE_GET_CSRF_INFO:
                return REQUEST_CSRF_INFO;
            default:
                Log.e("", "unknown state: " + type);
                // The empty name is the only unknown-state signal, and only getVerifyCodeRequest
                // checks for it.
                return "";
        }
    }

    /**
     * Covers both request states and the user-state types passed to getUserState. Unknown types
     * fall back to ErrCode.USER_MGR_GET_VERIFY_STATE_ERROR.
     */
    private int getErrCodeByState(int type) {
        switch (type) {
            case STATE_GET_VERIFY_STATE:
                return ErrCode.USER_MGR_GET_VERIFY_STATE_ERROR;
            case STATE_GET_VERIFY_CODE:
                return ErrCode.USER_MGR_GET_VERIFY_CODE_ERROR;
            case STATE_GET_VERIFY_IMAGE:
                return ErrCode.USER_MGR_GET_VERIFY_IMAGE_ERROR;
            case STATE_GET_USER_PRIV:
                return ErrCode.USER_MGR_GET_USER_PRIV_ERROR;
            case 0:
                return ErrCode.USER_MGR_GET_USER_STATE_ERROR;
            case 1:
                return ErrCode.USER_MGR_CLEAR_USER_STATE_ERROR;
            case 2:
                return ErrCode.USER_MGR_USER_TIMEOUT_LOGOUT_ERROR;
            case 4:
                return ErrCode.USER_MGR_NOTIFY_NOT_PROMPT_CHANGE_PWD_ERROR;
            case STATE_GET_CSRF_INFO:
                return ErrCode.USER_MGR_GET_CSRF_INFO_ERROR;
            default:
                Log.e("", "get error code error. unknown state: " + type);
                return ErrCode.USER_MGR_GET_VERIFY_STATE_ERROR;
        }
    }

    private void getVerifyCodeRequest(final int type, Map<String, String> params,
                                      final UserManagerHttpsVerifyCodeDelegate delegate) {
        String name = getRequestName(type);
        // Stops an unknown state before any network call and reports that state's error code with
        // 0.
        if (name.isEmpty()) {
            delegate.procOnError(getErrCodeByState(type), 0);
            return;
        }

        mHttps.getAsync(name, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errcode, int param) {
                Log.e("", "get verify error. state: " + type + "errorCode: " + errcode + ":" + param);
                delegate.procOnError(getErrCodeByState(type), 0);
            }

            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                // All parsing happens here, including moving on to the next request in the verify
                // chain.
                parseVerifyResult(type, httpsResponse, delegate);
            }
        });
    }

    /**
     * Nonzero stops the chain in both branches. "ERR" reports
     * ErrCode.USER_MGR_TOO_MANY_USERS_LOGIN, while "NoVertify" reports success type 0 with no
     * image.
     */
    private int checkResult(String result, UserManagerHttpsVerifyCodeDelegate delegate) {
        if (result.equals(RESPONSE_TEXT_ERR)) {
            delegate.procOnError(ErrCode.USER_MGR_TOO_MANY_USERS_LOGIN, 0);
            return ErrCode.USER_MGR_TOO_MANY_USERS_LOGIN;
        } else if (result.equals(VERIFY_STATE_NO_VERIFY)) {
            delegate.procOnSuccess(0, null);
            return ErrCode.USER_MGR_TOO_MANY_USERS_LOGIN;
        }

        return 0;
    }

    private void parseVerifyResult(int type, HttpsResponse response,
                                   UserManagerHttpsVerifyCodeDelegate delegate) {
        try {
            if (!response.isSuccessful()) {
                Log.e("", "get verify error. state: " + type + "resp code: " + response.getCode());
                delegate.procOnError(getErrCodeByState(type), response.getCode());
                return;
            }

            String result;
            switch (type) {
                case STATE_GET_VERIFY_STATE:
                    result = response.getString();
                    // Only a reply that is neither "ERR" nor "NoVertify" moves on to fetch the
                    // code.
                    if (checkResult(result, delegate) == 0) {
                        Map<String, String> params = new HashMap<>();
                        params.put("operatetype", "");
                        getVerifyCodeRequest(STATE_GET_VERIFY_CODE, params, delegate);
                    }

                    break;
                case STATE_GET_VERIFY_CODE:
                    result = response.getString();
                    // The code reply doubles as the image file name, so it is stored for the next
                    // getRequestName call.
                    if (checkResult(result, delegate) == 0) {
                        mVerifyImage = result;
                        // The image request carries no query parameters; its path alone names the
                        // file.
                        getVerifyCodeRequest(STATE_GET_VERIFY_IMAGE, null, delegate);
                    }
                    break;
                case STATE_GET_VERIFY_IMAGE:
                    // Success type 1 carries the decoded bitmap; BitmapFactory.decodeStream gives
                    // null for bytes it cannot decode.
                    delegate.procOnSuccess(
                            1,
                            BitmapFactory.decodeStream(response.getByteStream()));
                    break;
                default:
                    Log.e("", "unknown state: " + type);
                    break;
            }

        } catch (Exception e) {
            Log.e("", "parse get verify response error. state: " + type + ":" + e.getMessage());
            delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0);
        }
    }

    /**
     * The type picks the server action and the success handling: 0 queries state, 1 clears state,
     * 2 is a timeout logout and 4 suppresses the password prompt. The PublicConfig user name must
     * be set, so polls stop after a logout.
     */
    public int getUserState(final int type, final UserManagerHttpsDelegate delegate) {
        if (isEmpty(PublicConfig.getUserName())) {
            delegate.procOnError(ErrCode.USER_MGR_USER_NAME_EMPTY, 0, null);
            return 0;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", type + "");
        params.put("userId", mUserId);
        params.put("username", PublicConfig.getUserName());
        // The value is checked before it is used, so the numbers sent run 1, 2, … 65535 and then
        // start again at 1.
        if (mNumber > 65535) {
            mNumber = 1;
        }

        // Post-increment sends the current value and keeps the next one for the following poll.
        params.put("number", Integer.toString(mNumber++));

        mHttps.getAsync(REQUEST_USER_STATE, params, null, new HttpsResponseDelegate(mHandler) {
            @Override
            public void onError(int errcode, int param) {
                Log.e("", "request user state error. type: "
                        + type + "errorCode: " + errcode + ":" + param);
                delegate.procOnError(getErrCodeByState(type), 0, null);
            }

            @Override
            public void onSuccess(HttpsResponse httpsResponse) {
                try {
                    if (!httpsResponse.isSuccessful()) {
                        Log.e("", "request user state response error. type: "
                                + type + ":" + httpsResponse.getCode());
                        delegate.procOnError(getErrCodeByState(type),
                                httpsResponse.getCode(), null);
                        return;
                    }

                    String response = httpsResponse.getString();
                    procUserStateResponse(type, response, delegate);
                } catch (Exception e) {
                    Log.e("", "parse user state response error. " + e.getMessage());
                    delegate.procOnError(ErrCode.HTTPS_PARSE_RESPONSE_EXCEPTION, 0, null);
                }
            }
        });

        return 0;
    }

    private void procUserStateResponse(int type, String response, UserManagerHttpsDelegate delegate) {
        // Covers every type, so even a clear or prompt request with an empty body is reported as
        // an error.
        if (isEmpty(response)) {
            Log.e("", "request user state response is empty. type: " + type);
            delegate.procOnError(getErrCodeByState(type), 0, null);
            return;
        }

        switch (type) {
            // A timeout logout counts only when the body is exactly "OK"; it then clears the
            // session just as a normal logout does.
            case 2:
                if (!response.equals("OK")) {
                    delegate.procOnError(ErrCode.USER_MGR_USER_TIMEOUT_LOGOUT_ERROR, 0, null);
                } else {
                    resetParams();
                    delegate.procOnSuccess(6, null, null);
                }
                break;
            case 1:
                // Clear and prompt requests accept any non-empty body, with success types 5 and 8
                // and no payload.
                delegate.procOnSuccess(5, null, null);
                break;
            case 0:
                parseUserState(response, delegate);
                break;
            case 4:
                delegate.procOnSuccess(8, null, null);
                break;
            default:
                break;
        }
    }

    private boolean isEmpty(String value) {
        return (value == null) || (value.isEmpty());
    }

    private void resetParams() {
        mUserId = "";
        mVerifyImage = "";
        mNumber = 1;
        mLastUserState = 4;
        PublicConfig.setUserName("");
    }

    private void parseUserState(String response, UserManagerHttpsDelegate delegate) {
        int state;

        LoginInfo info = new LoginInfo();

        String[] responseSplit = response.split("\\|");
        // Only "online" is compared by its first '|' field, so "online|300" gives state 0 with
        // logout time 300. The other words must match the whole body.
        if ("online".equals(responseSplit[0])) {
            state = 0;
            int clientLogoutTime = 0;
            if (responseSplit.length > 1) {
                clientLogoutTime = Integer.parseInt(responseSplit[1]);
            }

            info.setClientLogoutTime(clientLogoutTime);
        } else if ("recover".equals(response)) {
            state = 2;
        } else if ("offline".equals(response)) {
            state = 1;
        } else if ("abnomal".equals(response)) {
            state = 3;
        } else {
            // Any unmatched body, including "online" written with different case, becomes state 4.
            state = 4;
        }

        info.setUserState(state);
        logUserState(state);
        delegate.procOnSuccess(4, info, null);
    }

    /**
     * Logs only transitions, so repeated polls that return the same state leave the log quiet.
     */
    private void logUserState(int userState) {
        if (userState == mLastUserState) {
            return;
        }

        Log.e("", "user state: " + mLastUserState + "->" + userState);
        mLastUserState = userState;
    }
}
