/*
 * Lists the regions of the current site and opens the region, scan, export and inventory screens
 * from them. Each onStart runs loadRunnable on a background thread, which queries the regions for
 * the site's project name and the stored server address and posts message 25. HandlerUtil then
 * calls refreshRegionList to swap the data into the list views. Menu picks in StockPopupWindow
 * come back through the same handler as the other message codes, and each handler method dismisses
 * the popup first. handler must already exist when onStart submits the runnable, and initEvents
 * sets it through initHandler.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.DeviceDao;
import com.huawei.idcservice.dao.SiteRegionDao;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.SiteRegion;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.scan.ScanActivity;
import com.huawei.idcservice.ui.activity.ibatScanning.IbatScanningActivity;
import com.huawei.idcservice.ui.adapter.SiteRegionAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.StockPopupWindow;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 库存采集首页：列出当前站点（及当前服务器）下的区域。选择或新建区域后进入该区域的设备列表；
 * 菜单可扫码采集、导出本站点全部设备、管理已导出文件、电池盘点（iBAT）、网元盘点（IMBS）。
 * Started by main menu item 6, which finishes the main screen, so leaving this screen opens it again.
 */
public class StockCollectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * SiteRegionSettingActivity returns the chosen or created region with this result code.
	 */
	private static final int REGION_RESULT_CODE = 19;

	/**
	 * Project name of GlobalStore's current site; it stays null when no site is set, and null is
	 * then passed as is to the queries and extras.
	 */
	private String projectName;

	private ImageView addButton;

	private ListView regionListView;

	private TextView emptyView;

	/**
	 * Created on the first non-empty refresh; later refreshes only hand it the new list.
	 */
	private SiteRegionAdapter adapter;

	/**
	 * Non-null only between showPopupWindow and the popup's dismissal, so dismissPopup does
	 * nothing when no menu is open.
	 */
	private StockPopupWindow popupWindow = null;

	/**
	 * Replaced as a whole by loadRunnable and never null; item clicks index into it, so it has to
	 * be the same list the adapter shows.
	 */
	private List<SiteRegion> regions = new ArrayList<SiteRegion>();

	private HandlerUtil handlerUtil;

	private Handler handler;

	/**
	 * Each entry ties a message code to the method of this class with that name and a Message
	 * parameter, so renaming one of those methods also means changing its string here.
	 */
	private void initHandler() {
		Map<Integer, String> messageHandlerMap = new HashMap<Integer, String>();
		messageHandlerMap.put(25, "refreshRegionList");
		messageHandlerMap.put(1, "startCapture");
		messageHandlerMap.put(1154, "exportStockData");
		messageHandlerMap.put(1544, "setFilemanage");
		messageHandlerMap.put(1574, "startIbatScanning");
		messageHandlerMap.put(1564, "startStockIMBS");
		handlerUtil = new HandlerUtil(StockCollectActivity.this, messageHandlerMap);
		handler = handlerUtil.getHandler();
	}

	/**
	 * Regions of the current site on the current server, as SiteRegionSettingActivity stores them.
	 */
	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs off the UI thread; when no server address is stored the empty string is used as
			// the filter.
			List<SiteRegion> found = new SiteRegionDao(StockCollectActivity.this).queryByBelongSiteAndService(
				projectName, SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
			// A null result becomes an empty list, so refreshRegionList can call isEmpty without a
			// check.
			regions = found == null ? new ArrayList<SiteRegion>() : found;
			// View changes happen in refreshRegionList on the handler's thread, not on this worker
			// thread.
			handler.sendEmptyMessage(25);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_stock_collect;
	}

	@Override
	protected int getScreenViewId() {
		return R.id.ll_stock_collect_main;
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.title_view)).setText(R.string.stock_collect_title);
		TextView regionView = (TextView) findViewById(R.id.tv_query);
		regionView.setText(R.string.setting_site_region);
		regionView.setVisibility(View.VISIBLE);
		regionView.setOnClickListener(this);
		findViewById(R.id.back_bt).setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.stock_add);
		addButton.setBackgroundResource(R.drawable.stock_add_img);
		RelativeLayout addLayout = (RelativeLayout) findViewById(R.id.rl_stock_add);
		addLayout.setVisibility(View.VISIBLE);
		addLayout.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.tv_stock_region_no_data);
		regionListView = (ListView) findViewById(R.id.lv_stock_region);
		regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is valid because regions is the list the adapter was last given.
				openRegion(regions.get(position).getName());
			}
		});
	}

	@Override
	protected void initEvents() {
		initHandler();
		// Without a current site, projectName keeps its last value, which is null on a first
		// start.
		if (GlobalStore.getSite() != null) {
			projectName = GlobalStore.getSite().getProjectName();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads every time the screen becomes visible, so a region added in
		// SiteRegionSettingActivity appears on return; each start uses a new single-thread
		// executor.
		Executors.newSingleThreadExecutor().submit(loadRunnable);
	}

	public void refreshRegionList(Message message) {
		// For an empty list, only the placeholder is shown, and the adapter keeps its old items
		// behind the hidden list.
		if (regions.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			regionListView.setVisibility(View.GONE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		regionListView.setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new SiteRegionAdapter(this, regions);
			regionListView.setAdapter(adapter);
		} else {
			adapter.setItems(regions);
		}
	}

	/**
	 * The device list screen gets only the region name, so two regions with the same name open the
	 * same list.
	 */
	private void openRegion(String regionName) {
		Intent intent = new Intent(this, SiteRegionDeviceListActivity.class);
		intent.putExtra("siteRegionName", regionName);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "" comes back when the region screen was left without a choice.
		if (resultCode == REGION_RESULT_CODE && data != null
			&& !StringUtils.isEmpty(data.getStringExtra("siteRegionName"))) {
			openRegion(data.getStringExtra("siteRegionName"));
		}
	}

	/**
	 * A new popup is built on every tap of the add area, anchored at addButton, and it gets this
	 * screen's handler for its menu messages.
	 */
	private void showPopupWindow() {
		popupWindow = new StockPopupWindow(this, addButton, handler, null);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clears the reference so a later dismissPopup does not act on a window that is
				// already gone.
				popupWindow = null;
			}
		});
	}

	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Scans outside any region: the detail screen asks for the region when the device is saved.
	 */
	public void startCapture(Message message) {
		dismissPopup();
		Intent intent = new Intent(this, ScanActivity.class);
		intent.putExtra("siteName", projectName);
		intent.putExtra("insideRegion", false);
		startActivity(intent);
	}

	/**
	 * Previews every device collected for the current site.
	 */
	public void exportStockData(Message message) {
		dismissPopup();
		// All devices of the site, whatever their region.
		List<Device> devices = new DeviceDao(this).findByBelongSitename(projectName);
		// With nothing collected, only a toast is shown and no preview opens.
		if (devices == null || devices.isEmpty()) {
			ToastUtil.showShortToastCentered(getResources().getString(R.string.stock_poup_tip));
			return;
		}
		Intent intent = new Intent(this, StockPreviewActivity.class);
		intent.putExtra("deviceList", devices.toArray());
		intent.putExtra("isQueryAll", true);
		intent.putExtra("className", "StockCollectActivity");
		startActivity(intent);
	}

	public void setFilemanage(Message message) {
		dismissPopup();
		startActivity(new Intent(this, StockExportActivity.class));
	}

	public void startIbatScanning(Message message) {
		dismissPopup();
		startActivity(new Intent(this, IbatScanningActivity.class));
	}

	public void startStockIMBS(Message message) {
		dismissPopup();
		startActivity(new Intent(this, StockIMBSActivity.class));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.rl_stock_add) {
			showPopupWindow();
		} else if (id == R.id.tv_query) {
			// The result code is also used as the request code; onActivityResult checks only
			// resultCode.
			startActivityForResult(new Intent(this, SiteRegionSettingActivity.class), REGION_RESULT_CODE);
		}
	}

	@Override
	public void finish() {
		// The intent has no flags, so every finish starts a new MainFragmentActivity before this
		// screen closes.
		startActivity(new Intent(this, MainFragmentActivity.class));
		super.finish();
	}
}
