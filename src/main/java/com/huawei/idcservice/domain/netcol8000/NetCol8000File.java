/*
 * Holds the description of one upgrade file as plain strings. The fields are filled one keyword at
 * a time by setNetCol8000FileContent and are read by FrameDataRequireUpdate when it builds an
 * upgrade request. Keyword names are matched exactly and case-sensitively against nine fixed
 * names, each routed to its own setter; any other name is ignored. Numeric values such as type
 * code, equipment type and file length stay strings here and are converted only by the reader.
 */
package com.huawei.idcservice.domain.netcol8000;

/**
 * 描述关键字的类
 * 
 */
public class NetCol8000File {
    /**
     * 文件类型名称
     */
    private String typeName;
    
    /**
     * 文件类型编码
     */
    private String typeCode;
    
    /**
     * 设备类型描述
     */
    private String equipmentType;
    
    /**
     * 制造商描述
     */
    private String manufacturer;
    
    /**
     * 文件路径描述
     */
    private String filePath;
    
    /**
     * 软件版本描述
     */
    private String softwareVersion;
    
    /**
     * CRC校验
     */
    private String cRCValue;
    
    /**
     * 长度
     */
    private String fileLength;
    
    /**
     * 文件类型描述
     */
    private String typeDescription;
    
    /**
     * 设置一些共用的关键字
     * 
     * @param element 关键字
     * @param text 关键字对应描述
     */
    public void setNetCol8000FileContent(String element, String text) {
        // element must not be null, since equals is called on it; text is stored as given, null
        // included, and an unmatched keyword changes nothing.
        if (element.equals("FilePath")) {
            setFilePath(text);
        } else if (element.equals("FileLength")) {
            setFileLength(text);
        } else if (element.equals("EquipmentType")) {
            setEquipmentType(text);
        } else if (element.equals("SoftwareVersion")) {
            setSoftwareVersion(text);
        } else if (element.equals("TypeName")) {
            setTypeName(text);
        } else if (element.equals("TypeCode")) {
            setTypeCode(text);
        } else if (element.equals("Manufacturer")) {
            setManufacturer(text);
        } else if (element.equals("CRCValue")) {
            setCRCValue(text);
        } else if(element.equals("TypeDescription")){
            setTypeDescription(text);
        }
    }
    
    @Override
    public String toString() {
        // Lists all nine fields in declaration order.
        return "NetCol8000File [typeName=" + typeName + ", typeCode="
            + typeCode + ", equipmentType=" + equipmentType
            + ", manufacturer=" + manufacturer + ", filePath=" + filePath
            + ", softwareVersion=" + softwareVersion + ", cRCValue=" + cRCValue
            + ", fileLength=" + fileLength + ", typeDescription="
            + typeDescription + "]";
    }

    /**
     * 获取文件类型名称
     * 
     * @return 文件类型名称
     */
    public String getTypeName() {
        return typeName;
    }
    
    /**
     * 获取文件类型编码
     * 
     * @return 文件类型编码
     */
    public String getTypeCode() {
        // FrameDataRequireUpdate turns this code into the one-byte fileType sent in the isSon
        // request.
        return typeCode;
    }
    
    /**
     * 获取设备类型描述
     * 
     * @return 设备类型描述
     */
    public String getEquipmentType() {
        // FrameDataRequireUpdate converts this to an int and sends it as a two-byte short, so only
        // values that fit in 16 bits go out unchanged.
        return equipmentType;
    }
    
    /**
     * 获取制造商描述
     * 
     * @return 制造商描述
     */
    public String getManufacturer() {
        return manufacturer;
    }
    
    /**
     * 获取文件路径描述
     * 
     * @return 文件路径描述
     */
    public String getFilePath() {
        // Returned as stored; this class neither checks nor resolves the path.
        return filePath;
    }
    
    /**
     * 获取软件版本描述
     * 
     * @return 软件版本描述
     */
    public String getSoftwareVersion() {
        // FrameDataRequireUpdate cuts this to 20 characters; an empty value leaves its version
        // field empty.
        return softwareVersion;
    }
    
    /**
     * 获取CRC
     * 
     * @return CRC
     */
    public String getCRCValue() {
        return cRCValue;
    }
    
    /**
     * 获取文件长度
     * 
     * @return 文件长度
     */
    public String getFileLength() {
        // Must be a decimal integer for FrameDataRequireUpdate; anything else, or null, is sent as
        // length 0.
        return fileLength;
    }
    
    /**
     * 获取文件类型描述
     * 
     * @return 文件类型描述
     */
    public String getTypeDescription() {
        return typeDescription;
    }
    
    
    
    /**
     * 设置文件类型名称
     * 
     * @param typeName 文件类型名称
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    
    /**
     * 设置文件类型编码
     * 
     * @param typeCode 文件类型编码
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
    
    /**
     * 设置设备类型描述
     * 
     * @param equipmentType 设备类型描述
     */
    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }
    
    /**
     * 设置制造商描述
     * 
     * @param manufacturer 制造商描述
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    
    /**
     * 设置文件路径描述
     * 
     * @param filePath 文件路径描述
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    /**
     * 设置软件版本描述
     * 
     * @param softwareVersion 软件版本描述
     */
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
    
    /**
     * 设置CRC
     * 
     * @param cRCValue CRC
     */
    public void setCRCValue(String cRCValue) {
        this.cRCValue = cRCValue;
    }
    
    /**
     * 设置文件长度
     * 
     * @param fileLength 文件长度
     */
    public void setFileLength(String fileLength) {
        // Kept as text; it is parsed only when the upgrade request is built.
        this.fileLength = fileLength;
    }
    
    /**
     * 设置文件类型描述
     *
     * @param typeDescription 文件类型描述
     */
    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }
}
