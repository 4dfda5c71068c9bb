/*
 * Shows one start-up patrol step taken from GlobalStore's last step, lets the user log in to the
 * task's device, run a detection, and record counter values, a conclusion, a remark and photos.
 * initEvents reads the step and task, picks one of three login views from the device name, maps
 * the step type string to checkType and monitorMode, then flattens the step's counters and
 * sub-steps into two list adapters. The start button runs one background job chosen by checkType
 * that writes alarms, UPS real-time data or ECC data into fields and posts 111 or 110 to a handler
 * whose code map pairs those numbers with the names of detectOver and deviceDisconnected. The
 * complete button, the photo back view and the back key (when no option sheet is open) save the
 * step through StartUpPatrolStepDao and finish.
 */
package com.huawei.idcservice.ui.activity.check;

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
import com.huawei.idcservice.dao.AlarmInfoDao;
import com.huawei.idcservice.dao.CounterDao;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.dao.StartUpPatrolStepDao;
import com.huawei.idcservice.domain.AlarmInfo;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.StartUpPhotoInfo;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.domain.ecc800.CConfigGroupInfo;
import com.huawei.idcservice.domain.ecc800.CConfigParaData;
import com.huawei.idcservice.domain.ecc800.ECCRealTimeData;
import com.huawei.idcservice.domain.ecc800.ECCconnectUtil;
import com.huawei.idcservice.domain.ups5000.UPSRealTimeInfo;
import com.huawei.idcservice.functiontools.DeviceLinkUtils;
import com.huawei.idcservice.functiontools.SortAlarmList;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.ui.activity.BarCodeSettingActivity;
import com.huawei.idcservice.ui.activity.DataSettingActivity;
import com.huawei.idcservice.ui.activity.FunctionMainWebView;
import com.huawei.idcservice.ui.activityControl.OperationAlarmActivityControl;
import com.huawei.idcservice.ui.adapter.OperationAlarmNetColAdapter;
import com.huawei.idcservice.ui.adapter.OperationAlarmUpsAdapter;
import com.huawei.idcservice.ui.adapter.StartUpPatrolGuideAdapter;
import com.huawei.idcservice.ui.adapter.StartUpPatrolGuideAdapterType2;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The generic argument makes the photo base class work with StartUpPhotoInfo items, which
 * createDao and createPhotoItem supply.
 */
public class StartUpDebugGuideActivity extends PhotoBaseActivity<StartUpPhotoInfo> {
	// toggle按钮
	private ToggleButton linkToggle;
	// 登录布局
	private RelativeLayout loginLayout;
	// 巡检步骤设置
	private RelativeLayout settingRl2Layout;
	// 登录view
	private IDSloginView idsLoginView;
	/**
	 * Shown instead of the other two login views when the device name contains UPS; its success
	 * listener marks the device as logged in.
	 */
	private UPSloginView upsLoginView;
	/**
	 * Used for any device name that matches neither UPS nor FusionModule.
	 */
	private NetColLoginView netColLoginView;
	// 健康检查
	private RelativeLayout healthySettingLayout;
	// 开始检测
	private Button startButton;
	// 当前告警
	private LinearLayoutForListView alarmListView;
	// 设备名
	private RelativeLayout devicesNameLayout;
	/**
	 * Filled with deviceName on login success or when updateLoginState finds the device already
	 * logged in.
	 */
	private TextView devicesNameView;
	// 计数器list
	private LinearLayoutForListView guideListView;
	/**
	 * Holds the sub-step rows; guideListView holds the counter rows.
	 */
	private LinearLayoutForListView guideListView2;
	// 结论
	private TextView conclusionView;
	// 设置
	private RelativeLayout siteSettingLayout;
	// 描述
	private LinearLayout descriptionLayout;
	/**
	 * Receives the step description with escaped newlines turned into real ones by
	 * showDescription.
	 */
	private TextView introduceView;
	// 完成
	private Button completeButton;
	// 头部
	private RelativeLayout headLayout;
	private ImageView arrowLastView;
	/**
	 * Switched between the connected and disconnected icons by the toggle and the login listeners.
	 */
	private ImageView connectionIconView;
	// 备注
	private LinearLayout photoViewLayout;
	/**
	 * Its text is copied into the step's photo description when the screen saves on exit.
	 */
	private EditText describeEditText;
	private TextView remarkView;
	private ImageView photoBackView;
	private ImageView photoIcon3View;// 照相
	private ImageView photoIcon1View;// 相册
	// 标题
	private MarqueeTextView titleView;
	// 巡检计数器和子步骤
	private StartUpPatrolStep currentStep;
	/**
	 * Flat list of every Counter in every Counters group of currentStep; the fill methods write
	 * device values into it by index, so its order must match the data arrays.
	 */
	private List<Counter> counters;// 计数器
	/**
	 * Rebuilt from currentStep on every loadCountersAndSteps call, including each onResume.
	 */
	private List<StartUpPatrolStep> subSteps;// 子步骤
	/**
	 * Replaced by a new adapter each time detection data is filled in, so refreshAdapters always
	 * notifies the most recent one.
	 */
	private StartUpPatrolGuideAdapter guideAdapter;
	private StartUpPatrolGuideAdapterType2 guideAdapterType2;
	private OperationAlarmNetColAdapter netColAlarmAdapter;
	private OperationAlarmUpsAdapter upsAlarmAdapter;
	// 当前选中的计数器
	private Counter selectedCounter = null;

	/**
	 * Copied from currentStep's type in initEvents and only read by parseStepType.
	 */
	private String stepType;
	private String stepName;
	private Task task;
	// 检测类型 1 为当前告警 2为历史告警 3为输入数据 4为输出数据 5为电池组数据 6为告警数据 7为告警检测 8为实时数据 9为参数检测
	private int checkType = 0;
	/**
	 * alarmItemClickListener appends the alarm id and ".html" to this prefix to open a help page
	 * from the app assets.
	 */
	public static final String NETCOL_ALARM_PATH = "file:///android_asset/alarmGuide/netCol8000_C/"
			+ "alarm_";
	/**
	 * Assigned on the background thread for checkType 8 and read by fillRealTimeData after the 111
	 * message; a null result sends 110 instead, so the fill step never runs on null.
	 */
	private List<ECCRealTimeData> realTimeDataList = new ArrayList<ECCRealTimeData>();
	/**
	 * Created once in initEvents; startDetection uses it for UPS alarms, real-time status and the
	 * efficiency flag.
	 */
	private UPSDataRequest upsDataRequest;
	private HandlerUtil handlerUtil;
	/**
	 * Taken from handlerUtil in initHandler; the worker thread posts result codes to it.
	 */
	private Handler handler;
	// UPS实时数据
	private UPSRealTimeInfo upsRealTimeInfo;
	// 当前设备名
	private String deviceName;
	// 设备类型：11 为UPS，22 为FusionModule，33 为其他设备
	private int deviceType = 22;
	// 是否为需要检测的步骤
	private boolean monitorMode = false;
	/**
	 * Result of the parameter fetch for checkType 9; like realTimeDataList, a null result is
	 * reported with 110 and never reaches showConfigData.
	 */
	List<CConfigGroupInfo> configGroups = new ArrayList<CConfigGroupInfo>();

