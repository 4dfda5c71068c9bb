/*
 * Lists the exported inventory spreadsheets for the current project and lets the user delete one
 * by swiping, share one, or upload one to the cloud. loadTask runs on a background thread: it
 * scans the project's inventory folder, keeps each file that matches exactly one database record
 * in mList, then sends message 1525. HandlerUtil maps 1525 to the method name refreshView, which
 * rebuilds the adapter. An upload goes through a confirm dialog whose onClick(int) callback calls
 * startUpload; that method animates a progress counter and hands the record to uploadToCloud on
 * another thread. initHandler must run before loadTask is submitted, because the load, delete and
 * upload paths all send 1525 through handler.
 */
package com.huawei.idcservice.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.StockExportDao;
import com.huawei.idcservice.domain.StockExport;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.DialogOnClickListener;
import com.huawei.idcservice.ui.adapter.StockExportAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.AndroidShare;
import com.huawei.idcservice.ui.dialog.CommDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.swipemenulistview.MenuCreatorTool;
import com.huawei.idcservice.ui.view.swipemenulistview.OnMenuItemClickListener;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenu;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuCreator;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuListView;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.SPUtils;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 盘点数据导出Activity
 *
 */
public class StockExportActivity extends BaseActivity implements DialogOnClickListener {
    /**
     * Created again on every refreshView; the progress runnables in startUpload call
     * notifyDataSetChanged on whichever adapter is current at that moment.
     */
    private StockExportAdapter adapter;

    /**
     * Obtained from HandlerUtil so that background threads can post message 1525 and have
     * refreshView run through it.
     */
    private Handler handler;

    private HandlerUtil handlerUtil;

    private SwipeMenuListView mListView;

    /**
     * Shared by the loader thread, the upload threads and the list callbacks; the position tags
     * set by the adapter index into this list.
     */
    private List<StockExport> mList = new ArrayList<StockExport>();

    private StockExportDao dao;

    private int uploadProgress = 0;

    /**
     * Submitted from initEvents; it shows the loading dialog, and the 1525 message it sends at the
     * end reaches refreshView, which dismisses the dialog.
     */
    Runnable loadTask = new Runnable() {

        @Override
        public void run() {
            String loadMSG = getResources().getString(R.string.loading_msg);
            ProgressUtil.showLoading(loadMSG, true, null);
            String appRootDir = GlobalConstant.appRootDir;
            // The folder is "07 inventory collect/<projectId>" under appRootDir, so a current site
            // must already be set in GlobalStore.
            String device = "07 inventory collect" + File.separator + GlobalStore.getSite().getProjectId();

            String stockDirString = appRootDir + File.separator + device;
            File stockDir = null;
            // If validation throws, stockDir stays null, nothing is loaded and the list shows
            // empty.
            try {
                stockDir = CheckFileUtils.validateFile(stockDirString);
            } catch (FileNotFoundException e) {
                stockDir = null;
            }
            SPUtils.initPreferences(StockExportActivity.this);
            SPUtils.getString("uploadedFile", "");
            if (stockDir != null && stockDir.isDirectory()) {
                loadExportFiles(stockDir.listFiles());
            }

            // Sent even when no folder or files were found, so the loading dialog is still
            // dismissed.
            handler.sendEmptyMessage(1525);
        }
    };

    /**
     * 注册handler
     */
    private void initHandler() {
        Map<Integer, String> handlerMethodMap = new HashMap<Integer, String>();
        // One code serves the load, delete and upload paths, so each of them ends in the same full
        // list rebuild.
        handlerMethodMap.put(1525, "refreshView");

        handlerUtil = new HandlerUtil(StockExportActivity.this, handlerMethodMap);
        handler = handlerUtil.getHandler();
    }

