/*
 * Abstract base for the guide adapters: it stores the step list in the inherited items field and
 * leaves subclasses to fill a header text and progress bar for a position.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.huawei.idcservice.domain.Step;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.ui.view.CustomProgressBar;

import java.util.List;

/**
 *   点检滚动主页基类适配器
 *
 */
public abstract class GuideViewAdpter extends MyBaseAdapter<Step>
{
	
	public GuideViewAdpter(Context ctx, List<Step> items)
	{
		super(ctx);
		this.items = items;
	}
	
	public abstract void bindHeader(TextView header, CustomProgressBar bar, int position);
}
