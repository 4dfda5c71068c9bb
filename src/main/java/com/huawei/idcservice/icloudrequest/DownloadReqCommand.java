/*
 * Builds the request for a file download described by a DownloadFileInfo. The constructor loads
 * the "Download" command configuration. Either DownloadFileInfo overload stores the bean, copies
 * its fields into the request fields and reads the stored device ID and the trimmed command name;
 * the two-argument form also sets ProjectId. One of those overloads must run before getMap or
 * request. request then sends this object through SendlerImpI under the command name.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.DownloadFileInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadReqCommand extends RequestCommand

{
    /**
     * Starts empty and changes only through setProjectID or the two-argument overload, so the
     * one-argument overload reuses whatever project ID was set before.
     */
    private String projectId = "";
    
    private String deviceID;
    
    private String cMD;
    
    private String fileType;
    
    private String fileName;

    private String btsName;
    
    private String standard;
    
    private CommandConfig commandFig = null;
    
    /**
     * Replaced by the bean passed to setParameters; the empty bean created here is read only if
     * the public setBtsName or setStandard is called first.
     */
    DownloadFileInfo downbean = new DownloadFileInfo();
    
    private Context context = null;
    
    private SystemInfoService info = null;
    
    public DownloadReqCommand()
    {
        context = AppContext.getInstance().getContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig("Download");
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

    /**
     * FileName is filled from the bean's file version, while setFileType fills FileType from the
     * bean's file name.
     */
    private void setFileName()
    {
        fileName = downbean.getFileVersion();
    }
    
    private void setFileType()
    {
        fileType = downbean.getFileName();
    }
    
    public String getBtsName()
    {
        return btsName;
    }
    
    @Override
    public String getCMD()
    {
        return cMD;
    }
    
    /**
     * Does nothing, so every field except projectId stays null until a DownloadFileInfo overload
     * runs.
     */
    @Override
    public void setParameters()
    {
    }
    
    @Override
    public Map<String, Object> getMap()
    {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", deviceID);
        param.put("FileType", fileType);
        param.put("Cmd", cMD);
        param.put("FileName", fileName);
        param.put("BTSName", btsName);
        param.put("ProjectId", projectId);
        return param;
    }
    
    public String getStandard()
    {
        return standard;
    }
    
    @Override
    public ReturnInfo request()
    {
        SendlerImpI sendler = new SendlerImpI(context);
        return sendler.send(this, getCMD());
    }
    
    public void setBtsName()
    {
        // BTSName is taken from the bean's file URL.
        this.btsName = downbean.getFileUrl();
    }
    
    @Override
    public void setParameters(DownloadFileInfo downbean)
    {
        this.downbean = downbean;
        // The bean must be stored first, because every setter below reads this.downbean.
        setFileType();
        setFileName();
        setDeviceID();
        setCMD();
        setStandard();
        setBtsName();
    }
    
    public void setProjectID(String projectID)
    {
        projectId = projectID;
    }
    
    public void setStandard()
    {
        String str = downbean.getFilePath();

        // The empty-string branch assigns the same value again, so standard always equals
        // getFilePath's result, null included; standard is not part of getMap.
        if ("".equals(str))
        {
            str = "";
        }
        this.standard = str;
        
    }
    
    @Override
    public void setParameters(DownloadFileInfo downbean, String cmd)
    {
        
        this.downbean = downbean;
        setFileType();
        setFileName();
        setDeviceID();
        setCMD();
        setStandard();
        setBtsName();
        // The cmd argument becomes ProjectId; the command name itself always comes from the
        // configuration.
        setProjectID(cmd);
    }

    
}
