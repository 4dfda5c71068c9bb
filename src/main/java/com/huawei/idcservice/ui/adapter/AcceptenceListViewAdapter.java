/*
 * Shows each Counter as a row with its name and its value followed by its unit, and sends taps on
 * the row container to one listener supplied by the caller. The container's tag holds the row
 * position, so the listener can find the tapped Counter in items.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class AcceptenceListViewAdapter extends MyBaseAdapter<Counter> {

    /**
     * LayoutInflater对象
     */
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    /**
     * Reassigned on every getView call and only used there, so it holds the holder of the row most
     * recently bound.
     */
    AcceptenceListViewAdapter.ViewHolder holder = null;

    /**
     * 构造方法
     * 
     * @param context
     */
    public AcceptenceListViewAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    // 设置按钮绑定的监听
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 构造方法
     * 
     * @param context
     * @param counterList
     */
    public AcceptenceListViewAdapter(Context context, List<Counter> counterList) {
        super(context);

        inflater = LayoutInflater.from(context);

        // The caller's list is kept by reference and becomes the adapter's items.
        this.items = counterList;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new AcceptenceListViewAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.startup_listview_item, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.site_setting_rl_rl);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        }else {
            holder = (AcceptenceListViewAdapter.ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());
        String count = items.get(position).getValue();
        String unit = items.get(position).getUnit();
        // Example: value 12 with unit V gives "12 V"; an empty value with unit V gives " V"; an
        // empty value and an empty unit give a single space.
        if (!StringUtils.isEmpty(count))
            holder.countView.setText(count);
        else {
            // The text is reset rather than left alone because the unit is appended next, and a
            // recycled row would otherwise keep its old count.
            holder.countView.setText("");
        }
        if (!StringUtils.isEmpty(unit)) {
            holder.countView.append(" " + unit);
        }else {
            holder.countView.append(" ");
        }

        // Both the listener and the position tag are in place before the row is returned, so a tap
        // always reports the row's current position.
        holder.container.setOnClickListener(clickListener);
        holder.container.setTag(position);
        return convertView;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {

        private TextView nameView = null;
        private TextView countView = null;
        public RelativeLayout container;
    }
}
