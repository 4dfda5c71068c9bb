/*
 * Shows the fault collection records stored on the device in a swipe list and lets the user delete
 * a record or upload its file to the cloud. Loading, deleting and uploading each run on a fresh
 * single-thread executor. They change the shared faultCollections list, mostly through
 * handler.post, and then send message 1111, which initHandler ties to refreshView so the list or
 * the empty image is redrawn. An upload starts from the upload button and goes through a
 * confirmation dialog whose callback is onClick(int). Leaving through the back button or the back
 * key first runs cleanupOnExit, which resets device state for the current device type.
 */
package com.huawei.idcservice.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.FaultCollectionDao;
import com.huawei.idcservice.domain.FaultCollection;
import com.huawei.idcservice.domain.ecc800.ECCUserInfo;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.intf.DialogOnClickListener;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.ui.activityControl.OperationAlarmActivityControl;
import com.huawei.idcservice.ui.adapter.FaultCollectionAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.base.MyApplication;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaultCollectionManageActivity extends BaseActivity implements
    OnMenuItemClickListener, DialogOnClickListener {

    private SwipeMenuListView listView;

    private FaultCollectionAdapter adapter;

    /**
     * Rows shown by the list, created empty in initListView. refreshView uses its size to choose
     * between the list and the empty image.
     */
    private List<FaultCollection> faultCollections;

    /**
     * Image shown in place of the list when there are no records.
     */
    private ImageView emptyView;

    private Handler handler;

    /**
     * DAO used by the delete and upload paths, created in initViews.
     */
    private FaultCollectionDao faultCollectionDao;

    /**
     * Holds the code-to-method map built in initHandler. Workers reach it through handler, and the
     * loading dialog reaches it through createCancelListener.
     */
    private HandlerUtil handlerUtil;

    @Override
    protected void initViews() {
        faultCollectionDao = new FaultCollectionDao(this);
        TextView titleView = (TextView) findViewById(R.id.head_layout)
            .findViewById(R.id.title_view);
        titleView.setText(getResources().getString(R.string.fault_collection_title));
        emptyView = (ImageView) findViewById(R.id.tv_no_date);
        initListView();
    }

    private void initListView() {
        listView = (SwipeMenuListView) findViewById(R.id.lv_fault_collection);
        faultCollections = new ArrayList<>();
        // The adapter is built over faultCollections, and refreshView calls notifyDataSetChanged
        // after each change to that list.
        adapter = new FaultCollectionAdapter(this, faultCollections, this);
        listView.setAdapter(adapter);

        // init swipe menu
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each row's swipe menu gets a single delete item, which is why onMenuItemClick
                // treats index 0 as delete.
                addDeleteMenuItem(menu);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // menu item click listener
        listView.setOnMenuItemClickListener(this);

        // Row taps go to onItemClick, which only passes them on to BaseActivity.
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void loadScreenData() {
        // The back button is routed to onClick, whose back_bt case runs cleanupOnExit before
        // finishing.
        View backButton = findViewById(R.id.head_layout)
            .findViewById(R.id.back_bt);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHandler must run before loadCollections, because the worker thread reads
        // handlerUtil and handler. In the reverse order, the thread could find both still null.
        initHandler();
        loadCollections();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        super.onItemClick(parent, view, position, id);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activtity_fault_collection_manage_layout;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.main_layout;
    }

    private void initHandler() {
        // Message 1111 is tied to the name refreshView. Every worker in this class requests a
        // redraw by sending 1111 to handler.
        Map<Integer, String> handlerMap = new HashMap<>();
        handlerMap.put(1111, "refreshView");
        handlerUtil = new HandlerUtil(this, handlerMap);
        handler = handlerUtil.getHandler();
    }

    /**
     * 加载本地故障采集记录
     */
    private void loadCollections() {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // A cancellable loading dialog is shown before the query, and refreshView
                // dismisses it once message 1111 arrives.
                ProgressUtil.showLoading(
                    FaultCollectionManageActivity.this.getResources().getString(
                        R.string.loading_msg), true, handlerUtil.createCancelListener());

                FaultCollectionDao faultCollectionDao = new FaultCollectionDao(
                    FaultCollectionManageActivity.this);
                final List<FaultCollection> loaded = faultCollectionDao.getAllCollections();
                // The addAll is posted to the same handler that receives 1111 next, so it is
                // queued first and refreshView already sees the loaded rows. An empty result
                // leaves the list empty, and refreshView then shows emptyView.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        faultCollections.addAll(loaded);
                    }
                });
                handler.sendEmptyMessage(1111);
            }
        };
        // A new single-thread executor is made on each call, so a reload can run at the same time
        // as a delete or an upload.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(runnable);
    }

    /**
     * Target of message 1111. With no records it hides the list and shows the empty image;
     * otherwise it shows the list and tells the adapter the data changed. It dismisses the loading
     * dialog in both cases, including after deletes and uploads.
     */
    public void refreshView(final Message message) {
        if (faultCollections == null || faultCollections.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        ProgressUtil.dismissLoading();
    }

    @Override
    public boolean onMenuItemClick(final int position, final SwipeMenu menu, final int index) {
        // Index 0 is the only menu item that addDeleteMenuItem adds, so any other index does
        // nothing.
        switch (index) {
            case 0:
                deleteFaultCollection(position);
                break;
            default:
                break;

        }
        return false;
    }

    /**
     * Removes the record at position from disk, from the database and from the list, all on a
     * worker thread. The position is read when the worker runs, against the list as it stands at
     * that moment.
     */
    private void deleteFaultCollection(final int position) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    String filePath = null;
                    // The folder depends on the device type currently selected in GlobalStore, not
                    // on anything stored in the record.
                    String curDeviceType = GlobalStore.getDeviceTypeName();
                    // NetCol types keep files under netcolFaultDataDir and UPS types under
                    // upsFaultDataDir. Each uses a subfolder named by the current project id,
                    // giving <dir>/<projectId>/<fileName>.
                    if (GlobalEnum.DeviceType.NetCol8000C.name().equals(curDeviceType)
                        || GlobalEnum.DeviceType.NetCol5000A_42KW.name().equals(curDeviceType)
                        || GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name()
                        .equals(curDeviceType) || GlobalEnum.DeviceType.NetCol5000A_25KW.name()
                        .equals(curDeviceType) || GlobalEnum.DeviceType.NetCol5000C_3032.name()
                        .equals(curDeviceType) || GlobalEnum.DeviceType.NetCol5000CH110.name()
                        .equals(curDeviceType) || GlobalEnum.DeviceType.NetCol8000_13KW.name()
                        .equals(curDeviceType) || GlobalEnum.DeviceType.NetCol8000C.name()
                        .equals(curDeviceType)) {
                        filePath = GlobalConstant.netcolFaultDataDir + File.separator
                            + GlobalStore.getProjectId();
                    } else if (GlobalEnum.DeviceType.UPS5000.name().equals(curDeviceType)
                        || GlobalEnum.DeviceType.UPS5000A.name().equals(curDeviceType)
                        || GlobalEnum.DeviceType.UPS5000E.name().equals(curDeviceType)) {
                        filePath = GlobalConstant.upsFaultDataDir + File.separator
                            + GlobalStore.getProjectId();
                    }
                    final FaultCollection faultCollection = faultCollections.get(position);
                    // The steps run in order: the file first, then the database row, then the
                    // in-memory row. An exception at any step skips the rest and shows the
                    // delete_failed toast.
                    FileUtils.deleteFile(FaultCollectionManageActivity.this,
                        filePath + File.separator + faultCollection.getFileName());
                    deleteFCData(faultCollection.getFaultCollectId());
                    // The removal goes through handler ahead of 1111, so refreshView sees the
                    // shortened list. Removing by object rather than by index targets the right
                    // row even if the list has shifted.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            faultCollections.remove(faultCollection);
                        }
                    });
                    handler.sendEmptyMessage(1111);
                } catch (Exception e) {
                    ToastUtil.showShortToastCentered(getString(R.string.delete_failed));
                }
            }
        };
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(runnable);
    }

    /**
     * Builds the single delete item. The 80 dp width is converted to pixels with the screen
     * density, for example 80 × 2.0 = 160 px on a density-2 screen.
     */
    private void addDeleteMenuItem(final SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        // set item background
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

    /**
     * Progress counter shared by the simulated upload ticks in uploadFaultCollection; those ticks
     * both read and advance it.
     */
    private int uploadProgress = 0;

    /**
     * execute file upload action
     * @param position
     */
    private void uploadFaultCollection(final int position) {
        // show the loading view slowly while the file is uploading to service.
        final FaultCollection faultCollection = faultCollections.get(position);
        // Marks the row as uploading. uploadToCloud clears this flag on each failure path.
        faultCollection.setUpLoading(true);
        // Queues 90 ticks on handler, each set for 100 ms after this call. Each tick copies
        // uploadProgress into the record, advances the counter only while it is at most 90, and
        // redraws the rows. Starting from 0, the ticks set values 0 through 89 and leave the
        // counter at 90.
        for (int i = 0; i < 90; ++i) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    faultCollection.setProgress(uploadProgress);
                    if (uploadProgress <= 90) {
                        uploadProgress++;
                    }
                    adapter.notifyDataSetChanged();
                }
            }, 100);
        }
        // The row is written back at the same position and redrawn before the upload worker
        // starts.
        faultCollections.set(position, faultCollection);
        handler.sendEmptyMessage(1111);
        uploadToCloud(faultCollection);
    }

    /**
     * Uploads the record's file on a worker thread and records the outcome on the record. The
     * record is saved through the DAO on every path except the size limit, and each path ends by
     * sending 1111.
     */
    private void uploadToCloud(final FaultCollection collection) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // Any exception from here on, including from validateFile or the upload call,
                    // ends in the catch below. That catch shows local_file_non_existent, clears
                    // the uploading flag and saves the record.
                    File uploadFile = CheckFileUtils.validateFile(collection.getFilePath());
                    // The limit is 1024 × 1024 × 15 = 15,728,640 bytes. A file of 15,728,641 bytes
                    // or more is refused without contacting the server and without saving the
                    // record.
                    final long limitSize = 1024L * 1024 * 15;
                    if (uploadFile.length() > limitSize) {
                        collection.setUpLoadCloud(false);
                        collection.setUpLoading(false);
                        handler.sendEmptyMessage(1111);
                        return;
                    }
                    UploadFileInfo info = new UploadFileInfo();

                    info.setFileName(collection.getDevSN());
                    info.setFileRemark(collection.getDevices());
                    info.setFileId("FaultInfoLogs");
                    info.setFile(uploadFile);
                    // The CRC32 of the file, as hex, goes into the request's filePath field.
                    info.setFilePath(CRCUtils.computeCrc32Hex(uploadFile));
                    info.setFileType(collection.getFileName());
                    String deviceId = collection.getProtectId();
                    // An empty getProtectId value stops the upload: the user is asked to register
                    // and the record is saved with uploading cleared.
                    if ("".equals(deviceId)) {
                        ToastUtil.showShortToastCentered(getString(R.string.please_register));
                        collection.setUpLoading(false);
                        faultCollectionDao.saveCollection(collection);
                        handler.sendEmptyMessage(1111);
                        return;
                    }
                    Result result = FileUtils.postUploadFile(info, deviceId,
                        FaultCollectionManageActivity.this);
                    // Code 0 means success. Any other code clears the uploading flag, saves and
                    // redraws, then picks the toast: 11 gives network_unusual, 27 gives
                    // upLoad_file_form_fail, and anything else gives upLoad_fail.
                    if (result.getCode() != 0) {
                        collection.setUpLoading(false);
                        faultCollectionDao.saveCollection(collection);
                        handler.sendEmptyMessage(1111);
                        if (result.getCode() == 11) {
                            ToastUtil.showShortToastCentered(getString(R.string.network_unusual));
                        } else if (result.getCode() == 27) {
                            ToastUtil.showShortToastCentered(getString(R.string.upLoad_file_form_fail));
                        } else {
                            ToastUtil.showShortToastCentered(getString(R.string.upLoad_fail));
                        }
                    } else {
                        // On success the record is marked as uploaded and saved, then written back
                        // at its current index, which indexOf finds.
                        collection.setUpLoadCloud(true);
                        faultCollectionDao.saveCollection(collection);
                        int position = faultCollections.indexOf(collection);
                        faultCollections.set(position, collection);
                        handler.sendEmptyMessage(1111);
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastCentered(getString(R.string.local_file_non_existent));
                    collection.setUpLoading(false);
                    faultCollectionDao.saveCollection(collection);
                    handler.sendEmptyMessage(1111);
                }
            }

        };

        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(runnable);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // The upload button carries the row position as its tag, while the preview button carries
        // the FaultCollection itself.
        switch (v.getId()) {
            case R.id.iv_uploadcloud:
                int position = (int) v.getTag();
                FaultCollection faultCollection = faultCollections.get(position);
                // A record already uploaded gets no dialog. Otherwise the text is
                // report_confirm_upcloud when no server name is set, or
                // report_confirm_safe_upcloud + server name + ", " + report_confirm_safe_warning
                // when one is.
                if (!faultCollection.isUpLoadCloud()) {
                    String text = GlobalStore.getServerName().isEmpty() ? getResources().getString(
                        R.string.report_confirm_upcloud) :
                        getResources().getString(R.string.report_confirm_safe_upcloud)
                            + GlobalStore.getServerName() + ", "
                            + getResources().getString(R.string.report_confirm_safe_warning);
                    CommDialog upLoadcloudDialog = new CommDialog(FaultCollectionManageActivity.this,
                        FaultCollectionManageActivity.this);
                    // The dialog gets this activity as its DialogOnClickListener together with the
                    // row position. onClick(int) below starts the upload for a position.
                    upLoadcloudDialog.showConfirmDialog(text, position);
                }
                break;
            case R.id.iv_preview:
                FaultCollection faultCollection2 = (FaultCollection) v.getTag();
                // Opens AndroidShare for the record's file, passing its file name twice and then
                // its path.
                new AndroidShare(this, faultCollection2
                    .getFileName(), faultCollection2.getFileName(), faultCollection2.getFilePath())
                    .show();
                break;
            case R.id.back_bt:
                // Cleanup runs here and also in onKeyDown, so both ways out of the screen reset
                // device state.
                cleanupOnExit();
                finish();
                break;
        }

    }

    @Override
    public void onClick(final int position) {
        uploadFaultCollection(position);
    }

    private void cleanupOnExit() {
        /**
         * 释放GlobalStore中的deviceId
         */
        GlobalStore.setDeviceId("");
        // After clearing the device id and stopping the service whose intent GlobalStore holds,
        // this branches on the type name. A name containing UPS requests UPS data. A name
        // containing FusionModule, compared without case, logs out the ECC user if one is set. The
        // UPS test comes first, so a name matching both takes the UPS branch.
        String deviceType = GlobalStore.getDeviceTypeName();
        if (GlobalStore.getIntent() != null) {
            stopService(GlobalStore.getIntent());
        }
        if (deviceType.toUpperCase().contains("UPS")) {
            OperationAlarmActivityControl control = new OperationAlarmActivityControl(this);
            control.requestUpsData();
        } else if (deviceType.toUpperCase().contains("FusionModule".toUpperCase())) {
            ECCDataRequest dataRequest = new ECCDataRequest(this);
            ECCUserInfo eccUserInfo = MyApplication.getEccUserInfo();
            if (eccUserInfo != null) {
                dataRequest.logout(eccUserInfo.pullusN());
            }
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the back key triggers cleanup. The key is still passed to BaseActivity, so normal
        // back handling goes on.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            cleanupOnExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void deleteFCData(final int faultCollectId) {
        // Deletes the stored record with this id. deleteFaultCollection calls this after deleting
        // the file.
        faultCollectionDao.deleteById(faultCollectId);
    }
}
