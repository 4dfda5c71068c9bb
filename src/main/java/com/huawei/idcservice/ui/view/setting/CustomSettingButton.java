/*
 * Hosts at most one setting item view. setAdapter swaps in the view from the item data, fills it,
 * and routes its clicks to this button's listener; the subtitle methods then read or change that
 * view's subtitle text.
 */
package com.huawei.idcservice.ui.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 单个可点击的设置项
 */
public class CustomSettingButton extends FrameLayout
{
    public interface OnSettingButtonClickListener
    {
        void onSettingButtonClick();
    }

    private OnSettingButtonClickListener onSettingButtonClickListener;

    /**
     * Null until setAdapter runs; the subtitle methods check for that.
     */
    private CustomBasicItemViewH itemView;

    public CustomSettingButton(Context context)
    {
        super(context);
    }

    public CustomSettingButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnSettingButtonClickListener(OnSettingButtonClickListener listener)
    {
        onSettingButtonClickListener = listener;
    }

    /**
     * 用数据填充设置项视图并显示它
     */
    public void setAdapter(CustomSettingViewItemData item)
    {
        // Removing the old children first keeps only the latest item view.
        removeAllViews();
        itemView = item.getItemView();
        itemView.fillData(item.getData());
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is read at click time, so it may be set before or after setAdapter.
                if (onSettingButtonClickListener != null)
                {
                    onSettingButtonClickListener.onSettingButtonClick();
                }
            }
        });
        addView(itemView);
    }

    /**
     * 当前子标题；未设置数据时为空串
     */
    public String getSubTitle()
    {
        return itemView == null ? "" : itemView.getmSubTitle().getText().toString();
    }

    /**
     * 修改子标题并显示
     */
    public void modifySubTitle(String subTitle)
    {
        // Before setAdapter this does nothing; afterwards it also makes the subtitle visible, even
        // if it was hidden.
        if (itemView != null)
        {
            TextView view = itemView.getmSubTitle();
            view.setText(subTitle);
            view.setVisibility(View.VISIBLE);
        }
    }
}
