/*
 * Binds a list of AcceptanceStep items to rows that show the step name, a check or detect type
 * label, a colored conclusion, and a look button whose tag holds the row position. Callers pass
 * the list to the two-argument constructor, pick one row to animate with setArrowPosition, and
 * attach one shared click handler with setClickListener, which reads the button tag to find the
 * tapped row. Each row caches its views in a ViewHolder, along with the conclusion text and colors
 * the layout was inflated with, so a recycled row can be reset before it is rebound.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 基站验收参数设置界面的adapter
 * 
 */
public class AcceptenceAdapter extends MyBaseAdapter<AcceptanceStep> {

    /**
     * 声明该变量，判断是否需要播放箭头动画
     */
    private int arrowPosition;

    /**
     * LayoutInflater对象
     */
    private LayoutInflater inflater;

    /**
     * Used in getView to load the arrow animation, the conclusion strings and the red and green
     * colors.
     */
    private Context adapterContext;

    /**
     * Declared as Object but holds a String, so String.equals on a step's type still compares by
     * content.
     */
    private static final Object SITE_SURVEY_TYPE = "check";

    /**
     * 构造方法
     * 
     * @param context
     */
    public AcceptenceAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps the context for resource lookups in getView and uses the given list directly as the
     * backing items.
     */
    public AcceptenceAdapter(Context context, List<AcceptanceStep> bas) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.adapterContext = context;
        this.items = bas;
    }

    /**
     * Row index whose arrow plays the translate animation when that row is bound; the default 0
     * animates the first row until this is called.
     */
    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up views only for a fresh row; a recycled row brings its ViewHolder
        // back in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_acceptence_basic_parameter_item, null);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow1);
            holder.topicView = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type_acceptence);
            holder.conclusionView = (TextView) convertView.findViewById(R.id.tv_conclusion);
            // Capture the conclusion text and color list as inflated, so every rebind can restore
            // this default before applying the step's own value.
            if (holder.conclusionView != null) {
                holder.conclusionText = holder.conclusionView.getText();
                holder.conclusionColors = holder.conclusionView.getTextColors();
            }
            holder.lookButton = (Button) convertView.findViewById(R.id.btn_look);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The animation is loaded again each time the chosen row is bound.
        if(position == arrowPosition){
            //箭头动画
            Animation animation= AnimationUtils.loadAnimation(adapterContext, R.anim.translate_arrow);
            holder.arrowView.startAnimation(animation);
        }

        if (items != null) {
            TextView topicView = holder.topicView;
            TextView typeView = holder.typeView;
            TextView conclusionView = holder.conclusionView;
            topicView.setText(items.get(position).getName());
            if(typeView != null){
                // A step whose type equals the check value shows the check label; every other type
                // shows the detect label.
                if(items.get(position).getType().equals(SITE_SURVEY_TYPE)){
                    typeView.setText(R.string.check);
                }else {
                    typeView.setText(R.string.detect);
                }
            }
            // Restoring the default first keeps a recycled row from showing the previous step's
            // text and red or green color when the current step has no value.
            if (conclusionView != null) {
                conclusionView.setText(holder.conclusionText);
                conclusionView.setTextColor(holder.conclusionColors);
            }
            // Example: a value equal to the qualified string is shown in green; an empty value
            // leaves the restored default text and color.
            if (!StringUtils.isEmpty(items.get(position).getValue())) {
                if (conclusionView != null) {
                    conclusionView.setText(items.get(position).getValue());
                    // Only these two conclusion strings set a color; any other value uses the
                    // layout's default text color.
                    if (items.get(position).getValue().equals(adapterContext.getString(R.string.conclusion_disqualification))) {
                        conclusionView.setTextColor(adapterContext.getResources().getColor(R.color.color_text_red));
                    }else if (items.get(position).getValue().equals(adapterContext.getString(R.string.qualified))) {
                        conclusionView.setTextColor(adapterContext.getResources().getColor(R.color.color_green));
                    }

                }
            }
        }
        // The position tag lets the single shared listener tell which row's button fired; passing
        // a still-unset null listener leaves the button without a handler.
        holder.lookButton.setTag(position);
        holder.lookButton.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Shared by every row's look button; rows bound before it is set keep the value that was
     * current when they were bound.
     */
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * ViewHolder
     */
    static class ViewHolder {

        public ImageView arrowView;

        private TextView topicView = null;// 验收项
        private TextView typeView = null;// 验收类型
        private TextView conclusionView = null;// 验收结论
        /**
         * Default conclusion text and colors taken from the layout at inflation; they stay null
         * when the row has no conclusion view.
         */
        private CharSequence conclusionText = null;
        private ColorStateList conclusionColors = null;
        private Button lookButton = null;// 查看按钮
    }
}
