/*
 * Runs the commissioning screen for a connected power device: it loads the device's parameter
 * groups into a grid and offers boot, configuration import and configuration export. Groups are
 * loaded on worker threads, either read from a UPS over the new or old protocol or taken from
 * commissioning data for other devices. Tapping a group publishes it through GlobalStore before
 * StartupListViewActivity opens. Boot, import, export and logout work is handed to
 * StartupParamActivityControl, and the public methods taking a Message turn results into dialogs,
 * toasts or further controller calls. After a confirmed boot, worker tasks linked by handler
 * messages 0 to 5 read debug, battery, operational and function-test signals, store them in the
 * site's report and then open CreateSiteFourActivity.
 */
package com.huawei.idcservice.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.CreateSitePdfDao;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.domain.Commissioning;
import com.huawei.idcservice.domain.DefaultValue;
import com.huawei.idcservice.domain.ParamItem;
import com.huawei.idcservice.domain.Parameter;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.CreateSitePdf;
import com.huawei.idcservice.domain.ecc800.ECCUserInfo;
import com.huawei.idcservice.domain.ups5000.OperatingParameter;
import com.huawei.idcservice.domain.ups5000.OperatingParametersType;
import com.huawei.idcservice.entity.UpsSystemDeBug;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.protocol.https.StringParse;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.service.ListenNetStateService;
import com.huawei.idcservice.service.UploadBootInfofileToYunService;
import com.huawei.idcservice.ui.activity.check.CreateSiteFourActivity;
import com.huawei.idcservice.ui.activityControl.StartupParamActivityControl;
import com.huawei.idcservice.ui.adapter.StartupGridAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.ui.dialog.MyDefineProgressUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.ViewUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupParamActivity extends BaseActivity {
    /**
     * Message code the handler treats as a finished new-protocol export; this and the two codes
     * below must stay distinct from 0 to 5, which drive the data-collection chain.
     */
    public static final int EXPORTSUCCESS = 10;

    /**
     * Message code for a failed export; the handler closes the file loading dialog and shows the
     * export failure toast.
     */
    public static final int EXPORTFAIL = 11;

    /**
     * Message code for the end of a new-protocol import upload; its data Bundle carries the
     * boolean "isSuccess" that picks the toast.
     */
    public static final int UPLOAD_FILE = 6;

    /**
     * Created in initViews; boot, import, export, logout and grid loading all go through it, so it
     * must exist before any click or worker callback arrives.
     */
    StartupParamActivityControl activityControl;

    /**
     * Site record from the "site" extra. saveSiteReport may replace it with the stored copy, and
     * case 5 forwards it to CreateSiteFourActivity. The data chain starts only while it is
     * non-null.
     */
    private CreateSiteInfo siteInfo;

    /**
     * Both DAOs are created at the end of initEvents and used only from saveSiteReport's worker
     * thread.
     */
    private CreateSiteDao siteDao;

    private CreateSitePdfDao sitePdfDao;

    /**
     * Row data rebuilt by getData, each row a map with an "image" resource id and a "text" group
     * name; it is the list handed to StartupGridAdapter, not an adapter itself.
     */
    private List<Map<String, Object>> adapter;

    private LinearLayout startupLayout;

    private RelativeLayout importLayout;

    private RelativeLayout exportLayout;

    private GridView gridView;

    private ImageView backButton;

    private StartupGridAdapter gridAdapter;

    // 顺序对应paramItems
    private int[] iconIds = {R.drawable.icon_common, R.drawable.icon_communicate, R.drawable.icon_basic_parameters,
        R.drawable.icon_advanced_parameters, R.drawable.icon_input_parameters, R.drawable.icon_output_parameters,
        R.drawable.icon_bypass_parameters, R.drawable.icon_battery_parameters, R.drawable.icon_dry_contact,
        R.drawable.icon_smart_power, R.drawable.icon_quick_setup, R.drawable.icon_more};

    /**
     * Set from the "mDeviceType" extra in initEvents and only read back through getDeviceType;
     * Intent.getStringExtra yields null when the extra is absent, which replaces the empty
     * default.
     */
    private String deviceType = "";

    /**
     * Groups shown in the grid. loadParamItems fills it on a worker thread, while getData and the
     * click listener read it by position on the main thread.
     */
    private List<ParamItem> paramItems = new ArrayList<>();

    /**
     * Only the new-UPS branch of loadParamItems fills this; on every other path it stays empty.
     */
    private List<OperatingParametersType> operatingParamTypes = new ArrayList<>();

    /**
     * From the "userName" extra; clearExportInfo passes it to the controller.
     */
    private String userName;

    /**
     * The four raw result strings below are each written by one worker step of the data chain and
     * read by saveSiteReport. Each step posts the message that starts the next, so all four are
     * written, in order debug, battery, operational, function test, before the save reads them.
     */
    private String debugData;

    private String batteryData;

    private String operationalData;

    private String deviceFunctionTest;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it binds to the main looper and every case runs on the UI thread even when a worker sends
     * the message. Cases 0 to 5 form one chain: the debug step sends 0, battery sends 1,
     * operational sends 2, function test sends 3, saving sends 4, and 4 schedules 5.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The new-UPS flag picks the protocol for each step. It is read again at every
                    // step, so a change of state part-way through switches protocols for the
                    // remaining steps.
                    if (DeviceConnectStore.isNewUps()) {
                        loadBatteryDataUps();
                    } else {
                        getBatteryDeBugData();
                    }
                    break;

                case 1:
                    if (DeviceConnectStore.isNewUps()) {
                        loadOperationalDataUps();
                    } else {
                        loadOperationalDataNetcol();
                    }
                    break;

                case 2:
                    if (DeviceConnectStore.isNewUps()) {
                        loadDeviceFunctionUps();
                    } else {
                        loadDeviceFunctionNetcol();
                    }
                    break;

                case 3:
                    // 数据加载完成，存入数据库
                    saveSiteReport();
                    // Runs only after all four reads have posted their results, since message 3
                    // comes from the last of them.
                    break;

                case 4:
                    // 存入数据库完成，延时后跳转
                    MyDefineProgressUtil.dismissProgress();
                    // The timer has a single 500 ms interval and an empty onTick; only onFinish
                    // matters, posting 5 so the next screen opens half a second after the progress
                    // dialog closes.
                    new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            handler.sendEmptyMessage(5);
                        }
                    }.start();
                    break;

                case 5:
                    // 跳转至CreateSiteFourActivity
                    Intent it = new Intent(StartupParamActivity.this, CreateSiteFourActivity.class);
                    // By this point saveSiteReport may have swapped siteInfo for the stored copy,
                    // whose open flag it set.
                    it.putExtra("site", siteInfo);
                    startActivity(it);
                    // Finishing removes this screen, so leaving CreateSiteFourActivity does not
                    // come back to the parameter grid.
                    finish();
                    break;
                case EXPORTFAIL:
                    // Cases 10, 11 and 6 assume fileLoadingDialog was already created by
                    // showPasswordDialog. Without that it is null here.
                    fileLoadingDialog.dismiss();
                    ToastUtil.showShortToastCentered(getResourceString(R.string.file_export_fail));
                    break;
                case EXPORTSUCCESS:
                    fileLoadingDialog.dismiss();
                    ToastUtil.showShortToastCentered(getResourceString(R.string.file_export_new_ups_success));
                    break;
                case UPLOAD_FILE:
                    fileLoadingDialog.dismiss();
                    // Message.getData creates an empty Bundle when none was set; an empty Bundle
                    // reads isSuccess as false, which shows the failure toast.
                    Bundle data = msg.getData();
                    if (data != null) {
                        boolean isSuccess = data.getBoolean("isSuccess");
                        if (isSuccess) {
                            ToastUtil.showShortToastCentered(getResourceString(R.string.file_import_success));
                        } else {
                            ToastUtil.showShortToastCentered(getResourceString(R.string.file_import_fail));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private LoadingDialog fileLoadingDialog;

    /**
     * Old-protocol operational step, reached from handler case 1. Each signal is sent as a
     * DevId_n/SigId_n pair numbered from 0, here 21 pairs on device 1, indices 0 to 20, matching
     * SigNum. The raw reply is kept in operationalData and message 2 starts the function-test
     * step.
     */
    private void loadOperationalDataNetcol() {
        // Each call makes its own single-thread executor, so the blocking request runs off the
        // main thread.
        Executors.newSingleThreadExecutor().submit(() -> {
            prepareRequest();
            Map<String, String> params = new HashMap<>();

            params.put("SigNum", "21");
            params.put("DevId_0", "1");
            params.put("SigId_0", "1201");
            params.put("DevId_1", "1");
            params.put("SigId_1", "1202");
            params.put("DevId_2", "1");
            params.put("SigId_2", "1203");
            params.put("DevId_3", "1");
            params.put("SigId_3", "1210");
            params.put("DevId_4", "1");
            params.put("SigId_4", "1222");
            params.put("DevId_5", "1");
            params.put("SigId_5", "1223");
            params.put("DevId_6", "1");
            params.put("SigId_6", "1224");
            params.put("DevId_7", "1");
            params.put("SigId_7", "1231");
            params.put("DevId_8", "1");
            params.put("SigId_8", "1235");
            params.put("DevId_9", "1");
            params.put("SigId_9", "1236");
            params.put("DevId_10", "1");
            params.put("SigId_10", "1237");
            params.put("DevId_11", "1");
            params.put("SigId_11", "1244");
            params.put("DevId_12", "1");
            params.put("SigId_12", "1211");
            params.put("DevId_13", "1");
            params.put("SigId_13", "1212");
            params.put("DevId_14", "1");
            params.put("SigId_14", "1213");
            params.put("DevId_15", "1");
            params.put("SigId_15", "1254");
            params.put("DevId_16", "1");
            params.put("SigId_16", "1255");
            params.put("DevId_17", "1");
            params.put("SigId_17", "1256");
            params.put("DevId_18", "1");
            params.put("SigId_18", "1241");
            params.put("DevId_19", "1");
            params.put("SigId_19", "1242");
            params.put("DevId_20", "1");
            params.put("SigId_20", "1243");

            // Inside the lambda this is the activity, passed to NetUtil.postRequest; the reply is
            // stored unparsed and only parsed later in saveSiteReport.
            operationalData = NetUtil.postRequest(this, "goform/AppSigValueQuery", params);

            // 发送新消息
            handler.sendEmptyMessage(2);
        });
    }

    /**
     * New-protocol form of the operational step. Signals go as "sigInfoN" = "device-signal"
     * entries numbered from 1 and are read through UPSDataRequest2.getMultiSigValue. Message 2
     * follows as on the old path.
     */
    private void loadOperationalDataUps() {
        Executors.newSingleThreadExecutor().submit(() -> {
            UPSDataRequest2 request = new UPSDataRequest2();
            Map<String, String> params = new HashMap<>();

            params.put("sigNum", "21");
            params.put("sigInfo1", "1-4609");
            params.put("sigInfo2", "1-4610");
            params.put("sigInfo3", "1-4611");
            params.put("sigInfo4", "1-4624");
            params.put("sigInfo5", "1-4642");
            params.put("sigInfo6", "1-4643");
            params.put("sigInfo7", "1-4644");
            params.put("sigInfo8", "1-4657");
            params.put("sigInfo9", "1-4661");
            params.put("sigInfo10", "1-4662");
            params.put("sigInfo11", "1-4663");
            params.put("sigInfo12", "1-4676");
            params.put("sigInfo13", "1-4625");
            params.put("sigInfo14", "1-4626");
            params.put("sigInfo15", "1-4627");
            params.put("sigInfo16", "1-4692");
            params.put("sigInfo17", "1-4693");
            params.put("sigInfo18", "1-4694");
            params.put("sigInfo19", "1-4673");
            params.put("sigInfo20", "1-4674");
            params.put("sigInfo21", "1-4675");
            params.put("sigInfo22", "1-4106");
            params.put("sigInfo23", "1-4107");

            // Pads the remaining keys with empty strings: 23 real entries plus sigInfo24 through
            // sigInfo50 make 50 keys, the same total each new-protocol step here sends.
            for (int i = 24; i < 51; i++) {
                params.put("sigInfo" + i, "");
            }

            // getMultiSigValue blocks this worker until the reply arrives, so message 2 is only
            // sent once operationalData holds the result.
            operationalData = request.getMultiSigValue(params);
            // 发送新消息
            handler.sendEmptyMessage(2);
        });
    }

    /**
     * First step of the new-protocol chain, started from the callback set up in startUpNewUps. It
     * reads the debug signals into debugData and posts 0, which moves on to the battery step. All
     * fifty keys from sigInfo1 to sigInfo50 carry a signal, so no padding loop is needed.
     */
    private void loadDebugDataUps() {
        Executors.newSingleThreadExecutor().submit(() -> {
            UPSDataRequest2 request = new UPSDataRequest2();
            Map<String, String> params = new HashMap<>();

            params.put("sigNum", "47");
            params.put("sigInfo1", "1-8196");
            params.put("sigInfo2", "1-8481");
            params.put("sigInfo3", "1-8201");
            params.put("sigInfo4", "1-8208");
            params.put("sigInfo5", "1-8211");
            params.put("sigInfo6", "1-8214");
            params.put("sigInfo7", "110-8970");
            params.put("sigInfo8", "110-8972");
            params.put("sigInfo9", "1-8198");
            params.put("sigInfo10", "1-8199");
            params.put("sigInfo11", "1-8209");
            params.put("sigInfo12", "1-8210");
            params.put("sigInfo13", "1-8533");
            params.put("sigInfo14", "1-8744");
            params.put("sigInfo15", "1-8258");
            params.put("sigInfo16", "1-8259");
            params.put("sigInfo17", "1-8295");
            params.put("sigInfo18", "1-8296");
            params.put("sigInfo19", "1-8304");
            params.put("sigInfo20", "1-8305");
            params.put("sigInfo21", "1-8231");
            params.put("sigInfo22", "1-8232");
            params.put("sigInfo23", "1-8342");
            params.put("sigInfo24", "1-8242");
            params.put("sigInfo25", "1-8233");
            params.put("sigInfo26", "1-8240");
            params.put("sigInfo27", "1-8243");
            params.put("sigInfo28", "1-8307");
            params.put("sigInfo29", "1-8297");
            params.put("sigInfo30", "1-8249");
            params.put("sigInfo31", "1-8256");
            params.put("sigInfo32", "1-8244");
            params.put("sigInfo33", "1-8245");
            params.put("sigInfo34", "1-8246");
            params.put("sigInfo35", "1-8293");
            params.put("sigInfo36", "1-8279");
            params.put("sigInfo37", "1-8280");
            params.put("sigInfo38", "1-8281");
            params.put("sigInfo39", "1-8288");
            params.put("sigInfo40", "1-8289");
            params.put("sigInfo41", "1-8290");
            params.put("sigInfo42", "1-8291");
            params.put("sigInfo43", "1-8292");
            params.put("sigInfo44", "1-8278");
            params.put("sigInfo45", "1-8529");
            params.put("sigInfo46", "1-8530");
            params.put("sigInfo47", "1-8532");
            params.put("sigInfo48", "1-4695");
            params.put("sigInfo49", "1-4696");
            params.put("sigInfo50", "1-4697");

            // The raw reply is parsed later by StringParse.parseDebugItems in saveSiteReport.
            debugData = request.getMultiSigValue(params);
            // 发送新消息
            handler.sendEmptyMessage(0);
        });
    }

    /**
     * New-protocol battery step, reached from handler case 0. Every signal is on device 110, and
     * message 1 starts the operational step.
     */
    private void loadBatteryDataUps() {
        Executors.newSingleThreadExecutor().submit(() -> {
            UPSDataRequest2 request = new UPSDataRequest2();
            Map<String, String> params = new HashMap<>();

            params.put("sigNum", "16");
            params.put("sigInfo1", "110-8971");
            params.put("sigInfo2", "110-8972");
            params.put("sigInfo3", "110-8970");
            params.put("sigInfo4", "110-8194");
            params.put("sigInfo5", "110-8478");
            params.put("sigInfo6", "110-8451");
            params.put("sigInfo7", "110-8196");
            params.put("sigInfo8", "110-8455");
            params.put("sigInfo9", "110-8452");
            params.put("sigInfo10", "110-8462");
            params.put("sigInfo11", "110-8463");
            params.put("sigInfo12", "110-8466");
            params.put("sigInfo13", "110-8465");
            params.put("sigInfo14", "110-8459");
            params.put("sigInfo15", "110-8468");
            params.put("sigInfo16", "110-8467");

            // 16 real entries plus 34 empty ones, sigInfo17 through sigInfo50, give the usual 50
            // keys.
            for (int i = 17; i < 51; i++) {
                params.put("sigInfo" + i, "");
            }

            batteryData = request.getMultiSigValue(params);
            // 发送新消息
            handler.sendEmptyMessage(1);
        });
    }

    /**
     * New-protocol function-test step, reached from handler case 2. Its reply is later stored
     * through arrayToStringDevice, which turns each value into yes or no text. Message 3 starts
     * saveSiteReport.
     */
    private void loadDeviceFunctionUps() {
        Executors.newSingleThreadExecutor().submit(() -> {
            UPSDataRequest2 request = new UPSDataRequest2();
            Map<String, String> params = new HashMap<>();

            params.put("sigNum", "6");
            params.put("sigInfo1", "1-9057");
            params.put("sigInfo2", "1-9058");
            params.put("sigInfo3", "1-9059");
            params.put("sigInfo4", "1-9060");
            params.put("sigInfo5", "1-9061");
            params.put("sigInfo6", "1-9062");

            // 6 real entries plus 44 empty ones, sigInfo7 through sigInfo50, give 50 keys.
            for (int i = 7; i < 51; i++) {
                params.put("sigInfo" + i, "");
            }

            deviceFunctionTest = request.getMultiSigValue(params);
            // 发送新消息
            handler.sendEmptyMessage(3);
        });
    }

    /**
     * Old-protocol function-test step: six device-1 pairs, indices 0 to 5 matching SigNum, then
     * message 3 starts the save.
     */
    private void loadDeviceFunctionNetcol() {
        Executors.newSingleThreadExecutor().submit(() -> {
            prepareRequest();
            Map<String, String> params = new HashMap<>();

            params.put("SigNum", "6");
            params.put("DevId_0", "1");
            params.put("SigId_0", "2361");
            params.put("DevId_1", "1");
            params.put("SigId_1", "2362");
            params.put("DevId_2", "1");
            params.put("SigId_2", "2363");
            params.put("DevId_3", "1");
            params.put("SigId_3", "2364");
            params.put("DevId_4", "1");
            params.put("SigId_4", "2365");
            params.put("DevId_5", "1");
            params.put("SigId_5", "2366");

            deviceFunctionTest = NetUtil.postRequest(this, "goform/AppSigValueQuery", params);

            // 发送新消息
            handler.sendEmptyMessage(3);
        });
    }

    /**
     * Picks the source of the grid groups from the device type name. A name containing UPS in any
     * letter case reads the groups from the device; any other name, null included, asks the
     * controller for commissioning data. Both branches run on a fresh worker thread and end with
     * notifyParamsLoaded, except that the non-UPS branch skips it when no commissioning data is
     * found.
     */
    private void loadParamItems() {
        String sn = GlobalStore.getDeviceTypeName();
        // Example: "ups5000" upper-cases to "UPS5000" and takes the UPS branch; null or empty goes
        // to the else branch, where getCommissioning receives that same value.
        if ((sn != null) && !sn.isEmpty() && sn.toUpperCase().contains("UPS")) {
            // 加载信息
            Runnable runnable = () -> {
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true,
                    activityControl.getLoadingHelper().createCancelListener());
                if (DeviceConnectStore.isNewUps()) {
                    UPSDataRequest2 request = new UPSDataRequest2();
                    // An empty reply skips the whole new-UPS load, leaving paramItems and
                    // operatingParamTypes as they were.
                    String operationParamCsrf = request.getCsrfInfo();
                    if (!TextUtils.isEmpty(operationParamCsrf)) {
                        operatingParamTypes = StringParse.parseOperatingParameterTypes(operationParamCsrf);
                        // Types are fetched one by one in parsed order; a type whose reply is
                        // empty adds no group, so paramItems can end up shorter than
                        // operatingParamTypes.
                        for (int i = 0; i < operatingParamTypes.size(); i++) {
                            String uups = request.getMonitorInfoByParam(operatingParamTypes.get(i).getType());
                            if (!TextUtils.isEmpty(uups)) {
                                // OperatingParameter builds the group name and its signal list
                                // from the raw reply.
                                OperatingParameter operatingParameter = new OperatingParameter(uups);
                                ParamItem item = new ParamItem();
                                item.setItemName(operatingParameter.getGroupName());
                                item.setParameters(operatingParameter.getSignalsList());
                                paramItems.add(item);
                            }
                        }
                    }
                } else {
                    // This replaces the whole list, while the new-UPS branch appends to the
                    // existing one.
                    paramItems = new UPSDataRequest(getApplicationContext()).getConfigParams();
                }
                activityControl.notifyParamsLoaded();
            };
            Executors.newSingleThreadExecutor().submit(runnable);
        } else {
            Runnable runnable = () -> {
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true,
                    activityControl.getLoadingHelper().createCancelListener());
                Commissioning commissioning = activityControl.getCommissioning(sn);
                if (commissioning != null) {
                    // The commissioning data's list becomes paramItems as is.
                    paramItems = commissioning.getParamItem();
                    activityControl.notifyParamsLoaded();
                }
            };
            Executors.newSingleThreadExecutor().submit(runnable);
        }
    }

    /**
     * 准备请求
     */
    private void prepareRequest() {
        // 设置服务地址
        String serverAddress = DeviceConnectStore.getUpsAddress();
        String baseUrl = "https://" + serverAddress;
        // Each old-protocol step calls this first, so the global https target is 0 before
        // NetUtil.postRequest runs.
        GlobalStore.setHttpsTarget(0);
    }

    /**
     * Titles the shared header; the head_include view must be part of the layout.
     */
    private void initTitle() {
        LinearLayout headLayout = (LinearLayout) findViewById(R.id.head_include);
        TextView titleView = (TextView) headLayout.findViewById(R.id.title_view);
        titleView.setText(getResourceString(R.string.start_debuging));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.startup_debug_config;

    }

    @Override
    protected int getScreenViewId() {
        return R.id.startuo_debug_activity_layout;
    }

    /**
     * initEvents and loadScreenData use the views found here, so this must run before them.
     */
    @Override
    protected void initViews() {
        // The controller comes first because loadParamItems, started from initEvents, uses it
        // right away.
        activityControl = new StartupParamActivityControl(this);
        gridView = (GridView) findViewById(R.id.gview);
        startupLayout = (LinearLayout) findViewById(R.id.startup_layout);
        importLayout = (RelativeLayout) findViewById(R.id.import_layout);
        exportLayout = (RelativeLayout) findViewById(R.id.export_layout);
        backButton = (ImageView) findViewById(R.id.head_include).findViewById(R.id.back_bt);
        initTitle();
    }

    /**
     * Reads the intent extras, records this activity in GlobalStore, starts loading the groups and
     * wires the grid taps.
     */
    @Override
    protected void initEvents() {
        siteInfo = (CreateSiteInfo) getIntent().getSerializableExtra("site");

        if (siteInfo != null) {
            // The project id set here later forms part of the export path shown by refreshView.
            GlobalStore.setProjectId(siteInfo.getProjectId());
        }

        deviceType = getIntent().getStringExtra("mDeviceType");
        userName = getIntent().getStringExtra("userName");

        // uploadBootInfoFile takes its files directory from the stored current activity, so this
        // must be set before any boot or import result arrives.
        GlobalStore.setCurrentActivity(this);

        loadParamItems();
        // The intent carries no extras: everything the next screen gets about the tapped group
        // goes through GlobalStore.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            GlobalStore.handleParamItem(paramItems.get(position));
            List<Parameter> parameters = paramItems.get(position).getParameters();
            DefaultValue defaultValue = new DefaultValue();
            // The key is the tapped position as text, so position 2 gives "2". The value is set
            // only when operatingParamTypes reaches that position, which means only on the new-UPS
            // path.
            if ((operatingParamTypes != null) && (operatingParamTypes.size() > position)) {
                defaultValue.setValue(operatingParamTypes.get(position).getType());
            }
            defaultValue.setKey(position + "");
            GlobalStore.setDefaultValue(defaultValue);
            GlobalStore.handleParamList(parameters);
            GlobalStore.setTaskId(paramItems.get(position).getItemName());
            // The shared group list is fetched, extended and stored back, so each tap adds one
            // more entry to it.
            LinkedList<List<Parameter>> groups = GlobalStore.getParameterGroups();
            groups.add(parameters);
            GlobalStore.setParameterGroups(groups);
            Intent intent = new Intent(this, StartupListViewActivity.class);
            startActivity(intent);
        });

        // Needed only once the boot data chain reaches saveSiteReport, which starts well after
        // this point.
        siteDao = new CreateSiteDao(this);
        sitePdfDao = new CreateSitePdfDao(this);
    }

    @Override
    protected void loadScreenData() {
        // This activity is the click listener for all four views; onClick tells them apart by id.
        backButton.setOnClickListener(this);
        startupLayout.setOnClickListener(this);
        importLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
    }

    /**
     * Builds one row per group, pairing position i with iconIds[i]; with 3 groups, rows 0 to 2 get
     * the first three icons. Because the index is shared, the list can hold at most twelve groups,
     * the number of icons. The rows are also kept in the adapter field, which initMyGuideView
     * hands to the grid adapter.
     */
    public List<Map<String, Object>> getData() {
        adapter = new ArrayList<>();
        for (int i = 0; i < paramItems.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", iconIds[i]);
            map.put("text", paramItems.get(i).getItemName());
            adapter.add(map);
        }
        return adapter;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.startup_layout:
                // The button is unclickable while the confirm dialog is built and is made
                // clickable again by showStartupConfirm right after the dialog is shown.
                startupLayout.setFocusable(false);
                startupLayout.setClickable(false);

                // Boot info is reset on every press, before the user answers, so a cancelled
                // prompt still leaves it reset.
                BootInfo.getInstance().initData();

                showStartupConfirm();
                break;
            case R.id.import_layout:
                // 导入按钮
                showImportConfirm();
                break;
            case R.id.export_layout:
                // 导出按钮
                showExportConfirm();
                break;
            case R.id.back_bt:
                // Back returns early, so super.onClick is skipped for that button only.
                resetState();
                finish();
                return;
            default:
                break;
        }
        super.onClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs the same cleanup as the on-screen back button, and the event
        // still goes on to super.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            resetState();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the device session. It clears the device id, stops the service whose intent GlobalStore
     * holds, and logs out by device type. A type name containing UPS uses the controller's UPS
     * logout. A name containing the FusionModule string, compared in upper case, logs out over
     * ECCDataRequest with the stored user, and only when that user info exists. Other names, or
     * null, get no logout.
     */
    private void resetState() {
        GlobalStore.setDeviceId("");
        if (GlobalStore.getIntent() != null) {
            stopService(GlobalStore.getIntent());
        }

        if ((GlobalStore.getDeviceTypeName() != null) && GlobalStore.getDeviceTypeName().toUpperCase().contains("UPS")) {
            activityControl.logoutUps();
        } else if ((GlobalStore.getDeviceTypeName() != null)
            && GlobalStore.getDeviceTypeName().toUpperCase().contains("FusionModule".toUpperCase())) {
            ECCDataRequest request = new ECCDataRequest(StartupParamActivity.this);
            ECCUserInfo info = MyApplication.getEccUserInfo();
            if (info != null) {
                request.logout(info.pullusN());
            }
        }
    }

    /**
     * Asks whether to boot. On yes it records the auto boot type and starts the boot for the
     * device kind, checking isNetColDevice first, then isUpsDevice; when neither holds, only the
     * dialog closes.
     */
    private void showStartupConfirm() {
        Dialog dialog = new ConfirmDialog(this, getResourceString(R.string.is_boot), true,
            getResourceString(R.string.no), getResourceString(R.string.yes)) {
            @Override
            public void okClick() {
                BootInfo.getInstance().setBootType(getResourceString(R.string.auto_boot));
                if (GlobalStore.isNetColDevice()) {
                    // The ready flag is cleared before ListenNetStateService starts, so later
                    // confirmations do not start it again until the flag is set back to true
                    // elsewhere.
                    if (GlobalStore.isReady()) {
                        GlobalStore.setReady(false);
                        startService(new Intent(StartupParamActivity.this, ListenNetStateService.class));
                    }
                    activityControl.startNetcolBoot();
                } else if (GlobalStore.isUpsDevice()) {
                    // A new-protocol UPS uses the newer UPS boot interface, and otherwise the
                    // older one is used.
                    if (DeviceConnectStore.isNewUps()) {
                        // 启动接口
                        activityControl.bootNewUps();
                    } else {
                        activityControl.bootUps();
                    }
                }
                super.okClick();
            }

            @Override
            public void cancelClick() {
                super.cancelClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // dialog.show does not block, so these lines run as soon as the dialog appears, not when
        // it is answered.
        startupLayout.setFocusable(true);
        startupLayout.setClickable(true);
    }

    /**
     * On yes, starts the export for the device kind; a device that is neither kind gets no export.
     */
    private void showExportConfirm() {
        Dialog dialog = new ConfirmDialog(this, getResourceString(R.string.is_export_file), true) {
            @Override
            public void okClick() {
                if (GlobalStore.isNetColDevice()) {
                    activityControl.exportNetcolFile();
                } else if (GlobalStore.isUpsDevice()) {
                    if (DeviceConnectStore.isNewUps()) {
                        // New-protocol UPS export needs a password first, so the export starts from
                        // the password dialog instead.
                        showPasswordDialog(true, getResourceString(R.string.start_export), "");
                    } else {
                        activityControl.exportUpsFile();
                    }
                }
                super.okClick();
            }

            @Override
            public void cancelClick() {
                super.cancelClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Password prompt shared by new-UPS export and import. isExport picks the action, and path is
     * used only for import. On confirm the file loading dialog is shown, the export or upload
     * starts with the typed password, and the prompt closes; handler cases 6, 10 and 11 are where
     * the loading dialog gets dismissed.
     */
    private void showPasswordDialog(boolean isExport, String title, String path) {
        // 弹出密码框
        final MyPsWDialog myPsWDialog = new MyPsWDialog(this, title);
        myPsWDialog.setOnCenterItemClickListener((v, password) -> {
            // Created once and reused for later prompts; the isShowing check keeps a second
            // confirm from showing it twice.
            if (fileLoadingDialog == null) {
                fileLoadingDialog = new LoadingDialog(this, true);
                fileLoadingDialog.setMessage(getResources().getString(R.string.loading_msg));
                fileLoadingDialog.setShowProgress(true);
            }

            if (!fileLoadingDialog.isShowing()) {
                fileLoadingDialog.show();
            }

            if (isExport) {
                activityControl.exportNewUpsFile(password);
            } else {
                UPSDataRequest2 ups2 = new UPSDataRequest2();
                // The upload receives this activity's handler, whose UPLOAD_FILE case reads an
                // isSuccess flag.
                ups2.downloadFile(handler, path, password);
            }
            myPsWDialog.dismiss();
        });
        // Full-screen mode is off while the prompt is up and is restored by the dismiss listener,
        // which also fires when the confirm path dismisses the prompt.
        myPsWDialog.setOnDismissListener(dialog -> ViewUtil.setFullScreen(true, this));
        myPsWDialog.show();
        ViewUtil.setFullScreen(false, this);
    }

    /**
     * On yes, switches GlobalStore into config-file mode and opens FileManageActivity with request
     * code 1, the code onActivityResult checks.
     */
    private void showImportConfirm() {
        Dialog dialog = new ConfirmDialog(this, getResourceString(R.string.is_import_file), true) {
            @Override
            public void okClick() {
                GlobalStore.setConfigFileMode(true);
                Intent it = new Intent(StartupParamActivity.this, FileManageActivity.class);
                startActivityForResult(it, 1);
                super.okClick();
            }

            @Override
            public void cancelClick() {
                super.cancelClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Checks the chosen file before import. Only request code 1 with data is handled. An empty
     * path or a failed CheckFileUtils.validateFile shows the generic upload failure. The size
     * comes from the validated file, while the NUL and suffix checks run on the path string as
     * returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1) && (data != null)) {
            String filePath = data.getStringExtra("FileManageInfo");
            if (StringUtils.isEmpty(filePath)) {
                new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.file_upload_failed), false)
                    .show();
            } else {
                File file;
                try {
                    file = CheckFileUtils.validateFile(filePath);
                } catch (FileNotFoundException e) {
                    new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.file_upload_failed), false)
                        .show();
                    return;
                }
                long fileSize = file.length();
                if (GlobalStore.isNetColDevice()) {
                    // Rejected when the path has a NUL character, does not end with ".tar.gz", or
                    // the size is not below 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly
                    // that size is refused.
                    if (filePath.contains("\0") || !(filePath.endsWith(".tar.gz")) || !(fileSize < (10 * 1024 * 1024))) {
                        new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.file_upload_failed_netcol),
                            false).show();
                    } else {
                        activityControl.importNetcolFile(filePath);
                    }
                } else if (GlobalStore.isUpsDevice()) {
                    // 文件路径是否带有空字符,文件后缀是否是zip或者tgz，文件大小限制15M
                    if (filePath.contains("\0") || !(filePath.endsWith("tgz") || filePath.endsWith("zip"))
                        || !(fileSize < (15 * 1024 * 1024))) {
                        new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.file_upload_failed_ups),
                            false).show();
                    } else {
                        if (DeviceConnectStore.isNewUps()) {
                            File fileNot = new File(filePath);
                            // Existence is checked again here; a missing file gets an alert
                            // instead of the password prompt.
                            if (fileNot.exists()) {
                                showPasswordDialog(false, getResourceString(R.string.start_import), filePath);
                            } else {
                                ToastUtil.showAlertDialog(getResourceString(R.string.local_file_non_existent));
                            }
                        } else {
                            Log.i("filepath", "--------------" + filePath);
                            // The old protocol needs no password, so the controller imports
                            // straight away.
                            activityControl.importUpsFile(filePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Final boot confirmation, opened from passwordsuccess. The prompt text follows isUpsDevice,
     * and the confirm call follows isNetColDevice first, then isUpsDevice.
     */
    private void showBootConfirm() {
        Dialog dialog;
        String tip = GlobalStore.isUpsDevice() ? getResourceString(R.string.confirm_boot)
            : getResourceString(R.string.confirm_netcol_boot);
        dialog = new ConfirmDialog(this, tip, true, getResourceString(R.string.no), getResourceString(R.string.yes)) {
            @Override
            public void okClick() {
                if (GlobalStore.isNetColDevice()) {
                    activityControl.confirmNetcolBoot();
                } else if (GlobalStore.isUpsDevice()) {
                    activityControl.confirmUpsBoot();
                }
                super.okClick();
            }

            @Override
            public void cancelClick() {
                super.cancelClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Starts UploadBootInfofileToYunService when the local boot directory holds any entry. The
     * directory is the current activity's files directory plus "boot", falling back to
     * GlobalConstant.DEFAULT_BOOT_PATH when that directory is null or its canonical path fails. A
     * failed validation or a missing path returns without any message.
     */
    private void uploadBootInfoFile() {
        String bootPath;
        File filesDir = GlobalStore.getCurrentActivity().getFilesDir();
        if (filesDir == null) {
            bootPath = GlobalConstant.DEFAULT_BOOT_PATH;
        } else {
            try {
                bootPath = filesDir.getCanonicalPath() + File.separator + "boot";
            } catch (IOException e) {
                bootPath = GlobalConstant.DEFAULT_BOOT_PATH;
            }
        }
        File bootFile = null;
        try {
            bootFile = CheckFileUtils.validateFile(bootPath);
        } catch (Exception e1) {
            return;
        }
        if (!bootFile.exists()) {
            return;
        }
        // File.list returns null for a path that is not a directory, so a plain file never starts
        // the upload; an empty directory gives length 0 and skips it too.
        if ((bootFile.list() != null) && bootFile.list().length > 0) {
            // 如果本地的Boot不为空开始上传
            Intent intent = new Intent(StartupParamActivity.this, UploadBootInfofileToYunService.class);
            startService(intent);
        }
    }

    /**
     * First step of the old-protocol chain, started from the callback set up in startUpUps. It
     * posts the debug-signal query, keeps the raw reply in debugData, and message 0 moves on to
     * the battery step.
     */
    private void getSysDeBugData() {
        Executors.newSingleThreadExecutor().submit(() -> {
            prepareRequest();
            Map<String, String> params = new HashMap<>();

            params.put("SigNum", "47");
            params.put("DevId_0", "1");
            params.put("SigId_0", "2004");
            params.put("DevId_1", "1");
            params.put("SigId_1", "2121");
            params.put("DevId_2", "1");
            params.put("SigId_2", "2009");
            params.put("DevId_3", "1");
            params.put("SigId_3", "2010");
            params.put("DevId_4", "1");
            params.put("SigId_4", "2013");
            params.put("DevId_5", "1");
            params.put("SigId_5", "2016");
            params.put("DevId_6", "110");
            params.put("SigId_6", "2313");
            params.put("DevId_7", "110");
            params.put("SigId_7", "2315");
            params.put("DevId_8", "1");
            params.put("SigId_8", "2006");
            params.put("DevId_9", "1");
            params.put("SigId_9", "2007");
            params.put("DevId_10", "1");
            params.put("SigId_10", "2011");
            params.put("DevId_11", "1");
            params.put("SigId_11", "2012");
            params.put("DevId_12", "1");
            params.put("SigId_12", "2155");
            params.put("DevId_13", "1");
            params.put("SigId_13", "2228");
            params.put("DevId_14", "1");
            params.put("SigId_14", "2042");
            params.put("DevId_15", "1");
            params.put("SigId_15", "2043");
            params.put("DevId_16", "1");
            params.put("SigId_16", "2067");
            params.put("DevId_17", "1");
            params.put("SigId_17", "2068");
            params.put("DevId_18", "1");
            params.put("SigId_18", "2070");
            params.put("DevId_19", "1");
            params.put("SigId_19", "2071");
            params.put("DevId_20", "1");
            params.put("SigId_20", "2027");
            params.put("DevId_21", "1");
            params.put("SigId_21", "2028");
            params.put("DevId_22", "1");
            params.put("SigId_22", "2096");
            params.put("DevId_23", "1");
            params.put("SigId_23", "2032");
            params.put("DevId_24", "1");
            params.put("SigId_24", "2029");
            params.put("DevId_25", "1");
            params.put("SigId_25", "2030");
            params.put("DevId_26", "1");
            params.put("SigId_26", "2033");
            params.put("DevId_27", "1");
            params.put("SigId_27", "2073");
            params.put("DevId_28", "1");
            params.put("SigId_28", "2069");
            params.put("DevId_29", "1");
            params.put("SigId_29", "2039");
            params.put("DevId_30", "1");
            params.put("SigId_30", "2040");
            params.put("DevId_31", "1");
            params.put("SigId_31", "2034");
            params.put("DevId_32", "1");
            params.put("SigId_32", "2035");
            params.put("DevId_33", "1");
            params.put("SigId_33", "2036");
            params.put("DevId_34", "1");
            params.put("SigId_34", "2065");
            params.put("DevId_35", "1");
            params.put("SigId_35", "2057");
            params.put("DevId_36", "1");
            params.put("SigId_36", "2058");
            params.put("DevId_37", "1");
            params.put("SigId_37", "2059");
            params.put("DevId_38", "1");
            params.put("SigId_38", "2060");
            params.put("DevId_39", "1");
            params.put("SigId_39", "2061");
            params.put("DevId_40", "1");
            params.put("SigId_40", "2062");
            params.put("DevId_41", "1");
            params.put("SigId_41", "2063");
            params.put("DevId_42", "1");
            params.put("SigId_42", "2064");
            params.put("DevId_43", "1");
            params.put("SigId_43", "2056");
            params.put("DevId_44", "1");
            params.put("SigId_44", "2151");
            params.put("DevId_45", "1");
            params.put("SigId_45", "2152");
            params.put("DevId_46", "1");
            params.put("SigId_46", "2154");
            params.put("DevId_47", "1");
            params.put("SigId_47", "1257");
            params.put("DevId_47", "1");
            params.put("SigId_47", "1258");
            params.put("DevId_48", "1");
            params.put("SigId_48", "1259");

            debugData = NetUtil.postRequest(this, "goform/AppSigValueQuery", params);

            handler.sendEmptyMessage(0);
        });
    }

    /**
     * Saves the collected data for the site on a worker thread. The site row with the same serial
     * code gets its open flag set and replaces siteInfo. The report for that code is updated, or a
     * new one inserted. Each of the four result strings is parsed by the new or old parser, chosen
     * by isNewUps, and stored as JSON. siteInfo must be non-null, which both callbacks that start
     * the chain check.
     */
    private void saveSiteReport() {
        Executors.newSingleThreadExecutor().submit(() -> {
            // When no site row matches, siteInfo keeps the intent's copy and no site row is
            // written.
            List<CreateSiteInfo> cSiteList = siteDao.queryByPair("sncode", siteInfo.getSncode());
            if ((cSiteList != null) && (cSiteList.size() > 0)) {
                CreateSiteInfo s = cSiteList.get(0);
                s.setOpenUps(true);
                siteDao.saveOrUpdateSiteInfo(s);
                siteInfo = s;
            }

            List<CreateSitePdf> cSitePdfList = sitePdfDao.queryByField("sncode", siteInfo.getSncode());
            CreateSitePdf sitePdf;
            if ((cSitePdfList != null) && (cSitePdfList.size() > 0)) {
                // An existing report keeps any field whose data is empty this time.
                sitePdf = cSitePdfList.get(0);
            } else {
                sitePdf = new CreateSitePdf();
            }
            // A null or empty string leaves that field as loaded, or unset on a new report; a JSON
            // error is only logged, with the same effect.
            if (!TextUtils.isEmpty(debugData)) {
                if (DeviceConnectStore.isNewUps()) {
                    List<UpsSystemDeBug> lnUps = StringParse.parseDebugItems(debugData);
                    try {
                        sitePdf.setDebugData(arrayToString(lnUps));
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                } else {
                    List<UpsSystemDeBug> nUpsData = StringParse.parseSystemDebugs(debugData);
                    try {
                        sitePdf.setDebugData(arrayToString(nUpsData));
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                }
            }
            if (!TextUtils.isEmpty(operationalData)) {
                if (DeviceConnectStore.isNewUps()) {
                    List<UpsSystemDeBug> lnUps = StringParse.parseDebugItems(operationalData);
                    try {
                        sitePdf.setOperationalData(arrayToString(lnUps));
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                } else {
                    List<UpsSystemDeBug> nUpsData = StringParse.parseSystemDebugs(operationalData);
                    try {
                        sitePdf.setOperationalData(arrayToString(nUpsData));
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                }
            }
            if (!TextUtils.isEmpty(batteryData)) {
                if (DeviceConnectStore.isNewUps()) {
                    List<UpsSystemDeBug> lnUps = StringParse.parseDebugItems(batteryData);
                    try {
                        sitePdf.setBatteryData(arrayToString(lnUps));
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                } else {
                    List<UpsSystemDeBug> nUpsData = StringParse.parseSystemDebugs(batteryData);
                    try {
                        sitePdf.setBatteryData(arrayToString(nUpsData));
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                }
            }
            // Function-test values go through arrayToStringDevice, so the stored field holds
            // yes/no text rather than raw codes.
            if (!TextUtils.isEmpty(deviceFunctionTest)) {
                if (DeviceConnectStore.isNewUps()) {
                    List<UpsSystemDeBug> lnUps = StringParse.parseDebugItems(deviceFunctionTest);
                    try {
                        sitePdf.setDeviceFuctionTest(arrayToStringDevice(lnUps));
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                } else {
                    List<UpsSystemDeBug> nUpsData = StringParse.parseSystemDebugs(deviceFunctionTest);
                    try {
                        sitePdf.setDeviceFuctionTest(arrayToStringDevice(nUpsData));
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                }
            }
            // The serial code is set before saving, so a newly inserted report matches the same
            // sncode query next time.
            sitePdf.setSncode(siteInfo.getSncode());
            // The same check as above picks update or insert, so an existing report is updated
            // rather than added again.
            if ((cSitePdfList != null) && (cSitePdfList.size() > 0)) {
                sitePdfDao.saveOrUpdate(sitePdf);
            } else {
                sitePdfDao.insert(sitePdf);
            }

            // Message 4 closes the progress dialog on the main thread and leads on to navigation.
            handler.sendEmptyMessage(4);
        });
    }

    /**
     * Turns parsed signals into a JSON array of objects with "infoID" and "value", in list order.
     * For example one item with id "a" and value "5" gives [{"infoID":"a","value":"5"}], and an
     * empty list gives [].
     */
    public static String arrayToString(List<UpsSystemDeBug> items) throws JSONException {
        JSONArray jsarray = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            UpsSystemDeBug unit = items.get(i);
            JSONObject jsunit = new JSONObject();
            jsunit.put("infoID", unit.getInfoID());
            jsunit.put("value", unit.getValue());
            jsarray.put(jsunit);
        }
        return jsarray.toString();
    }

    /**
     * The raw value is replaced by yes/no text. Only a value of "3" maps to yes, and any other
     * value becomes no.
     */
    public String arrayToStringDevice(List<UpsSystemDeBug> items) throws JSONException {
        JSONArray jsarray = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            UpsSystemDeBug unit = items.get(i);
            JSONObject jsunit = new JSONObject();
            jsunit.put("infoID", unit.getInfoID());
            // A missing value maps to no.
            if ("3".equals(unit.getValue())) {
                // The yes and no texts come from string resources, so the stored report holds text
                // in the app's language at save time.
                jsunit.put("value", getResourceString(R.string.yes));
            } else {
                jsunit.put("value", getResourceString(R.string.no));
            }
            jsarray.put(jsunit);
        }
        return jsarray.toString();
    }

    /**
     * Passes the message's data Bundle to the controller's getFileName.
     */
    public void getFileName(Message message) {
        Bundle b = message.getData();
        activityControl.getFileName(b);
    }

    /**
     * Passes the message's data Bundle to the controller to begin the export.
     */
    public void startExport(Message message) {
        Bundle b = message.getData();
        activityControl.startExport(b);
    }

    /**
     * The message object must be a String or null, since it is cast; it goes to the controller
     * with the user name from the intent.
     */
    public void clearExportInfo(Message message) {
        String ip = (String) message.obj;
        activityControl.clearExportInfo(ip, userName);
    }

    /**
     * Shows the export result. An empty result means failure. Otherwise the dialog shows the
     * success text, a colon and the path GlobalConstant.EXPORT_ROOT_PATH, the project id and the
     * result name, so "x.tgz" with project "p1" gives EXPORT_ROOT_PATH/p1/x.tgz. Boot files are
     * uploaded only after a success.
     */
    public void refreshView(Message message) {
        String resultUrl = (String) message.obj;
        if (StringUtils.isEmpty(resultUrl)) {
            ToastUtil.showShortToastCentered(getResourceString(R.string.file_export_fail));
        } else {
            new ConfirmDialog(StartupParamActivity.this,
                getResourceString(R.string.file_export_success) + ":" + GlobalConstant.EXPORT_ROOT_PATH + File.separator
                    + GlobalStore.getProjectId() + File.separator + resultUrl,
                false).show();
            uploadBootInfoFile();
        }
    }

    /**
     * Passes the message's data Bundle to the controller's export status query.
     */
    public void queryExportStatus(Message message) {
        Bundle b = message.getData();
        activityControl.queryExportStatus(b);
    }

    /**
     * Passes the message's data Bundle to the controller's data status query.
     */
    public void queryDataStatus(Message message) {
        Bundle b = message.getData();
        activityControl.queryDataStatus(b);
    }

    /**
     * Runs once the groups are loaded: closes the loading indicator, rebuilds the row data and
     * sets a new StartupGridAdapter on the grid. It touches views, so it has to run on the main
     * thread.
     */
    public void initMyGuideView(Message message) {
        ProgressUtil.dismissLoading();
        getData();
        gridAdapter = new StartupGridAdapter(getApplicationContext(), adapter);
        gridView.setAdapter(gridAdapter);

        // "bSame" equal to "1" warns only for a UPS device on the old protocol. A locked NetCol
        // device gets the same warning.
        String bSame = SharedPreferencesUtil.getInstance().getString("bSame", "0");
        if (GlobalStore.isUpsDevice() && !DeviceConnectStore.isNewUps() && bSame.equals("1")) {
            new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.confirm_bsame), false).show();
        } else if (GlobalStore.isNetColDevice() && GlobalStore.isLocked()) {
            new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.confirm_bsame), false).show();
        }
    }

    /**
     * Handles an old-protocol boot result. It shows the stored "bootResultRepeat" text and uploads
     * boot files at once. Only when the server address matches does the dialog get the UPS check
     * flag and a callback. That callback checks the match again, needs siteInfo, shows progress
     * and starts getSysDeBugData, the first step of the data chain.
     */
    public void startUpUps(Message message) {
        String info = SharedPreferencesUtil.getInstance().getString("bootResultRepeat", null);
        ConfirmDialog findDialog = new ConfirmDialog(StartupParamActivity.this, info, false);
        if (GlobalStore.isServerAddressMatched()) {
            findDialog.setUpsCh(true);
            findDialog.setOnMCallBack(() -> {
                findDialog.dismiss();
                if (GlobalStore.isServerAddressMatched() && (siteInfo != null)) {
                    MyDefineProgressUtil.setInProgress(false);
                    MyDefineProgressUtil.showProgress(getResources().getString(R.string.get_ups_data), true, null);
                    getSysDeBugData();
                }
            });
        }
        findDialog.show();
        uploadBootInfoFile();
    }

    /**
     * Handles a new-protocol boot result from the Bundle's "feedback" string. "0" shows the boot
     * success text, anything else is shown as is, and an empty or missing value shows nothing. The
     * follow-up callback matches startUpUps but starts loadDebugDataUps, and no boot-file upload
     * starts here.
     */
    public void startUpNewUps(Message message) {
        MyDefineProgressUtil.dismissProgress();
        Bundle bundle = message.getData();
        String strFeedback = bundle.getString("feedback");
        if (!TextUtils.isEmpty(strFeedback)) {
            String content = "";
            if (strFeedback.equals("0")) {
                content = getResourceString(R.string.boot_sussess);
            } else {
                content = strFeedback;
            }
            ConfirmDialog info = new ConfirmDialog(StartupParamActivity.this, content, false);
            if (GlobalStore.isServerAddressMatched()) {
                info.setUpsCh(true);
                info.setOnMCallBack(() -> {
                    info.dismiss();
                    if (GlobalStore.isServerAddressMatched() && (siteInfo != null)) {
                        MyDefineProgressUtil.setInProgress(false);
                        MyDefineProgressUtil.showProgress(getResources().getString(R.string.get_ups_data), true, null);
                        loadDebugDataUps();
                    }
                });
            }
            info.show();
        }
    }

    /**
     * The message object must be a String. If it contains the configured failure text, exactly
     * that text is shown; any other text shows the success text. Boot files are uploaded in both
     * cases.
     */
    public void uploadFile(Message message) {
        String value = (String) message.obj;
        if (value.contains(getResources().getString(R.string.file_config_upLoad_fail))) {
            value = getResources().getString(R.string.file_config_upLoad_fail);
        } else {
            value = getResourceString(R.string.file_config_success);
        }
        new ConfirmDialog(StartupParamActivity.this, value, false).show();
        uploadBootInfoFile();
    }

    /**
     * Passes the device address from the message object, together with this activity's handler, to
     * the controller.
     */
    public void downloadFileNewUpsData(Message message) {
        String ip = (String) message.obj;
        activityControl.downloadFileNewUpsData(ip, handler);
    }

    @SuppressLint("SimpleDateFormat")
    public void responseStartUpBtnForNetcol8000(Message message) {
        new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.power_password_success), false).show();
    }

    /**
     * Shows the failure text carried in the message object; a null message, or a null or empty
     * text, falls back to the generic failure text.
     */
    public void responseFailStartUpBtnForNetcol8000(Message message) {
        if (message != null) {
            String result = (String) message.obj;
            if (!StringUtils.isEmpty(result)) {
                new ConfirmDialog(StartupParamActivity.this, result, false).show();
            } else {
                new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.power_password_fail), false)
                    .show();
            }
        } else {
            new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.power_password_fail), false).show();
        }

    }

    /**
     * 网管数据回退导入回退的成功后结果和失败结果都会以String的形式传递回来，直接显示即可
     *
     * @param message
     */
    public void responseImportFileForNetcol8000(Message message) {
        String result = (String) message.obj;
        // An empty result shows no dialog at all.
        if (!StringUtils.isEmpty(result)) {
            new ConfirmDialog(StartupParamActivity.this, result, false).show();
        }
    }

    /**
     * 网管数据导出信息成功后，结果会以String的形式传递回来，直接显示即可
     *
     * @param message
     */
    public void responseExportFileForNetcol8000(Message message) {
        String result = (String) message.obj;
        ConfirmDialog showDialog;
        // A result equal to the failure text counts as failure, so only other non-empty results
        // are shown as the export location after the success text.
        if (StringUtils.isEmpty(result) || result.equals(getResourceString(R.string.file_export_fail))) {
            showDialog = new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.file_export_fail),
                false);
        } else {
            showDialog = new ConfirmDialog(StartupParamActivity.this,
                getResourceString(R.string.file_export_success) + ":" + result, false);
        }
        showDialog.show();
    }

    /**
     * A good password leads to the final boot confirmation.
     */
    public void passwordsuccess(Message message) {
        showBootConfirm();
    }

    /**
     * A wrong password ends the boot attempt with a failure dialog, and any boot files on disk are
     * still uploaded.
     */
    public void passwordfailed(Message message) {
        new ConfirmDialog(StartupParamActivity.this, getResourceString(R.string.confirm_boot_failed), false).show();
        uploadBootInfoFile();
    }

    /**
     * Shows the password failure text, then uploads any boot files on disk.
     */
    public void passWordUps(Message message) {
        new ConfirmDialog(this, getResourceString(R.string.pass_failed), false).show();
        uploadBootInfoFile();
    }

    @Override
    protected void onDestroy() {
        ProgressUtil.dismissLoading();
        if (null != fileLoadingDialog) {
            fileLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Exposes the message handler so other objects can post the codes handled above.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Confirm dialog whose yes button calls the controller's submitConfirm with the activity's
     * handler. okClick reads the activity field, so it must be set before the dialog is confirmed.
     */
    static class SubmitConfirmDialog extends ConfirmDialog {
        StartupParamActivity activity;

        @Override
        public void cancelClick() {
            super.cancelClick();
        }

        @Override
        public void okClick() {
            this.activity.activityControl.submitConfirm(this.activity.handler);

            super.okClick();
        }

        protected SubmitConfirmDialog() {
            super(null, null, false);
        }
    }

    /**
     * Old-protocol battery step, reached from handler case 0: sixteen device-110 pairs, indices 0
     * to 15 matching SigNum. The reply is kept in batteryData before message 1 starts the
     * operational step.
     */
    public void getBatteryDeBugData() {
        Executors.newSingleThreadExecutor().submit(() -> {
            prepareRequest();
            Map<String, String> params = new HashMap<>();

            params.put("SigNum", "16");
            params.put("DevId_0", "110");
            params.put("SigId_0", "2314");
            params.put("DevId_1", "110");
            params.put("SigId_1", "2315");
            params.put("DevId_2", "110");
            params.put("SigId_2", "2313");
            params.put("DevId_3", "110");
            params.put("SigId_3", "2002");
            params.put("DevId_4", "110");
            params.put("SigId_4", "2177");
            params.put("DevId_5", "110");
            params.put("SigId_5", "2105");
            params.put("DevId_6", "110");
            params.put("SigId_6", "2108");
            params.put("DevId_7", "110");
            params.put("SigId_7", "2111");
            params.put("DevId_8", "110");
            params.put("SigId_8", "2107");
            params.put("DevId_9", "110");
            params.put("SigId_9", "2121");
            params.put("DevId_10", "110");
            params.put("SigId_10", "2122");
            params.put("DevId_11", "110");
            params.put("SigId_11", "2126");
            params.put("DevId_12", "110");
            params.put("SigId_12", "2125");
            params.put("DevId_13", "110");
            params.put("SigId_13", "2115");
            params.put("DevId_14", "110");
            params.put("SigId_14", "2131");
            params.put("DevId_15", "110");
            params.put("SigId_15", "2129");
            batteryData = NetUtil.postRequest(this, "goform/AppSigValueQuery", params);
            // 发送新消息
            handler.sendEmptyMessage(1);
        });
    }
}
