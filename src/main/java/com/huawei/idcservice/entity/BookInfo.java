/*
 * Holds one downloadable book's metadata (product, version, name, numeric type, id, local path),
 * its download task and three status flags. The class is Serializable, so serialization succeeds
 * only while commonTask is null or refers to a serializable object, because that field is not
 * transient. toString lists every field.
 */
package com.huawei.idcservice.entity;

import com.huawei.idcservice.icloudentity.CommonTask;

import java.io.Serializable;

public class BookInfo implements Serializable
{
    /**
     * Primitive flags default to false, so hasDownload is false until setHasDownload runs.
     */
    private boolean hasDownload;
    
    private boolean isChoose = false;
    
    private boolean downLoadding = false;
    
    public void setDownLoadding(boolean isDownLoadding)
    {
        this.downLoadding = isDownLoadding;
    }
    
    public void setHasDownload(boolean hasDownload)
    {
        this.hasDownload = hasDownload;
    }
    
    private String commonFileProduct;
    
    /**
     * 图书版本
     */
    private String commonFileVersion;
    
    private String filePath;
    
    /**
     * 图书名称
     */
    private String commonFileFileName;
    
    /**
     * 图书类型
     */
    private int commonFileFileType;
    
    private String commonFileID;
    
    /**
     * Referenced, not copied: getCommonTask returns the same task object that was set.
     */
    private CommonTask commonTask;
    
    public void setCommonFileProduct(String commonFileProduct)
    {
        this.commonFileProduct = commonFileProduct;
    }
    
    public void setCommonFileVersion(String commonFileVersion)
    {
        this.commonFileVersion = commonFileVersion;
    }
    
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    
    public String getCommonFileFileName()
    {
        return commonFileFileName;
    }
    
    /**
     * Returns 0, the int default, when no type was set.
     */
    public int getCommonFileFileType()
    {
        return commonFileFileType;
    }
    
    public CommonTask getCommonTask()
    {
        return commonTask;
    }
    
    public String getFilePath()
    {
        return filePath;
    }
    
    @Override
    public String toString()
    {
        // The task prints through its own toString, and null fields print as "null".
        return "BookInfo [commonFileFileName=" + commonFileFileName + ", commonFileFileType=" + commonFileFileType
                + ", commonFileID=" + commonFileID + ", commonFileProduct=" + commonFileProduct + ", commonFileVersion="
                + commonFileVersion + ", filePath=" + filePath + ", commonTask=" + commonTask + ", hasDownload="
                + hasDownload + ", isChoose=" + isChoose + ", downLoadding=" + downLoadding + "]";
    }
    
    /**
     * Storing a task that is not Serializable makes later serialization of this object fail.
     */
    public void setCommonTask(CommonTask commonTask)
    {
        this.commonTask = commonTask;
    }

    public void setCommonFileID(String commonFileID) {
        this.commonFileID = commonFileID;
    }

    public void setCommonFileFileName(String commonFileFileName) {
        this.commonFileFileName = commonFileFileName;
    }

    public void setCommonFileFileType(int commonFileFileType) {
        this.commonFileFileType = commonFileFileType;
    }
}
