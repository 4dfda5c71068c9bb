/*
 * Builds an "UpdateStation" request for a site. setParameters keeps the CreateSiteInfo reference
 * and the project id. getMap reads the device id, site name and item id from that object on each
 * call, and request sends through a SendlerImpI built on the current app context. setParameters
 * must precede getMap, which dereferences createSiteInfo.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateStationReqCommand extends RequestCommand {
    
    @Override
    public void setParameters(CreateSiteInfo createSiteInfo, String projectId) {

        // Keeps the reference rather than a copy, so later changes to this object show up in
        // getMap.
        this.createSiteInfo = createSiteInfo;
        this.projectId = projectId;
    }
    
    @Override
    public File getFile() {
       return null;
    }
    
    @Override
    public String getCMD() {
        // A fixed name, with no configuration lookup.
        return "UpdateStation";
    }
    
    @Override
    public Map<String, Object> getMap() {     
        Map<String, Object> myPara = new HashMap<String, Object>();
        // The command key here is the uppercase "CMD".
        myPara.put("CMD", getCMD());
        myPara.put("deviceID", createSiteInfo.getDeviceId());
        myPara.put("projectId", projectId);
        myPara.put("stationName", createSiteInfo.getSiteName());
        // A new site has no item id yet (AddStation returned no task); it is sent empty.
        myPara.put("itemId", createSiteInfo.getItemId() == null ? "" : createSiteInfo.getItemId());
        return myPara;
    }
    
    @Override
    public ReturnInfo request() {   
        Context context = AppContext.getInstance().getContext();
        SendlerImpI sendler = new SendlerImpI(context);
        return sendler.send(this, getCMD());
    }
    
}
