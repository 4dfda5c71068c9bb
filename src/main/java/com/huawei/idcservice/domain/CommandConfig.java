/*
 * Describes one third-party command: its request and response types, command name, the related
 * file or HTML name, and two key-value maps of request and response parameters. Both maps start
 * null. They are created on the first setReqParam or setRespParam call, or replaced whole by the
 * map setters. toString flattens everything into one line, rendering the maps through mapToString.
 */
package com.huawei.idcservice.domain;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommandConfig
{
    /**
     * 第三方命令类型
     */
    private String requestType;
    
    /**
     * 第三方命令名
     */
    private String cmdName;
    
    /**
     * 响应的命令类型
     */
    private String responseType;
    
    /**
     * 下载文件名称或HTML名称
     */
    private String fileName;

    /**
     * 请求参数
     */
    private Map<String, String> reqParameters;
    
    /**
     * 响应参数
     */
    private Map<String, String> respParameters;
    
    /**
     * Joins entries as "key: value" and adds ", " only while more entries follow, so {a=1, b=2}
     * yields "a: 1, b: 2". The order is the map's own iteration order, which a HashMap does not
     * fix.
     */
    private String mapToString(Map<String, String> map){
        StringWriter out = new StringWriter();
        
        for (Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            out.append(entry.getKey() + ": " + entry.getValue());
            if (iterator.hasNext()){
                out.append(", ");
            }
        }
        return out.toString();
    }
    
    public String getCmdName()
    {
        return cmdName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public Map<String, String> getReqParameters()
    {
        return reqParameters;
    }

    public String getRequestType()
    {
        return requestType;
    }

    public Map<String, String> getRespParameters()
    {
        return respParameters;
    }

    public String getResponseType()
    {
        return responseType;
    }

    public void setCmdName(String cmdName)
    {
        this.cmdName = cmdName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setReqParam(String key, String value)
    {
        // Because of this lazy creation, getReqParameters returns null until a parameter is set or
        // a map is supplied; putting an existing key replaces its value.
        if (reqParameters == null)
        {
            reqParameters = new HashMap<String, String>();
        }
        
        reqParameters.put(key, value);
    }
    
    public void setReqParameters(Map<String, String> reqParameters)
    {
        this.reqParameters = reqParameters;
    }

    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    public void setRespParam(String key, String value)
    {
        // Same lazy creation as the request map: the response map stays null until first use.
        if (respParameters == null)
        {
            respParameters = new HashMap<String, String>();
        }
        
        respParameters.put(key, value);
    }
    public void setRespParameters(Map<String, String> respParameters)
    {
        this.respParameters = respParameters;
    }

    public void setResponseType(String responseType)
    {
        this.responseType = responseType;
    }

    @Override
    public String toString()
    {
        // Output shape: "CMD: name, <request entries>, <response entries>; requestType;
        // responseType" followed by a newline. Both maps go straight to mapToString.
        StringWriter out = new StringWriter();
        out.append("CMD: " + cmdName + ", ");
        out.append(mapToString(reqParameters)).append(", ");
        out.append(mapToString(respParameters)).append("; ");
        out.append(requestType).append("; ");
        out.append(responseType).append("\n");
        
        return out.toString();
    }
 
}
