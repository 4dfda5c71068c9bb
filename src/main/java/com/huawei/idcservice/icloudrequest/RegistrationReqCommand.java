/*
 * Builds the terminal registration request. The constructor loads the command config, and each
 * setParameters overload then sets the stored device ID, the command name and today's GMT date.
 * The two-argument form also unpacks eight underscore-separated user fields from one string.
 * getMap flattens everything into the fields that request() sends through SendlerImpI, and it
 * repeats the three certificate values under extra keys with their label prefixes removed.
 */
package com.huawei.idcservice.icloudrequest;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.idcservice.command.RequestCommand;
import com.huawei.idcservice.configfile.Config;
import com.huawei.idcservice.domain.CommandConfig;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.ReturnInfo;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.sendler.SendlerImpI;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class RegistrationReqCommand extends RequestCommand
{
    
    private String userName;
    
    private String telNumber;
    
    private String subContractor;
    
    private String subContractorCompany;
    
    private String userAccount;
    
    private String deviceID;
    
    private String cmdName;
    
    private String projectId;
    
    /**
     * Date sent as TerminalDate in yyyy-MM-dd form; every setParameters overload overwrites it, so
     * a value from setTerminalDate survives only if set afterward.
     */
    private String terminalDate;
    
    private CommandConfig commandFig = null;
    
    private Context context = null;
    
    SystemInfoService info = null;
    
    private String terminalName;
    
    private String electricianCertificateNo;
    
    private String certificationExpiration;
    
    private String electricianExpiration;
    
    @Override
    public String getCMD()
    {
        return cmdName;
    }
    
    /**
     * 终端注册请求
     */
    public RegistrationReqCommand()
    {
        context = AppContext.getInstance().getContext();
        info = SystemInfoService.getInstance(context);
        commandFig = Config.getInstance().loadCommandConfig("RegisterTerminal");
    }
    
    /**
     * 
     * @Description: 获取命令名
     *
     */
    private void setCMD()
    {
        // Needs commandFig from the constructor; the trimmed name is used both as the Cmd field
        // and as the name passed to the sender.
        cmdName = commandFig.getCmdName().trim();
    }
    
    /**
     * 
     * @Description: 获取当前日期
     *
     */
    private void setDerminalDate()
    {
        // 日期格式（不含时分秒）使用GMT-0时区
        TimeZone timeZone = TimeZone.getTimeZone("GMT-0");
        // A formatter is created on each call and pinned to GMT, so the date is the UTC day: at
        // 01:00 local time in UTC+8 it is still 17:00 the previous day in UTC, and that earlier
        // date is sent.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(timeZone);
        terminalDate = dateFormat.format(new Date());
    }
    
    /**
     * 
     * @Description: 程序唯一标识
     *
     */
    private void setDeviceID()
    {
        // The device ID always comes from the global store, never from an argument.
        deviceID = GlobalStore.getStoredDeviceId();
    }
    
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map<String, Object> getMap()
    {
        Map map = new HashMap();
        map.put("Cmd", cmdName);
        map.put("DeviceID", deviceID);
        map.put("ProjectId", projectId);
        map.put("TerminalName", terminalName);
        map.put("userName", userName);
        map.put("phoneno", telNumber);
        map.put("subContractor", subContractor);
        map.put("subContractorCompany", subContractorCompany);
        map.put("userAccount", userAccount);
        map.put("TerminalDate", terminalDate);
        // remark joins the three certificate strings with underscores; unset fields become the
        // text null, giving null_null_null when the terminal string was not unpacked.
        map.put("remark", electricianCertificateNo + "_"
            + certificationExpiration + "_" + electricianExpiration);
        
        // employeeId carries the same value as userAccount.
        map.put("employeeId", userAccount);
        
        // The optional keys below are added only when their source is non-empty, each with its
        // label prefix removed, so '<label>: 12345' is sent as '12345'.
        if (!TextUtils.isEmpty(certificationExpiration))
        {
            map.put("empValidity", certificationExpiration.replace(
                "华为证书有效截止日期: ", ""));
        }
        
        if (!TextUtils.isEmpty(electricianCertificateNo))
        {
            map.put("electricianId", electricianCertificateNo.replace(
                "电工证证书编号: ", ""));
        }
        
        if (!TextUtils.isEmpty(electricianExpiration))
        {
            map.put("elecValidity", electricianExpiration.replace(
                "电工证有效截止日期: ", ""));
        }
        
        return map;
    }
    
    public String getTerminalDate()
    {
        return terminalDate;
    }
    
    @Override
    public ReturnInfo request()
    {
        return new SendlerImpI(context).send(this, getCMD());
    }
    
    @Override
    public void setParameters()
    {
        // Sets no project ID and no user fields; they keep whatever earlier calls stored.
        setDeviceID();
        setCMD();
        setDerminalDate();
    }
    
    public void setProjectID(String projectId)
    {
        this.projectId = projectId;
    }
    
    /**
     * @param terminalDate 要设置的 terminalDate。
     */
    public void setTerminalDate(String terminalDate)
    {
        this.terminalDate = terminalDate;
    }
    
    @Override
    public File getFile()
    {
        return null;
    }
    
    @Override
    public void setParameters(String projectId)
    {
        // Unlike the two-argument form, this leaves all user and certificate fields untouched.
        setDeviceID();
        setDerminalDate();
        setCMD();
        this.setProjectID(projectId);
        
    }
    
    @Override
    public void setParameters(String terminalName, String projectId)
    {
        // Unpacks only when the split gives exactly eight parts; 'a_b_c_d_e_f_g_h' sets userName a
        // and terminalName 'a_b', while a field that itself contains an underscore changes the
        // count and skips the whole unpack.
        String[] terminnalNameParam = terminalName.split("_");
        if (terminnalNameParam.length == 8)
        {
            this.userName = terminnalNameParam[0];
            this.telNumber = terminnalNameParam[1];
            this.subContractor = terminnalNameParam[2];
            this.subContractorCompany = terminnalNameParam[3];
            this.userAccount = terminnalNameParam[4];
            // terminalName is rebuilt from the first two parts only, the user name and phone
            // number.
            this.terminalName = terminnalNameParam[0] + "_"
                + terminnalNameParam[1];
            // 电工证书编号: xxxx_证书有效截止日期: xxxx_电工证有效截止日期: xxxx
            this.electricianCertificateNo = terminnalNameParam[5];
            this.certificationExpiration = terminnalNameParam[6];
            this.electricianExpiration = terminnalNameParam[7];
            
        }
        // These steps run even when the unpack was skipped, so project, device ID, command and
        // date are always set.
        this.projectId = projectId;
        setDeviceID();
        setCMD();
        setDerminalDate();
        
    }
    
}
