/*
 * Single-line text view that scrolls its text endlessly as a marquee, and reports itself as always
 * focused so the scrolling runs without real focus.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
	   @Override
	    public boolean isFocused() {
	        return true;
	    }

	public MarqueeTextView(Context context) {
		super(context);
		initViewMarquee();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewMarquee();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViewMarquee();
	}

	private void initViewMarquee() {
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee repeat forever.
		setMarqueeRepeatLimit(-1);
		setSingleLine(true);
	}
}
