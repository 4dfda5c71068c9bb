package com.huawei.idcservice.intf;

import com.huawei.idcservice.domain.Site;

/**
 * 点击回调接口
 */
public interface PopuWindowSiteAllAndItemClickListener
{
	/**
	 * 全部点击事件
	 */
	void allClick();

	/**
	 * 列表项点击事件
	 */
	void onItemClick(Site site);
}
