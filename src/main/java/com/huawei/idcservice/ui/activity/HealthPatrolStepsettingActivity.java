/*
 * Edits one health patrol step taken from GlobalStore.getLastStep(). It shows the step's title,
 * description and current value, lists its counters and photo sub-steps, and collects photos from
 * the gallery or camera, through the PhotoBaseActivity base, along with a free-text photo
 * description. initViews binds the views that initEvents then fills from the step, so initEvents
 * relies on initViews having run first. Counter rows and sub-step rows hand the tapped item to
 * other screens through GlobalStore, and onResume redraws the value and the counters when the user
 * comes back. The complete button and the back key both copy the photos and the description into
 * the step, save it with HealthPatrolStepDao, update its progress and finish the screen.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.HealthPatrolStepDao;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.HealthSettingPhotoInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.HealthPatrolGuideAdapter;
import com.huawei.idcservice.ui.adapter.HealthPatrolGuideAdapterPhoto;
import com.huawei.idcservice.ui.base.PhotoBaseActivity;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 巡检项设置界面
 */
public class HealthPatrolStepsettingActivity extends
        PhotoBaseActivity<HealthSettingPhotoInfo> {

    private ImageView backButton;

    private TextView titleView;

    private TextView nameText;

    private RelativeLayout descriptionLayout;

    private TextView unitText;

    private RelativeLayout conclusionLayout;

    private TextView completeButton;

    private View headView;

    private HealthPatrolStep healthPatrolStep;

    /**
     * Compared with the step type through String.equals, so a step whose type is "fill" gets its
     * value from DataSettingActivity instead of from an option sheet.
     */
    private static final Object FILL_TYPE = "fill";

    private HealthPatrolGuideAdapter guideAdapter;

    private LinearLayoutForListView counterList;

    /**
     * Flat list of every Counter across all of the step's Counters groups; it backs guideAdapter.
     */
    private List<Counter> counterItems = new ArrayList<Counter>();

    private Collection<HealthPatrolStep> subSteps;

    private HealthPatrolGuideAdapterPhoto photoGuideAdapter;

    private LinearLayoutForListView needPhotoList;

    /**
     * Copy of the step's sub-steps as a List, which the photo adapter needs for access by
     * position.
     */
    private List<HealthPatrolStep> subStepList = new ArrayList<HealthPatrolStep>();

    private ImageView photoIcon3;

    private ImageView photoIcon1;

    private EditText describeEdit;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Conclusion row: "fill" steps open a data-entry screen. All other types show their option
        // labels in a bottom sheet, and the chosen label is saved at once.
        if (id == R.id.hl_conclusion) {
            if (healthPatrolStep.getType().equals(FILL_TYPE)) {
                Intent intent = new Intent(this, DataSettingActivity.class);
                startActivity(intent);
            } else {
                List<String> options =
                        IOSDialogUtil.getOptionLabels(this,
                                healthPatrolStep.getOptionList());
                showOptionDialog(healthPatrolStep, options);
            }
        } else if (id == R.id.health_complete_btn) {
            // The photo list and the description are written back to the step only here and on the
            // back key.
            healthPatrolStep.setHealthSettingPhotoInfo(photoList);
            healthPatrolStep.setPhotoDescribe(describeEdit.getText().toString());
            HealthPatrolStepDao healthPatrolStepDao = new HealthPatrolStepDao(
                    getApplicationContext());
            healthPatrolStepDao.saveStep(healthPatrolStep);
            // Progress is recomputed only after the step has been saved, and then the screen
            // closes.
            healthPatrolStep.changeProgressValue();
            this.finish();
        } else if (id == R.id.health_setting_photo_icon1) {
            requestGallery();
        } else if (id == R.id.health_setting_photo_icon3) {
            requestCamera();
        }
        // The base handler still runs for every click, after the cases above.
        super.onClick(v);
    }

    @Override
    protected PhotoBaseDao<HealthSettingPhotoInfo> createDao() {
        return new PhotoBaseDao<HealthSettingPhotoInfo>(this,
                HealthSettingPhotoInfo.class);
    }

    @Override
    protected int getScreenViewId() {
        return R.id.acceptence_step;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.healthpatrostepitem;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Progress is refreshed whenever the screen is torn down, including exits that skip the
        // save path. The null check covers destruction before initEvents has assigned the step.
        if (healthPatrolStep != null) {
            healthPatrolStep.changeProgressValue();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts; auto-repeat events, whose repeat count is above zero,
        // fall through to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            // An open option sheet takes the back press first, and the previous dialog is restored
            // instead of leaving the screen.
            if (IOSDialogUtil.isAnyShowing()) {
                IOSDialogUtil.popAndShowPrevious();
                return true;
            }
            // Same save sequence as the complete button, so back also acts as a save.
            healthPatrolStep.setHealthSettingPhotoInfo(photoList);
            healthPatrolStep.setPhotoDescribe(describeEdit.getText().toString());
            HealthPatrolStepDao healthPatrolStepDao = new HealthPatrolStepDao(
                    getApplicationContext());
            healthPatrolStepDao.saveStep(healthPatrolStep);
            healthPatrolStep.changeProgressValue();
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        // Picks up a value chosen in DataSettingActivity or in the option sheet when the user
        // returns to this screen.
        if (null != healthPatrolStep.getValue()) {
            unitText.setText(healthPatrolStep.getValue());

        }
        refreshCounters();
        super.onResume();

    }

    /**
     * Rebuilds the counter list from the step. Only when it has entries does it notify and
     * re-attach the adapter so the rows redraw.
     */
    private void refreshCounters() {
        loadCounters();
        if (counterItems != null && !counterItems.isEmpty()) {
            guideAdapter.notifyDataSetChanged();
            counterList.setAdapter(guideAdapter);
        }
    }

    /**
     * Last counter tapped; it is also handed to the next screen through GlobalStore.setCounter.
     */
    public Counter mInfo;

    /*
     * 计数器的点击事件监听器
     */
    View.OnClickListener counterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row's tag holds its adapter position as an Integer, which the cast unboxes.
            int position = (int) v.getTag();
            mInfo = guideAdapter.getItem(position);
            // Counters described as "needphoto" open the bar-code screen, and any other counter
            // opens the data-entry screen. In both cases the counter is stored in GlobalStore
            // first.
            if (mInfo.getDescription().equals("needphoto")) {
                GlobalStore.setCounter(mInfo);
                Intent intent = new Intent(HealthPatrolStepsettingActivity.this, BarCodeSettingActivity.class);
                startActivity(intent);
            } else {
                GlobalStore.setCounter(mInfo);
                Intent intent = new Intent(HealthPatrolStepsettingActivity.this, DataSettingActivity.class);
                startActivity(intent);
            }
        }
    };

    View.OnClickListener photoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked sub-step is handed over through GlobalStore.pushStep before the
            // photo screen opens.
            int position = (int) v.getTag();
            HealthPatrolStep info = photoGuideAdapter.getItem(position);
            GlobalStore.pushStep(info);
            Intent intent = new Intent(HealthPatrolStepsettingActivity.this, HealthPatrolNeedPhotoActivity.class);
            startActivity(intent);
        }
    };

    /**
     * A null counter collection leaves an empty list. Groups are flattened in iteration order: for
     * example, groups holding 2 and 3 counters give 5 items, with the first group's counters
     * first.
     */
    private void loadCounters() {
        Collection<Counters> i = healthPatrolStep.getCounters();
        counterItems = new ArrayList<Counter>();
        if (i == null) {
            return;
        }

        for (Counters s : i) {
            java.util.Collection<Counter> list = s.getCounterList();

            for (Counter c : list) {
                counterItems.add(c);
            }
        }
    }

    private void loadPhotoInfos() {

        // Uses an explicit Iterator so that entries with neither photo can be removed from the
        // step's own collection during the loop. The remaining entries are appended to photoList.
        Collection<HealthSettingPhotoInfo> d = healthPatrolStep.getHealthSettingPhotoInfo();
        Iterator<HealthSettingPhotoInfo> t = d.iterator();
        while (t.hasNext()) {
            HealthSettingPhotoInfo info = t.next();
            if (info.getPhotoOne() == null && info.getPhotoTwo() == null) {
                t.remove();
            } else {
                photoList.add(info);
                // An entry whose first photo equals this marker also turns on the add-picture
                // control.
                if ("SHOW_ADD__PIC".toUpperCase().equals(info.getPhotoOne())) {
                    setAddPicShown(true);
                }
            }
        }
    }

    @Override
    protected void initEvents() {
        // The step is the last one stored in GlobalStore and is used without a null check, so a
        // step must be stored before this screen opens.
        healthPatrolStep = (HealthPatrolStep) GlobalStore.getLastStep();
        // Without a description, the whole description row is hidden.
        if (healthPatrolStep.getDescription() != null) {
            nameText.setText(healthPatrolStep.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
        setTitleView();
        //needphoto
        if (healthPatrolStep.getSubSteps() != null) {
            // Sub-steps get their own list. Tapping one pushes it onto GlobalStore and opens the
            // photo screen.
            subSteps = healthPatrolStep.getSubSteps();
            for (HealthPatrolStep info : subSteps) {
                subStepList.add(info);
            }
            photoGuideAdapter = new HealthPatrolGuideAdapterPhoto(getBaseContext(), subStepList);
            photoGuideAdapter.setItemClickListener(photoClickListener);
            needPhotoList.setAdapter(photoGuideAdapter);
        }
        //计数器的初始化部分
        if (healthPatrolStep.getCounters() != null) {
            // Same flattening as loadCounters. The counter list is made visible only when the step
            // has a counter collection.
            Collection<Counters> i = healthPatrolStep.getCounters();
            for (Counters s : i) {
                java.util.Collection<Counter> list = s.getCounterList();
                for (Counter c : list) {
                    counterItems.add(c);
                }
            }
            guideAdapter = new HealthPatrolGuideAdapter(this, counterItems);
            guideAdapter.setItemClickListener(counterClickListener);
            counterList.setAdapter(guideAdapter);
            counterList.setVisibility(View.VISIBLE);
        }
        // Restores the saved description text first, then the saved photos.
        describeEdit.setText(healthPatrolStep.getPhotoDescribe());
        loadPhotoInfos();
    }

    @Override
    protected void initViews() {
        super.initViews();
        headView = findViewById(R.id.head_include);
        titleView = (TextView) headView.findViewById(R.id.title_view);
        backButton = (ImageView) headView.findViewById(R.id.back_bt);
        backButton.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.acc_name);
        descriptionLayout = (RelativeLayout) findViewById(R.id.description_rl);
        unitText = (TextView) findViewById(R.id.acc_unit);
        completeButton = (TextView) findViewById(R.id.health_complete_btn);
        conclusionLayout = (RelativeLayout) findViewById(R.id.hl_conclusion);
        needPhotoList = (LinearLayoutForListView) findViewById(R.id.needphoto_lv);
        describeEdit = (EditText) findViewById(R.id.health_setting_describe_et);
        LinearLayoutForListView photoList = (LinearLayoutForListView) findViewById(R.id.health_setting_needphoto);
        photoIcon1 = (ImageView) findViewById(R.id.health_setting_photo_icon1);
        photoIcon3 = (ImageView) findViewById(R.id.health_setting_photo_icon3);
        counterList = (LinearLayoutForListView) findViewById(R.id.counter_lv);
    }

    @Override
    protected void loadScreenData() {
        // Click listeners are attached here rather than in initViews, and onClick routes each
        // click by view id.
        conclusionLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        photoIcon1.setOnClickListener(this);
        photoIcon3.setOnClickListener(this);
    }

    public void setTitleView() {

        // Only the text after the first colon is shown: "Rack:Fan check" becomes "Fan check", and
        // "a:b:c" becomes "b:c". An empty name, or one without a colon, is shown as is.
        String s = healthPatrolStep.getName();
        if (!StringUtils.isEmpty(s) && s.contains(":")) {
            s = s.substring(s.indexOf(":") + 1);
        }
        titleView.setText(s);
    }

    private void showOptionDialog(final HealthPatrolStep step,
                                  final List<String> options) {
        IOSDialogUtil.show(this, options,
                new IOSDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // which indexes the label list built from the step's options, and the
                        // label text itself becomes the step's value. It is saved immediately,
                        // unlike the photos and the description.
                        String str = options.get(which);
                        step.setValue(str);
                        HealthPatrolStepDao healthPatrolStepDao = new HealthPatrolStepDao(
                                getApplicationContext());
                        healthPatrolStepDao.saveStep(step);
                        unitText.setText(step.getValue());
                        // Closes every open sheet, not just this one.
                        IOSDialogUtil.dismissAll();

                    }
                });
    }

    @Override
    protected HealthSettingPhotoInfo createPhotoItem(String filePath) {
        // Each picked or captured file becomes a new entry with its path as the first photo. The
        // entry is added to photoList and linked back to the step.
        HealthSettingPhotoInfo photoInfo = new HealthSettingPhotoInfo();
        photoInfo.setPhotoOne(filePath);
        photoList.add(photoInfo);
        photoInfo.setFatherStep(healthPatrolStep);
        return photoInfo;
    }
}
