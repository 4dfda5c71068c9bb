package com.huawei.idcservice.intf;

/**
 * 点击回调接口
 */
public interface PopuWindowListViewItemClickListener
{
	/**
	 * 列表项点击事件
	 */
	void onItemClick(int index);

	/**
	 * 取消点击事件
	 */
	void cancleClick();
}
