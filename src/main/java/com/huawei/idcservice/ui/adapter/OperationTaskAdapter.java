/*
 * Binds one row per Task in a task list. getView reuses rows through a ViewHolder, fills in the
 * type, name, site, device and serial number, and picks a state icon by task type. When an undone
 * UPS task is overdue, it colours the row red and shows an alarm strip. Start-up tasks whose
 * serial number begins with "reservation_" are treated as reservation tasks: their type label is
 * replaced and the prefix is stripped from the serial number shown. After binding, the whole list
 * is rescaled by a MultiScreenTool chosen from the current activity's requested orientation.
 */
package com.huawei.idcservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.util.DateUtil;

import java.util.List;

public class OperationTaskAdapter extends MyBaseAdapter<Task> {

    private LayoutInflater inflater;

    // 构造函数
    public OperationTaskAdapter(Context context, List<Task> data) {
        super(context);
        this.items = data;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Removes every "reservation_" in the string, not just a leading one. getView calls it only
     * after isReservationTask found the prefix, so "reservation_SN01" is shown as "SN01".
     */
    private String stripReservationPrefix(String sn) {
        return sn.replace("reservation_", "");
    }

    /**
     * Maps a task type string to its localized label by comparing it with each TaskTypeEnum name.
     * A null or unlisted type returns an empty label, so the row shows no type text.
     */
    private String getTaskTypeName(String taskType) {
        if (GlobalEnum.TaskTypeEnum.SURVEY.toString().equals(taskType)) {
            return context.getResources().getString(R.string.task_survey);
        }
        if (GlobalEnum.TaskTypeEnum.ACCEPTANCE.toString().equals(taskType)) {
            return context.getResources().getString(
                    R.string.operation_menu_acceptance_testing);
        }
        if (GlobalEnum.TaskTypeEnum.HEALTHPATROL.toString().equals(taskType)) {
            return context.getResources().getString(R.string.task_health_check);
        }
        if (GlobalEnum.TaskTypeEnum.QUALITYPATROL.toString().equals(taskType)) {
            return context.getResources().getString(R.string.task_quality_check);
        }
        if (GlobalEnum.TaskTypeEnum.MAINTAINPATROL.toString().equals(taskType)) {
            return context.getResources()
                    .getString(R.string.task_maintain_check);
        }
        if (GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString().equals(taskType)) {
            return context.getResources().getString(
                    R.string.task_start_up_commissioning);
        }
        return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. 定义ViewHolder内部类
        ViewHolder holder = null;
        // The task is read once here and used for every field below.
        Task task = items.get(position);

        // 2. 检查convertView是否已经被重用，没有重用就创建inflate布局文件
        if (convertView == null) {
            // 布局文件填充成View对象
            // 问题：重复的填充大量的View对象，并且要频繁地使用findViewById()方法去查找每一个项目布局的元素
            convertView = inflater.inflate(R.layout.task_listview_item, null);
            holder = new ViewHolder();
            // 创建ViewHolder类对象
            holder.taskTypeView = (TextView) convertView
                    .findViewById(R.id.tv_task_type);
            holder.taskNameView = (TextView) convertView
                    .findViewById(R.id.tv_task_name);
            holder.taskProjectView = (TextView) convertView
                    .findViewById(R.id.tv_task_project);
            holder.devTypeView = (TextView) convertView
                    .findViewById(R.id.tv_task_devtype);
            holder.createTimeView = (TextView) convertView
                    .findViewById(R.id.tv_task_create_time);
            holder.stateImageView = (ImageView) convertView
                    .findViewById(R.id.task_state_img);

            // 设置Divider
            holder.dividerView = convertView.findViewById(R.id.divider);
            holder.dividerMatchView = convertView
                    .findViewById(R.id.divider_match);
            holder.snView = (TextView) convertView
                    .findViewById(R.id.tv_sn);
            holder.snNameView = (TextView) convertView
                    .findViewById(R.id.tv_sn_name);
            // Whether this strip is shown or hidden is decided by the overdue check further down.
            holder.upsAlarmLayout = (LinearLayout) convertView.findViewById(R.id.ll_ups_alarm);

            convertView.setTag(holder);// 将Holder存储到convertView中
        } else {
            // 将convertView中的Holder取出，沿用之前已经findViewById的数据，不用再接着findView了
            holder = (ViewHolder) convertView.getTag();
        }

        // 3. 根据当前你位置的数据，填充到convertView中
        String taskType = getTaskTypeName(task.pullType());
        // Checked before the label is set, because a reservation task overrides the type label and
        // also changes how the serial number is shown below.
        boolean isReservationTask = isReservationTask(task);
        if (isReservationTask) {
            taskType = context.getString(R.string.reservation_startup);
        }
        holder.taskTypeView.setText(taskType);
        holder.taskNameView.setText(task.getTaskName());
        holder.taskProjectView.setText(task.pullSiteName());
        // Device names go through the same kW formatting that the device pop-up list uses.
        holder.devTypeView.setText(PopupWindowInnerAdapterCompat.formatDeviceName(task.getDevices()));
        String devSN = task.getDevSN();
        // A null or empty serial number clears the field, so a recycled row does not keep another
        // task's number.
        if (StringUtils.isNullOrEmpty(devSN)) {
            holder.snView.setText("");
        } else {
            if (isReservationTask) {
                devSN = stripReservationPrefix(devSN);
            }
            // Parallel tasks get "MultiUPS " in front, so "SN01" is shown as "MultiUPS SN01". Any
            // reservation prefix has already been stripped by this point.
            if(task.isParallelTask()){
                devSN = "MultiUPS" + " " + devSN;
                holder.snView.setText(devSN);

            }else{
                holder.snView.setText(devSN);
            }


        }
        holder.createTimeView
                .setText(DateUtil.formatDate(task.getCreateTime()));

        // 设置状态图片
        if (GlobalEnum.TaskTypeEnum.SURVEY.toString().equals(task.pullType())) {
            holder.stateImageView.setImageResource(R.drawable.task_surver);
            holder.snNameView.setText("");
        } else if (GlobalEnum.TaskTypeEnum.ACCEPTANCE.toString().equals(
                task.pullType())) {
            holder.stateImageView.setImageResource(R.drawable.task_acceptance);
            holder.snNameView.setText(context.getResources().getString(
                    R.string.task_sn));
        } else if (GlobalEnum.TaskTypeEnum.HEALTHPATROL.toString().equals(
                task.pullType())
                || GlobalEnum.TaskTypeEnum.QUALITYPATROL.toString().equals(task.pullType())
                || GlobalEnum.TaskTypeEnum.MAINTAINPATROL.toString().equals(task.pullType())) {
            holder.stateImageView.setImageResource(R.drawable.task_health);
            holder.snNameView.setText(context.getResources().getString(
                    R.string.task_sn));
        } else if (GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString().equals(
                task.pullType())) {
            holder.stateImageView.setImageResource(R.drawable.task_start);
            holder.snNameView.setText(context.getResources().getString(
                    R.string.task_sn));
        }

        // 添加divider
        if (position == items.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
            holder.dividerMatchView.setVisibility(View.VISIBLE);
        }

        //UPS任务需要时间超过一个月进行告警
        // A submit time of 0 or less means the time is unknown, and no age check is made. Thirty
        // days is 2,592,000,000 ms. That exceeds the int range, so the final 30L makes the
        // product a long. Every other row gets the default colours back, because a recycled row
        // may still be red from an overdue task.
        boolean overdue = task.isUPS() && !task.isParallelTask() && !isReservationTask
                && task.getSubmitTime() > 0
                && task.getState().equals(GlobalEnum.TaskState.UNDONE.toString())
                && System.currentTimeMillis() - task.getSubmitTime() >= 24 * 3600 * 1000 * 30L;
        //超过一个月，SN名称显示红色
        String textColor = overdue ? "#FE4C40" : "#404040";
        // Example: an undone single UPS task, not a reservation, submitted 31 days ago is overdue,
        // so the strip is shown and the serial label, serial number and task name turn red. A
        // parallel task or a reservation task is never overdue.
        holder.upsAlarmLayout.setVisibility(overdue ? View.VISIBLE : View.GONE);
        holder.snNameView.setTextColor(Color.parseColor(textColor));
        holder.snView.setTextColor(Color.parseColor(textColor));
        holder.taskNameView.setTextColor(Color.parseColor(textColor));

        // The scaling tool depends on whether the current activity asked for landscape; any other
        // requested orientation uses the portrait tool.
        Activity activity = GlobalStore.getCurrentActivity();
        MultiScreenTool multiScreenTool;
        if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == activity.getRequestedOrientation()) {
            multiScreenTool = MultiScreenTool.getLandscapeTool();
        } else {
            multiScreenTool = MultiScreenTool.getPortraitTool();
        }
        // Every getView call adjusts the whole parent list, not only this row.
        multiScreenTool.adjustView(parent);
        return convertView;
    }

    // 设置内部类
    static class ViewHolder {
        /**
         * 任务类型
         */
        public TextView taskTypeView = null;
        public TextView taskNameView = null;
        public TextView taskProjectView = null;
        public TextView devTypeView = null;
        public TextView createTimeView = null;
        public TextView snView = null;
        public View dividerView = null;
        public View dividerMatchView = null;
        public ImageView stateImageView = null;

        public TextView snNameView;
        public LinearLayout upsAlarmLayout;
    }

    /**
     * True only for a non-null start-up task whose serial number is non-empty and starts with
     * "reservation_". Any other type, or an empty serial number, counts as a normal task.
     */
    private boolean isReservationTask(Task task) {
        if (task == null) {
            return false;
        }
        if (!GlobalEnum.TaskTypeEnum.STARTUPDEBUG.toString().equals(task.pullType())) {
            return false;
        }
        String devSN = task.getDevSN();
        if (TextUtils.isEmpty(devSN)) {
            return false;
        }
        return devSN.startsWith("reservation_");
    }

}
