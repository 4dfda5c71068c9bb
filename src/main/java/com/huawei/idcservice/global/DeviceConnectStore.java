package com.huawei.idcservice.global;

/**
 * All state is static, so the whole process shares one connection configuration. Values last until
 * they are overwritten or the process ends.
 */
public class DeviceConnectStore
{
    private static String address = "";

    /**
     * Direct and UPS ports both default to 443. setPort and setUpsPort store any int without
     * checking its range.
     */
    private static int port = 443;
    private static String upsAddress = "";

    private static String cookie = "";
    private static int upsPort = 443;
    private static String deviceHost = "";
    private static int devicePort = 0;
    private static boolean enabled = false;
    /**
     * modbusDeviceAddress starts as "1" and this class never writes it again, so
     * getModbusDeviceAddress always returns "1".
     */
    private static String modbusDeviceAddress = "1";
    private static String sessionToken = "";
    private static String tokenName = "";
    private static String token = "";

    /**
     * newUps and enabled both start false and change only through their setters.
     */
    private static boolean newUps = false;

    /**
     * serverCode and deviceId have no initializer, so their getters return null until set. The
     * other strings start as "".
     */
    private static String serverCode;
    private static String deviceId;


    public static void setEnabled(boolean value)
    {
        enabled = value;
    }

    public static int getPort()
    {
        return port;
    }

    public static void setUpsPort(int value)
    {
        upsPort = value;
    }

    public static void setSessionToken(String value)
    {
        sessionToken = value;
    }

    public static String getSessionToken()
    {
        return sessionToken;
    }

    public static String getCookie()
    {
        return cookie;
    }

    public static void setDeviceId(String value)
    {
        deviceId = value;
    }


    public static String getDeviceId()
    {
        return deviceId;
    }

    public static int getUpsPort()
    {
        return upsPort;
    }

    public static String getToken()
    {
        return token;
    }

    public static void setServerCode(String value)
    {
        serverCode = value;
    }

    public static String getServerCode()
    {
        return serverCode;
    }



    public static boolean isEnabled()
    {
        return enabled;
    }

    public static String getModbusDeviceAddress()
    {
        return modbusDeviceAddress;
    }


    public static String getAddress()
    {
        return address;
    }

    public static void setDevicePort(int value)
    {
        devicePort = value;
    }

    public static String getDeviceHost()
    {
        return deviceHost;
    }

    public static int getDevicePort()
    {
        return devicePort;
    }

    public static void setCookie(String value)
    {
        cookie = value;
    }

    public static void setUpsAddress(String value)
    {
        upsAddress = value;
    }


    public static String getUpsAddress()
    {
        return upsAddress;
    }

    public static void setToken(String value)
    {
        token = value;
    }

    public static void setTokenName(String value)
    {
        tokenName = value;
    }

    public static String getTokenName()
    {
        return tokenName;
    }

    public static void setAddress(String value)
    {
        address = value;
    }

    public static void setDeviceHost(String value)
    {
        deviceHost = value;
    }


    public static void setPort(int value)
    {
        port = value;
    }

    public static void reserveInt(int count)
    {
    }

    public static void reserveString(String value)
    {
    }

    public static void reserveStringC(String value)
    {
    }

    public static void reserveStringI(String value)
    {
    }

    /**
     * The new (https2) UPS login protocol flag is newUps: the screens that pick a protocol read
     * isNewUps, and HistorySiteActivity restores it from the site. needReconnect asks the main
     * screen to connect again. loginName, userId and the token come from the UPS login.
     */
    private static boolean needReconnect = false;
    private static String loginName = "";
    private static String userId = "";

    public static boolean isNewUps()
    {
        return newUps;
    }

    public static void setNewUps(boolean value)
    {
        newUps = value;
    }

    public static boolean isNeedReconnect()
    {
        return needReconnect;
    }

    public static void setNeedReconnect(boolean value)
    {
        needReconnect = value;
    }

    public static String getLoginName()
    {
        return loginName;
    }

    public static void setLoginName(String value)
    {
        loginName = value;
    }

    public static String getUserId()
    {
        return userId;
    }

    public static void setUserId(String value)
    {
        userId = value;
    }
}
