/*
 * Declares the abstract, serializable view of an equipment item: its id, name, width and height
 * spans, type id, three image names, a total, a sub-equipment flag, and copy() returning another
 * AbstractEquipment.
 */
package com.huawei.idcservice.domain.fm800;

import java.io.Serializable;

/**
 * 设备抽象类
 */
public abstract class AbstractEquipment implements Serializable {
    public abstract String getId();

    public abstract String getName();

    public abstract int getWidthSpan();

    public abstract int getHeightSpan();

    public abstract String getEquipTypeId();

    public abstract String getImageName();

    public abstract String getHorizontalImageName();

    public abstract String getSmallImageName();

    public abstract int getTotal();

    public abstract int getSubEquipFlag();

    public abstract AbstractEquipment copy();
}
