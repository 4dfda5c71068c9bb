package com.huawei.idcservice.zxing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZXingUtil
{
    
    /**
     * Year char '0'-'9' maps to 2000-2009 and 'A'-'Z' to 2010-2035. Month char '1'-'9' maps to 1-9
     * and 'A'-'C' to 10-12. For example, ('B','C') gives "2011-12". Other chars keep their raw
     * code.
     */
    public static long parseYearMonth(int arg1, int arg2)
    {
        if (('0' <= arg1) && (arg1 <= '9'))
        {
            arg1 += 2000;
            arg1 -= 48;
        }
        else if (('A' <= arg1) && (arg1 <= 'Z'))
        {
            arg1 += 2000;
            // Subtracts 55, so 'A' (65) becomes 10.
            arg1 -= 65 - 10;
        }
        
        if ('1' <= arg2 && arg2 <= '9')
        {
            arg2 -= 48;
        }
        else if ('A' <= arg2 && arg2 <= 'C')
        {
            arg2 -= 65 - 10;
        }
        String str;
        // Zero-pads single-digit months, so month 5 gives "2011-05".
        if (arg2 <= 9)
        {
            str = arg1 + "-0" + arg2;
        }
        else
        {
            str = arg1 + "-" + arg2;
        }
        
        return parseDateMillis(str, "yyyy-MM");
    }
    
    public static long parseDateMillis(String dateStr, String pattern)
    {
        Date date = parseDate(dateStr, pattern);
        if (date == null)
        {
            // 0 is also the epoch, so callers cannot tell a failed parse from 1970-01.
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
