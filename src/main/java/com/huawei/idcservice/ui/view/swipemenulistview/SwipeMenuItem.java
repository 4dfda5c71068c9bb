/*
 * Holds how one menu button looks: background resource, width, title text, text size and text
 * colour. SwipeMenuListView reads these fields when it builds a row's buttons, and adds up the
 * widths to find how far the row can open.
 */
package com.huawei.idcservice.ui.view.swipemenulistview;

import android.content.Context;

/**
 * 侧滑菜单中的一个按钮
 */
public class SwipeMenuItem
{
    private final Context context;

    private int background;

    /**
     * Width in pixels, used as the exact measure of the button; the sum over all items is the
     * furthest a row scrolls open.
     */
    private int width;

    private String title;

    private int titleSize;

    private int titleColor;

    public SwipeMenuItem(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public int getBackground()
    {
        return background;
    }

    public void setBackground(int background)
    {
        this.background = background;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getTitleSize()
    {
        return titleSize;
    }

    public void setTitleSize(int titleSize)
    {
        this.titleSize = titleSize;
    }

    public int getTitleColor()
    {
        return titleColor;
    }

    public void setTitleColor(int titleColor)
    {
        this.titleColor = titleColor;
    }
}
