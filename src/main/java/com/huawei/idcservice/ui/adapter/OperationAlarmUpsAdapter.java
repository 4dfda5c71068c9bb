/*
 * Binds one alarm list row per DeviceAlarmInfo. getView reuses a row through a ViewHolder kept in
 * the view tag, trims the fractional seconds from the alarm start time, shows the alarm name, and
 * maps the alarm level to a label and an icon. The level is compared with three level strings read
 * from resources, so a stored level must match one of those values exactly to get a specific
 * label. Each row's arrow image carries its position as a tag and shares the adapter's
 * arrowClickListener, so that listener can tell which row was tapped.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 类描述：运维新增--告警Item适配
 */
public class OperationAlarmUpsAdapter extends MyBaseAdapter<DeviceAlarmInfo> {
    
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    
    private OnClickListener arrowClickListener;
    
    public OperationAlarmUpsAdapter(Context context, List<DeviceAlarmInfo> data) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = data;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle, so the layout is inflated, the five
        // views are looked up once, and the holder is stored in the tag so later binds skip
        // findViewById.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_operation_alarm_item,
                null);
            viewHolder.alarmTimeView =
                (TextView)convertView.findViewById(R.id.tv_alarm_time);
            viewHolder.siteNameView =
                (TextView)convertView.findViewById(R.id.tv_site_name);
            viewHolder.arrowImageView =
                (ImageView)convertView.findViewById(R.id.alarm_iv_arrow);
            viewHolder.taskTypeImageView =
                (ImageView)convertView.findViewById(R.id.tv_task_type);
            viewHolder.alarmLevelView =
                (TextView)convertView.findViewById(R.id.tv_alarm_leve);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        // 去掉时间中的小数部分
        String time = items.get(position).pullAlarmStartTime();
        // Example: "10:15:30.123" splits into "10:15:30" and "123", and only the first part is
        // shown. A time of just "." splits into an empty array, so the length check leaves it
        // unchanged.
        if (time.contains(".")) {
            String[] s = time.split("\\.");
            if (s.length > 0) {
                time = s[0];
            }
        }
        viewHolder.alarmTimeView.setText(time);
        String name = items.get(position).pullAlarmName();
        viewHolder.siteNameView.setText(name);
        // 改告警级别的显示
        String alarmUrgent_hp =
            context.getString(R.string.alarm_level_number_critical);// 紧急
        String alarmImportant_hp =
            context.getString(R.string.alarm_level_number_major);// 重要
        String alarmPrompt_hp =
            context.getString(R.string.alarm_level_number_normal);// 提示
        // A level equal to none of the three resource strings falls through to the alarm_normal
        // label. The icon chain below falls back to icon_prompt in the same way, and it tests the
        // same conditions in the same order, so the label and the icon always agree.
        if (items.get(position).pullAlarmLevel().equals(alarmPrompt_hp)) {
            viewHolder.alarmLevelView.setText(context.getString(R.string.near_minor));
        }
        else if (items.get(position).pullAlarmLevel().equals(alarmImportant_hp)) {
            viewHolder.alarmLevelView.setText(context.getString(R.string.near_major));
        }
        else if (items.get(position).pullAlarmLevel().equals(alarmUrgent_hp)) {
            viewHolder.alarmLevelView.setText(context.getString(R.string.near_critical));
        }
        else {
            viewHolder.alarmLevelView.setText(context.getString(R.string.alarm_normal));
        }
        
        if (items.get(position).pullAlarmLevel().equals(alarmPrompt_hp)) {
            viewHolder.taskTypeImageView.setBackgroundResource(R.drawable.icon_secondary);
        }
        else if (items.get(position).pullAlarmLevel().equals(alarmImportant_hp)) {
            viewHolder.taskTypeImageView.setBackgroundResource(R.drawable.icon_importent);
        }
        else if (items.get(position).pullAlarmLevel().equals(alarmUrgent_hp)) {
            viewHolder.taskTypeImageView.setBackgroundResource(R.drawable.icon_urgent);
        }
        else {
            viewHolder.taskTypeImageView.setBackgroundResource(R.drawable.icon_prompt);
        }
        
        // The arrow tag is rewritten on every bind because a recycled row moves to a new position,
        // so a listener reading the tag gets the current index as an Integer.
        viewHolder.arrowImageView.setTag(Integer.valueOf(position));
        viewHolder.arrowImageView.setOnClickListener(arrowClickListener);
        
        return convertView;
    }
    
    /**
     * Holds the five row views found at inflation, so rebinding a recycled row only sets text and
     * images.
     */
    static class ViewHolder {
        
        /*
         * 告警名称
         */
        private TextView siteNameView = null;
        
        /*
         * 告警时间
         */
        private TextView alarmTimeView = null;
        
        /*
         * 告警级别
         */
        private TextView alarmLevelView = null;
        
        /*
         * 箭头图标
         */
        private ImageView arrowImageView = null;
        
        /*
         * 告警级别
         */
        private ImageView taskTypeImageView = null;
        
    }
    
}
