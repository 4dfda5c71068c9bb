/*
 * Shows a micromodule room as a grid and lets the user edit it. Equipment can be dragged from a
 * side list onto the grid, placed views can be moved or swapped, and views can be deleted,
 * inspected or arranged by auto layout. MicromoduleLayoutControl does the loading and submitting
 * and reports back through the handler, and handleMessage stores the lists and triggers redraws. A
 * drop sets modifyingViews, so the grid's onAdded callback submits the new layout;
 * MSG_MODIFY_VIEWS_COMPLETE clears the flag and reloads devices. A bound user-state service
 * reports offline or failure, which shows a dialog whose confirm closes the activity.
 */
package com.huawei.idcservice.ui.activity.fm800;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.AbstractEquipment;
import com.huawei.idcservice.domain.fm800.EquipUploadBean;
import com.huawei.idcservice.domain.fm800.Equipment;
import com.huawei.idcservice.domain.fm800.GroupEquipment;
import com.huawei.idcservice.domain.fm800.LayoutDeviceBean;
import com.huawei.idcservice.domain.fm800.LayoutInfo;
import com.huawei.idcservice.domain.fm800.SingleEquipment;
import com.huawei.idcservice.service.FM800UserStateService;
import com.huawei.idcservice.ui.activityControl.fm800.MicromoduleLayoutControl;
import com.huawei.idcservice.ui.adapter.fm800.MicromoduleDeviceAdapter;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.ui.view.fm800.AbstractMicromoduleView;
import com.huawei.idcservice.ui.view.fm800.MicromoduleView;
import com.huawei.idcservice.ui.view.fm800.ViewHelper;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MicromoduleLayoutActivity extends FragmentActivity
    implements Handler.Callback, FM800UserStateService.OnUserStateChangedListener,
    AbstractMicromoduleView.OnChildViewChangedListener {
    /**
     * acquired all the equipments in micromodule room.
     */
    public static final int MSG_ACQUIRED_ALL_SYS_EQUIPMENTS = 160;

    /**
     * the single equipment has been acquired.
     */
    public static final int MSG_ACQUIRED_SINGLE_EQUIPMENT_OK = 16;

    /**
     * the group equipment has been acquired.
     */
    public static final int MSG_ACQUIRED_GROUP_EQUIPMENT_OK = 32;

    /**
     * the layout information has been acquired.
     */
    public static final int MSG_ACQUIRED_LAYOUT_INFO_OK = 48;

    /**
     * the layout devices has been acquired.
     */
    public static final int MSG_ACQUIRED_LAYOUT_DEVICE_OK = 64;

    /**
     * the editable equipments has been acquired.
     */
    public static final int MSG_ACQUIRED_ALL_EDITABLE_EQUIPMENTS_OK = 96;

    /**
     * the data has been acquired completed.
     */
    public static final int MSG_ACQUIRED_DATA_COMPLETE = 80;

    /**
     * enter the edit state ok.
     */
    public static final int MSG_ENTER_EDIT_STATE_OK = 112;

    /**
     * enter the edit state failed.
     */
    public static final int MSG_ENTER_EDIT_STATE_FAILED = 113;

    /**
     * modify the layout ok.
     */
    public static final int MSG_MODIFY_LAYOUT_OK = 144;

    /**
     * modify the layout failed.
     */
    public static final int MSG_MODIFY_LAYOUT_FAILED = 145;

    /**
     * the micromodule view modify the layout ok and now needs exit the edit state.
     */
    public static final int MSG_MODIFY_LAYOUT_COMPLETE = 146;

    /**
     * the micromodule view modify the layout completed.
     */
    public static final int MSG_MODIFY_VIEWS_COMPLETE = 147;

    /**
     * the single equipment in the micromodule view has been deleted.
     */
    public static final int MSG_DELETE_SINGLE_EQUIP_OK = 176;

    /**
     * deleted all the equipments in micromodule view.
     */
    public static final int MSG_DELETE_ALL_EQUIP_OK = 192;

    /**
     * exit the edit state ok.
     */
    public static final int MSG_EXIT_EDIT_SATE_OK = 128;

    /**
     * exit the edit state failed.
     */
    public static final int MSG_EXIT_EDIT_SATE_FAILED = 129;

    /**
     * remove the last dragged view from the micromodule view.
     */
    public static final int MSG_REMOVE_MICROMODULE_VIEWS = 208;

    /**
     * the time interval try again.
     */
    public static final int INTERVAL_TRY_AGAIN = 2000;

    /**
     * the try again count.
     */
    public static final int COUNT_TRY_AGAIN = 2;

    /**
     * Built with this activity as its callback, so every message the control sends through this
     * handler reaches handleMessage on the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler(this);

    private TextView titleView;

    private ListView listView;

    private MicromoduleView micromoduleView;

    private LoadingDialog loadingDialog;

    private CommonDialog commonDialog;

    private FM800UserStateService.LocalServiceConnection serviceConnection;

    private MicromoduleDeviceAdapter deviceAdapter;

    private MicromoduleLayoutControl layoutControl;

    /**
     * Replaced in onCreate by the intent extra, and that object is what the control and the grid
     * are configured with. Later layout-info messages are merged into it by wrap rather than
     * swapping the reference.
     */
    private LayoutInfo layoutInfo = new LayoutInfo();

    /**
     * The view being dragged, set by a long press in the list or on the grid. Drag events hide and
     * restore it, and ACTION_DRAG_ENDED clears it.
     */
    private View dragView;

    /**
     * The adapter's backing list, rebuilt in place by refreshEquipmentList so the adapter keeps
     * the same reference. Long-press positions index into it.
     */
    private List<AbstractEquipment> equipmentList = new ArrayList<>(32);

    private List<SingleEquipment> singleEquipments = new ArrayList<>(32);

    private List<GroupEquipment> groupEquipments = new ArrayList<>(32);

    private List<LayoutDeviceBean> layoutDevices = new ArrayList<>(32);

    /**
     * The devices last drawn on the grid. updateLayoutDevices diffs each new list against it, so
     * only added and removed devices are redrawn.
     */
    private List<LayoutDeviceBean> previousLayoutDevices = new ArrayList<>(32);

    /**
     * Every system equipment from MSG_ACQUIRED_ALL_SYS_EQUIPMENTS. It is used to turn grid views
     * into upload beans and to find details for the item menu.
     */
    private List<Equipment> equipments = new ArrayList<>(78);

    /**
     * Whether the user is in edit mode.
     */
    private boolean editable;

    /**
     * The view created by the latest drop from the list. A later MSG_REMOVE_MICROMODULE_VIEWS
     * takes exactly this view off the grid.
     */
    private View lastDragView;

    /**
     * whether is modifying the layout.
     */
    private boolean modifyingViews;

    /**
     * whether the user service bound.
     */
    private boolean serviceBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitysPool.addActivity(this);
        setContentView(R.layout.activity_micromodule_layout);
        // Read before the control and initViews run, because both are configured with this object.
        layoutInfo = getIntent().getParcelableExtra("micormodule_view_layout_information");
        layoutControl = new MicromoduleLayoutControl(this, handler);
        layoutControl.setLayoutInfo(layoutInfo);
        // initViews must run first, because initData and initListeners use the views it looks up.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Releases the control and drops pending messages, including postRepeated retries, so
        // nothing runs after the activity is gone.
        layoutControl.releaseResources();
        handler.removeCallbacksAndMessages(null);
        ActivitysPool.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Routes every result from the control. Data messages fill fields, and status messages
        // flip the edit flag, show toasts or chain the next control call.
        switch (msg.what) {
            case MSG_ACQUIRED_SINGLE_EQUIPMENT_OK:
                handleSingleEquipments(msg);
                break;
            case MSG_ACQUIRED_GROUP_EQUIPMENT_OK:
                handleGroupEquipments(msg);
                break;
            case MSG_ACQUIRED_ALL_SYS_EQUIPMENTS:
                handleAllEquipments(msg);
                break;
            case MSG_ACQUIRED_LAYOUT_INFO_OK:
                handleLayoutInfo(msg);
                break;
            case MSG_ACQUIRED_LAYOUT_DEVICE_OK:
                handleLayoutDevices(msg);
                break;
            case MSG_ACQUIRED_ALL_EDITABLE_EQUIPMENTS_OK:
                // Builds the list from singleEquipments and groupEquipments as they stand, so
                // equipment is only listed if those messages arrived first.
                refreshEquipmentList();
                break;
            case MSG_ENTER_EDIT_STATE_FAILED:
                editable = false;
                break;
            case MSG_ENTER_EDIT_STATE_OK:
                editable = true;
                break;
            case MSG_EXIT_EDIT_SATE_OK:
                // The activity closes only once the control reports that the edit state was left;
                // a failed exit leaves it open.
                exitActivity();
                break;
            case MSG_REMOVE_MICROMODULE_VIEWS:
                removeLastDragView();
                break;
            case MSG_EXIT_EDIT_SATE_FAILED:
                break;
            case MSG_DELETE_SINGLE_EQUIP_OK:
                handleEquipDeleted(msg);
                break;
            case MSG_MODIFY_LAYOUT_OK:
                toast(R.string.fm800_modify_layout_ok);
                break;
            case MSG_MODIFY_LAYOUT_FAILED:
                toast(R.string.fm800_modify_layout_failed);
                break;
            case MSG_MODIFY_LAYOUT_COMPLETE:
                // A finished layout change leads on to leaving the edit state, whose result comes
                // back as MSG_EXIT_EDIT_SATE_OK or MSG_EXIT_EDIT_SATE_FAILED.
                layoutControl.exitEditState();
                break;
            case MSG_MODIFY_VIEWS_COMPLETE:
                // Clears the flag so later grid additions are not submitted, then reloads devices,
                // which redraws the grid through MSG_ACQUIRED_LAYOUT_DEVICE_OK.
                modifyingViews = false;
                layoutControl.loadDevices();
                break;
            case MSG_ACQUIRED_DATA_COMPLETE:
                break;
            case MSG_DELETE_ALL_EQUIP_OK:
                layoutControl.loadDevices();
                break;
        }

        // Returning false lets Handler fall through to its own handleMessage after this callback.
        return false;
    }

    private void handleAllEquipments(Message msg) {
        // A payload that is not a List is ignored, so the previous contents stay. Inside the list,
        // only Equipment elements are kept.
        if (!(msg.obj instanceof List<?>)) {
            return;
        }

        equipments.clear();
        for (Object o : (List<?>) msg.obj) {
            if (o instanceof Equipment) {
                equipments.add((Equipment) o);
            }
        }
    }

    private void handleGroupEquipments(Message msg) {
        if (!(msg.obj instanceof List<?>)) {
            return;
        }

        // Replaced by a new list rather than cleared. equipmentList copies the elements, so the
        // adapter is unaffected until the next refresh.
        groupEquipments = new ArrayList<>(((List<?>) msg.obj).size());
        for (Object o : (List<?>) msg.obj) {
            if (o instanceof GroupEquipment) {
                groupEquipments.add((GroupEquipment) o);
            }
        }
    }

    private void handleLayoutDevices(Message msg) {
        if (!(msg.obj instanceof List<?>)) {
            return;
        }

        // Cleared in place and refilled. The diff against previousLayoutDevices then decides what
        // to draw.
        layoutDevices.clear();
        for (Object o : (List<?>) msg.obj) {
            if (o instanceof LayoutDeviceBean) {
                layoutDevices.add((LayoutDeviceBean) o);
            }
        }

        updateLayoutDevices(layoutInfo, layoutDevices);
    }

    private void handleLayoutInfo(Message msg) {
        if (!(msg.obj instanceof LayoutInfo)) {
            return;
        }

        // Merges into the existing instance, so holders of the layoutInfo reference see the new
        // values.
        layoutInfo.wrap((LayoutInfo) msg.obj);
    }

    private void handleSingleEquipments(Message msg) {
        if (!(msg.obj instanceof List<?>)) {
            return;
        }

        singleEquipments = new ArrayList<>(((List<?>) msg.obj).size());
        for (Object o : (List<?>) msg.obj) {
            if (o instanceof SingleEquipment) {
                singleEquipments.add((SingleEquipment) o);
            }
        }
    }

    private void handleEquipDeleted(Message msg) {
        // Deletion results are acted on only when the payload is a View; any such result reloads
        // all devices.
        if (!(msg.obj instanceof View)) {
            return;
        }

        layoutControl.loadDevices();
    }

    @Override
    public void onRemoved(View view) {

    }

    @Override
    public void onAdded(View[] views) {
        // Only views added after a drop (which sets modifyingViews) are submitted. Additions while
        // the flag is clear are not.
        if (!modifyingViews) {
            return;
        }

        layoutControl.submitLayout(views);
    }

    @Override
    public void onAddFailed(View[] views) {
        if (!modifyingViews) {
            return;
        }

        // Clears the flag, so a rejected drop ends the modify cycle without submitting.
        toast(R.string.fm800_invalid_position);
        modifyingViews = false;
    }

    /**
     * Gets the equipment in the views.
     */
    public List<EquipUploadBean> getMicromoduleViewEquips(View[] views) {
        // Maps the given views to upload beans by looking up their equipment in the equipments
        // list.
        return ViewHelper.getEquips(views, equipments);
    }

    /**
     * Gets the equipment in the micromodule view.
     */
    public List<EquipUploadBean> getMicromoduleViewEquips() {
        return ViewHelper.getEquips(micromoduleView, equipments);
    }

    private void showOfflineDialog() {
        // The dialog has no cancel button, and confirm closes the activity.
        showDialogByRes(R.string.fm800_tips, R.string.fm800_user_offline, false, o -> exitActivity());
    }

    private void removeLastDragView() {
        // Only the most recent drop can be removed this way. A second removal, or one with no
        // prior drop, just logs.
        if (lastDragView == null) {
            Log.e("MICRO_MODULE", "NULL last drag view");
            return;
        }

        // The reference is dropped after removal, so a repeated message does not try to remove the
        // same view again.
        micromoduleView.removeViews(new View[] {lastDragView}, false);
        lastDragView = null;
    }

    private void refreshEquipmentList() {
        // Singles come first, then groups, so list position i maps to equipmentList.get(i) in the
        // long-press handler.
        equipmentList.clear();
        equipmentList.addAll(singleEquipments);
        equipmentList.addAll(groupEquipments);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void online() {}

    /**
     * Offline and failure are handled the same way: unbind, then offer only the exit dialog.
     */
    @Override
    public void offline() {
        stopUserStateService();
        showOfflineDialog();
    }

    @Override
    public void failed() {
        stopUserStateService();
        showOfflineDialog();
    }

    @Override
    public void finish() {
        // Unbinds before finishing, so every exit path, including exitActivity, releases the
        // service binding.
        stopUserStateService();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down is handled, so holding back does not stack dialogs. Returning
        // true keeps back from closing the activity before the user confirms.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
            showDialogByRes(R.string.fm800_micromodule_view, R.string.fm800_exit_micromodule_view_edit, true,
                o -> exitActivity());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        titleView = findViewById(R.id.title_view);
        listView = findViewById(R.id.lv);
        micromoduleView = findViewById(R.id.mv);
        // Sizes the grid from layoutInfo, which is why onCreate reads the extra first.
        ViewHelper.configMicromoduleView(micromoduleView, layoutInfo);
        loadingDialog = new LoadingDialog(this, true);
    }

    private void initData() {
        serviceConnection = new FM800UserStateService.LocalServiceConnection(this);
        startUserStateService();
        deviceAdapter = new MicromoduleDeviceAdapter(this, equipmentList);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            // The drag shadow and hidden source are the row's icon view, not the whole row.
            dragView = view.findViewById(R.id.iv);
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragView);
            Intent intent = new Intent();
            // A copy of the equipment travels in the ClipData intent, and dropEquipment reads it
            // back. A placed view therefore never shares an object with the list entry.
            intent.putExtra("LABEL_DRAG_AND_DROP", equipmentList.get(i).copy());
            ClipData clipData = ClipData.newIntent("LABEL_DRAG_AND_DROP", intent);
            dragView.startDrag(clipData, shadowBuilder, dragView, 0);
            dragView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            return true;
        });

        titleView.setText(R.string.fm800_micromodule_view);
        // Starts refresh, loads devices and requests edit mode. Each result arrives later as a
        // handler message, so editable stays false until MSG_ENTER_EDIT_STATE_OK.
        layoutControl.startPeriodicRefresh();
        layoutControl.loadDevices();
        layoutControl.enterEditState();
    }

    private void initListeners() {
        // Drags from the list and from the grid both end in this listener. The presence of the
        // equipment extra tells them apart.
        micromoduleView.setOnDragListener((view, event) -> handleDragEvent(view, event));
        micromoduleView.setOnItemClickListener(v -> showItemMenu(v));

        micromoduleView.setOnItemLongClickListener(v -> startDragView(v));

        micromoduleView.setOnChildViewChangedListener(this);
        // Auto layout needs edit mode. Without it, the click schedules retries to enter edit mode
        // instead.
        findViewById(R.id.btn_auto_layout).setOnClickListener(v -> {
            if (editable) {
                layoutControl.applyQuickLayout();
            } else {
                retryEnterEditState();
            }
        });
        // Leaving edit mode goes through the control's confirm step rather than straight to
        // exitEditState.
        findViewById(R.id.btn_exit_edit).setOnClickListener(v -> layoutControl.confirmExitEditing());
        findViewById(R.id.back_bt).setOnClickListener(v -> showDialogByRes(R.string.fm800_micromodule_view,
            R.string.fm800_exit_micromodule_view_edit, true, o -> exitActivity()));
    }

    private void retryEnterEditState() {
        // Tries enterEditState twice, first at once and then 2000 ms later. Each click schedules
        // its own sequence.
        postRepeated(() -> layoutControl.enterEditState(), COUNT_TRY_AGAIN, INTERVAL_TRY_AGAIN);
        toast(R.string.fm800_is_not_in_edit_state);
    }

    private void exitActivity() {
        // Releases the control and drops queued messages and retries before finishing, so no
        // handler callback runs on a closing activity.
        layoutControl.releaseResources();
        dismissLoading();
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Runs the runnable at most count times, interval milliseconds apart, with the first run
     * posted at once. Example: count 2, interval 2000 runs at 0 ms and 2000 ms; the pass at 4000
     * ms sees tempCount 0 and stops. A count of 0 or less never runs it. Pending passes are
     * dropped by removeCallbacksAndMessages in onDestroy and exitActivity.
     */
    private void postRepeated(Runnable runnable, final int count, final int interval) {
        Runnable cycleRunnable = new Runnable() {
            int tempCount = count;

            int tempInterval = interval;

            @Override
            public void run() {
                if (tempCount <= 0) {
                    return;
                }

                runnable.run();
                handler.postDelayed(this, tempInterval);
                --tempCount;
            }
        };
        handler.post(cycleRunnable);
    }

    /**
     * Mirrors the last enter or exit result from the control. It starts false until
     * MSG_ENTER_EDIT_STATE_OK arrives.
     */
    public boolean isEditable() {
        return editable;
    }

    private void startDragView(View view) {
        // Placed views can be dragged only in edit mode. Otherwise the long press triggers the
        // enter-edit retries.
        if (!isEditable()) {
            retryEnterEditState();
            return;
        }

        dragView = view;
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragView);
        // The intent carries no extra, so the drop reads a null serializable and treats the drag
        // as a move of dragView.
        ClipData clipData = ClipData.newIntent("LABEL_DRAG_AND_DROP", new Intent());
        dragView.startDrag(clipData, shadowBuilder, dragView, 0);
        dragView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    /**
     * Returns true for every action, which keeps the grid receiving events for the rest of the
     * drag after ACTION_DRAG_STARTED.
     */
    private boolean handleDragEvent(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Hides the source during the drag. It is made visible again at ACTION_DRAG_ENDED,
                // whether or not a drop happened.
                dragView.setVisibility(View.INVISIBLE);
                break;
            case DragEvent.ACTION_DROP:
                ClipData clipData = event.getClipData();
                int index = 0;
                // Reads item 0 of the clip. List drags carry a copied AbstractEquipment there, and
                // grid drags carry nothing, giving null.
                Serializable data = clipData.getItemAt(index).getIntent().getSerializableExtra("LABEL_DRAG_AND_DROP");
                dropEquipment(event, data);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                dragView.setVisibility(View.VISIBLE);
                dragView = null;
                break;
        }

        return true;
    }

    private void dropEquipment(DragEvent event, Serializable serializable) {
        // Set before the view is added, so the grid's onAdded callback submits this change.
        modifyingViews = true;
        if (serializable instanceof AbstractEquipment) {
            AbstractEquipment equipment = (AbstractEquipment) serializable;
            // Converts the drop point into a grid cell that fits the equipment's width and height
            // spans.
            int[] position = micromoduleView.getPosition(event.getX(), event.getY(), equipment.getWidthSpan(),
                equipment.getHeightSpan());
            // The new view is kept as lastDragView, so MSG_REMOVE_MICROMODULE_VIEWS can remove it
            // again.
            lastDragView = ViewHelper.createEquipmentView(this, micromoduleView, equipment, position);
            micromoduleView.addView(lastDragView);
        } else {
            // a view already in the micromodule view is moved: no extra data is attached to the drag
            if ((serializable == null) && (dragView != null)) {
                // Grid children are expected to carry ViewParams. The copy keeps the live params
                // unchanged until setViewParams applies the result.
                AbstractMicromoduleView.ViewParams viewParams =
                    (AbstractMicromoduleView.ViewParams) dragView.getLayoutParams();
                viewParams = viewParams.copy();
                int[] position = micromoduleView.getPosition(event.getX(), event.getY(), viewParams.wSpan,
                    viewParams.hSpan);
                // Builds probe params at the target cell with the dragged view's spans and ids,
                // and findView uses them to detect a view already there.
                AbstractMicromoduleView.ViewParams params = ViewHelper.newViewParams(viewParams.wSpan, viewParams.hSpan,
                    position[0], position[1], viewParams.equipId, viewParams.equipTypeId, viewParams.subEquipFlag);
                View view = micromoduleView.findView(params);
                // An empty target moves the view. Example: getPosition returns {3, 5}, so row
                // becomes 3 and col 5. An occupied target swaps the two views instead.
                if (view == null) {
                    viewParams.row = position[0];
                    viewParams.col = position[1];
                    micromoduleView.setViewParams(dragView, viewParams);
                } else {
                    micromoduleView.exchangeView(dragView, view);
                }
            }
        }
    }

    private void showItemMenu(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Only grid items carrying ViewParams get a menu; any other view is ignored.
        if (!(layoutParams instanceof AbstractMicromoduleView.ViewParams)) {
            return;
        }

        AbstractMicromoduleView.ViewParams viewParams = (AbstractMicromoduleView.ViewParams) layoutParams;
        showPopupWindow(v, getStringList(R.array.array_micromodule_device_click), (popupWindow, position) -> {
            switch (position) {
                case 0:
                    // Menu entry 0 asks for confirmation, then deletes the equipment behind the
                    // view.
                    showDialogByRes(R.string.fm800_tips, R.string.fm800_confirm_tip, true,
                        button -> setViewEquipment(button, viewParams.equipId, viewParams.subEquipFlag));
                    break;
                case 1:
                    String title = getString(R.string.fm800_details);
                    Equipment equipment = ViewHelper.findEquipment(equipments, viewParams.equipId, "");
                    // Details come from the equipments list; "UNKNOWN" is shown when no match is
                    // found.
                    String description = equipment == null ? "UNKNOWN" : equipment.getDescription(this);
                    // Only the middle label is set, and showDialog is called with only confirm
                    // true, so the result is a single centre confirm button with no listener.
                    String[] buttonText = {"", getString(R.string.fm800_confirm), ""};
                    UtilTools.checkStringArray(buttonText);
                    showDialog(title, description, false, true, false, buttonText, null, null, null);
                    break;
            }
        });
    }

    private void setViewEquipment(View view, String key, String subFlag) {
        // The delete result comes back as MSG_DELETE_SINGLE_EQUIP_OK, which reloads the devices.
        layoutControl.deleteEquip(view, key, subFlag);
    }

    private void showPopupWindow(View anchor, List<String> data, CommonPopupWindow.OnItemClickListener listener) {
        // The popup is as wide as the tapped view and sized to its rows. It is built on the UI
        // thread.
        runOnUiThread(() -> new CommonPopupWindow.Builder(this).setWidth(anchor.getWidth())
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setData(data)
            .setAnchor(anchor)
            .setOnItemClickListener(listener)
            .create()
            .show());
    }

    private void updateLayoutDevices(LayoutInfo layoutInfo, List<LayoutDeviceBean> unSortedLayoutDevices) {
        // Loading is shown and dismissed through runOnUiThread, so both are posted around the
        // synchronous redraw.
        showLoading(R.string.fm800_drawing_micromodule_views);
        ArrayList<LayoutDeviceBean> addLayoutDevices = new ArrayList<>(16);
        ArrayList<LayoutDeviceBean> deleteLayoutDevices = new ArrayList<>(16);
        // compareLayout fills the add and delete lists from the previous snapshot and the new
        // list.
        ViewHelper.compareLayout(previousLayoutDevices, unSortedLayoutDevices, addLayoutDevices, deleteLayoutDevices);
        // The snapshot is replaced only after comparing, so the next device message is diffed
        // against what was just drawn.
        previousLayoutDevices.clear();
        previousLayoutDevices.addAll(unSortedLayoutDevices);
        ViewHelper.updateDevices(this, micromoduleView, addLayoutDevices, deleteLayoutDevices,
            layoutInfo.hasRoomMonitor());
        dismissLoading();
    }

    private List<String> getStringList(@ArrayRes int array) {
        return Arrays.asList(getStringArray(array));
    }

    private String[] getStringArray(@ArrayRes int array) {
        return getResources().getStringArray(array);
    }

    public void showLoading() {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                return;
            }

            // An open dialog is dismissed and shown again, so a repeated call restarts it rather
            // than stacking.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog.show();
        });
    }

    public void showLoading(@StringRes int msgResId) {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                return;
            }

            // Both -1 and 0 fall back to the default loading text.
            int resId = ((msgResId == -1) || (msgResId == 0)) ? R.string.loading_msg : msgResId;

            loadingDialog.setLoadingMessage(getString(resId));
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog.show();
        });
    }

    public void dismissLoading() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Resets the message after dismissal, so the next call without a message shows the
                // default text.
                loadingDialog.setLoadingMessage(getString(R.string.loading_msg));
            }
        });
    }

    private void showTipDialog(String message, String msgTip, boolean isCancel,
        CommonDialog.OnRightBtnClickListener rightListener) {
        runOnUiThread(() -> {
            // Only one common dialog shows at a time. While one is open, or the activity is
            // finishing, the request is dropped, not queued.
            if (commonDialog != null && commonDialog.isShowing() || isFinishing()) {
                return;
            }

            CommonDialog.Builder builder = new CommonDialog.Builder(this).setTitle(message)
                .setMessageView(R.layout.dialog_fm800_common)
                .setCanceledOnTouchOutside(false)
                .setCanceledOnClickRightButton(true)
                .setCanceledOnClickLeftButton(true)
                .setOnMessageViewBoundListener(
                    (commonDialog, view) -> ((TextView) view.findViewById(R.id.tv_content)).setText(msgTip))
                .setLeftBtnVisibility(toVisibility(isCancel))
                .setCenterBtnVisibility(View.GONE)
                .setRightBtnVisibility(toVisibility(true))
                .setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.fm800_confirm);
            if (rightListener != null) {
                builder.setRightBtnClickListener(rightListener);
            }
            commonDialog = builder.create();
            commonDialog.show();
        });
    }

    private int toVisibility(boolean visible) {
        // Hidden buttons use INVISIBLE, not GONE, so they still keep their space in the dialog
        // layout.
        return visible ? View.VISIBLE : View.INVISIBLE;
    }

    public void showLoading(String message) {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                return;
            }

            String loadingMessage = TextUtils.isEmpty(message) ? getString(R.string.loading_msg) : message;

            loadingDialog.setLoadingMessage(loadingMessage);
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog.show();
        });
    }

    public void toast(@StringRes int id) {
        toast(getString(id));
    }

    public void toast(String message) {
        // Null or empty text shows nothing, including an empty string resource.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        ToastUtil.showShortToast(message);
    }

    public void startUserStateService() {
        Intent userStateService = new Intent(this, FM800UserStateService.class);
        // Records whether binding succeeded, so stopUserStateService unbinds only a live binding.
        serviceBound = bindService(userStateService, serviceConnection, BIND_AUTO_CREATE);
    }

    private void stopUserStateService() {
        // The flag is cleared only after a successful unbind. After that, the repeated calls from
        // offline, failed and finish do nothing.
        if (serviceBound) {
            try {
                unbindService(serviceConnection);
                serviceBound = false;
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }
        }
    }

    private void showDialog(String title, String message, boolean alert, boolean confirm, boolean quit,
        String[] buttonText, CommonDialog.OnLeftBtnClickListener leftListener,
        CommonDialog.OnCenterBtnClickListener centerListener, CommonDialog.OnRightBtnClickListener rightListener) {
        runOnUiThread(() -> {
            // Uses the same single-dialog rule as showTipDialog.
            if (commonDialog != null && commonDialog.isShowing() || isFinishing()) {
                return;
            }

            String cancel = getString(R.string.cancel);
            String clear = "";
            String ok = getString(R.string.fm800_confirm);
            // Entries override the default labels by index: 0 left, 1 centre, 2 right. A shorter
            // array keeps the defaults for the rest.
            if (buttonText != null) {
                if (buttonText.length > 0) {
                    cancel = buttonText[0];
                }
                if (buttonText.length > 1) {
                    clear = buttonText[1];
                }
                if (buttonText.length > 2) {
                    ok = buttonText[2];
                }
            }

            CommonDialog.Builder builder = new CommonDialog.Builder(this).setTitle(title)
                .setMessageView(R.layout.dialog_fm800_common)
                .setCanceledOnTouchOutside(false)
                .setCanceledOnClickRightButton(true)
                .setOnMessageViewBoundListener(
                    (commonDialog, view) -> ((TextView) view.findViewById(R.id.tv_content)).setText(message))
                .setLeftBtnVisibility(toVisibility(alert))
                .setCenterBtnVisibility(toVisibility(confirm))
                .setRightBtnVisibility(toVisibility(quit))
                .setLeftBtnText(cancel)
                .setCenterBtnText(clear)
                .setRightBtnText(ok);
            // An empty centre label hides the centre button even when confirm is true.
            if (TextUtils.isEmpty(clear)) {
                builder.setCenterBtnVisibility(toVisibility(false));
            }

            if (leftListener != null) {
                builder.setLeftBtnClickListener(leftListener);
            }
            if (centerListener != null) {
                builder.setCenterBtnClickListener(centerListener);
            }
            if (rightListener != null) {
                builder.setRightBtnClickListener(rightListener);
            }

            commonDialog = builder.create();
            commonDialog.show();
        });
    }

    private void showDialogByRes(@StringRes int message, @StringRes int msgTip, boolean isCancel,
        CommonDialog.OnRightBtnClickListener rightListener) {
        showTipDialog(getString(message), getString(msgTip), isCancel, rightListener);
    }

    public void showConfirmDialog(@StringRes int tipRes, boolean cancel, boolean canceledOnTouchOutside,
        ConfirmCommDialog.OnConfirmListener listener) {
        // Unlike showDialog, this builds and shows the dialog directly, with no single-dialog
        // check and no posting to the UI thread.
        ConfirmCommDialog dialog = new ConfirmCommDialog(this, getString(tipRes), cancel);
        dialog.setOnConfirmListener(listener);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
