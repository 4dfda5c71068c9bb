/*
 * Lists projects for activation, fetches each project's license from the server, and lets the user
 * activate the approved ones. The check button runs CheckProjectExistTask, which replaces the
 * shared sites field with the server's project list. Its onPreExecute posts a message that starts
 * GetLicenseFileTask, which requests a license per project, saves license and encrypted key files,
 * sets each site's registerStatus and counts activatable sites. Background work reports back
 * through handler messages that HandlerUtil routes to the public methods named in initHandler. The
 * activate button promotes every project_approved site in SiteDao to register_status_activate and
 * records isActivated in the loginStatus preferences.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.LicenseService;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.icloudutil.Base64Helper;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.RsaHelper;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.ui.adapter.ActivateAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.RootCryptUtils;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * 项目激活界面
 */
public class ActivateSiteActivity extends BaseActivity {
    private TextView headTextView;
    private ListView siteListView;
    private Button checkButton;
    private Button activateButton;
    private Button setCurrentSiteButton;
    /**
     * Site list backing the adapter; replaced by CheckProjectExistTask, reordered by
     * GetLicenseFileTask and filtered in dialogDismiss, so the adapter and both tasks share this
     * one list.
     */
    private List<Site> sites;
    private ActivateAdapter siteAdapter;
    /**
     * Created by whichever task runs first through Server.getInstance, then reused by later runs.
     */
    private Server server = null;
    private SiteDao siteDao;
    private ImageView backButton;
    private TextView switchServerView;
    private SharedPreferences loginPrefs;
    private HandlerUtil handlerUtil;
    private Handler handler;
    /**
     * Set by a first back press while an activated project exists; a second press before the
     * delayed reset opens the main screen.
     */
    private boolean isExit = false;
    /**
     * Code of the last postSite result as a string, written on the executor thread in
     * LicenseWithSelectedProject and read by licenseStatus to pick a toast.
     */
    private String resultCode = "";
    /**
     * Number of projects whose license and key files were both written in the last
     * GetLicenseFileTask run; zero blocks the activate button.
     */
    private int activatableCount;

    private void initHandler() {
        // message codes mapped to the handler methods below, which are invoked by name
        Map<Integer, String> handleItems = new HashMap<Integer, String>();
        // 1111 ends a license run, 2222 comes from the back key, 3333 follows a postSite code of
        // 17, 4444 follows any other code, and 1004 starts the license fetch.
        handleItems.put(1111, "dialogDismiss");
        handleItems.put(2222, "exitActivity");
        handleItems.put(3333, "refreshstatus");
        handleItems.put(4444, "licenseStatus");
        handleItems.put(1004, "getregisterlist");
        handlerUtil = new HandlerUtil(this, handleItems);
        handler = handlerUtil.getHandler();
    }

    /**
     * Posted from CheckProjectExistTask.onPreExecute; starts a license fetch over whatever sites
     * holds at that moment.
     */
    public void getregisterlist(Message msg) {
        new GetLicenseFileTask().execute("");
    }

    /**
     * Re-fetches licenses after a site was marked delayed, so the about-to-expire toast for that
     * site gains the approval note.
     */
    public void refreshstatus(Message msg) {
        new GetLicenseFileTask().execute("");
    }

    /**
     * Closes the progress dialog and maps the last postSite code to a toast; codes other than 1,
     * 2, 8 and 20 show nothing.
     */
    public void licenseStatus(Message msg) {
        ProgressUtil.dismiss();
        switch (resultCode) {
            case "1":
                ToastUtil.show(getResourceString(R.string.request_fail));
                break;
            case "2":
                ToastUtil.show(getResourceString(R.string.request_timed_out));
                break;
            case "8":
                ToastUtil.show(getResourceString(R.string.Terminal_does_not_exist));
                break;
            case "20":
                ToastUtil.show(getResourceString(R.string.terminal_date_and_server_date_are_inconsistent));
                break;
            default:
                break;
        }
    }

