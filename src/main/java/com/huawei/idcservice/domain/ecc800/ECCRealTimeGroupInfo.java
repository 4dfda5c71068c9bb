/*
 * Parses the ECC device's signal-definition reply into named groups, each holding ECCRealTimeData
 * entries with id, name, unit and group name but no value. The reply is read in three levels: "|"
 * separates groups after a leading count, "~" separates a group's name, its signal count and its
 * signals, and "^" separates a signal's id, name and unit.
 */
package com.huawei.idcservice.domain.ecc800;

import com.huawei.idcservice.domain.CheckEmpty;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 此类是实时数据组类
 * </p>
 * 
 */
public class ECCRealTimeGroupInfo
{
    /**
     * 组名
     */
    private String groupName;
    
    /**
     * 监控实时数据信息
     */
    private List<ECCRealTimeData> paramInfo;
    
    /**
     * Stores the given list reference, not a copy; the no-argument constructor leaves both fields
     * null.
     */
    public ECCRealTimeGroupInfo(List<ECCRealTimeData> paramInfo, String groupName)
    {
        this.groupName = groupName;
        this.paramInfo = paramInfo;
    }
    
    public ECCRealTimeGroupInfo()
    {
    }
    
    public static List<ECCRealTimeGroupInfo> getRealTimeGroupList(String resultStr)
    {
        String groupName = "";
        
        int realTimeInfoNum = -1;
        try
        {
            List<ECCRealTimeGroupInfo> retList = new ArrayList<ECCRealTimeGroupInfo>();

            if (CheckEmpty.isEmpty(resultStr))
            {
                return retList;
            }

            String result = resultStr.replace("\n", "");

            if ("err".equals(result.toLowerCase(Locale.getDefault())))
            {
                return retList;
            }

            String[] dataArray = StringUtils.splitString(result, "|");
            int count = dataArray.length;
            if (count <= 0)
            {
                return retList;
            }

            // The leading field must parse as an integer: a non-number makes the method return
            // null and a value of 0 or less returns an empty list, but otherwise this count does
            // not limit how many groups are read.
            int groupNum = Integer.parseInt(dataArray[0]);
            if (groupNum <= 0)
            {
                return retList;
            }

            for (int i = 0; i < count - 1; i++)
            {
                if (CheckEmpty.isEmpty(dataArray[i + 1]))
                {
                    continue;
                }

                String[] childArry = StringUtils.splitString(dataArray[i + 1], "~");
                int childCount = childArry.length;
                groupName = childArry[0];
                // Reset for each group so a blank count field cannot reuse the previous group's
                // value; blank, zero or negative counts skip the group.
                realTimeInfoNum = -1;
                // An entry with only a name has no index 1, which throws and turns the whole
                // result into null.
                if (childArry[1] != null && !"".equals(childArry[1]))
                {
                    realTimeInfoNum = Integer.parseInt(childArry[1]);
                }
                // 分组的信号量个数不大于0时跳过该分组
                if (realTimeInfoNum <= 0)
                {
                    continue;
                }
                List<ECCRealTimeData> paramInfoList = new ArrayList<ECCRealTimeData>();

                ECCRealTimeGroupInfo realTimeInfo = new ECCRealTimeGroupInfo();

                // Signals start at index 2; for "1|Power~2~5^Volt^V~6^Amp^A" the group Power gets
                // signal 5 (Volt, V) and signal 6 (Amp, A). The declared count 2 is only checked
                // to be positive, not compared with the number of signals found.
                for (int j = 0; j < childCount - 2; j++)
                {
                    if (childArry[j + 2] == null
                            || "".equals(childArry[j + 2]))
                    {
                        continue;
                    }

                    String[] grandArry = StringUtils.splitString(childArry[j + 2], "^");

                    ECCRealTimeData realTimeData = new ECCRealTimeData();

                    String signId = grandArry[0];

                    // Every signal needs at least three "^" parts; otherwise the index throws and
                    // the method returns null.
                    String signName = grandArry[1];
                    String signUnit = grandArry[2];

                    realTimeData.setSignId(signId);
                    realTimeData.setSignName(signName);
                    realTimeData.setSignUnit(signUnit);
                    realTimeData.setSigGroupName(groupName);
                    paramInfoList.add(realTimeData);
                }
                realTimeInfo.setGroupName(groupName);
                realTimeInfo.setParamInfo(paramInfoList);
                retList.add(realTimeInfo);
            }
            return retList;
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // One malformed group or signal discards every group parsed so far.
            return null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
    
    public String getGroupName()
    {
        return groupName;
    }
    

    public List<ECCRealTimeData> getParamInfo()
    {
        return paramInfo;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }
    
    public void setParamInfo(List<ECCRealTimeData> paramInfo)
    {
        this.paramInfo = paramInfo;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(groupName).append("\n  ").append("->");
        // Requires paramInfo to be set; after the no-argument constructor alone, this call throws
        // NullPointerException.
        sb.append(paramInfo.toString());
        return sb.toString();
    }
    
    public void modifyCiA11() {
    }

    public void modifyCiA12() {
    }

    public void modifyCiA13() {
    }

    public void modifyCiA14() {
    }

    public void modifyCiA15() {
    }

    public void modifyCiA16() {
    }

    public void modifyCiA17() {
    }

    public void modifyCiA18() {
    }
}
