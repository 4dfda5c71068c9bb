/*
 * Drives the micromodule layout screen. It runs FM800 requests on background pools and reports
 * every result to the screen's Handler as message codes, sometimes with a parsed list or a view as
 * the message object. A five-thread pool runs the one-off operations: entering and leaving edit
 * state, loading layout devices, quick layout, submitting layouts and deleting equipment.
 * Meanwhile a single-thread scheduler ticks once a second and reloads the equipment lists and all
 * system equipment whenever their countdowns reach zero. Loading indicators and toasts are
 * forwarded to the activity, which is held weakly, so they are skipped once the screen is
 * released.
 */
package com.huawei.idcservice.ui.activityControl.fm800;

import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_ACQUIRED_ALL_EDITABLE_EQUIPMENTS_OK;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_ACQUIRED_ALL_SYS_EQUIPMENTS;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_ACQUIRED_DATA_COMPLETE;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_ACQUIRED_GROUP_EQUIPMENT_OK;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_ACQUIRED_LAYOUT_DEVICE_OK;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_ACQUIRED_SINGLE_EQUIPMENT_OK;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_DELETE_SINGLE_EQUIP_OK;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_ENTER_EDIT_STATE_FAILED;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_ENTER_EDIT_STATE_OK;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_EXIT_EDIT_SATE_FAILED;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_EXIT_EDIT_SATE_OK;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_MODIFY_LAYOUT_COMPLETE;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_MODIFY_LAYOUT_FAILED;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_MODIFY_LAYOUT_OK;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_MODIFY_VIEWS_COMPLETE;
import static com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity.MSG_REMOVE_MICROMODULE_VIEWS;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.AllEquipsResponse;
import com.huawei.idcservice.domain.fm800.EquipUploadBean;
import com.huawei.idcservice.domain.fm800.Equipment;
import com.huawei.idcservice.domain.fm800.GroupEquipment;
import com.huawei.idcservice.domain.fm800.LayoutDeviceBean;
import com.huawei.idcservice.domain.fm800.LayoutInfo;
import com.huawei.idcservice.domain.fm800.SingleEquipment;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MicromoduleLayoutControl {
    private WeakReference<MicromoduleLayoutActivity> activityRef;//Activity to be processed 需要处理的Activity

    /**
     * One request object is shared by every task on both pools.
     */
    private FM800DataRequest request = new FM800DataRequest();//FM800Request processing objects 有关FM800的Request处理对象

    /**
     * With one thread, a slow refresh tick delays the following ticks instead of running alongside
     * them.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);//Scheduled execution manager 定时执行管理器

    /**
     * Up to five one-off tasks can run at once, alongside each other and alongside the refresh
     * tick.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(5); //Execution manager 执行管理器

    private Handler handler;//Receives the result messages

    /**
     * Starts at 0, so the first tick loads at once; it is reset to 5 after each load.
     */
    private int singleEquipCountdown;//Single device countdown 单个设备倒计时

    private int allEquipCountdown;//All devices countdown 所有设备倒计时

    /**
     * Holds a default instance until setLayoutInfo replaces it; uploadEquipment reads it on every
     * upload to pick the layout code.
     */
    private LayoutInfo layoutInfo = new LayoutInfo();//Layout information 版面信息

    public MicromoduleLayoutControl(MicromoduleLayoutActivity activity, Handler handler) {
        this.activityRef = new WeakReference<>(activity);
        this.handler = handler;
    }

    private void showLoading(@StringRes final int msgId) {
        MicromoduleLayoutActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.showLoading(msgId);
    }

    private void hideLoading() {
        MicromoduleLayoutActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.dismissLoading();
    }

    private void showToast(@StringRes final int msgId) {
        MicromoduleLayoutActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.toast(msgId);
    }

    /**
     * Returns true when the activity is gone, so exitEditState still sends the exit request in
     * that case.
     */
    private boolean isActivityEditable() {
        MicromoduleLayoutActivity activity = activityRef.get();
        if (activity == null) {
            return true;
        }
        return activity.isEditable();
    }

    /**
     * The list countdown runs before the all-equipment countdown. Both start at 0, so tick 0 loads
     * both; the countdowns then go 5, 4, 3, 2, 1, 0 over ticks 1 to 5, and tick 6 loads again,
     * about every six seconds.
     */
    private void refreshTick() {
        tickEquipRefresh();
        tickAllEquipRefresh();
    }

    /**
     * Load all device information 加载所有的设备信息
     */
    private void loadAllEquipments() {

        // Runs on the scheduler thread and blocks until the request returns.
        Entity entity = request.getMonitorInfo();
        if (!request.isSuccess(entity)) {
            // A failure only shows a toast; the response text is still parsed and sent below.
            showToast(R.string.fm800_failed_to_acquire_all_equipments);
        }
        AllEquipsResponse equips = new AllEquipsResponse(entity.getResponseText());
        List<Equipment> equipments = equips.getEquipments();
        // The parsed list travels as msg.obj to the screen's Handler.
        Message msg = handler.obtainMessage(MSG_ACQUIRED_ALL_SYS_EQUIPMENTS, equipments);
        msg.sendToTarget();
    }

    /**
     * Load a specific device list 加载各个设备列表
     */
    private void loadEquipmentLists() {

        //Load single device list 加载单个设备列表
        Entity singleEntity = request.getSingleEquipList();
        // As with all-equipment loading, a failed request only adds a toast, and parsing goes on
        // with its response.
        if (!request.isSuccess(singleEntity)) {
            showToast(R.string.fm800_acquire_micromodule_single_equip_list_failed);
        }

        String singleJson = singleEntity.getResponseText();
        List<SingleEquipment> singleEquips = SingleEquipment.SingleEquipmentParser.parseBeans(singleJson);
        Message msg = handler.obtainMessage(MSG_ACQUIRED_SINGLE_EQUIPMENT_OK, singleEquips);
        msg.sendToTarget();

        //Load group list 加载组列表
        Entity groupEntity = request.getGroupEquipList();
        if (!request.isSuccess(groupEntity)) {
            showToast(R.string.fm800_acquire_micromodule_group_equip_list_failed);
        }
        String groupJson = groupEntity.getResponseText();
        List<GroupEquipment> groupEquips = GroupEquipment.GroupEquipmentParser.parseBeans(groupJson);
        // Group equipment is requested only after the single list has been sent, so the handler
        // always sees the single list first.
        msg = handler.obtainMessage(MSG_ACQUIRED_GROUP_EQUIPMENT_OK, groupEquips);
        msg.sendToTarget();

        // Messages to one handler arrive in send order, so these two are handled after both lists.
        msg = handler.obtainMessage(MSG_ACQUIRED_ALL_EDITABLE_EQUIPMENTS_OK);
        msg.sendToTarget();

        msg = handler.obtainMessage(MSG_ACQUIRED_DATA_COMPLETE);
        msg.sendToTarget();
    }

    private void shutdownExecutor() {
        // shutdown accepts no new tasks but lets queued and running ones finish, so their result
        // messages can still reach the handler.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    private void shutdownScheduler() {
        if (!scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    private void tickAllEquipRefresh() {
        if (allEquipCountdown <= 0) {
            // Reset to 5, so the next load comes five decrementing ticks later, on the sixth tick.
            allEquipCountdown = 5;
            loadAllEquipments();
        } else {
            allEquipCountdown--;
        }
    }

    private void tickEquipRefresh() {
        if (singleEquipCountdown <= 0) {
            singleEquipCountdown = 5;
            loadEquipmentLists();
        } else {
            singleEquipCountdown--;
        }
    }

    /**
     * Confirming only posts MSG_MODIFY_LAYOUT_COMPLETE, leaving the handler to act on it;
     * cancelling posts nothing.
     */
    public void confirmExitEditing() {
        final MicromoduleLayoutActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        activity.showConfirmDialog(R.string.exit_fm800_micromodule_view_editing, true,
                true, new ConfirmCommDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        handler.obtainMessage(MSG_MODIFY_LAYOUT_COMPLETE).sendToTarget();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Once the scheduler is shut down, its periodic refresh no longer runs under the executor's
     * default policy. After both calls, further submit or schedule calls are rejected with
     * RejectedExecutionException.
     */
    public void releaseResources() {
        shutdownScheduler();
        shutdownExecutor();
    }

    /**
     * Enter the process of editing 进入编辑的过程
     */
    public void enterEditState() {
        // The loading indicator is shown and hidden on the worker thread around the blocking
        // request.
        executor.submit(() -> {
            showLoading(R.string.fm800_enter_edit_state);
            Entity entity = request.enterEditingState();
            hideLoading();
            int msg;
            boolean success = request.isSuccess(entity);
            // Entering edit state counts as success only if the request succeeds and the body
            // contains "ok" in any case.
            boolean response = entity.getResponseText() != null
                    && entity.getResponseText().toLowerCase(Locale.ENGLISH).contains("ok");
            if (success && response) {
                msg = MSG_ENTER_EDIT_STATE_OK;
            } else {
                showToast(R.string.fm800_enter_edit_state_failed);
                msg = MSG_ENTER_EDIT_STATE_FAILED;
            }
            // Exactly one of the OK or FAILED codes is posted for each call.
            handler.obtainMessage(msg).sendToTarget();
        });
    }

    /**
     * Exit the process of editing status 退出编辑的过程
     */
    public void exitEditState() {
        executor.submit(() -> {
            int msg = MSG_EXIT_EDIT_SATE_OK;
            // When the screen is not editable, no request is sent and MSG_EXIT_EDIT_SATE_OK is
            // reported directly.
            if (isActivityEditable()) {
                // The loading indicator wraps only the request, not the check of the reply.
                showLoading(R.string.fm800_exit_edit_state);
                Entity entity = request.exitEditingState();
                hideLoading();
                boolean success = request.isSuccess(entity);
                boolean response = entity.getResponseText() != null
                        && entity.getResponseText().toLowerCase(Locale.ENGLISH).contains("ok");
                // A failure needs either a failed request or a body without "ok"; both lead to a
                // toast and the FAILED code.
                if (!(success && response)) {
                    showToast(R.string.fm800_exit_edit_state_failed);
                    msg = MSG_EXIT_EDIT_SATE_FAILED;
                }
            }
            handler.obtainMessage(msg).sendToTarget();
        });
    }

    /**
     * Loading a small collaborative layout device 加载微协同布局设备
     */
    public void loadDevices() {
        executor.submit(() -> {
            showLoading(R.string.fm800_acquire_micromodule_devices);
            Entity entity = request.getMicromoduleDevices();
            // A failed request only adds a toast; the body is still parsed and posted under the OK
            // code.
            if (!request.isSuccess(entity)) {
                showToast(R.string.fm800_acquire_micromodule_devices_failed);
            }
            List<LayoutDeviceBean> devices = LayoutDeviceBean.LayoutDeviceParser.parseBeans(entity.getResponseText());
            // The loading indicator stays up until the device list has been parsed.
            hideLoading();
            Message msg = handler.obtainMessage(MSG_ACQUIRED_LAYOUT_DEVICE_OK, devices);
            msg.sendToTarget();
        });
    }

    /**
     * Turn on scheduled refresh 开启定时刷新
     */
    public void startPeriodicRefresh() {
        // Initial delay 0 and period 1000 ms, so the first tick runs at once and then one runs per
        // second. Each call adds another periodic task on the shared countdowns, so two calls make
        // both countdowns step twice per second.
        scheduler.scheduleAtFixedRate(() -> refreshTick(), 0, 1000, TimeUnit.MILLISECONDS);
    }

    public void setLayoutInfo(LayoutInfo layoutInfo) {
        // Uploads read this field each time, so a replacement affects only uploads that start
        // afterwards.
        this.layoutInfo = layoutInfo;
    }

    /**
     * Setting and loading one-click layout 设置并加载一键布局
     */
    public void applyQuickLayout() {
        executor.submit(() -> {
            showLoading(R.string.fm800_setting_quick_layout);
            Entity entity = request.setQuickLayout();
            hideLoading();
            if (request.isSuccess(entity)) {
                // A successful reply without "ok" is reported as not supported rather than as a
                // failure.
                boolean response = entity.getResponseText().toLowerCase(Locale.ENGLISH).contains("ok");
                if (!response) {
                    showToast(R.string.not_support_feedback);
                }
            } else {
                showToast(R.string.fm800_set_quick_layout_failed);
            }

            // The device list is reloaded and posted whatever the quick-layout result was, so the
            // screen is redrawn from the server's current layout.
            showLoading(R.string.fm800_acquire_micromodule_devices);
            entity = request.getMicromoduleDevices();
            hideLoading();
            if (!request.isSuccess(entity)) {
                showToast(R.string.fm800_acquire_micromodule_devices_failed);
            }
            List<LayoutDeviceBean> devices = LayoutDeviceBean.LayoutDeviceParser.parseBeans(entity.getResponseText());
            Message msg = handler.obtainMessage(MSG_ACQUIRED_LAYOUT_DEVICE_OK, devices);
            msg.sendToTarget();
        });
    }

    /**
     * Upload the micromodule equipment of the given views
     *
     * @param views page control 式样控件
     * @return the equipment that failed to upload
     */
    public List<EquipUploadBean> getMicromoduleEquips(View[] views) {
        // Null or empty views return null. submitLayout turns that null into an empty list and
        // reports it as a full success with MSG_MODIFY_LAYOUT_OK.
        if (views == null || views.length == 0) {
            return null;
        }
        // The activity turns the views into upload beans; the uploads themselves happen in
        // filterFailedEquips.
        List<EquipUploadBean> equips = activityRef.get().getMicromoduleViewEquips(views);
        return filterFailedEquips(equips);
    }

    /**
     * Filter transfer failed equipment 过滤传输失败的设备
     *
     * @param equips All equipment 所有的设备
     * @return A list of failed equipment 失败的设备列表
     */
    private List<EquipUploadBean> filterFailedEquips(List<EquipUploadBean> equips) {
        List<EquipUploadBean> result = new ArrayList<>(16);
        if (equips == null || equips.isEmpty()) {
            return result;
        }
        // Uploads run one after another on the calling thread, each blocking on its own request.
        for (EquipUploadBean equip : equips) {

            boolean uploadSuccess = uploadEquipment(equip);

            if (!uploadSuccess) {
                // The failed bean is kept, so a caller can show or retry exactly the ones that did
                // not upload.
                result.add(equip);
            }
        }
        return result;
    }

    public void submitLayout(final View[] views) {

        // Checked before submitting so that no task is queued for a released screen.
        if(activityRef.get() == null){
            return;
        }

        executor.submit(()->{
            showLoading(R.string.fm800_submitting_layout);
            List<EquipUploadBean> equips;
            // This call performs all the uploads, so it blocks until every one has answered.
            equips = getMicromoduleEquips(views);
            if (equips == null) {
                equips = new ArrayList<>(16);
            }
            // MSG_REMOVE_MICROMODULE_VIEWS is sent before the loading indicator is hidden.
            // MSG_MODIFY_VIEWS_COMPLETE is always sent last, after either MSG_MODIFY_LAYOUT_OK or
            // MSG_MODIFY_LAYOUT_FAILED.
            Message msg = handler.obtainMessage(MSG_REMOVE_MICROMODULE_VIEWS);
            msg.sendToTarget();

            hideLoading();

            // For example, if 4 beans are uploaded and 1 is rejected, equips holds that 1 bean;
            // MSG_MODIFY_LAYOUT_FAILED carries it, and MSG_MODIFY_VIEWS_COMPLETE then carries the
            // same list.
            if (equips.isEmpty()) {
                // all equipment uploaded
                msg = handler.obtainMessage(MSG_MODIFY_LAYOUT_OK);
                msg.sendToTarget();
            } else {
                // some equipment failed to upload
                msg = handler.obtainMessage(MSG_MODIFY_LAYOUT_FAILED, equips);
                msg.sendToTarget();
            }
            msg = handler.obtainMessage(MSG_MODIFY_VIEWS_COMPLETE, equips);
            msg.sendToTarget();
        });
    }

    /**
     * Equipment upload 上传设备
     *
     * @param equipment Equipment information 设备信息
     * @return upload result 上传结果
     */
    private boolean uploadEquipment(EquipUploadBean equipment) {
        if (equipment == null) {
            // A null bean counts as failed, so filterFailedEquips places that null in the failed
            // list.
            return false;
        }

        Entity entity = null;
        // Code "5" is sent when the layout has a room monitor and "1" otherwise.
        if (layoutInfo.hasRoomMonitor()) {
            entity = request.modifyEquipLayout(equipment, "5");
        } else {
            entity = request.modifyEquipLayout(equipment, "1");
        }

        String response = entity.getResponseText();
        // Only the body text decides the result here; the request's isSuccess check is not used.
        boolean result = response != null && response.toLowerCase(Locale.ENGLISH).contains("ok");
        if (!result) {
            // Both the bean and the reply are logged with an empty tag so a rejected upload can be
            // traced.
            Log.d("", equipment.toString());
            Log.d("", entity.toString());
        }
        return result;
    }

    /**
     * Delete device information 删除设备信息
     *
     * @param equipView View 控件
     * @param equipId   Equipment ID 设备ID
     * @param equipType Device type 设备类型
     */
    public void deleteEquip(View equipView, String equipId, String equipType) {
        executor.submit(() -> {

            Entity entity = request.deleteSingleEquipFromLayout(equipId, equipType);

            // Deletion counts as successful only when the request succeeds and the body contains
            // "ok" in any case.
            boolean deleted = request.isSuccess(entity);
            String uploadResponse = entity.getResponseText();
            boolean uploaded = false;
            if (!TextUtils.isEmpty(uploadResponse) &&
                    uploadResponse.toLowerCase(Locale.ENGLISH).contains("ok")) {
                uploaded = true;
            }
            if (deleted && uploaded) {
                showToast(R.string.fm800_delete_equip_ok);
            } else {
                showToast(R.string.fm800_failed_to_delete_equip);
            }
                // The same message, carrying the view, is posted whether the toast reported
                // success or failure.
                Message msg = handler.obtainMessage(MSG_DELETE_SINGLE_EQUIP_OK, equipView);
                msg.sendToTarget();
        });
    }
}
