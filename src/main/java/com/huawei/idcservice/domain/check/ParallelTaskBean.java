/*
 * Stores one parallel task as an ORMLite row in tbl_parallelTask, keyed by uuid. It keeps the
 * project id, name and standard, a creation time, the serial numbers involved and those that
 * passed, a total count, pass and submit flags, and a service name. The accessors only copy values
 * in and out; nothing here keeps totalNumber, snList and passList consistent with each other.
 */
package com.huawei.idcservice.domain.check;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tbl_parallelTask")
public class ParallelTaskBean implements Serializable {

    /**
     * Primary key with no default: it stays null until setUuid is called, and ORMLite finds and
     * updates rows by this value.
     */
    @DatabaseField(columnName = "uuid", id = true)
    private String uuid;
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @DatabaseField(columnName = "projectId")
    private String projectId;
    public String getProjectId() {
        return projectId;
    }
    public void setProjectId(String mProjectId) {
        this.projectId = mProjectId;
    }

    /**
     * The field name differs from its column, projectname, and ORMLite queries refer to the column
     * name.
     */
    @DatabaseField(columnName = "projectname")
    private String projectName;
    public String getProjectName() {
        return projectName;
    }
    public void setProjectName(String mProjectName) {
        this.projectName = mProjectName;
    }

    @DatabaseField(columnName = "standard")
    private String standard;
    public String getStandard() {
        return standard;
    }
    public void setStandard(String mStandard) {
        this.standard = mStandard;
    }

    /**
     * Primitive long, so an unset time is 0; its unit is whatever the caller passes.
     */
    @DatabaseField(columnName = "createTime")
    private long createTime;
    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long mCreateTime) {
        this.createTime = mCreateTime;
    }

    /**
     * Several serial numbers share this one String column. This class does no splitting or
     * joining, so the callers set the format, and passList below works the same way.
     */
    @DatabaseField(columnName = "snList")
    private String snList;
    public String getSnList() {
        return snList;
    }
    public void setSnList(String mSnList) {
        this.snList = mSnList;
    }

    @DatabaseField(columnName = "isPass")
    private boolean isPass;
    public boolean isPass() {
        return isPass;
    }
    public void setPass(boolean mPass) {
        this.isPass = mPass;
    }

    /**
     * Defaults to 0 and is not derived from snList.
     */
    @DatabaseField(columnName = "totalNumber")
    private int totalNumber;
    public int getTotalNumber() {
        return totalNumber;
    }
    public void setTotalNumber(int mTotalNumber) {
        this.totalNumber = mTotalNumber;
    }

    /**
     * Primitive flag, false until setSubmit is called.
     */
    @DatabaseField(columnName = "isSubmit")
    private boolean isSubmit;
    public boolean isSubmit() {
        return isSubmit;
    }
    public void setSubmit(boolean mSubmit) {
        this.isSubmit = mSubmit;
    }

    @DatabaseField(columnName = "passList")
    private String passList;
    public String getPassList() {
        return passList;
    }
    public void setPassList(String mPassList) {
        this.passList = mPassList;
    }

    @DatabaseField(columnName = "serviceName")
    private String serviceName;
    public String getServiceName() {
        return serviceName;
    }
    public void setServiceName(String mServiceName) {
        this.serviceName = mServiceName;
    }
}
