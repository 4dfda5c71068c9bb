/*
 * Interprets the server's reply to a file download. convert copies the given ReturnInfo into a new
 * Result. For code 30 it parses the download name as JSON to get a rejection reason. For any other
 * code it passes on the reply's input stream with its length, CRC and file name. setParameters and
 * execute form a separate path that mirrors reply fields into an owned ReturnInfo.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理响应 
 */
public class DownloadRespCommand implements ResponseCommand
{
    
    private int code;
    
    private String cMD;
    
    private String description;
    
    private int toalSize = 0;
    
    private String downName;
    
    private InputStream in;
    
    private String crc;

    // ReturnInfo 此对象（存放响应的结果）
    ReturnInfo result;
    
    public DownloadRespCommand()
    {
        result = new ReturnInfo();
    }
    
    /**
     * Trims desc, parses it as a JSON array and returns the terminalRejectReason of the last
     * element. An empty array, malformed JSON or a missing key returns null.
     */
    private String getRejectReason(String desc)
    {
        String reasonDesc = null;
        JSONArray jo;
        try
        {
            desc = desc.trim();
            jo = new JSONArray(desc);
            for (int i = 0; i < jo.length(); i++)
            {
                JSONObject arr = jo.getJSONObject(i);
                reasonDesc =  arr.getString("terminalRejectReason");
            }
            
        }
        catch (JSONException e)
        {
           return null;
        }
        return reasonDesc;
    }
    
    
    @Override
    public Result convert(ReturnInfo returnInfo)
    {
        Result convertedRet = new Result();
        int returnCode = returnInfo.getCode();
        returnInfo.getInputStream();
        String task = returnInfo.getDownloadName();
        returnInfo.copyTo(convertedRet);
        
        switch (returnCode)
        {
            case 30:
    
                // The reason comes from the download name text, not from the stream. A null name
                // gives "[null]"; the null element is not a JSONObject, so getJSONObject throws
                // JSONException and the reason is null.
                String rejectReason = getRejectReason("["+task+"]");
                convertedRet.setRejectReason(rejectReason);
                break;
                
            default :      // 下载完成  

                // The stream is handed over unread, so whoever receives the Result reads and
                // closes it.
                convertedRet.setFileInputStream(returnInfo.getInputStream());
                // The long length is cast to int for the stream size.
                convertedRet.setInputStreamSize((int)returnInfo.getLength());
                convertedRet.setCrc(returnInfo.getRemark());
                convertedRet.setDownloadName(returnInfo.getMessage());
                break;
           
        }
        return convertedRet;
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    @Override
    public Map getMap()
    {
        return null;
    }
    
    public ReturnInfo execute()
    {
        return result ;
    }
    
    @Override
    public void setParameters(ReturnInfo returnInfo)
    {
        this.code = returnInfo.getCode();
        this.cMD = returnInfo.getCmd();
        this.description = returnInfo.getDesc();
        // setParameters sizes the stream from getStatus rather than getLength, and puts the
        // message into the description field.
        this.toalSize = returnInfo.getStatus();
        this.downName = returnInfo.getMessage();
        this.in = returnInfo.getInputStream();
        this.crc = returnInfo.getRemark();
        
		result.setCmd(this.cMD);
		result.setCode(this.code);
		result.setDesc(this.description);
		result.setInputStream(this.in);
		result.setInputStreamSize(toalSize);
		result.setDescription(this.downName);
		result.setCrc(this.crc);
    }
    
}
