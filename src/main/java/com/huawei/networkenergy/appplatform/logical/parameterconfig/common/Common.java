/*
 * Shared constants for parameter configuration: signal table kinds, integer codes for data types,
 * display types, expression kinds and error results, and two ID ranges. It also has a helper that
 * formats a numeric string with a number of decimals chosen by its gain.
 */
package com.huawei.networkenergy.appplatform.logical.parameterconfig.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * 公共常量
 */
public class Common {

    /**
     * 信号表类型
     */
    public enum SigTableType {
        BASE_SIG_TABLE,
        SET_SIG_TABLE
    }

    /**
     * 信号类型
     */
    public interface DataType {
        /**
         * Codes run from 1 to 20 and are not grouped by width: ENUM is 6, between UINT32 and
         * INT32, and UINT64 is 20.
         */
        int DATA_TYPE_UINT8 = 1;    // unsigned int 8bits
        int DATA_TYPE_INT8 = 2;     // signed int 8bits
        int DATA_TYPE_UINT16 = 3;   // unsigned int 16bits
        int DATA_TYPE_INT16 = 4;    // signed int 16bits
        int DATA_TYPE_UINT32 = 5;   // unsigned int 32bits
        int DATA_TYPE_ENUM = 6;
        int DATA_TYPE_INT32 = 7;
        int DATA_TYPE_FLOAT = 8;
        int DATA_TYPE_TIME = 9;
        int DATA_TYPE_DATE = 10;
        int DATA_TYPE_DTFULL = 11;
        int DATA_TYPE_DTSHORT = 12;
        int DATA_TYPE_IP = 13;
        int DATA_TYPE_STRING = 14;
        int DATA_TYPE_MEMORY = 15;
        int DATA_TYPE_SIGSTRENGTH = 16;
        /**
         * 枚举类信号
         */
        int DATA_TYPE_ENUM16 = 17;
        /**
         * IPV6类信号
         */
        int DATA_TYPE_IPV6 = 18;
        int DATA_TYPE_SWITCH = 19;
        int DATA_TYPE_UINT64 = 20;

    }

    /** 显示类型 展示组信号/基础信号/定制信号 0：组信号 1：基础信号 2：定制信号
    **/
    public interface DisType {
        int GROUP = 0;
        int SIG = 1;
        int CUSTOMIZE = 2;
    }

    /**
     * 表达式类型
     */
    public interface ExpressionType {
        int DISPLAY_EXP_LEVEL1 = 0;
        int DISPLAY_EXP_LEVEL2 = 1;
        int RANGE_EXP = 2;
        int ENUM_EXP = 3;
        int SET_EXP = 4;
        /**
         * EXP_MAX is one past the last kind, SET_EXP, so it equals the number of expression kinds,
         * 0 through 4.
         */
        int EXP_MAX = 5;
    }

    /**
     * 错误码
     */
    public interface ErrCode {
        /**
         * OK is 0 and ERR is 1; codes 3 to 5 tell apart group content made only of groups, only of
         * signals, or of both.
         */
        int ERR = 1;
        int OK = 0;
        int DB_QUERY_ERR = 2;
        int PARAM_SETTING_ERR_CODE_GROUP_CONTENT_ONLY_GROUP = 3;
        int PARAM_SETTING_ERR_CODE_GROUP_CONTENT_ONLY_SIG = 4;
        int PARAM_SETTING_ERR_CODE_GROUP_CONTENT_BOTH_GROUP_SIG = 5;
    }

    /**
     * The customize range starts at 67001, one above the group maximum of 67000, so the two ranges
     * sit end to end.
     */
    public static final int GROUP_ID_RANGE_MIN = 65536;
    public static final int GROUP_ID_RANGE_MAX = 67000;
    public static final int CUSTOMIZE_ID_RANGE_MIN = 67001;
    public static final int CUSTOMIZE_ID_RANGE_MAX = 70000;

    private interface Gain {
    }

    /**
     * 数值保留多少位小数
     *
     * @param value 数值
     * @param gain 倍率
     * @return 格式化后的数值字符串
     */
    public static String getDecimals(String value, int gain) {
        // Gain picks the decimal count: 1 gives none, 10 one, 100 two, 1000 three, 10000 four,
        // 10000000 seven, and any other gain two.
        int times = gain;
        String pattern;
        switch (times) {
            case 1:
                pattern = "###0";
                break;

            case 10:
                pattern = "###0.0";
                break;

            case 100:
                pattern = "###0.00";
                break;

            case 1000:
                pattern = "###0.000";
                break;

            case 10000:
                pattern = "###0.0000";
                break;

            case 10000000:
                pattern = "###0.0000000";
                break;


            default:
                pattern = "###0.00";
                break;
        }
        double val;
        try {
            // A null or non-numeric value formats as zero, so with gain 100 the result is 0.00.
            val = Double.parseDouble(value);
        } catch (Exception e) {
            val = 0;
        }
        // The patterns have no grouping, so large values print without thousands separators; for
        // example, value 7.25 with gain 1000 gives 7.250.
        DecimalFormat df = new DecimalFormat(pattern);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Forces a dot as the decimal separator whatever the default locale is.
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        return df.format(val);
    }
}
