/*
 * Builds the request that downloads a terminal license and sends a newly generated RSA public key
 * with it. The constructor loads the "DownloadTerminalLicenseByRSA2048Command" configuration. Only
 * setParameters(String, String) fills the command name, device ID, public key and project ID, so
 * it must run before getMap or request. That call first runs RsaHelper.initKeyPair and then reads
 * the public key back from RsaHelper. Every other overload only sets projectId to an empty string.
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
import com.huawei.idcservice.icloudutil.Base64Helper;
import com.huawei.idcservice.icloudutil.RsaHelper;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadLicenseByRSA2048ReqCommand extends RequestCommand
{
    
    private Context context = null;
    
    private SystemInfoService info = null;
    
    private CommandConfig commandFig = null;
    
    private String deviceID;
    
    private String cMD;
    
    private String projectId;
    
    private String publicKey;
    
    public DownloadLicenseByRSA2048ReqCommand()
    {
        context = AppContext.getInstance().getContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig("DownloadTerminalLicenseByRSA2048Command");
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    private void setDeviceID()
    {
        deviceID = GlobalStore.getStoredDeviceId();
    }
    
    private void setProjectID(String projectID)
    {
        projectId = projectID;
    }
    
    private void setPublicKey(String publickey)
    {
        publicKey = publickey;
    }
    
    private void setcMD()
    {
        cMD = commandFig.getCmdName().trim();
    }
    
    @Override
    public String getCMD()
    {
        return cMD;
    }
    
    /**
     * This overload and the other parameter setters except (String, String) only clear projectId;
     * cMD, deviceID and publicKey keep whatever an earlier call put there, or stay null.
     */
    @Override
    public void setParameters()
    {
        
        projectId="";
        
    }
    
    @Override
    public void setParameters(String deviceID)
    {
        
        projectId="";
        
    }
    
    @Override
    public void setParameters(String cmd, String deviceID)
    {
        setcMD();
        setDeviceID();
        // initKeyPair must run before getPublicKey so that the key sent belongs to the pair just
        // generated; each call to this overload generates a new pair.
        RsaHelper.initKeyPair();
        // The public key's encoded bytes are turned into Base64 text for the PublicKey parameter.
        setPublicKey(Base64Helper.encode(RsaHelper.getPublicKey().getEncoded()));
        // The second argument, named deviceID, becomes ProjectId; the DeviceID entry comes from
        // GlobalStore, and cmd is never read.
        setProjectID(deviceID);
    }
    
    @Override
    public void setParameters(String deviceID, EnumOperation operation, LicenseInfo licenseInfo, String cmd)
    {
        projectId="";
        
    }
    
    @Override
    public void setParameters(String deviceID, EnumOperation operation, LicenseInfo licenseInfo)
    {
        projectId="";
        
    }
    
    @Override
    public Map<String, Object> getMap()
    {
        // A new map is built per call, and unset fields go in as null values.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("DeviceID", deviceID);
        param.put("Cmd", cMD);
        param.put("ProjectId", projectId);
        param.put("PublicKey", publicKey);
        return param;
    }
    
    @Override
    public ReturnInfo request()
    {
        SendlerImpI sendler = new SendlerImpI(context);
        return sendler.send(this, getCMD());
    }
    
}
