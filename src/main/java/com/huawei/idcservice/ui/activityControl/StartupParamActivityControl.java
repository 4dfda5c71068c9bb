/*
 * Runs the device work behind the start-up parameter screen on single-thread background executors
 * and returns each result to the screen by posting message codes to a Handler. Boot takes three
 * routes. The old UPS asks for a password and has the device check it. The new UPS writes a
 * power-on signal. NetCol skips straight to confirmation and writes a Modbus register. Every route
 * records its outcome in the BootInfo record. The new-UPS export is a chain: each step posts the
 * next code with its data in a Bundle or the message obj. A failed step posts EXPORTFAIL to the
 * screen's own handler. NetCol and old-UPS export and import are each a single request.
 */
package com.huawei.idcservice.ui.activityControl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.idcservice.R;
import com.huawei.idcservice.communicator.NetCol8000Communicator;
import com.huawei.idcservice.configfile.ConfigFileManager;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.domain.Commissioning;
import com.huawei.idcservice.domain.netcol8000.NetCol8000Response;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.Request;
import com.huawei.idcservice.protocol.Response;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.networkenergy.appplatform.protocol.https.HttpsResponse;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.ui.activity.MyPsWDialog;
import com.huawei.idcservice.ui.activity.StartupParamActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.MyDefineProgressUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.xml.CommissioningXMLContentHandler;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Device work of the start-up parameter screen: boot, export/import of the configuration and the
 * parameter list. Results go back to the screen's public methods through HandlerUtil codes.
 */
public class StartupParamActivityControl {
    /**
     * Each code below is a key in the map built by the constructor, and HandlerUtil is given that
     * map of code to screen method name, so a new step needs both a constant and a map entry.
     */
    private static final int PARAMS_LOADED = 20;

    private static final int CANCEL = 2;

    private static final int START_UP_UPS = 21;

    private static final int START_UP_NEW_UPS = 22;

    private static final int PASSWORD_SUCCESS = 23;

    private static final int PASSWORD_FAILED = 24;

    private static final int PASSWORD_UPS = 25;

    private static final int REFRESH_VIEW = 26;

    private static final int UPLOAD_FILE = 27;

    private static final int START_EXPORT = 28;

    private static final int QUERY_EXPORT_STATUS = 29;

    private static final int QUERY_DATA_STATUS = 30;

    private static final int GET_FILE_NAME = 31;

    private static final int CLEAR_EXPORT_INFO = 32;

    private static final int DOWNLOAD_NEW_UPS_DATA = 33;

    private static final int NETCOL_BOOT_SUCCESS = 34;

    private static final int NETCOL_BOOT_FAIL = 35;

    private static final int NETCOL_IMPORT = 36;

    private static final int NETCOL_EXPORT = 37;

    /**
     * File type byte of the NetCol configuration file in the Modbus file transfer (the default
     * type of ModbusRequestManager).
     */
    private static final byte NETCOL_CONFIG_FILE = -75;

    /**
     * NetCol power-on signal: register and value written by the boot.
     */
    private static final String NETCOL_BOOT_REG = "2504";

    /**
     * The new-UPS boot sends this prefix in its set request and also looks for it in the reply to
     * decide whether the reply can be split.
     */
    private static final String UPS_BOOT_SIGNAL = "2504";

    /**
     * Export poll: every 2 s, at most 60 times.
     */
    private static final int EXPORT_POLL_TIMES = 60;

    /**
     * Owning screen; used for resources, assets, dialogs and its own result handler.
     */
    private final StartupParamActivity activity;

    private final HandlerUtil loadingHelper;

    /**
     * Taken from loadingHelper; worker threads post every result through it instead of calling the
     * screen directly.
     */
    private final Handler handler;

