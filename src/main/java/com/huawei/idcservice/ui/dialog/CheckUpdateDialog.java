/*
 * Shows an app-update dialog whose single content view holds four panels (loading, update prompt,
 * "already latest" and network error), and showState makes exactly one of them visible. The
 * constructor picks the path. It can show an offline prompt built from version data already in
 * GlobalStore, a forced-install page, or an online check. The online check reads the installed
 * version, runs CheckUpdateAsyncTask against Server off the UI thread, and in onPostExecute stores
 * the newer version's data in GlobalStore before showing the prompt. The Yes button either
 * installs the already-downloaded APK or starts DownloadService with apkCrc. initDialog must run
 * before any panel is shown, because it inflates the views showState touches.
 */
package com.huawei.idcservice.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.entity.CheckApkVersionInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.service.DownloadService;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.AnimUtils;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.ImageUtil;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.NetWorkUtil;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class CheckUpdateDialog implements View.OnClickListener {
    private Context context;

    private TextView infoText;

    private TextView descriptionText;

    private Button yesButton;

    private Button noButton;

    private Button confirmButton;

    private Button confirmNetworkErrorButton;

    private MultiScreenTool multiScreenTool;

    private Dialog dialog;

    private View dialogView;

    /**
     * Upgrade-force flag, -1 by default. The value 1 makes the prompt non-cancellable, and it
     * makes the No button call ActivitysPool.clear() instead of dismissing. It is set by the
     * second constructor or parsed from the server's force-replace flag.
     */
    private int forceFlag = -1;

    /**
     * Only the value 16 is acted on: Yes then installs the APK already in the download directory
     * instead of downloading, and No behaves as in the forced case.
     */
    private int forceCode = -1;

    private String currentVersionName;

    private int currentVersionCode;

    /**
     * Holds GlobalStore.getStoredDeviceId(), read in initDialog, and is sent as the apk-name field
     * of the version request.
     */
    private String language;

    private ImageView loadingImage;

    private RelativeLayout loadingLayout;

    private RelativeLayout updateLayout;

    private RelativeLayout latestLayout;

    private RelativeLayout networkErrorLayout;

    private CommonTask commonTask = null;

    private String newVersionCode = null;

    private String newVersionName = null;

    /**
     * Obtained lazily in doInBackground through Server.getInstance and reused for later checks by
     * this dialog.
     */
    private Server server = null;

    // 更新包校验码
    private String apkCrc;

    /**
     * Called only after a Yes click that starts a download, once the dialog has been dismissed.
     */
    private OnDialogConfirmedListener listener;

    public interface OnDialogConfirmedListener {
        public void onForcedConfirmed(View view);
    }

    /**
     * With noNetCheck true, no request is made: the prompt text uses the version name already
     * stored in GlobalStore. forceFlag stays -1, so No just dismisses.
     */
    public CheckUpdateDialog(Context context, boolean noNetCheck) {
        this.context = context;
        initDialog(this.context);
        if (noNetCheck) {
            showDescription();
        } else {
            startUpdateCheck();
        }
    }

    /**
     * With noNetCheck true, the given flag goes straight to showUpdateFlow, so 1 opens the locked
     * forced page without contacting the server.
     */
    public CheckUpdateDialog(Context context, boolean noNetCheck, int forceUpgradeFlag) {
        this.context = context;
        this.forceFlag = forceUpgradeFlag;
        initDialog(this.context);
        if (noNetCheck) {
            showUpdateFlow();
        } else {
            startUpdateCheck();
        }
    }

    /**
     * forceCode is assigned after initDialog. For any value other than 16, showState is never
     * called, so the panels keep their layout-defined visibility.
     */
    public CheckUpdateDialog(Context context, int forceUpgradeFlag) {
        this.context = context;
        initDialog(this.context);
        this.forceCode = forceUpgradeFlag;
        // 16 表示直接安装已下载的APK
        if (16 == forceCode) {
            showForceInstallPage();
            Log.debug("", "forceInstall");
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

        // 确认更新APK
            case R.id.bt_yes:
                Log.debug("", "User agree to update APP");
                // The install branch neither dismisses the dialog nor notifies the listener, so
                // the prompt stays up while the installer opens.
                if (forceCode == 16) {
                    // 直接安装APK
                    installApk();
                } else {
                    // The download service receives apkCrc as it is at this moment, so a checksum
                    // must already be set by the online check or setApkCrc.
                    ReadSystemMemory.showLowMemoryToast(context);
                    // 启动下载APP服务
                    startDownloadService();
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onForcedConfirmed(v);
                    }
                    Log.debug("", "Start Downloading APK...");
                }
                break;

            // 不更新
            case R.id.bt_no:
                // In the forced cases the dialog is not dismissed here; ActivitysPool.clear() is
                // called instead.
                if (forceFlag == 1 || forceCode == 16) {
                    Log.debug("", "FORCE : User do not agree to update APP");
                    ActivitysPool.clear();
                } else {
                    Log.debug("", "User do not agree to update APP");
                    dialog.dismiss();
                }
                break;

            // Both single-button panels ("already latest" and network error) only close the
            // dialog.
            case R.id.bt_confirm:
            case R.id.bt_confirm_network_error:
                Log.debug("", "User do not agree to update APP");
                dialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Description: show the latest message
     */
    private void showLatest() {
        showState(3);
        infoText.setText(context.getResources().getString(R.string.update_is_latest));
    }

    /**
     * Description: check update startUpdateCheck
     */
    private void startUpdateCheck() {
        // The loading panel is shown first. Without a network the error panel replaces it at once
        // and no request is sent.
        showState(1);
        if (NetWorkUtil.isNetworkAvailable(context)) {
            requestVersionInfo();
        } else {
            showState(4);
        }
    }

    private void showUpdateFlow() {
        // 若强制更新标识为1，进入强制更新页面
        if (forceFlag == 1) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            showForceUpgradePage();
        } else {
            showDescription();
        }
    }

    /**
     * Shows the same text as showForceUpgradePage, but is reached only through forceCode 16, where
     * Yes installs instead of downloading.
     */
    private void showForceInstallPage() {
        showState(2);
        descriptionText.setText(context.getResources().getString(R.string.update_forced_upgrade));
    }

    private void showForceUpgradePage() {
        showState(2);
        descriptionText.setText(context.getResources().getString(R.string.update_forced_upgrade));
    }

    /**
     * Description: initViews
     */
    private void initViews() {
        // The loading animation plays only when ImageUtil can build it. The three result panels
        // are scaled with the landscape tool, and all four buttons route to onClick.
        multiScreenTool = MultiScreenTool.getLandscapeTool();

        dialogView = View.inflate(context, R.layout.dialog_update, null);
        loadingImage = (ImageView) dialogView.findViewById(R.id.iv_loading);
        AnimationDrawable animationDrawable = ImageUtil.createAnimation(context, "loading");
        if (animationDrawable != null) {
            AnimUtils.playAnimation(loadingImage, animationDrawable);
        }

        loadingLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_loading);

        updateLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_update);
        multiScreenTool.scaleView(updateLayout);

        latestLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_is_latest);
        multiScreenTool.scaleView(latestLayout);

        networkErrorLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_network_error);
        multiScreenTool.scaleView(networkErrorLayout);

        descriptionText = (TextView) dialogView.findViewById(R.id.tv_description);
        infoText = (TextView) dialogView.findViewById(R.id.tv_info);

        yesButton = (Button) dialogView.findViewById(R.id.bt_yes);
        noButton = (Button) dialogView.findViewById(R.id.bt_no);

        confirmButton = (Button) dialogView.findViewById(R.id.bt_confirm);
        confirmNetworkErrorButton = (Button) dialogView.findViewById(R.id.bt_confirm_network_error);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        confirmNetworkErrorButton.setOnClickListener(this);
    }

    /**
     * The file name comes from GlobalStore.getSoftwareName(), which a successful check sets to the
     * server's software name. If validation fails, it only logs and returns.
     */
    private void installApk() {
        // 查询下载APK，触发安装
        String mFileName = GlobalStore.getSoftwareName();
        File file;
        // Path example: directory apkDownloadDir plus separator plus the stored software name. If
        // no check stored a name, the last segment is "null" or empty.
        String fileFullName = GlobalConstant.apkDownloadDir + File.separator + mFileName;

        try {
            file = CheckFileUtils.validateFile(fileFullName);
        } catch (FileNotFoundException ex) {
            Log.debug("", ex.getMessage());
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 打开Uri读权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // 安装包类型intent
            intent.setDataAndType(MyProvider.getUri(context, file), "application/vnd.android.package-archive");
            // 执行安装
            GlobalStore.getCurrentActivity().startActivity(intent);
            Log.debug("", "Notice User to Install APK");
        } catch (Exception e) {
            Log.debug("", e.getMessage());
        }
    }

    private void showDescription() {
        // The page text is the description followed by GlobalStore.getNewVersionName(); after a
        // check that holds the server version name, e.g. "...3.0".
        descriptionText.setText(context.getString(R.string.update_description) + GlobalStore.getNewVersionName());
        showState(2);
    }

    /**
     * Panel codes: 1 loading, 2 update prompt, 3 latest, 4 network error. For example,
     * showState(3) hides the other three panels. Any other value hides all four.
     */
    private void showState(int state) {
        loadingLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        updateLayout.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        latestLayout.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        networkErrorLayout.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Both version name and version code come from the PackageManager entry for
     * UtilTools.getAppPackage(). If the package is not found, the dialog closes with a toast and
     * no task starts.
     */
    private void requestVersionInfo() {
        try {
            currentVersionName = context.getPackageManager().getPackageInfo(UtilTools.getAppPackage(), 0).versionName;
            // 获取当前APP版本
            currentVersionCode = context.getPackageManager().getPackageInfo(UtilTools.getAppPackage(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersionName = null;
            ToastUtil.showShortToastCentered(context.getResources().getString(R.string.get_version_name_fail));
            dialog.dismiss();
            return;
        }
        // 异步检查服务器APK信息
        new CheckUpdateAsyncTask().execute("");
    }

    /**
     * doInBackground builds the request and calls the server on a worker thread. onPostExecute
     * then switches panels on the UI thread. The "" argument passed to execute is unused.
     */
    @SuppressWarnings("rawtypes")
    public class CheckUpdateAsyncTask extends AsyncTask<String, Integer, Result> {
        @Override
        protected Result doInBackground(String... params) {
            CheckApkVersionInfo version = new CheckApkVersionInfo();
            // String concatenation turns a null version name into the text "null" rather than
            // failing.
            version.setApkVersion(currentVersionName + "");
            version.setApkName(language);// 设置当前语言
            Site site = GlobalStore.getSite();
            // Without a selected site the request carries an empty path; otherwise it carries the
            // site's project id.
            if (site == null) {
                version.setApkPath("");
            } else {
                version.setApkPath(site.getProjectId());
            }
            version.setApkMd5("checkUpdate");
            // 初始化 server
            if (server == null) {
                server = Server.getInstance(context);
            }
            // 检查APP的版本信息
            Result result = server.checkAppVersion(version);
            return result;
        }

        @SuppressWarnings({"unchecked", "unchecked"})
        @Override
        protected void onPostExecute(Result result) {
            // A null result, for example when no response was obtained, is treated like a failed
            // query: toast and dismiss.
            if (result == null) {
                ToastUtil.showShortToastCentered(context.getResources().getString(R.string.check_version_fail));
                dialog.dismiss();
                return;
            }

            int resultCode = result.getCode();
            // Code 0 is success. Code 1 shows the "latest" panel with the no-package text. Any
            // other code shows a failure toast and closes the dialog.
            if (resultCode != 0) {
                // code非 0 且非1 表示查询软件失败
                if (resultCode != 1) {
                    ToastUtil.showShortToastCentered(context.getResources().getString(R.string.check_version_fail));
                    dialog.dismiss();
                } else {
                    showState(3);
                    infoText.setText(context.getResources().getString(R.string.upgrade_no_apk));
                }
                return;
            }

            List<CommonTask> commonList = result.getTask();
            if (commonList == null || commonList.isEmpty()) {
                // 列表为空表示无服务器应用版本信息
                showLatest();
                Log.debug("", "No New Version");
                return;
            }
            // Only the first task in the list is considered; any further entries are ignored.
            commonTask = commonList.get(0);
            String update = commonTask.getUpdate();
            if ("upgrade".equalsIgnoreCase(update)) {
                newVersionCode = commonTask.getVersionCode();
                newVersionName = commonTask.getVersionName();
                // 获取服务器版本号高于当前版本号，则更新
                if (Integer.parseInt(newVersionCode) > currentVersionCode) {
                    // These GlobalStore values are what showDescription and installApk read later,
                    // including in dialogs created with noNetCheck.
                    GlobalStore.setNewVersionCode(newVersionCode);
                    GlobalStore.setNewVersionName(newVersionName);
                    GlobalStore.setSoftwareName(commonTask.getSoftwareName());
                    apkCrc = commonTask.getCrc();
                    Log.debug("", "Have New Version: " + newVersionName + " V:" + newVersionCode);
                    // 取到更新强制标识
                    String forceUpgradeFlag = commonTask.getSoftwareInfoForceReplaceFlag();
                    // An empty flag keeps the current forceFlag. A non-numeric flag is logged and
                    // also leaves it unchanged.
                    if (!TextUtils.isEmpty(forceUpgradeFlag)) {
                        try {
                            forceFlag = Integer.parseInt(forceUpgradeFlag);
                            Log.debug("", "forceUpgradeFlag:" + forceFlag);
                        } catch (NumberFormatException e) {
                            Log.debug("", e.getMessage());
                        }
                    }
                    showUpdateFlow();
                } else {
                    showLatest();
                    Log.debug("", "apkIsLatest");
                }
            } else {
                showLatest();
                // Any update value other than "upgrade" (compared case-insensitively) is treated
                // as no new version.
                Log.debug("",
                    "update task:" + commonTask.getUpdate() + commonTask.getCreateTime() + commonTask.getVersionName()
                        + commonTask.getVersionCode());
            }
        }
    }

    public void setOnDialogConfirmedListener(OnDialogConfirmedListener listener) {
        this.listener = listener;
    }

    /**
     * Description: startDownloadService
     */
    public void startDownloadService() {
        Intent service = new Intent(context, DownloadService.class);
        // Set by setApkCrc or by the online check; without it the download fails verification.
        service.putExtra("apkCrc", apkCrc);
        context.startService(service);
    }

    /**
     * Description: show
     */
    public void show() {
        dialog.show();
    }

    /**
     * Description: isShowing
     */
    public boolean isShowing() {
        // Returns false before the dialog exists, instead of dereferencing null.
        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

    /**
     * Replaces the checksum that startDownloadService passes to DownloadService; an online check
     * also overwrites it.
     */
    public void setApkCrc(String apkCrc) {
        this.apkCrc = apkCrc;
    }

    @SuppressLint("MissingPermission")
    private void initDialog(Context context) {
        // 初始化视图
        initViews();

        // The dialog is created after initViews, because setContentView needs the inflated
        // dialogView. Outside touches never close it, but the back key still can unless
        // showUpdateFlow locks it.
        dialog = new Dialog(context, R.style.updateDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);

        language = GlobalStore.getStoredDeviceId();

    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
