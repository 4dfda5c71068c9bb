/*
 * Lists MaintainPatrolStep items as rows that show only the step name, using the same row layout
 * as the counter list. Each row layout is tagged with its position and given the single listener
 * set through setItemClickListener, so the handler reads the tag to find the step. The
 * two-argument constructor supplies the items and the inflater that getView uses.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 位置查看界面适配器
 */
public class MaintainPatrolGuideAdapterPhoto extends MyBaseAdapter<MaintainPatrolStep>
{
    /**
     * inflater对象
     */
    private LayoutInflater inflater;

    /**
     * 监听
     */
    private View.OnClickListener listener;

    /**
     * 构造函数
     * @param context 上下文
     */
    public MaintainPatrolGuideAdapterPhoto(Context context)
    {
        super(context);
    }

    /**
     * 设置监听事件
     * @param l 监听事件
     */
    public void setItemClickListener(View.OnClickListener l)
    {
        listener = l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.health_basic_listview_item, null);
            holder.nameText = (TextView)convertView.findViewById(R.id.name);
            holder.rowLayout = (RelativeLayout)convertView.findViewById(R.id.site_setting_rl3);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // Only the name is bound here; the layout's other views are left as inflated.
        holder.nameText.setText(items.get(position).getName());
        // Rewritten on every bind so a recycled row reports its new position.
        holder.rowLayout.setTag(Integer.valueOf(position));
        // Before setItemClickListener is called, listener is null and this clears any click
        // handler on the row.
        holder.rowLayout.setOnClickListener(listener);
        return convertView;
    }

    /**
     * 位置查看信息
     */
    static class ViewHolder
    {
        private TextView nameText = null;

        private RelativeLayout rowLayout = null;
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param patrolTemplates 巡检模板
     */
    public MaintainPatrolGuideAdapterPhoto(Context context, List<MaintainPatrolStep> patrolTemplates)
    {
        super(context);
        // Created here so getView can inflate new rows.
        inflater = LayoutInflater.from(context);
        this.items = patrolTemplates;
    }
}
