/*
 * Lets a layout params type expose its percent layout information.
 */
package com.huawei.idcservice.ui.view.screenadapter;

/**
 * 百分比布局参数
 */
public interface PercentLayoutParams
{
	PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo();
}
