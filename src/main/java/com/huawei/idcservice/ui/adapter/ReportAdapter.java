/*
 * Shows Report items using FaultCollectionAdapter.CommViewHolder on the report_and_fault_list_item
 * layout. Each row gets the file name, the task's site name, the size, the formatted date and the
 * device SN. A type icon and SN label are chosen from the task type, and the cloud upload status
 * and progress are shown. The preview icon is tagged with the Report itself and the cloud icon
 * with the row position. Clicks on both go through this adapter to an external listener, and each
 * bound row is scaled by the landscape MultiScreenTool.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Report;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.util.DateUtil;

import java.util.List;

/**
 * 报告列表
 */
public class ReportAdapter extends MyBaseAdapter<Report> implements
        View.OnClickListener
{
    
    private View.OnClickListener clickListener;
    
    /**
     * Holds the most recently bound item. It is overwritten on every getView call, so it reflects
     * the last row drawn, not a selection.
     */
    private Report report;
    
    private MultiScreenTool screenTool = MultiScreenTool.getLandscapeTool();
    
    public ReportAdapter(Context context, List<Report> items,
            View.OnClickListener clickListener)
    {
        super(context);
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FaultCollectionAdapter.CommViewHolder holder;
        if (convertView == null)
        {
            // Inflating with the parent and attachToRoot false applies the layout params from the
            // parent while leaving attachment to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.report_and_fault_list_item,
                    parent,
                    false);
            holder = new FaultCollectionAdapter.CommViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FaultCollectionAdapter.CommViewHolder) convertView.getTag();
        }
        
        this.report = items.get(position);
        
        holder.reportName.setText(report.getFileName());
        holder.taskName.setText(report.getTask().pullSiteName());
        holder.fileSize.setText(report.pullSize());
        holder.date.setText(DateUtil.formatDate(report.pullDateTime()));
        String devSN = report.getTask().getDevSN();
        // An empty SN is written as "" explicitly so a recycled row does not keep another report's
        // SN.
        if (StringUtils.isEmpty(devSN))
        {
            holder.taskSn.setText("");
        }
        else
        {
            holder.taskSn.setText(devSN);
        }
        
        // 显示任务类型
        if (GlobalEnum.TaskTypeEnum.SURVEY.toString()
                .equals(report.getTask().pullType().toString()))
        {
            // Task types are compared by their toString values. Survey tasks get the survey icon
            // and an empty SN label; acceptance gets its own icon with the SN label.
            holder.typeIcon.setBackgroundResource(R.drawable.task_surver);
            holder.taskSnName.setText("");
        }
        else if (GlobalEnum.TaskTypeEnum.ACCEPTANCE.toString()
                .equals(report.getTask().pullType().toString()))
        {
            holder.typeIcon.setBackgroundResource(R.drawable.task_acceptance);
            holder.taskSnName.setText(context.getResources()
                    .getString(R.string.task_sn));
        }
        else
        {
            // Any type other than survey or acceptance falls through to the health icon and the SN
            // label.
            holder.typeIcon.setBackgroundResource(R.drawable.task_health);
            holder.taskSnName.setText(context.getResources()
                    .getString(R.string.task_sn));
        }
        // 报告的上传状态以及进度
        holder.updateCloudStatus(report.isUpLoadCloud(),
                report.isUpLoading(),
                report.getProgress());
        
        // The two icons carry different tag types. The listener gets the Report object from a
        // preview tap and an Integer position from a cloud tap.
        holder.previewIcon.setTag(report);
        holder.cloudIcon.setTag(Integer.valueOf(position));
        holder.previewIcon.setOnClickListener(this);
        
        holder.cloudIcon.setOnClickListener(this);
        
        // Scaling runs on every bind, for freshly inflated and recycled rows alike.
        screenTool.scaleView(convertView);
        return convertView;
    }
    
    @Override
    public void onClick(View v)
    {
        // With no listener set, clicks on the preview and cloud icons are ignored.
        if (null != clickListener)
        {
            clickListener.onClick(v);
        }
    }
}
