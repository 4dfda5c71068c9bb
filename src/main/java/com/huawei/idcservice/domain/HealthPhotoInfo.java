/*
 * Stores photo records for a health patrol step, each row linked to its parent step through the
 * step's stepId column.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_healthphotoinfo")
public class HealthPhotoInfo extends PhotoBaseInfo {
    /**
     * Auto-refreshed foreign key to the owning step, matched on stepId.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true,foreignColumnName = "stepId")
    private HealthPatrolStep fatherStep;

    public HealthPatrolStep getFatherStep() {
        return fatherStep;
    }

    public void setFatherStep(HealthPatrolStep fatherStep) {
        this.fatherStep = fatherStep;
    }
}
