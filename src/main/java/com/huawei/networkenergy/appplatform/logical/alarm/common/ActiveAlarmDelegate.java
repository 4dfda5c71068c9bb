package com.huawei.networkenergy.appplatform.logical.alarm.common;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;

import java.util.List;

/**
 * Class description: 告警代理类，将告警结果反馈给ui层
 * 
 */
public abstract class ActiveAlarmDelegate extends DelegateBase
{

    /**
     * Callbacks are posted through excuteOnHandler onto this handler, so they run there.
     * clearAlarm rejects any delegate whose getClearAddress still returns the default 0.
     */
    public ActiveAlarmDelegate(Handler handler)
    {
        super(handler);
    }
    
    /**
     * Method description:告警获取成功处理
     * 
     * @param alarmList 查询到的告警列表
     */
    public abstract int procOnSuccess(List<ActiveAlarm> alarmList);
    
    /**
     * Method description:告警获取过程中的处理
     * 
     * @param progress 进度
     */
    public abstract int procOnProgress(int progress);
    
    /**
     * Method description:告警获取失败处理
     * 
     * @param err 错误码
     */
    public abstract int procOnError(int err);

    /**
     * Method description: 告警清除非0地址
     * 需要清除实时告警的设备重写该方法
     * 
     * @return 告警清除地址
     */
    public int getClearAddress(){return 0;}

    /**
     * Method description: 设备地址
     * 需要实时告警的设备重写该方法
     * @return 设备地址
     */
    public int getEquipAddress(){return 0;}
     
}
