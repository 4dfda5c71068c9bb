/*
 * Collects the inputs for a signal attribute modification request: a device type, a list of
 * setting strings and a device id, all set and read through plain accessors.
 */
package com.huawei.idcservice.domain.ecc800;

import java.util.List;

/**
 * <p>
 * ECC-修改信号量属性接口输入参数类
 * </P>
 *
 */
public class ECCModfyConfigInput
{
    /** 设备类型 */
    private String deviceType;
    /** MO描述  */
    private List<String> setInfo;
    /** 设备mdevid */
    private String mDevId;
    
    public String getDeviceType()
    {
        return deviceType;
    }

    public List<String> getSetInfo()
    {
        return setInfo;
    }
    
    /**
     * The getter and setter for the device id have different names, getTheMydevId and
     * setTheMdevId, yet both work on the same mDevId field.
     */
    public String getTheMydevId()
    {
        return mDevId;
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    public void setSetInfo(List<String> setInfo)
    {
        this.setInfo = setInfo;
    }
    
    public void setTheMdevId(String mDevId)
    {
        this.mDevId = mDevId;
    }
    public void modifyCiS1() {
    }

    public void modifyCiS2() {
    }

    public void modifyCiS3() {
    }

    public void modifyCiS4() {
    }

    public void modifyCiS5() {
    }

    public void modifyCiS6() {
    }

    public void modifyCiS7() {
    }

    public void modifyCiS8() {
    }
}
