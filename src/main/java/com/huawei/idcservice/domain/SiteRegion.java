/*
 * Region row in tbl_region. regionId is generated on insert; name, owning site name and server
 * address come from setters. Only name can be read back through this class; the other two columns
 * are write-only here.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 站点下的区域，库存设备通过siteRegionName归属到区域
 */
@DatabaseTable(tableName = "tbl_region")
public class SiteRegion
{
    
    /**
     * 插入时由数据库生成
     */
    @DatabaseField(generatedId = true)
    private int regionId;
    
    /**
     * 区域名称
     */
    @DatabaseField(columnName = "name")
    private String name;
    
    /**
     * 所属站点名称
     */
    @DatabaseField(columnName = "belongSitename")
    private String belongSitename;
    
    /**
     * 所属服务器地址
     */
    @DatabaseField(columnName = "serviceName")
    private String serviceName;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * The name is stored as given; nothing here checks that the site exists.
     */
    public void setBelongSitename(String belongSitename)
    {
        this.belongSitename = belongSitename;
    }
    
    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }
}
