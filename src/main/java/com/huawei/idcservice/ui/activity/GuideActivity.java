/*
 * Shows the guided step list for the current task held in GlobalStore, with a header, a progress
 * bar and a step view, and exports that task as an xls report. initViews finds the views and
 * builds the message handler; initEvents then reads the task, setTitleView picks the title and DAO
 * for its type, and a worker thread loads the full task before message 1111 builds the step view
 * on the handler. Tapping a step pushes it into GlobalStore and opens the activity for the task
 * type, and coming back refreshes the progress and that step's colour. Report export runs on a
 * worker thread, and if a record with the same file name already exists, message 2222 asks before
 * overwriting it. Leaving the screen clears the device id, stops a stored service and, for some
 * device strings, sends a data request or a logout.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.AcceptanceTaskDao;
import com.huawei.idcservice.dao.BaseDao;
import com.huawei.idcservice.dao.HealthPatrolTaskDao;
import com.huawei.idcservice.dao.MaintainPatrolTaskDao;
import com.huawei.idcservice.dao.QualityPatrolTaskDao;
import com.huawei.idcservice.dao.ReportDao;
import com.huawei.idcservice.dao.StartUpPatrolTaskDao;
import com.huawei.idcservice.dao.SurveyTaskDao;
import com.huawei.idcservice.domain.AcceptanceTask;
import com.huawei.idcservice.domain.CustomGuideViewParams;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.MaintainPatrolTask;
import com.huawei.idcservice.domain.QualityPatrolTask;
import com.huawei.idcservice.domain.Report;
import com.huawei.idcservice.domain.StartUpPatrolTask;
import com.huawei.idcservice.domain.Step;
import com.huawei.idcservice.domain.SurveyTask;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.domain.ecc800.ECCUserInfo;
import com.huawei.idcservice.functiontools.XlsOperateUtil;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.intf.GuideActivityClickListener;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.service.ObtainLocationService;
import com.huawei.idcservice.ui.activity.check.StartUpDebugGuideActivity;
import com.huawei.idcservice.ui.activityControl.GuideActivityControl;
import com.huawei.idcservice.ui.activityControl.OperationAlarmActivityControl;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.CustomProgressBar;
import com.huawei.idcservice.ui.view.MyGuideView;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.gps.LocationManagerUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GuideActivity extends BaseActivity {

    /**
     * Built from guideViewParams in initMyGuideView and refreshed on every resume after the first.
     */
    private MyGuideView guideView;

    // 表头显示
    private TextView siteNameView, deviceNameView, titleView;

    // 进度条
    private CustomProgressBar progressBar;

    /**
     * taskType holds the enum name of the task type, for example
     * GlobalEnum.TaskTypeEnum.SURVEY.name(); every branch in this class compares against these
     * names, so a type matching none of them leaves the title empty, the DAO null and no step
     * activity to open.
     */
    private String siteName, devices, taskType;

    /**
     * Position of the step last tapped, kept so onResume can recolour that step once its activity
     * returns.
     */
    private int selectedIndex = 0;

    /**
     * Posts 1111 and 2222 from worker threads, so the view work and the dialog run on the
     * handler's thread instead of in the runnables.
     */
    private Handler handler;

    private HandlerUtil handlerUtil;

    /**
     * guideTask is the task taken from GlobalStore, used for the header and for report names and
     * records; loadedTask is the task read back through taskDao, and both the step view and the
     * exports work from it.
     */
    private Task guideTask, loadedTask;

    private CustomGuideViewParams guideViewParams;

    private GuideActivityControl guideControl;

    /**
     * Chosen by setTitleView from the task type; it must be set before resolveTask is called,
     * which is why initContent runs setTitleView first.
     */
    private BaseDao taskDao;

    /**
     * firstResume skips the refresh on the first onResume, when the task may still be loading;
     * refreshFlag becomes true after a refresh from the popup window and is passed into the guide
     * view parameters.
     */
    private boolean firstResume = true, refreshFlag = false;

    /**
     * Set by the export methods and read by saveReportRecord; a null value means the export
     * failed, so no record is written.
     */
    private File reportFile;

    /**
     * Existing record found under the same file name in makeReportClick; saveReportRecord(false)
     * updates it after the user agrees to overwrite.
     */
    private Report report;

    private ReportDao reportDao;

    /**
     * Report name without the extension; ".xls" is added both when looking up records and when
     * creating one.
     */
    private String reportName;

    private LocationManagerUtil locationManager;

    @Override
    protected int getLayoutId() {
        return R.layout.guide_activity;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.guide_all_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void applyStatusBarColor() {
        super.applyStatusBarColor();
    }

    /**
     * Relies on initViews having run first, because it writes into the header views found there.
     * With no current task in GlobalStore it stops before loading anything, so the step view stays
     * unbuilt.
     */
    @Override
    protected void initEvents() {
        guideControl = new GuideActivityControl(this);

        guideTask = GlobalStore.getCurrentTask();

        if (guideTask == null) {
            return;
        }

        taskType = guideTask.pullType();
        siteName = guideTask.pullSiteName();

        devices = guideTask.getDevices();
        // Stores the device string globally so that other screens can read it.
        GlobalStore.setDeviceTypeName(devices);
        siteNameView.setText(siteName);
        deviceNameView.setText(devices);

        initContent();
    }

    @Override
    protected void loadScreenData() {
        findViewById(R.id.back_bt).setOnClickListener(this);

        // Wires the three callbacks of the step view: opening a step, building a report and
        // refreshing from the popup window.
        guideView.setMyOnItemClickListener(new GuideActivityClickListener() {

            @Override
            public void onItemClick(int position) {
                // Stored before opening the step so the returning onResume knows which step to
                // recolour.
                selectedIndex = position;
                openStepActivity(position);
            }

            // Builds the report on a new single-thread executor, so the DAO lookup and the file
            // writing stay off the caller's thread.
            @Override
            public void makeReportClick() {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // The loading dialog stays up through an export; on the "already exists"
                        // path it is left open and overwriteReportFile dismisses it.
                        ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, null);
                        ReadSystemMemory.showLowMemoryToast(GuideActivity.this);
                        // Created here and reused by saveReportRecord, including the overwrite
                        // path, which can only be reached after this runnable has run.
                        reportDao = new ReportDao(GuideActivity.this);
                        if (taskType.equals(GlobalEnum.TaskTypeEnum.SURVEY.name())) {// 勘测任务
                            // Name is task name + devices + type label + suffix string; for a task
                            // "T1" with devices "UPS" the lookup name is "T1UPS", then the label
                            // and suffix strings, then ".xls".
                            reportName = guideTask.getTaskName() + guideTask.getDevices()
                                    + getResourceString(R.string.task_survey) + getResourceString(R.string.xls_report_suffix);
                            List<Report> list = reportDao.listByFileName(reportName + ".xls");
                            // A match hands the first record to the handler through message 2222
                            // and returns at once, so neither an export nor a save happens until
                            // the user confirms.
                            if (!list.isEmpty()) {
                                report = list.get(0);
                                handler.sendEmptyMessage(2222);
                                return;
                            } else {
                                reportFile = exportSurveyReport();
                            }

                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())) {// 健康巡检
                            reportName = guideTask.getTaskName() + guideTask.getDevices()
                                    + getResourceString(R.string.me_features_health_inspection) + getResourceString(R.string.xls_report_suffix);
                            List<Report> list = reportDao.listByFileName(reportName + ".xls");
                            if (!list.isEmpty()) {
                                report = list.get(0);
                                handler.sendEmptyMessage(2222);
                                return;
                            } else {
                                reportFile = exportHealthPatrolReport();
                            }

                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name())) {// 质量巡检
                            reportName = guideTask.getTaskName() + guideTask.getDevices()
                                    + getResourceString(R.string.me_features_quality_inspection) + getResourceString(R.string.xls_report_suffix);
                            List<Report> list = reportDao.listByFileName(reportName + ".xls");
                            if (!list.isEmpty()) {
                                report = list.get(0);
                                handler.sendEmptyMessage(2222);
                                return;
                            } else {
                                reportFile = exportQualityPatrolReport();
                            }

                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name())) {// 维护保养
                            reportName = guideTask.getTaskName() + guideTask.getDevices()
                                    + getResourceString(R.string.me_features_maintain_inspection) + getResourceString(R.string.xls_report_suffix);
                            List<Report> list = reportDao.listByFileName(reportName + ".xls");
                            if (!list.isEmpty()) {
                                report = list.get(0);
                                handler.sendEmptyMessage(2222);
                                return;
                            } else {
                                reportFile = exportMaintainPatrolReport();
                            }

                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name())) {// 验收
                            reportName = guideTask.getTaskName() + guideTask.getDevices()
                                    + getResourceString(R.string.me_features_acceptance_report) + getResourceString(R.string.xls_report_suffix);
                            List<Report> list = reportDao.listByFileName(reportName + ".xls");
                            if (!list.isEmpty()) {
                                report = list.get(0);
                                handler.sendEmptyMessage(2222);
                                return;
                            } else {
                                reportFile = exportAcceptanceReport();
                            }

                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name())) {// 上电调试
                            // Uses the same label string as the acceptance branch above, so names
                            // built for these two types differ only in task name and devices.
                            reportName = guideTask.getTaskName() + guideTask.getDevices()
                                    + getResourceString(R.string.me_features_acceptance_report) + getResourceString(R.string.xls_report_suffix);
                            List<Report> list = reportDao.listByFileName(reportName + ".xls");
                            if (!list.isEmpty()) {
                                report = list.get(0);
                                handler.sendEmptyMessage(2222);
                                return;
                            } else {
                                reportFile = exportStartUpPatrolReport();
                            }

                        }
                        // true creates a new record; if the export returned null, saveReportRecord
                        // returns without writing anything.
                        saveReportRecord(true);
                        ProgressUtil.dismissLoading();
                    }
                };
                Executors.newSingleThreadExecutor().submit(runnable);
            }

            // Runs resolveTask directly on the thread that delivers this callback, then posts 1111
            // so the view is rebuilt with refreshFlag now true.
            @Override
            public void clickPopuwindowRefreshView() {
                refreshFlag = true;
                loadedTask = guideControl.resolveTask(taskDao, taskType);
                handler.sendEmptyMessage(1111);
            }
        });
    }

    /** 生成勘测任务报告 */
    private File exportSurveyReport() {
        // Casts loadedTask to the type this export needs, so loadedTask must have been loaded for
        // a survey task. A null template path shows a toast, closes the loading dialog and returns
        // null, and the caller then skips the record.
        ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, null);
        SurveyTask surveyTask = (SurveyTask) loadedTask;
        XlsOperateUtil xlsOperateUtil = new XlsOperateUtil(reportName, GlobalStore.getContext());
        File targetFile = xlsOperateUtil.getSurveyFile();
        if (targetFile == null) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.xls_path_not_exist));
            ProgressUtil.dismissLoading();
            return null;
        }

        // Writes straight into the file returned above, without the ensureFileExists step the
        // other patrol exports use.
        xlsOperateUtil.exportSurveyTask(surveyTask, targetFile);
        return targetFile;
    }

    /** 生成健康巡检报告 */
    private File exportHealthPatrolReport() {
        ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, null);
        HealthPatrolTask healthPatrolTask = (HealthPatrolTask) loadedTask;
        XlsOperateUtil xlsOperateUtil = new XlsOperateUtil(reportName, GlobalStore.getContext());
        File file = xlsOperateUtil.getHealthFile();
        if (file == null) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.xls_path_not_exist));
            ProgressUtil.dismissLoading();
            return null;
        }
        // The exported file is whatever ensureFileExists returns for the template path, and that
        // file, not the template path, is the one returned.
        File targetFile = xlsOperateUtil.ensureFileExists(file);
        xlsOperateUtil.exportHealthTask(healthPatrolTask, targetFile);
        return targetFile;
    }

    /** 生成质量巡检报告 */
    private File exportQualityPatrolReport() {
        ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, null);
        QualityPatrolTask qualityPatrolTask = (QualityPatrolTask) loadedTask;
        XlsOperateUtil xlsOperateUtil = new XlsOperateUtil(reportName, GlobalStore.getContext());
        // The row index is set on this util instance before the file is chosen and before export,
        // so the quality export starts writing from that row.
        xlsOperateUtil.setRowIndex(17);
        // The quality report uses the acceptance template path.
        File file = xlsOperateUtil.getAcceptanceFile();
        if (file == null) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.xls_path_not_exist));
            ProgressUtil.dismissLoading();
            return null;
        }
        File targetFile = xlsOperateUtil.ensureFileExists(file);
        xlsOperateUtil.exportQualityTask(qualityPatrolTask, targetFile);
        return targetFile;
    }

    /** 生成维护保养报告 */
    private File exportMaintainPatrolReport() {
        ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, null);
        MaintainPatrolTask maintainPatrolTask = (MaintainPatrolTask) loadedTask;
        XlsOperateUtil xlsOperateUtil = new XlsOperateUtil(reportName, GlobalStore.getContext());
        File file = xlsOperateUtil.getMaintainFile();
        if (file == null) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.xls_path_not_exist));
            ProgressUtil.dismissLoading();
            return null;
        }
        File targetFile = xlsOperateUtil.ensureFileExists(file);
        xlsOperateUtil.exportMaintainTask(maintainPatrolTask, targetFile);

        return targetFile;
    }

    /** 生成验收一键生成报告 */
    private File exportAcceptanceReport() {
        ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, null);
        AcceptanceTask acceptanceTask = (AcceptanceTask) loadedTask;
        XlsOperateUtil xlsOperateUtil = new XlsOperateUtil(reportName, GlobalStore.getContext());
        File filePath = xlsOperateUtil.getAcceptanceReportFile();
        if (filePath == null) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.xls_path_not_exist));
            ProgressUtil.dismissLoading();
            return null;
        }
        // A fresh empty workbook is created at the path first; exportAcceptanceTask takes no file,
        // so it depends on this same util instance having created that workbook.
        xlsOperateUtil.createEmptyWorkbook(filePath);
        xlsOperateUtil.exportAcceptanceTask(acceptanceTask);
        return filePath;
    }

    /** 生成上电调试报告 */
    private File exportStartUpPatrolReport() {
        ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, null);
        StartUpPatrolTask startUpPatrolTask = (StartUpPatrolTask) loadedTask;
        XlsOperateUtil xlsOperateUtil = new XlsOperateUtil(reportName, GlobalStore.getContext());
        File file = xlsOperateUtil.getAcceptanceReportFile();
        if (file == null) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.xls_path_not_exist));
            ProgressUtil.dismissLoading();
            return null;
        }
        // Same template path and empty-workbook step as the acceptance export, but the file is
        // passed to the export call as well.
        xlsOperateUtil.createEmptyWorkbook(file);
        xlsOperateUtil.exportStartUpTask(startUpPatrolTask, file);
        return file;
    }

    /**
     * save=true adds a new Report for reportFile; save=false updates the record already stored in
     * the report field with the new size and the current time. The size comes from
     * Formatter.formatFileSize, which turns a byte count such as 2048 into a short readable size
     * text.
     */
    private void saveReportRecord(boolean save) {
        if (reportFile == null) {
            return;
        }
        try {
            String length = Formatter.formatFileSize(this, reportFile.length());
            if (save) {
                String path = reportFile.getCanonicalPath();
                // This local report shadows the field, so creating a new record leaves the stored
                // existing record untouched.
                Report report = new Report(path, reportName + ".xls", guideTask);
                report.fillSize(length);
                report.fillProtectId(GlobalStore.getProjectId());
                // The server address comes from shared preferences, with an empty string when it
                // is not set.
                String serverName = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", "");
                report.setServiceName(serverName);
                reportDao.add(report);
            } else {
                this.report.fillSize(length);
                this.report.fillDateTime(System.currentTimeMillis());
                reportDao.saveOrUpdate(this.report);
            }
        } catch (IOException e) {
        }
    }

    @Override
    protected void initViews() {
        // Must run before any worker thread is started, because the runnables post to this
        // handler.
        initHandler();

        titleView = (TextView) findViewById(R.id.guide_heard_title_tv);
        siteNameView = (TextView) findViewById(R.id.guide_heard_bottom_name_tv);
        deviceNameView = (TextView) findViewById(R.id.guide_heard_bottom_device_name_tv);
        progressBar = (CustomProgressBar) findViewById(R.id.guide_title_probar);
        guideView = (MyGuideView) findViewById(R.id.myGuideView1);

        locationManager = new LocationManagerUtil(this);
        // With GPS off, a dialog that cannot be dismissed by touching outside or pressing back
        // offers the location settings screen; with GPS on, the location service starts
        // immediately.
        if (!locationManager.isGpsEnabled()) {
            String tips = getResources().getString(R.string.sitesummaryfragment_get_gps_tips);
            Dialog dialog = new ConfirmDialog(this, tips, true) {

                @Override
                public void okClick() {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 2 is matched in onActivityResult, which starts the location
                    // service if GPS was switched on in the settings screen.
                    GuideActivity.this.startActivityForResult(intent, 2);
                    MyApplication.setFlag(true);
                    super.okClick();
                }

                // Cancelling only closes the dialog, so the location service does not start until
                // GPS is enabled through the settings path.
                @Override
                public void cancel() {
                    dismiss();
                }
            };
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Intent serviceInterface = new Intent();
            serviceInterface.setClass(this, ObtainLocationService.class);
            startService(serviceInterface);
        }
    }

    /**
     * Pairs code 1111 with initMyGuideView and code 2222 with overwriteReportFile, the two public
     * methods here that take a Message; these are the only codes this class posts.
     */
    private void initHandler() {
        Map<Integer, String> contentMap = new HashMap<Integer, String>();
        contentMap.put(1111, "initMyGuideView");
        contentMap.put(2222, "overwriteReportFile");
        handlerUtil = new HandlerUtil(this, contentMap);
        handler = handlerUtil.createHandler();
    }

    // 根据不同类型的任务，设置相应的表题
    private void setTitleView() {
        // An unmatched type keeps the empty title and leaves taskDao unset.
        String title = "";
        if (taskType.equals(GlobalEnum.TaskTypeEnum.SURVEY.name())) {
            title = getResources().getString(R.string.title_survey_guide);
            taskDao = new SurveyTaskDao(this);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())) {
            title = getResources().getString(R.string.title_health_patrol_guide);
            taskDao = new HealthPatrolTaskDao(this);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name())) {
            title = getResources().getString(R.string.title_quality_patrol_guide);
            taskDao = new QualityPatrolTaskDao(this);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name())) {
            title = getResources().getString(R.string.title_maintain_patrol_guide);
            taskDao = new MaintainPatrolTaskDao(this);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name())) {
            title = getResources().getString(R.string.title_acceptance_guide);
            taskDao = new AcceptanceTaskDao(this);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name())) {
            title = getString(R.string.operation_menu_start_commission_guid);
            taskDao = new StartUpPatrolTaskDao(this);
        }
        titleView.setText(title);
    }

    /***
     * 打开相应的任务界面
     */
    private void openStepActivity(int type) {
        Intent intent = null;
        if (taskType.equals(GlobalEnum.TaskTypeEnum.SURVEY.name())) {
            intent = new Intent(this, SurveyStepSettingActivity.class);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())) {
            intent = new Intent(this, HealthPatrolGuideActivity.class);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name())) {
            intent = new Intent(this, QualityPatrolGuideActivity.class);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name())) {
            intent = new Intent(this, MaintainPatrolGuideActivity.class);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name())) {
            intent = new Intent(this, BasicParameterAcceptenceActivity.class);
        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name())) {
            intent = new Intent(this, StartUpDebugGuideActivity.class);
        }

        GlobalStore.pushStep(guideViewParams.pullAdapters().getItem(type));
        if (intent != null) {
            startActivity(intent);
        }
    }

    // 设置标题并在后台加载本地数据库中的任务
    protected void initContent() {
        setTitleView();
        loadTaskInBackground();
    }

    /**
     * The loading dialog here gets the handler's cancel listener, unlike the report export. The
     * result reaches the handler's thread through message 1111, because initMyGuideView touches
     * views.
     */
    private void loadTaskInBackground() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                loadedTask = guideControl.resolveTask(taskDao, taskType);
                handler.sendEmptyMessage(1111);
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    // 初始化引导视图内容
    public void initMyGuideView(Message msg) {
        // With no task loaded, the view stays hidden and nothing is built.
        if (loadedTask == null) {
            return;
        }
        ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
        progressBar.setProgress(loadedTask.pullProgressValue());
        guideView.setVisibility(View.VISIBLE);
        // Rebuilt on every 1111 message, so openStepActivity and updateSelectedStepColor always
        // see the parameters of the latest load.
        guideViewParams = guideControl.createGuideViewParams(loadedTask);
        guideViewParams.fillRefreshView(refreshFlag);
        guideView.initGuideView(guideViewParams);
    }

    /**
     * exitGuide runs first and then the key event still goes to the superclass, so back both
     * cleans up and goes through the normal back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitGuide();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 退出引导界面
    private void exitGuide() {
        // The device id is cleared and the stored service stopped before the device check, so they
        // happen even when devices is null.
        GlobalStore.setDeviceId("");
        if (GlobalStore.getIntent() != null) {
            stopService(GlobalStore.getIntent());
        }
        if (devices == null) {
            return;
        }
        // The check is case-insensitive and UPS is tested first, so a device string containing
        // both markers only triggers the UPS data request.
        if (devices.toUpperCase().contains("UPS")) {
            OperationAlarmActivityControl alarmControl = new OperationAlarmActivityControl(this);
            alarmControl.requestUpsData();
        } else if (devices.toUpperCase().contains("FusionModule".toUpperCase())) {
            ECCDataRequest eccRequest = new ECCDataRequest(this);
            ECCUserInfo mCurrentEccUserInfo = MyApplication.getEccUserInfo();
            if (mCurrentEccUserInfo != null) {
                // The logout is sent only when a user session object is held in MyApplication.
                eccRequest.logout(mCurrentEccUserInfo.pullusN());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_bt:
                exitGuide();
                // The back button runs the same cleanup as the back key and then finishes
                // explicitly.
                GuideActivity.this.finish();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    // 刷新当前选中步骤在进度条上的颜色
    private void updateSelectedStepColor() {
        // Each link can be missing before the first load finishes, so every one is checked before
        // a colour is looked up.
        if (guideViewParams == null || guideViewParams.pullAdapters() == null || guideViewParams.pullAdapters().getItems() == null) {
            return;
        }
        Step step = guideViewParams.pullAdapters().getItem(selectedIndex);
        if (step == null) {
            return;
        }
        int result = step.getColorByValue(this);

        // Overwrites the colour at the selected position in the view's colour list, which
        // refreshView in onResume then redraws.
        guideView.getSeekBarColor().set(selectedIndex, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2, the location settings screen opened in initViews, is handled; GPS
        // is checked again because the user may have left it off.
        if (requestCode == 2) {
            if (locationManager.isGpsEnabled()) {
                Intent serviceInterface = new Intent();
                serviceInterface.setClass(this, ObtainLocationService.class);
                startService(serviceInterface);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes straight after creation while the task may still be loading, so
        // only later resumes, such as returning from a step activity, refresh the progress, the
        // colour and the view.
        if (firstResume) {
            firstResume = false;
        } else {
            if (loadedTask != null) {
                progressBar.setProgress(loadedTask.pullProgressValue());
            }
            updateSelectedStepColor();
            guideView.refreshView();
        }
    }

    /**
     * Reached through message 2222 when a report with the same name already exists. It closes the
     * loading dialog left open by makeReportClick and asks whether to overwrite.
     */
    public void overwriteReportFile(Message msg) {
        ProgressUtil.dismissLoading();
        Dialog dialog = new ConfirmDialog(this, getResourceString(R.string.is_overwrite_report_file), true,
                getResourceString(R.string.no), getResourceString(R.string.yes)) {

            @Override
            public void okClick() {
                // Re-exports on a new worker thread with the same type dispatch as
                // makeReportClick, skipping the name lookup because the existing record is already
                // held in the report field.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        ProgressUtil.showLoading(GuideActivity.this.getResources().getString(R.string.loading_msg), true, null);
                        if (taskType.equals(GlobalEnum.TaskTypeEnum.SURVEY.name())) {// 勘测任务
                            reportFile = exportSurveyReport();
                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.HEALTHPATROL.name())) {// 健康巡检
                            reportFile = exportHealthPatrolReport();
                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.QUALITYPATROL.name())) {// 质量巡检
                            reportFile = exportQualityPatrolReport();
                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.MAINTAINPATROL.name())) {// 维护保养
                            reportFile = exportMaintainPatrolReport();
                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.ACCEPTANCE.name())) {// 验收
                            reportFile = exportAcceptanceReport();
                        } else if (taskType.equals(GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name())) {// 上电调试
                            reportFile = exportStartUpPatrolReport();
                        }
                        // false updates the existing record's size and time instead of adding a
                        // second record with the same file name.
                        saveReportRecord(false);
                        ProgressUtil.dismissLoading();
                    }
                };
                Executors.newSingleThreadExecutor().submit(runnable);
                super.okClick();
            }
        };
        // With outside touch and back both disabled, only the dialog's buttons can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
