/*
 * Copies a fixed set of certificate and key-store assets into subdirectories of the app's cer
 * folder, then restarts the project check. Every copy goes through SplashActivity.copyAssetFile,
 * which swallows its own I/O errors and returns nothing, so a failed copy does not stop the
 * sequence. Afterwards it records the copyCer preference, empties the site table and launches a
 * new CheckProjectExistTask, which refills localSites and drives the rest of the check.
 */
package com.huawei.idcservice.ui.activity;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import java.io.File;

/**
 * 拷贝证书文件后重新校验项目。
 */
class CertificateCopier implements Runnable {
    /**
     * Supplies copyAssetFile, siteDao and the inner task class, so it must be non-null before
     * run() is called.
     */
    SplashActivity activity;

    CertificateCopier(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.copyAssetFile(GlobalConstant.netcolClientTrustStorePath, "netcol_clientTrustStore.bks",
                "NetCol8000");

        //sdtrp
        activity.copyAssetFile(GlobalConstant.sdtrpServerCertPath, "server.cer",
                "iCloud" + File.separator + "ca");
        activity.copyAssetFile(GlobalConstant.sdtrpSslIdcP12Path, "idc.p12",
                "iCloud" + File.separator + "ssl");
        activity.copyAssetFile(GlobalConstant.sdtrpSslTrustStorePath, "trustServerStore.bks",
                "iCloud" + File.separator + "ssl");

        //ecc
        activity.copyAssetFile(GlobalConstant.eccClientCertPath, "eccclient.cer",
                "IDS");
        activity.copyAssetFile("cert/ecc/Huawei Equipment CA.cer", "Huawei Equipment CA.cer",
                "IDS");
        activity.copyAssetFile("cert/ecc/NEPL PKI.cer", "NEPL PKI.cer",
                "IDS");

        //ups
        activity.copyAssetFile(GlobalConstant.upsClientCertPath, "upsclient.cer",
                "UPS5000");
        activity.copyAssetFile("cert/ups/Huawei Equipment CA.cer",
                "Huawei Equipment CA.cer", "UPS5000");
        activity.copyAssetFile("cert/ups/NEPL PKI.cer", "NEPL PKI.cer",
                "UPS5000");

        activity.copyAssetFile(GlobalConstant.upsNewServerCertPath, "server.crt",
                "UPS5000");
        activity.copyAssetFile("cert/ups_new/Huawei_Equipment_CA.cer", "Huawei_Equipment_CA.cer",
                "UPS5000");
        activity.copyAssetFile("cert/ups_new/Huawei_Network_Energy_Product_CA.cer", "Huawei_Network_Energy_Product_CA.cer",
                "UPS5000");

        activity.copyAssetFile(GlobalConstant.netcolClientKeyStorePath, "netcol_clientKeyStore.p12",
                "NetCol8000");
        activity.copyAssetFile(GlobalConstant.netcolClientTrustStorePath, "netcol_clientTrustStore.bks",
                "NetCol8000");

        // These three files get suffixed local names. They then sit beside server.crt and the two
        // CA files written above into the same subdirectory, instead of replacing them.
        activity.copyAssetFile("cert/ups_20190701/server.crt", "server_20190701.crt",
                "UPS5000");
        activity.copyAssetFile("cert/ups_20190701/Huawei_Equipment_CA.cer", "Huawei_Equipment_CA_20190701.cer",
                "UPS5000");
        activity.copyAssetFile("cert/ups_20190701/Huawei_Network_Energy_Product_CA.cer", "Huawei_Network_Energy_Product_CA_20190701.cer",
                "UPS5000");

        // Set however the copies went, since copyAssetFile reports no result back.
        SharedPreferencesUtil.getInstance().putBoolean("copyCer", true);
        // 拉取项目数据进行校验
        activity.siteDao.deleteAll();
        activity.new CheckProjectExistTask().execute("");
    }
}
