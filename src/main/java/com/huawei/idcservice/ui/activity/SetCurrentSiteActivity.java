/*
 * Lists the locally stored sites whose register status is activated, lets the user pick one as the
 * current site, and then finishes first-run setup. On OK, the tapped site, or the first listed
 * site if none was tapped, is saved to the "current_site_info" preferences and to GlobalStore. A
 * background task then uploads the commitment if a stored flag asks for it and submits one
 * privacy-consent record. The outcome is posted as message 16 or 17 to a main-looper handler,
 * which marks setup done in "loginStatus", finishes the pooled activities and opens the main
 * screen.
 */
package com.huawei.idcservice.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.entity.AddPrivacyAndSecurity;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.adapter.SetCurrentAdapter;
import com.huawei.idcservice.ui.base.SetCurrentSiteBaseActivity;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.CommitmentUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SetCurrentSiteActivity extends SetCurrentSiteBaseActivity {
    private LinearLayout headLayout;

    private TextView titleView;

    private ImageView backButton;

    private Button okButton;

    private ListView siteListView;

    private SetCurrentAdapter siteAdapter;

    private SharedPreferences sharedPreferences;

    private List<Site> siteList;

    private List<Site> selectedSites;

    @SuppressLint("MissingPermission")
    private void runSetupTask() {
        Runnable task = () -> {
            ProgressUtil.showProgress(getString(R.string.loading_msg), false, null);
            submitCommitmentIfNeeded();
            submitPrivacyAgreement();
            ProgressUtil.dismissProgress();
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(task);
    }

    private void submitCommitmentIfNeeded() {
        SharedPreferencesUtil sharePreferencesUtil = SharedPreferencesUtil.getInstance();
        // A missing key reads as false, so the commitment is uploaded only when the flag was
        // explicitly stored as true.
        boolean isUploadCommitment = sharePreferencesUtil.getBoolean("com.huawei.idcservice.global.GlobalConstant.COMMITMENT_FLAG_KEY_SUBMIT", false);
        if (isUploadCommitment) {
            CommitmentUtil.uploadCommitment();
        }
    }

    private void submitPrivacyAgreement() {
        // Builds a request whose method is "addPrivacyAndSecurity" and which carries the device
        // id. It reads the project id from GlobalStore.getCurrentSite(), which onClick sets before
        // the task starts.
        AddPrivacyAndSecurity addPrivacyAndSecurity = new AddPrivacyAndSecurity();
        addPrivacyAndSecurity.setMethod("addPrivacyAndSecurity");
        addPrivacyAndSecurity.setDeviceId(GlobalStore.getDeviceId());

        ArrayList<AddPrivacyAndSecurity.AddPrivacyAndSecurityBean> addPrivacyAndSecurityDatas = new ArrayList<>();
        // The loop runs once, for i = 0, so the request always holds exactly one record.
        for (int i = 0; i < 1; i++) {
            AddPrivacyAndSecurity.AddPrivacyAndSecurityBean addPrivacyAndSecurityBean = new AddPrivacyAndSecurity.AddPrivacyAndSecurityBean();
            addPrivacyAndSecurityBean.setAppVersion("Contoso SiteApp 1.1.00.118 B005,Build Time:2020-04-14 15:17:49,VersionCode:118");
            addPrivacyAndSecurityBean.setBusinessType("Agree privacy");
            addPrivacyAndSecurityBean.setDeviceId(GlobalStore.getDeviceId());
            addPrivacyAndSecurityBean.setGrantResults("Agree to privacy");
            addPrivacyAndSecurityBean.setOther("");
            // The permission text is the agree prefix followed by the statement text, both taken
            // from string resources.
            addPrivacyAndSecurityBean.setPermission(getResourceString(R.string.user_privacy_statement_agree) +
                    getResourceString(R.string.user_privacy_statement));
            addPrivacyAndSecurityBean.setProductType("app");
            addPrivacyAndSecurityBean.setProjectId(GlobalStore.getCurrentSite().getProjectId());
            addPrivacyAndSecurityBean.setSiteId("contoso SiteApp 1.1.00");
            addPrivacyAndSecurityBean.setSiteName("contoso SiteApp 1.1.00");
            addPrivacyAndSecurityBean.setSiteMode("contoso SiteApp");
            addPrivacyAndSecurityBean.setSubcontractor("app");
            addPrivacyAndSecurityBean.setResultTime(getResourceString(R.string.privacy_time));
            addPrivacyAndSecurityDatas.add(addPrivacyAndSecurityBean);
        }
        addPrivacyAndSecurity.setRecords(addPrivacyAndSecurityDatas);

        Result result = FileUtils.submitPrivacyAndSecurity(addPrivacyAndSecurity, this);
        // A null result and a nonzero result code both count as failure. When the result is null,
        // the log shows code -1 and an empty description.
        if (result == null || result.getResultCode() != 0) {
            String description = "";
            int resultCode = -1;
            // The real code is copied only when a description is present, so a failed result with
            // an empty description is still logged as -1.
            if (result != null && !TextUtils.isEmpty(result.getResultDescription())) {
                description = result.getResultDescription();
                resultCode = result.getResultCode();

            }
            Log.i("", "Contoso SiteApp 1.1.00.118 B005,Build Time:2020-04-14 15:17:49,VersionCode:118\n"
                    + getResourceString(R.string.user_privacy_statement_agree) + getResourceString(R.string.user_privacy_statement) + "\n"
                    + getResourceString(R.string.user_privacy_statement_time) + getResourceString(R.string.privacy_time)
                    + "\nresult_code:" + resultCode
                    + "\nresultdesription:" + description);
            // This is called from the executor thread; the handler delivers message 17 on the main
            // thread, where it is handled exactly like success.
            handler.sendEmptyMessage(17);
        } else {
            String description = "";
            // A missing description is logged as an empty string rather than "null".
            if (!TextUtils.isEmpty(result.getResultDescription())) {
                description = result.getResultDescription();
            }
            Log.i("", "Contoso SiteApp 1.1.00.118 B005,Build Time:2020-04-14 15:17:49,VersionCode:118\n"
                    + getResourceString(R.string.user_privacy_statement_agree) + getResourceString(R.string.user_privacy_statement) + "\n"
                    + getResourceString(R.string.user_privacy_statement_time) + getResourceString(R.string.privacy_time)
                    + "\nresult_code:" + result.getResultCode()
                    + "\nresultdesription:" + description);
            handler.sendEmptyMessage(16);
        }

    }

    /**
     * Bound to the main looper so that preference writes and screen changes run on the UI thread,
     * even though the messages come from the background task.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 16: privacy upload succeeded, 17: failed; both continue to the main screen
            if (msg.what != 16 && msg.what != 17) {
                return;
            }

            // commit writes synchronously, so both flags are stored before the activities are
            // finished and the main screen starts.
            sharedPreferences = getSharedPreferences("loginStatus", MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirstStart", false);
            editor.putBoolean("isSetCurrentSite", true);
            editor.commit();
            // The pooled activities are finished first, and then the main screen is launched from
            // this activity's context.
            ActivitysPool.finishAllActivities();
            Intent intent = new Intent();
            intent.setClass(SetCurrentSiteActivity.this, MainFragmentActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected int layoutResId() {
        return R.layout.activity_set_current_site;
    }

    @Override
    protected void initViews() {
        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        backButton = (ImageView) headLayout.findViewById(R.id.back_bt);
        // The back button is hidden, so the user can leave this screen only through OK.
        backButton.setVisibility(View.GONE);
        titleView = (TextView) headLayout.findViewById(R.id.title_view);
        titleView.setText(getResources().getString(R.string.set_current_site));
        okButton = (Button) findViewById(R.id.current_site_ok_btn);
        okButton.setText(R.string.set_current_site);

        siteListView = (ListView) findViewById(R.id.set_current_site_listview);
    }

    @Override
    protected void initData() {
        okButton.setOnClickListener(this);

        // Each tap clears the list before adding, so selectedSites holds at most one site, and the
        // adapter highlights that position.
        siteListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedSites.clear();
                Site site = siteList.get(position);
                selectedSites.add(site);
                siteAdapter.setSelectedPosition(position);
            }
        });
    }

    @Override
    protected void initEvents() {
        selectedSites = new ArrayList<Site>();
        SiteDao siteDao = new SiteDao(this);
        // Only sites whose registerStatus field equals "register_status_activate" are listed.
        siteList = siteDao.queryByField("registerStatus", "register_status_activate");
        siteAdapter = new SetCurrentAdapter(this, siteList);
        siteListView.setAdapter(siteAdapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.current_site_ok_btn) {
            // The button is disabled before the setup task starts so that repeated taps cannot
            // start it again; nothing on this screen turns it back on.
            okButton.setClickable(false);
            sharedPreferences = getSharedPreferences("current_site_info", MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            // A tapped site wins. Otherwise the first listed site is used: with three sites and no
            // tap, siteList.get(0) is saved. With an empty list nothing is written, and the
            // current site keeps whatever value it had before.
            if (selectedSites.size() == 1) {
                editor.putString("projectName", selectedSites.get(0).getProjectName());
                editor.putString("projectId", selectedSites.get(0).getProjectId());
                GlobalStore.setCurrentSite(selectedSites.get(0));
            } else if (siteList.size() > 0) {
                editor.putString("projectName", siteList.get(0).getProjectName());
                editor.putString("projectId", siteList.get(0).getProjectId());
                GlobalStore.setCurrentSite(siteList.get(0));
            }
            // The project name and id are written synchronously, before the global project fields
            // are set and the task starts.
            editor.commit();
            // The chosen project names the task and report folders; its id is the reports' protectId.
            GlobalStore.setProjectName(GlobalStore.getCurrentSite().getProjectName());
            // These reads use the site that was just stored, so the reports' project id matches
            // the row saved to preferences.
            GlobalStore.setProjectId(GlobalStore.getCurrentSite().getProjectId());
            runSetupTask();
        }
    }
}
