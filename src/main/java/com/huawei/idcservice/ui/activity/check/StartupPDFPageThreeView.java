/*
 * Custom LinearLayout that inflates the startup_pdf_pagethree layout into itself when created from
 * XML with attributes; the context-only constructor inflates nothing, and onFinishInflate only
 * calls the superclass.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;

public class StartupPDFPageThreeView extends LinearLayout {
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public StartupPDFPageThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.startup_pdf_pagethree,this);
    }

    public StartupPDFPageThreeView(Context context) {
        super(context);
    }
}
