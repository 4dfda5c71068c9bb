/*
 * Base holder for one signal's parsed fields, extended by SelectableSignal and InputtableSignal.
 */
package com.huawei.idcservice.domain.fm800;

public class RuntimeSignal {


    /**
     * The fields are protected so that subclasses' toString methods can read them directly. Every
     * field except type and id stays 0 or null until its setter runs.
     */
    protected int controlFlag;
    protected int id;
    protected int level;
    protected String name;
    protected int permission;
    protected int type;
    protected String unit;
    /**
     * value and unknown are Number because the parser may produce a Float, an Integer or null for
     * them.
     */
    protected Number unknown;
    protected Number value;

    /**
     * type and id are the only values set at construction, and this class offers no setters for
     * them.
     */
    public RuntimeSignal(int type, int id){
        this.type = type;
        this.id = id;
    }

    public int getControlFlag() {
        return controlFlag;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getPermission() {
        return permission;
    }

    public int getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public Number getUnknown() {
        return unknown;
    }

    public Number getValue() {
        return value;
    }

    public void setControlFlag(int controlFlag) {
        this.controlFlag = controlFlag;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnknown(Number unknown) {
        this.unknown = unknown;
    }

    public void setValue(Number value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "RuntimeSignal{" +
            "type=" + type +
            ", id=" + id +
            ", name='" + name + '\'' +
            ", unit='" + unit + '\'' +
            ", value=" + value +
            ", permission=" + permission +
            ", controlFlag=" + controlFlag +
            ", level=" + level +
            ", unknown=" + unknown +
            '}';
    }
}
