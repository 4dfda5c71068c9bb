/*
 * Shows the locally stored reports for the server address saved in preferences, narrows them by
 * site, report type and device type, and lets the user open, share, delete or upload each one.
 * Loading, filtering, deleting and uploading each run on their own single-thread executor. Results
 * go back through the HandlerUtil handler: a posted runnable updates the list the adapter shows,
 * then message 1111 calls refreshView to redraw it. allReports holds the loaded set and
 * displayedReports the filtered view. The three filter fields are combined in applyFilter.
 * previewState and task carry state from opening a report in an external viewer to the prompt
 * shown on return.
 */
package com.huawei.idcservice.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.ReportDao;
import com.huawei.idcservice.domain.Report;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.functiontools.ReportUtil;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.intf.DialogOnClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.activity.GuideActivity;
import com.huawei.idcservice.ui.activity.MainFragmentActivity;
import com.huawei.idcservice.ui.adapter.ReportAdapter;
import com.huawei.idcservice.ui.base.BaseFragment;
import com.huawei.idcservice.ui.dialog.AndroidShare;
import com.huawei.idcservice.ui.dialog.CommDialog;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.MyPopupWindow;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.dialog.ProjectPopupWindow;
import com.huawei.idcservice.ui.view.swipemenulistview.MenuCreatorTool;
import com.huawei.idcservice.ui.view.swipemenulistview.OnMenuItemClickListener;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenu;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuListView;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.DownLoadAPK;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also acts as the click listener for the filter headers, every popup filter item and the list
 * rows, as the listener for the upload confirmation dialog, and as the handler for the swipe menu.
 */
public class ReportFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DialogOnClickListener, OnMenuItemClickListener {

    /**
     * Shared landscape scaler, applied to the inflated layout and to each popup's content.
     */
    private MultiScreenTool multiScreenTool = MultiScreenTool.getLandscapeTool();

    private RelativeLayout projectLayout;

    private RelativeLayout reportTypeLayout;

    private RelativeLayout devTypeLayout;

    /**
     * Holds the filter popup currently showing. It is replaced on every show, and its dismiss
     * listener sets it back to null.
     */
    private MyPopupWindow filterPopupWindow = null;

    private RelativeLayout noDataLayout;

    private SwipeMenuListView reportListView;

    /**
     * Reports for the current server address, after rows without a task have been removed. It is
     * replaced on each load, and its source list is not modified by applyFilter.
     */
    private List<Report> allReports = null;

    /**
     * Created once in initListView and handed to the adapter. After that it is only changed in
     * place, with clear, addAll, set and remove, and never reassigned.
     */
    private List<Report> displayedReports;

    private ReportAdapter reportAdapter;

    private ReportDao reportDao = null;

    private ProjectPopupWindow projectPopupWindow = null;

    /**
     * Project name of the chosen site; null means all sites.
     */
    private String siteFilter = null;

    private HandlerUtil handlerUtil;

    private Handler handler;

    /**
     * Progress value shared by the callbacks posted in startUpload. Each callback copies it into
     * the report, then advances it.
     */
    protected int uploadProgress = 0;

    private TextView projectTextView;

    private List<Site> sites;

    /**
     * Set to 2 just before the external viewer starts. onResume uses it to offer the jump to the
     * report's task, then resets it to 0.
     */
    private int previewState = 0;

    private TextView reportTypeTextView;

    private TextView deviceTypeTextView;

    private ImageView reportTypeImageView;

    private ImageView deviceTypeImageView;

    /**
     * Task type name used by applyFilter; null means all types. HEALTHPATROL widens the match to
     * three patrol types.
     */
    private String taskTypeFilter;

    /**
     * DeviceType enum name used by applyFilter; null means all devices.
     */
    private String deviceTypeFilter;

    /**
     * Task of the report last confirmed for opening. showReportDialog makes it the current task.
     */
    public Task task;

    private int lastDevTypeId = -1;

    /**
     * Both ids start at -1, and onResume reloads from the database only while both are still -1.
     * selectReportType overwrites this one on every routed click.
     */
    private int lastReportTypeId = -1;

