/*
 * Lists Site objects as rows with a project name, a region name and a selection mark that is
 * visible when the site reports itself selected. The list passed to the constructor is held by
 * reference, so changes to it show after the next redraw.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;

import java.util.List;

public class SdtrpServerAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * getCount and getView read this list directly, so it must not be null.
     */
    private List<Site> sites;

    public SdtrpServerAdapter(Context context, List<Site> listsites) {
        this.inflater = LayoutInflater.from(context);
        sites = listsites;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    /**
     * Returns null for every position, so callers cannot fetch a Site through the adapter and have
     * to index their own list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports ID 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.sdtrp_server_adapter_layout, null);

            holder.countryNameText = (TextView) convertView.findViewById(R.id.country_name_textview);

            holder.serverNameText = (TextView) convertView.findViewById(R.id.server_name_textview);

            holder.selectedImage = (ImageView) convertView.findViewById(R.id.server_selete_image);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        Site site = sites.get(position);
        holder.countryNameText.setText(site.getProjectName());
        holder.serverNameText.setText(site.getRegionCN());
        // Both branches set visibility because a recycled row may still show the mark from another
        // site; INVISIBLE keeps the image's space in the layout.
        if (site.pullSeleted() == true) {

            holder.selectedImage.setVisibility(View.VISIBLE);
        }
        else {

            holder.selectedImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {

        public TextView countryNameText;

        public TextView serverNameText;

        public ImageView selectedImage;
    }
}
