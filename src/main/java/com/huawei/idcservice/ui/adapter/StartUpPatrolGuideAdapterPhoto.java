/*
 * Lists StartUpPatrolStep entries by name in the same row layout as the counter list, and hands
 * row clicks to a shared listener through the position stored as the clickable layout's tag.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class StartUpPatrolGuideAdapterPhoto extends MyBaseAdapter<StartUpPatrolStep> {

    private LayoutInflater inflater;

    private View.OnClickListener itemClickListener;

    /**
     * Only the two-argument constructor sets the inflater that getView uses.
     */
    public StartUpPatrolGuideAdapterPhoto(Context context) {
        super(context);
    }

    /**
     * Applied at bind time, so rows drawn before this call keep the older listener.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public StartUpPatrolGuideAdapterPhoto(Context context, List<StartUpPatrolStep> filters) {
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
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.site_setting_rl3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(items.get(position).getName());
        // getTag on the clicked view returns this Integer position, which the listener uses to
        // find the step.
        holder.layout.setTag(position);
        holder.layout.setOnClickListener(itemClickListener);

        return convertView;
    }

    static class ViewHolder {

        private TextView nameText = null;

        private RelativeLayout layout = null;
    }
}
