/*
 * Application entry point that keeps process-wide state in static fields: the instance, login
 * name, credential and response, ECC user info and last location. Storage paths are kept in
 * instance fields. onCreate starts the certificate copy service and switches resources to English
 * when the system language is English. It then installs the crash handler, publishes the instance,
 * resolves storage paths and deletes the xml, excel, report and signature directories left from
 * earlier runs. Static helpers that go through getAppContext depend on setInstance having run in
 * onCreate. Path helpers branch at API level 29: shared external storage below it, the
 * app-specific external files directory from it on.
 */
package com.huawei.idcservice.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.huawei.idcservice.domain.ecc800.ECCUserInfo;
import com.huawei.idcservice.domain.fm800.FM800LoginResponse;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.service.CertificationCopyService;
import com.huawei.idcservice.util.CrashHandler;
import com.huawei.idcservice.util.DevMountInfo;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 应用程序入口
 *
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate calls setInstance; getAppContext, getLocalBroadcastManager, the
     * screen-size methods and getPrivateFilePath all read it.
     */
    private static MyApplication instance;

    private static Location lastLocation;

    public static String loginUserName;

    public static String loginCredential;

    public static FM800LoginResponse loginResponse;

    private static ECCUserInfo eccUserInfo;

    /**
     * Resolved once in initStoragePaths: the app directory if it is not empty, otherwise the SD
     * root, otherwise "".
     */
    private String storagePath;

    private DevMountInfo devMountInfo;

    private String externalRootPath; //外部存储根目录

    private String externalAppDir; //外部存储应用目录

    /**
     * 设置登录响应
     *
     * @param loginResponse 登录响应
     */
    public static void setLoginResponse(FM800LoginResponse loginResponse) {
        MyApplication.loginResponse = loginResponse;
    }

    /**
     * 设置用户名
     *
     * @param userId 用户名
     */
    public static void setLoginUserName(String userId) {
        MyApplication.loginUserName = userId;
    }

    /**
     * 设置密码
     *
     * @param psd 密码
     */
    public static void setLoginCredential(String psd) {
        MyApplication.loginCredential = psd;
    }

    /**
     * 获取屏幕高度
     *
     * @return 屏幕高度
     */
    public static int getScreenHeight() {
        // Reads the pixel height of the default display through the application context, so
        // setInstance must already have run.
        WindowManager wm =
                (WindowManager) MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度
     */
    public static int getScreenWidth() {
        WindowManager wm =
                (WindowManager) MyApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * 获取程序上下文
     *
     * @return 程序上下文
     */
    public static Context getAppContext() {
        return instance;
    }

    /**
     * 获取loginResponse
     *
     * @return FM800LoginResponse loginResponse
     */
    public static FM800LoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    public static String getLoginUserName() {
        return loginUserName;
    }

    /**
     * 获取密码
     *
     * @return 密码
     */
    public static String getLoginCredential() {
        return loginCredential;
    }

    /**
     * 获取应用实例
     *
     * @return 应用实例
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 获取本地广播管理器
     *
     * @return 本地广播管理器
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(getAppContext());
    }

    /**
     * 获取上次地点
     *
     * @return 上次地点
     */
    public static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * 获取ECC信息
     *
     * @return ECC信息
     */
    public static ECCUserInfo getEccUserInfo() {
        return eccUserInfo;
    }

    /**
     * 获取保存的缩放比率，默认为-1
     *
     * @return 保存的缩放比率
     */
    public static int getSavedZoom() {
        // -1 means setZoom has never stored a value.
        return SharedPreferencesUtil.getInstance().getInt("ZOOM", -1);
    }

    // 获取外部存储的根目录
    private void initStoragePaths() {
        devMountInfo = DevMountInfo.getInstance();
        devMountInfo.init(this);

        // Both branches take the SD path from DevMountInfo; only the app directory differs.
        if (Build.VERSION.SDK_INT < 29) {
            //SDK版本小于29的直接指定外部存储根目录
            externalRootPath = devMountInfo.getExternalSdPath();
            externalAppDir = Environment.getExternalStorageDirectory().getPath();
        } else {
            externalRootPath = devMountInfo.getExternalSdPath();
            // getPrivateFilePath uses getAppContext, so this call depends on setInstance having
            // already run in onCreate.
            externalAppDir = getPrivateFilePath("iDCService");
        }

        // For example, an empty app directory and an SD path of "/mnt/sd" give a storagePath of
        // "/mnt/sd".
        if (!TextUtils.isEmpty(externalAppDir)) {
            storagePath = externalAppDir;
        } else if (!TextUtils.isEmpty(externalRootPath)) {
            storagePath = externalRootPath;
        } else {
            storagePath = "";
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //启用MultiDex
        MultiDex.install(this);
    }

    /**
     * 返回app的外部根目录
     */
    public File getExternalRootDir() {
        // From API 29 this can be null when getExternalFilesDir cannot reach external storage.
        if (Build.VERSION.SDK_INT < 29) {
            return Environment.getExternalStorageDirectory();
        }
        return getAppContext().getExternalFilesDir("iDCService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //启动证书拷贝服务
        Intent intent = new Intent(this, CertificationCopyService.class);
        startService(intent);
        String languageCode = getResources().getConfiguration().locale.getLanguage();
        // Only the exact language "en" triggers the switch. It sets the default Locale and the
        // resource configuration to plain English; every other language keeps the system
        // configuration.
        if (languageCode.equals("en")) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(config, dm);
        }
        MultiDex.install(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.install(getApplicationContext());
        //设置app的实例
        setInstance(this);
        //初始化存储目录
        initStoragePaths();
        //删除上次保存过来的xml文件
        FileUtils.deleteFileOrDirectory(this, GlobalConstant.xmlDir);
        //删除上次保存过来的excel文件
        FileUtils.deleteFileOrDirectory(this, GlobalConstant.excelDir);
        //删除上次保存过来的report文件
        FileUtils.deleteFileOrDirectory(this, GlobalConstant.reportDir);
        //删除上次保存过来的签名目录
        FileUtils.deleteFileOrDirectory(this, GlobalConstant.signatureDir);
    }

    /**
     * 设置最后地点
     *
     * @param location 最后地点
     */
    public static void setLastLocation(Location location) {
        MyApplication.lastLocation = location;
    }

    /**
     * 获取日志路径
     *
     * @return 日志路径
     */
    public String getLogPath() {
        if (Build.VERSION.SDK_INT < 29) {
            // Below API 29 the result is an absolute path with a trailing slash. From 29 on,
            // getPrivateFilePath returns a canonical path without one.
            return android.os.Environment.getExternalStorageDirectory().getPath() + "/IDC.APP/Log/";
        }
        return getPrivateFilePath("/IDC.APP/Log/");
    }

    /**
     * 获取存储路径
     *
     * @return 存储路径
     */
    public String getStoragePath() {
        return storagePath;
    }

    /**
     * 设置应用实例
     *
     * @param inst 应用实例
     */
    public static void setInstance(MyApplication inst) {
        MyApplication.instance = inst;
    }

    /**
     * 设置ECC用户信息
     *
     * @param userInfo ECC用户信息
     */
    public static void setEccUserInfo(ECCUserInfo userInfo) {
        MyApplication.eccUserInfo = userInfo;
    }

    /**
     * 获取app数据的路径
     */
    public String getAppDataPath() {
        if (Build.VERSION.SDK_INT < 29) {
            // Below API 29 storagePath is normally the external storage root, so
            // "/storage/emulated/0" becomes "/storage/emulated/0/iDCService". From API 29
            // storagePath already points at the private iDCService directory.
            return storagePath + File.separator + "iDCService";
        }
        return storagePath;
    }

    /**
     * 保存zoom值
     *
     * @param _zoom 缩放比率
     */
    public static void setZoom(int _zoom) {
        SharedPreferencesUtil.getInstance().putInt("ZOOM", _zoom);
    }

    /**
     * 获取私有文件的路径
     */
    public static String getPrivateFilePath(String path) {
        // getExternalFilesDir is called before the mount check, so the directory may be created
        // even when the internal fallback is returned. A mounted, available directory yields its
        // canonical path, or "" if canonicalising fails. Otherwise the result is the internal
        // files directory joined with path, for example "<filesDir>/x" for "x".
        File filePath = getAppContext().getExternalFilesDir(path);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && filePath != null) {
            try {
                return filePath.getCanonicalPath();
            } catch (IOException e) {
                Log.e("", "getPrivateFilePath err" + path);
                return "";
            }
        } else {
            return getAppContext().getFilesDir() + File.separator + path;
        }
    }

    public static void setFlag(boolean flag){

    }

    public static void setTokenHeaderName(String value){

    }

    public static void setTokenValue(String value){

    }

}
