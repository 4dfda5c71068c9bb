/*
 * Maps fault collection results to the tbl_faultcollection table, adding an ORMLite-generated
 * faultCollectId key to whatever BaseFaultCollection holds.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 故障分析对应数据库中的故障自动采集结果中的对象
 *
 */
@DatabaseTable(tableName = "tbl_faultcollection")
public class FaultCollection extends BaseFaultCollection
{
    
    /**
     * 数据库映射字段
     */
    @DatabaseField(generatedId = true)
    private int faultCollectId;
    
    public int getFaultCollectId()
    {
        return faultCollectId;
    }
    
    public void setFaultCollectId(int faultCollectId)
    {
        this.faultCollectId = faultCollectId;
    }
    

}
