/*
 * Converts one-character year and month codes to epoch milliseconds. It builds a yyyy-MM string
 * and parses it with SimpleDateFormat in the default time zone. A parse failure returns 0.
 */
package com.huawei.idcservice.zxing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZXingUtil
{
    
    public static long parseYearMonth(int year, int month)
    {
        // Digits map to 2000–2009 ('5' is 53, so 53 + 2000 - 48 = 2005) and letters A–Z map to
        // 2010–2035 ('B' is 66, giving 2011). Any other value passes through unchanged.
        if (('0' <= year) && (year <= '9'))
        {
            year += 2000;
            year -= 48;
        }
        else if (('A' <= year) && (year <= 'Z'))
        {
            year += 2000;
            year -= 65 - 10;
        }
        
        // '1'–'9' become months 1–9 and 'A'–'C' become 10–12, e.g. 'B' is 66 - 55 = 11.
        if ('1' <= month && month <= '9')
        {
            month -= 48;
        }
        else if ('A' <= month && month <= 'C')
        {
            month -= 65 - 10;
        }
        String str;
        // Months up to 9 get a leading zero, e.g. 2005-03.
        if (month <= 9)
        {
            str = year + "-0" + month;
        }
        else
        {
            str = year + "-" + month;
        }
        
        return parseDateMillis(str, "yyyy-MM");
    }
    
    public static long parseDateMillis(String dateStr, String pattern)
    {
        Date date = parseDate(dateStr, pattern);
        if (date == null)
        {
            return 0;
        }
        return date.getTime();
    }
    
    private static Date parseDate(String dateStr, String pattern)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try
        {
            date = sdf.parse(dateStr);
        }
        catch (ParseException e)
        {
            // unparseable input yields null
        }
        return date;
    }
    
}
