/*
 * Describes one device by type, serial number, part number, vendor, extension text and a list of
 * DevicePart entries. getSn and setSn are aliases of getSerialNumber and setSerialNumber, so both
 * names share one field. toString renders each part through DevicePart's own toString.
 */
package com.huawei.idcservice.entity;

import java.util.List;

/**
 * 
 * 用来存放设备以及设备明细的一些具体信息
 * 
 */
public class Device
{
    /**
     * 设备类型
     */
    private String type;
    
    /**
     * 设备序列号
     */
    private String serialNumber;
    
    /**
     * 设备物料编码
     */
    private String partNumber;
    
    /**
     * 厂商名称
     */
    private String vendorName;
    
    /**
     * 设备明细
     */
    private List<DevicePart> deviceParts;
    
    /**
     * 设备厂商扩展信息
     */
    private String extInfo;

    public List<DevicePart> getDeviceParts()
    {
        return deviceParts;
    }
    
    public void setPartNumber(String partNumber)
    {
        this.partNumber = partNumber;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    /**
     * Stores the given list reference, and getDeviceParts returns that same list, which is null if
     * never set.
     */
    public void setDeviceParts(List<DevicePart> devicePart)
    {
        this.deviceParts = devicePart;
    }

    public String getExtInfo()
    {
        return extInfo;
    }

    public String getPartNumber()
    {
        return partNumber;
    }
    
    public void setVendorName(String vendorName)
    {
        this.vendorName = vendorName;
    }
    
    public String getVendorName()
    {
        return vendorName;
    }
    
    public void setExtInfo(String extInfo)
    {
        this.extInfo = extInfo;
    }

    @Override
    public String toString()
    {
        // The serial number prints under the label "sN" and the part list under "devicePart", for
        // example "Device [type=UPS, sN=123, ...]".
        return "Device [type=" + type + ", sN=" + serialNumber + ", partNumber=" + partNumber + ", vendorName="
                + vendorName + ", devicePart=" + deviceParts + ", extInfo=" + extInfo + "]";
    }

    public String getSn() {
        return getSerialNumber();
    }

    /**
     * setSn("A") followed by setSerialNumber("B") leaves both getters returning "B".
     */
    public void setSn(String sn) {
        setSerialNumber(sn);
    }
}
