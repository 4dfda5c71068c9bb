/*
 * Runs one screen where the user picks a site and a device type, connects to the device, chooses
 * an upgrade package, sends it and then activates it. The chosen device type decides which login
 * view appears, and a successful login reveals the one-key upgrade layout. startUpgrade checks the
 * package and hands it to SoftwareUpgradeActivityControl, to SoftwareUpsUpgradeActivityControl,
 * or, for a new-protocol UPS, to UPSDataRequest2 on a worker thread. Progress comes back through
 * public callbacks, a progress broadcast receiver and the main-thread messageHandler, and all of
 * them write the same progress bars and the shared UpgrateViewInfo singleton. The upgrading flag
 * blocks site, device and package changes and changes how back is handled, while a dim-screen wake
 * lock keeps the screen on during a transfer.
 */
package com.huawei.idcservice.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.netcol8000.UpgrateViewInfo;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.ui.activityControl.OperationAlarmActivityControl;
import com.huawei.idcservice.ui.activityControl.SoftwareUpgradeActivityControl;
import com.huawei.idcservice.ui.activityControl.SoftwareUpsUpgradeActivityControl;
import com.huawei.idcservice.ui.adapter.PopupWindowInnerAdapterCompat;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.MyPopupWindow;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.dialog.ProjectPopupWindow;
import com.huawei.idcservice.ui.view.NetColLoginView;
import com.huawei.idcservice.ui.view.UPSloginView;
import com.huawei.idcservice.util.DeviceUtil;
import com.huawei.idcservice.util.PopupWindowUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * upgrading is set true only in startUpgrade, once a package file exists. It is cleared by the
 * package rejections in startUpgrade, by message 400, by the ends of activation, by the complete
 * button, and in updateUpgradeView when a transfer fails. While it is true, site, device type and
 * package selection are refused, and back has to be pressed twice in handleExit.
 */
