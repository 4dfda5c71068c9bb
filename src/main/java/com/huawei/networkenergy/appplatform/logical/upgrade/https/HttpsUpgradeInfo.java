package com.huawei.networkenergy.appplatform.logical.upgrade.https;

import java.util.List;

/**
 * Upgrade information.<br>
 */
public class HttpsUpgradeInfo {
    /**
     * Upload state.<br>
     */
    public static final int UPLOAD_STATE = 0;
    /**
     * Upgrade state.<br>
     */
    public static final int UPGRADE_STATE = 1;
    /**
     * Upgrade current URL.<br>
     */
    public static final int UPGRADE_CURRENT_URL = 1;
    /**
     * Upgrade deprecated URL.<br>
     */
    public static final int UPGRADE_DEPRECATED_URL = 0;
    /**
     * File transfering state.<br>
     */
    public static final int FILE_TRANS_STATE_TRANSFERING = 1;
    /**
     * Transfer states run 1 transferring, 2 checking and 3 upgrading. They differ from
     * UploadState, where checking is 3, so compare only against these constants.
     */
    @SuppressWarnings("unused")
    public static final int FILE_TRANS_STATE_CHECKING = 2;
    @SuppressWarnings("unused")
    public static final int FILE_TRANS_STATE_UPGRADING = 3;

    /**
     * Enable/Disable enum.<br>
     */
    public interface EnableEnum {
        /**
         * Enable state.<br>
         */
        int ENABLE = 1;

        /**
         * Disable state.<br>
         */
        int DISABLE = 0;
    }


    /**
     * Upgrade state.<br>
     */
    public interface UpgradeState {
        /**
         * Upgrade success.<br>
         */
        int UPGRADE_SUCCESS = 0;

        /**
         * Upgrading.<br>
         */
        int UPGRADE_UPGRADING = 1;

        /**
         * Upgrade fail.<br>
         */
        int UPGRADE_FAIL = 2;

        /**
         * Upgrade no need to upgrade.<br>
         */
        int UPGRADE_NO_EQUIP_NEED_UPGRADE = 3;

        /**
         * Upgrade idle.<br>
         */
        int UPGRADE_IDLE = 4;

        /**
         * Upgrade monitor success.<br>
         */
        int UPGRADE_MONITOR_SUCCESS = 5;

        /**
         * Other user upgrading.<br>
         */
        int UPGRADE_OTHER_USER_UPGRADING = 6;

        /**
         * Upgrade SO success.<br>
         */
        int UPGRADE_SO_SUCCESS = 34;

        /**
         * Upgrade SO success reboot.<br>
         */
        int UPGRADE_SO_SUCCESS_REBOOT = 35;
    }


    /**
     * Upload state.<br>
     */
    public interface UploadState {
        /**
         * Upload success.<br>
         */
        int UPLOAD_SUCCESS = 0;

        /**
         * Upload transfering.<br>
         */
        int UPLOAD_TRANSFERING = 1;

        /**
         * Upload fail.<br>
         */
        int UPLOAD_FAIL = 2;

        /**
         * Upload check pacakge.<br>
         */
        int UPLOAD_PACK_CHECKING = 3;

        /**
         * Upload subpack beyond the limit.<br>
         */
        int UPLOAD_SUBPACK_OVER_LIMIT = 4;

        /**
         * Upload  pacakge signture fail.<br>
         */
        int UPLOAD_PACK_SIGNATURE_FAIL = 5;

        /**
         * Upload Upload state busy.<br>
         */
        int UPLOAD_STATE_BUSY = 6;

        /**
         * Upload subpack repeat.<br>
         */
        @SuppressWarnings("unused")
        int UPLOAD_SUBPACK_REPEAT = 7;

        /**
         * Upload idle.<br>
         */
        int UPLOAD_IDLE = 8;

        /**
         * Upload pacakge abnormal.<br>
         */
        int UPLOAD_PACK_ABNORMAL = 11;

        /**
         * Upload pacakge abnormal, space not enough.<br>
         */
        int UPLOAD_SPACE_NOT_ENOUGH = 12;
    }

    /**
     * Upgrade pacakge.<br>
     */
    public static class UpgradePack {
        /**
         * The count is set on its own and is never checked against the size of mPackList.
         */
        private int mPackNum;
        /**
         * This stays null until setPackList is called, so getPackList can return null rather than
         * an empty list.
         */
        private List<Pack> mPackList;

        /**
         * Get pacakge list.<br>
         *
         * @return pacakge list
         */
        public List<Pack> getPackList() {
            // Returns the stored list itself, so caller changes show up here.
            return mPackList;
        }

        /**
         * Set pacakge number.<br>
         *
         * @param packNum pacakge number
         */
        public void setPackNum(int packNum) {
            mPackNum = packNum;
        }

