/*
 * Shows one quality patrol step taken from the top of the step stack in GlobalStore, as two lists:
 * the counters of all its Counters groups, and its sub-steps. Each list has its own adapter and
 * click listener. Tapping a counter hands it over through GlobalStore and opens a barcode or data
 * screen. Tapping a sub-step pushes it onto the stack and opens a photo or step-setting screen. On
 * resume the screen pops anything left above its own step and redraws both lists; when it finishes
 * it pops its own step, so each push is matched by one pop.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.adapter.QualityPatrolGuideAdapter;
import com.huawei.idcservice.ui.adapter.QualityPatrolGuideAdapterType2;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.ui.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 质量巡检步骤界面：GuideActivity 把所选步骤压入 GlobalStore 的步骤栈后打开本界面，
 * 界面列出该步骤的计数项与子步骤，与 MaintainPatrolGuideActivity 对维护保养步骤的做法相同。
 */
public class QualityPatrolGuideActivity extends BaseActivity {

    /**
     * Set once in initEvents and never null afterwards; onResume and onDestroy compare the top of
     * the stack to this exact object.
     */
    private QualityPatrolStep currentStep;

    private MarqueeTextView titleView;

    private LinearLayoutForListView counterListView;

    private LinearLayoutForListView subStepListView;

    private Button completeButton;

    private QualityPatrolGuideAdapter counterAdapter;

    private QualityPatrolGuideAdapterType2 subStepAdapter;

    /**
     * loadData fills this list and initEvents hands it to the counter adapter; it is cleared
     * rather than replaced on each load.
     */
    private final List<Counter> counterList = new ArrayList<Counter>();

    private final List<QualityPatrolStep> subStepList = new ArrayList<QualityPatrolStep>();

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
        // initEvents writes to these views, so this must run before it.
        titleView = (MarqueeTextView) findViewById(R.id.healthy_title_views);
        counterListView = (LinearLayoutForListView) findViewById(R.id.health_lv);
        subStepListView = (LinearLayoutForListView) findViewById(R.id.health_lv2);
        completeButton = (Button) findViewById(R.id.health_btn_complete);
        findViewById(R.id.back_bt).setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    /** 步骤取自步骤栈顶；栈为空时用空步骤，界面仅显示空列表。 */
    @Override
    protected void initEvents() {
        // The top of the stack must be a QualityPatrolStep or null; any other step type on top
        // fails this cast.
        currentStep = (QualityPatrolStep) GlobalStore.getLastStep();
        if (currentStep == null) {
            currentStep = new QualityPatrolStep();
        }
        // Only the text after the first colon is shown, so "Room:UPS check" becomes "UPS check"
        // and "a:b:c" becomes "b:c"; a null name stays null.
        String title = currentStep.getName();
        if (title != null && title.contains(":")) {
            title = title.substring(title.indexOf(":") + 1);
        }
        titleView.setText(title);
        // Both lists are filled before the adapters are built, so the first draw already has the
        // rows.
        loadData();
        counterAdapter = new QualityPatrolGuideAdapter(this, counterList);
        counterAdapter.setClickListener(counterClickListener);
        counterListView.setAdapter(counterAdapter);
        subStepAdapter = new QualityPatrolGuideAdapterType2(this, subStepList);
        subStepAdapter.setClickListener(stepClickListener);
        subStepListView.setAdapter(subStepAdapter);
    }

    /**
     * Clearing first means a second call does not duplicate rows. A null counter set or sub-step
     * list leaves that list empty. Counters are appended group by group in order, so groups of 2
     * and 3 give 5 rows.
     */
    private void loadData() {
        counterList.clear();
        subStepList.clear();
        if (currentStep.getCounters() != null) {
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
        // Pops until this screen's step is back on top or the stack is empty. If this step is not
        // on the stack at all, the loop empties the whole stack.
        while (currentStep != null && GlobalStore.getLastStep() != null
                && GlobalStore.getLastStep() != currentStep) {
            GlobalStore.removeLastStep();
        }
        // The adapters exist only after initEvents, so a resume before that skips the redraw.
        if (counterAdapter != null) {
            currentStep.changeProgressValue();
            counterAdapter.notifyDataSetChanged();
            subStepAdapter.notifyDataSetChanged();
            counterListView.setAdapter(counterAdapter);
            subStepListView.setAdapter(subStepAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Finishing lets onDestroy pop this screen's step, since isFinishing is then true.
        if (v.getId() == R.id.health_btn_complete) {
            finish();
            return;
        }
        super.onClick(v);
    }

    /** 与 onCreate 前 GuideActivity 压入的步骤成对：本界面关闭时弹出栈顶步骤。 */
    @Override
    protected void onDestroy() {
        // A screen destroyed to be recreated (e.g. on rotation) keeps its step for the new one.
        if (isFinishing() && GlobalStore.getLastStep() == currentStep) {
            GlobalStore.removeLastStep();
        }
        super.onDestroy();
    }

    /** 无选项的计数项按描述打开条码界面("needphoto")或数据界面，计数项经 GlobalStore 传递。 */
    View.OnClickListener counterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter's row view must carry its position as an Integer tag.
            Counter counter = counterAdapter.getItem((Integer) view.getTag());
            GlobalStore.setCounter(counter);
            // Writing the constant first means a null description does not throw; a null
            // description opens the data screen.
            if ("needphoto".equals(counter.getDescription())) {
                startActivity(new Intent(QualityPatrolGuideActivity.this, BarCodeSettingActivity.class));
            } else {
                startActivity(new Intent(QualityPatrolGuideActivity.this, DataSettingActivity.class));
            }
        }
    };

    /** 子步骤先压栈再打开子界面；需拍照的子步骤进入拍照界面。 */
    View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            QualityPatrolStep childStep = subStepAdapter.getItem(position);
            // The step is pushed before the child screen starts, so that screen finds it with
            // getLastStep. onResume here pops it again afterwards if the child left it on the
            // stack.
            subStepAdapter.setSelectedPosition(position);
            GlobalStore.pushStep(childStep);
            if (childStep.isNeedPhoto()) {
                startActivity(new Intent(QualityPatrolGuideActivity.this, QualityPatrolNeedPhotoActivity.class));
            } else {
                startActivity(new Intent(QualityPatrolGuideActivity.this, QualityPatrolStepsettingActivity.class));
            }
        }
    };
}
