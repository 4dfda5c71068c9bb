/*
 * Runs the power-on approval screen for one site. It reads the site record from the launching
 * intent and asks the server for its approval status on a background thread. The answer becomes a
 * numeric code posted to statusHandler, which sets the site's submit, pass and report flags, saves
 * them through CreateSiteDao and redraws the screen through updateStatusView. Each submit, refresh
 * and first query runs on a new single-thread executor. A successful submit queues a refresh, and
 * some answers to the first query queue a new submit. Once the site is approved, the user can log
 * in to the UPS or start an offline boot.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.entity.SubmitCheck;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.activity.OfflinePowerPasswordGenerateActivity;
import com.huawei.idcservice.ui.activity.StartupParamActivity;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.WarnDialog;
import com.huawei.idcservice.ui.view.UPSloginView;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 新建站点提交审核界面
 *
 */
public class CreateSiteThreeStepActivity extends BaseActivity {
    /**
     * 审核对象
     */
    private CreateSiteInfo siteInfo;

    /**
     * Copied from the site in initData. submitCheck replaces an empty value with the current
     * project's id, and later status queries then send that id.
     */
    private String projectId;

    /**
     * sncode, deviceId and standard are copied from the site once and sent unchanged on every
     * submit and status request.
     */
    private String sncode;

    private String deviceId;

    private String standard;

    /**
     * updateStatusView enables this only while the site's report flag is false; REJECTED and
     * APPROVAL_CANCELED disable it again afterwards.
     */
    private TextView submitButton;

    private LinearLayout refreshLayout;

    private TextView statusText;

    /**
     * Checking this asks the user to confirm the device Wi-Fi link. The UPS login view appears
     * only after that confirmation.
     */
    private ToggleButton linkToggle;

    private UPSloginView upsLoginView;

    /**
     * Built on the first DONE_APPROVED result and reused for later ones.
     */
    private WarnDialog warnDialog;

    /**
     * Built on the first showReportDialog call with that call's message, then reused.
     */
    private ConfirmCommDialog confirmDialog;

    private TextView siteNameText;

    private TextView summaryText;

    private TextView titleText;

    /**
     * Holds the task list from the latest status answer that had one. An empty or null list leaves
     * the earlier value in place, so before any answer this is the empty list.
     */
    private List<CommonTask> auditLogList = new ArrayList<>();

    /**
     * Created in initData; every handler branch saves the changed site through it.
     */
    private CreateSiteDao siteDao;

