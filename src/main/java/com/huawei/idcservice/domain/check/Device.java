/*
 * Plain in-memory holder for one device entry: a name, a selection flag, and owner account and
 * value strings, each read and written through a matching getter and setter. It has no ORMLite
 * mapping and is not Serializable.
 */
package com.huawei.idcservice.domain.check;

public class Device {
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 是否选中
     */
    private boolean isSelect;
    /**
     * The owner fields have no initializer and stay null until set.
     */
    private String ownerAccount;
    private String ownerValue;

    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public String getOwnerValue() {
        return ownerValue;
    }

    /**
     * 是否选中
     *
     * @return 是否选中
     */
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * 设置设备名称
     *
     * @param value
     */
    public void setDeviceName(String value) {
        deviceName = value;
    }

    public void setOwnerAccount(String value) {
        ownerAccount = value;
    }

    public void setOwnerValue(String value) {
        ownerValue = value;
    }

    /**
     * 设置是否选中
     *
     * @param value
     */
    public void setSelect(boolean value) {
        isSelect = value;
    }
}
