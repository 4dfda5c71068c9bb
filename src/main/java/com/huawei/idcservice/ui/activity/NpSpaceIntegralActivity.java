/*
 * Lists terminal points for the projects of locally registered sites whose status is activated.
 * initEvents loads those sites from SiteDao and, only when a network is available and at least one
 * site exists, shows the progress and calls loadData. loadData sends GetProjectTerminalPoint with
 * the stored device id on a single-thread executor. handleResult maps the result code to a handler
 * message, and getPointInfoList rebuilds pointInfos by pairing each returned task with every site
 * of the same project id. The handler runs on the thread that created the activity, shows the list
 * or a no-data text, then closes the progress.
 */
package com.huawei.idcservice.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.entity.PointInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.service.DataService;
import com.huawei.idcservice.ui.adapter.NpPointListAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NpSpaceIntegralActivity extends BaseActivity
{
    private ImageView backButton;
    
    private ListView pointListView;
    
    private RelativeLayout noDataLayout;
    
    /**
     * Activated sites only, filled by loadSites; their project ids decide which returned tasks
     * become rows.
     */
    private List<Site> sites;
    
    private Server server;
    
    /**
     * Incremented on the executor thread each time the command returns.
     */
    private int requestCount;
    
    private DataService dataService;
    
    private TextView noDataText;
    
    private TextView titleText;
    
    private ExecutorService executor;
    
    private SiteDao siteDao;
    
    /**
     * Rows for the adapter, rebuilt on the executor thread and read on the handler thread when
     * message 1 arrives.
     */
    private List<PointInfo> pointInfos = new ArrayList<PointInfo>();
    
    /**
     * Message 0 shows fm800_no_data, 1 shows the list, and 11 and 12 show the network and server
     * error texts; every case closes the progress.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 0:
                noDataText.setText(getResources().getString(R.string.fm800_no_data));
                noDataLayout.setVisibility(View.VISIBLE);
                dismissProgress();
                break;
            
            case 1:
            	showPointList();
                dismissProgress();
                break;
            
            case 11:
                noDataText.setText(getResources().getString(R.string.network_unusual));
                noDataLayout.setVisibility(View.VISIBLE);
                dismissProgress();
                break;
            
            case 12:
                noDataText.setText(getResources().getString(R.string.no_data_server_error));
                noDataLayout.setVisibility(View.VISIBLE);
                dismissProgress();
                break;
            }
        }
    };
    
    private void dismissProgress()
    {
        if (ProgressUtil.isShowing())
        {
        	ProgressUtil.dismiss();
        	ProgressUtil.reset();
        }
    }
    
    public NpSpaceIntegralActivity()
    {
        sites = new ArrayList<Site>();
        requestCount = 0;
        pointInfos = new ArrayList<PointInfo>();
    }
    
    /**
     * Appends to sites only those whose register status equals "register_status_activate"; a null
     * listAll result leaves sites unchanged. Each call appends again, and initEvents calls it
     * once.
     */
    private void loadSites()
    {	
    	// 加载站点
    	siteDao = new SiteDao(this);
        List<Site> allSites = siteDao.listAll();
        if (allSites == null)
        {
            return;
        }
        for (int i = 0; i < allSites.size(); i++)
        {
            if (("register_status_activate").equals(allSites.get(i).getRegisterStatus()))
            {
                sites.add(allSites.get(i));
            }
        }
    }
    
    /**
     * With no rows the list is only hidden; the no-data text comes from message 0, which
     * handleResult sends when pointInfos is empty.
     */
    private void showPointList()
    {
		if(pointInfos.size()>0){
			NpPointListAdapter mAdapter = new NpPointListAdapter(this.getApplication(), pointInfos);
			pointListView.setAdapter(mAdapter);
			pointListView.setVisibility(View.VISIBLE);
		}else{
			pointListView.setVisibility(View.GONE);
		}
        
    }

    
    private void showLoading()
    {
        if (!ProgressUtil.isShowing())
        {
            ProgressUtil.show(getResourceString(R.string.loading_msg), true, null);
        }
    }
    
    @Override
    protected void initEvents()
    {
        titleText.setText(R.string.np_integral);
        // When no activated site exists, no request is made and neither progress nor a no-data
        // text is shown. Offline, the list is hidden and no_data_network_error is shown.
        if (NetWorkUtil.isNetworkAvailable(this.getApplication()))
        {
        	loadSites();
            if (!sites.isEmpty())
            {
            	// 进入一个侦听框（菊花条）
            	showLoading();
            	dataService = DataService.getInstance(this);
                server = dataService.getServer();
                loadData();
            } 
        }
        else
        {
            pointListView.setVisibility(View.GONE);
            noDataText.setText(R.string.no_data_network_error);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void initViews()
    {
        backButton = (ImageView)findViewById(R.id.back_bt);
        noDataLayout = (RelativeLayout)findViewById(R.id.tools_no_data);
        noDataText = (TextView)findViewById(R.id.no_data_point);
        pointListView = (ListView)findViewById(R.id.np_space_point_listview);
        titleText = (TextView)findViewById(R.id.head_tital_tv);
    }
    
    @Override
    protected void loadScreenData()
    {
        backButton.setOnClickListener(this);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_np_space_point;
    }
    
    @Override
    protected int getScreenViewId()
    {
        return R.id.activity_npSpace_point;
    }
    
    /**
     * Replaces any earlier executor, calling shutdownNow to interrupt a request still in flight,
     * then runs one command on a fresh thread; a null result is reported as message 0.
     */
    public void loadData()
    {
        if (executor != null)
        {
            executor.shutdownNow();
        }
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run()
            {   
            	
            	Result result = server.executeCommand("GetProjectTerminalPoint", GlobalStore.getStoredDeviceId());
                requestCount += 1;
                if (result != null)
                {
                    handleResult(result);
                }
                else
                {
                	handler.sendEmptyMessage(0);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
    }
    
    @Override
    protected void onDestroy()
    {
        // If the shared progress is still showing when the screen closes, it is made
        // non-cancelable, dismissed and reset before the activity is destroyed.
        if (ProgressUtil.isShowing())
        {
            ProgressUtil.setCancelable(false);
            ProgressUtil.dismiss();
            ProgressUtil.reset();
        }
        super.onDestroy();
    }
    
    /**
     * Runs on the executor thread. Codes 0 and 1 both build the point list, then send 1 if any row
     * was added or 0 if none; for example, three tasks whose project ids match no site send 0.
     * Codes 11 and 12 pass through, and any other code shows no data.
     */
    private void handleResult(final Result result)
    {
        int what;
        int code = result.getCode();
        switch (code)
        {
        // 0 is the cloud's success code, as for the other commands.
        case 0:
        case 1:
            getPointInfoList(result);
            if (pointInfos.isEmpty())
            {
                what = 0;
            }
            else
            {
                what = 1;
            }
            handler.sendEmptyMessage(what);
            break;
        
        case 11:
            handler.sendEmptyMessage(11);
            break;
        
        case 12:
            handler.sendEmptyMessage(12);
            break;
        
        default:
            handler.sendEmptyMessage(0);
            break;
        }
    }
    
    /**
     * Clears before filling, so a repeated load replaces rows rather than adding to them; a task
     * that matches no site adds nothing. The task list is expected to be non-null.
     */
    public void getPointInfoList(Result result)
    {
        List<CommonTask> tasks = result.getTask();
        pointInfos.clear();
        for (int i = 0; i < tasks.size(); i++)
        {
            addMatchingPoint(tasks.get(i));
        }
    }
    
    /**
     * Adds one row per site whose project id equals the task's, so a task whose project has two
     * activated sites yields two rows, and returns true if at least one matched. A null project id
     * adds nothing. Each row takes the project name and the trimmed user name from the site, and
     * the status, description and terminal data from the task.
     */
    private boolean addMatchingPoint(CommonTask task)
    {
        String projectId = task.getProjectId();
        boolean ret = false;
        if (projectId == null)
        {
            return ret;
        }
        for (Site site : sites)
        {
            if (projectId.equals(site.getProjectId()))
            {
                ret = true;
                PointInfo pointInfo = new PointInfo();
                pointInfo.setProjectName(site.getProjectName());
                pointInfo.setDescription(task.getDescription());
                pointInfo.setUserName(site.getUserName().trim());
                pointInfo.setCheckStatus(task.getCheckStatus());
                pointInfo.setProjectId(task.getProjectId());
                // The fields the point list shows, and the project whose log (of this terminal)
                // a row opens.
                pointInfo.setPointUnit(site.getProjectName());
                pointInfo.setPointName(task.getTerminalName());
                pointInfo.setPointCode(task.getTerminalPoint());
                pointInfo.setPointValue(task.getProjectId());
                pointInfos.add(pointInfo);
            }
        }
        return ret;
    }
}
