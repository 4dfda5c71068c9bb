/*
 * Shows tasks as list rows with a type label and icon, site, task name, device SN, device names,
 * creation date and an alarm marker. The constructor loads the four type captions once. getView
 * fills a recycled row, calls bindTaskType with the task's type string, and uses isReservationTask
 * to tell reservation start-up tasks, whose SN carries a "reservation_" prefix, from ordinary
 * ones. The prefix is stripped before the SN is shown, and the overdue check sets both the alarm
 * icon and the colour of three text fields before MultiScreenTool scales the row for landscape.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 任务列表适配器
 * 
 */
public class TaskListAdapter extends MyBaseAdapter<Task>
{
    
    /**
     * Landscape scaling helper, applied to every row as the last step of getView.
     */
    private MultiScreenTool multiScreenTool = MultiScreenTool.getLandscapeTool();
    private String surveyText;
    private String acceptanceText;
    private String healthCheckText;
    private String startupText;
    
    public TaskListAdapter(Context mContext, List<Task> mList)
    {
        super(mContext);
        this.items = mList;
        surveyText = mContext.getString(R.string.task_survey);
        acceptanceText = mContext.getString(R.string.task_acceptance_testing);
        healthCheckText = mContext.getString(R.string.task_health_check);
        startupText = mContext.getString(R.string.task_start_up_commissioning);
    }
    
    /**
     * Picks the caption, icon and SN label from the type string. SURVEY rows blank the SN label,
     * while the other matched types show task_sn. A STARTUPDEBUG task whose SN starts with
     * "reservation_" gets the reservation_startup caption instead of the start-up one. A type that
     * matches no branch leaves the three views as they were.
     */
    public void bindTaskType(TextView tvTaskType, String devSN, ImageView ivTaskType, TextView tvSNName, String sn)
    {
        if (devSN.equals("SURVEY"))
        {
            tvTaskType.setText(surveyText);
            ivTaskType.setImageResource(R.drawable.task_surver);
            tvSNName.setText("");
        }
        else if (devSN.equals("ACCEPTANCE"))
        {
            tvTaskType.setText(acceptanceText);
            ivTaskType.setImageResource(R.drawable.task_acceptance);
            tvSNName.setText(context.getResources().getString(R.string.task_sn));
        }
        else if (devSN.equals("HEALTHPATROL") || devSN.equals("ACCEPTANCE")
            || devSN.equals("QUALITYPATROL") || devSN.equals("MAINTAINPATROL"))
        {
            tvTaskType.setText(healthCheckText);
            ivTaskType.setImageResource(R.drawable.task_health);
            tvSNName.setText(context.getResources().getString(R.string.task_sn));
        }
        else if (devSN.equals("STARTUPDEBUG"))
        {
            tvTaskType.setText(startupText);
            if (!TextUtils.isEmpty(sn) && sn.startsWith("reservation_"))
            {
                tvTaskType.setText(R.string.reservation_startup);
            }
            ivTaskType.setImageResource(R.drawable.task_start);
            tvSNName.setText(context.getResources().getString(R.string.task_sn));
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        final ViewHolder vh;
        Task item = getItems().get(position);
        if (convertView == null)
        {
            view = View.inflate(context, R.layout.item_fragment_task, null);
            vh = new ViewHolder();
            vh.a = (ImageView)view.findViewById(R.id.iv_task_type);
            vh.b = (ImageView)view.findViewById(R.id.alarm_ups);
            vh.c = (TextView)view.findViewById(R.id.tv_task_type);
            vh.d = (TextView)view.findViewById(R.id.tv_site_name);
            vh.f = (TextView)view.findViewById(R.id.tv_device_type);
            vh.e = (TextView)view.findViewById(R.id.tv_date);
            vh.g = (TextView)view.findViewById(R.id.tv_task_name);
            vh.h = (TextView)view.findViewById(R.id.tv_sn);
            vh.i = (TextView)view.findViewById(R.id.tv_sn_name);
            view.setTag(vh);
        }
        else
        {
            view = convertView;
            vh = (ViewHolder)view.getTag();
        }
        // The raw SN, prefix included, goes to bindTaskType so it can spot reservation tasks; the
        // display copy is stripped only afterwards.
        String sn = item.getDevSN();
        boolean isReservation = isReservationTask(item);
        bindTaskType(vh.c, item.pullType(), vh.a, vh.i, sn);
        vh.d.setText(item.pullSiteName());
        vh.g.setText(item.getTaskName());
        if (!TextUtils.isEmpty(sn))
        {
            // replace removes every occurrence of the prefix, so "reservation_UPS01" becomes
            // "UPS01". A parallel task then shows "MultiUPS  UPS01", with two spaces.
            sn = sn.replace("reservation_", "");
        }
        if (item.isParallelTask())
        {
            String parallelSn = "MultiUPS  " + sn;
            vh.h.setText(parallelSn);
        }
        else
        {
            vh.h.setText(sn);
        }
        vh.f.setText(PopupWindowInnerAdapterCompat.formatDeviceName(item.getDevices()));
        // getCreateTime is used as epoch milliseconds and shown as a calendar date in the device's
        // default time zone; a new formatter is built on each bind.
        Date date = new Date(item.getCreateTime());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        vh.e.setText(simpleDateFormat.format(date));
        // The alarm applies only to submitted (submitTime > 0), UNDONE, non-reservation UPS
        // tasks. 2592000000 ms = 30 × 86,400,000 ms, i.e. 30 days. Every other row gets the
        // default colours back, because a recycled row may still be red.
        // 提交超过30天未完成
        boolean overdue = item.isUPS() && !isReservation
            && item.getSubmitTime() > 0
            && item.getState().equals(GlobalEnum.TaskState.UNDONE.toString())
            && System.currentTimeMillis() - item.getSubmitTime() >= 2592000000L;
        // Red "#FE4C40" when overdue, otherwise "#404040". Only the SN label, the SN and the task
        // name take this colour, and the alarm icon is visible only when overdue.
        String textColor = overdue ? "#FE4C40" : "#404040";
        vh.b.setVisibility(overdue ? View.VISIBLE : View.GONE);
        vh.i.setTextColor(Color.parseColor(textColor));
        vh.h.setTextColor(Color.parseColor(textColor));
        vh.g.setTextColor(Color.parseColor(textColor));
        multiScreenTool.scaleView(view);
        return view;
    }
    
    static class ViewHolder
    {
        ImageView a;        // 任务类型图标
        ImageView b;        // 闹钟图标
        TextView c;         // 任务类型
        TextView d;         // 站点名称
        TextView e;         // 任务创建日期
        TextView f;         // 设备类型
        TextView g;         // 任务名称
        TextView h;         // 设备SN
        TextView i;         // 小标签
        
    }
    
    /**
     * True only for a non-null STARTUPDEBUG task whose SN starts with "reservation_". A null task,
     * any other type or an empty SN gives false. This is the same prefix test that bindTaskType
     * applies to the caption.
     */
    private boolean isReservationTask(Task task)
    {
        if (task == null)
        {
            return false;
        }
        
        if (!GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString().equals(task.pullType()))
        {
            return false;
        }
        
        String sn = task.getDevSN();
        if (TextUtils.isEmpty(sn))
        {
            return false;
        }
        
        return sn.startsWith("reservation_");
    }
}
