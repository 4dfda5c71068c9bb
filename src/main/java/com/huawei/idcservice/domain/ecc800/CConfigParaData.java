/*
 * Holds one configuration parameter of an ECC device group: its default, limits, unit, type,
 * current value and, for enumerated parameters, the value text and lookup map, all set together by
 * setAllData.
 */
package com.huawei.idcservice.domain.ecc800;

import java.util.HashMap;

/**
 * <p>
 * ECC设备配置分组中的一个配置参数
 * </P>
 *
 */
public class CConfigParaData
{
    private String defaultValue;

    /**
     * 配置参数编号
     */
    private String paraNo;

    private String name;

    private String log;

    private String type;

    private String minVal;

    private String unit;

    private String maxVal;

    /**
     * 参数当前值
     */
    private String signValue;

    /**
     * 枚举类参数的取值文本
     */
    private String enumValue;

    /**
     * 枚举类参数的取值表
     */
    private HashMap<String, String> enumMap;

    /**
     * 一次设置参数的全部字段
     */
    public void setAllData(String defaultValue, String paraNo, String name, String log, String type,
        String minVal, String unit, String maxVal, String signValue, String enumValue,
        HashMap<String, String> enumMap)
    {
        // Eleven positional parameters, ten of them String, so swapped arguments still compile and
        // callers must keep the declared order. The map is kept by reference, so later changes
        // made to it by the caller show here.
        this.defaultValue = defaultValue;
        this.paraNo = paraNo;
        this.name = name;
        this.log = log;
        this.type = type;
        this.minVal = minVal;
        this.unit = unit;
        this.maxVal = maxVal;
        this.signValue = signValue;
        this.enumValue = enumValue;
        this.enumMap = enumMap;
    }

    /**
     * 获取参数当前值
     * 
     * @return 参数当前值
     */
    public String getSignValue()
    {
        return signValue;
    }
}
