/*
 * Groups the app's enums: device types keyed by numeric code, task types, task states, and user
 * states keyed by string. Their lookups fall back to a default value instead of failing.
 */
package com.huawei.idcservice.global;

public class GlobalEnum
{
	/**
	 * 设备类型枚举
	 */
	public enum DeviceType
	{
		/**
		 * EMPTY also serves as the not-found result of fromCode.
		 */
		EMPTY(0xFFFF),
		Environment(0x0100),
		FusionModule1000(0x0200),
		FusionModule1000A(0x0210),
		FusionModule1000B(0x0211),
		FusionModule2000(0x0220),
		FusionModuleTotal(0x0230),
		MAINTAINPATROL_EN(0x0300),
		NetCol5000_A035(0x0401),
		NetCol5000A(0x0410),
		NetCol5000A_42KW(0x0411),
		NetCol5000A_46kW(0x0435),
		NetCol5000A_25KW(0x0412),
		NetCol5000C(0x0430),
		NetCol5000C_3032(0x0431),
		NetCol5000C_65kW80kW(0x0432),
		NetCol5000C_30kW32kW(0x0433),
		NetCol5000CH110(0x0434),
		NetCol8000_13KW(0x0501),
		NetCol8000A(0x0510),
		NetCol8000C(0x0530),
		NetCol8000E_AHU(0x0550),
		NetEco(0x0600),
		UPS5000(0x0700),
		UPS5000A(0x0710),
		UPS5000E(0x0715),
		FM800(0x0800),
		ECC800(0x0900);
		private DeviceType(int value){
			this.code = value;
		}
		private final int code;

		/**
		 * Returns the device type with the given code, or EMPTY if none matches.
		 */
		public static DeviceType fromCode(int value)
		{
		    // Linear scan over values(): for example, 0x0432 gives NetCol5000C_65kW80kW and 0x1234
		    // gives EMPTY. The codes are distinct, so the first match is the only one.
		    DeviceType retStateType = DeviceType.EMPTY;
			for(DeviceType deviceTypes : DeviceType.values())
			{
				if(deviceTypes.getCode() == value)
				{
		            retStateType = deviceTypes;
		            break;
				}
			}
		    return retStateType;
		}


		public int getCode()
		{
			return code;
		}



	}

	public enum TaskTypeEnum
	{
		SURVEY,	ACCEPTANCE,	HEALTHPATROL,QUALITYPATROL,MAINTAINPATROL,STARTUPDEBUG
	}

	public enum SurveyDeviceType
	{
	}

	public enum TaskState
	{
		DONE,UNDONE
	}

	public static enum UserState
	{
	    UNKNOWN("unknown"), ONLINE("online"), OFFLINE("offline"), RECOVER("recover"), ABNORMAL("abnomal");
	    
	    private UserState(String v)
	    {
	        this.value = v;
	    }
	    
	    private String value;
	    
	    /**
	     * Exact, case-sensitive match on the stored value. A null or unmatched string gives
	     * UNKNOWN, and ABNORMAL matches only the string "abnomal".
	     */
	    public static UserState fromValue(String userState)
	    {
	        UserState state = UNKNOWN;
	        for (UserState s : UserState.values())
	        {
	            if (s.value.equals(userState))
	            {
	                state = s;
	                break;
	            }
	        }
	        return state;
	    }
	    
	    public void reserve(int state)
	    {
	    }
	    
	}
}
