/*
 * Read-only pair of a report type name and an image resource id, both set in the constructor.
 */
package com.huawei.idcservice.domain;

/**
 * 报告类型筛选项：类型名称和图标
 */
public class RepFilterInfo
{
    private String repTypeName;
    
    private int imgId;
    
    public RepFilterInfo(String repTypeName, int imgId)
    {
        this.repTypeName = repTypeName;
        this.imgId = imgId;
    }
    
    public String getRepTypeName()
    {
        return repTypeName;
    }
    
    public int getImgId()
    {
        return imgId;
    }
}
