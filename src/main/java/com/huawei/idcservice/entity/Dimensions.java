/*
 * Holds one named dimension as a name and value pair of strings, with a toString that prints both,
 * for example "Dimensions [mame=width, value=10]".
 */
package com.huawei.idcservice.entity;

public class Dimensions
{
    private String name;
    
    private String value;
    
    public String getName()
    {
        return name;
    }
    
    public String getValue()
    {
        return value;
    }
    
    @Override
    public String toString()
    {
        return "Dimensions [mame=" + name + ", value=" + value + "]";
    }
    
    public void setName(String nameStr)
    {
        this.name = nameStr;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
