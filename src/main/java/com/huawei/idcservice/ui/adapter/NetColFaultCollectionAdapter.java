/*
 * Shows collected fault files in a list, one row per NetColFaultCollection, with its file name,
 * size, date, device serial and cloud upload state. Row widgets come from
 * FaultCollectionAdapter.CommViewHolder, which is created once per inflated row and kept in its
 * tag. Taps on the preview and cloud icons land in this adapter's onClick and are forwarded to the
 * listener passed to the constructor.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.NetColFaultCollection;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.util.DateUtil;

import java.util.List;

public class NetColFaultCollectionAdapter extends MyBaseAdapter<NetColFaultCollection> implements View.OnClickListener {
    
    private View.OnClickListener clickListener;
    
    public NetColFaultCollectionAdapter(Context context, List<NetColFaultCollection> data, View.OnClickListener listener) {
        super(context);
        this.clickListener = listener;
        this.context = context;
        this.items=data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaultCollectionAdapter.CommViewHolder holder = null;
        
        if(convertView == null){
            // Inflating against the parent without attaching gives the row the parent's layout
            // parameters and leaves attaching to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.report_and_fault_list_item, parent, false);
            holder = new FaultCollectionAdapter.CommViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (FaultCollectionAdapter.CommViewHolder)convertView.getTag();
        }
        
        holder.previewIcon.setOnClickListener(this);
        holder.cloudIcon.setOnClickListener(this);
        
        //如果是德版本
        if (GlobalStore.getServerName().contains(context.getString(R.string.germany))) {
            // Nothing in getView sets these icons visible again. The check depends only on the cloud
            // server name, so every row hides them alike.
            holder.previewIcon.setVisibility(View.GONE);
            holder.cloudIcon.setVisibility(View.GONE);
        }
        
        NetColFaultCollection report=items.get(position);
        holder.reportName.setText(report.getFileName());
        holder.fileSize.setText(report.getSize());
        // The task name column shows the global device type name, so every row shows the same
        // text.
        holder.taskName.setText(GlobalStore.getDeviceTypeName());
        holder.date.setText(DateUtil.formatDate(report.getDateTime()));
        holder.taskSn.setText(report.getDevSN());
        holder.updateCloudStatus(report.isUpLoadCloud(), report.isUpLoading(), report.getProgress());
        // The preview icon carries the whole record while the cloud icon carries only the row
        // index, so the listener must read each tag as its own type.
        holder.previewIcon.setTag(report);
        holder.cloudIcon.setTag(position);
        //隐藏任务类型图标
        holder.typeIcon.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With a null listener, icon taps are ignored.
        if(null != clickListener){
            clickListener.onClick(v);
        }
        
    }

}
