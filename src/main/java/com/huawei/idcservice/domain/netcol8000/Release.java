/*
 * Holds the release-level attributes of an upgrade package (product, version, patch version,
 * release type) together with its list of file entries. The attributes arrive either all at once
 * from a SAX Attributes set or one name at a time. File entries are appended with addFileList as
 * they are parsed.
 */
package com.huawei.idcservice.domain.netcol8000;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * 描述属性和文件列表的类
 * 
 */
public class Release {
    /**
     * 产品名称
     */
    private String product;
    
    /**
     * 版本号
     */
    private String version;
    
    /**
     * 补丁包的版本号
     */
    private String patchVersion;
    
    /**
     * 文件传输类型
     */
    private String releaseType;
    
    /**
     * 文件列表信息
     */
    private List<NetCol8000File> fileList = new ArrayList<NetCol8000File>();
    
    /**
     * 获取文件列表中的文件信息
     * 
     * @return 文件信息
     */
    public List<NetCol8000File> getFileList() {
        // Returns the live list, not a copy, so changes made by the caller affect this release.
        return fileList;
    }
    
    /**
     * 获取补丁包的版本号
     * 
     * @return 补丁包的版本号
     */
    public String getPatchVersion() {
        return patchVersion;
    }
    
    /**
     * 获取产品名称
     * 
     * @return 产品名称
     */
    public String getProduct() {
        return product;
    }
    
    /**
     * 获取文件传输类型
     * 
     * @return 文件传输类型
     */
    public String getReleaseType() {
        return releaseType;
    }
    
    /**
     * 获取版本号
     * 
     * @return 版本号
     */
    public String getVersion() {
        return version;
    }
    
    /**
     * 设置文件信息列表
     * 
     * @param fileList 文件列表
     */
    public void setFileList(List<NetCol8000File> fileList) {
        // Replaces the list outright; passing null makes a later addFileList throw
        // NullPointerException.
        this.fileList = fileList;
    }
    
    /**
     * 设置补丁包的版本号
     * 
     * @param patchVersion 补丁包的版本号
     */
    public void setPatchVersion(String patchVersion) {
        this.patchVersion = patchVersion;
    }
    
    /**
     * 设置产品名称
     * 
     * @param product 产品名称
     */
    public void setProduct(String product) {
        this.product = product;
    }
    
    /**
     * 设置属性
     * @param atts 属性
     */
    public void setReleaseAttributes(Attributes atts) {
        
        // getIndex gives -1 for an absent attribute and SAX getValue(-1) returns null, so a
        // missing attribute sets the matching field to null.
        this.setPatchVersion(atts.getValue(atts.getIndex("PatchVersion")));
        this.setProduct(atts.getValue(atts.getIndex("Product")));
        this.setReleaseType(atts.getValue(atts.getIndex("ReleaseType")));
        this.setVersion(atts.getValue(atts.getIndex("Version")));
    }
    
    /**
     * 设置文件传输类型
     * 
     * @param releaseType 文件传输类型
     */
    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }
    
    /**
     * 设置版本号
     * 
     * @param version 版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    
    @NonNull
    @Override
    public String toString() {
        // Includes the whole file list through each NetCol8000File's own toString.
        return "Release [product=" + product + ", version=" + version
            + ", patchVersion=" + patchVersion + ", releaseType="
            + releaseType + ", fileList=" + fileList + "]";
    }
    
    /**
     * 给属性进行赋值
     * 
     * @param attrName 文件的属性
     * @param attrvalue 文件属性的值
     */
    public void setReleaseAttributes(String attrName, String attrvalue) {
        // Names are matched exactly; an unknown name changes nothing.
        if ("PatchVersion".equals(attrName)) {
            this.setPatchVersion(attrvalue);
        } else if ("Product".equals(attrName)) {
            this.setProduct(attrvalue);
        } else if ("ReleaseType".equals(attrName)) {
            this.setReleaseType(attrvalue);
        } else if ("Version".equals(attrName)) {
            this.setVersion(attrvalue);
        }
    }
    
    /**
     * 添加信息文件列表的信息
     * 
     * @param netCol8000File 描述关键字信息的类
     */
    public void addFileList(NetCol8000File netCol8000File) {
        // Duplicates are kept, and entries stay in the order they were added.
        this.fileList.add(netCol8000File);
    }
}
