/*
 * Shows SiteRegion names as single-text rows, reusing rows through a ViewHolder kept in each row's
 * tag.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.SiteRegion;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * Extends the raw MyBaseAdapter, so items are untyped and getView casts each one to SiteRegion.
 */
public class SiteRegionAdapter extends MyBaseAdapter {

    /**
     * Shared field that is reassigned on every getView; it refers only to the row being bound
     * during that call.
     */
    private ViewHolder viewHolder;

    public static class ViewHolder {

        TextView regionNameText;
    }

    /**
     * Sets no items of its own.
     */
    public SiteRegionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_site_region, null);
            viewHolder = new ViewHolder();
            viewHolder.regionNameText = (TextView) convertView
                    .findViewById(R.id.tv_site_region_name);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.regionNameText.setText(((SiteRegion) items.get(position)).getName());
        return convertView;
    }

    /**
     * Stores the given list as items by reference.
     */
    public SiteRegionAdapter(Context context, List<SiteRegion> sites) {
        super(context);
        this.items = sites;
    }

}
