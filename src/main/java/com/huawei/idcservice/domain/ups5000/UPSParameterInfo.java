/*
 * Parses a '~'-separated parameter reply into a list of named UPSParameterInfo items. As a side
 * effect it also builds a static list of UPSParameterInfoStep2 signal records shared by every
 * caller. getParameterList replaces that static list with a new one on each call, so getList2
 * reflects only the latest parse, and a list fetched earlier is no longer added to.
 */
package com.huawei.idcservice.domain.ups5000;

import com.huawei.idcservice.domain.CheckEmpty;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UPSParameterInfo {
    private String parameterName;//参数名称
    private static List<UPSParameterInfoStep2> list2 = new ArrayList<>();

    public static List<UPSParameterInfoStep2> getList2() {
        return list2;
    }

    public static void setList2(List<UPSParameterInfoStep2> list2) {
        UPSParameterInfo.list2 = list2;
    }

    /**
     * Returns an empty list for empty input or for "err" in any letter case. Returns null when a
     * piece lacks a needed part; in that case list2 may already hold records from earlier pieces.
     */
    public static List<UPSParameterInfo> getParameterList(String str) {
        List<UPSParameterInfo> list = new ArrayList<>();
        list2 = new ArrayList<>();
        try {
            if (!CheckEmpty.isEmpty(str)) {
                str = str.replace("\n", "");
                if (!"err".equals(str.toLowerCase(Locale.getDefault()))) {
                    String[] split = StringUtils.splitNormalized(str, "~");
                    if (split.length > 0) {
                        int length = split.length;
                        if (length > 0) {
                            // The last '~' segment is skipped, as is the last '|' piece inside
                            // each segment.
                            for (int i = 0; i < length - 1; i++) {
                                String[] tmp = StringUtils.splitNormalized(split[i], "^");
                                if (tmp.length > 0) {
                                    // The item name is the text before the first '^' of the
                                    // segment.
                                    UPSParameterInfo info = new UPSParameterInfo(tmp[0]);
                                    String[] tmpStep2 = StringUtils.splitNormalized(split[i], "|");
                                    if (tmpStep2.length > 0) {
                                        for (int k = 0; k < tmpStep2.length - 1; k++) {
                                            // A piece such as "3_15#220#Volt" gives deviceId "3",
                                            // signalId "15", signalValue "220" and signalName
                                            // "Volt".
                                            String[] tmpStep3 = StringUtils.splitNormalized(tmpStep2[k], "#");
                                            if (tmpStep3.length > 0) {
                                                String[] tmpStep8 = StringUtils.splitNormalized(tmpStep3[0], "_");
                                                UPSParameterInfoStep2 info2 = new UPSParameterInfoStep2();
                                                info2.setDeviceId(tmpStep8[0]);
                                                info2.setSignalId(tmpStep8[1]);
                                                info2.setSignalValue(tmpStep3[1]);
                                                info2.setSignalName(tmpStep3[2]);
                                                list2.add(info2);
                                            }
                                            UPSParameterInfo.setList2(list2);
                                        }
                                        list.add(info);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return list;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getAlarmName() {
        return parameterName;
    }

    public void setAlarmName(String alarmName) {
        this.parameterName = alarmName;
    }

    public UPSParameterInfo() {
    }

    public UPSParameterInfo(String alarmName) {
        this.parameterName = alarmName;
    }


}