    /**
     * Message code mapped to downloadapk in initHandler.
     */
    public static final int DOWNLOADAPK = 2222;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_fragment_layout, container, false);
        multiScreenTool.scaleView(view);
        // The handler must exist before any worker posts to it, so it is created before the views
        // and before onResume's load.
        initHandler();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Popups are dismissed here, and the window alpha is restored to 1, so a dimmed window
        // does not outlast the fragment.
        super.onDestroy();
        // dismiss popup window when destroy
        dismissPopups();
    }

    @Override
    public void onClick(View v) {
        // Any id not matched here goes to selectReportType, which passes unknown ids on to
        // selectDevType. That chain is how the popup filter items reach this method.
        int id = v.getId();
        if (id == R.id.project_layout) {
            showProjectPopup();
        } else if (id == R.id.reptype_layout) {
            showReportTypeFilter(reportTypeLayout, R.drawable.report_bg_no_left_border);
        } else if (id == R.id.devtype_layout) {
            showDevTypeFilter(devTypeLayout, R.drawable.report_bg_no_right_border);
        } else if (id == R.id.iv_uploadcloud) {
            // The upload icon's tag holds the row position as an Integer, which is used as an
            // index into displayedReports.
            int position = (int) v.getTag();
            Report report = displayedReports.get(position);
            // Reports already uploaded ignore the tap.
            if (!report.isUpLoadCloud()) {
                CommDialog commDialog = new CommDialog(getActivity(), this);
                // Each of the first three server-name entries is formatted with one configured
                // host, then split at the comma into project name and region. This needs at least
                // three entries, each containing a comma.
                String[] sitesname = getResources().getStringArray(R.array.servername);
                sitesname[0] = String.format(Locale.ENGLISH, sitesname[0], GlobalStore.Domain.getPrimaryHost());
                sitesname[1] = String.format(Locale.ENGLISH, sitesname[1], GlobalStore.Domain.getSecondaryHost());
                sitesname[2] = String.format(Locale.ENGLISH, sitesname[2], GlobalStore.Domain.getTertiaryHost());
                sites = new ArrayList<>();
                for (String sitename : sitesname) {
                    Site site = new Site();
                    site.setProjectName(sitename.split(",")[0]);
                    site.setRegionCN(sitename.split(",")[1]);
                    sites.add(site);
                }
                // The fragment itself is the dialog's listener, and its onClick(int) receives this
                // position and starts the upload.
                commDialog.showConfirmDialog(getResources().getString(R.string.report_confirm_upcloud), position);
            }
        } else if (id == R.id.iv_preview) {
            // The preview icon's tag holds the Report itself, not a position.
            Report report = (Report) v.getTag();
            AndroidShare as = new AndroidShare(getActivity(), report.getFileName(), report.getFileName(), report.getFilePath());
            as.show();
        } else {
            selectReportType(id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // The confirmation dialog can only be closed with its buttons, and the report is opened
        // only on the yes button.
        Dialog localDialog = new ConfirmDialog(getActivity(), getActivity().getString(R.string.ensure_open),
                true, getActivity().getString(R.string.no), getActivity().getString(R.string.yes)) {
            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                // An empty list means no report can be opened, so nothing happens.
                if (displayedReports != null && displayedReports.size() <= 0)
                    return;
                // Kept so that showReportDialog can make this task current after the viewer
                // returns.
                task = displayedReports.get(position).getTask();
                ReadSystemMemory.showLowMemoryToast(GlobalStore.getCurrentActivity());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("OpenMode", "ReadOnly"); // 只读（ReadOnly）  //编辑模式(Edit)
                bundle.putBoolean("SendCloseBroad", true);
                bundle.putBoolean("ClearBuffer", true);
                bundle.putBoolean("ClearTrace", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //临时容许别的应用读取这个容器地Uri
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                // The intent names a fixed external document viewer activity explicitly. If that
                // viewer is not installed, the catch below shows a hint.
                intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
                // 设置intent的data，路径为报表文件路径
                File file = new File(displayedReports.get(position).getFilePath());
                // A report whose file no longer exists is not opened, and the dialog is left as it
                // is.
                if (!file.exists()) {
                    return;
                }
                // MyProvider turns the file into a content Uri, which the read permission flag
                // above lets the viewer open.
                intent.setData(MyProvider.getUri(getContext(), file));
                intent.putExtras(bundle);
                try {
                    // Set before startActivity so that the next onResume sees the return from the
                    // preview.
                    previewState = 2;
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.showLongToastCentered(getResources().getString(R.string.WPS_tips));
                }
                super.okClick();
            }
        };
        localDialog.setCanceledOnTouchOutside(false);
        localDialog.setCancelable(false);
        localDialog.show();
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only the first swipe-menu item is handled, and it deletes the row. Returning false does
        // not hold the swipe menu open.
        if (index == 0) {
            deleteReport(position);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从预览后返回，显示是否转到任务
        boolean shuldGo2Task = ((MainFragmentActivity) GlobalStore.getCurrentActivity()).checkFragment();
        // Only after a preview, and only when the activity agrees, does the user get the offer to
        // go to the task. The state is cleared so the offer appears once.
        if (previewState == 2 && shuldGo2Task) {
            showReportDialog(getString(R.string.report_preview_task));
            previewState = 0;
        }
        // Once any filter item has been clicked, returning to this screen keeps the current list
        // instead of reloading.
        if (lastDevTypeId == -1 && lastReportTypeId == -1) {
            loadReports();
        }
    }

    /**
     * 刷新结果
     */
    @Override
    public void refreshDataAndView() {
        // Re-runs the current filters over the already loaded allReports, without going to the
        // database.
        applyFilter();
    }

    /**
     * 刷新结果
     *
     * @param message message
     */
    public void refreshView(Message message) {
        // Called through message 1111 after a worker has posted its list update. The empty state
        // and the list swap visibility depending on whether any report remains.
        if (displayedReports != null && !displayedReports.isEmpty()) {
            noDataLayout.setVisibility(View.GONE);
            reportListView.setVisibility(View.VISIBLE);

            reportAdapter.notifyDataSetChanged();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            reportListView.setVisibility(View.GONE);
        }
        // Closes the loading indicator opened by loadReports or showDownLoad.
        ProgressUtil.dismissLoading();
    }

    /**
     * 提示用户是否下载wps
     *
     * @param str str
     */
    public void showDownLoad(String str) {
        // The dialog offers to install a locally stored viewer package, or to download it if no
        // copy exists yet.
        Dialog localDialog = new ConfirmCommDialog(getActivity(), str, true) {
            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                super.okClick();
                // Cleared so the next onResume does not offer the task jump.
                previewState = 0;
                // 判断本地是否存在，如果存在就安装，不存在就下载
                String apkPath = GlobalConstant.appRootDir + "/wps.apk";
                File file = null;
                try {
                    // validateFile throws FileNotFoundException, which makes okClick return
                    // without doing anything else.
                    file = CheckFileUtils.validateFile(apkPath);
                } catch (FileNotFoundException ex) {
                    return;
                }
                if (file.exists()) {
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //临时容许别的应用读取这个容器地Uri
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // The package archive MIME type hands the file to the system installer.
                    intent.setDataAndType(MyProvider.getUri(getActivity(), file), "application/vnd.android.package-archive");
                    getActivity().startActivity(intent);
                } else {
                    // The loading indicator stays up until the download posts DOWNLOADAPK, which
                    // runs downloadapk and dismisses it.
                    ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                    // 下载wps
                    new DownLoadAPK(getActivity(), handler);
                }
            }
        };
        localDialog.setCanceledOnTouchOutside(false);
        localDialog.setCancelable(false);
        localDialog.show();
    }

    /**
     * 提示是否转到任务
     *
     * @param str str
     */
    public void showReportDialog(String str) {
        Dialog localDialog = new ConfirmCommDialog(getActivity(), str, true) {

            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                super.okClick();
                // The task saved in onItemClick becomes current and the app goes to the guide
                // screen. The pause flag is cleared first.
                GlobalStore.setCurrentTask(ReportFragment.this.task);
                GlobalStore.setPaused(false);
                Intent intent = new Intent(ReportFragment.this.getActivity(), GuideActivity.class);
                startActivity(intent);
            }
        };
        localDialog.setCanceledOnTouchOutside(false);
        localDialog.setCancelable(false);
        localDialog.show();
    }

    /**
     * Looks up the header, filter and empty-state views and wires the three filter headers to
     * onClick. The title is set from resources and the back control is hidden.
     */
    private void initViews(View view) {
        // title
        View titleView = view.findViewById(R.id.head_layout);
        TextView titleName = (TextView) titleView.findViewById(R.id.title_view);
        titleName.setText(getResources().getString(R.string.report_title));
        // back
        View backLayout = titleView.findViewById(R.id.back_layout);
        backLayout.setVisibility(View.GONE);
        // project type layout
        projectLayout = (RelativeLayout) view.findViewById(R.id.project_layout);
        // report type layout
        reportTypeLayout = (RelativeLayout) view.findViewById(R.id.reptype_layout);
        // dev type layout
        devTypeLayout = (RelativeLayout) view.findViewById(R.id.devtype_layout);

        // no data
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        // init list
        initListView(view);

        projectLayout.setOnClickListener(this);
        reportTypeLayout.setOnClickListener(this);

        devTypeLayout.setOnClickListener(this);

        reportTypeTextView = (TextView) view.findViewById(R.id.tv_report);

        deviceTypeTextView = (TextView) view.findViewById(R.id.tv_report2);

        reportTypeImageView = (ImageView) view.findViewById(R.id.iv_report);

        deviceTypeImageView = (ImageView) view.findViewById(R.id.iv_report2);

        projectTextView = (TextView) view.findViewById(R.id.tv_projects);

    }

    /**
     * dismiss popup windows and restore window alpha
     */
    private void dismissPopups() {
        // The alpha is restored first, so the window is undimmed even when no popup is open.
        setWindowAlpha(1f);
        if (filterPopupWindow != null) {
            filterPopupWindow.dismiss();
        }

        if (projectPopupWindow != null) {
            projectPopupWindow.dismissPopup();
        }
    }

    /**
     * dismiss present popup window and refresh
     */
    private void dismissAndRefresh() {
        // Closes the filter popup, if one is showing, and filters again with the updated fields.
        if (filterPopupWindow != null) {
            filterPopupWindow.dismiss();
        }

        applyFilter();
    }

    /**
     * apply filter on reports
     */
    private void applyFilter() {
        // Filtering runs off the main thread; the list the adapter shows takes the result on the
        // handler's thread, just before message 1111 sends it to refreshView. A null filter means
        // no restriction, and with all three null every loaded report is shown.
        Runnable runnable = () -> {
            // Each call builds a fresh result list and never changes allReports.
            List<Report> filtered = new ArrayList<>();
            if (siteFilter == null && taskTypeFilter == null && deviceTypeFilter == null) {
                filtered.addAll(allReports);
            } else {
                // The health report type covers three patrol types, queried in turn and joined in
                // order. For example, with site A chosen the result is A's health, then quality,
                // then maintenance patrol reports.
                if (taskTypeFilter != null && taskTypeFilter.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.toString())) {
                    filtered.addAll(ReportUtil.filterReports(allReports, siteFilter, GlobalEnum.TaskTypeEnum.HEALTHPATROL.toString(), deviceTypeFilter));
                    filtered.addAll(ReportUtil.filterReports(allReports, siteFilter, GlobalEnum.TaskTypeEnum.QUALITYPATROL.toString(), deviceTypeFilter));
                    filtered.addAll(ReportUtil.filterReports(allReports, siteFilter, GlobalEnum.TaskTypeEnum.MAINTAINPATROL.toString(), deviceTypeFilter));
                } else {
                    filtered.addAll(ReportUtil.filterReports(allReports, siteFilter, taskTypeFilter, deviceTypeFilter));
                }
            }
            handler.post(() -> {
                displayedReports.clear();
                displayedReports.addAll(filtered);
            });
            handler.sendEmptyMessage(1111);
        };

        // Each call gets its own executor, so filters started back to back run in parallel on
        // separate threads.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnable);
    }

    /**
     * load all reports from record
     */
    private void loadReports() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The indicator is cancelable through HandlerUtil's listener, and refreshView
                // closes it.
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                final List<Report> loaded = new ArrayList<>();
                // The DAO is created on first use and then reused by the upload and delete paths.
                if (reportDao == null) {
                    reportDao = new ReportDao(getActivity());
                }

                List<Report> reports = reportDao.listAll();
                // Reports stored without a service name take the current server address from
                // preferences and are saved, so the query below includes them.
                if (reports.size() > 0) {
                    for (int i = 0; i < reports.size(); i++) {
                        if (TextUtils.isEmpty(reports.get(i).getServiceName())) {
                            Report tmpReport = reports.get(i);
                            tmpReport.setServiceName(SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
                            reportDao.saveOrUpdate(tmpReport);
                        }
                    }
                }

                // Only reports of the current server address are kept, and this list replaces
                // allReports.
                allReports = reportDao.listByServiceName(SharedPreferencesUtil.getInstance()
                        .getString("sdtrpServeraddress", ""));

                if (allReports != null && allReports.size() > 0) {
                    for (int i = 0; i < allReports.size(); i++) {
                        Report report = allReports.get(i);
                        // Reports without a task are removed from both the list and the database.
                        // For example, in [a(no task), b], a is removed at i=0, b moves to index
                        // 0, and i-- lets the next pass check it.
                        if (report.getTask() == null) {
                            allReports.remove(i);
                            reportDao.deleteById(report.getReportId());
                            // the next report has moved to this index
                            i--;
                        }
                    }
                    // A separate copy is handed to the handler thread, so the update there does
                    // not share allReports.
                    loaded.addAll(allReports);
                }
                // The list the adapter shows takes the reports on the handler's thread. Message
                // 1111 then redraws it through refreshView, which also dismisses the loading
                // indicator shown at the start of this runnable.
                handler.post(() -> {
                    displayedReports.clear();
                    displayedReports.addAll(loaded);
                });
                handler.sendEmptyMessage(1111);
            }
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnable);
    }

    /**
     * Converts dp to pixels, with +0.5 rounding positive values to the nearest pixel. For example,
     * 9dp at density 1.5 gives 13.5 + 0.5 = 14.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Runs for the DOWNLOADAPK message and only closes the loading indicator.
     */
    public void downloadapk(Message msg) {
        ProgressUtil.dismissLoading();
    }

    private void initHandler() {
        // Maps each message code to the name of the public method that handles it. refreshView and
        // downloadapk both take a Message, so renaming either means updating this map.
        Map<Integer, String> handlerAndFuncMap = new HashMap<>();
        handlerAndFuncMap.put(1111, "refreshView");
        handlerAndFuncMap.put(DOWNLOADAPK, "downloadapk");
        handlerUtil = new HandlerUtil(this, handlerAndFuncMap);
        handler = handlerUtil.getHandler();
    }

    /**
     * show project popup window
     */
    private void showProjectPopup() {

        // The project popup and its listeners are created once and reused on every later tap.
        if (projectPopupWindow == null) {
            // init project popup
            projectPopupWindow = new ProjectPopupWindow(getActivity());

            projectPopupWindow.setAllClickListener(new PopuWindowSiteAllAndItemClickListener() {
                @Override
                public void allClick() {
                    // Choosing all sites clears the site filter and shows the all-sites label.
                    siteFilter = null;
                    projectTextView.setText(getString(R.string.task_all_sites));
                    applyFilter();
                }

                @Override
                public void onItemClick(Site site) {
                    // A site is matched by its project name, which is also shown as the header
                    // text.
                    siteFilter = site.getProjectName();
                    projectTextView.setText(siteFilter);
                    applyFilter();
                }
            });
        }

        projectPopupWindow.showPopup(projectLayout, true);
    }

    /**
     * start upload
     *
     * @param position index
     */
    private void startUpload(int position) {
        // Marks the report as uploading, plays a progress animation on the handler, then starts
        // the network upload on a worker thread.
        final Report curReport = displayedReports.get(position);
        curReport.setUpLoading(true);
        // All 90 callbacks share the same 100 ms delay, so they run in one burst. Starting from 0,
        // they set the report's progress to 0 through 89 and leave uploadProgress at 90.
        for (int i = 0; i < 90; i++) {
            handler.postDelayed(() -> {
                curReport.setProgress(uploadProgress);
                if (uploadProgress <= 90)
                    uploadProgress += 1;
                reportAdapter.notifyDataSetChanged();
            }, 100);
        }

        // The same object is set back in place, and message 1111 redraws it in its uploading
        // state.
        displayedReports.set(position, curReport);
        handler.sendEmptyMessage(1111);

        uploadReport(curReport);
    }

    /**
     * init list view
     *
     * @param view view
     */
    private void initListView(View view) {
        reportListView = (SwipeMenuListView) view.findViewById(R.id.lv_report);

        // The adapter was built with this exact list, so later code changes its contents and never
        // replaces the reference.
        displayedReports = new ArrayList<>();

        reportAdapter = new ReportAdapter(getActivity(), displayedReports,this);

        reportListView.setAdapter(reportAdapter);

        // create menu
        reportListView.setMenuCreator(MenuCreatorTool.getSwipeMenuCreator(getActivity()));
        // apply menu
        reportListView.setOnMenuItemClickListener(this);
        // A tap on a row opens the confirmation in onItemClick.
        reportListView.setOnItemClickListener(this);
    }

    /**
     * delete report
     *
     * @param position index
     */
    private void deleteReport(final int position) {
        // The position is looked up when the worker runs, not when the swipe happened.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Report report = displayedReports.get(position);

                String filePath = report.getFilePath();

                // delete file
                FileUtils.deleteFile(ReportFragment.this.getActivity(), filePath);

                // delete from database
                ReportUtil.deleteReport(getActivity(), report.getReportId());

                // remove from lists; the one the adapter shows on the handler's thread
                allReports.remove(report);
                // The list the adapter shows is changed on the handler thread and before message
                // 1111, so refreshView redraws the state without this report.
                handler.post(() -> displayedReports.remove(report));

                handler.sendEmptyMessage(1111);
            }
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnable);
    }

    /**
     * select dev type
     *
     * @param id view id
     */
    private void selectDevType(int id) {
        // Each branch sets the header label and icon and stores the DeviceType enum name as the
        // filter. It then closes the popup and filters again.
        if (id == R.id.devtype_all_layout) {
            deviceTypeTextView.setText(getString(R.string.task_all));
            deviceTypeImageView.setBackgroundResource(R.drawable.report_type_bt_img);
            // Null removes the device restriction in applyFilter.
            deviceTypeFilter = null;
            dismissAndRefresh();
        } else if (id == R.id.task_fm1000a_layout) {
            deviceTypeTextView.setText(getString(R.string.task_ids1000_a));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_01);
            deviceTypeFilter = GlobalEnum.DeviceType.FusionModule1000A.name();
            dismissAndRefresh();

        } else if (id == R.id.task_fm1000b_layout) {
            deviceTypeTextView.setText(getString(R.string.task_ids1000_b));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_01);
            deviceTypeFilter = GlobalEnum.DeviceType.FusionModule1000B.name();
            dismissAndRefresh();

        } else if (id == R.id.task_fm2000_layout) {
            deviceTypeTextView.setText(getString(R.string.task_ids2000));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_02);
            deviceTypeFilter = GlobalEnum.DeviceType.FusionModule2000.name();
            dismissAndRefresh();

        } else if (id == R.id.task_netcol_5000a_layout) {
            deviceTypeTextView.setText(getString(R.string.task_netcol5000_a));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol5000A.name();
            dismissAndRefresh();

        } else if (id == R.id.task_netcol_5000c_layout) {
            deviceTypeTextView.setText(getString(R.string.task_netcol5000_c));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol5000C.name();
            dismissAndRefresh();

        } else if (id == R.id.task_netcol_5000c_65kw80kw_layout) {
            deviceTypeTextView.setText(getString(R.string.task_netcol5000c_65kW80kW));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name();
            dismissAndRefresh();

        } else if (id == R.id.task_netcol_8000a_layout) {
            deviceTypeTextView.setText(getString(R.string.task_netcol8000_a));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol8000A.name();
            dismissAndRefresh();

        } else if (id == R.id.task_netcol_8000c_layout) {
            deviceTypeTextView.setText(getString(R.string.task_netcol8000_c));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol8000C.name();
            dismissAndRefresh();

        } else if (id == R.id.task_netcol_8000e_ahu_layout) {
            deviceTypeTextView.setText(getString(R.string.task_netcol8000_e_ahu));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_04);
            deviceTypeFilter = GlobalEnum.DeviceType.NetCol8000E_AHU.name();
            dismissAndRefresh();

        } else if (id == R.id.task_ups_layout) {
            deviceTypeTextView.setText(getString(R.string.task_ups));
            deviceTypeImageView.setBackgroundResource(R.drawable.icon_equipment_03);
            deviceTypeFilter = GlobalEnum.DeviceType.UPS5000.name();
            dismissAndRefresh();
        }
        // The id is stored even when no branch matched, which also stops onResume from reloading.
        lastDevTypeId = id;
    }

    /**
     * select report type
     *
     * @param id view id
     */
    private void selectReportType(int id) {
        // Matches the report-type popup ids. Any other id goes to selectDevType.
        if (id == R.id.reptype_all_layout) {
            reportTypeTextView.setText(getString(R.string.task_all));
            reportTypeImageView.setBackgroundResource(R.drawable.report_type_bt_img);
            taskTypeFilter = null;
            dismissAndRefresh();
        } else if (id == R.id.survey_icon_layout) {
            reportTypeTextView.setText(getString(R.string.report_survey));
            reportTypeImageView.setBackgroundResource(R.drawable.task_surver);
            // Task types are compared as the enum's toString value, which applyFilter passes on to
            // ReportUtil.
            taskTypeFilter = GlobalEnum.TaskTypeEnum.SURVEY.toString();
            dismissAndRefresh();

        } else if (id == R.id.testacceptance_icon_layout) {
            reportTypeTextView.setText(getString(R.string.report_testacceptance));
            reportTypeImageView.setBackgroundResource(R.drawable.task_acceptance);
            taskTypeFilter = GlobalEnum.TaskTypeEnum.ACCEPTANCE.toString();
            dismissAndRefresh();
        } else if (id == R.id.health_layout) {
            reportTypeTextView.setText(getString(R.string.report_health));
            reportTypeImageView.setBackgroundResource(R.drawable.task_health);
            // applyFilter widens this choice to health, quality and maintenance patrol reports.
            taskTypeFilter = GlobalEnum.TaskTypeEnum.HEALTHPATROL.toString();
            dismissAndRefresh();
        } else {
            selectDevType(id);
        }
        // Stored for every id routed here, including device-type ids, so any filter choice stops
        // onResume from reloading.
        lastReportTypeId = id;
    }

    /**
     * confirm upload of the report at position
     *
     * @param position index
     */
    @Override
    public void onClick(int position) {
        // Called by the upload confirmation dialog with the position given to showConfirmDialog.
        startUpload(position);
    }

    /**
     * The caller passes the anchor header and a background drawable. Each item's click comes back
     * through onClick to selectReportType.
     */
    private void showReportTypeFilter(RelativeLayout owner, int res) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.report_type_filter_layout, null);

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);

        mainLayout.setBackgroundResource(res);

        multiScreenTool.scaleView(mainLayout);

        // set item click listeners
        view.findViewById(R.id.reptype_all_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.survey_icon_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.testacceptance_icon_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.health_layout).setOnClickListener(ReportFragment.this);

        showFilterPopup(owner, view);
    }

    /**
     * Builds the upload request from the report and its task and posts it off the main thread. The
     * report's flags are saved after every outcome.
     */
    private void uploadReport(final Report report) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing file throws here, and the catch below shows the local-file-missing
                    // message. Any other exception in the block goes to the same place.
                    File file = CheckFileUtils.validateFile(report.getFilePath());
                    UploadFileInfo uploadFileInfo = new UploadFileInfo();
                    // The device serial number is the default file name, and survey reports
                    // replace it with "--".
                    uploadFileInfo.setFileName(report.getTask().getDevSN());
                    // The task type decides the file id. Any type other than survey or acceptance
                    // is sent as a health patrol report.
                    if (GlobalEnum.TaskTypeEnum.SURVEY.toString().equals(report.getTask().pullType())) {
                        uploadFileInfo.setFileId("SurveyReport");
                        uploadFileInfo.setFileName("--");
                    } else if (GlobalEnum.TaskTypeEnum.ACCEPTANCE.toString().equals(report.getTask().pullType())) {
                        uploadFileInfo.setFileId("AcceptanceTestReport");
                    } else {
                        uploadFileInfo.setFileId("HealthPatrolReport");
                    }
                    uploadFileInfo.setFileRemark(report.getTask().getDevices());
                    uploadFileInfo.setFile(file);
                    // The CRC32 hex of the file content goes in the file-path field, and the
                    // report file name goes in the file-type field.
                    uploadFileInfo.setFilePath(CRCUtils.computeCrc32Hex(file));
                    uploadFileInfo.setFileType(report.getFileName());
                    String protectId = report.pullProtectId();
                    // Without a protect id, the upload stops before any request is sent. The
                    // uploading flag is cleared and saved, and the list is redrawn.
                    if ("".equals(protectId)) {
                        ToastUtil.showShortToastCentered(getString(R.string.please_register));
                        report.setUpLoading(false);
                        reportDao.saveOrUpdate(report);
                        handler.sendEmptyMessage(1111);
                        return;
                    }

                    Result result = FileUtils.postUploadFile(uploadFileInfo, protectId, getActivity());
                    // For any nonzero code, the uploading state is cleared and saved, and a
                    // message is chosen by code: 11 gives the network message, 27 the file-format
                    // message, and anything else the general failure message.
                    if (result.getCode() != 0) {
                        Log.debug("", result.toString());
                        report.setUpLoading(false);
                        reportDao.saveOrUpdate(report);
                        handler.sendEmptyMessage(1111);
                        if (result.getCode() == 11) {
                            ToastUtil.showShortToastCentered(getString(R.string.network_unusual));
                        } else if (result.getCode() == 27) {
                            ToastUtil.showShortToastCentered(getString(R.string.upLoad_file_form_fail));
                        } else {
                            ToastUtil.showShortToastCentered(getString(R.string.upLoad_fail));
                        }
                    } else {
                        // On success, the report is marked uploaded and saved, then set back at
                        // its own index in both lists before the redraw.
                        report.setUpLoadCloud(true);
                        reportDao.saveOrUpdate(report);
                        int one = displayedReports.indexOf(report);
                        int two = allReports.indexOf(report);
                        displayedReports.set(one, report);
                        allReports.set(two, report);
                        handler.sendEmptyMessage(1111);
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastCentered(getString(R.string.local_file_non_existent));
                    report.setUpLoading(false);
                    reportDao.saveOrUpdate(report);
                    handler.sendEmptyMessage(1111);
                }
            }
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnable);
    }

    /**
     * Same as showReportTypeFilter, but with the device-type layout. Its item clicks reach
     * selectDevType through onClick and selectReportType.
     */
    private void showDevTypeFilter(RelativeLayout owner, int res) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.report_devtype_filter_layout, null);

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);

        mainLayout.setBackgroundResource(res);

        multiScreenTool.scaleView(mainLayout);

        // set item click listeners
        view.findViewById(R.id.devtype_all_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_fm1000a_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_fm1000b_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_fm2000_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_netcol_5000a_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_netcol_5000c_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_netcol_5000c_65kw80kw_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_netcol_8000a_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_netcol_8000c_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_netcol_8000e_ahu_layout).setOnClickListener(ReportFragment.this);
        view.findViewById(R.id.task_ups_layout).setOnClickListener(ReportFragment.this);



        showFilterPopup(owner, view);
    }

    /**
     * show popup window of filter
     *
     * @param titleLayout owner layout
     * @param view        window view
     */
    private void showFilterPopup(RelativeLayout titleLayout, View view) {

        // A new popup is created on each show. It is made touchable, outside-touchable and
        // focusable, with a background, so taps outside it reach it.
        filterPopupWindow = new MyPopupWindow(getActivity());
        filterPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        filterPopupWindow.setTouchable(true);
        filterPopupWindow.setOutsideTouchable(true);
        filterPopupWindow.setFocusable(true);

        filterPopupWindow.setContentView(view);

        // The activity window is dimmed while the popup shows, and the dismiss listener undims it.
        setWindowAlpha(0.9f);

        // Only height gets WRAP_CONTENT. The width is set from the anchor below, for example 70%
        // of a 400 px report-type header gives 280 px, and 115% of a 400 px device-type header
        // gives 460 px.
        int width, height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (titleLayout == reportTypeLayout) {
            width = (int) (titleLayout.getWidth() * 0.7);
        } else if (titleLayout == devTypeLayout) {
            width = (int) (titleLayout.getWidth() * 1.15);
        } else {
            width = titleLayout.getWidth();
        }

        filterPopupWindow.setWidth(width);
        filterPopupWindow.setHeight(height);
        filterPopupWindow.showAsDropDown(titleLayout, 0, 0);

        // The content is scaled again after it is shown, and update() applies the new size.
        multiScreenTool.scaleView(view.findViewById(R.id.main_layout));

        filterPopupWindow.update();

        // when dissmiss clear
        filterPopupWindow.setOnDismissListener(() -> {
            setWindowAlpha(1f);
            if (filterPopupWindow != null) {
                filterPopupWindow = null;
            }
        });
    }

    /**
     * Sets the alpha on the hosting activity's window attributes: 1f is fully opaque, and 0.9f
     * gives the dim used behind filter popups.
     */
    private void setWindowAlpha(float alpha) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
