/*
 * Turns the two date characters of a device serial into epoch milliseconds for the start of that
 * month, going through a "yyyy-MM" string and SimpleDateFormat.
 */
package com.huawei.idcservice.scan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZXingUtil {
    /**
     * 解析生产时间
     *
     * @param year
     *            年份编号字符
     * @param month
     *            月份编号字符
     */
    public static long parseDateCode(int year, int month) {
        int iYear = year;
        int iMonth = month;

        // Year characters '0'-'9' map to 2000-2009 and 'A'-'Z' to 2010-2035. Month characters
        // '1'-'9' give 1-9 and 'A'-'C' give 10-12, so 'C' and 'B' give "2012-11". Characters
        // outside these ranges keep their raw char code.
        if ((48 <= year) && (year <= 57)) {
            iYear = 2000 + (year - 48);
        } else if ((65 <= year) && (year <= 90)) {
            iYear = 2000 + (year - 65 + 10);
        }

        if ((49 <= month) && (month <= 57)) {
            iMonth = month - 48;
        } else if ((65 <= month) && (month <= 67)) {
            iMonth = month - 65 + 10;
        }

        String ts;
        // Months up to 9 get a leading zero so the text matches the two-digit MM field.
        if (iMonth <= 9) {
            ts = iYear + "-0" + iMonth;
        } else {
            ts = iYear + "-" + iMonth;
        }

        return toMillis(ts, "yyyy-MM");
    }

    public static long toMillis(String timeStr, String formatStr) {
        Date date = parseDate(timeStr, formatStr);
        // A string that cannot be parsed yields 0.
        if (date == null) {
            return 0L;
        }
        return date.getTime();
    }

    private static Date parseDate(String dateString, String formatStr) {
        Date customDate = null;
        // Uses the default locale and time zone, so the result is local midnight on the first day
        // of the month.
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        try {
            customDate = format.parse(dateString);
        } catch (ParseException ignored) {
        }
        return customDate;
    }
}
