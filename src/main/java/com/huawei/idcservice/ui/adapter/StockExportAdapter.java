/*
 * Shows exported files as rows with a name, size, date and cloud upload state, reusing
 * FaultCollectionAdapter.CommViewHolder for the row's views. Clicks on the preview and cloud icons
 * pass through this adapter's onClick to the listener given at construction. The preview icon's
 * tag holds the StockExport itself, while the cloud icon's tag holds the row position. The
 * listener has to read each tag as its own type.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.StockExport;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.base.MyBaseAdapter;
import com.huawei.idcservice.util.DateUtil;

import java.util.List;

public class StockExportAdapter extends MyBaseAdapter<StockExport> implements
		View.OnClickListener {

	/**
	 * 当前显示的导出文件
	 */
	private StockExport currentItem;
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener;
	
	/**
	 * Used to get the inflater when a row is built.
	 */
	private Context adapterContext;
	
	/**
	 * 控件缩放类
	 */
	private MultiScreenTool screenTool = MultiScreenTool.getLandscapeTool();


	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param items
	 *            列表
	 */
	public StockExportAdapter(Context context, List<StockExport> items,
			View.OnClickListener clickListener) {
		super(context);
		this.adapterContext = context;
		this.items = items;
		this.clickListener = clickListener;
	}

	/**
	 * 获取视图
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            视图
	 * @param parent
	 *            视图
	 * @return 返回视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 声明一个自定义的视图
		FaultCollectionAdapter.CommViewHolder commViewHolder;
		// 把convertView中的视图赋给rowView
		View rowView = convertView;
		// 当convertView为空时
		if (null == convertView) {
			// 把布局填充器进行实例化
			rowView = LayoutInflater.from(adapterContext).inflate(
					R.layout.stock_export_adapter, parent, false);
			// 实例化自定义的视图类
			commViewHolder = new FaultCollectionAdapter.CommViewHolder(rowView);
			// 设定标签
			rowView.setTag(commViewHolder);
			// 动态设置UI
			screenTool.scaleView((View) rowView);
		} else {
			// 否则获取到存在的标签
			commViewHolder = (FaultCollectionAdapter.CommViewHolder) rowView.getTag();
			
			// Scaling runs on recycled rows too, not only when a row is first inflated.
			screenTool.scaleView((View) rowView);

		}
		// 获取到当前的导出文件
		currentItem = items.get(position);

		// 设置显示文件名
		commViewHolder.reportName.setText(currentItem
				.getFileName());
		//设置文件大小
		commViewHolder.fileSize.setText(currentItem.getSize());
		//设置生成日期
		commViewHolder.date.setText(DateUtil
				.formatDate(currentItem.getDateTime()));

		// 更新进度条
		commViewHolder.updateCloudStatus(currentItem.isUpLoadCloud(),currentItem.isUpLoading(),currentItem.getProgress());
		// 给构建预览和上传按钮设置标签
		commViewHolder.previewIcon.setTag(currentItem);
		// The cloud icon carries a position rather than the item, unlike the preview icon above.
		commViewHolder.cloudIcon.setTag(position);
		// 给构建预览和上传按钮添加点击监听器
		commViewHolder.previewIcon.setOnClickListener(this);
		commViewHolder.cloudIcon.setOnClickListener(this);


		return rowView;
	}

	/**
	 * 当触发点击事件时执行
	 * 
	 * @param v
	 *            获取到点击的视图
	 */
	@Override
	public void onClick(View v) {
		// With a null listener, icon clicks do nothing.
		if(null!=clickListener){
			clickListener.onClick(v);
		}
	}
}
