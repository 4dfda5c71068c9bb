/*
 * Shows one health-patrol step: its counters, flattened into one list, its sub-steps in another,
 * and a photo and remark area that is saved with the step. The step is the top of GlobalStore's
 * step stack when initEvents runs. Clicks publish a counter or push a child step through
 * GlobalStore before opening the next screen. onResume trims the stack back to this step and
 * redraws, and onDestroy pops it. Photos live in the inherited photoList, which createPhotoItem
 * appends to.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.HealthPatrolStepDao;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.HealthPhotoInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.HealthPatrolGuideAdapter;
import com.huawei.idcservice.ui.adapter.HealthPatrolGuideAdapterType2;
import com.huawei.idcservice.ui.base.PhotoBaseActivity;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.ui.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康巡检步骤界面：GuideActivity 把所选步骤压入 GlobalStore 的步骤栈后打开本界面，
 * 界面列出该步骤的计数项与子步骤，并为步骤本身拍照和写备注，与 MaintainPatrolGuideActivity
 * 对维护保养步骤的做法相同。
 */
public class HealthPatrolGuideActivity extends PhotoBaseActivity<HealthPhotoInfo> {

    /**
     * Either the stack top at initEvents or a new empty step. onResume and onDestroy compare it
     * against the stack top by reference.
     */
    private HealthPatrolStep currentStep;

    private MarqueeTextView titleView;

    private LinearLayoutForListView counterListView;

    private LinearLayoutForListView subStepListView;

    private Button completeButton;

    private LinearLayout photoViewLayout;

    private EditText describeEditText;

    private TextView remarkTextView;

    private HealthPatrolGuideAdapter counterAdapter;

    private HealthPatrolGuideAdapterType2 subStepAdapter;

    /**
     * Both lists are the adapters' backing data; loadData refills them in place and never replaces
     * them.
     */
    private final List<Counter> counterList = new ArrayList<Counter>();

