/*
 * Defines the file and asset paths the app uses, grouped into certificates, key-derivation assets,
 * private directories and data directories, plus one built-in server reply. Paths under
 * APP_FILES_DIR are fixed, while everything built on appRootDir depends on the value
 * initAppRootDir reads when the class is initialized; as all fields are static final, that value
 * is never read again, so the class must first be used after the application instance exists. Many
 * fields are aliases holding the same string as another field, so changing a base path changes
 * every alias with it.
 */
package com.huawei.idcservice.global;

import java.io.File;

/**
 * 全局常量：存储目录、证书路径、资源文件名
 *
 * The directories are built once, when the class is first read, from the app data path that
 * MyApplication sets up in onCreate (below API 29 "<external root>/iDCService", from 29 the
 * app-specific "iDCService" directory). Directory fields carry no trailing separator unless noted;
 * callers append File.separator and a name.
 */
public final class GlobalConstant {

    /**
     * 应用私有文件目录（证书拷贝服务写入的位置）
     */
    private static final String APP_FILES_DIR = "/data/data/com.huawei.idcservice/files";

    /**
     * app数据根目录
     */
    public static final String appRootDir = initAppRootDir();

    // ---------------------------------------------------------------- 证书

    /**
     * 证书目录，每类设备一个子目录（UPS5000、IDS、iCloud、NetCol8000）
     */
    public static final String cerDir = APP_FILES_DIR + File.separator + "cer";

    /**
     * 待导入证书目录（用户放入的证书，证书替换从这里选择后拷贝到cerDir），每类设备一个子目录
     */
    public static final String CERT_FILE_PATH = appRootDir + File.separator + "cer";

    /**
     * Ends with a separator, unlike the directory fields, so file names are appended directly, as
     * in UPS5000_CER_DIR + "server.crt".
     */
    private static final String UPS5000_CER_DIR = cerDir + File.separator + "UPS5000" + File.separator;

    private static final String IDS_CER_DIR = cerDir + File.separator + "IDS" + File.separator;

    private static final String NETCOL8000_CER_DIR = cerDir + File.separator + "NetCol8000" + File.separator;

    private static final String ICLOUD_CER_DIR = cerDir + File.separator + "iCloud" + File.separator;

    /**
     * 云服务证书
     */
    public static final String HTTPS_CERT_PATH = ICLOUD_CER_DIR + "ca" + File.separator + "server.cer";

    /**
     * Alias of HTTPS_CERT_PATH; it follows any change made there.
     */
    public static final String icloudServerCertPath = HTTPS_CERT_PATH;

    /**
     * Both store files sit in the ssl subdirectory of the iCloud certificate directory, beside the
     * ca directory that holds server.cer.
     */
    public static final String KEY_STORE_NAME = ICLOUD_CER_DIR + "ssl" + File.separator + "idc.p12";

    public static final String TRUST_STORE_NAME = ICLOUD_CER_DIR + "ssl" + File.separator + "trustServerStore.bks";

    /**
     * UPS5000证书
     */
    public static final String ups5000ServerCertPath = UPS5000_CER_DIR + "server.crt";

    public static final String ups5000EquipmentCaPath = UPS5000_CER_DIR + "Huawei_Equipment_CA.cer";

    public static final String ups5000NetworkEnergyCaPath = UPS5000_CER_DIR + "Huawei_Network_Energy_Product_CA.cer";

    public static final String ups5000ClientCertPath = UPS5000_CER_DIR + "upsclient.cer";

    /**
     * File names with spaces, distinct from the underscore names above, in the same directory.
     */
    public static final String ups5000HuaweiEquipmentCaPath = UPS5000_CER_DIR + "Huawei Equipment CA.cer";

    public static final String ups5000NeplPkiCertPath = UPS5000_CER_DIR + "NEPL PKI.cer";

    public static final String ups5000ServerCert20190701Path = UPS5000_CER_DIR + "server_20190701.crt";

    public static final String ups5000EquipmentCa20190701Path = UPS5000_CER_DIR + "Huawei_Equipment_CA_20190701.cer";

    public static final String ups5000NetworkEnergyCa20190701Path =
            UPS5000_CER_DIR + "Huawei_Network_Energy_Product_CA_20190701.cer";

