/*
 * Pairs a key with its description as one NetCol8000 result; it can be built empty and filled
 * through setters, or built with both values at once.
 */
package com.huawei.idcservice.domain.netcol8000;

/**
 * NetCol8000处理结果：关键字及其描述（值）
 */
public class ResultNetCol {

    private String name;

    private String value;

    public ResultNetCol() {
    }

    public ResultNetCol(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