    private final List<HealthPatrolStep> subStepList = new ArrayList<HealthPatrolStep>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_healthy_potrol_guide;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.health_ll;
    }

    @Override
    protected void initViews() {
        titleView = (MarqueeTextView) findViewById(R.id.healthy_title_views);
        counterListView = (LinearLayoutForListView) findViewById(R.id.health_lv);
        subStepListView = (LinearLayoutForListView) findViewById(R.id.health_lv2);
        completeButton = (Button) findViewById(R.id.health_btn_complete);
        findViewById(R.id.back_bt).setOnClickListener(this);
        completeButton.setOnClickListener(this);
        photoViewLayout = (LinearLayout) findViewById(R.id.health_photo_view);
        describeEditText = (EditText) findViewById(R.id.health_describe_et);
        remarkTextView = (TextView) findViewById(R.id.healthy_skip_layouts);
        remarkTextView.setOnClickListener(this);
        // 健康巡检步骤不连接设备，也没有可选结果
        findViewById(R.id.site_setting_rl2).setVisibility(View.GONE);
        findViewById(R.id.site_setting_rl5).setVisibility(View.GONE);
        findViewById(R.id.health_photo_icon3).setOnClickListener(this);
        findViewById(R.id.health_photo_icon1).setOnClickListener(this);
        super.initViews();
    }

    /** 步骤取自步骤栈顶；栈为空时用空步骤，界面仅显示空列表。 */
    @Override
    protected void initEvents() {
        currentStep = (HealthPatrolStep) GlobalStore.getLastStep();
        if (currentStep == null) {
            currentStep = new HealthPatrolStep();
        }
        String title = currentStep.getName();
        // Only the text after the first colon is shown, so "A:B:C" becomes "B:C". A name without a
        // colon is shown whole, and a null name shows empty text.
        if (title != null && title.contains(":")) {
            title = title.substring(title.indexOf(":") + 1);
        }
        titleView.setText(title);
        // The adapters are created over the already filled lists, with no notify afterwards, so
        // loadData has to run first.
        loadData();
        counterAdapter = new HealthPatrolGuideAdapter(this, counterList);
        counterAdapter.setItemClickListener(counterClickListener);
        counterListView.setAdapter(counterAdapter);
        subStepAdapter = new HealthPatrolGuideAdapterType2(this, subStepList);
        subStepAdapter.setItemClickListener(stepClickListener);
        subStepListView.setAdapter(subStepAdapter);
        describeEditText.setText(currentStep.getPhotoDescribe());
        // 照片或备注已有时备注区展开；"SHOW_ADD__PIC" 项是添加照片的格子
        for (HealthPhotoInfo info : currentStep.getHealthPhotoInfo()) {
            // Every stored photo item, marker included, goes into photoList, which the complete
            // button writes back onto the step.
            photoList.add(info);
            if ("SHOW_ADD__PIC".equals(info.getPhotoOne())) {
                setAddPicShown(true);
            }
        }
        // The remark area is hidden only when there is no photo item and the description is empty.
        if (photoList.isEmpty() && StringUtils.isEmpty(currentStep.getPhotoDescribe())) {
            photoViewLayout.setVisibility(View.GONE);
        }
        // The label follows visibility: a hidden area offers add_remark and a shown area offers
        // delete_remark, the same pairing the click handler keeps.
        remarkTextView.setText(getResourceString(photoViewLayout.getVisibility() == View.GONE
                ? R.string.add_remark : R.string.delete_remark));
    }

    private void loadData() {
        // Clearing first lets loadData repeat without duplicating rows; null counter groups or
        // sub-steps leave the matching list empty.
        counterList.clear();
        subStepList.clear();
        if (currentStep.getCounters() != null) {
            // Each Counters group adds its counters in order, so a step with groups of 2 and 3
            // counters shows 5 rows.
            for (Counters cs : currentStep.getCounters()) {
                counterList.addAll(cs.getCounterList());
            }
        }
        if (currentStep.getSubSteps() != null) {
            subStepList.addAll(currentStep.getSubSteps());
        }
    }

    /**
     * 从子界面返回时刷新计数项的值和子步骤的状态。步骤设置界面退出时不弹出自己的步骤，
     * 因此先把栈顶还原为本界面的步骤。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Pops entries above this step, such as a child pushed by stepClickListener, until this
        // step is on top or the stack is empty.
        while (currentStep != null && GlobalStore.getLastStep() != null
                && GlobalStore.getLastStep() != currentStep) {
            GlobalStore.removeLastStep();
        }
        // counterAdapter stays null until initEvents has run. Once it is set, changeProgressValue
        // is called on the step before both lists are redrawn.
        if (counterAdapter != null) {
            currentStep.changeProgressValue();
            counterAdapter.notifyDataSetChanged();
            subStepAdapter.notifyDataSetChanged();
            // Besides the notify calls, each list view is given its adapter again.
            counterListView.setAdapter(counterAdapter);
            subStepListView.setAdapter(subStepAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Complete stores the description text and the whole photoList on the step, then saves the
        // step through HealthPatrolStepDao before finishing. The return keeps this click from
        // reaching super.onClick.
        if (v.getId() == R.id.health_btn_complete) {
            // 步骤的照片与备注随步骤保存
            currentStep.setPhotoDescribe(describeEditText.getText().toString());
            currentStep.setHealthPhotoInfo(photoList);
            new HealthPatrolStepDao(getApplicationContext()).saveStep(currentStep);
            finish();
            return;
        } else if (v.getId() == R.id.healthy_skip_layouts) {
            // The remark button toggles the area, and the new visibility picks the label, so the
            // label always names the opposite action.
            boolean show = photoViewLayout.getVisibility() == View.GONE;
            photoViewLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            remarkTextView.setText(getResourceString(show ? R.string.delete_remark : R.string.add_remark));
        } else if (v.getId() == R.id.health_photo_icon3) {
            requestCamera();
        } else if (v.getId() == R.id.health_photo_icon1) {
            requestGallery();
        }
        // Clicks other than complete reach the base class, including back_bt and the two photo
        // icons after their request call.
        super.onClick(v);
    }

    @Override
    protected HealthPhotoInfo createPhotoItem(String path) {
        // The new item is added to photoList here and linked to this step as its father, so the
        // list already holds it when this returns.
        HealthPhotoInfo info = new HealthPhotoInfo();
        info.setPhotoOne(path);
        photoList.add(info);
        info.setFatherStep(currentStep);
        return info;
    }

    @Override
    protected PhotoBaseDao<HealthPhotoInfo> createDao() {
        return new PhotoBaseDao<HealthPhotoInfo>(this, HealthPhotoInfo.class);
    }

    /** 与 onCreate 前 GuideActivity 压入的步骤成对：本界面关闭时弹出栈顶步骤。 */
    @Override
    protected void onDestroy() {
        // Compares by reference: the fresh empty step made in initEvents was never pushed, so
        // nothing is popped for it, and a different step on top is left in place.
        if (GlobalStore.getLastStep() == currentStep) {
            GlobalStore.removeLastStep();
        }
        super.onDestroy();
    }

    /** 无选项的计数项按描述打开条码界面("needphoto")或数据界面，计数项经 GlobalStore 传递。 */
    View.OnClickListener counterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The row tag is read as an Integer position. The counter is stored in GlobalStore
            // before the screen starts, because both target screens get plain Intents with no
            // extras.
            Counter counter = counterAdapter.getItem((Integer) view.getTag());
            GlobalStore.setCounter(counter);
            if ("needphoto".equals(counter.getDescription())) {
                startActivity(new Intent(HealthPatrolGuideActivity.this, BarCodeSettingActivity.class));
            } else {
                startActivity(new Intent(HealthPatrolGuideActivity.this, DataSettingActivity.class));
            }
        }
    };

    /** 子步骤先压栈再打开子界面；需拍照的子步骤进入拍照界面。 */
    View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            HealthPatrolStep childStep = subStepAdapter.getItem(position);
            subStepAdapter.setSelectedPosition(position);
            // Pushing before startActivity puts the child on top when the child screen opens;
            // onResume here pops it on return if it is still there.
            GlobalStore.pushStep(childStep);
            if (childStep.isNeedPhoto()) {
                startActivity(new Intent(HealthPatrolGuideActivity.this, HealthPatrolNeedPhotoActivity.class));
            } else {
                startActivity(new Intent(HealthPatrolGuideActivity.this, HealthPatrolStepsettingActivity.class));
            }
        }
    };
}
