package com.huawei.networkenergy.appplatform.logical.common.fileupload.common;

/**
 * 上传文件结果
 */
public class UpLoadFileResult
{

    /**
     * 设备相关配置
     */
    private UploadFileCfg uploadFileCfg;

    /**
     * 错误码
     */
    private int result;

    /**
     * 上传文件数据
     */
    private byte[] fileData;

    /**
     * funtion :
     * @return returns the fileData
     */
    public byte[] getFileData()
    {
        // Null until a successful upload stores its data.
        return fileData;
    }

    /**
     * funtion :
     * @return return result
     */
    public int getResult()
    {
        // Stays 0 until set, and 0 is also what a successful upload stores. An entry never reached
        // keeps result 0 with null fileData.
        return result;
    }

    /**
     * funtion :
     * @return return uploadFileCfg
     */
    public UploadFileCfg getUploadFileCfg()
    {
        return uploadFileCfg;
    }

    /**
     * funtion :
     * @param paramFileData 要设置的 参数
     */
    public void setFileData(byte[] paramFileData)
    {
        // Stores the array as given, with no copy.
        fileData = paramFileData;
    }

    /**
     * funtion :
     * @param paramResult 要设置的 参数
     */
    public void setResult(int paramResult)
    {
        result = paramResult;
    }

    /**
     * funtion :
     * @param paramUploadFileCfg 要设置的 参数
     */
    public void setUploadFileCfg(UploadFileCfg paramUploadFileCfg)
    {
        uploadFileCfg = paramUploadFileCfg;
    }

}
