/*
 * Pairs one setting's display data with the view that will show it; both stay null until set, and
 * the list and button classes read both.
 */
package com.huawei.idcservice.ui.view.setting;

/**
 * 设置项：显示数据与承载它的视图
 */
public class CustomSettingViewItemData
{
    private CustomSettingData data;

    private CustomBasicItemViewH itemView;

    public CustomSettingData getData()
    {
        return data;
    }

    public void setData(CustomSettingData data)
    {
        this.data = data;
    }

    public CustomBasicItemViewH getItemView()
    {
        return itemView;
    }

    public void setItemView(CustomBasicItemViewH itemView)
    {
        this.itemView = itemView;
    }
}
