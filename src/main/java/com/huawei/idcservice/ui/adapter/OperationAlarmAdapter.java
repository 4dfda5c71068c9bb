/*
 * Shows device alarms with name, source and a severity shown both as text and as an icon
 * background. The severity is a string code: "1", "2" and "3" map to critical, major and minor,
 * and any other value falls back to the normal text and the prompt icon. Rows are recycled through
 * a ViewHolder, and the arrow view carries the row index for clickListener.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class OperationAlarmAdapter extends MyBaseAdapter<DeviceAlarmInfo> {
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public OperationAlarmAdapter(Context context) {
        super(context);
    }
    
    public OperationAlarmAdapter(Context context, List<DeviceAlarmInfo> data) {
        super(context);
        inflater = LayoutInflater.from(context);
        items = data;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        if (null == convertView) {
            holder = new ViewHolder(); // holder存储数据
            // data中的视图
            view = inflater.inflate(R.layout.activity_operation_alarm_item,
                    null);

            holder.siteNameView = (TextView) view
                    .findViewById(R.id.tv_site_name);
            holder.alarmTimeView = (TextView) view
                    .findViewById(R.id.tv_alarm_time);
            holder.alarmLevelView = (TextView) view
                    .findViewById(R.id.tv_alarm_leve);
            holder.arrowView = (ImageView) view.findViewById(R.id.alarm_iv_arrow);
            
            holder.taskTypeView = (ImageView) view.findViewById(R.id.tv_task_type);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 给holder中的控件设值
        holder.siteNameView
                .setText(items.get(position).pullAlarmName());
        // The view named for time is filled with the alarm source, as its ViewHolder comment
        // labels it.
        holder.alarmTimeView.setText(items.get(position).getAlarmSource());
        
        // Example: level "2" shows the near_major text, while a level such as "0" or "4" matches
        // no branch and shows alarm_normal.
        if (items.get(position).pullAlarmLevel().equals("1")) {
            holder.alarmLevelView.setText(context.getString(R.string.near_critical));
        } else if (items.get(position).pullAlarmLevel().equals("2")) {
            holder.alarmLevelView.setText(context.getString(R.string.near_major));
        } else if (items.get(position).pullAlarmLevel().equals("3")) {
            holder.alarmLevelView.setText(context.getString(R.string.near_minor));
        } else {
            holder.alarmLevelView.setText(context.getString(R.string.alarm_normal));
        }
        
        // The same level test runs again to pick the icon, so a new text case needs a matching
        // icon case here. For example, "3" gives icon_secondary.
        if (items.get(position).pullAlarmLevel().equals("1")) {
            holder.taskTypeView.setBackgroundResource(R.drawable.icon_urgent);
        } else if (items.get(position).pullAlarmLevel().equals("2")) {
            holder.taskTypeView.setBackgroundResource(R.drawable.icon_importent);
        } else if (items.get(position).pullAlarmLevel().equals("3")) {
            holder.taskTypeView.setBackgroundResource(R.drawable.icon_secondary);
        } else {
            holder.taskTypeView.setBackgroundResource(R.drawable.icon_prompt);
        }

        // The arrow's tag holds the row index so a shared listener can find the alarm it belongs
        // to.
        holder.arrowView.setTag(position) ;
        holder.arrowView.setOnClickListener(clickListener) ;
        return view;
    }
    
    static class ViewHolder {
        /** 告警名称 */
        private TextView siteNameView = null;
        /** 告警来源 */
        private TextView alarmTimeView = null;
        /** 告警级别 */
        private TextView alarmLevelView = null;
        /** 箭头*/
        private ImageView arrowView = null ;
        /** 任务类型*/
        private ImageView taskTypeView = null;
    }

}
