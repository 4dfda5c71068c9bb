/*
 * Shows a localized guide-image carousel while background tasks fetch the project list, check it
 * with the server, download per-project license files and settle which screen opens next.
 * CheckProjectExistTask runs first. Its onPostExecute posts 48, which starts GetLicenseFileTask.
 * That task's onPostExecute sends 1111 on utilHandler, the code initHandler maps to
 * refreshLicense, and refreshLicense ends by posting 16. The tasks share localSites, serverSites,
 * siteDao and the two check flags with the UI thread, and leave their verdict in the isRegister
 * and isRegisterBefore preferences. The skip and last buttons navigate once 16 has arrived;
 * otherwise they retry or wait.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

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
import com.huawei.idcservice.ui.adapter.SplashImageCycleAdapter;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.view.SplashImageCycleView;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.RootCryptUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.Locale;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页面。
 */
public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * 图片轮播视图。
     */
    private SplashImageCycleView imageCycleView;

    /**
     * 图片资源id数组
     */
    private List<Integer> guideImageResIds;

    /**
     * 图片自动轮播Adapter。
     */
    private SplashImageCycleAdapter guideAdapter;

    /**
     * 最后一页背景图片正常资源ID。
     */
    private int lastBtnBgResId;

    /**
     * 最后一页背景图片兜底资源ID。
     */
    private int lastBtnFallbackResId;

    /**
     * Created lazily through Server.getInstance by whichever task runs first, then reused by both
     * tasks for every request.
     */
    private Server server = null;

    /**
     * Built in initHandler from a map that pairs message code 1111 with the method name
     * refreshLicense.
     */
    private HandlerUtil handlerUtil;

    /**
     * Handler obtained from handlerUtil. GetLicenseFileTask.onPostExecute sends code 1111 through
     * it once the license downloads end.
     */
    private Handler utilHandler;

    /**
     * 本地项目信息。
     */
    private List<Site> localSites;

    /**
     * 服务端请求的数据。
     */
    private List<Site> serverSites;

    /**
     * Package-visible so CertificateCopier can clear the site table. It is created in
     * initGuidePages, so it stays null until onCreate has reached that call.
     */
    SiteDao siteDao;

    //项目校验状态，防止多次点击受限轮播按钮(true:待校验,false:已校验)
    private boolean projectCheckPending = true;

    //项目校验运行状态
    private boolean projectCheckRunning = false;

    /*
     * UI线程更新界面
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Bound to the main looper, so the view updates below run on the UI thread whichever
            // worker thread posted the message.
            switch (msg.what) {
                // 下载License文件
                case 48: {
                    // Starting the license task here chains it after CheckProjectExistTask. That
                    // task's onPostExecute posts 48 whether or not the project list was fetched.
                    new GetLicenseFileTask().execute("");
                    break;
                }
                // 项目数据获取失败
                case 32:
                    // Failure leaves projectCheckPending true and clears projectCheckRunning. The
                    // next button click therefore starts a new CheckProjectExistTask instead of
                    // navigating.
                    ToastUtil.showShortToastCentered(getString(R.string.get_project_failed));
                    imageCycleView.setLastBtnBackground(lastBtnFallbackResId);
                    projectCheckRunning = false;
                    break;
                // 项目校验结束
                case 16:
                    // Only this case clears projectCheckPending, the flag onClick checks before
                    // letting the user leave the splash screen.
                    imageCycleView.setLastBtnBackground(lastBtnBgResId);
                    projectCheckPending = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Last step of the check, named in the map handed to HandlerUtil for code 1111. It returns at
     * once, without posting 16, if serverSites was never set. Otherwise it drops server sites
     * marked no_register_status. If none remain it resets both preferences; if some remain,
     * processSiteStatuses sets the preferences and updates localSites. localSites, with blank
     * statuses defaulted, then replaces the site table, and 16 marks the check finished.
     */
    public void refreshLicense(Message msg) {
        if (serverSites == null) {
            return;
        }
        // Unregistered sites are collected first and removed afterwards, so serverSites is not
        // modified while the index loop walks it.
        List<Site> lossList = new ArrayList<Site>();
        // Wipes the rows GetLicenseFileTask saved with saveOrUpdate. The table is refilled below
        // from localSites, not from serverSites.
        siteDao.deleteAll();
        for (int i = 0; i < serverSites.size(); i++) {
            if (!TextUtils.isEmpty(serverSites.get(i).getRegisterStatus()) && serverSites.get(i)
                    .getRegisterStatus().equals("no_register_status")) {
                lossList.add(serverSites.get(i));
            }
        }
        serverSites.removeAll(lossList);
        // With no registered server site left, both flags false make startNextActivity open
        // RegisterSiteActivity.
        if (serverSites.size() == 0) {
            //初始化状态
            SharedPreferencesUtil.getInstance().putBoolean("isRegister", false);
            SharedPreferencesUtil.getInstance()
                    .putBoolean("isRegisterBefore", false);
        } else {
            processSiteStatuses(localSites, serverSites);
        }

        // An empty or missing local list leaves the table empty and only shows the failure toast.
        // The check is still marked finished below.
        if (localSites == null || localSites.isEmpty()) {
            ToastUtil.showShortToastCentered(getString(R.string.get_project_failed));
        } else {
            for (Site site : localSites) {
                // Blank statuses are stored as no_register_status, so every saved row carries a
                // status.
                if (site.getRegisterStatus() == null || "".equals(site.getRegisterStatus())) {
                    //无注册状态
                    site.setRegisterStatus("no_register_status");
                }
            }
            siteDao.deleteAll();
            siteDao.addAll(localSites);
        }
        projectCheckRunning = false;
        uiHandler.obtainMessage(16).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitysPool.addActivity(this);
        setContentView(R.layout.splash_guide);
        // Order matters. initViews must precede bindClickListeners and initGuidePages, which both
        // use imageCycleView. initHandler must run before initGuidePages starts the task chain,
        // which ends by sending through utilHandler.
        initHandler();
        //初始化视图
        initViews();
        //设置控件点击事件
        bindClickListeners();
        //初始化引导页面
        initGuidePages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitysPool.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the normal last-page button image whenever the activity resumes, even if
        // message 32 had switched it to the fallback image.
        imageCycleView.setLastBtnBackground(lastBtnBgResId);
    }

    //根据注册状态跳转至下一页面
    private void startNextActivity() {
        Intent intent = new Intent();
        // isRegisterBefore is checked first, so it wins when both flags are true, and neither flag
        // set opens RegisterSiteActivity. Each site handled in processSiteStatuses overwrites both
        // flags, so the last one decides. For example, a first site with a valid license sets
        // isRegisterBefore. A later site without license files then clears it and sets isRegister,
        // and the result is ActivateSiteActivity.
        if (SharedPreferencesUtil.getInstance()
                .getBoolean("isRegisterBefore", false)) {
            //有前置用户注册信息
            intent.setClass(SplashActivity.this, SetCurrentSiteActivity.class);
        } else if (SharedPreferencesUtil.getInstance()
                .getBoolean("isRegister", false)) {
            intent.setClass(SplashActivity.this, ActivateSiteActivity.class);
        } else {
            intent.setClass(SplashActivity.this, RegisterSiteActivity.class);
        }
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so Back does not return to it.
        finish();
    }

    private void initHandler() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        String methodName = "refreshLicense";
        // The method is referenced by name as a string, so renaming refreshLicense requires
        // changing this entry too.
        map.put(1111, methodName);
        handlerUtil = new HandlerUtil(this, map);
        utilHandler = handlerUtil.getHandler();
    }

    /*
     * 设置控件点击事件
     */
    protected void bindClickListeners() {
        // Both buttons share onClick, so skipping the guide and finishing it behave the same.
        imageCycleView.getSkipBtn().setOnClickListener(this);
        imageCycleView.getLastBtn().setOnClickListener(this);
    }

    /**
     * Three states decide a click. If the check is finished (16 arrived), it navigates. If the
     * check is not running, for example after message 32, it starts a new check. If the check is
     * still running, it shows a busy toast.
     */
    @Override
    public void onClick(View v) {
        // 项目校验完成，跳转
        if (!projectCheckPending) {
            startNextActivity();
        } else if (!projectCheckRunning) {
            // 项目校验失败，重新校验
            new CheckProjectExistTask().execute("");
        } else {
            // 项目校验中
            ToastUtil.showShortToastCentered(getString(R.string.project_data_processing));
        }
    }

    /**
     * Each server site's bG value picks the path. COMPLETE checks the local license files.
     * NONAUDIT marks the site registered and sets isRegister. DEFERING, unless the status is
     * no_register_status, sets delay and checks the license. Any other value changes no status,
     * flag or delay. Every site, whatever its bG, is then merged into localSites by mergeSiteInfo.
     */
    private void processSiteStatuses(List<Site> localSites, List<Site> serverSites) {
        for (Site site : serverSites) {
            if (site.getbG().equals("COMPLETE")) {
                site.setDelay(false);
                checkSiteLicense(localSites, site);
            } else if (site.getbG().equals("NONAUDIT")) {
                site.setDelay(false);
                markSiteRegisterSuccess(site.getProjectId(), site.getProjectName(), localSites);
                SharedPreferencesUtil.getInstance().putBoolean("isRegister", true);
                SharedPreferencesUtil.getInstance().putBoolean("isRegisterBefore", false);
            } else if (site.getbG().equals("DEFERING")) {
                if (!site.getRegisterStatus().equals("no_register_status")){
                    site.setDelay(true);
                    checkSiteLicense(localSites, site);
                }
            }
            mergeSiteInfo(localSites, site);
        }
    }

    /**
     * Copies server-side contact, account, delay, expiry and bG fields onto every local site with
     * the same projectId. Nothing is copied when the server site's terminalName is null.
     */
    private void mergeSiteInfo(List<Site> localSites, Site serverSite) {
        String terminalName = serverSite.getTerminalName();
        if (terminalName != null) {
            for (Site localSite : localSites) {
                if (localSite.getProjectId().equals(serverSite.getProjectId())) {
                    localSite.setTerminalName(terminalName);
                    localSite.setPhoneno(serverSite.getPhoneno());
                    localSite.setSubContractor(serverSite.getSubContractor());
                    localSite.setSubContractorCompany(serverSite.getSubContractorCompany());
                    localSite.setUserAccount(serverSite.getUserAccount());
                    localSite.setUserName(serverSite.getUserName());
                    localSite.setDelay(serverSite.isDelay());
                    localSite.setExpireDate(serverSite.getExpireDate());
                    localSite.setbG(serverSite.getbG());
                }
            }
        }
    }

    /*
     * 标记项目注册成功
     */
    private void markSiteRegisterSuccess(String projectId, String projectName, List<Site> localSites) {
        // Matches on both projectId and projectName, so a local site whose name differs from the
        // server's stays unchanged. All matching entries are updated.
        for (Site site : localSites) {
            if (site.getProjectId().equals(projectId) && site.getProjectName().equals(projectName)) {
                site.setRegisterStatus("register_status_success");
            }
        }
    }

    /*
     * 标记项目已激活
     */
    private void markSiteRegisterActivate(String projectId, String projectName, List<Site> localSites) {
        // Same match rule as markSiteRegisterSuccess. It is reached only when the local license is
        // still within its validity window.
        for (Site site : localSites) {
            if (site.getProjectId().equals(projectId) && site.getProjectName().equals(projectName)) {
                site.setRegisterStatus("register_status_activate");
            }
        }
    }

    /**
     * Decides a site's status from the files GetLicenseFileTask left in sdtrpLicenseDir:
     * LICENSE_<projectId>.lic and <projectId>.key. If both exist and the expiry is readable and
     * current, the site is activated and isRegisterBefore is set. Expired files are deleted, and
     * that case, an unreadable expiry and missing files all mark the site registered with
     * isRegister set. A readable expiry is also stored in GlobalStore under the projectId as
     * yyyy-MM-dd.
     */
    private void checkSiteLicense(List<Site> localSites, Site site) {
        File licenseFile = null, keyFile = null;
        try {
            // If validateFile throws for either path, that reference stays null. The condition
            // below needs both files, so the no-license branch is taken.
            licenseFile = CheckFileUtils.validateFile(GlobalConstant.sdtrpLicenseDir + File.separator
                    + "LICENSE_" + site.getProjectId() + ".lic");
            keyFile = CheckFileUtils.validateFile(
                    GlobalConstant.sdtrpLicenseDir + File.separator + site.getProjectId() + ".key");
        } catch (FileNotFoundException e) {
            // 文件无效时按本地无License文件处理
        }
        if (licenseFile != null && licenseFile.exists() && keyFile != null
                && keyFile.exists()) {
            //本地有License文件和Key文件
            LicenseService licenseService = new LicenseService(SplashActivity.this, licenseFile);
            // The key file holds text that FileUtils.decryptText turns back into the private key
            // string getExpiryDate needs.
            String priKey = FileUtils.decryptText(FileUtils.readTextFromFile(keyFile));
            Date expiryDate = licenseService.getExpiryDate(priKey);
            if (expiryDate != null) {
                //校验License过期时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                GlobalStore.putSetting(site.getProjectId(), simpleDateFormat.format(expiryDate));
                // This gives one day (86,400,000 ms) of grace. A license whose expiry instant
                // passed 10 hours ago still counts as valid; one that passed 25 hours ago does
                // not.
                if (expiryDate.getTime() + 24 * 60 * 60 * 1000 > new Date().getTime()) {
                    //注册正常
                    markSiteRegisterActivate(site.getProjectId(), site.getProjectName(), localSites);
                    SharedPreferencesUtil.getInstance().putBoolean("isRegister", false);
                    SharedPreferencesUtil.getInstance().putBoolean("isRegisterBefore", true);
                } else {
                    //过期License文件删除
                    if (!licenseFile.delete()) {
                        // A failed delete only shows a toast; the site is still treated as expired
                        // below.
                        ToastUtil.showShortToast(licenseFile.getName() + getString(R.string.expired_file_delete_failed));
                    }
                    if (!keyFile.delete()) {
                        ToastUtil.showShortToast(keyFile.getName() + getString(R.string.expired_file_delete_failed));
                    }
                    //注册过期
                    markSiteRegisterSuccess(site.getProjectId(), site.getProjectName(), localSites);
                    SharedPreferencesUtil.getInstance().putBoolean("isRegister", true);
                    SharedPreferencesUtil.getInstance().putBoolean("isRegisterBefore", false);
                }
            } else {
                //项目过期License文件校验异常
                markSiteRegisterSuccess(site.getProjectId(), site.getProjectName(), localSites);
                SharedPreferencesUtil.getInstance().putBoolean("isRegister", true);
                SharedPreferencesUtil.getInstance().putBoolean("isRegisterBefore", false);
            }
        } else {
            //本地没有License文件和Key文件
            markSiteRegisterSuccess(site.getProjectId(), site.getProjectName(), localSites);
            SharedPreferencesUtil.getInstance().putBoolean("isRegisterBefore", false);
            SharedPreferencesUtil.getInstance().putBoolean("isRegister", true);
        }
    }

    /*
     * 初始化视图。
     */
    protected void initViews() {
        imageCycleView = (SplashImageCycleView) findViewById(R.id.image_view);
    }

    /*
     * 初始化引导页面。
     */
    protected void initGuidePages() {
        AppContext.init(this);
        siteDao = new SiteDao(this);
        // Restores the server name saved under sdtrpServerName, or empty if none, before the task
        // started below makes any request.
        GlobalStore.setServerName(
                SharedPreferencesUtil.getInstance().getString("sdtrpServerName", ""));
        // 清除数据库中的项目数据
        siteDao.deleteAll();
        // 拉取项目数据进行校验
        new CheckProjectExistTask().execute();

        // 加载图片数据源
        guideImageResIds = new ArrayList<Integer>();
        // 根据当前语言加载图片
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            // Chinese locales get the zh image set, and every other language gets the English set.
            // Each set has four pages plus a normal and a fallback image for the last-page button.
            guideImageResIds.add(R.drawable.guide_1);
            guideImageResIds.add(R.drawable.guide_2);
            guideImageResIds.add(R.drawable.guide_3);
            guideImageResIds.add(R.drawable.guide_4);
            lastBtnBgResId = R.drawable.last_btn_img;
            lastBtnFallbackResId = R.drawable.last_btn_img_res;
        } else {
            guideImageResIds.add(R.drawable.guide_en_1);
            guideImageResIds.add(R.drawable.guide_en_2);
            guideImageResIds.add(R.drawable.guide_en_3);
            guideImageResIds.add(R.drawable.guide_en_4);
            lastBtnBgResId = R.drawable.last_btn_en_img;
            lastBtnFallbackResId = R.drawable.last_btn_en_img_res;
        }

        // Each resource id becomes a full-bleed ImageView, in the same order as guideImageResIds.
        // Its bitmap is decoded up front, so the adapter and the page count passed below stay
        // aligned.
        List<ImageView> imageList = new ArrayList<ImageView>();
        for (Integer i : guideImageResIds) {
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(FileUtils.decodeRawBitmap(this, i.intValue()));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageList.add(imageView);
        }

        guideAdapter = new SplashImageCycleAdapter(imageList);
        imageCycleView.setImageResources(guideImageResIds.size(), guideAdapter);
    }

    /**
     * 项目校验任务。
     */
    class CheckProjectExistTask extends AsyncTask<String, Integer, Result> {
        /**
         * Runs instead of onPostExecute when the task is cancelled. Message 48 is then not sent,
         * and only the failure state is shown.
         */
        @Override
        protected void onCancelled() {
            Log.i("", "CheckProjectExistTask cancel");
            // SD-TRP请求失败需要更新界面显示
            uiHandler.obtainMessage(32).sendToTarget();
        }

        @Override
        protected Result doInBackground(String... params) {
            // Set on the worker thread. It is cleared by message 32, by the fallback path in
            // useLocalSites, or by refreshLicense.
            projectCheckRunning = true;

            // HTTPS is switched on before the Server instance is fetched and used.
            SystemInfoService.useHttps(SplashActivity.this);
            // 初始化基站操作类
            initServer();
            // 获取项目列表失败时结束校验
            if (!getAllProjects()) {
                // getAllProjects has already posted 32. onPostExecute still runs and posts 48, so
                // GetLicenseFileTask starts anyway.
                return null;
            }
            // On success the check continues with projectCheck, against the list just loaded into
            // localSites.
            useLocalSites();
            Log.d("", "null");
            return null;
        }

        /**
         * 初始化操作基站类
         */
        private void initServer() {
            // Shared with GetLicenseFileTask, which applies the same null check.
            if (server == null) {
                server = Server.getInstance(SplashActivity.this);
            }
        }

        /**
         * 校验项目，请求无可用数据时采用原来的数据
         */
        private void useLocalSites() {
            Result r = null;
            // The response is accepted only with code 0 and a non-empty site list. Anything else
            // falls back to the list from getAllProjects.
            r = server.projectCheck();
            // 判断接口是否正常返回，无异常以及有可操作项目采用新的数据显示
            if (r != null && r.getCode() == 0
                    && r.getSiteList() != null && !r.getSiteList().isEmpty()) {
                // This path neither posts 16 nor clears projectCheckRunning. refreshLicense does
                // both after the license task.
                applyServerResult(r);
                return;
            }
            // 无请求情况采用原数据
            siteDao.deleteAll();
            // Fallback path. The fetched localSites replace the table with blank statuses
            // defaulted. Both flags are reset, so navigation goes to RegisterSiteActivity, and 16
            // ends the check at once. serverSites is not updated here.
            if (localSites == null || localSites.isEmpty()) {
                ToastUtil.showShortToastCentered(getString(R.string.get_project_failed));
            } else {
                for (Site site : localSites) {
                    if (site.getRegisterStatus() == null || "".equals(site.getRegisterStatus())) {
                        //无注册状态
                        site.setRegisterStatus("no_register_status");
                    }
                }
                siteDao.addAll(localSites);
            }
            projectCheckRunning = false;
            SharedPreferencesUtil.getInstance().putBoolean("isRegister", false);
            SharedPreferencesUtil.getInstance().putBoolean("isRegisterBefore", false);
            uiHandler.obtainMessage(16).sendToTarget();
        }

        /**
         * 判断list是否为空
         *
         * @param list
         * @return list为null或没有元素时返回true
         */
        private <T> boolean isEmptyList(List<T> list) {
            boolean isEmpty = false;
            if (list == null || list.isEmpty()) {
                isEmpty = true;
            }
            return isEmpty;
        }

        /**
         * 应用数据到运行中项目。
         *
         * @param result 校验接口返回的数据
         */
        private void applyServerResult(Result result) {
            // Order matters. bindSiteIds sets serverSites and may fill the table, then localSites
            // is reloaded from the table. copySiteDetails therefore works with the stored rows and
            // their ids.
            bindSiteIds(result);
            localSites = siteDao.listAll();
            copySiteDetails(localSites, serverSites);
        }


        @Override
        protected void onPostExecute(Result result) {
            Log.i("", "CheckProjectExistTask over");
            // Posted after every run that was not cancelled, including one where getAllProjects
            // failed. The license step therefore always follows a finished check.
            uiHandler.obtainMessage(48).sendToTarget();
        }

        /**
         * 拷贝基站数据信息到另外一个基站集合中。
         *
         * @param localSites 数据源基站集合
         * @param serverSite 被赋值的基站集合
         */
        private void copySiteDetails(List<Site> localSites, List<Site> serverSite) {
            if (serverSite == null || serverSite.isEmpty() || localSites == null
                    || localSites.isEmpty()) {
                return;
            }
            for (Site site : serverSite) {
                // Pairs sites through List.indexOf, so matching depends on Site.equals. Unmatched
                // server sites keep their own category, id and regionCN.
                int index = localSites.indexOf(site);
                if (index == -1) {
                    continue;
                }
                Site localsite = localSites.get(index);
                site.setCategory(localsite.getCategory());
                site.setId(localsite.getId());
                site.setRegionCN(localsite.getRegionCN());
            }
        }

        /**
         * 绑定项目编号id到网络数据。
         *
         * @param r 请求结果
         */
        private void bindSiteIds(Result r) {
            // Stored on the activity so GetLicenseFileTask and refreshLicense work on this same
            // list.
            serverSites = r.getSiteList();
            List<Site> sites = siteDao.listAll();
            // 数据库中无数据，则保存项目列表数据
            if (isEmptyList(sites)) {
                // With an empty table, the fetched localSites are saved first, with blank statuses
                // defaulted, so there are rows whose ids can be copied. If the table is still
                // empty afterwards, the server sites keep their own ids.
                siteDao.deleteAll();
                if (localSites != null && !localSites.isEmpty()) {
                    for (Site site : localSites) {
                        if (site.getRegisterStatus() == null || "".equals(site.getRegisterStatus())) {
                            //无注册状态
                            site.setRegisterStatus("no_register_status");
                        }
                    }
                    siteDao.addAll(localSites);
                }
                sites = siteDao.listAll();
                if (isEmptyList(sites)) {
                    return;
                }
                // 更新序号
                for (int i = 0; i < serverSites.size(); i++) {
                    // Matches by projectId. Every stored row with the same projectId copies its id
                    // and regionCN onto the server site, so a later duplicate overrides an earlier
                    // one.
                    for (int j = 0; j < sites.size(); j++) {
                        if (serverSites.get(i).getProjectId().equals(sites.get(j).getProjectId())) {
                            serverSites.get(i).setId(sites.get(j).getId());
                            serverSites.get(i).setRegionCN(sites.get(j).getRegionCN());
                        }
                    }
                }
                return;
            }

            // 数据库中已经存在原来的数据，按项目编号更新序号
            for (int i = 0; i < serverSites.size(); i++) {
                // Same projectId match as above, run against rows that were already in the table.
                for (int j = 0; j < sites.size(); j++) {
                    if (serverSites.get(i).getProjectId().equals(sites.get(j).getProjectId())) {
                        serverSites.get(i).setId(sites.get(j).getId());
                        serverSites.get(i).setRegionCN(sites.get(j).getRegionCN());
                    }
                }
            }
        }

        /**
         * 获取所有项目数据
         *
         * @return 是否获取到项目
         */
        private boolean getAllProjects() {
            boolean isFinish = false;
            // The do/while(false) only gives break an exit. On a null or empty response it posts
            // 32 and returns false, leaving localSites as it was.
            do {
                Result localSiteResult = server.getProjectList();
                if (localSiteResult == null || localSiteResult.getSiteList() == null
                        || localSiteResult.getSiteList().isEmpty()) {
                    Log.d("", "getAllProjects null");
                    uiHandler.obtainMessage(32).sendToTarget();
                    break;
                }

                localSites = localSiteResult.getSiteList();
                isFinish = true;
            } while (false);
            return isFinish;
        }
    }

    /**
     * Second task in the chain, started by message 48. For every server site not in NONAUDIT state
     * it requests the project's license, then sets status and expiry on the site and saves it. A
     * code 0 response also writes LICENSE_<projectId>.lic and an encrypted <projectId>.key.
     * serverSites is then rebuilt, and onPostExecute sends the code initHandler maps to
     * refreshLicense.
     */
    class GetLicenseFileTask extends AsyncTask<String, Integer, Result> {
        @Override
        protected void onCancelled() {
            Log.i("", "GetLicenseFileTask cancel");
            // SD-TRP请求失败需要更新界面显示
            uiHandler.obtainMessage(32).sendToTarget();
        }

        @Override
        protected Result doInBackground(String... param) {
            SystemInfoService.useHttps(SplashActivity.this);
            if (server == null) {
                server = Server.getInstance(SplashActivity.this);
            }

            Result r = null;
            do {
                // A local SiteDao is used here, separate from the activity field of the same name.
                SiteDao siteDao = new SiteDao(SplashActivity.this);

                if (serverSites != null && !serverSites.isEmpty()) {
                    List<Site> needChecksites = new ArrayList<Site>();
                    List<Site> donotNeedCheckSites = new ArrayList<Site>();
                    for (int i = 0; i < serverSites.size(); i++) {
                        // NONAUDIT sites are marked registered without a download. All other sites
                        // go on to needChecksites.
                        if (serverSites.get(i).getbG().equals("NONAUDIT")) {
                            /**
                             * 待审批，注册状态为注册成功，可以正常对基站进行操作
                             */
                            serverSites.get(i).setRegisterStatus("register_status_success");
                            donotNeedCheckSites.add(serverSites.get(i));
                        }
                    }
                    // removeAll relies on Site.equals to take out the NONAUDIT sites collected
                    // above.
                    needChecksites.addAll(serverSites);
                    needChecksites.removeAll(donotNeedCheckSites);

                    List<Site> finalsites = new ArrayList<Site>();
                    for (Site site : needChecksites) {
                        // 下载License文件
                        r = server.downloadTerminalLicense(site.getProjectId());
                        // A null response keeps -1, so it falls to the final else and marks the
                        // site registered.
                        int resultCode = -1;
                        if (r != null) {
                            resultCode = r.getCode();
                        }
                        if (resultCode == 0) {
                            site.setRegisterStatus("project_approved");
                            String fileName = "LICENSE_" + site.getProjectId() + ".lic";
                            // If saving fails, the site hits continue: it is neither saved nor
                            // added to finalsites, so it drops out of serverSites when the list is
                            // rebuilt. The other continue statements below have the same effect.
                            if (FileUtils.saveStreamToFile(fileName, r,
                                    GlobalConstant.sdtrpLicenseDir) == null) {
                                continue;
                            }
                            LicenseService licenseService = null;
                            try {
                                licenseService = new LicenseService(SplashActivity.this,
                                        CheckFileUtils.validateFile(GlobalConstant.sdtrpLicenseDir
                                                + File.separator + fileName));
                            } catch (FileNotFoundException e) {
                                Log.d("", e.getMessage());
                                continue;
                            }
                            // The Base64-encoded RsaHelper private key reads the expiry. The same
                            // key is what gets encrypted into the key file, and that file is
                            // written only when an expiry could be read.
                            String priKey = Base64Helper.encode(RsaHelper.getPrivateKey().getEncoded());
                            Date expiryDate = licenseService.getExpiryDate(priKey);
                            if (expiryDate != null) {
                                // The site gets the expiry in epoch milliseconds, while
                                // GlobalStore gets it as yyyy-MM-dd under the projectId.
                                site.setExpireDate(expiryDate.getTime());
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                GlobalStore.putSetting(site.getProjectId(), simpleDateFormat.format(expiryDate));
                                /**
                                 * 根据项目id保存秘钥
                                 */
                                String keyFileContent = encryptKey(priKey);
                                // This is the same path checkSiteLicense later reads the key from.
                                String keyFilePath = GlobalConstant.sdtrpLicenseDir + File.separator
                                        + site.getProjectId() + ".key";
                                File keyFile = null;
                                try {
                                    keyFile = CheckFileUtils.validateFile(keyFilePath);
                                } catch (FileNotFoundException e) {
                                    Log.d("", e.getMessage());
                                    continue;
                                }
                                // If encryptKey failed, the file receives an empty string.
                                FileUtils.writeTextToFile(keyFileContent, keyFile);
                            }
                        } else if (resultCode == 30) {
                            /**
                             * 项目驳回
                             */
                            site.setRegisterStatus("register_status_reject");
                        } else if (resultCode == 8) {
                            /**
                             * 注册状态无数据
                             */
                            site.setRegisterStatus("no_register_status");
                        } else if (resultCode == 44) {
                            /**
                             * 注册成功可进行操作
                             */
                            site.setRegisterStatus("register_status_success");
                        } else if (resultCode == 1003) {
                            /**
                             * 根据时间字符串获取到基站的过期时间，并删除本地License文件和Key文件。
                             */
                            if (r.getRejectReason() != null) {
                                // The reject reason is JSON whose Task field holds a yyyy-MM-dd
                                // date. A missing field, bad JSON or an unparsable date skips the
                                // site like a failed save, and a non-positive time is not stored.
                                try {
                                    JSONObject rejectReasonObject = new JSONObject(r.getRejectReason());
                                    String dateString = rejectReasonObject.getString("Task");
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    if (dateString != null) {
                                        Date date = simpleDateFormat.parse(dateString);
                                        long dateTime = date.getTime();
                                        if (dateTime > 0) {
                                            site.setExpireDate(dateTime);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.d("", e.getMessage());
                                    continue;
                                } catch (ParseException e) {
                                    Log.d("", e.getMessage());
                                    continue;
                                }
                            }
                            // Any local license and key for the project are then deleted, so
                            // checkSiteLicense finds no files for it.
                            File licenseFile = null, keyFile = null;
                            try {
                                licenseFile = CheckFileUtils
                                        .validateFile(GlobalConstant.sdtrpLicenseDir + File.separator
                                                + "LICENSE_" + site.getProjectId() + ".lic");
                                keyFile = CheckFileUtils.validateFile(GlobalConstant.sdtrpLicenseDir
                                        + File.separator + site.getProjectId() + ".key");
                            } catch (FileNotFoundException e) {
                                Log.d("", e.getMessage());
                                continue;
                            }
                            if (licenseFile != null && licenseFile.exists()) {
                                licenseFile.delete();
                            }
                            if (keyFile != null && keyFile.exists()) {
                                keyFile.delete();
                            }
                            /**
                             * 注册状态为无数据
                             */
                            site.setRegisterStatus("no_register_status");
                        } else {
                            // 注册状态为注册成功
                            site.setRegisterStatus("register_status_success");
                        }
                        // Every site that reaches this point is saved and kept, whatever status it
                        // was given.
                        siteDao.saveOrUpdate(site);
                        finalsites.add(site);
                    }
                    // The same list object is refilled: NONAUDIT sites come first, then the
                    // handled ones in download order.
                    serverSites.clear();
                    serverSites.addAll(donotNeedCheckSites);
                    serverSites.addAll(finalsites);
                }
            } while (false);
            // Runs once after the loop, including when serverSites was null or empty.
            RsaHelper.setPrivateKey(null);
            RsaHelper.setPublicKey(null);
            return r;
        }

        /**
         * Encrypts the UTF-8 key with RootCryptUtils.getCryptKeyOne() and a fresh salt from
         * CryptUtils.generateRandomDigits. It returns the Base64 ciphertext and the salt joined by
         * a comma, and Base64.DEFAULT may insert line breaks in the encoded part. Any of the
         * listed exceptions is only logged and yields an empty string.
         */
        private String encryptKey(String priKey) {
            String result = "";
            String salt = CryptUtils.generateRandomDigits();
            try {
                byte[] encryptKey = CryptUtils.encrypt(priKey.getBytes("utf-8"),
                        RootCryptUtils.getCryptKeyOne(), salt);
                result = new String(Base64.encode(encryptKey, Base64.DEFAULT), "UTF-8") + ","
                        + salt;
            } catch (InvalidKeyException e) {
                Log.d("", e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Log.d("", e.getMessage());
            } catch (NoSuchPaddingException e) {
                Log.d("", e.getMessage());
            } catch (IllegalBlockSizeException e) {
                Log.d("", e.getMessage());
            } catch (BadPaddingException e) {
                Log.d("", e.getMessage());
            } catch (InvalidAlgorithmParameterException e) {
                Log.d("", e.getMessage());
            } catch (UnsupportedEncodingException e) {
                Log.d("", e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            Log.d("", "GetLicenseFileTask Over");
            // Code 1111 is the only entry in the map built in initHandler.
            utilHandler.sendEmptyMessage(1111);
        }
    }

    /**
     * Copies one asset to <app files>/cer/<subDirName>/<localFileName>, creating the directory as
     * needed. Nothing is written if CheckFileUtils.isSafePath rejects the directory or mkdirs
     * fails. Any IOException, including a missing asset, is dropped without a log, so callers
     * cannot tell whether the copy happened.
     */
    void copyAssetFile(String assetFileName, String localFileName, String subDirName) {
        InputStream in = null;
        BufferedOutputStream br = null;
        FileOutputStream fo = null;
        try {
            in = getResources().getAssets().open(assetFileName);
            String realEquipDir = new StringBuilder("/data/data/com.huawei.idcservice/files").append(File.separator)
                    .append("cer").append(File.separator).append(subDirName).toString();
            if (CheckFileUtils.isSafePath(realEquipDir)) {
                File equipDir = CheckFileUtils.validateFile(realEquipDir);
                if (!equipDir.exists()) {
                    if (!equipDir.mkdirs()) {
                        // Returning here still runs the finally block, so the asset stream is
                        // closed.
                        return;
                    }
                }
                // The target path goes through getCanonicalPath and normalizePath before
                // commons-io opens it. openOutputStream creates missing parent directories and
                // truncates an existing file, so repeated copies overwrite.
                File serverCertFile = org.apache.commons.io.FileUtils.getFile(
                        CheckFileUtils.normalizePath(equipDir.getCanonicalPath() + File.separator + localFileName));
                fo = org.apache.commons.io.FileUtils.openOutputStream(serverCertFile);
                br = new BufferedOutputStream(fo);
                // Copies in 1024-byte chunks until read returns -1. flush then pushes the buffered
                // tail down to fo before the streams are closed.
                byte[] b = new byte[1024];
                int r_b = 0;
                while ((r_b = in.read(b)) != -1) {
                    br.write(b, 0, r_b);
                }
                br.flush();
                Log.i("", subDirName + ":ok");
            }
        } catch (IOException e) {
            // 拷贝失败时忽略
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
            // fo is closed before br. On a successful copy br was already flushed, so its buffer
            // is empty by then.
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
    }
}
