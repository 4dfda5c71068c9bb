/*
 * Binds a list of Site objects to register rows. Each row shows the project name, BG, region,
 * representative office, business coverage and a selected or unselected image. Region and office
 * texts use the Chinese or English fields depending on LanguageUtils.getLanguageIndex(). The list
 * can be swapped through setSites, which also asks the list view to redraw. getItem and getItemId
 * return fixed values, so callers look rows up in their own list by position.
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
import com.huawei.idcservice.util.LanguageUtils;

import java.util.List;

public class RegisterAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    
    private List<Site> sites;
    
    public RegisterAdapter(Context context, List<Site> sites)
    {
        this.inflater = LayoutInflater.from(context);
        this.sites = sites;
    }
    
    /**
     * Replaces the list by reference and calls notifyDataSetChanged so visible rows are rebound
     * from the new list.
     */
    public void setSites(List<Site> sites)
    {
        this.sites = sites;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        // The row count follows the current list, so every position passed to getView indexes into
        // sites.
        return sites.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns null for every position and getItemId returns 0. Code that needs the Site has to
        // take it from the list by position.
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.register_listview_layout, null);
            holder.siteName = (TextView) convertView.findViewById(R.id.site_name_textview);
            holder.bg = (TextView) convertView.findViewById(R.id.BG_textview);
            holder.areaName = (TextView) convertView.findViewById(R.id.area_name_textview);
            holder.representativeOffice = (TextView) convertView.findViewById(R.id.representative_office_textview);
            holder.businessCoverage = (TextView) convertView.findViewById(R.id.business_coverage_textview);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.register_selete_image);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Site site = sites.get(position);
        holder.siteName.setText(site.getProjectName());
        holder.bg.setText(site.getbG());

        // Index 1 selects the CN fields. Any other value, for example 0, selects getRegionEN and
        // getRepresentativeOfficeEN.
        if (LanguageUtils.getLanguageIndex() == 1)
        {
            holder.areaName.setText(site.getRegionCN());
            holder.representativeOffice.setText(site.getRepresentativeOfficeCN());
        }
        else
        {
            holder.areaName.setText(site.getRegionEN());
            holder.representativeOffice.setText(site.getRepresentativeOfficeEN());
        }

        holder.businessCoverage.setText(site.getBusinessCoverage());
        // Both branches set a background, so a recycled row always shows the current site's
        // selection state.
        if (site.pullSeleted())
        {
            holder.selectImage.setBackgroundResource(R.drawable.project_seleted);
        }
        else
        {
            holder.selectImage.setBackgroundResource(R.drawable.project_unseleted);
        }
        return convertView;
    }
    
    static class ViewHolder {
        public TextView siteName;
        
        public TextView bg;
        
        public TextView areaName;
        
        public TextView representativeOffice;
        
        public TextView businessCoverage;
        
        public ImageView selectImage;
        
    }
}
