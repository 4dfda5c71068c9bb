/*
 * Holds one alarm's equipment id, alarm id, source, level, start and end times, total count,
 * duration and name, persisted to tbl_upsalarminfo through ORMLite, plus two flags that are not
 * persisted. Level, name and start time are written with fill methods and read with pull methods.
 * The other fields use plain getters and setters.
 */
package com.huawei.idcservice.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 点击设备界面的已获取告警数
 */
@DatabaseTable(tableName = "tbl_upsalarminfo")
public class DeviceAlarmInfo {

    @DatabaseField
    private String equipId;

    @DatabaseField
    private String alarmID;

    @DatabaseField
    private String alarmSource;

    @DatabaseField
    private String alarmLevel;

    @DatabaseField
    private String alarmEndTime;

    @DatabaseField
    private String alarmStartTime;

    @DatabaseField
    private int alarmTotalCount;

    /**
     * Stays 0 until setAlarmLongTime is called, including on rows built through either
     * constructor.
     */
    @DatabaseField
    private long alarmLongTime = 0;

    @DatabaseField
    private String alarmName;

    /**
     * Not a database field, so it is never stored. A record loaded from the table starts with
     * false here and with open set to true.
     */
    private boolean isSennd = false;

    private boolean open = true;

    /**
     * ORMLite builds rows through this no-argument constructor, so it must stay when other
     * constructors are added.
     */
    public DeviceAlarmInfo() {

    }

    /**
     * Sets only the name; every other field keeps its default, including open true and
     * alarmLongTime 0.
     */
    public DeviceAlarmInfo(
            String alarmName) {
        super();
        this.alarmName = alarmName;
    }

    public void fillAlarmLevel(String alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public void fillAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void fillAlarmStartTime(String start_timestamp) {
        this.alarmStartTime = start_timestamp;
    }

    public String getAlarmEndTime() {
        return alarmEndTime;
    }

    public String getAlarmID() {
        return alarmID;
    }

    public long getAlarmLongTime() {
        return alarmLongTime;
    }

    public String getAlarmSource() {
        return alarmSource;
    }

    public int getAlarmTotalCount() {
        return alarmTotalCount;
    }

    public String getEquipId() {
        return equipId;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isSennd() {
        return isSennd;
    }

    public String pullAlarmLevel() {
        return alarmLevel;
    }

    public String pullAlarmName() {
        return alarmName;
    }

    public String pullAlarmStartTime() {
        return alarmStartTime;
    }

    public void setAlarmEndTime(String alarmEndTime) {
        this.alarmEndTime = alarmEndTime;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public void setAlarmLongTime(long alarmLongTime) {
        this.alarmLongTime = alarmLongTime;
    }

    public void setAlarmSource(String alarmSource) {
        this.alarmSource = alarmSource;
    }

    public void setAlarmTotalCount(int alarmTotalCount) {
        this.alarmTotalCount = alarmTotalCount;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setSennd(boolean isSennd) {
        this.isSennd = isSennd;
    }

}
