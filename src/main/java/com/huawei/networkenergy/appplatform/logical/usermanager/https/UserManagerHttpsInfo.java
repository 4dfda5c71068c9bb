/*
 * Groups the integer codes and small value holders for HTTPS user management: recertification
 * modes and request kinds, CSRF key names, language, request-state and user-state codes, and
 * objects for login errors, recertification settings and login results. The holders only store
 * what their constructors and setters receive, except LoginInfo, which fills most of its fields
 * from a string array and keeps a CSRF name-to-value map. Several code sets reuse 0 and 1, so a
 * value means something only together with the field or call it is used with.
 */
package com.huawei.networkenergy.appplatform.logical.usermanager.https;

import java.util.Map;

public class UserManagerHttpsInfo {

    /**
     * CURRENT_URL/DEPRECATED_URL and ENABLE/DISABLE share the values 1 and 0, so these codes are
     * told apart only by where they are used.
     */
    public static final int USER_MGMT_RECERTIFICATION_CURRENT_URL = 1;

    public static final int USER_MGMT_RECERTIFICATION_DEPRECATED_URL = 0;

    public static final int USER_MGMT_RECERTIFICATION_DISABLE = 0;

    public static final int USER_MGMT_RECERTIFICATION_ENABLE = 1;

    /**
     * Request types 0, 1 and 2 decide which fields of RecertEnableParams get filled: GET keeps a
     * page name, POST a form name, EQUIP_SIG the equipment and signal ids.
     */
    public static final int USER_MGMT_RECERTIFICATION_REQ_TYPE_EQUIP_SIG = 2;

    public static final int USER_MGMT_RECERTIFICATION_REQ_TYPE_GET = 0;

    public static final int USER_MGMT_RECERTIFICATION_REQ_TYPE_POST = 1;

    public static final int USER_MGMT_RECERTIFICATION_SIMPLIFY_DISABLE = 0;

    public static final int USER_MGMT_RECERTIFICATION_SIMPLIFY_ENABLE = 1;

    /**
     * Face (1) or password (0) recertification; RecertParams picks one by which constructor is
     * called.
     */
    public static final int USER_MGMT_RECERTIFICATION_TYPE_FACE = 1;

    public static final int USER_MGMT_RECERTIFICATION_TYPE_PWD = 0;

    /**
     * Key names for CSRF settings, held as plain string constants.
     */
    public interface CsrfName {
        String INJECT_FORMS = "inject_forms";

        String INJECT_FORM_ACTION = "inject_form_action";

        String INJECT_GET_FORMS = "inject_get_forms";

        String INJECT_URL = "inject_url";

        String INJECT_XML_REQUEST = "inject_xml_request";

        String STRICT_MATCH = "strict_match";

        String TOKEN_HEADER_NAME = "token_header_name";

        String TOKEN_NAME = "token_name";

        String TOKEN_VALUE = "token_value";
    }

    /**
     * Login failure details with the counts kept as strings; a caller supplies either a prompt or
     * a set of counters, never both.
     */
    public static class ErrorInfo {
        private String mFailCnt;

        /**
         * Keeps this empty initial value when the three-argument constructor is used, since only
         * the other constructor assigns it.
         */
        private String mLoginFailPrompt = "";

        private String mMaxCnt;

        private String mResetTick;

        /**
         * Prompt-only form: the reset tick and both counts are set to the string "0".
         */
        public ErrorInfo(String loginFailPrompt) {
            this.mLoginFailPrompt = loginFailPrompt;
            this.mResetTick = "0";
            this.mMaxCnt = "0";
            this.mFailCnt = "0";
        }

        /**
         * Counter form; the prompt stays at its empty initial value.
         */
        public ErrorInfo(String resetTick, String maxCnt, String failCnt) {
            this.mResetTick = resetTick;
            this.mMaxCnt = maxCnt;
            this.mFailCnt = failCnt;
        }

        public String getFailCount() {
            return this.mFailCnt;
        }

        public String getLoginFailPrompt() {
            return this.mLoginFailPrompt;
        }

        public String getMaxCount() {
            return this.mMaxCnt;
        }

        public String getResetTick() {
            return this.mResetTick;
        }
    }

    /**
     * Language codes run from 0 to 9 with no gaps.
     */
    public interface LanguageList {
        int LANGUAGE_CHINESE = 1;
        int LANGUAGE_ENGLISH = 0;
        int LANGUAGE_FRENCH = 5;
        int LANGUAGE_GERMAN = 7;
        int LANGUAGE_ITALIAN = 6;
        int LANGUAGE_JAPANESE = 9;
        int LANGUAGE_PORTUGUESE = 4;
        int LANGUAGE_RUSSIAN = 2;
        int LANGUAGE_SPANISH = 3;
        int LANGUAGE_TURKISH = 8;
    }