        /**
         * Set pacakge list.<br>
         *
         * @param packList pacakge list
         */
        public void setPackList(List<Pack> packList) {
            // Keeps the caller's list reference; later changes to that list are seen through
            // getPackList.
            mPackList = packList;
        }

        /**
         * Get pacakge number.<br>
         *
         * @return pacakge number
         */
        public int getPackNum() {
            return mPackNum;
        }
    }

    /**
     * Pack.<br>
     */
    public static class Pack {
        private String mEquipType;
        private String mFileType;
        private String mVersion;
        private String mAppName;
        private String mPackType;
        private String mFileTypeName;
        private String mFileName;
        private String mFilePara;

        /**
         * Pack.<br>
         *
         * @param equipType equipment type
         * @param fileType   file type
         * @param version    version
         * @param appName    app name
         */
        public Pack(String equipType, String fileType, String version,
                    String appName) {
            // Pack type defaults to "0", and the file fields start empty rather than null, so
            // their getters return "" until set.
            mPackType = "0";
            mEquipType = equipType;
            mFileType = fileType;
            mVersion = version;
            mAppName = appName;
            mFileTypeName = "";
            mFileName = "";
            mFilePara = "";
        }

        /**
         * Pack.<br>
         */
        public Pack() {
            // This constructor leaves every field null, including pack type and the three file
            // fields that the other constructor sets. Callers must set whatever they later read.
            super();
        }

        /**
         * Get version.<br>
         *
         * @return version
         */
        public String getVersion() {
            return mVersion;
        }

        /**
         * Get file type.<br>
         *
         * @return file type
         */
        public String getFileType() {
            return mFileType;
        }

        /**
         * Get file type name.<br>
         *
         * @return file type name
         */
        public String getFileTypeName() {
            return mFileTypeName;
        }

        /**
         * Get file name.<br>
         *
         * @return file name
         */
        public String getFileName() {
            return mFileName;
        }

        /**
         * Get file para.<br>
         *
         * @return file para
         */
        public String getFilePara() {
            return mFilePara;
        }

        /**
         * get equipment type.<br>
         *
         * @return equipment type
         */
        public String getEquipType() {
            return mEquipType;
        }

        /**
         * get application name.<br>
         *
         * @return application name
         */
        public String getAppName() {
            return mAppName;
        }

        /**
         * get package type.<br>
         *
         * @return package type
         */
        public String getPackType() {
            return mPackType;
        }

        /**
         * set version.<br>
         *
         * @param version version
         */
        public void setVersion(String version) {
            mVersion = version;
        }

        /**
         * set equipment type.<br>
         *
         * @param equipType equipment type
         */
        public void setEquipType(String equipType) {
            mEquipType = equipType;
        }

        /**
         * setv file type.<br>
         *
         * @param fileType file type
         */
        public void setFileType(String fileType) {
            mFileType = fileType;
        }

        /**
         * set application name.<br>
         *
         * @param appName app name
         */
        public void setAppName(String appName) {
            mAppName = appName;
        }

        /**
         * set package type.<br>
         *
         * @param packType package type
         */
        public void setPackType(String packType) {
            mPackType = packType;
        }

        /**
         * set file type name.<br>
         *
         * @param fileTypeName file type name
         */
        public void setFileTypeName(String fileTypeName) {
            mFileTypeName = fileTypeName;
        }

        /**
         * set file name.<br>
         *
         * @param fileName file name
         */
        public void setFileName(String fileName) {
            mFileName = fileName;
        }

        /**
         * set file para.<br>
         *
         * @param filePara file para
         */
        public void setFilePara(String filePara) {
            mFilePara = filePara;
        }
    }

    /**
     * Upgrade progress.<br>
     */
    public static class UpgradeProgress {
        /**
         * Fields are set only by the constructor and have no setters, so a progress value never
         * changes once built.
         */
        private int mStatus;
        private int mResult;
        private int mProgress;

        /**
         * Upgrade progress.<br>
         *
         * @param status   status
         * @param result   result
         * @param progress progress
         */
        public UpgradeProgress(int status, int result, int progress) {
            // Values are stored exactly as given, with no range check, so progress is not clamped.
            mStatus = status;
            mResult = result;
            mProgress = progress;
        }

        /**
         * Get status.<br>
         *
         * @return status
         */
        public int getStatus() {
            return mStatus;
        }

        /**
         * Get result.<br>
         *
         * @return result
         */
        public int getResult() {
            return mResult;
        }

        /**
         * Get progress.<br>
         *
         * @return progress
         */
        public int getProgress() {
            return mProgress;
        }
    }


    /**
     * Upgrade params.<br>
     */
    public static class UpgradeParams {
        /**
         * File and extend upload are fixed at construction; only the check-before-upload flag has
         * a setter.
         */
        private String mFile;
        private String mExtendUpload;
        private int mBigPackFlag;
        private int mCheckStateBeforeUpload;

