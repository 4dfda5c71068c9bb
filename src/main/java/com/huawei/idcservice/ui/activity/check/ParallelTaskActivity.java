/*
 * Shows a parallel debugging task as a list with one row per site serial number and a final row
 * for the combined parallel check. The site rows are parsed from the task's JSON serial list. Each
 * onResume reloads the task from the local store, rebuilds the rows, and refreshes approval
 * statuses one row at a time. The refresh starts with checkFirstItemStatus at row 0; each result
 * arrives in messageHandler, which updates that row and calls checkItemStatus for the next one
 * until the last row. Rows already marked passed locally go straight to the handler; the rest are
 * queried on a background executor through queryApprovalStatus. Tapping a row opens site creation,
 * site history or the parallel check, depending on its position and on earlier rows' pass flags.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.domain.check.ParallelTaskItem;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.adapter.ParallelTaskAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * taskItems and the adapter share the same row list. Site row i comes from the JSON key "site" +
 * i, and the parallel row is appended last, so its index is taskItems.size() - 1.
 */
public class ParallelTaskActivity extends BaseActivity {
    private ListView siteListView;

    private TextView titleView;

    /**
     * The task received through the intent is replaced in onResume by the stored copy with the
     * same uuid. Its pass and submit flags are written back when the parallel row's result
     * arrives.
     */
    private ParallelTaskBean taskBean;

    private ParallelTaskAdapter taskAdapter;

    /**
     * Site rows come first and the parallel row last. It is cleared and refilled on each rebuild,
     * so handler messages index into the list from the latest onResume.
     */
    private ArrayList<ParallelTaskItem> taskItems = new ArrayList<>();

    private String deviceType;

    private String projectName;

    private CreateSiteDao createSiteDao;

    private ParallelTaskDao parallelTaskDao;