    /**
     * PRIMARY, SECONDARY and TERTIARY name three UPS5000 files above in this order: server
     * certificate, equipment CA and network energy CA.
     */
    public static final String PRIMARY_CERT_PATH = ups5000ServerCertPath;

    public static final String SECONDARY_CERT_PATH = ups5000EquipmentCaPath;

    public static final String TERTIARY_CERT_PATH = ups5000NetworkEnergyCaPath;

    /**
     * IDS(ECC)证书
     */
    public static final String idsEccClientCertPath = IDS_CER_DIR + "eccclient.cer";

    public static final String idsHuaweiEquipmentCaPath = IDS_CER_DIR + "Huawei Equipment CA.cer";

    public static final String idsNeplPkiCertPath = IDS_CER_DIR + "NEPL PKI.cer";

    /**
     * NetCol8000证书
     */
    public static final String netcol8000ClientKeyStorePath = NETCOL8000_CER_DIR + "netcol_clientKeyStore.p12";

    public static final String netcol8000ClientTrustStorePath = NETCOL8000_CER_DIR + "netcol_clientTrustStore.bks";

    // ---------------------------------------------------------------- assets中的证书

    public static final String NETCOL_TRUST_STORE_ASSET = "cert/netcol/netcol_clientTrustStore.bks";

    /**
     * Asset paths are relative to the assets root and always use "/", not File.separator.
     */
    public static final String NETCOL_KEY_STORE_ASSET = "cert/netcol/netcol_clientKeyStore.p12";

    public static final String ICLOUD_SERVER_CER_ASSET = "cert/icloud/ca/server.cer";

    public static final String ICLOUD_CLIENT_P12_ASSET = "cert/icloud/ssl/idc.p12";

    public static final String ICLOUD_TRUST_STORE_ASSET = "cert/icloud/ssl/trustServerStore.bks";

    public static final String ECC_CLIENT_CER_ASSET = "cert/ecc/eccclient.cer";

    public static final String UPS_CLIENT_CER_ASSET = "cert/ups/upsclient.cer";

    public static final String UPS_SERVER_CRT_ASSET = "cert/ups_new/server.crt";

    /**
     * These aliases point into assets, while the similarly named netcol8000 and ups5000 fields
     * point to copied files under cerDir; netcolClientTrustStorePath and
     * netcol8000ClientTrustStorePath name the same store file in two places.
     */
    public static final String netcolClientTrustStorePath = NETCOL_TRUST_STORE_ASSET;

    public static final String netcolClientKeyStorePath = NETCOL_KEY_STORE_ASSET;

    public static final String sdtrpServerCertPath = ICLOUD_SERVER_CER_ASSET;

    public static final String sdtrpSslIdcP12Path = ICLOUD_CLIENT_P12_ASSET;

    public static final String sdtrpSslTrustStorePath = ICLOUD_TRUST_STORE_ASSET;

    public static final String eccClientCertPath = ECC_CLIENT_CER_ASSET;

    public static final String upsClientCertPath = UPS_CLIENT_CER_ASSET;

    public static final String upsNewServerCertPath = UPS_SERVER_CRT_ASSET;

    // ---------------------------------------------------------------- 根密钥派生用的assets

    /**
     * Asset directory whose files' CRC32 values form part of root key 1.
     */
    public static final String CRYPT_ASSET_DIR = "crypt/part";

    /**
     * The key part and salt files sit beside the part directory; the crypt2 fields below repeat
     * the same layout for root key 2.
     */
    public static final String CRYPT_KEY_PART_FILE = "crypt/key_part";

    public static final String CRYPT_SALT_FILE = "crypt/salt";

    /**
     * Asset directory whose files' CRC32 values form part of root key 2.
     */
    public static final String SECONDARY_CRYPT_ASSET_DIR = "crypt2/part";

    public static final String SECONDARY_CRYPT_KEY_PART_FILE = "crypt2/key_part";

    public static final String SECONDARY_CRYPT_SALT_FILE = "crypt2/salt";

    // ---------------------------------------------------------------- 应用私有目录

    /**
     * 开局信息文件目录，应用文件目录不可用时使用
     */
    public static final String bootDir = APP_FILES_DIR + File.separator + "boot";

