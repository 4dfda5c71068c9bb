/*
 * Settings for one request, filled through setters. Nothing is validated or defaulted, so unset
 * strings stay null and needStream stays false.
 */
package com.huawei.idcservice.domain;

/**
 * 一条https请求的配置：命令码、请求方式、地址、是否需要字节流以及响应处理类
 */
public class RequestConfig
{
    /**
     * Has a setter but no getter, so the class itself never exposes the command code.
     */
    private String comCode;
    
    /**
     * GET或POST
     */
    private String requestType;
    
    private String url;
    
    /**
     * Whether the reply is handled as a byte stream; false unless set.
     */
    private boolean needStream;
    
    /**
     * 响应处理类的全名
     */
    private String dataClassName;
    
    public void setComCode(String comCode)
    {
        this.comCode = comCode;
    }
    
    public String getRequestType()
    {
        return requestType;
    }
    
    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public boolean isNeedStream()
    {
        return needStream;
    }
    
    public void setNeedStream(boolean needStream)
    {
        this.needStream = needStream;
    }
    
    public String getDataClassName()
    {
        return dataClassName;
    }
    
    public void setDataClassName(String dataClassName)
    {
        this.dataClassName = dataClassName;
    }
}
