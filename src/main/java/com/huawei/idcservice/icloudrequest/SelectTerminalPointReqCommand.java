/*
 * Builds the request for a project's point information. The constructor loads the command config,
 * and setParameters then sets the stored device ID and command name. The two-string form also sets
 * fixed paging values. getMap sends the command, device ID and paging, with no project field,
 * through SendlerImpI when request() is called.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SelectTerminalPointReqCommand extends RequestCommand
{
    
    private String pageSize;
    
    private String pageNo;
    
    private String deviceID;
    
    private String cmdName;
    
    /**
     * Set only through setProjectID and never placed in the request map.
     */
    private String projectId;
    
    private CommandConfig commandFig = null;
    
    private Context context = null;
    
    SystemInfoService info = null;
    
    @Override
    public String getCMD()
    {
        return cmdName;
    }
    
    /**
     * 获取项目点位信息
     */
    public SelectTerminalPointReqCommand()
    {
        context = AppContext.getInstance().getContext();
        info = SystemInfoService.getInstance(context);
        // Config entry for the project-point command; setCMD reads the command name from it, so it
        // must be loaded here.
        commandFig = Config.getInstance().loadCommandConfig(
            "GetProjectTerminalPoint");
    }
    
    /**
     * 
     * @Description: 获取命令名
     *
     */
    private void setCMD()
    {
        cmdName = commandFig.getCmdName().trim();
    }
    
    /**
     * 
     * @Description: 程序唯一标识
     *
     */
    private void setDeviceID()
    {
        deviceID = GlobalStore.getStoredDeviceId();
    }
    
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map<String, Object> getMap()
    {
        // Raw HashMap; without the two-string overload the paging entries are sent as null values.
        Map map = new HashMap();
        map.put("Cmd", cmdName);
        map.put("DeviceID", deviceID);
        map.put("ageSize", pageSize);
        map.put("pageNo", pageNo);
        return map;
    }
    
    @Override
    public ReturnInfo request()
    {
        // A new sender per call gets this command and its name, and its reply is returned
        // unchanged.
        return new SendlerImpI(context).send(this, getCMD());
    }
    
    @Override
    public void setParameters()
    {
        // Leaves paging as earlier calls set it, null on a fresh instance.
        setDeviceID();
        setCMD();
    }
    
    public void setProjectID(String projectId)
    {
        this.projectId = projectId;
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    @Override
    public void setParameters(String projectId, String manufacturer)
    {
        // Neither argument is used; only device ID, command name and the fixed paging of size 999
        // and page 0 are set.
        this.setDeviceID();
        this.setCMD();
        this.pageSize = "999";
        this.pageNo = "0";
    }
}
