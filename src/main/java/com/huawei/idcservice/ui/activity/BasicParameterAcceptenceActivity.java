/*
 * Shows one acceptance step taken from GlobalStore and lets the user connect to the step's device
 * and run a one-key detection against it. The user also records a conclusion, photos and a remark
 * before the step is written back to the database. initViews looks up the views and builds the
 * message handler, loadScreenData wires the toggle and the three login views, and initEvents fills
 * the screen from the step; the last two use views found by the first. Detection runs on a
 * background executor that stores its result in a field and then posts a numeric code, which
 * initHandler pairs with the name of one of the public methods below that take a Message. Those
 * methods turn the stored result into rows of the lower list, while sub-steps and counters open
 * further screens through GlobalStore.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.idcservice.R;
import com.huawei.idcservice.commandimpl.OnNetColLoginSuccessListener;
import com.huawei.idcservice.dao.AcceptanceStepDao;
import com.huawei.idcservice.dao.AlarmInfoDao;
import com.huawei.idcservice.dao.CounterDao;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptencePhotoInfo;
import com.huawei.idcservice.domain.AlarmInfo;
import com.huawei.idcservice.domain.BaseData;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.DefaultValue;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.ParamItem;
import com.huawei.idcservice.domain.Parameter;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.domain.ecc800.CConfigGroupInfo;
import com.huawei.idcservice.domain.ecc800.CConfigParaData;
import com.huawei.idcservice.domain.ecc800.ECCRealTimeData;
import com.huawei.idcservice.domain.ecc800.ECCconnectUtil;
import com.huawei.idcservice.domain.ups5000.UPSRealTimeInfo;
import com.huawei.idcservice.functiontools.DeviceLinkUtils;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.ui.activityControl.OperationAlarmActivityControl;
import com.huawei.idcservice.ui.adapter.AcceptenceAdapter;
import com.huawei.idcservice.ui.adapter.AcceptenceListViewAdapter;
import com.huawei.idcservice.ui.adapter.OperationAlarmAdapter;
import com.huawei.idcservice.ui.adapter.OperationAlarmNetColAdapter;
import com.huawei.idcservice.ui.base.PhotoBaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.IDSloginView;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.ui.view.MarqueeTextView;
import com.huawei.idcservice.ui.view.NetColLoginView;
import com.huawei.idcservice.ui.view.UPSloginView;
import com.huawei.idcservice.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BasicParameterAcceptenceActivity extends PhotoBaseActivity<AcceptencePhotoInfo>
{
    /**
     * The step on show, read from GlobalStore.getLastStep in initEvents; many methods use it
     * without a null check, so they rely on a step having been stored before this screen opened.
     */
    private AcceptanceStep step;
    
    /**
     * Only its device string is used, copied into deviceType in initEvents.
     */
    private Task task;
    
    private Button startButton;
    
    private Button completeButton;
    
    private RelativeLayout standardLayout;
    
    private RelativeLayout devicesNameLayout;

    private RelativeLayout linkDevicesLayout;
    
    private RelativeLayout siteSettingLayout2;
    
    private RelativeLayout siteSettingLayout5;
    
    private RelativeLayout headLayout;
    
    private ImageView photoBackView;
    
    private ImageView photoIcon3;
    
    private EditText describeEdit;
    
    private ImageView photoIcon1;
    
    private LinearLayout bottomLayout;

    private ToggleButton linkToggle;

    private ImageView connectionIcon;

    private NetColLoginView netColLoginView;

    private UPSloginView upsLoginView;

    private IDSloginView idsLoginView;

    private LinearLayout photoLayout;
    
    private TextView conditionView;
    
    private TextView devicesNameView;
    
    private TextView purposeView;
    
    private TextView conclusionView;
    
    private TextView remarkTextView;
    
    private AcceptenceAdapter stepAdapter;
    
    private LinearLayoutForListView acceptanceListView;
    
    private LinearLayoutForListView alarmListView;
    
    /**
     * Configuration groups from the IDS parameter detection, turned into counter rows by
     * idsconfigration.
     */
    List<CConfigGroupInfo> configGroups = new ArrayList<CConfigGroupInfo>();
    
    /**
     * Copy of the step's sub-steps that stepAdapter is built on; when it stays empty the list
     * header is made invisible.
     */
    private List<AcceptanceStep> subStepList = new ArrayList<AcceptanceStep>();
    
    View.OnClickListener stepClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // The tapped row's tag is read as its position in stepAdapter and also marks that row
            // with the arrow.
            AcceptanceStep click = stepAdapter.getItem((Integer)v.getTag());
            // 在点击时写全局变量
            stepAdapter.setArrowPosition((Integer)v.getTag());
            GlobalStore.pushStep(click);
            // SingleAcceptenceActivity is started without extras, so the chosen sub-step reaches
            // it only through GlobalStore.
            Intent intent = new Intent(getApplicationContext(), SingleAcceptenceActivity.class);
            startActivity(intent);
        }
    };
    
    /**
     * Alarms from the UPS or IDS alarm run; shown by detectOver and, on saving, turned into
     * counters ahead of alarmInfos.
     */
    private List<DeviceAlarmInfo> deviceAlarms = new ArrayList<DeviceAlarmInfo>();
    
    /**
     * Rows of the lower list: a copy of the step's counters made in initEvents, whose values the
     * detection handlers overwrite by index or by expected value, and whose contents
     * idsconfigration replaces.
     */
    private List<Counter> counters = new ArrayList<Counter>();
    
    private AcceptenceListViewAdapter counterAdapter;
    
    /**
     * Counter whose row was tapped last; the sheet callback in showPickDialog writes the picked
     * option into it.
     */
    private Counter selectedCounter = null;
    
    View.OnClickListener counterClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            Counter click = counterAdapter.getItem((Integer)v.getTag());
            // 在点击时写全局变量
            selectedCounter = click;
            // A counter with no options is edited on DataSettingActivity, handed over through
            // GlobalStore; one with options gets a sheet of option names instead.
            if (null == selectedCounter.getOptionList() || selectedCounter.getOptionList().size() == 0)
            {
                // 设置数据直接跳转到数据设置页
                GlobalStore.setCounter(selectedCounter);
                Intent intent = new Intent(BasicParameterAcceptenceActivity.this, DataSettingActivity.class);
                startActivity(intent);
            }
            else
            {
                List<String> options = IOSDialogUtil.getOptionNames(getApplicationContext(),
                    selectedCounter.getOptionList());
                showPickDialog(options);
            }
        }
    };
    
    /**
     * UPS configuration result; paramover reads only its first item, and the initial empty list
     * makes paramover report a network problem until a run fills it.
     */
    private List<ParamItem> paramItems = new ArrayList<ParamItem>();
    
    private List<Parameter> parameters = new ArrayList<Parameter>();
    
    private ParamItem paramItem;
    
    /**
     * NetCol alarms loaded by runDetection, shown by netdetectOver and converted to counters on
     * saving when no device alarms are held.
     */
    private List<AlarmInfo> alarmInfos = new ArrayList<AlarmInfo>();
    
    /**
     * IDS real-time signals, matched to counters by idsrealtimeover.
     */
    private List<ECCRealTimeData> realTimeDataList = new ArrayList<ECCRealTimeData>();
    
    /**
     * Device string of the current task; the substrings UPS and NET, tested on the uppercased
     * text, pick both the login view and the detection path.
     */
    private String deviceType;
    
    /**
     * UPS real-time result read by realtime; it stays null until a UPS real-time run succeeds, and
     * realtime treats null as a network problem.
     */
    private UPSRealTimeInfo realTimeInfo;
    
    private List<String> inputArray;
    
    private Handler handler;
    
    private HandlerUtil handlerUtil;
    
    private OperationAlarmActivityControl alarmControl;
    
    private AlarmInfoDao alarmInfoDao;
    
    private OperationAlarmNetColAdapter netColAlarmAdapter;
    
    private MarqueeTextView titleView;
    
    private Collection<AcceptanceStep> subSteps;
    
    private ImageView lvhead;
    
    @Override
    protected void initViews()
    {
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays; it
        // is added before the base class sets up the layout.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.initViews();
        titleView = (MarqueeTextView)findViewById(R.id.acceptence_title_views);
        remarkTextView = (TextView)findViewById(R.id.acceptence_skip_layouts);
        remarkTextView.setOnClickListener(this);
        photoBackView = ((ImageView)findViewById(R.id.acceptence_photobackiv));
        photoBackView.setOnClickListener(this);
        linkToggle = ((ToggleButton)findViewById(R.id.link_toggle));
        devicesNameLayout = ((RelativeLayout)findViewById(R.id.health_devices_name_layout));
        devicesNameView = ((TextView)findViewById(R.id.health_devices_name));
        linkDevicesLayout = ((RelativeLayout)findViewById(R.id.link_devices));
        siteSettingLayout2 = ((RelativeLayout)findViewById(R.id.site_setting_rl2));
        siteSettingLayout5 = ((RelativeLayout)findViewById(R.id.site_setting_rl5));
        bottomLayout = (LinearLayout)findViewById(R.id.head_include_below_ll3);
        netColLoginView = (NetColLoginView)findViewById(R.id.acceptence_net_login);
        upsLoginView = (UPSloginView)findViewById(R.id.acceptence_ups_login);
        idsLoginView = (IDSloginView)findViewById(R.id.acceptence_ids_login);
        mst.adjustView(bottomLayout);
        mst.adjustView(linkDevicesLayout);
        photoLayout = (LinearLayout)findViewById(R.id.acceptentance_step_photo_view);
        acceptanceListView = (LinearLayoutForListView)findViewById(R.id.acceptence_lv);
        alarmListView = (LinearLayoutForListView)findViewById(R.id.acceptence_listview_alarm);
        photoIcon3 = (ImageView)findViewById(R.id.cceptentance_photo_icon3);
        photoIcon1 = (ImageView)findViewById(R.id.cceptentance_photo_icon1);
        describeEdit = (EditText)findViewById(R.id.cceptentance_describe_et);
        GlobalStore.applyNoActionMenu(describeEdit);
        purposeView = (TextView)findViewById(R.id.acceptence_purpose);
        conditionView = (TextView)findViewById(R.id.acceptence_condition);// 前置条件
        standardLayout = (RelativeLayout)findViewById(R.id.acceptence_standered);
        conclusionView = (TextView)findViewById(R.id.tv_allowed);
        completeButton = (Button)findViewById(R.id.btn_complete);
        startButton = (Button)findViewById(R.id.btn_acceptence_start);
        headLayout = (RelativeLayout)findViewById(R.id.rl_head);
        lvhead = (ImageView)findViewById(R.id.iv_arrow_last);
        connectionIcon = (ImageView)findViewById(R.id.icon_connection);
        // The handler is built here, before initEvents wires the start button, so handlerUtil
        // already exists when a detection can be started.
        initHandler();
        mst.adjustView(headLayout);
    }
    
    @Override
    protected void loadScreenData()
    {
        photoIcon3.setOnClickListener(this);
        photoIcon1.setOnClickListener(this);
        siteSettingLayout5.setOnClickListener(this);
        
        linkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Turning the toggle on opens the login area for the device type; turning it off
                // shows the disconnected icon and hides both the login area and the bottom bar.
                if (isChecked)
                {
                    viewShow();
                }
                else
                {
                    connectionIcon.setBackgroundResource(R.drawable.icon_disconnect);
                    viewGone();
                }
            }
            
        });
        bottomLayout.setOnClickListener(this);
        netColLoginView.setNetColnLoginSuccessListener(new OnNetColLoginSuccessListener()
        {
            
            @Override
            public void onNetColLoginSuccess()
            {
                // On success the login area and toggle are hidden, the bottom bar is shown except
                // on check steps, and the device type name is stored as the device id so that
                // isSameDevice holds on this and later screens.
                linkDevicesLayout.setVisibility(View.GONE);
                linkToggle.setVisibility(View.GONE);
                connectionIcon.setBackgroundResource(R.drawable.icon_connection);
                if(!step.getType().equals("check"))
                {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                devicesNameLayout.setVisibility(View.VISIBLE);
                devicesNameView.setText(deviceType);
                GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
                DeviceLinkUtils.rescheduleTask(600 * 1000);
                // Only the NetCol listener checks GlobalStore.isLocked and shows this
                // confirmation; the UPS and IDS listeners do not.
                if (GlobalStore.isLocked())
                {
                    
                    new ConfirmDialog(BasicParameterAcceptenceActivity.this,
                        getResourceString(R.string.confirm_bsame), false).show();
                }
            }
        });
        upsLoginView.setUpsOnLoginSuccessListener(new UPSloginView.OnUpsLoginSuccessListener()
        {
            
            @Override
            public void onUpsLoginSuccess()
            {
                // Same steps as the NetCol success, without the lock check.
                linkToggle.setVisibility(View.GONE);
                linkDevicesLayout.setVisibility(View.GONE);
                connectionIcon.setBackgroundResource(R.drawable.icon_connection);
                if(!step.getType().equals("check"))
                {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                devicesNameLayout.setVisibility(View.VISIBLE);
                devicesNameView.setText(deviceType);
                GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
                DeviceLinkUtils.rescheduleTask(600 * 1000);
            }
        });
        idsLoginView.setOnLoginSuccessListener(new IDSloginView.OnLoginSuccessListener()
        {
            
            @Override
            public void onLoginSuccess()
            {
                // Unlike the other two listeners, IDS success does not show the device name row.
                linkToggle.setVisibility(View.GONE);
                linkDevicesLayout.setVisibility(View.GONE);
                connectionIcon.setBackgroundResource(R.drawable.icon_connection);
                if(!step.getType().equals("check"))
                {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
                DeviceLinkUtils.rescheduleTask(600 * 1000);
            }
        });
    }
    
    @Override
    protected void initEvents()
    {
        // task is used without a null check; step may be null, and then only the empty sub-step
        // list, the buttons and the remark state are set up.
        task = GlobalStore.getCurrentTask();
        deviceType = task.getDevices();
        step = (AcceptanceStep)GlobalStore.getLastStep();
        if (null != step)
        {
            describeEdit.setText(step.getPhotoDescribe());
            
            showPurposeAndCondition();
            showConclusion();
            updateVisibilityByType();
            updateConnectionState();
            setTitleView();
            
            // Sub-steps are copied into subStepList, the list stepAdapter is built on further
            // down.
            subSteps = step.getSubSteps();
            for (AcceptanceStep s : subSteps)
            {
                subStepList.add(s);
            }
            if (subStepList.isEmpty())
            {
                lvHeadisShow();
            }
            // Alarm detection steps get no counter list: alarmListView is left for the alarm
            // adapters set by detectOver or netdetectOver, and counterAdapter stays null, which
            // onResume tests for.
            if (!step.getType().equals("alarmdetect"))
            {
                for (Counter numBean : step.getCounterList())
                {
                    counters.add(numBean);
                }
                counterAdapter = new AcceptenceListViewAdapter(this, counters);
                counterAdapter.setClickListener(counterClickListener);
                alarmListView.setAdapter(counterAdapter);
            }
            
        }
        
        stepAdapter = new AcceptenceAdapter(this, subStepList);
        stepAdapter.setClickListener(stepClickListener);
        acceptanceListView.setAdapter(stepAdapter);
        
        completeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        standardLayout.setOnClickListener(this);
        // 图片
        loadPhotos();
        // The remark area opens only when photos exist or the description is non-empty; with no
        // photos and an empty description it stays hidden under the add-remark label, and with a
        // null step the description test is skipped.
        if (photoList.isEmpty() && (null == step || StringUtils.isEmpty(step.getPhotoDescribe())))
        {
            photoLayout.setVisibility(View.GONE);
            remarkTextView.setText(getResourceString(R.string.add_remark));
        }
        else
        {
            photoLayout.setVisibility(View.VISIBLE);
            remarkTextView.setText(getResourceString(R.string.delete_remark));
        }
    }
    
    /**
     * Numeric alarm level to text: 0 critical, 1 major, 2 minor, and every other value, negatives
     * included, normal. Used for NetCol alarms in saveAndFinish.
     */
    private String alarmLevelText(int level)
    {
        if (level == 0)
        {
            return getResourceString(R.string.alarm_critical);
        }
        if (level == 1)
        {
            return getResourceString(R.string.alarm_major);
        }
        if (level == 2)
        {
            return getResourceString(R.string.alarm_minor);
        }
        return getResourceString(R.string.alarm_normal);
    }
    
    /**
     * String form of the same mapping for UPS and IDS alarms: a level StringUtils.isEmpty accepts
     * gives an empty unit, "0" critical, "1" major, "2" minor, and anything else, such as "3",
     * normal.
     */
    private String alarmLevelName(String level)
    {
        if (StringUtils.isEmpty(level))
        {
            return "";
        }
        
        if ("0".equals(level))
        {
            return getResourceString(R.string.alarm_critical);
        }
        if ("1".equals(level))
        {
            return getResourceString(R.string.alarm_major);
        }
        if ("2".equals(level))
        {
            return getResourceString(R.string.alarm_minor);
        }
        return getResourceString(R.string.alarm_normal);
    }
    
    private void showPickDialog(final List<String> options)
    {
        // 显示弹窗选择条目
        IOSDialogUtil.showSheetDialog(this, options, new IOSDialog.OnSheetItemClickListener()
        {
            
            @Override
            public void onClick(int which)
            {
                // which indexes the options list the sheet was built from; the option text itself
                // becomes the counter value and is written through CounterDao at once, before the
                // list is redrawn.
                String str = options.get(which);
                selectedCounter.setValue(str);
                CounterDao counterDao = new CounterDao(getApplicationContext());
                counterDao.updateCounter(selectedCounter);
                counterAdapter.notifyDataSetChanged();
                alarmListView.setAdapter(counterAdapter);
                IOSDialogUtil.dismissCurrent();
            }
        });
    }
    
    private void showStepOptionDialog(final AcceptanceStep step, final List<String> options)
    {
        // 显示弹窗选择条目
        IOSDialogUtil.showSheetDialog(this, options, new IOSDialog.OnSheetItemClickListener()
        {
            
            @Override
            public void onClick(int which)
            {
                String str = options.get(which);
                // The picked option becomes the step's conclusion and is saved immediately, apart
                // from the save made on leaving the screen.
                step.setValue(str);
                
                AcceptanceStepDao acceptanceStepDao = new AcceptanceStepDao(getApplicationContext());
                acceptanceStepDao.updateStep(step);
                conclusionView.setText(step.getValue());
                
                // The disqualification text turns red and the qualified text green; any other
                // option keeps the colour the view already had.
                if (step.getValue().equals(getString(R.string.conclusion_disqualification)))
                {
                    conclusionView.setTextColor(getResources().getColor(R.color.color_text_red));
                }
                else if (step.getValue().equals(getString(R.string.qualified)))
                {
                    conclusionView.setTextColor(getResources().getColor(R.color.color_green));
                }
                
                IOSDialogUtil.dismissCurrent();
            }
        });
    }
    
    private void updateConnectionState()
    {
        // When the device is already connected no login is offered; otherwise the toggle is shown
        // and the bottom bar stays hidden until a login succeeds.
        if (isSameDevice())
        {
            if(!step.getType().equals("check"))
            {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            linkToggle.setVisibility(View.GONE);
            // setChecked comes before the link area is hidden, so that area ends hidden even if
            // the toggle's listener reacts to the change by running viewShow.
            linkToggle.setChecked(true);
            connectionIcon.setBackgroundResource(R.drawable.icon_connection);
            linkDevicesLayout.setVisibility(View.GONE);
        }
        else
        {
            linkToggle.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }
    
    private void updateVisibilityByType()
    {
        // Check steps hide the bottom bar, the second setting row and the login area; every other
        // type opens the login area at once through viewShow.
        if (step.getType().equals("check"))
        {
            bottomLayout.setVisibility(View.GONE);
            siteSettingLayout2.setVisibility(View.GONE);
            viewGone();
        }
        else
        {
            viewShow();
        }
    }
    
    private boolean isSameDevice()
    {
        // Holds after any login success here, since the listeners set the device id to the device
        // type name; an id stored for a different device type name makes it false.
        return GlobalStore.getDeviceTypeName().equals(GlobalStore.getDeviceId());
    }
    
    private void showPurposeAndCondition()
    {
        if (!StringUtils.isEmpty(step.getPurpose()))
        {
            // The stored text carries the two characters backslash and n for line breaks, which
            // become real newlines, so "Check A\nCheck B" shows on two lines.
            purposeView.setText(step.getPurpose().replace("\\n", "\n"));
        }
        else
        {
            purposeView.setText("");
        }
        
        if (!StringUtils.isEmpty(step.getPreCondition()))
        {
            conditionView.setText(step.getPreCondition().replace("\\n", "\n"));
        }
        else
        {
            // An empty purpose clears its field, while an empty precondition shows the placeholder
            // text instead.
            conditionView.setText(getString(R.string.null_for_condition));
        }
    }
    
    private void loadPhotos()
    {
        if (null == step)
        {
            return;
        }
        Collection<AcceptencePhotoInfo> allPhotos = step.getAcceptencePhotoInfo();
        for (AcceptencePhotoInfo tempInfo : allPhotos)
        {
            // Only entries with at least one photo path join photoList; toUpperCase leaves the
            // marker constant unchanged, and an entry whose first path equals it turns on the
            // add-picture tile.
            if (null != tempInfo.getPhotoOne() || null != tempInfo.getPhotoTwo())
            {
                photoList.add(tempInfo); // 初始化photoList内容为图片集合
                if ("SHOW_ADD__PIC".toUpperCase().equals(tempInfo.getPhotoOne()))
                {
                    setAddPicShown(true);
                }
            }
        }
    }
    
    private void showConclusion()
    {
        // An empty value leaves the conclusion view untouched; the colours follow the same rule as
        // in showStepOptionDialog.
        if (!StringUtils.isEmpty(step.getValue()))
        {
            conclusionView.setText(step.getValue());
            if (step.getValue().equals(getString(R.string.conclusion_disqualification)))
            {
                conclusionView.setTextColor(getResources().getColor(R.color.color_text_red));
            }
            else if (step.getValue().equals(getString(R.string.qualified)))
            {
                conclusionView.setTextColor(getResources().getColor(R.color.color_green));
            }
        }
    }
    
    private void saveAndFinish()
    {
        // 完成操作 保存信息后返回上一页
        
        if ((deviceAlarms != null) && !deviceAlarms.isEmpty())
        {
            // Device alarms from UPS or IDS take precedence; NetCol alarms are converted only when
            // no device alarms are held. Each alarm becomes a counter named after the alarm,
            // valued with its start time and carrying its level text as unit.
            List<Counter> tempList = new ArrayList<Counter>();
            for (DeviceAlarmInfo alarm : deviceAlarms)
            {
                Counter numBean = new Counter();
                numBean.setName(alarm.pullAlarmName());
                numBean.setValue(alarm.pullAlarmStartTime());
                numBean.fillUnit(alarmLevelName(alarm.pullAlarmLevel()));
                tempList.add(numBean);
            }
            // saveAlarmCounters runs while the step still holds its old counter list, because it
            // deletes those rows before setCounterList swaps the list.
            saveAlarmCounters(tempList);
            step.setCounterList(tempList);
        }
        else if ((alarmInfos != null) && !alarmInfos.isEmpty())
        {
            List<Counter> tempList = new ArrayList<Counter>();
            for (AlarmInfo alarm : alarmInfos)
            {
                Counter numBean = new Counter();
                numBean.setName(alarm.pullName());
                numBean.setValue(alarm.pullAlarmTime());
                numBean.fillUnit(alarmLevelText(alarm.pullAlarmLevel()));
                tempList.add(numBean);
            }
            saveAlarmCounters(tempList);
            step.setCounterList(tempList);
        }
        
        // 把拍照说明的内容写入对象
        step.setPhotoDescribe(describeEdit.getText().toString());
        
        // 把照片信息写入对象
        step.setAcceptencePhotoInfo(photoList);
        
        // 把step写入数据库
        AcceptanceStepDao acceptanceStepDao = new AcceptanceStepDao(getApplicationContext());
        // The step row is updated before changeProgressValue and finish; finishing then lets
        // onDestroy clear the stored step.
        acceptanceStepDao.updateStep(step);
        step.changeProgressValue();
        finish();
    }
    
    /**
     * The detected alarms become the step's counters in place of its earlier ones; they are stored
     * with the step so that the reopened task and its report still hold them.
     */
    private void saveAlarmCounters(List<Counter> alarmCounters)
    {
        CounterDao counterDao = new CounterDao(getApplicationContext());
        // Reads the old list from the step, so this must be called before the step's list is
        // replaced.
        counterDao.deleteCounters(step.getCounterList());
        for (Counter counter : alarmCounters)
        {
            // Each new counter is linked to the step before it is saved, so it is stored under
            // that step.
            counter.setFatherStep(step);
            counterDao.saveCounter(counter);
        }
    }
    
    private void startOneKeyAcceptence()
    {
        // UPS is tested before NET, so a type containing both takes the UPS path and a type
        // containing neither takes the IDS path; the uppercase makes "netcol" match NET.
        if(deviceType.toUpperCase().contains("UPS"))
        {
            startUpsOneKeyAcceptence();
        }
        // 判断设备是否是网管
        else if(deviceType.toUpperCase().contains("NET"))
        {
            // The alarm controller and its DAO are created per run, just before runDetection uses
            // them.
            alarmControl = new OperationAlarmActivityControl(this);
            alarmInfoDao = new AlarmInfoDao(this);
            runDetection();
        }
        else
        {
            startidsOneKeyAcceptence();
        }
    }
    
    private void runDetection()
    {
        ProgressUtil.showProgress(getResources().getString(R.string.detecting_msg), true, handlerUtil.createCancelListener());
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                // Only alarm detection fetches data on this path; realtimedetect and
                // parameterdetect post codes 3 and 2 without fetching, so realtime and paramover
                // work on whatever realTimeInfo and paramItems hold, and a step of any other type
                // posts nothing.
                if (step.getType().equals("alarmdetect"))
                {
                    alarmInfos = alarmControl.loadAlarmInfos(alarmInfoDao);
                    handler.sendEmptyMessage(4);
                }
                else if (step.getType().equals("realtimedetect"))
                {
                    handler.sendEmptyMessage(3);
                }
                else if (step.getType().equals("parameterdetect"))
                {
                    handler.sendEmptyMessage(2);
                }
            }
        };
        // Each call makes a new single-thread executor for this one task; the result reaches the
        // UI through a field written before the code is posted.
        Executors.newSingleThreadExecutor().submit(run);
    }
    
    private void initHandler()
    {
        // Codes: 1 device alarms, 2 UPS parameters, 3 UPS real-time data, 4 NetCol alarms, 5 IDS
        // real-time data, 6 IDS configuration, 110 a null result from the device. Each name
        // matches a public method of this class that takes a Message.
        Map<Integer, String> methodMap = new HashMap<Integer, String>();
        methodMap.put(1, "detectOver");
        methodMap.put(110, "deviceDisconnected");
        methodMap.put(2, "paramover");
        methodMap.put(3, "realtime");
        methodMap.put(5, "idsrealtimeover");
        methodMap.put(6, "idsconfigration");
        methodMap.put(4, "netdetectOver");
        handlerUtil = new HandlerUtil(this, methodMap);
        handler = handlerUtil.getHandler();
    }
    
    @Override
    protected PhotoBaseDao<AcceptencePhotoInfo> createDao()
    {
        return new PhotoBaseDao<AcceptencePhotoInfo>(this, AcceptencePhotoInfo.class);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_acceptence_basic_parameter;
    }
    
    @Override
    protected int getScreenViewId()
    {
        return R.id.acceptence_ll;
    }
    
    @Override
    protected AcceptencePhotoInfo createPhotoItem(String path)
    {
        // The new entry is added to photoList here and linked to the step, so it is saved with the
        // step's photos on leaving; only the first photo path is set.
        AcceptencePhotoInfo tempPhotoInfo = new AcceptencePhotoInfo();
        tempPhotoInfo.setPhotoOne(path);
        photoList.add(tempPhotoInfo);
        tempPhotoInfo.setFatherStep(step);
        return tempPhotoInfo;
    }

    private void toggleRemarkVisibility()
    {
        // Flips the remark area; the label always names what the next tap will do.
        if (photoLayout.getVisibility() == View.GONE)
        {
            photoLayout.setVisibility(View.VISIBLE);
            remarkTextView.setText(getResourceString(R.string.delete_remark));
        }
        else
        {
            photoLayout.setVisibility(View.GONE);
            remarkTextView.setText(getResourceString(R.string.add_remark));
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Unmatched ids fall through as well, and super.onClick runs after the switch for every
        // click, so the base class sees each one too.
        switch (v.getId())
        {
            
            case R.id.acceptence_standered:
                // The standard row opens SingleAcceptenceActivity with the extra "String" set to
                // "flags", unlike a sub-step tap, which passes no extra.
                Intent intent = new Intent(this, SingleAcceptenceActivity.class);
                intent.putExtra("String", "flags");
                startActivity(intent);
                break;
            case R.id.site_setting_rl5:
                // The options come from the step's own option list, and the picked one becomes the
                // step's conclusion.
                List<String> options = IOSDialogUtil.getOptionNames(BasicParameterAcceptenceActivity.this,
                    step.getOptionList());
                showStepOptionDialog(step, options);
                break;
            case R.id.btn_acceptence_start:
                startOneKeyAcceptence();
                break;
            // The back arrow and the complete button both leave through saveAndFinish.
            case R.id.acceptence_photobackiv:
            case R.id.btn_complete:
                saveAndFinish();
                break;
            case R.id.acceptence_skip_layouts:
                toggleRemarkVisibility();
                break;
            case R.id.cceptentance_photo_icon3:
                requestCamera();
                break;
            case R.id.cceptentance_photo_icon1:
                requestGallery();
                break;

            default:
                break;
        }
        
        super.onClick(v);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A repeat count of 0 limits this to the first event of a held key; each press first pops
        // one open sheet dialog, and only with none showing is the step saved.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0)
        {
            
            if (IOSDialogUtil.isAnyShowing())
            {
                IOSDialogUtil.popAndShowPrevious();
                return true;
            }
            
            // 把拍照说明的内容写入对象
            step.setPhotoDescribe(describeEdit.getText().toString());
            
            // 把照片信息写入对象
            step.setAcceptencePhotoInfo(photoList);
            
            // 把step写入数据库
            AcceptanceStepDao acceptanceStepDao = new AcceptanceStepDao(getApplicationContext());
            // Same save as saveAndFinish but without the alarm-to-counter step, so detected alarms
            // are not written as counters on this path.
            acceptanceStepDao.updateStep(step);
            step.changeProgressValue();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // counterAdapter exists only for steps that are not alarm detection, hence the same test
        // as in initEvents; both lists are redrawn on every return to this screen.
        if (null != step && !step.getType().equals("alarmdetect"))
        {
            counterAdapter.notifyDataSetChanged();
            alarmListView.setAdapter(counterAdapter);
        }
        stepAdapter.notifyDataSetChanged();
        acceptanceListView.setAdapter(stepAdapter);
    }
    
    @Override
    protected void onDestroy()
    {
        // The stored step is cleared when this screen closes; a screen destroyed to be recreated
        // (e.g. on rotation) keeps its step for the new one.
        if (isFinishing())
        {
            GlobalStore.removeLastStep();
        }
        super.onDestroy();
    }

    public void detectOver(Message msg)
    {
        // Shows deviceAlarms, filled by the UPS or IDS alarm run, with the device alarm adapter.
        OperationAlarmAdapter alarmAdapter = new OperationAlarmAdapter(this, deviceAlarms);
        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setVisibility(View.VISIBLE);
    }
    
    public void deviceDisconnected(Message msg)
    {
        // Runs for code 110, posted when a device call returns null.
        ToastUtil.showShortToastCentered(getResourceString(R.string.device_disconnected));
    }
    
    public void paramover(Message msg)
    {
        // No result reports a network problem; fewer than five parameters reports a device
        // problem.
        if (paramItems == null || paramItems.isEmpty())
        {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_network_connection));
            return;
        }
        
        paramItem = paramItems.get(0);
        
        parameters = paramItem.getParameters();
        
        // indices 0..4 are read below
        if (parameters.size() < 5)
        {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_device_connection));
            return;
        }
        
        // Counters 0 and 2 take the first default value of parameters 0 and 2, counter 1 the fifth
        // default value (index 4) of parameter 1, and counters 3 and 4 the parameters' own values;
        // + "" turns the default values into text. counters must hold at least five entries.
        counters.get(0).setValue(((DefaultValue)parameters.get(0).getDefaultValues().get(0)).getValue() + "");
        counters.get(1).setValue(((DefaultValue)parameters.get(1).getDefaultValues().get(4)).getValue() + "");
        counters.get(2).setValue(((DefaultValue)parameters.get(2).getDefaultValues().get(0)).getValue() + "");
        counters.get(3).setValue(parameters.get(3).getValue());
        counters.get(4).setValue(parameters.get(4).getValue());
        // A new adapter over the updated counters replaces the one built earlier.
        counterAdapter = new AcceptenceListViewAdapter(this, counters);
        counterAdapter.setClickListener(counterClickListener);
        alarmListView.setAdapter(counterAdapter);
    }
    
    public void realtime(Message msg)
    {
        // A null result reports a network problem; "ERR" anywhere in getOther, in any case,
        // reports an error reply.
        if (realTimeInfo == null)
        {

            ToastUtil.showShortToastCentered(getResourceString(R.string.check_network_connection));
            return;
        }
        //判断网络是否异常
        if(realTimeInfo.getOther().toUpperCase().contains("ERR"))
        {

            ToastUtil.showShortToastCentered(getResourceString(R.string.network_return_error));
            return;
        }
        inputArray = realTimeInfo.getInputArr();
        int count = 0;
        for (int i = 0; i < inputArray.size(); i++)
        {
            String str = inputArray.get(i);
            // Entries containing NA in any case, or "0.00", are counted; only uppercase NA is
            // removed, so "NA" becomes "" and "0.00" stays. If every entry counts, a device
            // problem is reported and no counter changes.
            if (str.toUpperCase().contains("NA") || str.toUpperCase().contains("0.00"))
            {
                String temp = str.replaceAll("NA", "");
                inputArray.set(i, temp);
                count = count + 1;
            }
        }
        if (count == inputArray.size())
        {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_device_connection));
            return;
        }
        // Entries 0 to 11 go to counters 0 to 11 by position, so both lists need at least twelve
        // entries.
        counters.get(0).setValue(inputArray.get(0));
        counters.get(1).setValue(inputArray.get(1));
        counters.get(2).setValue(inputArray.get(2));
        counters.get(3).setValue(inputArray.get(3));
        counters.get(4).setValue(inputArray.get(4));
        counters.get(5).setValue(inputArray.get(5));
        counters.get(6).setValue(inputArray.get(6));
        counters.get(7).setValue(inputArray.get(7));
        counters.get(8).setValue(inputArray.get(8));
        counters.get(9).setValue(inputArray.get(9));
        counters.get(10).setValue(inputArray.get(10));
        counters.get(11).setValue(inputArray.get(11));
        
        counterAdapter = new AcceptenceListViewAdapter(this, counters);
        counterAdapter.setClickListener(counterClickListener);
        alarmListView.setAdapter(counterAdapter);
    }

    public void startUpsOneKeyAcceptence()
    {
        final UPSDataRequest upsRequest = new UPSDataRequest(this);
        ProgressUtil.showProgress(getResources().getString(R.string.detecting_msg), true, handlerUtil.createCancelListener());
        Runnable run = () -> {
            // Alarms post 1, real-time data 3 and parameters 2; a null result posts 110 instead,
            // so the type's result handler does not run.
            if (step.getType().equals("alarmdetect"))
            {
                deviceAlarms = upsRequest.getActiveAlarmList();
                if(deviceAlarms==null){
                    handler.sendEmptyMessage(110);
                    return;}
                handler.sendEmptyMessage(1);
            }
            else if (step.getType().equals("realtimedetect"))
            {
                realTimeInfo = upsRequest.getRealTimeStatus();
                if(realTimeInfo==null){
                    handler.sendEmptyMessage(110);
                    return;}
                handler.sendEmptyMessage(3);
            }
            else if (step.getType().equals("parameterdetect"))
            {
                paramItems = upsRequest.getConfigParams();
                if(paramItems==null){
                    handler.sendEmptyMessage(110);
                    return;}
                handler.sendEmptyMessage(2);
            }
        };
        Executors.newSingleThreadExecutor().submit(run);
    }
    
    public void lvHeadisShow()
    {
        // INVISIBLE keeps the header's space in the layout, unlike GONE.
        headLayout.setVisibility(View.INVISIBLE);
        lvhead.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Created on first use by UpsLogoutRunnable and reused after that.
     */
    UPSDataRequest upsRequest = null;

    /**
     * Logs out through the activity's shared UPSDataRequest, creating it on the first run; the
     * thread it runs on is chosen by whoever runs it.
     */
    static class UpsLogoutRunnable implements Runnable {
        BasicParameterAcceptenceActivity activity;

        UpsLogoutRunnable(BasicParameterAcceptenceActivity basicParameterAcceptenceActivity) {
            this.activity = basicParameterAcceptenceActivity;
        }

        @Override
        public void run() {
            if (this.activity.upsRequest == null) {
                this.activity.upsRequest = new UPSDataRequest(this.activity);
            }
            this.activity.upsRequest.logout();
        }
    }
    
    public void viewShow()
    {
        // The login area is shown even for an empty device type, but then no login view changes.
        // Otherwise the toggle is forced on and one login view shown: UPS login for a UPS type not
        // yet connected, NetCol login for a type containing NET, else the IDS login.
        linkDevicesLayout.setVisibility(View.VISIBLE);
        if (deviceType != null && !deviceType.isEmpty())
        {
            linkToggle.setChecked(true);
            if (deviceType.toUpperCase().contains("UPS") && !isSameDevice())
            {
                
                upsLoginView.setVisibility(View.VISIBLE);
                netColLoginView.setVisibility(View.GONE);
                idsLoginView.setVisibility(View.GONE);
            }
            else if(deviceType.toUpperCase().contains("NET"))
            {
                netColLoginView.setVisibility(View.VISIBLE);
                upsLoginView.setVisibility(View.GONE);
                idsLoginView.setVisibility(View.GONE);
            }
            else
            {
                idsLoginView.setVisibility(View.VISIBLE);
                upsLoginView.setVisibility(View.GONE);
                netColLoginView.setVisibility(View.GONE);
            }
        }
    }
    
    public void viewGone()
    {
        // The toggle's own state is left as it is.
        linkDevicesLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    public void startidsOneKeyAcceptence()
    {
        ProgressUtil.showProgress(getResources().getString(R.string.detecting_msg), true, handlerUtil.createCancelListener());
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                // IDS path: alarms post 1, real-time data 5 and configuration 6; a null result
                // posts 110 instead.
                if (step.getType().equals("alarmdetect"))
                {
                    deviceAlarms = ECCconnectUtil.getCurrentAlarm("0",BasicParameterAcceptenceActivity.this);
                        if (deviceAlarms == null)
                    {
                        handler.sendEmptyMessage(110);
                        return;
                    }
                    handler.sendEmptyMessage(1);
                }
                else if (step.getType().equals("realtimedetect"))
                {
                    realTimeDataList = ECCconnectUtil.getRealTimeData(BasicParameterAcceptenceActivity.this);
                        if (realTimeDataList == null)
                    {
                        handler.sendEmptyMessage(110);
                        return;
                    }
                    handler.sendEmptyMessage(5);
                }
                else if (step.getType().equals("parameterdetect"))
                {
                        configGroups = ECCconnectUtil.getConfigration(BasicParameterAcceptenceActivity.this);
                        if (configGroups == null)
                    {
                        handler.sendEmptyMessage(110);
                        return;
                    }
                    handler.sendEmptyMessage(6);
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(run);
    }
    
    public void idsrealtimeover(Message msg)
    {
        // An empty signal list reports no current data and leaves the counters unchanged.
        if (realTimeDataList.size() == 0)
        {
            ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_data));
            return;
        }
        for (int i = 0; i < counters.size(); i++)
        {
            for (int j = 0; j < realTimeDataList.size(); j++)
            {
                // Each counter's expected value is compared with every signal id; on several
                // matches the last wins, and counters with no match keep their value. A counter
                // expecting "A" takes the value of the last signal whose id is "A".
                if (counters.get(i).getExpectValue().equals(realTimeDataList.get(j).getSignId()))
                {
                    counters.get(i).setValue(realTimeDataList.get(j).getSignValue());
                }
            }
        }
        counterAdapter = new AcceptenceListViewAdapter(this, counters);
        counterAdapter.setClickListener(counterClickListener);
        alarmListView.setAdapter(counterAdapter);
        alarmListView.setVisibility(View.VISIBLE);
    }
    
    public void idsconfigration(Message msg)
    {
        if (configGroups.size() == 0)
        {
            ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_data));
            return;
        }
        // The configuration replaces the counter rows: one per group, named after the group and
        // valued with its first parameter's signal value, or left unvalued when the group has
        // none. No save happens here.
        counters.clear();
        boolean count = false;
        for (int i = 0; i < configGroups.size(); i++)
        {
            CConfigGroupInfo info = configGroups.get(i);
            BaseData item = new Counter();
            item.setName(info.getGroupName());
            List<CConfigParaData> pdatas = info.getParamInfo();
            if (pdatas != null && !pdatas.isEmpty())
            {
                item.setValue(pdatas.get(0).getSignValue());
                counters.add((Counter)item);
                count = true;
            }
            else
            {
                counters.add((Counter)item);
            }
            
        }
        alarmListView.setVisibility(View.VISIBLE);
        counterAdapter = new AcceptenceListViewAdapter(this, counters);
        counterAdapter.setClickListener(counterClickListener);
        alarmListView.setAdapter(counterAdapter);
        // count turns true once any group has parameters; if none had, the rows are still shown
        // along with a no-data toast.
        if (!count)
        {
            ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_no_data));
        }
        
    }
    
    public void netdetectOver(Message msg)
    {
        // Shows alarmInfos from the NetCol run with its own adapter, replacing any counter adapter
        // on the list.
        netColAlarmAdapter = new OperationAlarmNetColAdapter(this, alarmInfos);
        alarmListView.setAdapter(netColAlarmAdapter);
        alarmListView.setVisibility(View.VISIBLE);
        
    }
    
    public void setTitleView()
    {
        // Drops everything up to and including the first colon, so "3.1:Input voltage" shows
        // "Input voltage" and "A:B:C" shows "B:C"; a name without a colon, or an empty one, is
        // shown unchanged.
        String stepName = step.getName();
        if (!StringUtils.isEmpty(stepName))
        {
            if (stepName.contains(":"))
            {
                stepName = stepName.substring(stepName.indexOf(":") + 1);
            }
        }
        
        titleView.setText(stepName);
    }
    
}
