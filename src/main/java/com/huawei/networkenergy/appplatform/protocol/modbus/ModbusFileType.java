/*
 * Holds integer file-type codes as public constants with no behaviour. The values range from 0x11
 * to 0xAD, each one is distinct, and none of them is referenced elsewhere in these files.
 */
package com.huawei.networkenergy.appplatform.protocol.modbus;

public class ModbusFileType {

    public static final int ACTIVE_ALARM = 0xA1;

    public static final int BATTERY_LOG = 0x46;

    public static final int DSP_LOG_A_COMPRESSED = 0x86;

    public static final int DSP_LOG_B_COMPRESSED = 0x87;

    public static final int DSP_WAVE_LOG_COMPRESSED = 0x88;

    public static final int HISTORY_ALARM = 0xA2;

    public static final int HISTORY_ALARM_COMPRESSED = 0x81;

    public static final int LOG_FILE_LIST = 0xAD;

    public static final int MBUS_SUN_LOG_COMPRESSED = 0x39;

    public static final int OPTIMIZER_LOG = 0x43;

    public static final int PERFMG_5MIN_CUSTOMER = 0x11;

    public static final int PERFORMANCE_FLAG = 0xA3;

    public static final int RUN_LOG_COMPRESSED = 0x84;

    public static final int USER_LOG_COMPRESSED = 0x85;

}
