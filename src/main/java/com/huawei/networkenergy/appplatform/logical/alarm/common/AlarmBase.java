package com.huawei.networkenergy.appplatform.logical.alarm.common;

/**
 * Holds one alarm record. Every field starts at 0 or null until its setter runs, and no setter
 * checks ranges.
 */
public class AlarmBase     
{
    private String name;

    /**
     * Takes the full long range; the Modbus parser stores the record's 32-bit serial number here.
     */
    private long serialNo; 
    
    private int equipTypeId;
    
    private int equipId;
    
    private int position;
    
    private int sigId;
    
    /**
     * The name is spelled as in getReasionId and setReasionId. The Modbus parser stores only one
     * byte here, so the value is 0 to 255.
     */
    private int reasionId;
    
    private String reason;
    
    private int param;
   
    private int ctrlWord;
             
    /**
     * This is only written through setOccurTime(int), so it always holds a value in int range.
     */
    private long occurTime;
       
    /**
     * This is only written through setOccurSeq(int), so it always holds a value in int range.
     */
    private long occurSeq;   
       
    private String suggestion;

    /**
     * Package-private, so code outside this package gets instances through subclasses such as
     * ActiveAlarm and HistoryAlarm.
     */
    AlarmBase()
    {
    }

    /**
     * Method description:
     * 获取告警信号id
     * 
     * @return sigId 告警信号id
     */
    public int getAlmId(){
        return sigId;
    }

    /**
     * Method description:
     * 获取告警参数
     * 
     * @return param 告警参数
     */
    public int getAlmParam(){
        return param;
    }

    /**
     * Method description:
     * 获取告警控制字
     * 
     * @return ctrlWord 告警控制字
     */
    public int getCtrlWord(){
        return ctrlWord;
    }

    /**
     * Method description:
     * 获取设备id
     * 
     * @return equipId 设备id
     */
    public int getEquipId(){
        return equipId;
    }

    /**
     * Method description:
     * 获取设备类型id
     * 
     * @return equipTypeId 设备类型id
     */
    public int getEquipTypeId(){
        return equipTypeId;
    }

    /**
     * Method description:
     * 获取告警名
     * 
     * @return name 告警名
     */
    public String getName(){
        return name;
    }
    
    /**
     * Method description    :获取告警流水号
     * 
     * @return    告警流水号
     * @see AlarmBase#getOccurSeq
     */
    public long getOccurSeq() {
        return occurSeq;
    }

    /** 
     * Method description    :获取对应设备上告警发生时间
     * 
     * @return    告警发生时间
     * @see AlarmBase#getOccurTime
     * 
     */
    public long getOccurTime() {
        return occurTime;
    }

    /** 
     * Method description:
     * 获取告警产生位置
     * 
     * @return position 告警产生位置
     * @see AlarmBase#getPosition
     */
    public int getPosition()
    {
        return position;
    }

    /** 
     * Method description    :获取告警原因Id
     * 
     * @return    告警原因Id
     * @see AlarmBase#getReasionId
     */
    public int getReasionId() {
        return reasionId;
    }

    /** 
     * Method description    :获取告警原因String
     * 
     * @return    告警原因String
     * @see AlarmBase#getReason
     */
    public String getReason() {
        return reason;
    }

    /** 
     * Method description    :获取告警流水号
     * 
     * @return    告警流水号
     * @see AlarmBase#getSerialNo
     */
    public long getSerialNo() {
        return serialNo;
    }

    /** 
     * Method description    :获取对应告警处理建议
     * 
     * @return    告警建议
     */
    public String getSuggestion() {
        return suggestion;
    }

    /** 
     * Method description:
     * 设置告警相关信号ID
     * 
     * @param sigId 告警相关信号ID
     * @see AlarmBase#setAlmId
     */
    public void setAlmId(int sigId)
    {
        this.sigId = sigId;
    }

    /** 
     * Method description:
     * 设置告警参数
     * 
     * @param param 告警参数
     * @see AlarmBase#setAlmParam
     */
    public void setAlmParam(int param)
    {
        this.param = param;
    }

    /** 
     * Method description:
     * 设置告警动作
     * 
     * @param ctrlWord 告警动作
     * @see AlarmBase#setCtrlWord
     */
    public void setCtrlWord(int ctrlWord)
    {
        this.ctrlWord = ctrlWord;
    }

    /** 
     * Method description:
     * 设置设备ID
     * 
     * @param equipId 设备ID
     * @see AlarmBase#setEquipId
     */
    public void setEquipId(int equipId)
    {
        this.equipId = equipId;
    }

    /** 
     * Method description:
     * 设置设备类型ID
     * 
     * @param equipTypeId 设备类型ID
     * @see AlarmBase#setEquipTypeId
     */
    public void setEquipTypeId(int equipTypeId)
    {
        this.equipTypeId = equipTypeId;
    }

    /** 
     * Method description:
     * 设置告警名
     * 
     * @param name 告警名
     * @see AlarmBase#setName
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /** 
     * Method description:
     * 设置告警流水号
     * 
     * @param occurSeq 告警流水号
     * @see AlarmBase#setOccurSeq
     */
    public void setOccurSeq(int occurSeq)
    {
        // The int argument is widened with sign extension, so -1 is stored as -1L, not 4294967295.
        this.occurSeq = occurSeq;
    }

    /** 
     * Method description:
     * 设置告警产生时间
     * 
     * @param occurTime 告警产生时间
     * @see AlarmBase#setOccurTime
     */
    public void setOccurTime(int occurTime)
    {
        // Widened with sign extension like setOccurSeq: a time passed as -1 is stored as -1L.
        this.occurTime = occurTime;
    }

    /** 
     * Method description:
     * 设置告警产生位置
     * 
     * @param position 告警产生位置
     * @see AlarmBase#setPosition
     */
    public void setPosition(int position)
    {
        this.position = position;
    }

    /** 
     * Method description:
     * 设置告警原因ID
     * 
     * @param reasionId 告警原因ID
     * @see AlarmBase#setReasionId
     */
    public void setReasionId(int reasionId)
    {
        this.reasionId = reasionId;
    }

    /** 
     * Method description:
     * 设置告警原因
     * 
     * @param reason 告警原因
     * @see AlarmBase#setReason
     */
    public void setReason(String reason)
    {
        this.reason = reason;
    }

    /** 
     * Method description:
     * 设置告警序列号
     * 
     * @param serialNo 告警序列号
     * @see AlarmBase#setSerialNo
     */
    public void setSerialNo(long serialNo)
    {
        this.serialNo = serialNo;
    }

    /** 
     * Method description:
     * 设置告警建议
     * 
     * @param suggestion 告警建议
     * @see AlarmBase#setSuggestion
     */
    public void setSuggestion(String suggestion)
    {
        this.suggestion = suggestion;
    }

}
