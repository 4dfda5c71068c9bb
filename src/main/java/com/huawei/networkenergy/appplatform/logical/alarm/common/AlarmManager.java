package com.huawei.networkenergy.appplatform.logical.alarm.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.logical.alarm.modbus.AlarmManagerModbus;
import com.huawei.networkenergy.appplatform.logical.common.logicaltask.LogicalTask;
import com.huawei.networkenergy.appplatform.protocol.common.ProtocolBase;

/**
 * Class description: This class is a singleton class, it is in charge of 
 * Fault receiving and data analyzing of boards. 
 * Besides, it also in charge of alarm confirming and waring inforiming.
 * 
 */
public final class AlarmManager
{
    private static AlarmManager mInstance;  

    private AlarmManagerProtocol mAlarmModbus;

    private Handler mHandler;

    private AlarmManager()
    {
    } 
    
    /**
     * Created lazily under the class lock. The first call binds the instance to LogicalTask's
     * handler, and every protocol object made later reuses that handler.
     */
    public static synchronized AlarmManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new AlarmManager();
            mInstance.init(LogicalTask.getInstance().getHandler());
        }
        
        return mInstance;
    }
    
    private void init(Handler handler)
    {
        mHandler = handler;
        // Stays null until setProtocol receives protocol type 1. Until then the three query
        // methods log, return -1 and never call the delegate.
        mAlarmModbus = null;
    }

    public int clearAlarm(ActiveAlarm activeAlarm, ActiveAlarmDelegate delegate)
    {
        if(null != mAlarmModbus)
        {
            return mAlarmModbus.clearAlarm(activeAlarm, delegate);
        }
        
        Log.i("AlarmManager", "Clear alarm failed." + "protocol object is null");
        
        return -1;
    }
    
    public int getActiveAlarm(ActiveAlarmDelegate delegate)
    {
        if(null != mAlarmModbus)
        {
            return mAlarmModbus.getActiveAlarm(delegate);
        }
        
        Log.i("AlarmManager", "Get active alarm failed." + "protocol object is null");
        
        return -1;
    }

    protected Handler getHandler()
    {
        return mHandler;
    }
    
    /** 
     * Method description    :从监控板获取历史告警
     * 
     */
    public int getHistoryAlarm(
            HistoryAlarmDelegate delgate, 
            AlarmManagerProtocol.QueryType queryType, 
            int param1,
            int param2)
    {
        if(null != mAlarmModbus)
        {
            return mAlarmModbus.getHistoryAlarm(delgate, queryType, param1, param2);
        }
        
        Log.i("AlarmManager", "Get history alarm failed." + "protocol object is null");
        
        return -1;
    }
    
    /** 
     * Method description    :根据协议类型创建告警协议处理对象并设置协议
     * @param protocol 协议对象
     * 
     */
    public void setProtocol(ProtocolBase protocol)
    {
        // Only PROTOCOL_MODBUS replaces the handler object. Each such call builds a new
        // AlarmManagerModbus, so the previous object's stored delegates are no longer used.
        if(ProtocolBase.PROTOCOL_MODBUS == protocol.getProtocolType())
        {
            //modbus协议下的告警处理
            mAlarmModbus = new AlarmManagerModbus(mHandler);
        }
        
        if(null != mAlarmModbus)
        {
            mAlarmModbus.setProtocol(protocol);
        }
    }
}
