/*
 * Describes where a request goes and what it carries: address and port for the connection, a
 * command code for https requests, a Modbus device address, text parameters and ordered file
 * parameters. All fields are mutable and none is checked.
 */
package com.huawei.idcservice.domain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求的目标：设备地址、端口、命令码以及请求参数
 */
public class Target
{
    private String ip;
    
    private int port;
    
    /**
     * https请求的命令码，对应请求配置中的comCode
     */
    private String comCode;
    
    /**
     * modbus设备地址
     */
    private int devAddr;
    
    /**
     * 文本参数
     */
    private Map<String, String> param = new HashMap<String, String>();
    
    /**
     * 文件传输参数，按"0"、"1"、"2"…的顺序放入
     */
    private Map<String, Object> fileParam = new LinkedHashMap<String, Object>();
    
    /**
     * Leaves ip null and port 0 until the setters run.
     */
    public Target()
    {
    }
    
    public Target(String ip, int port)
    {
        this.ip = ip;
        this.port = port;
    }
    
    public void addParam(String key, String value)
    {
        param.put(key, value);
    }
    
    public void setParam(Map<String, String> param)
    {
        // Stores the caller's map itself, so later addParam calls write into that map.
        this.param = param;
    }
    
    public String getParam(String key)
    {
        return param.get(key);
    }
    
    public void addFileParam(String key, Object value)
    {
        fileParam.put(key, value);
    }
    
    /**
     * Returns the live map; changes made through it change this target.
     */
    public Map<String, Object> getFileParam()
    {
        return fileParam;
    }
    
    public Object getFileParam(String key)
    {
        return fileParam.get(key);
    }
    
    public String getIp()
    {
        return ip;
    }
    
    public void setIp(String ip)
    {
        this.ip = ip;
    }
    
    public int getPort()
    {
        return port;
    }
    
    public void setPort(int port)
    {
        this.port = port;
    }
    
    public String getComCode()
    {
        return comCode;
    }
    
    public void setComCode(String comCode)
    {
        this.comCode = comCode;
    }
    
    public int getDevAddr()
    {
        return devAddr;
    }
    
    public void setDevAddr(int devAddr)
    {
        this.devAddr = devAddr;
    }
}
