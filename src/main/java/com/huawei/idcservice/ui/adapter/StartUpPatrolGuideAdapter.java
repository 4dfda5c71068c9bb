/*
 * Lists Counter entries with name, unit and value, and sends row clicks to one shared listener,
 * which finds the row through the position stored as the clickable layout's tag. When the value is
 * empty and the counter's description is needphoto, its photo description is shown instead.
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

public class StartUpPatrolGuideAdapter extends MyBaseAdapter<Counter> {

    private LayoutInflater inflater;

    private View.OnClickListener itemClickListener;

    /**
     * Sets no inflater or items, and getView uses the inflater, so rows can only be drawn by an
     * instance made with the two-argument constructor.
     */
    public StartUpPatrolGuideAdapter(Context context) {
        super(context);
    }

    /**
     * Takes effect on rows bound after this call, since getView attaches the listener at bind
     * time.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public StartUpPatrolGuideAdapter(Context context, List<Counter> filters) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = filters;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.health_basic_listview_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.siteSettingLayout = (RelativeLayout) convertView
                    .findViewById(R.id.site_setting_rl3);
            holder.unitText = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(items.get(position).getName());

        String unit = items.get(position).getUnit();

        // Empty text is set explicitly so that a recycled row does not keep another counter's
        // unit.
        if (StringUtils.isEmpty(unit)) {
            holder.unitText.setText("");
        }
        else {
            holder.unitText.setText(unit);
        }

        String value = items.get(position).getValue();

        // When the value is empty, getDescription must not be null, because equals is called on it
        // directly.
        if (StringUtils.isEmpty(value)) {
            if (items.get(position).getDescription().equals("needphoto")) {
                holder.valueText.setText(items.get(position).getCounterPhotoDescribe());
            }
            else {
                holder.valueText.setText("");
            }
        }
        else {
            holder.valueText.setText(value);
        }

        // The boxed position lets the shared listener read back which row was clicked through
        // getTag.
        holder.siteSettingLayout.setTag(position);
        holder.siteSettingLayout.setOnClickListener(itemClickListener);

        return convertView;
    }

    static class ViewHolder {

        private TextView nameText = null;

        private TextView unitText = null;

        private TextView valueText = null;

        public RelativeLayout siteSettingLayout;
    }
}
