package com.huawei.networkenergy.appplatform.logical.alarm.common;

/**
 * Class description:当前告警类型
 * 
 */
public class ActiveAlarm extends AlarmBase
{
}
