/*
 * Serializable holder for a parallel check: a named parent with a list of Child entries. Each
 * child carries a name, a unit, a list of string values, a checked flag, an index, a comment and
 * lower and upper limits kept as strings. It does no persistence itself. Objects of this type are
 * moved around by Java serialization, so both classes and every field type must stay Serializable.
 */
package com.huawei.idcservice.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 并机验证的持久化对象, 父元素包含子元素列表, 每个子元素都包含有值列表的字段
 */
public class ParallelCheck implements Serializable{
    private String name;
    /**
     * Starts as an empty list, so getChildren is non-null unless setChildren is given null.
     */
    private List<Child> children = new ArrayList<Child>();
    /**
     * Child is static and Serializable of its own, because serializing a ParallelCheck writes
     * every element of children.
     */
    public static class Child implements Serializable{
        private String name;
        private String unit;              //单位
        /**
         * Defaults to an empty list; setValues stores the list passed in, so later changes the
         * caller makes to that list are seen here.
         */
        private List<String> values = new ArrayList<String>(); //值列表
        private boolean checked;          //是否选中
        private int index;
        private String comment;           //备注
        /**
         * The limits are strings, not numbers, so any range check against values must parse both
         * sides.
         */
        private String lowerLimit;        //下限
        private String upperLimit;        //上限
      
        public void setValues(List<String> values) {
            this.values = values;
        }
        public void setUnit(String unit) {
            this.unit = unit;
        }
        public void setLowerLimit(String lowerLimit) {
            this.lowerLimit = lowerLimit;
        }
        public void setComment(String comment) {
            this.comment = comment;
        }
      
        public void setUpperLimit(String upperLimit) {
            this.upperLimit = upperLimit;
        }
        public String getName() {
            return name;
        }
        public String getUnit() {
            return unit;
        }
        public String getLowerLimit() {
            return lowerLimit;
        }
        public int getIndex() {
            return index;
        }
        public List<String> getValues() {
            return values;
        }
        public String getComment() {
            return comment;
        }
        public String getUpperLimit() {
            return upperLimit;
        }
        public boolean isChecked() {
            return checked;
        }
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
        public void setIndex(int index) {
            this.index = index;
        }
        public void setName(String name) {
            this.name = name;
        }
     }
    
    /**
     * Stores the caller's list reference as is; the list is not copied.
     */
    public void setChildren(List<Child> children) {
        this.children = children;
    }

    public List<Child> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
