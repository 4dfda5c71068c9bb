/*
 * Maps one step record to the tbl_fm800siteStep table through ORMLite annotations, storing each
 * persisted field in a column of the same name. A row pairs a sn with a stepId and keeps Chinese
 * and English versions of the step name and data side by side, plus a done flag, a remark and two
 * timestamps. ORMLite builds instances through the implicit no-argument constructor and fills the
 * fields directly, so the setters serve application code.
 */
package com.huawei.idcservice.domain.fm800;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 站点步骤表
 */
@DatabaseTable(tableName = "tbl_fm800siteStep")
public class FM800SiteStep {
    /**
     * Because of generatedId, ORMLite assigns this value from the database when the row is
     * created, so new objects get their id on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Nothing here makes sn and stepId unique together, so the table can hold several rows for the
     * same pair.
     */
    @DatabaseField(columnName = "sn")
    private String sn;

    /**
     * 步骤id
     */
    @DatabaseField(columnName = "stepId")
    private int stepId;
    /**
     * 步骤名称（中文）
     */
    @DatabaseField(columnName = "stepNameZh")
    private String stepNameZh;
    /**
     * 步骤名称（英文）
     */
    @DatabaseField(columnName = "stepNameEn")
    private String stepNameEn;
    /**
     * 创建时间
     */
    @DatabaseField(columnName = "createTime")
    private String createTime;
    /**
     * 修改时间
     */
    @DatabaseField(columnName = "lastModifyTime")
    private String lastModifyTime;
    /**
     * 是否完成
     */
    @DatabaseField(columnName = "isDone")
    private boolean isDone;
    /**
     * 中文的数据
     */
    @DatabaseField(columnName = "dataZh")
    private String dataZh;
    /**
     * 英文的数据
     */
    @DatabaseField(columnName = "dataEn")
    private String dataEn;

    /**
     * 备注
     */
    @DatabaseField(columnName = "remark")
    private String remark;

    public String getCreateTime() {
        return createTime;
    }

    public String getDataEn() {
        return dataEn;
    }

    public String getDataZh() {
        return dataZh;
    }

    public int getId() {
        return id;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getSn() {
        return sn;
    }

    public int getStepId() {
        return stepId;
    }

    public String getStepNameEn() {
        return stepNameEn;
    }

    public String getStepNameZh() {
        return stepNameZh;
    }

    public boolean isDone() {
        return isDone;
    }

    /**
     * Both times are plain strings with no format check, so sorting or comparing them depends on
     * callers using one consistent format.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDataEn(String dataEn) {
        this.dataEn = dataEn;
    }

    public void setDataZh(String dataZh) {
        this.dataZh = dataZh;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    public void setStepNameEn(String stepNameEn) {
        this.stepNameEn = stepNameEn;
    }

    public void setStepNameZh(String stepNameZh) {
        this.stepNameZh = stepNameZh;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists every column, including id and both language variants, which helps when checking
        // what was read back from the table.
        return "FM800SiteStep{" +
                "id=" + id +
                ", sn='" + sn + '\'' +
                ", stepId=" + stepId +
                ", stepNameZh='" + stepNameZh + '\'' +
                ", stepNameEn='" + stepNameEn + '\'' +
                ", createTime='" + createTime + '\'' +
                ", lastModifyTime='" + lastModifyTime + '\'' +
                ", isDone=" + isDone +
                ", dataZh='" + dataZh + '\'' +
                ", dataEn='" + dataEn + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
