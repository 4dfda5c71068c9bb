/*
 * Builds the paged project-list request. The constructor uses the application context and loads
 * the "GetProjectListPaging" configuration. Every setParameters overload sets the trimmed command
 * name. setParameters(String, String) is the only overload that also stores the device identifier.
 * getMap sends Cmd and deviceID, and request sends this object through SendlerImpI under the
 * command name.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.CheckApkVersionInfo;
import com.huawei.idcservice.entity.CheckFileIsExistedInfo;
import com.huawei.idcservice.entity.DownloadApkSoftwareInfo;
import com.huawei.idcservice.entity.LicenseInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取项目列表
 * 
 */
public class GetProjectListReqCommand extends RequestCommand
{
    /**
     * Sent under the lower-case key deviceID; it stays null unless the two-argument overload has
     * run.
     */
    private String imei;
    
    private String cMD;
    
    private SystemInfoService info = null;
    
    private CommandConfig commandFig = null;
    
    private Context context = null;
    
    public GetProjectListReqCommand()
    {
        context = AppContext.getApplicationContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig("GetProjectListPaging");
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    private void setCMD()
    {
        cMD = commandFig.getCmdName().trim();
    }
    
    @Override
    public String getCMD()
    {
        return cMD;
    }
    
    /**
     * info is not used when building the request; it is only exposed here and can be replaced by
     * setInfo.
     */
    public SystemInfoService getInfo()
    {
        return info;
    }
    
    @Override
    public void setParameters()
    {
        setCMD();
    }
    
    /**
     * The imei argument is not stored; only the two-argument overload records it.
     */
    @Override
    public void setParameters(String imei)
    {
        setCMD();
    }
    
    @Override
    public void setParameters(String imei, String cmd)
    {
        setCMD();
        // The first argument is kept as the device identifier; cmd is never read, because the
        // command name comes from the configuration.
        this.imei = imei;
    }
    
    @Override
    public Map<String, Object> getMap()
    {
        
        Map<String, Object> param = new HashMap<String, Object>();
        
        // getCMD is null if no setParameters overload has run yet.
        param.put("Cmd", getCMD());
        param.put("deviceID", imei);
        return param;
    }
    
    @Override
    public ReturnInfo request()
    {
        SendlerImpI sendler = new SendlerImpI(context);
        return sendler.send(this, getCMD());
    }
    
    public void setInfo(SystemInfoService info)
    {
        this.info = info;
    }

    /**
     * This overload and the ones below read none of their arguments; they only load the command
     * name.
     */
    @Override
    public void setParameters(String deviceID, RequestCommand.EnumOperation operation,
            LicenseInfo licenseInfo)
    {
        setCMD();               
    }

    @Override
    public void setParameters(String deviceID, EnumOperation operation, LicenseInfo licenseInfo, String projectId)
    {
        setCMD();               
    }

    @Override
    public void setParameters(CheckApkVersionInfo checkInfo)
    {
        setCMD();               
    }

    @Override
    public void setParameters(CheckFileIsExistedInfo fileNameInfo)
    {
        setCMD();    
    }

    @Override
    public void setParameters(DownloadApkSoftwareInfo downSoftInfo)
    {
        setCMD();                                     
    }

    @Override
    public void setParameters(CheckApkVersionInfo checkInfo, String deviceID)
    {
        setCMD();     
    }
    
}
