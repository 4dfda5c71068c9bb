/*
 * Shows one project's registration details and license state, and lets the user delete the project
 * or request a license extension before returning a result code to the caller. initData reads
 * projectId, the project name and a serialized Site from the launching intent. It then starts
 * GetProjectInfoTask to fill the name, company and phone fields, and GetLicenseFileTask to fetch
 * the license, set the Site's register status and expiry, and save it through SiteDao. Background
 * work reports back by sending message codes 1111, 2222 and 3333 to the HandlerUtil handler, which
 * routes them to dialogDismiss, licenseStatus and refreshstatus. The site, nearExpiry,
 * deleteRequested and resultCode fields are shared between those tasks and the handler methods.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.RegisterInfo;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.LicenseService;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.icloudutil.Base64Helper;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.RsaHelper;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.RootCryptUtils;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily on a background thread by GetProjectInfoTask or GetLicenseFileTask, whichever
     * needs it first, and then reused by both.
     */
    private Server server = null;

    /**
     * Only the first entry of this list is ever shown on screen.
     */
    private List<RegisterInfo> registerInfoList;

    /**
     * Taken from the "projectId" extra and used for the info and delete requests, while the
     * license request uses site.getProjectId() instead.
     */
    private String projectId;

    private View headLayout;

    private ImageView backButton;

    private TextView titleView;

    private TextView nameView;

    private TextView companyNameView;

    private TextView cellphoneView;

    private Button deleteButton;

    private SiteDao siteDao;

    private Site site;

    // true 表示许可即将过期
    private boolean nearExpiry;

    /**
     * Kept apart from server and filled lazily by DeleteProjectInfoTask only.
     */
    private Server deleteServer = null;

    /**
     * Written on the requestDelay worker thread as the decimal text of the result code, and read
     * by dialogDismiss on the UI thread.
     */
    private String resultCode = "";

    private Handler handler;

    /**
     * Kept as a field so requestDelay can get a cancel listener for its progress dialog from it.
     */
    private HandlerUtil handlerUtil;

    /**
     * Set when the license request returns code 8, so that licenseStatus shows a deleted toast
     * before closing the screen.
     */
    private boolean deleteRequested = false;

    /**
     * 初始化handler
     */
    private void initHandler() {
        // 初始化handler
        final Map<Integer, String> dispatchedMethodMap = new HashMap<Integer, String>();
        // The values must match the names of the public Message-taking methods below, so renaming
        // one of those methods means changing this map too.
        dispatchedMethodMap.put(1111, "dialogDismiss");// 提交申请请求结束关闭进度条

        dispatchedMethodMap.put(2222, "licenseStatus");// 获取license状态

        dispatchedMethodMap.put(3333, "refreshstatus");// 延期批准刷新user界面
        handlerUtil = new HandlerUtil(ProjectInfoActivity.this, dispatchedMethodMap);
        handler = handlerUtil.getHandler();
    }

    /**
     * 关闭进度条
     * 
     * @param msg
     */
    public void dialogDismiss(final Message msg) {
        // The progress dialog always closes, but only codes "1", "2", "20" and "8" show a toast.
        // For example, code 5 closes the dialog silently.
        ProgressUtil.dismiss();
        if (resultCode.equals("1")) {// 请求失败,业务错误码
            ToastUtil.showToast(getResourceString(R.string.request_fail));
        }
        else if (resultCode.equals("2")) {// 请求超时
            ToastUtil.showToast(getResourceString(R.string.request_timed_out));
        }
        else if (resultCode.equals("20")) {// 终端和服务器时间不一致
            ToastUtil.showToast(getResourceString(R.string.terminal_date_and_server_date_are_inconsistent));
        }
        else if (resultCode.equals("8")) {// 终端不存在
            ToastUtil.showToast(getResourceString(R.string.Terminal_does_not_exist));
        }
    }

    /**
     * 获取license审批状态
     * 
     * @param msg
     */
    public void licenseStatus(final Message msg) {
        // Runs after every GetLicenseFileTask and reads the status that task just wrote into site.
        String registerStatus = site.getRegisterStatus();
        // "no_register_status" is set by code 8 or 1003. The screen then closes with code 0, the
        // same code a successful delete returns.
        if (registerStatus.equals("no_register_status")) {
            findViewById(R.id.pending_for_approval).setVisibility(View.GONE);
            findViewById(R.id.ll_delay).setVisibility(View.GONE);
            if (deleteRequested) {
                ToastUtil.showToast(getResourceString(R.string.service_success_delete));
            }
            Intent intent = new Intent();
            intent.putExtra("code", 0);
            setResult(0, intent);
            finish();
        }
        else {
            // nearExpiry is true only when the expiry is under seven days away.
            // Pending-for-approval shows if an extension was already requested, otherwise the
            // delay button shows.
            if (nearExpiry) {
                if (site.isDelay()) {
                    findViewById(R.id.pending_for_approval).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_delay).setVisibility(View.GONE);
                }
                else {
                    findViewById(R.id.pending_for_approval).setVisibility(View.GONE);
                    findViewById(R.id.ll_delay).setVisibility(View.VISIBLE);
                }

            }
            else {
                findViewById(R.id.pending_for_approval).setVisibility(View.GONE);
                findViewById(R.id.ll_delay).setVisibility(View.GONE);
            }
        }
        ProgressUtil.dismiss();
    }

    /**
     * Returns code 1 with the current site, the same as the back_layout click. The result is set
     * before super.onBackPressed, which finishes the screen at once on older Android versions.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("code", 1);
        intent.putExtra("site", site);
        setResult(0, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The three ids are checked one after another, not as else branches; each click view
        // matches at most one of them.
        super.onClick(v);

        if (v.getId() == R.id.delete) {
            // Deletion starts only from the confirm dialog's OK button.
            showReportDialog(getResourceString(R.string.dialog_delete));
        }

        if (v.getId() == R.id.bt_delay) {
            requestDelay(site);
        }

        // Returns code 1 with the possibly updated site, so the caller can replace its own copy,
        // while delete returns code 0 with no site.
        if (v.getId() == R.id.back_layout) {
            Intent intent = new Intent();
            intent.putExtra("code", 1);
            intent.putExtra("site", site);
            setResult(0, intent);
            finish();
        }

    }

    /**
     * 点击延期申请后刷新user界面
     * 
     * @param msg
     */
    public void refreshstatus(final Message msg) {
        // The worker thread has already marked the site delayed and saved it. The license is then
        // fetched again so licenseStatus repaints with isDelay() true and shows
        // pending-for-approval.
        siteDao.updateSite(site);
        new GetLicenseFileTask().execute("");
    }

    public void showReportDialog(final String text) {
        // The dialog cannot be cancelled by touch or back, so only its OK or cancel button closes
        // it.
        Dialog dialog = new ConfirmCommDialog(ProjectInfoActivity.this, text, true) {

            @Override
            public void okClick() {
                super.okClick();
                new DeleteProjectInfoTask().execute("");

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
     * Sends the delete request for projectId off the UI thread and reports the outcome with a
     * toast.
     */
    public class DeleteProjectInfoTask extends AsyncTask<String, Integer, Result> {

        @Override
        protected Result doInBackground(String... params) {
            SystemInfoService.initSystemInfo(ProjectInfoActivity.this);
            if (deleteServer == null)
                deleteServer = Server.getInstance(ProjectInfoActivity.this);

            return deleteServer.deleteProject(projectId, GlobalStore.getStoredDeviceId());

        }

        @Override
        protected void onPostExecute(Result result) {
            // Starts at -1 so that a null result is handled as a failure.
            int code = -1;

            if (null != result) {
                code = result.getCode();
            }
            // Only code 0 closes the screen, returning code 0 so the caller drops the project. Any
            // other code leaves the screen open.
            if (code == 0) {
                ToastUtil.showToast(getResourceString(R.string.success_delete));
                Intent intent = new Intent();
                intent.putExtra("code", code);
                setResult(0, intent);
                finish();
                Log.d("", UtilTools.safeString(projectId) + ":User agree to Delete OK");
            }
            else {
                ToastUtil.showToast(getResourceString(R.string.delete_failed));
                Log.d("", UtilTools.safeString(projectId) + ":User Delete fail");
            }
        }
    }

    /**
     * Fetches the project's registration info and shows the user name, company and phone of the
     * first entry.
     */
    public class GetProjectInfoTask extends AsyncTask<String, Integer, Result> {

        @Override
        protected Result doInBackground(String... params) {
            SystemInfoService.initSystemInfo(ProjectInfoActivity.this);

            if (server == null) {
                server = Server.getInstance(ProjectInfoActivity.this);
            }
            return server.getProjectInfo(projectId, GlobalStore.getStoredDeviceId());
        }

        @Override
        protected void onPostExecute(Result result) {

            if (null != result) {

                registerInfoList = result.getRegisterInfoList();
                // Each field is set only when its value is non-empty, so an empty value leaves the
                // layout's own text in place.
                if (null != registerInfoList && !registerInfoList.isEmpty()) {

                    if (!TextUtils.isEmpty(registerInfoList.get(0).getTerminalUserName()))
                        nameView.setText(UtilTools.safeString(registerInfoList.get(0).getTerminalUserName()));
                    if (!TextUtils.isEmpty(registerInfoList.get(0).getTerminalSubContractorCompany()))
                        companyNameView.setText(UtilTools.safeString(registerInfoList.get(0)
                            .getTerminalSubContractorCompany()));
                    if (!TextUtils.isEmpty(registerInfoList.get(0).getTerminalPhoneNo()))
                        cellphoneView.setText(UtilTools.safeString(registerInfoList.get(0).getTerminalPhoneNo()));

                }

            }
        }

    }

    /**
     * 获取license申请状态
     */
    class GetLicenseFileTask extends AsyncTask<String, Integer, Result> {
        /**
         * Fetches the license for site, maps the result code to a register status, and saves site.
         * It clears the RSA keys held by RsaHelper before returning. It returns null without any
         * request when site is null.
         */
        @Override
        protected Result doInBackground(String... param) {
            int code = -1;
            SystemInfoService.initSystemInfo(ProjectInfoActivity.this);
            if (null == server) {
                server = Server.getInstance(ProjectInfoActivity.this);
            }
            if (null != site) {
                // A null result gives code -1. That matches none of the branches below, so it ends
                // in the final else and sets "register_status_success".
                Result fileResult = server.getLicenseFile(site.getProjectId());
                if (null == fileResult) {
                    code = -1;
                }
                else {
                    code = fileResult.getCode();
                }
                // Code 0 saves the license as LICENSE_<projectId>.lic under LICENSE_DIR. For
                // example, project "P1" gives "LICENSE_P1.lic".
                if (code == 0) {
                    site.setRegisterStatus("register_status_activate");
                    String licenseFileNameStr = "LICENSE_" + site.getProjectId() + ".lic";
                    FileUtils.saveLicenseFile(licenseFileNameStr, fileResult, GlobalConstant.LICENSE_DIR);

                    String projectKeyFileNameStr = GlobalConstant.LICENSE_DIR + File.separator + licenseFileNameStr;
                    File licenseFile = null;
                    LicenseService licenseService = null;
                    try {
                        licenseFile = CheckFileUtils.getCheckedFile(projectKeyFileNameStr);
                        licenseService = new LicenseService(ProjectInfoActivity.this, licenseFile);
                    }
                    catch (FileNotFoundException e) {
                        Log.d("", e.getMessage());
                    }

                    // The Base64 public key both reads the expiry date from the license and,
                    // encrypted, becomes the .key file. It has to be taken before the keys are set
                    // to null at the end of this method.
                    String publicKey = Base64Helper.encode(RsaHelper.getPublicKey().getEncoded());

                    // If the license file cannot be opened, expireDate stays null. Then no toast,
                    // stored date or .key file is produced, though the status is still
                    // "register_status_activate".
                    Date expireDate = null;
                    // 解析license，获取失效日期
                    if (null != licenseService) {
                        expireDate = licenseService.getExpiryDate(publicKey);
                        if (null != expireDate) {
                            site.setExpireDate(expireDate.getTime());
                        }

                    }
                    // 604800000 ms is 7 × 24 × 3600 × 1000, one week. With expiry at day 10 and
                    // now at day 4, 10 − 7 = 3 < 4, so it counts as near expiry. A date already
                    // past also counts.
                    if (null != expireDate) {
                        // 距失效不足7天
                        if (expireDate.getTime() - 604800000L < new Date().getTime()) {
                            site.setRegisterStatus("register_status_activate");
                            // Only this line sets nearExpiry to true, and only the code 1003
                            // branch sets it back to false.
                            nearExpiry = true;
                            if (!site.isDelay()) {
                                ToastUtil.showToast(site.getProjectName()
                                    + getString(R.string.project_is_about_to_expire));
                            }
                            else {
                                ToastUtil.showToast(site.getProjectName()
                                    + getString(R.string.project_is_about_to_expire) + getString(R.string.text_comma) + getString(R.string.license_is_about_to_expire_approval));
                            }

                        }
                        // The date is formatted in the device's default time zone and stored per
                        // project id in GlobalStore.
                        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
                        GlobalStore.putExpireDate(site.getProjectId(), s.format(expireDate));

                        // Holds "<Base64 ciphertext>,<IV>", or an empty string when encryption
                        // throws. The result is written to <projectId>.key next to the license.
                        String keyString = encryptKey(publicKey);
                        String projectKeyFileStr = GlobalConstant.LICENSE_DIR + File.separator
                            + site.getProjectId() + ".key";
                        File projectKeyFile = null;
                        try {
                            projectKeyFile = CheckFileUtils.getCheckedFile(projectKeyFileStr);
                        }
                        catch (FileNotFoundException e) {
                            Log.d("", e.getMessage());
                        }
                        if (null != projectKeyFile) {
                            FileUtils.writeFile(keyString, projectKeyFile);
                        }

                    }

                }
                else if (code == 30) {// 审批被拒绝
                    site.setRegisterStatus("register_status_reject");
                }
                else if (code == 8) {// 终端不存在
                    // Clearing the status and setting deleteRequested makes licenseStatus show the
                    // deleted toast and close the screen with code 0.
                    deleteRequested = true;
                    site.setRegisterStatus("no_register_status");
                }
                else if (code == 1003) {
                    String deadline;
                    if (fileResult.getData() != null) {
                        try {
                            JSONObject json = new JSONObject(fileResult.getData());
                            deadline = json.getString("Task");
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            if (deadline != null) {
                                try {
                                    long expireTime = format.parse(deadline).getTime();
                                    // Dates at or before the epoch give a non-positive time and
                                    // leave the old expire date in place. Parse or JSON errors are
                                    // only logged and do the same.
                                    if (expireTime > 0) {
                                        site.setExpireDate(expireTime);
                                    }
                                }
                                catch (ParseException e) {
                                    Log.d("", e.getMessage());
                                }
                            }
                        }
                        catch (JSONException e) {
                            Log.d("", e.getMessage());
                        }
                    }
                    // A file that cannot be resolved leaves its variable null and is skipped
                    // below. Both lookups share one try block, so a failure on the license path
                    // also skips the key path.
                    File licenseFile = null;
                    File projectKeyFile = null;
                    try {
                        licenseFile = CheckFileUtils
                            .getCheckedFile(GlobalConstant.LICENSE_DIR + File.separator
                                + "LICENSE_" + site.getProjectId() + ".lic");
                        projectKeyFile = CheckFileUtils.getCheckedFile(GlobalConstant.LICENSE_DIR
                            + File.separator + site.getProjectId() + ".key");
                    }
                    catch (FileNotFoundException e) {
                    }
                    if (licenseFile != null && licenseFile.exists()) {
                        licenseFile.delete();
                    }
                    if (projectKeyFile != null && projectKeyFile.exists()) {

                        projectKeyFile.delete();
                    }
                    nearExpiry = false;
                    site.setRegisterStatus("no_register_status");

                    ToastUtil.showToast(site.getProjectName()
                        + getString(R.string.project_has_expired));

                }
                else if(code == 44){
                    site.setRegisterStatus("register_status_success");
                }
                else {
                    site.setRegisterStatus("register_status_success");

                }
                // Saved in every branch once site is non-null, so SiteDao always holds the status
                // just derived.
                siteDao.updateSite(site);

                // 清空内存
                RsaHelper.setPrivateKey((RSAPrivateKey) null);

                RsaHelper.setPublicKey((RSAPublicKey) null);

                // onPostExecute ignores this value, so a null result still leads to licenseStatus.
                return fileResult;
            }
            else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Result result) {

            // Sent after every fetch, successful or not; licenseStatus then updates the screen and
            // closes the progress dialog.
            handler.sendEmptyMessage(2222);
        }
    }

    /**
     * Encrypts strkey as UTF-8 with the root key and a fresh IV, and returns the Base64 ciphertext
     * and the IV joined by a comma. Base64.DEFAULT wraps lines at 76 characters and adds a
     * trailing newline, so the part before the comma can contain newlines. Any of the listed
     * exceptions gives an empty string.
     */
    private String encryptKey(String strkey) {
        // 随机生成初始向量
        String cryptIV = CryptUtils.generateIv();
        try {
            // 使用根密钥生成加密数组
            byte[] cipherText = CryptUtils.encrypt(strkey.getBytes("utf-8"), RootCryptUtils.getRootKey(), cryptIV);

            // 将加密数组加密的字符串
            String enString = new String(Base64.encode(cipherText, Base64.DEFAULT), "UTF-8");
            // 返回加密后的字符串和初始向量
            return enString + "," + cryptIV;

        }
        catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
            | BadPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    protected void initData() {
        // Created before the tasks start, since both GetLicenseFileTask and refreshstatus write
        // through it.
        siteDao = new SiteDao(this);
        Intent intent = getIntent();
        // With no intent, the handler, site and projectId stay unset and neither task runs.
        if (null != intent) {
            projectId = intent.getStringExtra("projectId");
            // titleView is assigned in initView, so initView has to have run before this line.
            titleView.setText(intent.getStringExtra("projectName"));
            // The site arrives serialized, so it is this screen's own copy. Changes reach the
            // caller only through SiteDao or the result intent.
            site = (Site) getIntent().getSerializableExtra("site");
            initHandler();
            new GetProjectInfoTask().execute("");
            new GetLicenseFileTask().execute("");
        }
    }

    @Override
    protected void initView() {
        nameView = (TextView) findViewById(R.id.name);
        companyNameView = (TextView) findViewById(R.id.company_name);
        cellphoneView = (TextView) findViewById(R.id.cellphone);
        deleteButton = (Button) findViewById(R.id.delete);
        headLayout = findViewById(R.id.head_layout);
        // The back image is looked up inside head_layout, not the whole layout, and made visible
        // here.
        backButton = (ImageView) headLayout.findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) headLayout.findViewById(R.id.title_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_info;
    }

    @Override
    protected int getRootViewId() {
        return R.id.ll_project_info;
    }

    @Override
    protected void setListener() {
        // These are the three ids that onClick handles.
        deleteButton.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.bt_delay).setOnClickListener(this);
    }

    /**
     * 发送延期申请请求
     */
    private void requestDelay(Site site) {
        // The progress dialog is closed either by dialogDismiss (1111) or, after code 17, by
        // licenseStatus at the end of the 3333 refresh path.
        ProgressUtil.show(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
        final Site targetSite = site;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Cleared before each request so dialogDismiss never reads a code left over from
                // an earlier request.
                resultCode = "";
                Result result = FileUtils.postSite(targetSite, targetSite.getProjectId(),
                    ProjectInfoActivity.this, GlobalStore.getStoredDeviceId());

                if (null != result) {
                    resultCode = String.valueOf(result.getCode());
                    // Code 17 marks the activity's site as delayed and saves it, then takes the
                    // refresh path instead of the toast path.
                    if (result.getCode() == 17) {
                        ProjectInfoActivity.this.site.setDelay(true);
                        siteDao.updateSite(ProjectInfoActivity.this.site);
                        handler.sendEmptyMessage(3333);
                    }
                    else {
                        handler.sendEmptyMessage(1111);
                    }
                }
            }
        };
        ExecutorService excutorService;
        // A new single-thread executor is created for each request and runs just this one task.
        excutorService = Executors.newSingleThreadExecutor();
        excutorService.submit(task);
    }

}