    /**
     * 刷新处理器
     */
    private Handler statusHandler = new Handler() {
        // Runs the status codes sent from the worker threads. Each case sets the site flags, saves
        // the site, then redraws. For example, APPROVAL_CANCELED clears submit, submit time,
        // report and pass, so updateStatusView first enables the submit button and then disables
        // it again for that code.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOT_SUBMITTED:
                    ToastUtil.showToast(getResourceString(R.string.submit_not_submitted));
                    siteInfo.setSubmit(false);
                    siteInfo.setSubmitTime(0L);
                    siteInfo.setCommitCheckReport(false);
                    siteInfo.setPass(false);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(NOT_SUBMITTED);
                    break;
                case REJECTED:
                    ToastUtil.showToast(getResourceString(R.string.submit_rejected));
                    siteInfo.setSubmit(false);
                    siteInfo.setSubmitTime(0L);
                    siteInfo.setCommitCheckReport(false);
                    siteInfo.setPass(false);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(REJECTED);
                    break;
                case APPROVAL_CANCELED:
                    ToastUtil.showToast(getResourceString(R.string.approval_canceled));
                    siteInfo.setSubmitTime(0L);
                    siteInfo.setSubmit(false);
                    siteInfo.setCommitCheckReport(false);
                    siteInfo.setPass(false);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(APPROVAL_CANCELED);
                    break;
                case DONE_APPROVED:
                    // The submit time is stamped only when the site first passes, so a repeated
                    // DONE_APPROVED from a later refresh keeps the first time.
                    if (!siteInfo.isPass()) {
                        siteInfo.setSubmitTime(System.currentTimeMillis());
                    }
                    siteInfo.setPass(true);
                    siteInfo.setSubmit(true);
                    siteInfo.setCommitCheckReport(true);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(DONE_APPROVED);
                    // The notice dialog is created once and shown again on each approval result,
                    // but not on a screen the user has left: it has no window to show it in.
                    if (isFinishing() || isDestroyed()) {
                        break;
                    }
                    if (warnDialog == null) {
                        warnDialog = new WarnDialog(CreateSiteThreeStepActivity.this,
                                getString(R.string.start_ups_tips), false) {
                            @Override
                            public void okClick() {
                                super.okClick();
                                dismiss();
                            }
                        };
                    }
                    warnDialog.setCanceledOnTouchOutside(false);
                    warnDialog.setCancelable(false);
                    warnDialog.show();
                    break;
                // The report flag is set and pass is cleared, so updateStatusView disables submit
                // and hides the power-on rows while the request waits.
                case BEING_APPROVED:
                    ToastUtil.showToast(getResourceString(R.string.being_approved));
                    siteInfo.setSubmitTime(0L);
                    siteInfo.setPass(false);
                    siteInfo.setCommitCheckReport(true);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(BEING_APPROVED);
                    break;
                case APPROVAL_SUBMITTED:
                    siteInfo.setCommitCheckReport(true);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(APPROVAL_SUBMITTED);
                    // A status refresh is queued right after a successful submit, so the screen
                    // then shows the server's own state for the new request.
                    Runnable runnable = CreateSiteThreeStepActivity.this::refreshStatus;
                    Executors.newSingleThreadExecutor().submit(runnable);
                    break;
                case REFRESH_STATUS_EMPTY:
                    siteInfo.setPass(false);
                    siteInfo.setCommitCheckReport(false);
                    siteDao.updateSite(siteInfo);
                    // The three REFRESH_STATUS codes reset both flags, show the not-submitted
                    // state and start a new submission.
                    updateStatusView(NOT_SUBMITTED);
                    submitCheckAsync();
                    break;
                case REFRESH_STATUS_AGREE:
                    siteInfo.setPass(false);
                    siteInfo.setCommitCheckReport(false);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(NOT_SUBMITTED);
                    submitCheckAsync();
                    break;
                case REFRESH_STATUS_REJECT:
                    siteInfo.setPass(false);
                    siteInfo.setCommitCheckReport(false);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(NOT_SUBMITTED);
                    submitCheckAsync();
                    break;
                // Both status queries send 291 when the request gives no result or a nonzero
                // result code. Only pass is cleared; the report flag stays, so the submit button
                // keeps whatever state that flag gives it.
                case 291:
                    ToastUtil.showToast(getResourceString(R.string.failed_to_refresh_the_status));
                    siteInfo.setPass(false);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(291);
                    break;
                // submitCheck sends 292 when the submit request fails. Clearing the report flag
                // lets updateStatusView enable the submit button for another try.
                case 292:
                    ToastUtil.showToast(getString(R.string.approval_submit_fail));
                    siteInfo.setCommitCheckReport(false);
                    siteDao.updateSite(siteInfo);
                    updateStatusView(292);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        siteInfo = (CreateSiteInfo) getIntent().getSerializableExtra("site");
        // Only the presence of this extra is checked. It reveals the link back to the summary
        // page.
        if (getIntent().getSerializableExtra("parallelTaskBean") != null) {
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(getResourceString(R.string.fm800_back_summary_page));
        }
        deviceId = siteInfo.getDeviceId();
        sncode = siteInfo.getSncode();
        standard = siteInfo.getStandard();
        projectId = siteInfo.getProjectId();
        siteNameText.setText(getResourceString(R.string.review_status));

        titleText.setText(getResources().getString(R.string.power_on_audit));

        siteDao = new CreateSiteDao(this);

        // A site already marked as passed skips the network query and is drawn with code 3, which
        // is DONE_APPROVED. Any other site is queried on a background thread, and the answer comes
        // back through statusHandler.
        if (siteInfo.isPass()) {
            updateStatusView(3);
        } else {
            Runnable runnable = this::getNowStatus;
            Executors.newSingleThreadExecutor().submit(runnable);
        }
    }

    @Override
    protected void initView() {
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        linkToggle = (ToggleButton) findViewById(R.id.link_toggle);
        upsLoginView = (UPSloginView) findViewById(R.id.upsloginview);
        siteNameText = (TextView) findViewById(R.id.tv_site_name);
        titleText = (TextView) findViewById(R.id.title_view);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        refreshLayout = (LinearLayout) findViewById(R.id.ll_refresh);
        statusText = (TextView) findViewById(R.id.tv_status);
        summaryText = (TextView) findViewById(R.id.tv_query);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_site_three_step;
    }

    @Override
    protected int getRootViewId() {
        return R.id.ll_create_site;
    }

