/*
 * Builds and sends the request that fetches a common file described by a CommonTask. The
 * constructor takes the application context from AppContext and loads the "DownloadCommonFile"
 * command configuration. setParameters(CommonTask) is the only overload that fills the command
 * name, device ID and file fields, so it must run before getMap or request. request passes this
 * object to SendlerImpI under the configured command name, and getMap supplies the parameters that
 * go with it.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadCommonFileReqCommand extends RequestCommand

{
    private Context context = null;
    
    private SystemInfoService info = null;
    
    /**
     * Loaded once per instance in the constructor; setCMD reads the command name from it each time
     * parameters are set.
     */
    private CommandConfig commandFig = null;
    
    private String deviceID;

    private String cMD;

    private String fileType;

    private String fileName; 
    
    private String productName;
    
    private String versionName;
    
    private String startByte = "";

    public DownloadCommonFileReqCommand()
    {
        context = AppContext.getInstance().getContext();
        info = SystemInfoService.getInstance(context);
		commandFig = Config.getInstance().loadCommandConfig(
				"DownloadCommonFile");
    }
    
    @Override
    public File getFile()
    {
       return null;
    }
    
    private void setCMD()
    {
        // Trimmed, so whitespace around the configured name never reaches the "Cmd" entry or the
        // send call.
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
     * This overload and the two string overloads below do nothing, so cMD, deviceID and the file
     * fields stay null unless setParameters(CommonTask) has run.
     */
    @Override
    public void setParameters()
    {

    }

    @Override
    public void setParameters(String deviceID)
    {

    }

    @Override
    public void setParameters(String cmd, String deviceID)
    {

    }


    @Override
    public Map<String, Object> getMap()
    {
        // A new map is built on every call; any field not yet set goes in as a null value, which
        // HashMap accepts.
        Map<String, Object> param = new HashMap<String, Object>();
        
        param.put("DeviceID", deviceID);
        param.put("FileType", fileType);
        param.put("Cmd", cMD);
        param.put("FileName", fileName);
        param.put("ProductName", productName);
        param.put("VersionName", versionName);
        return param;
    }

    @Override
    public ReturnInfo request()
    {
         SendlerImpI sendler = new SendlerImpI(context);
         // getCMD returns null here until setParameters(CommonTask) has set the command name.
         return sendler.send(this, getCMD());
    }

	@Override
	public void setParameters(CommonTask box) {
        // The command name and stored device ID are read when the parameters are set, not when the
        // object is built, so a device ID stored after construction is still picked up.
        setCMD();
        setDeviceID();
        
        // The task's getters feed differently named keys: software version becomes FileName,
        // standard becomes FileType, file size becomes ProductName and file category becomes
        // VersionName.
        fileName = box.getSoftwareVersion();
        fileType = box.getStandard();
        productName = box.getFileSize();
        versionName = box.getFileCategory();
	}

}
