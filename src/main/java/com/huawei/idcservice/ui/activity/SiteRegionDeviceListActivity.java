/*
 * Lists the devices stored for one site region, named by the "siteRegionName" intent extra, and
 * leads to scanning, exporting or viewing them. Each onStart runs loadRunnable on a new
 * single-thread executor. It shows a loading dialog, fills devices from DeviceDao and posts
 * message 1525, which the HandlerUtil handler maps to refreshView to bind the list and close the
 * dialog. The add row opens a StockPopupWindow holding the same handler, whose codes map to
 * startCapture, exportStockData and setFilemanage. Choosing the first swipe-menu entry deletes a
 * device from the database and the list; tapping an item opens its read-only details.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.DeviceDao;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.scan.ScanActivity;
import com.huawei.idcservice.ui.adapter.StockCollectAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.dialog.StockPopupWindow;
import com.huawei.idcservice.ui.view.swipemenulistview.MenuCreatorTool;
import com.huawei.idcservice.ui.view.swipemenulistview.OnMenuItemClickListener;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenu;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuCreator;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuListView;
import com.huawei.idcservice.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SiteRegionDeviceListActivity extends BaseActivity implements View.OnClickListener {
	private String projectName;

	private ImageView backButton;

	private ImageView addButton;

	private RelativeLayout addLayout;

	private SwipeMenuListView listView;

	private StockCollectAdapter adapter;

	private TextView emptyView;

	private StockPopupWindow popupWindow = null;

	private String regionName;

	private List<Device> devices = null;

	private DeviceDao deviceDao;

	private HandlerUtil handlerUtil;

	private Handler handler;

	private void initHandler() {
		// Each entry maps a message code to the name of a public method below that takes a
		// Message; HandlerUtil builds the handler from this map.
		Map<Integer, String> messageHandlerMap = new HashMap<Integer, String>();
		messageHandlerMap.put(1525, "refreshView");
		messageHandlerMap.put(1, "startCapture");
		messageHandlerMap.put(1154, "exportStockData");
		messageHandlerMap.put(1544, "setFilemanage");
		handlerUtil = new HandlerUtil(SiteRegionDeviceListActivity.this, messageHandlerMap);
		handler = handlerUtil.getHandler();
	}

	private void showPopupWindow() {
		// A new popup is built on each tap, anchored to the add button and given the handler so
		// its choices arrive as messages; the dismiss listener clears the field afterwards.
		popupWindow = new StockPopupWindow(this, addButton, handler, null);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			}
		});

	}

	public void exportStockData(Message message) {
		// Handles code 1154. With at least one device it opens StockPreviewActivity with the
		// devices as an array, the region name as "siteInfo" and "isQueryAll" false; with none it
		// only shows a toast. The popup is dismissed in both cases, so popupWindow must be set
		// when this runs.
		if (devices != null && devices.size() > 0) {
			Intent intent = new Intent(SiteRegionDeviceListActivity.this, StockPreviewActivity.class);
			intent.putExtra("deviceList", devices.toArray());
			intent.putExtra("isQueryAll", false);
			intent.putExtra("siteInfo", regionName);
			intent.putExtra("className", "StockCollectActivity");
			startActivity(intent);
			popupWindow.dismiss();
		} else {
			popupWindow.dismiss();
			ToastUtil.showShortToastCentered(getResources().getString(R.string.stock_poup_tip));
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes devices directly, which holds while the adapter shows that same
			// list.
			GlobalStore.setDevice(devices.get(position));
			Intent deviceDetailIntent = new Intent(SiteRegionDeviceListActivity.this, StockCollectDetailActivity.class);
			deviceDetailIntent.putExtra("onlyRead", true);
			deviceDetailIntent.putExtra("insideRegion", true);
			startActivity(deviceDetailIntent);
		}
	};

	Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			// 显示进度对话框
			ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, null);
			// 查找本组所有设备
			devices = deviceDao.findBySiteRegionName(regionName);
			// 发送消息刷新界面
			handler.sendEmptyMessage(1525);
		}
	};

	@Override
	protected void initEvents() {
		initHandler();
		// 获取当前站点的项目名称
		if (GlobalStore.getSite() != null) {
			projectName = GlobalStore.getSite().getProjectName();
		}
		// Starting with an empty list keeps devices non-null until the first load replaces it.
		if (devices == null) {
			devices = new ArrayList<Device>();
		}
		// 创建数据库工具类
		deviceDao = new DeviceDao(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 加载本组所有设备
		Executors.newSingleThreadExecutor().submit(loadRunnable);
	}

	@Override
	protected void initViews() {
		// regionName titles the screen, selects which devices load, and is passed on to the export
		// and scan screens.
		regionName = getIntent().getStringExtra("siteRegionName");
		((TextView) findViewById(R.id.title_view)).setText(regionName);
		emptyView = (TextView) findViewById(R.id.site_device_no_data);
		backButton = (ImageView) findViewById(R.id.back_bt);
		addButton = (ImageView) findViewById(R.id.stock_add);
		addButton.setBackgroundResource(R.drawable.stock_add_img);
		addLayout = (RelativeLayout) findViewById(R.id.rl_stock_add);
		addLayout.setVisibility(View.VISIBLE);
		listView = (SwipeMenuListView) findViewById(R.id.lv_site_device);
		SwipeMenuCreator creator = MenuCreatorTool.getSwipeMenuCreator(SiteRegionDeviceListActivity.this);
		listView.setMenuCreator(creator);
	}

	@Override
	protected void loadScreenData() {
		addLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only the first menu entry deletes: the device is removed from the database by id
				// and from the list, then the adapter redraws.
				if (index == 0) {
					int id = devices.get(position).getId();
					deviceDao.deleteById(id);
					devices.remove(position);
					adapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		listView.setOnItemClickListener(itemClickListener);
	}

	public void refreshView(Message message) {
		if (devices != null && devices.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// The adapter is made once and later given new lists through setItems; a null or empty
			// result hides the list and shows the empty text instead. The loading dialog is closed
			// in both branches.
			if (adapter == null) {
				adapter = new StockCollectAdapter(this, devices);
				listView.setAdapter(adapter);
			} else {
				adapter.setItems(devices);

			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		ProgressUtil.dismissLoading();
	}

	public void setFilemanage(Message message) {
		// Handles code 1544: closes the popup and opens StockExportActivity.
		popupWindow.dismiss();
		Intent intent = new Intent(SiteRegionDeviceListActivity.this, StockExportActivity.class);
		startActivity(intent);
	}

	@Override
	protected int getScreenViewId() {
		return R.id.ll_main_site_region;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_site_region_device_list;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_stock_add:
			// 点击弹出添加框
			showPopupWindow();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceDao = null;
		devices = null;
	}

	public void startCapture(Message message) {
		// Handles code 1: closes the popup and opens ScanActivity with the project name, the
		// region name and "insideRegion" true.
		popupWindow.dismiss();
		Intent intent = new Intent(SiteRegionDeviceListActivity.this, ScanActivity.class);
		intent.putExtra("siteName", projectName);
		intent.putExtra("insideRegion", true);
		intent.putExtra("currentSiteRegion", regionName);
		startActivity(intent);
	}
}