    @Override
    protected void initViews() {
        dao = new StockExportDao(StockExportActivity.this);

        TextView title = findViewById(R.id.stock_export_head_layout)
            .findViewById(R.id.title_view);
        title.setText(getResources().getString(R.string.stock_export_title));
        findViewById(R.id.stock_export_head_layout).findViewById(R.id.back_bt)
            .setOnClickListener(this);
        mListView = findViewById(R.id.stock_export_listview);

        // Menu index 0 of these swipe items is treated as delete by the listener set in
        // loadScreenData.
        SwipeMenuCreator mCreator = MenuCreatorTool.getSwipeMenuCreator(StockExportActivity.this);
        mListView.setMenuCreator(mCreator);
    }

    @Override
    protected void loadScreenData() {

        mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0 is handled; any other menu index falls through and returns false.
                switch (index) {

                    case 0:
                        String filePath = mList.get(position).getFilePath();
                        File file = null;
                        try {
                            file = CheckFileUtils.validateFile(filePath);
                        } catch (FileNotFoundException e) {
                            // An invalid path leaves both the record and the row in place; the
                            // list is only redrawn.
                            handler.sendEmptyMessage(1525);
                            return false;
                        }

                        // The database record and the row are removed only if the file was
                        // actually deleted; if delete() returns false the row stays and the
                        // refresh shows it unchanged.
                        if (mList.size() > 0 && file.delete()) {
                            if (dao != null) {
                                dao.deleteById(mList.get(position).getStockExportId());
                            }

                            mList.remove(position);
                        }
                        handler.sendEmptyMessage(1525);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
        case R.id.iv_uploadcloud:
            // The upload icon's tag is the row position, while the preview icon's tag is the
            // StockExport itself.
            int position = (Integer) view.getTag();
            StockExport stockExport = mList.get(position);

            // A file already marked as uploaded gets no dialog.
            if (stockExport.isUpLoadCloud()) {
                return;
            }
            // With an empty server name the plain confirm text is shown; otherwise the text names
            // the server and adds a warning. The position is passed to the dialog and comes back
            // through onClick(int).
            new CommDialog(StockExportActivity.this, this).showConfirm(
                GlobalStore.getServerName().isEmpty()
                    ? getResources().getString(R.string.report_confirm_upcloud)
                    : getResources().getString(R.string.report_confirm_safe_upcloud)
                        + GlobalStore.getServerName() + ", "
                        + getResources().getString(R.string.report_confirm_safe_warning),
                position);

            break;
        case R.id.iv_preview:
            StockExport export = (StockExport) view.getTag();
            new AndroidShare(StockExportActivity.this, export.getFileName(), export.getFileName(),
                export.getFilePath()).show();
            break;
        default:
            break;
        }

    }

    /**
     * Reached through the handler for message 1525. Replaces the adapter with a new one over
     * mList, then dismisses the loading dialog.
     */
    public void refreshView(Message msg) {
        if (mList != null) {
            adapter = new StockExportAdapter(StockExportActivity.this, mList, this);
            mListView.setAdapter(adapter);
        }

        ProgressUtil.dismissLoading();
    }

