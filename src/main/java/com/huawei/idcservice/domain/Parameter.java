/*
 * Holds one parameter definition read from an XML element through SAX attributes: its register
 * location, data type code, coefficient, bit offset, default values and nested sub-parameters.
 * setParameterAttributes is the main entry point. It passes each attribute through a setter,
 * converting the hex register address to decimal and the type name to a numeric code. Several
 * setters ignore empty input, so the field initialisers act as defaults when an attribute is
 * absent. setValue normalises the value inherited from BaseData according to iCoefficient.
 */
package com.huawei.idcservice.domain;

import com.huawei.idcservice.icloudutil.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * parameter
 */
public class Parameter extends BaseData
{

    private String type;

    /**
     * Holds the register address as decimal text. It stays empty when the attribute is absent or
     * is not valid hex.
     */
    private String regAddr = "";

    private String regNum;

    /**
     * Type code. "22" is kept when the attribute's type name maps to no code.
     */
    private String dataType = "22";

    private String iCoefficient = "1";// 电力参数系数

    private String bitOffset = "0";// 位偏移

    /**
     * The getters and setters for this list, and for subParameters, hand over the list reference
     * itself, so callers and this object share one live list.
     */
    private List<DefaultValue> defaultValues = new ArrayList<DefaultValue>();

    private List<Parameter> subParameters = new ArrayList<Parameter>();

    /**
     * Changed only when the valueOffset attribute is present and non-empty.
     */
    private int valueOffset = 0;

    private String deviceID;

    private String sigalID;

    /**
     * Maps the type names UINT32, UINT16 and UINT8 to the codes "42", "22" and "12". Any other
     * name, and empty input, give "", which setDataType ignores, so an unknown type keeps the
     * current code.
     */
    private String dealWithDataType(String dataType)
    {
        
        if(CheckEmpty.isEmpty(dataType))
        {
            return "";
        }
        
        // 网关数据类型
        if (dataType.equals("UINT32"))
        {
            return "42";
        }
        else if (dataType.equals("UINT16"))
        {
            return "22";
        }
        else if (dataType.equals("UINT8"))
        {
            return "12";
        }
        else
        {
            return "";
        }
       
    }

    public void addDefaultValue(DefaultValue defaultValue)
    {
        defaultValues.add(defaultValue);
    }

    public void addSubParameter(Parameter parameter)
    {
        subParameters.add(parameter);
    }

    public String getBitOffset()
    {
        return bitOffset;
    }

    public String getDataType()
    {
        return dataType;
    }

    public List<DefaultValue> getDefaultValues()
    {
        return defaultValues;
    }

    public String getDeviceID()
    {
        return deviceID;
    }

    public String getRegAddr()
    {
        return regAddr;
    }

    public String getRegNum()
    {
        return regNum;
    }

    public String getSigalID()
    {
        return sigalID;
    }

    public List<Parameter> getSubParameter()
    {
        return subParameters;
    }

    public String getType()
    {
        return type;
    }

    public int getValueOffset()
    {
        return valueOffset;
    }

    public String getiCoefficient()
    {
        return iCoefficient;
    }

    public void setBitOffset(String bitOffset)
    {
        if (!CheckEmpty.isEmpty(bitOffset))
        {
            this.bitOffset = bitOffset;
        }
    }

    public void setDataType(String dataType)
    {
        if (!CheckEmpty.isEmpty(dataType))
        {
            this.dataType = dataType;
        }
    }

    public void setDefaultValues(List<DefaultValue> defaultValues)
    {
        this.defaultValues = defaultValues;
    }

    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }

    public void setParameterAttributes(Attributes attributes)
    {
        // A missing attribute gives index -1, and getValue(-1) returns null, so each absent
        // attribute reaches its setter as null.
        setName(attributes.getValue(attributes.getIndex("name")));
        setType(attributes.getValue(attributes.getIndex("type")));

        // setValue reads iCoefficient, so the coefficient is set first.
        setiCoefficient(attributes.getValue(attributes.getIndex("iCoefficient")));
        setValue(attributes.getValue(attributes.getIndex("value")));

        setValueMin(attributes.getValue(attributes.getIndex("valueMin")));

        setValueMax(attributes.getValue(attributes.getIndex("valueMax")));

        String valueOffset = attributes.getValue(attributes.getIndex("valueOffset"));
        
        // Integer.parseInt throws NumberFormatException for non-numeric text, and unlike the
        // register address below it is not caught here.
        if(valueOffset!=null && !valueOffset.equals("")){
            setValueOffset(Integer.parseInt(valueOffset));
        }
        
        setDescription(attributes.getValue(attributes.getIndex("description")));

        String regAddr = attributes.getValue(attributes.getIndex("regAddr"));
        // The address is read as hexadecimal and stored in decimal, so "1A" becomes "26". Null or
        // non-hex text throws NumberFormatException. The empty string passed in the catch is then
        // ignored by setRegAddr, so the previous address is kept.
        try
        {
            setRegAddr(Integer.parseInt(regAddr, 16) + "");
        }
        catch (NumberFormatException e)
        {
            setRegAddr("");
        }

        setRegNum(attributes.getValue(attributes.getIndex("regNum")));
        setDataType(dealWithDataType(attributes.getValue(attributes.getIndex("dataType"))));
        setBitOffset(attributes.getValue(attributes.getIndex("bitOffset")));

    }

    public void setRegAddr(String regAddr)
    {
        if (!CheckEmpty.isEmpty(regAddr))
        {
            this.regAddr = regAddr;
        }
    }

    public void setRegNum(String regNum)
    {
        this.regNum = regNum;
    }

    public void setSigalID(String sigalID)
    {
        this.sigalID = sigalID;
    }

    public void setSubParameter(List<Parameter> subParameter)
    {
        this.subParameters = subParameter;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public void setValue(String value)
    {
        if (StringUtils.isEmpty(value))
        {
            return;
        }
        // With a coefficient of "1", a numeric value is truncated toward zero: "12.7" becomes "12"
        // and "-3.9" becomes "-3". Text that does not parse is stored unchanged, and any other
        // coefficient keeps the value as given.
        if ("1".equals(iCoefficient))
        {
            try
            {
                double dvalue = Double.parseDouble(value);
                value = "" + (int) dvalue;
            }
            catch (NumberFormatException e)
            {

            }

        }
        this.value = value;
    }

    public void setValueOffset(int valueOffset)
    {
        this.valueOffset = valueOffset;
    }

    public void setiCoefficient(String iCoefficient)
    {
        if (!CheckEmpty.isEmpty(iCoefficient))
        {
            this.iCoefficient = iCoefficient;
        }
    }

    @Override
    public String toString()
    {
        return "Parameter [type=" + type + ", regAddr=" + regAddr + ", regNum=" + regNum + ", dataType=" + dataType
                + ", iCoefficient=" + iCoefficient + ", bitOffset=" + bitOffset + ", defaultValues=" + defaultValues
                + ", subParameter=" + subParameters + ",deviceID" + deviceID + ",sigalID" + sigalID + "]";
    }
}
