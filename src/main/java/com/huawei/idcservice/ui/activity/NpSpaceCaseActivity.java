/*
 * Lists the case or guidance documents for one page type, chosen by the "type" intent extra and
 * fetched from the server in the background. initViews reads the page type and binds the views.
 * initEvents then sets the title and, when a network is available, calls loadData, which runs the
 * request on a single-thread executor. handleResult turns the result code into a handler message,
 * and parseTasks groups the returned tasks into caseMap by page type. The handler runs on the
 * thread that created the activity, where it shows the list for pageType or a no-data text and
 * closes the progress.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.entity.BookInfo;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.service.DataService;
import com.huawei.idcservice.service.DownloadCommonFilesService;
import com.huawei.idcservice.ui.adapter.NpCaseListAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.NetWorkUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NpSpaceCaseActivity extends BaseActivity
{
    private ImageView backButton;
    
    /**
     * Page type from the "type" extra, or -1 when the extra is absent; the values 1 and 2 pick the
     * title, and it is the key looked up in caseMap.
     */
    private int pageType = -1;
    
    private ListView caseListView;
    
    private RelativeLayout noDataLayout;
    
    // 案例和指导数据列表
    private List<CommonTask> taskList;
    
    private Server server;
    
    private DataService dataService;
    
    private NpCaseListAdapter caseAdapter;
    
    private TextView noDataText;
    
    private TextView titleText;
    
    private ExecutorService executor;
    
    // 按页面类型分组后的case列表
    private Map<Integer, ArrayList<BookInfo>> caseMap = new HashMap<Integer, ArrayList<BookInfo>>();

	/**
	 * Built with no Looper argument, so it delivers on the thread that constructed the activity;
	 * background code only sends message codes, and every view change happens here. Codes -1 and
	 * 11 to 15 each close the progress and show one no-data text, while 1 shows the list.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case -1:
            	dismissProgress();
                noDataText.setText(getResources().getString(R.string.fm800_no_data));
                noDataLayout.setVisibility(View.VISIBLE);
                break;
                
            case 1:
            	showCaseList();            	
            	dismissProgress();
                break;
                
            case 11:
            	dismissProgress();
                noDataText.setText(getResources().getString(R.string.network_unusual));
                noDataLayout.setVisibility(View.VISIBLE);
                break;
                
            case 12:
            	dismissProgress();
                noDataText.setText(getResources().getString(R.string.no_data_server_error));
                noDataLayout.setVisibility(View.VISIBLE);
                break;
            case 13:
            	dismissProgress();
                noDataText.setText(getResources().getString(R.string.Network_request_timed_out));
                noDataLayout.setVisibility(View.VISIBLE);
                break;
            case 14:{
            	dismissProgress();            	
            	noDataText.setText(getResources().getString(R.string.np_no_project));
                noDataLayout.setVisibility(View.VISIBLE);
            }
                break;
            // 用户名无权限情况
            case 15:{
            	dismissProgress();            	
            	noDataText.setText(getResources().getString(R.string.np_no_pomissions));
                noDataLayout.setVisibility(View.VISIBLE);
            }
                break;
            }
        }
    };
    
    /**
     * ProgressUtil is used statically, so its indicator is shared; it is dismissed and reset only
     * when showing, so a call with nothing showing does nothing.
     */
    private void dismissProgress()
    {
        if (ProgressUtil.isShowing())
        {
        	ProgressUtil.dismiss();
        	ProgressUtil.reset();
        }
    }
    
    /**
     * Runs on the handler thread after parseTasks has replaced caseMap, building a new adapter
     * over the pageType list each time, or showing the no-data layout when that list is empty.
     */
    private void showCaseList() {
    	// 添加案例数据的时候
    	if (!caseMap.get(pageType).isEmpty()) {
    		caseAdapter = new NpCaseListAdapter(this, caseMap.get(pageType));
			caseListView.setAdapter(caseAdapter);
    	}else{
    		noDataLayout.setVisibility(View.VISIBLE);
    	}
    	
    }
    
    /**
     * Opens the shared progress only if none is showing, so repeated loads do not stack
     * indicators.
     */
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
    	// Type 1 shows np_case and type 2 shows np_rules; any other value leaves the title
    	// unchanged. This needs initViews to have run first so that pageType and titleText are
    	// set.
    	if (pageType == 1) {
        	titleText.setText(R.string.np_case);
		}else if (pageType == 2) {
			titleText.setText(R.string.np_rules);
		}
        // Offline, no request is made; the list is hidden and the no-data layout shows whatever
        // text it already holds.
        if (NetWorkUtil.isNetworkAvailable(this.getApplication()))
        {
            loadData();
        }
        else
        {
            caseListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void initViews()
    {
        Intent intent = getIntent();
        pageType = intent.getIntExtra("type", -1);
        
        backButton = (ImageView)findViewById(R.id.back_bt);
        titleText = (TextView)findViewById(R.id.head_tital_tv);
        noDataText = (TextView)findViewById(R.id.case_no_data_text);
        caseListView = (ListView)findViewById(R.id.np_space_case);
        noDataLayout = (RelativeLayout)findViewById(R.id.case_no_data);
        
    }
    
    @Override
    protected void loadScreenData()
    {
        backButton.setOnClickListener(this);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_np_space_case;
    }
    
    @Override
    protected int getScreenViewId()
    {
        return R.id.activity_npSpace;
    }
    
    /**
     * Shows the progress, then replaces any earlier executor, calling shutdownNow to interrupt a
     * request still running before a fresh thread runs this one. A null result posts no message.
     */
    public void loadData()
    {
    	showLoading();
    	dataService = DataService.getInstance(this);
        server = dataService.getServer();
        if (executor != null)
        {
            executor.shutdownNow();
        }
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run()
            {
            	
            	Result result = server.getCommonFileList("9999" , "0");
                
                if (result != null)
                {
                    handleResult(result);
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
    	// 停止附件下载进程
    	Intent serviceIntent = new Intent(NpSpaceCaseActivity.this, DownloadCommonFilesService.class);
    	stopService(serviceIntent);
        super.onDestroy();
    }
    
    /**
     * Runs on the executor thread and maps the server code to a message: 0 parses the tasks, 8
     * sends 15, 23 and 25 send 14, 11 and 12 pass through, and any other code sends 13. For
     * example, a code of 5 ends with the Network_request_timed_out text. Exceptions, including
     * those from parseTasks, are only logged and send no message.
     */
    private void handleResult(final Result result)
    {
        try
        {
            int code = result.getCode();
            switch (code)
            {
            case 0:{
            	// 开始解析tasks中内容
            	parseTasks(result);
            	break;
            }
            
            case 8:
            	handler.sendEmptyMessage(15);
                break;
            case 23:
            case 25:
            	handler.sendEmptyMessage(14);
                break;
            
            case 11:
                handler.sendEmptyMessage(11);
                break;
                
            case 12:
                handler.sendEmptyMessage(12);
                break;
                
            default:
            	
                handler.sendEmptyMessage(13);
                break;
            }
        }
        catch (Exception e)
        {
            Log.d("", e.toString());
        }
    }
    
    /**
     * 解析tasks中内容
     * 
     * @param result
     */
    private void parseTasks(Result result)
    {
    	// 拿到可用的案例和指导列表
    	taskList = result.getTask();
        // A null task list counts as no data and sends -1. Otherwise caseMap is replaced by the
        // map buildBookMap returns, and only the list under pageType decides the outcome:
        // non-empty sends 1, empty sends -1, which shows fm800_no_data.
        if (taskList != null) {
        	caseMap.clear();
        	// 获取map后添加到适配器
        	caseMap = dataService.buildBookMap(taskList);
        	if(!caseMap.get(pageType).isEmpty()){
        		handler.sendEmptyMessage(1);
        	}else{
        		handler.sendEmptyMessage(-1);
        	}
        }else{
        	handler.sendEmptyMessage(-1);
        }
    }
    
}
