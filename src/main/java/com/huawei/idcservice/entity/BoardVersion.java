/*
 * Pairs a firmware type with its version value as two strings, and toString prints both: type
 * "bios" and value "1.0" give "BoardVersion [type=bios, value=1.0]".
 */
package com.huawei.idcservice.entity;

public class BoardVersion
{
    
    /**
     * 固件类型
     */
    private String type;
    
    /**
     * 版本号
     */
    private String value;
    
    public String getType()
    {
        return type;
    }
    
    public String getValue()
    {
        return value;
    }
    
    @Override
    public String toString()
    {
        return "BoardVersion [type=" + type + ", value=" + value + "]";
    }
    
    public void setType(String typeStr)
    {
        this.type = typeStr;
        
    }
    
    public void setValue(String valueStr)
    {
        this.value = valueStr;
    }
    
}
