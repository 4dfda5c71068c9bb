/*
 * Parses a signal-query response string into an equipment id, a group name and a list of signals.
 * The constructor stores the text and parses it at once, so the getters reflect that single parse.
 * The text is expected as "equipId|groupName~signal~signal…". Each signal segment is tried first
 * against the selectable format and then against the inputtable one, and segments matching neither
 * are logged and skipped. Numeric fields go through parseNumber, which returns a Float, an Integer
 * or null.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RefrigerationResponse {
    /**
     * Leading digits up to the first "|".
     */
    private static final Pattern PATTERN_EQUIP_ID = Pattern.compile("^(\\d+)\\|");
    /**
     * Everything after the first "|" up to the next "~" or the end of the text.
     */
    private static final Pattern PATTERN_GROUP_NAME = Pattern.compile("\\|([^~]*)");
    /**
     * A "~" and the run after it up to the next "~"; repeated find() calls yield one segment per
     * signal.
     */
    private static final Pattern PATTERN_SIGNAL = Pattern.compile("~([^~]*)");
    /**
     * Selectable format: type^id^name^unit^optionCount, then exactly two "&key=d" options with
     * single-digit values, then ^value^permission^controlFlag^unknown, all four of them integers.
     * Groups 6 and 7 keep their leading "&".
     */
    private static final Pattern P_SELECTABLE = Pattern.compile(
        "^([\\d]+)\\^([\\d]+)\\^([^\\^]+)\\^([^\\^]+)\\^([\\d]+)(&[^=]+=[\\d])(&[^=]+=[\\d])\\^([\\d]+)"
            + "\\^([\\d]+)\\^([\\d]+)\\^([\\d]+)\\^([\\d]+)$");
    /**
     * Inputtable format: type^id^name^accuracy^unit, followed by eight numbers (min, max, value,
     * permission, stride, control flag, level, unknown), each optionally negative and decimal.
     * Each number owns a nested group for its decimal part, so the numbers themselves are in
     * groups 6, 8, 10 and so on up to 20.
     */
    private static final Pattern P_INPUTTABLE = Pattern.compile(
        "^([\\d]+)\\^([\\d]+)\\^([^\\^]+)\\^([\\d]+)\\^([^\\^]+)\\^(-?[\\d]+(\\.[\\d]+)*)\\^(-?[\\d]+(\\.[\\d]+)*)"
            + "\\^(-?[\\d]+(\\.[\\d]+)*)\\^(-?[\\d]+(\\.[\\d]+)*)\\^(-?[\\d]+(\\.[\\d]+)*)"
            + "\\^(-?[\\d]+(\\.[\\d]+)*)\\^(-?[\\d]+(\\.[\\d]+)*)\\^(-?[\\d]+(\\.[\\d]+)*)$");

    private String equipId;
    private String groupName;
    private int signalNumber;
    private List<RuntimeSignal> signals;
    private String text;

    /**
     * 暖通空调设备-信号查询响应解析器
     * @param text 暖通空调设备-信号查询响应字符串
     */
    public RefrigerationResponse(String text) {
        this.text = text;
        parse();
    }

    private void parse() {
        // Empty text leaves every field null, including signals, which is then null rather than an
        // empty list.
        if(TextUtils.isEmpty(text)){
            return;
        }
        // With text "12|Pump~a~b", equipId becomes "12", groupName "Pump", and the segments are
        // "a" and "b". A missing part leaves its field null.
        Matcher matcher = PATTERN_EQUIP_ID.matcher(text);
        if(matcher.find()){
            equipId = matcher.group(1);
        }
        matcher = PATTERN_GROUP_NAME.matcher(text);
        if(matcher.find()){
            groupName = matcher.group(1);
        }
        matcher = PATTERN_SIGNAL.matcher(text);
        List<String> strings = new ArrayList<>(16);
        while (matcher.find()){
            strings.add(matcher.group(1));
        }

        signals = new ArrayList<>(strings.size());
        RuntimeSignal signal;
        for(String value: strings){
            // The selectable pattern is tried first; a segment is parsed as inputtable only when
            // the selectable pattern does not match.
            matcher = P_SELECTABLE.matcher(value);
            if(matcher.find()){
                signal = parseSelectableSignal(matcher);
            }else{
                matcher = P_INPUTTABLE.matcher(value);
                if(matcher.find()){
                    signal = parseInputtableSignal(matcher);
                }else{
                    Log.d("", "                " + value + "  NOT FOUND");
                    signal = null;
                }
            }
            // Unmatched segments are dropped, so the signal list can be shorter than the number of
            // segments.
            if(signal != null){
                signals.add(signal);
            }
        }
    }

    private InputtableSignal parseInputtableSignal(Matcher matcher) {
        if(matcher.groupCount() < 20){
            return null;
        }
        // groups 7, 9, 11, ... only capture the decimal part of the preceding number
        final String typeStr = matcher.group(1);
        final String idStr = matcher.group(2);
        final String name = matcher.group(3);
        final String accuracyStr = matcher.group(4);
        final String unit = matcher.group(5);
        final String minStr = matcher.group(6);
        final String maxStr = matcher.group(8);
        final String valueStr = matcher.group(10);
        final String permissionStr = matcher.group(12);
        final String strideStr = matcher.group(14);
        final String controlFlagStr = matcher.group(16);
        final String levelStr = matcher.group(18);
        final String unknownStr = matcher.group(20);

        final InputtableSignal signal = new InputtableSignal((Integer) parseNumber(typeStr), (Integer) parseNumber(idStr));
        signal.setName(name);
        signal.setAccuracy(parseNumber(accuracyStr));
        signal.setUnit(unit);
        signal.setMin(parseNumber(minStr));
        signal.setMax(parseNumber(maxStr));
        signal.setValue(parseNumber(valueStr));
        signal.setPermission((Integer) parseNumber(permissionStr));
        signal.setStride(parseNumber(strideStr));
        signal.setControlFlag((Integer) parseNumber(controlFlagStr));
        signal.setLevel((Integer) parseNumber(levelStr));
        signal.setUnknown(parseNumber(unknownStr));

        return signal;
    }

    /**
     * If the first UtilTools check accepts the string it is parsed as a Float; otherwise, if the
     * second check accepts it, it is parsed as an Integer. If neither accepts it, the result is
     * null.
     */
    private Number parseNumber(String valueStr) {
        Number number = null;
        if (UtilTools.matchesFirstRegex(valueStr)) {
            number = Float.parseFloat(valueStr);
        }
        else if (UtilTools.matchesSecondRegex(valueStr)) {
            number = Integer.parseInt(valueStr);
        }

        return number;
    }

    /**
     * Strips every "&" and splits on "=", so "&Off=0" gives key "Off" and value 0. Null or empty
     * input gives null.
     */
    private SelectableSignal.Option parseOption(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        final String[] split = value.replace("&", "").split("=");
        String key = split[0];
        int optionValue = Integer.parseInt(split[1]);

        return new SelectableSignal.Option(key, optionValue);
    }

    private SelectableSignal parseSelectableSignal(Matcher matcher) {
        if(matcher.groupCount() < 11){
            return null;
        }
        final String typeStr = matcher.group(1);
        final String idStr = matcher.group(2);
        final String name = matcher.group(3);
        final String unit = matcher.group(4);
        final String optionSizeStr = matcher.group(5);
        final String optionStr1 = matcher.group(6);
        final String optionStr2 = matcher.group(7);
        final String valueStr = matcher.group(8);
        final String permissionStr = matcher.group(9);
        final String controlFlagStr = matcher.group(10);
        final String unknownStr = matcher.group(11);

        // The declared option count only sets the list's initial capacity; exactly two options are
        // added, the two the pattern captures.
        final int optionSize = (Integer) parseNumber(optionSizeStr);

        List<SelectableSignal.Option> options = new ArrayList<>(optionSize);
        options.add(parseOption(optionStr1));
        options.add(parseOption(optionStr2));

        SelectableSignal signal = new SelectableSignal((Integer) parseNumber(typeStr), (Integer) parseNumber(idStr));
        signal.setName(name);
        signal.setUnit(unit);
        signal.setOptionsSize(optionSize);
        signal.setOptions(options);
        signal.setValue(parseNumber(valueStr));
        signal.setPermission((Integer) parseNumber(permissionStr));
        signal.setControlFlag((Integer) parseNumber(controlFlagStr));
        signal.setUnknown(parseNumber(unknownStr));

        return signal;
    }

    public String getEquipId() {
        return equipId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getSignalNumber() {
        return signalNumber;
    }

    public List<RuntimeSignal> getSignals() {
        return signals;
    }

    public String getText() {
        return text;
    }

    @NonNull
    @Override
    public String toString() {
        return "RefrigerationResponse{" +
            "text='" + text + '\'' +
            ", equipId='" + equipId + '\'' +
            ", groupName='" + groupName + '\'' +
            ", signalNumber=" + signalNumber +
            ", signals=" + signals +
            '}';
    }
}
