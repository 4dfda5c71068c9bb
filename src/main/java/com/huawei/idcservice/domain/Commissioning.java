/*
 * Holds the device type and the list of parameter items for a commissioning configuration, filled
 * from SAX parsing callbacks. setDeviceInfoAttributes reads the device type from the element's
 * attributes, and addParamItem appends each item in arrival order.
 */
package com.huawei.idcservice.domain;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * 调测的配置数据类
 *
 */
public class Commissioning
{
    /**
     * 设备类型
     */
    private String devicetype;
    
    /**
     * 存取采集项数据
     */
    private List<ParamItem> paramItem = new ArrayList<ParamItem>();
    
    public void addParamItem(ParamItem paramItem)
    {
        this.paramItem.add(paramItem);
    }
    
    public String getDevicetype()
    {
        return devicetype;
    }
    
    public List<ParamItem> getParamItem()
    {
        return paramItem;
    }
    
    /**
     * 获取设备信息 
     * 
     * @param paramAttributes
     */
    public void setDeviceInfoAttributes(Attributes paramAttributes)
    {
        // If the devType attribute is absent, getIndex returns -1 and SAX getValue(-1) yields
        // null, so devicetype becomes null.
        int deviceIndex = paramAttributes.getIndex("devType");
        setDevicetype(paramAttributes.getValue(deviceIndex));
    }
    
    public void setDevicetype(String devicetype)
    {
        this.devicetype = devicetype;
    }
    
    public void setParamItem(List<ParamItem> paramItem)
    {
        this.paramItem = paramItem;
    }

    @Override
    public String toString()
    {
        return "Commissioning [devicetype=" + devicetype + ", ParamItem=" + paramItem + "]";
    }
}
