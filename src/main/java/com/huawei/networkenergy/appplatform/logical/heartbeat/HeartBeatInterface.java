/*
 * Supplies the equipment id that a heartbeat writes into its message.
 */
package com.huawei.networkenergy.appplatform.logical.heartbeat;

/**
 * 用来获取心跳基础信息的接口
 */
public interface HeartBeatInterface
{
    int getEquipId();
}
