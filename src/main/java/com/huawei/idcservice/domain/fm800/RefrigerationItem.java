/*
 * Describes one editable item built around a RuntimeSignal. It holds display text, limits, an
 * optional list of choices, and an assignment type that says whether the item is entered through
 * an input box or a select box. Its final id packs two 16-bit numbers: a group id in the high half
 * and an element id in the low half.
 */
package com.huawei.idcservice.domain.fm800;

import androidx.annotation.NonNull;

import java.util.List;

public class RefrigerationItem {
    /**
     * The two assignment types are distinct bit values, 0x10 and 0x20.
     */
    public static final int ASSIGNMENT_TYPE_INPUT_BOX = 0x00000010;
    public static final int ASSIGNMENT_TYPE_SELECT_BOX = 0x00000020;
    /**
     * Keeps only the low 16 bits of a value.
     */
    private static final int MASK = 0x0000FFFF;

    /**
     * Set once in the constructor, so an item's group and element ids do not change.
     */
    private final int id;
    private int assignmentType;
    private String deviceName;
    private String key;
    private String lowerLimit;
    private List<String> options;
    private RuntimeSignal signal;
    private String title;
    private String unit;
    private String upperLimit;
    private String value;

    public RefrigerationItem(int id) {
        this.id = id;
    }

    public int getAssignmentType() {
        return assignmentType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Takes the low 16 bits of id; for example, id 0x00030005 gives 5.
     */
    public int getElementId() {
        return MASK & id;
    }

    /**
     * Takes the high 16 bits of id; for example, 0x00030005 gives 3. The shift is arithmetic, so
     * MASK clears the copied sign bits when id is negative.
     */
    public int getGroupId() {
        return (MASK & (id >> 16));
    }

    public String getKey() {
        return key;
    }

    public String getLowerLimit() {
        return lowerLimit;
    }

    public List<String> getOptions() {
        return options;
    }

    /**
     * 获取原始信号
     *
     * @return RuntimeSignal
     */
    public RuntimeSignal getSignal() {
        return signal;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public String getUpperLimit() {
        return upperLimit;
    }

    public String getValue() {
        return value;
    }

    public void setAssignmentType(int assignmentType) {
        this.assignmentType = assignmentType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    /**
     * 设置原始信号
     *
     * @param signal 原始信号
     */
    public void setSignal(RuntimeSignal signal) {
        this.signal = signal;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints id in hex so its group and element halves can be read directly.
        return "RefrigerationItem{" +
            "id=" + Integer.toHexString(id) +
            ", title='" + title + '\'' +
            ", key='" + key + '\'' +
            ", value='" + value + '\'' +
            ", assignmentType=" + assignmentType +
            ", unit='" + unit + '\'' +
            ", lowerLimit='" + lowerLimit + '\'' +
            ", upperLimit='" + upperLimit + '\'' +
            ", options=" + options +
            '}';
    }
}
