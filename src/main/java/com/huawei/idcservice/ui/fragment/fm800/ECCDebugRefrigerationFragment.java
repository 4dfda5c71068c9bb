/*
 * Shows refrigeration debug items for the FM800, one tab per matching device. requestData runs on
 * the shared executor: it fetches every equipment, keeps those whose type id is 41011, queries
 * three monitor categories for each and posts the non-empty groups to the handler as message 16.
 * On the handler's thread itemGroups is swapped in, buildTabs recreates one tab per group, and
 * refreshSelection marks the chosen tab and copies its group into items, the list the adapter
 * displays. Data loads when the view completes and again each time the fragment becomes visible;
 * this step saves nothing.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.AllEquipsResponse;
import com.huawei.idcservice.domain.fm800.Equipment;
import com.huawei.idcservice.domain.fm800.RefrigerationItem;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.ui.adapter.fm800.RefrigerationListViewAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能描述: 制冷界面实现类
 */
public class ECCDebugRefrigerationFragment extends FM800DebugFragment {
    /**
     * Static, so the step's progress is shared by every instance of this fragment.
     */
    public static int sProgress;
    private ListView listView;
    private LinearLayout tabContainer;
    /**
     * This is the one list handed to the adapter; refreshSelection refills it in place, since
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<RefrigerationItem> items = new ArrayList<>();
    /**
     * Each inner list holds the items of one device and is never empty, so index i here matches
     * the i-th tab view.
     */
    private List<List<RefrigerationItem>> itemGroups = new ArrayList<>();

    private RefrigerationListViewAdapter adapter;

    private Drawable normalBackground;
    private Drawable selectedBackground;
    private int selectedIndex;

    @Override
    protected void onVisible() {
        super.onVisible();
        requestData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = super.handleMessage(msg);

        switch (msg.what) {
            // Message 16 carries the groups loaded by requestData, so itemGroups is replaced and the
            // tabs are rebuilt on the handler's thread.
            case 16:
                itemGroups = (List<List<RefrigerationItem>>) msg.obj;
                buildTabs();
                break;
            default:
                break;
        }

        return ret;
    }

    @Override
    protected void onViewsBound(View view) {
        super.onViewsBound(view);
        listView = (ListView) findViewById(R.id.lv_list);
        tabContainer = (LinearLayout) findViewById(R.id.ll_tabs);
    }

    @Override
    protected void onComplete() {
        Activity activity = getActivity();
        // Without an activity there are no resources for the adapter or the backgrounds, so
        // nothing is set up or loaded.
        if (activity == null) {
            return;
        }

        adapter = new RefrigerationListViewAdapter(activity, this, items);
        listView.setAdapter(adapter);

        normalBackground = activity.getResources().getDrawable(R.drawable.shape_btn_unselect_2);
        selectedBackground = activity.getResources().getDrawable(R.drawable.shape_btn_select_2);

        requestData();
    }

    private void buildTabs() {
        // Old tabs are dropped first, so after each load the child count equals itemGroups.size(),
        // which refreshSelection relies on when it indexes children.
        tabContainer.removeAllViews();

        TextView itemTextView;
        int size = itemGroups.size();
        for (int itemIndex = 0; itemIndex < size; ++itemIndex) {
            // The first item's device name labels each tab. requestData keeps no empty group.
            itemTextView = createTabView(itemGroups.get(itemIndex).get(0).getDeviceName());
            itemTextView.setBackground(normalBackground);
            // The tag stores the group index that onTabClick reads back.
            itemTextView.setTag(itemIndex);
            tabContainer.addView(itemTextView, itemTextView.getLayoutParams());
            itemTextView.setOnClickListener((view) -> onTabClick(view));
        }

        // 重新选择选项卡
        refreshSelection();
    }

    private TextView createTabView(final String name) {
        Activity activity = getActivity();
        if (activity == null) {
            // A missing activity throws here, because the tab cannot be styled without the
            // activity's resources.
            throw new NullPointerException("getActivity is null");
        }

        TextView item = new TextView(getActivity());
        item.setTextColor(activity.getResources().getColor(R.color.color_text_grayone));
        item.setTextSize(10);
        item.setText(name);
        item.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        item.setLayoutParams(param);
        item.setPadding(10, 0, 30, 0);

        return item;
    }

