/*
 * Builds and sends a request that deletes a terminal's registration for a project. The constructor
 * loads the DeleteTerminalRegisterInfo command config. The two-string setParameters records the
 * device ID and project ID and reads the command name from that config. getMap sends those three
 * values, and request passes the command to SendlerImpI.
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

/**
 * @类说明:删除终端注册信息的请求命令
 */
public class ProjectDeleteReqCommand extends RequestCommand {

    /*
     * 命令参数
     */

    // 命令名:CMD
    private String cmdName;

    // 器件ID:DeviceID
    private String deviceId;

    // 工程ID:ProjectId
    private String projectId;

    @Override
    public File getFile() {
    	return null;
    }
    
    // 配置文件对象
    private CommandConfig commandFig = null;
    private SystemInfoService info = null;
    /**
     * Field initialisers run before the constructor body, so context is already set when the
     * SystemInfoService lookup uses it.
     */
    private Context context = AppContext.getInstance().getContext();

    /**
     * 构造器，
     */
    public ProjectDeleteReqCommand() {
        info = SystemInfoService.getInstance(this.context);
        commandFig = Config.getInstance().loadCommandConfig("DeleteTerminalRegisterInfo");
    }

    /**
     * setProjectId
     */
    public void setProjectID(String pid) {
        projectId = pid;

    }

    private void setCMD() {
        cmdName = commandFig.getCmdName().trim();

    }

    /**
     * setDeviceID
     */
    private void setDeviceID(String did) {
        deviceId = did;

    }

    @Override
    public String getCMD() {
        // Returns null until the two-string setParameters has run.
        return cmdName;
    }

    public SystemInfoService getInfo() {
        return info;
    }

    /**
     * 请求处理
     */
    @Override
    public ReturnInfo request() {
        SendlerImpI con = new SendlerImpI(this.context);
        return con.send(this, this.getCMD());
    }

    /**
     * 工程ID置空
     */
    @Override
    public void setParameters(String taskName) {
        // 置空
        projectId = "";
    }

    /**
     * 工程ID置空
     */
    @Override
    public void setParameters() {
        // Clears only the project ID. The device ID and command name keep their values, so a later
        // getMap sends an empty ProjectId.
        projectId = "";
    }

    @Override
    public void setParameters(String did, String isAdmin) {
        // The first argument becomes the device ID and the second, isAdmin, becomes the project
        // ID. For example, setParameters(d, p) sends deviceId d and ProjectId p.
        setProjectID(isAdmin);
        setDeviceID(did);
        setCMD();

    }

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The keys use mixed case: cmd, ProjectId and deviceId.
        map.put("cmd", getCMD());
        map.put("ProjectId", projectId);
        map.put("deviceId", deviceId);
        return map;
    }

}
