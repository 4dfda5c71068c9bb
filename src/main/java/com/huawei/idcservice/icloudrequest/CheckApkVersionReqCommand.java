/*
 * Builds the app version check request. The usual path is setParameters(CheckApkVersionInfo),
 * which keeps the bean and then fills the four body fields through the public setters. getMap
 * sends them with the fixed command CheckAppVersion, and request posts through SendlerImpI. The
 * string-only overloads set taskType, and projectId in the two-argument form, directly. The other
 * overloads only assign projectId: an empty string, or the last argument in the four-argument
 * form.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.entity.CheckApkVersionInfo;
import com.huawei.idcservice.entity.CheckFileIsExistedInfo;
import com.huawei.idcservice.entity.DownloadApkSoftwareInfo;
import com.huawei.idcservice.entity.LicenseInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CheckApkVersionReqCommand extends RequestCommand {
    private String deviceId;

    private String sDTVersion;

    private String taskType;

    private String projectId;

    private Context context = null;

    /**
     * Set only by the two bean overloads. The public setDeviceId, setSDTVersion, setTaskType and
     * setProjectId all read it, so calling any of them first dereferences null.
     */
    private CheckApkVersionInfo bean;

    public CheckApkVersionReqCommand() {
        context = AppContext.getInstance().getContext();
    }

    @Override
    public Map<String, Object> getMap() {
        // Cmd is taken from getCMD, so it always matches the name request passes to SendlerImpI;
        // fields not yet set are put in as null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("DeviceID", deviceId);
        map.put("Cmd", this.getCMD());
        map.put("SDTVersion", sDTVersion);
        map.put("TaskType", taskType);
        map.put("projectId", projectId);
        return map;
    }

    public String getProjectId() {
        return projectId;
    }

    @Override
    public ReturnInfo request() {
        return new SendlerImpI(this.context).send(this, this.getCMD());
    }

    @Override
    public String getCMD() {
        return "CheckAppVersion";
    }

    @Override
    public File getFile() {
        return null;
    }

    public void setDeviceId() {
        deviceId = bean.getApkName();
    }

    public void setSDTVersion() {
        sDTVersion = bean.getApkVersion();
    }

    @Override
    public void setParameters(String command) {
        this.taskType = command;
    }

    @Override
    public void setParameters(String command, String deviceID) {
        // The second argument is stored as projectId and sent under that key.
        this.taskType = command;
        this.projectId = deviceID;
    }

    @Override
    public void setParameters(String contentValues, EnumOperation source, LicenseInfo targetTable) {
        projectId = "";
    }

    @Override
    public void setParameters() {
        projectId = "";
    }

    @Override
    public void setParameters(String paramObject, EnumOperation paramObjectId, LicenseInfo paramObject2, String paramObject3) {
        projectId = paramObject3;
    }

    @Override
    public void setParameters(CheckApkVersionInfo bean) {
        this.bean = bean;
        setDeviceId();
        setTaskType();
        setSDTVersion();
        setProjectId();
    }

    @Override
    public void setParameters(CheckApkVersionInfo bean, String projectId) {
        this.bean = bean;
        setDeviceId();
        setTaskType();
        setSDTVersion();
        setProjectId();
    }

    @Override
    public void setParameters(DownloadApkSoftwareInfo downBean) {
        projectId = "";
    }

    @Override
    public void setParameters(CheckFileIsExistedInfo checkFileIsExistedInfo) {
        projectId = "";
    }

    public void setTaskType() {
        taskType = bean.getApkMd5();
    }

    public void setProjectId() {
        projectId = bean.getApkPath();
    }
}
