/*
 * Holds the login state of an ECC user: credentials, verification code, password-update and expiry
 * flags, permission, the panel to show, and details of the last successful and failed logins. Most
 * fields are strings stored as given; only setShowLoginResult interprets its input. The user name
 * is accessed through fillusN and pullusN rather than get/set names.
 */
package com.huawei.idcservice.domain.ecc800;

/**
 * <P>
 * ECC用户类
 * </p>
 * 
 */
public class ECCUserInfo
{
    // 用户ID
    private String userId;

    // 用户名称
    private String userName;

    // 密码
    private StringBuffer password;
    
    // 验证码
    private String vCode;
    
    // 是否更新密码
    private String isUpdatePwd;
    
    // 是否超时
    private String isOverTime = "0";
    
    // 用户权限
    private String userPermission;
    
    // 显示哪种信息面板
    private String showWichInfo = "3";
    
    // 是否显示登录结果（"0"时显示）
    private boolean isShowLoginResult = false;
    
    // 上一次登录失败的时间
    private String lastFailTime = "";
    
    // 密码将要超时的天数
    private String overTimeDay = "";
    
    // 密码将要超时的小时数
    private String overTimeHour = "";
    
    // 上一次登录失败的IP
    private String lastFailureIP = "";
    
    // 上一次登录成功的时间
    private String lastSuccessTime = "";
    
    // 上一次登录成功的IP
    private String lastSuccessIP = "";

    // 语言类型
    private String language;

    /**
     * Sets the user name, which pullusN reads back.
     */
    public void fillusN(String name)
    {
        userName = name;
    }

    /**
     * Returns "0" until setIsOverTime is called.
     */
    public String getIsOverTime()
    {
        return isOverTime;
    }

    /**
     * Null until setIsUpdatePwd is called; unlike most fields here it has no default.
     */
    public String getIsUpdatePwd()
    {
        return isUpdatePwd;
    }

    /**
     * Null until setLanguage is called.
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * The last-login IP and time getters return "" rather than null until set.
     */
    public String getLastFailIP()
    {
        return lastFailureIP;
    }

    public String getLastFailNum()
    {
        return lastFailTime;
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

    /**
     * Returns "3" until setShowWichInfo is called.
     */
    public String getShowWichInfo()
    {
        return showWichInfo;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getUserPermission()
    {
        return userPermission;
    }

    public String getVcode()
    {
        return vCode;
    }

    /**
     * Returns the password buffer itself, so changes the caller makes, such as clearing it, affect
     * this object.
     */
    public StringBuffer getpString()
    {
        return password;
    }

    public boolean isShowLoginResult()
    {
        return isShowLoginResult;
    }
    public String pullusN()
    {
        return userName;
    }

    public void setIsOverTime(String isOverTime)
    {
        this.isOverTime = isOverTime;
    }

    public void setIsUpdatePwd(String isUpdate)
    {
        this.isUpdatePwd = isUpdate;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setLastFailIP(String ip)
    {
        this.lastFailureIP = ip;
    }

    public void setLastFailNum(String time)
    {
        this.lastFailTime = time;
    }

    public void setLastFailTime(String time)
    {
        this.lastFailTime = time;
    }

    public void setLastSuccessIP(String ip)
    {
        this.lastSuccessIP = ip;
    }

    public void setLastSuccessTime(String time)
    {
        this.lastSuccessTime = time;
    }

    public void setOverTimeDay(String time)
    {
        this.overTimeDay = time;
    }

    public void setOverTimeHour(String time)
    {
        this.overTimeHour = time;
    }
    
    /**
     * Only the exact string "0" turns the flag on; "1", null or "" all leave it false. For
     * example, setShowLoginResult("0") makes isShowLoginResult() return true.
     */
    public void setShowLoginResult(String isShowResult)
    {
        if ("0".equals(isShowResult))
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

    public void setUserId(String id)
    {
        this.userId = id;
    }

    public void setUserPermission(String userPermission)
    {
        this.userPermission = userPermission;
    }

    public void setVcode(String vcode)
    {
        this.vCode = vcode;
    }

    /**
     * Keeps the caller's StringBuffer rather than a copy, so the caller and this object share the
     * same password characters.
     */
    public void setpString(StringBuffer p)
    {
        this.password = p;
    }
}
