/*
 * Persists a description and two photo values for a Counter, each row linked to its Counter
 * through the id column.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_maintaincounterphotoinfo")
public class MaintainCounterPhotoInfo extends BaseData {

    // 描述
    @DatabaseField(columnName = "describe")
    private String describe;

    @DatabaseField(columnName = "photoTwo")
    private String photoTwo;

    @DatabaseField(columnName = "photo")
    private String photo;

    /**
     * Auto-refreshed foreign key to the owning Counter, matched on its id column.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true,
            foreignColumnName = "id")
    private Counter fatherStep;


    public String getDescribe() {
        return describe;
    }

    public Counter getFatherStep() {
        return fatherStep;
    }

    /**
     * The "photo one" accessors read and write the field stored in the photo column.
     */
    public String getPhotoOne() {
        return photo;
    }

    public String getPhotoTwo() {
        return photoTwo;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setFatherStep(Counter fatherStep) {
        this.fatherStep = fatherStep;
    }

    public void setPhotoOne(String photoOne) {
        this.photo = photoOne;
    }

    public void setPhotoTwo(String photoTwo) {
        this.photoTwo = photoTwo;
    }
}
