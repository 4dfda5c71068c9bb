package com.huawei.networkenergy.appplatform.logical.common.fileupload.common;

/**
 * <上传文件配置信息>
 * 
 */
public class UploadFileCfg
{
    /**
     *  长帧
     */
    private boolean bLongFrame;

    /**
     * 压缩
     */
    private boolean bCompressed;

    /**
     * 文件类型
     */
    private int fileType;

    /**
     * 上传文件名字
     */
    private String fileName;

    /**
     * 自定义数据
     */
    private byte[] mCustomData;

    /**
     * Defaults to 0 when never set.
     */
    private int mEquipId;

    /**
     * 设备忙时重试间隔，单位毫秒，默认10秒
     */
    private int mRetryIntervalWhenEquipBusy = DEFAULT_RETRY_INTERVAL;

    /**
     * 设备忙时重试次数，默认3次
     */
    private int mRetryCountWhenEquipBusy = DEFAULT_RETRY_COUNT;

    /**
     * 默认重试次数
     */
    private static final int DEFAULT_RETRY_COUNT = 3;

    /**
     * 默认重试间隔
     */
    private static final int DEFAULT_RETRY_INTERVAL = 10 * 1000;

    /**
     * funtion :
     * @return return compressed
     */
    public boolean getCompressed()
    {
        return bCompressed;
    }

    /**
     * funtion :
     * @return returns the customData
     */
    public byte[] getCustomData()
    {
        // Returns a copy, so changes made by the caller do not reach this config. Returns null
        // when never set.
        return mCustomData == null ? null : mCustomData.clone();
    }

    public int getEquipId()
    {
        return mEquipId;
    }
    
    /**
     * funtion :
     * @return return fileName
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * funtion :
     * @return return fileType
     */
    public int getFileType()
    {
        return fileType;
    }

    public int getRetryCountWhenEquipBusy()
    {
        // Defaults to 3.
        return mRetryCountWhenEquipBusy;
    }

    public int getRetryIntervalWhenEquipBusy()
    {
        // In milliseconds; the default is 10 * 1000 = 10000.
        return mRetryIntervalWhenEquipBusy;
    }

    /**
     * funtion :
     * @return return longFrame
     */
    public boolean isLongFrame()
    {
        return bLongFrame;
    }
	
    /**
     * funtion :
     * @param paramCompressed 要设置的 参数
     */
    public void setCompressed(boolean paramCompressed)
    {
        bCompressed = paramCompressed;
    }

    /**
     * funtion :
     * @param data 要设置的 参数
     */
    public void setCustomData(byte[] data)
    {
        // Keeps a copy of data. A null argument throws NullPointerException.
        mCustomData = data.clone();
    }

    public void setEquipId(int equipId)
    {
        mEquipId = equipId;
    }
    
    /**
     * funtion :
     * @param paramFileName 要设置的 参数
     */
    public void setFileName(String paramFileName)
    {
        fileName = paramFileName;
    }

    /**
     * funtion :
     * @param paramFileType 要设置的 参数
     */
    public void setFileType(int paramFileType)
    {
        fileType = paramFileType;
    }

    /**
     * funtion :
     * @param paramLongFrame 要设置的 参数
     */
    public void setLongFrame(boolean paramLongFrame)
    {
        bLongFrame = paramLongFrame;
    }

    public void setRetryCountWhenEquipBusy(int retryCount)
    {
        // There is no range check; any int, including zero or a negative value, is stored as
        // given.
        mRetryCountWhenEquipBusy = retryCount;
    }

    public void setRetryIntervalWhenEquipBusy(int retryInterval)
    {
        // Stored as given, in milliseconds, with no range check.
        mRetryIntervalWhenEquipBusy = retryInterval;
    }

}
