/*
 * Custom LinearLayout that, when built from XML with attributes, inflates the startup_pdf_pagefive
 * layout into itself; the context-only constructor inflates nothing and leaves it empty.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;

public class StartupPDFPageFiveView extends LinearLayout
{

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	public StartupPDFPageFiveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.startup_pdf_pagefive, this);
	}

	public StartupPDFPageFiveView(Context context)
	{
		super(context);
	}
}
