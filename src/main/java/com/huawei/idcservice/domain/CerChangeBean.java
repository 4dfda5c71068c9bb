/*
 * An entry in a certificate list: file name, path and whether the user has selected it.
 */
package com.huawei.idcservice.domain;

/**
 * 证书替换列表中的一个证书文件
 */
public class CerChangeBean
{
    private String name;
    
    private String path;
    
    /**
     * The selection is held only on the object and is changed through setSelect.
     */
    private boolean isSelect;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String path)
    {
        this.path = path;
    }
    
    public boolean isSelect()
    {
        return isSelect;
    }
    
    public void setSelect(boolean isSelect)
    {
        this.isSelect = isSelect;
    }
}
