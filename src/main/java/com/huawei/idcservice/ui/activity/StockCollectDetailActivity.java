/*
 * Shows one stock device's details, taken from GlobalStore, and saves it to the local database
 * when the intent allows editing. initViews fills the text views and hides the save button unless
 * "onlyRead" is false. When outside a region, saving first opens SiteRegionSettingActivity to pick
 * a region name, which onActivityResult receives. When inside a region, the "currentSiteRegion"
 * extra is used directly. Both routes end in saveDeviceAndFinish, which writes on a worker thread
 * and then closes the screen.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.DeviceDao;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 库存设备采集详情界面
 *
 */
public class StockCollectDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private TextView siteText;

    private TextView introText;

    private TextView typeText;

    private TextView vendorText;

    private TextView produceTimeText;

    private TextView idText;

    private Button saveButton;

    private TextView queryText;

    private Device device;

    /**
     * Defaults to false, so a missing extra makes saving ask for a region first.
     */
    private boolean insideRegion;

    /**
     * Applied to the device only when non-empty; otherwise the device keeps its own region name.
     */
    private String siteRegionName;

    /**
     * Does the database write off the UI thread and calls finish() only after addDevice returns,
     * so the screen stays open until the write is done.
     */
    private void saveDeviceAndFinish() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DeviceDao deviceDao = new DeviceDao(StockCollectDetailActivity.this);
                if (!StringUtils.isEmpty(siteRegionName)) {
                    device.setSiteRegionName(siteRegionName);
                }
                deviceDao.addDevice(device);
                StockCollectDetailActivity.this.finish();
            }
        };

        // 使用单线程池
        ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
        fixedThreadPool.submit(runnable);
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_stock_detail_main;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {

        backButton = findViewById(R.id.back_bt);
        titleView = findViewById(R.id.title_view);
        titleView.setText(getString(R.string.stock_collect_detail));

        siteText = findViewById(R.id.tv_site);
        introText = findViewById(R.id.tv_intro);
        typeText = findViewById(R.id.tv_type);
        vendorText = findViewById(R.id.tv_vendor);
        produceTimeText = findViewById(R.id.tv_produce_time);
        idText = findViewById(R.id.tv_id);
        saveButton = findViewById(R.id.bt_save);
        // Defaults to true, so without the extra the screen is read-only and the save button stays
        // hidden.
        boolean onlyRead = getIntent().getBooleanExtra("onlyRead", true);
        insideRegion = getIntent().getBooleanExtra("insideRegion", false);
        if (onlyRead) {
            saveButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
        queryText = findViewById(R.id.tv_query);
        queryText.setVisibility(View.GONE);

        device = GlobalStore.getDevice();
        siteText.setText(device.getBelongSitename());
        introText.setText(getString(R.string.stock_null_yet));
        typeText.setText(device.getType());
        vendorText.setText(device.getVendor());
        // The factory time is read as epoch milliseconds, and only year and month are shown.
        Date date = new Date(device.getFactoryTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        produceTimeText.setText(sdf.format(date));
        idText.setText(device.getNumbering());
    }

    @Override
    protected void loadScreenData() {

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_collect_detail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; 19 is the same number this screen uses as the request
        // code when starting region selection.
        if (resultCode == 19) {
            siteRegionName = data.getStringExtra("siteRegionName");
            saveDeviceAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.bt_save) {
            // 不在区域内时先选择区域
            if (!insideRegion) {
                Intent intent = new Intent(this, SiteRegionSettingActivity.class);
                // The chosen region name comes back in the "siteRegionName" extra and is handled
                // in onActivityResult.
                startActivityForResult(intent, 19);
            } else {
                siteRegionName = getIntent().getStringExtra("currentSiteRegion");
                saveDeviceAndFinish();
            }
        }
    }
}
