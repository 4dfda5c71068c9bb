/*
 * Describes one file to be sent to equipment: its type codes, version, manufacturer, CRC, length
 * and transfer parameters (frame length, window size, frame delay). Fields are filled through
 * setters, through the constructor that takes raw bytes, or through key/value pairs passed to
 * setInfoFromXml. getFileContent reads the content lazily from disk on first call, using the full
 * name built from the file path and name. getCrcValue computes a CRC16 over that content when no
 * CRC is set, and toString calls getCrcValue, so printing can trigger a file read.
 */
package com.huawei.networkenergy.appplatform.logical.common.filedownload.common;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.Crc16;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 要发送的文件配置类
 *
 */
public class DownloadFileCfg {

    /**
     * 分发文件本地路径
     */
    private String mFilePath = null;

    /**
     * 分发文件名称
     */
    private String mFileName = null;

    /**
     * 文件全路径
     */
    private String mFileFullName = null;

    /**
     * 类型名称
     */
    private String mTypeName = null;

    /**
     * (文件)类型编码
     */
    private int mFileType = 0;

    /**
     * 设备类型
     */
    private int mEquipType = 0;

    /**
     * 设备ID
     */
    private int mEquipId = 0;

    /**
     * 文件供应商
     */
    private String mManufacturer = null;

    /**
     * 软件版本号
     */
    private String mVersion = null;

    /**
     * 文件校验和（CRC值）
     */
    private int mCrcValue = 0;

    /**
     * 类型描述
     */
    private String mTypeDescription = null;

    /**
     * 特征码
     */
    private String mFeatureCode = null;

    /**
     * 文件长度
     */
    private int mFileLength = 0;

    /**
     * 发送文件的内容
     */
    private byte[] mFileContent = null;

    /**
     * 发送文件的帧长度
     */
    private int mFrameLen;

    /**
     * 发送文件的窗口长度
     */
    private int mWindowSize;

    /**
     * 发送文件的帧延迟
     */
    private int mFrameDelay;

    public DownloadFileCfg()
    {
    }

    /**
     * Takes the content from memory, so the length comes from the array and no disk read happens
     * later; fileContent must not be null.
     */
    public DownloadFileCfg(int fileType, byte[] fileContent)
    {
        mFileType = fileType;
        mFileLength = fileContent.length;
        mFileContent = fileContent;
    }

    public int getCrcValue()
    {
        // Zero means the CRC is not set, so a real CRC of 0 is recalculated on every call; any
        // nonzero value, whether set, parsed or computed, is returned as it is.
        if (mCrcValue == 0)
        {
            mCrcValue = Crc16.calc(getFileContent());
        }
        return mCrcValue;
    }

    public int getEquipId()
    {
        return mEquipId;
    }

    public int getEquipType()
    {
        return mEquipType;
    }

    public String getFeatureCode()
    {
        return mFeatureCode;
    }

    public byte[] getFileContent()
    {
        // Cached content, whether from the constructor, the setter or an earlier successful read,
        // takes precedence over the file.
        if (mFileContent != null)
        {
            return mFileContent;
        }

        File file = null;
        byte[] fileContent = null;
        FileInputStream fileStream = null;

        try
        {
            // Needs mFileFullName, which only the FilePath key in setInfoFromXml sets; the File
            // constructor rejects a null path.
            file = new File(mFileFullName);
            // A length from the XML or the setter takes precedence over the size on disk; for
            // example, a FileLength of 100 on a 120-byte file reads only the first 100 bytes.
            if (mFileLength == 0) {
                mFileLength = (int)file.length();
            }
            fileContent = new byte[mFileLength];
            fileStream = new FileInputStream(file);
            // A single read call fills the buffer; any positive count is taken as success and the
            // buffer is cached, even if fewer bytes than its length were read.
            if (fileStream.read(fileContent) > 0)
            {
                fileStream.close();
                mFileContent = fileContent;
                return fileContent;
            } else {
                // A read that returns zero or end of stream gives an empty array and leaves the
                // cache unset, so the next call tries the file again.
                return new byte[0];
            }
        }
        catch (FileNotFoundException e)
        {
            Log.i("", e.getMessage());
            // Failures return an empty array, not null, so callers see the same result as for an
            // empty file.
            return new byte[0];
        }
        catch (IOException e)
        {
            Log.i("", e.getMessage());
            return new byte[0];
        } finally {
            // The success path already closed the stream; closing an already closed
            // FileInputStream has no effect.
            if (fileStream != null)
            {
                try
                {
                    fileStream.close();
                }
                catch (IOException e)
                {
                    Log.i("", e.getMessage());
                }
            }
        }
    }

