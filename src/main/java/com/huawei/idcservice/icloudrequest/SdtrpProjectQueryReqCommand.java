/*
 * Builds the project-query request, whose body holds only the command name and the stored device
 * ID. The constructor loads the command config. Every setParameters overload sets cmdName, and the
 * one- and two-string forms also read the device ID from the global store. request() sends the map
 * through SendlerImpI. None of the overloads reads its arguments.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.LicenseInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 这个类执行查询项目信息的命令
 */
public class SdtrpProjectQueryReqCommand extends RequestCommand
{
    private SystemInfoService info = null;
    
    /**
     * Config entry for the project-check command; setCMD takes the command name from it.
     */
    private CommandConfig commandFig = null;
    
    private String cmdName;
    
    private String deviceID;
    
    private Context context = null;
    
    public SdtrpProjectQueryReqCommand()
    {
        // Gets the context through the static application-context accessor rather than the
        // AppContext instance.
        context = AppContext.getApplicationContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig(
            "SdtrpProjectCheck");
    }
    
    /**
     * 
     * @Description: 初始化命令命令字段名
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
    public String getCMD()
    {
        return cmdName;
    }
    
    @Override
    public Map<String, Object> getMap()
    {
        // Typed HashMap; a null deviceID is kept as a null value rather than dropped.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Cmd", getCMD());
        map.put("DeviceID", deviceID);
        return map;
    }
    
    @Override
    public ReturnInfo request()
    {
        // A new sender per call receives this command and its name; its ReturnInfo is returned as
        // is.
        return new SendlerImpI(context).send(this, getCMD());
    }
    
    @Override
    public void setParameters()
    {
        // Overloads without a string argument leave deviceID null, so it is sent as a null value.
        this.setCMD();
        
    }
    
    @Override
    public void setParameters(String type, EnumOperation downUp,
        LicenseInfo licenseInfo, String fileName)
    {
        this.setCMD();
        
    }
    
    @Override
    public void setParameters(String type, EnumOperation downUp,
        LicenseInfo licenseInfo)
    {
        this.setCMD();
        
    }
    
    @Override
    public void setParameters(String projectId, String terminalName)
    {
        // Both arguments are ignored; only the device ID and command name are refreshed.
        this.setDeviceID();
        this.setCMD();
    }
    
    @Override
    public void setParameters(String projectId)
    {
        this.setDeviceID();
        this.setCMD();
        
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
}
