/*
 * Lists SiteRegion entries by name, inflating a row with one TextView per item and reusing rows
 * through a ViewHolder kept in each row's tag.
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

public class ChooseSiteRegion extends MyBaseAdapter<SiteRegion> {

    public ChooseSiteRegion(Context context) {
        super(context);
    }

    /**
     * Reassigned on every getView call, so it only holds the holder of the row being bound.
     */
    private ViewHolder holder;

    public static class ViewHolder {

        TextView regionNameView;
    }

    public ChooseSiteRegion(Context context, List<SiteRegion> items) {
        super(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Inflated with no parent; the holder goes into the tag so a recycled row skips the
            // view lookup.
            convertView = View.inflate(context, R.layout.item_choose_site_region, null);
            holder = new ViewHolder();
            holder.regionNameView = (TextView) convertView.findViewById(R.id.tv_choose_site_region);
            convertView.setTag(holder);
        }else {

            holder = (ViewHolder) convertView.getTag();
        }
        // Reads items by position, so the list must hold an entry at every position the view asks
        // for.
        holder.regionNameView.setText(items.get(position).getName());
        return convertView;
    }

}
