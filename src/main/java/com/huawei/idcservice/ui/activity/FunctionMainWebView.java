/*
 * Shows a local web page named by intent extras and, when opened with the user_private flag, lets
 * the user withdraw privacy consent and wipe local data. initViews locks down the WebView and
 * shows the cancel button, then initEvents loads the registered sites and the page and exposes
 * JsInterface to page scripts. Confirming the dialog posts a withdrawal record on a worker thread.
 * Its result, success or failure, reaches messageHandler on the main looper, which deletes
 * registeredSites one index at a time through deleteSiteAt. After the last site, or when there are
 * none, clearLocalData runs.
 */
package com.huawei.idcservice.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.entity.AddPrivacyAndSecurity;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.FilePath;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every network call runs on a worker thread, while all follow-up steps and UI work run in
 * messageHandler on the main thread.
 */
public class FunctionMainWebView extends BaseActivity {

    /**
     * what codes for messageHandler: 16 and 17 report the privacy record post, and 18 and 19
     * report one site deletion. Within each pair, success and failure differ only in what is
     * logged.
     */
    private static final int DELETE_SUCCESS = 18;

    private static final int DELETE_FAIL = 19;

    private static final int DELETE_PRIVACY_SUCCESS = 16;

    private static final int DELETE_PRIVACY_FAIL = 17;

