/*
 * Drives the fault-log collection screen. The user picks a site and a device type, turns on the
 * link toggle to log in to a UPS or NetCol device, and then starts an export that stores the
 * device's fault data as a local file and records it in a database. Three export paths exist,
 * chosen by device type and DeviceConnectStore.isNewUps(): an older UPS path that polls a report
 * schedule and downloads one file; a newer UPS path that chains background polls through numbered
 * messages; and a NetCol path that reads each file from the Modbus device address and packs them
 * into one tar.gz. Work runs on new executor threads and reports back only through handler and
 * messageHandler, so their message codes carry the real control flow. GlobalStore carries the
 * shared state: the busy flag for popups, the chosen device type name, and the project id that
 * names the output folder.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.idcservice.R;
import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.dao.FaultCollectionDao;
import com.huawei.idcservice.dao.NetColFaultCollectionDao;
import com.huawei.idcservice.domain.FaultCollection;
import com.huawei.idcservice.domain.NetColFaultCollection;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.ecc800.ECCUserInfo;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.ui.activityControl.OperationAlarmActivityControl;
import com.huawei.idcservice.ui.adapter.PopupWindowInnerAdapterCompat;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.FaultCollectionPopupWindow;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.ui.dialog.MyPopupWindow;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.dialog.ProjectPopupWindow;
import com.huawei.idcservice.ui.view.NetColLoginView;
import com.huawei.idcservice.ui.view.UPSloginView;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.DateUtil;
import com.huawei.idcservice.util.DeviceUtil;
import com.huawei.idcservice.util.GZipUtils;
import com.huawei.idcservice.util.PopupWindowUtil;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.modbus.FileUploader;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fault collection page.
 */
public class FaultCollectionActivity extends BaseActivity {
    /**
     * Head view.
     */
    private LinearLayout headLayout;

    /**
     * Title view.
     */
    private TextView titleView;

    /**
     * Site setting layout.
     */
    private RelativeLayout siteSettingLayout;

    /**
     * Site view.
     */
    private TextView siteNameView;

    /**
     * site arrow
     */
    private ImageView siteArrowImage;

    /**
     * Project name of the chosen site. It is set from GlobalStore at start or from the site popup,
     * and it is shown in siteNameView.
     */
    private String siteName;

    /**
     * Project list popup window.
     */
    private ProjectPopupWindow projectPopupWindow;

    /**
     * Toggle for device connect.
     */
    private ToggleButton linkToggle;

    /**
     * Device type setting layout.
     */
    private RelativeLayout deviceTypeLayout;

    /**
     * Device type setting text view.
     */
    private TextView deviceTypeView;

    /**
     * device arrow icon view.
     */
    private ImageView deviceArrowImage;

    /**
     * Built on the first open by showDeviceTypeList and reused afterwards, so the device type list
     * is read once per activity.
     */
    private MyPopupWindow deviceTypePopupWindow;

    /**
     * Stays null until a type is picked in the popup. The link toggle refuses to switch on while
     * it is empty.
     */
    private String deviceType = null;

    /**
     * UPS login view.
     */
    private UPSloginView upsLoginView;

    /**
     * Login view for the NetCol types. showLoginView shows it when such a type is chosen and the
     * toggle is on.
     */
    private NetColLoginView netColLoginView;

    /**
     * Hidden until a login succeeds, and hidden again whenever a new device type is picked, so an
     * export can start only after logging in.
     */
    private RelativeLayout startLayout;
    private Button startButton;

    private RelativeLayout stockAddLayout;
    private ImageView stockAddImage;
    /**
     * Rebuilt on each tap of the add icon and set back to null when it closes. setFilemanage
     * dismisses it.
     */
    private FaultCollectionPopupWindow faultPopupWindow = null;

    /**
     * Routes message codes to methods of this class (see initHandlers). handler is the Handler it
     * exposes.
     */
    private HandlerUtil handlerUtil;
    /**
     * Created on the worker thread in requestUpsExport. It is then used by handleExportResponse,
     * pollExportStatus and handleExportResult, all on that same thread.
     */
    private UPSDataRequest upsDataRequest;
    /**
     * Name typed in the export dialog. A worker thread reads it later, when the new UPS export is
     * started.
     */
    private String exportFileName;
    /**
     * Set on UPS login and passed to clearExportInfo before the download.
     */
    private String userName;
    /**
     * Device serial stored in the collection record. For UPS it is the first bar code value; for
     * NetCol it is the fetchDeviceSn reply.
     */
    private String deviceSn;
    /**
     * Scratch folder for NetCol files before packing. It is set by initTempDir and deleted both
     * before the files are fetched and after the archive is copied.
     */
    private String tempDir;

    /**
     * Built on the first export and reused. startNewUpsFail and messageHandler codes 10 and 11
     * dismiss it.
     */
    private LoadingDialog exportLoadingDialog;

    /**
     * Receives the codes listed in initHandlers. Worker threads, the popups and the export chains
     * post their results here.
     */
    private Handler handler;

    /**
     * Counts busy replies in sendWithRetry. It is a field rather than a local, so the recursive
     * calls share it. It is set back to 0 after each file that arrives with data. With a limit of
     * 15 and a 10-second wait, one file can be retried for about 150 seconds before it gives up.
     */
    private int retryCount = 0;

