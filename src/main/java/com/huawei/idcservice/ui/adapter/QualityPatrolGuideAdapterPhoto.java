/*
 * Shows QualityPatrolStep items by name only, using the same row layout as the counter list. Each
 * row's site_setting_rl3 layout is tagged with the row position and wired to a listener given
 * through setClickListener. The inflater and items are set only by the two-argument constructor.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class QualityPatrolGuideAdapterPhoto extends
        MyBaseAdapter<QualityPatrolStep>
{
    private LayoutInflater inflater;
    
    private View.OnClickListener clickListener;
    
    /**
     * Leaves the inflater and items unset; getView needs both, and only the two-argument
     * constructor assigns them.
     */
    public QualityPatrolGuideAdapterPhoto(Context context)
    {
        super(context);
    }
    
    /**
     * Applied to rows as they are bound. Rows bound before this call keep the earlier listener
     * until they are rebound.
     */
    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.health_basic_listview_item,
                    null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.siteLayout = (RelativeLayout) convertView
                    .findViewById(R.id.site_setting_rl3);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.name.setText(items.get(position).getName());
        
        // The tag is rewritten on every bind so that a recycled row reports its current position
        // to the listener.
        holder.siteLayout.setTag(Integer.valueOf(position));
        holder.siteLayout.setOnClickListener(clickListener);
        
        return convertView;
    }
    
    public QualityPatrolGuideAdapterPhoto(Context context, List<QualityPatrolStep> items)
    {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }
    
    // ListView缓存，对listview的优化
    static class ViewHolder {
        private RelativeLayout siteLayout = null;
        
        private TextView name = null;
    }
}
