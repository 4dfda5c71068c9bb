/*
 * Holds one configuration default: a key, a value read from an XML element's value attribute, and
 * a list of Parameter children added one at a time. getValue localizes the stored text through
 * StringUtils.getLocalizedString, while toString shows the raw value.
 */
package com.huawei.idcservice.domain;

import com.huawei.idcservice.icloudutil.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * 设备参数默认值
 *
 */
public class DefaultValue
{
    /**
     * 配置文件参数默认键
     */
    private String key;
    
    /**
     * 配置文件参数默认值
     */
    private String value;
    
    /**
     * 存取列表参数
     */
    private List<Parameter> parameterList = new ArrayList<Parameter>();
    
    public void addParameterList(Parameter parameterList)
    {
        this.parameterList.add(parameterList);
    }
    
    public String getKey()
    {
        return key;
    }
    
    public List<Parameter> getParameterList()
    {
        return parameterList;
    }
    
    public String getValue()
    {
        return StringUtils.getLocalizedString(value);
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
    
    public void setParameterList(List<Parameter> parameterList)
    {
        this.parameterList = parameterList;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    /**
     * 获取配置文件参数值的属性
     * 
     * @param paramAttributes
     */
    public void setdefaultValueAttributes(Attributes paramAttributes)
    {
        // An absent value attribute gives index -1, and SAX getValue(-1) returns null. The key is
        // not read here and must be set separately.
        int valueIndex = paramAttributes.getIndex("value");
        setValue(paramAttributes.getValue(valueIndex));
    }
    
    @Override
    public String toString()
    {
        return "DefaultValue [value=" + value + ", parameterList=" + parameterList + "]";
    }
}
