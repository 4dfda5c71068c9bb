/*
 * Loads the app configuration from a JSON file on device storage, seeding or replacing it from a
 * bundled asset copy. On construction the local file is copied over from the asset when missing or
 * outdated, then parsed; if the result is null or invalid, the file is deleted and the load
 * repeats, which forces a fresh copy. Last, a test domain is derived from the cn domain. Callers
 * read the result through getAppConfig, which may still be null when both reads fail.
 */
package com.huawei.idcservice.util;

import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;

/**
 * 定制化工具类
 */
public class AppConfigUtil {

    /**
     * 定制化文件路径
     */
    private String appConfigPath = GlobalConstant.appConfigPath;
    /**
     * 默认定制化文件
     */
    private String assetConfigPath = "projectsConfig/app_config.json";
    private AppConfig appConfig;

    /**
     * The order matters: validation needs the loaded config, and the test domain is set only on
     * the final, validated object.
     */
    public AppConfigUtil() {
        loadConfig();
        validateConfig();
        applyTestDomain();
    }

    /**
     * 获取配置
     *
     * @return AppConfig
     */
    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * 配置下域名
     */
    private void applyTestDomain() {
        if (appConfig == null) {
            return;
        }

        AppConfig.DomainBean domainBean = appConfig.getDomain();
        if (domainBean == null) {
            return;
        }

        String cn = domainBean.getCn();
        if (cn == null) {
            return;
        }

        // Every occurrence of "idc" in the cn domain becomes "idc-ia", so a cn value containing
        // "idc" once yields a test value with "idc-ia" in its place; a cn without "idc" is copied
        // unchanged.
        domainBean.setTest(cn.replace("idc", "idc-ia"));
        appConfig.setDomain(domainBean);
    }

    /**
     * 校验配置
     */
    private void validateConfig() {
        if (appConfig != null && appConfig.isValid()) {
            return;
        }
        // Deleting the local file makes the next loadConfig see it as absent and copy the asset
        // again.
        File file = new File(appConfigPath);
        boolean delete = file.delete();
        if (!delete) {
            Log.debug("", "Failed to delete the file named 'app_config.json'. ");
        }
        loadConfig();
    }

    /**
     * 拷贝Asset定制化文件
     */
    private void copyAssetConfigIfNeeded() {
        // needsUpdate is only evaluated when the file exists, because the || short-circuits on a
        // missing file.
        if (!configFileExists() || needsUpdate()) {
            FileUtils.copyAssetFile(assetConfigPath, appConfigPath);
        }
    }

    /**
     * 校验文件是否存在
     *
     * @return
     */
    private boolean configFileExists() {
        File file = new File(appConfigPath);
        return file.exists();
    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        copyAssetConfigIfNeeded();
        appConfig = loadLocalConfig();
    }

    /**
     * 是否更新
     *
     * @return
     */
    private boolean needsUpdate() {
        AppConfig localConfig = loadLocalConfig();
        AppConfig assetConfig = loadAssetConfig();

        // A local file that cannot be parsed or is invalid is always replaced.
        if (localConfig == null || !localConfig.isValid()) {
            return true;
        }

        // An unreadable or invalid asset never overwrites a valid local file.
        if (assetConfig == null || !assetConfig.isValid()) {
            return false;
        }
        // asset中的版本高于本地的，就更新
        return localConfig.getVersionCode() < assetConfig.getVersionCode();
    }

    /**
     * 加载asset定制化文件
     *
     * @return AppConfig
     */
    private AppConfig loadAssetConfig() {
        String values = FileUtils.readAssetFile(MyApplication.getAppContext(), assetConfigPath);
        return JsonUtil.fromJson(values, AppConfig.class);
    }

    /**
     * 加载本地定制文件
     *
     * @return AppConfig
     */
    private AppConfig loadLocalConfig() {
        String values = FileUtils.readFile(new File(appConfigPath));
        return JsonUtil.fromJson(values, AppConfig.class);
    }
}
