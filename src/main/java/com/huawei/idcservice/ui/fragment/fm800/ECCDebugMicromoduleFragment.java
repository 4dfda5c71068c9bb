/*
 * Debugging step that shows the micromodule floor layout read from the device, and lets the user
 * set up or edit that layout. Once the step completes, a one-second ticker calls onTick; every
 * sixth tick, AcquireDataTask runs on mExecutor. The task fetches the layout, then the device
 * list, and posts three messages in that order, which handleMessage uses to update mLayoutInfo,
 * mDeviceBeans and then the view. The settings dialog fills in a LayoutInfo and posts it on
 * confirm; configLayoutParams sends it to the device and opens MicromoduleLayoutActivity. The
 * isLock and isFirstRefresh flags are shared between ticker, worker and visibility callbacks, and
 * the ticker is stopped before leaving for the next or previous step.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.LayoutDeviceBean;
import com.huawei.idcservice.domain.fm800.LayoutInfo;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.activity.fm800.CommonPopupWindow;
import com.huawei.idcservice.ui.activity.fm800.MicromoduleLayoutActivity;
import com.huawei.idcservice.ui.view.fm800.MicromoduleView;
import com.huawei.idcservice.ui.view.fm800.ViewHelper;
import com.huawei.idcservice.util.ImageUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * ECC debugging Micromodule view fragment.
 */
@NotProguard
public class ECCDebugMicromoduleFragment extends FM800DebugFragment {
    /**
     * TAG is a constant of {@code String}.
     */
    private static final String TAG = "MicromoduleFragment";

    /**
     * Progress is a static variable.
     */
    public static int sProgress;

    /**
     * Tag constants to modify basic settings.
     */
    private static final int MODIFY_BASIC_SETTINGS = 0;

    /**
     * Tag constants to modify equipments.
     */
    private static final int MODIFY_EQUIPMENTS = 1;

    /**
     * Tag constants to modify channel parameters.
     */
    private static final int MODIFY_CHANNEL_PARAMETERS = 2;

    /**
     * Message constants sent when the micromodule layout settings are confirmed.
     */
    private static final int MSG_MICROMODULE_CONFIG_CHANGED = 0x10;

    /**
     * Message constants to acquired micromdoule layout information complete.
     */
    private static final int MSG_ACQUIRED_LAYOUT_INFO_COMPLETE = 0x20;

    /**
     * Message constants to acquired device list information complete.
     */
    private static final int MSG_ACQUIRED_DEVICE_LIST_COMPLETE = 0x30;

    /**
     * Message constants to update micromodule views.
     */
    private static final int MSG_MICROMODULE_ACQUIRED_DATA_COMPLETE = 0x40;

    /**
     * The number of ticks between two refreshes of the view.
     */
    private static final int INTERVAL_MICROMODULE_VIEW_REFRESH = 5;

    /**
     * The constant of time interval of a tick. (unit: millisecond)
     */
    private static final int INTERVAL_TIME_TICK = 1000;

    /**
     * Layout information of system device.
     */
    private LayoutInfo mLayoutInfo = new LayoutInfo();

    /**
     * List of system device.
     */
    private List<LayoutDeviceBean> mDeviceBeans = new ArrayList<LayoutDeviceBean>();

    /**
     * List of system device at last refresh view.
     */
    private List<LayoutDeviceBean> mLastDeviceBeans = new ArrayList<LayoutDeviceBean>();

    // view id : tv_no_data
    private TextView tvNoData;

    // view id : mv
    private MicromoduleView mv;

    // view id : bt_add_micromodule
    private Button btAdd;

    // the remaining ticks until the view is refreshed
    private int mMvRefreshRemainingTime;

    // a task to acquire data, e.g. layout information and device's list.
    private AcquireDataTask mAcquireDataTask = new AcquireDataTask();

    // a flag for switching page for the first time
    private boolean isFirstRefresh = true;

    // a flag that suppresses view refreshes while the view is being updated or the page is invisible
    private boolean isLock = false;

