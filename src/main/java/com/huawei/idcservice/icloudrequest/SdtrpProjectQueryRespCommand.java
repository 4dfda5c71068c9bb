/*
 * Parses the project-query reply into a list of Site objects. setParameters copies the code,
 * download name, command and input stream into an internal ReturnInfo, and execute() returns that
 * object. convert works only on the ReturnInfo passed to it: it copies cmd and code, keeps the
 * text after a 'Task:' marker when the split yields one, and attaches the list built by
 * listComtask. listComtask is all-or-nothing: a bad project ID or name, a missing key or malformed
 * JSON gives null rather than a partial list.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.ResponseCommand;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdtrpProjectQueryRespCommand implements ResponseCommand
{
    private String task;
    
    private String cmdName;
    
    private int code;
    
    /**
     * Filled by setParameters and returned by execute; if execute runs first it returns this
     * instance with none of those values set.
     */
    ReturnInfo info = new ReturnInfo();
    
    private InputStream in;
    
    @Override
    public void setParameters(ReturnInfo returnInfo)
    {
        this.code = returnInfo.getCode();
        this.task = returnInfo.getDownloadName();
        this.cmdName = returnInfo.getCmd();
        this.in = returnInfo.getInputStream();
        // The stream is passed along without being read, so whoever uses execute's result reads
        // it.
        this.info.setInputStream(in);
        this.info.setCode(code);
        this.info.setDownloadName(task);
        this.info.setCmd(cmdName);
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
    
    @Override
    public Result convert(ReturnInfo info)
    {
        Result result = new Result();
        result.setCmd(info.getCmd());
        result.setCode(info.getCode());
        String task = info.getDownloadName();
        // If splitting on 'Task:' gives at least two pieces, only the second is parsed; otherwise
        // the whole download name is used.
        String[] taskName = StringUtils.splitNormalized(task, "Task:");
        if (taskName != null && taskName.length > 1)
        {
            task = taskName[1];
        }
        if (task != null)
        {
            // listComtask can return null, and that null is stored as the site list, so readers
            // must handle null as well as an empty list.
            result.setSiteList(listComtask(task));
        }
        
        return result;
        
    }
    
    public ReturnInfo execute()
    {
        
        return info;
    }
    
    /**
     * 解析返回的项目信息，生成Site列表；项目ID或项目名校验失败或解析出错时返回null
     */
    public List<Site> listComtask(String sResult)
    {
        List<Site> commonTaskList = new ArrayList<Site>();
        String xmlStr = sResult;
        try
        {
            // The text is trimmed before parsing; convert passes only non-null text, and a null
            // argument from another caller would throw outside the catch.
            JSONArray jarray = new JSONArray(xmlStr.trim());
            
            JSONObject sysObject;
            Site e = null;
            for (int j = 0; j < jarray.length(); j++)
            {
                e = new Site();
                sysObject = jarray.getJSONObject(j);
                
                // getString throws JSONException on a missing key, which ends the whole parse with
                // null.
                String projectId = sysObject.getString("projectId").trim();
                String projectName = sysObject.getString("projectName")
                    .trim();
                // The project ID must pass the alphanumeric check and the name the file-name
                // check; one failing record rejects the entire reply.
                boolean ret = StringUtils.isAlphanumeric(projectId);
                boolean bret = StringUtils.isValidFileName(projectName);
                if (!ret || !bret)
                {
                    return null;
                }
                
                // These reads also use getString, so every listed key is required in every record.
                String status = sysObject.getString("status").trim();
                String terminalName = sysObject.getString("terminalName")
                    .trim();
                String subContractor = sysObject.getString("subContractor")
                    .trim();
                String subContractorCompany = sysObject.getString(
                    "subContractorCompany").trim();
                String userAccount = sysObject.getString("userAccount")
                    .trim();
                String userName = sysObject.getString("userName").trim();
                String phoneno = sysObject.getString("phoneno").trim();
                
                e.setSubContractor(subContractor);
                e.setSubContractorCompany(subContractorCompany);
                e.setUserAccount(userAccount);
                e.setUserName(userName);
                e.setPhoneno(phoneno);
                e.setTerminalName(terminalName);
                e.setProjectId(projectId);
                e.setProjectName(projectName);
                // The project status is stored through setbG.
                e.setbG(status);
                commonTaskList.add(e);
            }
            
        }
        catch (JSONException e)
        {
            return null;
        }
        
        return commonTaskList;
    }
}
