/*
 * Handles the user's signed commitment: shows the commitment dialog, decides when a new signature
 * is needed and uploads an accepted one. The last successful upload time is kept in shared
 * preferences, and isCommitmentExpired compares it with a 90-day window. submitCommitment builds a
 * request from string resources, the stored device id and the current site, posts it, logs it
 * together with the outcome, and records the time only when the server answers with code 0.
 * needsSign and uploadCommitment are plain aliases.
 */
package com.huawei.idcservice.util;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.entity.AddPrivacyAndSecurity;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.Locale;

public class CommitmentUtil {
    private static final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();

    public static void showCommitmentDialog(Activity activity, int code, CommonDialog.OnMessageViewBoundListener listener, CommonDialog.OnRightBtnClickListener onRightBtnClickListener) {
        // Html.fromHtml followed by toString turns the markup into plain text: the <br> tags
        // become line breaks and the entities become spaces.
        String content = Html.fromHtml("&emsp;&emsp;“服务专家APP”权限申请要求：HCIP（Data Center Facility ）证书、电工作业证书（安监局/应急管理厅颁发）<br>"
                + "“服务专家APP”权限管理规定，包括但不限于：<br>"
                + "1. 禁止使用虚假资料申请“服务专家APP”权限。<br>"
                + "2. 禁止使用虚假资料申请开机密码。 <br>"
                + "3. 禁止利用系统漏洞或者版本缺陷获取开机密码。<br>"
                + "4. 禁止转借账号或者替代他人开机。").toString();

        new CommonDialog.Builder(activity)
                .setTitle(R.string.commitment_title)
                .setMessageView(R.layout.dialog_commitment)
                .setOnMessageViewBoundListener((dialog, messageView) -> {
                    // The caller's binding runs first; the content text is set afterwards, so it
                    // is what the TextView ends up showing.
                    if (listener != null) {
                        listener.onMessageViewBound(dialog, messageView);
                    }
                    TextView tv = messageView.findViewById(R.id.tv_commitment_content);
                    tv.setText(content);
                })
                .setCanceledOnTouchOutside(false)
                .setCenterBtnVisibility(View.GONE)
                .setCanceledOnClickLeftButton(true)
                .setCanceledOnClickRightButton(false)
                .setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.operation_dialog_yes)
                .setLeftBtnClickListener(v -> {
                    // code chooses what the cancel button does: 0 finishes every tracked activity
                    // and kills the process, 65535 finishes only this activity, and any other
                    // value just closes the dialog.
                    if (code == 0) {
                        ActivitysPool.clear();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else if (code == 65535) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                })
                .setRightBtnClickListener(view -> {
                    if (onRightBtnClickListener != null) {
                        onRightBtnClickListener.onRightButtonClick(view);
                    }
                })
                .create()
                .show();

    }

    /**
     * A stored time of 0, the default when nothing was ever saved, always counts as expired; a
     * clock set behind the stored time gives a negative gap and counts as still valid.
     */
    public static boolean isCommitmentExpired() {
        // 判断上次承诺是否过期（有效期90天）
        long commitmentExpire = prefs.getLong("com.huawei.idcservice.global.GlobalConstant.COMMITMENT_FLAG_KEY_EXPIRE", 0L);
        long now = System.currentTimeMillis();

        // 90 * 24 * 60 * 60 = 7,776,000 fits in an int, and the final 1000L makes the product the
        // long 7,776,000,000 ms.
        long commitmentValidTime = 90 * 24 * 60 * 60 * 1000L;
        return now - commitmentExpire >= commitmentValidTime;
    }

    /**
     * The same timestamp is used for the logged info, the request body and the stored value, so
     * all three agree.
     */
    public static void submitCommitment() {
        //提交承诺
        long now = System.currentTimeMillis();
        String commitmentInfo = getCommitmentInfo(now);
        AddPrivacyAndSecurity privacy = buildPrivacyRequest(commitmentInfo, now);
        Result result = com.huawei.idcservice.icloudutil.FileUtils.postPrivacyAndSecurity(privacy, MyApplication.getAppContext());
        Log.info("", getAppInfo() + commitmentInfo + describeResult(result));
        // A null result or any nonzero code stores nothing, so needsSign keeps returning true and
        // the user will be asked again.
        if (result != null && result.getCode() == 0) {
            // The key named EXPIRE holds the submission time; expiry is derived from it by adding
            // the 90-day window.
            prefs.putLong("com.huawei.idcservice.global.GlobalConstant.COMMITMENT_FLAG_KEY_EXPIRE", now);
            prefs.putBoolean("com.huawei.idcservice.global.GlobalConstant.COMMITMENT_FLAG_KEY_SUBMIT", false);
        }
    }

