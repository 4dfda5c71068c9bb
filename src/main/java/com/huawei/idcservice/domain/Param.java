/*
 * Name/value pair; the value is typed Object, but the constructor takes only a String, and the
 * name has no getter.
 */
package com.huawei.idcservice.domain;

/**
 * 请求参数的一个名称/值对
 */
public class Param
{
    private String name;
    
    private Object value;
    
    public Param(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
    
    public Object getValue()
    {
        return value;
    }
}
