/*
 * Lists measurement points. Each row shows the point's unit and name passed through
 * UtilTools.maskFirstHalf, and its code as stored. Tapping a row opens NpSpacePointLogActivity for
 * that point with the point value as the "id" extra. Each call inflates a new row instead of
 * reusing convertView.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.entity.PointInfo;
import com.huawei.idcservice.ui.activity.NpSpacePointLogActivity;
import com.huawei.idcservice.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class NpPointListAdapter extends BaseAdapter {
    private List<PointInfo> pointList = new ArrayList<PointInfo>();
    private LayoutInflater inflater;
    private Context context;

    public NpPointListAdapter(Context pContext, List<PointInfo> pointInfo) {
        this.context = pContext;
        this.pointList = pointInfo;
        inflater = LayoutInflater.from(context);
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
        View view = inflater.inflate(R.layout.np_space_point_list, null);
        TextView projectName = (TextView) view
                .findViewById(R.id.np_space_project_name);
        TextView termName = (TextView) view
                .findViewById(R.id.np_space_terminal_name);
        TextView termPoint = (TextView) view
                .findViewById(R.id.np_space_terminal_point);
        LinearLayout ll = (LinearLayout) view
                .findViewById(R.id.head_include_below_ll);

        // The row index travels in the tag, and the click handler looks the point up in pointList
        // when the tap happens, not when the row is bound.
        ll.setTag(position);
        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int tags = (Integer) v.getTag();
                Intent intent = new Intent(context, NpSpacePointLogActivity.class);
                intent.putExtra("id", pointList.get(tags).getPointValue());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity, such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        projectName.setText(UtilTools.maskFirstHalf(pointList.get(position)
                .getPointUnit()));
        termName.setText(UtilTools.maskFirstHalf(pointList.get(position)
                .getPointName()));
        termPoint.setText(pointList.get(position).getPointCode());
        return view;
    }

}
