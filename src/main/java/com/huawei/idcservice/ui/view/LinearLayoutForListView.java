/*
 * Vertical LinearLayout that takes its rows from a BaseAdapter only when setAdapter is called; no
 * observer is registered, so later data changes show only after setAdapter is called again.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用LinearLayout代替ListView（可放进ScrollView）：每次setAdapter按适配器重建全部行
 */
public class LinearLayoutForListView extends LinearLayout
{
    public LinearLayoutForListView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter)
    {
        // Without a listener the rows keep whatever tag the adapter gave them.
        setAdapter(adapter, null);
    }

    /**
     * @param onClickListener 每一行的点击监听，可为null；它从被点的行的tag读出该行的位置（Integer）
     */
    public void setAdapter(BaseAdapter adapter, OnClickListener onClickListener)
    {
        // Every call discards the old rows and asks the adapter for each position anew, with no
        // view reuse.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View row = adapter.getView(i, null, this);
            if (onClickListener != null)
            {
                // 行不复用（convertView总为null），行的tag改存位置，供监听读出
                row.setTag(Integer.valueOf(i));
                row.setOnClickListener(onClickListener);
            }
            addView(row);
        }
    }
}
