/*
 * Maps one row of the OrmLite table tbl_healthcounterphotoinfo: a description and two photo
 * strings that belong to one Counter.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_healthcounterphotoinfo")
public class HealthCounterPhotoInfo extends BaseData {
    @DatabaseField(columnName = "describe")
    private String describe;
    /**
     * foreignAutoRefresh makes OrmLite load the linked Counter whenever this row is read, instead
     * of filling in only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
    private Counter fatherStep;
    @DatabaseField(columnName = "photo")
    private String photo;
    @DatabaseField(columnName = "photoTwo")
    private String photoTwo;

    public String getDescribe() {
        return this.describe;
    }

    public Counter getFatherStep() {
        return this.fatherStep;
    }

    /**
     * The photoOne accessors read and write the field stored in the column named photo, so queries
     * must use that column name.
     */
    public String getPhotoOne() {
        return this.photo;
    }

    public String getPhotoTwo() {
        return this.photoTwo;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setFatherStep(Counter fatherStep) {
        this.fatherStep = fatherStep;
    }

    public void setPhotoOne(String photo) {
        this.photo = photo;
    }

    public void setPhotoTwo(String photoTwo) {
        this.photoTwo = photoTwo;
    }
}
