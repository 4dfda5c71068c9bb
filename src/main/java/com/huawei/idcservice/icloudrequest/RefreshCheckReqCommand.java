/*
 * Builds and sends a request for approval information about a site. The constructor loads the
 * GetApproversInfos command config. setParameters copies values out of a RefreshCheckStatus into
 * the fields that getMap sends, along with the stored device ID and the command name. The overload
 * that takes projectId sets the project first and then fills in the rest.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @类说明:获取审批信息的请求命令
 */
public class RefreshCheckReqCommand extends RequestCommand {


    // 器件ID:DeviceID
    private String deviceID;

    // 命令参数
    private String cmdName;


    // 台站ID:BTSName
    private String bTSName;

    // 工程ID:ProjectId
    private String projectId = "";

    // 文件名
    private String fileName;

    // 标准:Standard
    private String standard;
    /**
     * Replaced by the object given to setParameters. Its status becomes siteName and its message
     * becomes standard.
     */
    private RefreshCheckStatus exeParsenBean = new RefreshCheckStatus();

    // 文件类型
    private String fileType;

    // 配置文件对象
    private CommandConfig commandFig = null;
    private SystemInfoService info = null;

    private Context context = AppContext.getInstance().getContext();

    /**
     * 构造器，
     */
    public RefreshCheckReqCommand() {

        info = SystemInfoService.getInstance(this.context);
        commandFig = Config.getInstance().loadCommandConfig("GetApproversInfos");
    }


    private void setCMD() {
        cmdName = commandFig.getCmdName().trim();

    }

    /**
     * setDeviceID
     */
    private void setDevices() {

        deviceID = GlobalStore.getStoredDeviceId();

    }

    private void setFileStandard() {
        // The standard sent in the request is the status object's message, trimmed, so a null
        // message throws NullPointerException.
        standard = exeParsenBean.getMessage().trim();
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String getCMD() {

        // Reads the config directly, so it returns the name even before setParameters. The cmd
        // entry in getMap uses cmdName instead, which setParameters sets.
        return commandFig.getCmdName().trim();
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
     * 设置审核状态参数
     *
     * @param monitor 审核状态信息
     */
    public void setParameters(RefreshCheckStatus monitor) {
        // monitor must be stored before setBTSName and setFileStandard read it. If getStatus
        // returns null, trim throws before setCMD and setFileStandard run, so cmdName and standard
        // keep their old values.
        exeParsenBean = monitor;
        setDevices(); // deviceID
        setBTSName();
        setCMD();
        setFileStandard(); // standard
    }

    @Override
    public void setParameters() {

    }

    @Override
    public void setParameters(RefreshCheckStatus info, String projectId) {
        // The project ID set here stays even if setParameters(info) then throws. The one-argument
        // overload keeps the old value, which is initially empty.
        this.projectId = projectId;
        setParameters(info);
    }

    @Override
    public Map<String, Object> getMap() {
        // siteName carries the trimmed status taken from the RefreshCheckStatus by setBTSName.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", cmdName);
        map.put("siteName", bTSName);
        map.put("deviceId", deviceID);
        map.put("projectId", projectId);
        map.put("standard", standard);
        return map;
    }

    public void setBTSName() {
        // setParameters calls this; bTSName is sent as siteName.
        this.bTSName = exeParsenBean.getStatus().trim();
    }

}
