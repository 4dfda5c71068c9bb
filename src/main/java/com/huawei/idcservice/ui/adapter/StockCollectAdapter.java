/*
 * Lists devices one per row, showing each device's introduction, vendor, type and formatted
 * factory time. Recycled rows are reused, but because no holder is kept, the text views are looked
 * up again on every bind.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.util.DateUtil;

import java.util.List;

public class StockCollectAdapter extends MyBaseAdapter<Device>  {

	

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param paramList 参数对象列表
     */
    public StockCollectAdapter(Context context,
    		List<Device> paramList) {
        super(context);
        this.items = paramList;
    }

    /**
     * 获取视图
     * 
     * @param position 位置
     * @param convertView 视图
     * @param parent 视图
     * @return 返回视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (null == convertView) {
        	// Inflating against the parent with attachToRoot false gives the row the parent's
        	// layout parameters without adding it to the parent.
        	rowView = LayoutInflater.from(this.context)
			.inflate(R.layout.stock_adapter_layout, parent,false);
        }
        TextView deviceName = (TextView) rowView
				.findViewById(R.id.stock_device_name);
		TextView creator = (TextView) rowView.findViewById(R.id.stock_creator);
		TextView model = (TextView) rowView.findViewById(R.id.stock_model);
		TextView time = (TextView) rowView.findViewById(R.id.stock_time);
		// 设置设备名称
		if(this.items!=null&&this.items.size()>0){
			deviceName.setText(this.items.get(position)
					.getDeviceIntroduction());
			// 设置创建者
			creator.setText(this.items
					.get(position).getVendor());
			// 设置设备型号
			model.setText(this.items
					.get(position).getType());
			//设置创建时间
			time.setText(DateUtil.formatDate(this.items.get(position).getFactoryTime()));
		}
        return rowView;
    }

}
