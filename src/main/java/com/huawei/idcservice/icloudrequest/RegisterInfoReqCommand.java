/*
 * Builds the request that queries a terminal's registration info. The constructor loads the
 * command config. setParameters(deviceId, projectId) then fills the two IDs and the command name.
 * getMap exposes those values, and request() hands this command and its name to SendlerImpI.
 * cmdName is set only by that two-argument overload, so before it runs getCMD returns null and the
 * map carries a null cmd.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RegisterInfoReqCommand extends RequestCommand
{
    private String projectId;
    
    private String deviceId;
    
    private String cmdName;
    
    /**
     * Config entry looked up under a fixed key in the constructor; setCMD reads the command name
     * from it, so it must be set before any setParameters call.
     */
    private CommandConfig commandFig = null;
    
    private Context context = null;
    
    SystemInfoService info = null;
    
    @Override
    public String getCMD()
    {
        // Returns null until setCMD has run through the two-argument setParameters.
        return cmdName;
    }
    
    /**
     * 获取终端注册信息
     */
    public RegisterInfoReqCommand()
    {
        context = AppContext.getInstance().getContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig(
            "QueryTerminalRegistrationInfo");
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
    private void setDeviceID(String deviceId)
    {
        this.deviceId = deviceId;
    }
    
    /**
     * @return 返回 info。
     */
    public SystemInfoService getInfo()
    {
        return info;
    }
    
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map<String, Object> getMap()
    {
        // Raw HashMap, so null values are allowed and an unset projectId or deviceId is sent as
        // null.
        Map map = new HashMap();
        map.put("cmd", getCMD());
        map.put("ProjectId", projectId);
        map.put("deviceId", deviceId);
        // The operation value is the same constant on every request built by this class.
        map.put("operation", "Defer");
        return map;
    }
    
    @Override
    public ReturnInfo request()
    {
        // A new sender is created on each call; it gets this command together with its command
        // name, and its reply is returned unchanged.
        return new SendlerImpI(context).send(this, getCMD());
    }
    
    @Override
    public void setParameters()
    {
        // Resets the project ID to empty; the device ID and command name are left as they were.
        projectId = "";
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
    public void setParameters(String deviceId) {
        // Only clears projectId; the deviceId argument is not stored and setCMD is not called.
        projectId = "";
    }

    @Override
    public void setParameters(String deviceId, String projectId) {    	
        // All three steps run here, so this overload is the one that leaves the command fully
        // populated; setCMD trims whitespace around the configured name.
        setProjectID(projectId);
        setDeviceID(deviceId);
        setCMD();    	
    }
}
