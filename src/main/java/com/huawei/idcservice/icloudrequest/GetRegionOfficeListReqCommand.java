/*
 * Builds and sends a request for region and office lists. setParameters must run before getMap or
 * request. It loads the command config by name, takes the trimmed command name from it, reads the
 * stored device ID and keeps the given string as the project ID. request passes this object and
 * its command name to SendlerImpI.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GetRegionOfficeListReqCommand extends RequestCommand {
    // 配置文件对象
    private CommandConfig commandFig = null;

    // 命令参数
    private String cmd;
    // 手机IMEI
    private String imei;
    // 工程ID
    private String projectId;

    /**
     * Taken once from AppContext when the object is built, then reused for each send.
     */
    private Context context = null;

    public GetRegionOfficeListReqCommand() {
    	context  = AppContext.getApplicationContext();
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String getCMD() {
        return cmd;
    }

    @Override
    public ReturnInfo request() {
        SendlerImpI con = new SendlerImpI(context);
        return con.send(this, this.getCMD());
    }

    /**
     * 加载配置文件
     *
     * @param isAdmin 工程ID
     * @param cmdName 命令配置名
     */
    @Override
    public void setParameters(String isAdmin, String cmdName) {
        // The isAdmin argument is stored as projectId and sent under the projectId key. getCMD
        // returns null until this has run.
        commandFig = Config.getInstance().loadCommandConfig(cmdName);
        this.cmd = commandFig.getCmdName().trim();
        this.imei = GlobalStore.getStoredDeviceId();
        this.projectId = isAdmin;
    }

    @Override
    public Map<String, Object> getMap() {
        // The keys are case sensitive. This command uses "Cmd", "deviceID" and "projectId".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Cmd", getCMD());
        map.put("deviceID", imei);
        map.put("projectId", projectId);
        return map;
    }

}
