/*
 * Fills in one quality patrol step taken from GlobalStore's last step. The screen shows the step's
 * title and description and lets the user choose a result, or open data entry for "fill" steps. It
 * lists the step's sub-steps and counters and keeps a photo list through PhotoBaseActivity.
 * Tapping a sub-step pushes it and opens QualityPatrolNeedPhotoActivity; tapping a counter stores
 * it in GlobalStore and opens a barcode or data screen. The complete button and the back key both
 * write the photos and description back, save the step and finish. onResume reloads the value and
 * counters so edits made in child screens show.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.dao.QualityPatrolStepDao;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.domain.QualitySettingPhotoInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.QualityPatrolGuideAdapter;
import com.huawei.idcservice.ui.adapter.QualityPatrolGuideAdapterPhoto;
import com.huawei.idcservice.ui.base.PhotoBaseActivity;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class QualityPatrolStepsettingActivity extends PhotoBaseActivity<QualitySettingPhotoInfo> implements
        AdapterView.OnItemClickListener {

    /**
     * Compared with step.getType() through equals; the value is a String, so the match is on text.
     */
    private static final Object fillTypeTag = "fill";

    private ImageView photoIcon1;

    private ImageView photoIcon3;

    private RelativeLayout conclusionLayout;

    private TextView descriptionView;

    private ImageView backButton;

    private TextView titleView;

    private RelativeLayout descriptionLayout;

    private TextView valueView;

    private QualityPatrolStep step;

    private EditText describeEdit;

    private TextView completeButton;

    private LinearLayoutForListView needPhotoListView;

    private Collection<QualityPatrolStep> subSteps;

    private List<QualityPatrolStep> subStepList = new ArrayList<QualityPatrolStep>();

    private QualityPatrolGuideAdapterPhoto needPhotoAdapter;

    private LinearLayoutForListView counterListView;

    private QualityPatrolGuideAdapter counterAdapter;

    private View headView;

    /**
     * Counter last tapped; it is also handed to the child screen through GlobalStore.setCounter.
     */
    public Counter mInfo;

    /**
     * Flat list of every counter across the step's groups; loadCounters replaces it with a new
     * list.
     */
    private List<Counter> counterList = new ArrayList<Counter>();

    /**
     * 加载监控项
     */
    private void loadCounters() {
        Collection<Counters> counters = step.getCounters();
        counterList = new ArrayList<Counter>();
        if (counters == null) {
            return;
        }

        for (Counters group : counters) {
            java.util.Collection<Counter> groupCounters = group.getCounterList();
            for (Counter counter : groupCounters) {
                counterList.add(counter);
            }
        }

    }

    private void refreshCounters() {
        loadCounters();

        // Only touches the adapter when counters exist, which is also when initEvents created
        // counterAdapter.
        if (counterList != null && !counterList.isEmpty()) {
            counterAdapter.notifyDataSetChanged();
            counterListView.setAdapter(counterAdapter);
        }
    }

    @Override
    protected void initEvents() {
        // Precondition: a step was pushed on GlobalStore before this screen opened.
        step = (QualityPatrolStep) GlobalStore.getLastStep();
        if (step.getDescription() != null) {
            descriptionView.setText(step.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
        setTitleView();
        // The sub-step adapter is created only when sub-steps exist; otherwise the list stays
        // empty.
        if (step.getSubSteps() != null) {
            subSteps = step.getSubSteps();

            for (QualityPatrolStep subStep : subSteps) {
                subStepList.add(subStep);
            }

            needPhotoAdapter = new QualityPatrolGuideAdapterPhoto(getBaseContext(), subStepList);
            needPhotoAdapter.setClickListener(subStepClickListener);
            needPhotoListView.setAdapter(needPhotoAdapter);
        }
        if (step.getCounters() != null) {
            Collection<Counters> counters = step.getCounters();

            for (Counters group : counters) {
                java.util.Collection<Counter> groupCounters = group.getCounterList();
                for (Counter counter : groupCounters) {
                    counterList.add(counter);
                }
            }

            counterAdapter = new QualityPatrolGuideAdapter(this, counterList);
            counterAdapter.setClickListener(counterClickListener);
            counterListView.setAdapter(counterAdapter);
            counterListView.setVisibility(View.VISIBLE);
        }
        // Entries with both photo slots null are removed from the step's own collection through
        // the iterator. All other entries are added to photoList.
        Iterator<QualitySettingPhotoInfo> qualityIterator = step.getQualitySettingPhotoInfo().iterator();

        while (qualityIterator.hasNext()) {
            QualitySettingPhotoInfo next = qualityIterator.next();

            if (next.getPhotoOne() == null && next.getPhotoTwo() == null) {
                qualityIterator.remove();
                continue;
            }

            photoList.add(next);
            // The literal is already upper case, so this is a plain equality check on photoOne.
            if ("SHOW_ADD__PIC".toUpperCase().equals(next.getPhotoOne())) {
                setAddPicShown(true);
            }
        }

        if (step.getPhotoDescribe() != null) {
            describeEdit.setText(step.getPhotoDescribe());
        }
    }

    @Override
    protected void initViews() {
        // super.initViews runs first; recyclerView is not declared here, so it is the base class's
        // field.
        super.initViews();

        headView = findViewById(R.id.head_include);
        titleView = (TextView) headView.findViewById(R.id.title_view);
        backButton = (ImageView) headView.findViewById(R.id.back_bt);
        backButton.setOnClickListener(this);

        descriptionView = (TextView) findViewById(R.id.acc_name);
        descriptionLayout = (RelativeLayout) findViewById(R.id.description_rl);
        valueView = (TextView) findViewById(R.id.acc_unit);
        completeButton = (TextView) findViewById(R.id.health_complete_btn);
        conclusionLayout = (RelativeLayout) findViewById(R.id.hl_conclusion);
        needPhotoListView = (LinearLayoutForListView) findViewById(R.id.needphoto_lv);
        describeEdit = (EditText) findViewById(R.id.health_setting_describe_et);
        photoIcon1 = (ImageView) findViewById(R.id.health_setting_photo_icon1);
        photoIcon3 = (ImageView) findViewById(R.id.health_setting_photo_icon3);
        counterListView = (LinearLayoutForListView) findViewById(R.id.counter_lv);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void loadScreenData() {
        conclusionLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        photoIcon1.setOnClickListener(this);
        photoIcon3.setOnClickListener(this);
    }

    @Override
    protected PhotoBaseDao<QualitySettingPhotoInfo> createDao() {
        return new PhotoBaseDao<QualitySettingPhotoInfo>(this, QualitySettingPhotoInfo.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hl_conclusion:
                // getType must not be null here. Only "fill" steps open DataSettingActivity; all
                // others pick from the step's options.
                if (step.getType().equals(fillTypeTag)) {
                    startActivity(new Intent(this, DataSettingActivity.class));
                } else {
                    List<String> options = IOSDialogUtil.getOptions(this, step.getOptionList());
                    showOptionSheet(step, options);
                }
                break;
            case R.id.health_complete_btn:
                // Complete: the current photos and description text are written to the step and
                // saved. Progress is then recomputed before finishing.
                step.setQualitySettingPhotoInfo(photoList);
                step.setPhotoDescribe(describeEdit.getText().toString());

                QualityPatrolStepDao stepDao = new QualityPatrolStepDao(getApplicationContext());
                stepDao.saveOrUpdate(step);
                step.changeProgressValue();
                finish();
                break;
            case R.id.health_setting_photo_icon1:
                requestGallery();
                break;
            case R.id.health_setting_photo_icon3:
                requestCamera();
                break;
            default:
                break;
        }

        // Runs after the switch for every click, so the base class also sees each view.
        super.onClick(view);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recomputes progress on every destroy, including after complete or back have already done
        // so.
        if (step != null) {
            step.changeProgressValue();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts. An open option sheet is just closed; otherwise the
        // step is saved exactly as the complete button does.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            if (IOSDialogUtil.isShowing()) {
                IOSDialogUtil.cancel();
                return true;
            }

            step.setQualitySettingPhotoInfo(photoList);
            step.setPhotoDescribe(describeEdit.getText().toString());

            QualityPatrolStepDao stepDao = new QualityPatrolStepDao(getApplicationContext());
            stepDao.saveOrUpdate(step);
            step.changeProgressValue();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The value may have been changed by DataSettingActivity while this screen was paused.
        if (step.getValue() != null) {
            valueView.setText(step.getValue());
        }
        refreshCounters();
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.healthpatrostepitem;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.acceptence_step;
    }

    // 标题只显示冒号之后的部分
    public void setTitleView() {

        String title = step.getName();
        if (StringUtils.isNotEmpty(title) && title.contains(":")) {
            // The text after the first colon is kept. Example: "A:B:C" becomes "B:C"; a title
            // without a colon is shown whole.
            title = title.substring(title.indexOf(":") + 1);
        }
        titleView.setText(title);
    }

    private void showOptionSheet(final QualityPatrolStep step, final List<String> options) {

        IOSDialogUtil.showSheet(this, options,
                new IOSDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        String option = options.get(which);
                        // The chosen option is saved at once through QualityPatrolStepDao and
                        // shown in valueView.
                        step.setValue(option);
                        QualityPatrolStepDao stepDao = new QualityPatrolStepDao(getApplicationContext());
                        stepDao.saveOrUpdate(step);
                        valueView.setText(step.getValue());
                        IOSDialogUtil.dismiss();
                    }
                });
    }

    @Override
    @NonNull
    protected QualitySettingPhotoInfo createPhotoItem(String absolutePath) {
        QualitySettingPhotoInfo qualitySettingPhotoInfo = new QualitySettingPhotoInfo();
        qualitySettingPhotoInfo.setPhotoOne(absolutePath);
        photoList.add(qualitySettingPhotoInfo);
        qualitySettingPhotoInfo.setFatherStep(step);
        return qualitySettingPhotoInfo;
    }

    View.OnClickListener counterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 判断点击类型，进行相应的界面加载
            mInfo = counterAdapter.getItem(((Integer) v.getTag()));

            // getDescription must not be null. "needphoto" counters open BarCodeSettingActivity;
            // every other counter opens DataSettingActivity.
            if (mInfo.getDescription().equals("needphoto")) {
                GlobalStore.setCounter(mInfo);
                Intent intent = new Intent(QualityPatrolStepsettingActivity.this,
                        BarCodeSettingActivity.class);
                startActivity(intent);
            } else {
                GlobalStore.setCounter(mInfo);
                Intent intent = new Intent(QualityPatrolStepsettingActivity.this,
                        DataSettingActivity.class);
                startActivity(intent);
            }

        }
    };

    View.OnClickListener subStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QualityPatrolStep item = needPhotoAdapter.getItem(((Integer) v.getTag()));
            // The pushed sub-step becomes GlobalStore's last step for
            // QualityPatrolNeedPhotoActivity. That screen pops it on finish, so this step is last
            // again.
            GlobalStore.pushStep(item);
            Intent intent = new Intent(QualityPatrolStepsettingActivity.this,
                    QualityPatrolNeedPhotoActivity.class);
            startActivity(intent);

        }
    };

}
