/*
 * Holds the type and name of one log file from the device list; the setters store values as given,
 * with no checks.
 */
package com.huawei.networkenergy.appplatform.logical.logexport.common;

/**
 * 设备返回的日志列表中的一项。
 */
public class LogFileItem
{
    /**
     * 日志文件类型
     */
    private int mFileType;

    /**
     * 日志文件名
     */
    private String mFileName;

    /**
     * setFileType
     *
     * @param fileType file type
     */
    public void setFileType(int fileType)
    {
        mFileType = fileType;
    }

    /**
     * setFileName
     *
     * @param fileName file name
     */
    public void setFileName(String fileName)
    {
        mFileName = fileName;
    }
}
