package com.huawei.idcservice.intf;

/**
 * 点击回调接口
 */
public interface PopuWindowHealthPatrolClickListener
{
	/**
	 * 添加
	 */
	void addItemClick(int index);

	/**
	 * 列表项点击事件
	 */
	void onItemClick(int index);

	/**
	 * 删除
	 */
	void deleteItemClick(int index);
}
