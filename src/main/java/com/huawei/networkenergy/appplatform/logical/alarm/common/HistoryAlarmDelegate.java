package com.huawei.networkenergy.appplatform.logical.alarm.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.List;

/**
 * Class description:历史告警获取代理类 
 * 
 */
public abstract class HistoryAlarmDelegate extends DelegateBase{
    
    /**
     * Callbacks are posted onto this handler via excuteOnHandler. The default getEquipAddress of 0
     * is sent as the equipment id of the history upload.
     */
    public HistoryAlarmDelegate(Handler handler) {
        super(handler);

    }

    /**
     * Method description: 历史告警获取成功处理
     * 
     * @param alarmList 查询到的告警列表
     */
    public abstract int procOnSuccess(List<HistoryAlarm> alarmList);
    
    /**
     * Method description:告警获取过程中的处理
     * 
     * @param prosent 进度
     */
    public abstract int procOnProgress(int prosent);

    /**
     * Method description: 历史告警获取失败处理
     * 
     * @param err 错误码
     */
    public abstract int procOnError(int err);

    /**
     * Method description: 设备地址，与实时告警共用
     * 需要获取的设备重写该方法
     * 
     * @return 设备地址
     */
    public int getEquipAddress(){return 0;}

}
