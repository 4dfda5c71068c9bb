/*
 * Shows QualityPatrolStep items as rows with a topic name, a type value, an arrow image and a
 * "look" button. The button is tagged with the row position and wired to an external listener.
 * Only the row whose position equals selectedPosition starts the translate_arrow animation on its
 * arrow. The inflater and items come only from the two-argument constructor.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class QualityPatrolGuideAdapterType2 extends
        MyBaseAdapter<QualityPatrolStep>
{
    private LayoutInflater inflater;
    
    private View.OnClickListener clickListener;
    
    /**
     * An int field defaults to 0, so row 0 is treated as selected until setSelectedPosition is
     * called.
     */
    private int selectedPosition;
    
    public QualityPatrolGuideAdapterType2(Context context)
    {
        super(context);
    }
    
    /**
     * Stores the value only. Rows bound from then on compare against it; rows already on screen
     * are not rebound here.
     */
    public void setSelectedPosition(int position)
    {
        this.selectedPosition = position;
    }
    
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
            convertView = inflater.inflate(R.layout.activity_health_list_item,
                    null);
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
        
        // 设置专题名称
        holder.topic.setText(items.get(position).getName());
        holder.type.setText(items.get(position).getValue());
        // The int position is autoboxed to an Integer tag, which the click listener uses to find
        // the step.
        holder.lookButton.setTag(position);
        holder.lookButton.setOnClickListener(clickListener);
        // Only the selected row loads and starts the animation; for every other row getView starts
        // none.
        if (position == selectedPosition)
        {
            Animation accelerateAnimation = AnimationUtils.loadAnimation(context,
                    R.anim.translate_arrow);// 从一个XML文件中载入动画定义：
            holder.arrow.startAnimation(accelerateAnimation);// 对view设置动画
        }
        return convertView;
    }
    
    public QualityPatrolGuideAdapterType2(Context context,
            List<QualityPatrolStep> items)
    {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }
    
    // ListView缓存，对listview的优化
    static class ViewHolder {
        private TextView topic = null;
        
        public ImageView arrow;
        
        private TextView type = null;
        
        private Button lookButton = null;
    }
}
