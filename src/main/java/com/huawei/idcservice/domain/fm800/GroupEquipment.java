/*
 * Holds one equipment-group record and builds lists of them from pipe- and tilde-delimited text.
 * GroupEquipmentParser.parseBeans splits the input on "|", reads the first piece as a shared
 * total, and hands each later piece to parseBean. parseBean splits that piece on "~" into eight
 * fields and fills a bean through its setters. A malformed record still yields a bean left at null
 * and zero, so the list length always equals the number of pieces after the first. The image-name
 * variants are derived from imageName each time they are asked for and are not stored.
 */
package com.huawei.idcservice.domain.fm800;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;

public class GroupEquipment extends AbstractEquipment {
    /**
     * Number of "~"-separated fields a record must have; parseBean rejects any other count.
     */
    private static final int FIELD_SIZE = 8;
    /**
     * Regex for a literal pipe, since String.split takes a regular expression; it separates the
     * total from each record.
     */
    private static final String SEPARATOR_1 = "\\|";
    /**
     * Separates the fields inside one record.
     */
    private static final String SEPARATOR_2 = "~";
    private String equipTypeId;
    private int heightSpan;
    private String id;
    private String imageName;
    private int intelligentFlag;
    private String name;
    private int subEquipFlag;
    private int total;
    private int widthSpan;

    /**
     * Builds a new instance field by field, so any field added to the class must also be copied
     * here or copies will lack it.
     */
    @Override
    public AbstractEquipment copy(){
        GroupEquipment copy = new GroupEquipment();
        copy.setTotal(total);
        copy.setId(id);
        copy.setName(name);
        copy.setWidthSpan(widthSpan);
        copy.setHeightSpan(heightSpan);
        copy.setImageName(imageName);
        copy.setSubEquipFlag(subEquipFlag);
        copy.setEquipTypeId(equipTypeId);
        copy.setIntelligentFlag(intelligentFlag);
        return copy;
    }

    @Override
    public String getEquipTypeId() {
        return equipTypeId;
    }

    @Override
    public int getHeightSpan() {
        return heightSpan;
    }

    /**
     * Inserts "_hor" before every ".png" in imageName, so "rack.png" becomes "rack_hor.png"; a
     * null or empty imageName gives "" rather than null.
     */
    @Override
    public String getHorizontalImageName() {
        if(!TextUtils.isEmpty(imageName)){
            return imageName.replaceAll("\\.png", "_hor.png");
        }
        return "";
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getImageName() {
        return imageName;
    }

    public int getIntelligentFlag() {
        return intelligentFlag;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Same rule with "_small": "rack.png" becomes "rack_small.png", and a null or empty imageName
     * gives "".
     */
    @Override
    public String getSmallImageName() {
        if(!TextUtils.isEmpty(imageName)){
            return imageName.replaceAll("\\.png", "_small.png");
        }
        return "";
    }

    @Override
    public int getSubEquipFlag() {
        return subEquipFlag;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public int getWidthSpan() {
        return widthSpan;
    }

    public void setEquipTypeId(String equipTypeId) {
        this.equipTypeId = equipTypeId;
    }

    public void setHeightSpan(int heightSpan) {
        this.heightSpan = heightSpan;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setIntelligentFlag(int intelligentFlag) {
        this.intelligentFlag = intelligentFlag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubEquipFlag(int subEquipFlag) {
        this.subEquipFlag = subEquipFlag;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWidthSpan(int widthSpan) {
        this.widthSpan = widthSpan;
    }

    @NonNull
    @Override
    public String toString() {
        return "GroupEquipment{" +
            "total=" + total +
            ", id='" + id + '\'' +
            ", name='" + name + '\'' +
            ", widthSpan=" + widthSpan +
            ", heightSpan=" + heightSpan +
            ", imageName='" + imageName + '\'' +
            ", subEquipFlag=" + subEquipFlag +
            ", equipTypeId='" + equipTypeId + '\'' +
            ", intelligentFlag=" + intelligentFlag +
            '}';
    }

    /**
     * 分组设备数据解析器
     *
     */
    public static class GroupEquipmentParser {
        /**
         * Parses one record into a bean. Empty input, input without "~", or a split count other
         * than eight logs the input and returns a bean with every field at its default.
         * String.split drops trailing empty strings, so a record that ends in empty fields also
         * counts as short.
         */
        private static GroupEquipment parseBean(String rawData) {
            final GroupEquipment bean = new GroupEquipment();
            if (TextUtils.isEmpty(rawData) || !rawData.contains(SEPARATOR_2)) {
                Log.d("", "GroupEquipment.GroupEquipmentParser#parseBean(): rawData=" + rawData);
                return bean;
            }
            final String[] split = rawData.split(SEPARATOR_2);
            if (split.length != FIELD_SIZE) {
                Log.d("", "GroupEquipment.GroupEquipmentParser#parseBean(): rawData=" + rawData);
                return bean;
            }
            // Field order is id, name, height span, width span, image name, sub-equipment flag,
            // type id, intelligent flag; height comes before width.
            bean.setId(split[0]);
            bean.setName(split[1]);
            int height = 0;
            // Each numeric field falls back to 0 when it is not a valid integer, so one bad number
            // does not discard the whole record.
            try {
                height = Integer.parseInt(split[2]);
            } catch (NumberFormatException e) {
                Log.d("", "GroupEquipment.GroupEquipmentParser#parseBean(): " + e);
            }
            bean.setHeightSpan(height);
            int width = 0;
            try {
                width = Integer.parseInt(split[3]);
            } catch (NumberFormatException e) {
                Log.d("", "GroupEquipment.GroupEquipmentParser#parseBean(): " + e);
            }
            bean.setWidthSpan(width);
            bean.setImageName(split[4]);
            int subEquipFlag = 0;
            try {
                subEquipFlag = Integer.parseInt(split[5]);
            } catch (NumberFormatException e) {
                Log.d("", "GroupEquipment.GroupEquipmentParser#parseBean(): " + e);
            }
            bean.setSubEquipFlag(subEquipFlag);
            bean.setEquipTypeId(split[6]);
            int flag = 0;
            try {
                flag = Integer.parseInt(split[7]);
            } catch (NumberFormatException e) {
                Log.d("", "GroupEquipment.GroupEquipmentParser#parseBean(): " + e);
            }
            bean.setIntelligentFlag(flag);
            return bean;
        }

        /**
         * Parses "total|record|record…". For example, "2|1~A~2~1~a.png~0~7~1|…" sets total 2 on
         * every bean and gives the first bean id "1", heightSpan 2 and widthSpan 1. Empty input,
         * or input with no record after the total, returns an empty list.
         */
        public static List<GroupEquipment> parseBeans(String rawData) {
            if (TextUtils.isEmpty(rawData)) {
                return new ArrayList<>(0);
            }
            final String[] split = rawData.split(SEPARATOR_1);
            if (split.length < 2) {
                return new ArrayList<>(0);
            }
            // A non-numeric total is logged and becomes 0; the records are still parsed.
            int total = 0;
            try {
                total = Integer.parseInt(split[0]);
            } catch (NumberFormatException e) {
                Log.d("", "GroupEquipment.GroupEquipmentParser#parseBeans(): " + e);
            }
            // The capacity matches the record count because every remaining piece produces exactly
            // one bean.
            final List<GroupEquipment> result = new ArrayList<>(split.length - 1);
            for (int i = 1; i < split.length; i++) {
                GroupEquipment equipment = parseBean(split[i]);
                equipment.setTotal(total);
                result.add(equipment);
            }
            return result;
        }
    }
}
