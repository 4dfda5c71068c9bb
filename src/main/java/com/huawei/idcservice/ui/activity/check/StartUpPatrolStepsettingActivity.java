/*
 * Shows one start-up patrol step for editing: its title, description and value, its sub-steps, a
 * flattened list of counter fields, and its photos handled by PhotoBaseActivity. The step is read
 * from GlobalStore in initEvents. Tapping a sub-step pushes it onto GlobalStore and opens
 * StartUpPatrolNeedPhotoActivity. Tapping a counter stores it with GlobalStore.setCounter and
 * opens a barcode or data screen. The complete button and the back key both write photoList and
 * the typed description into the step, save it, update progress and finish, while onResume reloads
 * the value and counters.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.dao.StartUpPatrolStepDao;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.StartUpSettingPhotoInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.activity.BarCodeSettingActivity;
import com.huawei.idcservice.ui.activity.DataSettingActivity;
import com.huawei.idcservice.ui.adapter.StartUpPatrolGuideAdapter;
import com.huawei.idcservice.ui.adapter.StartUpPatrolGuideAdapterPhoto;
import com.huawei.idcservice.ui.base.PhotoBaseActivity;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class StartUpPatrolStepsettingActivity extends PhotoBaseActivity<StartUpSettingPhotoInfo> {
    /**
     * Compared against the step's type; String.equals accepts it because the held value is a
     * String.
     */
    private static final Object FILL_TYPE = "fill";
    private TextView            descriptionView;
    private TextView            valueView;
    private TextView            completeButton;
    private RelativeLayout      conclusionLayout;
    private RelativeLayout      descriptionLayout;
    private ImageView           photoIconOne;
    private ImageView           photoIconThree;
    private LinearLayoutForListView photoListView;
    private EditText                describeEdit;
    private StartUpPatrolGuideAdapterPhoto photoAdapter2;
    private Collection<StartUpPatrolStep>  subSteps;
    /**
     * The sub-steps copied into a List for photoAdapter2, which reads items by position.
     */
    private List<StartUpPatrolStep>        subStepList = new ArrayList<StartUpPatrolStep>();
    private StartUpPatrolStep              patrolStep;

    // header
    private View                        headView;
    private ImageView                   backButton;
    /**
     * The counter last tapped, which is also handed to the next screen through
     * GlobalStore.setCounter.
     */
    public Counter mInfo;
    private List<Counter>               counterList = new ArrayList<Counter>();
    private StartUpPatrolGuideAdapter            counterAdapter;
    private LinearLayoutForListView     counterListView;
    private TextView                    titleView;

    /**
     * Rebuilds counterList as a fresh list holding every Counter of every Counters group in order.
     * A null group collection leaves the previous list unchanged.
     */
    private void loadCounters() {
        Collection<Counters> collection = patrolStep.getCounters();
        if (collection == null) {
            return;
        }
        counterList = new ArrayList<Counter>();
        for (Counters counters : collection) {
            java.util.Collection<Counter> listCounter = counters.getCounterList();
            for (Counter counter : listCounter) {
                counterList.add(counter);
            }
        }
    }

    /**
     * Without counters, initEvents never creates counterAdapter. loadCounters then returns early
     * and counterList keeps its empty initial value, so the isEmpty check keeps the null adapter
     * untouched.
     */
    private void refreshCounters() {
        loadCounters();
        if (null != counterList && !counterList.isEmpty()) {
            counterAdapter.notifyDataSetChanged();
            counterListView.setAdapter(counterAdapter);
        }
    }

    /**
     * Entries with neither photo are removed from the step's own collection through the iterator;
     * every other entry is appended to photoList.
     */
    private void loadPhotoInfos() {
        Iterator<StartUpSettingPhotoInfo> it = patrolStep.getHealthSettingPhotoInfo()
                                                .iterator();
        while (it.hasNext()) {
            StartUpSettingPhotoInfo curStepInfo = it.next();
            if (curStepInfo.getPhotoOne() == null
                && curStepInfo.getPhotoTwo() == null) {
                it.remove();
            } else {
                photoList.add(curStepInfo);
                // A photoOne equal to this marker string turns on the base screen's add-picture
                // entry.
                if ("SHOW_ADD__PIC".toUpperCase().equals(
                    curStepInfo.getPhotoOne())) {
                    setAddPicShown(true);
                }
            }
        }
    }

    @Override
    protected void initEvents() {
        patrolStep = (StartUpPatrolStep) GlobalStore.getLastStep();
        // A step without a description hides the whole description row.
        if (patrolStep.getDescription() != null) {
            descriptionView.setText(patrolStep.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
        setTitleView();
        // Without sub-steps, photoAdapter2 stays null and no sub-step rows are shown.
        if (null != patrolStep.getSubSteps()) {
            subSteps = patrolStep.getSubSteps();
            for (StartUpPatrolStep subStep : subSteps) {
                subStepList.add(subStep);
            }
            photoAdapter2 = new StartUpPatrolGuideAdapterPhoto(getBaseContext(),
                subStepList);
            photoAdapter2.setItemClickListener(subStepClickListener);
            photoListView.setAdapter(photoAdapter2);
        }
        // 读取步骤的表单项
        if (null != patrolStep.getCounters()) {
            Collection<Counters> collection = patrolStep.getCounters();
            for (Counters counters : collection) {
                java.util.Collection<Counter> listCounter = counters.getCounterList();
                for (Counter counter : listCounter) {
                    counterList.add(counter);
                }
            }
            counterAdapter = new StartUpPatrolGuideAdapter(this,
                counterList);
            counterAdapter.setItemClickListener(counterClickListener);
            counterListView.setAdapter(counterAdapter);
            counterListView.setVisibility(View.VISIBLE);
        }
        describeEdit.setText(patrolStep.getPhotoDescribe());
        loadPhotoInfos();
    }

    @Override
    protected void initViews() {
        // The base screen's own views are set up before this screen's.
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
        photoListView = (LinearLayoutForListView) findViewById(R.id.needphoto_lv);
        describeEdit = (EditText) findViewById(R.id.health_setting_describe_et);
        LinearLayoutForListView needPhotoLl = (LinearLayoutForListView) findViewById(R.id.health_setting_needphoto);
        photoIconOne = (ImageView) findViewById(R.id.health_setting_photo_icon1);
        photoIconThree = (ImageView) findViewById(R.id.health_setting_photo_icon3);
        counterListView = (LinearLayoutForListView) findViewById(R.id.counter_lv);
    }

    @Override
    protected void loadScreenData() {
        conclusionLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        photoIconOne.setOnClickListener(this);
        photoIconThree.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.healthpatrostepitem;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.acceptence_step;
    }

    @Override
    protected PhotoBaseDao<StartUpSettingPhotoInfo> createDao() {
        return new PhotoBaseDao<StartUpSettingPhotoInfo>(this,
            StartUpSettingPhotoInfo.class);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Fill-type steps open DataSettingActivity. Other types open a sheet of option names, and
        // the chosen name becomes the step's value.
        if (viewId == R.id.hl_conclusion) {
            if (patrolStep.getType().equals(
                FILL_TYPE)) {
                Intent intent = new Intent(this,
                        DataSettingActivity.class);
                startActivity(intent);
            } else {
                List<String> optionList = IOSDialogUtil.getOptionNames(this,
                    patrolStep.getOptionList());
                showOptionDialog(patrolStep, optionList);
            }
        } else if (viewId == R.id.health_complete_btn) {
            // The base screen's photoList and the description text are stored into the step before
            // it is persisted and its progress recomputed.
            patrolStep.setHealthSettingPhotoInfo(photoList);
            patrolStep.setPhotoDescribe(describeEdit.getText().toString());
            StartUpPatrolStepDao dao = new StartUpPatrolStepDao(
                getApplicationContext());
            dao.saveOrUpdate(patrolStep);
            patrolStep.changeProgressValue();
            finish();
        } else if (viewId == R.id.health_setting_photo_icon1) {
            launchGallery();
        } else if (viewId == R.id.health_setting_photo_icon3) {
            requestCamera();
        }
        // The base click handling runs after these branches for every click.
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (patrolStep != null) {
            patrolStep.changeProgressValue();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back event is handled; repeats of a held key fall through to the
                // default handling. An open sheet dialog is closed first and the screen stays.
                // Otherwise the step is saved exactly as the complete button does.
                if (event.getRepeatCount() == 0) {
                    if (IOSDialogUtil.isShowing()) {
                        IOSDialogUtil.closeDialog();
                        return true;
                    }
                    patrolStep.setHealthSettingPhotoInfo(photoList);
                    patrolStep.setPhotoDescribe(describeEdit.getText().toString());
                    StartUpPatrolStepDao dao = new StartUpPatrolStepDao(
                        getApplicationContext());
                    dao.saveOrUpdate(patrolStep);
                    patrolStep.changeProgressValue();
                    finish();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Relies on patrolStep set in initEvents. The value and counters are reloaded on each
        // resume, so changes other screens made to the same objects show.
        if (patrolStep.getValue() != null) {
            valueView.setText(patrolStep.getValue());
        }
        refreshCounters();
        super.onResume();
    }

    public void setTitleView() {
        String title = patrolStep.getName();
        // Keeps only the text after the first colon, so "Area:Fans:Left" shows "Fans:Left". A
        // title without a colon is shown whole.
        if (StringUtils.isNotEmpty(title) && title.contains(":")) {
            title = title.substring(title.indexOf(":") + 1);
        }
        titleView.setText(title);
    }

    @Override
    protected StartUpSettingPhotoInfo createPhotoItem(String photoPath) {
        StartUpSettingPhotoInfo photoItem = new StartUpSettingPhotoInfo();
        photoItem.setPhotoOne(photoPath);
        photoList.add(photoItem);
        photoItem.setFatherStep(patrolStep);
        return photoItem;
    }

    /**
     * The chosen name is set as the step's value, saved at once through StartUpPatrolStepDao and
     * shown in valueView.
     */
    private void showOptionDialog(final StartUpPatrolStep curStep, final List<String> optionList) {
        IOSDialogUtil.showSheetDialog(StartUpPatrolStepsettingActivity.this,
            optionList, new IOSDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    String value = optionList.get(which);
                    curStep.setValue(value);
                    StartUpPatrolStepDao dao = new StartUpPatrolStepDao(
                        getApplicationContext());
                    dao.saveOrUpdate(curStep);
                    valueView.setText(curStep.getValue());
                    IOSDialogUtil.dismissDialog();
                }
            });
    }

    View.OnClickListener counterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mInfo = (Counter) counterAdapter.getItem((Integer) v.getTag());
            // A counter whose description is "needphoto" opens BarCodeSettingActivity, and any
            // other counter opens DataSettingActivity. In both cases the counter is passed through
            // GlobalStore.
            if (mInfo.getDescription().equals("needphoto")) {
                GlobalStore.setCounter(mInfo);
                Intent intent = new Intent(StartUpPatrolStepsettingActivity.this,
                                           BarCodeSettingActivity.class);
                startActivity(intent);
            } else {
                GlobalStore.setCounter(mInfo);
                Intent intent = new Intent(StartUpPatrolStepsettingActivity.this,
                                           DataSettingActivity.class);
                startActivity(intent);
            }
        }
    };

    View.OnClickListener subStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This local shadows the field, which keeps the parent step. The tapped sub-step is
            // pushed so StartUpPatrolNeedPhotoActivity reads it as the last step and removes it
            // when it finishes.
            StartUpPatrolStep patrolStep = (StartUpPatrolStep) photoAdapter2.getItem((Integer) v
                .getTag());
            GlobalStore.pushStep(patrolStep);
            Intent intent = new Intent(StartUpPatrolStepsettingActivity.this,
                                       StartUpPatrolNeedPhotoActivity.class);
            startActivity(intent);
        }
    };
}
