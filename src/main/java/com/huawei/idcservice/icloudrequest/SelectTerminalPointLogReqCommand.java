/*
 * Builds the request for a project's point operation records. The constructor loads the command
 * config. The two-string setParameters fills the device ID, command name, project ID and fixed
 * paging values, and getMap returns those as the fields that request() sends through SendlerImpI.
 * The no-argument setParameters leaves project and paging unset, so they go out as null values.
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

public class SelectTerminalPointLogReqCommand extends RequestCommand
{
    
    private String pageSize;
    
    private String pageNo;
    
    private String deviceID;
    
    private String cmdName;
    
    private String projectId;
    
    /**
     * Config entry for the operation-record command; setCMD needs it, so it is loaded in the
     * constructor.
     */
    private CommandConfig commandFig = null;
    
    private Context context = null;
    
    SystemInfoService info = null;
    
    @Override
    public String getCMD()
    {
        return cmdName;
    }
    
    /**
     * 获取点位操作记录
     */
    public SelectTerminalPointLogReqCommand()
    {
        context = AppContext.getInstance().getContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig(
            "GetTerminalPointOperationRecord");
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
        // Raw HashMap, so null values for unset fields are kept; paging values are strings, not
        // numbers.
        Map map = new HashMap();
        map.put("Cmd", cmdName);
        map.put("DeviceID", deviceID);
        map.put("ProjectId", projectId);
        map.put("ageSize", pageSize);
        map.put("pageNo", pageNo);
        return map;
    }
    
    @Override
    public ReturnInfo request()
    {
        // A new sender per call gets this command and its name and returns the reply as
        // ReturnInfo.
        return new SendlerImpI(context).send(this, getCMD());
    }
    
    @Override
    public void setParameters()
    {
        // Sets only device ID and command name; project and paging remain as earlier calls left
        // them.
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
        this.setDeviceID();
        this.setCMD();
        // The ProjectId sent comes from the second argument; the first argument is not used.
        this.setProjectID(manufacturer);
        // Paging is fixed on every call: page size 999 and page number 0.
        this.pageSize = "999";
        this.pageNo = "0";
    }
}
