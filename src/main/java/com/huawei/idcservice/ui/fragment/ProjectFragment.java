/*
 * Shows the list of project sites, keeps it in step with the server and the local SiteDao table,
 * and records each site's license and registration state. Background work runs in AsyncTasks or
 * single-thread executors and returns through a Handler whose message codes initHandler maps to
 * this fragment's handler methods. A refresh runs as a chain: GetSiteAsyncTask fetches and stores
 * the project list, GetSiteRegisterDataAsyncTask checks registration, updateProject merges that
 * result with stored rows, GetLicenseFileTask downloads licenses and sets statuses, and
 * dialogDismiss writes the merged sites back before refreshViewData redraws. The fields siteList,
 * displaySiteList and resultCode are shared between these background steps and the UI-thread
 * handlers.
 */
package com.huawei.idcservice.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.ui.activity.ProjectInfoActivity;
import com.huawei.idcservice.ui.activity.SplashActivity;
import com.huawei.idcservice.ui.adapter.SiteAdapter;
import com.huawei.idcservice.ui.base.BaseFragment;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.ProjectUtil;
import com.huawei.idcservice.util.RootCryptUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.SiteUtil;
import com.huawei.idcservice.util.ToastUtil;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目界面
 */
public class ProjectFragment extends BaseFragment
        implements View.OnClickListener, SiteAdapter.MyBtnClickInterFace {
    
    /**
     * 获取项目列表
     */
    public class GetSiteAsyncTask extends AsyncTask<String, Integer, Result> {
        
        /**
         * Runs off the UI thread. It creates the shared server lazily, so whichever task runs
         * first builds it and later tasks reuse it.
         */
        @Override
        protected Result doInBackground(String... params) {
            SystemInfoService.init(getActivity().getApplicationContext());
            if (null == server)
            {
                server = Server.getInstance(getActivity().getApplicationContext());
            }
            return server.getProjectList();
        }
        
        @Override
        protected void onPostExecute(Result result) {
            // A null or empty list ends the refresh chain here with a toast, and the stored sites
            // and the view stay as they were.
            List<Site> siteList = result.getSiteList();
            if (siteList == null || siteList.isEmpty()) {
                ToastUtil.show(getResources().getString(R.string.no_data_request));
                ProgressUtil.dismiss();
            } else {
                // Carries the stored register status and terminal name over to the fresh server
                // entries by matching projectId, so those values survive the table rewrite below.
                List<Site> dbSites = siteDao.listAll();
                if (dbSites != null && !dbSites.isEmpty()) {
                    for (Site dbsite : dbSites) {
                        for (Site site : siteList) {
                            if (site.getProjectId().equals(dbsite.getProjectId())) {
                                site.setRegisterStatus(dbsite.getRegisterStatus());
                                site.setTerminalName(dbsite.getTerminalName());
                            }
                        }
                    }
                    // This runs only when the table had rows. Any site still without a status,
                    // whether new or stored blank, becomes no_register_status. With an empty table
                    // the statuses stay as the server sent them.
                    for (Site site : siteList)
                    {
                        if (site.getRegisterStatus() != null && !"".equals(site.getRegisterStatus())) {
                            continue;
                        }
                        site.setRegisterStatus("no_register_status");
                    }
                }
                // Replaces the whole table with the server list, so projects no longer returned
                // are dropped. It then continues the chain with PROJECT_REGISTER, which runs
                // registerProjectData.
                siteDao.deleteAll();
                siteDao.addAll(siteList);
                handler.sendEmptyMessage(PROJECT_REGISTER);
            }
        }
    }

    /**
     * Derives a register status for newSite from the license and key files saved for tempSite's
     * project. Both files must exist and the license must yield an expiry date; otherwise the
     * status is register_status_success. A readable expiry is also stored in GlobalStore as
     * yyyy-MM-dd under the project id.
     */
    private void checkLicense(Site newSite, Site tempSite) {
        File licenseFile = null;
        File keyFile = null;
        try {
            String licensePath = GlobalConstant.LICENSE_PATH + File.separator
                    + "LICENSE_" + tempSite.getProjectId() + ".lic";
            licenseFile = CheckFileUtils.validateFile(licensePath);
            String keyPath = GlobalConstant.LICENSE_PATH + File.separator + tempSite.getProjectId() + ".key";
            keyFile = CheckFileUtils.validateFile(keyPath);
        } catch (FileNotFoundException e) {}
        if (null != licenseFile && licenseFile.exists()
                && null != keyFile && keyFile.exists()) {
            LicenseService service = new LicenseService(getActivity(), licenseFile);
            // The key file text written by GetLicenseFileTask goes through FileUtils.decryptText,
            // and the result is the key used to read the expiry.
            String cryptedPublicKey = FileUtils.decryptText(FileUtils.readTextFromFile(keyFile));
            Date date = service.getExpiryDate(cryptedPublicKey);
            if (null != date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String format = sdf.format(date);
                GlobalStore.putSetting(tempSite.getProjectId(), format);
                Date currentDate = new Date();
                // 86400000 ms is one day, so the license stays active until a full day after its
                // expiry time. With expiry at time T, a check at T plus 23 hours gives activate;
                // at T plus 25 hours the files are deleted.
                if (date.getTime() + 86400000L >
                        currentDate.getTime()) {
                    newSite.setRegisterStatus("register_status_activate");
                } else {
                    // An expired license has both files removed. A failed delete only shows a
                    // warning, and the status still becomes register_status_success.
                    boolean licenseFileForDelete = licenseFile.delete();
                    if (!licenseFileForDelete) {
                        ToastUtil.showWarning(licenseFile.getName()
                                + getString(R.string.expired_file_delete_failed)
                        );
                    }
                    boolean keyFileForDelete = keyFile.delete();
                    if (!keyFileForDelete) {
                        ToastUtil.showWarning(keyFile.getName()
                                + getString(R.string.expired_file_delete_failed)
                        );
                    }
                    newSite.setRegisterStatus("register_status_success");
                }
            } else {
                newSite.setRegisterStatus("register_status_success");
            }
        } else {
            newSite.setRegisterStatus("register_status_success");
        }
    }

    /**
     * 获取项目注册信息
     */
    public class GetSiteRegisterDataAsyncTask extends AsyncTask<String, Integer, Result> {
        
        /**
         * Asks the server for registration data. The Result reaches updateProject through an
         * UPDATE_PROJECT message.
         */
        @Override
        protected Result doInBackground(String... params) {
            SystemInfoService.init(getActivity().getApplicationContext());
            if (null == server) {
                server = Server.getInstance(getActivity().getApplicationContext());
            }
            return server.projectCheck();
        }
        
        @Override
        protected void onPostExecute(Result result) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            // The key result is the one updateProject reads back from the bundle.
            bundle.putSerializable("result", result);
            message.setData(bundle);
            message.what = UPDATE_PROJECT;
            handler.sendMessage(message);
        }
    }
    
    /**
     * Message codes for the Handler built in initHandler. Each is a map key there, so two equal
     * values would leave one handler unreachable.
     */
    private static final int UPDATE_PROJECT = 1112;
    
    private static final int REFRESH_DATA = 44444;
    
    private static final int REFRESH_VIEW = 1111;
    
    private static final int PROJECT_REGISTER = 2222;
    
    private static final int DIALOG_DISMISS = 33333;
    
    private static final int PROJECT_REGISTER_STATUS = 5555;
    
    private static final int PROJECT_DETAIL_REGISTER_STATUS = 6666;
    
    /**
     * Result codes from FileUtils.postSite, kept as strings because fetchRegisterStatus stores the
     * code in resultCode with String.valueOf before registerdelay compares them.
     */
    private static final String SITE_ERRORCODE_FAIL = "1";
    
    private static final String SITE_ERRORCODE_DELAY = "2";
    
    private static final String SITE_ERRORCODE_LACK_DATA = "8";
    
    private static final String SITE_ERRORCODE_DATA = "20";
    
    private MultiScreenTool multiScreenTool = MultiScreenTool.getLandscapeTool();
    
    /**
     * Created lazily by whichever background task first needs it, then shared by all of them.
     */
    private Server server = null;
    
    /**
     * Supplies the Handler and the cancel listener used by each progress dialog. It is set in
     * initHandler, which onCreateView calls before anything uses it.
     */
    private HandlerUtil handlerUtil;
    
    private Handler handler;
    
    private ListView listView;
    
    private SiteAdapter siteAdapter;
    
    private EditText searchEditText;
    
    private SiteDao siteDao;
    
    /**
     * Sites shown in the list, with the current site first. The search box filters this list, and
     * onActivityResult updates its entries in place.
     */
    private List<Site> displaySiteList = null;
    
    private List<Site> dbSiteList = null;
    
    private TextView rightTextView;
    
    private TextView titleView;
    
    private String projectId;
    
    private String projectName;
    
    private Site selectedSite;
    
    /**
     * Code of the last postSite call. It is written on an executor thread, read by registerdelay
     * on the UI thread, and reset to empty before each call.
     */
    private String resultCode;
    
    /**
     * Server list from the registration check. updateProject sets it, GetLicenseFileTask rewrites
     * it on its background thread, and dialogDismiss trims it.
     */
    private List<Site> siteList;
    
    /**
     * Backs the current_site_info preferences, which hold the name and id of the last opened
     * project.
     */
    private SharedPreferences sharedPreferences = null;

    /**
     * Names of projects whose license ends within seven days. GetLicenseFileTask fills it and
     * refreshViewData shows it; each manual refresh clears it first.
     */
    private ArrayList<String> expiringProjectNames = new ArrayList<>();
    
    @Override
    public void refreshDataAndView() {
        
    }

    /**
     * Needs listView and handlerUtil to exist, so it runs after initHandler and initSearchAndList.
     * It starts loading the stored sites and wires row taps.
     */
    private void initData() {
        AppContext.setContext(getActivity());

        SystemInfoService.init(getActivity());

        sharedPreferences = getActivity().getSharedPreferences("current_site_info",
                Context.MODE_PRIVATE);
        siteDao = new SiteDao(getActivity());
        loadSitesInBackground();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedSite = (Site) parent.getItemAtPosition(position);
            // Only rows whose status is register_status_activate open the project; a tap on any
            // other row does nothing.
            if (selectedSite.getRegisterStatus().equals("register_status_activate")) {
                projectId = selectedSite.getProjectId();
                projectName = selectedSite.getProjectName();
                // commit writes the preferences synchronously, before the next screen opens.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("projectName", selectedSite.getProjectName());
                editor.putString("projectId", selectedSite.getProjectId());
                editor.commit();
                Intent intent = new Intent(getActivity(), ProjectInfoActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("projectName", projectName);
                intent.putExtra("site", selectedSite);
                // Request code 0 is the value onActivityResult checks before it handles the
                // returned code and site.
                startActivityForResult(intent, 0);
                OperationFragment.titleChange(selectedSite.getProjectName());
                GlobalStore.setCurrentSite(selectedSite);
                siteAdapter.setCurrentPosition(position);
                siteAdapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Final merge step after GetLicenseFileTask: it merges the server sites in siteList into the
     * stored rows, writes them back and triggers REFRESH_DATA. Stored rows with no matching server
     * site end as no_register_status, or keep register_status_expired.
     */
    public void dialogDismiss(Message msg) {
        List<Site> dbSites = siteDao.listAll();
        List<Site> noRegisterSite = new ArrayList<>();
        // Server entries still marked no_register_status are dropped first, so their stored rows
        // are not matched below.
        if(null != siteList) {
            for(int i = 0; i < siteList.size(); i++) {
                if(!TextUtils.isEmpty(siteList.get(i).getRegisterStatus()) &&
                        siteList.get(i).getRegisterStatus().equals("no_register_status")) {
                    noRegisterSite.add(siteList.get(i));
                }
            }
            siteList.removeAll(noRegisterSite);
            if (null != dbSites && !dbSites.isEmpty() && !siteList.isEmpty())
            {
                // Each stored status is reset before matching, so only the branches below can
                // raise it again.
                for (Site site : dbSites) {
                    if(site.getRegisterStatus().equals("register_status_expired")) {
                        site.setRegisterStatus("register_status_expired");
                    } else {
                        site.setRegisterStatus("no_register_status");
                    }

                    for (Site webSite : siteList) {
                        if (webSite.getProjectId().equals(site.getProjectId())) {
                            site.setPhoneno(webSite.getPhoneno());
                            site.setSubContractor(webSite.getSubContractor());
                            site.setSubContractorCompany(webSite.getSubContractorCompany());
                            site.setUserName(webSite.getUserName());
                            site.setUserAccount(webSite.getUserAccount());
                            site.setExpireDate(webSite.getExpireDate());
                            site.setDelay(false);
                            // The bG value chooses the status. COMPLETE re-reads the local license
                            // files. NONAUDIT counts as registered and sets the isRegister
                            // preference. DEFERING marks the site delayed and checks the license
                            // only if the server entry is registered. Any other value leaves the
                            // reset status.
                            if(webSite.getbG().equals("COMPLETE")) {
                                checkLicense(site, webSite);
                            } else if(webSite.getbG().equals("NONAUDIT")) {
                                site.setRegisterStatus("register_status_success");
                                SharedPreferencesUtil.getInstance().putBoolean(
                                        "isRegister", true
                                );
                            } else if(webSite.getbG().equals("DEFERING")) {
                                site.setDelay(true);
                                if(webSite.getRegisterStatus().equals("no_register_status")) {
                                    site.setRegisterStatus("no_register_status");
                                } else {
                                    checkLicense(site, webSite);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The merged stored rows, not siteList, become the table contents and the displayed list.
        siteDao.deleteAll();
        siteDao.addAll(dbSites);
        displaySiteList = moveCurrentSiteToFront(dbSites);
        handler.sendEmptyMessage(REFRESH_DATA);
    }
    
    /**
     * Handles the return from ProjectInfoActivity; a missing code extra reads as 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            int code = data.getIntExtra("code", 0);
            // Code 0 resets the selected project to no_register_status and sends REFRESH_VIEW with
            // isDelete set, which makes refreshView restart at SplashActivity.
            if (code == 0) {
                selectedSite.setRegisterStatus("no_register_status");
                for(int index = 0; index < displaySiteList.size(); index++) {
                    if (displaySiteList.get(index).getProjectId().equals(selectedSite.getProjectId()))
                    {
                        displaySiteList.get(index).setRegisterStatus(selectedSite.getRegisterStatus());
                    }
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                message.setData(bundle);
                message.what = REFRESH_VIEW;
                handler.sendMessage(message);
                
            } else if (code == 1) {
                // Code 1 copies status and delay from the returned site into the matching
                // displayed row. Only when that status is register_status_activate is the row
                // position put in the bundle, so refreshView selects it. Example: a returned site
                // matching row 2 gives index "2".
                Site site = (Site)data.getSerializableExtra("site");
                Message message = new Message();
                Bundle bundle = new Bundle();
                for(int index = 0; index < displaySiteList.size(); index++)
                {
                    if (displaySiteList.get(index).getProjectId().equals(site.getProjectId()))
                    {
                        displaySiteList.get(index).setRegisterStatus(site.getRegisterStatus());
                        displaySiteList.get(index).setDelay(site.isDelay());
                        if(site.getRegisterStatus().equals("register_status_activate")) {
                            bundle.putString("index", String.valueOf(index));
                            message.setData(bundle);
                        }
                    }
                }
                message.what = REFRESH_VIEW;
                handler.sendMessage(message);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // The refresh text and the refresh icon in the header both start a full refresh.
        if (R.id.right_image_view == v.getId() || R.id.right_tv == v.getId()) {
            if (!NetUtil.hasActiveNetwork(getActivity())) {
                ToastUtil.show(getResources().getString(R.string.no_netWork));
                return;
            }
            ProgressUtil.show(
                    getResources().getString(R.string.loading_msg),
                    true, handlerUtil.createCancelListener()
            );
            // Cleared so the expiry toast at the end of the chain lists only projects found in
            // this refresh.
            expiringProjectNames.clear();
            new GetSiteAsyncTask().execute("");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_fragment_layout, container, false);
        multiScreenTool.scaleView(view.findViewById(R.id.project_fragment_layout));
        // Order matters here. initHandler must set handlerUtil and handler before
        // loadSitesInBackground uses them, and initSearchAndList must find listView before
        // initData sets its click listener.
        initHandler();
        initSearchAndList(view);
        initData();
        return view;
    }

    /**
     * Downloads a license for every site in siteList, sets each site's register status from the
     * server code and saves the site. It ends with DIALOG_DISMISS so dialogDismiss can merge the
     * results.
     */
    class GetLicenseFileTask extends AsyncTask<String, Integer, Result> {

        @Override
        protected Result doInBackground(String... params) {
            SystemInfoService.init(getActivity());
            if(null == server)
            {
                server = Server.getInstance(getActivity());
            }
            // A separate SiteDao instance for this background thread.
            SiteDao siteDao = new SiteDao(getActivity());
            Result res = null;
            if(null != siteList && !siteList.isEmpty()) {
                List<Site> nonAuditList = new ArrayList<>();
                List<Site> allList = new ArrayList<>();
                for(int index = 0; index < siteList.size(); index++) {
                    // NONAUDIT sites are marked registered up front. They still go through the
                    // download loop below, and its code may overwrite that status.
                    if (siteList.get(index).getbG().equals("NONAUDIT")) {
                        siteList.get(index).setRegisterStatus("register_status_success");
                        nonAuditList.add(siteList.get(index));
                    }
                }
                List<Site> noAuditList = new ArrayList<>();
                noAuditList.addAll(siteList);
                noAuditList.removeAll(nonAuditList);
                for(Site item : siteList) {
                    res = server.downloadTerminalLicense(item.getProjectId());
                    // A missing Result becomes -1 and falls into the final branch, giving
                    // register_status_success.
                    int code = res != null ? res.getCode() : -1;

                    // For code 0 the license is saved as LICENSE_<projectId>.lic. A failed save or
                    // an invalid path skips the rest of the item with continue, so that site is
                    // neither written to the DAO nor added to allList.
                    if(0 == code) {
                        item.setRegisterStatus("register_status_activate");

                        String licensePath =  "LICENSE_" + item.getProjectId() + ".lic";
                        boolean isSuc;
                        isSuc = FileUtils.saveLicenseFile(licensePath, res, GlobalConstant.LICENSE_PATH) != null;
                        if(isSuc) {
                            try {
                                LicenseService licenseService = new LicenseService(getActivity(),
                                        CheckFileUtils.
                                                validateFile(GlobalConstant.LICENSE_PATH
                                                        + File.separator + licensePath));
                                // The public key held by RsaHelper, Base64-encoded, reads the
                                // expiry. It is then stored encrypted in <projectId>.key for
                                // checkLicense to use later.
                                String pubK = Base64Helper.encode(RsaHelper.getPublicKey().getEncoded());
                                Date expDate = licenseService.getExpiryDate(pubK);
                                if (null != expDate) {
                                    item.setExpireDate(expDate.getTime());
                                    // 604800000 ms is seven days. A site that is not delayed and
                                    // whose license ends within seven days, or has already ended,
                                    // is listed. Example: with expiry three days ahead, expiry
                                    // minus seven days is four days ago, which is before now, so
                                    // the name is added.
                                    if (expDate.getTime() - 604800000 < new Date().getTime() && !item.isDelay()) {
                                        expiringProjectNames.add(item.getProjectName());
                                    }

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    String format = sdf.format(expDate);
                                    GlobalStore.putSetting(item.getProjectId(), format);
                                    String encryptedPublicKey = encryptWithRandomKey(pubK);
                                    String keyPath = GlobalConstant.LICENSE_PATH +
                                            File.separator + item.getProjectId() + ".key";
                                    FileUtils.writeFile(encryptedPublicKey,
                                            CheckFileUtils.validateFile(keyPath));
                                }
                            } catch (FileNotFoundException e) {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else if(30 == code) {
                        item.setRegisterStatus("register_status_reject");
                    } else if(8 == code) {
                        item.setRegisterStatus("no_register_status");
                    } else if(1003 == code) {
                        // For code 1003 the reject reason is JSON whose Task field, read as
                        // yyyy-MM-dd, sets the expiry date; JSON or date errors are only logged.
                        // The local license and key files are then removed and the site is
                        // unregistered.
                        if(res.getRejectReason() != null) {
                            try {
                                JSONObject json = new JSONObject(
                                        res.getRejectReason());
                                String task = json.getString("Task");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                if(task != null) {
                                    try {
                                        Date time = sdf.parse(task);
                                        long timeLong = time.getTime();
                                        if(timeLong > 0) {
                                            item.setExpireDate(timeLong);
                                        }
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
                        // If either path fails validation, licenseFile ends null and keyFile is
                        // never set or stays null, so neither file is deleted.
                        try {
                            String licensePath = GlobalConstant.LICENSE_PATH
                                    + File.separator
                                    + "LICENSE_" + item.getProjectId() + ".lic";
                            licenseFile = CheckFileUtils.validateFile(licensePath);
                            String keyPath = GlobalConstant.LICENSE_PATH
                                    + File.separator + item.getProjectId() + ".key";
                            keyFile = CheckFileUtils.validateFile(keyPath);
                        } catch (FileNotFoundException e) {
                            licenseFile = null;
                        }
                        if(null != licenseFile && licenseFile.exists()) {
                            licenseFile.delete();
                        }
                        if(null != keyFile && keyFile.exists()) {
                            keyFile.delete();
                        }
                        item.setRegisterStatus("no_register_status");
                    } else if (44 == code){
                        item.setRegisterStatus("register_status_success");
                    } else {
                        item.setRegisterStatus("register_status_success");
                    }
                    // Saved after every branch except the continue paths of code 0.
                    siteDao.saveOrUpdate(item);
                    allList.add(item);
                }
                // siteList is rebuilt with the NONAUDIT entries ahead of the processed entries in
                // allList; dialogDismiss reads it next.
                siteList.clear();
                siteList.addAll(nonAuditList);
                siteList.addAll(allList);
            }
            // Clears the keys held by RsaHelper once the loop is done, whether or not any site was
            // processed.
            RsaHelper.setPrivateKey((RSAPrivateKey)null);
            RsaHelper.setPublicKey((RSAPublicKey)null);
            // The Result of the last download, or null when siteList was empty; onPostExecute
            // ignores it.
            return res;
        }

        @Override
        protected void onPostExecute(Result result) {
            handler.sendEmptyMessage(DIALOG_DISMISS);
        }
    }

    /**
     * Handles REFRESH_VIEW from loadSitesInBackground and onActivityResult. Nothing happens when
     * displaySiteList is null or empty. Messages sent empty carry no index and isDelete false, so
     * they only show or replace the list.
     */
    public void refreshView(Message msg) {
        if (null != displaySiteList && !displaySiteList.isEmpty()) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String index = bundle.getString("index");
                boolean isDelete = bundle.getBoolean("isDelete", false);
                if (!isDelete)
                {
                    // The first call builds the adapter. An index from onActivityResult selects
                    // that row; without an index the list is simply replaced.
                    if (siteAdapter == null) {
                        siteAdapter = new SiteAdapter(getActivity(), displaySiteList);
                        if(!TextUtils.isEmpty(index)) {
                            int currentIndex = Integer.parseInt(index);
                            siteAdapter.setCurrentPosition(currentIndex);
                        }
                        siteAdapter.setClickListener(this);
                        listView.setAdapter(siteAdapter);
                    } else {
                        if (!TextUtils.isEmpty(index)) {
                            int currentIndex = Integer.parseInt(index);
                            siteAdapter.updateSites(displaySiteList, currentIndex);
                        } else {
                            siteAdapter.setSites(displaySiteList);
                            siteAdapter.notifyDataSetChanged();
                        }
                    }
                    ProgressUtil.dismiss();
                } else {
                    // isDelete relaunches SplashActivity and finishes the hosting activity.
                    ProgressUtil.dismiss();
                    Intent intent = new Intent(getActivity(), SplashActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Ends the refresh chain on REFRESH_DATA. It shows displaySiteList with row 0 selected, which
     * moveCurrentSiteToFront makes the current site, dismisses the progress dialog and toasts the
     * expiring projects.
     */
    public void refreshViewData(Message msg) {
        ProgressUtil.setCancelable(true);
        if (siteAdapter == null) {
            siteAdapter = new SiteAdapter(getActivity(), displaySiteList);
            siteAdapter.setClickListener(this);
            listView.setAdapter(siteAdapter);
        }
        siteAdapter.updateSites(displaySiteList, 0);
        ProgressUtil.dismiss();

        // Joins the names with 、 between them and none after the last, so A, B, C become A、B、C. An
        // empty list gives no toast.
        int j = 0;
        StringBuilder temp = new StringBuilder();
        while(j < expiringProjectNames.size()) {
            temp.append(expiringProjectNames.get(j));
            if(++j != expiringProjectNames.size()) {
                temp.append("、");
            }
        }
        if(!TextUtils.isEmpty(temp.toString())) {
            ToastUtil.show(temp.toString() + getString(R.string.project_is_about_to_expire));
        }
    }

    /**
     * Reached when postSite returns code 17; it reruns the whole refresh chain from
     * GetSiteAsyncTask.
     */
    public void refreshstatus(Message msg) {
        new GetSiteAsyncTask().execute("");
    }

    public void registerProjectData(Message msg) {
        // The dialog cannot be cancelled while the registration check and the license downloads
        // run.
        ProgressUtil.setCancelable(false);
        new GetSiteRegisterDataAsyncTask().execute("");
    }

    /**
     * Maps resultCode to a toast: 1 is request failed, 2 is timed out, 20 is date mismatch and 8
     * is terminal missing. Any other code only dismisses the dialog.
     */
    public void registerdelay(Message msg) {
        ProgressUtil.dismiss();
        if(resultCode.equals(SITE_ERRORCODE_FAIL)) {
            ToastUtil.show(getResourceString(R.string.request_fail));
        } else if(resultCode.equals(SITE_ERRORCODE_DELAY)) {
            ToastUtil.show(getResourceString(R.string.request_timed_out));
        } else if(resultCode.equals(SITE_ERRORCODE_DATA)) {
            ToastUtil.show(getResourceString(R.string.terminal_date_and_server_date_are_inconsistent));
        } else if(resultCode.equals(SITE_ERRORCODE_LACK_DATA)) {
            ToastUtil.show(getResourceString(R.string.Terminal_does_not_exist));
        }
    }
    
    @Override
    public void setClick(Site site) {
        fetchRegisterStatus(site);
    }

    /**
     * Shows the sites whose project name contains filterStr, a case-sensitive substring test, so
     * an empty filter shows every site. A null or empty source list leaves the view as it is.
     */
    public void setFilterText(ListView listView, SiteAdapter siteAdapter, String filterStr, List<Site> siteList) {
        if (null == siteList || siteList.isEmpty()) {
            return;
        }
        List<Site> filtersites = new ArrayList<Site>();
        for (int j = 0; j < siteList.size(); j++) {
            String name = siteList.get(j).getProjectName();
            if (name.contains(filterStr)) {
                filtersites.add(siteList.get(j));
            }
        }
        if (filtersites.size() < 0) {
            return;
        }
        if (siteAdapter == null) {
            siteAdapter = new SiteAdapter(getActivity(), filtersites);
            listView.setAdapter(siteAdapter);
            siteAdapter.setClickListener(this);
        } else {
            siteAdapter.setSites(filtersites);
            siteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles UPDATE_PROJECT with the Result from GetSiteRegisterDataAsyncTask.
     */
    public void updateProject(Message msg) {
        if (null == msg)
        {
            return;
        }
        Result projectResult = (Result)msg.getData().getSerializable("result");
        siteList = projectResult.getSiteList();
        // With no server sites the stored rows are shown as they are, and the license step is
        // skipped.
        if(null == siteList || siteList.isEmpty()) {
            List<Site> nositeList = siteDao.listAll();
            siteDao.deleteAll();
            siteDao.addAll(nositeList);
            displaySiteList = moveCurrentSiteToFront(nositeList);
            handler.sendEmptyMessage(REFRESH_DATA);
        } else {
            // delay is true only when bG is DEFERING and false otherwise.
            for(int index=0;index<siteList.size();index++)
            {
                siteList.get(index).setDelay(false);
                if(siteList.get(index).getbG().equals("DEFERING")){
                    siteList.get(index).setDelay(true);
                }
            }
            List<Site> sites = siteDao.listAll();
            if(null == sites || sites.size()<=0) {

            } else {
                // Copies the stored row id and regionCN onto server entries with the same
                // projectId before the license task saves them.
                for (int i = 0; i < siteList.size(); i++) {
                    for (int j = 0; j < sites.size(); j++) {
                        if(siteList.get(i).getProjectId().equals(sites.get(j).getProjectId())) {
                            siteList.get(i).setId(sites.get(j).getId());
                            siteList.get(i).setRegionCN(sites.get(j).getRegionCN());
                        }
                    }
                }
            }
            new GetLicenseFileTask().execute("");
        }
    }
    
    /**
     * Pairs each message code with the name of the fragment method that handles it. The strings
     * are the names of this fragment's handler methods, so renaming one means updating its entry
     * here.
     */
    private void initHandler() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(UPDATE_PROJECT, "updateProject");
        map.put(REFRESH_DATA, "refreshViewData");
        map.put(REFRESH_VIEW, "refreshView");
        map.put(PROJECT_REGISTER, "registerProjectData");
        map.put(DIALOG_DISMISS, "dialogDismiss");
        map.put(PROJECT_REGISTER_STATUS, "refreshstatus");
        map.put(PROJECT_DETAIL_REGISTER_STATUS, "registerdelay");
        handlerUtil = new HandlerUtil(this, map);
        handler = handlerUtil.getHandler();
    }

    /**
     * Posts the site's registration with the stored device id on a new single-thread executor and
     * reports back through the handler. Code 17 reruns the refresh and any other code goes to
     * registerdelay. A null Result sends no message.
     */
    private void fetchRegisterStatus(final Site site) {
        ProgressUtil.show(
                getResources().getString(R.string.loading_msg),
                true, handlerUtil.createCancelListener()
        );
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                resultCode = "";
                Result result = FileUtils.postSite(site, site.getProjectId(), getActivity(),
                        GlobalStore.getStoredDeviceId());
                if (result != null)
                {
                    resultCode = String.valueOf(result.getCode());
                    if (result.getCode() == 17)
                    {
                        handler.sendEmptyMessage(PROJECT_REGISTER_STATUS);
                    } else {
                        handler.sendEmptyMessage(PROJECT_DETAIL_REGISTER_STATUS);
                    }
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * Returns null instead of throwing when the id has no resource.
     */
    private String getResourceString(int id) {
        try {
            return getActivity().getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the site whose projectId matches the site stored in GlobalStore, or the first site
     * when none matches. A current site must already be stored, and sites must not be empty.
     */
    private Site findCurrentSite(List<Site> sites) {
        for (Site site : sites) {
            if (GlobalStore.getCurrentSite().getProjectId().equals(site.getProjectId())) {
                return site;
            }
        }
        return sites.get(0);
    }
    
    private void initSearchAndList(View view) {
        // SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initHeader(view);
        
        searchEditText = (EditText)view.findViewById(R.id.search_layout);
        GlobalStore.applyNoActionMenu(searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters displaySiteList, not the adapter's current rows, so
                // deleting characters widens the result again.
                if (searchEditText.getText().toString() != null)
                {
                    String keyword = searchEditText.getText().toString();
                    setFilterText(listView, siteAdapter, keyword, displaySiteList);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        listView = (ListView)view.findViewById(R.id.project_listview);

    }
    
    /**
     * Shows the progress dialog, then reads the stored sites on a new executor thread. refreshView
     * dismisses the dialog once the list is shown.
     */
    private void loadSitesInBackground() {
        ProgressUtil.show(
                getResources().getString(R.string.loading_msg),
                true, handlerUtil.createCancelListener()
        );
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                dbSiteList = siteDao.listAll();
                // The current site is moved to the front before ProjectUtil filters the list.
                displaySiteList = moveCurrentSiteToFront(dbSiteList);
                displaySiteList = new ProjectUtil().filterSites(displaySiteList);
                handler.sendEmptyMessage(REFRESH_VIEW);
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }
    
    /**
     * Returns null or empty input unchanged. Otherwise it stores the found site as current in
     * GlobalStore, sorts with SiteUtil.sortSites and moves that site to index 0. Example: sites
     * P1, P2, P3 with P2 current come back as P2 first, then the others in sorted order.
     */
    private List<Site> moveCurrentSiteToFront(List<Site> sites) {
        if (sites == null || sites.size() == 0) {
            return sites;
        }
        Site currentSite = findCurrentSite(sites);
        GlobalStore.setCurrentSite(currentSite);
        sites = SiteUtil.sortSites(sites, 48);
        sites.remove(currentSite);
        sites.add(0, currentSite);
        return sites;
    }
    
    /**
     * Sets the header title and makes the two refresh controls visible, with this fragment as
     * their click listener.
     */
    private void initHeader(View view) {
        LinearLayout headLayout = (LinearLayout)view.findViewById(R.id.head_layout);
        titleView = (TextView)headLayout.findViewById(R.id.title_view);
        titleView.setText(getResources().getString(R.string.project));

        rightTextView = (TextView)headLayout.findViewById(R.id.right_tv);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.update);
        rightTextView.setOnClickListener(this);
        
        ImageView updateImageView = (ImageView)headLayout.findViewById(R.id.right_image_view);
        updateImageView.setVisibility(View.VISIBLE);
        updateImageView.setImageResource(R.drawable.update_project);
        updateImageView.setOnClickListener(this);
    }

    /**
     * Encrypts s with a fresh random digit string and RootCryptUtils key one. It returns the
     * Base64 ciphertext and that digit string joined by a comma, so the random part is stored with
     * the data. Any crypto or encoding failure returns an empty string, which is then written as
     * the key file.
     */
    private String encryptWithRandomKey(String s) {

        String key = CryptUtils.generateRandomDigits();
        try {
            byte[] encrypted = CryptUtils.encrypt(s.getBytes("utf-8"), RootCryptUtils.getCryptKeyOne(), key);
            String cryptedContext = new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
            return cryptedContext + "," + key;
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
                | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException
                | UnsupportedEncodingException e) {
            return "";
        }
    }

}