    private void startUpload(int position) {
        final StockExport stockExport = mList.get(position);

        // Set before the refresh below so that the row is drawn in its uploading state.
        stockExport.setUpLoading(true);

        // All 90 tasks use the same 100 ms delay, so they run almost together rather than one
        // every 100 ms. Each sets progress to the shared counter uploadProgress, then increments it
        // while it is at most 90. Starting from 0, progress ends at 89 and uploadProgress at 90. A
        // later upload in the same activity then shows 90, then 91.
        for (int count = 0; count < 90; count++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stockExport.setProgress(uploadProgress);
                    if (uploadProgress <= 90) {
                        uploadProgress++;
                    }
                    adapter.notifyDataSetChanged();

                }
            }, 100L);
        }

        // The element stored here is the same object, so the refresh only redraws the new
        // uploading flag.
        mList.set(position, stockExport);
        handler.sendEmptyMessage(1525);

        // The upload runs on its own thread while the progress runnables are still pending.
        uploadToCloud(stockExport);

    }

    @Override
    protected void initEvents() {
        initHandler();
        // Each call creates a new single-thread executor for the one load task.
        Executors.newSingleThreadExecutor().submit(loadTask);
    }

    /**
     * 加载文件
     *
     */
    private void loadExportFiles(File[] files) {
        // listFiles returns null when the folder cannot be read, so this also covers that case.
        if (files == null || files.length <= 0) {
            return;
        }

        int length = files.length;

        // Walks the array from its end, so mList holds the files in reverse listFiles order: for
        // [a, b, c] the list becomes c, b, a.
        for (int i = 0; i < length; i++) {
            String fileName = files[length - 1 - i].getName();

            List<StockExport> stockExports = null;
            if (dao != null) {
                stockExports = dao.queryByFileName(fileName);
            }

            // A file with no matching record, or with duplicate records, is not shown.
            if (stockExports != null && stockExports.size() == 1) {
                mList.add(stockExports.get(0));
            }
        }
    }

    /**
     * On a worker thread this validates the file, fills UploadFileInfo and posts it. On return
     * code 0 it marks the record uploaded and appends the file name to the "uploadedFile"
     * preference, joined by "^": "a.xls", then "a.xls^b.xls". In every outcome it clears the
     * uploading flag, saves the record and sends 1525.
     */
    private void uploadToCloud(final StockExport stockExport) {
        Runnable loadRun = new Runnable() {

            @Override
            public void run() {
                try {
                    File file = CheckFileUtils.validateFile(stockExport.getFilePath());

                    UploadFileInfo uploadFileInfo = new UploadFileInfo();
                    // 把数据放入到UploadFileInfo中
                    uploadFileInfo.setFileName("--");
                    uploadFileInfo.setFileRemark("--");
                    uploadFileInfo.setFileId("InventoryExportFile");
                    uploadFileInfo.setFile(file);
                    // The field named filePath carries the CRC32 hex of the file contents, and
                    // fileType carries the file's name.
                    String computeCrc32Hex = CRCUtils.computeCrc32Hex(file);
                    uploadFileInfo.setFilePath(computeCrc32Hex);
                    uploadFileInfo.setFileType(stockExport.getFileName());

                    String ProjectId = stockExport.getProtectId();
                    // An empty project ID skips the post and shows the register prompt instead.
                    if (!"".equals(ProjectId)) {
                        if (FileUtils.postUploadFile(uploadFileInfo, ProjectId,
                                StockExportActivity.this).getReturnCode() == 0) {
                            stockExport.setUpLoadCloud(true);
                            SPUtils.initPreferences(StockExportActivity.this);
                            String uploadedFile = SPUtils.getString("uploadedFile", "");
                            if (StringUtils.isEmpty(uploadedFile)) {
                                SPUtils.putString("uploadedFile", stockExport.getFileName());
                            } else {
                                SPUtils.putString("uploadedFile",
                                    uploadedFile + "^" + stockExport.getFileName());
                            }
                            ToastUtil.showShortToastCentered(
                                getString(R.string.stock_success_to_upload));

                        } else {
                            ToastUtil.showShortToastCentered(
                                getString(R.string.stock_fail_to_upload));
                        }
                    } else {
                        ToastUtil.showShortToastCentered(getString(R.string.please_register));
                    }

                    // Cleared whatever the outcome, then the record is persisted below.
                    stockExport.setUpLoading(false);

                    // Looks the row up by object again because deletions may have shifted
                    // positions since startUpload ran.
                    int index = mList.indexOf(stockExport);
                    mList.set(index, stockExport);
                    dao.saveOrUpdate(stockExport);

                    handler.sendEmptyMessage(1525);
                } catch (Exception e) {
                    stockExport.setUpLoading(false);
                    dao.saveOrUpdate(stockExport);
                    ToastUtil.showShortToastCentered(getString(e instanceof FileNotFoundException
                        ? R.string.local_file_non_existent : R.string.stock_fail_to_upload));
                    handler.sendEmptyMessage(1525);
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(loadRun);

    }

    @Override
    public void onClick(int tag) {
        startUpload(tag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_export_layout;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.main_stock_export;
    }

}
