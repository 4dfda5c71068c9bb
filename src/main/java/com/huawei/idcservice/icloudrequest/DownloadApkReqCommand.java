/*
 * Builds the app software download request. setParameters(DownloadApkSoftwareInfo) keeps the bean
 * and fills deviceId from its software URL, softwareId from its name and projectId from its
 * version. getMap sends DeviceID, Cmd, softwareId and projectId. request posts through SendlerImpI
 * with the command DownloadAppSoftware. Every other overload only sets projectId to an empty
 * string.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.entity.DownloadApkSoftwareInfo;
import com.huawei.idcservice.entity.LicenseInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadApkReqCommand extends RequestCommand {
    private String deviceId;

    private String projectId;

    private Context context = null;

    private String softwareId;

    private DownloadApkSoftwareInfo downBean;

    public DownloadApkReqCommand() {
        context = AppContext.getInstance().getContext();
    }

    /**
     * The private setters read downBean, so they run only after setParameters has stored it.
     */
    private void setDeviceId() {
        deviceId = downBean.getSoftwareUrl();
    }

    private void setProjectId() {
        projectId = downBean.getSoftwareVersion();
    }

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("DeviceID", deviceId);
        map.put("Cmd", this.getCMD());
        // softwareId is sent as an empty string; the value taken from the bean is available only
        // through getSoftwareId.
        map.put("softwareId", "");
        map.put("projectId", projectId);
        return map;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSoftwareId() {
        return softwareId;
    }

    @Override
    public ReturnInfo request() {
        return new SendlerImpI(this.context).send(this, this.getCMD());
    }

    @Override
    public String getCMD() {
        return "DownloadAppSoftware";
    }

    @Override
    public File getFile() {
        return null;
    }

    /**
     * Public and reads downBean, so calling it before setParameters(DownloadApkSoftwareInfo)
     * dereferences null.
     */
    public void setSoftwareId() {
        softwareId = downBean.getSoftwareName();
    }

    @Override
    public void setParameters(String deviceID) {
        projectId = "";
    }

    @Override
    public void setParameters(String command, String deviceID) {
        projectId = "";
    }

    @Override
    public void setParameters(String contentValues, EnumOperation source, LicenseInfo targetTable, String projectId) {
        this.projectId = "";
    }

    @Override
    public void setParameters() {
        projectId = "";
    }

    @Override
    public void setParameters(String paramObject, EnumOperation paramObjectId, LicenseInfo paramObject2) {
        projectId = "";
    }

    @Override
    public void setParameters(DownloadApkSoftwareInfo downBean) {
        // The bean is stored first because the three setters below read it.
        this.downBean = downBean;
        setDeviceId();
        setSoftwareId();
        setProjectId();
    }
}
