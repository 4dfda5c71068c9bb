/*
 * Builds the request that creates a station. setParameters stores the site info and the project id
 * in fields inherited from RequestCommand. getMap reads them to send the fixed command AddStation
 * with a device id, a project id and a station name. request posts through SendlerImpI using the
 * app-wide context.
 */
package com.huawei.idcservice.icloudrequest;

import android.text.TextUtils;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AddStationReqCommand extends RequestCommand {
    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("CMD", "AddStation");
        // When there is no site info, or its device id is empty, GlobalStore.getStoredDeviceId() is
        // sent as deviceID instead.
        if (createSiteInfo != null && !TextUtils.isEmpty(createSiteInfo.getDeviceId())) {
            map.put("deviceID", createSiteInfo.getDeviceId());
        } else {
            map.put("deviceID", GlobalStore.getStoredDeviceId());
        }
        map.put("projectId", projectId);
        // The station name is read from createSiteInfo directly, so setParameters must have
        // supplied a non-null site info before getMap runs.
        map.put("stationName", createSiteInfo.getSiteName());
        return map;
    }

    @Override
    public ReturnInfo request() {
        // The command name passed along is the literal from getCMD, which matches the CMD value
        // put into the body.
        return new SendlerImpI(AppContext.getInstance().getContext()).send(this, this.getCMD());
    }

    @Override
    public String getCMD() {
        return "AddStation";
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public void setParameters(CreateSiteInfo createSiteInfo, String data, boolean isgateWay) {
        // The data argument becomes the projectId that getMap sends.
        this.createSiteInfo = createSiteInfo;
        this.projectId = data;
    }
}
