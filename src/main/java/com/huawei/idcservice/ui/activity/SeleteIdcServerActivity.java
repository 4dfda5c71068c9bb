/*
 * Lets the user pick a service endpoint from a list built from a string-array resource, then asks
 * the server for projects and licenses and records the registration state per site. On
 * confirmation, CheckProjectExistTask runs on a worker thread and either posts message 2222 or
 * starts GetLicenseFileTask, whose onPostExecute posts 1111. initHandler pairs those codes with
 * refreshLicense and refreshLicenseNoRegister, and both of them end in startNextActivity, which
 * picks the next screen from the isRegisterBefore and isRegister preference flags. The fields
 * siteList, projectSiteList, licensedSiteList, server, selectedPosition, switchFlag and cancelled
 * are shared between the UI callbacks and the two tasks.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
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
import com.huawei.idcservice.ui.adapter.SdtrpServerAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.Mydialog;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.RootCryptUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * source 主界面之前选者选择安全服务端url界面 <br>
 */

public class SeleteIdcServerActivity extends BaseActivity {
    /**
     * CheckProjectExistTask compares the getLicenses result code against this value; any other
     * code takes the no-license path that posts 2222.
     */
    public static final int ICLOUDE_RESULT_SUCESSS_CODE = 0;

    /**
     * Taken from HandlerUtil in initHandler; the tasks post 1111 and 2222 to it.
     */
    private Handler handler;

    /**
     * 站点信息列表
     */
    private ListView serverListView;

    /**
     * 确认按钮
     */
    private Button confirmButton;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * Created in initEvents; the confirm path, CheckProjectExistTask and refreshLicense each clear
     * and refill its table.
     */
    private SiteDao siteDao;
    /**
     * Site 站点信息列表
     */
    private List<Site> siteList;
    /**
     * 中间件站点
     */
    private List<Site> projectSiteList;
    /**
     * 已获取证书的站点
     */
    private List<Site> licensedSiteList;
    /**
     * Adapter over siteList; notifyDataSetChanged after a selection change repaints the per-site
     * selected flags set by fillSeleted.
     */
    private SdtrpServerAdapter serverAdapter;
    /**
     * 站点切换标记： true 为站点切换时跳转的
     */
    private Boolean switchFlag;
    /**
     * 被选择的position,表示当前选择的激活站点
     */
    private int selectedPosition = -1;
    /**
     * 返回时,界面退出标志
     */
    private boolean fromLaunch;
    /**
     * Created lazily by whichever task runs first, then reused by the other.
     */
    private Server server = null;
    /**
     * Set by the dialog's cancel button and cleared by its OK button; startNextActivity checks it
     * after the reRegister case.
     */
    private Boolean cancelled = false;
    /**
     * Read from the "re-register" extra; when true, startNextActivity goes to RegisterSiteActivity
     * even if cancelled is set.
     */
    private boolean reRegister;
    /**
     * Holds the HandlerUtil built in initHandler; the handler field is obtained from it.
     */
    private HandlerUtil handlerUtil;

    @Override
    protected int getScreenViewId() {
        // Returned to BaseActivity as the id of this screen's root view.
        return R.id.selete_sdtrp_server_layout_id;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selete_server_layout;
    }

    @Override
    protected void initViews() {
        serverListView = (ListView) findViewById(R.id.server_info_listview);
        confirmButton = (Button) findViewById(R.id.selete_server_confirm_btn);
        backButton = (ImageView) findViewById(R.id.back_bt);
    }

