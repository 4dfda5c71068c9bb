/*
 * Describes one component of a device by type, serial number, part number, vendor and extension
 * text, all plain strings with no checks. getSn and setSn delegate to the serial-number accessors,
 * so both names share one field.
 */
package com.huawei.idcservice.entity;

public class DevicePart
{
    /**
     * 设备部件类型
     */
    private String type;
    
    /**
     * 设备部件序列号
     */
    private String serialNumber;
    
    /**
     * 设备部件物料编码
     */
    private String partNumber;
    
    /**
     * 厂商名称
     */
    private String vendorName;
    
    /**
     * 设备部件厂商扩展信息
     */
    private String extInfo;

    public String getExtInfo()
    {
        return extInfo;
    }

    public String getPartNumber()
    {
        return partNumber;
    }

    public String getType()
    {
        return type;
    }
    
    public String getVendorName()
    {
        return vendorName;
    }
    
    public String getSerialNumber()
    {
        return serialNumber;
    }
    
    @Override
    public String toString()
    {
        // Prints the serial number under the label "sN", and null fields appear as "null".
        return "DevicePart [type=" + type + ", sN=" + serialNumber + ", partNumber=" + partNumber + ", vendorName="
                + vendorName + ", extInfo=" + extInfo + "]";
    }
    public void setExtInfo(String extInfo)
    {
        this.extInfo = extInfo;
    }
    public void setPartNumber(String partNumber)
    {
        this.partNumber = partNumber;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public void setVendorName(String vendorName)
    {
        this.vendorName = vendorName;
    }
    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getSn() {
        return getSerialNumber();
    }

    /**
     * Equivalent to setSerialNumber; whichever runs last sets the value both getters return.
     */
    public void setSn(String sn) {
        setSerialNumber(sn);
    }
}
