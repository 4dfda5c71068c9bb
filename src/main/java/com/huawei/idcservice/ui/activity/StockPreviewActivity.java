/*
 * Shows devices handed over by StockCollectActivity as a split table, with row numbers on the left
 * and site, code, name, model and vendor columns on the right under a header row. initEvents
 * registers the handler, then a background task copies the intent's device array into devices and
 * sends 1525. HandlerUtil maps 1525 to refreshTableView, which builds the rows on the handler's
 * thread. The Save button builds a file-name stem, writes the devices into a new xls workbook,
 * stores a StockExport record with the file's size, path, name and project ID, and closes the
 * screen.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.StockExportDao;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.StockExport;
import com.huawei.idcservice.functiontools.XlsOperateUtil;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.MyHorizontalScrollView;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 盘点信息预览Activity
 *
 */
public class StockPreviewActivity extends BaseActivity {
    private TableLayout leftTable;

    private TableLayout dataTable;

    private MyHorizontalScrollView headScrollView;

    private MyHorizontalScrollView dataScrollView;

    /**
     * Filled by the background loader and read by refreshTableView and the save path.
     */
    private List<Device> devices = new ArrayList<Device>();

    private HandlerUtil handlerUtil;

    private Handler handler;

    /**
     * Copied from the "isQueryAll" extra; when true, the saved file uses the fixed site-name
     * string instead of a name derived from the devices.
     */
    private boolean queryAll = false;

    /**
     * Optional "siteInfo" extra, appended after an underscore to the file-name stem.
     */
    private String siteInfo;

    /**
     * 后台加载设备数据
     */
    private void loadDevices() {
        // Extras are read only when className equals "StockCollectActivity"; any other caller
        // leaves devices empty, so the table shows just its header.
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                String loadMSG = getResources().getString(R.string.loading_msg);
                ProgressUtil.showLoading(loadMSG, true, null);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    String returnClass = bundle.getString("className");
                    if (!StringUtils.isEmpty(returnClass)
                        && returnClass.equals("StockCollectActivity")) {
                        // deviceList arrives as a serialized Object array, and each element is
                        // cast to Device.
                        Object[] deiveceArray =
                            (Object[]) bundle.getSerializable("deviceList");
                        if (deiveceArray != null && deiveceArray.length > 0) {
                            for (int i = 0; i < deiveceArray.length; i++) {
                                Device device = (Device) deiveceArray[i];
                                devices.add(device);
                            }
                        }

                        queryAll = bundle.getBoolean("isQueryAll");
                    }
                }