	// 高效节能标志
	private String upsStatusFlag = "0";

	/**
	 * @Title: refreshAdapters
	 * @Description: 更新计数器和子步骤的adapter
	 */
	private void refreshAdapters() {
		// Called from onResume, so values changed on the counter or sub-step screens appear on
		// return. For checkType 1, 2, 6 and 7 the counter list is not rebuilt, only the sub-steps.
		loadCountersAndSteps();
		if (counters != null && !counters.isEmpty()) {
			guideAdapter.notifyDataSetChanged();
			guideListView.setAdapter(guideAdapter);
		}
		if (subSteps != null && !subSteps.isEmpty()) {
			guideAdapterType2.notifyDataSetChanged();
			guideListView2.setAdapter(guideAdapterType2);
		}
	}

	/**
	 * The view tag is read as the row position in guideAdapter. A counter without options opens
	 * its own editing screen after being put in GlobalStore; the description "needphoto" picks the
	 * barcode screen, any other the data setting screen. A counter with options opens a sheet
	 * instead.
	 */
	View.OnClickListener counterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedCounter = (Counter) guideAdapter.getItem((int) v.getTag());
			if (null == selectedCounter.getOptionList() || selectedCounter.getOptionList().size() == 0) {
				if (selectedCounter.getDescription().equals("needphoto")) {
					GlobalStore.setCounter(selectedCounter);
					Intent intent = new Intent(StartUpDebugGuideActivity.this, BarCodeSettingActivity.class);
					startActivity(intent);
				} else {
					GlobalStore.setCounter(selectedCounter);
					Intent intent = new Intent(StartUpDebugGuideActivity.this, DataSettingActivity.class);
					startActivity(intent);
				}
			} else {
				List<String> optionList = IOSDialogUtil.toOptionStrings(getApplicationContext(), selectedCounter.getOptionList());
				// selectedCounter is set just above, and the sheet's callback writes the chosen
				// option back into it.
				showCounterOptionDialog(optionList);
			}
		}
	};
	/**
	 * Pushes the tapped sub-step onto GlobalStore before starting the next screen, which is how
	 * that screen learns which step to show.
	 */
	View.OnClickListener stepClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StartUpPatrolStep childStep = (StartUpPatrolStep) guideAdapterType2.getItem((int) v.getTag());
			// Marks the tapped row in the sub-step adapter before navigating.
			guideAdapterType2.setArrowPosition((int) v.getTag());

			GlobalStore.pushStep(childStep);
			if (childStep.isNeedPhoto()) {
				Intent intent = new Intent(StartUpDebugGuideActivity.this, StartUpPatrolNeedPhotoActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(StartUpDebugGuideActivity.this, StartUpPatrolStepsettingActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_startup_potrol_guide;
	}

	@Override
	protected int getScreenViewId() {
		return R.id.health_ll;
	}

	@Override
	protected void initViews() {

		// FLAG_SECURE keeps Android from taking screenshots of this window or showing it on
		// non-secure displays; it is set before the base class builds the views.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		super.initViews();

		titleView = (MarqueeTextView) findViewById(R.id.healthy_title_views);
		remarkView = (TextView) findViewById(R.id.healthy_skip_layouts);
		photoBackView = (ImageView) findViewById(R.id.healthy_photobackiv);

		remarkView.setOnClickListener(this);
		photoBackView.setOnClickListener(this);
		linkToggle = (ToggleButton) findViewById(R.id.health_link_toggle);
		loginLayout = (RelativeLayout) findViewById(R.id.health_login_layout);
		settingRl2Layout = (RelativeLayout) findViewById(R.id.site_setting_rl2);
		idsLoginView = (IDSloginView) findViewById(R.id.health_includes_ids_login);
		upsLoginView = (UPSloginView) findViewById(R.id.health_includes_ups_login);
		netColLoginView = (NetColLoginView) findViewById(R.id.health_includes_net_login);
		healthySettingLayout = (RelativeLayout) findViewById(R.id.site_setting_healthy);
		startButton = (Button) findViewById(R.id.btn_healthy_start);
		alarmListView = (LinearLayoutForListView) findViewById(R.id.listview_alarm);
		devicesNameLayout = (RelativeLayout) findViewById(R.id.health_devices_name_layout);
		devicesNameView = (TextView) findViewById(R.id.health_devices_name);
		guideListView = (LinearLayoutForListView) findViewById(R.id.health_lv);
		guideListView2 = (LinearLayoutForListView) findViewById(R.id.health_lv2);
		conclusionView = (TextView) findViewById(R.id.health_tv_allowed);
		siteSettingLayout = (RelativeLayout) findViewById(R.id.site_setting_rl5);
		descriptionLayout = (LinearLayout) findViewById(R.id.health_discription_ll);
		introduceView = (TextView) findViewById(R.id.health_introduce);
		completeButton = (Button) findViewById(R.id.health_btn_complete);
		headLayout = (RelativeLayout) findViewById(R.id.health_rl_head);
		arrowLastView = (ImageView) findViewById(R.id.health_iv_arrow_last);
		connectionIconView = (ImageView) findViewById(R.id.icon_connection_healthy);
		photoViewLayout = (LinearLayout) findViewById(R.id.health_photo_view);
		describeEditText = (EditText) findViewById(R.id.health_describe_et);
		photoIcon3View = (ImageView) findViewById(R.id.health_photo_icon3);
		photoIcon1View = (ImageView) findViewById(R.id.health_photo_icon1);

		GlobalStore.applyNoActionMenu(describeEditText);

		// Must run here, before any start-button press, because startDetection reads handlerUtil
		// and handler.
		initHandler();

	}

	/**
	 * @Title: loadScreenData
	 * @Description: 设置监听事件
	 */
	@Override
	protected void loadScreenData() {
		photoIcon3View.setOnClickListener(this);
		photoIcon1View.setOnClickListener(this);
		// Turning the toggle on reveals the login form; turning it off hides it, clears the stored
		// device id and shows the disconnected icon.
		linkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showLoginView();
				} else {
					hideLoginView();
					connectionIconView.setBackgroundResource(R.drawable.icon_disconnect);
				}
			}
		});

		// ids登录成功
		idsLoginView.setOnLoginSuccessListener(new IDSloginView.OnLoginSuccessListener() {
			// On login the toggle and form disappear, the settings row appears only for monitor
			// steps, and the device type name is stored as the device id so isDeviceLoggedIn
			// becomes true. 10 * 60 * 1000L passes 600000 ms to the link timer.
			@Override
			public void onLoginSuccess() {
				connectionIconView.setBackgroundResource(R.drawable.icon_connection);
				loginLayout.setVisibility(View.GONE);
				linkToggle.setVisibility(View.GONE);
				if (monitorMode) {
					healthySettingLayout.setVisibility(View.VISIBLE);
				}
				devicesNameLayout.setVisibility(View.VISIBLE);
				devicesNameView.setText(deviceName);
				// 保存当前登录的设备id
				GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
				// 开启定时器
				DeviceLinkUtils.rescheduleTask(10 * 60 * 1000L);
			}
		});

		siteSettingLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		// UPS登录成功
		upsLoginView.setUpsOnLoginSuccessListener(new UPSloginView.OnUpsLoginSuccessListener() {
			// Same steps as the IDS login success listener.
			@Override
			public void onUpsLoginSuccess() {
				linkToggle.setVisibility(View.GONE);
				connectionIconView.setBackgroundResource(R.drawable.icon_connection);
				loginLayout.setVisibility(View.GONE);
				if (monitorMode) {
					healthySettingLayout.setVisibility(View.VISIBLE);
				}
				devicesNameLayout.setVisibility(View.VISIBLE);
				devicesNameView.setText(deviceName);
				// 保存当前登录的设备id
				GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
				// 开启定时器
				DeviceLinkUtils.rescheduleTask(10 * 60 * 1000L);
			}
		});

		// NetCol登录成功
		netColLoginView.setNetColnLoginSuccessListener(new OnNetColLoginSuccessListener() {
			// Same steps as the other login listeners, plus a confirmation dialog when GlobalStore
			// reports a lock.
			@Override
			public void onNetColLoginSuccess() {
				linkToggle.setVisibility(View.GONE);
				connectionIconView.setBackgroundResource(R.drawable.icon_connection);
				loginLayout.setVisibility(View.GONE);
				if (monitorMode) {
					healthySettingLayout.setVisibility(View.VISIBLE);
				}
				devicesNameLayout.setVisibility(View.VISIBLE);
				devicesNameView.setText(deviceName);
				// 保存当前登录的设备id
				GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
				// 开启定时器
				DeviceLinkUtils.rescheduleTask(10 * 60 * 1000L);
				boolean same = GlobalStore.isLocked();
				if (same) {
					new ConfirmDialog(StartUpDebugGuideActivity.this,
							StartUpDebugGuideActivity.this.getResourceString(R.string.confirm_bsame), false).show();
				}
			}
		});

		startButton.setOnClickListener(this);
	}

	/**
	 * Order matters: stepType must be set before parseStepType, parseStepType must run before
	 * updateLoginState (which reads monitorMode) and before loadCountersAndSteps (which reads
	 * checkType), and loadPhotoInfos must fill photoList before the remark visibility is decided.
	 * With no last step an empty StartUpPatrolStep is used.
	 */
	@Override
	protected void initEvents() {
		// 获取保存在global中的step
		currentStep = (StartUpPatrolStep) GlobalStore.getLastStep();
		if (null == currentStep) {
			currentStep = new StartUpPatrolStep();
		}
		if (currentStep.getType() != null) {
			stepType = currentStep.getType();
		}
		if (null != currentStep.getPhotoDescribe())
			describeEditText.setText(currentStep.getPhotoDescribe());
		task = GlobalStore.getCurrentTask();
		// 设置当前的登录设备
		deviceName = task.getDevices();
		// Kept across calls so the UPS request object is built only once.
		if (null == upsDataRequest)
			upsDataRequest = new UPSDataRequest(this);
		// 设置标题view
		setTitleView();
		// 根据设备更新login视图
		updateLoginViewByDevice();
		// 解析当前的步骤类型
		parseStepType();
		// 更新登录状态
		updateLoginState();
		// 加载计数器和子步骤
		loadCountersAndSteps();
		// 显示计数器
		showCounters(counters);
		// 显示子步骤
		showSubSteps(subSteps);
		// 显示描述
		showDescription();
		// 加载图片
		loadPhotoInfos();
		// 根据已有备注设置显示状态
		if (photoList.size() <= 0 && StringUtils.isEmpty(currentStep.getPhotoDescribe())) {
			photoViewLayout.setVisibility(View.GONE);
			remarkView.setText(getResourceString(R.string.add_remark));
		} else {
			photoViewLayout.setVisibility(View.VISIBLE);
			remarkView.setText(getResourceString(R.string.delete_remark));
		}
	}

	/**
	 * Entries whose two photo paths are both null are skipped; the rest go into photoList. An
	 * entry whose first photo equals the marker literal (already upper case, so this is an exact
	 * match) also turns on the add-picture flag.
	 */
	private void loadPhotoInfos() {
		if (null != currentStep.getHealthPhotoInfo()) {
			for (StartUpPhotoInfo info : currentStep.getHealthPhotoInfo()) {
				if (info.getPhotoOne() == null && info.getPhotoTwo() == null) {
					continue;
				} else {
					photoList.add(info);
					if ("SHOW_ADD__PIC".toUpperCase().equals(info.getPhotoOne())) {
						setAddPicShown(true);
					}
				}

			}
		}
	}

	/**
	 * Maps the step type string to checkType 1 to 9 and marks those steps as monitor steps that
	 * show the detection settings after login. "check" turns monitor mode off and hides the
	 * settings and device name rows. A null or unrecognised type leaves monitorMode false and
	 * checkType 0, which detectOver ignores.
	 */
	private void parseStepType() {

		if (null == stepType) {
			return;
		} else if (stepType.equals("check")) {
			// 开关机检查
			monitorMode = false;
			settingRl2Layout.setVisibility(View.GONE);
			devicesNameLayout.setVisibility(View.GONE);
		} else if (stepType.equals("UPS-CurrentAlarm")) {
			// UPS当前告警
			monitorMode = true;
			checkType = 1;
		} else if (stepType.equals("UPS-HistoryAlarm")) {
			// UPS历史告警
			monitorMode = true;
			checkType = 2;
		} else if (stepType.equals("UPS-Input")) {
			// UPS输入数据
			monitorMode = true;
			checkType = 3;
		} else if (stepType.equals("UPS-Output")) {
			// UPS输出数据
			monitorMode = true;
			checkType = 4;
		} else if (stepType.equals("UPS-Battery")) {
			// UPS电池组数据
			monitorMode = true;
			checkType = 5;
		} else if (stepType.equals("NetCol-CurrentAlarm")) {
			// 操作：查询告警
			monitorMode = true;
			checkType = 6;
		} else if (stepType.equals("alarmdetect")) {
			// 开关机检查：告警检测
			monitorMode = true;
			checkType = 7;
		} else if (stepType.equals("realtimedetect")) {
			// 开关机检查：实时数据检查
			monitorMode = true;
			checkType = 8;
		} else if (stepType.equals("parameterdetect")) {
			// 开关机检查：参数检测
			monitorMode = true;
			checkType = 9;
		}
	}

	/**
	 * @Title: toggleRemarkView
	 * @Description: 切换备注显示状态
	 * void return type
	 */
	private void toggleRemarkView() {
		if (photoViewLayout.getVisibility() == View.GONE) {
			photoViewLayout.setVisibility(View.VISIBLE);
			remarkView.setText(getResourceString(R.string.delete_remark));
		} else {
			photoViewLayout.setVisibility(View.GONE);
			remarkView.setText(getResourceString(R.string.add_remark));
		}
	}

	/**
	 * @Title: startDetection
	 * @Description:开始检测
	 * void return type
	 */
	private void startDetection() {
		// The loading dialog can be cancelled through handlerUtil's listener; it stays up until
		// the handler receives a result code.
		ProgressUtil.showLoading(getResources().getString(R.string.detecting_msg), true, handlerUtil.createCancelListener());
		// Runs off the UI thread and only writes fields and posts a code; the UI work happens
		// later in detectOver or deviceDisconnected on the handler. checkType 2 posts 111 without
		// fetching, and detectOver has no case for 2.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (checkType == 1) {
					// UPS当前告警
					currentAlarmList = upsDataRequest.getActiveAlarmList();
					handler.sendEmptyMessage(111);
				} else if (checkType == 2) {
					// UPS历史告警
					handler.sendEmptyMessage(111);
				} else if (checkType == 6) {
					// NetCol操作告警
					AlarmInfoDao alarmInfoDao = new AlarmInfoDao(StartUpDebugGuideActivity.this);
					OperationAlarmActivityControl alarmActivityControl = new OperationAlarmActivityControl(
							StartUpDebugGuideActivity.this);
					// NetCol alarms come from the local AlarmInfoDao through the alarm control
					// class, not from a device request.
					operationAlarms = alarmActivityControl.loadAlarmInfos(alarmInfoDao);
					handler.sendEmptyMessage(111);

				} else if (checkType == 7) {
					// 开关机检查：告警检测
					currentAlarmList = ECCconnectUtil.getCurrentAlarm("0", StartUpDebugGuideActivity.this);
					handler.sendEmptyMessage(111);
				} else if (checkType == 8) {
					// 开关机检查：实时数据
					realTimeDataList = ECCconnectUtil.getRealTimeData(StartUpDebugGuideActivity.this);
					// A null list means the ECC fetch failed, so 110 is posted and the 111 path is
					// skipped.
					if (realTimeDataList == null) {
						handler.sendEmptyMessage(110);
						return;
					}
					handler.sendEmptyMessage(111);
				} else if (checkType == 9) {
					// 开关机检查：参数检测
					configGroups = ECCconnectUtil.getConfigration(StartUpDebugGuideActivity.this);
					if (configGroups == null) {
						handler.sendEmptyMessage(110);
						return;
					}
					handler.sendEmptyMessage(111);
				} else if (checkType == 3 || checkType == 4 || checkType == 5) {
					// UPS输入，输出，电池组检测
					upsRealTimeInfo = upsDataRequest.getRealTimeStatus();
					// Input, output and battery steps share one real-time fetch; the efficiency
					// flag read here is later used by fillBatteryCounters to hide two counters.
					upsStatusFlag = upsDataRequest.getHighEfficientSymbol();
					handler.sendEmptyMessage(111);
				}
			}
		};

		// A new single-thread executor is made on every press, so each detection runs on its own
		// worker.
		ExecutorService exec = Executors.newSingleThreadExecutor();
		exec.submit(runnable);
	}

	/**
	 * @Title: updateLoginState
	 * @Description: 更新登录状态
	 * void return type
	 */
	private void updateLoginState() {

		// Logged in means the stored device id equals the device type name. Monitor steps
		// additionally show the settings row and device name; if not logged in, the toggle is
		// shown unchecked and hideLoginView clears the stored id.
		if (isDeviceLoggedIn() && monitorMode) {
			linkToggle.setChecked(true);
			linkToggle.setVisibility(View.GONE);
			connectionIconView.setBackgroundResource(R.drawable.icon_connection);
			loginLayout.setVisibility(View.GONE);
			healthySettingLayout.setVisibility(View.VISIBLE);
			devicesNameLayout.setVisibility(View.VISIBLE);
			devicesNameView.setText(deviceName);
		} else if (isDeviceLoggedIn()) {
			linkToggle.setChecked(true);
			linkToggle.setVisibility(View.GONE);
			connectionIconView.setBackgroundResource(R.drawable.icon_connection);
			loginLayout.setVisibility(View.GONE);
		} else {
			linkToggle.setVisibility(View.VISIBLE);
			linkToggle.setChecked(false);
			hideLoginView();
		}
	}

	/**
	 * @Title: fillBatteryCounters
	 * @Description: 填充电池组数据
	 */
	private void fillBatteryCounters() {
		if (upsRealTimeInfo == null) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.check_network_connection));
			return;
		} else if (upsRealTimeInfo.getOther().toUpperCase().contains("ERR")) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.network_return_error));
			return;
		} else {

			ArrayList<String> batteryArr = upsRealTimeInfo.getBatteryArr();
			int count = 0;
			for (int i = 0; i < batteryArr.size(); i++) {
				String itemString = batteryArr.get(i);
				// An entry counts as empty when it contains NA or 0.00. The test is on the
				// upper-cased text but the removal is case-sensitive, so only an upper-case NA is
				// stripped, leaving for example "NA" as "" and "0.00" unchanged.
				if (itemString.toUpperCase().contains("NA") || itemString.toUpperCase().contains("0.00")) {
					count++;
					batteryArr.set(i, batteryArr.get(i).replaceAll("NA", ""));
				}
			}
			// When every entry is empty only a toast is shown and the counters keep their old
			// values, but unlike the input and output fills the method goes on to rebuild the
			// adapter.
			if (count == batteryArr.size()) {
				ToastUtil.showShortToastCentered(getResourceString(R.string.check_device_connection));
			} else {
				// Counters 0 to 3 take entries 0 to 3, counters 4 to 7 take entries 5 to 8, and
				// counters 8 and 9 take entries 11 and 12; entries 4, 9 and 10 are not used. This
				// needs at least 13 entries and 10 counters.
				counters.get(0).setValue(batteryArr.get(0));
				counters.get(1).setValue(batteryArr.get(1));
				counters.get(2).setValue(batteryArr.get(2));
				counters.get(3).setValue(batteryArr.get(3));
				counters.get(4).setValue(batteryArr.get(5));
				counters.get(5).setValue(batteryArr.get(6));
				counters.get(6).setValue(batteryArr.get(7));
				counters.get(7).setValue(batteryArr.get(8));
				counters.get(8).setValue(batteryArr.get(11));
				counters.get(9).setValue(batteryArr.get(12));
				new CounterDao(getApplicationContext()).updateCounters(counters);
			}

			// When the high-efficiency flag is "1", two counters are left out of the shown list.
			// This happens after updateCounters above, so the stored counters keep their values.
			List<Counter> shownCounters = counters;
			if (!StringUtils.isEmpty(upsStatusFlag) && "1".equals(upsStatusFlag)) {
				shownCounters = new ArrayList<Counter>(counters);
				// Index 2 is removed before index 1 so both indices still refer to the original
				// list; in the other order the second removal would drop the original fourth
				// counter instead of the third.
				shownCounters.remove(2);
				shownCounters.remove(1);

			}
			guideAdapter = new StartUpPatrolGuideAdapter(this, shownCounters);
			guideAdapter.setItemClickListener(counterClickListener);
			guideListView.setAdapter(guideAdapter);

		}

	}

	/**
	 * @Title: fillInputCounters
	 * @Description: 填充输入数据
	 */
	private void fillInputCounters() {
		if (upsRealTimeInfo == null) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.check_network_connection));
			return;
		} else if (upsRealTimeInfo.getOther().toUpperCase().contains("ERR")) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.network_return_error));
			return;
		} else {

			ArrayList<String> inputArr = upsRealTimeInfo.getInputArr();
			int count = 0;
			for (int i = 0; i < inputArr.size(); i++) {
				String itemString = inputArr.get(i);
				// Same empty test and NA stripping as the battery fill; for input, an all-empty
				// array returns before anything is written.
				if (itemString.toUpperCase().contains("NA") || itemString.toUpperCase().contains("0.00")) {
					inputArr.set(i, itemString.replaceAll("NA", ""));
					count++;
				}
			}
			if (count == inputArr.size()) {
				ToastUtil.showShortToastCentered(getResourceString(R.string.check_device_connection));
				return;
			}
			// Entry i goes to counter i, so the step must have at least as many counters as the
			// input array has entries.
			for (int i = 0; i < inputArr.size(); i++) {
				counters.get(i).setValue(inputArr.get(i));
			}

			// 更新布数据
			new CounterDao(getApplicationContext()).updateCounters(counters);
			guideAdapter = new StartUpPatrolGuideAdapter(this, counters);
			guideAdapter.setItemClickListener(counterClickListener);
			guideListView.setAdapter(guideAdapter);
		}
	}

	/**
	 * @Title: fillOutputCounters
	 * @Description: 填充输出数据
	 * void return type
	 */
	private void fillOutputCounters() {
		if (upsRealTimeInfo == null) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.check_network_connection));
			return;
		} else if (upsRealTimeInfo.getOther().toUpperCase().contains("ERR")) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.network_return_error));
			return;
		} else {

			// Same flow as fillInputCounters, applied to the output array.
			ArrayList<String> outputArr = upsRealTimeInfo.getOutputArr();
			int count = 0;
			for (int i = 0; i < outputArr.size(); i++) {
				String itemString = outputArr.get(i);
				if (itemString.toUpperCase().contains("NA") || itemString.toUpperCase().contains("0.00")) {
					outputArr.set(i, itemString.replaceAll("NA", ""));
					count++;
				}
			}
			if (count == outputArr.size()) {
				ToastUtil.showShortToastCentered(getResourceString(R.string.check_device_connection));
				return;
			}
			for (int i = 0; i < outputArr.size(); i++) {
				counters.get(i).setValue(outputArr.get(i));
			}
			// 更新布数据
			new CounterDao(getApplicationContext()).updateCounters(counters);
			guideAdapter = new StartUpPatrolGuideAdapter(this, counters);
			guideAdapter.setItemClickListener(counterClickListener);
			guideListView.setAdapter(guideAdapter);

		}

	}

	private void showDescription() {
		if (!StringUtils.isEmpty(currentStep.getDescription())) {
			// The stored text holds backslash-n pairs, which are turned into line breaks here; an
			// empty or null description hides the block.
			introduceView.setText(currentStep.getDescription().replace("\\n", "\n"));
			descriptionLayout.setVisibility(View.VISIBLE);
		} else {
			descriptionLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * @Title: initHandler
	 * @Description: 初始化handler
	 * void return type
	 */
	private void initHandler() {
		// 111 and 110 are the only codes the detection worker posts; the names are those of the
		// two public handler methods below.
		Map<Integer, String> codeMap = new HashMap<Integer, String>();
		codeMap.put(111, "detectOver");
		codeMap.put(110, "deviceDisconnected");
		handlerUtil = new HandlerUtil(this, codeMap);
		handler = handlerUtil.getHandler();
	}

	private void showHeader() {
		headLayout.setVisibility(View.VISIBLE);
		arrowLastView.setVisibility(View.VISIBLE);
	}

	private boolean isDeviceLoggedIn() {
		boolean isLogged = false;
		// A login success stores the device type name as the id and hideLoginView stores "", so
		// this equality is the whole login test.
		if (GlobalStore.getDeviceTypeName().equals(GlobalStore.getDeviceId())) {
			isLogged = true;
		} else {
			isLogged = false;
		}
		return isLogged;
	}

	/**
	 * @param optionList
	 * @Title: showStepOptionDialog
	 * @Description: 显示选项列表
	 */
	private void showStepOptionDialog(final StartUpPatrolStep step, final List<String> optionList) {
		IOSDialogUtil.show(StartUpDebugGuideActivity.this, optionList, new IOSDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				// The picked option string becomes the step's value, is saved at once and is shown
				// as the conclusion.
				String result = optionList.get(which);
				step.setValue(result);
				StartUpPatrolStepDao dao = new StartUpPatrolStepDao(getApplicationContext());
				dao.saveOrUpdate(step);
				conclusionView.setText(step.getValue());
				IOSDialogUtil.dismissAll();
			}
		});
	}

	private void showCounterOptionDialog(final List<String> optionList) {
		IOSDialogUtil.show(StartUpDebugGuideActivity.this, optionList, new IOSDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				// selectedCounter was set by counterClickListener before the sheet opened; only
				// that counter is saved, then both lists are reloaded from the step.
				String result = optionList.get(which);
				selectedCounter.setValue(result);
				CounterDao dao = new CounterDao(getApplicationContext());
				dao.updateCounter(selectedCounter);
				refreshAdapters();
				IOSDialogUtil.dismissAll();
			}
		});
	}

	/**
	 * @Title: detectOver
	 * @Description: 检测结束
	 * void return type
	 */
	public void detectOver(Message msg) {
		// Runs on the handler after code 111. UPS alarm steps and start-up alarm detection both
		// show currentAlarmList, NetCol shows operationAlarms, and 2 or 0 fall to default and
		// change nothing.
		switch (checkType) {
		case 1:
			// UPS当前告警
			showPickDialog(currentAlarmList);
			break;
		case 3:
			// 输入
			fillInputCounters();
			break;
		case 4:
			// 输出
			fillOutputCounters();
			break;
		case 5:
			// 电池组
			fillBatteryCounters();
			break;
		case 6:
			// 展示操作查询的告警
			showPickDialog(operationAlarms);
			break;
		case 7:
			// 展示开关机告警检测的告警
			showPickDialog(currentAlarmList);
			break;
		case 8:
			// 实时数据数据
			fillRealTimeData(realTimeDataList);
			break;
		case 9:
			// 配置参数
			showConfigData(configGroups);
			break;
		default:
			break;
		}
	}

	/**
	 * @param optionList
	 * @Title: showConfigData
	 * @Description: 展示配置参数的数据
	 * void return type
	 */
	private void showConfigData(List<CConfigGroupInfo> optionList) {
		// Reads the configGroups field rather than the parameter. Only the first parameter of the
		// first group is used, and its value goes into the first counter; the value is not written
		// through CounterDao.
		if (configGroups.size() == 0) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_data));
			return;
		}
		List<CConfigParaData> paramInfo = configGroups.get(0).getParamInfo();
		if (paramInfo.size() < 1) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_data));
			return;
		}
		counters.get(0).setValue(paramInfo.get(0).getSignValue());
		guideAdapter = new StartUpPatrolGuideAdapter(this, counters);
		guideAdapter.setItemClickListener(counterClickListener);
		guideListView.setAdapter(guideAdapter);
		guideListView.setVisibility(View.VISIBLE);
	}

	/**
	 * @param optionList 实时检测数据
	 * @Title: fillRealTimeData
	 * @Description: 填充实时检测数据
	 * void return type
	 */
	private void fillRealTimeData(List<ECCRealTimeData> optionList) {
		if (realTimeDataList.size() == 0) {
			ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_data));
			return;
		}
		// Each counter's expected value is matched against the signal ids; for every match the
		// signal value is copied, so with two matching entries the later one wins and a counter
		// with no match keeps its old value. For example a counter expecting "1001" takes the
		// value of the entry whose signal id is "1001".
		for (int i = 0; i < counters.size(); i++) {
			for (int j = 0; j < realTimeDataList.size(); j++) {
				if (counters.get(i).getExpectValue().equals(realTimeDataList.get(j).getSignId())) {
					counters.get(i).setValue(realTimeDataList.get(j).getSignValue());
				}
			}
		}
		guideAdapter = new StartUpPatrolGuideAdapter(this, counters);
		guideAdapter.setItemClickListener(counterClickListener);
		guideListView.setAdapter(guideAdapter);
		guideListView.setVisibility(View.VISIBLE);
	}

	/**
	 * @param optionList
	 * @Title: showPickDialog
	 * @Description: 显示告警列表并保存检测结论
	 */
	private void showPickDialog(List optionList) {
		// Any alarm makes the step unqualified and an empty or null list makes it qualified;
		// either way the conclusion is saved at once. The sorted lists kept here are read again by
		// onHealthyPhotoBackClick.
		if (optionList != null && optionList.size() > 0) {
			if (checkType == 6) {
				sortedAlarmList = SortAlarmList.sortAlarms(optionList);
				netColAlarmAdapter = new OperationAlarmNetColAdapter(this, sortedAlarmList);
				alarmListView.setVisibility(View.VISIBLE);
				// Only NetCol rows get a click listener, which opens the alarm help page; device
				// alarm rows are not clickable.
				alarmListView.setAdapter(netColAlarmAdapter, alarmItemClickListener);
			} else {
				sortedDeviceAlarmList = SortAlarmList.sortDeviceAlarms(optionList);
				upsAlarmAdapter = new OperationAlarmUpsAdapter(this, sortedDeviceAlarmList);
				alarmListView.setVisibility(View.VISIBLE);
				alarmListView.setAdapter(upsAlarmAdapter);
			}

			currentStep.setValue(getResourceString(R.string.conclusion_disqualification));
			StartUpPatrolStepDao dao = new StartUpPatrolStepDao(getApplicationContext());
			dao.saveOrUpdate(currentStep);
			conclusionView.setText(getResourceString(R.string.conclusion_disqualification));
		} else {
			currentStep.setValue(getResourceString(R.string.qualified));
			StartUpPatrolStepDao dao = new StartUpPatrolStepDao(getApplicationContext());
			dao.saveOrUpdate(currentStep);
			conclusionView.setText(getResourceString(R.string.qualified));
		}
	}

	/**
	 * @Title: deviceDisconnected
	 * @Description: 设备未连接
	 * void return type
	 */
	public void deviceDisconnected(Message msg) {
		// Reached when the ECC real-time or parameter fetch returns null.
		ToastUtil.showShortToastCentered(getResourceString(R.string.device_disconnected));
	}

	/**
	 * @Title: hideLoginView
	 * @Description: 隐藏登录布局
	 * void return type
	 */
	public void hideLoginView() {
		// The settings row is hidden only for monitor steps; the empty id makes isDeviceLoggedIn
		// false until the next login.
		loginLayout.setVisibility(View.GONE);
		if (monitorMode) {
			healthySettingLayout.setVisibility(View.GONE);
		}
		devicesNameLayout.setVisibility(View.GONE);
		// 退出登录，清除保存的当前设备的id
		GlobalStore.setDeviceId("");
	}

	/**
	 * @Title: showLoginView
	 * @Description: 显示登录布局
	 * void return type
	 */
	public void showLoginView() {
		loginLayout.setVisibility(View.VISIBLE);
		// The settings row stays hidden until a login listener shows it again.
		healthySettingLayout.setVisibility(View.GONE);
	}

	@Override
	protected PhotoBaseDao<StartUpPhotoInfo> createDao() {
		return new PhotoBaseDao<StartUpPhotoInfo>(this, StartUpPhotoInfo.class);
	}

	@Override
	protected StartUpPhotoInfo createPhotoItem(String path) {
		// The new photo path is stored as the first photo, added to photoList here and linked to
		// currentStep as its parent step.
		StartUpPhotoInfo photoInfo = new StartUpPhotoInfo();
		photoInfo.setPhotoOne(path);
		photoList.add(photoInfo);
		photoInfo.setFatherStep(currentStep);
		return photoInfo;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.site_setting_rl5:
			List<String> listOption = IOSDialogUtil.toOptionStrings(this, currentStep.getOptionList());
			showStepOptionDialog(currentStep, listOption);
			break;
		case R.id.healthy_skip_layouts:
			toggleRemarkView();
			break;
		case R.id.health_btn_complete:
		case R.id.healthy_photobackiv:
			// 完成和返回键均保存当前结果
			onHealthyPhotoBackClick();
			break;
		case R.id.btn_healthy_start:
			// For a UPS device (type 11) detection needs a login first; for other devices it
			// starts at once.
			if (deviceType == 11) {
				if (isDeviceLoggedIn()) {
					startDetection();
				} else {
					ToastUtil.showShortToastCentered(getResourceString(R.string.login_first));
					// This early return skips the super.onClick call below, which every other path
					// reaches.
					return;
				}
			} else {
				startDetection();
			}
			break;
		case R.id.health_photo_icon1:
			requestGallery();
			break;
		case R.id.health_photo_icon3:
			requestCamera();
			break;
		default:
			break;
		}

		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		// initEvents reads the step from GlobalStore, so removing it when the screen closes makes a
		// later instance start from a fresh empty step unless a new one is set; a screen destroyed to
		// be recreated (e.g. on rotation) keeps its step for the new one.
		if (isFinishing()) {
			GlobalStore.removeLastStep();
		}
		super.onDestroy();

	}

	/**
	 * Saves the remark text and photo list, updates the step's progress, then turns the shown
	 * alarms into one Counters group with a name, time and level unit per alarm. That group is
	 * added after saveOrUpdate, so it is only added to the in-memory step. NetCol steps use
	 * sortedAlarmList and all others sortedDeviceAlarmList.
	 */
	public void onHealthyPhotoBackClick() {
		currentStep.setPhotoDescribe(describeEditText.getText().toString());
		currentStep.setHealthPhotoInfo(photoList);
		StartUpPatrolStepDao patrolStepDao = new StartUpPatrolStepDao(getApplicationContext());
		patrolStepDao.saveOrUpdate(currentStep);
		saveCurrentStep();

		if (checkType == 6) {
			if (null != sortedAlarmList && !sortedAlarmList.isEmpty()) {
				com.huawei.idcservice.domain.Counters partCounter = new Counters();
				for (AlarmInfo alarmInfo : sortedAlarmList) {
					com.huawei.idcservice.domain.Counter item = new com.huawei.idcservice.domain.Counter();
					item.setName(alarmInfo.pullName());
					item.setValue(alarmInfo.pullAlarmTime());
					item.fillUnit(getAlarmLevelName(alarmInfo.pullAlarmLevel()));
					partCounter.addCounter(item);
				}
				currentStep.addCounters(partCounter);
			}
		} else {
			if (null != sortedDeviceAlarmList && !sortedDeviceAlarmList.isEmpty()) {
				com.huawei.idcservice.domain.Counters partCounter = new Counters();
				for (DeviceAlarmInfo alarmInfo : sortedDeviceAlarmList) {
					com.huawei.idcservice.domain.Counter item = new com.huawei.idcservice.domain.Counter();
					item.setName(alarmInfo.pullAlarmName());
					item.setValue(alarmInfo.pullAlarmStartTime());
					item.fillUnit(getAlarmLevelText(alarmInfo.pullAlarmLevel()));
					partCounter.addCounter(item);
				}
				currentStep.addCounters(partCounter);
			}
		}
		finish();
	}

	/**
	 * Levels "0", "1" and "2" map to critical, major and minor; any other non-empty value maps to
	 * normal, and an empty or null level gives "".
	 */
	private String getAlarmLevelText(String alarmLevel) {
		if (StringUtils.isEmpty(alarmLevel)) {
			return "";
		}
		if ("0".equals(alarmLevel)) {
			return getResourceString(R.string.alarm_critical);
		} else if ("1".equals(alarmLevel)) {
			return getResourceString(R.string.alarm_major);
		} else if ("2".equals(alarmLevel)) {
			return getResourceString(R.string.alarm_minor);
		} else {
			return getResourceString(R.string.alarm_normal);
		}
	}

	private void saveCurrentStep() {
		if (null != currentStep) {
			currentStep.changeProgressValue();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; key repeats go to the base class.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			boolean anyShowing = IOSDialogUtil.isAnyShowing();
			if (anyShowing) {
				// With an option sheet open, back returns to the previous sheet and the screen
				// stays open.
				IOSDialogUtil.popAndShowPrevious();
				return true;
			} else {
				// Saves the same remark, photos and progress as onHealthyPhotoBackClick but does
				// not add the alarm counters.
				currentStep.setHealthPhotoInfo(photoList);
				currentStep.setPhotoDescribe(describeEditText.getText().toString());
				StartUpPatrolStepDao patrolStepDao = new StartUpPatrolStepDao(getApplicationContext());
				patrolStepDao.saveOrUpdate(currentStep);
				currentStep.changeProgressValue();
				saveCurrentStep();
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAdapters();
	}

	/**
	 * @Title: setTitleView
	 * @Description: 设置主标题
	 * void return type
	 */
	public void setTitleView() {
		stepName = currentStep.getName();
		if (!StringUtils.isEmpty(stepName)) {
			// Keeps only the text after the first colon, so "Step:Battery" becomes "Battery"; a
			// name without a colon is used as is.
			if (stepName.toUpperCase().contains(":")) {
				stepName = stepName.substring(stepName.indexOf(":") + 1);
			}
		}

		titleView.setText(stepName);
		String value = currentStep.getValue();
		// A saved value equal to the not-checked string is not shown, so the conclusion keeps its
		// layout text.
		if (null != value && !value.equals(getResourceString(R.string.jie_guo_wei_jian_ce))) {
			conclusionView.setText(value);
		}

	}

	// 告警列表点击事件，打开告警帮助页面
	View.OnClickListener alarmItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position in netColAlarmAdapter; an alarm id of 12 opens the asset
			// page alarm_12.html under the NetCol prefix.
			AlarmInfo opAlarm = (AlarmInfo) netColAlarmAdapter.getItem((int) v.getTag());
			String assetFilePath = NETCOL_ALARM_PATH + opAlarm.getAlarmId() + ".html";
			Intent intent = new Intent(getApplicationContext(), FunctionMainWebView.class);
			intent.putExtra("webName", getResources().getString(R.string.alarm_title));
			intent.putExtra("webFilePath", assetFilePath);
			intent.putExtra("key", "function");
			startActivity(intent);
		}
	};

	/**
	 * @param alarmLevel
	 * @Title: getAlarmLevelName
	 * @Description: 提示等级
	 * @return
	 * String return type
	 */
	private String getAlarmLevelName(int alarmLevel) {
		// Int version of the level mapping; unlike getAlarmLevelText, every value outside 0 to 2,
		// including negatives, maps to normal.
		if (alarmLevel == 0) {
			return getResourceString(R.string.alarm_critical);
		} else if (alarmLevel == 1) {
			return getResourceString(R.string.alarm_major);
		} else if (alarmLevel == 2) {
			return getResourceString(R.string.alarm_minor);
		} else {
			return getResourceString(R.string.alarm_normal);
		}

	}

	/**
	 * Written by the worker thread for checkType 6; currentAlarmList is written for checkType 1
	 * and 7.
	 */
	private List<AlarmInfo> operationAlarms;
	private List<DeviceAlarmInfo> currentAlarmList;
	/**
	 * Set by showPickDialog and read when the screen saves on exit.
	 */
	List<AlarmInfo> sortedAlarmList;
	List<DeviceAlarmInfo> sortedDeviceAlarmList;

	private void loadCountersAndSteps() {
		// Alarm steps (1, 2, 6, 7) build no counter list, so on first load counters stays null and
		// showCounters shows nothing.
		if (checkType != 6 && checkType != 7 && checkType != 1 && checkType != 2) {
			Collection<Counters> countersList = currentStep.getCounters();
			counters = new ArrayList<Counter>();
			for (Counters items : countersList) {
				// Groups and their counters are added in stored order, which is the order the
				// index-based fills rely on.
				for (Counter item : items.getCounterList()) {
					counters.add(item);
				}
			}

		}
		Collection<StartUpPatrolStep> stepsList = currentStep.getSubSteps();
		subSteps = new ArrayList<StartUpPatrolStep>();
		for (StartUpPatrolStep childStep : stepsList) {

			subSteps.add(childStep);
		}
	}

	private void showSubSteps(List<StartUpPatrolStep> steps) {
		// Reads the subSteps field rather than the parameter; the header with its arrow is shown
		// only when there are sub-steps.
		if (subSteps != null && !subSteps.isEmpty()) {
			this.showHeader();
			guideListView2.setVisibility(View.VISIBLE);
			guideAdapterType2 = new StartUpPatrolGuideAdapterType2(this, subSteps);
			guideAdapterType2.setItemClickListener(stepClickListener);
			guideListView2.setAdapter(guideAdapterType2);
		}
	}

	private void showCounters(List<Counter> counters) {
		// The parameter hides the field of the same name; initEvents passes the field, so both
		// refer to the same list.
		if (counters != null && !counters.isEmpty()) {

			guideListView.setVisibility(View.VISIBLE);
			guideAdapter = new StartUpPatrolGuideAdapter(this, counters);
			guideAdapter.setItemClickListener(counterClickListener);
			guideListView.setAdapter(guideAdapter);
		}
	}

	private void updateLoginViewByDevice() {
		if (null != deviceName && !deviceName.isEmpty()) {
			// The checks are case-insensitive and UPS is tested first, so a name containing both
			// UPS and FusionModule counts as UPS. A null or empty name leaves deviceType at 22 and
			// the login views as the layout defines them.
			if (deviceName.toUpperCase().contains("UPS")) {
				deviceType = 11;
				upsLoginView.setVisibility(View.VISIBLE);
				idsLoginView.setVisibility(View.GONE);
				netColLoginView.setVisibility(View.GONE);
			} else if (deviceName.toUpperCase().contains("FusionModule".toUpperCase())) {
				deviceType = 22;
				upsLoginView.setVisibility(View.GONE);
				idsLoginView.setVisibility(View.VISIBLE);
				netColLoginView.setVisibility(View.GONE);
			} else {
				deviceType = 33;
				upsLoginView.setVisibility(View.GONE);
				idsLoginView.setVisibility(View.GONE);
				netColLoginView.setVisibility(View.VISIBLE);

			}
		}

	}
}
