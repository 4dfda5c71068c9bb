package com.huawei.networkenergy.appplatform.logical.logexport.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.List;

/**
 * 获取新加日志之后调用的代理方法。
 */
public abstract class GetLogListDelegate extends DelegateBase
{
    /**
     * ModbusLog casts getEquipId() to byte, so only its low 8 bits are used. procOnSuccess can
     * receive an empty list when no full record arrives.
     */
    public GetLogListDelegate(Handler handler)
    {
        super(handler);
    }
    /**
     * procOnErr
     *
     * @param errorCode error code
     * @return result
     */
    public abstract int procOnErr(int errorCode);
    /**
     * procOnSuccess
     *
     * @param list log file list
     * @return result
     */
    public abstract int procOnSuccess(List<LogFileItem> list);

    /**
     * getEquipId
     *
     * @return equipment id
     */
    public abstract int getEquipId();
}