    /**
     * Second message channel, separate from the HandlerUtil handler. Codes 7 to 9 form the final
     * steps of the new UPS protocol export: 7 asks for the export file name, 8 verifies the upload
     * account with that name, and 9 downloads the file. Codes 10 and 11 only close
     * exportLoadingDialog and show a toast. This class never sends them itself; messageHandler is handed to
     * downloadToDirectory, which is the only outside code that receives it.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    requestExportInfo();
                    break;
                case 8:
                    verifyUploadAccount((String) msg.obj);
                    break;
                case 9:
                    uploadExportFile((String) msg.obj);
                    break;
                case 10:
                    if (exportLoadingDialog != null) {
                        exportLoadingDialog.dismiss();
                    }
                    ToastUtil.showToast(getResourceString(R.string.file_export_new_ups_success));
                    break;
                case 11:
                    if (exportLoadingDialog != null) {
                        exportLoadingDialog.dismiss();
                    }
                    ToastUtil.showToast(getResourceString(R.string.file_export_fail));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getScreenViewId() {
        return R.id.main_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activtity_fault_collection_layout;
    }

    @Override
    protected void initViews() {
        // close screen shot
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // The back button lives inside the included head layout, and loadScreenData looks it up
        // the same way.
        headLayout = (LinearLayout) findViewById(R.id.head_include);

        titleView = (TextView) headLayout.findViewById(R.id.title_view);

        titleView.setText(getResources().getString(R.string.fault_collection_title));

        siteSettingLayout = (RelativeLayout) findViewById(R.id.site_setting_rl);

        siteNameView = (TextView) findViewById(R.id.site_name_tv);

        siteArrowImage = (ImageView) findViewById(R.id.site_show_selector_img);

        linkToggle = (ToggleButton) findViewById(R.id.link_toggle);

        deviceTypeLayout = (RelativeLayout) findViewById(R.id.device_type_setting_rl);

        deviceTypeView = (TextView) findViewById(R.id.device_type_setting_tv);

        deviceArrowImage = (ImageView) findViewById(R.id.device_show_selector_img);

        upsLoginView = (UPSloginView) findViewById(R.id.loginview1);

        netColLoginView = (NetColLoginView) findViewById(R.id.netColLoginView);

        startLayout = (RelativeLayout) findViewById(R.id.rl_start);

        startButton = (Button) findViewById(R.id.bt_start);

        stockAddLayout = (RelativeLayout) findViewById(R.id.rl_stock_add);

        stockAddImage = (ImageView) findViewById(R.id.stock_add);

        // The add icon opens FaultCollectionPopupWindow from onClick.
        stockAddImage.setBackgroundResource(R.drawable.stock_add_img);
        stockAddLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadScreenData() {
        // Each click target routes to onClick, which switches on the view id.
        findViewById(R.id.head_include).findViewById(R.id.back_bt).setOnClickListener(this);

        siteSettingLayout.setOnClickListener(this);

        deviceTypeLayout.setOnClickListener(this);

        stockAddLayout.setOnClickListener(this);

        startButton.setOnClickListener(this);

        // Listeners are bound here, after initViews has filled every view field.
        bindLinkToggle();

        bindLoginListeners();
    }

    @Override
    protected void initEvents() {
        GlobalStore.initLanguage(this);

        // handler must exist before any worker thread or popup can post to it.
        initHandlers();

        // Preselects a site already chosen elsewhere in the app. Otherwise the site stays blank
        // and the project id keeps whatever GlobalStore held, and that value names the export
        // output folder.
        if (!StringUtils.isEmpty(GlobalStore.getSiteName())) {
            siteName = GlobalStore.getSiteName();
            siteNameView.setText(siteName);
            GlobalStore.setProjectId(GlobalStore.getSite().getProjectId());
        }
    }

    /**
     * Builds the table HandlerUtil uses to pair each message code with a method of this class, by
     * name. Each named method is public and takes the Message. Codes 1300, 1302 and 1333 share
     * showState, which switches on msg.what again. The names are plain strings, so renaming one of
     * these methods without changing its entry breaks the pairing.
     */
    private void initHandlers() {
        Map<Integer, String> map = new HashMap<>();

        // Codes 1 to 6 serve the NetCol and new UPS export paths. Codes 1300, 1302, 1333 and 1303
        // serve the older UPS path.
        map.put(1525, "refreshView");
        map.put(1544, "setFilemanage");
        map.put(1300, "showState");
        map.put(1302, "showState");
        map.put(1333, "showState");
        map.put(1303, "startFileManager");
        map.put(1, "responseNetcol8000");
        map.put(2, "startNewUpsSuccess");
        map.put(3, "startNewUpsFail");
        map.put(4, "getExportInfoHistorySuccess");
        map.put(6, "getExportInfo");

        handlerUtil = new HandlerUtil(this, map);
        handler = handlerUtil.getHandler();
    }

