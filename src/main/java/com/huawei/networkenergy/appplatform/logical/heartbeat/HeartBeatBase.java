/*
 * Abstract heartbeat message. HeartBeatManager calls init with its sending thread's Handler and an
 * info source, and only then schedules sendHeartBeat on that handler.
 */
package com.huawei.networkenergy.appplatform.logical.heartbeat;

import android.os.Handler;

public abstract class HeartBeatBase
{
    protected HeartBeatInterface mHeartBeatInterface;//心跳基础信息接口

    protected Handler mHandler;//心跳所在线程

    void init(Handler handler, HeartBeatInterface heartBeatInterface)
    {
        mHandler = handler;
        mHeartBeatInterface = heartBeatInterface;
    }

    //发送心跳消息
    public abstract void sendHeartBeat();
}
