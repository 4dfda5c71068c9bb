/*
 * Holds the display language and the logged-in user name as static values shared by the whole
 * process; each getter returns null until its setter has been called.
 */
package com.huawei.networkenergy.appplatform.logical.common.config;

/**
 * 通用配置类
 * 存放APP侧运行期间读取的公共配置值
 */
public class PublicConfig {
    enum STORAGE_TYPE{
        NO_STORAGE,
        GENERAL_STORAGE,
        SECURE_STORAGE,
    }

    // 语言
    private static String language;
    // 当前登录的用户名
    private static String userName;

    public static String getLanguage() {
        return language;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setLanguage(String language) {
        PublicConfig.language = language;
    }

    public static void setUserName(String userName) {
        PublicConfig.userName = userName;
    }
}
