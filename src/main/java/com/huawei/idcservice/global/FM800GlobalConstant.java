/*
 * Holds the relative fm800/images directory path, ending in the platform's file separator.
 */
package com.huawei.idcservice.global;

import java.io.File;

/**
 * 本类存放一些fm800的全局常量
 *
 */
public class FM800GlobalConstant
{
	public static final String imagePath = "fm800" + File.separator
			+ "images" + File.separator;
}
