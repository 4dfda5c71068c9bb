/*
 * Runs a UPS upgrade in two steps that the activity starts. uploadFile sends the package on a
 * worker thread and, if the reply contains "succeed", starts a Timer that polls the upload rate
 * every 3 seconds. activate sends the activation request on another worker thread. Progress is
 * shared through GlobalStore's offset, and the activity learns of changes through Handler codes 1,
 * 3, 4 and 5, which initHandler maps to activity method names.
 */
package com.huawei.idcservice.ui.activityControl;

import android.os.Handler;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.UPSDataRequest;
import com.huawei.idcservice.ui.activity.SoftwareUpgradeActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 进行UPS升级时与界面UI交互的类
 */
public class SoftwareUpsUpgradeActivityControl {
    
    private SoftwareUpgradeActivity activity;
    
    private Timer timer;//计时器
    
    private TimerTask progressTask; //进度轮询任务
    
    /**
     * Built from the activity that GlobalStore reports as current when this object is created, not
     * from the constructor argument.
     */
    private UPSDataRequest upsRequest = new UPSDataRequest(GlobalStore.getCurrentActivity());
    
    public SoftwareUpsUpgradeActivityControl(SoftwareUpgradeActivity activity){
        this.activity = activity;
        initHandler();
    }
    /**
     * 轮询升级状态的函数，每3秒查询一次
     */
    private void startProgressPolling() {
        timer = new Timer();
        progressTask = new TimerTask() {
            // The counter belongs to the task, so each polling run starts at zero. It is never
            // reset by good replies, so the fourth empty reply sends code 3 and stops polling.
            int emptyCount=0; //未获取到数据的次数，达到4次时通知上传失败
            @Override
            public void run() {
                String rate = upsRequest.getUpdateRate();
                if (StringUtils.isEmpty(rate)) {
                    emptyCount++;
                    if(emptyCount==4){
                        handler.sendEmptyMessage(3);
                        cancel();
                    }
                    return;
                }
                // The first field of splitNormalized(rate, "^") must be decimal text, or parseInt
                // throws on the Timer thread.
                int offset = Integer.parseInt(StringUtils.splitNormalized(rate, "^")[0]);
                
                // A value of 100 stops further polls, but this run still stores 100 and sends code
                // 1.
                if(offset==100)
                    cancel();
                GlobalStore.setOffset(offset);
                
                // 201, 202 and 203 each show their own alert, reset the offset to 0 and send code
                // 3; code 1 is still sent afterwards.
                if(offset==201){
                    ToastUtil.showAlertDialog(activity.getResourceString(R.string.filesame));
                    
                    GlobalStore.setOffset(0);
                    cancel();
                    handler.sendEmptyMessage(3);
                    
                }
                if(offset==202) {                   
                    ToastUtil.showAlertDialog(activity.getResourceString(R.string.filefailed));
                    
                    GlobalStore.setOffset(0);
                    cancel();
                    handler.sendEmptyMessage(3);
                    
                }
                if(offset==203) {
                    ToastUtil.showAlertDialog(activity.getResourceString(R.string.filetolarge));
                    
                    GlobalStore.setOffset(0);
                    cancel();
                    handler.sendEmptyMessage(3);
                    
                }
                
                handler.sendEmptyMessage(1);
            }
        };
        // The first poll runs at once, then one runs every 3000 ms.
        timer.schedule(progressTask, 0, 3000);
    }
    
    
    private Handler handler;
    
    private HandlerUtil handlerUtil;
    /**
     *<功能简述>
     * 初始化控制升级相关的Handler对象，并设置参数handlerUtil
     */
    private void initHandler() {
        Map<Integer, String> methodMap = new HashMap<Integer, String>();
        // Codes 1, 3, 4 and 5 select activity method names, and code 2 is not mapped.
        methodMap.put(1, "refreshProgress");
        methodMap.put(3, "uploadFailed");
        methodMap.put(4, "activeFailed");
        methodMap.put(5, "activeFailedForNet");
        handlerUtil = new HandlerUtil(activity, methodMap);
        handler = handlerUtil.getHandler();
    }
    
    /**
     *<功能简述>
     * 提供给外部调用的函数入口: 执行上传
     */
    public void uploadFile(final String filePath) {
        
        Runnable getRateRunnable = () -> {
            // The upload call also receives the handler and blocks this worker thread until it
            // returns a reply.
            String rate = upsRequest.uploadFile(filePath, handler);
            if (StringUtils.isEmpty(rate)) {
                handler.sendEmptyMessage(3);
                GlobalStore.setOffset(0);
            } else {
                // A reply counts as success only if it contains "succeed" in any letter case.
                if (!rate.toLowerCase().contains("succeed")) {
                    handler.sendEmptyMessage(3);
                    GlobalStore.setOffset(0);
                } else {
                    // The Timer is created from the UI thread, but its task still runs on the
                    // Timer's own thread.
                    GlobalStore.getCurrentActivity().runOnUiThread(() ->  startProgressPolling());
                }
            }
        };

        ExecutorService getRateService = Executors.newSingleThreadExecutor();
        getRateService.submit(getRateRunnable);
    }
    /**
     *<功能简述>
     * 激活功能实现
     */
    public void activate() {             
        Runnable activationThread = new Runnable() {
            @Override
            public void run() {
                // activateFile(1) blocks this worker thread until it returns.
                String result = upsRequest.activateFile(1);
                if (StringUtils.isEmpty(result)) {
                    handler.sendEmptyMessage(5);
                } else {
                    String resultCode = StringUtils.splitNormalized(result, "^")[0];
                    // Result code 0 sets the shared offset to 100 and sends code 1 to redraw; any
                    // other code sends 4, and an empty reply sends 5.
                    if (resultCode.equals("0")) {
                        GlobalStore.setOffset(100);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        };
        ExecutorService activeService = Executors.newSingleThreadExecutor();
        activeService.submit(activationThread);
    }

    
}
