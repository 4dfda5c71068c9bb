/*
 * Binds a list of patrol steps to rows that each show the step's name and value, a look button and
 * an arrow image. The host supplies the list through the two-argument constructor, one click
 * listener through setItemClickListener, and the row to highlight through setArrowPosition.
 * getView reads all three each time a row is bound. The look button's tag carries the row
 * position, so the shared listener can tell which step was pressed.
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
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class StartUpPatrolGuideAdapterType2 extends MyBaseAdapter<StartUpPatrolStep> {

    /**
     * layoutinflater
     */
    private LayoutInflater inflater;
    
    /**
     * 点击事件
     */
    private View.OnClickListener clickListener;
    
    /**
     * Index of the row whose arrow is animated. As an int field it starts at 0, so the first row
     * animates until another index is set. Setting it does not refresh the list by itself.
     */
    private int arrowPosition;

    /**
     * @param context
     */
    public StartUpPatrolGuideAdapterType2(Context context) {
        super(context);
    }
    
    public void setArrowPosition(int position) {
        this.arrowPosition = position;
    }

    /**
     * 获取视图
     * 
     * @param position 位置
     * @param convertView 视图
     * @param parent 视图
     * @return 返回视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View rowView = convertView;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.activity_health_list_item, null);
            viewHolder.topicView = (TextView) rowView.findViewById(R.id.health_tv_topic);
            viewHolder.arrowView = (ImageView) rowView.findViewById(R.id.health_iv_arrow);
            viewHolder.typeView = (TextView) rowView.findViewById(R.id.health_tv_type);
            viewHolder.lookButton = (Button) rowView.findViewById(R.id.health_btn_look);

            rowView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.topicView.setText(items.get(position).getName());
        viewHolder.typeView.setText(items.get(position).getValue());
        // The position in the tag is how the shared listener finds the step for a pressed button.
        // It is rewritten on every bind because a recycled row may now stand for another position.
        viewHolder.lookButton.setTag(position);
        viewHolder.lookButton.setOnClickListener(clickListener);
        
        // Only the row at arrowPosition loads and starts the arrow animation; other rows leave
        // their arrow view as it was.
        if (position == arrowPosition) {
            Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.translate_arrow);
            viewHolder.arrowView.startAnimation(myAnim);
        }
        return rowView;
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param paramList 步骤列表
     */
    public StartUpPatrolGuideAdapterType2(Context context,
            List<StartUpPatrolStep> paramList) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = paramList;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    static class ViewHolder {

        /**
         * 名称字段
         */
        private TextView topicView = null;

        /**
         * 单位
         */
        private TextView typeView = null;
        
        private Button lookButton = null;
        
        public ImageView arrowView;
    }
}