    /**
     * 从第一个站点开始刷新审批状态
     */
    private void checkFirstItemStatus() {
        // After any rebuild the list holds at least the parallel row, so index 0 exists. If row 0
        // has no serial, or no local record matches it, no message is sent and the refresh chain
        // never starts.
        if (!TextUtils.isEmpty(taskItems.get(0).getSnCode())) {
            ArrayList<CreateSiteInfo> history =
                    (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", taskItems.get(0).getSnCode());
            if (history != null && history.size() > 0) {
                CreateSiteInfo info = history.get(0);
                // A locally recorded pass skips the network. Posting what 3 with position 0 makes
                // the handler mark the row approved, the same as a server status "7", and move on
                // to row 1.
                if (info.isPass()) {
                    taskItems.get(0).setStatus(getString(R.string.done_approved));
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemPosition", 0);
                    msg.setData(bundle);
                    msg.what = 3;
                    messageHandler.sendMessage(msg);
                } else {
                    // Any other case asks the server on a new single-thread executor, because
                    // queryApprovalStatus waits for the posted request's Result. That result
                    // reaches the UI only through messageHandler.
                    Runnable runnable = () -> queryApprovalStatus(info.getDeviceId(), info.getProjectId(),
                            info.getSncode(), info.getStandard(), 0);
                    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
                    singleThreadExecutor.submit(runnable);
                }
            }
        }
    }

    /**
     * 数据初始化
     */
    @Override
    protected void initEvents() {
        parallelTaskDao = new ParallelTaskDao(this);
        taskAdapter = new ParallelTaskAdapter(this);
        // If the intent carries no task, the list stays empty and no adapter is attached here.
        taskBean = (ParallelTaskBean) getIntent().getSerializableExtra("parallelTaskBean");
        createSiteDao = new CreateSiteDao(this);
        deviceType = getIntent().getStringExtra("devType");
        projectName = getIntent().getStringExtra("projectName");
        titleView.setText(R.string.parallel_debugging_task);
        if (taskBean != null) {
            taskItems.clear();

            taskBean.getTotalNumber();
            String uuid = taskBean.getUuid();
            String snList;
            snList = taskBean.getSnList();

            try {
                // snList is a JSON array in which element i holds its serial under "site" + i. For
                // example, [{"site0":"A1"},{"site1":""}] yields two rows named with suffixes 1 and
                // 2, and the second is marked to be created.
                JSONArray snArr = new JSONArray(snList);
                for (int i = 0; i < snArr.length(); i++) {
                    ParallelTaskItem taskItem = new ParallelTaskItem();
                    taskItem.setSnCode(snArr.getJSONObject(i).getString("site" + i));
                    taskItem.setParallelTaskName(getResourceString(R.string.parallel_task_name) + (i + 1));
                    // An empty serial means the site is not created yet. A serial with a local
                    // record takes its pass flag from the first record; a serial without one is
                    // also treated as not created.
                    if (TextUtils.isEmpty(taskItem.getSnCode())) {
                        taskItem.setPass(false);
                        taskItem.setStatus(getResourceString(R.string.to_be_created));
                    } else {
                        ArrayList<CreateSiteInfo> history =
                                (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", taskItem.getSnCode());
                        if (history != null && history.size() > 0) {
                            taskItem.setPass(history.get(0).isPass());
                        } else {
                            taskItem.setPass(false);
                            taskItem.setStatus(getResourceString(R.string.to_be_created));
                        }
                    }
                    taskItems.add(taskItem);
                }

            } catch (JSONException e) {
                // JSON errors are only logged. Rows parsed before the failure remain, and the
                // parallel row is still appended below.
                Log.d("", e.getMessage());
            }
            // The parallel row uses the task uuid as its serial, so checkItemStatus goes to its
            // isParallel branch for it. It shows "to be submitted" until the refresh chain reaches
            // it.
            ParallelTaskItem taskItem = new ParallelTaskItem();
            taskItem.setSnCode(uuid);
            taskItem.setParallelTaskName(getResourceString(R.string.parallel_check_ups));
            taskItem.setParallel(true);
            taskItem.setStatus(getResourceString(R.string.to_be_submitted));
            taskItems.add(taskItem);

            taskAdapter.setItems(taskItems);
            siteListView.setAdapter(taskAdapter);
        }
    }

    /**
     * Layout inflated by the base activity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_parallel_task;
    }

    /**
     * 子View初始化
     */
    @Override
    protected void initViews() {
        // Views are looked up here so initEvents can set the title and adapter on them.
        siteListView = (ListView) findViewById(R.id.lv_site_list);
        titleView = (TextView) findViewById(R.id.title_view);
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_content;
    }

    /**
     * 事件处理
     */
    @Override
    protected void loadScreenData() {
        // Back button closes this screen and returns to the caller.
        findViewById(R.id.back_layout).setOnClickListener(v -> finish());

        siteListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            ParallelTaskItem taskItem = taskItems.get(position);
            // Row 0 has no earlier rows to check. It opens site creation when it has no serial,
            // otherwise the site's history screen.
            if (position == 0) {
                if (TextUtils.isEmpty(taskItem.getSnCode())) {
                    Intent intent = new Intent(this, CreateSiteActivity.class);
                    intent.putExtra("devType", deviceType);
                    intent.putExtra("projectName", projectName);
                    intent.putExtra("projectName", projectName);
                    intent.putExtra("parallelTaskBean", taskBean);
                    // The key matches the one used when parsing snList, so for row 2 it is
                    // "site2".
                    intent.putExtra("siteSnKey", "site" + position);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, HistorySiteActivity.class);
                    ArrayList<CreateSiteInfo> history =
                            (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", taskItem.getSnCode());
                    // The first local record is attached only when one exists; the task and key
                    // are passed in either case.
                    if (history.size() > 0) {
                        intent.putExtra("history", history.get(0));
                    }
                    intent.putExtra("parallelTaskBean", taskBean);
                    intent.putExtra("siteSnKey", "site" + position);
                    startActivity(intent);
                }
            } else {
                // The last row is the parallel check. It opens only when every site row before it
                // is passed; list just collects one entry per unpassed row. For example, with
                // three sites where only row 1 is unpassed, list has size 1 and a toast is shown
                // instead.
                if (position + 1 == taskItems.size()) {
                    ArrayList<Boolean> list = new ArrayList<>();
                    for (int i = 0; i < taskItems.size() - 1; i++) {
                        if (!taskItems.get(i).isPass()) {
                            list.add(true);
                        }
                    }
                    if (list.size() > 0) {
                        ToastUtil.showShortToast(getResourceString(R.string.parallel_checking));
                    } else {
                        Intent intent = new Intent(this, ParallelCheckActivity.class);
                        intent.putExtra("parallelTaskBean", taskBean);
                        // The parallel check receives row 0 along with the task.
                        intent.putExtra("parallelTaskBeanItem", taskItems.get(0));
                        startActivity(intent);
                    }
                } else {
                    // For a middle site row, unpassed earlier rows only produce a toast.
                    // Navigation below still happens.
                    ArrayList<Boolean> list = new ArrayList<Boolean>();
                    for (int i = 0; i < position; i++) {
                        if (!taskItems.get(i).isPass()) {
                            list.add(true);
                        }
                    }
                    if (list.size() > 0) {
                        ToastUtil.showShortToast(getResourceString(R.string.trace_task_status));
                    }
                    if (TextUtils.isEmpty(taskItem.getSnCode())) {
                        Intent intent = new Intent(this, CreateSiteActivity.class);
                        intent.putExtra("devType", deviceType);
                        intent.putExtra("projectName", projectName);
                        intent.putExtra("projectName", projectName);
                        intent.putExtra("parallelTaskBean", taskBean);
                        intent.putExtra("siteSnKey", "site" + position);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, HistorySiteActivity.class);
                        ArrayList<CreateSiteInfo> history =
                                (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", taskItem.getSnCode());
                        if (history.size() > 0) {
                            intent.putExtra("history", history.get(0));
                        }
                        intent.putExtra("parallelTaskBean", taskBean);
                        intent.putExtra("siteSnKey", "site" + position);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rows are rebuilt from the stored task here so changes made on the opened screens show up
        // on return.
        if (taskBean != null) {
            // reload the latest task info
            ArrayList<ParallelTaskBean> taskBeanArray =
                    (ArrayList<ParallelTaskBean>) parallelTaskDao.queryByField("uuid", taskBean.getUuid());
            // If no stored task has this uuid, the current taskBean is kept.
            if (taskBeanArray.size() > 0) {
                taskBean = taskBeanArray.get(0);
            }

            if (taskBean != null) {
                // Rows are recreated from scratch, so statuses set by a previous refresh chain are
                // reset until the new chain reaches each row.
                taskItems.clear();

                taskBean.getTotalNumber();
                String uuid = taskBean.getUuid();
                String snList;
                snList = taskBean.getSnList();

                try {
                    JSONArray snArr = new JSONArray(snList);
                    for (int i = 0; i < snArr.length(); i++) {
                        ParallelTaskItem taskItem = new ParallelTaskItem();
                        taskItem.setSnCode(snArr.getJSONObject(i).getString("site" + i));
                        taskItem.setParallelTaskName(getResourceString(R.string.parallel_task_name) + (i + 1));
                        if (TextUtils.isEmpty(taskItem.getSnCode())) {
                            taskItem.setPass(false);
                            taskItem.setStatus(getResourceString(R.string.to_be_created));
                        } else {
                            ArrayList<CreateSiteInfo> history = (ArrayList<CreateSiteInfo>) createSiteDao
                                    .queryByPair("sncode", taskItem.getSnCode());
                            if (history != null && history.size() > 0) {
                                taskItem.setPass(history.get(0).isPass());
                            } else {
                                taskItem.setPass(false);
                                taskItem.setStatus(getResourceString(R.string.to_be_created));
                            }
                        }
                        taskItems.add(taskItem);
                    }

                } catch (JSONException e) {
                    Log.d("", e.getMessage());
                }
                // The parallel row is rebuilt the same way as in initEvents: uuid as its serial,
                // flagged parallel, and placed last.
                ParallelTaskItem taskItem = new ParallelTaskItem();
                taskItem.setSnCode(uuid);
                taskItem.setParallelTaskName(getResourceString(R.string.parallel_check_ups));
                taskItem.setParallel(true);
                taskItem.setStatus(getResourceString(R.string.to_be_submitted));
                taskItems.add(taskItem);

                taskAdapter.setItems(taskItems);
                // The adapter was already attached in initEvents, so only a change notification is
                // needed here.
                taskAdapter.notifyDataSetChanged();
                // Starts the refresh chain once all rows exist. Each next row is checked only
                // after the previous row's message is handled, so rows are refreshed in order
                // rather than concurrently.
                checkFirstItemStatus();
            }
        }
    }

    /**
     * Refreshes one row and leads to a handler message for it. A site row works as in
     * checkFirstItemStatus but at the given position. The parallel row instead uses the task's own
     * pass flag or asks the server. A row with an empty serial, or a site row with no local
     * record, sends nothing, and the chain stops there.
     */
    private void checkItemStatus(int position) {
        if (!TextUtils.isEmpty(taskItems.get(position).getSnCode())) {
            if (!taskItems.get(position).isParallel()) {
                ArrayList<CreateSiteInfo> history =
                        (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", taskItems.get(position).getSnCode());
                if (history != null && history.size() > 0) {
                    CreateSiteInfo info = history.get(0);
                    if (info.isPass()) {
                        taskItems.get(position).setStatus(getString(R.string.done_approved));
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("itemPosition", position);
                        msg.setData(bundle);
                        msg.what = 3;
                        messageHandler.sendMessage(msg);
                    } else {
                        Runnable runnable = () -> queryApprovalStatus(info.getDeviceId(),
                                info.getProjectId(), info.getSncode(), info.getStandard(), position);
                        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
                        singleThreadExecutor.submit(runnable);
                    }
                }
            } else {
                // The parallel row's approval is tracked on taskBean, not in the local site
                // records.
                if (taskBean.isPass()) {
                    taskItems.get(position).setStatus(getString(R.string.done_approved));
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemPosition", position);
                    msg.setData(bundle);
                    msg.what = 3;
                    messageHandler.sendMessage(msg);
                } else {
                    Runnable runnable = () -> {
                        ArrayList<CreateSiteInfo> list =
                                (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", taskItems.get(0).getSnCode());
                        // The server query reuses row 0's device, project and standard. The serial
                        // is the "MultiUPS  " prefix plus the task uuid. If row 0 has no local
                        // record, no message is sent and the parallel row keeps its rebuilt
                        // status.
                        if (list.size() > 0) {
                            CreateSiteInfo siteInfo = list.get(0);
                            queryApprovalStatus(siteInfo.getDeviceId(), siteInfo.getProjectId(),
                                    "MultiUPS  " + taskItems.get(position).getSnCode(),
                                    siteInfo.getStandard(), position);
                        }
                    };
                    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
                    singleThreadExecutor.submit(runnable);

                }
            }
        }
    }

    /**
     * Runs on a worker thread and reports only through a handler message carrying the row
     * position. The mapping is: code 0 with an empty status gives 0; status "0" gives 1, "-1"
     * gives 2, "7" gives 3, and any other status gives 4. Code 1 gives 5, and a null result or any
     * other code gives 291. For example, code 0 with status "7" becomes what 3, which marks the
     * row approved.
     */
    private void queryApprovalStatus(String deviceId, String projectId, String sncode, String standard, int position) {
        RefreshCheckStatus refrshStatus = new RefreshCheckStatus();
        refrshStatus.setActionName("GetApproversInfos");
        refrshStatus.setDeviceId(deviceId);
        refrshStatus.setProjectId(projectId);
        refrshStatus.setSncode(sncode);
        refrshStatus.setStandard(standard);

        Result result = FileUtils.postRefreshCheckStatus(refrshStatus, projectId, this);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // The position lets the handler update the right row and continue with the one after it.
        bundle.putInt("itemPosition", position);
        msg.setData(bundle);
        if (result != null && result.getCode() == 0) {
            String status = result.getStatus();
            if (TextUtils.isEmpty(status)) {
                msg.what = 0;
            } else {
                if ("0".equals(status)) {
                    msg.what = 1;
                } else if ("-1".equals(status)) {
                    msg.what = 2;
                } else if ("7".equals(status)) {
                    msg.what = 3;
                } else {
                    msg.what = 4;
                }
            }
        } else if (result != null && result.getCode() == 1) {
            msg.what = 5;
        } else {
            msg.what = 291;
        }
        messageHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread. For what 0 to 5 the handler sets the row's status text,
     * refreshes the adapter and checks the next row. For 291 it only shows a toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message without a position falls back to row 0.
            int position = msg.getData().getInt("itemPosition", 0);
            if (msg.what == 0) {
                taskItems.get(position).setStatus(getString(R.string.submit_not_submitted));
                taskAdapter.setItems(taskItems);
                taskAdapter.notifyDataSetChanged();
                if (position < taskItems.size()) {
                    // The chain ends after the last row, the parallel row, because no later index
                    // exists.
                    if (position + 1 != taskItems.size()) {
                        checkItemStatus(position + 1);
                    }
                }
            }
            if (msg.what == 1) {
                taskItems.get(position).setStatus(getString(R.string.submit_rejected));
                taskAdapter.setItems(taskItems);
                taskAdapter.notifyDataSetChanged();
                // A rejected parallel row clears the task's pass and submit flags and saves them,
                // so the next reload in onResume sees the rejection.
                if (taskItems.get(position).isParallel()) {
                    taskBean.setPass(false);
                    taskBean.setSubmit(false);
                    parallelTaskDao.saveOrUpdate(taskBean);
                }
                if (position < taskItems.size()) {
                    if (position + 1 != taskItems.size()) {
                        checkItemStatus(position + 1);
                    }
                }
            }
            if (msg.what == 2) {
                taskItems.get(position).setStatus(getString(R.string.approval_canceled));
                taskAdapter.setItems(taskItems);
                taskAdapter.notifyDataSetChanged();
                if (position < taskItems.size()) {
                    if (position + 1 != taskItems.size()) {
                        checkItemStatus(position + 1);
                    }
                }
            }
            if (msg.what == 3) {
                taskItems.get(position).setStatus(getString(R.string.done_approved));
                // Only this branch sets pass to true. That counts for the pass checks in the click
                // listener until the next rebuild, and for the parallel row it is also saved on
                // the task.
                taskItems.get(position).setPass(true);
                taskAdapter.setItems(taskItems);
                taskAdapter.notifyDataSetChanged();
                if (taskItems.get(position).isParallel()) {
                    taskBean.setPass(true);
                    taskBean.setSubmit(true);
                    parallelTaskDao.saveOrUpdate(taskBean);
                }
                if (position <= taskItems.size()) {
                    if (position + 1 != taskItems.size()) {
                        checkItemStatus(position + 1);
                    }
                }
            }
            if (msg.what == 4) {
                taskItems.get(position).setStatus(getString(R.string.being_approved));
                taskAdapter.setItems(taskItems);
                taskAdapter.notifyDataSetChanged();
                if (position < taskItems.size()) {
                    if (position + 1 != taskItems.size()) {
                        checkItemStatus(position + 1);
                    }
                }
            }
            if (msg.what == 5) {
                taskItems.get(position).setStatus(getString(R.string.submit_not_submitted));
                taskAdapter.setItems(taskItems);
                taskAdapter.notifyDataSetChanged();
                if (position < taskItems.size()) {
                    if (position + 1 != taskItems.size()) {
                        checkItemStatus(position + 1);
                    }
                }
            }
            // A failed refresh does not call checkItemStatus, so later rows keep their rebuilt
            // statuses until the next onResume.
            if (msg.what == 291) {
                ToastUtil.showShortToastCentered(getString(R.string.failed_to_refresh_the_status));
            }
        }
    };
}
