/*
 * Represents one monitored signal and parses the ECC device's live-value reply into a list of
 * these objects. getRealTimeValueList fills only id and value, while
 * ECCRealTimeGroupInfo.getRealTimeGroupList fills id, name, unit and group name, so objects from
 * the two parsers carry different fields.
 */
package com.huawei.idcservice.domain.ecc800;

import com.huawei.idcservice.domain.CheckEmpty;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 此类是实时数据项类
 * </p>
 * 
 */
public class ECCRealTimeData
{
    // 信号量分组名
    private String sigGroupName;
    
    // 信号量Id
    private String signId;
    
    // 信号量名称
    private String signName;
    
    // 信号值
    private String signValue;
    
    // 信号单位
    private String signUnit;
    
    public static List<ECCRealTimeData> getRealTimeValueList(String resultStr)
    {
        String signId = "";
        String signValue = "";
        try
        {
            List<ECCRealTimeData> retList = new ArrayList<ECCRealTimeData>();

            // Unlike ECCDeviceInfo.getDeviceList, empty input yields an empty list here, not null.
            if (CheckEmpty.isEmpty(resultStr))
            {
                return retList;
            }

            String result = resultStr.replace("\n", "");

            // The reply is compared case-insensitively after newline removal, so "ERR" also yields
            // an empty list.
            if ("err".equals(result.toLowerCase(Locale.getDefault())))
            {
                return retList;
            }

            String[] dataArray = StringUtils.splitString(result, "|");
            if (dataArray.length <= 0)
            {
                return retList;
            }
            // For "3|10~220|11" the loop runs twice and yields signal 10 with value "220" and
            // signal 11 with value ""; indexing by i + 1 keeps every access inside the array.
            int count = dataArray.length;
            // 循环解析信号量数据，第一项跳过
            for (int i = 0; i < count - 1; i++)
            {
                ECCRealTimeData realTimeData = new ECCRealTimeData();
                if (dataArray[i + 1] == null || dataArray[i + 1].equals(""))
                {
                    continue;
                }
                // 拆分信号量
                String[] childArry = StringUtils.splitString(dataArray[i + 1], "~");
                if (childArry.length > 0)
                {
                    // 一个信号量的ID
                    signId = childArry[0];
                    // 一个信号量的值
                    signValue = childArry.length > 1 ? childArry[1] : "";
                    // 给一条数据中的两个属性赋值
                    realTimeData.setSignId(signId);
                    // A signal id without a value part is stored with an empty string value rather
                    // than null.
                    realTimeData.setSignValue(signValue);
                }
                // Added even when the split produced no fields, in which case the object has a
                // null id and value.
                retList.add(realTimeData);
            }
            return retList;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // Any parse exception discards the whole list and returns null.
            return null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        
    }
   
    public String getSigGroupName()
    {
        return sigGroupName;
    }

    public String getSignId()
    {
        return signId;
    }

    public String getSignName()
    {
        return signName;
    }
    
    public String getSignUnit() {
        return signUnit;
    }

    public String getSignValue()
    {
        return signValue;
    }
    
    public void setSigGroupName(String sigGroupName)
    {
        this.sigGroupName = sigGroupName;
    }

    public void setSignId(String signId)
    {
        this.signId = signId;
    }

    public void setSignName(String signName)
    {
        this.signName = signName;
    }
    
    public void setSignUnit(String signUnit) {
        this.signUnit = signUnit;
    }

    public void setSignValue(String signValue)
    {
        this.signValue = signValue;
    }
    

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Fields are joined without separators except two spaces before the unit, and unset fields
        // print as "null".
        sb.append(signId).append(signName).append(signValue).append("  ");
        sb.append(signUnit).append("\n");
        return sb.toString();
    }
    
    public void modifyCiY1() {
    }

    public void modifyCiY2() {
    }

    public void modifyCiY3() {
    }

    public void modifyCiY4() {
    }

    public void modifyCiY5() {
    }

    public void modifyCiY6() {
    }

    public void modifyCiY7() {
    }

    public void modifyCiY8() {
    }
}
