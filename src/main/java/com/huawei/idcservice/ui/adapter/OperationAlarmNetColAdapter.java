/*
 * Lists alarms with name, time, a severity line and a reason-id line. Severity is an int where 0,
 * 1 and 2 select critical, major and normal text, each with a matching icon background. The
 * reason-id line joins the alarm id, with "0x" removed and letters upper-cased, and adds the
 * reason number when that number is non-zero. Rows are recycled through a ViewHolder.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.AlarmInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class OperationAlarmNetColAdapter extends MyBaseAdapter<AlarmInfo> {

    private LayoutInflater inflater;

    private View.OnClickListener clickListener;
    
    /**
     * Holds the same context that is passed to the base class. getView reads strings through both
     * this field and the inherited context.
     */
    private Context adapterContext;

    public OperationAlarmNetColAdapter(Context context) {
        super(context);
        adapterContext = context;
    }

    public OperationAlarmNetColAdapter(Context context, List<AlarmInfo> data) {
        super(context);
        inflater = LayoutInflater.from(context);
        adapterContext = context;
        items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder(); 
            // data中的视图
            view = inflater.inflate(R.layout.activity_operation_alarm_item,
                    null);

            holder.siteNameView = (TextView) view
                    .findViewById(R.id.tv_site_name);
            holder.alarmTimeView = (TextView) view
                    .findViewById(R.id.tv_alarm_time);
            holder.alarmLevelView = (TextView) view
                    .findViewById(R.id.tv_alarm_leve);
            holder.arrowView = (ImageView) view
                    .findViewById(R.id.alarm_iv_arrow);

            holder.taskTypeView = (ImageView) view
                    .findViewById(R.id.tv_task_type);
            
            holder.reasonIdView = (TextView) view.findViewById(R.id.tv_alarm_reason_id) ;

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 给holder中的控件设值
        holder.siteNameView
                .setText(items.get(position).pullName());

        holder.alarmTimeView.setText(items.get(position).pullAlarmTime());

        // Starts as the level label plus ": ", and the level name is appended below.
        String reasonDescription = adapterContext.getString(R.string.alarm_information_level) + ": ";
        // 告警级别(0:紧急; 1:重要; 2:一般)
        if (items.get(position).pullAlarmLevel()==0) {
            reasonDescription += adapterContext.getResources().getString(R.string.near_critical);
            holder.taskTypeView.setBackgroundResource(R.drawable.icon_urgent);
        } else if (items.get(position).pullAlarmLevel()==1) {
            reasonDescription += adapterContext.getResources().getString(R.string.near_major);
            holder.taskTypeView.setBackgroundResource(R.drawable.icon_importent);
        } else if (items.get(position).pullAlarmLevel()==2) {
            reasonDescription += adapterContext.getResources().getString(R.string.alarm_normal);
            holder.taskTypeView.setBackgroundResource(R.drawable.icon_prompt);
        } 
        holder.alarmLevelView.setText(reasonDescription);

        // replace removes every "0x" in the id, not just a leading one. For example, "0x1a2b"
        // becomes "1A2B".
        String alarmIdHex = items.get(position).getAlarmId().replace("0x", "").toUpperCase() ;
        int reasonId = items.get(position).getAlarmReasonId();
        // With id "0x1a2b", reason 3 gives the reason_id text plus "1A2B-3", while reason 0 gives
        // the reason_id text plus "1A2B".
        String contentReason = reasonId != 0 ?
                context.getString(R.string.reason_id)+alarmIdHex+"-"+reasonId : context.getString(R.string.reason_id)+alarmIdHex;
        holder.reasonIdView.setText(contentReason);
        // The arrow's tag carries the row index for whichever listener clickListener holds.
        holder.arrowView.setTag(position);
        holder.arrowView.setOnClickListener(clickListener);
        return view;
    }

    static class ViewHolder {
        /** 告警名称 */
        private TextView siteNameView = null;
        /** 告警时间 */
        private TextView alarmTimeView = null;
        /** 告警，严重，重要，一般 */
        private TextView alarmLevelView = null;
        
        /** 原因Id */
        private TextView reasonIdView = null ;

        /** 箭头 */
        private ImageView arrowView = null;
        /** 任务类型 */
        private ImageView taskTypeView = null;
    }

}
