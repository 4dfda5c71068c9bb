/*
 * Shows one row per FM800VideoDevice, listing its name, id, intranet and external IP, linked
 * address, type and communication status, each as a localized label joined with its value by
 * StringUtils.formatLabeled. Rows are recycled through a ViewHolder kept in the view tag. Each
 * row's delete and edit buttons report the row's position and device to an
 * OnVideoDeviceChangedListener. setShowActions shows or hides those buttons on every row and
 * triggers a rebind.
 */
package com.huawei.idcservice.ui.adapter.fm800;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.FM800VideoDevice;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.BaseLvAdapter;

import java.util.List;

public class FM800VideoDevicesListViewAdapter extends BaseLvAdapter<FM800VideoDevice> {
    private OnVideoDeviceChangedListener onDeviceChangedListener;

    private boolean showActions;

    public FM800VideoDevicesListViewAdapter(Context context, List<FM800VideoDevice> items) {
        super(context, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is assumed to carry a ViewHolder in its tag, because every row
        // this adapter inflates gets one set below.
        View itemView = convertView;
        ViewHolder viewHolder;
        if (itemView == null) {
            itemView = inflateView(R.layout.item_fragment_fm800_video);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        final FM800VideoDevice videoDevice = getItem(position);
        // 设备名称 视频id 内网IP 外网IP 关联地址 类型 是否连通
        viewHolder.deviceNameView.setText(StringUtils.formatLabeled(getResourceString(R.string.fm800_device_name),
            videoDevice.getName()));
        viewHolder.deviceIdView.setText(StringUtils.formatLabeled(getResourceString(R.string.fm800_device_id),
            videoDevice.getId()));
        viewHolder.intranetIpView.setText(StringUtils.formatLabeled(getResourceString(R.string.fm800_intranet_ip),
            videoDevice.getIntranetIp()));
        viewHolder.externalIpView.setText(StringUtils.formatLabeled(getResourceString(R.string.fm800_external_ip),
            videoDevice.getExternalIp()));
        viewHolder.linkedAddressView.setText(StringUtils.formatLabeled(getResourceString(R.string.fm800_linked_address),
            videoDevice.getLinkedAddress()));
        // The buttons are GONE rather than INVISIBLE when hidden, so rows shrink while actions are
        // off.
        int visibility = showActions ? View.VISIBLE : View.GONE;
        viewHolder.deleteButton.setVisibility(visibility);
        viewHolder.editButton.setVisibility(visibility);
        // A type of 1 is labeled as a camera; any other value, including 0 or unknown codes, is
        // labeled as VCN.
        if (videoDevice.getType() == 1) {
            viewHolder.deviceTypeView.setText(StringUtils.formatLabeled(getResourceString(R.string.fm800_video_type),
                getResourceString(R.string.video_camera)));
        } else {
            viewHolder.deviceTypeView.setText(StringUtils.formatLabeled(getResourceString(R.string.fm800_video_type),
                getResourceString(R.string.video_vcn)));
        }
        // Only a status of exactly 0 reads as failed; any other value is shown as succeeded.
        if (videoDevice.getCommunicationStatus() == 0) {
            viewHolder.communicationStatusView.setText(StringUtils.formatLabeled
                (getResourceString(R.string.fm800_communication_status),
                getResourceString(R.string.commu_failed)));
        } else {
            viewHolder.communicationStatusView.setText(StringUtils.formatLabeled
                (getResourceString(R.string.fm800_communication_status),
                getResourceString(R.string.commu_succeeded)));
        }

        // 设备删除事件
        viewHolder.deleteButton.setOnClickListener(v -> {
            if (onDeviceChangedListener != null) {
                onDeviceChangedListener.onDeleted(position, videoDevice);
            }
        });

        // 设备编辑事件
        viewHolder.editButton.setOnClickListener(v -> {
            if (onDeviceChangedListener != null) {
                onDeviceChangedListener.onEdit(position, videoDevice);
            }
        });

        return itemView;
    }

    /**
     * Looks up the string through the adapter's context each call, so the label follows the
     * current locale.
     */
    private String getResourceString(@StringRes int resId) {
        Resources resources = context.getResources();
        return resources.getString(resId);
    }

    /**
     * notifyDataSetChanged makes the visible rows rebind, so the new visibility applies at once
     * rather than only to rows scrolled in later.
     */
    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
        notifyDataSetChanged();
    }

    public void setOnVideoDeviceChangedListener(OnVideoDeviceChangedListener l) {
        this.onDeviceChangedListener = l;
    }

    public interface OnVideoDeviceChangedListener {
        void onDeleted(int position, FM800VideoDevice videoDevice);

        void onEdit(int position, FM800VideoDevice videoDevice);
    }

    private static class ViewHolder {
        private TextView deviceNameView;

        private TextView communicationStatusView;

        private TextView deviceIdView;

        private TextView deviceTypeView;

        private TextView intranetIpView;

        private TextView externalIpView;

        private TextView linkedAddressView;

        private ImageView deleteButton;

        private ImageView editButton;

        public ViewHolder(View itemView) {
            deviceNameView = itemView.findViewById(R.id.tv_device_name);
            communicationStatusView = itemView.findViewById(R.id.tv_communication_status);
            deviceIdView = itemView.findViewById(R.id.tv_device_id);
            deviceTypeView = itemView.findViewById(R.id.tv_device_type);
            intranetIpView = itemView.findViewById(R.id.tv_intranet_ip);
            externalIpView = itemView.findViewById(R.id.tv_external_ip);
            linkedAddressView = itemView.findViewById(R.id.tv_linked_address);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            editButton = itemView.findViewById(R.id.iv_edit);
        }
    }
}
