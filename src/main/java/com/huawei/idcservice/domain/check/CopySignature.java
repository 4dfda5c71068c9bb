/*
 * Maps one row of table tbl_copysigature through ORMLite, keyed by the value in path, which is
 * stored in a column named sitename, with a psw string and an isAes flag beside it.
 */
package com.huawei.idcservice.domain.check;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_copysigature")
public class CopySignature {

    @DatabaseField(columnName = "sitename", id = true)
    private String path;

    @DatabaseField(columnName = "psw")
    private String psw;

    @DatabaseField(columnName = "isAes")
    private boolean isAes;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public boolean isAes() {
        return isAes;
    }

    public void setAes(boolean aes) {
        isAes = aes;
    }
}
