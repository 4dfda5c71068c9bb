/*
 * Stacks a full-size ViewPager with a row of page dots at the bottom centre, a skip button at the
 * top end, and a hidden last-page button over the dots. setImageResources builds one dot per page
 * and installs the adapter. Every page change then goes through showPage, which swaps the dots for
 * the last button on the final page and highlights the current dot. Callers attach click handling
 * through the two button getters.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.idcservice.R;

/**
 * 引导页轮播：分页图片、页码圆点、跳过按钮，最后一页显示进入按钮
 */
public class SplashImageCycleView extends FrameLayout
{
    private final ViewPager viewPager;

    private final LinearLayout dotLayout;

    private final Button skipBtn;

    private final Button lastBtn;

    /**
     * Page count given by the caller; it decides which page is the last one and is not read from
     * the adapter.
     */
    private int pageCount;

    public SplashImageCycleView(Context context)
    {
        this(context, null);
    }

    public SplashImageCycleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        skipBtn = new Button(context);
        skipBtn.setText(R.string.splash_skip);
        addView(skipBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        lastBtn = new Button(context);
        lastBtn.setVisibility(View.GONE);
        addView(lastBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                showPage(position);
            }
        });
    }

    /**
     * 设置页数与适配器
     */
    public void setImageResources(int count, PagerAdapter adapter)
    {
        pageCount = count;
        dotLayout.removeAllViews();
        for (int i = 0; i < count; i++)
        {
            View dot = new View(getContext());
            // Dots are 8 dp square, e.g. 16 px at density 2, with 8 px on each side (16 between
            // neighbours) and 32 px below the row.
            int size = (int) (8 * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, size * 2);
            dotLayout.addView(dot, params);
        }
        viewPager.setAdapter(adapter);
        // Called directly because the page listener does not report the page shown when an adapter
        // is first set.
        showPage(0);
    }

    private void showPage(int position)
    {
        // With a count of 0 no position equals -1, so the last button stays hidden and the dots
        // stay visible.
        boolean last = position == pageCount - 1;
        lastBtn.setVisibility(last ? View.VISIBLE : View.GONE);
        dotLayout.setVisibility(last ? View.GONE : View.VISIBLE);
        for (int i = 0; i < dotLayout.getChildCount(); i++)
        {
            // In ARGB, opaque white marks the current page and half-transparent white marks the
            // others.
            dotLayout.getChildAt(i).setBackgroundColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }

    public void setLastBtnBackground(int resId)
    {
        lastBtn.setBackgroundResource(resId);
    }

    public Button getSkipBtn()
    {
        return skipBtn;
    }

    public Button getLastBtn()
    {
        return lastBtn;
    }
}
