/*
 * Builds a station lookup request for one site name within a project and sends it through
 * SendlerImpI. setParameters stores the site info and project ID that getMap later reads, so it
 * must be called before request. The command name is fixed as GetStation rather than loaded from a
 * config.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @类说明:获取站点名的请求命令
 */
public class GetStationReqCommand extends RequestCommand {

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Asks for page 1 with a page size of 10. deviceID and stationName come from the
        // CreateSiteInfo given to setParameters.
        map.put("CMD", "GetStation");
        map.put("deviceID", createSiteInfo.getDeviceId());
        map.put("projectId", projectId);
        map.put("stationName", createSiteInfo.getSiteName());
        map.put("pageSize", 10);
        map.put("pageNumber", 1);
        return map;
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String getCMD() {
        return "GetStation";
    }

    /**
     * 请求处理
     */
    @Override
    public ReturnInfo request() {
        // The Android context is looked up at send time, not when the object is built.
        SendlerImpI con = new SendlerImpI(AppContext.getInstance().getContext());
        return con.send(this, this.getCMD());
    }

    /**
     * 设置站点信息和工程ID
     */
    @Override
    public void setParameters(CreateSiteInfo createSiteInfo, String projectId) {
        this.createSiteInfo = createSiteInfo;
        this.projectId = projectId;
    }
}
