/*
 * Derives device information from device identifiers and task types. getDeviceType cuts an
 * eight-character code out of 20- or 32-character IDs and resolves it through GlobalStore lookups
 * into a DeviceType. normalizeDeviceId cuts IDs longer than 20 characters down to 20.
 * getDeviceTypesForTask builds the list of device types offered for a task, and the result depends
 * on the UI language. formatSn, getDeviceTypeBySn, getDeviceTypes and getDeviceTypesByTaskType
 * only delegate to these methods.
 */
package com.huawei.idcservice.util;

import android.text.TextUtils;

import com.huawei.idcservice.global.GlobalEnum.DeviceType;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.global.GlobalStore.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备信息工具
 */
public class DeviceUtil {
    /**
     * 设备型号到内部定义型号的映射
     */
    private static Map<String, String> deviceModelAliases = new HashMap<String, String>();

    static  {
        // The key is an external model string and the value is the internal model name.
        deviceModelAliases.put("NetCol5000-A050H4WD2", "NetCol5000A_46kW");
    }

    /**
     * Returns the eight characters at indices 2 to 9 for IDs of length 20 or 32, e.g. "AB12345678"
     * followed by the rest gives "12345678"; every other length, including 12 and 16, gives "".
     */
    private static String extractDeviceCode(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        int len = deviceId.length();

        if (len == 12 || len == 16) {
            return "";
        }

        if (len == 20) {
            return deviceId.substring(2, 10);
        }

        if (len == 32) {
            return deviceId.substring(2, 10);
        }

        return "";
    }

    /**
     * 方法功能描述：
     * 规范设备ID，长度超过20时截取前20位
     * @param deviceId
     * @return
     */
    public static String normalizeDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }

        int len = deviceId.length();

        // Lengths 12, 16 and 20 are returned unchanged, as are other lengths below 20.
        if (len == 12 || len == 16 || len == 20) {
            return deviceId;
        }

        // Only IDs longer than 20 reach this point; e.g. a 32-character ID keeps its first 20
        // characters.
        if (len >= 20) {
            return deviceId.substring(0, 20);
        }

        return deviceId;
    }

    /**
     * Tries the lookup with 16 and then with 32 as the first argument; the first positive result
     * is converted, and EMPTY is returned if neither is positive, as with the "" code from
     * extractDeviceCode.
     */
    private static DeviceType findDeviceType(String deviceCode) {
        int nDigCode = GlobalStore.getDeviceCode(16, deviceCode);
        if (nDigCode > 0) {
            return DeviceType.fromCode(nDigCode);
        }

        nDigCode = GlobalStore.getDeviceCode(32, deviceCode);
        if (nDigCode > 0) {
            return DeviceType.fromCode(nDigCode);
        }

        return DeviceType.EMPTY;
    }

    /**
     * 方法功能描述：
     * 根据任务类型获取设备类型
     * @param taskType
     * @return
     */
    public static List<DeviceType> getDeviceTypesForTask(@TaskType String taskType) {
        // The method always returns a new mutable list, which is empty for an empty task type or
        // an unknown one.
        List<DeviceType> deviceTypeList = new ArrayList<DeviceType>();

        if (TextUtils.isEmpty(taskType)) {
            return deviceTypeList;
        }

        switch (taskType) {
            // These four task types share a base list of eleven types.
            case "STARTUPDEBUG":
            case "FAULT_COLLECTION":
            case "SOFTWARE_UPGRADE":
            case "ALARM_DIAGNOSIS":
                deviceTypeList.add(DeviceType.NetCol5000A_25KW);
                deviceTypeList.add(DeviceType.NetCol5000A_42KW);
                deviceTypeList.add(DeviceType.NetCol5000C_3032);
                deviceTypeList.add(DeviceType.NetCol5000C_65kW80kW);
                deviceTypeList.add(DeviceType.NetCol8000_13KW);
                deviceTypeList.add(DeviceType.NetCol8000C);
                deviceTypeList.add(DeviceType.NetCol8000E_AHU);
                deviceTypeList.add(DeviceType.UPS5000);
                deviceTypeList.add(DeviceType.NetCol8000A);
                deviceTypeList.add(DeviceType.NetCol5000A_46kW);
                deviceTypeList.add(DeviceType.NetCol5000_A035);

                // STARTUPDEBUG adds FM800 and ECC800, while the other three add UPS5000A and
                // UPS5000E.
                if (!taskType.equals("STARTUPDEBUG")) {
                    deviceTypeList.add(DeviceType.UPS5000A);
                    deviceTypeList.add(DeviceType.UPS5000E);
                } else {
                    deviceTypeList.add(DeviceType.FM800);
                    deviceTypeList.add(DeviceType.ECC800);
                }
                break;

            case "MAINTAINPATROL":
                // Language index 1 gets four types; any other index gets only MAINTAINPATROL_EN.
                if (LanguageUtils.getLanguageIndex() == 1) {
                    deviceTypeList.add(DeviceType.Environment);
                    deviceTypeList.add(DeviceType.NetCol5000A);
                    deviceTypeList.add(DeviceType.NetEco);
                    deviceTypeList.add(DeviceType.UPS5000);
                } else {
                    deviceTypeList.add(DeviceType.MAINTAINPATROL_EN);
                }
                break;

            case "SURVEY":
            case "ACCEPTANCE":
            case "HEALTHPATROL":
                deviceTypeList.add(DeviceType.FusionModule1000A);
                deviceTypeList.add(DeviceType.FusionModule1000B);
                deviceTypeList.add(DeviceType.FusionModule2000);
                deviceTypeList.add(DeviceType.NetCol5000C);
                deviceTypeList.add(DeviceType.NetCol8000A);
                deviceTypeList.add(DeviceType.NetCol8000C);
                deviceTypeList.add(DeviceType.UPS5000);

                // HEALTHPATROL adds UPS5000A and UPS5000E; SURVEY and ACCEPTANCE add NetCol5000A
                // instead.
                if (taskType.equals("HEALTHPATROL")) {
                    deviceTypeList.add(DeviceType.UPS5000A);
                    deviceTypeList.add(DeviceType.UPS5000E);
                } else {
                    deviceTypeList.add(DeviceType.NetCol5000A);
                }
                break;

            default:
                break;
        }

        // Only the STARTUPDEBUG list contains FM800, so for other tasks this removal has no
        // effect.
        if (!LanguageUtils.isChinese()) {
            deviceTypeList.remove(DeviceType.FM800);
        }
        return deviceTypeList;
    }

    /**
     * 方法功能描述：
     * 根据设备ID获取设备类型
     * @param deviceId
     * @return
     */
    public static DeviceType getDeviceType(String deviceId) {
        // IDs whose length is not 20 or 32 give an empty code, which findDeviceType still looks
        // up.
        String code = extractDeviceCode(deviceId);

        return findDeviceType(code);
    }

    /**
     * Same as normalizeDeviceId.
     */
    public static String formatSn(String sn) {
        return normalizeDeviceId(sn);
    }

    /**
     * Same as getDeviceType.
     */
    public static DeviceType getDeviceTypeBySn(String sn) {
        return getDeviceType(sn);
    }

    /**
     * Same as getDeviceTypesForTask.
     */
    public static List<DeviceType> getDeviceTypes(@TaskType String taskType) {
        return getDeviceTypesForTask(taskType);
    }

    /**
     * Same as getDeviceTypesForTask.
     */
    public static List<DeviceType> getDeviceTypesByTaskType(@TaskType String taskType) {
        return getDeviceTypesForTask(taskType);
    }
}