    /**
     * Function ids 1 to 3; RecertEnableParams defaults mFuncId to 0, which matches none of them.
     */
    public interface RecertFuncId {
        int RECOVER_CONFIG = 2;
        int USER_MGMR = 1;
        int VERSION_FALLBACK = 3;
    }

    /**
     * Parameters for a recertification-enable request; mRequestType tells which other fields were
     * filled, and fields that were not filled stay at 0 or null.
     */
    public static class RecertEnableParams {
        int mEquipId;

        int mEquipType;

        String mFormName;

        int mFuncId = 0;

        String mPageName;

        public int getRequestType() {
            return mRequestType;
        }

        int mRequestType;

        int mSigId;

        // A GET request carries a page name, any other a form name
        public RecertEnableParams(int requestType, String pageName) {
            this.mRequestType = requestType;
            if (this.mRequestType == USER_MGMT_RECERTIFICATION_REQ_TYPE_GET) {
                this.mPageName = pageName;
            } else {
                this.mFormName = pageName;
            }
        }

        /**
         * Equipment-signal form: the request type is forced to EQUIP_SIG and both names are set to
         * empty strings instead of being left null.
         */
        public RecertEnableParams(int equipType, int equipId, int sigId) {
            this.mRequestType = USER_MGMT_RECERTIFICATION_REQ_TYPE_EQUIP_SIG;
            this.mEquipType = equipType;
            this.mEquipId = equipId;
            this.mSigId = sigId;
            this.mPageName = "";
            this.mFormName = "";
        }

        /**
         * Function-only form: mRequestType stays 0, equal to
         * USER_MGMT_RECERTIFICATION_REQ_TYPE_GET, while the page and form names stay null.
         */
        public RecertEnableParams(int funcId) {
            this.mFuncId = funcId;
        }

        public int getEquipId() {
            return mEquipId;
        }

        public int getEquipType() {
            return mEquipType;
        }

        public String getFormName() {
            return mFormName;
        }

        public int getFuncId() {
            return mFuncId;
        }

        public String getPageName() {
            return mPageName;
        }

        public int getSigId() {
            return mSigId;
        }
    }

    /**
     * Recertification switch and keep time; the token is null until setToken is called.
     */
    public static class RecertInfo {
        private int mEnable;

        private int mKeepTime;

        private String mToken;

        public RecertInfo(int enable, int keepTime) {
            this.mEnable = enable;
            this.mKeepTime = keepTime;
        }

        public int getEnable() {
            return this.mEnable;
        }

        public int getKeepTime() {
            return this.mKeepTime;
        }

        public String getToken() {
            return this.mToken;
        }

        public void setToken(String token) {
            this.mToken = token;
        }
    }

    /**
     * Recertification credentials: the one-argument constructor gives password type with an empty
     * MAC, and the two-argument one gives face type with the given MAC.
     */
    public static class RecertParams {
        String mContent;

        String mMac;

        int mRecertType = USER_MGMT_RECERTIFICATION_TYPE_PWD;

        /**
         * Starts at 0 (USER_MGMT_RECERTIFICATION_SIMPLIFY_DISABLE) in both constructors and
         * changes only through setSimplifiedflag.
         */
        int mSimplifiedflag;

        public RecertParams(String content) {
            this.mContent = content;
            this.mSimplifiedflag = 0;
            this.mMac = "";
        }

        public RecertParams(String content, String mac) {
            this.mRecertType = USER_MGMT_RECERTIFICATION_TYPE_FACE;
            this.mContent = content;
            this.mMac = mac;
            this.mSimplifiedflag = 0;
        }

        public String getContent() {
            return this.mContent;
        }

        public String getMac() {
            return this.mMac;
        }

        public int getRecertType() {
            return this.mRecertType;
        }

        public int getSimplifiedflag() {
            return this.mSimplifiedflag;
        }

        public void setSimplifiedflag(int simplifiedflag) {
            this.mSimplifiedflag = simplifiedflag;
        }
    }

    /**
     * Login result and session details filled in steps: setItem sets the parsed reply fields, and
     * separate setters set privilege, state, logout time and the CSRF map.
     */
    public static class LoginInfo {
        private int mClientLogoutTime;

        private Map<String, String> mCsrfInfo;

        private int mDay;

        private int mFailedCount;

        private String mFailedIp;

        private String mFailedTime;

        private int mHour;

        private int mIsDisplayLastInfo;

        private int mIsOverTime;

        private int mIsPromptModifyPwd;

        private int mLoginResult;

        private String mSuccessIp;

        private String mSuccessTime;

        private int mUserId;

        private int mUserPriv;

        private int mUserState;

        public int getClientLogoutTime() {
            return this.mClientLogoutTime;
        }

