/*
 * Turns the server reply to the registration-info query into a Result carrying a list of
 * RegisterInfo. convert copies cmd and code from the reply and takes the download-name text as the
 * payload. When a 'Task:' marker splits it, only the part after the marker is kept, and that text
 * is parsed as a JSON array of terminal records. setParameters separately stores the reply's
 * remark text, description and download name on this object, and convert does not read those
 * fields.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.domain.RegisterInfo;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端注册信息查询 响应体
 * 
 */
public class RegisterInfoRespCommand implements ResponseCommand
{
    
    /**
     * Raw download-name text captured by setParameters; convert reads the payload from its
     * argument, not from here.
     */
    private String task;
    
    private String code;
    
    private String description;
    
    /**
     * @param task 要设置的 task。
     */
    public void setTask(String task)
    {
        this.task = task;
    }
    
    /**
     * @return 返回 code。
     */
    public String getCode()
    {
        return code;
    }
    
    /**
     * @param code 要设置的 code。
     */
    public void setCode(String code)
    {
        this.code = code;
    }
    
    /**
     * @return 返回 description。
     */
    public String getDescription()
    {
        return description;
    }
    
    /**
     * @param description 要设置的 description。
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    @Override
    public Result convert(ReturnInfo info)
    {
        Result result = new Result();
        
        result.setCmd(info.getCmd());
        result.setCode(info.getCode());
        
        // The payload travels in the download-name field; if splitting on 'Task:' gives at least
        // two pieces only the second is parsed, otherwise the whole text is.
        String task = info.getDownloadName();
        String[] taskName = StringUtils.splitNormalized(task, "Task:");
        if (taskName != null && taskName.length > 1)
        {
            task = taskName[1];
        }
        
        // A null payload leaves the register list unset on the result rather than setting an empty
        // list.
        if (task != null)
        {
            result.setRegisterList(listComtask(task));
        }
        
        return result;
    }
    
    /**
     * 解析返回的JSON，获取RegisterInfo列表
     */
    private List<RegisterInfo> listComtask(String json)
    {
        // Starts empty, so an empty JSON array yields an empty list; on a JSON error the records
        // added before the failure are still returned.
        List<RegisterInfo> commonTaskList = new ArrayList<RegisterInfo>();
        try
        {
            JSONArray jarray = new JSONArray(json);
            
            JSONObject sysObject = null;
            RegisterInfo sysInfo = null;
            
            for (int j = 0; j < jarray.length(); j++)
            {
                sysObject = jarray.getJSONObject(j);
                
                sysInfo = new RegisterInfo();
                // optString gives an empty string for a missing key, so absent fields do not stop
                // parsing; only malformed text or a non-object element raises JSONException.
                sysInfo.setTerminalUserName(sysObject.optString("terminalUserName"));
                sysInfo.setTerminalExpiredDate(sysObject.optString("terminalExpiredDate"));
                sysInfo.setTerminalPhoneNo(sysObject.optString("terminalPhoneNo"));
                sysInfo.setTerminalStatus(sysObject.optString("terminalStatus"));
                sysInfo.setTerminalSubContractorCompany(sysObject.optString("terminalSubContractorCompany"));
                commonTaskList.add(sysInfo);
            }
        }
        catch (JSONException e)
        {
            // The error is only logged, so the caller receives a list that may be partial or empty
            // with no failure signal.
            Log.d("", e.getMessage());
        }
        return commonTaskList;
    }
    
    /**
     * @return 返回 task。
     */
    public String getTask()
    {
        return task;
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    public ReturnInfo execute()
    {
        // Returns a fresh ReturnInfo each call; nothing from setParameters is carried into it.
        return new ReturnInfo();
    }
    
    @Override
    public void setParameters(ReturnInfo info)
    {
        // The code field is filled from the reply's remark text, not from its numeric code.
        this.setCode(info.getRemarkText());
        this.setDescription(info.getDesc());
        this.setTask(info.getDownloadName());
    }
    
    @Override
    public Map getMap()
    {
        return null;
    }
}
