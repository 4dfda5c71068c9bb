/*
 * Maps table tbl_createsiteinfo_one through ORMLite as one text column, jsonData, per sncode, the
 * primary key; the class stores the string as given and neither parses nor checks it.
 */
package com.huawei.idcservice.domain.check;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_createsiteinfo_one")
public class CreateSiteInfoOne {

    @DatabaseField(id = true, columnName = "sncode")
    private String sncode;

    @DatabaseField(columnName = "jsonData")
    private String jsonData;

    public String getSncode() {
        return sncode;
    }

    public void setSncode(String sncode) {
        this.sncode = sncode;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
