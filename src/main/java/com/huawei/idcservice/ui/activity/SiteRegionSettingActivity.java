/*
 * Lets the user choose the site region for the current site's project, either by picking a stored
 * one or by typing and saving a new name. The choice comes back as result code 19 with a
 * "siteRegionName" extra. Stored regions load on a background executor that posts message 25,
 * which the HandlerUtil handler maps to refreshSiteRegionList. loadScreenData first sets a default
 * result with an empty name, so leaving through the back row returns "". A pick and a submit both
 * end in returnResult, which replaces that result and finishes.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteRegionDao;
import com.huawei.idcservice.domain.SiteRegion;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.ChooseSiteRegion;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SiteRegionSettingActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backLayout;

	private TextView titleView;

	private TextView queryView;

	private TextView chooseHintView;

	private EditText nameEdit;

	private ListView regionListView;

	ChooseSiteRegion adapter;

	private String regionName;

	public SiteRegionDao dao;

	private List<SiteRegion> regions;

	private HandlerUtil handlerUtil;

	private Handler handler;

	private void initHandler() {
		Map<Integer, String> messageHandlerMap = new HashMap<Integer, String>();
		// Code 25 maps to refreshSiteRegionList, the method the loading runnable triggers.
		messageHandlerMap.put(25, "refreshSiteRegionList");
		handlerUtil = new HandlerUtil(SiteRegionSettingActivity.this, messageHandlerMap);
		handler = handlerUtil.getHandler();
	}

	@Override
	protected int getScreenViewId() {
		return R.id.ll_site_region_main;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_site_region_setting;
	}

	@Override
	protected void initEvents() {
		getSiteListInfo();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title_view);
		queryView = (TextView) findViewById(R.id.tv_query);
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		titleView.setText(R.string.setting_site_region);
		queryView.setText(R.string.submit);
		queryView.setVisibility(View.VISIBLE);
		nameEdit = (EditText) findViewById(R.id.et_site_region_name);
		regionListView = (ListView) findViewById(R.id.lv_site_region);
		chooseHintView = (TextView) findViewById(R.id.tv_choose_site_region);
	}

	public Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// dao is created lazily by whichever background task runs first; both tasks use the
			// same check.
			if (dao == null) {
				dao = new SiteRegionDao(SiteRegionSettingActivity.this);
			}
			// Regions are filtered by the project name of GlobalStore's site, so a site must be
			// set before this screen opens.
			regions = dao.queryByBelongSitename(GlobalStore.getSite().getProjectName());
			// handler must already be assigned by initHandler, or this post fails.
			handler.sendEmptyMessage(25);
		}
	};

	public void getSiteListInfo() {
		Executors.newSingleThreadExecutor().submit(runnable);
	}

	@Override
	protected void loadScreenData() {
		Intent intent = new Intent();
		intent.putExtra("siteRegionName", "");
		// Default result with an empty name, returned if the screen closes without a choice.
		setResult(19, intent);
		queryView.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		initHandler();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_query) {
			// Leading and trailing spaces are trimmed, so input of only spaces counts as empty and
			// shows the hint toast instead of saving.
			regionName = nameEdit.getText().toString().trim();
			if (StringUtils.isEmpty(regionName)) {
				ToastUtil.showShortToastCentered(getResourceString(R.string.hint_site_region_name));
				return;
			}
			Executors.newSingleThreadExecutor().submit(new Runnable() {

				@Override
				public void run() {
					SiteRegion region = new SiteRegion();
					region.setName(regionName);
					// A new region stores the server address from shared preferences, empty if
					// unset, and the current project name. It is then added and returned as the
					// result from the background thread.
					region.setServiceName(SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
					region.setBelongSitename(GlobalStore.getSite().getProjectName());
					if (dao == null) {
						dao = new SiteRegionDao(SiteRegionSettingActivity.this);
					}
					dao.add(region);
					returnResult();
				}
			});
		} else if (v.getId() == R.id.back_layout) {
			finish();
		}
	}

	public void refreshSiteRegionList(Message msg) {
		if (regions != null && regions.size() != 0) {
			regionListView.setVisibility(View.VISIBLE);
			chooseHintView.setVisibility(View.VISIBLE);
			// The adapter is made once and later lists go through setItems; a null or empty list
			// hides both the list and the choose hint.
			if (adapter == null) {
				adapter = new ChooseSiteRegion(this, regions);
			} else {
				adapter.setItems(regions);
			}
			regionListView.setAdapter(adapter);
			regionListView.setOnItemClickListener(itemClickListener);
		} else {
			regionListView.setVisibility(View.GONE);
			chooseHintView.setVisibility(View.GONE);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping a stored region returns its name without adding anything.
			regionName = regions.get(position).getName();
			returnResult();
		}
	};

	public void returnResult() {
		// Overwrites the default result set in loadScreenData with the chosen or typed name.
		Intent intent = new Intent();
		intent.putExtra("siteRegionName", regionName);
		setResult(19, intent);
		finish();
	}

}
