/*
 * Binds a list of patrol steps to rows that each show the step's name and value, a look button and
 * a guide arrow. The owner passes the data to the two-argument constructor, registers a button
 * listener with setButtonClickListener and picks one row with setArrowPosition. getView then plays
 * the arrow animation on that row only. Rows are recycled through a ViewHolder stored in each
 * row's tag.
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
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 *  
 *运维引导
 */
public class MaintainPatrolGuideAdapterType2 extends MyBaseAdapter<MaintainPatrolStep>{
    /**
     * Row index whose arrow is animated. An int field starts at 0, so the first row is picked
     * until setArrowPosition is called.
     */
    private int arrowPosition;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    
    public MaintainPatrolGuideAdapterType2(Context context) {
        super(context);
    }
    
    public MaintainPatrolGuideAdapterType2(Context context,
            List<MaintainPatrolStep> data) {
        super(context);
        inflater = LayoutInflater.from(context);
        items = data;
    }

    public void setArrowPosition(int  arrowPosition){
        this.arrowPosition = arrowPosition ;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder(); // holder存储数据
            // data中的视图
            view = inflater.inflate(R.layout.activity_health_list_item,
                    null);
            // 项目名称
            holder.topicView = (TextView) view.findViewById(R.id.health_tv_topic);
            holder.arrowView = (ImageView) view.findViewById(R.id.health_iv_arrow) ;  
            holder.typeView = (TextView) view.findViewById(R.id.health_tv_type);
            holder.lookButton = (Button) view.findViewById(R.id.health_btn_look);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 给holder中的控件设值
        holder.topicView
                .setText(items.get(position).getName());
        holder.typeView
        .setText(items.get(position).getValue());
        // The row index goes in the button's tag, so one shared listener can tell which step's
        // button was pressed.
        holder.lookButton.setTag(position);
        holder.lookButton.setOnClickListener(this.clickListener);
        if(position == this.arrowPosition){
            // The animation is loaded again each time the matching row is bound, and it is started
            // on that row's arrow view.
            Animation operatingAnim = AnimationUtils.loadAnimation(context,R.anim.translate_arrow);
            holder.arrowView.startAnimation(operatingAnim);
        }
        return view;
    }

    public void setButtonClickListener(View.OnClickListener listener){
        this.clickListener = listener ;
    }
    
    static class ViewHolder {
        /**项目名称 */
        private TextView topicView = null;
        /** 查看 */
        private Button lookButton = null;
        /**类型*/
        private TextView typeView = null;
        /**向导箭头 */
        public ImageView arrowView = null ;
     }

}
