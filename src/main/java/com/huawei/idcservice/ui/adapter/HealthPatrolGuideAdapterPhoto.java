/*
 * Lists patrol steps by name only, reusing the basic health row layout. It attaches one shared
 * click listener to each row container, with the row position as the container's tag.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 健康管理-巡视计划主页适配器
 *
 */
public class HealthPatrolGuideAdapterPhoto extends MyBaseAdapter<HealthPatrolStep>
{
	private LayoutInflater inflater;
	
	/**
	 * Applied in getView, so it reaches only rows bound after setItemClickListener is called.
	 */
	private OnClickListener itemClickListener;
	
	public HealthPatrolGuideAdapterPhoto(Context ctx)
	{
		super(ctx);
	}
	
	public HealthPatrolGuideAdapterPhoto(Context ctx, List<HealthPatrolStep> items)
	{
		super(ctx);
		inflater = LayoutInflater.from(ctx);
		this.items = items;
	}
	
	/**
	 * Only the name and container are looked up; the layout's unit and value views stay as
	 * inflated.
	 */
	static class ViewHolder
	{
		private RelativeLayout container = null;
		private TextView name = null;
		
	}
	
	public void setItemClickListener(OnClickListener l)
	{
		this.itemClickListener = l;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.health_basic_listview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.site_setting_rl3);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(items.get(position).getName());
		// The tag and listener are reset on each bind because the row may be recycled from another
		// position.
		holder.container.setTag(position);
		holder.container.setOnClickListener(itemClickListener);
		return convertView;
	}
	
	
}
