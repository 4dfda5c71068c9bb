/*
 * Holds one group of the expandable list: its name and its Child entries, serializable as a whole.
 */
package com.huawei.idcservice.domain.check;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 开局建站界面可展开列表中的一组：组名及组内各项
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupName;

    /**
     * Starts as an empty list, so getArrayList returns null only after setArrayList(null); the
     * getter hands out the live list, so adding to it changes this group.
     */
    private ArrayList<Child> arrayList = new ArrayList<Child>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<Child> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Child> arrayList) {
        this.arrayList = arrayList;
    }
}
