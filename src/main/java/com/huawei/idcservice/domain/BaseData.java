/*
 * Holds one inspection parameter (name, expected value, numeric bounds, actual value and
 * description) in ORMLite-mapped fields and judges input text against it. valueIsIllegal is the
 * entry point. It parses the input; if parsing fails it falls back to isNumber, otherwise it
 * defers to resultIsUnlawful, which checks the bounds and a numeric expected value. Name and
 * description pass through StringUtils.getLocalizedString when read, while the other strings are
 * returned as stored.
 */
package com.huawei.idcservice.domain;

import com.huawei.idcservice.icloudutil.StringUtils;
import com.j256.ormlite.field.DatabaseField;

/**
 * 巡检基础数据
 *
 */
public class BaseData
{
    /**
     * 参数本地名称
     */
    @DatabaseField(columnName = "name")
    protected String name;
    
    /**
     * 期望值
     */
    @DatabaseField
    protected String expectValue;
    
    /**
     * 最大值
     */
    @DatabaseField(columnName = "valueMax")
    protected String valueMax;
    
    /**
     * 最小值
     */
    @DatabaseField(columnName = "valueMin")
    protected String valueMin;
    
    /**
     * 实际值
     */
    @DatabaseField(columnName = "value")
    protected String value;
    
    /**
     * 描述
     */
    @DatabaseField(columnName = "description")
    protected String description;
    
    /**
     * ORMLite assigns this key when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    protected int id;
    
    /**
     * 是否期望值，是数值也认为是数值，
     * 注意，测试项时，不会调用这个函数
     */
    private boolean expectValueIsNumber()
    {
        if (CheckEmpty.isEmpty(expectValue))
        {
            return false;
        }
        
        try
        {
            if (null == expectValue)
            {
                return false;
            }
            // Only whether parsing succeeds matters here; the parsed number is discarded and
            // parsed again in resultIsUnlawful.
            Double.parseDouble(expectValue);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        
        return true;
    }
    
    public String getDescription()
    {
    	return StringUtils.getLocalizedString(description);
    }
    
    public String getExpectValue()
    {
        return expectValue;
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getName()
    {
        return StringUtils.getLocalizedString(name);
    }
    
    public String getValue()
    {
        return value;
    }
    
    public String getValueMax()
    {
        return valueMax;
    }
    
    public String getValueMin()
    {
        return valueMin;
    }
    
    public boolean isNumber()
    {
    	// Any non-empty bound makes the parameter numeric even when expectValue is text, so a
    	// minimum of "0" with expectValue "OK" still counts as numeric.
    	return (!CheckEmpty.isEmpty(valueMin)
                || !CheckEmpty.isEmpty(valueMax)
                || expectValueIsNumber());
    }
    
    /**
     * 是否非法结果
     * 
     * @param result double
     * @return 结果是否非法
     */
    public boolean resultIsUnlawful(double result)
    {
        // Each non-empty bound is parsed here, so bounds must hold numeric text. The expected
        // value is compared by exact double equality: expectValue "1" accepts 1.0 but rejects
        // 1.0001.
        return ((!CheckEmpty.isEmpty(valueMax) && result > Double.parseDouble(valueMax))
                || (!CheckEmpty.isEmpty(valueMin) && result < Double.parseDouble(valueMin))
                || (expectValueIsNumber() && Double.parseDouble(expectValue) != result));
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public void setExpectValue(String expectValue)
    {
        this.expectValue = expectValue;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public void setValueMax(String valueMax)
    {
        this.valueMax = valueMax;
    }
    
    public void setValueMin(String valueMin)
    {
        this.valueMin = valueMin;
    }
    
    /**
     * 是否错误无效值
     * 为空返回false
     * 是数字，不合法返回true
     * 是数字，合法返回false
     * 不是数字也不是空，无效返回True
     * 
     * @param inputValue
     * @return 是否错误无效值
     */
    public boolean valueIsIllegal(String inputValue)
    {
        if (CheckEmpty.isEmpty(inputValue))
        {
            return false;
        }
        
        double result;
        
        try
        {
            // Example: with bounds 10 and 20, input "25" parses to 25.0, which exceeds 20, so the
            // method returns true; input "15" returns false.
            result = Double.parseDouble(inputValue);
        }
        catch (NumberFormatException e)
        {
            // Unparseable text is illegal only for numeric parameters: "abc" is rejected when a
            // bound is set, but accepted when the parameter has only a text expected value.
            if (isNumber())
            {
                return true;
            }
            
            return false;
        }
        
        if (resultIsUnlawful(result))
        {
            return true;
        }
        
        return false;
    }
    
}
