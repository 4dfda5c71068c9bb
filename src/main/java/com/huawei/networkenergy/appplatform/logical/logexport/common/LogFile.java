package com.huawei.networkenergy.appplatform.logical.logexport.common;

import com.huawei.networkenergy.appplatform.logical.common.fileupload.common.UploadFileCfg;

/**
 * 待导出的日志。
 */
public class LogFile
{
    /**
     * 0: export all, 1: export specified file
     */
    private int mSpecified;

    /**
     * mFile
     */
    private UploadFileCfg mFile = new UploadFileCfg();

    /**
     * getMonitorFile
     *
     * @return file config
     */
    public UploadFileCfg getMonitorFile()
    {
        return mFile;
    }

    /**
     * getRange
     *
     * @return export range
     */
    public int getRange()
    {
        return mSpecified;
    }

    /**
     * init
     */
    public void init()
    {
        // An empty name means export everything: range 0 with the default name "log.zip". Any
        // other name exports that one file (range 1).
        if (mFile.getFileName().length() == 0)
        {
            mSpecified = 0;
            mFile.setFileName("log.zip");
        }
        else
        {
            mSpecified = 1;
        }
    }

    /**
     * setMonitorFile
     * @param file                  file config
     */
    public void setMonitorFile(UploadFileCfg file)
    {
        // getRange keeps the old value until init is called again on the new config.
        mFile = file;
    }
}
