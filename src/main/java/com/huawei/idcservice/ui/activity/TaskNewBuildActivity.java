/*
 * Collects the settings for a new inspection task, checks that the required ones are filled in,
 * saves the task and opens GuideActivity. Two form layouts share one screen. The standard one,
 * used for survey, health patrol, maintain patrol and acceptance, takes a project, a device type,
 * a task name and, except for survey, a device SN typed in or scanned. The quality patrol one
 * takes a project and many report fields and fills in the device type and SN by itself. initView
 * binds the common views, initData picks the task type and may rebind views for the quality form,
 * and onClick validates and then calls checkTaskExistsAndSave. That method either saves at once or
 * asks before saving a duplicate. The GlobalStore popup-showing flag is shared by the project and
 * device dropdowns and gates whether one may open.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.TaskDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalEnum.DeviceType;
import com.huawei.idcservice.global.GlobalEnum.TaskTypeEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.scan.ScanActivity;
import com.huawei.idcservice.ui.adapter.PopupWindowInnerAdapterCompat;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.MyPopupWindow;
import com.huawei.idcservice.ui.dialog.ProjectPopupWindow;
import com.huawei.idcservice.util.DeviceUtil;
import com.huawei.idcservice.util.PopupWindowUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// 任务新建页面


public class TaskNewBuildActivity extends BaseActivity
{
    
    // 标题
    private TextView titleTv;
    
    // 项目名称
    private TextView siteNameTv;
    
    // 质量巡检项目名称
    private TextView qualitySiteNameTv;
    
    // 设备类型
    private TextView deviceTypeTv;
    
    // 任务名称
    private EditText taskNameEt;
    
    // 开始按钮
    private Button beginBtn;
    
    // 质量巡检开始按钮
    private Button qualityBeginBtn;
    
    // 选择项目按钮
    private ImageView siteArrowImg;
    
    // 质量巡检选择项目按钮
    private ImageView qualitySiteArrowImg;
    
    // 设备箭头按钮
    private ImageView deviceArrowImg;
    
    // 设备下拉框
    private MyPopupWindow devicePopupWindow;
    
    // 项目下拉框
    private ProjectPopupWindow projectPopupWindow;
    
    // 设备类型设置div
    private RelativeLayout deviceTypeSettingRl;
    
    // 项目设置div
    private RelativeLayout siteSettingRl;
    
    // 质量巡检项目设置div
    private RelativeLayout qualitySiteSettingRl;
    
    // 任务数据访问
    private TaskDao taskDao;
    
    // 设备Sn编号
    private EditText taskSnSettingEt;
    
    // 设备Sn扫码
    private ImageView taskSnSettingImg;
    
    // 任务SN的div
    private RelativeLayout taskSnRl;
    
    // 头部主页面容器
    private LinearLayout headIncludeBelowLl;
    
    // 头部主页面容器
    private LinearLayout headIncludeBelowLl01;
    
    // 质量巡检项目名称（显式到页面上，手动填写）
    private EditText projectNameEt;
    
    // 质量巡检合同编号
    private EditText compactNumEt;
    
    // 质量巡检隶属局点
    private EditText sitPartEt;
    
    // 质量巡检项目经理
    private EditText agentNameEt;
    
    // 质量巡检项目经理级别
    private EditText agentLevelEt;
    
    // 质量巡检项目经理电话
    private EditText agentContactEt;
    
    // 质量巡检项目经理姓名
    private EditText agentContactNameEt;
    
    // 质量巡检项目所在地
    private EditText projectLocationEt;
    
    // 质量巡检委托书时间
    private EditText consignTimeEt;
    
    // 质量巡检委托书调制解调
    private EditText consignModemEt;
    
    // 质量巡检公司名称
    // 项目所属公司
    private EditText companyEt;
    
    // 质量巡检公司专家姓名
    private EditText councilorNameEt;
    
    // 质量巡检公司专家电话
    private EditText councilorContactEt;
    
    // 质量巡检公司专家资历
    private EditText councilorAptitudeEt;
    
    // 任务类型标识
    private String taskType;
    
    // 项目名
    private String projectName;
    
    // 任务名称
    private String taskName;
    
    // 设备类型
    private String deviceType;
    
    // 任务类型键值
    private String taskTypeExtraKey = "taskType";
    
    // 任务Sn
    private String taskSn = "";
    
    /**
     * 扫码
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        
        // Runs on the main looper with the scanned SN that onActivityResult posts as message 16,
        // so the device type is worked out after the scan result has been shown in the SN field.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            // 扫二维码的SN设备
                case 16:
                    // codeValue stays null when obj is not a String, so the TextUtils.isEmpty
                    // check below returns early for both a wrong type and an empty scan.
                    String codeValue = null;
                    if (msg.obj instanceof String)
                    {
                        codeValue = (String)msg.obj;
                    }
                    if (TextUtils.isEmpty(codeValue))
                    {
                        return;
                    }
                    // Infers the device type from the SN text alone, with no list or network
                    // lookup.
                    DeviceType tempType = DeviceUtil.getDeviceTypeBySn(codeValue);
                    String deviceType1 = tempType.name();
                    // Only a recognised type overwrites the current choice; an SN that maps to
                    // EMPTY leaves any type already picked from the dropdown in place. Here the
                    // label shows the raw enum name, while the dropdown path formats it with
                    // formatDeviceName.
                    if (!tempType.equals(DeviceType.EMPTY))
                    {
                        deviceType = deviceType1;
                        GlobalStore.setDeviceTypeName(deviceType1);
                        deviceTypeTv.setText(deviceType1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.task_new_build_activity;
    }
    
    @Override
    protected int getRootViewId()
    {
        return R.id.all_rl;
    }
    
    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        if (null != intent)
        {
            // The caller passes the task type under the "taskType" extra as a TaskTypeEnum name.
            taskType = intent.getStringExtra(taskTypeExtraKey);
            if (null == taskType)
            {
                // With no extra the screen behaves as an acceptance task.
                taskType = TaskTypeEnum.ACCEPTANCE.name();
            }
            else
            {
                if (TaskTypeEnum.QUALITYPATROL.name().equals(taskType))
                {
                    // initQualityViews rebinds taskNameEt to the quality form's name field, so
                    // every later read of taskNameEt (validation, duplicate query, save) uses the
                    // field the user can see.
                    initQualityViews();
                    // Hides the standard form and shows the quality one. The standard begin button
                    // is hidden too, so begin_btn_01 becomes the only way to start.
                    headIncludeBelowLl.setVisibility(View.GONE);
                    headIncludeBelowLl01.setVisibility(View.VISIBLE);
                    beginBtn.setVisibility(View.GONE);
                    qualitySiteSettingRl.setOnClickListener(this);
                    qualityBeginBtn.setOnClickListener(this);
                }
                
            }
        }
        
        taskDao = new TaskDao(this);
        // Needs initView to have run already, because it writes to titleTv, beginBtn and taskSnRl.
        // For a quality task it also needs the initQualityViews call above for qualityBeginBtn.
        applyTaskTypeUi();
    }
    
    /**
     * 初始化质量巡检的控件
     */
    private void initQualityViews()
    {
        headIncludeBelowLl = (LinearLayout)findViewById(R.id.head_include_below_ll);
        headIncludeBelowLl01 = (LinearLayout)findViewById(R.id.head_include_below_ll_01);
        
        qualityBeginBtn = (Button)findViewById(R.id.begin_btn_01);
        qualitySiteSettingRl = (RelativeLayout)findViewById(R.id.site_setting_rl_01);
        qualitySiteNameTv = (TextView)findViewById(R.id.site_name_tv_01);
        qualitySiteArrowImg = (ImageView)findViewById(R.id.site_show_selector_img_01);
        
        projectNameEt = (EditText)findViewById(R.id.quality_project_name_et);
        taskNameEt = (EditText)findViewById(R.id.quality_task_name_et);
        compactNumEt = (EditText)findViewById(R.id.compact_num_et);
        sitPartEt = (EditText)findViewById(R.id.quality_sit_et);
        projectLocationEt = (EditText)findViewById(R.id.quality_project_location_et);
        consignTimeEt = (EditText)findViewById(R.id.quality_consign_time_et);
        agentLevelEt = (EditText)findViewById(R.id.quality_agent_level_et);
        agentNameEt = (EditText)findViewById(R.id.quality_agent_name_et);
        agentContactNameEt = (EditText)findViewById(R.id.quality_agent_contact_name_et);
        agentContactEt = (EditText)findViewById(R.id.quality_agent_contact_et);
        consignModemEt = (EditText)findViewById(R.id.quality_consign_modem_et);
        
        companyEt = (EditText)findViewById(R.id.quality_company_et);
        councilorNameEt = (EditText)findViewById(R.id.quality_councilor_name_et);
        councilorContactEt = (EditText)findViewById(R.id.quality_councilor_contact_et);
        councilorAptitudeEt = (EditText)findViewById(R.id.quality_councilor_aptitude_et);
        
    }
    
    private void applyTaskTypeUi()
    {
        // Sets the title and button text for each task type. A type string that matches none of
        // these branches leaves the layout's default texts.
        if (taskType.equals(TaskTypeEnum.SURVEY.name()))
        {
            titleTv.setText(getResources().getString(R.string.title_survey));
            beginBtn.setText(getResources().getString(R.string.beginning_survey));
        }
        else if (taskType.equals(TaskTypeEnum.HEALTHPATROL.name()))
        {
            titleTv.setText(getResources().getString(R.string.title_health_patrol));
            beginBtn.setText(getResources().getString(R.string.beginning_health_patrol));
            // Health patrol, maintain patrol and acceptance show the SN row. Survey and quality
            // patrol keep whatever visibility the layout gives it, which matches onClick skipping
            // the SN check for survey.
            taskSnRl.setVisibility(View.VISIBLE);
        }
        else if (taskType.equals(TaskTypeEnum.QUALITYPATROL.name()))
        {
            titleTv.setText(getResources().getString(R.string.title_quality_patrol));
            qualityBeginBtn.setText(getResources().getString(R.string.beginning_quality_patrol));
            
        }
        else if (taskType.equals(TaskTypeEnum.MAINTAINPATROL.name()))
        {
            titleTv.setText(getResources().getString(R.string.title_maintain_patrol));
            beginBtn.setText(getResources().getString(R.string.beginning_maintain_patrol));
            taskSnRl.setVisibility(View.VISIBLE);
        }
        else if (taskType.equals(TaskTypeEnum.ACCEPTANCE.name()))
        {
            titleTv.setText(getResources().getString(R.string.title_acceptance));
            beginBtn.setText(getResources().getString(R.string.beginning_acceptance));
            taskSnRl.setVisibility(View.VISIBLE);
        }
        // 添加界面默认值
        if (!StringUtils.isEmpty(GlobalStore.getProjectName()))
        {
            // Pre-fills the project from the global selection so the user need not pick it again.
            // getCurrentSite() must not be null whenever a project name is stored, or the next
            // lines fail.
            projectName = GlobalStore.getProjectName();
            siteNameTv.setText(projectName);
            GlobalStore.setProjectId(GlobalStore.getCurrentSite().getProjectId());
        }
    }
    
    @Override
    protected void initView()
    {
        // The title view sits inside the included header, so it is looked up through head_include.
        titleTv = (TextView)findViewById(R.id.head_include).findViewById(R.id.title_view);
        
        siteSettingRl = (RelativeLayout)findViewById(R.id.site_setting_rl);
        siteNameTv = (TextView)findViewById(R.id.site_name_tv);
        siteArrowImg = (ImageView)findViewById(R.id.site_show_selector_img);
        
        deviceTypeSettingRl = (RelativeLayout)findViewById(R.id.device_type_setting_rl);
        deviceTypeTv = (TextView)findViewById(R.id.device_type_setting_tv);
        
        taskSnRl = (RelativeLayout)findViewById(R.id.task_sn_rl);
        taskNameEt = (EditText)findViewById(R.id.task_name_setting_et);
        GlobalStore.applyNoActionMenu(taskNameEt);
        deviceArrowImg = (ImageView)findViewById(R.id.device_show_selector_img);
        beginBtn = (Button)findViewById(R.id.begin_btn);
        
        taskSnSettingEt = (EditText)findViewById(R.id.task_sn_setting_et);
        taskSnSettingImg = (ImageView)findViewById(R.id.task_sn_setting_img);
        
    }
    
    @Override
    protected void initListener()
    {
        findViewById(R.id.head_include).findViewById(R.id.back_bt).setOnClickListener(this);
        
        siteSettingRl.setOnClickListener(this);
        beginBtn.setOnClickListener(this);
        deviceTypeSettingRl.setOnClickListener(this);
        // The quality form's site row and begin button get their listeners in initData, and only
        // when the task type is quality patrol.
        taskSnSettingImg.setOnClickListener(this);// 扫一扫
        
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.site_setting_rl:
                // Flips the arrow up at once; the dropdown's cancel callback flips it back down.
                siteArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
                showSiteDropdown();
                
                break;
            case R.id.site_setting_rl_01:
                qualitySiteArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
                showQualitySiteDropdown();
                
                break;
            case R.id.begin_btn:
            case R.id.begin_btn_01:
                /*
                 * 满足开始执行任务的条件：
                 * 1.站点选择
                 * 2.设备类型选择
                 * 3.任务名称填写
                 * 4.2和3存在并且有相同的tasktype时候不让执行
                 */
                if (GlobalEnum.TaskTypeEnum.QUALITYPATROL.name().equals(taskType))//质量巡检任务
                {
                    // A quality patrol task has no device choice or SN field. The device type is
                    // fixed, and the SN is the current time in milliseconds as a decimal string,
                    // so two tasks made in different milliseconds get different SNs.
                    deviceType = GlobalEnum.DeviceType.FusionModuleTotal.name();//设置设备类型
                    taskName = taskNameEt.getText().toString();//任务名称
                    taskSn = "" + new Date().getTime();//采用时间戳作为设备id
                    // Two parallel lists: index i of textViewLabelList is the toast shown when
                    // field i is empty. They must stay the same length and in the same order.
                    List<TextView> textViewList = new ArrayList<TextView>();
                    List<String> textViewLabelList = new ArrayList<String>();
                    textViewList.add(qualitySiteNameTv); // 项目名称
                    textViewLabelList.add(getResourceString(R.string.taost_idc_project));
                    textViewList.add(taskNameEt); // 任务名称
                    textViewLabelList.add(getResourceString(R.string.task_name_selector));
                    textViewList.add(projectNameEt); // 项目名称填写
                    textViewLabelList.add(getResourceString(R.string.taost_projectName));
                    textViewList.add(compactNumEt); // 合同编号
                    textViewLabelList.add(getResourceString(R.string.taost_compactNum));
                    textViewList.add(sitPartEt); // 局点
                    textViewLabelList.add(getResourceString(R.string.taost_sitPart));
                    textViewList.add(projectLocationEt); // 项目所在地
                    textViewLabelList.add(getResourceString(R.string.taost_projectLocation));
                    textViewList.add(consignTimeEt); // 委托书时间
                    textViewLabelList.add(getResourceString(R.string.taost_consignTime));
                    textViewList.add(agentContactNameEt); // 联系人姓名
                    textViewLabelList.add(getResourceString(R.string.taost_agent_contact_name));
                    textViewList.add(agentContactEt); // 联系人电话
                    textViewLabelList.add(getResourceString(R.string.taost_agentContact));
                    textViewList.add(consignModemEt); // 委托书调制解调
                    textViewLabelList.add(getResourceString(R.string.taost_consignModem));
                    textViewList.add(companyEt); // 所属公司名称
                    textViewLabelList.add(getResourceString(R.string.taost_company));
                    // agentNameEt and agentLevelEt are not in this list, so they are optional;
                    // saveTask stores them only when they are non-empty.
                    textViewList.add(councilorNameEt); // 所属公司专家姓名
                    textViewLabelList.add(getResourceString(R.string.taost_councilor_name));
                    
                    textViewList.add(councilorContactEt); // 所属公司专家电话
                    textViewLabelList.add(getResourceString(R.string.taost_councilorContact));
                    textViewList.add(councilorAptitudeEt); // 所属公司专家资质
                    textViewLabelList.add(getResourceString(R.string.taost_councilorAptitude));
                    
                    // Stops at the first empty field. Only one toast is shown, in list order.
                    if (!checkQualityContent(textViewList, textViewLabelList))
                    {
                        return;
                    }
                }
                else
                {
                    
                    //验证项目名称是否为空
                    if (StringUtils.isEmpty(projectName))
                    {
                        ToastUtil.showToast(getResourceString(R.string.site_selector));
                        return;
                    }
                    //验证设备类型是否为空
                    if (StringUtils.isEmpty(deviceType))
                    {
                        ToastUtil.showToast(getResourceString(R.string.device_type_selector));
                        return;
                    }
                    // 验证任务名称是否为空
                    taskName = taskNameEt.getText().toString();
                    // The empty checks run in a fixed order: project, device type, task name, SN.
                    // The user therefore sees the first missing item only.
                    if (StringUtils.isEmpty(taskName))
                    {
                        ToastUtil.showToast(getResourceString(R.string.task_name_selector));
                        return;
                    }
                    
                    //勘测任务没有sn扫描框，需要筛掉，其他的都得校验该框不为空
                    if (!taskType.equals(TaskTypeEnum.SURVEY.name()))
                    {
                        // Survey keeps the field's value, "" unless set earlier, so a survey task
                        // is saved with an empty SN.
                        taskSn = taskSnSettingEt.getText().toString();
                    }
                    //非勘测任务，验证sn是否为空
                    if ((!taskType.equals(TaskTypeEnum.SURVEY.name())) && (StringUtils.isEmpty(taskSn)))
                    {
                        ToastUtil.showToast(getResourceString(R.string.device_sn));
                        return;
                    }
                }
                // Disables the standard button so a second tap cannot start a second save.
                // onRestart and the back key turn it back on.
                beginBtn.setFocusable(false);
                beginBtn.setClickable(false);
                // Both form paths arrive here with taskType, projectName, deviceType, taskName and
                // taskSn filled in.
                checkTaskExistsAndSave();
                break;
            case R.id.device_type_setting_rl:
                deviceArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
                showDeviceTypeDropdown();
                
                break;
            case R.id.task_sn_setting_img:
                startScan();// 开始扫码
                break;
            default:
                break;
        }
        
    }
    
    /**
     * Walks both lists by index and returns false after toasting the label of the first view with
     * empty text; otherwise returns true. For example, if only the task name field is empty, the
     * loop passes index 0 (project) and stops at index 1, showing the task-name label. Empty lists
     * return true.
     */
    public boolean checkQualityContent(List<TextView> textViewList, List<String> textViewLabelList)
    {
        boolean flag = false;
        
        for (int i = 0; i < textViewList.size(); i++)
        {
            if (StringUtils.isEmpty(textViewList.get(i).getText().toString()))
            {
                ToastUtil.showToast(textViewLabelList.get(i));
                return flag;
            }
        }
        flag = true;
        return flag;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful scan is handled. A cancelled scan leaves the SN field and device type
        // unchanged.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // 扫码返回
                case 1:
                    // Request code 1 is the one startScan uses. The scanner returns the code under
                    // the "taskSN" extra.
                    String result = data.getStringExtra("taskSN");
                    // The field shows the SN through DeviceUtil.formatSn, but the device-type
                    // lookup gets a trimmed copy with every space removed, so " AB 12 " is looked
                    // up as "AB12".
                    taskSnSettingEt.setText(DeviceUtil.formatSn(result));
                    String taskSn = result.trim().replace(" ", "");
                    // 放进handler里面处理
                    Message msg = handler.obtainMessage(16);
                    msg.obj = taskSn;
                    msg.sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 设备选择popupwindow
     */
    private void showDeviceTypePopup(final List<GlobalEnum.DeviceType> dataSource)
    {
        // Builds the device list popup once and keeps it in devicePopupWindow. Later opens go
        // through showDeviceTypeDropdown, which reuses it.
        devicePopupWindow =
            PopupWindowUtil.createListPopupWindow(this, deviceTypeSettingRl, dataSource, mst,
                new PopuWindowListViewItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(int position)
                    {
                        // position indexes the same dataSource list the popup was built from, so
                        // the chosen enum is stored by name, both locally and globally.
                        deviceType = dataSource.get(position).name();
                        GlobalStore.setDeviceTypeName(deviceType);
                        deviceTypeTv.setText(PopupWindowInnerAdapterCompat.formatDeviceName(deviceType));
                        devicePopupWindow.dismiss();
                    }
                    
                    @Override
                    public void cancleClick()
                    {
                        // Clears the shared popup flag so another dropdown can open, and resets
                        // the arrow.
                        GlobalStore.setPopupShowing(false);
                        deviceArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                    }
                });
        
    }
    
    /**
     * 显示设备下拉框列表
     */
    private void showDeviceTypeDropdown()
    {
        // Nothing opens while any dropdown is marked as showing. taskType must be set.
        if (null != taskType && !GlobalStore.isPopupShowing())
        {
            if (null == devicePopupWindow)
            {
                // The device list depends on taskType and is computed only on this first call;
                // later opens show the same cached popup.
                showDeviceTypePopup(DeviceUtil.getDeviceTypesByTaskType(taskType));
            }
            else
            {
                devicePopupWindow.showAsDropDown(deviceTypeSettingRl);
                GlobalStore.setPopupShowing(true);
            }
        }
    }
    
    /**
     * 检查任务是否存在并且保存
     */
    private void checkTaskExistsAndSave()
    {
        List<Task> existTasks = null;
        // A quality task counts as a duplicate when type, project and name match. Any other task
        // also has to match device type and SN.
        if (GlobalEnum.TaskTypeEnum.QUALITYPATROL.name().equals(taskType))
        {
            existTasks = queryQualityTasks();
        }
        else
        {
            existTasks = queryTasks();
        }
        
        if (null == existTasks || existTasks.isEmpty())
        {
            // No duplicate: save, open GuideActivity from saveTask, then close this screen.
            saveTask(); // 保存数据库，跳转页面
            finish();
        }
        else
        {
            // A duplicate exists: the user chooses in a dialog, and nothing is saved until they
            // confirm.
            showTaskExistsDialog();
        }
        
    }
    
    private void showTaskExistsDialog()
    {
        // The dialog cannot be dismissed by an outside touch or the back key, so exactly one of
        // the two buttons decides what happens.
        Dialog dialog = new ConfirmDialog(this, getResourceString(R.string.task_exists_tip), true)
        {
            @Override
            public void cancelClick()
            {
                // Cancel saves nothing. It hands the current selections to GlobalStore and sets
                // the jump-to-task-list flag, then closes this screen.
                GlobalStore.setJumpToTaskList(true);
                // 把信息传递到任务执行界面
                GlobalStore.setDeviceTypeName(deviceType);
                GlobalStore.setProjectName(projectName);
                GlobalStore.setTaskType(taskType);
                finish();
                super.cancelClick();
            }
            
            @Override
            public void okClick()
            {
                // OK saves another task with the same details, alongside the existing one.
                saveTask();
                finish();
                super.okClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * 保存任务
     */
    private void saveTask()
    {
        Task task = null;
        
        // A quality task also stores the report fields. Every other type stores just the five
        // basic values.
        if (GlobalEnum.TaskTypeEnum.QUALITYPATROL.name().equals(taskType))
        {
            task = new Task(taskType, projectName, deviceType, taskName, taskSn); // 质量巡检的taskSn为时间戳
            task.setCompactNum(compactNumEt.getText().toString()); // 合同编号
            task.setProjectNameReport(projectNameEt.getText().toString()); // 记录项目名称手动填写内容
            task.setBelongPart(sitPartEt.getText().toString()); // 隶属局点
            task.setProjectLocation(projectLocationEt.getText().toString()); // 项目所在地
            task.setConsignTime(consignTimeEt.getText().toString()); // 委托书时间
            
            // The two optional manager fields are set only when non-empty, so an empty entry
            // leaves the Task's own default instead of writing "".
            final String agentName = agentNameEt.getText().toString();
            if (!"".equals(agentName))
            {
                task.setAgentName(agentName); // 项目经理 姓名
            }
            final String agentLevel = agentLevelEt.getText().toString();
            if (!"".equals(agentLevel))
            {
                task.setAgentLevel(agentLevel); // 项目经理 级别
            }
            task.setAgentContactName(agentContactNameEt.getText().toString()); // 项目经理 联系人 姓名
            task.setAgentContact(agentContactEt.getText().toString()); // 项目经理 联系人 电话
            
            task.setConsignModem(consignModemEt.getText().toString()); // 委托书 调制解调
            task.setCompany(companyEt.getText().toString()); // 所属公司 名称
            task.setCouncilorName(councilorNameEt.getText().toString()); // 公司专家 姓名
            task.setCouncilorContact(councilorContactEt.getText().toString()); // 公司专家 联系电话
            task.setCouncilorAptitude(councilorAptitudeEt.getText().toString()); // 公司专家 资历
            
        }
        else
        {
            // 默认保存任务
            task = new Task(taskType, projectName, deviceType, taskName, taskSn);
        }
        
        // 记录到数据库
        task.setCreateTime(new Date().getTime());
        // Records the server address stored under "sdtrpServeraddress", or "" if none is stored.
        task.setServiceName(SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
        task.setState("UNDONE");
        // The task is saved with state "UNDONE" before it becomes the current task and
        // GuideActivity starts, so the next screen can find it.
        taskDao.saveTask(task);
        // 当前任务更新
        GlobalStore.setCurrentTask(task);
        // 当点击开始任务的时候说明点击了开始巡检
        GlobalStore.setLoadFromConfig(true);
        // 跳转
        startActivity(new Intent(this, GuideActivity.class));
    }
    
    /**
     * 查询同类型任务
     *
     * @return
     */
    private List<Task> queryTasks()
    {
        // Looks for a task with the same type, project, device type, name and SN; any match means
        // a duplicate.
        return taskDao.findTasksByDetails(taskType, projectName, deviceType, taskName, taskSn);
    }
    
    private List<Task> queryQualityTasks()
    {
        // A quality task is matched without device type and SN, because its SN is a fresh
        // timestamp and would never match.
        return taskDao.findTasksByTypeSiteAndTaskName(taskType, projectName, taskName); // 查询同类型和同项目的质量巡检任务 taskName在同类型中不允许重名
    }
    
    /**
     * 扫描二维码
     */
    private void startScan()
    {
        Intent scanIntent = new Intent(TaskNewBuildActivity.this, ScanActivity.class);
        // isScannSN asks ScanActivity for an SN scan. Its result comes back to onActivityResult as
        // request code 1.
        scanIntent.putExtra("isScannSN", true);
        startActivityForResult(scanIntent, 1);
    }
    
    /**
     * 项目选择下拉框
     */
    
    private void showSiteDropdown()
    {
        // Tapping while any dropdown is marked as showing only clears the flag and resets the
        // arrow; it does not open the project list.
        if (GlobalStore.isPopupShowing())
        {
            GlobalStore.setPopupShowing(false);
            siteArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
        }
        else
        {
            // The project popup and its listeners are created once. The quality dropdown reuses
            // the same projectPopupWindow, so listeners bound here stay in place if it is opened
            // first.
            if (null == projectPopupWindow)
            {
                // 定义弹出框
                projectPopupWindow = new ProjectPopupWindow(TaskNewBuildActivity.this);
                
                projectPopupWindow.setItemClickListener(new PopuWindowListViewItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(int position)
                    {
                        
                    }
                    
                    @Override
                    public void cancleClick()
                    {
                        GlobalStore.setPopupShowing(false);
                        siteArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                    }
                });
                
                projectPopupWindow.setAllClickListener(new PopuWindowSiteAllAndItemClickListener()
                {
                    @Override
                    public void allClick()
                    {
                        
                    }
                    
                    @Override
                    public void onItemClick(Site site)
                    {
                        // Picking a site sets projectName, which both validation and the duplicate
                        // query use, and stores the project id globally.
                        projectName = site.getProjectName();
                        siteNameTv.setText(projectName);
                        
                        GlobalStore.setProjectId(site.getProjectId()); // 记录到全局变量上
                    }
                });
            }
            // Marks the popup as showing, so other dropdowns stay closed until cancleClick clears
            // the flag.
            projectPopupWindow.showPopup(siteSettingRl, false);
            GlobalStore.setPopupShowing(true);
        }
    }
    
    /**
     * 质量巡检项目选择下拉框
     */
    
    private void showQualitySiteDropdown()
    {
        // Works like showSiteDropdown, but anchored on the quality form's row and updating its
        // label.
        if (GlobalStore.isPopupShowing())
        {
            GlobalStore.setPopupShowing(false);
            qualitySiteArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
            
        }
        else
        {
            // Whichever dropdown creates projectPopupWindow first binds its listeners. If the
            // standard one did, a pick here updates siteNameTv instead of qualitySiteNameTv.
            if (null == projectPopupWindow)
            {
                // 定义弹出框
                projectPopupWindow = new ProjectPopupWindow(TaskNewBuildActivity.this);
                
                projectPopupWindow.setItemClickListener(new PopuWindowListViewItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(int position)
                    {
                        
                    }
                    
                    @Override
                    public void cancleClick()
                    {
                        GlobalStore.setPopupShowing(false);
                        qualitySiteArrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                    }
                });
                
                projectPopupWindow.setAllClickListener(new PopuWindowSiteAllAndItemClickListener()
                {
                    @Override
                    public void allClick()
                    {
                        
                    }
                    
                    @Override
                    public void onItemClick(Site site)
                    {
                        projectName = site.getProjectName();
                        qualitySiteNameTv.setText(projectName);
                        
                        GlobalStore.setProjectId(site.getProjectId()); // 记录到全局变量上
                    }
                });
            }
            projectPopupWindow.showPopup(qualitySiteSettingRl, false);
            GlobalStore.setPopupShowing(true);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press is handled; auto-repeat presses go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0)
        {
            // 当项目列表窗口打开的时候，关闭
            if (GlobalStore.isPopupShowing())
            {
                if (null != projectPopupWindow)
                {
                    // Either popup may be null if it was never opened, so each one is checked
                    // before it is dismissed.
                    projectPopupWindow.dismissPopup();
                }
                if (null != devicePopupWindow)
                {
                    devicePopupWindow.dismiss();
                }
                // Also turns the standard begin button back on.
                setClickableForBeginBtn();
            }
            else
            {
                finish(); // 返回
            }
            // The back press is consumed in both cases, so the default back handling never runs
            // for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Coming back from GuideActivity or the scanner turns the standard begin button back on,
        // after onClick disabled it.
        setClickableForBeginBtn();
    }
    
    public void setClickableForBeginBtn()
    {
        beginBtn.setFocusable(true);
        beginBtn.setClickable(true);
    }
}
