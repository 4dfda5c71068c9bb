/*
 * Sends a request whose command and parameters come from the caller. setParameters looks up a
 * command configuration by name and keeps its trimmed command name together with the caller's map.
 * getMap returns that map, and request sends this object through a SendlerImpI. Until
 * setParameters runs, getCMD and getMap both return null.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.Map;

public class SubmitGeneralReqCommand extends RequestCommand
{
    
    private CommandConfig commandFig = null;
    
    private String cmd; 
    
    private Map<String, Object> myPara;
    
    private Context context = null;
    
    public SubmitGeneralReqCommand()
    {
        context = AppContext.getAppContext();
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    @Override
    public String getCMD()
    {
        return cmd;
    }
    
    @Override
    public Map<String, Object> getMap()
    {
        // Returns the caller's map object itself, so changes the caller makes after setParameters
        // appear in the sent request.
        return myPara;
    }
    
    @Override
    public ReturnInfo request()
    {
        SendlerImpI sendler = new SendlerImpI(context);
        ReturnInfo re  = sendler.send(this, getCMD());
        
        return re;
    }
    
    @Override
    public void setParameters(String cmdName, Map<String, Object> myPara)
    {
        // The argument is a configuration key; the command actually sent is the cmdName of the
        // loaded configuration.
        commandFig = Config.getInstance().loadCommandConfig(cmdName);
        cmd = commandFig.getCmdName().trim();
        this.myPara = myPara;
    }
    
}