    private static String getAppInfo() {
        return String.format(Locale.ENGLISH, "AppInfo=[AppName: %1$s, AppVersionName: %2$s, VersionCode: %3$s, BuildTime: %4$s]\n",
                "Acme FacilityApp", "1.1.00.118 B005", 118, "2020-04-14 15:17:49");
    }

    private static String getCommitmentInfo(long promiseTime) {
        Resources resources = MyApplication.getAppContext().getResources();
        String commitmentAgreement = resources.getString(R.string.commitment_agreement);
        String commitmentName = resources.getString(R.string.commitment_name);
        String timeString = DateUtil.formatDateTime(promiseTime);
        return String.format(Locale.ENGLISH, "CommitmentInfo=[Agreement: %1$s, CommitmentName: %2$s, promiseTime: %3$s]\n",
                commitmentAgreement, commitmentName, timeString);
    }

    private static String describeResult(Result result) {
        // A null result is logged as code -1 with description "null".
        int resultCode = (result == null) ? -1 : result.getCode();
        String resultDesc = (result == null) ? "null" : result.getDescription();
        return String.format(Locale.ENGLISH, "submitResult=[Code: %1$d, Description:\u3000%2$s]\n",
                resultCode, resultDesc);
    }

    /**
     * Builds a request holding a single record; the commitment info text goes into its permission
     * field, and the stored device id is used both as the summary and as the record's device id.
     */
    private static AddPrivacyAndSecurity buildPrivacyRequest(String permission, long promiseTime) {
        String commitmentAgreement = MyApplication.getAppContext().getResources().getString(R.string.commitment_agreement);
        AddPrivacyAndSecurity addPrivacyAndSecurity = new AddPrivacyAndSecurity();
        addPrivacyAndSecurity.setTitle("addPrivacyAndSecurity");
        addPrivacyAndSecurity.setSummary(GlobalStore.getStoredDeviceId());

        ArrayList<AddPrivacyAndSecurity.AddPrivacyAndSecurityBean> records = new ArrayList<>();
        AddPrivacyAndSecurity.AddPrivacyAndSecurityBean addPrivacyAndSecurityBean = new AddPrivacyAndSecurity.AddPrivacyAndSecurityBean();
        addPrivacyAndSecurityBean.setAppVersion("Acme FacilityApp 1.1.00.118 B005,Build Time:2020-04-14 15:17:49,VersionCode:118");
        addPrivacyAndSecurityBean.setBusinessType("agree the commitment");
        addPrivacyAndSecurityBean.setDeviceId(GlobalStore.getStoredDeviceId());
        addPrivacyAndSecurityBean.setGrantResults(commitmentAgreement);
        addPrivacyAndSecurityBean.setOther("");
        addPrivacyAndSecurityBean.setPermission(permission);
        addPrivacyAndSecurityBean.setProductType("app");
        addPrivacyAndSecurityBean.setProjectId(GlobalStore.getSite().getProjectId());
        addPrivacyAndSecurityBean.setSiteId("acme FacilityApp 1.1.00");
        addPrivacyAndSecurityBean.setSiteName("acme FacilityApp 1.1.00");
        addPrivacyAndSecurityBean.setSiteMode("acme FacilityApp");
        addPrivacyAndSecurityBean.setSubcontractor("app");
        addPrivacyAndSecurityBean.setResultTime(DateUtil.formatDateTime(promiseTime));
        records.add(addPrivacyAndSecurityBean);

        addPrivacyAndSecurity.setRecords(records);
        return addPrivacyAndSecurity;
    }

    /**
     * A new commitment is needed when the last one has expired.
     */
    public static boolean needsSign() {
        // True exactly when the last stored commitment is more than 90 days old or was never
        // stored.
        return isCommitmentExpired();
    }

    /**
     * Same as submitCommitment.
     */
    public static void uploadCommitment() {
        submitCommitment();
    }
}
