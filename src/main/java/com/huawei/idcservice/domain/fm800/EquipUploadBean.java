/*
 * Serializable, mutable holder that pairs an equipment id with a row, a column and a father id;
 * values arrive through the constructor or the setters, with no checks.
 */
package com.huawei.idcservice.domain.fm800;

import java.io.Serializable;

public class EquipUploadBean implements Serializable {
    private String equipId;
    private int row;
    private int column;
    private String fatherId;

    /**
     * Leaves both ints at 0 and both strings null until the setters run.
     */
    public EquipUploadBean() {

    }

    public EquipUploadBean(String equipId, int row, int column, String fatherId) {
        this.equipId = equipId;
        this.row = row;
        this.column = column;
        this.fatherId = fatherId;
    }

    public int getColumn() {
        return column;
    }

    public String getEquipId() {
        return equipId;
    }

    public String getFatherId() {
        return fatherId;
    }

    public int getRow() {
        return row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public void setFatherId(String fatherId) {
        this.fatherId = fatherId;
    }

    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public String toString() {
        // Prints every field; a null string appears as 'null' inside the quotes.
        return "EquipUploadBean{" +
                "equipId='" + equipId + '\'' +
                ", row=" + row +
                ", column=" + column +
                ", fatherId='" + fatherId + '\'' +
                '}';
    }
}