    /**
     * Runs after every license fetch: shows activate only if some license was saved, prunes the
     * list, closes progress, then hides whichever buttons a later step already replaces.
     */
    public void dialogDismiss(Message msg) {
        if (activatableCount != 0) {
            checkButton.setVisibility(View.INVISIBLE);
            activateButton.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.show(getString(R.string.no_project_activate));
        }
        if (null != siteAdapter) {
            // Sites left as no_register_status (server code 8 or an expired license, code 1003)
            // are removed from the shared list before the adapter refreshes.
            List<Site> noverify = new ArrayList<Site>();
            for (int i = 0; i < sites.size(); i++) {
                if (!TextUtils.isEmpty(sites.get(i).getRegisterStatus()) && sites.get(i).getRegisterStatus().equals("no_register_status")) {
                    noverify.add(sites.get(i));
                }
            }
            sites.removeAll(noverify);
            siteAdapter.setSites(sites);
            siteAdapter.notifyDataSetChanged();
        }
        ProgressUtil.dismiss();
        // 0 is View.VISIBLE: once activate is showing, check leaves the layout; once the
        // set-current-site button is showing, activate leaves it too.
        if (0 == activateButton.getVisibility()) {
            checkButton.setVisibility(View.GONE);
        }
        if (0 == setCurrentSiteButton.getVisibility()) {
            activateButton.setVisibility(View.GONE);
        }
    }

    /**
     * With an activated project the first press arms isExit and a second press opens the main
     * screen; with none it goes straight to server selection and finishes.
     */
    public void exitActivity(Message msg) {
        if (isExit) {
            startActivity(new Intent(ActivateSiteActivity.this, MainFragmentActivity.class));
            finish();
        } else {
            // Clears isExit after 2000 ms so only a quick second press exits. Example: presses 1.5
            // s apart open the main screen, presses 3 s apart each show the toast again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
            // This local list shadows the field and holds only activated projects read from the
            // database.
            List<Site> sites = siteDao.queryByField("registerStatus", "register_status_activate");
            if (sites != null && sites.size() > 0) {
                isExit = true;
                Log.d("", "Have active project:" + sites.size());
                ToastUtil.show(getString(R.string.press_again_to_exit_to_the_home_page));
            } else {
                Log.d("", "No active project");
                ToastUtil.show(getString(R.string.no_active_project));
                startActivity(new Intent(ActivateSiteActivity.this, SeleteIdcServerActivity.class));
                finish();
            }
        }
    }

    /**
     * Binds the header title, back arrow and switch-server text plus the list and three buttons;
     * loadScreenData then makes this activity their click listener.
     */
    @Override
    protected void initViews() {
        LinearLayout headLayout = (LinearLayout)findViewById(R.id.head_layout);
        TextView titleTextView = (TextView) headLayout.findViewById(R.id.title_view);
        titleTextView.setText(getResources().getString(R.string.activation));
        backButton = (ImageView) headLayout.findViewById(R.id.back_bt);
        switchServerView = (TextView) headLayout.findViewById(R.id.right_tv);
        switchServerView.setVisibility(View.VISIBLE);
        switchServerView.setText(getResources().getString(R.string.switch_server));

        headTextView = (TextView) findViewById(R.id.activate_head_textview);
        siteListView = (ListView) findViewById(R.id.activate_site_listview);
        checkButton = (Button) findViewById(R.id.check_btn);
        setCurrentSiteButton = (Button) findViewById(R.id.to_setcurrent_site_btn);
        activateButton = (Button) findViewById(R.id.activate_btn);

    }

    @Override
    protected void loadScreenData() {
        backButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
        setCurrentSiteButton.setOnClickListener(this);
        switchServerView.setOnClickListener(this);

    }

    /**
     * Replaces sites with the server's project list and copies the stored id and regionCN onto
     * entries whose projectId matches a saved site, so later siteDao.update calls carry the stored
     * id.
     */
    class CheckProjectExistTask extends AsyncTask<String, Integer, Result> {

