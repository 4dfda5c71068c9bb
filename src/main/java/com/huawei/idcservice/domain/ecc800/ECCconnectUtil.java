/*
 * Fetches device ids, real-time data, current alarms and configuration groups for the device
 * management screens through one shared ECCDataRequest. Each method creates that request on first
 * use with the Context it is given, and every later call reuses it, so the Context passed to later
 * calls is ignored.
 */
package com.huawei.idcservice.domain.ecc800;

import android.content.Context;

import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.protocol.https.ECCDataRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类提供用户登陆后管理设备界面的数据获取的接口
 *
 */
public class ECCconnectUtil
{

	private static ECCDataRequest request;

	/**
	 * 根据设备类型获得此设备类型的所有设备ID列表
	 * 
	 * @param deviceType 设备类型
	 * @param currentContext 上下文
	 * @return 设备ID列表
	 */
	public static List<String> getDeviceIdByDeviceType(String deviceType,
			Context currentContext)
	{
		if (null == request)
		{
			request = new ECCDataRequest(currentContext);
		}
		List<ECCDeviceInfo> deviceList = request.getDeviceList();
		List<String> deviceModIdList = new ArrayList<String>();

		// A null device list yields an empty id list, so callers never receive null here.
		if (null == deviceList)
		{
			return deviceModIdList;
		}
		for (ECCDeviceInfo device : deviceList)
		{
			// deviceType must not be null because equals is called on it; devices with a null type
			// simply never match.
			if (deviceType.equals(device.getDeviceType()))
			{
				deviceModIdList.add(device.getTheDevId());
			}
		}
		return deviceModIdList;
	}

	/**
	 * 获取实时监控数据
	 * 
	 * @param currentContext 上下文
	 * @return 实时数据列表
	 */
	public static List<ECCRealTimeData> getRealTimeData(
			Context currentContext)
	{
		if (null == request)
		{
			request = new ECCDataRequest(currentContext);
		}
		String deviceType = "26113";
		// Both identifiers are fixed, and the same pair is passed to getConfigGroups in
		// getConfigration.
		return request.getRealTimeData(deviceType, "40986");
	}
	
	/**
	 * 获取当前告警信息
	 * @param deviceId 设备ID
	 * @param currentContext 上下文
	 * @return 告警信息列表
	 */
	public static List<DeviceAlarmInfo> getCurrentAlarm(String deviceId,
			Context currentContext)
	{
		Map<String, String> paramMap = new HashMap<String, String>();
		// 查询当前告警类型
		String type = "2";
		// Only para1 carries a value, the device id; para2 to para6 are sent as empty strings.
		paramMap.put("type", type);
		// 设备ID
		paramMap.put("para1", deviceId);
		paramMap.put("para2", "");
		paramMap.put("para3", "");
		paramMap.put("para4", "");
		paramMap.put("para5", "");
		String beginNum = "";
		paramMap.put("para6", beginNum);
		if (null == request)
		{
			request = new ECCDataRequest(currentContext);
		}
		return request.getAlarmInfo(paramMap);
	}
	
	/**
	 * 获取ECC配置信息
	 * @param currentContext 上下文
	 * @return 配置分组列表
	 */
	public static List<CConfigGroupInfo> getConfigration(Context currentContext)
	{
	    if (null == request)
        {
            request = new ECCDataRequest(currentContext);
        }
        return request.getConfigGroups("26113", "40986");
	}
}
