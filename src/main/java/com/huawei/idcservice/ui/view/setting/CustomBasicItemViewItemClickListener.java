/*
 * Callback receiving the view clicked inside a custom setting item.
 */
package com.huawei.idcservice.ui.view.setting;

import android.view.View;

public interface CustomBasicItemViewItemClickListener
{
	void onClick(View v);
}
