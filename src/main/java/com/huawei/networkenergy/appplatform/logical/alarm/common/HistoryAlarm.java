/*
 * Adds an end sequence and an end time to the shared alarm record; the Modbus history parser fills
 * endTime from each 24-byte record.
 */
package com.huawei.networkenergy.appplatform.logical.alarm.common;

/**
 * Class description: 历史告警类型
 * 
 */
public class HistoryAlarm extends AlarmBase
{
    private int endSeq;

    private int endTime;

    public int getEndSeq() {
        return endSeq;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndSeq(int endSeq) {
        this.endSeq = endSeq;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
    
}
