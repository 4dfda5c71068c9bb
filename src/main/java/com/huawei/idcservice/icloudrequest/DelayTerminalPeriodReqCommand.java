/*
 * Builds the request that defers a terminal's expiry. setParameters stores the site, project id
 * and device id. getMap assembles the body with command DelayTerminalPeriod, operation Defer,
 * today's date, the site's expiry date and its terminal name and phone number. request posts
 * through SendlerImpI with the app-wide context.
 */
package com.huawei.idcservice.icloudrequest;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class DelayTerminalPeriodReqCommand extends RequestCommand {
    private Site site;

    private String deviceID;

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("CMD", "DelayTerminalPeriod");
        map.put("deviceID", deviceID);
        // Both dates use a four-digit year, then a two-digit month and day. format accepts the
        // Long from currentTimeMillis as a Number. getExpireDate must return a Date or a Number,
        // or format throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        map.put("TerminalDate", sdf.format(System.currentTimeMillis()));
        map.put("ExpiredDate", sdf.format(site.getExpireDate()));
        map.put("Manufacturer", "huawei");
        // OSVersion and Imsi are always sent as empty strings, and OSType is fixed.
        map.put("OSVersion", "");
        map.put("TerminalName", site.getTerminalName());
        map.put("Imsi", "");
        map.put("OSType", "Android");
        map.put("projectId", projectId);
        map.put("PhoneNo", site.getPhoneno());
        map.put("operation", "Defer");
        return map;
    }

    @Override
    public ReturnInfo request() {
        return new SendlerImpI(AppContext.getInstance().getContext()).send(this, this.getCMD());
    }

    @Override
    public String getCMD() {
        return "DelayTerminalPeriod";
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public void setParameters(Site site, String projectID, String deviceID) {
        this.site = site;
        this.deviceID = deviceID;
        this.projectId = projectID;
    }
}
