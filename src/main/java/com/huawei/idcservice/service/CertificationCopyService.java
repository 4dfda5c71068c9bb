/*
 * Copies bundled certificate and key-store assets into per-device folders under the app's private
 * files/cer directory whenever the service handles an intent, then records the copyCer flag in
 * shared preferences. Each copy is independent: a missing asset, a rejected path or a write error
 * stops only that one file, so the flag is set even when some copies failed. IntentService runs
 * onHandleIntent on its worker thread, which keeps the copying off the main thread.
 */
package com.huawei.idcservice.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class CertificationCopyService extends IntentService {

    public CertificationCopyService() {
        // The name argument only labels the worker thread.
        super("");
    }

    private void copyCertificates() {
        // Existing files are overwritten, since commons-io openOutputStream does not append, so a
        // file listed twice ends up holding the last copy.
        copyAssetFile(GlobalConstant.NETCOL_TRUST_STORE_ASSET, "netcol_clientTrustStore.bks", "NetCol8000");
        copyAssetFile(GlobalConstant.ICLOUD_SERVER_CER_ASSET, "server.cer", "iCloud" + File.separator + "ca");
        copyAssetFile(GlobalConstant.ICLOUD_CLIENT_P12_ASSET, "idc.p12", "iCloud" + File.separator + "ssl");
        copyAssetFile(GlobalConstant.ICLOUD_TRUST_STORE_ASSET, "trustServerStore.bks", "iCloud" + File.separator + "ssl");
        copyAssetFile(GlobalConstant.ECC_CLIENT_CER_ASSET, "eccclient.cer", "IDS");
        // Same-named files go to separate folders, so each device folder gets its own copy.
        copyAssetFile("cert/ecc/Huawei Equipment CA.cer", "Huawei Equipment CA.cer", "IDS");
        copyAssetFile("cert/ecc/NEPL PKI.cer", "NEPL PKI.cer", "IDS");
        copyAssetFile(GlobalConstant.UPS_CLIENT_CER_ASSET, "upsclient.cer", "UPS5000");
        copyAssetFile("cert/ups/Huawei Equipment CA.cer", "Huawei Equipment CA.cer", "UPS5000");
        copyAssetFile("cert/ups/NEPL PKI.cer", "NEPL PKI.cer", "UPS5000");
        copyAssetFile(GlobalConstant.UPS_SERVER_CRT_ASSET, "server.crt", "UPS5000");
        copyAssetFile("cert/ups_new/Huawei_Equipment_CA.cer", "Huawei_Equipment_CA.cer", "UPS5000");
        copyAssetFile("cert/ups_new/Huawei_Network_Energy_Product_CA.cer",
                "Huawei_Network_Energy_Product_CA.cer", "UPS5000");
        copyAssetFile(GlobalConstant.NETCOL_KEY_STORE_ASSET, "netcol_clientKeyStore.p12", "NetCol8000");
        copyAssetFile(GlobalConstant.NETCOL_TRUST_STORE_ASSET, "netcol_clientTrustStore.bks", "NetCol8000");
        copyAssetFile("cert/ups_20190701/server.crt", "server_20190701.crt", "UPS5000");
        copyAssetFile("cert/ups_20190701/Huawei_Equipment_CA.cer",
                "Huawei_Equipment_CA_20190701.cer", "UPS5000");
        copyAssetFile("cert/ups_20190701/Huawei_Network_Energy_Product_CA.cer",
                "Huawei_Network_Energy_Product_CA_20190701.cer", "UPS5000");
        // 保存证书已拷贝的标志位
        SharedPreferencesUtil.getInstance().putBoolean("copyCer", true);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The intent's contents are not read; every intent repeats the full copy.
        copyCertificates();
    }

    /**
     * 拷贝证书
     *
     * @param path 证书路径
     */
    @SuppressLint("SdCardPath")
    private void copyAssetFile(String path, String name, String Dir) {
        BufferedOutputStream bufferedOutputStream = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // 获取assets资源管理器
            // 通过管理器打开文件并读取
            inputStream = this.getResources().getAssets().open(path);
            // A fixed absolute path inside the app's data directory, followed by cer and the given
            // folder, for example .../files/cer/IDS.
            String desPath = "/data/data/com.huawei.idcservice/files" + File.separator + "cer" + File.separator + Dir;
            // A path that fails the check returns without writing; the asset stream opened above
            // is still closed in finally.
            if (!CheckFileUtils.isSafePath(desPath)) {
                return;
            }
            File fileDir = CheckFileUtils.validateFile(desPath);

            // If the folder neither exists nor can be created, the file is skipped silently.
            if (fileDir.exists() || fileDir.mkdirs()) {
                // The file path is built from the canonical folder path and normalised again
                // before opening.
                File file = FileUtils.getFile(CheckFileUtils.normalizeSafe(fileDir.getCanonicalPath() + File.separator + name));
                fileOutputStream = FileUtils.openOutputStream(file);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                int len;
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((len = inputStream.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, len);
                }
                // Needed because finally closes the file stream before the buffered stream, so
                // bytes left in the buffer would otherwise not reach the file.
                bufferedOutputStream.flush();
                Log.i("", Dir + ":ok");
            }
        } catch (IOException e) {
            // 拷贝失败时忽略
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
    }
}
