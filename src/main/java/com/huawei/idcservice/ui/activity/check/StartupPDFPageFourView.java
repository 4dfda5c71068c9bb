/*
 * Custom LinearLayout that inflates the startup_pdf_pagefour layout into itself when created from
 * XML with attributes; the context-only constructor inflates nothing.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;

public class StartupPDFPageFourView extends LinearLayout {

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public StartupPDFPageFourView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.startup_pdf_pagefour,this);
	}

	public StartupPDFPageFourView(Context context) {
		super(context);
	}
}
