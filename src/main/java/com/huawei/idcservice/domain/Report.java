/*
 * ORMLite entity for tbl_report that records one generated report file: its path and name, a
 * creation time in milliseconds, a size string, a protectId, an uploaded-to-cloud flag and the
 * Task it belongs to. The upload-in-progress flag and the progress value have no @DatabaseField,
 * so they live only in memory and come back as false and 0 after a reload. Accessors mix get/set
 * with fill/pull naming for the same kind of field.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_report")
public class Report
{

    /**
     * The database assigns this id on insert; until then it stays 0.
     */
    @DatabaseField(generatedId = true)
    private int reportId;
    
    @DatabaseField(columnName = "dateTime")
    private long dateTime;
    
    @DatabaseField(columnName = "fileName")
    private String fileName;

    @DatabaseField(columnName = "filePath")
    private String filePath;
    
    @DatabaseField(columnName = "serviceName")
    private String serviceName;
    
    @DatabaseField(columnName = "size")
    private String size;
    
    @DatabaseField
    private String protectId;
    
    @DatabaseField(columnName = "isUpLoadCloud")
    private boolean isUpLoadCloud;
    
    /**
     * Not persisted: this in-memory upload state is lost whenever the report is reloaded from the
     * database.
     */
    private boolean isUpLoading;
    
    private int progress;

    /**
     * Public and auto-refreshed, so querying a report also loads its Task row by taskId.
     */
    @DatabaseField(foreign = true, foreignColumnName = "taskId", foreignAutoRefresh = true)
    public Task task;
    
    public Report()
    {
    }

    /**
     * Stamps the report with the current wall-clock time in milliseconds.
     */
    public Report(String filePath, String fileName, Task task)
    {
        dateTime = System.currentTimeMillis();
        this.fileName = fileName;
        this.filePath = filePath;
        this.task = task;
    }

    /**
     * Builds a fresh Task object here rather than loading one, setting only its devices, type and
     * site name; its other fields keep their defaults.
     */
    public Report(String filePath, String fileName, String devices, String type, String siteName)
    {
        dateTime = System.currentTimeMillis();
        this.fileName = fileName;
        this.filePath = filePath;
        Task task = new Task();
        task.setDevices(devices);
        task.fillType(type);
        task.fillSiteName(siteName);
        this.task = task;
    }

    /**
     * Replaces the timestamp set by the constructor, for example when a value read from elsewhere
     * must be kept.
     */
    public void fillDateTime(long dateTime)
    {
        this.dateTime = dateTime;
    }
    
    public void fillProtectId(String protectId)
    {
        this.protectId = protectId;
    }
    
    public void fillSize(String size)
    {
        this.size = size;
    }
    public String getFileName()
    {
        return fileName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    
    public int getProgress()
    {
        return progress;
    }
    
    public int getReportId()
    {
        return reportId;
    }
    
    public String getServiceName()
    {
        return serviceName;
    }

    public Task getTask()
    {
        return task;
    }
    
    public boolean isUpLoadCloud()
    {
        return isUpLoadCloud;
    }
    
    public boolean isUpLoading()
    {
        return isUpLoading;
    }
    
    public long pullDateTime()
    {
        return dateTime;
    }
    
    public String pullProtectId()
    {
        return protectId;
    }
    
    public String pullSize()
    {
        return size;
    }
    
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    
    public void setProgress(int progress)
    {
        this.progress = progress;
    }
    
    public void setReportId(int reportId)
    {
        this.reportId = reportId;
    }
    
    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }
    
    public void setTask(Task task)
    {
        this.task = task;
    }
    
    public void setUpLoadCloud(boolean isUpLoadCloud)
    {
        this.isUpLoadCloud = isUpLoadCloud;
    }
    
    public void setUpLoading(boolean isUpLoading)
    {
        this.isUpLoading = isUpLoading;
    }

}
