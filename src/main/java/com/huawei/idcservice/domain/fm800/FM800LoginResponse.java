/*
 * Holds the user details read from an HTML login result page. A caller builds it with the page
 * body and then calls parse(), which first resets every field except message to empty or -1
 * defaults and then scans the page's script lines. An alert line becomes the message, while a
 * self.name line yields a quoted, pipe-separated record that setValue unpacks by position into the
 * fields. The setters let other code fill or override the same fields directly.
 */
package com.huawei.idcservice.domain.fm800;

import androidx.annotation.NonNull;

import com.huawei.idcservice.domain.HtmlEntry;
import com.huawei.idcservice.util.KeyValuePair;
import com.huawei.idcservice.util.Regex;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.List;
import java.util.regex.Matcher;

public class FM800LoginResponse extends HtmlEntry {

    private int loginFailedCount;

    private String lastLoginFailedIp;

    private String lastLoginFailedTime;

    private String lastLoginInfo;

    /**
     * Parsed with Byte.parseByte, so only -128 to 127 fit; reset() sets 0, while a record too
     * short to hold this part gives -1.
     */
    private byte loginInfoFlag;

    private String lastLoginSucceedIp;

    private String lastLoginSucceedTime;

    /**
     * True only when the fifth part of the record is exactly "0"; a missing part counts as "1",
     * which gives false.
     */
    private boolean isLoginSucceed;

    private int pwdExponentDays;

    private int pwdExponentHours;

    private String userId;

    private String userName;

    private int userPasswordType;

    private int userState;

    /**
     * Left untouched by reset(), so it keeps any earlier value when parse() finds no alert line.
     */
    private String message;

    /**
     * Never filled by parse(); reset() sets it to null, so it is only non-null after setToken.
     */
    private KeyValuePair<String, String> token;

    /**
     * Only stores the body in the parent; until parse() runs, every field keeps its Java default
     * (0, false or null), not the -1 and empty values that reset() uses.
     */
    public FM800LoginResponse(String body) {
        super(body);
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

    public String getMessage() {
        return message;
    }

    public int getPwdExponentDays() {
        return pwdExponentDays;
    }

    public int getPwdExponentHours() {
        return pwdExponentHours;
    }

    public KeyValuePair<String, String> getToken() {
        return token;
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

    /**
     * Sets the values that stand for "not present": empty strings, -1 numbers, a 0 flag and a null
     * token. setValue then only overwrites what the record holds, and a failed integer parse
     * leaves -1.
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
        token = null;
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

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPwdExponentDays(int pwdExponentDays) {
        this.pwdExponentDays = pwdExponentDays;
    }

    public void setPwdExponentHours(int pwdExponentHours) {
        this.pwdExponentHours = pwdExponentHours;
    }

    public void setToken(KeyValuePair<String, String> token) {
        this.token = token;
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

    @NonNull
    @Override
    public String toString() {
        // Leaves out message.
        return "FM800LoginResponse{" +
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
                ", token=" + token +
                '}';
    }

    /**
     * 解析登录结果页面中的用户信息
     *
     * @return 解析后的当前用户实体类对象
     */
    @Override
    public FM800LoginResponse parse() {
        // Resetting first means a second parse() on the same object does not mix in values from
        // the first.
        reset();
        // When checkHtml() is false nothing is scanned and the reset defaults are returned.
        if (checkHtml()) {
            List<String> scriptList = getJavaScriptLines(getScript());
            String line = null;
            // The scan stops at whichever comes first: an alert line, or a self.name line with a
            // quoted match. A self.name line without a match is skipped and the scan goes on.
            for (String scriptLine : scriptList) {
                if (scriptLine.startsWith("alert")) {
                    // Strips parentheses, double quotes, the full-width full stop and the word
                    // alert, so alert("Wrong password。") becomes Wrong password; any other
                    // character, such as a trailing semicolon, stays.
                    String message = scriptLine.replace("(", "")
                            .replace(")", "")
                            .replace("\"", "")
                            .replace("。", "")
                            .replace("alert", "");
                    setMessage(message);
                    // Breaking here leaves line null, so an alert before any self.name line means
                    // no user fields are set.
                    break;
                }
                if (!scriptLine.startsWith("self.name")) {
                    continue;
                }
                Matcher matcher = Regex.QUOTED_STRING.matcher(scriptLine);

                if (matcher.find()) {
                    // Removes the first two double-quote characters of the match, turning "a|b"
                    // into a|b.
                    line = matcher.group().replaceFirst("\"", "").replaceFirst("\"", "");
                    break;
                }
            }
            // An empty quoted value is treated like no value and skips setValue.
            if (line != null && (line.length() != 0)) {
                setValue(line);
            }
        }
        return this;
    }

    /**
     * Splits the record on '|' and maps the parts by position: 0 userId, 1 userName, 2
     * userPasswordType, 3 userState, 4 success flag, 5 loginInfoFlag, 6 and 7 last success time
     * and IP, 8 and 9 last failure time and IP, 10 loginFailedCount, 11 pwdExponentDays, 12
     * pwdExponentHours. For u1|admin|0|1|0|2|t1|ip1 (8 parts) it sets success to true and the flag
     * to 2, and leaves the failure strings empty and the last three numbers at -1.
     */
    private void setValue(String tokenValue) {
        String[] attributes = split(tokenValue, "\\|");
        // A null result from split leaves every field at its reset value.
        if (attributes == null) {
            return;
        }
        int length = attributes.length;
        // Each missing position falls back to the same value reset() gives, except loginInfoFlag,
        // which falls back to -1 rather than 0.
        userId = length > 0 ? attributes[0] : "";
        userName = length > 1 ? attributes[1] : "";
        try {
            // A non-numeric part throws, is logged, and leaves the field at -1 from reset(); the
            // same holds for the other integer parts below.
            userPasswordType = Integer.parseInt(length > 2 ? attributes[2] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse userPasswordType e: " + e.getMessage());
        }
        try {
            userState = Integer.parseInt(length > 3 ? attributes[3] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse userState e: " + e.getMessage());
        }
        try {
            isLoginSucceed = "0".equals(length > 4 ? attributes[4] : "1");
        } catch (Exception e) {
            Log.d("", "parse() parse isLoginSucceed e: " + e.getMessage());
        }
        try {
            // A number outside -128 to 127 also throws NumberFormatException and leaves the flag
            // at 0.
            loginInfoFlag = Byte.parseByte(length > 5 ? attributes[5] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse loginInfoFlag e: " + e.getMessage());
        }
        // Time and IP parts are kept as raw strings with no format check.
        lastLoginSucceedTime = length > 6 ? attributes[6] : "";
        lastLoginSucceedIp = length > 7 ? attributes[7] : "";
        lastLoginFailedTime = length > 8 ? attributes[8] : "";
        lastLoginFailedIp = length > 9 ? attributes[9] : "";
        try {
            loginFailedCount = Integer.parseInt(length > 10 ? attributes[10] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse loginFailedCount e: " + e.getMessage());
        }
        try {
            pwdExponentDays = Integer.parseInt(length > 11 ? attributes[11] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse pwdExponentDays e: " + e.getMessage());
        }
        try {
            pwdExponentHours = Integer.parseInt(length > 12 ? attributes[12] : "-1");
        } catch (NumberFormatException e) {
            Log.d("", "parse() parse pwdExponentHours e: " + e.getMessage());
        }
    }
}