    private void requestData() {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // onVisible and onComplete can both queue a request. Locking on the fragment stops
                // two runs from loading at the same time.
                synchronized (ECCDebugRefrigerationFragment.this) {
                    ECCDebugRefrigerationFragment.this.showLoading(getString(R.string.fm800_loading));

                    List<List<RefrigerationItem>> groups = new ArrayList<>();

                    // 获取所有的设备
                    Entity entity = mFm800DataRequest.getMonitorInfo();
                    // On failure the loading indicator is dismissed and no message is posted, so
                    // the tabs from the previous load stay as they were.
                    if (!mFm800DataRequest.isSuccess(entity)) {
                        toast(R.string.fm800_failed_to_acquire_all_equipments);
                        dismissLoading();
                        return;
                    }

                    // 从所有的设备中筛选出类型为41011的设备
                    AllEquipsResponse allEquipsResponse = new AllEquipsResponse(entity.getResponseText());
                    List<Equipment> allEquips = allEquipsResponse.getEquipments();

                    // A HashSet drops duplicates by Equipment's equality, and its iteration order
                    // need not match the device list, so tab order is not tied to the order the
                    // server returns.
                    Set<Equipment> effectEquipments = new HashSet<>();
                    for (Equipment equipment : allEquips) {
                        if ("41011".equals(equipment.getTypeId())) {
                            effectEquipments.add(equipment);
                        }
                    }

                    List<RefrigerationItem> list;
                    for (Equipment equip : effectEquipments) {
                        // A device with no items in any of the three categories gets no tab.
                        list = queryRefrigerationItems(equip);
                        if (!list.isEmpty()) {
                            groups.add(list);
                        }
                    }

                    dismissLoading();
                    // groups is a new list for each run and is handed over whole, so the handler
                    // never sees a half-filled list.
                    mHandler.obtainMessage(16, groups).sendToTarget();
                }
            }

            // 查询调测项列表
            private List<RefrigerationItem> queryRefrigerationItems(Equipment equip) {
                String deviceId = equip.getId();
                String deviceName = equip.getName();

                // The three queries are tagged 1, 2 and 3 in that order, and their items are
                // joined in the same order into one list for the device.
                Entity entity = mFm800DataRequest.queryMonitorInfoFor21(deviceId);
                List<RefrigerationItem> items = mFm800DataRequest.parseRefrigerationItems(entity, 1, deviceName);

                List<RefrigerationItem> allItems = new ArrayList<>(items);

                entity = mFm800DataRequest.queryMonitorInfoFor23(deviceId);
                items = mFm800DataRequest.parseRefrigerationItems(entity, 2, deviceName);

                allItems.addAll(items);

                entity = mFm800DataRequest.queryMonitorInfoFor25(deviceId);
                items = mFm800DataRequest.parseRefrigerationItems(entity, 3, deviceName);

                allItems.addAll(items);

                return allItems;
            }
        });
    }

    private void onTabClick(View view) {
        if (getActivity() == null) {
            return;
        }

        TextView btn = (view instanceof TextView) ? (TextView) view : null;
        if (btn == null) {
            return;
        }

        Object tag = btn.getTag();
        // A tag that is not an Integer maps to -1 and is ignored, as is a click on the tab already
        // selected.
        int index = tag instanceof Integer ? (int) tag : -1;
        // 选择的控件不对，则直接退出
        if (index < 0 || index == selectedIndex) {
            return;
        }

        selectedIndex = index;
        refreshSelection();
    }

    private void refreshSelection() {
        // With no groups the no-data view is shown and items keeps its previous contents.
        if (itemGroups.isEmpty()) {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            return;
        }

        findViewById(R.id.no_data).setVisibility(View.GONE);
        if (selectedIndex >= itemGroups.size()) {
            selectedIndex = 0;
        }

        // Only the chosen tab gets the selected background; every other tab is reset, which clears
        // the previous selection.
        for (int i = 0; i < itemGroups.size(); ++i) {
            View tabBtn = tabContainer.getChildAt(i);
            Drawable background = (i == selectedIndex) ? selectedBackground : normalBackground;
            tabBtn.setBackground(background);
        }

        // selectedIndex is kept across rebuilds and falls back to the first group when out of range.
        List<RefrigerationItem> list = itemGroups.get(selectedIndex);
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(ECCDebugVideoFragment.class);
    }

    @Override
    protected void next() {
        super.next();
        // No step data is written; onDatabaseSaved is called directly, so moving on only opens
        // ECCDebugCfgGeneralityFragment.
        onDatabaseSaved();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        startFragment(ECCDebugCfgGeneralityFragment.class);
    }

    @Override
    protected int getNextBtnId() {
        return R.id.btn_next;
    }

    @Override
    protected int getPreviousBtnId() {
        return R.id.btn_previous;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_refrigeration_layout;
    }

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }
}
