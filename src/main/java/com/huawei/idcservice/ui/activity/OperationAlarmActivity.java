/*
 * Drives the alarm-diagnosis screen: the user picks a site and a device type from popups, connects
 * through the login view that matches the type, then starts a query that runs on a background
 * executor. Each query fills one of three alarm lists, in some branches stores the rows through a
 * DAO, and posts a message code. The handler maps that code to the adapter setter that sorts the
 * list and redraws alarmListView. GlobalStore holds the shared state: the selected type name, the
 * linked device id set on login and cleared on disconnect, and a busy flag that keeps the two
 * popups from opening together. Tapping a row in the UPS or netCol lists opens a bundled HTML
 * guide page in FunctionMainWebView.
 */
package com.huawei.idcservice.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.idcservice.R;
import com.huawei.idcservice.commandimpl.OnDeviceVersionAcquireListener;
import com.huawei.idcservice.commandimpl.OnNetColLoginSuccessListener;
import com.huawei.idcservice.dao.AlarmInfoDao;
import com.huawei.idcservice.dao.UpsAlarmInfoDao;
import com.huawei.idcservice.domain.AlarmInfo;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.ecc800.ECCUserInfo;
import com.huawei.idcservice.domain.ecc800.ECCconnectUtil;
import com.huawei.idcservice.functiontools.DeviceLinkUtils;
import com.huawei.idcservice.functiontools.SortAlarmList;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.ui.activityControl.OperationAlarmActivityControl;
import com.huawei.idcservice.ui.adapter.OperationAlarmAdapter;
import com.huawei.idcservice.ui.adapter.OperationAlarmNetColAdapter;
import com.huawei.idcservice.ui.adapter.OperationAlarmUpsAdapter;
import com.huawei.idcservice.ui.adapter.PopupWindowInnerAdapterCompat;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.MyPopupWindow;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.dialog.ProjectPopupWindow;
import com.huawei.idcservice.ui.view.IDSloginView;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.ui.view.NetColLoginView;
import com.huawei.idcservice.ui.view.UPSloginView;
import com.huawei.idcservice.util.DeviceUtil;
import com.huawei.idcservice.util.PopupWindowUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 运维-告警诊断页面
 */
public class OperationAlarmActivity extends BaseActivity {
    // 标题
    private TextView titleView;

    // 站点名称
    private TextView siteNameView;

    // 设备名称
    private TextView deviceNameView;

    // 当前告警标题
    private TextView currentAlarmTitleView;

    // 告警数据列表
    private LinearLayoutForListView alarmListView;

    // 站点选择按钮
    private RelativeLayout siteSettingLayout;

    // 站点设置箭头图标
    private ImageView siteArrowView;

    // 设备选择按钮
    private RelativeLayout deviceTypeLayout;

    // 设备选择箭头图标
    private ImageView deviceArrowView;

    // 告警详情
    private RelativeLayout alarmLayout;

    // 连接图标
    private ImageView connectionIconView;

    // 开始按钮
    private TextView startButton;

    /**
     * Shows the time the screen opened; setNetColAdapter later replaces it with the first alarm's
     * time, or "--" when that list is empty.
     */
    private TextView alarmTimeView;

    // IDS设备登录页面
    private IDSloginView idsLoginView;

    // UPS设备登录
    private UPSloginView upsLoginView;

    // NetCol设备登录
    private NetColLoginView netColLoginView;

    // 返回按钮
    private ImageView backButton;

    // 站点选择蒙层
    private ProjectPopupWindow siteMenu;

    // IDS设备类型选择蒙层
    private MyPopupWindow deviceTypeMenu;

    /**
     * Written by the background query for the FusionModule group and read by seteccadapter after
     * message 666 arrives.
     */
    private List<DeviceAlarmInfo> eccDeviceAlarms;

    /**
     * Replaced or cleared by the background UPS query, or refilled from the database after a UPS
     * login; setupsadapter reads it on message 777.
     */
    private List<DeviceAlarmInfo> upsDeviceAlarms;

    /**
     * Filled either by control.queryActiveAlarms or by control.loadAlarmInfos, depending on the
     * device type; setNetColAdapter reads it on message 888, and clearNetColAlarms empties it in
     * place.
     */
    private List<AlarmInfo> netColAlarms;

    /**
     * Wraps protocol-version state and the queries used by this screen; initViews creates it
     * before any query can run.
     */
    private OperationAlarmActivityControl control;

    /**
     * Built by initHandler from the code-to-method-name map; it also supplies the cancel listener
     * passed to every loading dialog.
     */
    private HandlerUtil handlerUtil;

    /**
     * Background runnables post message codes here rather than touching the views directly.
     */
    private Handler handler;

    // ups告警适配器
    private OperationAlarmUpsAdapter upsAdapter;

    // 智能配电告警适配器
    private OperationAlarmNetColAdapter netColAdapter;

