/*
 * Persists a result and two photo references in tbl_photoinfo and links each row to a patrol step
 * through one of four foreign fields, one per step type: health, maintain, quality and start-up.
 * Each foreign field refers to the step's stepId column and is auto-refreshed by ORMLite, so
 * reading a row also loads the linked step object.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_photoinfo")
public class PhotoInfo extends BaseData{
    
    @DatabaseField(columnName = "photoOne")
    private String photoOne;
    
    @DatabaseField(columnName = "photoTwo")
    private String photoTwo;
    
    @DatabaseField(columnName = "result")
    private String result;
    
    /**
     * The four foreign fields are independent of one another. Setting one leaves the others as
     * they were.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private HealthPatrolStep fatherStep;
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private MaintainPatrolStep maintainFatherStep;
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private QualityPatrolStep qualityFatherStep;
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "stepId")
    private StartUpPatrolStep startUpFatherStep;

    public HealthPatrolStep getFatherStep()
    {
        return fatherStep;
    }

    public MaintainPatrolStep getMaintainFatherStep()
    {
        return maintainFatherStep;
    }

    public String getPhotoOne()
    {
        return photoOne;
    }
    
    public String getPhotoTwo()
    {
        return photoTwo;
    }

    public QualityPatrolStep getQualityFatherStep()
    {
        return qualityFatherStep;
    }

    public String getResult()
    {
        return result;
    }

    public void setFatherStep(HealthPatrolStep fatherStep)
    {
        this.fatherStep = fatherStep;
    }

    public void setMaintainFatherStep(MaintainPatrolStep maintainFatherStep)
    {
        this.maintainFatherStep = maintainFatherStep;
    }

    /**
     * Both photo setters take a parameter named photo, but each writes only its own column.
     */
    public void setPhotoOne(String photo)
    {
        this.photoOne = photo;
    }
    
    public void setPhotoTwo(String photo)
    {
        this.photoTwo = photo;
    }

    public void setQualityFatherStep(QualityPatrolStep qualityFatherStep)
    {
        this.qualityFatherStep = qualityFatherStep;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public void setStartUpFatherStep(StartUpPatrolStep startUpFatherStep)
    {
        this.startUpFatherStep = startUpFatherStep;
    }
    
}
