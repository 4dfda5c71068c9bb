/*
 * Lists log entries for a point, one freshly inflated row per entry with five text fields. The
 * constructor keeps a reference to the list it is given rather than a copy, so later changes to
 * that list appear after the adapter is notified.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.entity.PointLogInfo;
import com.huawei.idcservice.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class NpPointListLogAdapter extends BaseAdapter {
    /**
     * The empty ArrayList is only a starting value; the constructor replaces it with the caller's
     * list.
     */
    private List<PointLogInfo> pointList = new ArrayList<PointLogInfo>();
    private LayoutInflater inflater;

    public NpPointListLogAdapter(Context pContext, List<PointLogInfo> pointInfo) {
        this.pointList = pointInfo;
        inflater = LayoutInflater.from(pContext);
    }

    @Override
    public int getCount() {
        return pointList.size();
    }

    @Override
    public Object getItem(int position) {
        return pointList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.np_space_point_log_list, null);
        TextView itemPoint = (TextView) view
                .findViewById(R.id.np_space_log_itemPoint);
        TextView operationAccount = (TextView) view
                .findViewById(R.id.np_space_log_operationAccount);
        TextView operationReason = (TextView) view
                .findViewById(R.id.np_space_log_operationReason);
        TextView operationTime = (TextView) view
                .findViewById(R.id.np_space_log_operationTime);
        TextView operationType = (TextView) view
                .findViewById(R.id.np_space_log_operationType);

        // Only the log message goes through UtilTools.maskFirstHalf; the other four fields are
        // shown as stored.
        operationAccount.setText(UtilTools.maskFirstHalf(pointList.get(
                position).getLogMessage()));
        itemPoint.setText(pointList.get(position).getLogId());
        operationType.setText(pointList.get(position).getLogDetail());
        operationReason.setText(pointList.get(position).getLogSource());
        operationTime.setText(pointList.get(position).getLogType());

        return view;
    }

}
