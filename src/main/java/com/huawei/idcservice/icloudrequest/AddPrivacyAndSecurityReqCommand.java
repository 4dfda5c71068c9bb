/*
 * Builds the request that uploads privacy and security grant records. setParameters takes the
 * title, summary and record list from an AddPrivacyAndSecurity object. getMap puts those values
 * into the key-value body, and request hands this command and its name to SendlerImpI. The command
 * name comes from the config entry loaded in the constructor. setParameters must run before
 * request, or the body carries null values.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.AddPrivacyAndSecurity;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPrivacyAndSecurityReqCommand extends RequestCommand {
    private String cmd;

    private String deviceId;

    private String grantResultTableDsList;

    private CommandConfig commandFig = null;

    private SystemInfoService info = null;

    /**
     * Taken from the app-wide AppContext when the object is created; the constructor and request
     * both use it.
     */
    private Context context = AppContext.getInstance().getContext();

    public AddPrivacyAndSecurityReqCommand() {
        info = SystemInfoService.getInstance(context);
        // getCMD trims the cmdName of the entry loaded here, so a configured name with leading or
        // trailing spaces is sent without them.
        commandFig = Config.getInstance().loadCommandConfig("addPrivacyAndSecurity");
    }

    @Override
    public String getCMD() {
        return commandFig.getCmdName().trim();
    }

    @Override
    public Map<String, Object> getMap() {
        // A new map is built on each call, so it reflects whatever setParameters last stored;
        // fields not yet set are put in as null.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cmd", cmd);
        map.put("deviceID", deviceId);
        map.put("grantResultTableDsList", grantResultTableDsList);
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
    public void setParameters(AddPrivacyAndSecurity paramObject, String paramObjectId) {
        // The title becomes the cmd value of the body and the summary becomes deviceID.
        cmd = paramObject.getTitle();
        deviceId = paramObject.getSummary();
        List<AddPrivacyAndSecurity.AddPrivacyAndSecurityBean> listRecord = paramObject.getRecords();
        Gson gson = new Gson();
        // The TypeToken keeps the list's element type, so Gson serializes each record as that bean
        // type. Two records give a string shaped like [{...},{...}], and an empty list gives [].
        Type type = new TypeToken<List<AddPrivacyAndSecurity.AddPrivacyAndSecurityBean>>() { }.getType();
        grantResultTableDsList = gson.toJsonTree(listRecord, type).getAsJsonArray().toString();
        if (TextUtils.isEmpty(grantResultTableDsList)) {
            Log.d("", "grantResultTableDsList null");
        }
    }
}
