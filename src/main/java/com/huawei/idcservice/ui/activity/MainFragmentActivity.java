/*
 * Main screen that hosts five tab fragments switched by a bottom radio group and drives the app's
 * update and post-login flow. onCreate resolves the current site from shared preferences, sets up
 * the fragment array and the download and version-check receivers, and shows tab 0. It then either
 * starts face recognition or shows the commitment and authorization dialogs. Each onResume calls
 * checkVersion, which starts CheckVersionService; its broadcast reaches
 * VersionCheckBroadcastReceiver and then handleVersionResult, which shows the update dialog. The
 * isCheckingVersion and isDownloading flags, set and cleared by these receivers, stop overlapping
 * checks.
 */
package com.huawei.idcservice.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.idcservice.R;
import com.huawei.idcservice.common.face_recognize.RecognizeActivity;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.entity.CheckApkVersionInfo;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.intf.FragmentCallBack;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.protocol.modbus.SocketManager;
import com.huawei.idcservice.service.CheckVersionService;
import com.huawei.idcservice.service.NetColConTask;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.base.BaseFragment;
import com.huawei.idcservice.ui.dialog.BigDialog;
import com.huawei.idcservice.ui.dialog.CheckUpdateDialog;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.ui.fragment.OperationFragment;
import com.huawei.idcservice.ui.fragment.PersonalCenterFragment;
import com.huawei.idcservice.ui.fragment.ProjectFragment;
import com.huawei.idcservice.ui.fragment.ReportFragment;
import com.huawei.idcservice.ui.fragment.TaskFragment;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.CommitmentUtil;
import com.huawei.idcservice.util.ProjectUtil;
import com.huawei.idcservice.util.ServerUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 主界面
 *
 */
