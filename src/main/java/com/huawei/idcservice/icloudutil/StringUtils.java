/*
 * Static string helpers: null-safe emptiness checks and trimming, literal splitting after Unicode
 * normalization, file-name and alphanumeric checks, hex and decimal parsing, labeled formatting,
 * localized resource lookup, stack-trace summaries, and parsing a JSON array into a CommonTask.
 * Several methods are thin aliases that delegate to another helper here, so changing the target
 * changes every alias.
 */
package com.huawei.idcservice.icloudutil;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.util.CPResourceUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 字符串相关工具类
 */
public class StringUtils {
    // 非法字符
    private static final char[] invalidChars = {'"', '\'', '\\', ':', '<', '>', '?', '/', '?', '|'};

    public static void logError(String tag, String msg, Throwable throwable)
    {

    }

    public static void logMessage(String tag, String msg)
    {

    }

    public static String substringBetween(String src, String begin, String end) {
        return src.substring(src.indexOf(begin) + begin.length(), src.indexOf(end));
    }

    public static boolean isValidFileName(String name) {
        // 判断name是否包含非法字符
        for (char c : invalidChars) {
            // Trimming removes only outer whitespace, so a listed character anywhere inside the
            // name still rejects it.
            if (name.trim().indexOf(c) != -1) {
                return false;
            }
        }
        return true;
    }

    public static String[] splitNormalized(String orig, String del) {
        // The input is trimmed, with null becoming empty, and then NFKC-normalized, so full-width
        // letters and digits become their ASCII forms before splitting.
        orig = Normalizer.normalize(trimToEmpty(orig), Normalizer.Form.NFKC);
        int delLen = del.length();
        int offset = 0;
        int index;
        List<String> list = new ArrayList<String>();
        // The delimiter is matched literally, not as a regex, and each piece before a match is
        // kept even when it is empty.
        while ((index = orig.indexOf(del, offset)) != -1) {
            list.add(orig.substring(offset, index));
            offset = index + delLen;
        }
        // The tail after the last delimiter is added only when a delimiter was found. For example,
        // "a,,b" with "," gives ["a","","b"], while "abc" gives an empty array, not ["abc"].
        if (list.size() > 0) {
            index = orig.lastIndexOf(del) + del.length();
            list.add(orig.substring(index, orig.length()));
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * 根据名称获取string.xml中配置的字段，用于多国语言支持
     */
    public static String getLocalizedString(String key) {
        // A missing context or an empty key, including the text "null", gives "". A key with no
        // matching string resource is returned unchanged.
        if (null == GlobalStore.getContext() || isEmpty(key)) {
            return "";
        }
        String result = key;
        try {
            Context context = GlobalStore.getContext();
            result = context.getResources().getString(CPResourceUtil.getStringId(context, key));
        } catch (Resources.NotFoundException ne) {
            // ignore it;
        }
        return result;
    }

    /**
     * 判断字符串是否为空值
     */
    public static boolean isEmpty(String str) {
        // The literal text "null" in any letter case counts as empty, but whitespace such as " "
        // does not.
        return ((null == str) || "".equals(str) || "null".equalsIgnoreCase(str));
    }

    /**
     * 去掉字符串前后空格,如果字符串为空(null),返回""
     */
    public static String trimToEmpty(String str) {
        String result;
        if (null == str) {
            result = "";
        } else {
            result = str.trim();
        }
        return result;
    }

    /**
     * 转换十六进制字符串为整形
     */
    public static int parseHexInt(String str) {
        // Example: "0x1A" loses its prefix and parses to 26. Text beyond the int range, such as
        // "FFFFFFFF", throws NumberFormatException.
        if (str.startsWith("0x") || str.startsWith("0X")) {
            str = str.substring(2);
        }
        return Integer.valueOf(str, 16).intValue();
    }

    /**
     * 拼接字符串
     */
    public static String formatLabeled(String descr, String value) {
        // descr becomes part of the format pattern, so any % in it is read as a format directive.
        // For example, formatLabeled("Name", "x") gives "Name: x".
        return String.format(descr + ": %s", value);
    }

    /**
     * 拼接字符串
     */
    public static String formatWithInt(String descr, int value) {
        return String.format(descr + ": %d", value);
    }

    /**
     * 获取异常信息，包含文件名和发生行数信息。该方法仅用于便于定位问题代码，不可用于异常信息完整记录
     *
     * @return String
     */
    public static String getExceptionInfo(Exception e) {
        StringBuffer strError = new StringBuffer();
        // A null exception yields an encoded empty string, not null.
        if (null != e && e.getStackTrace() != null) {
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                // Each frame becomes one line of file name and line number, such as "\tat
                // Foo.java-12 \n", which URL encoding later turns into "%09at+Foo.java-12+%0A".
                strError.append("\tat " + stackTraceElement.getFileName() + "-" + stackTraceElement.getLineNumber()
                + " \n");
            }
        }
        String exceptionInfo = null;
        try {
            exceptionInfo = URLEncoder.encode(strError.toString(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            logError("StringUtils.getExceptionInfo", getExceptionInfo(ex), ex);
        }
        return exceptionInfo;
    }

    /**
     * 判断传入的字符串是否为字母数字组合
     */
    public static boolean isAlphanumeric(String str) {
        // The star allows zero characters, so "" matches. Only ASCII letters and digits qualify,
        // not other Unicode letters.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 将JSON数组字符串转换成CommonTask对象
     *
     * @return CommonTask
     */
    public static CommonTask parseCommonTask(String str) {
        if (isEmpty(str)) {
            return null;
        }
        CommonTask task = new CommonTask();

        // If str is not a JSON array, the error is logged and arr stays null, and that null is
        // still passed to parseFromJson.
        JSONArray arr = null;
        try {
            arr = new JSONArray(str);
        } catch (JSONException e) {
            Log.e("", e.getMessage());
        }
        task.parseFromJson(arr);
        return task;
    }

    /**
     * Same as isEmpty.
     */
    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * "" for null, otherwise the string itself.
     */
    public static String nullToEmpty(String str) {
        return null == str ? "" : str;
    }

    /**
     * Same as splitNormalized.
     */
    public static String[] split(String orig, String del) {
        return splitNormalized(orig, del);
    }

    /**
     * Same as splitNormalized.
     */
    public static String[] splitString(String orig, String del) {
        return splitNormalized(orig, del);
    }

    /**
     * Same as getExceptionInfo.
     */
    public static String exceptionToString(Exception e) {
        return getExceptionInfo(e);
    }

    /**
     * The decimal number in str, 0 when str is empty or no number.
     */
    public static int toInt(String str) {
        try {
            // The input is trimmed first, so " 42 " gives 42. Null, "4.2" and values outside the
            // int range all give 0.
            return Integer.parseInt(trimToEmpty(str));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * A String cannot be wiped in place; the caller drops its reference after this call.
     */
    public static void clear(String str) {
        // nothing to overwrite: String is immutable
    }
}
