/*
 * Reads a login reply page into user and login-history fields. parse first resets every field
 * except errorMsg to empty strings, -1, 0 or false. When checkHtml passes, it scans the script
 * lines from getJavaScriptLines: an alert line sets errorMsg, and the first quoted string on a
 * "self.name" line goes to setValue. setValue splits that string on '|' and assigns the parts by
 * position, so field order in the reply decides every value. parse must run before the getters are
 * read, because the constructor only passes the page to the superclass.
 */
package com.huawei.idcservice.domain.ups5000;

import com.huawei.idcservice.domain.HtmlEntry;
import com.huawei.idcservice.util.Regex;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Function: 登录返回的登录信息
 */

public class UPSLoginResponse extends HtmlEntry {

    private String userId;                // 用户编号
    private String userName;              // 用户名称
    private int userPasswordType;         // 用户密码类型
    private int userState;                // 用户状态
    private boolean isLoginSucceed;       // 是否登录成功的标志,0=登录成功
    /**
     * Cleared by reset and set only through setLastLoginInfo; setValue never fills it.
     */
    private String lastLoginInfo;
    private byte loginInfoFlag;           // 当前用户登录标识
    private String lastLoginSucceedTime;  // 上次成功登录的时间
    private String lastLoginSucceedIp;    // 上次成功登录的IP
    private String lastLoginFailedTime;   // 上次登录失败的时间
    private String lastLoginFailedIp;     // 上次登录失败的IP
    private int loginFailedCount;         // 上次登录失败的次数
    /**
     * Taken from positions 11 and 12 of the reply; each is -1 when missing or not a number.
     */
    private int pwdExponentDays;
    private int pwdExponentHours;
    /**
     * Not cleared by reset, so a message from an earlier parse on the same object stays until
     * another alert line replaces it.
     */
    private String errorMsg;

    public UPSLoginResponse(String html) {
        super(html);
    }

    /**
     * Sets the defaults that remain when the reply lacks a field or parse stops early: strings
     * empty, numbers -1, loginInfoFlag 0 and isLoginSucceed false.
     */
    private void reset() {
        userId = "";
        userName = "";
        userPasswordType = -1;
        userState = -1;
        isLoginSucceed = false;
        lastLoginInfo = "";
        loginInfoFlag = 0;
        lastLoginSucceedTime = "";
        lastLoginSucceedIp = "";
        lastLoginFailedTime = "";
        lastLoginFailedIp = "";
        loginFailedCount = -1;
        pwdExponentDays = -1;
        pwdExponentHours = -1;
    }

