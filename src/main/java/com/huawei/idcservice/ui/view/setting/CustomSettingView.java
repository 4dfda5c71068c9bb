/*
 * Vertical list of setting items built by setAdapter. For each entry the paired view is filled
 * with its data, given a click handler that reports the entry's index, and appended.
 */
package com.huawei.idcservice.ui.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 设置项列表：按顺序竖排各设置项，点击回调其位置
 */
public class CustomSettingView extends LinearLayout
{
    public interface OnSettingViewItemClickListener
    {
        void onItemClick(int position);
    }

    private OnSettingViewItemClickListener onSettingViewItemClickListener;

    public CustomSettingView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomSettingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnSettingViewItemClickListener(OnSettingViewItemClickListener listener)
    {
        onSettingViewItemClickListener = listener;
    }

    /**
     * 用各项数据填充其视图并依次加入
     */
    public void setAdapter(List<CustomSettingViewItemData> items)
    {
        // New views are appended after any children already present; the list is read in order and
        // not kept.
        for (int i = 0; i < items.size(); i++)
        {
            // Captured per item so each handler reports its own list index, starting at 0.
            final int position = i;
            CustomSettingViewItemData item = items.get(i);
            CustomBasicItemViewH itemView = item.getItemView();
            itemView.fillData(item.getData());
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checked at click time, so the listener can be set after setAdapter.
                    if (onSettingViewItemClickListener != null)
                    {
                        onSettingViewItemClickListener.onItemClick(position);
                    }
                }
            });
            addView(itemView);
        }
    }
}
