/*
 * Keeps the fields of one boot-time scan (barcode, boot type, result, exception and terminal name)
 * in a single shared instance and exports them to a spreadsheet. Callers fill the instance through
 * the setters, then call makeExcelFileSaveUpgrateInfo to write them via FileUtils.exportDataToXls.
 * initData clears the values for the next scan but leaves terminalName untouched.
 */
package com.huawei.idcservice.domain;

import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 开机启动扫描存储类
 */
public final class BootInfo
{
    /**
     * Created once, eagerly. The private constructor keeps every caller on this instance, so its
     * fields are process-wide shared state.
     */
    private static final BootInfo BOOTINFO = new BootInfo();

    /**
     * 条形码
     */
    private String esn;

    /**
     * 开机启动编号
     */
    private String bootType;

    /**
     * 巡检结果
     */
    private String result;

    /**
     * 异常名称
     */
    private String exception;

    /**
     * 开机启动时间
     */
    private long date;

    /**
     * 终端名称
     */
    private String terminalName;

    private BootInfo()
    {
    }

    /**
     * single instance
     *
     * @return BootInfo
     */
    public static BootInfo getInstance()
    {
        return BOOTINFO;
    }

    public String getBootType()
    {
        return bootType;
    }

    /**
     * 时间转字符串
     *
     * @param flag 是否为标记符false = "yyyy-MM-dd HH:mm:ss" true = "yyyyMMddHHmmss"
     * @return String
     */
    public String getDate(boolean flag)
    {
        // Each call overwrites date with the current clock, replacing any value from setDate, and
        // formats that moment. true gives the compact 14-digit form and false gives the
        // dash-and-colon form.
        try
        {
            // 将毫秒值转成字符串
            date = System.currentTimeMillis();
            java.util.Date d = new Date(date);

            SimpleDateFormat sf;

            if (flag)
            {
                sf = new SimpleDateFormat("yyyyMMddHHmmss");
            }
            else
            {
                sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }

            return sf.format(d);
        }
        catch (IllegalArgumentException e)
        {
            // SimpleDateFormat throws IllegalArgumentException for an invalid pattern; in that
            // case an empty string is returned.
            return "";
        }
    }

    public String getException()
    {
        return exception;
    }

    public String getResult()
    {
        return result;
    }

    public String getTerminalName()
    {
        // An unset or empty terminal name falls back to FileUtils.getDisplayUserName rather than
        // returning the stored empty value.
        if (StringUtils.isEmpty(terminalName))
        {
            return FileUtils.getDisplayUserName();
        }
        return terminalName;
    }

    public void initData()
    {
        esn = "";
        bootType = "";
        result = "";
        exception = "";
        date = 0L;
    }

    public void makeExcelFileSaveUpgrateInfo()
    {
        try
        {
            // getDate runs twice, reading the clock each time, so the two timestamps can land on
            // different seconds.
            FileUtils.exportDataToXls(esn, bootType, result, exception, getDate(true),
                    getDate(false));
        }
        catch (IOException e)
        {

        }
    }

    public void setBootType(String bootType)
    {
        this.bootType = bootType;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public void setEsn(String esn)
    {
        this.esn = esn;
    }

    public void setException(String exception)
    {
        this.exception = exception;
    }

    public void setResult(String result)
    {
        this.result = result;
    }


    public void setTerminalName(String terminalName)
    {
        this.terminalName = terminalName;
    }
}
