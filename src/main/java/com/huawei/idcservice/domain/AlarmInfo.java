/*
 * An alarm definition built from one XML element and kept as a node in a parent/child tree through
 * subLists and farhter. Only name, device, alarmTime, alarmLevel and alarmId are ORMLite columns.
 * The register address, bit offset, equipment type, old alarm id, reason id and tree links live
 * only in memory. setAlarmInfoAttributes converts the element's text values into these fields and
 * stamps the creation time.
 */
package com.huawei.idcservice.domain;

import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.networkenergy.appplatform.common.utils.StringUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.xml.sax.Attributes;

/**
 * 
 * 报警信息 <p>
 * 
 * 
 */
@DatabaseTable(tableName = "tbl_alarminfo")
public class AlarmInfo {
    /**
     * 名称
     */
    @DatabaseField
    private String name = "";
    
    /**
     * 设备名称
     */
    @DatabaseField
    private String device = "";
    
    /**
     * 报警记录生成时间
     */
    @DatabaseField
    private String alarmTime = "";
    
    /**
     * Parsed from decimal text in setAlarmInfoAttributes; read through pullAlarmLevel and written
     * through fillAlarmLevel.
     */
    @DatabaseField
    private int alarmLevel;
    
    /**
     * 告警ID
     */
    @DatabaseField
    private String alarmId = "";
    
    /**
     * 寄存器地址
     */
    private String regAddr = "";
    
    /**
     * 位偏移
     */
    private int bitOffset;

    /**
     * 设备类型 
     */
    private String equipType = "";
    
    /**
     * 子节点
     */
    private Collection<AlarmInfo> subLists = new ArrayList<AlarmInfo>();
    
    /**
     * 父节点 
     */
    private AlarmInfo farhter;
    
    /**
     * 原告警 ID
     */
    private String oldAlarmId = "";
    
    /**
     * 告警原因ID
     */
    private int alarmReasonId;

    /**
     * Appends a child without setting its farhter; callers link both directions themselves.
     */
    public void addSubList(AlarmInfo alarmInfo){
        subLists.add(alarmInfo);
    }
    
    /**
     * @param alarmLevel the alarmLevel to set
     */
    public void fillAlarmLevel(int alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    /**
     * @param alarmTime the alarmTime to set
     */
    public void fillAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    /**
     * @param name the name to set
     */
    public void fillName(String name) {
        this.name = name;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public int getAlarmReasonId() {
        return alarmReasonId;
    }

    /**
     * @return the bitOffset
     */
    public int getBitOffset() {
        return bitOffset;
    }

    public String getDevice() {
        return device;
    }

    /**
     * @return the equipType
     */
    public String getEquipType() {
        // Passes the raw value through StringUtils.getLocalizedString on every read.
        return StringUtils.getLocalizedString(equipType);
    }

    /**
     * @return the farhter
     */
    public AlarmInfo getFarhter() {
        return farhter;
    }

    /**
     * @return the oldAlarmId
     */
    public String getOldAlarmId() {
        return oldAlarmId;
    }

    /**
     * getter method
     * @return the regAddr
     */
    public String getRegAddr() {
        return regAddr;
    }

    /**
     * @return the subLists
     */
    public Collection<AlarmInfo> getSubLists() {
        return subLists;
    }

    public int pullAlarmLevel() {
        return alarmLevel;
    }

    /**
     * @return the alarmTime
     */
    public String pullAlarmTime() {
        return alarmTime;
    }

    public String pullName() {
        // Like equipType, the name is localized on read; fillName stores it raw.
        return StringUtils.getLocalizedString(name);
    }

    /**
     * setter method
     * @param alarmId the alarmId to set
     */
    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public void setAlarmInfoAttributes(Attributes attributes) {
        // An absent attribute makes getIndex return -1, for which SAX getValue returns null.
        fillName(attributes.getValue(attributes.getIndex("name")));

        // 寄存器地址以十六进制给出，按十进制字符串保存
        String addressString = attributes.getValue(attributes.getIndex("regAddr"));
        try {
            // For example, "1A" gives "26" and "FF" gives "255". Null, empty or non-hex text
            // throws NumberFormatException and leaves regAddr empty.
            setRegAddr("" + Integer.parseInt(addressString, 16));
        } catch (NumberFormatException e) {
            setRegAddr("");
        }
        
        String bitOffset = attributes.getValue(attributes.getIndex("bitOffset"));
        // Parsed as decimal. When CheckEmpty reports the text empty, bitOffset keeps its current
        // value, which is 0 on a new object.
        if (!CheckEmpty.isEmpty(bitOffset)) {
            setBitOffset(Integer.parseInt(bitOffset));
        }

        // Stored raw; a missing attribute stores null over the "" default.
        setEquipType(attributes.getValue(attributes.getIndex("equipType")));
        
        String alarmLevel = attributes.getValue(attributes.getIndex("alarmLevel"));
        if (!CheckEmpty.isEmpty(alarmLevel)) {
            fillAlarmLevel(Integer.parseInt(alarmLevel));
        }

        // A missing alarmId likewise stores null, replacing the "" default.
        setAlarmId(attributes.getValue(attributes.getIndex("alarmId")));
        
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // The time is when the element is parsed, by the local clock, in year-month-day
        // hour:minute:second form; the XML supplies no time.
        fillAlarmTime(simpleDateFormat.format(date));

        String alarmReasonId = attributes.getValue(attributes.getIndex("reasonId"));
        if (!CheckEmpty.isEmpty(alarmReasonId)) {
            // A "0x" prefix marks hexadecimal, so "0x12" gives 18; without it the text is decimal.
            setAlarmReasonId(StringUtil.stringToInt(alarmReasonId));
        }
        
        String oldAlarmId = attributes
                .getValue(attributes.getIndex("oldAlarmId"));
        // Only non-empty text replaces oldAlarmId; otherwise it stays "".
        if (!CheckEmpty.isEmpty(oldAlarmId)) {
            setOldAlarmId(oldAlarmId);
        }
    }
    
    public void setAlarmReasonId(int alarmReasonId) {
        this.alarmReasonId = alarmReasonId;
    }

    /**
     * @param bitOffset
     *            the bitOffset to set
     */
    public void setBitOffset(int bitOffset) {
        this.bitOffset = bitOffset;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * @param equipType
     *            the equipType to set
     */
    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    /**
     * @param farhter the farhter to set
     */
    public void setFarhter(AlarmInfo farhter) {
        this.farhter = farhter;
    }

    /**
     * @param oldAlarmId the oldAlarmId to set
     */
    public void setOldAlarmId(String oldAlarmId) {
        this.oldAlarmId = oldAlarmId;
    }

    /**
     * @param regAddr
     *            the regAddr to set
     */
    public void setRegAddr(String regAddr) {
        this.regAddr = regAddr;
    }

    /**
     * @param subLists
     *            the subLists to set
     */
    public void setSubLists(Collection<AlarmInfo> subLists) {
        // Replaces the child collection itself; its entries are not given this node as their
        // parent.
        this.subLists = subLists;
    }

    @Override
    public String toString() {
        // Shows only the parent's register address, not the parent itself. Printing the parent
        // would print its subLists, which may hold this node, and so loop.
        return "AlarmInfo [name=" + name + ", regAddr=" + regAddr
                + ", bitOffset=" + bitOffset + ", equipType=" + equipType
                + ", alarmLevel=" + alarmLevel + ", subLists=" + subLists + ", farhter.RegAddr="
                        + (farhter== null? null : farhter.getRegAddr()) + "]";
    }
}
