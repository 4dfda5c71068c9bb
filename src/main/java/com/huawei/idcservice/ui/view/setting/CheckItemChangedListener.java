/*
 * Callback told the new checked state when a check item changes.
 */
package com.huawei.idcservice.ui.view.setting;

public interface CheckItemChangedListener
{
	void onCheckItemChanged(boolean isChecked);
	
}
