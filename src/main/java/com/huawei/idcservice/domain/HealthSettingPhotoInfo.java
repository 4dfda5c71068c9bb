/*
 * Persists photo records, each row pointing to a health patrol step through that step's stepId
 * column.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_healthsettingphotoinfo")
public class HealthSettingPhotoInfo extends PhotoBaseInfo {
    /**
     * Foreign key to the owning step, matched on stepId and refreshed automatically on load.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private HealthPatrolStep fatherStep;

    public HealthPatrolStep getFatherStep() {
        return fatherStep;
    }

    public void setFatherStep(HealthPatrolStep fatherStep) {
        this.fatherStep = fatherStep;
    }
}