public class MainFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    public static final int CHECK_APP_VERSION_SCUESS = 0;

    /**
     * Passed as the broadcaster permission to registerReceiver, so the two receivers only get
     * broadcasts from senders that hold it.
     */
    public static final String MAIN_CUSTOM_PERMISSION = "com.huawei.idcservice.permission.idc";

    public static final String RE_REGISTER = "re-register";

    /**
     * Picked in onCreate from the requested orientation; onStart calls updateMetrics on it, so it
     * must be set in onCreate first.
     */
    public MultiScreenTool mst = null;

    /**
     * One slot per tab, in tabIds order. The array is allocated in registerReceivers and set to
     * null in onDestroy; slots 1 and 2 are rebuilt on every visit.
     */
    private BaseFragment[] fragments;

    /**
     * Index of the selected tab, saved under "position" in onSaveInstanceState and read back in
     * onCreate; checkFragment compares it with 2.
     */
    private int currentIndex;

    /* control operation, task, report, project, personal center fragment */
    private int[] tabIds = {R.id.operation_maintenance_layout, R.id.task_list_layout, R.id.report_list_layout, R.id.game_point_layout, R.id.personal_center_layout};

    /**
     * Kept as a field so onDestroy can unregister it.
     */
    private ApkDownloadBroadcastReceiver apkDownloadReceiver;

    private VersionCheckBroadcastReceiver versionCheckReceiver;

    private RadioGroup bottomRadioGroup;

    /**
     * Set only when an already-existing fragment is shown again, just before its
     * refreshDataAndView call.
     */
    private FragmentCallBack currentCallback;

    private Server server = null;

    /**
     * Overwritten with the current site's project id by checkVersion and by CheckUpdateAsyncTask.
     */
    private String projectId = null;

    /**
     * Read from the package info in registerReceivers; stays null if the lookup fails.
     */
    private String versionName;

    private String sysId;

    /**
     * Local version code, compared with the server's code; 0 if the package lookup fails.
     */
    private int versionCode;

    /**
     * Taken from the version-check broadcast and passed to the update dialog by
     * handleVersionResult.
     */
    private String crc;

    private CheckUpdateDialog checkUpdateDialog = null;

    /**
     * Shown once a forced upgrade is confirmed and dismissed by ApkDownloadBroadcastReceiver on
     * success, error or failed verification.
     */
    LoadingDialog loadingDialog;

    /**
     * Set when checkVersion starts the service and cleared when the CHECK_VERSION broadcast
     * arrives, whether or not it reports an update.
     */
    private boolean isCheckingVersion;

    /**
     * Set by the downloading broadcast and cleared on success, error or failed verification. While
     * true, version checks are skipped.
     */
    private boolean isDownloading;

    /**
     * Set by the commitment dialog's view callback; finish dismisses it if it is still showing.
     */
    private CommonDialog commitmentDialog;

    private CheckBox agreementCheckBox;

    private EditText nameEditText;

    private String inputName;

    private boolean isAgreed;

    /**
     * Runs the commitment upload off the main thread, with one worker per available processor.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * 界面复用的方式切换Fragment页面
     *
     * @param index 索引
     */
    public void addFragment(int index) {
        // Builds a single transaction that creates the fragment if needed, hides every other one
        // and shows the target, so only one tab is ever visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        boolean isFragmentCreated = false;

        /* 页面不存在或为任务、报告页面时新建页面 */
        if (fragments[index] == null || index == 2 || index == 1) {
            // Marks a freshly added fragment so the refresh at the end is skipped for it.
            isFragmentCreated = true;
            // Removes the old task or report instance before adding its replacement, so two copies
            // never sit in the container.
            if (fragments[index] != null) {
                transaction.remove(fragments[index]);
            }
            fragments[index] = createFragment(index);
            // The "position" argument tells the new fragment which tab slot it fills.
            Bundle data = new Bundle();
            data.putInt("position", index);
            fragments[index].setArguments(data);

            transaction.add(R.id.fragment_container, fragments[index]);
        }

        // Slots never created are null and are skipped; all the others are hidden.
        for (int i = 0; i < fragments.length; i++) {
            if (null != fragments[i] && index != i) {
                transaction.hide(fragments[i]);
            }
        }

        transaction.show(fragments[index]);
        // commitAllowingStateLoss lets a tab switch happen after the state has been saved without
        // throwing, at the cost of losing that change if the activity is restored.
        transaction.commitAllowingStateLoss();

        // Example: a second visit to tab 3 finds its slot filled and the index not 1 or 2, so
        // nothing is created and refreshDataAndView runs. A visit to tab 1 always creates a new
        // fragment and skips the refresh.
        if (!isFragmentCreated) {
            currentCallback = fragments[index];
            currentCallback.refreshDataAndView();
        }
    }

    /**
     * 更新报告数据功能判断
     *
     * @return boolean
     */
    public boolean checkFragment() {
        // True only while the report tab, index 2, is selected.
        return currentIndex == 2;
    }

    /**
     * fragment的缓存处理
     *
     * @param index 索引
     * @return OperationFragment 运维界面
     */
    public BaseFragment createFragment(int index) {
        // Maps a tab index to its fragment type in the same order as tabIds; any index outside 0
        // to 4 falls back to OperationFragment.
        BaseFragment fragment;
        switch (index) {
            case 0:
                fragment = new OperationFragment();
                break;
            case 1:
                fragment = new TaskFragment();
                break;
            case 2:
                fragment = new ReportFragment();
                break;
            case 3:
                fragment = new ProjectFragment();
                break;
            case 4:
                fragment = new PersonalCenterFragment();
                break;
            default:
                fragment = new OperationFragment();
                break;
        }

        return fragment;
    }

    @Override
    public void finish() {
        super.finish();

        // Dismisses the commitment dialog so it does not stay attached to the finishing window.
        if (commitmentDialog != null && commitmentDialog.isShowing()) {
            commitmentDialog.dismiss();
        }
    }

    /**
     * 切换到不同界面
     *
     * @param index 索引值
     */
    public void fragmentToFragment(int index) {
        // Checking the button fires onCheckedChanged, which maps the button's id to a tab and
        // calls addFragment; nothing is switched here directly.
        RadioButton radio = (RadioButton) bottomRadioGroup.getChildAt(index);
        radio.setChecked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* 人脸识别界面返回时的处理 */
        switch (requestCode) {
            case 200:
                // A result of 300 counts as success; any other result code, including a cancel,
                // closes every pooled activity.
                if (resultCode == 300) {
                    ToastUtil.showToast(getString(R.string.add_face_success));
                    // Runs the same dialogs that onCreate shows when recognition is not needed.
                    if (needsCommitment()) {
                        showCommitmentDialog(0);
                    }

                    if (!GlobalStore.isUserAuthorized()) {
                        BigDialog.showDialogSafely(this, null, "", getString(R.string.user_auth), 1, new BigDialog.DialogListener() {
                            @Override
                            public void click() {
                                // Marks the user authorized globally, so the authorization dialog
                                // is not shown again while the flag holds.
                                GlobalStore.setUserAuthorized(true);
                                Log.i(getString(R.string.auth), getString(R.string.auth_info));
                            }
                        });
                    }
                } else {
                    ActivitysPool.finishAll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int selectId) {
        // Finds the tab whose layout id matches the checked id. An id not in tabIds leaves
        // currentIndex unchanged, so the previous tab is shown again.
        for (int i = 0; i < tabIds.length; i++) {
            if (selectId == tabIds[i]) {
                currentIndex = i;

                break;
            }
        }

        addFragment(currentIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 加入activity池 */
        ActivitysPool.addActivity(this);

        setContentView(R.layout.activity_fragment_layout);

        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("position");

            savedInstanceState.remove("android:support:fragments");
        }

        GlobalStore.setCurrentActivity(this);

        // The chosen screen tool scales the main layout below and refreshes its metrics in
        // onStart.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mst = MultiScreenTool.getLandscapeTool();
        } else {
            mst = MultiScreenTool.getPortraitTool();
        }
        mst.adjustView(mainLayout);
        initBottomBar();
        // Sets the current site, or opens server selection and finishes this activity when no
        // active site matches.
        openCurrentProject();
        // Also allocates the fragments array, so it must run before addFragment(0), which indexes
        // it.
        registerReceivers();
        addFragment(0);

        // "defaultValue" marks that no face id is stored. When recognition is required and none is
        // stored, recognition starts and the commitment and authorization dialogs wait for
        // onActivityResult.
        String faceId = SharedPreferencesUtil.getInstance().getString("faceId", "defaultValue");

        if (ServerUtil.isFaceRecognitionRequired() && "defaultValue".equals(faceId)) {
            RecognizeActivity.startRecognize(this, true);
        } else {
            if (needsCommitment()) {
                showCommitmentDialog(0);
            }

            if (!GlobalStore.isUserAuthorized()) {
                BigDialog.showDialogSafely(this, null, "", getString(R.string.user_auth), 1, new BigDialog.DialogListener() {
                    @Override
                    public void click() {
                        GlobalStore.setUserAuthorized(true);
                        Log.i(getString(R.string.auth), getString(R.string.auth_info));
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so that registerReceivers, which only allocates the array when it is null,
        // starts from an empty one.
        fragments = null;

        // Each receiver is unregistered only if it was created.
        if (apkDownloadReceiver != null) {
            unregisterReceiver(apkDownloadReceiver);
        }

        if (versionCheckReceiver != null) {
            unregisterReceiver(versionCheckReceiver);
        }

        ActivitysPool.removeActivity(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held back key opens the exit confirmation.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.fm800_tips)).setMessage(
                    getResources().getString(R.string.dialog_msg)).setPositiveButton(getResources().getString(R.string.msg_yes), new InnerDialogExit()).setNegativeButton(
                    getResources().getString(R.string.no), new InnerDialogDismiss()).show();
        }

        // Returns false for every key, including back.
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The jump flag is read here and not cleared.
        if (GlobalStore.isJumpToTaskList()) {
            /* 跳转任务列表界面 */
            fragmentToFragment(1);
        }

        /* 需要重新连接时开启一次连接 */
        if (DeviceConnectStore.isNeedReconnect()) {
            // Clears the flag before connecting, so each request causes one connection attempt.
            DeviceConnectStore.setNeedReconnect(false);
            NetColConTask.startConnect();
        }

        // The Modbus socket is closed on every restart, after any reconnect has been started.
        SocketManager.getInstance().closeSocket();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GlobalStore.setCurrentActivity(this);

        // Titles are reapplied on every resume, so they follow the current string resources.
        setTabTitles();

        // Runs on every resume; checkVersion ignores the call while a check or a download is in
        // progress.
        checkVersion(versionName, sysId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("position", currentIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mst.updateMetrics();
    }

    private void initBottomBar() {
        // The activity itself listens to the bar, so a tab change ends in onCheckedChanged.
        bottomRadioGroup = (RadioGroup) this.findViewById(R.id.bottom_layout);
        bottomRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 是否需要显示承诺书对话框
     */
    private boolean needsCommitment() {
        // The dialog is needed only when the global switch is on and the util reports that a
        // signature is missing.
        return GlobalStore.isCommitmentEnabled() && CommitmentUtil.needsSign();
    }

    private void setTabTitles() {
        // Children 0 to 4 must be in the same order as tabIds and createFragment.
        RadioButton radio0 = (RadioButton) bottomRadioGroup.getChildAt(0);
        radio0.setText(getResources().getString(R.string.operation));
        RadioButton radio1 = (RadioButton) bottomRadioGroup.getChildAt(1);
        radio1.setText(getResources().getString(R.string.task));
        RadioButton radio2 = (RadioButton) bottomRadioGroup.getChildAt(2);
        radio2.setText(getResources().getString(R.string.xls_report_suffix));
        RadioButton radio3 = (RadioButton) bottomRadioGroup.getChildAt(3);
        radio3.setText(getResources().getString(R.string.project));
        RadioButton radio4 = (RadioButton) bottomRadioGroup.getChildAt(4);
        radio4.setText(getResources().getString(R.string.personal_center));
    }

    private void runCommitmentUpload() {
        // The upload runs on an executor thread; its result is not awaited here.
        executor.submit(CommitmentUtil::uploadCommitment);
    }

    private void showCommitmentDialog(int loginType) {
        // The first callback keeps the dialog and its views; the second checks a click. Example:
        // box checked but name empty gives the name toast and leaves the dialog open. Only a
        // checked box with a non-empty name dismisses the dialog and starts the upload.
        CommitmentUtil.showCommitmentDialog(this, loginType, (dialog, view) -> {
            agreementCheckBox = view.findViewById(R.id.cb_agreement);
            nameEditText = view.findViewById(R.id.et_name);
            commitmentDialog = dialog;
        }, (view) -> {
            isAgreed = agreementCheckBox.isChecked();
            inputName = nameEditText.getText().toString();

            if (!isAgreed) {
                ToastUtil.showToast(getString(R.string.please_confirm_commitment));
            } else if (TextUtils.isEmpty(inputName)) {
                ToastUtil.showToast(getString(R.string.please_input_commitment_name));
            } else {
                commitmentDialog.dismiss();
                runCommitmentUpload();
            }
        });
    }

    private void switchToActiveSite(String projectName) {
        // Uses the first activated site whose project name matches and whose project file (the
        // licence file LICENSE_<projectId>.lic) exists.
        // With no match, or a null name, it opens server selection with switchFlag and finishes
        // this activity.
        SiteDao siteDao = new SiteDao(GlobalStore.getContext());

        // Only sites whose registerStatus column holds the activated value are considered.
        List<Site> activeSites = siteDao.queryByColumn("registerStatus", "register_status_activate");

        if (activeSites != null) {
            for (Site site : activeSites) {
                if (site.getProjectName().equals(projectName)
                        && FileUtils.isProjectFileExists(site.getProjectId())
                ) {
                    // checkVersion reads this current site later to get the project id.
                    GlobalStore.setCurrentSite(site);

                    return;
                }
            }
        }

        Log.d("", "No active project " + UtilTools.toLogString(projectName));

        Intent intent = new Intent(this, SeleteIdcServerActivity.class);
        intent.putExtra("switchFlag", true);

        startActivity(intent);
        // Finishes after starting server selection, so back does not return to a main screen with
        // no site.
        finish();
    }

    /**
     * 打开当前机房
     */
    private void openCurrentProject() {
        SharedPreferences sp = getSharedPreferences("current_site_info", MODE_PRIVATE);
        // The name comes from the private "current_site_info" file; when it is missing, null is
        // passed on.
        String projectName = sp.getString("projectName", null);

        switchToActiveSite(projectName);
    }

    /**
     * 检查版本升级
     *
     * @param appVersion 本地软件版本名
     * @param sysID      平台标识
     */
    private void checkVersion(String appVersion, String sysID) {
        // Set before the service starts, so a second resume cannot start another check; the
        // version receiver clears it.
        if (!isCheckingVersion && !isDownloading) {
            isCheckingVersion = true;

            // Relies on a current site having been set, which openCurrentProject arranges in
            // onCreate.
            Site site = GlobalStore.getCurrentSite();
            projectId = site.getProjectId();

            // The version code is sent as text along with the "checkUpdate" operation.
            CheckVersionService.start(this, appVersion, sysID, String.valueOf(versionCode), projectId, "checkUpdate");
        }
    }

    private void handleVersionResult(String code, String appVersion, String url, String flagStr) {
        // Cleared first, so the next resume can check again even if this result shows nothing.
        isCheckingVersion = false;

        GlobalStore.setNewVersionCode(code);
        GlobalStore.setNewVersionName(appVersion);
        GlobalStore.setSoftwareName(url);

        // Stays -1 when flagStr is null or not a number, since parseInt throws
        // NumberFormatException for both. Example: "1" gives the forced dialog, while "0" or a
        // missing value gives the normal one.
        int flag = -1;

        try {
            flag = Integer.parseInt(flagStr);
        } catch (NumberFormatException e) {
            Log.d("", e.getMessage());
        }

        if (flag == 1) {
            // Only the forced branch closes a dialog that is still showing before replacing it.
            if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
                checkUpdateDialog.dismissDialog();
            }

            /* 强制升级 */
            checkUpdateDialog = new CheckUpdateDialog(this, true, flag);
            checkUpdateDialog.setApkCrc(crc);
            // Confirming shows the loading dialog, which the download receiver closes later.
            checkUpdateDialog.setOnDialogConfirmedListener(new ForcedUpgradeConfirmedListener());
        } else {
            checkUpdateDialog = new CheckUpdateDialog(this, true);
            checkUpdateDialog.setApkCrc(crc);
        }

        checkUpdateDialog.show();
    }

    /**
     * 注冊给service的广播
     */
    @SuppressLint("MissingPermission")
    private void registerReceivers() {

        // The array is allocated here because addFragment(0) runs right after this method in
        // onCreate.
        if (fragments == null) {
            fragments = new BaseFragment[5];
        }

        try {
            // If the package is not found, versionName stays null and versionCode stays 0.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("", e.getMessage());
        }

        sysId = GlobalStore.getSysId();

        GlobalStore.setSysId(sysId);

        /* 设置apk广播的接收事件 */
        apkDownloadReceiver = new ApkDownloadBroadcastReceiver();
        // Success, error, downloading and failed-verification actions all go to one receiver.
        IntentFilter filter = new IntentFilter("com.huawei.idcservice.service.DownloadService.ACTION_APK_DOWNLOAD_SUCCEED");

        filter.addAction("com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR");
        filter.addAction("com.huawei.idcservice.service.DownloadService.APK_DOWNLOADING");
        filter.addAction("com.huawei.idcservice.service.DownloadService.APK_VERIFICATION_FAILED");

        // With a null scheduler, onReceive runs on the main thread, so it can touch dialogs
        // directly.
        registerReceiver(apkDownloadReceiver, filter, MAIN_CUSTOM_PERMISSION, null);

        /* 检查版本广播事件 */
        versionCheckReceiver = new VersionCheckBroadcastReceiver();
        // Only the CHECK_VERSION action is registered for the version receiver.
        IntentFilter filter1 = new IntentFilter("com.huawei.idcservice.service.action.CHECK_VERSION");

        registerReceiver(versionCheckReceiver, filter1, MAIN_CUSTOM_PERMISSION, null);

    }

    /**
     * Asks the server directly for an update, off the main thread, and shows the update dialog on
     * the main thread.
     */
    public class CheckUpdateAsyncTask extends AsyncTask<String, Integer, Result> {
        @Override
        protected Result doInBackground(String... params) {
            CheckApkVersionInfo checkApkVersionInfo = new CheckApkVersionInfo();
            checkApkVersionInfo.setVersionName(versionName + "");
            checkApkVersionInfo.setSysId(sysId);

            Site site = GlobalStore.getCurrentSite();

            // With no current site, the request goes out with an empty project id.
            if (site == null) {
                projectId = "";
            } else {
                projectId = site.getProjectId();
            }

            checkApkVersionInfo.setProjectId(projectId);
            checkApkVersionInfo.setOperation("checkUpdate");

            // The Server instance is created on first use and reused afterwards.
            if (server == null) {
                server = Server.getInstance(MainFragmentActivity.this);
            }

            return server.checkApkVersion(checkApkVersionInfo);
        }

        @Override
        protected void onPostExecute(Result result) {
            // A null result, such as a failed request, leaves the screen as it is.
            if ( result == null) {
                return;
            }
            
            // Only result code 0 with a non-empty list goes on, and only the first task is used.
            if (0 == result.getResultCode() && result.getTaskList() != null) {
                List<CommonTask> taskList = result.getTaskList();

                if (taskList.size() == 0) {
                    return;
                }

                CommonTask task = taskList.get(0);

                if (task != null && task.getUpdate().equals("upgrade")) {
                    String serverVersionCode = task.getVersionCode();

                    /* 判断服务器版本编号是否大于本地版本编号
                     * Judge whether the server version number is greater than the local one*/
                    if (Integer.parseInt(serverVersionCode) > versionCode) {
                        GlobalStore.setNewVersionCode(serverVersionCode);
                        GlobalStore.setNewVersionName(task.getVersionName());
                        GlobalStore.setSoftwareName(task.getSoftwareName());

                        int flag = -1;

                        try {
                            flag = Integer.parseInt(task.getSoftwareInfoForceReplaceFlag());
                        } catch (NumberFormatException e) {
                            Log.d("", e.getMessage());
                        }

                        CheckUpdateDialog checkUpdateDialog;

                        /* 强制升级 */
                        if (flag == 1) {
                            checkUpdateDialog = new CheckUpdateDialog(MainFragmentActivity.this, true, flag);
                            checkUpdateDialog.setOnDialogConfirmedListener(new CheckUpdateDialog.OnDialogConfirmedListener() {
                                
                                @Override
                                public void onForcedConfirmed(View view) {
                                    // This path listens only for the success action and shows a
                                    // loading dialog, which that broadcast dismisses.
                                    apkDownloadReceiver = new ApkDownloadBroadcastReceiver();
                                    IntentFilter filter = new IntentFilter("com.huawei.idcservice.service.DownloadService.ACTION_APK_DOWNLOAD_SUCCEED");
                                    registerReceiver(apkDownloadReceiver, filter, MainFragmentActivity.MAIN_CUSTOM_PERMISSION, null);
                                    loadingDialog = new LoadingDialog(MainFragmentActivity.this, false);
                                    loadingDialog.show();

                                    Log.d("", "Force Upgrade Start..." + serverVersionCode + " Local:" + versionCode);
                                }
                            });


                        } else {
                            checkUpdateDialog = new CheckUpdateDialog(MainFragmentActivity.this, true);
                            Log.d("", "Upgrade Start..." + serverVersionCode + " Local:" + versionCode);
                        }

                        checkUpdateDialog.show();
                    }
                }
            }
        }
    }

    private class ApkDownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action is ignored.
            String action = intent.getAction();

            if (null == action) {
                return;
            }

            // Types: 0 error, 1 success, 2 downloading, 3 verification failed. Unknown actions
            // reach default and do nothing.
            byte type = -1;

            switch (action) {
                /* 下载成功apk事件 */
                case "com.huawei.idcservice.service.DownloadService.ACTION_APK_DOWNLOAD_SUCCEED":
                    type = 1;
                    break;
                /* 下载apk错误事件 */
                case "com.huawei.idcservice.service.DownloadService.APK_DOWNLOAD_ERROR":
                    type = 0;
                    break;
                /* 下载中事件 */
                case "com.huawei.idcservice.service.DownloadService.APK_DOWNLOADING":
                    type = 2;
                    break;
                /* 验证apk失败事件 */
                case "com.huawei.idcservice.service.DownloadService.APK_VERIFICATION_FAILED":
                    type = 3;
                    break;
                default:
                    break;
            }

            // Every branch except downloading clears isDownloading, so version checks can resume.
            switch (type) {
                case 0:
                    isDownloading = false;

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // Error closes the loading dialog and shows a toast.
                    ToastUtil.showToast(context.getString(R.string.download_apk_error));

                    break;
                case 1:
                    isDownloading = false;

                    // Success with no loading dialog does nothing more. With a visible loading
                    // dialog, it is replaced by a CheckUpdateDialog built with 16.
                    if (loadingDialog == null) {
                        return;
                    }

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();

                        CheckUpdateDialog checkUpdateDialog = new CheckUpdateDialog(MainFragmentActivity.this, 16);

                        checkUpdateDialog.show();
                    }

                    break;
                case 2:
                    // Blocks checkVersion until a success, error or verification-failed broadcast
                    // arrives.
                    isDownloading = true;

                    break;
                case 3:
                    isDownloading = false;

                    // Failed verification only closes the loading dialog, with no toast.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    class InnerDialogExit implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finishes all pooled activities, then this one.
            ActivitysPool.finishAll();
            finish();
        }
    }

    static class InnerDialogDismiss implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * 强制升级确认后显示加载对话框的回调
     */
    class ForcedUpgradeConfirmedListener implements CheckUpdateDialog.OnDialogConfirmedListener {

        @Override
        public void onForcedConfirmed(View view) {
            // Closes any visible loading dialog before showing a new one, so only one is ever
            // open.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Log.d("", "Force Upgrade Start...");

            loadingDialog = new LoadingDialog(MainFragmentActivity.this, false);
            loadingDialog.show();
        }
    }

    static class ProjectHiddenCheckListener implements ProjectUtil.OnCheckListener {

        /**
         * onHidden writes index 0, so the array must be set with at least one slot before the
         * callback runs.
         */
        boolean[] flags;

        @Override
        public void onHidden(boolean bool) {
            flags[0] = bool;
        }
    }

    private class VersionCheckBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (null == action) {
                return;
            }

            byte type = -1;

            switch (action) {
                case "com.huawei.idcservice.service.action.CHECK_VERSION":
                    type = 0;
                    break;
                case "version.check.result":
                    type = 1;
                    break;
                default:
                    break;
            }

            switch (type) {
                case 0:
                    // An isUpdate of 0 means the broadcast carries update details; any other
                    // value, or a missing extra (-1), only clears isCheckingVersion.
                    int isUpdate = intent.getIntExtra("isUpdate", -1);

                    if (isUpdate == 0) {
                        String code = intent.getStringExtra("code");
                        String appVersion = intent.getStringExtra("versionName");
                        String url = intent.getStringExtra("softwareName");
                        String flag = intent.getStringExtra("flag");

                        // Stored before handleVersionResult, so the dialog gets this broadcast's
                        // crc.
                        crc = intent.getStringExtra("crc");

                        handleVersionResult(code, appVersion, url, flag);
                    } else {
                        isCheckingVersion = false;
                    }

                    break;
                default:
                    break;
            }

        }
    }
}
