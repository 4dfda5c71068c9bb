/*
 * Builds the request that lists the files of a project. The constructor uses the application
 * context and loads the "GetFileList" configuration. setParameters(String) sets the command name
 * and project ID, and setParameters(String, String) also reads the stored device ID; the
 * no-argument and license overloads only clear projectId. getMap sends Cmd, projectId and
 * DeviceID, and request sends this object through SendlerImpI under the command name.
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

public class GetFileListReqCommand extends RequestCommand
{
    private String projectId;
    
    private String deviceID;
    
    private String cMD;
    
    private Context context = null;
    
    private SystemInfoService info = null;
    
    private CommandConfig commandFig = null;
    
    public GetFileListReqCommand()
    {
        context = AppContext.getApplicationContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig("GetFileList");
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
    
    private void setDeviceID()
    {
        deviceID = GlobalStore.getStoredDeviceId();
    }
    
    @Override
    public String getCMD()
    {
        return cMD;
    }
    
    /**
     * info is only read here; nothing else in this class uses it, and setInfo can replace it.
     */
    public SystemInfoService getInfo()
    {
        return info;
    }
    
    /**
     * Clears projectId but leaves cMD unset, so getCMD returns null unless another overload has
     * run.
     */
    @Override
    public void setParameters()
    {
        projectId = "";
    }
    
    /**
     * Sets Cmd and projectId; DeviceID keeps its earlier value.
     */
    @Override
    public void setParameters(String projectId)
    {
        setCMD();
        setProjectId(projectId);
    }
    
    @Override
    public void setParameters(String cmd, String deviceID)
    {
        setCMD();
        // The second argument, named deviceID, becomes projectId; the DeviceID entry is read from
        // GlobalStore instead, and cmd is not used.
        setProjectId(deviceID);
        setDeviceID();
        
    }
    
    @Override
    public Map<String, Object> getMap()
    {
        Map<String, Object> param = new HashMap<String, Object>();
        
        param.put("Cmd", getCMD());
        // The key is spelled projectId with a lower-case p here.
        param.put("projectId", projectId);
        param.put("DeviceID", deviceID);
        return param;
    }
    
    @Override
    public ReturnInfo request()
    {
        SendlerImpI sendler = new SendlerImpI(context);
        return sendler.send(this, getCMD());
    }
    
    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }
    
    public String getProjectId()
    {
        return projectId;
    }
    
    public void setInfo(SystemInfoService info)
    {
        this.info = info;
    }

    @Override
    public void setParameters(String deviceID, RequestCommand.EnumOperation operation,
            LicenseInfo licenseInfo)
    {
        projectId = "";
        
    }

    /**
     * The projectId argument is ignored; the field is cleared to an empty string and the command
     * name is not set.
     */
    @Override
    public void setParameters(String deviceID, EnumOperation operation, LicenseInfo licenseInfo, String projectId)
    {
        this.projectId = "";
        
    }
    
}
