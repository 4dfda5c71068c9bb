/*
 * Defines what a protocol-specific alarm handler must do. setProtocol supplies the link object,
 * and clearAlarm, getActiveAlarm and getHistoryAlarm then start requests whose outcomes go to the
 * delegates passed in. The constructor keeps the Handler, which subclasses read back through
 * getHandler.
 */
package com.huawei.networkenergy.appplatform.logical.alarm.common;

import android.os.Handler;

public abstract class AlarmManagerProtocol
{
    public AlarmManagerProtocol(Handler handler){
        mHandler=handler;
    }
    
    /**
     * Chooses the history query; the Modbus subclass treats HISTORY_WRANING_NUM apart from the
     * other three values.
     */
    public enum QueryType{
        HISTORY_WRANING_GENERATOR_TIME,
        HISTORY_WRANING_RECOVER_TIME,
        HISTORY_WRANING_GENANDRECOVER_TIME,
        HISTORY_WRANING_NUM
    }
    
    private Handler mHandler;
    
    public abstract void setProtocol(Object protocol);
    
    public abstract int clearAlarm(
            ActiveAlarm activeAlarm, 
            ActiveAlarmDelegate delegate);
    
    public abstract int getActiveAlarm(ActiveAlarmDelegate delegate);
    
    /** 
     * Method description    :从监控板获取历史告警
     * 
     */
    public abstract int getHistoryAlarm(
            HistoryAlarmDelegate delgate, 
            QueryType queryType, 
            int param1,
            int param2);
    
    protected Handler getHandler()
    {
        return mHandler;
    }
}
