/*
 * Shows feedback items as a list of titles and lets a host react whenever a new list is set, for
 * example by switching between the list and an empty view. setData stores the items through the
 * base class, then passes the same list to the OnDataChangedListener if one is registered.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Feedback;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 健康详情反馈 历史反馈数适配器
 */


public class HistoryFeedbackListViewAdapter extends MyBaseAdapter<Feedback>
{

    private final LayoutInflater inflater;
    /**
     * Kept as a field but reassigned on every getView call, so it only ever holds the holder of
     * the row bound last.
     */
    private ViewHolder holder;
    public HistoryFeedbackListViewAdapter(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Optional; setData skips the notice while it is null.
     */
    private OnDataChangedListener onDataChangedListener;

    public void setOnDataChangedListener(OnDataChangedListener listener)
    {
        this.onDataChangedListener = listener;
    }

    /**
     * Shows the given list and tells the listener, which switches between the list and the empty
     * view.
     */
    public void setData(List<Feedback> data)
    {
        setItems(data);
        if (onDataChangedListener != null)
        {
            onDataChangedListener.onDataChanged(data);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_history_feedback, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the title is shown; each row's text is the item's getTitle value.
        holder.title.setText(items.get(position).getTitle());
        return convertView;
    }



    static class ViewHolder
    {
        private TextView title;

        public ViewHolder(View convertView)
        {
            title = (TextView) convertView.findViewById(R.id.tv_title);
        }


    }

    /**
     * 数据更新监听接口
     */
    public interface OnDataChangedListener
    {
        void onDataChanged(List<Feedback> data);
    }

}
