/*
 * Shows one maintenance patrol step, read from GlobalStore when the screen starts: its title,
 * verdict, key-value counters, sub-steps, description, photos and remark. The step type string
 * sets detectType and decides whether a device detection area appears. A detection runs on a
 * worker thread, which stores its result in a field and then posts message code 111 or 110. The
 * handler built in initHandler maps those codes to detectOver and deviceDisconnected, which fill
 * counters or an alarm list on the UI thread and save the outcome through the step and counter
 * DAOs. Login state is shared through GlobalStore: login success stores the device type name as
 * the device id, and isLoggedIn compares the two.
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
import com.huawei.idcservice.dao.AlarmInfoDao;
import com.huawei.idcservice.dao.CounterDao;
import com.huawei.idcservice.dao.MaintainPatrolStepDao;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.domain.AlarmInfo;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.DeviceAlarmInfo;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.MaintainPhotoInfo;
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
import com.huawei.idcservice.ui.activityControl.OperationAlarmActivityControl;
import com.huawei.idcservice.ui.adapter.MaintainPatrolGuideAdapter;
import com.huawei.idcservice.ui.adapter.MaintainPatrolGuideAdapterType2;
import com.huawei.idcservice.ui.adapter.OperationAlarmNetColAdapter;
import com.huawei.idcservice.ui.adapter.OperationAlarmUpsAdapter;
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
 * The generic photo item is MaintainPhotoInfo, so createPhotoItem and createDao below must produce
 * and persist that type for the base class's photo handling.
 */
public class MaintainPatrolGuideActivity extends PhotoBaseActivity<MaintainPhotoInfo> {
    private MarqueeTextView titleView;
    private TextView remarkTextView;
    private ImageView photoBackImageView;
    private ImageView arrowImageView;
    private LinearLayoutForListView subStepListView;
    private RelativeLayout loginLayout;
    private RelativeLayout siteSettingLayout2;
    private RelativeLayout healthyLayout;
    private RelativeLayout devicesNameLayout;
    private LinearLayoutForListView counterListView;
    private ToggleButton linkToggle;
    private TextView devicesNameTextView;
    private TextView allowedTextView;
    private RelativeLayout siteSettingLayout5;
    private RelativeLayout headLayout;
    private LinearLayout photoViewLayout;
    private LinearLayout descriptionLayout;
    private LinearLayoutForListView alarmListView;
    private TextView introduceTextView;
    private EditText describeEditText;
    private Button startButton;
    private Button completeButton;
    private ImageView connectionIcon;
    private ImageView photoIcon3;
    private ImageView photoIcon1;
    private UPSloginView upsLoginView;
    private IDSloginView idsLoginView;
    private NetColLoginView netColLoginView;
    private OperationAlarmNetColAdapter netColAlarmAdapter;
    private OperationAlarmUpsAdapter upsAlarmAdapter;
    private MaintainPatrolGuideAdapter counterAdapter;
    private MaintainPatrolGuideAdapterType2 subStepAdapter;
    /**
     * Set by counterClickListener to the tapped counter. showCounterOptionDialog later writes the
     * chosen option into it, so it must be set before that dialog opens.
     */
    private Counter currentCounter = null;
    private UPSDataRequest upsDataRequest;
    /**
     * Written on the worker thread for detect types 3 to 5 and read on the UI thread by the
     * update*Counters methods after message 111 arrives.
     */
    private UPSRealTimeInfo upsRealTimeInfo;
    private String titleText;
    /**
     * Copied from the step's type in initEvents. It stays null when the step has no type, and
     * parseStepType then leaves the defaults untouched.
     */
    private String  stepType;
    /** 检测类型：1 UPS当前告警，2 UPS历史告警，3 UPS输入，4 UPS输出，5 UPS电池，
     * 6 NetCol当前告警，7 告警检测，8 实时数据检测，9 参数检测 */
    private int detectType = 0;
    /**
     * Replaced by the worker for detect type 8. A null result never reaches showRealTimeData,
     * because the worker then posts 110 instead of 111.
     */
    private List<ECCRealTimeData> realTimeDataList = new ArrayList<ECCRealTimeData>();
    /** 11 表示UPS，22 表示FusionModule，33 表示其他设备 */
    private int deviceType = 22;
    /**
     * True for every recognised step type except "check". It controls whether login success and
     * updateLoginState reveal the detection layout.
     */
    private  boolean isDetectMode = false;
    /**
     * Result of a NetCol current-alarm detection (type 6), loaded through
     * OperationAlarmActivityControl on the worker thread.
     */
    private   List<AlarmInfo> alarmInfoList;
    /**
     * Raw device alarms from detect types 1 and 7, passed unsorted to showAlarms.
     */
    private List<DeviceAlarmInfo> deviceAlarmList;
    /**
     * Sorted device alarms kept by showAlarms for every non-6 detection. onMaintainyPhotoBackClick
     * turns them into counters.
     */
    List<DeviceAlarmInfo> upsAlarmList;
    /**
     * Sorted copy of alarmInfoList kept by showAlarms for type 6. It backs both the alarm list's
     * click lookups and the counters added on completion.
     */
    List<AlarmInfo> netColAlarmList;
   /**
    * Replaced by the worker for detect type 9. Only the first parameter of its first group is ever
    * shown.
    */
   List<CConfigGroupInfo> configGroupList = new ArrayList<CConfigGroupInfo>();
    /**
     * Prefix of a local asset page. alarmItemClickListener appends the alarm id and ".html".
     */
    public static final String NETCOL_ALARM_PATH = "file:///android_asset/alarmGuide/netCol8000_C/alarm_";
    private HandlerUtil handlerUtil;
    /**
     * Handler obtained from handlerUtil. The worker posts codes 111 and 110 to it so that result
     * handling leaves the background thread.
     */
    private Handler handler;
    private MaintainPatrolStep currentStep;
    private Task currentTask; //当前待办信息
    private List<Counter> counterList;  //当前步骤key-value列表
    private List<MaintainPatrolStep> subStepList; //当前步骤的子步骤列表
    private String deviceName;
    /**
     * 记录UPS高效工作模式
     */
    private String powerStatus = "0";

