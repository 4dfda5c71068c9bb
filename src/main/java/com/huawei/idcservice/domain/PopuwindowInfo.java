/*
 * Holds a display name and an integer flag named isAddOrDeleteInstance; the single constructor
 * sets both, so the field initialiser of 0 is always overwritten.
 */
package com.huawei.idcservice.domain;

public class PopuwindowInfo
{
    private String name;
    private int isAddOrDeleteInstance = 0;

    public PopuwindowInfo(String name,int isAddOrDeleteInstance)
    {
        this.name = name;
        this.isAddOrDeleteInstance = isAddOrDeleteInstance;
    }

    public int getIsAddOrDeleteInstance()
    {
        return isAddOrDeleteInstance;
    }

    public String getName()
    {
        return name;
    }

    public void setIsAddOrDeleteInstance(int isAddOrDeleteInstance)
    {
        this.isAddOrDeleteInstance = isAddOrDeleteInstance;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    
}