    // a flag for the current page whether or not to layout
    private boolean hasLayout;

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_micromodule_layout;
    }

    /**
     * The value comes from the static sProgress, so it is shared by every instance of this
     * fragment and survives leaving and re-entering the step.
     */
    @Override
    protected int getProgress() {
        return sProgress;
    }

    /**
     * The views must be bound here before any message reaches updateMicromoduleView, which
     * dereferences tvNoData, btAdd and mv without null checks.
     */
    @Override
    protected void onViewsBound(View view) {
        super.onViewsBound(view);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        mv = (MicromoduleView) findViewById(R.id.mv);
        btAdd = (Button) findViewById(R.id.bt_add_micromodule);
        btAdd.setOnClickListener(this::onAdd);
        findViewById(R.id.ll_edit_view).setOnClickListener(this::onEdit);
    }

    private void onAdd(View view) {
        modifyBasicSettings();
    }

    /**
     * The popup positions 0, 1 and 2 line up with MODIFY_BASIC_SETTINGS, MODIFY_EQUIPMENTS and
     * MODIFY_CHANNEL_PARAMETERS, so the string array must keep that order. Any other position does
     * nothing.
     */
    private void onEdit(View view) {
        showPopupWindow(view, getStringsList(R.array.array_micromodule_modify),
            new CommonPopupWindow.Callback() {
                @Override
                public void onDismiss() {
                }

                @Override
                public void onItemClick(View view, int pos) {
                    switch (pos) {
                        case MODIFY_BASIC_SETTINGS:
                            modifyBasicSettings();
                            break;

                        case MODIFY_EQUIPMENTS:
                            modifyEquipments();
                            break;

                        case MODIFY_CHANNEL_PARAMETERS:
                            modifyChannelParameters();
                            break;

                        default:
                            break;
                    }
                }
            });
    }

    /**
     * modify basic settings of micromodule layout
     */
    private void modifyBasicSettings() {
        // hasLayout is set by the last updateMicromoduleView call. When a layout of mode 4 or 5 is
        // already shown, the user must first confirm the clear-view warning before the settings
        // dialog opens.
        if (hasLayout) {
            showDialog(getString(R.string.fm800_tips),
                getString(R.string.fm800_clear_micromodule_view_tips),
                true, null, view -> showSettingsDialog());
        } else {
            showSettingsDialog();
        }
    }

    /**
     * Modify micromodule device information.
     */
    private void modifyEquipments() {
        // mLayoutInfo is the latest layout fetched from the device, so nothing opens until a valid
        // layout has been acquired.
        toMicromoduleActivity(mLayoutInfo, "modify_equipment");
    }

    /**
     * Modify micromodule channel parameter information
     */
    private void modifyChannelParameters() {
        // Channel parameters are not edited here; the choice only shows a message.
        toast(R.string.fm800_modify_channel_params);
    }

    /**
     * Returns silently when the fragment is detached, because the dialog and resource lookups need
     * a live activity.
     */
    private void showSettingsDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // A fresh LayoutInfo is built on each open, so values from an earlier, cancelled dialog
        // never carry over. Its defaults match what the dialog first displays: room monitor "0"
        // (the first monitor item) and 10 cabinets per row.
        LayoutInfo info = new LayoutInfo();
        info.setRoomMonitor("0");
        info.setNumberPerRow(10);
        Resources resources = activity.getResources();
        String[] layoutTypes = resources.getStringArray(R.array.fm800_layout_modes);
        String[] roomMonitorItems = resources.getStringArray(R.array.fm800_room_monitor);
        int[] layoutStylesImages = ImageUtil.getResourceIds(resources, R.array.fm800_layout_modes_preview_imgs);
        new CommonDialog.Builder(activity)
            .setTitle(R.string.fm800_micromodule_modify_basic)
            .setMessageView(R.layout.dialog_fm800_add_micromodule_layout)
            .setOnMessageViewBoundListener((dialog, view) -> onMessageViewClick(view, layoutTypes, roomMonitorItems,
                layoutStylesImages, info))
            .setCenterBtnVisibility(View.GONE)
            .setLeftBtnText(R.string.cancel)
            .setRightBtnText(R.string.fm800_confirm)
            .setCanceledOnClickRightButton(true)
            .setCanceledOnClickLeftButton(true)
            .setRightBtnClickListener(view -> {
                // Confirmation is not acted on directly; the filled LayoutInfo travels as the
                // message object, and handleMessage passes it to configLayoutParams.
                mHandler.obtainMessage(MSG_MICROMODULE_CONFIG_CHANGED, info).sendToTarget();
            })
            .create()
            .show();
    }

    private void configLayoutParams(LayoutInfo info) {
        FragmentActivity activity = getActivity();
        // Each rejection ends with a toast and sends nothing to the device.
        if (info == null || !info.isValid() || activity == null) {
            toast(R.string.fm800_invalid_layout_settings);
            return;
        }

        // A row count above 50 is refused. For example, 50 is accepted and 51 shows the
        // invalid-number toast.
        if (info.getNumberPerRow() > 50) {
            toast(R.string.fm800_invalid_micromodule_number);
            return;
        }

        // The request runs on mExecutor, so the loading indicator brackets a blocking call.
        mExecutor.submit(() -> {
            showLoading(R.string.fm800_setting_micromodule_view_params);
            Entity entity = mFm800DataRequest.setPlaneViewParams(info.getLayoutMode(), info.getNumberPerRow(),
                info.getRoomMonitor());
            dismissLoading();

            // Success is judged only by whether the response text contains "ok" in any letter
            // case. Anything else, including an empty response, counts as failure.
            if (!entity.getResponseText().toLowerCase(Locale.ENGLISH).contains("ok")) {
                toast(R.string.fm800_setting_micromodule_view_params_failed);
            } else {
                toMicromoduleActivity(info, "modify_basic_settings");
            }
        });
    }

    // redirect to modify micromodule activity
    private void toMicromoduleActivity(LayoutInfo layoutInfo, String operation) {
        // Only modes "4" and "5" open the layout editor. Mode "13" only shows a toast asking for
        // another choice, and any other mode is ignored.
        if (layoutInfo == null || !layoutInfo.isValid()) {
            return;
        }
        switch (layoutInfo.getLayoutMode()) {
            case "13":
                toast(R.string.fm800_choose_empty_micromodule_layout);
                break;

            case "4":
            case "5":
                Intent intent = new Intent(getActivity(), MicromoduleLayoutActivity.class);
                // The whole LayoutInfo is passed as an extra under this key, so the receiving
                // activity has to read it back with the same key.
                intent.putExtra("micormodule_view_layout_information", layoutInfo);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Wires the dialog's widgets to the shared layoutInfo. Every control writes straight into that
     * object, and the object is what the confirm button later posts.
     */
    private void onMessageViewClick(View view, String[] layoutTypes, String[] roomMonitorItems, int[] layoutStylesImages,
        LayoutInfo layoutInfo) {
        TextView tvLayoutType = (TextView) view.findViewById(R.id.tv_layout_type);
        ImageView ivLayoutType = (ImageView) view.findViewById(R.id.iv_layout_type);
        FrameLayout frameLayoutStyle = (FrameLayout) view.findViewById(R.id.fl_layout_style);
        EditText etNumberOfCabinetsPerRow = (EditText) view.findViewById(R.id.et_number_of_cabinets_per_row);
        // The prefilled "10" matches the numberPerRow default set in showSettingsDialog.
        etNumberOfCabinetsPerRow.setText("10");
        TextView tvRoomMonitor = (TextView) view.findViewById(R.id.tv_room_monitor);
        ImageView ivRoomMonitor = (ImageView) view.findViewById(R.id.iv_room_monitor);
        FrameLayout flRoomMonitor = (FrameLayout) view.findViewById(R.id.fl_room_monitor);
        ImageView ivPrePic = (ImageView) view.findViewById(R.id.iv_layout_preview);

        // The labels start at index 0 of each array, which matches the room monitor default of
        // "0".
        tvLayoutType.setText(layoutTypes[0]);
        tvRoomMonitor.setText(roomMonitorItems[0]);

        etNumberOfCabinetsPerRow.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text that does not parse leaves the last good value in place. For example,
                // deleting "12" one character at a time stores 1 at "1", then keeps 1 when the
                // field becomes empty.
                String s = etNumberOfCabinetsPerRow.getText().toString();
                try {
                    layoutInfo.setNumberPerRow(Integer.parseInt(s));
                } catch (NumberFormatException e) {
                    Log.d("", "onMessageViewClick(): " + e);
                }
            }
        });

        frameLayoutStyle.setOnClickListener(v -> {
            ivLayoutType.setImageResource(R.drawable.fm800_arrow_up);
            showPopupWindow(frameLayoutStyle, Arrays.asList(layoutTypes),
                new CommonPopupWindow.Callback() {
                    @Override
                    public void onDismiss() {
                        ivLayoutType.setImageResource(R.drawable.fm800_arrow_down);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        tvLayoutType.setText(layoutTypes[position]);
                        ivPrePic.setImageResource(layoutStylesImages[position]);

                        // Popup positions map to layout mode codes: 1 gives "4", 2 gives "5", 3
                        // gives "13", and position 0 stores an empty string. The preview image
                        // uses the same index, so the image array must follow the order of the
                        // layout-type array.
                        String layoutMode = "";
                        if (position == 1) {
                            layoutMode = "4";
                        } else if (position == 2) {
                            layoutMode = "5";
                        } else if (position == 3) {
                            layoutMode = "13";
                        }
                        layoutInfo.setLayoutMode(layoutMode);
                    }
                });
        });

        flRoomMonitor.setOnClickListener(v -> {
            ivRoomMonitor.setImageResource(R.drawable.fm800_arrow_up);
            showPopupWindow(flRoomMonitor, Arrays.asList(roomMonitorItems),
                new CommonPopupWindow.Callback() {
                    @Override
                    public void onDismiss() {
                        ivRoomMonitor.setImageResource(R.drawable.fm800_arrow_down);
                    }

                    @Override
                    public void onItemClick(View view, int position) {
                        tvRoomMonitor.setText(roomMonitorItems[position]);

                        // Only the first room-monitor item maps to "0"; every other position maps
                        // to "1".
                        String roomMonitorStr = "1";
                        if (position == 0) {
                            roomMonitorStr = "0";
                        }
                        layoutInfo.setRoomMonitor(roomMonitorStr);
                    }
                });
        });
    }

    private void updateMicromoduleView(LayoutInfo layoutInfo, List<LayoutDeviceBean> deviceBeans) {
        // Nulls are removed first, so the comparison with mLastDeviceBeans and the copy into it
        // only see real beans.
        UtilTools.removeNulls(deviceBeans);
        String layoutMode = layoutInfo.getLayoutMode();
        // With no layout mode at all, the view is left exactly as it was, including hasLayout.
        if (TextUtils.isEmpty(layoutMode)) {
            return;
        }
        // Only modes "4" and "5" show the micromodule view. Any other code, such as "0" or "13",
        // shows the empty state with the add button, and returns before touching mv.
        switch (layoutMode) {
            case "4":
            case "5":
                tvNoData.setVisibility(View.GONE);
                btAdd.setVisibility(View.GONE);
                mv.setVisibility(View.VISIBLE);
                hasLayout = true;
                break;

            case "0":
            case "13":
            default:
                tvNoData.setVisibility(View.VISIBLE);
                btAdd.setVisibility(View.VISIBLE);
                mv.setVisibility(View.GONE);
                hasLayout = false;
                return;
        }

        // isLock makes onTick skip while the view is being rebuilt, so no new fetch starts midway.
        isLock = true;
        ViewHelper.configMicromoduleView(mv, layoutInfo);
        List<LayoutDeviceBean> removedDevices = new ArrayList<LayoutDeviceBean>(16);
        List<LayoutDeviceBean> addedDevices = new ArrayList<LayoutDeviceBean>(16);

        // Only the differences from the previous refresh are applied. compareLayout fills
        // removedDevices and addedDevices from the old and new lists.
        ViewHelper.compareLayout(mLastDeviceBeans, deviceBeans, removedDevices, addedDevices);

        // The snapshot is replaced after the comparison, so the next refresh compares against what
        // is now on screen.
        mLastDeviceBeans.clear();
        mLastDeviceBeans.addAll(deviceBeans);

        ViewHelper.updateDevices(getActivity(), mv, removedDevices, addedDevices, layoutInfo.hasRoomMonitor());
        isLock = false;
    }

    /**
     * mMvRefreshRemainingTime starts at 0, so the first tick fetches at once and resets the
     * counter to 5. The next five ticks count it down to 0, and the sixth fetches again, so with
     * 1000 ms ticks the data refreshes every six seconds.
     */
    private void refreshMicromoduleView() {
        if (mMvRefreshRemainingTime > 0) {
            mMvRefreshRemainingTime--;
        } else {
            mMvRefreshRemainingTime = INTERVAL_MICROMODULE_VIEW_REFRESH;
            requestMicromoduleView();
        }
    }

    private void requestMicromoduleView() {
        // Submitting to a shut-down executor would be rejected, so the request is dropped with
        // only a log line.
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            Log.d("", "requestMicromoduleView null");
            return;
        }
        // The same AcquireDataTask instance is reused for every fetch.
        mExecutor.submit(mAcquireDataTask);
    }

    private void startTimeTicker() {
        Log.d("", "startTimeTicker");
        // shutdownNow in stopTimeTicker leaves the old pool unusable, so a single-thread pool is
        // created again here. The first tick runs with no delay.
        if (mScheduledExecutor == null || mScheduledExecutor.isTerminated()
            || mScheduledExecutor.isShutdown()) {
            mScheduledExecutor = Executors.newScheduledThreadPool(1);
        }
        mScheduledExecutor.scheduleAtFixedRate(this::onTick, 0, INTERVAL_TIME_TICK, TimeUnit.MILLISECONDS);
    }

    private void stopTimeTicker() {
        if (mScheduledExecutor == null || mScheduledExecutor.isShutdown()
            || mScheduledExecutor.isTerminated()) {
            return;
        }
        Log.d("", "stopTimeTicker");
        // shutdownNow also interrupts a tick that is running, and the next startTimeTicker call
        // makes a new pool.
        mScheduledExecutor.shutdownNow();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages from AcquireDataTask come in the order layout, device list, data complete. The
        // final message therefore renders the layout and list stored by the two before it.
        switch (msg.what) {
            case MSG_MICROMODULE_CONFIG_CHANGED:
                if (msg.obj instanceof LayoutInfo) {
                    configLayoutParams((LayoutInfo) msg.obj);
                }
                break;

            case MSG_ACQUIRED_DEVICE_LIST_COMPLETE:
                // The list is checked element by element, so anything that is not a
                // LayoutDeviceBean is dropped. A message without a list leaves mDeviceBeans
                // unchanged.
                if (msg.obj instanceof List<?>) {
                    List<?> list = (List<?>) msg.obj;
                    mDeviceBeans.clear();
                    for (Object i : list) {
                        if (i instanceof LayoutDeviceBean) {
                            LayoutDeviceBean bean = (LayoutDeviceBean) i;
                            mDeviceBeans.add(bean);
                        }
                    }
                }
                break;

            case MSG_ACQUIRED_LAYOUT_INFO_COMPLETE:
                if (msg.obj instanceof LayoutInfo) {
                    LayoutInfo layoutInfo = (LayoutInfo) msg.obj;
                    // wrap merges the fetched info into the stored object, and the result replaces
                    // mLayoutInfo.
                    mLayoutInfo = mLayoutInfo.wrap(layoutInfo);
                }
                break;

            case MSG_MICROMODULE_ACQUIRED_DATA_COMPLETE:
                updateMicromoduleView(mLayoutInfo, mDeviceBeans);
                break;

            default:
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    @Override
    protected void onComplete() {
        // The ticker starts only when the step reports completion, and that first tick fetches the
        // data right away.
        startTimeTicker();
    }

    @Override
    protected void next() {
        super.next();
        // The ticker is stopped before saving, so no further refresh changes mDeviceBeans while it
        // is being serialised.
        stopTimeTicker();

        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        // The same device-list JSON is stored for both language fields.
        mStep.setDataZh(toJson(mDeviceBeans));
        mStep.setDataEn(toJson(mDeviceBeans));
        mStep.setDone(true);
        saveData();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        // Navigation to the next step waits until the step data has been written to the database.
        startFragment(ECCDebugVideoFragment.class);
    }

    @Override
    protected int getNextBtnId() {
        return R.id.btn_next;
    }

    @Override
    protected void previous() {
        super.previous();
        stopTimeTicker();
        startFragment(ECCDebugOtherFragment.class);
    }

    @Override
    protected int getPreviousBtnId() {
        return R.id.btn_previous;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // A fetch is submitted at once on becoming visible, outside the tick countdown. Clearing
        // isLock lets later ticks refresh again.
        requestMicromoduleView();
        isLock = false;
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // While invisible, ticks are ignored. Resetting isFirstRefresh makes the next fetch show
        // its loading messages again.
        isLock = true;
        isFirstRefresh = true;
    }

    /**
     * Runs on the scheduled executor thread; it only decides whether a refresh is due and never
     * touches views itself.
     */
    protected void onTick() {
        if (isLock) {
            return;
        }
        refreshMicromoduleView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment stops the ticker and showing it starts the ticker again,
        // independently of onVisible and onInvisible.
        if (hidden) {
            stopTimeTicker();
        } else {
            startTimeTicker();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Both requests run one after the other on a worker thread. Results reach the fragment only
     * through mHandler messages, and isFirstRefresh is cleared once the first full pass has been
     * posted.
     */
    private class AcquireDataTask implements Runnable {
        @Override
        public void run() {
            LayoutInfo layoutInfo = acquireLayout();
            mHandler.obtainMessage(MSG_ACQUIRED_LAYOUT_INFO_COMPLETE, layoutInfo).sendToTarget();

            List<LayoutDeviceBean> beans = acquireDevices();
            mHandler.obtainMessage(MSG_ACQUIRED_DEVICE_LIST_COMPLETE, beans).sendToTarget();

            mHandler.obtainMessage(MSG_MICROMODULE_ACQUIRED_DATA_COMPLETE).sendToTarget();
            isFirstRefresh = false;
        }

        private List<LayoutDeviceBean> acquireDevices() {
            if (isFirstRefresh) {
                showLoading(R.string.fm800_acquire_micromodule_devices);
            }
            Entity entity2 = mFm800DataRequest.getMicromoduleDevices();
            // A failed request only shows a toast; the response text is still parsed and a result
            // is returned and posted.
            if (!mFm800DataRequest.isSuccess(entity2)) {
                toast(R.string.fm800_acquire_micromodule_devices_failed);
            }
            List<LayoutDeviceBean> beans = LayoutDeviceBean.LayoutDeviceParser.parseBeans(entity2.getResponseText());
            dismissLoading();
            return beans;
        }

        private LayoutInfo acquireLayout() {
            // The loading indicator is shown only while isFirstRefresh is true, so regular
            // background refreshes run without it.
            if (isFirstRefresh) {
                showLoading(R.string.fm800_acquire_micromodule_layout);
            }
            Entity entity1 = mFm800DataRequest.getPlaneViewLayoutStyle();
            if (!mFm800DataRequest.isSuccess(entity1)) {
                toast(R.string.fm800_acquire_micromodule_layout_failed);
            }
            LayoutInfo layoutInfo = LayoutInfo.LayoutInfoParser.parseInfo(entity1.getResponseText());
            dismissLoading();
            return layoutInfo;
        }
    }
}