        /**
         * Looks the name up in the map passed to setCsrfInfo; before that call the map is null and
         * this throws NullPointerException, and an unknown name returns null.
         */
        public String getCsrfInfoByName(String name) {
            return this.mCsrfInfo.get(name);
        }

        public int getDay() {
            return this.mDay;
        }

        public int getFailedCount() {
            return this.mFailedCount;
        }

        public String getFailedIp() {
            return this.mFailedIp;
        }

        public String getFailedTime() {
            return this.mFailedTime;
        }

        public int getHour() {
            return this.mHour;
        }

        public int getIsDisplayLastInfo() {
            return this.mIsDisplayLastInfo;
        }

        public int getIsOverTime() {
            return this.mIsOverTime;
        }

        public int getIsPromptModifyPwd() {
            return this.mIsPromptModifyPwd;
        }

        public int getLoginResult() {
            return this.mLoginResult;
        }

        public String getSuccessIp() {
            return this.mSuccessIp;
        }

        public String getSuccessTime() {
            return this.mSuccessTime;
        }

        public int getUserId() {
            return this.mUserId;
        }

        public int getUserPriv() {
            return this.mUserPriv;
        }

        public int getUserState() {
            return this.mUserState;
        }

        public void setClientLogoutTime(int clientLogoutTime) {
            this.mClientLogoutTime = clientLogoutTime;
        }

        public void setCsrfInfo(Map<String, String> csrfInfo) {
            this.mCsrfInfo = csrfInfo;
        }

        /**
         * Reads positional fields: index 0 is the user id, 2 and 3 the password-prompt and
         * overtime flags, and index 1 is not read. With more than four items, indexes 4 to 12 must
         * all exist, so an array of 5 to 12 items throws ArrayIndexOutOfBoundsException partway,
         * after some fields are set. Numeric slots go through Integer.parseInt and throw
         * NumberFormatException on non-numeric text. With exactly four items, mLoginResult through
         * mHour keep their earlier values.
         */
        public void setItem(String[] items) {
            this.mUserId = Integer.parseInt(items[0]);
            this.mIsPromptModifyPwd = Integer.parseInt(items[2]);
            this.mIsOverTime = Integer.parseInt(items[3]);
            if (items.length > 4) {
                this.mLoginResult = Integer.parseInt(items[4]);
                this.mIsDisplayLastInfo = Integer.parseInt(items[5]);
                this.mSuccessTime = items[6];
                this.mSuccessIp = items[7];
                this.mFailedTime = items[8];
                this.mFailedIp = items[9];
                this.mFailedCount = Integer.parseInt(items[10]);
                this.mDay = Integer.parseInt(items[11]);
                this.mHour = Integer.parseInt(items[12]);
            }
        }

        public void setUserPriv(int userPriv) {
            this.mUserPriv = userPriv;
        }

        public void setUserState(int state) {
            this.mUserState = state;
        }
    }

    /**
     * Codes naming which request a result belongs to, numbered 0 to 10.
     */
    public interface RequestState {
        int REQUEST_STATE_CLEAR_USER_STATE = 5;
        int REQUEST_STATE_GET_CSRF_INFO = 10;
        int REQUEST_STATE_GET_USER_LOGOUT_TIME = 7;
        int REQUEST_STATE_GET_USER_PRIV = 9;
        int REQUEST_STATE_GET_USER_STATE = 4;
        int REQUEST_STATE_LOGIN = 0;
        int REQUEST_STATE_LOGOUT = 3;
        int REQUEST_STATE_NOTIFY_NOT_PROMPT_DEFAULT_PWD = 8;
        int REQUEST_STATE_RECERTIFICATION = 2;
        int REQUEST_STATE_RECERTIFICATION_ENABLE = 1;
        int REQUEST_STATE_USER_TIMEOUT_LOGOUT = 6;
    }

    /**
     * User state codes numbered 0 to 4.
     */
    public interface UserState {
        int USER_STATE_ABNORMAL = 3;
        int USER_STATE_OFFLINE = 1;
        int USER_STATE_ONLINE = 0;
        int USER_STATE_RECOVER = 2;
        int USER_STATE_UNKNOWN = 4;
    }

    /**
     * Sub-types of a user-state request; the value 3 is not defined here.
     */
    public interface UserStateReqType {
        int TYPE_CLEAR_USER_STATE = 1;
        int TYPE_GET_USER_STATE = 0;
        int TYPE_NOTIFY_NOT_PROMPT_DEFAULT_PWD = 4;
        int TYPE_USER_TIMEOUT_LOGOUT = 2;
    }

    /**
     * Whether a verification code is shown (1) or not (0).
     */
    public interface VerCodeDisplayState {
        int USER_MGMT_VERIFY_STATUS_DISPLAY = 1;
        int USER_MGMT_VERIFY_STATUS_NO_DISPLAY = 0;
    }
}