        @Override
        protected Result doInBackground(String... params) {
            Result result = null;
            SystemInfoService.loadSystemInfo(ActivateSiteActivity.this);

            if (null == server) {
                server = Server.getInstance(ActivateSiteActivity.this);
            }

            result = server.queryProjects();

            sites = result.getSites();
            List<Site> listSites = siteDao.queryAll();
            // Every server site is compared with every stored site; if several stored rows share a
            // projectId, the last match sets the values.
            for (int i = 0; i < sites.size(); i++) {
                for (int j = 0; j < listSites.size(); j++) {
                    if (sites.get(i).getProjectId().equals(listSites.get(j).getProjectId())) {
                        sites.get(i).setId(listSites.get(j).getId());
                        sites.get(i).setRegionCN(listSites.get(j).getRegionCN());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Posts 1004, whose handler starts GetLicenseFileTask; the check button stays
            // unclickable until this task's onPostExecute.
            handler.sendEmptyMessage(1004);
            checkButton.setClickable(false);
        }

        @Override
        protected void onPostExecute(Result result) {
            checkButton.setClickable(true);
        }

    }

    /**
     * Requests a license for each site not flagged NONAUDIT, stores the outcome per site, and
     * rebuilds sites as NONAUDIT sites followed by the processed ones.
     */
    class GetLicenseFileTask extends AsyncTask<String, Integer, Result> {

        private <T> boolean isListEmpty(List<T> list) {
            return list == null || list.isEmpty();
        }

        @Override
        protected Result doInBackground(String... params) {
            Result result = null;
            SystemInfoService.loadSystemInfo(ActivateSiteActivity.this);
            if (null == server) {
                server = Server.getInstance(ActivateSiteActivity.this);
            }
            // Reset before counting so a re-run, such as the one after code 17, reflects only this
            // pass.
            activatableCount = 0;

            if (!isListEmpty(sites)) {
                List<Site> listTmp = new ArrayList<Site>();
                List<Site> listNoAudit = new ArrayList<Site>();

                for (int i = 0; i < sites.size(); i++) {
                    // NONAUDIT sites skip the server request and are marked
                    // register_status_success without a siteDao.update.
                    if ("NONAUDIT".equals(sites.get(i).getbG())) {
                        sites.get(i).setRegisterStatus("register_status_success");
                        listNoAudit.add(sites.get(i));
                    }
                }

                // Working copy minus the NONAUDIT sites; removeAll matches entries through
                // Site.equals.
                List<Site> list = new ArrayList<Site>();
                list.addAll(sites);
                list.removeAll(listNoAudit);
                // Counts sites that did not end with a saved license; any nonzero value shows one
                // failure toast after the loop.
                int rejectNum = 0;
                for (Site item : list) {
                    result = server.requestLicense(item.getProjectId());
                    // A null result becomes -1, which reaches the final else branch.
                    int returnStatus = -1;
                    if (null == result) {
                        returnStatus = -1;
                    } else {
                        returnStatus = result.getCode();
                    }
                    // Code 0: save the license, read its expiry with the current RSA private key,
                    // store the key encrypted, then count the site. Each failed step uses
                    // continue, which also skips siteDao.update and listTmp, so that site drops
                    // out of sites.
                    if (returnStatus == 0) {
                        item.setRegisterStatus("project_approved");
                        String licenseName = "LICENSE_" + item.getProjectId() + ".lic";
                        if (null == FileUtils.saveLicenseFile(licenseName, result, GlobalConstant.sdtrpLicenseDir)) {
                            continue;
                        }
                        LicenseService mLicenseService = null;
                        try {
                            mLicenseService = new LicenseService(ActivateSiteActivity.this, CheckFileUtils.checkFile(
                                    GlobalConstant.sdtrpLicenseDir + File.separator + licenseName));
                        } catch (FileNotFoundException e1) {
                            continue;
                        }
                        // The same Base64 private key is used to read the expiry and, once
                        // encrypted, is written to the project's .key file.
                        String keyBase64 = Base64Helper.encode(RsaHelper.getPrivateKey().getEncoded());
                        Date date = mLicenseService.getExpiryDate(keyBase64);
                        if (date == null) {
                            continue;
                        }
                        item.setExpireDate(date.getTime());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // expires within the next 7 days
                        boolean isAboutExpired = (date.getTime() - 604800000L) < (new Date()).getTime();

                        // Example: expiry on day 10 and now day 4 gives 10 minus 7 equals 3, which
                        // is before 4, so the toast shows; sites marked delayed get the extra
                        // approval note.
                        if (isAboutExpired) {
                            if (!item.isDelay()) {
                                ToastUtil.show(item.getProjectName() + getString(R.string.project_is_about_to_expire));
                            } else {
                                ToastUtil.show(item.getProjectName() + getString(R.string.project_is_about_to_expire) + getString(R.string.text_comma)
                                        + getString(R.string.license_is_about_to_expire_approval));
                            }
                        }
                        // Expiry is kept per projectId in GlobalStore as yyyy-MM-dd text.
                        GlobalStore.putExpireDate(item.getProjectId(), new SimpleDateFormat("yyyy-MM-dd").format(date));
                        // Becomes Base64 ciphertext, a comma and the IV, or an empty string if
                        // encryption failed.
                        keyBase64 = encryptString(keyBase64);

                        String keyFilePath = GlobalConstant.sdtrpLicenseDir + File.separator + item.getProjectId() + ".key";
                        try {
                            FileUtils.writeFile(keyBase64, CheckFileUtils.checkFile(keyFilePath));
                        } catch (FileNotFoundException e) {
                            continue;
                        }
                        activatableCount++;
                    } else if (returnStatus == 30) {
                        rejectNum++;
                        item.setRegisterStatus("register_status_reject");
                    } else if (returnStatus == 8) {
                        rejectNum++;
                        item.setRegisterStatus("no_register_status");
                    } else if (returnStatus == 1003) {
                        if (result.getData() != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(result.getData());
                                String endDate = jsonObj.getString("Task");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                if (endDate != null) {
                                    try {
                                        long endDateLong = sdf.parse(endDate).getTime();
                                        // Only positive parsed times are stored; JSON or parse
                                        // errors are logged and the file deletion still runs.
                                        if (endDateLong > 0)
                                            item.setExpireDate(endDateLong);
                                    } catch (ParseException e) {
                                        Log.d("", e.getMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d("", e.getMessage());
                            }
                        }
                        File licenseFile = null;
                        File keyFile = null;
                        try {
                            licenseFile = CheckFileUtils.checkFile(
                                    GlobalConstant.sdtrpLicenseDir + File.separator + "LICENSE_" + item.getProjectId() + ".lic");
                            keyFile = CheckFileUtils.checkFile(GlobalConstant.sdtrpLicenseDir + File.separator + item.getProjectId() + ".key");
                        } catch (FileNotFoundException e) {
                            licenseFile = null;
                        }
                        if (null != licenseFile && licenseFile.exists())
                            licenseFile.delete();
                        if (null != keyFile && keyFile.exists())
                            keyFile.delete();
                        rejectNum++;
                        item.setRegisterStatus("no_register_status");
                        ToastUtil.show(item.getProjectName() + getString(R.string.project_has_expired));
                    } else {
                        rejectNum++;
                        item.setRegisterStatus("register_status_success");
                    }
                    siteDao.update(item);
                    listTmp.add(item);
                }
                // NONAUDIT sites come first, then processed sites in request order; sites skipped
                // by continue are gone from the list.
                sites.clear();
                sites.addAll(listNoAudit);
                sites.addAll(listTmp);
                if (rejectNum > 0) {
                    ToastUtil.show(getString(R.string.activate_project_failed));
                }
            }
            // The RSA key pair is cleared after each run, even when sites was empty and no request
            // was made.
            RsaHelper.setPrivateKey(null);
            RsaHelper.setPublicKey(null);
            return result;
        }

        /**
         * Encrypts the UTF-8 bytes with the root key and a fresh IV; returns Base64 ciphertext and
         * the IV joined by a comma, or an empty string on any crypto or encoding exception.
         */
        private String encryptString(String str) {
            String ivStr = CryptUtils.generateIv();
            try {
                byte[] encryptRes = CryptUtils.encrypt(str.getBytes("utf-8"), RootCryptUtils.getRootKey(), ivStr);
                return new String(Base64.encode(encryptRes, Base64.DEFAULT), "UTF-8") + "," + ivStr;
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            // Posts 1111 so dialogDismiss updates the buttons and the list after the background
            // pass.
            handler.sendEmptyMessage(1111);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate;
    }

    /**
     * Sets up handler and DAO, then picks the sites to show: the single site from the siteInfo
     * extra, or stored sites in any of seven non-activated states. With an activated project and a
     * launchTag other than SiteAdapter it opens the set-current-site screen instead.
     */
    @Override
    protected void initEvents() {
        GlobalStore.setContext(this);
        initHandler();
        siteDao = new SiteDao(this);
        loginPrefs = getSharedPreferences("loginStatus", MODE_PRIVATE);
        if (getIntent().getSerializableExtra("siteInfo") != null) {
            headTextView.setText(getString(R.string.project_you_activate));
        } else {
            headTextView.setText(getString(R.string.activate_register_info2) + getString(R.string.activate_register_info_last));
        }
        AppContext.init(this);
        SystemInfoService.loadSystemInfo(ActivateSiteActivity.this);
        // Starts empty so an adapter is still created when no branch below fills it.
        sites = new ArrayList<Site>();
        SiteDao siteDao = new SiteDao(this);
        if (getIntent().getSerializableExtra("siteInfo") == null) {
            List<Site> activeSites = siteDao.queryByField("registerStatus", "register_status_activate");
            String launchTag = "";
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                launchTag = bundle.getString("launchTag");
            }
            if (activeSites != null && activeSites.size() > 0) {
                if ("SiteAdapter".equals(launchTag)) {
                    sites = siteDao.queryAnyOfSeven("registerStatus", "register_status_success", "register_status_failed", "register_status_expired",
                            "register_status_reject", "register_status_expired_approving", "license_is_about_to_expire");
                } else {
                    // performClick runs onClick for to_setcurrent_site_btn, opening
                    // SetCurrentSiteActivity while sites stays empty.
                    setCurrentSiteButton.performClick();
                }
            } else {
                sites = siteDao.queryAnyOfSeven("registerStatus", "register_status_success", "register_status_failed", "register_status_expired", "register_status_reject",
                        "register_status_expired_approving", "license_is_about_to_expire");
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            Site site = (Site) getIntent().getSerializableExtra("siteInfo");
            sites.add(site);
        }
        // Every site starts unselected; the adapter's per-row button callback starts a request for
        // that site.
        if (null != sites) {
            for (Site item : sites) {
                item.fillSeleted(false);
            }
            siteAdapter = new ActivateAdapter(this, sites, mst);
            siteListView.setAdapter(siteAdapter);
        }
        if (null != siteAdapter) {
            siteAdapter.setClickCallback(new ActivateAdapter.MyBtnClickInterFace() {
                @Override
                public void setClick(Site site) {
                    LicenseWithSelectedProject(site);
                }
            });
        }
    }

    /**
     * Posts the site on a new single-thread executor. Code 17 marks each site with that projectId
     * as delayed and posts 3333 to re-fetch licenses, other codes post 4444, and a null result
     * posts nothing.
     */
    private void LicenseWithSelectedProject(Site site) {
        ProgressUtil.show(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
        Runnable run = () -> {
            Result result = FileUtils.postSite(site, site.getProjectId(), ActivateSiteActivity.this, GlobalStore.getStoredDeviceId());
            if (null != result) {
                resultCode = String.valueOf(result.getCode());
                if (result.getCode() == 17) {
                    for (int i = 0; i < sites.size(); i++) {
                        if (sites.get(i).getProjectId().equals(site.getProjectId())) {
                            sites.get(i).setDelay(true);
                        }
                    }
                    handler.sendEmptyMessage(3333);
                } else {
                    handler.sendEmptyMessage(4444);

                }
            }
        };
        ExecutorService pools = Executors.newSingleThreadExecutor();
        pools.submit(run);

    }

    @Override
    public void onClick(View v) {
        // Checking needs an active network; the progress dialog shown here is closed by
        // dialogDismiss after the license run.
        if (v.getId() == R.id.check_btn) {
            if (!NetUtil.hasActiveNetwork(ActivateSiteActivity.this)) {
                ToastUtil.showError(getString(R.string.update_network_error));
                return;
            }
            ProgressUtil.show(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
            new CheckProjectExistTask().execute("");
        } else if (v.getId() == R.id.activate_btn) {
            // activatableCount comes from the last GetLicenseFileTask; zero means no license and
            // key were saved.
            if (activatableCount == 0) {
                ToastUtil.show(getString(R.string.no_activate_project_available));
                return;
            }
            siteListView.setClickable(false);
            activateButton.setVisibility(View.GONE);
            setCurrentSiteButton.setVisibility(View.VISIBLE);
            // Promotes every project_approved row in the database, not only sites in the current
            // list, then records isActivated in loginStatus.
            List<Site> sites = siteDao.queryByField("registerStatus", "project_approved");
            if (null != sites) {
                for (Site sit : sites) {
                    sit.setRegisterStatus("register_status_activate");
                    siteDao.update(sit);
                }
            }
            SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();
            loginPrefsEditor.putBoolean("isActivated", true);
            loginPrefsEditor.commit();
        } else if (v.getId() == R.id.to_setcurrent_site_btn) {
            // Made unclickable after the first tap so further taps don't start the screen again.
            setCurrentSiteButton.setClickable(false);
            Intent intent = new Intent();
            intent.setClass(ActivateSiteActivity.this, SetCurrentSiteActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.right_tv) {
            Intent intent = new Intent(ActivateSiteActivity.this, SeleteIdcServerActivity.class);
            intent.putExtra("switchFlag", true);
            startActivity(intent);
        }
        // super.onClick runs for every view after the branch above, including the back arrow.
        super.onClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through message 2222 to exitActivity; other keys keep the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        handler.sendEmptyMessage(2222);
        return true;
    }

    /**
     * Shows a confirm dialog that can't be dismissed by touch or back; cancel finishes this
     * activity, ok keeps the dialog's base behaviour.
     */
    public void showReportDialog(String str) {
        Dialog dialog = new ConfirmCommDialog(ActivateSiteActivity.this, str, true) {
            @Override
            public void cancelClick() {
                ActivateSiteActivity.this.finish();
            }

            @Override
            public void okClick() {
                super.okClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected int getScreenViewId() {
        return R.id.activate_site_layout_id;
    }

}
