/*
 * INITIALIZED is set once, when the interface initializes, by a private helper that returns true.
 */
package com.huawei.idcservice.intf;

import java.io.File;

public interface UPSRequestUrlInterface2
{
	boolean INITIALIZED = initialize();

	private static boolean initialize()
	{
		// 验证码图片目录
		String vercodePath = File.separator + "images" + File.separator + "vercode" + File.separator;
		return true;
	}
}