    /**
     * BOOT_FILE_PATH and DEFAULT_BOOT_PATH both equal bootDir, which sits under the fixed files
     * directory rather than appRootDir.
     */
    public static final String BOOT_FILE_PATH = bootDir;

    public static final String DEFAULT_BOOT_PATH = bootDir;

    // ---------------------------------------------------------------- app数据目录

    public static final String dbDir = appRootDir + File.separator + "database";

    /**
     * 项目配置目录（LauncherActivity中的projects_config）
     */
    private static final String PROJECTS_CONFIG_DIR = appRootDir + File.separator + "projects_config";

    /**
     * The three JSON files share PROJECTS_CONFIG_DIR, giving for example
     * <appRootDir>/projects_config/app_config.json.
     */
    public static final String LOCAL_PROJECTS_CONFIG_PATH = PROJECTS_CONFIG_DIR + File.separator + "projects_config.json";

    public static final String LOCAL_OWNER_CONFIG_PATH =
            PROJECTS_CONFIG_DIR + File.separator + "projects_owner_config.json";

    public static final String appConfigPath = PROJECTS_CONFIG_DIR + File.separator + "app_config.json";

    /**
     * 项目License目录，每个项目一个LICENSE_<projectId>.lic和<projectId>.key
     */
    public static final String sdtrpLicenseDir = appRootDir + File.separator + "idc-ia";

    /**
     * sdtrpLicenceDir, LICENSE_DIR and LICENSE_PATH all equal sdtrpLicenseDir.
     */
    public static final String sdtrpLicenceDir = sdtrpLicenseDir;

    public static final String LICENSE_DIR = sdtrpLicenseDir;

    public static final String LICENSE_PATH = sdtrpLicenseDir;

    /**
     * 图片目录
     */
    public static final String imageDir = appRootDir + File.separator + "image";

    /**
     * IMAGE_DIR, PHOTO_DIR and PHOTO_PATH all equal imageDir; face and operator images go in its
     * subdirectories.
     */
    public static final String IMAGE_DIR = imageDir;

    public static final String PHOTO_DIR = imageDir;

    public static final String PHOTO_PATH = imageDir;

    public static final String FACE_IMAGE_DIR = imageDir + File.separator + "face";

    public static final String operatorImageDir = imageDir + File.separator + "operator";

    /**
     * 临时文件目录，应用启动时删除
     */
    public static final String xmlDir = appRootDir + File.separator + "xml";

    public static final String excelDir = appRootDir + File.separator + "excel";

    public static final String reportDir = appRootDir + File.separator + "report";

    public static final String REPORT_DIR = reportDir;

    public static final String signatureDir = appRootDir + File.separator + "signature";

    public static final String resignatureDir = appRootDir + File.separator + "resignature";

    /**
     * 报告目录：相对于appRootDir，以分隔符结尾，后接项目名和任务名
     */
    public static final String surveyReportDir = "01 survey report" + File.separator;

    /**
     * The number prefixes order the report folders: appRootDir + File.separator +
     * acceptanceReportDir + project gives <appRootDir>/03 acceptance report/<project>.
     */
    public static final String activeSettingDir = "02 active setting" + File.separator;

    public static final String acceptanceReportDir = "03 acceptance report" + File.separator;

    public static final String healthCheckReportDir = "04 health check report" + File.separator;

    public static final String maintainCheckReportDir = "05 maintain check report" + File.separator;

    public static final String qualityCheckReportDir = "06 quality check report" + File.separator;

    // "07 inventory collect" is written by the callers themselves.

    public static final String faultDataDir = "08 fault data" + File.separator;

    /**
     * 故障数据目录，后接token目录
     */
    public static final String upsFaultDataDir = appRootDir + File.separator + faultDataDir + "UPS5000";

    /**
     * Both fault paths join faultDataDir, which ends with a separator, directly to the device
     * name, giving <appRootDir>/08 fault data/NetCol8000 here.
     */
    public static final String netcolFaultDataDir = appRootDir + File.separator + faultDataDir + "NetCol8000";

    /**
     * FAULT_COLLECTION_DIR names the NetCol8000 fault directory, while DOWNLOAD_DIR below names
     * the UPS5000 one.
     */
    public static final String FAULT_COLLECTION_DIR = netcolFaultDataDir;

