/*
 * Interprets the server's reply to the RSA license download. convert copies the given ReturnInfo
 * into a new Result and then branches on the code. Code 30 pulls a rejection reason out of JSON in
 * the download name. Code 1003 wraps the download name in braces and uses that as the reason. Any
 * other code exposes the download name's UTF-8 bytes as the result's input stream. setParameters
 * and execute form a separate path that mirrors reply fields into an owned ReturnInfo and return
 * it.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与命令对应的响应处理
 * 
 */
public class DownloadLicenseByRSA2048RespCommand implements ResponseCommand
{
    private int code;
    
    private String cMD;
    
    private String description;
    
    private int toalSize = 0;
    
    private String downName;
    
    private InputStream in;
    
    private String crc;
    
    ReturnInfo result;
    
    public DownloadLicenseByRSA2048RespCommand()
    {
        result = new ReturnInfo();
        
    }
    
    /**
     * Same parsing as the other responses: trims desc, reads it as a JSON array and keeps the
     * terminalRejectReason of the last element. An empty array, malformed JSON or a missing key
     * gives null.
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
                reasonDesc = arr.getString("terminalRejectReason");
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
        int t = returnInfo.getCode();
        // Read before copyTo; every branch below works on this local download name, not on the
        // message field.
        String downName = returnInfo.getDownloadName();
        returnInfo.copyTo(convertedRet);
        
        switch ((int)t)
        {
            
            case 30:
                // When splitNormalized returns at least two pieces, the second piece is parsed;
                // otherwise the whole download name is.
                String[] desc = StringUtils.splitNormalized(downName, "Task:");
                if (desc != null && desc.length > 1)
                {
                    downName = desc[1];
                }
                
                // The brackets turn one JSON object into a one-element array, so
                // {"terminalRejectReason":"X"} yields "X".
                String rejectReason = getRejectReason("[" + downName + "]");
                convertedRet.setRejectReason(rejectReason);
                break;
            
            case 1003:
                // Example: a download name of abc gives the reject reason "{abc}".
                rejectReason = "{" + downName + "}";
                convertedRet.setRejectReason(rejectReason);
                break;
            
            default:
                byte[] result;
                try
                {
                    // UTF-8 is a charset every Java platform must support, so the catch branch,
                    // which returns only the copied fields, is not expected to run.
                    result = downName.getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    Log.e("", e.getMessage());
                    return convertedRet;
                }
                // The stream is built in memory from the download name's text, not taken from the
                // reply's stream. Its size is the byte count, so multi-byte characters count more
                // than once: "é" gives 2.
                InputStream ins = new ByteArrayInputStream(result);
                convertedRet.setFileInputStream(ins);
                convertedRet.setInputStreamSize(result.length);
                // The CRC comes from the reply's remark and the download name from its message.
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
        return result;
    }
    
    @Override
    public void setParameters(ReturnInfo returnInfo)
    {
        this.code = returnInfo.getCode();
        this.cMD = returnInfo.getCmd();
        this.description = returnInfo.getDesc();
        // The stream size here comes from getStatus.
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
