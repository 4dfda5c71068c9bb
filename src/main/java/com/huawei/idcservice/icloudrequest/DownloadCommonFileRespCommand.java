/*
 * Turns the server's reply to a common-file download into results. convert builds a Result from
 * the ReturnInfo it is given: code 30 is a rejection whose stream body holds a JSON object with a
 * terminalRejectReason, and any other code is a finished download, so the stream, its length, CRC
 * and file name are passed on. setParameters and execute form a separate path: setParameters
 * copies reply fields into this object's fields and into its own ReturnInfo, which execute then
 * returns. The two paths share no state.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理响应 
 */
public class DownloadCommonFileRespCommand implements ResponseCommand
{
    
    private int code;
    
    private String cMD;
    
    private String description;
    
    /**
     * Filled from ReturnInfo.getStatus in setParameters, whereas convert takes the size from
     * getLength.
     */
    private int toalSize = 0;
    
    private String downName;
    
    private InputStream in;
    
    private String crc;

    // ReturnInfo 此对象（存放响应的结果）
    ReturnInfo result;
    
    public DownloadCommonFileRespCommand()
    {
        result = new ReturnInfo();
    }
    
    /**
     * Parses desc as a JSON array and returns the terminalRejectReason of the last element. An
     * empty array gives null, and malformed JSON or an element without the key gives null through
     * the catch. desc must not be null, since it is trimmed first. Example:
     * [{"terminalRejectReason":"A"},{"terminalRejectReason":"B"}] returns "B".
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
       
        convertedRet.setCmd(returnInfo.getCmd());
        convertedRet.setCode(returnInfo.getCode());
        convertedRet.setDescription(returnInfo.getDesc());
        
        // default is written first, but the switch still matches case 30 exactly; every other
        // code, including error codes, takes the download branch.
        switch (returnCode)
        {
            default :      // 下载完成  
                InputStream ins = returnInfo.getInputStream();
                // The long length is cast to int before it is stored as the stream size.
                convertedRet.setInputStreamSize((int)returnInfo.getLength());
                // The reply's remark carries the CRC and its message carries the download name.
                convertedRet.setCrc(returnInfo.getRemark());
                convertedRet.setDownloadName(returnInfo.getMessage());
                convertedRet.setFileInputStream(ins);
                break;
        	case 30:
        		// A null stream or a read error gives a null body and so a null reject reason.
        		byte[] body = FileUtils.toByteArray(returnInfo.getInputStream());
        		String rejectReason = body == null ? null
        				: getRejectReason("["+new String(body, StandardCharsets.UTF_8)+"]");
        		convertedRet.setRejectReason(rejectReason);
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
    public Map<String, Object> getMap()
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
        this.toalSize = returnInfo.getStatus();
        this.downName = returnInfo.getMessage();
        this.in = returnInfo.getInputStream();
        this.crc = returnInfo.getRemark();
        
		// Each field read above is mirrored into the owned ReturnInfo; note that the message goes
		// into the description while desc keeps the server's description text.
		result.setCmd(this.cMD);
		result.setCode(this.code);
		result.setDesc(this.description);
		result.setInputStream(this.in);
		result.setInputStreamSize(toalSize);
		result.setDescription(this.downName);
		result.setCrc(this.crc);
    }
    
}
