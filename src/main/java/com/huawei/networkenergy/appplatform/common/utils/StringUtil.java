package com.huawei.networkenergy.appplatform.common.utils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtil {

    /**
     * byte[] to hex string.
     *
     * @param bytes data.
     * @return the string in the format is handled.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two uppercase hex digits and a space, so {0x0A, -1} gives "0A FF "
            // with a trailing space. An empty array gives "".
            sb.append(String.format("%02X ", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * byte[] to hex string.
     *
     * @param bytes data.
     * @param begin data start position.
     * @param length data length.
     * @return the string in the format is handled.
     */
    public static String byteArrayToHexString(byte[] bytes, int begin, int length) {
        StringBuilder sb = new StringBuilder();
        // The end is clamped to the array length, so an overlong length is cut short. For example,
        // begin 2 and length 10 on a 5-byte array prints indices 2 to 4.
        int end = bytes.length < begin + length ? bytes.length : begin + length;
        for (int i = begin; i < end; i++) {
            sb.append(String.format("%02X ", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * byte[] to string.
     *
     * @param src data.
     * @return string.
     */
    public static String byteArrayToString(byte[] src) throws UnsupportedEncodingException {
        // Only the bytes before the first 0x00 or 0xFF byte are decoded.
        int i = 0;
        while (i < src.length && src[i] != (byte) 0xff && src[i] != 0) {
            i++;
        }
        return new String(src, 0, i, "UTF-8");
    }

    /**
     * Convert the GMT time into local time.
     *
     * @param gmtTime GMT time.
     * @return Local time mills after converting the incoming GMT time into
     * local time.
     */
    private static long getGMTTime(long gmtTime) {
        // Takes the GMT wall-clock fields and sets them as local fields. At UTC+8 the result is 8
        // hours earlier, so formatting it in the local zone prints the GMT clock time.
        Date date = new Date(gmtTime);

        Calendar cd = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cd.setTime(date);

        Calendar localCal = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        int month1 = cd.get(Calendar.MONTH);
        int day = cd.get(Calendar.DAY_OF_MONTH);
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        int minute1 = cd.get(Calendar.MINUTE);
        int second1 = cd.get(Calendar.SECOND);
        localCal.set(year, month1, day, hour, minute1, second1);
        return localCal.getTime().getTime();
    }

    /**
     * Obtain the time format
     *
     * @return Time format
     */
    private static String getTimeFormat() {
        // Chinese and Japanese get year-first numeric dates. Every other language, English
        // included, gets day, month name, year.
        String language = Locale.getDefault().getLanguage();
        String result;
        switch (language) {
            case "zh":
            case "ja":
                result = "yyyy-MM-dd HH:mm:ss";
                break;
            case "en":
            default:
                result = "dd-MMM-yyyy HH:mm:ss";
                break;
        }
        return result;
    }

    public static String intToHex(int value) {
        // Negative values print in two's complement, so -1 gives "0xFFFFFFFF" and 255 gives
        // "0xFF".
        return String.format("0x%X", value);
    }

    /**
     * Integer to IP address.
     *
     * @param ipInt Integer_Ip.
     * @return IP address.
     */
    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Convert the millisecond value gmtTime to the time format.
     *
     * @param gmtTime The GMT time is in the form of milliseconds.
     * @return Time expressed in the form of string.
     * If gmtTime is not positive, the empty string is returned.
     */
    public static String millisecondToTimeFormat(long gmtTime) {
        // Check whether input parameters are valid.
        if (gmtTime <= 0) {
            return "";
        }

        String timeFormat = getTimeFormat();
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        return sdf.format(new Date(getGMTTime(gmtTime)));
    }

    public static int stringToInt(String value) {
        // Only a lowercase "0x" prefix selects hex, so "0xFF" gives 255. Bad text, or hex above
        // 0x7FFFFFFF, throws NumberFormatException.
        if (value.startsWith("0x")) {
            return Integer.parseInt(value.substring(2), 16);
        } else {
            return Integer.parseInt(value);
        }
    }
}
