/*
 * Runs the one-step startup setup screen, where the user picks a site and a device type, and the
 * device type decides the route onward. For a type whose name contains UPS, a task-name field and
 * begin button appear. Pressing begin looks up tasks with the same type, site, device, name and
 * time tag through TaskDao, asks for confirmation if any exist, and otherwise saves a new UNDONE
 * task and opens GuideActivity. For other types the link toggle shows the login view that matches
 * the type, and a successful login opens StartupParamActivity. State is shared through
 * GlobalStore: the chosen device type name, project id, a popup-showing flag, the login device
 * type and the current task.
 */
package com.huawei.idcservice.ui.activity.check;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.idcservice.R;
import com.huawei.idcservice.commandimpl.OnNetColLoginSuccessListener;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.ui.activity.GuideActivity;
import com.huawei.idcservice.ui.activity.StartupParamActivity;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.MyPopupWindow;
import com.huawei.idcservice.ui.dialog.ProjectPopupWindow;
import com.huawei.idcservice.ui.view.IDSloginView;
import com.huawei.idcservice.ui.view.NetColLoginView;
import com.huawei.idcservice.ui.view.UPSloginView;
import com.huawei.idcservice.util.DeviceUtil;
import com.huawei.idcservice.util.PopupWindowUtil;
import com.huawei.idcservice.util.ToastUtil;

import java.util.Date;
import java.util.List;

/**
 * @className: StartUpdebugOneStepActivity
 * @description: 一步开通模式的设置快速向导页面
 */
public class StartUpdebugOneStepActivity extends BaseActivity {
    /**
     * 标题
     */
    private TextView headTitleTv;

    /**
     * 返回按钮
     */
    private ImageView backBt;

    /**
     * 离线试点的按钮
     */
    private TextView offlineBootTv;

    /**
     * 选择站点弹出框布局
     */
    private RelativeLayout siteSettingRl;

    /**
     * 开始试点的按钮
     */
    private Button beginBtn;

    /**
     * 站点名称
     */
    private TextView siteNameTv;

    /**
     * 站点向下小箭头
     */
    private ImageView siteArrowImg;

    /**
     * 任务名称的输入框
     */
    private EditText taskNameEt;

    /**
     * 设置设备类型布局
     */
    private RelativeLayout deviceTypeSettingRl;

    /**
     * 下拉设置设备类型的弹框
     */
    private MyPopupWindow deviceTypePopup;

    /**
     * 设备类型设置TV
     */
    private TextView deviceTypeTv;

    /**
     * 设备类型箭头
     */
    private ImageView deviceArrowImg;

    /**
     * 设备类型的ToggleButton，可以切换显示和隐藏设备的界面，目前设备有三种 匹配不同的界面；
     */
    private ToggleButton linkToggle;

    /**
     * 设备连接的ICONS
     */
    private ImageView connectionIcon;

    /**
     * 组合后的选择设备控件部分的布局
     */
    private RelativeLayout startLinkDevicesRl;

    /**
     * 任务名称布局，选了UPS后显示
     */
    private RelativeLayout taskNameRl;

    /**
     * IDS，UPS,NetCol的登录
     */
    private IDSloginView idsLoginView;
    private UPSloginView upsLoginView;
    private NetColLoginView netColLoginView;

    /**
     * 选了非UPS设备后显示的布局
     */
    private RelativeLayout siteSettingRl2;

    private ProjectPopupWindow projectPopup;

    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 站点名称。
     */
    private String siteName;

    /**
     * 任务名称
     */
    private String taskName;

    /**
     * 任务类型
     */
    private String taskType;

    /**
     * Holds the project name of the last site picked in the site popup; the begin path reads the
     * site name from siteNameTv, not from this field.
     */
    private String projectName = null;

    /**
     * 任务数据库操作对象
     */
    private TaskDao taskDao;