                // Sent whether or not any devices were loaded, so the table refresh and the
                // dismissal of the loading dialog always happen.
                handler.sendEmptyMessage(1525);
            }
        };
        Executors.newSingleThreadExecutor().submit(loadTask);
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        Map<Integer, String> handlerMethodMap = new HashMap<Integer, String>();
        handlerMethodMap.put(1525, "refreshTableView");

        handlerUtil = new HandlerUtil(StockPreviewActivity.this, handlerMethodMap);
        handler = handlerUtil.getHandler();
    }

    @Override
    protected void initEvents() {
        initHandler();
        loadDevices();
    }

    @Override
    protected void initViews() {
        ImageView back = (ImageView) findViewById(R.id.stock_preview_head_layout)
            .findViewById(R.id.back_bt);
        back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.stock_preview_head_layout)
            .findViewById(R.id.title_view);
        title.setText(getResources().getString(R.string.stock_preview_tv));

        Button headBtn = (Button) findViewById(R.id.stock_preview_head_layout)
            .findViewById(R.id.head_btn);
        headBtn.setVisibility(View.VISIBLE);
        headBtn.setText(getResources().getString(R.string.save));
        headBtn.setOnClickListener(this);

        TextView number =
            (TextView) findViewById(R.id.tv_number);
        number.setBackgroundResource(R.drawable.text_yellow_bg);
        number.setTextColor(Color.BLACK);

        headScrollView =
            (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView_1);
        dataScrollView =
            (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView_2);
        // Each scroll view is handed the other one, pairing the header row with the data table.
        headScrollView.setScrollView(dataScrollView);
        dataScrollView.setScrollView(headScrollView);

        leftTable = (TableLayout) findViewById(R.id.left_table);

        dataTable = (TableLayout) findViewById(R.id.data_table);

        Intent intent = getIntent();

        if (intent != null) {
            siteInfo = intent.getStringExtra("siteInfo");
        }

    }

    @Override
    protected void loadScreenData() {
    }

    /**
     * 设置右部表格相关数据
     */
    public TableRow getDataRow(int index) {
        // Uses the same stock_preview_item layout as getHead, so data cells and header cells share
        // one column structure.
        TableRow row = new TableRow(this);
        View view = getLayoutInflater().inflate(R.layout.stock_preview_item, null);

        TextView site = (TextView) view.findViewById(R.id.text_1);
        site.setText(devices.get(index).getBelongSitename());

        TextView code = (TextView) view.findViewById(R.id.text_2);
        code.setText(devices.get(index).getNumbering());

        TextView name = (TextView) view.findViewById(R.id.text_3);
        name.setText(devices.get(index).getDeviceIntroduction());

        TextView type = (TextView) view.findViewById(R.id.text_4);
        type.setText(devices.get(index).getType());

        TextView creator = (TextView) view.findViewById(R.id.text_5);
        creator.setText(devices.get(index).getVendor());

        row.addView(view);
        return row;
    }

    /**
     * 设置表头内容
     */
    public View getHead() {
        View view = getLayoutInflater().inflate(R.layout.stock_preview_item, null);
        TextView site = (TextView) view.findViewById(R.id.text_1);
        site.setText(getResourceString(R.string.xls_stock_site));
        site.setTextColor(Color.BLACK);
        site.setBackgroundResource(R.drawable.text_yellow_bg);

        TextView code = (TextView) view.findViewById(R.id.text_2);
        code.setText(getResourceString(R.string.xls_stock_code));
        code.setTextColor(Color.BLACK);
        code.setBackgroundResource(R.drawable.text_yellow_bg);

        TextView name = (TextView) view.findViewById(R.id.text_3);
        name.setText(getResourceString(R.string.xls_stock_name));
        name.setTextColor(Color.BLACK);
        name.setBackgroundResource(R.drawable.text_yellow_bg);

        TextView type = (TextView) view.findViewById(R.id.text_4);
        type.setText(getResourceString(R.string.xls_stock_model));
        type.setTextColor(Color.BLACK);
        type.setBackgroundResource(R.drawable.text_yellow_bg);

        TextView creator = (TextView) view.findViewById(R.id.text_5);
        creator.setText(getResourceString(R.string.xls_stock_creator));
        creator.setTextColor(Color.BLACK);
        creator.setBackgroundResource(R.drawable.text_yellow_bg);
        return view;
    }

    /**
     * 设置左部表格相关数据
     */
    public TableRow getIdRow(int index) {
        TableRow row = new TableRow(this);

        View view = getLayoutInflater().inflate(R.layout.stock_previe_data, null);

        TextView num = (TextView) view.findViewById(R.id.id_text);

        // Row numbers are one-based: index 0 shows "1".
        String text = "" + (index + 1);
        num.setText(text);

        row.addView(view);
        return row;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (R.id.head_btn == view.getId()) {
            // Only warns on low memory; the export still goes ahead.
            ReadSystemMemory.showLowMemoryToast(StockPreviewActivity.this);

            String stockSite;
            // Sets the file-name stem. queryAll or an empty device list uses a fixed resource
            // string. Otherwise it uses the first 4 characters of the first device's site name
            // (or the whole name if shorter), plus "_" and siteInfo if present. "ABCDEF" with
            // siteInfo "X" gives "ABCD_X".
            if (queryAll || devices.isEmpty()) {
                stockSite = getResources().getString(R.string.stock_site_name);
            } else {
                String siteName = devices.get(0).getBelongSitename();
                if (StringUtils.isEmpty(siteInfo)) {
                    stockSite = siteName.substring(0, Math.min(4, siteName.length()));
                } else {
                    stockSite = siteName.substring(0, Math.min(4, siteName.length())) + "_"
                        + siteInfo;
                }

            }

            XlsOperateUtil xlsOperateUtil = new XlsOperateUtil(stockSite, StockPreviewActivity.this);
            File xlsFile = xlsOperateUtil.getInventoryFile();

            // With no usable output file the screen shows a toast and closes without saving
            // anything.
            if (xlsFile == null) {
                ToastUtil.showShortToastCentered(
                    getResources().getString(R.string.xls_path_not_exist));
                finish();
                return;
            }

            // The workbook must be created before the device list is written into it.
            xlsOperateUtil.createEmptyWorkbook(xlsFile);

            xlsOperateUtil.writeDeviceList(devices);

            // If getCanonicalPath throws, no StockExport record is added, but the screen still
            // finishes, leaving the xls file on disk without an entry in the export list.
            try {
                String filePath = xlsFile.getCanonicalPath();
                String fileName = xlsFile.getName();
                String formatFileSize =
                    Formatter.formatFileSize(StockPreviewActivity.this, xlsFile.length());

                StockExport stockExport = new StockExport(formatFileSize, filePath, fileName);

                // The project ID stored here is what the export screen later checks before
                // uploading.
                stockExport.setProtectId(GlobalStore.getSite().getProjectId());

                StockExportDao dao = new StockExportDao(StockPreviewActivity.this);

                dao.add(stockExport);
            } catch (IOException e) {
            }
            finish();
        }
    }

    /**
     * Reached through the handler for message 1525. Adds one numbered left row and one data row
     * per device at matching indexes, then puts the header into the header scroll view and
     * dismisses the loading dialog.
     */
    public void refreshTableView(Message msg) {

        if (devices != null) {
            int size = devices.size();

            for (int i = 0; i < size; i++) {
                leftTable.addView(getIdRow(i));
                dataTable.addView(getDataRow(i));
            }

            headScrollView.addView(getHead());
        }

        ProgressUtil.dismissLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stock_preview_layout;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.stock_preview_main;
    }

}
