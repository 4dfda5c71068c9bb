/*
 * Lists Counter items as rows of name, unit and value, with one shared click listener on each row
 * layout. An empty unit shows as blank. An empty value shows the counter's photo description when
 * its description is "needphoto", and blank otherwise. The listener comes from
 * setItemClickListener and reads the row position from the layout's Integer tag.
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

/**
 * 定位界面适配器
 */
public class MaintainPatrolGuideAdapter extends MyBaseAdapter<Counter>
{
    /**
     * Set by the two-argument constructor; getView uses it to inflate rows.
     */
    private LayoutInflater inflater;

    private View.OnClickListener listener;

    public MaintainPatrolGuideAdapter(Context context)
    {
        super(context);
    }

    /**
     * Rows that are already bound pick up the new listener only when they are rebound, since
     * getView attaches it at bind time.
     */
    public void setItemClickListener(View.OnClickListener l)
    {
        listener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.health_basic_listview_item, null);
            holder.nameText = (TextView)convertView.findViewById(R.id.name);
            holder.rowLayout = (RelativeLayout)convertView.findViewById(R.id.site_setting_rl3);
            holder.unitText = (TextView)convertView.findViewById(R.id.tv_unit);
            holder.valueText = (TextView)convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.nameText.setText(items.get(position).getName());
        String unit = items.get(position).getUnit();
        // Both branches set the text so a recycled view never keeps an old unit.
        if (StringUtils.isEmpty(unit))
        {
            holder.unitText.setText("");
        }
        else
        {
            holder.unitText.setText(unit);
        }
        String value = items.get(position).getValue();
        if (StringUtils.isEmpty(value))
        {
            // Example: an empty value with description "needphoto" shows getCounterPhotoDescribe,
            // while a value of "12" shows "12" whatever the description.
            if (items.get(position).getDescription().equals("needphoto"))
            {
                holder.valueText.setText(items.get(position).getCounterPhotoDescribe());
            }
            else
            {
                holder.valueText.setText("");
            }
        }
        else
        {
            holder.valueText.setText(value);
        }

        // The tag carries the position so the shared listener can tell rows apart.
        holder.rowLayout.setTag(Integer.valueOf(position));
        holder.rowLayout.setOnClickListener(listener);
        return convertView;
    }

    static class ViewHolder
    {
        private TextView nameText = null;

        public RelativeLayout rowLayout;

        private TextView unitText = null;

        private TextView valueText = null;
    }

    /**
     * Keeps the caller's list by reference and creates the inflater that getView uses.
     */
    public MaintainPatrolGuideAdapter(Context context, List<Counter> patrolTemplates)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        this.items = patrolTemplates;
    }
}
