/*
 * Builds the production-data upload request. The constructor loads the AddProduceData command
 * config. setParameters copies fourteen values from an AddProduceData object into string fields,
 * and getMap sends those fields under fixed keys. request sends the command through SendlerImpI
 * under the configured name. All fields stay null until setParameters runs, and HashMap accepts
 * null values, so calling getMap earlier still sends all fourteen keys, each with null.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.AddProduceData;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AddProduceDataReqCommand extends RequestCommand {
    private String cmd;

    private String deviceID;

    private String projectId;

    private String siteName;

    private String standard;

    private String productType;

    private String moduleCount;

    private String productModel;

    private String batteryVolume;

    private String batteryJoints;

    private String batteryGroups;

    private String loadPercent;

    private String debugger;

    private String customerSoftVersion;

    private CommandConfig commandFig = null;

    private SystemInfoService info = null;

    /**
     * Read from the app-wide AppContext at construction; used for SystemInfoService in the
     * constructor and for SendlerImpI in request.
     */
    private Context context = AppContext.getInstance().getContext();

    public AddProduceDataReqCommand() {
        info = SystemInfoService.getInstance(context);
        // getCMD trims the cmdName of this entry, so spaces around a configured name are not sent.
        commandFig = Config.getInstance().loadCommandConfig("AddProduceData");
    }

    @Override
    public String getCMD() {
        return commandFig.getCmdName().trim();
    }

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", cmd);
        map.put("deviceID", deviceID);
        map.put("projectId", projectId);
        map.put("siteName", siteName);
        map.put("standard", standard);
        map.put("productType", productType);
        map.put("moduleCount", moduleCount);
        map.put("productModel", productModel);
        map.put("batteryVolume", batteryVolume);
        map.put("batteryJoints", batteryJoints);
        map.put("batteryGroups", batteryGroups);
        map.put("loadPercent", loadPercent);
        map.put("debugger", debugger);
        map.put("customerSoftVersion", customerSoftVersion);
        return map;
    }

    @Override
    public ReturnInfo request() {
        return new SendlerImpI(this.context).send(this, this.getCMD());
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public void setParameters(AddProduceData paramObject, String paramObjectId) {
        cmd = paramObject.getProduceId();
        deviceID = paramObject.getProduceType();
        projectId = paramObject.getProduceModel();
        siteName = paramObject.getProduceOwner();
        standard = paramObject.getProduceStatus();
        productType = paramObject.getProduceDate();
        moduleCount = paramObject.getProduceBatch();
        productModel = paramObject.getProduceUnit();
        batteryVolume = paramObject.getProduceLine();
        batteryJoints = paramObject.getProduceLevel();
        batteryGroups = paramObject.getProduceGroup();
        loadPercent = paramObject.getProduceRegion();
        debugger = paramObject.getProduceCategory();
        customerSoftVersion = paramObject.getProduceNote();
    }
}
