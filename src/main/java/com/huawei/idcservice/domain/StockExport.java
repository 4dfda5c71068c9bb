/*
 * Records one exported stock xls file in tbl_stockExport. The three-argument constructor stamps
 * the time and file details, upload state changes only through setters, and the no-argument
 * constructor is used when rows are read. Name, path, size and time have no setters, so they are
 * fixed once the object is built.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 导出的库存xls文件记录
 */
@DatabaseTable(tableName = "tbl_stockExport")
public class StockExport
{
    
    /**
     * 插入时由数据库生成
     */
    @DatabaseField(generatedId = true)
    private int stockExportId;
    
    /**
     * Milliseconds since the epoch.
     */
    @DatabaseField(columnName = "dateTime")
    private long dateTime;
    
    @DatabaseField(columnName = "fileName")
    private String fileName;
    
    @DatabaseField(columnName = "filePath")
    private String filePath;
    
    /**
     * 格式化后的文件大小
     */
    @DatabaseField(columnName = "size")
    private String size;
    
    /**
     * No columnName is given, so ORMLite names the column after the field.
     */
    @DatabaseField
    private String protectId;
    
    /**
     * Persisted upload flag; unlike isUpLoading it keeps its value when the record is read again.
     */
    @DatabaseField(columnName = "isUpLoadCloud")
    private boolean isUpLoadCloud;
    
    /**
     * isUpLoading和progress只在内存中，重新读取后为false和0
     */
    private boolean isUpLoading;
    
    private int progress;
    
    /**
     * ORMLite读取记录时使用
     */
    public StockExport()
    {
    }
    
    /**
     * 创建时间取当前时间
     */
    public StockExport(String size, String filePath, String fileName)
    {
        // Stamped when the object is built, not when the row is saved.
        this.dateTime = System.currentTimeMillis();
        this.size = size;
        this.filePath = filePath;
        this.fileName = fileName;
    }
    
    /**
     * Zero until the row is created; ORMLite writes the generated id back on insert.
     */
    public int getStockExportId()
    {
        return stockExportId;
    }
    
    public long getDateTime()
    {
        return dateTime;
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    public String getFilePath()
    {
        return filePath;
    }
    
    public String getSize()
    {
        return size;
    }
    
    public String getProtectId()
    {
        return protectId;
    }
    
    public void setProtectId(String protectId)
    {
        this.protectId = protectId;
    }
    
    public boolean isUpLoadCloud()
    {
        return isUpLoadCloud;
    }
    
    public void setUpLoadCloud(boolean isUpLoadCloud)
    {
        this.isUpLoadCloud = isUpLoadCloud;
    }
    
    public boolean isUpLoading()
    {
        return isUpLoading;
    }
    
    public void setUpLoading(boolean isUpLoading)
    {
        this.isUpLoading = isUpLoading;
    }
    
    public int getProgress()
    {
        return progress;
    }
    
    public void setProgress(int progress)
    {
        this.progress = progress;
    }
}
