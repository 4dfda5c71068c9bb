/*
 * Parses the pipe-and-tilde device list text from the ECC device into ECCDeviceInfo objects that
 * carry each device's id, type, name and parent id. getDeviceList walks the text once, calling
 * setParams for the fields every entry shares and setFatherId only for entries of three or more
 * fields. ECCconnectUtil then filters the list by device type. Status, sub-device count, alarm
 * level, child list and the integer id are only set through their setters.
 */
package com.huawei.idcservice.domain.ecc800;

import android.content.Context;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.CheckEmpty;
import com.huawei.idcservice.icloudutil.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <P>
 * 设备信息封装对象
 * </p>
 * 
 */
public class ECCDeviceInfo implements Serializable
{
    /**
     * UID
     */
    private static final long serialVersionUID = 1L;
    
    /** 设备ID */
	private String deviceId;
    
    /** 设备Id的整型形式 */
    private int deviceIdInt;
    
    /** 设备type */
	private String deviceType;
    
    /** 设备名称 */
    private String deviceName = "";
    
    /** 报警等级（默认0） */
    private String alarmLevel = "0";
    
    /**下挂设备列表*/
    private List<ECCDeviceInfo> childDevicesList;
    
    /**设备状态*/
    private String mStatus;
    
    /**子设备数*/
    private String mSubEquipNum;
    
    /**父设备ID*/
    private String fatherId;
    
    /**
     * 解析返回数据得到设备列表
     * 
     * @param resultStr
     *            返回数据
     * @return 设备列表
     */
     public static ArrayList<ECCDeviceInfo> getDeviceList(String resultStr, Context context)
     {
         // Scratch values that each branch reassigns for every entry before they are read.
         String deviceId = "";
         String deviceType = "";
         String deviceName = "";
         String fatherIdTemp = "";
         try
         {
             ArrayList<ECCDeviceInfo> deviceList = new ArrayList<ECCDeviceInfo>();

             // An empty reply returns null, while an "err" reply or an empty split returns an
             // empty list, so callers must handle both.
             if (CheckEmpty.isEmpty(resultStr))
             {
                 return null;
             }

             // Newlines are removed first so a trailing line break does not end up inside the last
             // device's fields or block the "err" match.
             String resultStrTemp = resultStr.replace("\n", "");

             if (resultStrTemp.toLowerCase(Locale.getDefault()).equals("err"))
             {
                 return deviceList;
             }

             // Entries are separated by "|" and the fields inside an entry by "~"; for example
             // "1~5~Rack~0|2~7" gives device 1 of type 5 named Rack with parent 0, and device 2 of
             // type 7 with an empty name.
             String[] dataArray = StringUtils.splitString(resultStrTemp, "|");
             if (dataArray.length <= 0)
             {
                 return deviceList;
             }

             int count = dataArray.length;

             for (int i = 0; i < count; i++)
             {
                 // 初始化一条设备信息的对象
                 ECCDeviceInfo device = new ECCDeviceInfo();
                 // Blank entries are skipped; an entry whose split yields no fields matches no
                 // branch and is dropped as well.
                 if (CheckEmpty.isEmpty(dataArray[i]))
                 {
                     continue;
                 }
                 String[] childArry = StringUtils.splitString(dataArray[i], "~");
                 if (childArry.length >= 3)
                 {
                     deviceId = childArry[0];
                     deviceType = childArry[1];
                     deviceName = childArry[2];
                     // A fourth field, when present, is the parent id; three-field entries get a
                     // null parent id.
                     fatherIdTemp = childArry.length > 3 ? childArry[3] : null;
                     // Devices whose name equals the localized zigberr string resource or the
                     // literal "Zigbee Coordinator" are left out of the result.
                     String zigberr = context.getResources().getString(R.string.zigberr);
                     if (deviceName != null && !zigberr.equals(deviceName) && !"Zigbee Coordinator".equals(deviceName))
                     {
                         // 设置设备信息
                         setParams(device, deviceId, deviceType, deviceName);
                         device.setFatherId(fatherIdTemp);
                         deviceList.add(device);
                     }
                 }
                 else if (childArry.length == 2)
                 {
                     // Two-field entries keep id and type with an empty name and no parent id.
                     deviceId = childArry[0];
                     deviceType = childArry[1];
                     // 设置设备信息
                     setParams(device, deviceId, deviceType, "");
                     deviceList.add(device);
                 }
                 else if (childArry.length == 1)
                 {
                     // One-field entries carry only the id; type and name are set to empty
                     // strings.
                     deviceId = childArry[0];
                     // 设置设备信息
                     setParams(device, deviceId, "", "");
                     deviceList.add(device);
                 }
             }
             return deviceList;
         }
         catch (ArrayIndexOutOfBoundsException e)
         {
            // A reply that throws during parsing gives null rather than a partial list.
            return null;
         }
         catch (NumberFormatException e)
         {
             return null;
         }
     }
    
    /**
     * 封装返回的设备信息
     * @param device 一条设备信息实例
     * @param devId 设备Id
     * @param devType 设备type
     * @param devName 设备名称
     */
    public static void setParams(ECCDeviceInfo device, String devId, String devType, String devName) {
        // Only id, type and name are written; other fields keep their defaults, such as alarm
        // level "0".
        device.setTheDevid(devId);
        device.setDeviceType(devType);
        device.setDeviceName(devName);
    }

    public String getAlarmLevel()
    {
        return alarmLevel;
    }

    public List<ECCDeviceInfo> getChildList()
    {
        return childDevicesList;
    }
    
    /**
     * Not derived from the string id anywhere in this class; it stays 0 unless setDeviceIdInt is
     * called.
     */
    public int getDeviceIdInt()
    {
        return deviceIdInt;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String getDeviceType()
    {
        return deviceType;
    }
    
    public String getFatherId()
    {
        return fatherId;
    }

    public String getTheDevId()
    {
        return deviceId;
    }

    public String getmStatus()
    {
        return mStatus;
    }

    public String getmSubEquipNum()
    {
        return mSubEquipNum;
    }

    public void setAlarmLevel(String alarmLevel)
    {
        this.alarmLevel = alarmLevel;
    }

    public void setChildList(List<ECCDeviceInfo> childList)
    {
        this.childDevicesList = childList;
    }

    public void setDeviceIdInt(int deviceIdInt)
    {
        this.deviceIdInt = deviceIdInt;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }
    
    public void setFatherId(String fatherId)
    {
        this.fatherId = fatherId;
    }

    public void setTheDevid(String theDevid)
    {
        this.deviceId = theDevid;
    }

    public void setmStatus(String mStatus)
    {
        this.mStatus = mStatus;
    }

    public void setmSubEquipNum(String mSubEquipNum)
    {
        this.mSubEquipNum = mSubEquipNum;
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("DevID: " + deviceId + " DevType:");
        sb.append(deviceType);
        sb.append("DeVName: ").append(deviceName);
        return sb.toString();
    }
    
}
