/*
 * Scrolls a second MyHorizontalScrollView to the same offset whenever this one moves; the link is
 * one-way, so two views stay in step only if each is given the other.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 与另一个横向滚动视图同步滚动的HorizontalScrollView（如表头与表体）
 */
public class MyHorizontalScrollView extends HorizontalScrollView
{
    private MyHorizontalScrollView linkedView;

    public MyHorizontalScrollView(Context context)
    {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 设置同步滚动的视图
     */
    public void setScrollView(MyHorizontalScrollView view)
    {
        linkedView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // The linked view is only moved when it is elsewhere, so two linked views do not loop.
        if (linkedView != null && linkedView != this && linkedView.getScrollX() != l)
        {
            // Copies both of this view's offsets, l and t, to the linked view.
            linkedView.scrollTo(l, t);
        }
    }
}