    public int getFileLength()
    {
        return mFileLength;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public String getFilePath()
    {
        return mFilePath;
    }

    public int getFileType()
    {
        return mFileType;
    }

    public int getFrameDelay() {
        return mFrameDelay;
    }

    public int getFrameLen() {
        return mFrameLen;
    }

    public String getManufacturer()
    {
        return mManufacturer;
    }

    public String getTypeDescription()
    {
        return mTypeDescription;
    }

    public String getTypeName()
    {
        return mTypeName;
    }

    public String getVersion()
    {
        return mVersion;
    }

    public int getWindowSize() {
        return mWindowSize;
    }

    public void setCrcValue(int crcValue)
    {
        mCrcValue = crcValue;
    }

    public void setEquipId(int equipId)
    {
        mEquipId = equipId;
    }

    public void setEquipType(int equipType)
    {
        mEquipType = equipType;
    }

    public void setFeatureCode(String featureCode)
    {
        mFeatureCode = featureCode;
    }

    public void setFileContent(byte[] fileContent)
    {
        mFileContent = fileContent;
    }

    public void setFileLength(int fileLength)
    {
        mFileLength = fileLength;
    }

    public void setFileName(String fileName)
    {
        mFileName = fileName;
    }

    public void setFilePath(String filePath)
    {
        mFilePath = filePath;
    }

    public void setFileType(int fileType)
    {
        mFileType = fileType;
    }

    public void setFrameDelay(int FrameDelay) {
        mFrameDelay = FrameDelay;
    }

    public void setFrameLen(int FrameLen) {
        mFrameLen = FrameLen;
    }

    /**
     * Applies one key/value pair from an XML description; key must not be null, unknown keys are
     * ignored, and numeric values go through StringUtil.stringToInt.
     */
    public void setInfoFromXml(String key, String value)
    {
        if (key.equals("TypeName"))
        {
            mTypeName = value;
        }
        else if (key.equals("TypeCode"))
        {
            mFileType = StringUtil.stringToInt(value);
        }
        else if (key.equals("EquipmentType"))
        {
            mEquipType = StringUtil.stringToInt(value);
        }
        else if (key.equals("Manufacturer"))
        {
            mManufacturer = value;
        }
        else if (key.equals("FilePath"))
        {
            // The FilePath value is only the file name; the full name joins it to mFilePath by
            // plain concatenation. setFilePath must therefore be called first, and the path needs
            // a trailing separator: "dir/" + "a.bin" gives "dir/a.bin". If mFilePath is still
            // null, the result starts with the text null.
            mFileName = value;
            mFileFullName = mFilePath + mFileName;
        }
        else if (key.equals("SoftwareVersion"))
        {
            mVersion = value;
        }
        else if (key.equals("CRCValue"))
        {
            mCrcValue = StringUtil.stringToInt(value);
        }
        else if (key.equals("FileLength"))
        {
            mFileLength = StringUtil.stringToInt(value);
        }
        else if (key.equals("TypeDescription"))
        {
            mTypeDescription = value;
        }
    }

    public void setManufacturer(String manufacturer)
    {
        mManufacturer = manufacturer;
    }

    public void setTypeDescription(String typeDescription)
    {
        mTypeDescription = typeDescription;
    }

    public void setTypeName(String typeName)
    {
        mTypeName = typeName;
    }

    public void setVersion(String version)
    {
        mVersion = version;
    }

    public void setWindowSize(int WindowSize) {
        mWindowSize = WindowSize;
    }

    @Override
    public String toString()
    {
        StringBuilder fileInfo = new StringBuilder();
        fileInfo.append("[");
        fileInfo.append("Filename=").append(this.getFileName()).append(", ");
        // Type and CRC are printed in hex; for example, a type of 26 shows as 1A.
        fileInfo.append("FileType=").append(String.format("%X", this.getFileType())).append(", ");
        fileInfo.append("FileCrc=").append(String.format("%X", this.getCrcValue())).append(", ");
        fileInfo.append("Version=").append(this.getVersion()).append(", ");
        fileInfo.append("FileLength=").append(this.getFileLength());
        fileInfo.append("]");

        return fileInfo.toString();
    }
}
