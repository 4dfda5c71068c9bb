/*
 * Groups alarm lists by urgency level and joins the groups, so level 0 comes first and each group
 * keeps its input order. Both methods fill static buffer lists that they clear on entry. Each
 * returns its shared result list itself, so a later call of the same method empties and refills
 * the list an earlier call returned.
 */
package com.huawei.idcservice.functiontools;

import com.huawei.idcservice.domain.AlarmInfo;
import com.huawei.idcservice.domain.DeviceAlarmInfo;

import java.util.ArrayList;
import java.util.List;

public class SortAlarmList
{
    /**
     * Per-level buffers for sortAlarms; they live across calls and are emptied at the start of
     * each one.
     */
    private static List<AlarmInfo> alarmsLevel0 = new ArrayList();

    private static List<AlarmInfo> alarmsLevel1 = new ArrayList();

    private static List<AlarmInfo> alarmsLevel2 = new ArrayList();

    /**
     * Handed to callers of sortAlarms as it is, not copied.
     */
    private static List<AlarmInfo> sortedAlarms = new ArrayList();
    /**
     * Per-level buffers for sortDeviceAlarms; level 3 collects every level string other than "0",
     * "1" or "2".
     */
    private static List<DeviceAlarmInfo> deviceAlarmsLevel0 = new ArrayList();

    private static List<DeviceAlarmInfo> deviceAlarmsLevel1 = new ArrayList();

    private static List<DeviceAlarmInfo> deviceAlarmsLevel2 = new ArrayList();
    private static List<DeviceAlarmInfo> deviceAlarmsLevel3 = new ArrayList();

    private static List<DeviceAlarmInfo> sortedDeviceAlarms = new ArrayList();

    /**
     * Orders device alarms by level "0", "1", "2", followed by all other levels.
     */
    public static List<DeviceAlarmInfo> sortDeviceAlarms(
            List<DeviceAlarmInfo> alarms)
    {
        deviceAlarmsLevel0.clear();
        deviceAlarmsLevel1.clear();
        deviceAlarmsLevel2.clear();
        deviceAlarmsLevel3.clear();
        sortedDeviceAlarms.clear();
        // Alarms go into their buckets in input order, so the result is stable: levels "2", "0",
        // "x", "0" come out as "0", "0", "2", "x".
        for (int i = 0; i < alarms.size(); i++)
        {
            DeviceAlarmInfo a = (DeviceAlarmInfo) alarms.get(i);
            String level = a.pullAlarmLevel();
            if (level.equals("0"))
            {

                deviceAlarmsLevel0.add(a);
            }
            else if (level.equals("1"))
            {

                deviceAlarmsLevel1.add(a);
            }
            else if (level.equals("2"))
            {

                deviceAlarmsLevel2.add(a);
            }
             else {
                 deviceAlarmsLevel3.add(a);
            }
        }
        sortedDeviceAlarms.addAll(deviceAlarmsLevel0);
        sortedDeviceAlarms.addAll(deviceAlarmsLevel1);
        sortedDeviceAlarms.addAll(deviceAlarmsLevel2);
        sortedDeviceAlarms.addAll(deviceAlarmsLevel3);

        return sortedDeviceAlarms;
    }

    /**
     * 根据告警等级紧急程度从高到低排序
     */
    public static List<AlarmInfo> sortAlarms(List<AlarmInfo> alarms)
    {
        alarmsLevel0.clear();
        alarmsLevel1.clear();
        alarmsLevel2.clear();
        sortedAlarms.clear();
        for (int i = 0; i < alarms.size(); i++)
        {
            AlarmInfo a = (AlarmInfo) alarms.get(i);
            int level = a.pullAlarmLevel();
            // A level outside 0 to 2 matches no branch and is left out of the result: input levels
            // 2, 5, 0 give 0, 2.
            if (level == 0)
            {

                alarmsLevel0.add(a);
            }
            else if (level == 1)
            {

                alarmsLevel1.add(a);
            }
            else if (level == 2)
            {

                alarmsLevel2.add(a);
            }
        }
        sortedAlarms.addAll(alarmsLevel0);
        sortedAlarms.addAll(alarmsLevel1);
        sortedAlarms.addAll(alarmsLevel2);

        return sortedAlarms;
    }
}
