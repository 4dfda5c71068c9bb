/*
 * Turns the file-list reply into a Result holding Site entries. convert takes the reply's download
 * name and keeps the part after "Task:" when the split yields one. It then parses that text as a
 * JSON array whose objects give filePcProjectId, filePcFileName and filePcFileType. setParameters
 * and execute form a separate path that copies the code, download name, command and stream into an
 * owned ReturnInfo.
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

/**
 * 文件列表行相应的处理
 * 
 */
public class GetFileListRespCommand implements ResponseCommand
{
    private InputStream in;
    
    private String task;
    
    private String cMD;
    
    private int code;
    
    ReturnInfo info = new ReturnInfo();
    
    public GetFileListRespCommand()
    {
        
    }
    
    /**
     * Each array element becomes a Site with trimmed values: the project ID, the file name as
     * project name, and the file type as bG. An element missing any of the three keys, or text
     * that is not a JSON array, makes the whole method return null, not a partial list; an empty
     * array gives an empty list. Example: [{"filePcProjectId":" 7
     * ","filePcFileName":"a.txt","filePcFileType":"txt"}] gives one Site with project ID "7".
     */
    private List<Site> listComtask(String downName)
    {
        Site site;
        List<Site> listComtask = new ArrayList<Site>();
        JSONArray jo;
        try
        {
            downName = downName.trim();
            jo = new JSONArray(downName);
            for (int i = 0; i < jo.length(); i++)
            {
                site = new Site();
                String name;
                String ver;
                String ext;
                JSONObject region = jo.getJSONObject(i);
                name = region.getString("filePcProjectId");
                name = name.trim();
                ver = region.getString("filePcFileName");
                ver = ver.trim();
                ext = region.getString("filePcFileType");
                ext = ext.trim();
                site.setProjectId(name);
                site.setProjectName(ver);
                site.setbG(ext);
                listComtask.add(site);
            }
        }
        catch (JSONException e)
        {
            return null;
        }
        return listComtask;
    }
    
    @Override
    public Result convert(ReturnInfo returnInfo)
    {
        Result re = new Result();
        // Only the command and code are copied; the description and stream are not carried into
        // the Result.
        re.setCmd(returnInfo.getCmd());
        re.setCode(returnInfo.getCode());
        String rb = returnInfo.getDownloadName();
        String[] desc = StringUtils.splitNormalized(rb, "Task:");
        if (desc != null && desc.length > 1)
        {
            rb = desc[1];
        }
        // With no download name the site list is never set, so the Result keeps its default.
        if (null != rb)
        {
            
            re.setSiteList(listComtask(rb));
        }
        return re;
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
        return info;
    }
    
    @Override
    public void setParameters(ReturnInfo returnInfo)
    {
        // Each reply field is stored here and mirrored into the owned ReturnInfo that execute
        // returns.
        this.code = returnInfo.getCode();
        this.info.setCode(this.code);
        this.task = returnInfo.getDownloadName();
        this.info.setDownloadName(task);
        this.cMD = returnInfo.getCmd();
        this.info.setCmd(cMD);
        this.in = returnInfo.getInputStream();
        this.info.setInputStream(in);
        
    }
    
}