    public StartupParamActivityControl(StartupParamActivity activity) {
        this.activity = activity;
        // Code-to-method-name table; a code missing from it, such as CANCEL, has no target on the
        // screen.
        Map<Integer, String> methods = new HashMap<Integer, String>();
        methods.put(PARAMS_LOADED, "initMyGuideView");
        methods.put(START_UP_UPS, "startUpUps");
        methods.put(START_UP_NEW_UPS, "startUpNewUps");
        methods.put(PASSWORD_SUCCESS, "passwordsuccess");
        methods.put(PASSWORD_FAILED, "passwordfailed");
        methods.put(PASSWORD_UPS, "passWordUps");
        methods.put(REFRESH_VIEW, "refreshView");
        methods.put(UPLOAD_FILE, "uploadFile");
        methods.put(START_EXPORT, "startExport");
        methods.put(QUERY_EXPORT_STATUS, "queryExportStatus");
        methods.put(QUERY_DATA_STATUS, "queryDataStatus");
        methods.put(GET_FILE_NAME, "getFileName");
        methods.put(CLEAR_EXPORT_INFO, "clearExportInfo");
        methods.put(DOWNLOAD_NEW_UPS_DATA, "downloadFileNewUpsData");
        methods.put(NETCOL_BOOT_SUCCESS, "responseStartUpBtnForNetcol8000");
        methods.put(NETCOL_BOOT_FAIL, "responseFailStartUpBtnForNetcol8000");
        methods.put(NETCOL_IMPORT, "responseImportFileForNetcol8000");
        methods.put(NETCOL_EXPORT, "responseExportFileForNetcol8000");
        // The handler is read only after HandlerUtil is built, so both final fields refer to the
        // same helper.
        loadingHelper = new HandlerUtil(activity, methods);
        handler = loadingHelper.getHandler();
    }

    public HandlerUtil getLoadingHelper() {
        return loadingHelper;
    }

    /**
     * Tells the screen that the parameter items are loaded (initMyGuideView on the UI thread).
     */
    public void notifyParamsLoaded() {
        handler.sendEmptyMessage(PARAMS_LOADED);
    }

