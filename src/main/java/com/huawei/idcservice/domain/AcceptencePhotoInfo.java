/*
 * A photo record for an acceptance step, saved in its own table with the shared photo fields from
 * PhotoBaseInfo.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * 验收项的照片信息
 * 
 * 
 */
@DatabaseTable(tableName = "tbl_basicparameterphotoinfo")
public class AcceptencePhotoInfo extends PhotoBaseInfo {
    /**
     * References the step's stepId column; auto-refresh loads the step when the photo is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private AcceptanceStep fatherStep;

    public AcceptanceStep getFatherStep() {
        return fatherStep;
    }

    public void setFatherStep(AcceptanceStep fatherStep) {
        this.fatherStep = fatherStep;
    }

}
