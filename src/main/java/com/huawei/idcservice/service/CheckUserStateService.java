package com.huawei.idcservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.ecc800.ECCUserInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.AutoTask;
import com.huawei.idcservice.protocol.https.ECCDataRequest;
import com.huawei.idcservice.protocol.https.ScheduledTask;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.NetWorkUtil;
import com.huawei.idcservice.util.ToastUtil;

/**
 * Monitoring service, get login account status from server regularly
 * Class description:
 * 1.Start timer task to get account status from server, the period is 10s
 * 2.If the network stays unavailable for repeated checks, schedule logout
 * 3.If it is not online state, or the status is repeatedly empty when the network is available, schedule logout
 * 4.If it is online state, repeat to get state
 * 5.In LogOutTask, call getUserState and logout interface, then performLogOut
 * 6.performLogOut: cancel timer, exit the service
 */
public class CheckUserStateService extends Service {
    /** 定时获取服务端账户信息与任务 */
    private CheckUserStatusTask statusTask;

    /**
     * Once set, this is never cleared, so each service instance schedules logout only once.
     */
    LogOutTask logOutTask;

    private ECCDataRequest eccDataRequest;

    /** 连续网络不可用次数 */
    private int networkFailCount = 0;

    /** 连续请求获取服务端状态为空次数 */
    private int emptyStatusCount = 0;

    /** 执行退出登录*/
    private void performLogOut() {
        // Ends the device session once: the stored user info is cleared here.
        if (MyApplication.getEccUserInfo() != null) {
            ECCDataRequest request = new ECCDataRequest(this);
            request.stopLongPoll();
            request.getUserState(MyApplication.getEccUserInfo());
            MyApplication.setEccUserInfo(null);
            stopChecking();
            stopSelf();
            cancelStatusTask();
        }
    }

    /**
     * 请求接口判断登录状态
     */
    private void checkLoginStatus() {
        try {
            // With no user, the service stops without querying the server.
            if (MyApplication.getEccUserInfo() == null) {
                this.stopSelf();
                return;
            }

            String response = eccDataRequest.queryUserState(MyApplication.getEccUserInfo());
            // Status is the first '|' field: "online|x" gives "online"; a reply without '|' is
            // taken whole, and no reply gives "".
            String[] fields = StringUtils.splitNormalized(response, "|");
            String result = fields.length > 0 ? fields[0] : (response == null ? "" : response);
            // Network state is checked after the query; when it is up, the failure count resets.
            if (NetWorkUtil.isNetworkAvailable(this)) {
                networkFailCount = 0;
                if (!StringUtils.isEmpty(result)) {
                    // Any non-empty status other than "online", after trimming, starts logout at
                    // once.
                    if (!result.trim().equals("online")) {
                        ProgressUtil.dismissLoading();
                        ToastUtil.showShortToast(this.getResources().getString(R.string.timeout));
                        cancelStatusTask();
                        stopChecking();
                        scheduleLogOut();
                        emptyStatusCount = 0;
                    } else {
                        emptyStatusCount = 0;
                    }
                } else {
                    // Only consecutive empty replies count: runs 1 to 3 count up, run 4 sees 3,
                    // times out, and leaves the count at 1.
                    if (emptyStatusCount >= 3) {
                        emptyStatusCount = 0;
                        notifyLoginTimeout();
                    }
                    emptyStatusCount++;
                }
            } else {
                // Runs 1 to 4 without network only show a toast; run 5 sees 4, starts logout, and
                // leaves the count at 1.
                if (networkFailCount >= 4) {
                    ProgressUtil.dismissLoading();
                    cancelStatusTask();
                    stopChecking();
                    scheduleLogOut();
                    networkFailCount = 0;
                } else {
                    ToastUtil.showShortToast(this.getResources().getString(R.string.login_timeout));
                }
                networkFailCount++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A malformed reply ends this run and leaves the counters as they are.
            return;
        }
    }

    /** 提示登录超时*/
    private void notifyLoginTimeout(){
        // Stops polling before logout is scheduled, so no later poll can start a second timeout.
        cancelStatusTask();
        stopChecking();
        scheduleLogOut();
        final String message = this.getResources().getString(R.string.login_timeout);
        // The toast is posted through the current activity's UI thread.
        GlobalStore.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(message);
            }
        });
    }

    /** 安排下线任务 */
    private void scheduleLogOut(){
        // The task is scheduled once, with a delay of 10.
        if (logOutTask == null) {
            logOutTask = new CheckUserStateService.LogOutTask();
            // 安排下线任务
            ScheduledTask.scheduleOnce(logOutTask, 10L);
        }
    }

     /** 执行下线任务 */
    private class LogOutTask extends AutoTask {
        @Override
        public void run() {
            // Uses the service as context, because the activity may be gone by now.
            ECCDataRequest request = new ECCDataRequest(CheckUserStateService.this);
            ECCUserInfo userInfo = MyApplication.getEccUserInfo();
            if (userInfo != null) {
                // The username is read before getUserState and logout run.
                String username = userInfo.pullusN();
                request.getUserState(userInfo);
                request.logout(username);
            }
            performLogOut();
        }
    }

    /** 检查是否需要下线任务 */
    private class CheckLogOutTask extends AutoTask{
        CheckUserStateService service;

        @Override
        public void run() {
            service.performLogOut();
        }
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
            checkLoginStatus();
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
        eccDataRequest = new ECCDataRequest(GlobalStore.getCurrentActivity());
        startStatusCheck();
        if (intent != null) {
            return super.onStartCommand(intent, flags, startId);
        }
        return 0;
    }

    /** 开始循环获取服务端账户信息*/
    public void startStatusCheck() {
        // Repeated starts add no second task; it repeats every 10000 with no first delay.
        if (statusTask == null) {
            statusTask = new CheckUserStatusTask();
            // 定时获取服务端账户信息
            ScheduledTask.schedulePeriodicAfter(statusTask, 0L, 10000L);
        }
    }

    /** 停止获取服务端账户信息 */
    public void stopChecking() {
        setServiceStopped(true);
        cancelStatusTask();
    }

    /**
     * 设置服务停止标志
     *
     * @param val 是否停止
     */
    public static void setServiceStopped(boolean val) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
