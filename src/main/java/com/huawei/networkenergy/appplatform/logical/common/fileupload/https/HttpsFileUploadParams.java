/*
 * Holds the parameters for an HTTPS file upload. An instance wraps either a RequestParams or a
 * CustomizeRequestParams, depending on which constructor was used. A RequestParams carries a file
 * type, a save path, and optional content, equipment types and TLV entries. A
 * CustomizeRequestParams carries an explicit URL, request method, key-value parameters, status,
 * pack name and save path. The nested UrlType, FileType, RequestMethod and TlvType group the
 * integer codes that callers place in these fields, and nothing here checks that a stored value is
 * one of those codes.
 */
package com.huawei.networkenergy.appplatform.logical.common.fileupload.https;

import java.util.Map;

public class HttpsFileUploadParams {
    /**
     * URL selection codes used by UrlType: the common code is the default for its customize flag,
     * and the current code is the default for its pack and start types.
     */
    public static final int FILE_UPLOAD_COMMON_URL = 3;
    public static final int FILE_UPLOAD_CURRENT_URL = 1;
    public static final int FILE_UPLOAD_CUSTOMIZE_URL = 2;
    public static final int FILE_UPLOAD_DEPRECATED_URL = 0;
    /**
     * Status codes taking the two highest unsigned byte values, 254 and 255.
     */
    public static final int FILE_UPLOAD_STATUS_COMPLETE = 254;
    public static final int FILE_UPLOAD_STATUS_SAVE_PACK = 255;
    /**
     * Only one of these two fields is set, by whichever constructor ran; the other stays null and
     * its getter returns null.
     */
    private CustomizeRequestParams mCustomizeRequestParams;
    private RequestParams mRequestParams;

    public HttpsFileUploadParams(RequestParams requestParams) {
        this.mRequestParams = requestParams;
    }

    public CustomizeRequestParams getCustomizeRequestParams() {
        return this.mCustomizeRequestParams;
    }

    public RequestParams getRequestParams() {
        return this.mRequestParams;
    }

    public HttpsFileUploadParams(CustomizeRequestParams requestParams) {
        this.mCustomizeRequestParams = requestParams;
    }

    /**
     * Mutable URL selection that callers adjust before use; a fresh instance has no customization
     * enabled and uses the current URL for both pack and start.
     */
    public static class UrlType {
        private int mCustomizeTypeEn = FILE_UPLOAD_COMMON_URL;
        private int mGetPackType = FILE_UPLOAD_CURRENT_URL;
        private int mStartType = FILE_UPLOAD_CURRENT_URL;

        /**
         * One-way switch: no method sets the flag back to FILE_UPLOAD_COMMON_URL.
         */
        public void enableCustomizeType() {
            this.mCustomizeTypeEn = FILE_UPLOAD_CUSTOMIZE_URL;
        }

        public int getEnableCustomizeType() {
            return this.mCustomizeTypeEn;
        }

        public int getPackType() {
            return this.mGetPackType;
        }

        public int getStartType() {
            return this.mStartType;
        }

        /**
         * Accepts any int without a range check; the FILE_UPLOAD_*_URL constants are the values
         * defined for it here.
         */
        public void setPackType(int packType) {
            this.mGetPackType = packType;
        }

        public void setStartType(int startType) {
            this.mStartType = startType;
        }
    }

    /**
     * File type codes 0 to 8, passed as the fileType argument of RequestParams.
     */
    public interface FileType {
        int UPLOAD_FILE_TYPE_ACTIVE_ALARM = 3;
        int UPLOAD_FILE_TYPE_ALL_DATA = 7;
        int UPLOAD_FILE_TYPE_BATT_TEST_LOG = 6;
        int UPLOAD_FILE_TYPE_CONFIG_FILE = 1;
        int UPLOAD_FILE_TYPE_ELABEL = 8;
        int UPLOAD_FILE_TYPE_FAULT_DATA = 2;
        int UPLOAD_FILE_TYPE_HISTORY_ALARM = 0;
        int UPLOAD_FILE_TYPE_OPERATE_LOG = 5;
        int UPLOAD_FILE_TYPE_PER_DATA = 4;
    }

    public static class RequestParams {
        private int mFileType;
        private String mSavedPath;
        private String mContent;
        private int[] mEquipTypeList;
        private TlvParams[] mTlv;

        /**
         * Starts with empty content, and with no equipment type list or TLV entries, so their
         * getters return null until the setters are called.
         */
        public RequestParams(int fileType, String filePath) {
            this.mFileType = fileType;
            this.mSavedPath = filePath;
            this.mContent = "";
            this.mEquipTypeList = null;
            this.mTlv = null;
        }

        public String getContent() {
            return this.mContent;
        }

        public int[] getEquipTypeList() {
            return this.mEquipTypeList;
        }

        public int getFileType() {
            return this.mFileType;
        }

        public String getSavedPath() {
            return this.mSavedPath;
        }

        public TlvParams[] getTlvParams() {
            return this.mTlv;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        /**
         * Stores the caller's array reference itself, so later changes to that array show through
         * getEquipTypeList.
         */
        public void setEquipTypeList(int[] equipmentTypeList) {
            this.mEquipTypeList = equipmentTypeList;
        }

        public void setTlvParams(TlvParams[] tlvParams) {
            this.mTlv = tlvParams;
        }

        /**
         * Non-static inner class: creating one needs an enclosing RequestParams instance, as in
         * params.new TlvParams().
         */
        public class TlvParams {
            private int mType;
            private String mValue;

            public TlvParams() {
            }

            public int getType() {
                return this.mType;
            }

            public String getValue() {
                return this.mValue;
            }
        }
    }

    /**
     * Pack name and save path start as empty strings, while the URL and parameter map start as
     * null and the method and status as 0.
     */
    public static class CustomizeRequestParams {
        private int mRequestMethod;
        private Map<String, String> mRequestParams;
        private String mRequestUrl;
        private int mStatus;
        private String mPackName = "";
        private String mSavedPath = "";


        public String getPackName() {
            return this.mPackName;
        }

        public int getRequestMethod() {
            return this.mRequestMethod;
        }

        public Map<String, String> getRequestParams() {
            return this.mRequestParams;
        }

        public String getRequestUrl() {
            return this.mRequestUrl;
        }

        public String getSavedPath() {
            return this.mSavedPath;
        }

        public int getStatus() {
            return this.mStatus;
        }

        public void setPackName(String name) {
            this.mPackName = name;
        }

        /**
         * Takes a RequestMethod code, 1 for GET or 2 for POST; no check is made.
         */
        public void setRequestMethod(int requestMethod) {
            this.mRequestMethod = requestMethod;
        }

        /**
         * Keeps the map reference itself, so later changes made by the caller are visible to
         * readers of getRequestParams.
         */
        public void setRequestParams(Map<String, String> requestParams) {
            this.mRequestParams = requestParams;
        }

        public void setRequestUrl(String requestUrl) {
            this.mRequestUrl = requestUrl;
        }

        public void setSavedPath(String savedPath) {
            this.mSavedPath = savedPath;
        }

        public void setStatus(int status) {
            this.mStatus = status;
        }
    }

    public interface RequestMethod {
        int REQUEST_METHOD_GET = 1;
        int REQUEST_METHOD_POST = 2;
    }

    /**
     * Codes for the type field of TlvParams entries.
     */
    public interface TlvType {
        int FILE_UPLOAD_TLV_TYPE_CSV_CONVERT = 3;
        int FILE_UPLOAD_TLV_TYPE_PARALLEL = 2;
        int FILE_UPLOAD_TLV_TYPE_PERIOD = 1;
    }
}