    /**
     * 解析服务器返回的登录信息字符串
     *
     * @param parameterList 要解析的字符串
     */
    private void setValue(String parameterList) {
        // A null result from split leaves all reset defaults in place.
        String[] mLoginList = split(parameterList, "\\|");
        if (mLoginList == null) {
            return;
        }

        // Each position is read only when the array reaches it. For example, "7|admin|0|1|0" gives
        // userId "7", userName "admin", userPasswordType 0, userState 1, isLoginSucceed true,
        // loginInfoFlag -1, and -1 or "" for every later field.
        int length = mLoginList.length;

        userId = length > 0 ? mLoginList[0] : "";
        userName = length > 1 ? mLoginList[1] : "";

        // A non-numeric part is logged, and the field keeps its reset value of -1.
        try {
            userPasswordType = Integer.parseInt(length > 2 ? mLoginList[2] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse userPasswordType e: " + e.getMessage());
        }

        try {
            userState = Integer.parseInt(length > 3 ? mLoginList[3] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse userState e: " + e.getMessage());
        }
        String success = "0";
        try {
            // Login counts as successful only when position 4 is exactly "0"; a missing part is
            // compared as "1" and so gives false.
            isLoginSucceed = success.equals(length > 4 ? mLoginList[4] : "1");
        } catch (Exception e) {
            Log.d("", "parse() parse isLoginSucceed e: " + e.getMessage());
        }

        try {
            // Byte.parseByte rejects values outside -128..127, so such a value is logged and the
            // flag keeps its reset value of 0. A missing part parses as -1.
            loginInfoFlag = Byte.parseByte(length > 5 ? mLoginList[5] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse loginInfoFlag e: " + e.getMessage());
        }

        lastLoginSucceedTime = length > 6 ? mLoginList[6] : "";
        lastLoginSucceedIp = length > 7 ? mLoginList[7] : "";
        lastLoginFailedTime = length > 8 ? mLoginList[8] : "";
        lastLoginFailedIp = length > 9 ? mLoginList[9] : "";

        try {
            loginFailedCount = Integer.parseInt(length > 10 ? mLoginList[10] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse loginFailedCount e: " + e.getMessage());
        }

        try {
            pwdExponentDays = Integer.parseInt(length > 11 ? mLoginList[11] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse pwdExponentDays e: " + e.getMessage());
        }

        try {
            pwdExponentHours = Integer.parseInt(length > 12 ? mLoginList[12] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse pwdExponentHours e: " + e.getMessage());
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getLastLoginFailedIp() {
        return lastLoginFailedIp;
    }

    public String getLastLoginFailedTime() {
        return lastLoginFailedTime;
    }

    public String getLastLoginInfo() {
        return lastLoginInfo;
    }

    public String getLastLoginSucceedIp() {
        return lastLoginSucceedIp;
    }

    public String getLastLoginSucceedTime() {
        return lastLoginSucceedTime;
    }

    public int getLoginFailedCount() {
        return loginFailedCount;
    }

    public byte getLoginInfoFlag() {
        return loginInfoFlag;
    }

    public int getPwdExponentDays() {
        return pwdExponentDays;
    }

    public int getPwdExponentHours() {
        return pwdExponentHours;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserPasswordType() {
        return userPasswordType;
    }

    public int getUserState() {
        return userState;
    }

    public boolean isLoginSucceed() {
        return isLoginSucceed;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLastLoginFailedIp(String lastLoginFailedIp) {
        this.lastLoginFailedIp = lastLoginFailedIp;
    }

    public void setLastLoginFailedTime(String lastLoginFailedTime) {
        this.lastLoginFailedTime = lastLoginFailedTime;
    }

    public void setLastLoginInfo(String lastLoginInfo) {
        this.lastLoginInfo = lastLoginInfo;
    }

    public void setLastLoginSucceedIp(String lastLoginSucceedIp) {
        this.lastLoginSucceedIp = lastLoginSucceedIp;
    }

    public void setLastLoginSucceedTime(String lastLoginSucceedTime) {
        this.lastLoginSucceedTime = lastLoginSucceedTime;
    }

    public void setLoginFailedCount(int loginFailedCount) {
        this.loginFailedCount = loginFailedCount;
    }

    public void setLoginInfoFlag(byte loginInfoFlag) {
        this.loginInfoFlag = loginInfoFlag;
    }

    public void setLoginSucceed(boolean loginSucceed) {
        isLoginSucceed = loginSucceed;
    }

    public void setPwdExponentDays(int pwdExponentDays) {
        this.pwdExponentDays = pwdExponentDays;
    }

    public void setPwdExponentHours(int pwdExponentHours) {
        this.pwdExponentHours = pwdExponentHours;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPasswordType(int userPasswordType) {
        this.userPasswordType = userPasswordType;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    @Override
    public String toString() {
        // errorMsg is not included in this text.
        return "UPSLoginResponse{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userPasswordType=" + userPasswordType +
                ", userState=" + userState +
                ", isLoginSucceed=" + isLoginSucceed +
                ", lastLoginInfo='" + lastLoginInfo + '\'' +
                ", loginInfoFlag=" + loginInfoFlag +
                ", lastLoginSucceedTime='" + lastLoginSucceedTime + '\'' +
                ", lastLoginSucceedIp='" + lastLoginSucceedIp + '\'' +
                ", lastLoginFailedTime='" + lastLoginFailedTime + '\'' +
                ", lastLoginFailedIp='" + lastLoginFailedIp + '\'' +
                ", loginFailedCount=" + loginFailedCount +
                ", pwdExponentDays=" + pwdExponentDays +
                ", pwdExponentHours=" + pwdExponentHours +
                '}';
    }

    /**
     * Every path returns this object, so a call can be chained even when the page fails checkHtml
     * or holds no login string.
     */
    @Override
    public UPSLoginResponse parse() {
        reset();
        if (!checkHtml()) {
            return this;
        }
        List<String> dataList = getJavaScriptLines(super.html);
        String logonList = null;
        Matcher matcher;
        for (String dataLine : dataList) {
            // An alert line gives errorMsg. Otherwise only lines starting with "self.name" are
            // examined, and the loop stops at the first one that contains a quoted string.
            if (dataLine.startsWith("alert") && dataLine.contains("(") && dataLine.contains(")")) {
                errorMsg = dataLine.replace("alert", "").replace("(", "").replace(")", "");
            }
            if (!dataLine.startsWith("self.name")) {
                continue;
            }
            matcher = Regex.QUOTED_STRING.matcher(dataLine);
            if (!matcher.find()) {
                continue;
            }
            // 去掉匹配结果两端的引号
            logonList = matcher.group().replaceFirst("\"", "").replaceFirst("\"", "");
            break;
        }
        // An absent or empty login string leaves only the reset defaults.
        if(logonList == null || logonList.length() == 0){
            return this;
        }
        setValue(logonList);
        return this;
    }

}