    /**
     * 开局参数导出目录，后接token目录
     */
    public static final String EXPORT_ROOT_PATH = appRootDir + File.separator + activeSettingDir + "export";

    /**
     * pdf sits straight under appRootDir, apart from reportDir and the numbered report folders.
     */
    public static final String PDF_SAVE_PATH = appRootDir + File.separator + "pdf";

    /**
     * 设备配置文件目录，后接设备目录
     */
    public static final String CONFIG_DIR = appRootDir + File.separator + "config";

    /**
     * config2 is a separate tree beside config; nothing here links the two.
     */
    public static final String SECONDARY_CONFIG_DIR = appRootDir + File.separator + "config2";

    /**
     * 旧UPS故障数据下载目录，后接token目录（与FaultCollectionActivity记录的路径相同）
     */
    public static final String DOWNLOAD_DIR = upsFaultDataDir;

    public static final String apkDownloadDir = appRootDir + File.separator + "apk";

    /**
     * Same directory as apkDownloadDir.
     */
    public static final String APK_DOWNLOAD_PATH = apkDownloadDir;

    /**
     * 云端下载的升级包目录
     */
    public static final String ups5000UpgradeDir = appRootDir + File.separator + "upgrade" + File.separator + "UPS5000";

    public static final String netcolUpgradeDir = appRootDir + File.separator + "upgrade" + File.separator + "NetCol8000";

    /**
     * NetCol8000升级包解压目录
     */
    public static final String netcol8000UpgradeExportDir = netcolUpgradeDir + File.separator + "export";

    /**
     * Equals netcol8000UpgradeExportDir, <appRootDir>/upgrade/NetCol8000/export.
     */
    public static final String UPGRADE_TARGET = netcol8000UpgradeExportDir;

    /**
     * 案例库文件
     */
    public static final String caseFilesDir = appRootDir + File.separator + "case" + File.separator + "files";

    /**
     * The case tree keeps downloaded files, unzipped contents and html pages in sibling
     * directories under <appRootDir>/case.
     */
    public static final String caseUnzipDir = appRootDir + File.separator + "case" + File.separator + "unzip";

    public static final String caseHtmlsDir = appRootDir + File.separator + "case" + File.separator + "htmls";

    public static final String ibmsFilesDir = appRootDir + File.separator + "ibms";

    /**
     * 蓄电池扫码盘点文件目录，以分隔符结尾，后接文件名
     */
    public static final String batteryAppDir = appRootDir + File.separator + "battery" + File.separator;

    // ---------------------------------------------------------------- 内置应答

    /**
     * Built-in reply to getRegionOffice, used when the server reply carries no organization_code:
     * one test region with one test office, in the server's html form.
     */
    public static final String regionOfficeResponse = "<p>CMD: getRegionOffice</p><p>CODE: 0</p>"
            + "<p>DESCRIPTION: SUCCESS</p><p>Task: [{\"organization_code\":\"999\",\"organization_id\":\"999\","
            + "\"organization_name_cn\":\"test\",\"organization_name_en\":\"test\",\"IDataRepModelList\":"
            + "[{\"organization_code\":\"999001\",\"organization_id\":\"999001\",\"organization_name_cn\":\"test\","
            + "\"organization_name_en\":\"test\",\"parent_org_code\":\"999\",\"IDataRepModelList\":[]}]}]</p>";

    /**
     * Private so the class holds only constants and is never instantiated.
     */
    private GlobalConstant() {
    }

    /**
     * The app data path of MyApplication.getInstance().getAppDataPath(), or "" before the
     * application exists. MyApplication is looked up by name until it is part of the build.
     */
    private static String initAppRootDir() {
        try {
            Class<?> appClass = Class.forName("com.huawei.idcservice.ui.base.MyApplication");
            // getInstance is static, so it is invoked with a null receiver.
            Object application = appClass.getMethod("getInstance").invoke(null);
            // A null instance gives no root path, and because appRootDir is final, no later call
            // replaces it.
            if (application == null) {
                return "";
            }
            Object path = appClass.getMethod("getAppDataPath").invoke(application);
            // toString keeps the result a String whatever type getAppDataPath returns.
            return path == null ? "" : path.toString();
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException covers a missing class or method and an exception
            // thrown inside the invoked method, which arrives wrapped as
            // InvocationTargetException.
            return "";
        }
    }
}
