/*
 * Same shape as AcceptencePhotoInfo but saved to a separate table: a PhotoBaseInfo photo tied to
 * one AcceptanceStep.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 验收步骤的照片信息
 * 
 * 
 */
@DatabaseTable(tableName = "tbl_basicparameterstepphotoinfo")
public class AcceptenceStepPhotoInfo extends PhotoBaseInfo {
    /**
     * Joined on the step's stepId column and loaded along with the photo row when read.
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
