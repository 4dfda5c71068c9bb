/*
 * Names one kind of UPS operating parameter by a type key and a display name; typeName can be set
 * but has no getter here.
 */
package com.huawei.idcservice.domain.ups5000;

/**
 * UPS运行参数的类型：类型标识和类型名称
 */
public class OperatingParametersType {
    private String type;//类型标识
    private String typeName;//类型名称

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
