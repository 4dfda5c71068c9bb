/*
 * Lists the fault-collection records stored for one device and lets the user delete a record by
 * swiping, share its file, or upload it to the cloud after confirming. Database and file work runs
 * on fresh single-thread executors. Changes to faultList are posted back to the UI thread through
 * handler, and message 1111 leads to refreshView. refreshView switches between the empty image and
 * the list, notifies the adapter and dismisses the progress. initHandler must run before loadData,
 * deleteItem or startUpload, since each of them uses handler.
 */
package com.huawei.idcservice.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.NetColFaultCollectionDao;
import com.huawei.idcservice.domain.NetColFaultCollection;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.intf.DialogOnClickListener;
import com.huawei.idcservice.ui.adapter.NetColFaultCollectionAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.AndroidShare;
import com.huawei.idcservice.ui.dialog.CommDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.swipemenulistview.OnMenuItemClickListener;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenu;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuCreator;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuItem;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuListView;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * NetCol故障信息管理界面
 */
public class NetColFaultCollectionManageActivity extends BaseActivity
        implements OnMenuItemClickListener, DialogOnClickListener {
    /**
     * Assigned in initView and again by loadData on its worker thread; deleteFCData and the upload
     * path use whichever instance is current at the time.
     */
    private NetColFaultCollectionDao faultDao;
    /**
     * 空记录时展示
     */
    private ImageView emptyView;

    /**
     * 设备标识
     */
    private String deviceId;

    private HandlerUtil handlerUtil;

    private Handler handler;

    private SwipeMenuListView listView;

    private NetColFaultCollectionAdapter adapter;

    /**
     * The adapter holds this same list instance. Additions and removals are posted to the UI
     * thread and followed by message 1111, so the adapter is notified after each change.
     */
    private List<NetColFaultCollection> faultList;

    /**
     * Shared tick counter for the simulated upload progress. Each tick adds one while it is at
     * most 90, so it never goes past 91 and is not reset between uploads.
     */
    private int uploadProgress = 0;

    @Override
    protected int getRootLayoutId() {
        return R.id.main_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activtity_fault_collection_manage_layout;
    }

    @Override
    protected void initContent() {
    }

    /**
     * The query runs on a new single-thread executor; its rows are appended to faultList on the UI
     * thread. Message 1111 then calls refreshView, which dismisses the progress shown here.
     */
    private void loadData() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showProgress(getResources().getString(R.string.loading_msg), true,
                        handlerUtil.createCancelListener());
                faultDao = new NetColFaultCollectionDao(NetColFaultCollectionManageActivity.this);
                final List<NetColFaultCollection> loaded = faultDao.queryByDevice(deviceId);
                // A failed query (null) adds nothing and sends no refresh; the progress stays
                // until it is cancelled.
                if (loaded == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faultList.addAll(loaded);
                    }
                });
                // Sent after the post on the same handler, so the rows are already added when
                // refreshView runs. An empty result still refreshes, which shows the empty image.
                handler.sendEmptyMessage(1111);
            }
        };
        Executors.newSingleThreadExecutor().submit(task);
    }

    @Override
    protected void initView() {
        faultDao = new NetColFaultCollectionDao(this);
        TextView tv = (TextView) findViewById(R.id.head_layout).findViewById(R.id.title_view);
        tv.setText(getResources().getString(R.string.fault_collection_title));
        emptyView = (ImageView) findViewById(R.id.tv_no_date);
        initListView();
    }

    private void initListView() {
        listView = (SwipeMenuListView) findViewById(R.id.lv_fault_collection);
        faultList = new ArrayList<NetColFaultCollection>();
        // The adapter is given faultList itself, so later changes to the list appear once
        // notifyDataSetChanged runs.
        adapter = new NetColFaultCollectionAdapter(NetColFaultCollectionManageActivity.this, faultList, this);
        listView.setAdapter(adapter);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                createDeleteMenuItem(menu);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        // step 2. listener item click event
        listView.setOnMenuItemClickListener(NetColFaultCollectionManageActivity.this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Removes only the database row; deleteItem deletes the file and updates faultList separately.
     */
    public void deleteFCData(int rowid) {
        faultDao.deleteById(rowid);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.head_layout).findViewById(R.id.back_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.iv_uploadcloud) {
            // The upload icon's tag is read as the row position, while the preview icon's tag
            // below is read as the record itself.
            int position = (int) v.getTag();

            // A record that is already uploaded gets no dialog and no second upload.
            if (faultList.get(position).isUpLoadCloud()) {
                return;
            }
            String msg = null;
            // With no server name set, a generic confirmation is shown; otherwise the message
            // names the target server between two fixed strings.
            if (GlobalStore.getServerNameOrEmpty().isEmpty()) {
                msg = getResources().getString(R.string.report_confirm_upcloud);
            } else {
                msg = getResources().getString(R.string.report_confirm_safe_upcloud)
                        + GlobalStore.getServerNameOrEmpty() + ", "
                        + getResources().getString(R.string.report_confirm_safe_warning);
            }

            // The position travels with the confirm dialog, and onClick(int) then starts the
            // upload for that row.
            new CommDialog(this, this)
                    .showConfirmDialog(msg, position);
        } else if (viewId == R.id.iv_preview) {
            NetColFaultCollection entity = (NetColFaultCollection) v.getTag();
            new AndroidShare(this, entity.getFileName(), entity.getFileName(),
                    entity.getFilePath()).show();
        } else if (viewId == R.id.back_bt) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
        deviceId = getIntent().getStringExtra("device");
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 is the only swipe item, the delete entry added by createDeleteMenuItem.
        switch (index) {
            case 0:
                deleteItem(position);
                break;
        }
        return false;
    }

    public void refreshView(Message msg) {
        // A null or empty list shows the empty image and hides the list, so the adapter is only
        // notified when there are rows.
        if (faultList == null || faultList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        // Runs in both branches and closes the progress that loadData shows.
        ProgressUtil.dismissProgress();
    }


    private void deleteItem(final int position) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The file is looked up under FAULT_COLLECTION_DIR, then the current project
                    // id, then the record's file name.
                    String filePath = GlobalConstant.FAULT_COLLECTION_DIR + File.separator
                            + GlobalStore.getProjectId();
                    NetColFaultCollection fc = faultList.get(position);
                    FileUtils.deleteFile(NetColFaultCollectionManageActivity.this, filePath + File.separator
                            + fc.getFileName());
                    // The order is file, then database row, then list entry on the UI thread. Any
                    // exception skips the remaining steps and only shows a delete-failed toast.
                    deleteFCData(fc.getNetcolfaultcollectionId());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removes by object rather than by position, so the right entry goes
                            // even if positions have shifted since the swipe.
                            faultList.remove(fc);
                        }
                    });
                    handler.sendEmptyMessage(1111);
                } catch (Exception e) {
                    ToastUtil.showToast(getString(R.string.delete_failed));
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(task);
    }

    @Override
    public void onClick(int position) {
        startUpload(position);
    }

    private void startUpload(int position) {
        final NetColFaultCollection fc = faultList.get(position);
        // Marks the row as uploading before anything else, so the first refresh already shows that
        // state.
        fc.setUpLoading(true);
        // Schedules 90 ticks with the same 100 ms delay, so they run one after another about 100
        // ms later. Each tick writes the shared uploadProgress into the record and redraws the
        // list.
        for (int i = 0; i < 90; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fc.setProgress(uploadProgress);
                    if (uploadProgress <= 90) {
                        uploadProgress++;
                    }
                    adapter.notifyDataSetChanged();
                }
            }, 100);
        }
        // faultList already holds fc at this position, so the list content stays the same. The
        // refresh then shows the uploading state before the background upload begins.
        faultList.set(position, fc);
        handler.sendEmptyMessage(1111);
        uploadToCloud(fc);
    }

    private void uploadToCloud(NetColFaultCollection fc) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    File file = CheckFileUtils.getFile(fc.getFilePath());
                    long length = file.length();
                    // The limit is 10 × 1024 × 1024 = 10,485,760 bytes. A larger file throws, and
                    // the catch below handles it like a missing file: local-file toast, uploading
                    // flag cleared and saved, list refreshed.
                    if (length > 1024 * 1024 * 10) {
                        throw new FileNotFoundException(
                                "fileLengthExcetion: The file memory exceeds the maximum");
                    }
                    UploadFileInfo uploadFileInfo = new UploadFileInfo();
                    // The fields are filled as follows: device SN as name, device text as remark,
                    // a fixed id, the file's CRC in the path field and the record's file name in
                    // the type field.
                    uploadFileInfo.setFileName(fc.getDevSN());// 设备sn
                    uploadFileInfo.setFileRemark(fc.getDevices());
                    uploadFileInfo.setFileId("FaultInfoLogs");
                    uploadFileInfo.setFile(file);
                    uploadFileInfo.setFilePath(CRCUtils.getCrc(file));
                    uploadFileInfo.setFileType(fc.getFileName());
                    String verificationProtectID = fc.getProtectId();
                    // Only an empty protect id stops here. The record is saved as not uploading
                    // and the list is refreshed.
                    if ("".equals(verificationProtectID)) {
                        ToastUtil.showToast(getString(R.string.please_register));
                        fc.setUpLoading(false);
                        faultDao.update(fc);
                        handler.sendEmptyMessage(1111);
                        return;
                    }
                    // 关联到了保护组 获取保护组对应的账号并上传
                    Result results = FileUtils.uploadFile(uploadFileInfo, verificationProtectID,
                            NetColFaultCollectionManageActivity.this);
                    // Any non-zero result code is a failure, and the flag is cleared and saved.
                    // Code 11 then shows a network message, 27 a file-format message, and every
                    // other code a generic one.
                    if (results.getResultCode() != 0) {
                        fc.setUpLoading(false);
                        faultDao.update(fc);
                        handler.sendEmptyMessage(1111);
                        if (results.getResultCode() == 11) {
                            ToastUtil.showToast(getString(R.string.network_unusual));
                        } else if (results.getResultCode() == 27) {
                            ToastUtil.showToast(getString(R.string.upLoad_file_form_fail));
                        } else {
                            ToastUtil.showToast(getString(R.string.upLoad_fail));
                        }
                        return;
                    }

                    // On success the record is marked uploaded and saved, so onClick ignores its
                    // upload icon from then on.
                    fc.setUpLoadCloud(true);
                    faultDao.update(fc);
                    // indexOf finds this same object, so set puts fc back into its own slot before
                    // the refresh.
                    int index = faultList.indexOf(fc);
                    faultList.set(index, fc);
                    handler.sendEmptyMessage(1111);
                } catch (Exception e) {
                    ToastUtil.showToast(getString(R.string.local_file_non_existent));
                    fc.setUpLoading(false);
                    faultDao.update(fc);
                    handler.sendEmptyMessage(1111);
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(task);
    }

    private void initHandler() {
        // HandlerUtil 按方法名反射调用 refreshView
        Map<Integer, String> methodName = new HashMap<>();
        // Every sendEmptyMessage in this class uses 1111, so this one entry routes all refreshes.
        // Renaming refreshView would break the route without any compile error.
        methodName.put(1111, "refreshView");
        handlerUtil = new HandlerUtil(this, methodName);
        handler = handlerUtil.getHandler();
    }

    /**
     * 生成侧滑菜单的删除项
     *
     * @param menu 菜单
     */
    private void createDeleteMenuItem(SwipeMenu menu) {
        // set item background
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackground(R.drawable.report_rounded_button);
        // set item width
        deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics()));
        deleteItem.setTitle(getString(R.string.fm800_delete));
        deleteItem.setTitleSize(14);
        deleteItem.setTitleColor(Color.WHITE);
        // add to menu
        menu.addMenuItem(deleteItem);
    }
}
