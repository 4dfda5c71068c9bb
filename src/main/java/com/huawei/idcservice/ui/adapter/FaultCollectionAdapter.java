/*
 * Binds fault-collection records to rows of a shared report/fault item layout, filling file name,
 * size, device type, formatted date and serial number, and showing one of three cloud states:
 * uploaded, uploading with a percentage, or not uploaded. Row views are reused through a holder
 * kept in the view tag. Clicks on each row's preview and cloud icons go to this adapter, which
 * passes them to the single listener given at construction. The preview icon carries the record
 * and the cloud icon carries the row position, so that listener can tell which record was tapped.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.BaseFaultCollection;
import com.huawei.idcservice.domain.FaultCollection;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.ui.view.MarqueeTextView;
import com.huawei.idcservice.util.DateUtil;

import java.util.List;

/**
 *  故障列表适配器
 **/
public class FaultCollectionAdapter extends MyBaseAdapter<FaultCollection> implements View.OnClickListener{

    /**
     * Receives every preview and cloud icon click; when null, onClick drops the clicks.
     */
    private View.OnClickListener listener;

    public FaultCollectionAdapter(Context context, List<FaultCollection> items, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // getView reads both fields; the list is kept as passed, not copied.
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommViewHolder commViewHolder;
        // A recycled row reuses its holder, so every widget must be rewritten below or it would
        // still show the previous record's data.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.report_and_fault_list_item, viewGroup, false);
            commViewHolder = new CommViewHolder(view);
            view.setTag(commViewHolder);
        } else {
            commViewHolder = (CommViewHolder) view.getTag();
        }
        // The adapter itself is set as the icons' listener; onClick forwards to the outer
        // listener.
        commViewHolder.previewIcon.setOnClickListener(this);
        commViewHolder.cloudIcon.setOnClickListener(this);

        BaseFaultCollection faultCollection = (FaultCollection) items.get(i);
        commViewHolder.reportName.setText(faultCollection.getFileName());
        commViewHolder.fileSize.setText(faultCollection.getSize());
        // Task name comes from the global device type, so it is the same in every row, not taken
        // from the record.
        commViewHolder.taskName.setText(GlobalStore.getDeviceTypeName());
        commViewHolder.date.setText(DateUtil.formatDate(faultCollection.getDateTime()));
        commViewHolder.taskSn.setText(faultCollection.getDevSN());
        commViewHolder.updateCloudStatus(faultCollection.isUpLoadCloud(), faultCollection.isUpLoading(),
                faultCollection.getProgress());
        // The tags differ by icon: the preview gets the record object, the cloud icon gets the
        // position as an Integer, so the listener must cast according to which view was clicked.
        commViewHolder.previewIcon.setTag(faultCollection);
        commViewHolder.cloudIcon.setTag(i);
        // The type icon is always hidden in fault rows.
        commViewHolder.typeIcon.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * Caches the row's widgets so findViewById runs once per inflated row; taskSnName is looked up
     * but getView does not write it.
     */
    static class CommViewHolder {
        MarqueeTextView reportName;
        TextView fileSize;
        TextView date;

        TextView taskName;
        TextView taskSn;
        TextView taskSnName;
        ImageView typeIcon;
        ImageView cloudIcon;
        RelativeLayout uploadingLayout;
        TextView  uploadingText;
        ImageView previewIcon;

        public CommViewHolder(View view) {
            reportName = view.findViewById(R.id.tv_report_name);
            fileSize = view.findViewById(R.id.tv_filesize);
            date = view.findViewById(R.id.tv_date);
            typeIcon = view.findViewById(R.id.iv_type);
            cloudIcon = view.findViewById(R.id.iv_uploadcloud);
            uploadingLayout = view.findViewById(R.id.uploading_layout);
            uploadingText = view.findViewById(R.id.tv_uploading);
            previewIcon = view.findViewById(R.id.iv_preview);

            taskName = view.findViewById(R.id.tv_report_taskname);
            taskSn = view.findViewById(R.id.tv_report_task_sn);
            taskSnName = view.findViewById(R.id.tv_report_task_sn_name);
        }


        /**
         * Uploaded takes priority over uploading: with both flags true the row shows the cloud-yes
         * icon and no progress. With uploading only and progress 45 the text reads "45%" and the
         * cloud icon is hidden, so it cannot be clicked until the upload state changes.
         */
        public void updateCloudStatus(boolean isUpLoadCloud, boolean isUpLoading, int progress) {
            if (isUpLoadCloud) {
                uploadingLayout.setVisibility(View.GONE);
                cloudIcon.setVisibility(View.VISIBLE);
                cloudIcon.setBackgroundResource(R.drawable.icon_cloud_yes);
            } else if (isUpLoading) {
                uploadingLayout.setVisibility(View.VISIBLE);
                uploadingText.setText(progress + "%");
                cloudIcon.setVisibility(View.GONE);
            } else {
                uploadingLayout.setVisibility(View.GONE);
                cloudIcon.setVisibility(View.VISIBLE);
                cloudIcon.setBackgroundResource(R.drawable.icon_cloud_no);
            }
        }
    }

}
