package com.huawei.idcservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.AutoTask;
import com.huawei.idcservice.protocol.https.ScheduledTask;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;

/**
 * 用于开启定时任务，检查登录状态
 */
public class CheckUpsUserStateService extends Service {
    /**
     * Non-null only while a periodic check is scheduled.
     */
    private CheckUserStatusTask statusTask;

    private UPSDataRequest upsDataRequest;

    /**
     * 请求接口判断登录状态
     */
    private void checkUserStatus() {
        // On a new-protocol UPS, the reply is split on '|' and its second field is the status.
        // Otherwise the status is the text after the first '-' in the part before the first '#':
        // "1-ok#2" gives "ok".
        String accountStatus = null;
        try {
            if (DeviceConnectStore.isNewUps()) {
                UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
                accountStatus = upsDataRequest2.requestUserState(DeviceConnectStore.getDeviceId(),
                        DeviceConnectStore.getServerCode());
            } else {
                accountStatus = upsDataRequest.checkRightCode();
                if (accountStatus != null) {
                    String[] str = StringUtils.splitNormalized(accountStatus, "#");
                    accountStatus = StringUtils.splitNormalized(str[0], "-")[1];
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A malformed reply ends this run without any state change.
            return;
        }
        if (DeviceConnectStore.isNewUps()) {
            String[] status = StringUtils.splitNormalized(accountStatus, "|");
            // Only a second field equal to "online" keeps the user: "u|online" keeps checking,
            // "u|offline" logs out, and so does a reply without a second field.
            if (status.length > 1 && (!TextUtils.isEmpty(status[1])) && (status[1].equals("online"))) {
                // 在线，继续检查
            } else {
                GlobalStore.setDeviceId("");
                logOutUser();
            }
        } else {
            // On this path only a null reply counts as logged out; any other text keeps checking.
            if (accountStatus == null) {
                GlobalStore.setDeviceId("");
                logOutUser();
            }
        }
    }

    /**
     * Cancelling the task means no further checks run after logout.
     */
    private void logOutUser() {
        cancelStatusTask();
        stopChecking();
    }

    /** 停止检查登录状态 */
    public void stopChecking() {
        setServiceStopped(true);
        cancelStatusTask();
    }

    /** 取消获取服务端账户信息任务 */
    public void cancelStatusTask() {
        if (statusTask != null) {
            statusTask.cancel(true);
            statusTask = null;
        }
    }

    /** 定时获取服务端账户信息与任务 */
    private class CheckUserStatusTask extends AutoTask {
        @Override
        public void run() {
            checkUserStatus();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopChecking();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The request object is rebuilt on every start, with the activity that is current at that
        // time.
        upsDataRequest = new UPSDataRequest(GlobalStore.getCurrentActivity());
        startChecking();
        if (intent != null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A null intent returns 0 instead of the default start mode.
        return 0;
    }

    /** 启动检查登录状态 */
    public void startChecking() {
        // Repeated starts add no second task while one is scheduled; it repeats every 5000 with no
        // first delay.
        if (statusTask == null) {
            statusTask = new CheckUserStatusTask();
            // 定时获取服务端账户信息
            ScheduledTask.schedulePeriodicAfter(statusTask, 0L, 5000L);
        }
    }

    /**
     * 设置服务停止标志
     *
     * @param val 是否停止
     */
    public static void setServiceStopped(boolean val) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
