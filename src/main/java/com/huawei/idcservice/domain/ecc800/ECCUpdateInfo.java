/*
 * Plain holder for one upgrade entry of the ECC device: file names, version, description, device
 * name and type, file type, progress and return code, all kept as strings. Several accessor pairs
 * share a field: getmType and setmType work on mDeviceType, and getmVersionNum and setmVersionNum
 * work on mVersion, so writing through either name changes what both return.
 */
package com.huawei.idcservice.domain.ecc800;

/**
 * <p>
 * ECC升级信息类
 * </P>
 *
 */
public class ECCUpdateInfo
{
    /**
     * A separate field from mFileName; setMfilename and setmFileName each write only their own
     * field.
     */
    private String mfilename;
    
    private String mVersion;
    
    private String mDesc;
    
    private String mDeviceName;
    
    private String mFileName;
    
    private String mFileType;
    
    /**
     * Progress is kept as text, so any numeric use must parse it first.
     */
    private String mProgress;
    
    private String mDeviceType;
    
    /**
     * Unlike the boolean flag in ECCModfiyCofigResultInfo, the return code here is a raw string.
     */
    private String returnCode;
    
    public String getMfilename()
    {
        return mfilename;
    }

    public String getReturnCode()
    {
        return returnCode;
    }

    public String getmDesc()
    {
        return mDesc;
    }

    public String getmDeviceName()
    {
        return mDeviceName;
    }

    public String getmDeviceType()
    {
        return mDeviceType;
    }

    public String getmFileName()
    {
        return mFileName;
    }

    public String getmFileType()
    {
        return mFileType;
    }
    
    public String getmProgress()
    {
        return mProgress;
    }
    
    public String getmType()
    {
        return mDeviceType;
    }
    
    public String getmVersion()
    {
        return mVersion;
    }

    public String getmVersionNum()
    {
        return mVersion;
    }
    
    public void setMfilename(String mfilename)
    {
        this.mfilename = mfilename;
    }
    
    public void setReturnCode(String returnCode)
    {
        this.returnCode = returnCode;
    }
    
    public void setmDesc(String mDesc)
    {
        this.mDesc = mDesc;
    }
    
    public void setmDeviceName(String mDeviceName)
    {
        this.mDeviceName = mDeviceName;
    }
    
    public void setmDeviceType(String mDeviceType)
    {
        this.mDeviceType = mDeviceType;
    }
    
    public void setmFileName(String mFileName)
    {
        this.mFileName = mFileName;
    }
    
    public void setmFileType(String mFileType)
    {
        this.mFileType = mFileType;
    }
    
    public void setmProgress(String mProgress)
    {
        this.mProgress = mProgress;
    }
    
    public void setmType(String type)
    {
        this.mDeviceType = type;
    }
    
    public void setmVersion(String mVersion)
    {
        this.mVersion = mVersion;
    }

    public void setmVersionNum(String versionNum)
    {
        this.mVersion = versionNum;
    }
    

}
