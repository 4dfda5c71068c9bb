/*
 * Holds one user's login state as strings: id, permission, token, language, verification code and
 * the last success and failure records. Every member is a plain getter or setter except
 * setShowLoginResult, which maps a text flag to a boolean. Several fields start with fixed
 * defaults, so their getters return those values rather than null until set; the other string
 * fields start as null.
 */
package com.huawei.idcservice.domain.ups5000;

public class UPSUserInfo
{
    /**
     * The getter hands back the same buffer that was stored, so changes made through either
     * reference are seen by both.
     */
    private StringBuffer pString;
    private String ussrId;
    private String ussrPermission;
    private String webToken;
    private String language;
    private String vcode;
    private String isUpdatePwd;
    /**
     * Starts as "0", so getIsOverTime returns "0" until a caller sets it.
     */
    private String isOverTime = "0";
    private String usN;
    /**
     * Starts false, so isShowLoginResult reports false until setShowLoginResult receives "0".
     */
    private boolean isShowLoginResult = false;
    //用户登录成功后跳转到哪个界面
    private String showWichInfo = "3";
    
    //登录成功上次登录时间
    private String lastSuccessTime = "";
    //登录成功上次登录ip
    private String lastSuccessIP = "";
    
    //上次登录不成功的时间
    private String lastFailTime = "";
    //上次登录不成功的ip
    private String lastFailIP = "";
    //连续错误次数
    private String lastFailNum = "";
    
    //账号过期的天数
    private String overTimeDay = "";
    //账号过期的小时数
    private String overTimeHour = "";
    
    public String getIsOverTime()
    {
        return isOverTime;
    }
    
    public String getIsUpdatePwd()
    {
        return isUpdatePwd;
    }
    
    public String getLanguage()
    {
        return language;
    }
    
    public String getLastFailIP()
    {
        return lastFailIP;
    }
    
    public String getLastFailNum()
    {
        return lastFailNum;
    }
    
    public String getLastFailTime()
    {
        return lastFailTime;
    }
    
    public String getLastSuccessIP()
    {
        return lastSuccessIP;
    }
    
    public String getLastSuccessTime()
    {
        return lastSuccessTime;
    }
    
    public String getOverTimeDay()
    {
        return overTimeDay;
    }
    
    public String getOverTimeHour()
    {
        return overTimeHour;
    }
    
    public String getShowWichInfo()
    {
        return showWichInfo;
    }
    
    /**
     * Reads the field named ussrId, which setUserId also writes.
     */
    public String getUserId()
    {
        return ussrId;
    }
    
    public String getUserPermission()
    {
        return ussrPermission;
    }
    
    public String getVcode()
    {
        return vcode;
    }
    
    public String getWebToken()
    {
        return webToken;
    }
    
    public StringBuffer getpString()
    {
        return pString;
    }
    
    public String getusN()
    {
        return usN;
    }
    
    public boolean isShowLoginResult()
    {
        return isShowLoginResult;
    }
    
    public void setIsOverTime(String isOverTime)
    {
        this.isOverTime = isOverTime;
    }
    
    public void setIsUpdatePwd(String isUpdatePwd)
    {
        this.isUpdatePwd = isUpdatePwd;
    }
    
    public void setLanguage(String language)
    {
        this.language = language;
    }
    
    public void setLastFailIP(String lastFailIP)
    {
        this.lastFailIP = lastFailIP;
    }
    
    public void setLastFailNum(String lastFailNum)
    {
        this.lastFailNum = lastFailNum;
    }
    
    public void setLastFailTime(String lastFailTime)
    {
        this.lastFailTime = lastFailTime;
    }
    
    public void setLastSuccessIP(String lastSuccessIP)
    {
        this.lastSuccessIP = lastSuccessIP;
    }
    
    public void setLastSuccessTime(String lastSuccessTime)
    {
        this.lastSuccessTime = lastSuccessTime;
    }
    
    public void setOverTimeDay(String overTimeDay)
    {
        this.overTimeDay = overTimeDay;
    }
    
    public void setOverTimeHour(String overTimeHour)
    {
        this.overTimeHour = overTimeHour;
    }
    
    /**
     * Only the exact string "0" yields true; null, "1" or any other value yields false. For
     * example, "0" gives true and " 0" gives false.
     */
    public void setShowLoginResult(String isShowable)
    {
        if ("0".equals(isShowable))
        {
            isShowLoginResult = true;
        }
        else
        {
            isShowLoginResult = false;
        }
    }
    
    public void setShowWichInfo(String showWichInfo)
    {
        this.showWichInfo = showWichInfo;
    }
    
    public void setUserId(String ussrId)
    {
        this.ussrId = ussrId;
    }
    
    public void setUserPermission(String ussrPermission)
    {
        this.ussrPermission = ussrPermission;
    }
    
    public void setVcode(String vcode)
    {
        this.vcode = vcode;
    }
    
    public void setWebToken(String webToken)
    {
        this.webToken = webToken;
    }
    
    /**
     * Stores the reference itself, not a copy.
     */
    public void setpString(StringBuffer pString)
    {
        this.pString = pString;
    }
    
    public void setusN(String usN)
    {
        this.usN = usN;
    }
    
}