public class SoftwareUpgradeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageView backImage;

    /**
     * 选择所属站点
     */
    private TextView siteNameText;

    /**
     * 选择设备类型
     */
    private TextView deviceTypeText;

    /**
     * 所属站点图标
     */
    private ImageView siteArrowImage;

    /**
     * 设备类型箭头
     */
    private ImageView deviceArrowImage;

    /**
     * 选择更新包
     */
    private RelativeLayout selectPackageLayout;

    /**
     * 所属站点布局
     */
    private RelativeLayout siteSettingLayout;

    /**
     * 设备类型布局
     */
    private RelativeLayout deviceTypeLayout;

    /**
     * UPS连接界面
     */
    private UPSloginView upsLoginView;

    /**
     * NetCol8000/5000连接界面
     */
    private NetColLoginView netColLoginView;

    /**
     * 选中的升级包名称
     */
    private TextView hintsText;

    /**
     * ups version
     */
    private TextView upsVersionText;

    /**
     * 连接/断开按钮
     */
    private ToggleButton linkToggle;

    /**
     * 一键升级布局
     */
    private RelativeLayout oneKeyUpgradeLayout;

    /**
     * 升级流程布局
     */
    private LinearLayout flowLayout;

    /**
     * one-key upgrade state
     */
    private TextView upgradeStateText;

    /**
     * 开始按钮
     */
    private Button startButton;

    /**
     * 升级完成按钮
     */
    private Button completeButton;

    /**
     * 设备连接图标
     */
    private ImageView connectionIcon;

    /**
     * 提示文件传输状态
     */
    private ProgressBar runningProgress;

    /**
     * 提示激活状态
     */
    private ProgressBar activeRunningProgress;

    /**
     * 激活进度条
     */
    private ProgressBar fileActivationProgressBar;

    /**
     * 激活进度(百分比)
     */
    private TextView fileActivationProgressText;

    /**
     * 当前版本布局
     */
    private LinearLayout currentVersionLayout;

    /**
     * 设备名称布局
     */
    private RelativeLayout deviceNameLayout;

    /**
     * Download bar and its percentage text; only updateDownloadProgress sets their values, and it
     * accepts 0 to 100 only.
     */
    private ProgressBar fileDownloadProgressBar;
    private TextView fileDownloadProgressText;
    /**
     * Shows current/total file numbers; updateUpgradeView makes it visible only when
     * GlobalStore.isNetColDevice() holds.
     */
    private TextView updateNumberText;
    private TextView activeStateText;
    private ImageView arrowImage1;
    private ImageView arrowImage2;
    private ImageView arrowImage3;
    /**
     * One animation is shared by the three stage arrows, and startArrowAnimation clears all three
     * first, so at most one arrow moves at a time.
     */
    private Animation arrowAnimation;
    /**
     * Chosen site name, taken from GlobalStore in initData or from the site popup;
     * openPackageSelector refuses to run while it is empty.
     */
    private String siteName;
    /**
     * Enum constant name of the chosen device type, set from the device popup; showLoginView
     * matches it by name, and the link toggle refuses to switch while it is empty.
     */
    private String deviceType;
    /**
     * Both popups are built on first use and then reused for later taps.
     */
    private ProjectPopupWindow projectPopupWindow;
    private MyPopupWindow devicePopupWindow;

    /**
     * 选中的升级包路径
     */
    private String packagePath;

    /**
     * NetCol升级控制
     */
    private SoftwareUpgradeActivityControl upgradeControl;

    /**
     * ups升级控制
     */
    private SoftwareUpsUpgradeActivityControl upsUpgradeControl;

    /**
     * 操作状态：false -- 空闲；true -- 正在升级；
     */
    private boolean upgrading = false;
    /**
     * Set by the first back press during a non-UPS upgrade. Message 0, sent 3000 ms later, reaches
     * the default case of messageHandler and clears it, so the second press must come within that
     * window to finish the screen.
     */
    private boolean exitPending = false;

    /**
     * 全局handler
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        // Created on the first 200 message and kept afterwards, so repeated 200 messages reuse one
        // dialog, and the isShowing check prevents showing it twice.
        private ConfirmDialog confirmDialog;

        /**
         * 处理消息
         *
         * @param message
         *            消息
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The handler is bound to the main looper, so results posted by the worker threads in
            // fetchUpsVersion, startActivation and the UPS upload touch views on the UI thread.
            // Any code not listed here, including the delayed 0 from handleExit, only clears
            // exitPending.
            switch (message.what) {
                case 200:
                    ProgressUtil.dismiss();
                    if (confirmDialog == null) {
                        // The dialog cannot be closed with back or an outside tap, so only its
                        // buttons close it. OK reveals the current-version layout and runs
                        // startActivation; cancel adds nothing beyond the base dialog behaviour.
                        confirmDialog = new ConfirmDialog(SoftwareUpgradeActivity.this,
                                getResourceString(R.string.activate_ups), true) {
                            @Override
                            public void cancelClick() {// 取消激活UPS
                                super.cancelClick();
                            }

                            @Override
                            public void okClick() {
                                currentVersionLayout.setVisibility(View.VISIBLE);
                                startActivation();
                                super.okClick();
                            }
                        };
                        confirmDialog.setCanceledOnTouchOutside(false);
                        confirmDialog.setCancelable(false);
                    }
                    if (!confirmDialog.isShowing()) {
                        confirmDialog.show();
                    }

                    break;
                case 400:
                    // Upload failure clears upgrading and re-enables start, so a new attempt can
                    // begin at once.
                    ProgressUtil.dismiss();
                    ToastUtil.showToast(getResources().getString(R.string.file_upload_failed_ups_cn));
                    upgrading = false;
                    enableStartButton();
                    break;
                case 300:
                    // obj is the reply to the second setActiveOption call in startActivation. Only
                    // "0" and "2" produce a toast; any other non-empty value just closes the
                    // progress dialog.
                    String str = (String) message.obj;
                    if (!TextUtils.isEmpty(str)) {
                        if (str.equals("0")) {
                            ToastUtil.showToast(getResources().getString(R.string.no_software_needs_to_be_activated));
                        }
                        if (str.equals("2")) {
                            ToastUtil.showToast(getResources().getString(R.string.The_monitoring_system_will_restart_to));
                        }
                    }
                    ProgressUtil.dismiss();
                    break;
                case 500:
                    ToastUtil.showToast(getResources().getString(R.string.activate_fail));
                    ProgressUtil.dismiss();
                    break;
                case 600:
                    // fetchUpsVersion leaves obj null when no version came back, so the previous
                    // text stays on screen.
                    String version = (String) message.obj;
                    if (!TextUtils.isEmpty(version)) {
                        upsVersionText.setText(version);
                    }
                    break;
                default:
                    exitPending = false;
                    break;
            }
        }
    };

    /**
     * Map<操作标识,WakeLock> 唤醒锁集合
     */
    private Map<String, WakeLock> wakeLocks = new HashMap<String, WakeLock>();
    /**
     * Registered in initData through risterBroadCast and unregistered in onDestroy; it feeds
     * transfer percentages into the download bar.
     */
    private MyBroadcastReceiver progressReceiver;

    /**
     * init views
     */
    @Override
    protected void initView() {
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // thumbnail.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Only the controller for isNetColDevice packages is built here; uploadUpsPackage builds
        // the UPS controller lazily.
        upgradeControl = new SoftwareUpgradeActivityControl(this);
        selectPackageLayout = (RelativeLayout) findViewById(R.id.rl_select_update_package);
        ((TextView) findViewById(R.id.title_view)).setText(getString(R.string.software_upgrade));
        siteSettingLayout = (RelativeLayout) findViewById(R.id.rl_site_setting);
        deviceTypeLayout = (RelativeLayout) findViewById(R.id.rl_device_type);
        siteArrowImage = (ImageView) findViewById(R.id.site_show_img);
        deviceArrowImage = (ImageView) findViewById(R.id.device_show_img);

        siteNameText = (TextView) findViewById(R.id.site_name_tv01);
        deviceTypeText = (TextView) findViewById(R.id.device_type_setting_tv);
        hintsText = (TextView) findViewById(R.id.tv_hints);
        upsVersionText = findViewById(R.id.tv_ups_version);
        linkToggle = (ToggleButton) findViewById(R.id.link_toggle_upgrade);
        upgradeStateText = (TextView) findViewById(R.id.tv_up_state);
        currentVersionLayout = (LinearLayout) findViewById(R.id.ll_now_soft_version);
        deviceNameLayout = (RelativeLayout) findViewById(R.id.rl_device_name);
        // 默认隐藏布局
        currentVersionLayout.setVisibility(View.GONE);
        // These rows stay hidden until a device type is picked in showDeviceTypeList; okClick in
        // the activation dialog reveals the current-version layout.
        selectPackageLayout.setVisibility(View.GONE);
        deviceNameLayout.setVisibility(View.GONE);
        upsLoginView = (UPSloginView) findViewById(R.id.view_login_ups);
        netColLoginView = (NetColLoginView) findViewById(R.id.view_login_netcol);
        oneKeyUpgradeLayout = (RelativeLayout) findViewById(R.id.rl_onekey_upgrade);
        flowLayout = (LinearLayout) findViewById(R.id.ll_flow);
        backImage = (ImageView) findViewById(R.id.back_bt);
        startButton = (Button) findViewById(R.id.bt_upgrade_start);
        connectionIcon = (ImageView) findViewById(R.id.icon_connection);
        runningProgress = (ProgressBar) findViewById(R.id.pb_running);
        activeRunningProgress = (ProgressBar) findViewById(R.id.pb_running_active);
        activeStateText = (TextView) findViewById(R.id.tv_active_state);
        arrowImage1 = (ImageView) findViewById(R.id.upgrade_iv_arrow01);
        arrowImage2 = (ImageView) findViewById(R.id.upgrade_iv_arrow02);
        arrowImage3 = (ImageView) findViewById(R.id.upgrade_iv_arrow03);
        completeButton = (Button) findViewById(R.id.bt_upgrade_complete);
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_arrow);
        updateNumberText = (TextView) findViewById(R.id.update_number);
        fileDownloadProgressText = (TextView) findViewById(R.id.file_downLoad_progress_tv);
        fileActivationProgressText = (TextView) findViewById(R.id.file_activation_progress_tv);
        fileDownloadProgressBar = (ProgressBar) findViewById(R.id.file_downLoad_progress_bar);
        fileActivationProgressBar = (ProgressBar) findViewById(R.id.file_activation_progress_bar);
        // 设置升级、完成按钮不可用
        disableStartButton();
        // onStart enables start once a package path is known; complete is enabled only when
        // activation ends, in success or failure.
        disableCompleteButton();
    }

    /**
     * 设置监听器
     */
    @Override
    protected void initListener() {
        selectPackageLayout.setOnClickListener(SoftwareUpgradeActivity.this);
        siteSettingLayout.setOnClickListener(SoftwareUpgradeActivity.this);
        deviceTypeLayout.setOnClickListener(SoftwareUpgradeActivity.this);
        startButton.setOnClickListener(SoftwareUpgradeActivity.this);
        completeButton.setOnClickListener(SoftwareUpgradeActivity.this);
        findViewById(R.id.tv_activation).setOnClickListener(SoftwareUpgradeActivity.this);
        // 监听UPS登录成功回调
        upsLoginView.setUpsOnLoginSuccessListener(() -> {
            // Hiding the toggle after login removes the user's way to reach the disconnect branch
            // in bindToggleListener.
            linkToggle.setVisibility(View.GONE);
            connectionIcon.setImageResource(R.drawable.icon_connection);
            upsLoginView.setVisibility(View.GONE);
            oneKeyUpgradeLayout.setVisibility(View.VISIBLE);
        });
        // 监听NetCol8000/5000C连接回调
        netColLoginView.setNetColnLoginSuccessListener(() -> {
            linkToggle.setVisibility(View.GONE);
            connectionIcon.setImageResource(R.drawable.icon_connection);
            netColLoginView.setVisibility(View.GONE);
            oneKeyUpgradeLayout.setVisibility(View.VISIBLE);
            // 如果已经连接UPS显示UPS的版本给用户
            if (DeviceConnectStore.isNewUps()) {
                // Runs on a worker thread and reports back as message 600.
                fetchUpsVersion();
            }
            if (GlobalStore.isLocked()) {
                new ConfirmDialog(SoftwareUpgradeActivity.this, getResourceString(R.string.confirm_bsame), false)
                        .show();
            }
        });

        // 设置netcol8000/5000版本号接口
        netColLoginView.setOnDeviceVersionAcquireListener(version -> {
            // The acquired version is only logged.
            Log.d("", "SoftwareUpgradeActivity.class: App is connected to the device. Description: " + version);
        });
        backImage.setOnClickListener(SoftwareUpgradeActivity.this);
        bindToggleListener();
    }

    @Override
    protected void initData() {
        // Registers the progress receiver; onDestroy unregisters it, so each activity instance
        // keeps one registration paired with one removal.
        risterBroadCast();
        // A stored site name becomes the preselected site, and the current site's project id
        // becomes the current project id.
        if (!StringUtils.isEmpty(GlobalStore.getSiteName())) {
            siteName = GlobalStore.getSiteName();
            siteNameText.setText(siteName);
            // Requires GlobalStore.getSite() to be non-null whenever a site name is stored.
            GlobalStore.setProjectId(GlobalStore.getSite().getProjectId());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_software_upgrade;
    }

    @Override
    protected int getRootViewId() {
        return R.id.ll_software_upgrade;
    }

    /**
     * 创建指定目标的唤醒锁
     *
     * @param target
     *            唤醒锁目标
     * @return 特定的唤醒锁
     */
    private WakeLock createWakeLock(String target) {
        // Returns null and stores nothing for a null or empty target. Otherwise the new lock is
        // kept in wakeLocks under its target, so getWakeLock can reuse it.
        WakeLock wakeLock = null;
        if (!TextUtils.isEmpty(target)) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, at least dimmed, while it is held.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, target);
            wakeLocks.put(target, wakeLock);
        }
        return wakeLock;
    }

    /**
     * 获取特定目标的唤醒锁
     *
     * @param target
     *            特定的目标
     * @return 特定的唤醒锁
     */
    private WakeLock getWakeLock(String target) {
        WakeLock wakeLock;

        // Looking up first lets repeated keep-screen-on requests share one lock instead of
        // creating new ones.
        if (wakeLocks.containsKey(target)) {
            wakeLock = wakeLocks.get(target);
        } else {
            wakeLock = createWakeLock(target);
        }

        return wakeLock;
    }

    /**
     * 释放某个操作ID占用的WakeLock
     *
     * @param target
     *            唤醒锁目标
     */
    private void releaseWakeLock(String target) {
        if (!TextUtils.isEmpty(target)) {
            // The lock is removed before it is released, so the next acquire builds a fresh one; a
            // lock whose timeout already ran out is not held and is just dropped.
            WakeLock wakeLock = wakeLocks.remove(target);
            if ((null != wakeLock) && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * 设置屏幕常亮
     *
     * @param isKeepScreenOn
     *            是否屏幕常亮
     */
    private void setKeepScreenOn(boolean isKeepScreenOn) {
        if (isKeepScreenOn) {
            WakeLock wakeLock = getWakeLock("wake_lock_keep_screen_on");
            // acquire is skipped if the lock is already held, so repeated calls keep a single
            // hold. The timeout of 20 * 3600 * 1000 = 72,000,000 ms (20 hours) ends the hold even
            // if setKeepScreenOn(false) is never reached.
            if (wakeLock != null && !wakeLock.isHeld())
                wakeLock.acquire(20 * 3600 * 1000);
        } else {
            // Reached on isNetColDevice upgrade failure, on failure reports in updateUpgradeView,
            // on activation success there and in onDestroy.
            releaseWakeLock("wake_lock_keep_screen_on");
        }
    }

    /**
     * Each arrow marks a stage: arrow 1 during the transfer, arrow 2 during activation and arrow 3
     * when the run has finished or failed.
     */
    private void startArrowAnimation(ImageView iVArrow) {
        clearArrowAnimations();
        iVArrow.startAnimation(arrowAnimation);
    }

    private void clearArrowAnimations() {
        arrowImage1.clearAnimation();
        arrowImage2.clearAnimation();
        arrowImage3.clearAnimation();
    }

    public void onClick(View view) {
        // Site, device type and package changes are refused while upgrading. Start disables both
        // buttons before calling startUpgrade, so a double tap cannot start twice, and each
        // rejection in startUpgrade enables start again.
        switch (view.getId()) {
            case R.id.rl_select_update_package:
                openPackageSelector();
                break;
            case R.id.rl_site_setting:
                if (upgrading) {
                    ToastUtil.showHint(getResourceString(R.string.wait_upgrade));
                    return;
                }
                // The arrow flips up here and back down in the popup's cancel callback or in the
                // busy branch of showSitePopup.
                siteArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
                showSitePopup();
                break;
            case R.id.rl_device_type:
                if (upgrading) {
                    ToastUtil.showHint(getResourceString(R.string.wait_upgrade));
                    return;
                }
                deviceArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
                showDeviceTypePopup();
                break;
            case R.id.back_bt:
                handleExit();
                break;
            case R.id.bt_upgrade_start:
                disableStartButton();
                disableCompleteButton();
                startUpgrade();
                break;
            case R.id.bt_upgrade_complete:
                // Complete resets the screen and then leaves through handleExit. An idle non-UPS
                // type finishes at once; a UPS type calls requestUpsData first.
                flowLayout.setVisibility(View.GONE);
                oneKeyUpgradeLayout.setVisibility(View.GONE);
                upgrading = false;
                enableStartButton();
                handleExit();
                break;
            case R.id.tv_activation:
                // Starts UPS activation directly, without the confirm dialog shown after an
                // upload.
                startActivation();
            default:
                break;
        }
    }

    /**
     * UPS types always leave at once after logging the UPS session out. Other types leave at once when
     * idle. During an upgrade they need a second back press within 3 s.
     */
    private void handleExit() {
        // These resets run on every exit attempt, including the first press that only shows the
        // hint, so the device id and the GlobalStore service are cleared before the user confirms.
        GlobalStore.setDeviceId("");
        if (GlobalStore.getIntent() != null) {
            stopService(GlobalStore.getIntent());
        }

        // The type is judged from the displayed label after upper-casing, so any label that
        // contains "ups" in any case takes this branch.
        if (deviceTypeText.getText().toString().toUpperCase().contains("UPS")) {
            OperationAlarmActivityControl operationAlarmActivityControl = new OperationAlarmActivityControl(this);
            operationAlarmActivityControl.requestUpsData();
            finish();
        } else if (upgrading && !exitPending) {
            exitPending = true;
            ToastUtil.showHint(getString(R.string.next_exit));
            messageHandler.sendEmptyMessageDelayed(0, 3000);
        } else {
            finish();
        }
    }

    /**
     * 设备类型定位
     */
    private void showDeviceTypePopup() {
        // GlobalStore's busy flag marks a popup as open; while it is set, taps on the device type
        // row do nothing.
        if (GlobalStore.isBusy()) {
            return;
        }
        // The first tap builds the popup in showDeviceTypeList from the SOFTWARE_UPGRADE type
        // list, and this branch does not set busy. Later taps show the cached popup and set busy,
        // which the popup's cancel callback clears.
        if (devicePopupWindow == null) {
            List<GlobalEnum.DeviceType> deviceTypes = DeviceUtil.getDeviceTypesForTask("SOFTWARE_UPGRADE");
            showDeviceTypeList(deviceTypes);
        } else {
            devicePopupWindow.showAsDropDown(deviceTypeLayout);
            GlobalStore.setBusy(true);
        }
    }

    private void showLoginView() {
        // The three UPS5000 variants open the UPS login view, the names listed next open the other
        // login view, and any other type changes neither view.
        if (GlobalEnum.DeviceType.UPS5000.name().equals(deviceType)
                || GlobalEnum.DeviceType.UPS5000A.name().equals(deviceType)
                || GlobalEnum.DeviceType.UPS5000E.name().equals(deviceType)) {
            // 设置打开ups连接状态
            netColLoginView.setVisibility(View.GONE);
            upsLoginView.setVisibility(View.VISIBLE);
        } else if (GlobalEnum.DeviceType.NetCol8000C.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol5000A_42KW.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol5000A_25KW.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol5000C_3032.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol5000CH110.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol8000E_AHU.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol8000_13KW.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol8000C.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol8000A.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol5000A_46kW.name().equals(deviceType)
                || GlobalEnum.DeviceType.NetCol5000_A035.name().equals(deviceType)) {
            // 允许用户打开NetCol连接界面
            netColLoginView.setVisibility(View.VISIBLE);
            upsLoginView.setVisibility(View.GONE);
        }
    }

    private void openPackageSelector() {
        // Needs a site and a device type to be chosen and no upgrade to be running.
        if (StringUtils.isEmpty(siteName)) {
            ToastUtil.showToast(getResourceString(R.string.site_selector));
            return;
        }
        if (StringUtils.isEmpty(deviceType)) {
            ToastUtil.showToast(getResourceString(R.string.device_type_selector));
            return;
        }
        if (upgrading) {
            ToastUtil.showHint(getResourceString(R.string.wait_upgrade));
            return;
        }
        // 设置升级包选择不可用
        selectPackageLayout.setFocusable(false);
        // The row stays disabled while the selector is open; onResume re-enables it on return
        // unless an upgrade is running, so a second tap cannot launch another selector.
        selectPackageLayout.setClickable(false);
        Intent intents = new Intent(this, SelectUpgradePackageActivity.class);
        this.startActivity(intents);
    }

    private void startUpgrade() {
        // packagePath is never null here because onStart replaces an empty value with "". new
        // File("") does not exist, so a missing selection fails the check below.
        File file = new File(packagePath);

        if (StringUtils.isEmpty(packagePath) || !file.exists()) {
            ToastUtil.showToast(getResourceString(R.string.select_package));
            enableStartButton();
            return;
        }

        // upgrading is set before the type-specific checks, and each rejection below clears it
        // again.
        upgrading = true;

        startArrowAnimation(arrowImage1);

        // NetCol8000/5000
        if (GlobalStore.isNetColDevice()) {
            // Package rule for this branch: no NUL in the path, a .tar.gz suffix and fewer than
            // 52428800 bytes. For example, a 10 MB fw.tar.gz passes, while fw.tar or a 60 MB
            // .tar.gz is rejected.
            boolean isSoftPackageError = StringUtils.isEmpty(packagePath) || packagePath.contains("\0")
                    || !packagePath.endsWith(".tar.gz") || file.length() >= 52428800L;

            if (isSoftPackageError) {
                ToastUtil.showToast(getResourceString(R.string.select_correct_package));
                upgrading = false;
                enableStartButton();
                return;
            }

            flowLayout.setVisibility(View.VISIBLE);
            // The screen stays on for the whole transfer and activation.
            setKeepScreenOn(true);
            upgradeControl.startUpgrade(packagePath, GlobalConstant.UPGRADE_TARGET);
        }
        // UPS
        else if (GlobalStore.isUpsDevice()) {
            // New-protocol UPS packages get no suffix or size check here.
            if (DeviceConnectStore.isNewUps()) {
                ProgressUtil.show(getResources().getString(R.string.progress_bar_text), true, null);
                // For a UPS on the new protocol, the package goes through UPSDataRequest2 on
                // a worker thread. The outcome returns to messageHandler, where 200 leads to the
                // activation dialog and 400 to a failure toast.
                Executors.newSingleThreadExecutor().submit(() -> new UPSDataRequest2().uploadFileCompress(packagePath, messageHandler));
            } else {
                // The older UPS protocol needs a .bin file under the same size limit.
                boolean isSoftPackageError = StringUtils.isEmpty(packagePath) || packagePath.contains("\0")
                        || !packagePath.endsWith(".bin") || file.length() >= 52428800L;

                if (isSoftPackageError) {
                    ToastUtil.showToast(getResourceString(R.string.select_correct_package));
                    upgrading = false;
                    enableStartButton();
                    return;
                }
                uploadUpsPackage();
            }
        }
    }

    private void uploadUpsPackage() {
        if (packagePath.contains("\0") || !packagePath.endsWith(".bin")) {
            ToastUtil.showToast(getResourceString(R.string.select_correct_package));
            enableStartButton();
            return;
        }
        flowLayout.setVisibility(View.VISIBLE);

        // Stage 1 state: the upload text, the spinner turned on and both percentages reset to 0.
        upgradeStateText.setText(getString(R.string.file_issued));
        showProgress();
        updateActivationProgress(0);
        updateDownloadProgress(0);
        // showHints set to true tells refreshProgress that incoming offsets belong to the upload;
        // it flips to false when the upload reaches 100.
        GlobalStore.setShowHints(true);
        // The controller is built once and reused for later uploads.
        if (upsUpgradeControl == null) {
            upsUpgradeControl = new SoftwareUpsUpgradeActivityControl(this);
        }
        upsUpgradeControl.uploadFile(packagePath);
    }

    /**
     * Ends an isNetColDevice run as a success: arrow 3 starts, start and complete are enabled and
     * upgrading is cleared.
     */
    public void responseStartUpgrateForNetcol8000(Message msg) {// netcol激活完成
        activeRunningProgress.setVisibility(View.GONE);
        activeStateText.setText(getResourceString(R.string.activation_success));
        startArrowAnimation(arrowImage3);
        completeButton.setFocusable(true);
        completeButton.setClickable(true);
        upgrading = false;
        enableStartButton();
        enableCompleteButton();
        ToastUtil.showToast(getString(R.string.end));
    }

    /**
     * Failure end: the same layout as the success end, plus releasing the keep-screen-on wake
     * lock.
     */
    public void responseUpgradeFailed(Message msg) {
        activeRunningProgress.setVisibility(View.GONE);
        activeStateText.setText(getResourceString(R.string.activation_fail));
        startArrowAnimation(arrowImage3);
        completeButton.setFocusable(true);
        completeButton.setClickable(true);
        upgrading = false;
        setKeepScreenOn(false);
        enableStartButton();
        enableCompleteButton();
        ToastUtil.showToast(getString(R.string.end));
    }

    public void refreshProgress(Message msg) {
        // The percentage comes from GlobalStore.getOffset(), not from msg. Trace: while showHints
        // is true, offsets 30, 70 and 100 fill the download bar. At 100 the spinner hides, arrow 2
        // starts, showHints turns false and activate is called. The next offsets, say 50 and 100,
        // then fill the activation bar, and 100 runs activeComplete.
        int offset = GlobalStore.getOffset();

        if (GlobalStore.isShowHints()) {
            updateDownloadProgress(offset);
            if (offset == 100) {

                hideProgress();
                startArrowAnimation(arrowImage2);
                upgradeStateText.setText(getString(R.string.file_issued_success));
                activeRunningProgress.setVisibility(View.VISIBLE);
                GlobalStore.setShowHints(false);

                // On the upload path, uploadUpsPackage built upsUpgradeControl before starting the
                // upload, so it is non-null here.
                upsUpgradeControl.activate();
            }
        } else {
            updateActivationProgress(offset);
            if (offset == 100) {
                activeComplete();
            }
        }
    }

    /**
     * Success end for both flows: clears upgrading, enables start and complete, and hides the
     * activation percentage text and the spinner.
     */
    public void activeComplete() {// 激活完成
        startArrowAnimation(arrowImage3);
        upgrading = false;

        enableStartButton();
        enableCompleteButton();

        fileActivationProgressText.setVisibility(View.GONE);
        activeRunningProgress.setVisibility(View.GONE);

        ToastUtil.showToast(getString(R.string.upgrate_success));
    }

    /**
     * Resets the activation bar to 0 and hides its text and spinner before showing the failure
     * text.
     */
    public void activeFailed(Message msg) {// ups激活失败
        updateActivationProgress(0);
        fileActivationProgressText.setVisibility(View.GONE);
        activeRunningProgress.setVisibility(View.GONE);
        activeStateText.setText(getString(R.string.activation_fail));
    }

    /**
     * Same reset as activeFailed; only the failure text resource differs.
     */
    public void activeFailedForNet(Message msg) {// ups激活失败
        updateActivationProgress(0);
        fileActivationProgressText.setVisibility(View.GONE);
        activeRunningProgress.setVisibility(View.GONE);
        activeStateText.setText(getString(R.string.activation_fail_for_net));
    }

    /**
     * Transfer failure: the download bar goes back to 0 and its text and spinner are hidden.
     */
    public void uploadFailed(Message msg) {// ups上传失败
        updateDownloadProgress(0);
        fileDownloadProgressText.setVisibility(View.GONE);
        runningProgress.setVisibility(View.GONE);
        upgradeStateText.setText(getString(R.string.file_issued_fail));
    }

    // 设置百分比
    private void updateDownloadProgress(int offset) {
        // Values outside 0..100 are ignored. For example, -1 or 101 leaves the bar and text
        // unchanged, while 42 shows "42%".
        if (offset >= 0 && offset <= 100) {
            String text = offset + "%";
            fileDownloadProgressText.setText(text);
            fileDownloadProgressBar.setProgress(offset);
        }
    }

    // 显示文件传输进度圈
    private void showProgress() {
        // Only switches GONE to VISIBLE; an INVISIBLE spinner is left as it is.
        if (runningProgress.getVisibility() == View.GONE) {
            runningProgress.setVisibility(View.VISIBLE);
        }
    }

    // 隐藏文件传输进度圈
    private void hideProgress() {
        // Only switches VISIBLE to GONE, mirroring showProgress.
        if (runningProgress.getVisibility() == View.VISIBLE) {
            runningProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 显示站点选择列表
     */
    private void showSitePopup() {
        // A tap while busy counts as closing: it clears busy and resets the arrow instead of
        // opening a second popup.
        if (GlobalStore.isBusy()) {
            GlobalStore.setBusy(false);
            siteArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
            return;
        }
        if (projectPopupWindow == null) {
            projectPopupWindow = new ProjectPopupWindow(this);
            // Clicks reported by position are ignored; the site choice arrives through
            // setAllClickListener below.
            projectPopupWindow.setItemClickListener(new PopuWindowListViewItemClickListener() {
                @Override
                public void onItemClick(int position) {
                }

                @Override
                public void cancleClick() {
                    GlobalStore.setBusy(false);
                    siteArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                }
            });
            projectPopupWindow.setAllClickListener(new PopuWindowSiteAllAndItemClickListener() {
                @Override
                public void allClick() {
                }

                @Override
                public void onItemClick(Site site) {
                    // Choosing a site also switches the current project id to that site's.
                    siteName = site.getProjectName();
                    siteNameText.setText(siteName);
                    GlobalStore.setProjectId(site.getProjectId());
                }
            });
        }
        // showPopup runs on every tap, but only the first tap builds the popup and its listeners.
        projectPopupWindow.showPopup(siteSettingLayout, false);
        GlobalStore.setBusy(true);
    }

    /**
     * Asks the UPS for its display package version off the main thread, passing an empty parameter
     * map. It always sends message 600, with obj set only when a value came back.
     */
    private void fetchUpsVersion() {
        Runnable runnable = () -> {
            UPSDataRequest2 request = new UPSDataRequest2();
            String upsVerionValue = request.getDisplayPackageVersion(new HashMap<>());
            Message message = new Message();
            if (!TextUtils.isEmpty(upsVerionValue)) {
                message.obj = upsVerionValue;
            }
            message.what = 600;
            messageHandler.sendMessage(message);
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * 启动激活
     */
    private void startActivation() {
        // The progress dialog shown here is dismissed by message 300 or 500.
        ProgressUtil.show(getResources().getString(R.string.progress_bar_text), true, null);
        Runnable runnable = () -> {
            UPSDataRequest2 request = new UPSDataRequest2();
            HashMap<String, String> json = new HashMap<>();
            // Two setActiveOption requests run in sequence, both with opt 2: condition 0 first,
            // then condition 1 only if the first reply was non-empty. An empty reply from either
            // sends 500; otherwise 300 carries the second reply.
            json.put("opt", "2");
            json.put("condition", "0");
            String startValue = request.setActiveOption(json);

            if (!TextUtils.isEmpty(startValue)) {
                HashMap<String, String> jsonObjs = new HashMap<>();
                jsonObjs.put("opt", "2");
                jsonObjs.put("condition", "1");
                String startUpgrade = request.setActiveOption(jsonObjs);

                if (TextUtils.isEmpty(startUpgrade)) {
                    messageHandler.sendEmptyMessage(500);
                } else {
                    Message msg = new Message();
                    msg.obj = startUpgrade;
                    msg.what = 300;
                    messageHandler.sendMessage(msg);
                }
            } else {
                messageHandler.sendEmptyMessage(500);
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    // 设置按钮可用
    private void setButtonEnabled(Button button, boolean enabled) {
        // findViewById returns null when the current layout lacks the id, and in that case the
        // guard makes these helpers no-ops.
        if (button == null) {
            return;
        }
        button.setEnabled(enabled);
    }

    // 禁用开始按钮
    private void disableStartButton() {
        // The buttons are looked up by id on each call rather than read from the startButton and
        // completeButton fields.
        Button button = (Button) SoftwareUpgradeActivity.this.findViewById(R.id.bt_upgrade_start);
        setButtonEnabled(button, false);
    }

    // 启用开始按钮
    private void enableStartButton() {
        Button button = (Button) SoftwareUpgradeActivity.this.findViewById(R.id.bt_upgrade_start);
        setButtonEnabled(button, true);
    }

    // 禁用完成按钮
    private void disableCompleteButton() {
        Button button = (Button) SoftwareUpgradeActivity.this.findViewById(R.id.bt_upgrade_complete);
        setButtonEnabled(button, false);
    }

    // 启用完成按钮
    private void enableCompleteButton() {
        Button button = (Button) SoftwareUpgradeActivity.this.findViewById(R.id.bt_upgrade_complete);
        setButtonEnabled(button, true);
    }

    /**
     * 配置改变
     *
     * @param newConfig
     *            切换后的配置
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     *
     * BroadcastReceiver 接收文件下发进度广播
     *
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent inIntent) {
            // A missing extra reads as 0. The value is also stored in the UpgrateViewInfo
            // singleton, so the next updateUpgradeView sees the same transfer percentage.
            int fileDownLoadProgressValue = inIntent.getIntExtra("fileDownLoadProgressValue", 0);
            UpgrateViewInfo.getIngance().setFileDownLoadProgress(fileDownLoadProgressValue);

            // Resets the text to gray in case an earlier failure report turned it red.
            fileDownloadProgressText.setTextColor(getResources().getColor(R.color.color_gray));

            updateDownloadProgress(fileDownLoadProgressValue);
        }

    }

    /**
     * 软件升级业务中更新百分比进度条
     *
     * @param inMsg
     *            消息对象
     */
    public void updateUpgradeView(Message inMsg) {
        // Redraws every stage from the UpgrateViewInfo singleton; msg is not read.
        UpgrateViewInfo viewInfo = UpgrateViewInfo.getIngance();

        int fileDownLoadProgress = viewInfo.getFileDownLoadProgress();

        int activationProgressValue = viewInfo.getActivationProgress();
        String toastInfo = UpgrateViewInfo.getIngance().getToastInfo();
        // A non-empty toastInfo reports a failure. It is shown once and then cleared, so the next
        // call redraws normally. The download percentage picks the failed stage: at 60 the
        // transfer is marked failed and the run ends, while at 100 activation is marked failed.
        if (!StringUtils.isEmpty(toastInfo)) {
            ToastUtil.showToast(toastInfo);
            UpgrateViewInfo.getIngance().setToastInfo("");
            clearArrowAnimations();
            setKeepScreenOn(false);
            if (fileDownLoadProgress < 100) {
                hideProgress();
                fileDownloadProgressText.setTextColor(getResources().getColor(R.color.color_guide_bu_he_ge_red));
                upgradeStateText.setText(getResourceString(R.string.file_issued_fail));
                upgrading = false;
            } else {
                fileActivationProgressText.setTextColor(getResources().getColor(R.color.color_guide_bu_he_ge_red));
                activeStateText.setText(getResourceString(R.string.activation_fail));
            }
            return;
        }

        fileDownloadProgressText.setTextColor(getResources().getColor(R.color.color_gray));
        fileActivationProgressText.setTextColor(getResources().getColor(R.color.color_gray));
        if (GlobalStore.isNetColDevice()) {
            updateNumberText.setVisibility(View.VISIBLE);
        } else {
            updateNumberText.setVisibility(View.GONE);
        }
        // For example, current 2 and total 5 give "2 / 5".
        String updateNumber = viewInfo.getCurrentFileNumber() + " / " + viewInfo.getTotalFileNumber();
        updateNumberText.setText(updateNumber);
        // Trace: download 40 shows the transfer stage with arrow 1. Download 100 with activation
        // 40 shows arrow 2 and the activating text. Both at 100 show success, release the wake
        // lock and run activeComplete. A download above 100 matches neither branch.
        if (fileDownLoadProgress < 100) {
            upgradeStateText.setText(getResourceString(R.string.file_issued));
            showProgress();
            activeRunningProgress.setVisibility(View.GONE);
            startArrowAnimation(arrowImage1);
            activeStateText.setText(getResourceString(R.string.wait_activation));
        } else if (100 == fileDownLoadProgress) {
            upgradeStateText.setText(getResourceString(R.string.file_issued_success));
            hideProgress();
            startArrowAnimation(arrowImage2);
            activeRunningProgress.setVisibility(View.VISIBLE);
            if (100 == activationProgressValue) {
                activeStateText.setText(getString(R.string.activation_success));
                setKeepScreenOn(false);
                activeComplete();
            } else {
                activeStateText.setText(getResourceString(R.string.activating));
            }
        }
        // The bars are updated after the stage texts, and both setters ignore values outside
        // 0..100.
        updateDownloadProgress(fileDownLoadProgress);
        updateActivationProgress(activationProgressValue);
    }

    /**
     *
     * 功能描述:设置激活百分比
     *
     */
    private void updateActivationProgress(int offset) {
        // Same 0..100 guard as updateDownloadProgress; for example, 75 shows "75%".
        if (offset >= 0 && offset <= 100) {
            String text = offset + "%";
            fileActivationProgressText.setText(text);
            fileActivationProgressBar.setProgress(offset);
        }
    }

    /**
     * 功能描述：注册广播
     */
    public void risterBroadCast() {
        // Receives only intents with action android.action.broad sent through the manager returned
        // by MyApplication.getLocalBroadcastManager().
        progressReceiver = new MyBroadcastReceiver();
        IntentFilter screenChangeFilter = new IntentFilter();
        screenChangeFilter.addAction("android.action.broad");
        MyApplication.getLocalBroadcastManager().registerReceiver(progressReceiver, screenChangeFilter);
    }

    /**
     * 功能描述:解除广播
     */
    public void unregisterBroadCast() {
        MyApplication.getLocalBroadcastManager().unregisterReceiver(progressReceiver);
    }

    /**
     * 功能描述：onDestroy
     */
    protected void onDestroy() {
        // Unregisters the receiver and drops the keep-screen-on lock, so neither outlives the
        // activity.
        super.onDestroy();
        unregisterBroadCast();
        setKeepScreenOn(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GlobalStore.setAutoRefresh(true);
        // Re-read every time the activity becomes visible, so a path stored in GlobalStore while
        // another screen was on top is picked up on return.
        packagePath = GlobalStore.getSelectedFilePath();

        // An empty path becomes "" so that startUpgrade can build a File from it, and start stays
        // disabled.
        if (StringUtils.isEmpty(packagePath)) {
            hintsText.setText(getString(R.string.not_choose));
            packagePath = "";
            disableStartButton();
        } else {
            // The last piece of the split is shown as the file name.
            String[] paths = StringUtils.splitNormalized(packagePath, "/");
            String fileName = paths[paths.length - 1];

            hintsText.setText(fileName);
            enableStartButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果不在升级过程中，选择包可操作
        if (!upgrading) {
            // Pairs with openPackageSelector, which disabled the row before starting the selector.
            selectPackageLayout.setFocusable(true);
            selectPackageLayout.setClickable(true);
        }
    }

    /**
     * 拦截硬件按键事件
     *
     * @param keyCode
     *            keyCode
     * @param event
     *            event
     * @return 是否处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When idle, every key, back included, gets the default handling and does not pass through
        // handleExit.
        if (!upgrading) {
            return super.onKeyDown(keyCode, event);
        }
        // During an upgrade a back press is consumed and routed through handleExit, where non-UPS
        // types need a second press within 3 s.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 绑定连接/断开按钮监听器
     */
    private void bindToggleListener() {
        linkToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Without a device type the change is undone at once, so the toggle cannot switch
            // either way.
            if (StringUtils.isEmpty(deviceType)) {
                ToastUtil.showHint(getString(R.string.device_type_selector));
                linkToggle.setChecked(!isChecked);
            } else {
                linkToggle.setChecked(isChecked);
                if (isChecked) {
                    showLoginView();
                } else {
                    // Switching off only hides the connection layouts and shows the disconnect
                    // icon; no request is sent to the device here.
                    connectionIcon.setImageResource(R.drawable.icon_disconnect);
                    oneKeyUpgradeLayout.setVisibility(View.GONE);
                    flowLayout.setVisibility(View.GONE);
                    upsLoginView.setVisibility(View.GONE);
                    netColLoginView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     *
     * 设备类型列表展示
     *
     * @param list 设备类型列表
     */
    private void showDeviceTypeList(List<GlobalEnum.DeviceType> list) {
        // The popup is built once from the given list and kept in devicePopupWindow, and click
        // positions index that same list.
        devicePopupWindow = PopupWindowUtil.createListPopup(this, deviceTypeLayout, list, mst,
                new PopuWindowListViewItemClickListener() {

                    public void onItemClick(int position) {
                        // Stores the enum name, which showLoginView and
                        // GlobalStore.setDeviceTypeName use; the formatted name is for display
                        // only.
                        deviceType = list.get(position).name();
                        /**
                         * 设置名称
                         */
                        deviceTypeText.setText(PopupWindowInnerAdapterCompat.formatDeviceName(deviceType));
                        GlobalStore.setDeviceTypeName(deviceType);
                        devicePopupWindow.dismiss();
                        // Enum names are never empty, so picking any type reveals the package row
                        // and the device-name row.
                        if (!TextUtils.isEmpty(deviceType)) {
                            selectPackageLayout.setVisibility(View.VISIBLE);
                            deviceNameLayout.setVisibility(View.VISIBLE);
                        }
                        // Choosing a new type while the toggle is on switches the login view at
                        // once.
                        if (linkToggle.isChecked()) {
                            showLoginView();
                        }
                    }

                    // Closing without a choice clears busy and flips the arrow back down, pairing
                    // with the up arrow set in onClick.
                    public void cancleClick() {
                        GlobalStore.setBusy(false);
                        deviceArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                    }
                });
    }

}
