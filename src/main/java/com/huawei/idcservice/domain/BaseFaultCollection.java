/*
 * Holds the columns and upload state common to a collected fault file. There is no table
 * annotation here, so the annotated fields are stored by each subclass's table. Time, name, path,
 * size, device SN, devices, the project id used for upload and the uploaded flag are persisted
 * through ORMLite, while the in-progress flag and progress are plain fields for display during an
 * upload.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;

/**
 * 故障采集结果文件的公共信息，FaultCollection和NetColFaultCollection各自存表
 */
public class BaseFaultCollection
{
    
    /**
     * 采集时间（毫秒）
     */
    @DatabaseField(columnName = "dateTime")
    private long dateTime;
    
    /**
     * Name and full path of the collected file are kept separately and are not checked against
     * each other.
     */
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
     * Serial number of the device the file was collected from.
     */
    @DatabaseField(columnName = "devSN")
    private String devSN;
    
    /**
     * Device description stored as a single string.
     */
    @DatabaseField(columnName = "devices")
    private String devices;
    
    /**
     * 上传云端时使用的项目id
     */
    @DatabaseField(columnName = "protectId")
    private String protectId;
    
    /**
     * Persisted, so unlike isUpLoading it keeps its value when the record is read again.
     */
    @DatabaseField(columnName = "isUpLoadCloud")
    private boolean isUpLoadCloud;
    
    /**
     * isUpLoading和progress只在内存中，重新读取后为false和0
     */
    private boolean isUpLoading;
    
    private int progress;
    
    public long getDateTime()
    {
        return dateTime;
    }
    
    public void setDateTime(long dateTime)
    {
        this.dateTime = dateTime;
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    public String getFilePath()
    {
        return filePath;
    }
    
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    
    public String getSize()
    {
        return size;
    }
    
    public void setSize(String size)
    {
        this.size = size;
    }
    
    public String getDevSN()
    {
        return devSN;
    }
    
    public void setDevSN(String devSN)
    {
        this.devSN = devSN;
    }
    
    public String getDevices()
    {
        return devices;
    }
    
    public void setDevices(String devices)
    {
        this.devices = devices;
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
    
    /**
     * The setter drops the "is" prefix of the field name.
     */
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
