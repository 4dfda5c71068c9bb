/*
 * Lists upgrade packages, one Site per row, showing the project name and a download icon whose
 * click goes to a listener passed in by the caller. A row is inflated once and its views are kept
 * in a ViewHolder stored as the row's tag. A recycled row is rebound, has its download progress
 * area hidden and has its rate text reset to "0%". Items already marked selected have the download
 * icon hidden.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 升级包适配器
 */
public class UpgradePackageAdapter extends MyBaseAdapter<Site>
{
    
    public static class ViewHolder
    {
        public TextView fileName;
        
        public ImageView downloadPakage;
        
        public RelativeLayout downloadLayout;
        
        public TextView updatePakageRate;
        
    }
    
    private View.OnClickListener itemClickListener = null;
    
    /**
     * Holds the holder of the most recently bound row; each getView call overwrites it.
     */
    private ViewHolder holder;
    
    public UpgradePackageAdapter(Context context, List<Site> elements, View.OnClickListener listener)
    {
        super(context);
        this.items = elements;
        this.itemClickListener = listener;
        this.context = context;
    }
    
    /**
     * Only swaps the backing list. Observers are not notified here, so the caller has to trigger
     * the redraw.
     */
    @Override
    public void setItems(List<Site> items)
    {
        this.items = items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        Site site = items.get(position);
        
        if (convertView == null)
        {
            view = View.inflate(context, R.layout.item_cloud_files_lv, null);
            TextView fileName = (TextView)view.findViewById(R.id.tv_upgrade_filename);
            ImageView downloadPakage = (ImageView)view.findViewById(R.id.iv_download_package);
            RelativeLayout downloadLayout = (RelativeLayout)view.findViewById(R.id.rl_download);
            TextView updatePakageRate = (TextView)view.findViewById(R.id.tv_download);
            // The project name in the icon's tag lets the shared click listener tell which package
            // was tapped.
            downloadPakage.setTag(site.getProjectName());
            fileName.setText(site.getProjectName()); 
            downloadPakage.setOnClickListener(itemClickListener);
            if (site.pullSeleted())
            {
                downloadPakage.setVisibility(View.GONE);
            }
            holder = new ViewHolder();
            holder.fileName = fileName;
            holder.downloadPakage = downloadPakage;
            holder.downloadLayout = downloadLayout;
            holder.updatePakageRate = updatePakageRate;
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder)view.getTag();
            holder.fileName.setText(site.getProjectName());
            holder.downloadPakage.setTag(site.getProjectName());
            holder.downloadPakage.setOnClickListener(itemClickListener);
            // Visibility is set both ways on recycled rows, because a row that last showed a
            // selected item would otherwise keep the icon hidden.
            if (site.pullSeleted())
            {
                holder.downloadPakage.setVisibility(View.GONE);
            }
            else
            {
                holder.downloadPakage.setVisibility(View.VISIBLE);
            }
            // Reset so that progress drawn for a previous package does not show on this one.
            holder.downloadLayout.setVisibility(View.GONE);
            holder.updatePakageRate.setText("0%");
        }
        
        return view;
    }
}
