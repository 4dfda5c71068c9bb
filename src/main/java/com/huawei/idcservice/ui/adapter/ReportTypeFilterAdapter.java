/*
 * Shows report type filter entries as list rows, each with an icon and a type name taken from a
 * RepFilterInfo. It also rescales the list container with a MultiScreenTool picked from the
 * current activity's requested orientation.
 */
package com.huawei.idcservice.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.RepFilterInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

public class ReportTypeFilterAdapter extends MyBaseAdapter<RepFilterInfo> {

    /**
     * Reuses the ViewHolder stored in the row tag when a recycled row is passed in, so views are
     * looked up by ID only when a row is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(context);
        ViewHolder holder = null;
        MultiScreenTool mulTool = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = li.inflate(R.layout.report_type_filter_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setBackgroundResource(items.get(position).getImgId());
        holder.typeText.setText(items.get(position).getRepTypeName());
        // 0 is SCREEN_ORIENTATION_LANDSCAPE; any other requested orientation, including
        // unspecified, uses the portrait tool. The parent container is scaled, not the row itself.
        if (GlobalStore.getCurrentActivity().getRequestedOrientation() == 0) {
            mulTool = MultiScreenTool.getLandscapeTool();
        } else {
            mulTool = MultiScreenTool.getPortraitTool();
        }
        mulTool.scaleView(parent);
        return convertView;
    }

    /**
     * Protected, so only subclasses or classes in this package can create it; the base adapter
     * receives null instead of a context.
     */
    protected ReportTypeFilterAdapter() {
        super(null);
    }

    static class ViewHolder {
        private ImageView icon = null;
        private TextView typeText = null;
    }
}