    @Override
    protected void initListener() {
        // Opens the audit log with whatever list the latest status answer stored.
        findViewById(R.id.ll_status).setOnClickListener(v -> {
            Intent intent = new Intent(CreateSiteThreeStepActivity.this, AuditLogActivity.class);
            intent.putExtra("log", (Serializable) auditLogList);
            startActivity(intent);

        });

        findViewById(R.id.tv_query).setOnClickListener(v -> {
            // 返回概览页
            ActivitysPool.backToSummaryPage();
        });

        // After a UPS login, the site is saved with whether the connected UPS is new. The site and
        // login user name go to the startup-parameter screen, and this screen closes.
        upsLoginView.setUpsOnLoginSuccessListener(() -> {
            // 跳转UPS启动参数设置页
            Intent intent = new Intent(CreateSiteThreeStepActivity.this, StartupParamActivity.class);
            intent.putExtra("site", siteInfo);
            siteInfo.setNewUps(DeviceConnectStore.isNewUps());
            siteDao.updateSite(siteInfo);
            intent.putExtra("userName", upsLoginView.userName);
            startActivity(intent);
            // 进入启动参数页面前保存当前站点的 standard
            GlobalStore.setDeviceTypeName(siteInfo.getStandard());
            GlobalStore.setDeviceTypeName(siteInfo.getStandard());
            finish();
        });

        findViewById(R.id.back_layout).setOnClickListener(v -> finish());

        // The offline boot records the boot type and device type globally, then passes the type,
        // serial and site to the password screen.
        findViewById(R.id.rl_offline).setOnClickListener(v -> {
            // 发起离线开机, 设置到全局变量里
            BootInfo.getInstance().setBootType(getResourceString(R.string.offline_boot));
            GlobalStore.setDeviceTypeName(siteInfo.getStandard());
            Intent intent = new Intent(CreateSiteThreeStepActivity.this, OfflinePowerPasswordGenerateActivity.class);
            intent.putExtra("devType", siteInfo.getStandard());
            intent.putExtra("sn", siteInfo.getSncode());
            intent.putExtra("site", siteInfo);
            startActivity(intent);
        });

        // Refresh uses refreshStatus, which maps answers one to one and never starts a new submit.
        refreshLayout.setOnClickListener(v -> {

            Runnable runnable = this::refreshStatus;
            Executors.newSingleThreadExecutor().submit(runnable);
        });

        // When the confirm dialog's cancel unchecks the toggle, this listener runs again with
        // false and hides the login view.
        linkToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            linkToggle.setChecked(isChecked);
            if (isChecked) {
                showReportDialog(getResourceString(R.string.please_link_device_wifi));
            } else {
                upsLoginView.setVisibility(View.GONE);
            }
        });

        // The submit request runs off the main thread, and its outcome comes back as
        // APPROVAL_SUBMITTED or 292.
        submitButton.setOnClickListener(v -> {
            Runnable runnable = this::submitCheck;
            Executors.newSingleThreadExecutor().submit(runnable);
        });

    }

    /**
     * Codes 0 to 5 each have a screen state in updateStatusView. Failures use the literal codes
     * 291 and 292.
     */
    private static final int NOT_SUBMITTED = 0;

    private static final int REJECTED = 1;

    private static final int APPROVAL_CANCELED = 2;

    private static final int DONE_APPROVED = 3;

    private static final int BEING_APPROVED = 4;

    private static final int APPROVAL_SUBMITTED = 5;

    /**
     * Codes 6 to 8 come only from getNowStatus. The handler turns each into a redraw as
     * NOT_SUBMITTED plus a new submit.
     */
    private static final int REFRESH_STATUS_EMPTY = 6;

    private static final int REFRESH_STATUS_AGREE = 7;

    private static final int REFRESH_STATUS_REJECT = 8;

    /**
     * Works in two passes. The report and pass flags first set the submit button and the power-on
     * rows. The code then sets the status text and the audit-log row, and may disable the button
     * again. For example, BEING_APPROVED with report true and pass false disables submit, hides
     * the power-on rows, and shows the text and the log row.
     */
    private void updateStatusView(int signCheckStatus) {
        boolean isSubmit = siteInfo.isCommitCheckReport();

        // 是否审批通过
        if (isSubmit) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(this.getResources().getColor(R.color.custom_setting_view_item_subtitle_text));
            if (siteInfo.isPass()) {
                submitButton.setEnabled(false);
                submitButton.setBackground(this.getResources().getDrawable(R.color.custom_setting_view_item_subtitle_text));
                // 审核通过，显示启动上电按钮
                findViewById(R.id.divice_line).setVisibility(View.VISIBLE);
                findViewById(R.id.head_include_below_ll2).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_offline).setVisibility(View.VISIBLE);
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackground(this.getResources().getDrawable(R.color.custom_setting_view_item_subtitle_text));
                // 审核不通过
                findViewById(R.id.divice_line).setVisibility(View.GONE);
                findViewById(R.id.head_include_below_ll2).setVisibility(View.GONE);
                findViewById(R.id.rl_offline).setVisibility(View.GONE);
            }
        } else {
            // 未提交审批,设置提交审批按钮为可点击
            submitButton.setEnabled(true);
            submitButton.setBackground(this.getResources().getDrawable(R.drawable.btn_start_sel));
            findViewById(R.id.divice_line).setVisibility(View.GONE);
            findViewById(R.id.head_include_below_ll2).setVisibility(View.GONE);
            findViewById(R.id.rl_offline).setVisibility(View.GONE);
        }

        // 点击刷新按钮之后的审批状态
        switch (signCheckStatus) {
            case NOT_SUBMITTED:
                statusText.setText(getResourceString(R.string.submit_not_submitted));
                findViewById(R.id.ll_status).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
                break;
            case REJECTED:
                statusText.setText(getResourceString(R.string.submit_rejected));
                submitButton.setEnabled(false);
                submitButton.setBackground(this.getResources().getDrawable(R.color.custom_setting_view_item_subtitle_text));
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                break;
            case APPROVAL_CANCELED:
                statusText.setText(getResourceString(R.string.approval_canceled));
                submitButton.setEnabled(false);
                submitButton.setBackground(this.getResources().getDrawable(R.color.custom_setting_view_item_subtitle_text));
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                break;
            case DONE_APPROVED:
                statusText.setText(getResourceString(R.string.done_approved));
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                break;
            case BEING_APPROVED:
                statusText.setText(getResourceString(R.string.being_approved));
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                break;
            case APPROVAL_SUBMITTED:
                statusText.setText(getResourceString(R.string.approval_submitted));
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                break;
            case 291:
                statusText.setText(getResourceString(R.string.failed_to_refresh_the_status));
                findViewById(R.id.ll_status).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
                break;
            case 292:
                statusText.setText(getString(R.string.approval_submit_fail));
                findViewById(R.id.ll_status).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.v_line).setVisibility(View.GONE);
                findViewById(R.id.ll_status).setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 提交审核
     */
    private void submitCheck() {
        // Sends the site's details to the server on a worker thread. It posts APPROVAL_SUBMITTED
        // when the result code is 0; a null result or any other code posts 292.
        SubmitCheck data = new SubmitCheck();
        data.setOperation("commitSitePermitFile");
        data.setDeviceId(deviceId);
        // The fallback is stored in the field, so status queries made after this submit also use
        // the global project's id.
        if (TextUtils.isEmpty(projectId)) {
            projectId = GlobalStore.getCurrentProject().getProjectId();
        }
        data.setProjectId(projectId);
        data.setSncode(sncode);
        data.setStandard(standard);
        data.setSiteName(siteInfo.getSiteName());
        // An empty or null customer number is sent as an empty string.
        if (!TextUtils.isEmpty(siteInfo.getCustomerNumber())) {
            data.setCustomerNumber(siteInfo.getCustomerNumber());
        } else {
            data.setCustomerNumber("");
        }
        data.setMaintain(siteInfo.getMaintain());
        data.setAreaName(siteInfo.getAreaName());
        data.setRepresentativeOffice(siteInfo.getRepresentativeOffice());
        data.setAddress(siteInfo.getAddress());
        data.setSiteOwner(siteInfo.getSiteOwner());
        data.setClient(siteInfo.getClient());
        data.setOwnerAccount(siteInfo.getOwnerAccount());
        data.setAreaCode(siteInfo.getAreaCode());
        data.setRepCode(siteInfo.getRepCode());
        Result result = FileUtils.requestSubmitCheck(data, projectId, this);
        if (result != null && result.getResultCode() == 0) {

            statusHandler.sendEmptyMessage(APPROVAL_SUBMITTED);
        } else {
            statusHandler.sendEmptyMessage(292);
            Log.d("", "result null");
        }
        // The serial and project id are masked before logging.
        Log.d("", UtilTools.maskForLog(siteInfo.getSncode()) + ":submitCheck:" + UtilTools.maskForLog(projectId));
    }


    /**
     * 刷新审批状态
     */
    private void getNowStatus() {
        // Sends the same request as refreshStatus but maps the answer differently, because the
        // results drive resubmission. An empty status gives REFRESH_STATUS_EMPTY. With the
        // isCreate extra set, "0" and "-1" give AGREE and REJECT. For example, "0" with isCreate
        // true gives 7, and the handler then clears the flags, shows not submitted and calls
        // submitCheckAsync. Without isCreate, "0" gives REJECTED.
        RefreshCheckStatus request = new RefreshCheckStatus();
        request.setOperation("GetApproversInfos");
        request.setDeviceId(deviceId);
        request.setProjectId(projectId);
        request.setSncode(sncode);
        request.setStandard(standard);

        int sign;
        Result result = FileUtils.requestCheckStatus(request, projectId, this);
        if (result != null && result.getResultCode() == 0) {
            String status = result.getStatus();
            // An empty or null task list keeps the previously stored audit log.
            if (result.getTaskList() != null && result.getTaskList().size() > 0) {
                auditLogList = result.getTaskList();
            }
            if (TextUtils.isEmpty(status)) {
                sign = REFRESH_STATUS_EMPTY;

            } else if ("0".equals(status)) {
                sign = getIntent().getBooleanExtra("isCreate", false) ? REFRESH_STATUS_AGREE : REJECTED;

            } else if ("-1".equals(status)) {
                sign = getIntent().getBooleanExtra("isCreate", false) ? REFRESH_STATUS_REJECT : APPROVAL_CANCELED;
            } else if ("7".equals(status)) {
                sign = DONE_APPROVED;
            } else {
                sign = BEING_APPROVED;
            }

        } else {
            // A null result or nonzero result code is reported as the refresh failure code.
            sign = 291;
        }
        statusHandler.sendEmptyMessage(sign);
        Log.d("", "getNowStatus:" + sign);
    }

    /**
     * Used by the refresh button and after a successful submit. It maps an empty status to
     * NOT_SUBMITTED, "0" to REJECTED, "-1" to APPROVAL_CANCELED and "7" to DONE_APPROVED. Anything
     * else maps to BEING_APPROVED, and a failed request to 291.
     */
    private void refreshStatus() {
        RefreshCheckStatus request = new RefreshCheckStatus();
        request.setOperation("GetApproversInfos");
        request.setDeviceId(deviceId);
        request.setProjectId(projectId);
        request.setSncode(sncode);
        request.setStandard(standard);
        Result result = FileUtils.requestCheckStatus(request, projectId, this);
        if (result != null && result.getResultCode() == 0) {
            String status = result.getStatus();
            Log.d("", "status:" + status);
            // As in getNowStatus, only a non-empty task list replaces the stored log.
            if (result.getTaskList() != null && result.getTaskList().size() > 0) {
                auditLogList = result.getTaskList();
            }
            if (TextUtils.isEmpty(status)) {

                statusHandler.sendEmptyMessage(NOT_SUBMITTED);
            } else if ("0".equals(status)) {
                statusHandler.sendEmptyMessage(REJECTED);
            } else if ("-1".equals(status)) {
                statusHandler.sendEmptyMessage(APPROVAL_CANCELED);
            } else if ("7".equals(status)) {
                statusHandler.sendEmptyMessage(DONE_APPROVED);
            } else {
                statusHandler.sendEmptyMessage(BEING_APPROVED);
            }
        } else {
            statusHandler.sendEmptyMessage(291);
        }
    }

    /**
     * OK shows the UPS login view, and cancel unchecks the link toggle. Neither touch-outside nor
     * the back key can close the dialog, so the user must choose one.
     */
    private void showReportDialog(String message) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmCommDialog(this, message, true) {
                @Override
                public void cancelClick() {
                    dismiss();
                    linkToggle.setChecked(false);
                }

                @Override
                public void okClick() {
                    super.okClick();
                    dismiss();
                    upsLoginView.setVisibility(View.VISIBLE);

                }
            };

            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelable(false);
        }
        // Skips show when the dialog is already on screen, so repeated toggling does not stack it.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Lets handler branches start a submit without making the network call on the handler's own
     * thread.
     */
    private void submitCheckAsync() {
        Runnable runnable = this::submitCheck;
        Executors.newSingleThreadExecutor().submit(runnable);
    }
}
