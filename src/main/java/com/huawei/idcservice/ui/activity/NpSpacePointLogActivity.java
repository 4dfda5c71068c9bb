/*
 * Shows the operation record of one terminal point, whose id arrives in the "id" intent extra.
 * When a network is available and the id is present, initEvents shows the progress and calls
 * loadData, which starts a new thread running LoadData. That thread sends
 * GetTerminalPointOperationRecord with the stored device id and the id. handleResult then appends
 * rows to logs and picks a handler message. The handler runs on the thread that created the
 * activity, shows the list or a no-data text and closes the progress.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.entity.PointLogInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.service.DataService;
import com.huawei.idcservice.ui.adapter.NpPointListLogAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.NetWorkUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;

public class NpSpacePointLogActivity extends BaseActivity
{
    private ImageView backButton;

    private ListView pointListView;

    private RelativeLayout noDataLayout;

    private List<Site> sites;

    private Server server;

    private int requestCount;

    private DataService dataService;

    private TextView noDataText;

    private TextView titleText;

    /**
     * Rows for the adapter, appended on the loader thread and read on the handler thread for
     * message 1.
     */
    private List<PointLogInfo> logs = new ArrayList<PointLogInfo>();

    /**
     * Id from the "id" extra; a null id stops loading both in initEvents and in loadData.
     */
    private String siteId = null;

    /**
     * Message 0 shows fm800_no_data, 1 shows the list, and 11 and 12 show the network and server
     * error texts; each case closes the progress.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    noDataText.setText(
                            getResources().getString(R.string.fm800_no_data));
                    noDataLayout.setVisibility(View.VISIBLE);
                    dismissProgress();
                    break;

                case 1:
                	showLogList();
                    dismissProgress();
                    break;

                case 11:
                    noDataText.setText(
                            getResources().getString(R.string.network_unusual));
                    noDataLayout.setVisibility(View.VISIBLE);
                    dismissProgress();
                    break;

                case 12:
                    noDataText.setText(getResources()
                            .getString(R.string.no_data_server_error));
                    noDataLayout.setVisibility(View.VISIBLE);
                    dismissProgress();
                    break;
            }
        }


    };

    public NpSpacePointLogActivity() {
        sites = new ArrayList<Site>();
        requestCount = 0;
    }

    private void dismissProgress() {

        if (ProgressUtil.isShowing()) {
            ProgressUtil.dismiss();
            ProgressUtil.reset();
        }
    }

    private void showLogList(){
        // A non-empty list is shown and the no-data layout hidden; an empty list only hides the
        // list view.
        if (logs.size() > 0) {
            NpPointListLogAdapter mAdapter = new NpPointListLogAdapter(
                    this.getApplication(), logs);
            pointListView.setAdapter(mAdapter);
            pointListView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            pointListView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (!ProgressUtil.isShowing()) {
            ProgressUtil.show(getResourceString(R.string.loading_msg), true, null);
        }
    }

    @Override
    protected void initEvents() {
        titleText.setText(R.string.np_integral_log);
        if (NetWorkUtil.isNetworkAvailable(this.getApplication())) {
            Intent intent = getIntent();
            this.siteId = intent.getStringExtra("id");
            // A missing id returns before the progress opens, so the screen stays empty with no
            // message. Offline, no_data_network_error is shown instead.
            if (siteId == null) {
                return;
            }
            showLoading();
            dataService = DataService.getInstance(this);
            server = dataService.getServer();

            loadData();

        } else {
            pointListView.setVisibility(View.GONE);
            noDataText.setText(R.string.no_data_network_error);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.back_bt);
        noDataLayout = (RelativeLayout) findViewById(R.id.tools_no_data);
        noDataText = (TextView) findViewById(R.id.point_nodata_text);
        pointListView = (ListView) findViewById(R.id.np_space_point_listview);
        titleText = (TextView) findViewById(R.id.head_tital_tv);
    }

    @Override
    protected void loadScreenData() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_np_space_point_log;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.activity_npSpace_point;
    }

    public void loadData() {
        if (siteId == null) {
            return;
        }
        // Each call starts a new thread, with no check for one already running.
        new Thread(new LoadData()).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        // Closes the shared progress if it is still showing, so it does not outlive the screen.
        this.dismissProgress();
        super.onDestroy();

    }

    /**
     * Runs off the UI thread. A null result shows no data, and any exception, including one thrown
     * while parsing, sends the server error message and is logged.
     */
    private class LoadData implements Runnable {

        @Override
        public void run() {
            try {

                Result result = server.runCommand("GetTerminalPointOperationRecord", GlobalStore.getStoredDeviceId(), siteId);
                if (result != null) {

                    handleResult(result);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(12);
                Log.d("", e.getMessage());
            }

        }
    }

    /**
     * Codes 11 and 12 pass through; every other code, success or not, is parsed as a task list.
     */
    private void handleResult(final Result result) {
        int what = result.getCode();

        switch (what) {
            case 11:
                handler.sendEmptyMessage(11);
                break;
            case 12:
                handler.sendEmptyMessage(12);
                break;
            default:
                getPointInfoList(result);
                // sites stays the empty list from the constructor and requestCount stays 0 in this
                // class, so both sizes are 0 and message 1 follows every parse that completes.
                if (requestCount == sites.size()) {
                    handler.sendEmptyMessage(1);
                }
                break;
        }
    }

    /**
     * Appends one row per task without clearing logs, so rows from earlier calls remain. A null
     * task list throws here, and the exception lands in the catch in LoadData, which sends the
     * server error message.
     */
    public void getPointInfoList(Result result) {
        List<CommonTask> tasks = result.getTask();

        for (int i = 0; i < tasks.size(); i++) {
            CommonTask task = tasks.get(i);
            PointLogInfo pointLogInfo = new PointLogInfo();
            pointLogInfo.setUpsFileName(task.getUpsFileName());
            pointLogInfo.setUpsFilePath(task.getUpsFilePath());
            pointLogInfo.setUpsFileSize(task.getUpsFileSize());
            pointLogInfo.setSiteCode(task.getSiteCode());
            pointLogInfo.setSiteName(task.getSiteName());
            pointLogInfo.setSiteAddress(task.getSiteAddress());
            pointLogInfo.setSiteType(task.getSiteType());
            pointLogInfo.setPackageName(task.getPackageName());
            // The fields the log list shows: item point, account, reason, time and type.
            pointLogInfo.setLogId(task.getSiteCode());
            pointLogInfo.setLogMessage(task.getSiteName());
            pointLogInfo.setLogSource(task.getSiteAddress());
            pointLogInfo.setLogType(task.getSiteType());
            pointLogInfo.setLogDetail(task.getPackageName());
            logs.add(pointLogInfo);
        }
    }

}
