/*
 * Shows Counter items as rows with name, unit and value texts. Each row's site_setting_rl3 layout
 * is tagged with its position and given a shared click listener supplied from outside. When a
 * counter has no value and its description is "needphoto", the value text shows the counter's
 * photo description instead. Only the two-argument constructor sets the inflater and list that
 * getView uses.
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

public class QualityPatrolGuideAdapter extends MyBaseAdapter<Counter>
{
    private LayoutInflater inflater;
    
    private View.OnClickListener clickListener;
    
    /**
     * Sets neither the inflater nor the items that getView reads; the two-argument constructor
     * assigns both.
     */
    public QualityPatrolGuideAdapter(Context context)
    {
        super(context);
    }
    
    /**
     * getView attaches whichever listener is current at bind time, so rows already bound keep the
     * old one until they are bound again.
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
            convertView = inflater.inflate(R.layout.health_basic_listview_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.siteLayout = (RelativeLayout) convertView.findViewById(R.id.site_setting_rl3);
            holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.value = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.name.setText(items.get(position).getName());
        
        String unit = items.get(position).getUnit();
        if (StringUtils.isEmpty(unit))
        {
            // An empty unit is written as "" explicitly so that a recycled row does not keep the
            // unit of the row it showed before.
            holder.unit.setText("");
        }
        else
        {
            holder.unit.setText(unit);
        }
        String text = items.get(position).getValue();
        if (StringUtils.isEmpty(text))
        {
            // Example: value empty and description "needphoto" shows getCounterPhotoDescribe().
            // Value empty with any other description shows "". A non-empty value is shown as is.
            if (items.get(position).getDescription().equals("needphoto"))
            {
                holder.value.setText(items.get(position).getCounterPhotoDescribe());
            }
            else
            {
                holder.value.setText("");
            }
        }
        else
        {
            holder.value.setText(text);
        }
        
        // The listener reads this Integer tag to find which counter was tapped.
        holder.siteLayout.setTag(Integer.valueOf(position));
        holder.siteLayout.setOnClickListener(clickListener);
        
        return convertView;
    }
    
    public QualityPatrolGuideAdapter(Context context, List<Counter> items)
    {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }
    
    // ListView缓存，对listview的优化
    static class ViewHolder {
        private TextView name = null;
        
        public RelativeLayout siteLayout;
        
        private TextView unit = null;
        
        private TextView value = null;
    }
}
