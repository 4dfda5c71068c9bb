/*
 * Turns the delimited text replies of the device server into domain objects, and also pulls the
 * message out of alert text and reads token settings. Most list parsers follow one path: drop
 * newlines, treat "err" as no data, split the reply into records, read a count from a fixed field,
 * then split each record on "~" and map its fields by position. The empty or failing result
 * differs per method: some return an empty list, some null, and some let the exception reach the
 * caller. Config groups pass one list down through parseConfigParaList and fillConfigParaData,
 * which append to it in place, and applyTokenSettings writes its results into MyApplication.
 */
package com.huawei.idcservice.protocol.https;

import android.content.Context;

import com.huawei.idcservice.domain.CheckEmpty;
import com.huawei.idcservice.domain.DefaultValue;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.ParamItem;
import com.huawei.idcservice.domain.Parameter;
import com.huawei.idcservice.domain.ecc800.CConfigGroupInfo;
import com.huawei.idcservice.domain.ecc800.CConfigParaData;
import com.huawei.idcservice.domain.ecc800.ECCDeviceInfo;
import com.huawei.idcservice.domain.ecc800.ECCRealTimeData;
import com.huawei.idcservice.domain.ups5000.OperatingParametersType;
import com.huawei.idcservice.domain.ups5000.UPSResultMsgInfo;
import com.huawei.idcservice.entity.UpsSystemDeBug;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.util.DateUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringParse {
    /**
     * parseUpsResult:(解析UPS结果).
     * 
     * @param data data
     * @return 解析后的UPS结果对象
     */
    public static UPSResultMsgInfo parseUpsResult(final String data) {
        return UPSResultMsgInfo.setInstance(data);
    }

    /**
     * 最新报警列表
     * 
     * @param json json
     * @return UPS告警列表
     */
    public static List<DeviceAlarmInfo> parseDeviceAlarms(final String json) {
        // Empty or "err" input yields this empty list, while a record with fewer than seven "~"
        // fields or a non-numeric count or time yields null, so callers must handle both.
        final List<DeviceAlarmInfo> alarms = new ArrayList<DeviceAlarmInfo>();
        try {
            if (!CheckEmpty.isEmpty(json)) {
                final String jsonStr = json.replace("\n", "");
                if ("err".equals(jsonStr.toLowerCase(Locale.getDefault()))) {
                    return alarms;
                }
                final String sourceAlarmString = jsonStr;
                final String[] data = StringUtils.splitNormalized(sourceAlarmString, "|");

                if (data.length > 0) {
                    final int arraySize = data.length;
                    final String aString = data[0];
                    // The first field is the total count; it is copied into every alarm, and a
                    // total of zero or less gives an empty list even if records follow.
                    final int total = Integer.parseInt(aString);
                    if (total > 0) {

                        // Records start at field 1 and empty ones are skipped. Example:
                        // "1|a~7~D1~S~Fan~123~2" gives one alarm with id "7", equip id "D1",
                        // source "S", name "Fan", start 123 and level "2"; field 0 of each record
                        // is not read.
                        for (int x = 0; x < arraySize - 1; x++) {
                            final String anData = data[x + 1];
                            if (anData != null && !("".equals(anData))) {

                                final String[] aribaArray = StringUtils.splitNormalized(anData, "~");

                                // This only guards against zero fields; any record shorter than
                                // seven fields throws on the reads below and makes the whole
                                // method return null.
                                if (aribaArray.length > 0) {

                                    final String id = aribaArray[1];

                                    final String displayId = aribaArray[2];
                                    final String source = aribaArray[3];
                                    // 名称
                                    final String alertName = aribaArray[4];
                                    // 开始时间
                                    final String alertTime = aribaArray[5];
                                    long startTime = 0;
                                    String time = alertTime;
                                    // An empty time leaves startTime at 0 and the text unchanged;
                                    // a non-empty one must be a whole number or the method returns
                                    // null.
                                    if (!CheckEmpty.isEmpty(alertTime)) {
                                        startTime = Long.parseLong(alertTime);
                                        time = DateUtil.formatUnixTime(Long.parseLong(alertTime), 1);
                                    }
                                    // 级别
                                    final String level = aribaArray[6];
                                    final DeviceAlarmInfo alarm = new DeviceAlarmInfo(alertName);
                                    alarm.fillAlarmStartTime(time);
                                    alarm.setAlarmLongTime(startTime);
                                    alarm.setAlarmID(id);
                                    alarm.fillAlarmLevel(level);
                                    alarm.fillAlarmName(alertName);
                                    alarm.setAlarmSource(source);
                                    alarm.setAlarmTotalCount(total);
                                    alarm.setEquipId(displayId);
                                    alarms.add(alarm);
                                }
                            }
                        }
                    }
                }
            }
        } catch (final ArrayIndexOutOfBoundsException aioe) {
            return null;
        } catch (final NumberFormatException nfe) {
            return null;
        }
        return alarms;
    }

    /**
     * parseOperatingParameterTypes:(解析运行参数类型列表).
     * 
     * @param json json
     * @return operatingParametersTypes
     */
    public static List<OperatingParametersType> parseOperatingParameterTypes(final String json) {
        // Empty or "err" input gives an empty list; a short record or a non-numeric count gives
        // null.
        final List<OperatingParametersType> operatingParametersTypes = new ArrayList<OperatingParametersType>();
        try {
            if (!CheckEmpty.isEmpty(json)) {
                final String jsonStr = json.replace("\n", "");
                if ("err".equals(jsonStr.toLowerCase(Locale.getDefault()))) {
                    return operatingParametersTypes;
                }
                final String sourceStrings = jsonStr;
                final String[] data  = StringUtils.splitNormalized(sourceStrings, "|");
                if (data.length > 0) {
                    final int arraySize = data.length;
                    // Unlike the alarm parser, the count sits in field 1 and field 0 is not read,
                    // so the input needs at least two fields.
                    final String aString = data[1];
                    final int total = Integer.parseInt(aString);
                    if (total > 0) {
                        // Records are read from field 2 on. Example: "h|2|A~Alpha|B~Beta" gives
                        // types "A"/"Alpha" and "B"/"Beta".
                        for (int x = 1; x < arraySize - 1; x++) {
                            final String anData = data[x + 1];
                            if (anData != null && !("".equals(anData))) {
                                final String[] aribaArray = StringUtils.splitNormalized(anData, "~");
                                if (aribaArray.length > 0) {
                                    // 类型标识
                                    final String type = aribaArray[0];
                                    // 类型名称
                                    final String typeName = aribaArray[1];
                                    final OperatingParametersType operatingParametersType = new OperatingParametersType();
                                    operatingParametersType.setType(type);
                                    operatingParametersType.setTypeName(typeName);
                                    operatingParametersTypes.add(operatingParametersType);
                                }
                            }
                        }

                    }
                }
            }
        } catch (final ArrayIndexOutOfBoundsException aioe) {
            return null;
        } catch (final NumberFormatException nfe) {
            return null;
        }
        return operatingParametersTypes;
    }

    /**
     * 解析配置组信息列表.
     * 
     * @param message
     *            message
     * @return 配置组信息列表
     */
    public static List<CConfigGroupInfo> parseConfigGroupInfos(final String message) {
        // Same result as parseConfigGroups, including null for empty or failed input.
        return parseConfigGroups(message);
    }

    /**
     * 解析实时数据
     * 
     * @param message
     *            message
     * @return 实时数据列表
     */
    public static List<ECCRealTimeData> parseRealTimeData(final String message) {
        return ECCRealTimeData.getRealTimeValueList(message);
    }

    /**
     * 解析服务器返回的配置参数信息
     * 
     * @param message
     *            message
     * @return list
     */
    public static List<CConfigGroupInfo> parseConfigGroups(String message) {

        // Every failure here gives null rather than an empty list: empty input, "err", a missing
        // or non-positive count in field 1, a non-numeric count, or a record too short for its
        // layout.
        if (StringUtils.isEmpty(message)) {
            return null;
        }
        final List<CConfigGroupInfo> groups = new ArrayList<CConfigGroupInfo>();

        try {
            message = message.replace("\n", "");
            if ("err".equals(message.toLowerCase(Locale.getDefault()))) {
                return null;
            }
            final String[] json = StringUtils.splitNormalized(message, "|");
            final int paramcount = json.length;
            final String countstr = json[1];
            if (StringUtils.isEmpty(countstr)) {
                return null;
            }
            final int count = Integer.parseInt(countstr);

            if (count <= 0) {
                return null;
            }
            // Groups are read from field 2 on; each is split on "~" into the group name at index
            // 0, an unread field at index 1, and one parameter string per later field.
            for (int i = 0; i < paramcount - 2; i++) {
                String paramstr = json[i + 2];
                if (json.length == 0) {
                    return null;
                }

                if (StringUtils.isEmpty(paramstr)) {
                    continue;
                }
                final String[] params = StringUtils.splitNormalized(paramstr, "~");
                if (params.length == 0) {
                    continue;
                }
                final int paramlength = params.length;
                // 实例出配置组信息
                final CConfigGroupInfo groupinfo = new CConfigGroupInfo();
                final String groupName = params[0];
                final ArrayList<CConfigParaData> paralist = new ArrayList<CConfigParaData>();

                // Each parameter string is appended to paralist by parseConfigParaList, which
                // returns that same list, so its result is not kept. Example: the group
                // "Power~x~0^V^t^5^1&0=Off&1=On^u^0" gives group "Power" with one parameter.
                for (int j = 0; j < paramlength - 2; j++) {
                    final String list = params[j + 2];
                    parseConfigParaList(list, paralist);

                }

                groupinfo.setGroupName(groupName);
                groupinfo.setParamInfo(paralist);
                groups.add(groupinfo);
            }
            return groups;
        } catch (final ArrayIndexOutOfBoundsException e) {

        } catch (final NumberFormatException e) {

        }

        // Reached only when one of the two exceptions above was caught.
        return null;
    }

    /**
     * 系统故障列表
     * 
     * @param json json
     * @return infos
     */
    public static List<UpsSystemDeBug> parseSystemDebugs(final String json) {
        // Empty input, "err", a missing or non-positive count, a short record or a non-numeric
        // count all give null.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        final List<UpsSystemDeBug> infos = new ArrayList<UpsSystemDeBug>();
        try {
            final String jsonStr = json.replace("\n", "");
            if ("err".equals(jsonStr.toLowerCase(Locale.getDefault()))) {
                return null;
            }
            final String sourceText = jsonStr;
            // Records here are split on "^" rather than "|", and field 0 holds the total count.
            final String[] data = StringUtils.splitNormalized(sourceText, "^");
            final int arraySize = data.length;
            final String aString = data[0];
            if (StringUtils.isEmpty(aString)) {
                return null;
            }
            final int total = Integer.parseInt(aString);
            if (total <= 0) {
                return null;
            }
            for (int x = 0; x < arraySize - 1; x++) {
                final String anData = data[x + 1];
                if (data.length == 0) {
                    return null;
                }
                if (StringUtils.isEmpty(anData)) {
                    continue;
                }
                final String[] aribaArray = StringUtils.splitNormalized(anData, "~");
                if (aribaArray.length == 0) {
                    continue;
                }
                // Field 1 becomes the info id. The value comes from field 2 when a record has
                // exactly three fields and from field 3 otherwise: "a~b~c" gives "c", "a~b~c~d"
                // gives "d", and a two-field record throws and makes the method return null.
                final int arrLength = aribaArray.length;
                final UpsSystemDeBug systemDebug = new UpsSystemDeBug();
                final String component = aribaArray[1];
                if (arrLength == 3) {
                    systemDebug.setValue(aribaArray[2]);
                } else {
                    systemDebug.setValue(aribaArray[3]);
                }
                systemDebug.setInfoID(component);
                infos.add(systemDebug);
            }
        } catch (final ArrayIndexOutOfBoundsException aioe) {
            return null;
        } catch (final NumberFormatException nfe) {
            return null;
        }
        return infos;
    }

    /**
     * parseDebugItems:(解析调试列表).
     * 
     * @param json json
     * @return infos
     */
    public static List<UpsSystemDeBug> parseDebugItems(final String json) {
        // Nothing here is caught and "err" is not checked, so a non-numeric count (which includes
        // "err") or a one-field record throws to the caller; empty input or a count of zero or
        // less gives null.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        final List<UpsSystemDeBug> infos = new ArrayList<UpsSystemDeBug>();
        final String jsonStr = json.replace("\n", "");
        final String sourceText = jsonStr;
        final String[] data = StringUtils.splitNormalized(sourceText, "|");
        final int arraySize = data.length;
        final String aString = data[0];
        if (StringUtils.isEmpty(aString)) {
            return null;
        }
        final int total = Integer.parseInt(aString);
        if (total <= 0) {
            return null;
        }
        // Starts at field 1 and runs through the last field.
        for (int x = 1; x < arraySize; x++) {
            final String anData = data[x];
            if (!StringUtils.isEmpty(anData)) {
                final String[] aribaArray = StringUtils.splitNormalized(anData, "~");
                if (aribaArray.length == 0) {
                    continue;
                }
                final int arrLength = aribaArray.length;
                final UpsSystemDeBug systemDebug = new UpsSystemDeBug();
                final String component = aribaArray[1];
                // The value is set only for records of exactly three fields, as in "a~b~c"; other
                // lengths keep whatever default UpsSystemDeBug has.
                if (arrLength == 3) {
                    systemDebug.setValue(aribaArray[2]);
                }
                systemDebug.setInfoID(component);
                infos.add(systemDebug);
            }
        }
        return infos;
    }

    /**
     * parseParamItems:(解析参数项列表).
     * 
     * @param message
     *            message
     * @return itemsList
     */
    public static List<ParamItem> parseParamItems(final String message) {
        // No exception is caught, so a message shorter than nine characters or a malformed
        // parameter throws to the caller.
        final List<ParamItem> itemsList = new ArrayList<ParamItem>();
        // 去掉末尾的9个字符
        final String substring = message.substring(0, message.length() - 9);
        String nomatch = Normalizer.normalize(substring, Normalizer.Form.NFKC);
        if (!nomatch.endsWith("\\|")) {
            nomatch += "|";
        }
        // Splitting on "~" removes the marker that parseParamItem expects before the item name, so
        // parseParamItem puts it back on each piece; items keep the order of the pieces.
        final String[] items = nomatch.split("~");
        for (int i = 0; i < items.length; i++) {
            final ParamItem item = parseParamItem(items[i]);
            itemsList.add(item);
        }
        return itemsList;
    }

    /**
     * parseAlarmRecords:(解析报警记录列表).
     * 
     * @param message
     *            message
     * @return List<DeviceAlarmInfo>
     */
    public static List<DeviceAlarmInfo> parseAlarmRecords(final String message) {
        // Same result rules as parseDeviceAlarms, but records are split on "^" and each needs at
        // least five "~" fields.
        final List<DeviceAlarmInfo> alarms = new ArrayList<DeviceAlarmInfo>();
        try {
            if (!CheckEmpty.isEmpty(message)) {
                final String jsonStr = message.replace("\n", "");
                if ("err".equals(jsonStr.toLowerCase(Locale.getDefault()))) {
                    return alarms;
                }
                final String Json = jsonStr;
                final String[] data = StringUtils.splitNormalized(Json, "^");
                if (data.length > 0) {
                    final int arraySize = data.length;
                    final String aString = data[0];
                    final int total = Integer.parseInt(aString);
                    if (total > 0) {
                        for (int x = 0; x < arraySize - 1; x++) {
                            final String anData = data[x + 1];
                            if (anData != null && !("".equals(anData))) {
                                final String[] aribaArray = StringUtils.splitNormalized(anData, "~");
                                // The field layout differs from parseDeviceAlarms: level at 0,
                                // name at 1, id at 2, source at 3 and start time at 4, which is
                                // kept as raw text while the numeric time is fixed at 0 and no
                                // equip id is set. Example: "1^2~Fan~7~S~t" gives level "2", name
                                // "Fan" and id "7".
                                if (aribaArray.length > 0) {
                                    // 告警名称
                                    final String alertName = aribaArray[1];
                                    // 告警ID
                                    final String componentID = aribaArray[2];
                                    // 源
                                    final String source = aribaArray[3];
                                    // 开始时间
                                    final String alertStartTime = aribaArray[4];
                                    // 告警级别
                                    final String level = aribaArray[0];
                                    final DeviceAlarmInfo alarm = new DeviceAlarmInfo(alertName);
                                    alarm.fillAlarmStartTime(alertStartTime);
                                    alarm.setAlarmLongTime(0);
                                    alarm.setAlarmID(componentID);
                                    alarm.fillAlarmLevel(level);
                                    alarm.fillAlarmName(alertName);
                                    alarm.setAlarmSource(source);
                                    alarm.setAlarmTotalCount(total);
                                    alarms.add(alarm);
                                }
                            }
                        }
                    }
                }
            }

        } catch (final ArrayIndexOutOfBoundsException aioe) {
            return null;
        } catch (final NumberFormatException nfe) {
            return null;
        }
        return alarms;
    }

    /**
     * extractAlertMessage:(提取alert中的提示消息).
     * 
     * @param messgae messgae
     * @return 响应消息
     */
    public static String extractAlertMessage(final String messgae) {
        // Returns null for null or empty input and when no line contains "alert" in any letter
        // case; only the first matching line is used.
        String msg = null;
        if (messgae != null && !messgae.equals("")) {
            final String messgae1 = Normalizer.normalize(messgae, Normalizer.Form.NFKC);
            final Scanner sc = new Scanner(messgae1);
            String line = null;
            while (sc.hasNextLine()) {
                line = sc.nextLine();
                if (line.toLowerCase().contains("alert")) {
                    // alert(已成功启用DI-3路输入。);
                    line = line.replaceAll("alert", "");
                    // (已成功启用DI-3路输入。);
                    msg = removePattern("[\"();]", line);
                    break;
                }
            }

        }
        return msg;
    }

    /**
     * 处理令牌配置设置.
     * 
     * @param message message
     */
    public static void applyTokenSettings(String message) {
        // A null message throws to the caller. Keys are matched ignoring case, and both values
        // are passed on with their case kept. Entries are separated by ";", and only the text
        // between the first and second "=" is used.
        try {
            message = Normalizer.normalize(message, Normalizer.Form.NFKC);
            message = message.replace("\n", "");
            // The message is trimmed before splitting, so spaces around the whole message do not
            // reach the first or last entry. Example: "TOKEN_HEADER_NAME=X;TOKEN_VALUE=abc" sets
            // header name "X" and value "abc".
            String[] result = message.trim().split(";");

            for (int j = 0; j < result.length; j++) {

                // An entry that contains both keys is handled only as a header name, and entries
                // with neither key are ignored; each matching entry calls its setter again, in
                // message order.
                if (result[j].toLowerCase().contains("token_header_name")) {
                    // TOKEN_HEADER_NAME=AUTHORIZATION
                    String[] token_name = result[j].split("=");
                    // An entry with no "=", or with nothing after it, sets nothing, because
                    // String.split drops the trailing empty piece and leaves one element.
                    if (token_name.length >= 2) {
                        MyApplication.setTokenHeaderName(token_name[1]);
                    }
                }
                else if (result[j].toLowerCase().contains("token_value")) {
                    // TOKEN_VALUE=12345678
                    String[] token_value = result[j].split("=");
                    if (token_value.length >= 2) {
                        MyApplication.setTokenValue(token_value[1]);
                    }
                }
            }
        } catch (final ArrayIndexOutOfBoundsException aioe) {

        } catch (final NumberFormatException nfe) {

        }

    }

    /**
     * parseParameter:(解析参数信息).
     * 
     * @param dataStr dataStr
     * @return parameter
     */
    public static Parameter parseParameter(final String dataStr) {
        // Throws to the caller on null input, on fewer than four "#" fields, or when the first
        // field has no "_".
        String formatedParam = dataStr;
        if (formatedParam.toLowerCase().contains("^")) {
            // U1_1 # 电池数量 # 24 # （Range,0,1,24)
            formatedParam = formatedParam.substring(formatedParam.indexOf("^") + 1);
        }
        final Parameter parameter = new Parameter();
        // Fields by position: 0 is device and signal joined by "_", 1 the value, 2 the name, and 3
        // a "_"-joined spec whose first part picks the type and whose second and third give min
        // and max. Example: "G^U1_1#24#Count#0_1_48" gives device "U1", signal "1", value "24",
        // name "Count", min "1", max "48" and type "fill".
        final String[] params = formatedParam.split("#");
        final String signalStr = params[0];
        final String[] signals = signalStr.split("_");
        parameter.setDeviceID(signals[0]);
        parameter.setSigalID(signals[1]);
        final String defaultValue = params[3];
        final String[] defaultValues = defaultValue.split("_");
        final String name = params[2];
        parameter.setName(name);
        parameter.setiCoefficient("0");
        String value = params[1];
        parameter.setValue(value);
        // With only one or two spec parts, min and max are left unset.
        if (defaultValues.length > 2) {
            final String min = defaultValues[1];
            final String max = defaultValues[2];
            parameter.setValueMax(max);
            parameter.setValueMin(min);
        }
        if (defaultValues[0].equals("1")) {
            parameter.setType("option");
            final List<DefaultValue> defaultValuesList = new ArrayList<DefaultValue>();
            // For option parameters, the fields from index 9 on are the choices; fields 4 to 8 are
            // not read here.
            for (int i = 9; i < params.length; i++) {
                final DefaultValue defaultValue1 = new DefaultValue();
                final String value1 = params[i];
                defaultValue1.setValue(value1);
                defaultValuesList.add(defaultValue1);
            }
            parameter.setDefaultValues(defaultValuesList);
        }
        else {
            parameter.setType("fill");
        }
        return parameter;
    }

    /**
     * parseParamItem:(解析参数项).
     * 
     * @param dataStr dataStr
     * @return ParamItem
     */
    public static ParamItem parseParamItem(final String dataStr) {
        // NFKC turns full-width characters into their plain forms before any delimiter is searched
        // for.
        String formatedDataStr = Normalizer.normalize(dataStr, Normalizer.Form.NFKC);
        final ParamItem paramItem = new ParamItem();
        if (!formatedDataStr.startsWith("~")) {
            formatedDataStr = "~" + formatedDataStr;
        }
        // substringBetween with "~" and "^" gives the item name. String.split drops trailing empty
        // pieces, so the "|" added by parseParamItems creates no empty parameter; any malformed
        // piece throws to the caller.
        final String itemName = StringUtils.substringBetween(formatedDataStr, "~", "^");
        final String[] itemSplits = formatedDataStr.split("\\|");
        for (int i = 0; i < itemSplits.length; i++) {
            final Parameter param = parseParameter(itemSplits[i]);
            paramItem.setItemName(itemName);
            paramItem.addParameters(param);
        }
        return paramItem;
    }

    /**
     * removePattern:(替换特殊字符).
     * 
     * @param pattern pattern
     * @param message
     *            message
     * @return String
     */
    public static String removePattern(final String pattern, final String message) {
        // The pattern is a regular expression compiled on each call; every match is removed, not
        // just the first, and the result is trimmed.
        String mess = Normalizer.normalize(message, Normalizer.Form.NFKC);
        final Pattern p = Pattern.compile(pattern);
        final Matcher matcher = p.matcher(mess);
        return matcher.replaceAll("").trim();
    }

    /**
     * parseEccDevices:(解析ECC设备列表).
     * 
     * @param respMsg respMsg
     * @param context context
     * @return devices
     */
    public static ArrayList<ECCDeviceInfo> parseEccDevices(final String respMsg, final Context context) {
        return ECCDeviceInfo.getDeviceList(respMsg, context);
    }

    /**
     * Reads the option-style layout: field 1 is the name, 2 the type, 3 the default, 4 an "&"
     * list, 5 the unit and 6 the min, while max is always "0". Returns the same list it was given,
     * appending paraData only when the option list is non-empty.
     */
    private static List<CConfigParaData> fillConfigParaData(
            String[] fields, CConfigParaData paraData, List<CConfigParaData> paralist) {
        String name = fields[1];
        String type = fields[2];
        String defaultValue = fields[3];
        String optstr = fields[4];

        if (StringUtils.isEmpty(optstr)) {
            return paralist;
        }

        // The first "&" part is the current value; the rest are "key=value" choices put into a
        // map, where a repeated key keeps the last one. Example: "1&0=Off&1=On" gives value "1"
        // and the choices {0=Off, 1=On}.
        String[] vals = StringUtils.splitNormalized(optstr, "&");

        if (vals.length == 0) {
            return paralist;
        }
        int valLen = vals.length;
        String value = vals[0];
        HashMap<String, String> valList = new HashMap<String, String>();
        for (int l = 0; l < valLen - 1; l++) {
            String item = vals[l + 1];
            if (StringUtils.isEmpty(item)) {
                continue;
            }
            String[] item_argc = StringUtils.splitNormalized(item, "=");
            if (item_argc.length > 0) {
                // A choice without "=" throws here, which parseConfigGroups turns into a null
                // result for the whole reply.
                valList.put(item_argc[0], item_argc[1]);
            }

        }
        String unit = fields[5];
        String minval = fields[6];
        String maxval = "0";
        paraData.setAllData(minval, maxval, defaultValue, name, type, unit, null,
                null, null, value, valList);
        paralist.add(paraData);

        return paralist;
    }

    /**
     * Appends at most one CConfigParaData built from a "^"-split string and returns the same list;
     * empty input or an empty first field adds nothing.
     */
    private static List<CConfigParaData> parseConfigParaList(String paramStr, List<CConfigParaData> paralist) {
        if (StringUtils.isEmpty(paramStr)) {
            return paralist;
        }

        String[] fields = StringUtils.splitNormalized(paramStr, "^");

        if (fields.length == 0) {
            return paralist;
        }
        CConfigParaData paraData = new CConfigParaData();
        // 配置参数编号
        String paraNO_Str = fields[0];
        if (StringUtils.isEmpty(paraNO_Str)) {
            return paralist;
        }
        // Field 0 picks the layout: "0" for the option list, "255" for a short form reading fields
        // 1, 2, 4 and 5, and any other value for the full form reading fields 1 to 8. The short
        // and full forms also pass the field-0 text to setAllData, and a record too short for its
        // layout throws up to parseConfigGroups.
        if ("0".equals(paraNO_Str)) {
            fillConfigParaData(fields, paraData, paralist);
        } else if ("255".equals(paraNO_Str)) {
            String type = fields[1];
            String unit = fields[2];
            String maxval = fields[4];
            String name = fields[5];

            paraData.setAllData(name, paraNO_Str, null, type, unit, maxval, null,
                    null, null, null, null);
            paralist.add(paraData);
        } else {
            String log = fields[1];
            String type = fields[2];
            String unit = fields[3];
            String name = fields[4];
            String value = fields[5];
            String maxval = fields[6];
            String minval = fields[7];
            String defaultValue = fields[8];

            paraData.setAllData(defaultValue, paraNO_Str, name, log, type, minval,
                    unit, maxval, value, null, null);
            paralist.add(paraData);
        }

        return paralist;
    }

}