    private void bindLinkToggle() {
        // With no device type, the toggle is flipped back and a hint is shown, so the login views
        // appear only once a type is known. Turning the toggle off hides both login views.
        linkToggle.setOnCheckedChangeListener((buttonView, checked) -> {
            if (StringUtils.isEmpty(deviceType)) {
                ToastUtil.showMessage(getString(R.string.device_type_selector));
                linkToggle.setChecked(!checked);
            } else {
                linkToggle.setChecked(checked);
                if (linkToggle.isChecked()) {
                    showLoginView();
                } else {
                    netColLoginView.setVisibility(View.GONE);
                    upsLoginView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Chooses the login view from the device type name in GlobalStore. The three UPS5000 types get
     * the UPS login and the NetCol types get the NetCol login. Any other type leaves both views as
     * they are.
     */
    private void showLoginView() {
        String curDeviceTypeName = GlobalStore.getDeviceTypeName();
        if (GlobalEnum.DeviceType.UPS5000.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.UPS5000A.name().equals(curDeviceTypeName) ||
                GlobalEnum.DeviceType.UPS5000E.name().equals(curDeviceTypeName)) {
            upsLoginView.setVisibility(View.VISIBLE);
            netColLoginView.setVisibility(View.GONE);
        } else if (GlobalEnum.DeviceType.NetCol8000C.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000A_42KW.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000A_25KW.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000C_3032.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000CH110.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol8000E_AHU.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol8000_13KW.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol8000C.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol8000A.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000A_46kW.name().equals(curDeviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000_A035.name().equals(curDeviceTypeName)) {
            netColLoginView.setVisibility(View.VISIBLE);
            upsLoginView.setVisibility(View.GONE);
        }
    }

    private void bindLoginListeners() {
        // On success, either login hides the toggle and its own view and reveals the start button.
        upsLoginView.setUpsOnLoginSuccessListener(() -> {
            linkToggle.setVisibility(View.GONE);
            upsLoginView.setVisibility(View.GONE);
            startLayout.setVisibility(View.VISIBLE);
            // The UPS user name is kept for verifyUploadAccount in the new UPS export chain.
            userName = upsLoginView.userName;
        });

        netColLoginView.setNetColnLoginSuccessListener(() -> {
            linkToggle.setVisibility(View.GONE);
            startLayout.setVisibility(View.VISIBLE);
            netColLoginView.setVisibility(View.GONE);
            // After a NetCol login, a locked state in GlobalStore also brings up a confirm dialog.
            if (GlobalStore.isLocked()) {
                Dialog dialog = new ConfirmDialog(FaultCollectionActivity.this,
                        getResourceString(R.string.confirm_bsame), false);
                dialog.show();
            }
        });

        // Only logs the reported device version.
        netColLoginView.setOnDeviceVersionAcquireListener(deviceVersion -> Log.d("", "FaultCollectionActivity.class: App is connected to the device. Description: " + deviceVersion));
    }

    /**
     * Creates a new popup on every tap, anchored to the add icon and given the HandlerUtil
     * handler.
     */
    private void showFaultPopupWindow() {
        faultPopupWindow = new FaultCollectionPopupWindow(FaultCollectionActivity.this,
                stockAddImage, handler);
        // Clearing the field on dismiss lets the next tap build a fresh popup.
        faultPopupWindow.setOnDismissListener(() -> {
            if (faultPopupWindow != null) {
                faultPopupWindow.dismiss();
                faultPopupWindow = null;
            }
        });
    }

    /**
     * Show the device type list.
     */
    private void showDeviceTypePopup() {
        // GlobalStore busy is set while a list popup is open, so a second tap does nothing until
        // the list's cancel callback clears it.
        if (GlobalStore.isBusy()) {
            return;
        }

        if (deviceTypePopupWindow == null) {
            // get device type list
            List<GlobalEnum.DeviceType> deviceTypes = DeviceUtil.getDeviceTypesForTask("FAULT_COLLECTION");

            // bind to a list popup window
            showDeviceTypeList(deviceTypes);
        } else {
            // show the existing device type list
            deviceTypePopupWindow.showAsDropDown(deviceTypeLayout);
            // Reopening sets busy again, matching the cancel callback that clears it.
            GlobalStore.setBusy(true);
        }
    }

    private void showDeviceTypeList(List<GlobalEnum.DeviceType> deviceTypes) {
        // Show popupWindow
        deviceTypePopupWindow = PopupWindowUtil.createPopupWindow(FaultCollectionActivity.this, deviceTypeLayout, deviceTypes,
                mst, new PopuWindowListViewItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Picking a type hides the start button, so a new login is needed before
                        // exporting.
                        startLayout.setVisibility(View.GONE);
                        // Stores the enum name, such as UPS5000A, in both the field and
                        // GlobalStore. The export code compares against GlobalStore, while the
                        // field only gates the toggle. The text view shows a formatted form of the
                        // name instead.
                        deviceType = deviceTypes.get(position).name();
                        GlobalStore.setDeviceTypeName(deviceType);
                        deviceTypeView.setText(PopupWindowInnerAdapterCompat.formatDeviceName(deviceType));

                        // If the toggle is already on, switches to the login view that fits the
                        // new type.
                        if (linkToggle.isChecked()) {
                            showLoginView();
                        }
                        deviceTypePopupWindow.dismiss();
                    }

                    @Override
                    public void cancleClick() {
                        // Dismissing the list clears busy and turns the arrow back down after
                        // onClick turned it up.
                        GlobalStore.setBusy(false);
                        deviceArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                    }
                });
    }

    /**
     * Show the site list.
     */
    private void showSitePopup() {
        // A tap while busy acts as a close: it clears the flag, resets the arrow and returns
        // without showing the list. So the tap after an open list only resets state, and the next
        // one opens the list again.
        if (GlobalStore.isBusy()) {
            GlobalStore.setBusy(false);
            siteArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
            return;
        }

        // The project popup and its listeners are built once and reused.
        if (projectPopupWindow == null) {
            projectPopupWindow = new ProjectPopupWindow(this);
            projectPopupWindow
                    .setItemClickListener(new PopuWindowListViewItemClickListener() {
                        @Override
                        public void cancleClick() {
                            GlobalStore.setBusy(false);
                            siteArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                        }

                        // Row clicks do nothing here. The site choice arrives through
                        // setAllClickListener instead.
                        @Override
                        public void onItemClick(int position) {
                        }
                    });
            projectPopupWindow.setAllClickListener(new PopuWindowSiteAllAndItemClickListener() {
                @Override
                public void onItemClick(Site site) {
                    // The chosen site's project id goes to GlobalStore, where every export path
                    // reads it to name the output folder.
                    siteName = site.getProjectName();

                    siteNameView.setText(siteName);
                    GlobalStore.setProjectId(site.getProjectId());
                }

                @Override
                public void allClick() {
                }
            });
        }

        // Shown each time, then busy is set, so the next tap on the site row takes the busy branch
        // above.
        projectPopupWindow.showPopup(siteSettingLayout, false);
        GlobalStore.setBusy(true);
    }

    /**
     * Starts the new UPS export. The dialog returns a file name, which is saved in exportFileName
     * before startNewUps runs, because getExportInfoHistorySuccess reads that field later on a
     * worker thread.
     */
    private void showExportDialog() {
        MyPsWDialog myPsWDialog = new MyPsWDialog(FaultCollectionActivity.this, getResourceString(R.string.start_export));
        myPsWDialog.setOnCenterItemClickListener((selected, fileName) -> {
            // The loading dialog is built once and reused. It stays up until messageHandler code
            // 10 or 11, or startNewUpsFail, dismisses it.
            if (exportLoadingDialog == null) {
                exportLoadingDialog = new LoadingDialog(FaultCollectionActivity.this, true);
                exportLoadingDialog.setLoadingMessage(getResources().getString(R.string.loading_msg));
                exportLoadingDialog.setDismissible(true);
            }
            exportLoadingDialog.show();
            exportFileName = "";
            exportFileName = fileName;
            startNewUps();
            myPsWDialog.dismiss();
        });
        myPsWDialog.show();
    }

    /**
     * Older UPS export, run on a new single-thread executor. It reads the device serial, asks the
     * device to start a service data report, and passes the reply to handleExportResponse. The
     * helper chain then polls, downloads and saves on this same thread.
     */
    private void requestUpsExport() {
        Runnable runnable = () -> {
            ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true,
                    handlerUtil.createCancelListener());

            upsDataRequest = new UPSDataRequest(FaultCollectionActivity.this);
            // Only the first element is used, as the serial. A null or empty array leaves deviceSn
            // unchanged.
            String[] deviceInfo = upsDataRequest.getBarCodeAndVerCode();
            if (deviceInfo != null && deviceInfo.length > 0) {
                deviceSn = deviceInfo[0];
            }
            String[] exportResponse = upsDataRequest.getServiceDataReport();
            ProgressUtil.updateMessage("5%");
            try {
                handleExportResponse(exportResponse);
            } catch (IOException e) {
                handler.sendEmptyMessage(1302);
            }
        };
        Executors.newSingleThreadExecutor().execute(runnable);
    }

    /**
     * Step 7 of the new UPS chain, posted by getExportInfo once the export is done. It fetches the
     * export archive name and passes it on as code 8. An empty or null name sends nothing, so the
     * chain stops here.
     */
    private void requestExportInfo() {
        Runnable runnable = () -> {
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            String string = upsDataRequest2.getExportTarName("2", "6");
            if (!TextUtils.isEmpty(string)) {
                Message message1 = new Message();
                message1.what = 8;
                message1.obj = string;
                messageHandler.sendMessage(message1);
            }
        };

        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(runnable);
    }

    /**
     * First step of the new UPS chain. A reply of exactly "0" posts code 2 (startNewUpsSuccess).
     * Any other reply, including empty or null, posts code 3, which only closes the loading
     * dialog.
     */
    private void startNewUps() {
        Runnable runnable = () -> {
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            String string = upsDataRequest2.getExportStartHistory();
            if (!TextUtils.isEmpty(string) && string.equals("0")) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        };

        Executors.newSingleThreadExecutor().execute(runnable);
    }

    /**
     * Step 8 calls clearExportInfo with the user name saved at UPS login. Only on response code
     * 200 does it pass the same file name on as code 9; any other code ends the chain with no
     * message.
     */
    private void verifyUploadAccount(String str) {
        Runnable runnable = () -> {
            UPSDataRequest2 upsDataRequest3 = new UPSDataRequest2();
            HttpsResponse response = upsDataRequest3.clearExportInfo(userName);
            if (response.getCode() == 200) {
                Message message = new Message();
                message.obj = str;
                message.what = 9;
                messageHandler.sendMessage(message);
            }
        };

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(runnable);
    }

    /**
     * Step 9 downloads fileName into upsFaultDataDir/<projectId>/ on a worker thread.
     * messageHandler is handed over so the download itself reports the end of the chain.
     */
    private void uploadExportFile(String fileName) {
        Runnable runnable = () -> {
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            upsDataRequest2.downloadToDirectory(GlobalConstant.upsFaultDataDir + File.separator + GlobalStore.getProjectId() + File.separator, fileName, messageHandler);
        };

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(runnable);
    }

    /**
     * Code 6 lands here with the export folder name from getExportInfoHistorySuccess. It polls
     * getExportInfo every 2 seconds, starting at once, until the reply's first "|"-separated field
     * is "0", as in "0|...". It then stops its own scheduler and posts code 7. Until then the poll
     * keeps running with no limit. An empty folder name starts nothing.
     */
    public void getExportInfo(Message msg) {
        String dir = (String) msg.obj;
        if (!TextUtils.isEmpty(dir)) {
            ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
            scheduledExecutor.scheduleAtFixedRate(() -> {
                UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
                if (!TextUtils.isEmpty(dir)) {
                    String fileId = upsDataRequest2.getExportInfo("48", dir);
                    if (!TextUtils.isEmpty(fileId) && StringUtils.splitNormalized(fileId, "|")[0].equals("0")) {
                        try {
                            // Shutting down from inside the task stops further runs, and the
                            // current run still goes on to post code 7. Any exception here is only
                            // logged.
                            scheduledExecutor.shutdownNow();
                            messageHandler.sendEmptyMessage(7);
                        } catch (Exception e) {
                            Log.d("", e.getMessage());
                        }
                    }
                }
            }, 0, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Code 4 lands here once startNewUpsSuccess has seen the history reply "0". It posts the start
     * of the export for exportFileName and takes the export folder from the reply's second
     * "|"-separated field: a reply "0|dir1" gives "dir1" and posts code 6. The first field is not
     * checked. A null response, a reply without "|", or an empty second field posts code 3.
     */
    public void getExportInfoHistorySuccess(Message msg) {
        Runnable runnable = () -> {
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            HttpsResponse response = upsDataRequest2.postStartExportFileResponse(exportFileName);
            if (response != null) {
                String string = response.getString();
                if (!TextUtils.isEmpty(string) && string.contains("|")) {
                    String exportDir = StringUtils.splitNormalized(string, "|")[1];
                    if (!TextUtils.isEmpty(exportDir)) {
                        Message message1 = new Message();
                        message1.obj = exportDir;
                        message1.what = 6;
                        handler.sendMessage(message1);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            } else {
                handler.sendEmptyMessage(3);
            }
        };
        Executors.newSingleThreadExecutor().execute(runnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.site_setting_rl:
                // The arrow is turned up before showSitePopup, which turns it back down if the tap
                // only closes.
                siteArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
                showSitePopup();
                break;
            case R.id.rl_stock_add:
                showFaultPopupWindow();
                break;
            case R.id.bt_start:
                ReadSystemMemory.checkMemory(this);
                Dialog importDialog = new ConfirmDialog(FaultCollectionActivity.this,
                        getResourceString(R.string.fault_collection_info), true) {
                    @Override
                    public void cancelClick() {
                        super.cancelClick();
                    }

                    @Override
                    public void okClick() {
                        // The export path is chosen from the GlobalStore device type. UPS types go
                        // to the new or old UPS export depending on DeviceConnectStore.isNewUps(),
                        // and NetCol types go to the file read. Any other type starts nothing.
                        String deviceName = GlobalStore.getDeviceTypeName();
                        if (GlobalEnum.DeviceType.UPS5000.name().equals(deviceName)
                                || GlobalEnum.DeviceType.UPS5000A.name().equals(deviceName)
                                || GlobalEnum.DeviceType.UPS5000E.name().equals(deviceName)) {
                            if (DeviceConnectStore.isNewUps()) {
                                showExportDialog();
                            } else {
                                requestUpsExport();
                            }
                        } else if (GlobalEnum.DeviceType.NetCol8000C.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol5000A_42KW.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol5000A_25KW.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol5000C_3032.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol5000CH110.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol8000E_AHU.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol8000_13KW.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol8000C.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol8000A.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol5000A_46kW.name().equals(deviceName)
                                || GlobalEnum.DeviceType.NetCol5000_A035.name().equals(deviceName)) {
                            setOnClickImportBtnForNetCol8000();
                        }

                        super.okClick();
                    }
                };
                // The dialog can be closed only through its buttons.
                importDialog.setCanceledOnTouchOutside(false);
                importDialog.setCancelable(false);
                importDialog.show();
                break;
            case R.id.device_type_setting_rl:
                deviceArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
                showDeviceTypePopup();
                break;
            case R.id.back_bt:
                // The back button cleans up, finishes and returns before super.onClick, unlike
                // every other case.
                cleanupOnExit();
                finish();
                return;
            default:
                break;
        }

        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        // Closes any ProgressUtil loading view left by an export still running when the activity
        // is destroyed.
        ProgressUtil.dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key runs the same cleanup as the back button, then the default key handling
        // runs.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            cleanupOnExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on both the back button and the back key. For a UPS type it logs the UPS session out,
     * and for a FusionModule type it logs the ECC user out. The match is made on the shown device
     * type text, ignoring case.
     */
    private void cleanupOnExit() {
        GlobalStore.setDeviceId("");
        if (GlobalStore.getIntent() != null) {
            stopService(GlobalStore.getIntent());
        }
        if (deviceTypeView.getText().toString().toUpperCase().contains("UPS")) {
            OperationAlarmActivityControl operationAlarmActivityControl = new OperationAlarmActivityControl(this);
            operationAlarmActivityControl.requestUpsData();
        } else if (deviceTypeView.getText().toString().toUpperCase().contains("FusionModule".toUpperCase())) {
            ECCDataRequest eccDataRequest = new ECCDataRequest(this);
            ECCUserInfo eccUserInfo = MyApplication.getEccUserInfo();
            if (eccUserInfo != null) {
                eccDataRequest.logout(eccUserInfo.pullusN());
            }
        }
    }

    /**
     * Code 1 from the NetCol export. A non-empty obj is an error text and is only shown. An empty
     * or missing obj, as sent on success, shows the success toast, opens
     * NetColFaultCollectionManageActivity with the shown device text, and finishes this screen.
     */
    public void responseNetcol8000(Message msg) {
        String msgsStirng = (String) msg.obj;
        if (!StringUtils.isEmpty(msgsStirng)) {
            ToastUtil.showToast(msgsStirng);
        } else {
            ToastUtil.showToast(getString(R.string.fault_collection_success));
            Intent intent = new Intent(FaultCollectionActivity.this, NetColFaultCollectionManageActivity.class);
            intent.putExtra("device", deviceTypeView.getText().toString());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Code 1544 opens the file list for the current device type: FaultCollectionManageActivity for
     * UPS types, NetColFaultCollectionManageActivity for NetCol types, or a hint to pick a type
     * otherwise. The popup is dismissed first, so faultPopupWindow must be set when this runs.
     */
    public void setFilemanage(Message msg) {
        faultPopupWindow.dismiss();
        String deviceName = GlobalStore.getDeviceTypeName();
        Intent intent1;
        if (GlobalEnum.DeviceType.UPS5000.name().equals(deviceName)
                || GlobalEnum.DeviceType.UPS5000A.name().equals(deviceName)
                || GlobalEnum.DeviceType.UPS5000E.name().equals(deviceName)) {
            intent1 = new Intent(FaultCollectionActivity.this, FaultCollectionManageActivity.class);
            startActivity(intent1);
        } else if (GlobalEnum.DeviceType.NetCol8000C.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol5000A_42KW.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol5000A_25KW.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol5000C_3032.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol8000E_AHU.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol5000CH110.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol8000_13KW.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol8000C.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol8000A.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol5000A_46kW.name().equals(deviceName)
                || GlobalEnum.DeviceType.NetCol5000_A035.name().equals(deviceName)) {
            intent1 = new Intent(FaultCollectionActivity.this, NetColFaultCollectionManageActivity.class);
            startActivity(intent1);
        } else {
            ToastUtil.showToast(getResourceString(R.string.device_type_selector));
            return;
        }
        if (faultPopupWindow != null) {
            faultPopupWindow.dismiss();
        }
    }

    /**
     * Reply code "0" means the report was accepted, so the first schedule is read and polling
     * begins. Code "2" posts 1333, the system busy toast. A null reply or any other code posts
     * 1300, and so does a null first schedule.
     */
    private void handleExportResponse(String[] responses) throws IOException {
        if (responses != null && responses[0].equals("0")) {
            String[] states = upsDataRequest.getServiceDataReportSchedule();
            if (states == null) {
                handler.sendEmptyMessage(1300);
                return;
            }

            ProgressUtil.updateMessage("10%");

            pollExportStatus(states);
        } else if (responses != null && responses[0].equals("2")) {
            handler.sendEmptyMessage(1333);
        } else {
            handler.sendEmptyMessage(1300);
        }
    }

    /**
     * While the first schedule field is "1", it waits 500 ms and asks again. The shown progress
     * starts at 10%, rises by 2 per poll, and holds at 90%: the 40th poll shows 90% (10 + 40 × 2),
     * about 20 seconds in. A null schedule throws IOException, which requestUpsExport turns into
     * 1302. An interrupt returns without any message. Once the field is no longer "1", the result
     * goes to handleExportResult.
     */
    private void pollExportStatus(String[] states) throws IOException {
        if (states[0].equals("1")) {
            int count = 10;
            while (states[0].equals("1")) {
                try {
                    // The wait on a fresh lock object serves only as a 500 ms pause, since nothing
                    // else can reach that object to notify it.
                    Object tempObject = new Object();
                    synchronized (tempObject) {
                        tempObject.wait(500);
                    }
                    states = upsDataRequest.getServiceDataReportSchedule();
                    if (count < 90) {
                        count += 2;
                    }
                    ProgressUtil.updateMessage(count + "%");
                    if (states == null) {
                        throw new IOException();
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }

            handleExportResult(states);
        } else {
            handleExportResult(states);
        }
    }

    /**
     * State "2" posts 1302. State "3" downloads the file named in the third field and, on success,
     * saves a FaultCollection row. Any other state posts nothing.
     */
    private void handleExportResult(String[] states) throws FileNotFoundException {
        if (states[0].equals("2")) {
            handler.sendEmptyMessage(1302);
        } else if (states[0].equals("3")) {
            // Start download.
            boolean result = upsDataRequest.downloadFile(states[2]);
            if (result) {
                ProgressUtil.updateMessage("100%");

                // save the record to the database.
                FaultCollection faultCollection = new FaultCollection();
                faultCollection.setDateTime(System.currentTimeMillis());
                faultCollection.setFileName(states[2]);
                faultCollection.setProtectId(GlobalStore.getProjectId());
                faultCollection.setFilePath(GlobalConstant.upsFaultDataDir + File.separator + GlobalStore.getProjectId() + File.separator + faultCollection.getFileName());
                String size = Formatter.formatFileSize(FaultCollectionActivity.this,
                        CheckFileUtils.validateFile(faultCollection.getFilePath()).length());
                faultCollection.setSize(size);
                faultCollection.setUpLoadCloud(false);
                faultCollection.setUpLoading(false);
                faultCollection.setDevSN(deviceSn);
                faultCollection.setDevices(deviceTypeView.getText().toString());

                FaultCollectionDao faultCollectionDao = new FaultCollectionDao(
                        getApplicationContext());
                // Only a saved row posts 1303, which opens the file manager and finishes this
                // screen. If the insert fails, nothing is posted.
                if (faultCollectionDao.addCollection(faultCollection)) {
                    handler.sendEmptyMessage(1303);
                }
            } else {
                handler.sendEmptyMessage(1302);
            }
        }
    }

    /**
     * NetCol export, run on a new single-thread executor. It reads the serial and the device's
     * file list, fetches each file with sendWithRetry, writes the ones that arrive into tempDir,
     * and packs them through packAndSaveFiles. Results end as code 1: obj holds an error text on
     * failure and is empty on success.
     */
    public void setOnClickImportBtnForNetCol8000() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg),
                        true, handlerUtil.createCancelListener());
                Message msg = new Message();
                // One message is prepared up front and sent on the failure paths. Success sends a
                // new empty message with the same code, so its obj stays null.
                msg.what = 1;

                // GlobalStore sequence and position track the file count and the current file.
                // Both start at 0 before the list is known.
                GlobalStore.setSequence(0);
                GlobalStore.setPosition(0);
                deviceSn = fetchDeviceSn();

                NetCol8000Communicator communicatorNetCol8000c = new NetCol8000Communicator();
                List<String[]> fileList = FileUploader.readFileList(
                        DeviceConnectStore.getModbusDeviceAddress(), communicatorNetCol8000c, false, "");
                if (fileList != null && !fileList.isEmpty()) {
                    GlobalStore.setSequence(fileList.size());

                    initTempDir();
                    // Clears leftovers from an earlier run, so only this run's files are packed.
                    FileUtils.deleteFileOrDirectory(getApplicationContext(), tempDir);

                    List<File> fileExport = new ArrayList<>();
                    for (int i = 0; i < fileList.size(); i++) {
                        GlobalStore.setPosition(i + 1);
                        String[] fileDevice = fileList.get(i);
                        Request exportRequest = new Request();
                        // Each list entry holds the file type number in [0] and the file name in
                        // [1]. The type is parsed and narrowed to a byte for the request.
                        exportRequest.buildFileUpload(DeviceConnectStore.getModbusDeviceAddress(), (byte) Integer.parseInt(fileDevice[0]), null);

                        NetCol8000Response responseFileUpLoad = sendWithRetry(communicatorNetCol8000c, exportRequest);

                        // A file counts only if the result is "0" and data came back. Anything
                        // else is logged and skipped, and packing goes on with the rest.
                        if (responseFileUpLoad != null
                                && responseFileUpLoad.getResultInfo() != null
                                && "0".equals(responseFileUpLoad.getResultInfo()
                                .getValue()) && responseFileUpLoad.getFileData() != null) {
                            String fileName = fileDevice[1];

                            ProgressUtil.updateProgress(100);

                            if (!StringUtils.isEmpty(fileName)) {
                                // A ".tar.gz" name gets a compact time stamp before its extension,
                                // so log.tar.gz becomes log<stamp>.tar.gz.
                                if (fileName.endsWith(".tar.gz")) {
                                    long time = System.currentTimeMillis();
                                    fileName = fileName.substring(0, fileName.lastIndexOf(".tar.gz"))
                                            + DateUtil.formatDateCompact(time) + ".tar.gz";
                                }
                            }

                            byte[] fileData = responseFileUpLoad.getFileData();

                            // A write failure returns null, and that file is left out of the
                            // archive.
                            File buildFile = saveFileData(fileData, tempDir, fileName);
                            if (buildFile != null) {
                                fileExport.add(buildFile);
                            }
                            retryCount = 0;

                        } else {
                            Log.i("", getClass().getSimpleName() + ":" + "fileType = " + fileDevice[0] + " fileName = " + fileDevice[1] + " responseFileUpLoad is null or 0");
                        }
                    }

                    // Packing runs even if no file came through, in which case the archive is
                    // built from an empty list.
                    boolean flag = packAndSaveFiles(fileExport);
                    if (!flag) {
                        msg.obj = getResources().getString(R.string.file_import_fail);
                        handler.sendMessage(msg);
                        Log.i("", "import failed");
                        return;
                    }
                } else {
                    // An empty or null file list fails at once, before tempDir is set or touched.
                    Object object = getResources().getString(R.string.file_import_fail);
                    msg.obj = object;
                    handler.sendMessage(msg);
                    return;
                }

                Log.i("", "import success");

                handler.sendEmptyMessage(msg.what);
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnable);
    }

    /**
     * Sets tempDir to a "linshi" folder under the current activity's files dir, using its
     * canonical path. If that dir is null or cannot be resolved, the same folder name under
     * appRootDir is used.
     */
    private void initTempDir() {
        File flashDir = GlobalStore.getCurrentActivity().getFilesDir();
        if (flashDir == null) {
            tempDir = GlobalConstant.appRootDir + File.separator + "linshi";
        } else {
            try {
                tempDir = flashDir.getCanonicalPath() + File.separator + "linshi";
            } catch (IOException e) {
                tempDir = GlobalConstant.appRootDir + File.separator + "linshi";
            }
        }
    }

    /**
     * Sends the request once and returns the response only when its result is "0" with data. A
     * one-byte payload of 5 is not treated as file data: the thread waits 10 seconds and calls
     * itself again, up to 15 retries counted in retryCount. It returns null after that or on an
     * interrupt. Any other failed reply returns null at once.
     */
    private NetCol8000Response sendWithRetry(NetCol8000Communicator communicator, Request request) {
        NetCol8000Response response = (NetCol8000Response) communicator.sendRequest(request);
        if (response != null
                && response.getResultInfo() != null
                && "0".equals(response.getResultInfo().getValue())
                && response.getFileData() != null) {
            byte[] tempData = response.getFileData();

            if (tempData.length == 1 && tempData[0] == 5) {
                try {
                    Object dataObject = new Object();
                    synchronized (dataObject) {
                        dataObject.wait(10000);// wait before retrying
                    }

                    retryCount++;
                    if (retryCount <= 15) {
                        return sendWithRetry(communicator, request);// retry
                    } else {
                        return null;
                    }
                } catch (InterruptedException e) {
                    return null;
                }
            } else {
                return response;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the serial with a file version query to the Modbus device address. It returns the
     * result value, or "" when there is no reply or no result.
     */
    private String fetchDeviceSn() {
        String deviceAddress = DeviceConnectStore.getModbusDeviceAddress();
        Request request = new Request();
        request.buildFileVersionQuery(deviceAddress, "3", "656", "16");
        NetCol8000Response response1 = (NetCol8000Response) new NetCol8000Communicator().sendRequest(request);
        if (response1 != null && response1.getResultInfo() != null) {
            return response1.getResultInfo().getValue();
        } else {
            return "";
        }
    }

    /**
     * Packs the fetched files into <device type>_<yyyyMMddHHmmss>.tar in tempDir and compresses
     * it. copyGzipFile then copies from the tar file's path to
     * netcolFaultDataDir/<projectId>/<same name>.tar.gz. A failed copy or an IOException returns
     * false and leaves tempDir in place. Success deletes tempDir and writes the database record.
     * If the time cannot be formatted, the stamp is empty and the name ends in "_".
     */
    private boolean packAndSaveFiles(List<File> fileExport) {
        // Pack the files to package.
        ProgressUtil.updateMessage(
                getResourceString(R.string.packing_compressed_files));

        String dateTime = "";
        try {
            long time = System.currentTimeMillis();
            Date curDate = new Date(time);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            dateTime = formatter.format(curDate);
        } catch (IllegalArgumentException e) {
        }

        String fileName = GlobalStore.getDeviceTypeName() + "_" + dateTime;
        String tarName = fileName + ".tar";

        File tarFile = FileUtils.createFileInDirectory(getApplicationContext(), tempDir, tarName);
        GZipUtils.packTar(fileExport, tarFile);
        GZipUtils.compressFile(tarFile);

        try {
            String newFilePath = GlobalConstant.netcolFaultDataDir + File.separator + GlobalStore.getProjectId();
            String newFileName = fileName + ".tar.gz";

            String desFilePath = newFilePath + File.separator + newFileName;
            FileUtils.createFileInDirectory(getApplicationContext(), newFilePath, newFileName);
            boolean rs = GZipUtils.copyGzipFile(tarFile.getCanonicalPath(), desFilePath);
            if (!rs) {
                return false;
            }

            FileUtils.deleteFileOrDirectory(getApplicationContext(), tempDir);

            saveCollectionRecord(newFileName, newFilePath);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves a NetColFaultCollection row for the archive with its full path, a human-readable size
     * from Formatter, the serial, the shown device name and the project id. A
     * FileNotFoundException from the size check reaches the IOException catch in packAndSaveFiles,
     * which then returns false even though the archive was already copied.
     */
    private void saveCollectionRecord(String newFileName, String newFilePath) throws FileNotFoundException {
        NetColFaultCollectionDao netColFaultCollectionDao = new NetColFaultCollectionDao(this);
        NetColFaultCollection netColFaultCollection = new NetColFaultCollection();
        netColFaultCollection.setDateTime(System.currentTimeMillis());
        netColFaultCollection.setFileName(newFileName);
        netColFaultCollection.setFilePath(newFilePath + File.separator + newFileName);

        String size = Formatter.formatFileSize(FaultCollectionActivity.this,
                CheckFileUtils.validateFile(newFilePath + File.separator + newFileName).length());
        netColFaultCollection.setSize(size);

        netColFaultCollection.setDevSN(deviceSn);

        netColFaultCollection.setDevices(deviceTypeView.getText().toString());
        netColFaultCollection.setProtectId(GlobalStore.getProjectId());
        netColFaultCollectionDao.addCollection(netColFaultCollection);
    }

    /**
     * Writes fileData to fileName in the given folder after a memory check. It returns the file,
     * or null on any write error. The stream is closed in finally, and close errors are ignored.
     * The tempDir parameter hides the field of the same name.
     */
    private File saveFileData(byte[] fileData, String tempDir, String fileName) {
        ReadSystemMemory.checkMemory(GlobalStore.getCurrentActivity());

        File newFile = FileUtils.createFileInDirectory(FaultCollectionActivity.this, tempDir, fileName);
        FileOutputStream os = null;
        try {
            os = org.apache.commons.io.FileUtils.openOutputStream(newFile);
            os.write(fileData);
            os.flush();
        } catch (FileNotFoundException e1) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return newFile;
    }

    /**
     * Shared by codes 1300, 1302 and 1333 of the older UPS path. Each closes the ProgressUtil
     * loading view and shows its own message: start failed, export failed, or system busy.
     */
    public void showState(Message msg) {
        switch (msg.what) {
            case 1300:
                ProgressUtil.dismissLoading();
                ToastUtil.showMessage(getString(R.string.fault_collection_start_export_fail));
                break;
            case 1302:
                ProgressUtil.dismissLoading();
                ToastUtil.showMessage(getString(R.string.fault_collection_data_export_fail));
                break;
            case 1333:
                ProgressUtil.dismissLoading();
                ToastUtil.showMessage(getString(R.string.fault_collection_data_export_system_busy));
                break;
            default:
        }
    }

    /**
     * Code 1303, after a UPS file is saved, opens FaultCollectionManageActivity and closes this
     * screen.
     */
    public void startFileManager(Message msg) {
        // Start File Manager Page.
        Intent fileManager = new Intent(FaultCollectionActivity.this, FaultCollectionManageActivity.class);
        startActivity(fileManager);
        finish();
    }

    /**
     * Code 3 ends the new UPS chain by only closing the loading dialog, with no message shown.
     */
    public void startNewUpsFail(Message msg) {
        if (exportLoadingDialog != null) {
            exportLoadingDialog.dismiss();
        }
    }

    /**
     * Code 2, after the export start reply "0". It polls getExportInfoHistory every 2 seconds,
     * starting at once, until its text is exactly "0", then stops the scheduler and posts code 4.
     * The polls run on the scheduler's own thread, which keeps these HTTPS calls off the UI
     * thread, and they continue with no limit until "0" arrives.
     */
    public void startNewUpsSuccess(Message msg) {
        ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);
        scheduledExecutor.scheduleAtFixedRate(() -> {
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            String string = upsDataRequest2.getExportInfoHistory().getString();
            if (!TextUtils.isEmpty(string) && string.equals("0")) {
                scheduledExecutor.shutdown();
                handler.sendEmptyMessage(4);
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

}
