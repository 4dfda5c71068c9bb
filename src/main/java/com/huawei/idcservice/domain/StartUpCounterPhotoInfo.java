/*
 * ORMLite entity for tbl_startupcounterphotoinfo that extends BaseData and stores, for one
 * Counter, a text description and up to two photo strings. The Counter is joined through its id
 * column and loaded automatically when the record is read.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * If:柜子验收照片记录
 */
@DatabaseTable(tableName = "tbl_startupcounterphotoinfo")
public class StartUpCounterPhotoInfo
    extends BaseData
{
    // 一对一关系 图片属于步骤记录
    @DatabaseField(foreign = true, foreignColumnName = "id", foreignAutoRefresh = true)
    private Counter fatherStep;

    @DatabaseField(columnName = "describe")
    private String describe;
    
    @DatabaseField(columnName = "photo")
    private String photo;
    
    @DatabaseField(columnName = "photoTwo")
    private String photoTwo;

    public String getDescribe()
    {
        return describe;
    }

    public Counter getFatherStep()
    {
        return fatherStep;
    }

    /**
     * Reads the column named photo; the accessor name adds One, but the column keeps the shorter
     * name.
     */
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

    /**
     * Writes the photo column that getPhotoOne reads.
     */
    public void setPhotoOne(String photo)
    {
        this.photo = photo;
    }

    public void setPhotoTwo(String photoTwo)
    {
        this.photoTwo = photoTwo;
    }

}
