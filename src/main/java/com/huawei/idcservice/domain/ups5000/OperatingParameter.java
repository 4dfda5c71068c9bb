/*
 * Turns one raw parameter string into an equipment id, a group name and a list of Parameter items,
 * all parsed once by the constructor. The id is the run of digits before a '|' at the very start.
 * The group name is the text after the first '|' up to the next '~'. Every '~'-led segment is a
 * candidate signal: a first character of '0' gives an "option" Parameter with choice values, and
 * '5', '7' or '8' gives a "fill" Parameter with a minimum and maximum. Any other segment is
 * skipped.
 */
package com.huawei.idcservice.domain.ups5000;

import android.text.TextUtils;

import com.huawei.idcservice.domain.DefaultValue;
import com.huawei.idcservice.domain.Parameter;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Function:    运行视图设备运行参数的List Item bean
 */
public class OperatingParameter {
    /**
     * 设备运行参数原始字符串
     */
    private final String text;
    /**
     * Filled only by parse. The getter hands out this list itself, so callers that change it
     * change this object.
     */
    private ArrayList<Parameter> signalsList = new ArrayList<>();
    private String equipId;
    private String groupName;

    /**
     * Because parsing happens here, every getter is ready as soon as the object exists.
     */
    public OperatingParameter(String text) {
        this.text = text;
        parse();
    }

    /**
     * For "12|Fans~a~b" these patterns give equipId "12", groupName "Fans" and the signals "a" and
     * "b". Without leading digits equipId stays null, while groupName can still match.
     */
    private static final Pattern EQUIP_ID_PATTERN = Pattern.compile("^(\\d+)\\|");
    private static final Pattern GROUP_NAME_PATTERN = Pattern.compile("\\|([^~]*)");
    private static final Pattern SIGNAL_PATTERN = Pattern.compile("~([^~]*)");

    /**
     * 解析当前设备运行参数字符串
     */
    private void parse() {
        // Null or empty text leaves equipId and groupName null and the list empty.
        if (TextUtils.isEmpty(this.text)) {
            return;
        }

        Matcher equipMatcher = EQUIP_ID_PATTERN.matcher(this.text);
        if (equipMatcher.find()) {
            this.equipId = equipMatcher.group(1);
        }

        Matcher groupMatcher = GROUP_NAME_PATTERN.matcher(this.text);
        if (groupMatcher.find()) {
            this.groupName = groupMatcher.group(1);
        }

        Matcher signalMatcher = SIGNAL_PATTERN.matcher(this.text);
        List<String> signals = new ArrayList<>(16);
        while (signalMatcher.find()) {
            signals.add(signalMatcher.group(1));
        }
        String[] signalsArray;
        // Clearing keeps the list from gaining duplicates if parse runs again on the same object.
        signalsList.clear();
        for (String x : signals) {
            if (!TextUtils.isEmpty(x)) {
                // Segments made only of digits, such as "42", are dropped.
                if (!x.isEmpty() && !TextUtils.isDigitsOnly(x)) {
                    Parameter signalsListBean = new Parameter();
                    // Option branch: reads '^' fields up to index 8, so the segment is expected to
                    // have at least nine fields.
                    if (x.substring(0, 1).equals("0")) {
                        signalsArray = StringUtils.splitNormalized((x), "^");
                        String type = signalsArray[0];
                        signalsListBean.setType("option");
                        signalsListBean.setSigalID(signalsArray[1]);
                        String signalName = signalsArray[2];
                        String unit = signalsArray[3];
                        // A unit is appended in brackets unless it is empty or "NA", so name
                        // "Mode" with unit "A" gives "Mode(A)".
                        if (TextUtils.isEmpty(unit) || unit.equals("NA")) {
                            signalsListBean.setName(signalName);
                        } else {
                            signalsListBean.setName(signalName + "(" + unit + ")");
                        }
                        String defaultV = signalsArray[4];
                        signalsListBean.setValue(signalsArray[5]);
                        String accRight = signalsArray[6];
                        String alarmMask = signalsArray[7];
                        String maskRange = signalsArray[8];
                        // Field 4 is '&'-separated, and its first part is not turned into a
                        // choice. Each later "a=b" part becomes a DefaultValue with value a and
                        // key b. For example, "x&0=Off&1=On" gives value "0" with key "Off" and
                        // value "1" with key "On".
                        String[] selectArr = StringUtils.splitNormalized((defaultV), "&");
                        String  defaultVRrel =selectArr[0];
                        List<DefaultValue> selects = new ArrayList<>();
                        for (int i = 1; i < selectArr.length; i++) {
                            String[] tmp = StringUtils.splitNormalized((selectArr[i]), "=");
                            String d = tmp[0];
                            String value = tmp[1];
                            DefaultValue defaultValueSelect = new DefaultValue();
                            defaultValueSelect.setValue(d);
                            defaultValueSelect.setKey(value);
                            selects.add(defaultValueSelect);
                        }
                        signalsListBean.setDefaultValues(selects);
                        signalsList.add(signalsListBean);
                    }
                    // Fill branch: the name takes its unit from field 4, not field 3. The range
                    // comes from fields 5 and 6 and the shown value from field 7. Indexes reach
                    // 11, so twelve fields are expected.
                    if (x.substring(0, 1).equals("5") || x.substring(0, 1).equals("7") || x.substring(0, 1).equals("8")) {
                        signalsArray = StringUtils.splitNormalized((x), "^");
                        signalsListBean.setType("fill");

                        String type = signalsArray[0];
                        // 信号ID
                        signalsListBean.setSigalID(signalsArray[1]);
                        // 信号名称
                        String signalName = signalsArray[2];
                        String unit = signalsArray[3];
                        // 信号单位
                        String unit1 = signalsArray[4];
                        if (TextUtils.isEmpty(unit1) || unit1.equals("NA")) {
                            signalsListBean.setName(signalName);
                        } else {
                            signalsListBean.setName(signalName + "(" + unit1 + ")");
                        }
                        // 信号最小值
                        String minimum = signalsArray[5];
                        // 信号最大值
                        String maximum = signalsArray[6];
                        signalsListBean.setValueMax(maximum);
                        signalsListBean.setValueMin(minimum);
                        String defaultV = signalsArray[7];
                        signalsListBean.setValue(defaultV);
                        String funcName = signalsArray[8];
                        String alarmMask = signalsArray[9];
                        String maskRange = signalsArray[10];
                        String modifyTime = signalsArray[11];
                        signalsList.add(signalsListBean);
                    }
                }
            }
        }
    }

    public String getEquipId() {
        return equipId;
    }

    public String getGroupName() {
        return groupName;
    }

    public ArrayList<Parameter> getSignalsList() {
        return signalsList;
    }

    public String getText() {
        return text;
    }
}