    /**
     * Runs on every resume. It rebuilds counterList and subStepList from currentStep, then
     * notifies and re-attaches the existing adapters so that changes made to the step's objects on
     * other screens are shown. Empty lists leave their views as they were.
     */
    private void refreshAdapters() {
        loadData();
        if (counterList != null && !counterList.isEmpty()) {
            counterAdapter.notifyDataSetChanged();
            counterListView.setAdapter(counterAdapter);
        }
        if (subStepList != null && !subStepList.isEmpty()) {
            subStepAdapter.notifyDataSetChanged();
            subStepListView.setAdapter(subStepAdapter);
        }
    }

    /**
     * Picks the login view and deviceType from the task's device name, case-insensitively. A null
     * or empty name returns early, keeping deviceType at 22 and the layout's own view visibility.
     */
    private void updateLoginViewByDevice() {
        if (deviceName == null || deviceName.isEmpty()) {
            return;
        }
        // The UPS check comes first, so a name containing both keywords is treated as UPS. For
        // example, "my-ups-01" becomes deviceType 11 with only upsLoginView visible.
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

    /**
     * Copies the step's saved photos into the base class's photoList. Entries whose two photo
     * paths are both null are skipped.
     */
    private void loadPhotoInfos() {
        if (currentStep.getMaintainPhotoInfo() != null) {
            for (MaintainPhotoInfo photoInfo : currentStep.getMaintainPhotoInfo()) {
                if (photoInfo.getPhotoOne() != null || photoInfo.getPhotoTwo() != null) {
                    photoList.add(photoInfo);
                }else {
                    continue;
                }
                // An entry whose first photo path is the add-picture marker also switches on the
                // add-picture tile. Such an entry is still added to photoList first.
                if ("SHOW_ADD__PIC".toUpperCase().equals(photoInfo.getPhotoOne())) {
                    setAddPicShown(true);
                }
            }
        }
    }

    /**
     * Maps the step type string to a detect mode and detectType code. An unrecognised string
     * changes nothing, leaving isDetectMode false and detectType 0. This must run before
     * updateLoginState, which reads isDetectMode.
     */
    private void parseStepType() {
        if (stepType == null) {
            return;
        }
        // A plain "check" step has no device detection, so the device-name row and the second
        // settings row are hidden.
        if (stepType.equals("check")) {
            isDetectMode = false;
            siteSettingLayout2.setVisibility(View.GONE);
            devicesNameLayout.setVisibility(View.GONE);
        } else if (stepType.equals("UPS-CurrentAlarm")) {
            isDetectMode = true;
            detectType = 1;
        } else if (stepType.equals("UPS-HistoryAlarm")) {
            isDetectMode = true;
            detectType = 2;
        } else if (stepType.equals("UPS-Input")) {
            isDetectMode = true;
            detectType = 3;
        } else if (stepType.equals("UPS-Output")) {
            isDetectMode = true;
            detectType = 4;
        } else if (stepType.equals("UPS-Battery")) {
            isDetectMode = true;
            detectType = 5;
        } else if (stepType.equals("NetCol-CurrentAlarm")) {
            isDetectMode = true;
            detectType = 6;
        } else if (stepType.equals("alarmdetect")) {
            isDetectMode = true;
            detectType = 7;
        } else if (stepType.equals("realtimedetect")) {
            isDetectMode = true;
            detectType = 8;
        } else if (stepType.equals("parameterdetect")) {
            isDetectMode = true;
            detectType = 9;
        }
    }

    /**
     * Flips the photo and remark area between shown and hidden, and sets the toggle label to the
     * action the next tap will perform.
     */
    private void toggleRemarkView() {
        if (photoViewLayout.getVisibility() == View.GONE) {
            photoViewLayout.setVisibility(View.VISIBLE);
            remarkTextView.setText(getResourceString(R.string.delete_remark));
        } else {
            photoViewLayout.setVisibility(View.GONE);
            remarkTextView.setText(getResourceString(R.string.add_remark));
        }
    }

    /**
     * Shows a cancellable loading dialog and runs the device query for the current detectType on a
     * new single-thread executor. Each call creates its own executor.
     */
    private void startDetection() {
        ProgressUtil.showLoading(getResources().getString(R.string.detecting_msg),true, handlerUtil.createCancelListener());
        // Results are handed over through fields (deviceAlarmList, alarmInfoList,
        // realTimeDataList, configGroupList, upsRealTimeInfo, powerStatus) before the message is
        // posted. detectOver reads them afterwards on the UI thread.
        Runnable startDetect = new Runnable() {
            @Override
            public void run() {
                // Types 1, 2, 3 to 5, 6 and 7 always post 111, even when the fetched value is
                // null. The null cases are handled later by showAlarms and the update*Counters
                // methods.
                if (detectType == 1) {
                    deviceAlarmList = upsDataRequest.getActiveAlarmList();
                    handler.sendEmptyMessage(111);
                } else if (detectType == 2) {
                    handler.sendEmptyMessage(111);
                } else if (detectType == 6) {
                    AlarmInfoDao alarmInfoDao = new AlarmInfoDao(MaintainPatrolGuideActivity.this);
                    OperationAlarmActivityControl control = new OperationAlarmActivityControl(MaintainPatrolGuideActivity.this);
                    alarmInfoList = control.loadAlarmInfos(alarmInfoDao);
                    handler.sendEmptyMessage(111);
                } else if (detectType == 7) {
                    deviceAlarmList = ECCconnectUtil.getCurrentAlarm("0", MaintainPatrolGuideActivity.this);
                    handler.sendEmptyMessage(111);
                } else if (detectType == 8) {
                    realTimeDataList = ECCconnectUtil.getRealTimeData( MaintainPatrolGuideActivity.this);
                    // Only types 8 and 9 treat a null result as a lost connection, posting 110 so
                    // deviceDisconnected shows a toast instead of detectOver running.
                    if (realTimeDataList == null) {
                        handler.sendEmptyMessage(110);
                        return;
                    } else {
                        handler.sendEmptyMessage(111);
                    }
                } else if (detectType == 9) {
                    configGroupList = ECCconnectUtil.getConfigration( MaintainPatrolGuideActivity.this);
                    if (configGroupList == null) {
                        handler.sendEmptyMessage(110);
                        return;
                    } else {
                        handler.sendEmptyMessage(111);
                    }
                } else if (detectType == 3 || detectType == 4 || detectType == 5) {
                    upsRealTimeInfo = upsDataRequest.getRealTimeStatus();
                    powerStatus = upsDataRequest.getHighEfficientSymbol();
                    handler.sendEmptyMessage(111);
                }
            }
        };
        // submit is called without keeping the Future, so an exception thrown inside the runnable
        // is held in that Future, and no message is posted for that run.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.submit(startDetect);
    }

    /**
     * Brings the toggle, connection icon and layouts into line with the stored login state when
     * the screen opens.
     */
    private void updateLoginState() {
        if (isLoggedIn() && isDetectMode) {
            linkToggle.setChecked(true);
            linkToggle.setVisibility(View.GONE);
            connectionIcon.setBackgroundResource(R.drawable.icon_connection);
            loginLayout.setVisibility(View.GONE);
            healthyLayout.setVisibility(View.VISIBLE);
            devicesNameLayout.setVisibility(View.VISIBLE);
            devicesNameTextView.setText(deviceName);
        } else if (isLoggedIn()) {
            linkToggle.setChecked(true);
            linkToggle.setVisibility(View.GONE);
            connectionIcon.setBackgroundResource(R.drawable.icon_connection);
            loginLayout.setVisibility(View.GONE);
        } else {
            linkToggle.setVisibility(View.VISIBLE);
            linkToggle.setChecked(false);
            hideLoginView();
        }
    }

    /**
     * Fills the battery counters from the UPS status arrays. A missing response, or an "ERR"
     * marker in getOther, shows a toast and stops before anything is changed.
     */
    private void updateBatteryCounters() {
        if (upsRealTimeInfo == null) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_network_connection));
            return;
        }
        // getOther must be non-null here, since it is upper-cased directly.
        if (upsRealTimeInfo.getOther().toUpperCase().contains("ERR")) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.network_return_error));
            return;
        }
        // The array is changed in place: "NA" is stripped from each matching entry, and each entry
        // containing "NA" or "0.00" counts as empty. For example, with 13 entries, 12 of them "NA"
        // and one "53.2", count is 12, so the values are still written.
        ArrayList<String> bArr = upsRealTimeInfo.getBatteryArr();
        int count = 0;
        for (int i = 0; i<bArr.size();i++) {
            String temp = bArr.get(i);
            if (temp.toUpperCase().contains("NA") || temp.toUpperCase().contains("0.00")) {
                count++;
                bArr.set(i, temp.replaceAll("NA",""));
            }
        }
        // If every entry is empty, only a toast is shown and nothing is saved. The adapter below
        // is still rebuilt from the unchanged counters.
        if (count == bArr.size()) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_device_connection));
        } else {
            // A fixed mapping: array positions 0–3, 5–8, 11 and 12 go to counters 0–9. The array
            // therefore needs at least 13 entries and the step at least 10 counters.
            counterList.get(0).setValue(bArr.get(0));
            counterList.get(1).setValue(bArr.get(1));
            counterList.get(2).setValue(bArr.get(2));
            counterList.get(3).setValue(bArr.get(3));
            counterList.get(4).setValue(bArr.get(5));
            counterList.get(5).setValue(bArr.get(6));
            counterList.get(6).setValue(bArr.get(7));
            counterList.get(7).setValue(bArr.get(8));
            counterList.get(8).setValue(bArr.get(11));
            counterList.get(9).setValue(bArr.get(12));
            new CounterDao(getApplicationContext()).updateCounters(counterList);
        }
        // This applies only when the UPS reports high-efficiency mode as "1". In that case two
        // counters are left out of the displayed list after the counters have already been saved.
        List<Counter> shownCounters = counterList;
        if (!StringUtils.isEmpty(powerStatus) && "1".equals(powerStatus)) {
            shownCounters = new ArrayList<Counter>(counterList);
            // Index 2 is removed before index 1 so that the second removal still hits the original
            // second counter. Removing index 1 first would shift the original third counter to
            // index 1 and drop the original fourth counter instead.
            shownCounters.remove(2);
            shownCounters.remove(1);
        }
        counterAdapter = new MaintainPatrolGuideAdapter(this, shownCounters);
        counterAdapter.setItemClickListener(counterClickListener);
        counterListView.setAdapter(counterAdapter);
    }

    /**
     * Same validation as the battery case, but here an all-empty array returns early. Array
     * entries are copied one-to-one by position into the counters, so counterList must be at least
     * as long as the input array.
     */
    private void updateInputCounters() {
        if (upsRealTimeInfo == null) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_network_connection));
            return;
        }
        if (upsRealTimeInfo.getOther().toUpperCase().contains("ERR")) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.network_return_error));
            return;
        }
        // Entries containing "NA" have that text removed and are counted as empty, together with
        // entries containing "0.00". A value such as "NA" becomes an empty string in the displayed
        // counter.
        ArrayList<String> iArr = upsRealTimeInfo.getInputArr();
        int count = 0;
        for (int i = 0; i<iArr.size();i++) {
            String  temp = iArr.get(i);
            if (temp.toUpperCase().contains("NA") || temp.toUpperCase().contains("0.00")) {
                iArr.set(i, temp.replaceAll("NA",""));
                count++;
            }
        }
        // Returning here keeps the saved counters untouched when the device reported nothing
        // usable.
        if (count == iArr.size()) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_device_connection));
            return;
        }
        // Counters past the array's length keep their previous values. All counters are then saved
        // in one updateCounters call.
        for (int i = 0; i < iArr.size(); i++) {
            counterList.get(i).setValue(iArr.get(i));
        }
        new CounterDao(getApplicationContext()).updateCounters(counterList);
        counterAdapter = new MaintainPatrolGuideAdapter(this, counterList);
        counterAdapter.setItemClickListener(counterClickListener);
        counterListView.setAdapter(counterAdapter);
    }

    /**
     * Same steps as updateInputCounters, applied to the output array. The array must not be longer
     * than counterList.
     */
    private void updateOutputCounters() {
        if (upsRealTimeInfo == null) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_network_connection));
            return;
        }
        if (upsRealTimeInfo.getOther().toUpperCase().contains("ERR")) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.network_return_error));
            return;
        }
        ArrayList<String> oArr = upsRealTimeInfo.getOutputArr();
        int count = 0;
        for (int i = 0; i<oArr.size();i++) {
            String temp = oArr.get(i);
            if (temp.toUpperCase().contains("NA") || temp.toUpperCase().contains("0.00")) {
                oArr.set(i, temp.replaceAll("NA",""));
                count++;
            }
        }
        if (count == oArr.size()) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.check_device_connection));
            return;
        }
        // A positional copy: array entry i becomes counter i, and the full list is then saved and
        // shown with a fresh adapter.
        for (int i = 0; i < oArr.size(); i++) {
            counterList.get(i).setValue(oArr.get(i));
        }
        new CounterDao(getApplicationContext()).updateCounters(counterList);
        counterAdapter = new MaintainPatrolGuideAdapter(this, counterList);
        counterAdapter.setItemClickListener(counterClickListener);
        counterListView.setAdapter(counterAdapter);
    }

    /**
     * Pairs each message code with the name of a public method on this activity that takes a
     * Message: 111 with detectOver and 110 with deviceDisconnected. Renaming either method would
     * break that pairing.
     */
    private void initHandler() {
        Map<Integer,String> map = new HashMap<Integer, String>();
        map.put(111, "detectOver");
        map.put(110,"deviceDisconnected");
        handlerUtil = new HandlerUtil(this, map);
        handler = handlerUtil.getHandler();
    }

    private void showHeadLayout() {
        headLayout.setVisibility(View.VISIBLE);
        arrowImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Logged in means the stored device id equals the current device type name. The login success
     * listeners create this state, and hideLoginView clears it.
     */
    private boolean isLoggedIn() {
        if (GlobalStore.getDeviceTypeName().equals(GlobalStore.getDeviceId())) {
            return true;
        }
        return false;
    }

    /**
     * Shows the step description, turning each literal backslash-n pair in the stored text into a
     * real line break. The section is hidden when the description is empty.
     */
    private void showDescription() {
        if (!StringUtils.isEmpty(currentStep.getDescription())) {
            // For example, a stored "Check fans\nCheck filters" with a literal backslash is shown
            // on two lines.
            introduceTextView.setText(currentStep.getDescription().replace("\\n", "\n"));
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Receives message 111 on the handler thread and dispatches on detectType to the method that
     * shows that detection's result. Each branch reads the field the worker filled before posting.
     */
    public void detectOver(Message message) {
        switch (detectType) {
            case 1:
                showAlarms(deviceAlarmList);
                break;
            case 3:
                updateInputCounters();
                break;
            case 4:
                updateOutputCounters();
                break;
            case 5:
                updateBatteryCounters();
                break;
            case 6:
                showAlarms(alarmInfoList);
                break;
            case 7:
                showAlarms(deviceAlarmList);
                break;
            case 8:
                showRealTimeData(realTimeDataList);
                break;
            case 9:
                showDeviceConfig(configGroupList);
                break;
        }
    }

    /**
     * Receives message 110, posted only by the real-time and parameter detections when their fetch
     * returns null.
     */
    public void deviceDisconnected(Message message) {
        ToastUtil.showShortToastCentered(getResourceString(R.string.device_disconnected));
    }

    /**
     * Hides the login area and, in detect mode, the detection layout. It also resets the stored
     * device id so that isLoggedIn reports false until the next login success.
     */
    public void hideLoginView() {
        loginLayout.setVisibility(View.GONE);
        if (isDetectMode) {
            healthyLayout.setVisibility(View.GONE);
        }
        devicesNameLayout.setVisibility(View.GONE);
        GlobalStore.setDeviceId("");

    }

    /**
     * Handles taps on this screen's views and then passes every tap on to the base class, which
     * handles the photo-related views it owns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.site_setting_rl5:
                List<String> options = IOSDialogUtil.getOptionLabels(this,currentStep.getOptionList());
                showStepOptionDialog(currentStep, options);
                break;
            case R.id.health_btn_complete:
            case R.id.healthy_photobackiv:
                onMaintainyPhotoBackClick();
                break;
            case R.id.btn_healthy_start:
                // Only UPS devices (type 11) require a login before detecting. This early return
                // also skips super.onClick.
                if (deviceType == 11 && !isLoggedIn()) {
                    ToastUtil.showShortToastCentered(getResourceString(R.string.login_first));
                    return;
                }
                startDetection();
                break;
            case R.id.healthy_skip_layouts:
                toggleRemarkView();
                break;
            case R.id.health_photo_icon3:
                requestCamera();
                break;
            case R.id.health_photo_icon1:
                requestGallery();
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed to be recreated (e.g. on rotation) keeps its step for the new one.
        if (isFinishing()) {
            GlobalStore.removeLastStep();
        }
        super.onDestroy();
    }

    /**
     * Handles only the first press of the back key. An open option sheet is closed back to the
     * previous one. Otherwise the photos and remark are saved into the step before the screen
     * closes, and the key is reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            if (IOSDialogUtil.isAnyShowing()) {
                IOSDialogUtil.popAndShowPrevious();
                return true;
            }
            // The photo list and remark text must be copied into the step before saveStep, or
            // edits made on this screen would not be written.
            currentStep.setMaintainPhotoInfo(photoList);
            currentStep.setPhotoDescribe(describeEditText.getText().toString());
            new MaintainPatrolStepDao(getApplicationContext()).saveStep(currentStep);
            currentStep.changeProgressValue();
            updateStepProgress();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used by both the complete button and the photo-back icon. It saves photos and remark,
     * updates progress, appends the last detection's alarms to the step as a new counter group,
     * and then closes the screen.
     */
    public void onMaintainyPhotoBackClick() {
        currentStep.setPhotoDescribe(describeEditText.getText().toString());
        currentStep.setMaintainPhotoInfo(photoList);
        new MaintainPatrolStepDao(getApplicationContext()).saveStep(currentStep);
        updateStepProgress();
        // Type 6 reads the NetCol alarm list, and every other type reads upsAlarmList. Each alarm
        // becomes a counter with its name, its time as the value, and its level name as the unit.
        // An empty or null list adds no group.
        if (detectType == 6) {
            if (netColAlarmList != null && !netColAlarmList.isEmpty()) {
                Counters newCounters = new Counters();
                for (AlarmInfo info : netColAlarmList) {
                    Counter c = new Counter();
                    c.setName(info.pullName());
                    c.setValue(info.pullAlarmTime());
                    c.fillUnit(getAlarmLevelName(info.pullAlarmLevel()));
                    newCounters.addCounter(c);
                }
                currentStep.addCounters(newCounters);
            }
        } else {
            if (upsAlarmList != null && !upsAlarmList.isEmpty()) {
                Counters newCounters = new Counters();
                for (DeviceAlarmInfo info : upsAlarmList) {
                    Counter c = new Counter();
                    c.setName(info.pullAlarmName());
                    c.setValue(info.pullAlarmStartTime());
                    c.fillUnit(getAlarmLevelName(info.pullAlarmLevel()));
                    newCounters.addCounter(c);
                }
                currentStep.addCounters(newCounters);
            }
        }
        finish();
    }

    /**
     * Calling refreshAdapters here lets counter or sub-step values changed on a screen opened from
     * this one show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAdapters();
    }

    /**
     * Shows the step name without any prefix up to the first colon. For example, "A:B:C" is shown
     * as "B:C". The verdict text is only replaced when the step value differs from the
     * not-yet-checked string.
     */
    public void setTitleView() {
        titleText = currentStep.getName();
        if (!StringUtils.isEmpty(titleText) && titleText.toUpperCase().contains(":")) {
            titleText = titleText.substring(titleText.indexOf(":") + 1);
        }
        titleView.setText(titleText);
        String value = currentStep.getValue();
        if (value != null && !value.equals(getResourceString(R.string.jie_guo_wei_jian_ce))) {
            allowedTextView.setText(value);
        }
    }

    /**
     * 显示登录界面
     */
    public void showLoginView() {
        loginLayout.setVisibility(View.VISIBLE);
        healthyLayout.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_healthy_potrol_guide;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.health_ll;
    }

    /**
     * Shows the sub-step header and list only when subStepList, filled by loadData, is non-empty.
     * The parameter is not read.
     */
    private void initSubStepList(List<MaintainPatrolStep> list) {
        if (subStepList != null && !subStepList.isEmpty()) {
            showHeadLayout();
            subStepListView.setVisibility(View.VISIBLE);
            subStepAdapter = new MaintainPatrolGuideAdapterType2(this, subStepList);
            subStepAdapter.setButtonClickListener(stepClickListener);
            subStepListView.setAdapter(subStepAdapter);
        }
    }

    /**
     * Flattens every Counters group of currentStep into a new counterList, in iteration order, and
     * copies the sub-steps into a new subStepList. getCounters and getSubSteps must not return
     * null.
     */
    private void loadData() {
        // For alarm-type detections (1, 2, 6, 7), counterList is not rebuilt, so it keeps its
        // previous value and is null on the first load.
        if (detectType != 6 && detectType != 7 && detectType != 1 && detectType != 2) {
            Collection<Counters> cc = currentStep.getCounters();
            counterList = new ArrayList<Counter>();
            for (Counters cs : cc) {
                java.util.Collection<Counter> cl = cs.getCounterList();
                for (Counter c : cl) {
                    counterList.add(c);
                }
            }
        }
        Collection<MaintainPatrolStep> sc = currentStep.getSubSteps();
        subStepList = new ArrayList<MaintainPatrolStep>();
        for (MaintainPatrolStep c : sc) {
            subStepList.add(c);
        }
    }

    /**
     * Does nothing when there is no current step, so back and complete can call it
     * unconditionally.
     */
    private void updateStepProgress() {
        if (currentStep != null) {
            // 更新进度
            currentStep.changeProgressValue();
        }
    }

    /**
     * Called by the base class with a new photo path. The item is appended to photoList here and
     * linked to currentStep, so the step owns it when saved.
     */
    @Override
    protected MaintainPhotoInfo createPhotoItem(String filePath) {
        MaintainPhotoInfo maintainPhotoInfo = new MaintainPhotoInfo();
        maintainPhotoInfo.setPhotoOne(filePath);
        photoList.add(maintainPhotoInfo);
        maintainPhotoInfo.setFatherStep(currentStep);
        return maintainPhotoInfo;
    }

    @Override
    protected PhotoBaseDao<MaintainPhotoInfo> createDao() {
        return new PhotoBaseDao<MaintainPhotoInfo>(this, MaintainPhotoInfo.class);
    }

    /**
     * Loads the top step from GlobalStore, or an empty step if there is none, and fills the views
     * from it. The order matters: the device and step type must be known before updateLoginState,
     * and loadData must fill counterList before showCounters and initSubStepList read it.
     */
    @Override
    protected void initEvents() {
        // onDestroy removes this same step from GlobalStore when the screen finishes, so the last
        // step always belongs to the screen on top.
        currentStep = (MaintainPatrolStep) GlobalStore.getLastStep();
        if (currentStep == null) {
            currentStep = new MaintainPatrolStep();
        }
        if(currentStep.getType() != null) {
            stepType = currentStep.getType();
        }
        if( currentStep.getPhotoDescribe() != null)
        {
            describeEditText.setText(currentStep.getPhotoDescribe());
        }
        // The current task must be set in GlobalStore, since its device list is read without a
        // null check.
        currentTask = GlobalStore.getCurrentTask();
        deviceName = currentTask.getDevices();
        if (upsDataRequest == null) {
            upsDataRequest = new UPSDataRequest(this);
        }
        setTitleView();
        updateLoginViewByDevice();
        parseStepType();
        updateLoginState();
        loadData();
        showCounters(counterList);
        initSubStepList(subStepList);
        showDescription();
        loadPhotoInfos();

        // The remark area starts open if any photo exists or a remark was saved. For example, no
        // photos and an empty remark start it closed, with the add-remark label.
        if (photoList.size() <= 0 && StringUtils.isEmpty(currentStep.getPhotoDescribe())) {
            photoViewLayout.setVisibility(View.GONE);
            remarkTextView.setText(getResourceString(R.string.add_remark));
        } else {
            photoViewLayout.setVisibility(View.VISIBLE);
            remarkTextView.setText(getResourceString(R.string.delete_remark));
        }
    }

    /**
     * Binds the views and creates the handler. The secure window flag is added before the base
     * class sets up the views.
     */
    @Override
    protected void initViews() {
        // FLAG_SECURE makes the window content secure, which blocks screenshots and display on
        // non-secure screens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.initViews();
        titleView = (MarqueeTextView) findViewById(R.id.healthy_title_views);
        remarkTextView = (TextView) findViewById(R.id.healthy_skip_layouts);
        photoBackImageView = (ImageView) findViewById(R.id.healthy_photobackiv);
        remarkTextView.setOnClickListener(this);
        photoBackImageView.setOnClickListener(this);
        linkToggle = (ToggleButton) findViewById(R.id.health_link_toggle);
        loginLayout = (RelativeLayout) findViewById(R.id.health_login_layout);
        siteSettingLayout2 = (RelativeLayout) findViewById(R.id.site_setting_rl2);
        idsLoginView = (IDSloginView) findViewById(R.id.health_includes_ids_login);
        upsLoginView = (UPSloginView) findViewById(R.id.health_includes_ups_login);
        netColLoginView = (NetColLoginView) findViewById(R.id.health_includes_net_login);
        healthyLayout = (RelativeLayout) findViewById(R.id.site_setting_healthy);
        startButton =  (Button) findViewById(R.id.btn_healthy_start);
        alarmListView = (LinearLayoutForListView) findViewById(R.id.listview_alarm);
        devicesNameLayout = (RelativeLayout) findViewById(R.id.health_devices_name_layout);
        devicesNameTextView = (TextView) findViewById(R.id.health_devices_name);
        counterListView = (LinearLayoutForListView) findViewById(R.id.health_lv);
        subStepListView = (LinearLayoutForListView) findViewById(R.id.health_lv2);
        allowedTextView =(TextView) findViewById(R.id.health_tv_allowed);
        siteSettingLayout5 = (RelativeLayout) findViewById(R.id.site_setting_rl5);
        descriptionLayout = (LinearLayout) findViewById(R.id.health_discription_ll);
        introduceTextView = (TextView) findViewById(R.id.health_introduce);
        completeButton = (Button) findViewById(R.id.health_btn_complete);
        headLayout = (RelativeLayout) findViewById(R.id.health_rl_head);
        arrowImageView = (ImageView) findViewById(R.id.health_iv_arrow_last);
        connectionIcon = (ImageView) findViewById(R.id.icon_connection_healthy);
        photoViewLayout = (LinearLayout) findViewById(R.id.health_photo_view);
        describeEditText = (EditText) findViewById(R.id.health_describe_et);
        photoIcon3 = (ImageView) findViewById(R.id.health_photo_icon3);
        photoIcon1 = (ImageView) findViewById(R.id.health_photo_icon1);
        GlobalStore.applyNoActionMenu(describeEditText);
        // The handler is created here so that it exists before any detection can post to it.
        initHandler();
    }

    /**
     * Registers the click, toggle and login listeners. The three login-success listeners repeat
     * the same steps: hide the login area, show the device name (and the detection area in detect
     * mode), store the device id, and reschedule the link task.
     */
    @Override
    protected void loadScreenData() {
        photoIcon3.setOnClickListener(this);
        photoIcon1.setOnClickListener(this);

        // Turning the toggle on only opens the login area. Turning it off also logs out through
        // hideLoginView and shows the disconnected icon.
        linkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showLoginView();
                } else {
                    hideLoginView();
                    connectionIcon.setBackgroundResource(R.drawable.icon_disconnect);
                }
            }
        });
        idsLoginView.setOnLoginSuccessListener(new IDSloginView.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                connectionIcon.setBackgroundResource(R.drawable.icon_connection);
                loginLayout.setVisibility(View.GONE);
                linkToggle.setVisibility(View.GONE);
                if (isDetectMode) {
                    healthyLayout.setVisibility(View.VISIBLE);
                }
                devicesNameLayout.setVisibility(View.VISIBLE);
                devicesNameTextView.setText(deviceName);
                // Storing the type name as the device id is what makes isLoggedIn return true
                // afterwards.
                GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
                // The argument is 20 × 30 × 1000 = 600000.
                DeviceLinkUtils.rescheduleTask(20 * 30 * 1000);
            }
        });
        siteSettingLayout5.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        upsLoginView.setUpsOnLoginSuccessListener(new UPSloginView.OnUpsLoginSuccessListener() {
            @Override
            public void onUpsLoginSuccess() {
                linkToggle.setVisibility(View.GONE);
                connectionIcon.setBackgroundResource(R.drawable.icon_connection);
                loginLayout.setVisibility(View.GONE);
                if (isDetectMode) {
                    healthyLayout.setVisibility(View.VISIBLE);
                }
                devicesNameLayout.setVisibility(View.VISIBLE);
                devicesNameTextView.setText(deviceName);
                GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
                DeviceLinkUtils.rescheduleTask(20 * 30 * 1000);
            }
        });
        netColLoginView.setNetColnLoginSuccessListener(new OnNetColLoginSuccessListener() {
            @Override
            public void onNetColLoginSuccess() {
                linkToggle.setVisibility(View.GONE);
                connectionIcon.setBackgroundResource(R.drawable.icon_connection);
                loginLayout.setVisibility(View.GONE);
                if (isDetectMode) {
                    healthyLayout.setVisibility(View.VISIBLE);
                }
                devicesNameLayout.setVisibility(View.VISIBLE);
                devicesNameTextView.setText(deviceName);
                GlobalStore.setDeviceId(GlobalStore.getDeviceTypeName());
                DeviceLinkUtils.rescheduleTask(20 * 30 * 1000);
                // Only the NetCol login also checks GlobalStore's locked flag and, when it is set,
                // shows an extra confirmation dialog.
                if (GlobalStore.isLocked()) {
                    new ConfirmDialog(MaintainPatrolGuideActivity.this,
                            getResourceString(R.string.confirm_bsame), false).show();
                }
            }
        });
        startButton.setOnClickListener(this);

    }

    /**
     * Maps a level code string to a localised level name. An empty value gives an empty string,
     * and "0", "1" and "2" give critical, major and minor.
     */
    private String getAlarmLevelName(String level) {
        if (StringUtils.isEmpty(level)) {
            return "";
        }
        // Any other non-empty code, such as "3" or "x", falls through to the normal level name.
        if ("0".equals(level)) {
            return getResourceString(R.string.alarm_critical);
        } else if ("1".equals(level)) {
            return getResourceString(R.string.alarm_major);
        } else if ("2".equals(level)) {
            return getResourceString(R.string.alarm_minor);
        } else {
            return getResourceString(R.string.alarm_normal);
        }
    }

    /**
     * Attached only to the NetCol alarm list. The view tag must be the Integer row position, which
     * is used to look up the alarm id and open its local help page.
     */
    View.OnClickListener alarmItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            // For example, an alarm id of 42 builds the prefix followed by "42.html".
            String webPath = NETCOL_ALARM_PATH + netColAlarmAdapter.getItem(position).getAlarmId() + ".html";
            Intent alarmWebIntent = new Intent(getApplicationContext(), FunctionMainWebView.class);
            alarmWebIntent.putExtra("webName", getResources().getString(R.string.alarm_title));
            alarmWebIntent.putExtra("webFilePath", webPath);
            alarmWebIntent.putExtra("key", "function");
            startActivity(alarmWebIntent);
        }
    };
    /**
     * The view tag must hold the Integer index into counterAdapter. A counter without options
     * opens an editor screen, passing the counter through GlobalStore; a counter with options
     * opens a choice sheet.
     */
    View.OnClickListener counterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int index = (Integer) view.getTag();
            currentCounter = counterAdapter.getItem(index);
            if (currentCounter.getOptionList() == null || currentCounter.getOptionList().size() == 0) {
                // The description must be non-null. Only the exact value "needphoto" opens the
                // barcode screen; anything else opens the data setting screen.
                if (currentCounter.getDescription().equals("needphoto")) {
                    GlobalStore.setCounter(currentCounter);
                    Intent intent = new Intent(MaintainPatrolGuideActivity.this, BarCodeSettingActivity.class);
                    startActivity(intent);
                } else {
                    GlobalStore.setCounter(currentCounter);
                    Intent intent = new Intent(MaintainPatrolGuideActivity.this, DataSettingActivity.class);
                    startActivity(intent);
                }
            } else {
                // The option labels are built from the counter's option list, and
                // showCounterOptionDialog saves the pick into currentCounter.
                List<String> options = IOSDialogUtil.getOptionLabels(getApplicationContext(), currentCounter.getOptionList());
                showCounterOptionDialog(options);
            }
        }
    };
    /**
     * Opens the tapped sub-step. The row is marked with the arrow, and the child step is pushed
     * onto GlobalStore before the next screen starts, so that screen finds it as the last step.
     */
    View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (Integer) v.getTag();
            MaintainPatrolStep childStep = subStepAdapter.getItem(position);
            subStepAdapter.setArrowPosition((Integer) v.getTag());
            // isNeedPhoto chooses the screen: steps that need a photo open the photo screen, and
            // the rest open the step setting screen.
            GlobalStore.pushStep(childStep);
            if (childStep.isNeedPhoto()) {
                Intent photoIntent = new Intent(MaintainPatrolGuideActivity.this, MaintainPatrolNeedPhotoActivity.class);
                startActivity(photoIntent);
            } else {
                Intent stepIntent = new Intent(MaintainPatrolGuideActivity.this, MaintainPatrolStepsettingActivity.class);
                startActivity(stepIntent);
            }
        }

    };

    /**
     * Writes only the first parameter of the first config group into the first counter. An empty
     * group list or empty parameter list shows a no-data toast instead. counterList must hold at
     * least one counter.
     */
    private void showDeviceConfig(List<CConfigGroupInfo> configGroupList) {
        if (configGroupList.size() == 0) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_data));
            return;
        }
        List<CConfigParaData> dataList = configGroupList.get(0).getParamInfo();
        if (dataList.size() < 1) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_data));
            return;
        }
        counterList.get(0).setValue(dataList.get(0).getSignValue());
        counterAdapter = new MaintainPatrolGuideAdapter(this, counterList);
        counterAdapter.setItemClickListener(counterClickListener);
        counterListView.setAdapter(counterAdapter);
        counterListView.setVisibility(View.VISIBLE);
    }

    /**
     * Any non-empty alarm list marks the step as disqualified; a null or empty list marks it
     * qualified. The verdict is saved and shown either way.
     */
    private void showAlarms(List alarmInfos) {
        if (alarmInfos != null && alarmInfos.size() > 0) {
            // Type 6 uses the alarm sorter and the NetCol adapter with clickable rows. Every other
            // type uses the device-alarm sorter and adapter without a click listener.
            if (detectType == 6) {
                netColAlarmList= SortAlarmList.sortAlarms(alarmInfos);
                netColAlarmAdapter = new OperationAlarmNetColAdapter(this, netColAlarmList);
                alarmListView.setVisibility(View.VISIBLE);
                alarmListView.setAdapter(netColAlarmAdapter, alarmItemClickListener);
            } else {
                upsAlarmList = SortAlarmList.sortDeviceAlarms(alarmInfos);
                upsAlarmAdapter = new OperationAlarmUpsAdapter(this, upsAlarmList);
                alarmListView.setVisibility(View.VISIBLE);
                alarmListView.setAdapter(upsAlarmAdapter);
            }
            currentStep.setValue(getResourceString(R.string.conclusion_disqualification));
            new MaintainPatrolStepDao(getApplicationContext()).saveStep(currentStep);
            allowedTextView.setText(getResourceString(R.string.conclusion_disqualification));
        } else {
            currentStep.setValue(getResourceString(R.string.qualified));
            new MaintainPatrolStepDao(getApplicationContext()).saveStep(currentStep);
            allowedTextView.setText(getResourceString(R.string.qualified));
        }
    }

    /**
     * Sets each counter whose expected value equals a real-time signal id to that signal's value.
     * If several signals share an id, the last one wins, and unmatched counters keep their values.
     * Each counter's expected value must be non-null.
     */
    private void showRealTimeData(List<ECCRealTimeData> dataList) {
        if (realTimeDataList.size() == 0) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.no_current_data));
            return;
        }
        // Compares every counter against every signal. With 10 counters and 50 signals, that is
        // 500 comparisons.
        for (int i = 0; i < counterList.size(); i++) {
            for (int j = 0; j < realTimeDataList.size(); j++) {
                if (counterList.get(i).getExpectValue().equals(
                        realTimeDataList.get(j).getSignId())) {
                    counterList.get(i).setValue(
                            realTimeDataList.get(j).getSignValue());
                }
            }
        }
        counterAdapter = new MaintainPatrolGuideAdapter(this, counterList);
        counterAdapter.setItemClickListener(counterClickListener);
        counterListView.setAdapter(counterAdapter);
        counterListView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the counter adapter only when counterList is non-empty. Otherwise the list view
     * stays as the layout left it and counterAdapter stays null.
     */
    private void showCounters(List<Counter> counters) {
        if (counterList != null && !counterList.isEmpty()) {
            counterListView.setVisibility(View.VISIBLE);
            counterAdapter = new MaintainPatrolGuideAdapter(this, counterList);
            counterAdapter.setItemClickListener(counterClickListener);
            counterListView.setAdapter(counterAdapter);
        }
    }

    /**
     * Integer version of the level mapping: 0, 1 and 2 give critical, major and minor, and any
     * other value, including negatives, gives normal.
     */
    private String getAlarmLevelName(int level) {
        if (level == 0) {
            return getResourceString(R.string.alarm_critical);
        } else if (level == 1) {
            return getResourceString(R.string.alarm_major);
        } else if (level == 2) {
            return getResourceString(R.string.alarm_minor);
        } else {
            return getResourceString(R.string.alarm_normal);
        }
    }

    /**
     * The chosen label becomes the step's value, which is saved at once and shown as the verdict.
     * Closing every open sheet keeps the back-key handling from popping back to an older sheet.
     */
    private void showStepOptionDialog(final MaintainPatrolStep step, final List<String> options) {
        IOSDialogUtil.show(this, options, new IOSDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(final int which) {
                    String choice = options.get(which);
                    step.setValue(choice);
                    new MaintainPatrolStepDao(getApplicationContext()).saveStep(step);
                    allowedTextView.setText(step.getValue());
                    IOSDialogUtil.dismissAll();
                }
            });
    }

    /**
     * Saves only the changed counter, then reloads the lists through refreshAdapters so the new
     * value appears in the counter list.
     */
    private void showCounterOptionDialog(final List<String> options) {
            IOSDialogUtil.show(this, options, new IOSDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(final int which) {
                    String displayValue = options.get(which);
                    currentCounter.setValue(displayValue);
                    new CounterDao(getApplicationContext()).updateCounter(currentCounter);
                    refreshAdapters();
                    IOSDialogUtil.dismissAll();
                }
            });

    }
}
