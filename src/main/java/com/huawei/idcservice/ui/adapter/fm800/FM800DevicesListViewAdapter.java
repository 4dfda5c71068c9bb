/*
 * Lists FM800Device entries as rows of labelled fields: name, communication status, quantity,
 * type, address, connected type, connected point and communication port. Each field is built by
 * StringUtils from a localized label and a value taken from the device. Rows are recycled through
 * a ViewHolder that finds the views once. The delete icon forwards the bound position and device
 * to an optional OnDeviceChangedListener, and the list itself is not changed here.
 */
package com.huawei.idcservice.ui.adapter.fm800;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.FM800Device;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.BaseLvAdapter;

import java.util.List;

public class FM800DevicesListViewAdapter extends BaseLvAdapter<FM800Device> {

    public FM800DevicesListViewAdapter(Context context, List<FM800Device> devices) {
        super(context, devices);
    }

    /**
     * May be null; the delete click checks it before calling.
     */
    private OnDeviceChangedListener onDeviceChangedListener;

    /**
     * Told when the delete icon of a row is tapped (onDeleted) or a device is added (onAdded).
     */
    public interface OnDeviceChangedListener {
        void onDeleted(int position, FM800Device device);

        void onAdded(int position, FM800Device device);
    }

    public void setOnDeviceChangedListener(OnDeviceChangedListener OnDeviceChangedListener) {
        this.onDeviceChangedListener = OnDeviceChangedListener;
    }

    /**
     * Looks the label up on every call, so getView performs eight lookups per bind.
     */
    private String getResString(@StringRes int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Notifies observers so that the visible rows are bound again through getView.
     */
    public void refresh(boolean isSync) {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflateView(R.layout.item_fm800_devices);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FM800Device device = getItem(position);

        // The numeric fields (quantity, address and connected type) go through formatWithInt, and
        // the rest go through formatLabeled with name strings from the device.
        holder.deviceName.setText(StringUtils.formatLabeled(getResString(R.string.fm800_device_name), device.getDeviceName()));
        holder.communicationStatus.setText(StringUtils.formatLabeled(getResString(R.string.fm800_communication_status), device.getCommunicationStatusName()));
        holder.deviceQuantity.setText(StringUtils.formatWithInt(getResString(R.string.fm800_device_quantity), device.getDeviceQuantity()));
        holder.deviceType.setText(StringUtils.formatLabeled(getResString(R.string.device_type), device.getDeviceTypeName()));
        holder.deviceAddress.setText(StringUtils.formatWithInt(getResString(R.string.fm800_device_address), device.getDeviceAddress()));
        holder.connectedType.setText(StringUtils.formatWithInt(getResString(R.string.fm800_connected_type), device.getConnectedType()));
        holder.connectedPoint.setText(StringUtils.formatLabeled(getResString(R.string.fm800_connected_point), device.getConnectedPointName()));
        holder.communicationPort.setText(StringUtils.formatLabeled(getResString(R.string.fm800_communication_port), device.getCommunicationPortName()));
        // A new listener is set on each bind and captures this bind's position and device, so a
        // recycled row reports the item it now shows rather than an earlier one.
        holder.delete.setOnClickListener(v -> {
            if (onDeviceChangedListener != null) {
                onDeviceChangedListener.onDeleted(position, device);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        private TextView deviceName;
        private TextView communicationStatus;
        private TextView deviceQuantity;
        private TextView deviceType;
        private TextView deviceAddress;
        private TextView connectedType;
        private TextView connectedPoint;
        private TextView communicationPort;
        private ImageView delete;

        /**
         * Finds all nine child views once per inflated row; later binds reuse them through the
         * row's tag.
         */
        public ViewHolder(View itemView) {
            this.deviceName = itemView.findViewById(R.id.tv_device_name);
            this.communicationStatus = itemView.findViewById(R.id.tv_communication_status);
            this.deviceQuantity = itemView.findViewById(R.id.tv_device_quantity);
            this.deviceType = itemView.findViewById(R.id.tv_device_type);
            this.deviceAddress = itemView.findViewById(R.id.tv_device_address);
            this.connectedType = itemView.findViewById(R.id.tv_connected_type);
            this.connectedPoint = itemView.findViewById(R.id.tv_connected_point);
            this.communicationPort = itemView.findViewById(R.id.tv_communication_port);
            this.delete = itemView.findViewById(R.id.iv_delete);
        }
    }
}
