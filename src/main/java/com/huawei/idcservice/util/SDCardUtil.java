/*
 * Finds a writable storage directory and returns its path as a string, or "" when none is found.
 * getStoragePath first asks the current activity's StorageManager for volume paths by reflection
 * and keeps the first one that exists, has entries, and is not the path getSdCardPath gives. If
 * none qualifies it falls back to getSdCardPath. getSdCardPath looks up Build.MODEL and the SDK
 * level in a table of (model, version tag, path) rows and takes the first row whose directory
 * passes a write probe. Failing that it uses the application's external root directory. Because
 * getUsableVolumePaths calls getSdCardPath, the table lookup and its write probes run on both
 * branches of getStoragePath.
 */
package com.huawei.idcservice.util;

import android.content.Context;
import android.os.Environment;
import android.os.Build;
import android.os.storage.StorageManager;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * SDCARD存储路径
 */
public class SDCardUtil
{

    /**
     * SDCARD路径配置字符串
     */

    private static final String SDCARD_PATH_PARAMS[][] ={
                        // MOTOROLA ME860
                        {"motorola_me860"           , "14+", File.separator + "storage"+ File.separator + "sdcard0"},
                            {"motorola_me860"           , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            // 摩托罗拉MT870
                            {"moto_mt870"               , "14+", File.separator + "storage"+ File.separator + "sdcard0"},
                            {"moto_mt870"               , "14+", File.separator + "mnt" + File.separator + "sdcard"},
                            // 摩托罗拉XT883
                            {"motorola_xt883"           , "14+", File.separator + "storage"+ File.separator + "sdcard0"},
                            {"motorola_xt883"           , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            {"huawei_u8800"             , "14+", File.separator + "HWUserData"},
                            {"huawei_u8800pro"          , "14+", File.separator + "HWUserData"},
                            {"huawei_u8860"             , "14"	, File.separator + "HWUserData"},
                            {"huawei_u8860"             , "14+", File.separator + "mnt" + File.separator + "sdcard2"},
                            {"huawei_u8860"             , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            {"huawei c8815"             , "14"	, File.separator + "storage"+ File.separator + "sdcard0"},
                            {"huawei c8815"             , "14+", File.separator + "storage"+ File.separator + "sdcard0"},

                            {"huawei hn3-u01"           , "14"	, File.separator +   "storage"+ File.separator + "emulated" + File.separator + "0"},
                            {"huawei hn3-u01"           , "14+", File.separator +   "storage"+ File.separator + "emulated" + File.separator + "0"},

                            {"huawei_t9200"             , "14+", File.separator + "mnt" + File.separator + "ext_sdcard"},

                            {"huawei_u9200"             , "14+", File.separator + "mnt" + File.separator + "ext_sdcard"},
                            {"huawei_u9500"             , "14+", File.separator + "mnt" + File.separator + "ext_sdcard"},

                            {"huawei_u9202l-1"          , "14+", File.separator + "mnt" + File.separator + "sdcard2"},

                            // 三星
                            // 三星GT-I9100
                            {"samsung_gt-i9100"         , "14+", File.separator + "storage"+ File.separator + "sdcard0"},
                            {"samsung_gt-i9100"         , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            // 三星GT-I9300
                            {"samsung_gt-i9300"         , "14+", File.separator + "storage" + File.separator + "sdcard0"},
                            {"samsung_gt-i9300"         , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            // 三星 I8150
                            {"samsung_gt-i8150"         , "14+", File.separator + "storage" + File.separator + "sdcard0"},
                            {"samsung_gt-i8150"         , "14+", File.separator + "mnt" + File.separator + "sdcard"},
                            //三星I9220
                            {"samsung_gt-i9220"         , "14+", File.separator + "storage" + File.separator + "sdcard0"},
                            {"samsung_gt-i9220"         , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            // samsung gt-s6108
                            { "samsung_gt-s6108"        , "14+", File.separator + "storage"+ File.separator + "sdcard0"},
                            { "samsung_gt-s6108"        , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            // samsung gt-s7508
                            { "samsung_gt-s7508"        , "14+", File.separator + "storage"+ File.separator + "sdcard0"},
                            { "samsung_gt-s7508"        , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            // 三星GT-N7000
                            { "samsung_gt-n7000"        , "14+", File.separator + "storage"+ File.separator + "sdcard0"},
                            { "samsung_gt-n7000"        , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            // 三星GT-N7100
                            {"samsung_gt-n7100"         , "14+", File.separator + "storage" + File.separator + "sdcard0"},
                            {"samsung_gt-n7100"         , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            //三星 GT-I9228
                            {"samsung_gt-i9228"         , "14+", File.separator + "storage" + File.separator + "sdcard0"},
                            {"samsung_gt-i9228"         , "14+", File.separator + "mnt" + File.separator + "sdcard"},

                            // 三星Galaxy Nexus
                            { "samsung_galaxy_nexus"    , "14+", File.separator + "mnt" + File.separator + "sdcard"},


                            // LG P705
                            {"lge_lg-p705"              , "14+", File.separator + "storage" + File.separator + "sdcard0"},
                    };

    /**
     * Maps the running SDK level to a version tag: below API 14 only rows tagged "14" are
     * searched, otherwise only rows tagged "14+". For example, SDK 23 searches the "14+" rows.
     * Gives "" when no row matches and passes the probe.
     */
    private static String findPathForModel(final String model,
            final String[][] sdPaths) {
        String path = "";
        final int version = Build.VERSION.SDK_INT;
        if (version < 14) {
            path = findMatchingPath(model, sdPaths, "14");
        } else if (version >= 14) {
            path = findMatchingPath(model, sdPaths, "14+");
        }

        return path;
    }

    /**
     * 获取SDCARD存储路径
     */
    public static String getSdCardPath() {

        // Build.MODEL must equal the table's first column apart from letter case, spaces and
        // underscores included.
        final String model = Build.MODEL;
        String sdCardPath = findPathForModel(model, SDCARD_PATH_PARAMS);

        // 按机型查找不到路径时，使用应用的外部根目录
        if (null == sdCardPath || "".equals(sdCardPath)) {
            // Used only when the table gives nothing. An IOException from resolving the canonical
            // path turns into "".
            try {
                sdCardPath = MyApplication.getInstance().getExternalRootDir()
                        .getCanonicalPath();
            } catch (IOException e) {
                sdCardPath = "";
            }
        }

        if (null != sdCardPath && !"".equals(sdCardPath)) {
        }

        // May be ""; every caller in this class treats "" as "no path found".
        return sdCardPath;
    }

    /**
     * Volume paths take priority over the model table. The table result is used only when
     * getVolumePath reports "".
     */
    public static String getStoragePath() {
        String volumePath = getVolumePath();
        // getVolumePath signals every failure with "": the method is missing, it returns null, no
        // volume is usable, or a reflection call throws.
        if(!"".equals(volumePath)) {
            return volumePath;
        }

        return getSdCardPath();
    }

    /**
     * 根据机型和Android版本在配置表格中查找可写的存储路径
     *
     * @param model
     * @param sdPaths
     * @param version
     *          Android版本
     * @return SDCARD存储路径
     */
    private static String findMatchingPath(final String model, final String[][] sdPaths, String version) {
        String path = "";
        // The first matching row wins, so row order is priority order. For a model listed with
        // both a /storage and a /mnt row, the /mnt row is tried only when the /storage row fails
        // the probe. Because && short-circuits, rows whose model or tag differ never touch the
        // file system.
        for (int i = 0; i < sdPaths.length; i++) {
            String curModel = sdPaths[i][0];
            String curVersion = sdPaths[i][1];
            if (model.equalsIgnoreCase(curModel) && version.equalsIgnoreCase(curVersion)
                && isPathWritable(sdPaths[i][2])) {
                path = sdPaths[i][2];
                break;
            }
        }
        return path;
    }

    /**
     * Probes a directory by creating path/isSDExistsTest.txt, deleting an existing copy first. The
     * file stays in place afterwards. The result depends only on whether an IOException is thrown.
     */
    private static boolean isPathWritable(String path) {
        try {
            // Null or "" is rejected before any file is built, so an empty table cell can never
            // resolve to a relative file.
            if (path == null || "".equals(path)) {
                return false;
            }
            File mfFile = CheckFileUtils.validateFile(path + File.separator + "isSDExistsTest.txt");
            if (mfFile.exists()) {
                mfFile.delete();
            }
            mfFile.createNewFile();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getVolumePath() {
        // getVolumePaths is found by name at run time rather than called directly. If the
        // StorageManager class lacks it, this method returns "" at once.
        StorageManager sm = (StorageManager) GlobalStore.getCurrentActivity().getSystemService(Context.STORAGE_SERVICE);
        // 通过反射获取getVolumePaths方法
        Method getVolumePathsMethod;
        try {
            getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
        } catch (NoSuchMethodException e) {
            return "";
        }
        try {
            // 调用getVolumePaths方法获取volume数组
            String[] paths = (String[]) getVolumePathsMethod.invoke(sm);
            if(paths == null) {
                return "";
            }
            // Takes the first usable path in the order StorageManager listed them.
            List<String> lists = getUsableVolumePaths(paths);
            if(lists.size() == 0) {
                return "";
            }
            return lists.get(0);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            return "";
        }
    }

    /**
     * Filters volume paths and keeps the input order. It drops entries StringUtils.isEmpty
     * rejects, entries equal to getSdCardPath, missing paths, and paths whose File.list() is null
     * or empty. For example, given ["/storage/emulated/0", "/storage/ext"], a table path of
     * "/storage/emulated/0" and files under /storage/ext, it returns ["/storage/ext"].
     */
    public static List<String> getUsableVolumePaths(String[] paths) {
        List<String> lists = new ArrayList<String>();
        // Computed once before the loop, so the table probe runs once per call. The comparison is
        // exact string equality, so "/mnt/sdcard" and "/mnt/sdcard/" count as different.
        String sdcardPath = SDCardUtil.getSdCardPath();
        for(String path : paths) {
            if(StringUtils.isEmpty(path) || path.equals(sdcardPath)) {
                continue;
            }
            File dir = new File(path);
            if(!dir.exists()) {
                continue;
            }
            String[] files = dir.list();
            // File.list() returns null when the path is not a readable directory. Empty
            // directories are skipped as well.
            if(files == null || files.length == 0) {
                continue;
            }
            lists.add(path);
        }
        return lists;
    }

    /**
     * Root of the shared (internal) storage.
     */
    public static String getInternalStoragePath() {
        // Does not use the model table or the volume lookup; it returns Environment's primary
        // shared storage directory directly.
        return Environment.getExternalStorageDirectory().getPath();
    }
}
