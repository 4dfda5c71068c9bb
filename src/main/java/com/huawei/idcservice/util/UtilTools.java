package com.huawei.idcservice.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.ThreadUtil;
import com.huawei.idcservice.intf.Copyable;
import com.huawei.idcservice.util.modbus.ModbusCheck;
import com.huawei.idcservice.protocol.modbus.ModbusUtil;
import com.huawei.idcservice.ui.base.MyApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

/**
 * UtilTools
 *
 */
public class UtilTools {
    /**
     * 解析形如 key=value;key2=value2 的字符串
     * @param age 待解析的字符串 例如 age=3600; max-age=3600
     * @return 第一个参数对应的值
     */
    public static String parseParamValue(String age) {
        // Returns the value of the first pair only and does not trim it, e.g. "max-age=3600;
        // age=1" gives "3600". A first segment without "=" throws ArrayIndexOutOfBoundsException.
        String value = "";
        if (!TextUtils.isEmpty(age)) {
            String[] params = age.split(";");
            value = params[0].split("=")[1];
        }
        return value;
    }

    /**
     * 通过资源名称获取资源文件夹的ID
     *
     * @param name
     * @return (R.drawable.****)
     */
    @DrawableRes
    public static int getDrawableId(String name) {
        Context context = getAppContext();
        // getIdentifier returns 0 when no resource of that name and type exists. The same applies
        // to getStringId and getArrayId.
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    public static String getDeviceVersionInfo() {
        // Runs the query through ThreadUtil.submitAndGet, and every call reuses the single task
        // instance.
        return ThreadUtil.submitAndGet(versionInfoTask);
    }

    private static class QueryDeviceVersionInfoTask
        implements Callable<String> {

        private String queryVersionInfo() {
            final String host = DeviceConnectStore.getDeviceHost();
            final int port = DeviceConnectStore.getDevicePort();

            final int length = requestTemplate.length;
            // Works on a clone so the shared template is never modified between calls.
            final byte[] requestData = requestTemplate.clone();

            final ModbusCheck check = ModbusCheck.getInstance();
            // The checksum covers every byte except the last two. Those two are then overwritten,
            // high byte first.
            final int reqCrc =
                check.computeCheck(1, requestData, length - 2);
            requestData[length - 2] = (byte) ((reqCrc >> 8) & 0xFF);
            requestData[length - 1] = (byte) (reqCrc & 0xFF);

            final ModbusUtil sendRecv = new ModbusUtil();

            final byte[] response = sendRecv.sendAndReceive(host, port,
                requestData);

            // The text is decoded from offset 19 up to the last two bytes, e.g. a 30-byte response
            // gives 9 bytes. A response shorter than 21 bytes throws.
            final int from = 18 + 1;
            final int to = response.length - 2;
            return new String(response, from, to - from,
                StandardCharsets.UTF_8);
        }

        @Override
        public String call() {
            return queryVersionInfo();
        }
    }

    private static final byte[] requestTemplate = {
        0, 0, 0, 0, 0, 5, 1, 43, 14, 3, -121, 13, -60
    };

    private static QueryDeviceVersionInfoTask versionInfoTask =
        new QueryDeviceVersionInfoTask();

    /**
     * 通过资源名称获取字符串的ID
     *
     * @param name
     * @return R.string.****
     */
    @StringRes
    public static int getStringId(String name) {
        Context context = getAppContext();
        return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
    }

    /**
     * 获取应用包名
     *
     * @return com.huawei.idcservice
     */
    public static String getAppPackage() {
        // Always returns "com.huawei.idcservice".
        return "com" + "." + "huawei" + "." + "idcservice";
    }

    /**
     * 校验字符串是否匹配第一个正则 true 表示匹配， false 不匹配
     *
     * @param checkStr
     * @return
     */
    public static boolean matchesFirstRegex(String checkStr) {
        // 判断 checkStr 是否是空或者是空字符串
        if (TextUtils.isEmpty(checkStr)) {
            return false;
        }
        // 匹配判断
        Matcher matcher1 = Regex.FIRST_PATTERN.matcher(checkStr);
        // find() succeeds on a match anywhere in the string, not only on a whole-string match.
        return matcher1.find();
    }

    /**
     * 校验字符串是否匹配第二个正则 true 表示匹配， false 不匹配
     *
     * @param checkStr
     * @return
     */
    public static boolean matchesSecondRegex(String checkStr) {
        // 判断 checkStr 是否是空或者是空字符串
        if (TextUtils.isEmpty(checkStr)) {
            return false;
        }
        // 匹配判断
        Matcher matcher2 = Regex.SECOND_PATTERN.matcher(checkStr);
        // As above, a partial match is enough.
        return matcher2.find();
    }

    /**
     * 设备震动
     *
     * @param context 上下文对象
     */
    public static void vibrate(Context context) {
        // 上下文为空时跳过
        if (context == null) {
            return;
        }
      Vibrator vibrator = (Vibrator) context
                .getSystemService(Service.VIBRATOR_SERVICE);

        // Vibrates for 100 ms. The VIBRATE permission is required.
        vibrator.vibrate(100L);
    }

    /**
     * 通过数组资源名称，获取数组资源id
     *
     * @param name 数组资源名称
     * @return (R.array.****)
     */
    @ArrayRes
    public static int getArrayId(String name) {
        Context context = getAppContext();
        return context.getResources().getIdentifier(name, "array",
            context.getPackageName());
    }

    private static Context getAppContext() {
        return MyApplication.getAppContext();
    }

    /**
     * 隐藏前半部分字符串
     *
     * @param orig the string.
     * @return the hide string.
     */
    public static String maskFirstHalf(String orig) {
        StringBuilder builder = new StringBuilder();
        int len = orig.length();
        // Keeps the second half after a single "*", e.g. "abcdef" gives "*def", "abcde" gives
        // "*cde" and "a" gives "*a". Null input throws.
        int startIdx = len / 2;
        if (startIdx == 0) {
            builder.append("*" + orig);
        } else {
            builder.append("*").append(orig.substring(startIdx, orig.length()));
        }
        return builder.toString();
    }

    /**
     * 移除集合中的空值，建议只用于小列表，操作耗时较多。
     * @param entityArray 待处理列表
     * @param <T> 任意类型，可空
     * @return 原列表
     */
    public static <T> List<T> removeNulls(List<T> entityArray) {
        while (entityArray.remove(null));
        // Each remove(null) call rescans the list and removes one null, so n nulls cost n scans.
        // The list must be mutable, and the same instance is returned.
        return entityArray;
    }

    /**
     * 复制一份完整的集合。
     * 该方法是深度复制，仅支持实现 {@link Copyable} 接口的类。
     *
     * @param setToBeCopied 要复制的原集合
     * @param <T> 实现了 {@link Copyable} 接口的类
     * @return 复制后的新集合
     */
    public static <T extends Copyable<T>> List<T>
    copyAll(final Collection<T> setToBeCopied) {
        // Each element is replaced by its own copy() result. A null element throws
        // NullPointerException.
        List<T> copiedSet = new ArrayList<>(setToBeCopied.size());
        for (T entry : setToBeCopied) {
            copiedSet.add(entry.copy());
        }
        return copiedSet;
    }

    /**
     * 将字节流以16进制前两位的形式进行显示，一般用于调试信息的呈现。
     *
     * @param bytes 字节数组
     * @return 16进制形式的字符串，例如 00 0a 18
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes at two digits, e.g. -1 gives "ff". Every byte
            // is followed by a space, so {0, 10} gives "00 0a ".
            String bStr = String.format(Locale.ENGLISH, "%02x", b & 0xff);
            builder.append(bStr).append(" ");
        }
        return builder.toString();
    }

    /**
     * utility method to get array from varargs.
     *
     * @return the varargs themselves.
     */
    @SafeVarargs
    public static <T> T[] asArray(T...t) {
        // Returns the varargs array itself, not a copy, so passing an existing array returns that
        // same array.
        return t;
    }

    /**
     * Text for logs with the first half hidden ("" for null).
     */
    public static String anonymize(String orig) {
        return orig == null ? "" : maskFirstHalf(orig);
    }

    /**
     * Same as anonymize.
     */
    public static String maskForLog(String orig) {
        return anonymize(orig);
    }

    /**
     * Same as anonymize.
     */
    public static String toLogString(String orig) {
        return anonymize(orig);
    }

    /**
     * "" for null, otherwise the text itself.
     */
    public static String safeString(String text) {
        return text == null ? "" : text;
    }

    /**
     * Same as safeString.
     */
    public static String formatText(String text) {
        return safeString(text);
    }

    /**
     * Replaces the null items of {@code array} with "".
     */
    public static void checkStringArray(String[] array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                array[i] = "";
            }
        }
    }

    /**
     * The device type of a version string: the text before the first blank ("" for null).
     */
    public static String parseDeviceType(String version) {
        if (version == null) {
            return "";
        }
        String trimmed = version.trim();
        int blank = trimmed.indexOf(' ');
        return blank < 0 ? trimmed : trimmed.substring(0, blank);
    }
}
