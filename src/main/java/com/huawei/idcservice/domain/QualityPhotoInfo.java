/*
 * Maps one photo record to ORMLite table tbl_qualityphotoinfo, inheriting its photo fields from
 * PhotoBaseInfo and linking it to one QualityPatrolStep through that step's stepId column, which
 * is loaded automatically when the photo is read.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_qualityphotoinfo")
public class QualityPhotoInfo
        extends PhotoBaseInfo {
    // 一对一关系 图片属于步骤记录
    @DatabaseField(foreign = true, foreignColumnName = "stepId", foreignAutoRefresh = true)
    private QualityPatrolStep fatherStep;

    public QualityPatrolStep getFatherStep() {
        return fatherStep;
    }

    public void setFatherStep(QualityPatrolStep fatherStep) {
        this.fatherStep = fatherStep;
    }

}
