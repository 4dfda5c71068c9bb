/*
 * Builds the request that submits a site check under the "commitSitePermitFile" command
 * configuration. The constructor captures the app context and loads that configuration.
 * setParameters(bean, projectId) stores the project id and then copies values from a SubmitCheck
 * bean, trimming four of them and taking the device id from GlobalStore. getMap assembles these
 * values into the parameter map, and request sends this object through a SendlerImpI under the
 * configured command name. setParameters has to run before getMap, or most map values are null.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.entity.SubmitCheck;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SubmitCheckReqCommand extends RequestCommand
{
    
    private String deviceID;
    
    private String cmdName;
    
    private String fileType;
    
    private String standard;
    
    private String stationName;
    
    private String customerNo;
    
    private String bTSName;
    
    /**
     * Starts as an empty bean; setParameters replaces it, and the trimming helpers read from
     * whichever bean it holds at the time.
     */
    private SubmitCheck exeParsenBean = new SubmitCheck();
    
    private CommandConfig commandFig = null;
    
    private SystemInfoService info = null;
    
    private String fileName;
    
    private Context context = null;
    
    /**
     * Defaults to an empty string, so the map carries "" rather than null when only the
     * single-argument setParameters is used.
     */
    private String projectId = "";
    
    private String areaCode;
    private String ownerAccount;
    private String repCode;
    private String areaName;
    
    private String represent;
    private String stationOwner;
    private String stationAddress;
    private String custermName;
    private String preserver;
    
    /**
     * Does nothing; values arrive only through the SubmitCheck overloads.
     */
    @Override
    public void setParameters()
    {
        
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    @Override
    public String getCMD()
    {
        // Reads the name from the configuration loaded in the constructor, so it is available
        // before setParameters, unlike cmdName.
        return commandFig.getCmdName().trim();
    }
    
    @Override
    public Map<String, Object> getMap()
    {
        // A new map is built on every call. The "siteName" key carries the bean's site name, and
        // fields never set go in as null values, which HashMap accepts.
        Map<String, Object> myPara = new HashMap<String, Object>();
        myPara.put("cmd", cmdName);
        
        myPara.put("siteName", bTSName);
        myPara.put("deviceId", deviceID);
        myPara.put("projectId", projectId);
        myPara.put("standard", standard);
        myPara.put("stationName", stationName);
        
        myPara.put("customerNo", customerNo);
         
        myPara.put("areaName", areaName);
        myPara.put("represent", represent);
        myPara.put("stationOwner", stationOwner);
        myPara.put("stationAddress", stationAddress);
        myPara.put("custermName", custermName);
        myPara.put("preserver", preserver);
        
        myPara.put("areaCode", areaCode);
        myPara.put("ownerAccount", ownerAccount);
        myPara.put("repCode", repCode);
        return myPara;
    }
    
    public SubmitCheckReqCommand()
    {
        context = AppContext.getInstance().getContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig("commitSitePermitFile");
    }
    
    private void setCMD()
    {
        cmdName = commandFig.getCmdName().trim();
    }
    
    private void setDevices()
    {
        deviceID = GlobalStore.getDeviceId();
    }
    
    private void setFileStandard()
    {
        standard = exeParsenBean.getStandard().trim();
    }
    
    @Override
    public ReturnInfo request()
    {
        SendlerImpI sendler = new SendlerImpI(context);
        return sendler.send(this, getCMD());
    }
    
    /**
     * The bean is stored first because the set helpers below read it. Standard, station name, site
     * name and customer number are trimmed, so each must be non-null or a NullPointerException is
     * thrown. The nine fields copied afterwards are taken untrimmed and may be null.
     */
    public void setParameters(SubmitCheck bean)
    {
        exeParsenBean = bean;
        setDevices();
        setBTSName();
        setCMD();
        setFileStandard();
        setStationName();
        setCustomerNo();
        
        this.areaCode = bean.getAreaCode();
        this.ownerAccount = bean.getOwnerAccount();
        this.repCode = bean.getRepCode();
        this.areaName = bean.getAreaName();
        this.represent = bean.getRepresent();
        this.stationOwner = bean.getStationOwner();
        this.stationAddress = bean.getStationAddress();
        this.custermName = bean.getCustermName();
        this.preserver = bean.getPreserver();
    }
    
    /**
     * Like the other public set helpers, this reads exeParsenBean, so calling it before
     * setParameters reads the initial empty bean.
     */
    public void setStationName()
    {
        stationName = exeParsenBean.getStationName().trim();
    }
    
    public void setBTSName()
    {
        bTSName = exeParsenBean.getSiteName().trim();
    }
    
    public void setCustomerNo()
    {
        customerNo = exeParsenBean.getCustomerNo().trim();
    }
    
    @Override
    public void setParameters(SubmitCheck bean, String projectId)
    {
        // Assigned before delegating, since the single-argument overload does not touch projectId.
        this.projectId = projectId;
        setParameters(bean);
    }
}