    @Override
    protected void loadScreenData() {
        // The activity itself receives list item clicks and button clicks, handled in onItemClick
        // and onClick below.
        serverListView.setOnItemClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The superclass sees every click first; only the confirm button is handled here.
        super.onClick(view);
        if (R.id.selete_server_confirm_btn == view.getId()) {
            // -1 means nothing is chosen yet; onItemClick or the saved sPosition restored in
            // initEvents sets a real index.
            if (selectedPosition != -1) {
                showConfirmDialog();
            } else {
                ToastUtil.showShortToast(getString(R.string.server_not_selete));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long l) {
        // Rows at positions 3 through 7 are refused with a toast, and the current selection stays
        // as it was.
        if ((position == 3) || (position == 4) || (position == 5)
                || (position == 6) || (position == 7)) {
            ToastUtil.showShortToast(getString(R.string.server_not_available));
        } else {
            // Marks exactly one site as selected and clears every other one, so the adapter shows
            // a single checked row.
            for (int i = 0; i < siteList.size(); i++) {
                if (i == position) {
                    siteList.get(i).fillSeleted(true);
                } else {
                    siteList.get(i).fillSeleted(false);
                }
            }
            // switchFlag turns true only when the row differs from the previous selection. For
            // example, with selectedPosition 0, tapping row 1 sets it to 1 and the flag to true,
            // while tapping row 0 again changes nothing.
            if (position != selectedPosition) {
                Log.d("", selectedPosition + "|" + position);
                selectedPosition = position;
                switchFlag = true;
            }

            serverAdapter.notifyDataSetChanged();
        }
    }

    private void showConfirmDialog() {

        // switchFlag chooses between the switch confirmation text and a plain ", " separator in
        // the dialog message.
        String switchWarning = switchFlag
                ? getString(R.string.switch_comfirm) : ", ";
        String message = getResourceString(R.string.confirm_selete) + " "
                + siteList.get(selectedPosition).getProjectName() + " "
                + switchWarning + getResourceString(R.string.switch_Warning);
        Dialog confirmDialog = new ConfirmDialog(this, message, true,
                getResourceString(R.string.cancel), getResourceString(R.string.sure)) {
            @Override
            public void cancelClick() {
                // This flag stays true until okClick resets it, and while it is true
                // startNextActivity returns without navigating.
                SeleteIdcServerActivity.this.cancelled = true;
                Log.d("", "User cancel selecting");
                ToastUtil.showToast(SeleteIdcServerActivity.this.getResourceString(R.string.tips_cancel_registed));
                super.cancelClick();
            }

            @Override
            public void okClick() {
                // okClick either relaunches directly without a network call or resets the state
                // and starts the server checks.
                SharedPreferencesUtil commitCrypt = SharedPreferencesUtil
                        .getInstance();
                SeleteIdcServerActivity.this.cancelled = false;
                // Defaults to 0 when no position was saved, so a first run with row 0 selected can
                // still match if isRegisterBefore is true.
                int position = commitCrypt.getInt(
                        "serverPosition", 0);
                // 注册过且与重新选择站点是同一个站点
                if ((commitCrypt.getBoolean("isRegisterBefore",
                        false) && position == selectedPosition)
                        && !switchFlag) {
                    // Reached only when an earlier registration exists, the saved serverPosition
                    // equals the selection, and no switch happened. Saving sPosition and sBoolean
                    // makes initEvents preselect this row next time.
                    commitCrypt.putInt("sPosition",
                            selectedPosition);
                    commitCrypt.putBoolean("sBoolean", true);
                    commitCrypt.putBoolean("isShowPrivacyStatement", true);
                    Intent intent = new Intent();
                    intent.setClass(SeleteIdcServerActivity.this, LauncherActivity.class);
                    SeleteIdcServerActivity.this.startActivity(intent);
                    // Closes every pooled activity and clears the current-activity reference so
                    // that LauncherActivity starts fresh.
                    ActivitysPool.finishAll();
                    GlobalStore.setCurrentActivity(null);
                } else {
                    // Wipes stored sites and both registration flags before querying, so the tasks
                    // rebuild the state from the server's answer alone.
                    siteDao.deleteAll();

                    commitCrypt.putBoolean("isRegisterBefore",
                            false);
                    commitCrypt.putBoolean("isRegister", false);
                    commitCrypt.putString("sdtrpServerName",
                            siteList.get(selectedPosition).getProjectName());
                    commitCrypt.putInt("serverPosition",
                            selectedPosition);
                    GlobalStore.setServerName(siteList.get(selectedPosition)
                            .getProjectName());
                    Log.d("",
                            siteList.get(selectedPosition).getProjectName());
                    commitCrypt.putString("sdtrpServeraddress",
                            "https://" + siteList.get(selectedPosition).getRegionCN());
                    // The chain is CheckProjectExistTask, then GetLicenseFileTask, then message
                    // 1111 or 2222, then startNextActivity.
                    new CheckProjectExistTask()
                            .execute("");
                }
            }
        };
        // The dialog can be closed only through its buttons, so one of okClick or cancelClick
        // always runs.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * Handles message 1111 after GetLicenseFileTask has rewritten licensedSiteList with fresh
     * statuses.
     */
    public void refreshLicense(Message msg) {
        siteDao.deleteAll();
        List<Site> undownloadlists = new ArrayList<>();
        // Sites the license task marked no_register_status are dropped. For example, statuses
        // project_approved, no_register_status and register_status_reject leave two sites.
        for (int idx = 0; idx < licensedSiteList.size(); idx++) {
            if (!TextUtils
                    .isEmpty(licensedSiteList.get(idx).getRegisterStatus())) {
                if (licensedSiteList.get(idx).getRegisterStatus().equals("no_register_status")) {
                    undownloadlists.add(licensedSiteList.get(idx));
                }
            }
        }
        licensedSiteList.removeAll(undownloadlists);
        SharedPreferencesUtil commitCrypt = SharedPreferencesUtil.getInstance();
        // 证书列表为空时
        if (licensedSiteList.size() == 0) {
            // With no licensed site left, both flags become false and startNextActivity goes to
            // RegisterSiteActivity; otherwise syncSiteStatuses sets the flags site by site.
            commitCrypt.putBoolean("isRegister", false);
            commitCrypt.putBoolean("isRegisterBefore", false);
        } else {
            syncSiteStatuses(projectSiteList, licensedSiteList);
        }

        // Every project site without a status gets no_register_status before storing, so each
        // saved row carries a status.
        if (projectSiteList != null && !projectSiteList.isEmpty()) {
            for (Site site : projectSiteList) {
                if (site.getRegisterStatus() == null || "".equals(site.getRegisterStatus())) {
                    site.setRegisterStatus("no_register_status");
                }
            }
            siteDao.deleteAll();
            siteDao.insertAll(projectSiteList);
        } else {
            ToastUtil.showToast(getString(R.string.get_project_failed));
        }
        // Runs whether or not the project list was usable; the flags written above decide the
        // target.
        startNextActivity();
    }

    /**
     * Handles message 2222, posted when the license list was missing, failed or empty. Both flags
     * become false, so startNextActivity picks RegisterSiteActivity unless reRegister or cancelled
     * intervenes.
     */
    public void refreshLicenseNoRegister(Message msg) {
        //没有证书或者极简版，跳转
        SharedPreferencesUtil commitCrypt = SharedPreferencesUtil.getInstance();
        commitCrypt.putBoolean("isRegister", false);
        commitCrypt.putBoolean("isRegisterBefore", false);
        startNextActivity();
    }

    @Override
    protected void initEvents() {
        // The handler is built before anything can post to it, and this activity is registered as
        // the current one in GlobalStore.
        GlobalStore.setCurrentActivity(this);
        initHandler();

        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil
                .getInstance();
        siteDao = new SiteDao(SeleteIdcServerActivity.this);
        switchFlag = getIntent().getBooleanExtra("switchFlag", false);
        fromLaunch = getIntent().getBooleanExtra("fromLaunch", false);
        reRegister = getIntent().getBooleanExtra("re-register", false);
        // Each array entry is split on commas into the project name (part 0) and regionCN (part
        // 1), and any further parts are ignored. The first two entries are format strings that
        // receive the primary and secondary domain.
        String[] serversArry = getResources().getStringArray(R.array.serverform);
        serversArry[0] = String.format(Locale.ENGLISH, serversArry[0], GlobalStore.Domain.getPrimaryDomain());
        serversArry[1] = String.format(Locale.ENGLISH, serversArry[1], GlobalStore.Domain.getSecondaryDomain());
        siteList = new ArrayList<Site>();
        // 创建对象赋值给siteList
        for (String siteString : serversArry) {
            Site site = new Site();
            site.setProjectName(siteString.split(",")[0]);
            site.setRegionCN(siteString.split(",")[1]);
            siteList.add(site);
        }

        // Restores the saved selection without setting switchFlag. An out-of-range index falls
        // back to row 0; for example, a saved 9 with 8 entries selects row 0.
        if (sharedPreferencesUtil.getBoolean("sBoolean", false)) {
            int position = sharedPreferencesUtil.getInt("sPosition", 0);
            if (siteList.size() <= position) {
                position = 0;
            }
            selectedPosition = position;
            siteList.get(position).fillSeleted(true);
        }
        serverAdapter = new SdtrpServerAdapter(this, siteList);
        serverListView.setAdapter(serverAdapter);
    }

    private void initHandler() {
        // Message codes are paired with the names of the two handler methods above, which both
        // take a Message.
        Map<Integer, String> map = new HashMap<>();
        map.put(1111, "refreshLicense");
        map.put(2222, "refreshLicenseNoRegister");
        handlerUtil = new HandlerUtil(this, map);
        handler = handlerUtil.getHandler();
    }

    /**
     * 根据注册状态跳转到下一个界面
     */
    private void startNextActivity() {
        // The checks run in a fixed order: reRegister wins over cancelled, then isRegisterBefore
        // wins over isRegister. With both flags true the target is SetCurrentSiteActivity.
        SharedPreferencesUtil commitCrypt = SharedPreferencesUtil.getInstance();
        Intent intent = new Intent();
        if (reRegister) {
            intent.setClass(SeleteIdcServerActivity.this,
                    RegisterSiteActivity.class);
            startActivity(intent);
            ActivitysPool.finishAll();
            return;
        }
        if (cancelled) {
            return;
        }
        if (commitCrypt.getBoolean("isRegisterBefore", false)) {
            // Each normal branch saves the selection as sPosition with sBoolean true, which
            // initEvents uses to preselect the row later.
            commitCrypt.putInt("sPosition", selectedPosition);
            commitCrypt.putBoolean("sBoolean", true);
            intent.setClass(SeleteIdcServerActivity.this,
                    SetCurrentSiteActivity.class);
        } else if (commitCrypt.getBoolean("isRegister", false)) {
            commitCrypt.putInt("sPosition", selectedPosition);
            commitCrypt.putBoolean("sBoolean", true);
            intent.setClass(SeleteIdcServerActivity.this,
                    ActivateSiteActivity.class);
        } else {
            commitCrypt.putInt("sPosition", selectedPosition);
            commitCrypt.putBoolean("sBoolean", true);
            intent.setClass(SeleteIdcServerActivity.this,
                    RegisterSiteActivity.class);
            // The extra is keyed by a literal string and carries the value 0.
            intent.putExtra("com.huawei.idcservice.global.GlobalConstant.COMMITMENT_FLAG_KEY_EXPIRE",
                    0);
        }
        startActivity(intent);
        // Dismisses the loading dialog shown by CheckProjectExistTask; the reRegister branch
        // returns before reaching this.
        ProgressUtil.dismiss();
        ActivitysPool.finishAll();
    }

    /**
     * Sets register_status_success on every list entry whose projectId and project name both
     * match; with no match the list is left unchanged.
     */
    private void markRegisterSuccess(String projectId, String projectname, List<Site> projectSiteList) {
        for (Site site : projectSiteList) {
            if (site.getProjectId().equals(projectId) && site.getProjectName().equals(projectname)) {
                site.setRegisterStatus("register_status_success");
            }
        }
    }

    /**
     * Same matching as markRegisterSuccess, but it sets register_status_activate.
     */
    private void markRegisterActivate(String projectId, String projectname, List<Site> projectSiteList) {
        for (Site site : projectSiteList) {
            if (site.getProjectId().equals(projectId) && site.getProjectName().equals(projectname)) {
                site.setRegisterStatus("register_status_activate");
            }
        }
    }
    /**
     * Looks for "<projectId>.key" and "LICENSE_<projectId>.lic" under LICENSE_PATH, then sets the
     * site's status and overwrites both preference flags from the result.
     */
    private void checkLicense(List<Site> projectSiteList, Site site) {
        SharedPreferencesUtil commitCrypt = SharedPreferencesUtil.getInstance();
        File key = null;
        File licence = null;
        try {
            key = CheckFileUtils.checkFile(GlobalConstant.LICENSE_PATH
                    + File.separator + site.getProjectId() + ".key");
            licence = CheckFileUtils.checkFile(GlobalConstant.LICENSE_PATH + File.separator
                    + "LICENSE_" + site.getProjectId() + ".lic");
        } catch (FileNotFoundException e) {
            // When checkFile throws, key is null and licence may still be null, so the
            // missing-file branch below is taken.
            key = null;
        }
        // A missing license or key file means success status with isRegister true and
        // isRegisterBefore false.
        if ((licence == null || !licence.exists()) || (key == null || !key.exists())) {
            markRegisterSuccess(site.getProjectId(), site.getProjectName(), projectSiteList);
            commitCrypt.putBoolean("isRegister", true);
            commitCrypt.putBoolean("isRegisterBefore", false);
            return;
        }

        LicenseService licenseService =
                new LicenseService(SeleteIdcServerActivity.this, licence);
        // The key file holds the encrypted key string written by GetLicenseFileTask; it is
        // decrypted before being passed to getExpiryDate.
        String keyText = FileUtils.readTextFromFile(key);
        String decKey = FileUtils.decryptText(keyText);
        Date expireDate = licenseService.getExpiryDate(decKey);
        if (expireDate != null) {
            GlobalStore.setExpireDate(site.getProjectId(),
                    new SimpleDateFormat("yyyy-MM-dd")
                            .format(expireDate));
        }
        if (expireDate != null) {
            // Adds 86,400,000 ms, which is one day. A license whose expiry is at time T still
            // counts as valid until T plus 24 hours.
            long time = expireDate.getTime() + 86400000L;
            long toDayTime = new Date().getTime();
            if (time > toDayTime) {
                markRegisterActivate(site.getProjectId(), site.getProjectName(), projectSiteList);
                commitCrypt.putBoolean("isRegisterBefore", true);
                commitCrypt.putBoolean("isRegister", false);
            } else {
                // An expired license has both files deleted, with a toast for each deletion that
                // fails, and then falls back to success status.
                if (!licence.delete()) {
                    ToastUtil.showShortToast(licence.getName() + getString(R.string.expired_file_delete_failed));
                }
                if (!key.delete()) {
                    ToastUtil.showShortToast(key.getName() + getString(R.string.expired_file_delete_failed));
                }
                markRegisterSuccess(site.getProjectId(), site.getProjectName(), projectSiteList);
                commitCrypt.putBoolean("isRegister", true);
                commitCrypt.putBoolean("isRegisterBefore", false);
            }
        } else {
            // When no expiry date can be read, the site is handled like a missing license.
            markRegisterSuccess(site.getProjectId(), site.getProjectName(), projectSiteList);
            commitCrypt.putBoolean("isRegister", true);
            commitCrypt.putBoolean("isRegisterBefore", false);
        }
    }

    /**
     * Copies contact and state fields from a server site onto every project site with the same
     * projectId. Nothing is copied when terminalName is null.
     */
    private void copyTerminalInfo(List<Site> projectSiteList,
                                  Site site) {
        String terminalName = site.getTerminalName();

        if (terminalName != null) {
            for (Site scite : projectSiteList) {
                if (scite.getProjectId().equals(site.getProjectId())) {
                    scite.setTerminalName(terminalName);
                    scite.setPhoneno(site.getPhoneno());
                    scite.setSubContractor(site.getSubContractor());
                    scite.setSubContractorCompany(site.getSubContractorCompany());
                    scite.setUserAccount(site.getUserAccount());
                    scite.setUserName(site.getUserName());
                    scite.setDelay(site.isDelay());
                    scite.setExpireDate(site.getExpireDate());
                    scite.setbG(site.getbG());
                }
            }
        }
    }

    /**
     * 同步站点注册证书状态，以bg为主：COMPLETE 和 DEFERING 时校验license，NONAUDIT 时没有key文件
     *
     * @param projectSiteList 数据库当前记录
     * @param serversitelists 云端返回记录
     */
    private void syncSiteStatuses(List<Site> projectSiteList,
                                  List<Site> serversitelists) {
        // checkLicense and the NONAUDIT branch overwrite the shared preference flags on each pass,
        // so with several sites the final flags come from the last site that reached them. Sites
        // with any other bG value only have their terminal data copied.
        for (Site site : serversitelists) {
            if (site.getbG().equals("COMPLETE")) {
                site.setDelay(false);
                checkLicense(projectSiteList, site); // 检查license
            } else if (site.getbG().equals("NONAUDIT")) {
                site.setDelay(false);
                markRegisterSuccess(site.getProjectId(), site.getProjectName(), projectSiteList);
                SharedPreferencesUtil.getInstance().putBoolean(
                        "isRegister", true);
            } else if (site.getbG().equals("DEFERING")) {
                // A DEFERING site already marked no_register_status skips the license check but
                // still has its terminal data copied below.
                if (!site.getRegisterStatus().equals("no_register_status")) {
                    site.setDelay(true);
                    checkLicense(projectSiteList, site);
                }
            }
            copyTerminalInfo(projectSiteList, site); // 把旧记录里的，负责人，手机号，承包商等信息变更
        }
    }

    class GetLicenseFileTask extends
            AsyncTask<String, Integer, Result> {

        /**
         * Runs on a worker thread and rewrites licensedSiteList in place before onPostExecute
         * posts 1111.
         */
        @Override
        protected Result doInBackground(String... strings) {
            SystemInfoService.init(SeleteIdcServerActivity.this);
            if (null == server) {
                server = Server.getInstance(SeleteIdcServerActivity.this);
            }
            Result licenseResult = null;
            SiteDao siteDao = new SiteDao(SeleteIdcServerActivity.this);
            // With nothing to fetch, the RSA keys are cleared and null is returned; onPostExecute
            // still posts 1111.
            if (licensedSiteList == null || licensedSiteList.isEmpty()) {
                RsaHelper.setPrivateKey((RSAPrivateKey) null);
                RsaHelper.setPublicKey((RSAPublicKey) null);
                return licenseResult;
            }
            List<Site> updatedSites = new ArrayList<>();
            List<Site> changelists = new ArrayList<>();
            List<Site> siteList = new ArrayList<>();
            // NONAUDIT sites need no download. They are marked success and set aside, and only the
            // remaining sites in changelists are fetched one by one.
            for (int idx = 0; idx < licensedSiteList.size(); idx++) {
                if (licensedSiteList.get(idx).getbG()
                        .equals("NONAUDIT")) {
                    licensedSiteList.get(idx).setRegisterStatus("register_status_success");
                    siteList.add(licensedSiteList.get(idx));
                }
            }
            changelists.addAll(licensedSiteList);
            changelists.removeAll(siteList);

            for (Site site : changelists) {
                licenseResult = server.getLicense(site.getProjectId());
                // Stays -1 when the server returns nothing, which falls to the final else branch
                // and gives success status.
                int licenseResultCode = -1;
                if (licenseResult != null) {
                    licenseResultCode = licenseResult.getCode();
                }
                // On code 0, the license is saved, reopened to read its expiry with the
                // Base64-encoded private key, and that key is then encrypted and written to
                // "<projectId>.key". checkLicense later reads and decrypts this file.
                if (licenseResultCode == 0) {
                    site.setRegisterStatus("project_approved");
                    String fileName = "LICENSE_" + site.getProjectId() + ".lic";
                    File licenses = FileUtils.saveLicenseFile(fileName,
                            licenseResult, GlobalConstant.LICENSE_PATH);
                    if (licenses == null) {
                        // Each continue skips siteDao.update and updatedSites, so the site drops
                        // out of licensedSiteList when it is rebuilt below.
                        continue;
                    }
                    LicenseService licenseService;

                    try {
                        licenseService = new LicenseService(SeleteIdcServerActivity.this,
                                CheckFileUtils.checkFile(GlobalConstant.LICENSE_PATH + File.separator
                                        + fileName));
                    } catch (FileNotFoundException e) {
                        continue;
                    }
                    String rsaKey = Base64Helper.encode(RsaHelper.getPrivateKey().getEncoded());
                    Date expireDate = licenseService.getExpiryDate(rsaKey);
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    if (expireDate != null) {
                        site.setExpireDate(expireDate.getTime());
                        GlobalStore.setExpireDate(site.getProjectId(),
                                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                        .format(expireDate));
                        rsaKey = encryptForTransport(rsaKey);
                        String keyFilename = GlobalConstant.LICENSE_PATH + File.separator + site.getProjectId() + ".key";
                        File keyFile;
                        try {
                            keyFile = CheckFileUtils.checkFile(keyFilename);
                        } catch (FileNotFoundException e) {
                            continue;
                        }
                        FileUtils.writeString(rsaKey, keyFile);
                    }
                } else if (licenseResultCode == 30) {
                    site.setRegisterStatus("register_status_reject");
                } else if (licenseResultCode == 8) {
                    site.setRegisterStatus("no_register_status");
                } else if (licenseResultCode == 1003) {
                    if (licenseResult.getData() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(licenseResult.getData());
                            String Task = jsonObject.getString("Task");
                            String pattern = "yyyy-MM-dd";
                            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                            try {
                                if (Task != null) {
                                    Date date = sdf.parse(Task);
                                    long time = date.getTime();
                                    if (time > 0) {
                                        site.setExpireDate(time);
                                    }
                                }
                            } catch (ParseException e) {
                                Log.d("",e.getMessage());
                            }
                        } catch (JSONException e) {
                            Log.d("",e.getMessage());
                        }
                    }
                    File lisenceFile = null;
                    File keyFile = null;
                    try {
                        lisenceFile = CheckFileUtils
                                .checkFile(GlobalConstant.LICENSE_PATH + File.separator
                                        + "LICENSE_" + site.getProjectId()
                                        + ".lic");
                        keyFile = CheckFileUtils
                                .checkFile(GlobalConstant.LICENSE_PATH + File.separator
                                        + site.getProjectId() + ".key");
                    } catch (FileNotFoundException e) {
                        lisenceFile = null;
                    }

                    if (lisenceFile != null && lisenceFile.exists()) {
                        lisenceFile.delete();
                    }
                    if (keyFile != null && keyFile.exists()) {
                        keyFile.delete();
                    }
                    site.setRegisterStatus("no_register_status");
                } else if (licenseResultCode == 44) {
                    site.setRegisterStatus("register_status_success");
                } else {

                    site.setRegisterStatus("register_status_success");
                }
                // Each site reaching this point is saved to the database and kept for the rebuilt
                // list.
                siteDao.update(site);
                updatedSites.add(site);
            }
            // The rebuilt list holds the NONAUDIT sites first, then the fetched sites in order.
            licensedSiteList.clear();
            licensedSiteList.addAll(siteList);
            licensedSiteList.addAll(updatedSites);
            // The RSA keys are cleared on both return paths.
            RsaHelper.setPrivateKey((RSAPrivateKey) null);
            RsaHelper.setPublicKey((RSAPublicKey) null);
            return licenseResult;
        }

        /**
         * Encrypts the UTF-8 text with the root key and a fresh IV and returns the Base64
         * ciphertext, a comma, then the IV. Any crypto failure returns an empty string, which is
         * then written as the key file.
         */
        private String encryptForTransport(String enc) {
            String importedKeyString = CryptUtils.generateIv();
            try {
                byte[] key = CryptUtils.encrypt(enc.getBytes(StandardCharsets.UTF_8),
                        RootCryptUtils.getRootKey(),
                        importedKeyString);
                return new String(Base64.encode(key, android.util.Base64.DEFAULT), StandardCharsets.UTF_8) + "," + importedKeyString;
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            // Posts 1111 whatever the result, which is otherwise unused.
            handler.sendEmptyMessage(1111);
        }
    }

    class CheckProjectExistTask extends
            AsyncTask<String, Integer, Result> {
        @Override
        protected Result doInBackground(String... strings) {
            SystemInfoService.init(SeleteIdcServerActivity.this);
            if (null == server) {
                server = Server.getInstance(SeleteIdcServerActivity.this);
            }
            // With no project list, a toast is shown and null is returned without posting any
            // message, so startNextActivity does not run on this path.
            Result project = server.getProjects();
            if (project == null || project.getSites() == null || project.getSites().isEmpty()) {
                ToastUtil.showToast(getString(R.string.get_project_failed));
                return null;
            }
            // Replaces the shared project list with the server's copy, which refreshLicense later
            // stores.
            projectSiteList = project.getSites();
            Result licenseres = server.getLicenses();
            // A null result, a nonzero code or an empty site list all take this path: project
            // sites are stored with a default status and 2222 is posted.
            if (licenseres == null || licenseres.getCode() != ICLOUDE_RESULT_SUCESSS_CODE
                    || licenseres.getSites() == null || licenseres.getSites().isEmpty()) {
                siteDao.deleteAll();

                if (projectSiteList != null && !projectSiteList.isEmpty()) {
                    for (Site site : projectSiteList) {
                        if (site.getRegisterStatus() == null || "".equals(site.getRegisterStatus())) {
                            site.setRegisterStatus("no_register_status");
                        }
                    }
                    siteDao.insertAll(projectSiteList);
                } else {
                    ToastUtil.showToast(getString(R.string.get_project_failed));
                }
                handler.sendEmptyMessage(2222);
                return null;
            }
            licensedSiteList = licenseres.getSites();
            List<Site> tempSites = siteDao.queryAll();
            // For each license site, a stored row with the same projectId supplies its id and
            // regionCN; if several rows match, the last one wins.
            for (int idx = 0; idx < licensedSiteList.size(); idx++) {
                for (int i = 0; i < tempSites.size(); i++) {
                    if (licensedSiteList.get(idx).getProjectId().equals(
                            tempSites.get(i).getProjectId())) {
                        licensedSiteList.get(idx).setId(
                                tempSites.get(i).getId());
                        licensedSiteList.get(idx).setRegionCN(
                                tempSites.get(i).getRegionCN());
                    }
                }
            }
            // AsyncTask.execute must be called on the main thread, so the license task is started
            // through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new GetLicenseFileTask()
                            .execute("");
                }
            });
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable-by-flag loading dialog before the work starts.
            super.onPreExecute();
            // On the normal path startNextActivity dismisses this dialog; the cancel callback
            // dismisses it too.
            ProgressUtil
                    .show(getResources().getString(R.string.loading_msg), false,
                            new Mydialog.CancleListener() {
                                @Override
                                public void cancleCallBack() {
                                    ProgressUtil.dismiss();
                                }
                            });
        }

        /**
         * Nothing is done here, because results reach the activity through the handler messages.
         */
        @Override
        protected void onPostExecute(Result result) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles the key first; when the screen was opened with fromLaunch, any
        // key press then ends the whole process.
        boolean isTrue = super.onKeyDown(keyCode, event);
        if (fromLaunch) {
            System.exit(0);
        }
        return isTrue;
    }
}