    /**
     * 隐藏设备登录界面
     */
    public void hideLoginView() {
        startLinkDevicesRl.setVisibility(View.GONE);
        // GlobalStore's login device type is reset to empty whenever the login area is hidden; the
        // IDS and UPS success listeners set it again.
        GlobalStore.setLoginDeviceType("");
    }

    /**
     * Stays empty until a UPS type is picked, when it becomes the current epoch milliseconds as
     * text; it is part of both the task lookup and the new Task.
     */
    private String taskTimeTag = "";

    public StartUpdebugOneStepActivity() {
        // Fixed to the enum constant's name, so every lookup and every task created on this screen
        // uses the same task type string.
        this.taskType = GlobalEnum.TaskTypeEnum.STARTUPDEBUG.name();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.site_setting_rl) {// 点击站点选择
            // The arrow flips up while the popup is open; the popup's cancel callback flips it
            // back down.
            siteArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
            showProjectPopup();
        } else if (v.getId() == R.id.device_type_setting_rl) {// 点击设备类型选择
            deviceArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
            showDeviceTypeList();

        } else if (v.getId() == R.id.offline_boot_tv) {// 离线试点
            //判断是否选择了设备类型
            if (StringUtils.isEmpty(deviceTypeTv.getText().toString().trim())) {
                ToastUtil.showShortToastCentered(getResourceString(R.string.device_type_selector));
                return;
            } else {
                // Records the offline boot type on the BootInfo singleton, and only once a device
                // type is shown in deviceTypeTv.
                BootInfo.getInstance().setBootType(getResourceString(R.string.offline_boot));
            }
        }
    }

    /**
     * 清空设备类型并禁止截屏
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared so that the link toggle, which checks GlobalStore.getDeviceTypeName(), does not
        // accept a type chosen on an earlier screen before one is picked here.
        GlobalStore.setDeviceTypeName("");
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * 显示登录界面
     */
    public void showLoginView() {
        startLinkDevicesRl.setVisibility(View.VISIBLE);
        // The container is made visible before this check, so with no device type chosen it
        // appears with whatever child visibility it already had.
        if (deviceType == null || deviceType.isEmpty()) {
            return;
        }

        // Matching is a case-insensitive substring test tried in the order UPS, FusionModule,
        // NetCol; for example "FusionModule2000" shows the IDS view, and a type matching none
        // leaves all three child views unchanged.
        if (deviceType.toUpperCase().contains("UPS")) {
            upsLoginView.setVisibility(View.VISIBLE);
            idsLoginView.setVisibility(View.GONE);
            netColLoginView.setVisibility(View.GONE);

        } else if (deviceType.toUpperCase().contains("FusionModule".toUpperCase())) {
            idsLoginView.setVisibility(View.VISIBLE);
            netColLoginView.setVisibility(View.GONE);
            upsLoginView.setVisibility(View.GONE);
        } else if (deviceType.toUpperCase().contains("NetCol".toUpperCase())) {
            idsLoginView.setVisibility(View.GONE);
            netColLoginView.setVisibility(View.VISIBLE);
            upsLoginView.setVisibility(View.GONE);

        }
    }

    /**
     * 创建新任务并跳转到向导界面
     */
    private void createTaskAndOpenGuide() {
        // 创建一个新的任务库
        Task task = new Task(taskType, siteName, deviceType, taskName, taskTimeTag);

        // Creation time is stored as epoch milliseconds.
        task.setCreateTime(new Date().getTime());
        task.setState("UNDONE");

        taskDao.saveTask(task);

        // Publishes the saved task as GlobalStore's current task before GuideActivity starts.
        GlobalStore.setCurrentTask((task));
        GlobalStore.setLoadFromConfig(true);

        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
    }

    /**
     * Besides querying, this stores the trimmed site name and the untrimmed task name in the
     * fields that createTaskAndOpenGuide writes into the new task. The lookup therefore uses the
     * same five values the task would be created with.
     */
    private List<Task> queryTasks() {
        siteName = siteNameTv.getText().toString().trim();

        taskName = taskNameEt.getText().toString();
        return taskDao.findTasksByDetails(taskType, siteName, deviceType, taskName, taskTimeTag);

    }

    /**
     * 检查是否已经存在同样的任务，存在则要求用户确认，否则创建任务
     */
    private void startOrConfirmTask() {
        List<Task> tasks = queryTasks();
        // A null result is treated like an empty one, so a new task is created.
        if (tasks != null && !tasks.isEmpty()) {
            // 如果已经存在任务时，询问用户是否继续
            showTaskExistsDialog();
        } else {
            createTaskAndOpenGuide();

            // Finishing removes this screen from the back stack, so back from the guide does not
            // return here.
            finish();
        }
    }

    /**
     * 显示设备类型列表
     */
    private void showDeviceTypeList() {
        // Returns without action while the shared GlobalStore flag says a popup is showing, so a
        // second popup is not opened over one already flagged.
        if (GlobalStore.isPopupShowing()) {
            return;
        }
        // The first call builds the popup, which PopupWindowUtil shows at once. Later calls show
        // it again and set the flag here.
        if (deviceTypePopup == null) {
            initDeviceTypePopup(DeviceUtil.getDeviceTypesForTask("STARTUPDEBUG"));
        } else {
            deviceTypePopup.showAsDropDown(deviceTypeSettingRl);
            GlobalStore.setPopupShowing(true);
        }
    }

    /**
     * 任务已存在，要求用户确认重复任务
     */
    private void showTaskExistsDialog() {
        // The anonymous ConfirmDialog closes over deviceType, siteName and taskType as they were
        // set by queryTasks just before.
        Dialog dialog = new ConfirmDialog(this, getResourceString(R.string.task_exists_tip), true) {
            @Override
            public void cancelClick() {
                // 用户选择”否“
                GlobalStore.setJumpToTaskList(true);
                // Choosing no creates nothing; it stores the type, site and task type with the
                // jump-to-task-list flag in GlobalStore, then closes this screen.
                GlobalStore.setDeviceTypeName(deviceType);
                GlobalStore.setProjectName(siteName);
                GlobalStore.setTaskType(taskType);
                StartUpdebugOneStepActivity.this.finish();
                super.cancelClick();
            }

            @Override
            public void okClick() {
                // 如果用户选择了"是"
                // 创建相应任务，跳转到连接界面
                createTaskAndOpenGuide();
                finish();
                super.okClick();
            }

        };
        // Neither outside taps nor the back key dismiss the dialog, so it only closes through one
        // of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示选择站点列表
     */
    private void showProjectPopup() {
        if (GlobalStore.isPopupShowing()) {
            return;
        }
        // Built once, with both listeners attached once; later taps reuse the same popup and only
        // show it again.
        if (null == projectPopup) {
            projectPopup = new ProjectPopupWindow(this);

            projectPopup.setItemClickListener(new PopuWindowListViewItemClickListener() {
                @Override
                public void onItemClick(int position) {
                }

                @Override
                public void cancleClick() {
                    GlobalStore.setPopupShowing(false);
                    siteArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                }
            });
            projectPopup.setAllClickListener(new PopuWindowSiteAllAndItemClickListener() {
                @Override
                public void onItemClick(Site site) {
                    // The chosen site's name goes into siteNameTv, which is what queryTasks later
                    // reads as the site name.
                    projectName = site.getProjectName();
                    siteNameTv.setText(projectName);
                    //设置选择的站点的ID
                    GlobalStore.setProjectId(site.getProjectId());
                }

                @Override
                public void allClick() {
                }
            });
        }
        projectPopup.showPopup(siteSettingRl, false);
        // Set after showing so the device-type popup stays blocked until cancleClick clears the
        // flag.
        GlobalStore.setPopupShowing(true);
    }


    @Override
    protected int getLayoutId() {

        return R.layout.activity_start_updebug_one_step;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.startup_activity_layout_id;
    }


    @Override
    protected void initEvents() {
        //初始化设备类型
        deviceType = null;

        // Restores a site chosen earlier; the project id comes from GlobalStore's selected site
        // rather than from a lookup by this name.
        if (!StringUtils.isEmpty(GlobalStore.getProjectName())) {
            String projectName = GlobalStore.getProjectName();
            siteNameTv.setText(projectName);
            //设置选择的站点的ID
            GlobalStore.setProjectId(GlobalStore.getSelectedSite().getProjectId());
        }
        // Must exist before the begin button is pressed, since queryTasks and createTaskAndOpenGuide
        // both use it.
        taskDao = new TaskDao(this);
    }

    @Override
    protected void initViews() {
        headTitleTv = (TextView) findViewById(R.id.head_tital_tv);
        headTitleTv.setText(getResources().getString(R.string.set_startup_debug));

        //选择UPS后，任务名称必须显示不能隐藏

        taskNameRl = (RelativeLayout) findViewById(R.id.quality_task_name_rl);

        taskNameEt = (EditText) findViewById(R.id.quality_task_name_et);
        GlobalStore.applyNoActionMenu(taskNameEt);

        backBt = (ImageView) findViewById(R.id.back_bt);

        siteSettingRl2 = (RelativeLayout) findViewById(R.id.site_setting_rl2);
        offlineBootTv = (TextView) findViewById(R.id.offline_boot_tv);
        beginBtn = (Button) findViewById(R.id.begin_btn);

        siteSettingRl = (RelativeLayout) findViewById(R.id.site_setting_rl);
        siteNameTv = (TextView) findViewById(R.id.site_name_tv);
        siteArrowImg = (ImageView) findViewById(R.id.site_show_selector_img);
        connectionIcon = (ImageView) findViewById(R.id.icon_connection_startup);
        linkToggle = (ToggleButton) findViewById(R.id.link_toggle);
        deviceTypeSettingRl = (RelativeLayout) findViewById(R.id.device_type_setting_rl);
        startLinkDevicesRl = (RelativeLayout) findViewById(R.id.start_link_devices);

        deviceTypeTv = (TextView) findViewById(R.id.device_type_setting_tv);
        deviceArrowImg = (ImageView) findViewById(R.id.device_show_selector_img);

        idsLoginView = (IDSloginView) findViewById(R.id.idsloginview);
        upsLoginView = (UPSloginView) findViewById(R.id.upsloginview);
        netColLoginView = (NetColLoginView) findViewById(R.id.alarm_netcol_includes);
    }


    @Override
    protected void loadScreenData() {
        // The activity's own onClick handles back, offline boot, site and device-type taps; the
        // begin button gets a separate listener below.
        backBt.setOnClickListener(this);
        offlineBootTv.setOnClickListener(this);
        siteSettingRl.setOnClickListener(this);
        deviceTypeSettingRl.setOnClickListener(this);

        //开始按钮
        beginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only emptiness is checked, not trimmed text, so a name made of spaces passes and
                // is stored as typed.
                if (TextUtils.isEmpty(taskNameEt.getText().toString())) {
                    ToastUtil.showShortToastCentered(getResourceString(R.string.task_name_selector));
                    return;
                }

                startOrConfirmTask();

            }
        });
        //连接设备的ToggleButton
        linkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //判断是否选择了设备类型
                if (StringUtils.isEmpty(GlobalStore.getDeviceTypeName())) {
                    ToastUtil.showShortToastCentered(getResourceString(R.string.device_type_selector));
                    // While this listener runs, CompoundButton does not call it again, so this
                    // only returns the toggle to its previous state.
                    linkToggle.setChecked(!isChecked);

                    return;
                } else {
                    linkToggle.setChecked(isChecked);
                }
                // Checked shows the login view for the current type; unchecked hides it, clears
                // the login device type and shows the disconnect icon.
                if (isChecked) {
                    showLoginView();
                } else {
                    hideLoginView();
                    connectionIcon.setBackgroundResource(R.drawable.icon_disconnect);
                }
            }
        });
        //IDS登录成功监听
        idsLoginView.setOnLoginSuccessListener(new IDSloginView.OnLoginSuccessListener() {

            @Override
            public void onLoginSuccess() {
                Intent it = new Intent(StartUpdebugOneStepActivity.this, StartupParamActivity.class);
                startActivity(it);
                finish();
                // Copies GlobalStore's device type name into its login device type once the IDS
                // login succeeds.
                GlobalStore.setLoginDeviceType(GlobalStore.getDeviceTypeName());

            }
        });
        //UPS登录成功监听
        upsLoginView.setUpsOnLoginSuccessListener(new UPSloginView.OnUpsLoginSuccessListener() {

            @Override
            public void onUpsLoginSuccess() {
                Intent it = new Intent(StartUpdebugOneStepActivity.this, StartupParamActivity.class);
                startActivity(it);
                finish();
                // Same as the IDS case: the device type name becomes the login device type after a
                // UPS login.
                GlobalStore.setLoginDeviceType(GlobalStore.getDeviceTypeName());

            }
        });
        //NetCol登录成功监听
        netColLoginView.setNetColnLoginSuccessListener(new OnNetColLoginSuccessListener() {

            @Override
            public void onNetColLoginSuccess() {
                Intent it = new Intent(StartUpdebugOneStepActivity.this, StartupParamActivity.class);
                startActivity(it);
                // Opens the parameter screen and closes this one, as the other two login listeners
                // do.
                finish();
            }
        });

    }

    /**
     * Builds the device-type popup through PopupWindowUtil from the given list and keeps it in
     * deviceTypePopup; the click handler maps a position back into that same list, so a click
     * picks the entry at the same index.
     */
    private void initDeviceTypePopup(final List<GlobalEnum.DeviceType> deviceTypes) {
        deviceTypePopup = PopupWindowUtil.createPopupWindow(this, deviceTypeSettingRl, deviceTypes, mst,
                new PopuWindowListViewItemClickListener() {

                    @Override
                    public void onItemClick(int position) {

                        // The enum constant's name is both the text shown in deviceTypeTv and the
                        // device type stored for the task.
                        deviceType = deviceTypes.get(position).name();

                        deviceTypeTv.setText(deviceType);
                        deviceTypePopup.dismiss();
                        // UPS types take the task-name path: the name field and begin button
                        // appear, the login and second site areas hide, and a fresh time tag is
                        // made.
                        if (deviceType.toUpperCase().contains("UPS")) {
                            taskNameRl.setVisibility(View.VISIBLE);
                            taskNameEt.setText("");
                            startLinkDevicesRl.setVisibility(View.GONE);
                            siteSettingRl2.setVisibility(View.GONE);
                            beginBtn.setVisibility(View.VISIBLE);
                            // Because queryTasks includes this tag, its lookup only matches tasks
                            // created with this same tag.
                            taskTimeTag = new Date().getTime() + "";
                        } else {
                            // Only non-UPS types are written to GlobalStore, and that is what lets
                            // the link toggle switch on.
                            GlobalStore.setDeviceTypeName(deviceType);
                            taskNameRl.setVisibility(View.GONE);
                            taskNameEt.setText("");
                            startLinkDevicesRl.setVisibility(View.VISIBLE);
                            siteSettingRl2.setVisibility(View.VISIBLE);
                            beginBtn.setVisibility(View.GONE);
                            // If the toggle is already on, the login view switches to the newly
                            // chosen type at once.
                            if (linkToggle.isChecked()) {
                                showLoginView();
                            }


                        }

                    }

                    @Override
                    public void cancleClick() {
                        // Clears the shared flag so either popup can open again.
                        GlobalStore.setPopupShowing(false);
                        deviceArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                    }
                });
    }
}
