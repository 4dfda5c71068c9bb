/*
 * Stores a description and two photo references as ORMLite-mapped columns, without a table
 * annotation of its own; the photo-one accessors read and write the field mapped to the photo
 * column.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;

public class PhotoBaseInfo extends BaseData{
    
    @DatabaseField(columnName = "photo")
    private String photo;
    
    @DatabaseField(columnName = "describe")
    private String describe;
    
    @DatabaseField(columnName = "photoTwo")
    private String photoTwo;
    
    public String getDescribe()
    {
        return describe;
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
    
    public void setPhotoOne(String photo)
    {
        this.photo = photo;
    }
    
    public void setPhotoTwo(String photoTwo)
    {
        this.photoTwo = photoTwo;
    }
    
}