    /**
     * Parameter groups of a NetCol/ECC type from assets/commissioning/&lt;type&gt;.xml; null when
     * the type has no file.
     */
    public Commissioning getCommissioning(String deviceTypeName) {
        // An empty or null type returns null before any asset is opened.
        if (TextUtils.isEmpty(deviceTypeName)) {
            return null;
        }
        InputStream in = null;
        try {
            in = activity.getAssets().open("commissioning" + File.separator + deviceTypeName + ".xml");
            XMLReader reader = ConfigFileManager.createXmlReader();
            // A reader that cannot be created yields null rather than a partial result.
            if (reader == null) {
                return null;
            }
            CommissioningXMLContentHandler contentHandler = new CommissioningXMLContentHandler();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(in));
            return contentHandler.getCommission();
        } catch (Exception e) {
            Log.d("", "no commissioning data for " + deviceTypeName);
            return null;
        } finally {
            // Runs on every path, including the early returns; in is still null when the asset
            // open itself threw.
            ConfigFileManager.closeStream(in);
        }
    }

    /**
     * Asks for the operation password, then lets the device check it (old UPS interface).
     */
    public void bootUps() {
        // The dialog runs on the UI thread, and the password check runs afterwards on a fresh
        // executor thread.
        askPassword(password -> {
            String[] result = new UPSDataRequest(activity).checkPassword(password);
            // A null or empty reply posts PASSWORD_UPS. A first field of "0" means accepted. Any
            // other first field is recorded as a failed boot before PASSWORD_FAILED is posted.
            if (result == null || result.length == 0) {
                handler.sendEmptyMessage(PASSWORD_UPS);
            } else if ("0".equals(result[0])) {
                handler.sendEmptyMessage(PASSWORD_SUCCESS);
            } else {
                // Same two BootInfo calls as saveBootRecord, made inline.
                BootInfo.getInstance().setResult(activity.getResourceString(R.string.confirm_boot_failed));
                BootInfo.getInstance().makeExcelFileSaveUpgrateInfo();
                handler.sendEmptyMessage(PASSWORD_FAILED);
            }
        });
    }

    /**
     * The boot after a successful password on the old UPS interface: the reply is kept as
     * "bootResultRepeat" and shown by startUpUps.
     */
    public void confirmUpsBoot() {
        // A null or empty reply becomes the failure text; any other reply counts as success.
        Executors.newSingleThreadExecutor().submit(() -> {
            String result = new UPSDataRequest(activity).sendSystemControl();
            String text = StringUtils.isEmpty(result) ? activity.getResourceString(R.string.confirm_boot_failed)
                : activity.getResourceString(R.string.boot_sussess);
            // Stored before START_UP_UPS is posted so that startUpUps finds the text already
            // saved.
            SharedPreferencesUtil.getInstance().putString("bootResultRepeat", text);
            saveBootRecord(text);
            handler.sendEmptyMessage(START_UP_UPS);
        });
    }

    /**
     * Boot on the new UPS interface: writes the power-on signal with set_monitor_info;
     * the feedback is "0" (success) where the device's reply for the signal carries "~0", else the
     * device's message ("2504~0|" or "2504~message|", read as the parameter list reads a set).
     */
    public void bootNewUps() {
        // The progress dialog is shown on the calling thread before the request starts.
        MyDefineProgressUtil.showProgress(activity.getResources().getString(R.string.loading_msg), true, null);
        Executors.newSingleThreadExecutor().submit(() -> {
            String result = new UPSDataRequest2().setMonitorInfo("3", "1", "1", "32769",
                UPS_BOOT_SIGNAL + "^1~");
            // A null reply becomes the localized failure text, which then goes through the same
            // split below.
            String feedback = result == null ? activity.getResourceString(R.string.confirm_boot_failed) : result.trim();
            String[] fields = StringUtils.splitNormalized(feedback, "~");
            // Example: the reply "2504~0|" contains the signal, splits into two fields and
            // contains "~0", so the feedback is "0". The reply "2504~busy|" gives "busy". A reply
            // without "2504" or without "~" is passed on unchanged apart from the trim.
            if (feedback.contains(UPS_BOOT_SIGNAL) && fields.length > 1) {
                feedback = feedback.contains("~0") ? "0" : fields[1].replace("|", "");
            }
            // Only the feedback "0" is recorded as the success text; anything else is recorded
            // verbatim.
            saveBootRecord("0".equals(feedback) ? activity.getResourceString(R.string.boot_sussess) : feedback);
            // The screen reads the outcome from the Bundle key "feedback", not from the message
            // obj.
            Message message = handler.obtainMessage(START_UP_NEW_UPS);
            Bundle bundle = new Bundle();
            bundle.putString("feedback", feedback);
            message.setData(bundle);
            handler.sendMessage(message);
        });
    }

    /**
     * NetCol boot: the NetCol session is already authenticated by its login, so the boot goes
     * straight to the final confirmation.
     */
    public void startNetcolBoot() {
        // Posts the same code as a passed old-UPS password check, so the screen's confirmation
        // step is shared.
        handler.sendEmptyMessage(PASSWORD_SUCCESS);
    }

    /**
     * The confirmed boot of the connected device; results reach the screen's handlers.
     */
    public void submitConfirm(Handler resultHandler) {
        // The device type chooses the route; a device that is neither NetCol nor UPS gets no boot
        // and no message.
        if (GlobalStore.isNetColDevice()) {
            confirmNetcolBoot();
        } else if (GlobalStore.isUpsDevice()) {
            confirmUpsBoot();
        }
    }

    /**
     * Writes the power-on signal to the NetCol controller over Modbus.
     */
    public void confirmNetcolBoot() {
        Executors.newSingleThreadExecutor().submit(() -> {
            Request request = new Request();
            // Builds a set request to NETCOL_BOOT_REG at the connected device's Modbus address;
            // the remaining arguments are passed as given.
            request.buildSetRequest(DeviceConnectStore.getModbusDeviceAddress(), "6", NETCOL_BOOT_REG, "1", "0", "0", "0",
                "0", "1");
            // Success needs a NetCol8000Response whose result info is present with value "0" (see
            // isResultOk).
            boolean ok = isResultOk(new NetCol8000Communicator().sendRequest(request));
            saveBootRecord(activity.getResourceString(ok ? R.string.power_password_success : R.string.power_password_fail));
            if (ok) {
                handler.sendEmptyMessage(NETCOL_BOOT_SUCCESS);
            } else {
                // A failure carries an empty string as the message obj.
                handler.sendMessage(handler.obtainMessage(NETCOL_BOOT_FAIL, ""));
            }
        });
    }

    /**
     * Reads the configuration file from the NetCol controller into EXPORT_ROOT_PATH/&lt;token&gt;.
     */
    public void exportNetcolFile() {
        Executors.newSingleThreadExecutor().submit(() -> {
            Request request = new Request();
            request.buildFileUpload(DeviceConnectStore.getModbusDeviceAddress(), NETCOL_CONFIG_FILE, null);
            Response response = new NetCol8000Communicator().sendRequest(request);
            // Starts as the failure text and is replaced by the file path only after the write
            // finishes, so any earlier failure posts the failure text.
            String result = activity.getResourceString(R.string.file_export_fail);
            if (response instanceof NetCol8000Response) {
                try {
                    byte[] data = ((NetCol8000Response) response).getFileData();
                    // One folder per project id; if it cannot be created, result stays the failure
                    // text.
                    File dir = new File(GlobalConstant.EXPORT_ROOT_PATH + File.separator + GlobalStore.getProjectId());
                    if (dir.exists() || dir.mkdirs()) {
                        // Timestamped name from BootInfo, so successive exports do not share a
                        // name.
                        File file = new File(dir, "NetCol_config_" + BootInfo.getInstance().getDate(true) + ".tar.gz");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(data);
                        }
                        result = file.getPath();
                    }
                } catch (IOException | RuntimeException e) {
                    Log.d("", "netcol export failed");
                }
            }
            // The screen gets either a file path or the localized failure text in the same obj
            // field.
            handler.sendMessage(handler.obtainMessage(NETCOL_EXPORT, result));
        });
    }

    /**
     * Sends the chosen configuration file to the NetCol controller.
     */
    public void importNetcolFile(String filePath) {
        Executors.newSingleThreadExecutor().submit(() -> {
            Request request = new Request();
            // The chosen path goes to the request builder with the same file type byte used by the
            // export.
            request.buildFileDownload(DeviceConnectStore.getModbusDeviceAddress(), NETCOL_CONFIG_FILE, filePath, null);
            boolean ok = isResultOk(new NetCol8000Communicator().sendRequest(request));
            // Only the localized success or fail text reaches the screen, not the device's reply.
            handler.sendMessage(handler.obtainMessage(NETCOL_IMPORT,
                activity.getResourceString(ok ? R.string.file_import_success : R.string.file_import_fail)));
        });
    }

    /**
     * Old UPS interface: goform/DownConfig into CONFIG_DIR; refreshView gets the file name or "".
     */
    public void exportUpsFile() {
        Executors.newSingleThreadExecutor().submit(() -> {
            // The name is built before the download so the name posted on success is the one that
            // was requested.
            String fileName = "UPS_config_" + BootInfo.getInstance().getDate(true) + ".tgz";
            boolean ok = new UPSDataRequest(activity).downloadConfig(fileName);
            // An empty string signals failure to refreshView.
            handler.sendMessage(handler.obtainMessage(REFRESH_VIEW, ok ? fileName : ""));
        });
    }

    /**
     * Old UPS interface: goform/UpldConfig; uploadFile shows the reply.
     */
    public void importUpsFile(String filePath) {
        Executors.newSingleThreadExecutor().submit(() -> {
            // The handler is passed into the upload. A null reply becomes the upload-fail text;
            // any other reply is shown as is.
            String result = new UPSDataRequest(activity).uploadConfig(filePath, handler);
            handler.sendMessage(handler.obtainMessage(UPLOAD_FILE,
                result == null ? activity.getResources().getString(R.string.file_config_upLoad_fail) : result));
        });
    }

    /**
     * New UPS export, step 1: the export is started with the password as its attribute.
     */
    public void exportNewUpsFile(String password) {
        // Goes through the handler rather than starting work here, so startExport is reached via
        // the method map with the password in a Bundle.
        Message message = handler.obtainMessage(START_EXPORT);
        Bundle bundle = new Bundle();
        bundle.putString("password", password);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Step 2: start the export; the reply "code|dir" names the export task.
     */
    public void startExport(Bundle bundle) {
        // A null bundle gives an empty password.
        String password = bundle == null ? "" : bundle.getString("password");
        Executors.newSingleThreadExecutor().submit(() -> {
            String reply = new UPSDataRequest2().startExportFile(password);
            // The reply must contain "|", and its second field is the task directory. For example,
            // "0|abc" gives the dir "abc", which is passed on under "dir".
            if (!TextUtils.isEmpty(reply) && reply.contains("|")) {
                String dir = StringUtils.splitNormalized(reply, "|")[1];
                if (!TextUtils.isEmpty(dir)) {
                    sendWithString(QUERY_EXPORT_STATUS, "dir", dir);
                    return;
                }
            }
            // Failures go to the screen's own handler, not to this class's handler.
            activity.getHandler().sendEmptyMessage(StartupParamActivity.EXPORTFAIL);
        });
    }

    /**
     * Step 3: poll the export task until its first field is "0".
     */
    public void queryExportStatus(Bundle bundle) {
        String dir = bundle == null ? "" : bundle.getString("dir");
        Executors.newSingleThreadExecutor().submit(() -> {
            UPSDataRequest2 request = new UPSDataRequest2();
            // Up to 60 polls spaced 2000 ms apart, so the export gets roughly 120 s before it is
            // reported as failed.
            for (int i = 0; i < EXPORT_POLL_TIMES; i++) {
                String state = request.getExportInfo("9", dir);
                // Ready when the first "|" field is "0"; for example, "0|done" moves on, while an
                // empty reply or "1|..." waits for the next poll.
                if (!TextUtils.isEmpty(state) && "0".equals(StringUtils.splitNormalized(state, "|")[0])) {
                    sendWithString(QUERY_DATA_STATUS, "dir", dir);
                    return;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            activity.getHandler().sendEmptyMessage(StartupParamActivity.EXPORTFAIL);
        });
    }

    /**
     * Step 4: ask for the name of the packed export file.
     */
    public void queryDataStatus(Bundle bundle) {
        Executors.newSingleThreadExecutor().submit(() -> {
            // The request arguments are passed as given; an empty name is treated as failure.
            String name = new UPSDataRequest2().getExportTarName("2", "9");
            if (TextUtils.isEmpty(name)) {
                activity.getHandler().sendEmptyMessage(StartupParamActivity.EXPORTFAIL);
            } else {
                // The name is trimmed before it is passed on under the "fileName" key.
                sendWithString(GET_FILE_NAME, "fileName", name.trim());
            }
        });
    }

    /**
     * Step 5: the export file name goes on to the clearing of the export state.
     */
    public void getFileName(Bundle bundle) {
        String name = bundle == null ? "" : bundle.getString("fileName");
        // From this step on, the file name travels as the message obj instead of in a Bundle.
        handler.sendMessage(handler.obtainMessage(CLEAR_EXPORT_INFO, name));
    }

    /**
     * Step 6: the device's export state of this user is cleared, then the file is downloaded.
     */
    public void clearExportInfo(String fileName, String userName) {
        Executors.newSingleThreadExecutor().submit(() -> {
            HttpsResponse response = new UPSDataRequest2().clearExportInfo(userName);
            // Only HTTP 200 moves on to the download; a null response or any other code posts
            // EXPORTFAIL.
            if (response != null && response.getCode() == 200) {
                handler.sendMessage(handler.obtainMessage(DOWNLOAD_NEW_UPS_DATA, fileName));
            } else {
                activity.getHandler().sendEmptyMessage(StartupParamActivity.EXPORTFAIL);
            }
        });
    }

    /**
     * Step 7: download into EXPORT_ROOT_PATH/&lt;token&gt;/; the screen's handler gets EXPORTSUCCESS or
     * EXPORTFAIL.
     */
    public void downloadFileNewUpsData(String fileName, Handler resultHandler) {
        Executors.newSingleThreadExecutor().submit(() -> {
            // The path ends with a separator. The outcome is reported by the download itself
            // through resultHandler, not by this class.
            String root = GlobalConstant.EXPORT_ROOT_PATH + File.separator + GlobalStore.getProjectId() + File.separator;
            new UPSDataRequest2().downloadToDirectory(root, fileName, resultHandler);
        });
    }

    /**
     * Logs out of the UPS web session when the screen is left.
     */
    public void logoutUps() {
        // Fire and forget: nothing is posted back, and the logout's result is discarded.
        Executors.newSingleThreadExecutor().submit(() -> {
            new UPSDataRequest(activity).logout();
        });
    }

    /**
     * Callback that receives the entered password on a background thread.
     */
    private interface PasswordAction {
        void run(String password);
    }

    private void askPassword(PasswordAction action) {
        // Built inside runOnUiThread, so askPassword may be called from any thread.
        activity.runOnUiThread(() -> {
            final MyPsWDialog dialog = new MyPsWDialog(activity, activity.getResourceString(R.string.is_boot));
            dialog.setOnCenterItemClickListener((isCancel, password) -> {
                dialog.dismiss();
                // Cancel or an empty password ends the flow silently, with no message posted.
                if (isCancel || TextUtils.isEmpty(password)) {
                    return;
                }
                // The action runs on its own executor, so its device request stays off the UI
                // thread.
                Executors.newSingleThreadExecutor().submit(() -> action.run(password));
            });
            dialog.show();
        });
    }

    /**
     * Wraps one string value in a Bundle under the given key, for steps that read getData.
     */
    private void sendWithString(int what, String key, String value) {
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * False for a null response, a different Response type, missing result info or any value other
     * than "0".
     */
    private static boolean isResultOk(Response response) {
        return response instanceof NetCol8000Response && ((NetCol8000Response) response).getResultInfo() != null
            && "0".equals(((NetCol8000Response) response).getResultInfo().getValue());
    }

    /**
     * The boot is recorded in the boot Excel file that UploadBootInfofileToYunService uploads.
     */
    private void saveBootRecord(String result) {
        // The result must be set before the Excel file is made, because that file is written from
        // the current BootInfo state.
        BootInfo bootInfo = BootInfo.getInstance();
        bootInfo.setResult(result);
        bootInfo.makeExcelFileSaveUpgrateInfo();
    }
}
