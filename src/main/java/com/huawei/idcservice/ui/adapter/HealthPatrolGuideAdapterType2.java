/*
 * Lists patrol steps with a name, a value and a look button, and plays an arrow animation on one
 * selected row. Each row's button carries its position as tag and uses the shared listener.
 * setSelectedPosition chooses the animated row, and the change is applied when rows are next
 * bound.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 
 * 健康管理巡视主页面适配器
 *
 */
public class HealthPatrolGuideAdapterType2 extends MyBaseAdapter<HealthPatrolStep>
{
	// 适配器界面载入
	private LayoutInflater inflater;

	// 播放箭头动画的item位置
	private int selectedPosition;

	/**
	 * Shared listener for the look buttons; the button's tag tells it which row was pressed.
	 */
	private OnClickListener itemClickListener;

	public HealthPatrolGuideAdapterType2(Context ctx)
	{
		super(ctx);
	}

	public HealthPatrolGuideAdapterType2(Context ctx, List<HealthPatrolStep> items)
	{
		super(ctx);
		inflater = LayoutInflater.from(ctx);
		this.items = items;
	}

	static class ViewHolder
	{
		private TextView topic = null;
		private TextView type = null;
		private Button lookButton = null;
		public ImageView arrow;
	}

	public void setItemClickListener(OnClickListener l)
	{
		this.itemClickListener = l;
	}

	/**
	 * Defaults to 0, so the first row animates until another position is chosen. The change shows
	 * only after the rows are bound again.
	 */
	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_health_list_item, null);
			holder.topic = (TextView) convertView.findViewById(R.id.health_tv_topic);
			holder.arrow = (ImageView) convertView.findViewById(R.id.health_iv_arrow);
			holder.type = (TextView) convertView.findViewById(R.id.health_tv_type);
			holder.lookButton = (Button) convertView.findViewById(R.id.health_btn_look);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.topic.setText(items.get(position).getName());
		holder.type.setText(items.get(position).getValue());
		holder.lookButton.setTag(position);
		holder.lookButton.setOnClickListener(itemClickListener);
		
		// The animation restarts on every bind of the selected row. Other rows clear it because a
		// recycled row may still be animating from the selected position.
		if (position == selectedPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context,
R.anim.translate_arrow);
            // 开始动画
            holder.arrow.startAnimation(animation);
        }
        else
        {
            holder.arrow.clearAnimation();
        }
		return convertView;
	}

}
