/*
 * Asks the server on a worker thread whether a newer app build exists, and broadcasts the answer.
 * A caller uses start to pack the version name, version code, IMEI, project id and task type into
 * an intent. onHandleIntent unpacks them, buildUpdateIntent queries Server.checkAppVersion, and
 * the result is broadcast under the same action string. Once the action matches, a broadcast is
 * sent whatever the outcome. Receivers tell an available update apart from no update or an error
 * by whether extras such as code are present.
 */
package com.huawei.idcservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.huawei.idcservice.entity.CheckApkVersionInfo;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.List;

public class CheckVersionService extends IntentService {

    /**
     * The same action string marks both the request intent and the reply broadcast, so receivers
     * filter on it.
     */
    private static final String ACTION_CHECK_VERSION = "com.huawei.idcservice.service.action.CHECK_VERSION";

    private static final String EXTRA_VERSION_NAME = "com.huawei.idcservice.service.extra.VERSION_NAME";
    private static final String EXTRA_VERSION_CODE = "com.huawei.idcservice.service.extra.VERSION_CODE";
    private static final String EXTRA_IMEI = "com.huawei.idcservice.service.extra.IMEI";
    private static final String EXTRA_PROJECT_ID = "com.huawei.idcservice.service.extra.PROJECT_ID";
    private static final String EXTRA_TASK_TYPE = "com.huawei.idcservice.service.extra.TASK_TYPE";

    public CheckVersionService() {
        super("CheckVersionService");
    }

    /**
     * The version code is passed as a string and must hold a decimal integer for the comparison in
     * buildUpdateIntent to succeed.
     */
    public static void start(Context context, String versionName, String imei, String versionCode, String projectId, String taskType) {
        Intent intent = new Intent(context, CheckVersionService.class);
        intent.setAction(ACTION_CHECK_VERSION);
        intent.putExtra(EXTRA_VERSION_NAME, versionName);
        intent.putExtra(EXTRA_VERSION_CODE, versionCode);
        intent.putExtra(EXTRA_IMEI, imei);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_TASK_TYPE, taskType);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Intents with any other action are ignored and produce no broadcast.
        if (ACTION_CHECK_VERSION.equals(intent.getAction())) {
            String versionName = intent.getStringExtra(EXTRA_VERSION_NAME);
            String versionCode = intent.getStringExtra(EXTRA_VERSION_CODE);
            String imei = intent.getStringExtra(EXTRA_IMEI);
            String projectID = intent.getStringExtra(EXTRA_PROJECT_ID);
            String taskType = intent.getStringExtra(EXTRA_TASK_TYPE);
            Intent replyIntent = buildUpdateIntent(versionName, imei, versionCode, projectID, taskType);
            sendBroadcast(replyIntent);
        }
    }

    /**
     * Adds update extras only when the call returns code 0, the first task has update "upgrade",
     * and the task's numeric version code is greater than the local one. Every other path returns
     * the bare action intent. Example: server code "12" against local "11" gives extras, while
     * "11" against "11" gives none.
     */
    private Intent buildUpdateIntent(String versionName, String imei, String versionCode, String projectID, String taskType) {
        boolean ret = false;
        boolean validTasks = false;
        CheckApkVersionInfo paramCheckApkVersion = new CheckApkVersionInfo();
        paramCheckApkVersion.setVersionName(versionName);
        paramCheckApkVersion.setImei(imei);
        paramCheckApkVersion.setProjectId(projectID);
        paramCheckApkVersion.setTaskType(taskType);

        Result result = Server.getInstance(this).checkAppVersion(paramCheckApkVersion);
        Intent replyIntent = new Intent(ACTION_CHECK_VERSION);
        if (result == null) {
            Log.d("", "getAppVersionInfo null");
        } else {
            List<CommonTask> tasks = result.getTask();
            ret = (result.getCode() == 0);
            validTasks = (tasks != null && !tasks.isEmpty());
            if (!ret) {
                Log.d("", "result.getCode : " + ret);
            } else if (!validTasks) {
                Log.d("", "isValidTasks Err");
            } else {
                // Only the first task in the list is examined, and any further tasks are ignored.
                CommonTask task = tasks.get(0);
                boolean needUpdate = (task != null && ("upgrade".equals(task.getUpdate())));
                if (!needUpdate) {
                    Log.d("", "task.getUpdate Err");
                } else {
                    String code = task.getVersionCode();
                    try {
                        // Both codes are compared as ints, so "9" against "10" orders correctly,
                        // unlike a string comparison.
                        needUpdate = (Integer.parseInt(code) > Integer.parseInt(versionCode));
                    } catch (NumberFormatException e) {
                        Log.d("", "versionCode  " + versionCode + " code " + code);
                        // A non-numeric code on either side ends the check with a reply carrying
                        // no extras.
                        return replyIntent;
                    }
                    if (!needUpdate) {
                        Log.d("", "NO needUpdate:versionCode  " + versionCode + " code " + code);
                    } else {
                        // ret is true on this path, so isUpdate is 0 here.
                        replyIntent.putExtra("isUpdate", ret ? 0 : 1);
                        replyIntent.putExtra("code", code);
                        replyIntent.putExtra("versionName", task.getVersionName());
                        replyIntent.putExtra("softwareName", task.getSoftwareName());
                        replyIntent.putExtra("flag", task.getSoftwareInfoForceReplaceFlag());
                        replyIntent.putExtra("crc", task.getCrc());
                    }
                }
            }
        }
        return replyIntent;
    }
}