        /**
         * Upgrade params.<br>
         *
         * @param file         file
         * @param extendUpload extend upload
         */
        public UpgradeParams(String file, String extendUpload) {
            mFile = file;
            mExtendUpload = extendUpload;
            // No setter exists for the big pack flag, so it is always 0.
            mBigPackFlag = 0;
            // Defaults to 1, the same value as EnableEnum.ENABLE. Only setCheckStateBeforeUpload
            // changes it.
            mCheckStateBeforeUpload = 1;
        }

        /**
         * Get file.<br>
         *
         * @return file
         */
        public String getFile() {
            return mFile;
        }

        /**
         * Get extend upload.<br>
         *
         * @return extend upload
         */
        public String getExtendUpload() {
            return mExtendUpload;
        }

        /**
         * Get big pack flag.<br>
         *
         * @return big pack flag
         */
        public int getBigPackFlag() {
            return mBigPackFlag;
        }

        /**
         * Get check state before upload.<br>
         *
         * @return check state before upload
         */
        public int getCheckStateBeforeUpload() {
            return mCheckStateBeforeUpload;
        }

        /**
         * Set check state before upload.<br>
         *
         * @param checkStateBeforeUpload check state before upload
         */
        public void setCheckStateBeforeUpload(int checkStateBeforeUpload) {
            mCheckStateBeforeUpload = checkStateBeforeUpload;
        }
    }

    /**
     * Active pack.<br>
     */
    public static class ActivatePack {
        /**
         * There is no setter for equipment type, so it keeps the constructor value.
         */
        private String mEquipType;
        private String mFileType;
        private String mVersion;
        private String mFilePara;
        /**
         * Policy, method, file count and equipment id default to decimal strings. Setters replace
         * them with any string, with no numeric check.
         */
        private String mUpgradePolicy = "128";
        private String mUpdateMethod = "0";
        private String mUpdateFileNum = "255";
        private String mEquipId = "65535";

        /**
         * Active pack.<br>
         *
         * @param equipType equipment type
         * @param fileType  file type
         * @param version   version
         */
        public ActivatePack(String equipType, String fileType, String version) {
            // Arguments are stored as given, and null is not rejected.
            mEquipType = equipType;
            mFileType = fileType;
            mVersion = version;
            // File para starts as "" rather than null and changes only through setFilePara.
            mFilePara = "";
        }

        /**
         * get version.<br>
         *
         * @return version
         */
        public String getVersion() {
            return mVersion;
        }

        /**
         * Get file type.<br>
         *
         * @return file type
         */
        public String getFileType() {
            return mFileType;
        }

        /**
         * Get file para.<br>
         *
         * @return file para
         */
        public String getFilePara() {
            return mFilePara;
        }

        /**
         * Get upgrade policy.<br>
         *
         * @return upgrade policy
         */
        public String getUpgradePolicy() {
            return mUpgradePolicy;
        }

        /**
         * Get upgrade method.<br>
         *
         * @return upgrade method
         */
        public String getUpdateMethod() {
            return mUpdateMethod;
        }

        /**
         * Get update file number.<br>
         *
         * @return update file number
         */
        public String getUpdateFileNum() {
            return mUpdateFileNum;
        }

        /**
         * Get equipment identification.<br>
         *
         * @return equipment identification
         */
        public String getEquipId() {
            return mEquipId;
        }

        /**
         * Get equipment type.<br>
         *
         * @return equipment type
         */
        public String getEquipType() {
            return mEquipType;
        }


        /**
         * Set file type.<br>
         *
         * @param fileType file type
         */
        public void setFileType(String fileType) {
            mFileType = fileType;
        }

        /**
         * Set file para.<br>
         *
         * @param filePara file para
         */
        public void setFilePara(String filePara) {
            mFilePara = filePara;
        }

        /**
         * Set upgrade policy.<br>
         *
         * @param upgradePolicy upgrade policy
         */
        public void setUpgradePolicy(String upgradePolicy) {
            mUpgradePolicy = upgradePolicy;
        }


        /**
         * Set update method.<br>
         *
         * @param updateMethod update method
         */
        public void setUpdateMethod(String updateMethod) {
            mUpdateMethod = updateMethod;
        }

        /**
         * Set update file number.<br>
         *
         * @param updateFileNum update file number
         */
        public void setUpdateFileNum(String updateFileNum) {
            mUpdateFileNum = updateFileNum;
        }

        /**
         * Set equipment identification.<br>
         *
         * @param equipId equipment identification
         */
        public void setEquipId(String equipId) {
            mEquipId = equipId;
        }

        /**
         * Set version.<br>
         *
         * @param version version
         */
        public void setVersion(String version) {
            mVersion = version;
        }
    }
}
