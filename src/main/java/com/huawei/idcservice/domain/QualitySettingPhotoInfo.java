/*
 * Maps batch-setting photo records to their own ORMLite table, tbl_qualitysettingphotoinfo, with
 * the same mapping as the quality photo record: PhotoBaseInfo fields plus a QualityPatrolStep
 * linked by stepId and refreshed on read.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * If:批量设置照片记录
 */
@DatabaseTable(tableName = "tbl_qualitysettingphotoinfo")
public class QualitySettingPhotoInfo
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
