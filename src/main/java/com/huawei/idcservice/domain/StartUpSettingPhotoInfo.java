/*
 * ORMLite maps this photo record to tbl_startupsettingphotoinfo; like StartUpPhotoInfo it points
 * at a StartUpPatrolStep by stepId, but its rows are kept in a separate table.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_startupsettingphotoinfo")
public class StartUpSettingPhotoInfo extends PhotoBaseInfo
{
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private StartUpPatrolStep fatherStep;

    public StartUpPatrolStep getFatherStep()
    {
        return fatherStep;
    }

    public void setFatherStep(StartUpPatrolStep fatherStep)
    {
        this.fatherStep = fatherStep;
    }
    
}
