/*
 * Plain holder of the text, colors, sizes and drawables for one setting item. Fields that are
 * never set keep Java defaults: 0 for numbers, null for text and drawables, false for flags.
 */
package com.huawei.idcservice.ui.view.setting;

import android.graphics.drawable.Drawable;

/**
 * 设置项的显示数据。颜色、字号为0表示用布局默认值。
 */
public class CustomSettingData
{
    private String title;

    private int titleColor;

    private int titleSize;

    private String subTitle;

    private int subTitleColor;

    private int subTitleSize;

    /**
     * Null unless setDrawable is called.
     */
    private Drawable drawable;

    private Drawable arrow;

    private Drawable background;

    /**
     * 选中的设置项显示右箭头（可进入下一级）
     */
    private boolean checked;

    private boolean lastDivider;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getTitleColor()
    {
        return titleColor;
    }

    public int getTitleSize()
    {
        return titleSize;
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    public void setSubTitle(String subTitle)
    {
        this.subTitle = subTitle;
    }

    public int getSubTitleColor()
    {
        return subTitleColor;
    }

    public int getSubTitleSize()
    {
        return subTitleSize;
    }

    public Drawable getDrawable()
    {
        return drawable;
    }

    public void setDrawable(Drawable drawable)
    {
        this.drawable = drawable;
    }

    public Drawable getArrow()
    {
        return arrow;
    }

    public Drawable getBackground()
    {
        return background;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    /**
     * Returns checked, so marking an item checked is what makes its arrow show.
     */
    public boolean isShowArrow()
    {
        return checked;
    }

    /**
     * 是否为一组中的最后一项（其下不画分隔线）
     */
    public void setLastDivider(boolean lastDivider)
    {
        this.lastDivider = lastDivider;
    }
}
