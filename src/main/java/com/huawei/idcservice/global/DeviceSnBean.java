/*
 * Read-only: sn and type are filled by the JSON parser writing the fields.
 */
package com.huawei.idcservice.global;

/**
 * One entry of the SN lists in assets/snlist/*.json: an SN prefix and its device type.
 */
public class DeviceSnBean {
    private String sn;
    private String type;

    public String getSn() {
        return sn;
    }

    public String getType() {
        return type;
    }
}
