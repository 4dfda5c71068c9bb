/*
 * Shows and drives the parallel approval state of one task for one site, both passed in through
 * the launching Intent. A task already marked passed is shown as approved at once; otherwise the
 * state is fetched on a background thread, and a never-submitted, rejected or canceled reply leads
 * straight to an automatic submission. Network calls run on single-thread executors and report
 * back only through integer codes sent to messageHandler. The handler sets the task's pass and
 * submit flags, saves them through ParallelTaskDao and redraws with updateStatusView. The refresh
 * row repeats the query without auto-submit, and the status row opens the approver list.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.entity.SubmitCheck;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 并联审批页面
 */
public class ReviewActivity extends BaseActivity {
    private TextView titleView;

    private TextView siteNameView;

    private TextView submitButton;

    /**
     * Task whose pass and submit flags messageHandler changes and saves after each reply; its uuid
     * forms the task id of every request.
     */
    private ParallelTaskBean parallelTask;

    /**
     * Site data copied into each request: device, project and standard, plus the site details for
     * submission.
     */
    private CreateSiteInfo siteInfo;

    private ParallelTaskDao parallelTaskDao;

    private TextView statusView;

    /**
     * Approver entries from the last successful reply whose task list was non-empty; an empty or
     * missing list keeps the previous entries.
     */
    private List<CommonTask> approvers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_review;
    }

    @Override
    protected int getContentViewId() {
        return R.id.ll_content;
    }

    @Override
    protected void initData() {
        siteNameView.setText(getResourceString(R.string.review_status));
        titleView.setText(this.getResourceString(R.string.parallel_review));
        // Both extras are read without a default, so the launching Intent has to carry them under
        // these exact keys.
        parallelTask = (ParallelTaskBean) this.getIntent().getSerializableExtra("parallelTaskBean");
        siteInfo = (CreateSiteInfo) this.getIntent().getSerializableExtra("cInfo");
        parallelTaskDao = new ParallelTaskDao(this);
        // A task already passed skips the network query and shows code 3 (approved) directly; any
        // other task is queried off the main thread because FileUtils.refreshCheckStatus returns
        // its result to the caller.
        if (parallelTask.isPass()) {
            updateStatusView(3);
        } else {
            Runnable runnable = () -> loadStatus();
            Executors.newSingleThreadExecutor().submit(runnable);
        }
    }

    // Queries the approval state on entry; states 6, 7 and 8 trigger a new submission
    private void loadStatus() {
        RefreshCheckStatus refreshCheckStatus = new RefreshCheckStatus();
        refreshCheckStatus.setMethodName("GetApproversInfos");
        refreshCheckStatus.setDeviceId(siteInfo.getDeviceId());
        refreshCheckStatus.setProjectId(siteInfo.getProjectId());
        // The task id is a fixed prefix followed by the task's uuid; refreshStatus and
        // submitApproval build it the same way, so all three calls address the same server task.
        refreshCheckStatus.setTaskId("MultiUPS  " + parallelTask.getUuid());
        refreshCheckStatus.setStandard(siteInfo.getStandard());
        Result result = FileUtils.refreshCheckStatus(refreshCheckStatus, siteInfo.getProjectId(), this);
        if (result != null && result.getCode() == 0) {
            String status = result.getApprovalStatus();
            if (result.getTaskList() != null && result.getTaskList().size() > 0) {
                approvers = result.getTaskList();
            }
            // Codes 6, 7 and 8 stand for the same states as 0, 1 and 2 in refreshStatus but make
            // the handler resubmit; approved ("7") and any other non-empty value map as in
            // refreshStatus, so status "3" sends 4 and is shown as being approved.
            if (TextUtils.isEmpty(status)) {
                messageHandler.sendEmptyMessage(6);
            } else if ("0".equals(status)) {
                messageHandler.sendEmptyMessage(7);
            } else if ("-1".equals(status)) {
                messageHandler.sendEmptyMessage(8);
            } else if ("7".equals(status)) {
                messageHandler.sendEmptyMessage(3);
            } else {
                messageHandler.sendEmptyMessage(4);
            }
        } else {
            // A null result or a non-zero code is reported as a refresh failure (291), not as a status.
            messageHandler.sendEmptyMessage(291);
        }
    }

    /**
     * Same query as loadStatus, run from the refresh row and after a successful submission; it
     * only reports the state with codes 0 to 4 and never resubmits. For example, code 0 with
     * status "-1" sends 2, shown as canceled.
     */
    private void refreshStatus() {
        RefreshCheckStatus refreshCheckStatus = new RefreshCheckStatus();
        refreshCheckStatus.setMethodName("GetApproversInfos");
        refreshCheckStatus.setDeviceId(siteInfo.getDeviceId());
        refreshCheckStatus.setProjectId(siteInfo.getProjectId());
        refreshCheckStatus.setTaskId("MultiUPS  " + parallelTask.getUuid());
        refreshCheckStatus.setStandard(siteInfo.getStandard());
        Result result = FileUtils.refreshCheckStatus(refreshCheckStatus, siteInfo.getProjectId(), this);
        if (result != null && result.getCode() == 0) {
            String status = result.getApprovalStatus();
            if (result.getTaskList() != null && result.getTaskList().size() > 0) {
                approvers = result.getTaskList();
            }
            if (TextUtils.isEmpty(status)) {
                messageHandler.sendEmptyMessage(0);
            } else if ("0".equals(status)) {
                messageHandler.sendEmptyMessage(1);
            } else if ("-1".equals(status)) {
                messageHandler.sendEmptyMessage(2);
            } else if ("7".equals(status)) {
                messageHandler.sendEmptyMessage(3);
            } else {
                messageHandler.sendEmptyMessage(4);
            }
        } else {
            messageHandler.sendEmptyMessage(291);
        }
    }

    private void startSubmit() {
        // Disabling the button before the background submission stops a second tap from starting
        // another one; updateStatusView enables it again only while the task is not marked
        // submitted.
        submitButton.setEnabled(false);
        Runnable runnable = () -> submitApproval();
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    private void submitApproval() {
        // Sends the site details with method name commitSitePermitFile; a reply with code 0 posts
        // 5, which marks the task submitted and queries the state again, while a null result or
        // non-zero code posts 292.
        SubmitCheck submitCheck = new SubmitCheck();
        submitCheck.setMethodName("commitSitePermitFile");
        submitCheck.setDeviceId(siteInfo.getDeviceId());
        submitCheck.setProjectId(siteInfo.getProjectId());
        submitCheck.setTaskId("MultiUPS  " + parallelTask.getUuid());
        submitCheck.setStandard(siteInfo.getStandard());
        submitCheck.setSiteName(siteInfo.getSiteName());
        // A null or empty customer number is sent as an empty string.
        if (!TextUtils.isEmpty(siteInfo.getCustomerNumber())) {
            submitCheck.setCustomerNumber(siteInfo.getCustomerNumber());
        } else {
            submitCheck.setCustomerNumber("");
        }
        submitCheck.setMaintain(siteInfo.getMaintain());
        submitCheck.setAreaName(siteInfo.getAreaName());
        submitCheck.setRepresentativeOffice(siteInfo.getRepresentativeOffice());
        submitCheck.setAddress(siteInfo.getAddress());
        submitCheck.setSiteOwner(siteInfo.getSiteOwner());
        submitCheck.setClient(siteInfo.getClient());
        submitCheck.setOwnerAccount(siteInfo.getOwnerAccount());
        submitCheck.setAreaCode(siteInfo.getAreaCode());
        submitCheck.setRepCode(siteInfo.getRepCode());
        Result result = FileUtils.submitCheck(submitCheck, siteInfo.getProjectId(), this);
        if (result != null && result.getCode() == 0) {
            messageHandler.sendEmptyMessage(5);
        } else {
            messageHandler.sendEmptyMessage(292);
        }
    }

    @Override
    protected void initView() {
        siteNameView = findViewById(R.id.tv_site_name);
        titleView = findViewById(R.id.title_view);
        submitButton = findViewById(R.id.tv_submit);
        TextView headButton = findViewById(R.id.head_btn);
        LinearLayout refresh = findViewById(R.id.ll_refresh);
        statusView = findViewById(R.id.tv_status);
    }

    @Override
    protected void initListener() {
        submitButton.setOnClickListener(view -> startSubmit());
        // Opens AuditLogActivity with the current approvers list; before any reply with tasks this
        // is the empty list from the field initializer.
        findViewById(R.id.ll_status).setOnClickListener(view -> {
            Intent intent = new Intent(this, AuditLogActivity.class);
            intent.putExtra("log", (Serializable) approvers);
            startActivity(intent);
        });
        findViewById(R.id.back_layout).setOnClickListener(view -> {
            finish();
        });
        // The manual refresh uses refreshStatus, so it reports the state without starting a
        // submission.
        findViewById(R.id.ll_refresh).setOnClickListener(view -> {
            Runnable runnable = () -> refreshStatus();
            Executors.newSingleThreadExecutor().submit(runnable);
        });
    }

    /**
     * Sets the button from the task's submit flag first, then the label and row visibility for the
     * given code; the handler updates the flags before calling here, so the button reflects the
     * new flags.
     */
    private void updateStatusView(int status) {
        // 不可重复提交

        if (parallelTask.isSubmit()) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(getResources().getColor(R.color.custom_setting_view_item_subtitle_text));
            if (parallelTask.isPass()) {
                submitButton.setEnabled(false);
                submitButton.setBackground(getResources().getDrawable(R.color.custom_setting_view_item_subtitle_text));
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackground(getResources().getDrawable(R.color.custom_setting_view_item_subtitle_text));
            }
        } else {
            submitButton.setEnabled(true);
            submitButton.setBackground(getResources().getDrawable(R.drawable.btn_start_sel));
        }
        // Codes 0 to 5 are display states and 291 and 292 are failures; the approval log row and
        // its divider are shown for 1 to 5 and hidden for not submitted, failures and any other
        // code.
        switch (status) {
            case 0:
                statusView.setText(getResourceString(R.string.submit_not_submitted));
                findViewById(R.id.ll_status).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
                break;
            case 1:
                statusView.setText(getResourceString(R.string.submit_rejected));
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                break;
            case 2:
                statusView.setText(getResourceString(R.string.approval_canceled));
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                break;
            case 3:
                statusView.setText(getResourceString(R.string.done_approved));
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                break;
            case 4:
                statusView.setText(getResourceString(R.string.being_approved));
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                break;
            case 5:
                statusView.setText(getResourceString(R.string.approval_submitted));
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
                break;
            case 291:
                statusView.setText(getResourceString(R.string.failed_to_refresh_the_status));
                findViewById(R.id.ll_status).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
                break;
            case 292:
                statusView.setText(getString(R.string.approval_submit_fail));
                findViewById(R.id.ll_status).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
                findViewById(R.id.v_line).setVisibility(View.GONE);
                break;
            // A code with no case leaves the status text unchanged and only hides the row and
            // divider.
            default:
                findViewById(R.id.v_line).setVisibility(View.GONE);
                findViewById(R.id.ll_status).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Created on the main thread with no explicit Looper, so messages sent from the worker threads
     * are handled there and all view and flag changes happen on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Not submitted clears both flags, so the button is enabled for a manual submit.
            if (msg.what == 0) {
                ToastUtil.showToast(getResourceString(R.string.submit_not_submitted));
                parallelTask.setPass(false);
                parallelTask.setSubmit(false);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(0);
            }
            if (msg.what == 1) {
                ToastUtil.showToast(getResourceString(R.string.submit_rejected));
                parallelTask.setPass(false);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(1);
            }
            if (msg.what == 2) {
                ToastUtil.showToast(getResourceString(R.string.approval_canceled));
                parallelTask.setPass(false);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(2);
            }
            // Approved sets both flags, which keeps the button disabled and makes initData skip
            // the query on later visits.
            if (msg.what == 3) {
                parallelTask.setPass(true);
                parallelTask.setSubmit(true);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(3);
            }
            // Being approved means submitted but not passed, so the button is locked while the log
            // row is shown.
            if (msg.what == 4) {
                ToastUtil.showToast(getResourceString(R.string.being_approved));
                parallelTask.setPass(false);
                parallelTask.setSubmit(true);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(4);
            }
            // After a successful submission the state is queried again at once so the display
            // moves from submitted to the server's current state.
            if (msg.what == 5) {
                parallelTask.setSubmit(true);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(5);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshStatus();
                    }
                };
                Executors.newSingleThreadExecutor().submit(runnable);
            }
            // Resets both flags and shows not submitted before startSubmit; on entry, status "0"
            // gives 7, a submission, then 5 and a refresh. If the submission fails (292) the
            // submit flag stays false, leaving the button usable.
            if (msg.what == 6) {
                parallelTask.setPass(false);
                parallelTask.setSubmit(false);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(0);
                startSubmit();
            }
            if (msg.what == 7) {
                parallelTask.setPass(false);
                parallelTask.setSubmit(false);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(0);
                startSubmit();
            }
            if (msg.what == 8) {
                parallelTask.setPass(false);
                parallelTask.setSubmit(false);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(0);
                startSubmit();
            }
            // Clears only the pass flag; the submit flag is left as it was, so the button keeps
            // its previous locked or open state.
            if (msg.what == 291) {
                ToastUtil.showToast(getResourceString(R.string.failed_to_refresh_the_status));
                parallelTask.setPass(false);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(291);
            }
            if (msg.what == 292) {
                ToastUtil.showToast(getString(R.string.approval_submit_fail));
                parallelTask.setPass(false);
                parallelTaskDao.updateTask(parallelTask);
                updateStatusView(292);
            }
        }
    };
}
