/*
 * Carries one UPS signal reading as four strings, set one at a time; the class has no getters, so
 * nothing in it reads the values back.
 */
package com.huawei.idcservice.domain.ups5000;

/**
 * UPS参数中的一个信号：设备id、信号id、信号值和信号名称
 */
public class UPSParameterInfoStep2 {
    private String deviceId;//设备id
    private String signalId;//信号id
    private String signalValue;//信号值
    private String signalName;//信号名称

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSignalId(String signalId) {
        this.signalId = signalId;
    }

    public void setSignalValue(String signalValue) {
        this.signalValue = signalValue;
    }

    public void setSignalName(String signalName) {
        this.signalName = signalName;
    }
}
