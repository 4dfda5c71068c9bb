/*
 * Binds Counter objects into rows showing name, unit and value, with one shared click listener on
 * each row's container. When the value is empty, it falls back to the counter's photo description
 * if the description is "needphoto"; otherwise it shows blank.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 健康管理-巡视计划主页适配器
 *
 */
public class HealthPatrolGuideAdapter extends MyBaseAdapter<Counter> {
    private LayoutInflater inflater;

    /**
     * Shared row listener; the container's tag gives it the row position.
     */
    private OnClickListener itemClickListener;

    public HealthPatrolGuideAdapter(Context ctx) {
        super(ctx);
    }

    public HealthPatrolGuideAdapter(Context ctx, List<Counter> items) {
        super(ctx);
        inflater = LayoutInflater.from(ctx);
        this.items = items;
    }

    static class ViewHolder {
        private TextView name = null;

        private TextView unit = null;

        private TextView value = null;

        public RelativeLayout container;
    }

    /**
     * Applied in getView, so it reaches only rows bound after this call. Rows already on screen
     * change only when rebound.
     */
    public void setItemClickListener(OnClickListener l) {
        itemClickListener = l;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.health_basic_listview_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.site_setting_rl3);
            holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.value = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(items.get(position).getName());

        String unit = items.get(position).getUnit();
        // Blank text is set explicitly so a recycled row does not show the previous counter's
        // unit.
        if (StringUtils.isEmpty(unit)) {
            holder.unit.setText("");
        } else {
            holder.unit.setText(unit);
        }

        String val = items.get(position).getValue();

        // Example: value "" with description "needphoto" shows getCounterPhotoDescribe(). Value ""
        // with any other description shows "". Value "23" shows "23" whatever the description.
        if (!StringUtils.isEmpty(val)) {
            holder.value.setText(val);
        } else {
            if (items.get(position).getDescription().equals("needphoto")) {
                holder.value.setText(items.get(position).getCounterPhotoDescribe());
            } else {
                holder.value.setText("");
            }
        }
        // The tag and listener are reset on each bind because the row may be recycled from another
        // position.
        holder.container.setTag(position);
        holder.container.setOnClickListener(itemClickListener);
        return convertView;
    }


}
