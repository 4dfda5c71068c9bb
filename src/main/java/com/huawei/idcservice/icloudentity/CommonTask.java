/*
 * Carries one task's descriptive fields (site, project, file, software, UPS file and terminal
 * details) through plain getters and setters, and can fill some of them from a one-element JSON
 * array. parseFromJson reads each key in its own try block, so a missing key is only logged and
 * the other keys are still read. Several setters store nothing, so the JSON keys routed to them
 * are read and then dropped. Equality depends only on fileType and fileName, and an instance can
 * be shallow-cloned or serialized, with the transient fields left out of serialization.
 */
package com.huawei.idcservice.icloudentity;

import com.huawei.idcservice.entity.Task;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonTask implements Task, Cloneable, Serializable {
    private String btsId;
    private String btsType;
    private String description;
    /**
     * Transient fields such as fileName and fileType are skipped by Java serialization and come
     * back null after default deserialization, and that includes both fields that equals compares.
     */
    private transient String fileName;
    private transient String fileType;
    private String projectId;
    private String projectName;
    private String standard;
    private transient String softwareName;
    private transient String createTime;
    private transient String crc;
    private transient String softwareInfoForceReplaceFlag;
    /**
     * Not transient, unlike the parsed fields above it, so checkStatus survives serialization.
     */
    private  String checkStatus;
    private transient String update;
    private transient String versionName;
    private transient String versionCode;

    private String siteCode;
    private String siteName;
    private String siteAddress;
    private String projectVersion;
    private String siteType;
    private String taskName;
    private String taskId;

    /**
     * fileCategory, downloadUrl and softwareVersion are set only through their setters; stationId
     * is also filled by parseFromJson from the key stationID.
     */
    private String fileCategory;
    private String downloadUrl;
    private String softwareVersion;
    private String stationId;

    /**
     * parseFromJson's packageName key does not reach this field; it is set only through
     * setPackageName.
     */
    private String packageName;

    /**
     * UPS file details are kept as strings, the size included, with no parsing or validation in
     * this class.
     */
    private String upsFilePath;
    private String upsFileName;
    private String upsFileSize;

    /**
     * fileSize is set only through setFileSize; the fileSize JSON key goes to setFileSizeKey,
     * which stores nothing.
     */
    private String fileSize;


    /**
     * get btsId.
     * @return String
     */
    public String getBtsId() {
        return btsId;
    }
    public String getBtsType() {
        return btsType;
    }
    public String getProjectName() {
        return projectName;
    }
    public String getSoftwareInfoForceReplaceFlag() {
        return softwareInfoForceReplaceFlag;
    }
    public String getSoftwareName() {
        return softwareName;
    }
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getCheckStatus() {
        return checkStatus;
    }
    public String getProjectId() {
        return projectId;
    }

    public void setDescription(String value) {
        this.description = value;
    }
    public String getCreateTime() {
        return createTime;
    }

    public void setCheckStatus(String value) {
        this.checkStatus = value;
    }

    public void setProjectId(String value) {
        this.projectId = value;
    }


    public void setUpdate(String value) {
        this.update = value;
    }
    /**
     * Accepts a value and stores nothing.
     */
    public void setReservedU(String update) {}


    public void setVersionCode(String value) {
        this.versionCode = value;
    }

    public void setVersionName(String value) {
        this.versionName = value;
    }

    /**
     * Reads only an array of exactly one element; a null, empty or longer array leaves the task
     * unchanged. JSONObject.getString throws JSONException for a missing key, and each key's catch
     * logs the message and lets the next key be tried. Example: an element holding only fileName
     * "a.bin" and crc "abc" sets those two fields, logs an error for each other key and leaves
     * their fields untouched.
     */
    public void parseFromJson(JSONArray array) {
        if (array == null) {
            return;
        }

        JSONObject itemObj;
        if (array.length() == 1) {
            try {
                itemObj = array.getJSONObject(0);
            } catch (JSONException ex) {
                itemObj = null;
                Log.e("", ex.getMessage());
            }
            if (itemObj == null) {
                return;
            }
            try {
                setUpdate(itemObj.getString("update"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                // setCreateTime stores nothing, so createTime keeps its previous value even when
                // the key is present.
                setCreateTime(itemObj.getString("createTime"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setFileType(itemObj.getString("fileType"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                // setStandardKey, setPackageNameKey, setFileSizeKey, setBtsNameKey and
                // setCreateDate all store nothing, so these keys are read only to be dropped; the
                // standard and packageName fields are set only through setStandard and
                // setPackageName.
                setStandardKey(itemObj.getString("standard"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setPackageNameKey(itemObj.getString("packageName"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setVersionName(itemObj.getString("versionName"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }

            try {
                setVersionCode(itemObj.getString("versionCode"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setSoftwareName(itemObj.getString("softwareName"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setFileSizeKey(itemObj.getString("fileSize"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setBtsNameKey(itemObj.getString("btsName"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setCrc(itemObj.getString("crc"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setSoftwareInfoForceReplaceFlag(itemObj.getString("softwareInfoForceReplaceFlag"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setFileName(itemObj.getString("fileName"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            try {
                setCreateDate(itemObj.getString("createDate"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }

            try {
                // The JSON key is spelled "stationID", with both final letters capitalised, and
                // maps to the stationId field.
                setStationId(itemObj.getString("stationID"));
            }
            catch (JSONException ex) {
                Log.e("", ex.getMessage());
            }
            // Passes a literal rather than a JSON value, and setTaskTypeKey stores nothing, so
            // this call leaves the task as it was.
            setTaskTypeKey("taskType");

        }
    }


    public void setCreateDate(String value) {}

    public void setTaskTypeKey(String value) {}


    public void setStandardKey(String value) {}
    public void setReservedH(String value) {}

    public void setSoftwareVersion(String value) {
        this.softwareVersion = value;
    }
    public void setStandard(String value) {
        this.standard = value;
    }
    public void setFileSizeKey(String value) {
        /* 此属性不赋值*/
    }
    public void setReservedV(String value) {
        /* 此属性不赋值*/
    }

    /**
     * Shallow copy via Object.clone, so the copy shares the same String references. Because the
     * class implements Cloneable, the null return on CloneNotSupportedException is not reached for
     * this class.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }
    public void setBtsNameKey(String value) {
        /* 此属性不赋值*/
    }
    public void setDownloadUrl(String value) {
        this.downloadUrl = value;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Two tasks are equal when fileType and fileName match, where two nulls also match through
     * Objects.equals; every other field is ignored, and subclasses of CommonTask also pass the
     * instanceof check.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof  CommonTask)) {
            return false;
        }
        CommonTask task = (CommonTask) obj;
        return Objects.equals(this.getFileType(), task.getFileType())
                && Objects.equals(this.getFileName(), task.getFileName());
    }

    /**
     * A constant hash code agrees with equals whatever fileType and fileName hold, since equal
     * tasks must share a hash code.
     */
    @Override
    public int hashCode() {
        return 0x1;
    }

    public void setFileCategory(String value) {
        this.fileCategory = value;
    }
    public void setCrc(String value) {
        this.crc = value;
    }

    public void setPackageNameKey(String value) {
        /* 此属性不赋值*/
    }
    public String getSoftwareVersion() {
        return softwareVersion;
    }
    public String getStandard() {
        return standard;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public String getFileSize() {
        return fileSize;
    }
    public String getFileCategory() {
        return fileCategory;
    }

    public void setUpsFileName(String upsFileName) {
        this.upsFileName = upsFileName;
    }
    public void setUpsFilePath(String upsFilePath) {
        this.upsFilePath = upsFilePath;
    }
    public void setUpsFileSize(String upsFileSize) {
        this.upsFileSize = upsFileSize;
    }
    public String getUpsFileName() {
        return upsFileName;
    }
    public String getUpsFilePath() {
        return upsFilePath;
    }
    public String getUpsFileSize() {
        return upsFileSize;
    }

    public void setReservedK(String value) {
        /* 此属性不赋值*/}
    public String getSiteCode() {
        return siteCode;
    }
    public String getSiteName() {
        return siteName;
    }
    public String getSiteAddress() {
        return siteAddress;
    }
    public String getSiteType() {
        return siteType;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getTaskId() {
        return taskId;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public String getTaskName() {
        return taskName;
    }


    public void setBtsId(String value) {
        this.btsId = value;
    }
    public void setBtsType(String value) {
        this.btsType = value;
    }


    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setSoftwareInfoForceReplaceFlag(String value) {
        this.softwareInfoForceReplaceFlag = value;
    }
    public void setSoftwareName(String value) {
        this.softwareName = value;
    }

    public String getDescription() {
        return description;
    }
    public String getUpdate() {
        return update;
    }
    public String getVersionCode() {
        return versionCode;
    }
    public String getVersionName() {
        return versionName;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public void setFileType(String value) {
        this.fileType = value;
    }



    public String getCrc() {
        return crc;
    }
    public String getFileName() {
        return fileName;
    }
    public String getFileType() {
        return fileType;
    }
    public void setSiteCode(String value) {
        this.siteCode = value;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
    public void setSiteAddress(String siteAddress) {
        this.siteAddress = siteAddress;
    }
    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setTaskId(String value) {
        this.taskId = value;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    public void setTaskName(String value) {
        this.taskName = value;
    }
    public void setCreateTime(String value) {
        /* 此属性不赋值*/
    }

    /**
     * These fields are plain serializable strings with matching getters and setters; parseFromJson
     * reads none of them.
     */
    private String fileId;

    private String fileProduct;

    private String fileVersion;

    private String status;

    private String terminalName;

    private String terminalDeviceId;

    private String terminalPoint;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
    public String getFileId() {
        return fileId;
    }
    public void setFileProduct(String fileProduct) {
        this.fileProduct = fileProduct;
    }
    public String getFileProduct() {
        return fileProduct;
    }
    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }
    public String getFileVersion() {
        return fileVersion;
    }
    /**
     * Writes the same crc field as setCrc, so whichever of the two setters is called last decides
     * the value.
     */
    public void setFileCrc(String fileCrc) {
        this.crc = fileCrc;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status;
    }
    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }
    public String getTerminalName() {
        return terminalName;
    }
    public void setTerminalDeviceId(String terminalDeviceId) {
        this.terminalDeviceId = terminalDeviceId;
    }
    public String getTerminalDeviceId() {
        return terminalDeviceId;
    }
    public void setTerminalPoint(String terminalPoint) {
        this.terminalPoint = terminalPoint;
    }
    public String getTerminalPoint() {
        return terminalPoint;
    }
}