    /**
     * Holds the netCol alarm rows; clearNetColAlarmsData wipes them before each fresh query so old
     * rows do not mix with new ones.
     */
    private AlarmInfoDao alarmInfoDao;

    /**
     * Stores each UPS alarm fetched by startAlarmQuery so that loadUpsAlarms can show them again
     * after the next login.
     */
    private UpsAlarmInfoDao upsAlarmInfoDao;

    /**
     * Panel shown once a login succeeds or the selected type is already linked; viewGone and
     * clearNetColAlarms hide it.
     */
    private RelativeLayout connectedLayout;

    // 连接开关
    private ToggleButton linkToggle;

    /**
     * Ensures the locked-state confirm dialog in setNetColAdapter appears at most once for each
     * activity instance.
     */
    private boolean confirmShown = false;

    /**
     * Copied from the selected type name on each login success and then written to GlobalStore as
     * the device id.
     */
    private String connectedDeviceType = "";

    /**
     * Set from the version reported by the netCol login view after UtilTools.parseDeviceType; it
     * stays empty until that callback fires.
     */
    private String deviceVersionType = "";

    /**
     * Returns the parsed version type, or an empty string before any version has been acquired.
     */
    public String getDeviceType() {
        return deviceVersionType;
    }

    /**
     * 页面布局
     * 
     * @return 布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_operation_alarm;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.alarm_ll;
    }

    /**
     * Runs after initViews has bound every view, so the text fields set here are non-null.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void initEvents() {
        currentAlarmTitleView.setText(R.string.current_alarm);

        // The pattern gives 24-hour time with seconds; this initial stamp is what the time row
        // shows until netCol alarms are drawn.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        alarmTimeView.setText(df.format(System.currentTimeMillis()));

        // The site label starts from the stored site; choosing a site from the popup only rewrites
        // this label.
        siteNameView.setText(GlobalStore.getSiteName());
        // The base hook sets the listeners (initListeners below).
        super.initEvents();
    }

    @Override
    protected void initViews() {
        // 屏蔽截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The DAOs and control are created first because the query runnables and the reset helpers
        // use them.
        alarmInfoDao = new AlarmInfoDao(this);
        upsAlarmInfoDao = new UpsAlarmInfoDao(this);
        control = new OperationAlarmActivityControl(this);
        // The title and back button sit inside the included header layout, so they are looked up
        // through head_include.
        titleView = (TextView)findViewById(R.id.head_include).findViewById(R.id.title_view);
        titleView.setText(R.string.alarm_diagnose);

        // 站点名称
        siteNameView = (TextView)findViewById(R.id.alarm_site_name);
        // 设备名称
        deviceNameView = (TextView)findViewById(R.id.alarm_device_name);
        // 当前告警标题
        currentAlarmTitleView = (TextView)findViewById(R.id.current_alarm);
        alarmListView = (LinearLayoutForListView)findViewById(R.id.lv_alarm);
        // 站点选择按钮
        siteSettingLayout = (RelativeLayout)findViewById(R.id.site_setting_rl);
        // 站点选择箭头图标
        siteArrowView = (ImageView)findViewById(R.id.alarm_show_selector_img);
        // 设备选择/断开布局
        deviceTypeLayout = (RelativeLayout)findViewById(R.id.device_type_layout);
        // 设备选择箭头
        deviceArrowView = (ImageView)findViewById(R.id.device_alarm_selector_img);
        // 告警详情按钮
        alarmLayout = (RelativeLayout)findViewById(R.id.alarm_layout);
        // 连接状态图标
        connectionIconView = (ImageView)findViewById(R.id.icon_connection_ups);
        // 开始按钮
        startButton = (TextView)findViewById(R.id.btn_alarm_start);
        // 时间
        alarmTimeView = (TextView)findViewById(R.id.tv_alarm_time2);
        // IDS设备登录界面
        idsLoginView = (IDSloginView)findViewById(R.id.alarm_includes);
        // UPS设备登录界面
        upsLoginView = (UPSloginView)findViewById(R.id.alarm_upsincludes);
        // One of three login views; at most one is made visible, chosen by the selected device
        // type.
        netColLoginView = (NetColLoginView)findViewById(R.id.alarm_netcol_includes);


        // Its check listener, set in setLinkToggleListener, opens the login view when switched on
        // and tears the connection views down when switched off.
        linkToggle = (ToggleButton)findViewById(R.id.alarm_link_toggle);

        connectedLayout = (RelativeLayout)findViewById(R.id.site_setting_rl3);

        // 返回按钮
        backButton = (ImageView)findViewById(R.id.head_include).findViewById(R.id.back_bt);
        // Must run before any query is started, because every runnable posts to handler and uses
        // handlerUtil.
        initHandler();

        // 界面初始化时，需要清除协议版本号
        control.clearProtocolVersion();
    }

    /**
     * 设置各控件及设备登录监听
     */
    @Override
    protected void initListeners() {
        // The shared click handler routes by view id in onClick; each login view gets its own
        // success callback.
        setLinkToggleListener();
        siteSettingLayout.setOnClickListener(this);
        deviceTypeLayout.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // On login success each view records the selected type as the linked device id,
        // reschedules the link task, swaps its own panel for connectedLayout and shows the
        // connected icon.
        idsLoginView.setOnLoginSuccessListener(new IDSloginView.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                connectedDeviceType = GlobalStore.getDeviceTypeName();
                GlobalStore.setDeviceId(connectedDeviceType);
                // The interval passed here differs from the netCol callback, which uses a shorter
                // value.
                DeviceLinkUtils.rescheduleTask(600000L);
                connectedLayout.setVisibility(View.VISIBLE);
                idsLoginView.setVisibility(View.GONE);
                connectionIconView.setBackgroundResource(R.drawable.icon_connection);
            }
        });
        // After a UPS login the toggle is hidden and the alarms stored by the last query are
        // reloaded from the database.
        upsLoginView.setUpsOnLoginSuccessListener(() -> {
            linkToggle.setVisibility(View.GONE);
            connectedDeviceType = GlobalStore.getDeviceTypeName();
            GlobalStore.setDeviceId(connectedDeviceType);
            DeviceLinkUtils.rescheduleTask(600000L);
            connectedLayout.setVisibility(View.VISIBLE);
            upsLoginView.setVisibility(View.GONE);
            connectionIconView.setBackgroundResource(R.drawable.icon_connection);
            loadUpsAlarms();
        });
        // After a netCol login the active alarms are queried at once through loadNetColAlarms.
        netColLoginView.setNetColnLoginSuccessListener(new OnNetColLoginSuccessListener() {
            @Override
            public void onNetColLoginSuccess() {
                linkToggle.setVisibility(View.GONE);
                connectedDeviceType = GlobalStore.getDeviceTypeName();
                GlobalStore.setDeviceId(connectedDeviceType);
                DeviceLinkUtils.rescheduleTask(300000L);
                connectedLayout.setVisibility(View.VISIBLE);
                netColLoginView.setVisibility(View.GONE);
                connectionIconView.setBackgroundResource(R.drawable.icon_connection);
                loadNetColAlarms();
            }
        });
        // Fires separately from login success; guide lookups do not use the parsed type stored
        // here.
        netColLoginView.setOnDeviceVersionAcquireListener(new OnDeviceVersionAcquireListener() {
            @Override
            public void onAcquired(String version) {
                deviceVersionType = UtilTools.parseDeviceType(version);
                Log.i("", "device type\uff1a" + deviceVersionType);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // The back button disconnects and returns early, so super.onClick is skipped only for that
        // id.
        int id = v.getId();
        if (id == R.id.site_setting_rl) {
            siteArrowView.setImageDrawable(getResources().getDrawable(R.drawable.operation_title_up_arrow));
            showSiteMenu();
        } else if (id == R.id.device_type_layout) {
            deviceArrowView.setImageDrawable(getResources().getDrawable(R.drawable.operation_title_up_arrow));
            showDeviceTypeMenu();
        } else if (id == R.id.btn_alarm_start) {// 清空内容
            if (alarmListView != null) {
                alarmListView.removeAllViews();
            }
            startAlarmQuery();
        } else if (id == R.id.back_bt) {// 返回跳转
            // Disconnects before finish so the device id is cleared and the session is closed
            // while the views still hold the device name.
            disconnectDevice();
            finish();
            return;
        }
        // Every other id, and the three handled above, still reach the base class.
        super.onClick(v);
    }

    /**
     * 键盘监听，退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also disconnects, but the event is always passed on to the base
        // class, which handles leaving.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            disconnectDevice();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 智能配电告警
     * 
     * @param msg
     *            消息
     */
    public void setNetColAdapter(Message msg) {
        // Sorting produces the list the adapter shows; the row listener reads positions from this
        // adapter, so the two stay in step.
        List<AlarmInfo> alarmsList = SortAlarmList.sortAlarms(netColAlarms);
        netColAdapter = new OperationAlarmNetColAdapter(OperationAlarmActivity.this, alarmsList);
        alarmListView.setAdapter(netColAdapter, netColItemClickListener);
        // 显示告警时间
        if (netColAlarms == null || netColAlarms.isEmpty()) {
            alarmTimeView.setText("--");
        } else {
            alarmTimeView.setText(netColAlarms.get(0).pullAlarmTime());
        }
        // When GlobalStore reports a locked state, the confirm dialog is shown once, and
        // confirmShown stops repeats on later refreshes.
        if (!confirmShown && GlobalStore.isLocked()) {
            new ConfirmDialog(this, getResourceString(R.string.confirm_bsame), false).show();
            confirmShown = true;
        }
    }

    /**
     * ECC设备告警
     * 
     * @param msg
     *            消息
     */
    public void seteccadapter(Message msg) {
        // No row listener is passed, so this list's rows open no guide page.
        List<DeviceAlarmInfo> alarmsList = SortAlarmList.sortDeviceAlarms(eccDeviceAlarms);
        OperationAlarmAdapter eccfaultadapter = new OperationAlarmAdapter(OperationAlarmActivity.this, alarmsList);
        alarmListView.setAdapter(eccfaultadapter);
    }

    /**
     * UPS告警
     * 
     * @param msg
     *            消息
     */
    public void setupsadapter(Message msg) {
        // Keeps the adapter in a field because upsItemClickListener resolves the tapped row
        // through it.
        List<DeviceAlarmInfo> alarmsList = SortAlarmList.sortDeviceAlarms(upsDeviceAlarms);
        upsAdapter = new OperationAlarmUpsAdapter(OperationAlarmActivity.this, alarmsList);
        alarmListView.setAdapter(upsAdapter, upsItemClickListener);
    }

    /**
     * UPS告警跳转
     */
    View.OnClickListener upsItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String url;
            Integer position = (Integer)v.getTag();
            DeviceAlarmInfo info = upsAdapter.getItem(position);
            String alarmId = info.getAlarmID();
            url = "file:///android_asset/alarmGuide/UPSAlarm/alarm_" + alarmId + ".html";

            Intent intent = new Intent(getApplicationContext(), FunctionMainWebView.class);
            intent.putExtra("webFilePath", url);
            intent.putExtra("key", "function");
            intent.putExtra("webName", getResources().getString(R.string.alarm_title));
            startActivity(intent);
        }
    };

    /**
     * netcol告警跳转
     */
    View.OnClickListener netColItemClickListener = new View.OnClickListener() {
        // Builds the lookup key from the lowercased ID without its 0x prefix, then an underscore
        // and the bit offset; ID 0x1A2B at offset 3 gives 1a2b_3.
        private String getAlarmKey(AlarmInfo info) {
            // 查询告警信息
            String alarmInfoKey = info.getAlarmId().toLowerCase().replace("0x", "") + "_" + info.getBitOffset();
            String deviceType = GlobalStore.getDeviceTypeName();
            // For the 3032 type only, IDs 0xA179 and 0xA182 get an underscore and the device type
            // name appended, which keeps their key apart from the same ID on other models.
            if (GlobalEnum.DeviceType.NetCol5000C_3032.name().equals(deviceType)) {
                String alarmId = info.getAlarmId();
                if ("0xA179".equals(alarmId) || "0xA182".equals(alarmId)) {
                    alarmInfoKey = alarmInfoKey + "_" + deviceType;
                }
            }
            return alarmInfoKey;
        }

        @Override
        public void onClick(View v) {

            // Passes the guide URL together with the key and alarm name, so the web view has the
            // alarm to look up when the URL is the shared reason page.
            Integer position = (Integer)v.getTag();
            AlarmInfo info = netColAdapter.getItem(position);
            String url = getGuideUrl(info);
            Intent intent = new Intent(getApplicationContext(), FunctionMainWebView.class);
            intent.putExtra("webFilePath", url);
            intent.putExtra("key", "function");
            intent.putExtra("webName", getResources().getString(R.string.alarm_title));
            // 查询告警信息
            String alarmInfoKey = getAlarmKey(info);
            intent.putExtra("alarmInfoKey", alarmInfoKey);
            intent.putExtra("alarmName", info.pullName());
            startActivity(intent);
        }
    };

    /**
     * 清空五防告警数据
     */
    private void clearNetColAlarms() {
        // Does nothing while the list was never loaded; otherwise it empties the list in place,
        // posts 888 to redraw the empty adapter, and hides the connected panel.
        if (netColAlarms != null) {
            netColAlarms.clear();
            handler.sendEmptyMessage(888);
            connectedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化连接开关状态
     */
    private void resetLinkToggle() {
        // setChecked(false) fires the check listener when the switch was on, which runs its off
        // branch and clears the views.
        linkToggle.setVisibility(View.VISIBLE);
        linkToggle.setChecked(false);
    }

    /**
     * 开始告警查询
     * 
     */
    private void startAlarmQuery() {
        // The work runs off the UI thread; results come back only through the handler codes posted
        // below.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showLoading(
                    getResources().getString(R.string.loading_msg),
                    true,
                    handlerUtil.createCancelListener());
                String deviceType = GlobalStore.getDeviceTypeName();
                // With no type selected, the runnable returns without posting any message.
                if (deviceType == null) {
                    return;
                }
                // The first group queries active alarms; the second loads alarm infos from the
                // control; the FusionModule group posts 666; the UPS group posts 777. Unknown
                // types post nothing.
                switch (deviceType) {
                    case "NetCol8000C":
                    case "NetCol5000C_65kW80kW":
                    case "NetCol5000C_3032":
                    case "NetCol8000E_AHU":
                    case "NetCol8000A":
                    case "NetCol5000A_46kW":
                        // Clears both the stored rows and the in-memory list before the query
                        // repopulates netColAlarms.
                        clearNetColAlarmsData();
                        netColAlarms = control.queryActiveAlarms(alarmInfoDao, true);
                        handler.sendEmptyMessage(888);
                        break;
                    case "NetCol5000A_42KW":
                    case "NetCol5000A_25KW":
                    case "NetCol8000_13KW":
                    case "NetCol5000_A035":
                        clearNetColAlarmsData();
                        netColAlarms = control.loadAlarmInfos(alarmInfoDao);
                        handler.sendEmptyMessage(888);
                        break;
                    case "FusionModule2000":
                    case "FusionModule1000A":
                    case "FusionModule1000B":
                        // The result replaces the list outright, and this branch stores nothing in
                        // a DAO.
                        eccDeviceAlarms = ECCconnectUtil.getCurrentAlarm("0",OperationAlarmActivity.this);
                        handler.sendEmptyMessage(666);
                        break;
                    case "UPS5000":
                    case "UPS5000A":
                    case "UPS5000E":
                        // 实时加载数据前，需先清空
                        resetUpsData();
                        // 判断2.0连接标识
                        if (DeviceConnectStore.isNewUps()) {
                            // 调用2.0连接接口
                            UPSDataRequest2 request = new UPSDataRequest2();
                            // The reply is a pipe-separated record: field 0 holds a count, the
                            // fields in between each describe one alarm, and the last field is
                            // never parsed.
                            String monitorInfo = request.getMonitorInfoType2();
                            if (!TextUtils.isEmpty(monitorInfo)) {
                                // 按管道符分割数据
                                String[] strArray = StringUtils.splitNormalized(monitorInfo, "|");
                                List<DeviceAlarmInfo> deviceAlarmInfoList = new ArrayList<DeviceAlarmInfo>();
                                for (int i = 0; i < strArray.length; i++) {
                                    String alarmTotalCount = null;
                                    if (!TextUtils.isEmpty(strArray[i]) && i == 0) {
                                        alarmTotalCount = strArray[i];
                                    }
                                    if (!TextUtils.isEmpty(strArray[i]) && i != 0 && ((i + 1) != (strArray.length))) {
                                        // 按“~”分割数据
                                        String[] s = StringUtils.splitNormalized(strArray[i], "~");
                                        DeviceAlarmInfo deviceAlarmInfo = new DeviceAlarmInfo();
                                        for (int j = 0; j < s.length; j++) {
                                            if (!TextUtils.isEmpty(alarmTotalCount)) {
                                                deviceAlarmInfo.setAlarmTotalCount(Integer.parseInt(alarmTotalCount));
                                            }

                                            if (!TextUtils.isEmpty(s[4])) {
                                                deviceAlarmInfo.fillAlarmName(s[4]);
                                            }

                                            if (!TextUtils.isEmpty(s[5])) {
                                                deviceAlarmInfo.fillAlarmStartTime(s[5]);
                                            }
                                            if (!TextUtils.isEmpty(s[6])) {
                                                // The level is shifted up by one, so a raw 0 is
                                                // stored as "1" and a raw 2 as "3".
                                                deviceAlarmInfo
                                                    .fillAlarmLevel((Integer.parseInt(s[6]) + 1) + "");
                                            }

                                            if (!TextUtils.isEmpty(s[8])) {
                                                deviceAlarmInfo.setAlarmID(s[8]);
                                            }
                                            // 设备Id 需写死为1
                                            deviceAlarmInfo.setEquipId("1");
                                            if (!TextUtils.isEmpty(s[3])) {
                                                deviceAlarmInfo.setAlarmSource(s[3]);
                                            }

                                        }
                                        deviceAlarmInfoList.add(deviceAlarmInfo);

                                    }

                                }
                                // Replaces the list only when a reply was received; each parsed
                                // alarm is then saved so loadUpsAlarms can restore it after the
                                // next login.
                                upsDeviceAlarms = deviceAlarmInfoList;
                                // 对当前的告警信息进行存储
                                for (DeviceAlarmInfo info : upsDeviceAlarms) {
                                    upsAlarmInfoDao.saveAlarmInfo(info);
                                }
                            }
                        } else {
                            // 调用1.0连接接口
                            UPSDataRequest request = new UPSDataRequest(OperationAlarmActivity.this);
                            // The older request returns its own alarm list, which is saved row by
                            // row just like the newer path.
                            upsDeviceAlarms = request.getActiveAlarmList();
                            // 对“告警列表”里的当前告警信息进行存储
                            for (DeviceAlarmInfo info : upsDeviceAlarms) {
                                upsAlarmInfoDao.saveAlarmInfo(info);
                            }

                        }
                        // Posted on both paths, even when no reply text came back, so the view is
                        // redrawn from whatever upsDeviceAlarms then holds.
                        handler.sendEmptyMessage(777);
                        break;
                    default:
                        break;
                }
            }
        };
        // A new single-thread executor is created for each start, so repeated taps can run several
        // queries at once.
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * 初始化Handler
     * 
     */
    private void initHandler() {
        // Maps each message code to the name of a method on this activity; 666, 777 and 888 match
        // the three adapter setters.
        Map<Integer, String> handlerMap = new HashMap<Integer, String>();
        handlerMap.put(2222, "refreshView");
        handlerMap.put(666, "seteccadapter");
        handlerMap.put(777, "setupsadapter");
        handlerMap.put(888, "setNetColAdapter");

        handlerUtil = new HandlerUtil(OperationAlarmActivity.this, handlerMap);
        handler = handlerUtil.getHandler();
    }

    /**
     * 当前选中设备类型与连接上的设备类型是否相同
     * 
     * @return true 相同 false 不相同
     */
    private boolean isSameDeviceLinked() {
        // The device id is set to the type name on login success and to an empty string on
        // disconnect, so a match means the selected type is the one already linked.
        String currentDeviceType = GlobalStore.getDeviceTypeName();
        String sameType = GlobalStore.getDeviceId();
        if (currentDeviceType.equals(sameType)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 对数据进行断开操作
     */
    private void disconnectDevice() {
        // 断开连接
        GlobalStore.setDeviceId("");
        // Stops the service held in GlobalStore only when an intent was stored.
        Intent serviceIntent = GlobalStore.getIntent();
        if (serviceIntent != null) {
            stopService(GlobalStore.getIntent());
        }

        // 根据设备类型来确认连接平台
        if (deviceNameView.getText().toString().toUpperCase().contains("UPS")) { // UPS--
            control.requestUpsData();
        } else if (deviceNameView.getText().toString().toUpperCase()
            .contains("FusionModule".toUpperCase())) { // ECC--
            // 退出登录
            ECCDataRequest eccRequest = new ECCDataRequest(this);
            ECCUserInfo eccUser = MyApplication.getEccUserInfo();
            if (eccUser != null) {
                eccRequest.logout(eccUser.pullusN());
            }
        }
    }

    /**
     * 显示站点菜单
     */
    private void showSiteMenu() {
        // The busy flag doubles as an open-state marker: a tap while busy only clears it and
        // resets the arrow, and no popup opens.
        if (GlobalStore.isBusy()) {
            GlobalStore.setBusy(false);
            siteArrowView.setImageDrawable(getResources().getDrawable(R.drawable.operation_title_down_arrow));
            return;
        }
        // The site popup is created once and reused; picking a site only changes the label text.
        if (siteMenu == null) {
            siteMenu = new ProjectPopupWindow(OperationAlarmActivity.this);

            siteMenu.setItemClickListener(new PopuWindowListViewItemClickListener() {
                /**
                 * 取消
                 */
                @Override
                public void cancleClick() {
                    GlobalStore.setBusy(false);
                    siteArrowView.setImageDrawable(getResources().getDrawable(R.drawable.operation_title_down_arrow));
                }

                @Override
                public void onItemClick(int position) {
                }
            });
            siteMenu.setAllClickListener(new PopuWindowSiteAllAndItemClickListener() {

                @Override
                public void onItemClick(Site site) {
                    siteNameView.setText(site.getProjectName());
                }

                @Override
                public void allClick() {
                }
            });
        }
        // Shown below the site name; busy is set so the device popup cannot open on top of it.
        siteMenu.showPopup(siteNameView, false);
        GlobalStore.setBusy(true);
    }

    /**
     * 显示设备类型列表
     */
    private void showDeviceTypeMenu() {
        // Does nothing while another popup is marked busy.
        if (GlobalStore.isBusy()) {
            return;
        }
        if (deviceTypeMenu == null) {
            // The first call builds the menu through showDeviceTypePopup; later calls reuse it,
            // show it below the device name and set busy, which the dismiss listener clears.
            showDeviceTypePopup(DeviceUtil.getDeviceTypesForTask("ALARM_DIAGNOSIS"));
        } else {
            deviceTypeMenu.showAsDropDown(deviceNameView);
            GlobalStore.setBusy(true);
        }
    }

    /**
     * 连接开关开启监听
     */
    private void setLinkToggleListener() {
        linkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no type selected, or the label still showing the placeholder, the switch is
                // flipped back and a toast asks the user to choose a device.
                if (StringUtils.isEmpty(GlobalStore.getDeviceTypeName())
                    || deviceNameView.getText().toString().equals(getString(R.string.please_setting))) {
                    ToastUtil.showShortToastCentered(getResourceString(R.string.me_cert_device_choose));
                    linkToggle.setChecked(!isChecked);
                    return;
                }
                linkToggle.setChecked(isChecked);
                // Switching on opens the matching login view; switching off hides every login and
                // connected panel, removes the rows and shows the disconnected icon.
                if (isChecked) {
                    showLoginView();
                } else {
                    viewGone();
                    alarmListView.removeAllViews();
                    connectionIconView.setBackgroundResource(R.drawable.icon_disconnect);
                }
            }
        });
    }

    /**
     * 显示各个设备的登录页面
     */
    private void showLoginView() {
        String deviceTypeName = GlobalStore.getDeviceTypeName();
        if (deviceTypeName == null) {
            return;
        }
        // This list repeats the netCol and UPS groups from startAlarmQuery; any other name, the
        // FusionModule types included, falls through to the IDS login view.
        switch (deviceTypeName) {
            case "NetCol8000C":
            case "NetCol5000A_42KW":
            case "NetCol5000C_3032":
            case "NetCol5000C_65kW80kW":
            case "NetCol5000A_25KW":
            case "NetCol8000_13KW":
            case "NetCol8000E_AHU":
            case "NetCol8000A":
            case "NetCol5000A_46kW":
            case "NetCol5000_A035":
                netColLoginView.setVisibility(View.VISIBLE);
                break;
            case "UPS5000":
            case "UPS5000A":
            case "UPS5000E":
                upsLoginView.setVisibility(View.VISIBLE);
                break;
            default:
                idsLoginView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 为确认连接设备页面，需要先隐藏设备登录界面以及连接成功界面
     */
    private void viewGone() {
        // Hides every panel that might be showing, whichever device type is selected.
        connectedLayout.setVisibility(View.GONE);
        idsLoginView.setVisibility(View.GONE);
        upsLoginView.setVisibility(View.GONE);
        netColLoginView.setVisibility(View.GONE);
    }

    /**
     * 清空智能配电告警数据
     */
    protected void clearNetColAlarmsData() {
        // Re-creates the DAO when it is null so the delete always has a target; the list is
        // cleared in place, not replaced.
        if (alarmInfoDao == null) {
            alarmInfoDao = new AlarmInfoDao(this);
        }
        alarmInfoDao.deleteAll();
        if (netColAlarms != null && !netColAlarms.isEmpty()) {
            netColAlarms.clear();
        }
    }

    /**
     * 清空UPS告警数据
     */
    protected void resetUpsData() {
        // Same pattern as clearNetColAlarmsData, applied to the UPS table and list.
        if (upsAlarmInfoDao == null) {
            upsAlarmInfoDao = new UpsAlarmInfoDao(this);
        }
        upsAlarmInfoDao.deleteAll();
        if (upsDeviceAlarms != null && !upsDeviceAlarms.isEmpty()) {
            upsDeviceAlarms.clear();
        }
    }

    /**
     * 登录成功后加载智能配电告警
     */
    protected void loadNetColAlarms() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showLoading(
                    getResources().getString(R.string.loading_msg),
                    true,
                    handlerUtil.createCancelListener());
                // When the DAO is null, netColAlarms keeps its old value, but 888 is still posted
                // so the view is redrawn.
                if (alarmInfoDao != null) {
                    netColAlarms = control.queryActiveAlarms(alarmInfoDao, true);
                }
                handler.sendEmptyMessage(888);
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * 登录成功后加载已存储的UPS告警
     */
    protected void loadUpsAlarms() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showLoading(
                    getResources().getString(R.string.loading_msg),
                    true,
                    handlerUtil.createCancelListener());
                // Reads back the rows saved by the last UPS query, so a login shows those alarms
                // before a fresh query is started.
                if (upsAlarmInfoDao != null) {
                    upsDeviceAlarms = upsAlarmInfoDao.getAlarmInfoList();
                }
                handler.sendEmptyMessage(777);
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * 连接断开时重置连接开关
     */
    @Override
    protected void onConnectionStateChanged(boolean connected) {
        super.onConnectionStateChanged(connected);
        // Only a lost connection resets the toggle; a regained connection leaves it unchanged.
        if (!connected) {
            resetLinkToggle();
        }
    }

    /**
     * 连接断开时重置连接开关
     */
    @Override
    protected void onLinkStateChanged(boolean linked) {
        super.onLinkStateChanged(linked);
        // A lost link resets the toggle the same way a lost connection does.
        if (!linked) {
            resetLinkToggle();
        }
    }

    /**
     * 显示设备类型菜单
     */
    private void showDeviceTypePopup(final List<GlobalEnum.DeviceType> deviceTypes) {
        // 根据deviceTypes生成下拉列表
        deviceTypeMenu = PopupWindowUtil.createPopupWindow(
            this,
            deviceTypeLayout,
            deviceTypes,
            mst,
            new PopuWindowListViewItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // On selection the type name goes to GlobalStore and the formatted label, and
                    // every login view is hidden before one is chosen below.
                    String name = deviceTypes.get(position).name();
                    GlobalStore.setDeviceTypeName(name);

                    deviceNameView.setText(PopupWindowInnerAdapterCompat.formatDeviceName(name));

                    idsLoginView.setVisibility(View.GONE);
                    upsLoginView.setVisibility(View.GONE);
                    netColLoginView.setVisibility(View.GONE);

                    // A type that is already linked goes straight to the connected panel;
                    // otherwise the name decides which login view opens, and checking the toggle
                    // also triggers its listener.
                    if (isSameDeviceLinked()) {
                        connectionIconView.setBackgroundResource(R.drawable.icon_connection);
                        linkToggle.setChecked(true);

                        idsLoginView.setVisibility(View.GONE);
                        upsLoginView.setVisibility(View.GONE);
                        netColLoginView.setVisibility(View.GONE);
                        connectedLayout.setVisibility(View.VISIBLE);
                    } else if (name.toUpperCase().contains("UPS")) {
                        connectionIconView.setBackgroundResource(R.drawable.icon_disconnect);
                        upsLoginView.setVisibility(View.VISIBLE);
                        linkToggle.setChecked(true);
                    } else if (name.toUpperCase().contains("FusionModule".toUpperCase())) {
                        connectionIconView.setBackgroundResource(R.drawable.icon_disconnect);
                        idsLoginView.setVisibility(View.VISIBLE);
                        linkToggle.setChecked(true);
                    } else if (name.toUpperCase().contains("NetCol".toUpperCase())) {
                        connectionIconView.setBackgroundResource(R.drawable.icon_disconnect);
                        netColLoginView.setVisibility(View.VISIBLE);
                        linkToggle.setChecked(true);
                    }
                    // Runs for every selection, so netCol alarms from a previous type never stay
                    // on screen.
                    clearNetColAlarms();

                    deviceTypeMenu.dismiss();
                }

                @Override
                public void cancleClick() {
                }
            });
        // Dismissing the menu by any route clears busy and turns the arrow back down.
        deviceTypeMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                GlobalStore.setBusy(false);
                deviceArrowView.setImageDrawable(getResources().getDrawable(R.drawable.operation_title_down_arrow));
            }
        });
    }

    /**
     * 获取局部告警指导书
     */
    private String getGuideUrl(AlarmInfo info) {
        String url;
        // Only the types tested below use the per-family reason page; any other type, or a missing
        // protocol version, falls back to a per-alarm page.
        String deviceType = GlobalStore.getDeviceTypeName();
        // 判断是否为8000C
        boolean isNetcol8000C = GlobalEnum.DeviceType.NetCol8000C.name().equals(deviceType);
        // 判断是否为8000E_AHU
        boolean isNetcol8000EAhu = GlobalEnum.DeviceType.NetCol8000E_AHU.name().equals(deviceType);

        // 判断是否为5000C
        boolean isNetcol5000C = GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name().equals(deviceType)
            || GlobalEnum.DeviceType.NetCol5000C_3032.name().equals(deviceType);

        // 判断是否为5000A
        boolean isNetcol5000A = "NetCol5000A_46kW".equals(deviceType)
            || GlobalEnum.DeviceType.NetCol5000_A035.name().equals(deviceType);
        // 判断是否为8000A
        boolean isNetcol8000A = "NetCol8000A".equals(deviceType);

        if (isNetcol8000C || isNetcol8000EAhu || isNetcol5000C || isNetcol5000A || isNetcol8000A) {
            // 获取协议版本
            String protocolVersion = control.getProtocolVersion();
            // A null version skips straight to the fallback, even for a family that has reason
            // pages.
            if (protocolVersion != null) {

                // The flags compare deviceType with different names, and the folder name comes
                // from whichever flag matches.
                String currentFile = "";
                if (isNetcol8000A){
                    currentFile = "netCol8000_A";
                }
				if (isNetcol5000C) {
                    currentFile = "netCol5000_C";
                }
                if (isNetcol8000C) {
                    currentFile = "netCol8000_C";
                }
                if (isNetcol8000EAhu) {
                    currentFile = "netCol8000_E";
                }
                
                if (isNetcol5000A) {
                    currentFile = "netCol5000_A";
                }
                // The first four versions and any unknown value add the suffix _P200D10_; the two
                // P2.02 versions add _P202D00_.
                switch (protocolVersion) {
                    case "P2.00-D1.0":
                    case "P2.00-D2.0":
                    case "P2.01-D2.0":
                    case "P2.01-D2.02":
                        currentFile = currentFile + "_P200D10_";
                        break;
                    case "P2.02-D0.0":
                    case "P2.02-D2.0":
                        currentFile = currentFile + "_P202D00_";
                        break;
                    default:
                        currentFile = currentFile + "_P200D10_";
                        break;
                }
                // All alarms of one family and version share this single reason.html; the
                // alarmInfoKey extra passed alongside identifies which alarm to show.
                url = "file:///android_asset/alarmGuide/" + currentFile + "/reason.html";
                return url;
            }
        }
        // The fallback always uses the netCol8000_C folder, with a file named from the raw alarm
        // ID, so an ID of 0xA179 looks for alarm_0xA179.html.
        url = "file:///android_asset/alarmGuide/netCol8000_C/alarm_" + info.getAlarmId() + ".html";
        return url;
    }

}
