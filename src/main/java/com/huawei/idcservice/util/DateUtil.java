package com.huawei.idcservice.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期时间帮助函数类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * Formats given time miliseconds to yyyy-MM-dd format.
     *
     * @param timeMillis
     *            Time to be formatted.
     * @return Formatted date in yyyy-MM-dd format.
     */
    public static String formatDate(long timeMillis) {
        Date date = new Date(timeMillis);
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. The
        // device's default time zone applies.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * Formats given time miliseconds to yyyyMMddHHmmss format.
     *
     * @param timeMillis
     *            Time to be formatted.
     * @return Formatted date in yyyyMMddHHmmss format.
     */
    public static String formatDateCompact(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(date);
    }

    /**
     * Formats given time miliseconds to yyyy-MM-dd HH:mm:ss format.
     *
     * @param timeMillis
     *            Time to be formatted.
     * @return Formatted date in yyyy-MM-dd HH:mm:ss format.
     */
    public static String formatDateTime(long timeMillis) {
        Date dt = new Date(timeMillis);
        // %td has no index, so it takes the first ordinary argument, dt. All fields therefore read
        // the same date.
        return String.format(Locale.ENGLISH, "%1$tY-%1$tm-%td %1$tH:%1$tM:%1$tS", dt);
    }

    /**
     * 方法功能描述： 将时间戳（单位为秒）按GMT格式化为yyyy-MM-dd HH:mm:ss
     *
     * @param timeStampInSeconds
     *            时间戳
     * @param timezoneOffsetMinutes
     *            未使用
     * @return
     */
    public static String formatUnixTime(long timeStampInSeconds, int timezoneOffsetMinutes) {

        // timezoneOffsetMinutes is ignored, and output is always in GMT.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        // The multiplication is done in long, because the seconds parameter is already a long.
        return sdf.format(new Date(timeStampInSeconds * 1000));
    }

    /**
     * Returns date in HH:mm:ss
     *
     * @return current time in HH:mm:ss
     */
    public static String currentTime() {
        Date dt = new Date();
        return String.format(Locale.ENGLISH, "%1$tH:%1$tM:%1$tS", dt);
    }

    /**
     * 采用自定义格式格式化时间
     *
     * @param timeMillis
     * @param format
     * @return
     */
    public static String formatWithPattern(long timeMillis, String format) {
        // A null or empty pattern gives "" rather than an exception.
        if (!TextUtils.isEmpty(format)) {
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeMillis));
        }
        return "";
    }

    /**
     * 将字符串时间转换为时间.
     *
     * @param str
     * @param format
     * @return 异常返回0
     */
    public static long parseDate(String str, String format) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(format)) {
            try {
                // A parse failure and empty input both return 0, which cannot be told apart from
                // the epoch.
                return new SimpleDateFormat(format, Locale.getDefault()).parse(str).getTime();
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }
        }
        return 0;
    }

    /**
     * 显示日期选择器，最小可选时间为当前时间加上修正时间
     *
     * @param activity
     *            调用的activity
     * @param dateSetListener
     *            选择后的结果监听
     * @param leeway
     *            修正时间
     */
    public static void showDatePickerWithMinDate(Activity activity, DatePickerDialog.OnDateSetListener dateSetListener,
        final long leeway) {

        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog =
            new DatePickerDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, dateSetListener, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = dialog.getDatePicker();
        // The minimum date is now plus leeway, so a negative leeway allows dates in the past.
        datePicker.setMinDate(System.currentTimeMillis() + leeway);
        dialog.show();
    }

    /**
     * 显示日期选择器，最小可选时间为20年前
     *
     * @param activity
     * @param dateSetListener
     */
    public static void showDatePicker(Activity activity, DatePickerDialog.OnDateSetListener dateSetListener) {

        // -20*365*24*3600 is -630,720,000, which still fits in an int before 1000L widens it to
        // long. Leap days are ignored.
        showDatePickerWithMinDate(activity, dateSetListener, -20 * 365 * 24 * 3600 * 1000L);
    }

    /**
     * 提示选择时间
     *
     * @param activity
     * @param listener
     * @param isShowTimeZone
     *            是否使用24小时制
     */
    public static void showTimePicker(Activity activity, TimePickerDialog.OnTimeSetListener listener,
        boolean isShowTimeZone) {

        Calendar calendar = Calendar.getInstance();
        // The boolean is passed as the dialog's 24-hour-view flag.
        new TimePickerDialog(activity, listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
            isShowTimeZone).show();
    }

    /**
     * 提示选择日期，选择后再提示选择时间
     *
     * @param activity
     * @param dateSetListener
     * @param timeSetListener
     * @param leeway
     */
    public static void showDateTimePicker(final Activity activity, final DatePickerDialog.OnDateSetListener dateSetListener,
        final TimePickerDialog.OnTimeSetListener timeSetListener, final long leeway) {

        showDatePickerWithMinDate(activity, (v, year, month, dayOfMonth) -> {
            // The time picker is opened before the date listener runs.
            showTimePicker(activity, timeSetListener, true);
            dateSetListener.onDateSet(v, year, month, dayOfMonth);
        }, leeway);

    }

    /**
     * Returns date in yyyy-mm-dd hh:mm:ss
     *
     * @return current time in yyyy-mm-dd hh:mm:ss
     */
    public static String currentDateTime() {
        Date dt = new Date();
        return String.format(Locale.ENGLISH, "%1$tY-%1$tm-%td %1$tH:%1$tM:%1$tS", dt);
    }

    /**
     * 格式化时间
     *
     * @param format
     * @param timeMillis
     * @return
     */
    public static String formatWithFormat(String format, long timeMillis) {
        // format must use %t conversions on a single Date argument.
        return String.format(Locale.ENGLISH, format, new Date(timeMillis));
    }

    /**
     * Same as currentDateTime.
     */
    public static String getCurrentDateTime() {
        return currentDateTime();
    }
}
