/*
 * Holds one second-level check entry as a plain mutable bean with no persistence mapping: display
 * name, value and hint text, an attached file name and path, a serial code, type flags, and the
 * group and child positions that place it under its parent group. Being Serializable, the whole
 * entry, including its example list, can pass through Java serialization.
 */
package com.huawei.idcservice.domain.check;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Title:勘点2级ViewModel
 */
public class Child implements Serializable {
    /**
     * childName, childValue, id, fileName and childValueHint start as empty strings, so their
     * getters return non-null until a setter passes null; path and sncode start as null.
     */
    private String childName = "";// 名称
    private String childValue = "";// 值
    private String id = "";
    private String fileName = "";
    private String path;
    private String childValueHint = "";// 提示
    private String sncode;
    private int flag;// 文件类型
    private boolean isMust;// 是否必须填写
    /**
     * groupPosition and childPosition are plain ints that default to 0, so an entry that never
     * gets positions reads as child 0 of group 0.
     */
    private int groupPosition;// 父位置
    private int groupType;// 标签类型
    private int childPosition;// 自身位置
    /**
     * The list starts empty; getExampleList returns this same list, so adding to the result
     * changes this entry, while setExampleList replaces the reference and may store null.
     */
    private ArrayList<Integer> exampleList = new ArrayList<Integer>();// 示例图片资源Id集合
    private boolean rePort;// 此条目是否需要进行上报操作
    private boolean isSwich;//是是否转换为测试项得查询
    private boolean isLine;
    private boolean isSubmitPdf;//是否上传pdf
    public boolean isSubmitPdf() {
        return isSubmitPdf;
    }

    public void setSubmitPdf(boolean submitPdf) {
        isSubmitPdf = submitPdf;
    }

    public boolean isLine() {
        return isLine;
    }

    public void setLine(boolean line) {
        isLine = line;
    }

    public boolean isSwich() {
        return isSwich;
    }

    public void setSwich(boolean swich) {
        isSwich = swich;
    }

    public String getSncode() {
        return sncode;
    }

    public void setSncode(String sncode) {
        this.sncode = sncode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public boolean isRePort() {
        return rePort;
    }

    public void setRePort(boolean rePort) {
        this.rePort = rePort;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public ArrayList<Integer> getExampleList() {
        return exampleList;
    }

    public void setExampleList(ArrayList<Integer> exampleList) {
        this.exampleList = exampleList;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    /**
     * isMust and setMust follow the boolean bean naming for the isMust field, so a property-based
     * tool sees a property named must.
     */
    public boolean isMust() {
        return isMust;
    }

    public void setMust(boolean must) {
        isMust = must;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildValue() {
        return childValue;
    }

    public void setChildValue(String childValue) {
        this.childValue = childValue;
    }

    public String getChildValueHint() {
        return childValueHint;
    }

    public void setChildValueHint(String childValueHint) {
        this.childValueHint = childValueHint;
    }
}
