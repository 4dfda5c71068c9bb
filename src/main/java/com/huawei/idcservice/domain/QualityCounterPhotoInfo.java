/*
 * Persists two photo references and a description in tbl_qualitycounterphotoinfo, each row linked
 * to a Counter through that counter's id column. ORMLite refreshes the Counter automatically when
 * a row is read, and the photo-one accessors use the column named photo.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_qualitycounterphotoinfo")
public class QualityCounterPhotoInfo extends BaseData{
    
    @DatabaseField(columnName = "photo")
    private String photo;
    
    @DatabaseField(columnName = "describe")
    private String describe;
    
    @DatabaseField(columnName = "photoTwo")
    private String photoTwo;
    
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
    private Counter fatherStep;


    public String getDescribe()
    {
        return describe;
    }

    public Counter getFatherStep()
    {
        return fatherStep;
    }

    public String getPhotoOne()
    {
        return photo;
    }
    public String getPhotoTwo()
    {
        return photoTwo;
    }

    public void setDescribe(String describe)
    {
        this.describe = describe;
    }

    public void setFatherStep(Counter fatherStep)
    {
        this.fatherStep = fatherStep;
    }

    public void setPhotoOne(String photo)
    {
        this.photo = photo;
    }
    
    public void setPhotoTwo(String photo)
    {
        this.photoTwo = photo;
    }
    
}
