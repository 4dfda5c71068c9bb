/*
 * Keeps the cloud connection settings (protocol, address and port) in the private preferences file
 * sdtrpdata and reads device facts. The static getters and setters each open that file and read or
 * write one key, with an empty string as the default for an absent key. useHttps rebuilds the
 * stored url from the server address saved through SharedPreferencesUtil and then forces https on
 * port 443. init, initSystemInfo and loadSystemInfo all make sure the singleton exists before
 * calling useHttps.
 */
package com.huawei.idcservice.icloudentity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.util.SharedPreferencesUtil;

public final class SystemInfoService
{
    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile SystemInfoService systemInfoService;

    // 接入服务器地址
    private static final String SERVERADDRESS = "sdtrpServeraddress";


    private SystemInfoService(Context context)
    {
        PackageManager pm = context.getPackageManager();
        try {
            // Only the lookup's exception is caught and ignored; the returned package info is not
            // kept.
            pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * 单例模式，获取SystemInfoService
     */
    public static SystemInfoService getInstance(Context context)
    {
        if (systemInfoService == null) {
            synchronized (SystemInfoService.class) {
                if (systemInfoService == null) {
                    // Only the first caller's context is used; contexts passed later are ignored.
                    systemInfoService = new SystemInfoService(context);
                }
            }
        }

        return systemInfoService;
    }

    /**
     * 获取HTTP协议
     */
    public static String getHttpMethod(Context context)
    {
        return context.getSharedPreferences("sdtrpdata", Context.MODE_PRIVATE).getString("httpMethod", "");
    }
    
    /**
     * 设置协议地址
     */
    public static void setUrl(Context context, String url)
    {
        // commit writes synchronously, and its boolean result is dropped.
        context.getSharedPreferences("sdtrpdata", Context.MODE_PRIVATE).edit().putString("url", url).commit();
    }
    
    /**
     * 获取协议地址
     */
    public static String getUrl(Context context)
    {
        return context.getSharedPreferences("sdtrpdata", Context.MODE_PRIVATE).getString("url", "");
    }
    
    /**
     * 强制使用Https
     */
    public static void useHttps(Context context)
    {
        // 对接入地址也要进行修改
        String serverAddress = SharedPreferencesUtil.getInstance().getString(SERVERADDRESS, "");
        if (serverAddress != null && serverAddress.toLowerCase().contains("https://")) {
            serverAddress = serverAddress.replace("https://", "");
            String url = serverAddress + "/sdtrpidc/main";
            setUrl(context, url);
        }
        
        // Runs whether or not the url changed, so every call ends with https and port 443, each
        // written by its own commit.
        setHttpMethod(context, "https");
        setPort(context, "443");
    }
    
    /**
     * 设置Http/Https
     */
    public static void setHttpMethod(Context context, String method)
    {
        context.getSharedPreferences("sdtrpdata", Context.MODE_PRIVATE).edit().putString("httpMethod", method).commit();
    }
    
    /**
     * 设置端口号
     */
    public static void setPort(Context context, String port)
    {
        context.getSharedPreferences("sdtrpdata", Context.MODE_PRIVATE).edit().putString("port", port).commit();
    }
    
    /**
     * 获取端口号
     */
    public static String getPort(Context context)
    {
        return context.getSharedPreferences("sdtrpdata", Context.MODE_PRIVATE).getString("port", "");
    }


    /**
     * 获取设备制造商
     */
    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    /**
     * Identifier of this terminal (IMEI or ANDROID_ID, see GlobalStore.initDeviceId).
     */
    public static String getDeviceSn(Context context)
    {
        // Fills the id from the context only when none is stored yet; later calls reuse it.
        if (TextUtils.isEmpty(GlobalStore.getDeviceId())) {
            GlobalStore.initDeviceId(context);
        }
        return GlobalStore.getDeviceId();
    }

    /**
     * Prepares the cloud settings before a command: the instance and the https address of the
     * chosen server.
     */
    public static void init(Context context)
    {
        getInstance(context);
        useHttps(context);
    }

    public static void initSystemInfo(Context context)
    {
        init(context);
    }

    public static void loadSystemInfo(Context context)
    {
        init(context);
    }
}
