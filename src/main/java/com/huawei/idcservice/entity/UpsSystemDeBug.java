/*
 * Pairs an info id with its value, both strings. toString prints them single-quoted, as in
 * infoID='7', value='on'.
 */
package com.huawei.idcservice.entity;

import java.io.Serializable;

public class UpsSystemDeBug implements Serializable{
    private String infoID;

    private String value;

    public void setInfoID(String infoID) {
        this.infoID = infoID;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getInfoID() {
        return infoID;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, so it looks the same as the
        // string "null".
        return "UpsSystemDeBug{" +
                "infoID='" + infoID + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