    /**
     * Returns "" when the intent has no extras, but Bundle.getString gives null when extras exist
     * without this key.
     */
    private String alarmInfoKey() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("alarmInfoKey");
    }

    /**
     * Same extras lookup as alarmInfoKey, for the "alarmName" entry, with the same "" or null
     * outcomes.
     */
    private String alarmName() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        }
        return bundle.getString("alarmName");
    }

    private static class JsInterface {

        /**
         * Must be a FunctionMainWebView, because getAlarmName and getAlarmInfoKey cast it to that
         * type.
         */
        private Context mContxt;

        JsInterface(Context context) {
            this.mContxt = context;
        }

        @JavascriptInterface
        public String getCn() {
            // The host getters hand GlobalStore.Domain values to the page unchanged; each method
            // name stays fixed because scripts call it by that name.
            return GlobalStore.Domain.getPrimaryHost();
        }

        @JavascriptInterface
        public String getHuawei() {
            return GlobalStore.Domain.getApiHost();
        }

        @JavascriptInterface
        public String getEuropa() {
            return GlobalStore.Domain.getLoginHost();
        }

        @JavascriptInterface
        public String getDe() {
            return GlobalStore.Domain.getSecondaryHost();
        }

        @JavascriptInterface
        public String getFbMail() {
            return GlobalStore.Domain.getUploadHost();
        }

        @JavascriptInterface
        public String getSupport() {
            return GlobalStore.Domain.getFileHost();
        }

        @JavascriptInterface
        public String getIDCServiceDir() {
            // Root folder for the other directory getters, each of which appends File.separator
            // and one subfolder name.
            return FilePath.getPath(GlobalConstant.appRootDir);
        }

        @JavascriptInterface
        public String getCollectDir() {
            // Unlike its neighbours, this getter uses a literal folder name rather than a
            // GlobalConstant field.
            return FilePath.getPath(GlobalConstant.appRootDir) + File.separator + "07 inventory collect";
        }

        @JavascriptInterface
        public String getStartupDir() {
            return FilePath.getPath(GlobalConstant.appRootDir) + File.separator + GlobalConstant.activeSettingDir;
        }

        @JavascriptInterface
        public String getAcceptanceDir() {
            return FilePath.getPath(GlobalConstant.appRootDir) + File.separator
                    + GlobalConstant.acceptanceReportDir;
        }

        @JavascriptInterface
        public String getFaultDir() {
            return FilePath.getPath(GlobalConstant.appRootDir) + File.separator + GlobalConstant.faultDataDir;
        }

        @JavascriptInterface
        public String getHealthDir() {
            return FilePath.getPath(GlobalConstant.appRootDir) + File.separator
                    + GlobalConstant.healthCheckReportDir;
        }

        @JavascriptInterface
        public String getMaintainDir() {
            return FilePath.getPath(GlobalConstant.appRootDir) + File.separator
                    + GlobalConstant.maintainCheckReportDir;
        }

        @JavascriptInterface
        public String getQualityDir() {
            return FilePath.getPath(GlobalConstant.appRootDir) + File.separator
                    + GlobalConstant.qualityCheckReportDir;
        }

        @JavascriptInterface
        public String sendInfoToJs() {
            String language;
            // Language index 0 maps to "en", and every other index maps to "zh".
            String languageType = LanguageUtils.getLanguageIndex() == 0 ? "en" : "zh";
            language = languageType;
            return language;
        }

        @JavascriptInterface
        public String getSurveyDir() {
            return FilePath.getPath(GlobalConstant.appRootDir) + File.separator + GlobalConstant.surveyReportDir;
        }

        @JavascriptInterface
        public String getAlarmName() {
            // Reads the activity's intent extras, so the result can be null or "" as described at
            // alarmName.
            return ((FunctionMainWebView) mContxt).alarmName();
        }

        @JavascriptInterface
        public String getAlarmInfoKey() {
            return ((FunctionMainWebView) mContxt).alarmInfoKey();
        }
    }

    private TextView title;

    private WebView webView;

    /**
     * Read from the intent in initViews; when true, the header cancel button is shown.
     */
    private boolean user_private;

    /**
     * Filled once in initEvents. The deletion chain reads it by index from worker threads and the
     * handler, so it must not change while a chain is running.
     */
    private ArrayList<Site> registeredSites = new ArrayList<>();

    /**
     * Created lazily by the first deleteSiteAt worker, then reused for later sites.
     */
    private Server mServer;

    private Button btnCancel;

    /**
     * Relies on title and webView already being assigned by initViews. The site list is loaded
     * before any early return, so the privacy flow has its sites even when the page extras are
     * missing.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initEvents() {
        SiteDao siteDao = new SiteDao(this);
        String key = "registerStatus";
        String value = "register_status_success";
        String value1 = "project_approved";
        String value2 = "register_status_activate";
        // Sites whose registerStatus equals any of the three status values above; a null or empty
        // result leaves registeredSites empty.
        ArrayList<Site> listSites = (ArrayList<Site>) siteDao.queryAnyOfFour(
                key, value, value1, value2);
        if (listSites != null && listSites.size() > 0) {
            registeredSites.addAll(listSites);
        }
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String keyValue = bundle.getString("key");
                // Only the "function" key loads a page; a missing key or any other value leaves
                // the WebView blank.
                if (StringUtils.isEmpty(keyValue)) {
                    return;
                }

                if (keyValue.equals("function")) {
                    String name = bundle.getString("webName");
                    String webPath = bundle.getString("webFilePath");
                    // Both the title and the page path must be non-empty, otherwise nothing is
                    // shown.
                    if (StringUtils.isEmpty(name) || StringUtils.isEmpty(webPath)) {
                        return;
                    } else {
                        title.setText(name);
                        webView.setWebChromeClient(new WebChromeClient() {

                        });
                        webView.loadUrl(webPath);

                        // React to JavaScript
                        webView.addJavascriptInterface(new JsInterface(this),
                                "AndroidWebView");
                    }
                }
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        // Defaults to false, so the cancel button stays hidden unless the caller sets this extra.
        user_private = getIntent().getBooleanExtra("user_private", false);
        // deal head view
        View rlHead = findViewById(R.id.head_layout);
        View btnBack = rlHead.findViewById(R.id.back_bt);
        btnBack.setOnClickListener(this);
        btnCancel = findViewById(R.id.head_btn);
        btnCancel.setOnClickListener(this);
        if (user_private) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(getString(R.string.bt_cancel));
        }
        webView = findViewById(R.id.main_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the bridge, while file, content and geolocation access are all
        // turned off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
        settings.setAllowContentAccess(false);

        title = (TextView) rlHead.findViewById(R.id.title_view);
    }

    @Override
    protected void loadScreenData() {

    }

    /**
     * Only head_btn is handled here; every click first goes through super.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.head_btn) {
            showConfirmInfo(this, R.string.cancel_privacy);
        }
    }

    private ConfirmDialog confirmDialog;

    /**
     * The dialog is kept in a field because clearLocalData dismisses it at the end of the chain.
     * okClick does not dismiss it, so it stays open while deletion runs.
     */
    public void showConfirmInfo(Context context, int content) {
        confirmDialog = new ConfirmDialog(context, context.getResources().getString(content), true) {
            @Override
            public void cancelClick() {
                dismiss();
            }

            @Override
            public void okClick() {
                /// Process deletion
                ToastUtil.showLongToastCentered(getString(R.string.process_delete));
                getData();
            }
        };
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Builds a single withdrawal record from the stored device id and GlobalStore.getSite()'s
     * project id, then posts it on a new single-thread executor. A code of 0 counts as success,
     * but either outcome goes on to site deletion, so a failed post never stops the wipe.
     */
    @SuppressLint("MissingPermission")
    private void getData() {
        Runnable runnableThread = () -> {
            AddPrivacyAndSecurity addPrivacyAndSecurity = new AddPrivacyAndSecurity();
            addPrivacyAndSecurity.setTitle("addPrivacyAndSecurity");
            addPrivacyAndSecurity.setSummary(GlobalStore.getStoredDeviceId());

            ArrayList<AddPrivacyAndSecurity.AddPrivacyAndSecurityBean> addPrivacyAndSecurityBeans =
                    new ArrayList<>();
            for (int i = 0; i < 1; i++) {
                AddPrivacyAndSecurity.AddPrivacyAndSecurityBean addPrivacyAndSecurityBean = new AddPrivacyAndSecurity.AddPrivacyAndSecurityBean();
                addPrivacyAndSecurityBean.setAppVersion("Acme DCM 1.1.00.118 B005,Build Time:2020-04-14 15:17:49,VersionCode:118");
                addPrivacyAndSecurityBean.setBusinessType("Cancel privacy");
                addPrivacyAndSecurityBean.setDeviceId(GlobalStore.getStoredDeviceId());
                addPrivacyAndSecurityBean.setGrantResults("Agree to cancel");
                addPrivacyAndSecurityBean.setOther("");
                addPrivacyAndSecurityBean.setPermission(getResourceString(R.string.user_privacy_statement_cancel) + getResourceString(R.string.user_privacy_statement));
                addPrivacyAndSecurityBean.setProductType("app");
                addPrivacyAndSecurityBean.setProjectId(GlobalStore.getSite().getProjectId());
                addPrivacyAndSecurityBean.setSiteId("acme DCM 1.1.00");
                addPrivacyAndSecurityBean.setSiteName("acme DCM 1.1.00");
                addPrivacyAndSecurityBean.setSiteMode("acme DCM");
                addPrivacyAndSecurityBean.setSubcontractor("app");
                addPrivacyAndSecurityBean.setResultTime(getResourceString(R.string.privacy_time));
                addPrivacyAndSecurityBeans.add(addPrivacyAndSecurityBean);
            }

            addPrivacyAndSecurity.setRecords(addPrivacyAndSecurityBeans);

            // Blocking network call, which is why this body runs on the executor and not the main
            // thread.
            Result result = FileUtils.postPrivacyAndSecurity(addPrivacyAndSecurity, this);
            if (result != null && result.getCode() == 0) {
                String desription = "";
                if (!TextUtils.isEmpty(result.getDescription())) {
                    desription = result.getDescription();
                }
                Log.i("", "Acme DCM 1.1.00.118 B005,Build Time:2020-04-14 15:17:49,VersionCode:118\n" + getResourceString(R.string.user_privacy_statement_cancel) + getResourceString(R.string.user_privacy_statement) + "\n" + getResourceString(R.string.user_privacy_statement_time) + getResourceString(R.string.privacy_time) + "\nresult_code:" + result.getCode() + "\nresultdesription:" + desription);
                messageHandler.sendEmptyMessage(DELETE_PRIVACY_SUCCESS);
            } else {
                String desription = "";
                int cod = -1;
                // cod stays -1 both for a null result and for a result with an empty description,
                // even if that result carried a nonzero code.
                if (result != null && !TextUtils.isEmpty(result.getDescription())) {
                    desription = result.getDescription();
                    cod = result.getCode();
                }
                Log.i("", "Acme DCM 1.1.00.118 B005,Build Time:2020-04-14 15:17:49,VersionCode:118\n" + getResourceString(R.string.user_privacy_statement_cancel) + getResourceString(R.string.user_privacy_statement) + "\n" + getResourceString(R.string.user_privacy_statement_time) + getResourceString(R.string.privacy_time) + "\nresult_code:" + cod + "\nresultdesription:" + desription);
                messageHandler.sendEmptyMessage(DELETE_PRIVACY_FAIL);
            }
        };
        // Each call creates its own executor that runs this one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(runnableThread);
    }

    /**
     * Runs on the main thread from messageHandler as the last step. It clears all shared
     * preferences, deletes the app root directory, dismisses the confirm dialog and clears
     * ActivitysPool.
     */
    private void clearLocalData() {
        Log.i("", getString(R.string.privacy_version));
        Log.i("", getString(R.string.start_deleting_files));
        SharedPreferencesUtil.getInstance().clear(); /// Delete key Value storage
        File localFile;
        try {
            // When validateFile throws FileNotFoundException, the directory delete is skipped, the
            // message is logged, and the rest of the cleanup still runs.
            localFile = CheckFileUtils.validateFile(GlobalConstant.appRootDir);
            FileUtils.deleteDirectory(localFile); /// Deleting a File
        } catch (FileNotFoundException exception) {
            Log.d("", exception.getMessage());
        }

        Log.i("", getString(R.string.end_delete_file));
        confirmDialog.dismiss();
        ActivitysPool.clear();
    }

    /**
     * Bound to the main looper so that dialog and activity work happens on the UI thread. Example
     * with two sites: the privacy result calls deleteSiteAt(0), DELETE_SUCCESS for index 0 calls
     * deleteSiteAt(1), and DELETE_FAIL for index 1 finds 2 < 2 false and calls clearLocalData.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELETE_PRIVACY_SUCCESS:
                case DELETE_PRIVACY_FAIL:
                    if (registeredSites.size() > 0) {
                        //delete site one by one
                        deleteSiteAt(0);
                    } else {
                        clearLocalData();
                    }
                    break;
                case DELETE_SUCCESS:
                    Bundle successBundle = msg.getData();
                    int successIndex = successBundle.getInt("index");
                    int successCode = successBundle.getInt("resultCode");
                    // The device id, project id and project name are passed through maskFirstHalf
                    // before logging.
                    Log.i("", getResourceString(R.string.success_delete) + "resulteCode:" + successCode + "\nimei:" + UtilTools.maskFirstHalf(GlobalStore.getStoredDeviceId()) + "\nprojectId:" + UtilTools.maskFirstHalf(registeredSites.get(successIndex).getProjectId()) + "\nprpjectName:" + UtilTools.maskFirstHalf(registeredSites.get(successIndex).getProjectName()));
                    // Moves to the next index only when one remains; the last site, whether it
                    // succeeded or failed, ends the chain in clearLocalData.
                    if (successIndex + 1 < registeredSites.size()) {
                        //delete site one by one
                        deleteSiteAt(successIndex + 1);
                    } else {
                        clearLocalData();
                    }
                    break;
                case DELETE_FAIL:
                    Bundle failBundle = msg.getData();
                    int failIndex = failBundle.getInt("index");
                    int failCode = failBundle.getInt("resultCode");
                    Log.i("", getResourceString(R.string.delete_failed) + "resulteCode:" + failCode + "\nimei:" + UtilTools.maskFirstHalf(GlobalStore.getStoredDeviceId()) + "\nprojectId:" + UtilTools.maskFirstHalf(registeredSites.get(failIndex).getProjectId()) + "\nprpjectName:" + UtilTools.maskFirstHalf(registeredSites.get(failIndex).getProjectName()));
                    if (failIndex + 1 < registeredSites.size()) {
                        //delete site one by one
                        deleteSiteAt(failIndex + 1);
                    } else {
                        clearLocalData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes one site on a new worker thread and reports back with what DELETE_SUCCESS or
     * DELETE_FAIL. The bundle carries the index and result code so the handler knows which site to
     * delete next.
     */
    private void deleteSiteAt(final int index) {
        if (registeredSites.size() > 0) {
            //start delete site
            Runnable runnableThread = () -> {
                if (mServer == null) {
                    mServer = Server.getInstance(FunctionMainWebView.this);
                }

                // An index past the end sends no message, so no further step follows from this
                // call.
                if (index < registeredSites.size()) {
                    Result response = mServer.deleteRegisterInfo(registeredSites.get(index).getProjectId(),
                            GlobalStore.getStoredDeviceId());
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", index);
                    if (response != null) {
                        if (response.getCode() == 0) {
                            //success
                            bundle.putInt("resultCode", 0);
                            msg.what = DELETE_SUCCESS;
                        } else {
                            //fail
                            bundle.putInt("resultCode", response.getCode());
                            msg.what = DELETE_FAIL;
                        }
                        msg.setData(bundle);
                    } else {
                        //fail
                        bundle.putInt("resultCode", -1);
                        msg.setData(bundle);
                        msg.what = DELETE_FAIL;
                    }
                    messageHandler.sendMessage(msg);
                }
            };
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(runnableThread);
        }
    }

    /**
     * Layout inflated for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.function_main_webview;
    }

    /**
     * Root view id of that layout.
     */
    @Override
    protected int getScreenViewId() {
        return R.id.main_web_layout;
    }

}
