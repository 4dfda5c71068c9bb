/*
 * Edits one maintenance patrol step taken from GlobalStore: its title, description, value,
 * sub-steps, counters, a free-text description and a photo list kept by PhotoBaseActivity. Tapping
 * a sub-step pushes it onto GlobalStore and opens the photo-item screen. Tapping a counter stores
 * it in GlobalStore and opens a barcode or data screen. The conclusion row either opens the data
 * screen or offers the step's options, saving the chosen value at once. The complete button and
 * the back key both copy the photo list and description into the step, save it through
 * MaintainPatrolStepDao, update progress and finish.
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
import com.huawei.idcservice.dao.MaintainPatrolStepDao;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Counters;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.MaintainSettingPhotoInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.MaintainPatrolGuideAdapter;
import com.huawei.idcservice.ui.adapter.MaintainPatrolGuideAdapterPhoto;
import com.huawei.idcservice.ui.base.PhotoBaseActivity;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Photo handling (photoList, requestGallery, requestCamera, setAddPicShown) comes from
 * PhotoBaseActivity, typed to MaintainSettingPhotoInfo. This class supplies only the DAO and the
 * way a new photo item is built.
 */
public class MaintainPatrolStepsettingActivity extends PhotoBaseActivity<MaintainSettingPhotoInfo>
{
    private MaintainPatrolStep maintainStep;
    
    private ImageView backButton;
    
    private TextView completeButton;
    
    private RelativeLayout conclusionLayout;
    
    private RelativeLayout descriptionLayout;
    
    private LinearLayoutForListView photoListView;
    
    private MaintainPatrolGuideAdapterPhoto photoGuideAdapter;

    private Collection<MaintainPatrolStep> subSteps;

    private List<MaintainPatrolStep> subStepList = new ArrayList<MaintainPatrolStep>();
    
    private TextView descriptionView;
    
    private ImageView photoIconOne;
    
    private ImageView photoIconThree;
    
    private View headView;
    
    private TextView titleView;
    
    private EditText describeEdit;
    
    /**
     * Compared through the step type's equals, so only a type of exactly "fill" opens the data
     * screen from the conclusion row.
     */
    private static final Object FILL_TYPE = "fill";
    
    private TextView valueView;

    private List<Counter> counterList = new ArrayList<Counter>();

    private MaintainPatrolGuideAdapter counterGuideAdapter;

    private LinearLayoutForListView counterListView;
    
    /**
     * The counter last tapped in the counter list, set before one of the counter screens is
     * opened.
     */
    public Counter mInfo;

    /**
     * Rebuilds counterList as one flat list of every Counter in every Counters group, in group
     * order; with no groups it stays empty.
     */
    private void loadCounters()
    {
        Collection<Counters> counters = maintainStep.getCounters();
        counterList = new ArrayList<Counter>();
        if (counters == null)
        {
            return;
        }
        for (Counters counters2 : counters)
        {
            Collection<Counter> counterList2 = counters2.getCounterList();
            for (Counter counter2 : counterList2)
            {
                counterList.add(counter2);
            }
        }
    }
    
    private void refreshCounters()
    {
        loadCounters();
        // The adapter is touched only when the list is non-empty, which needs the step to have
        // counters, the same condition under which initData built the adapter.
        if (counterList != null && !counterList.isEmpty())
        {
            counterGuideAdapter.notifyDataSetChanged();
            counterListView.setAdapter(counterGuideAdapter);
        }
    }

    @Override
    protected PhotoBaseDao<MaintainSettingPhotoInfo> createDao()
    {
        return new PhotoBaseDao<MaintainSettingPhotoInfo>(this, MaintainSettingPhotoInfo.class);
    }

    @Override
    protected MaintainSettingPhotoInfo createPhotoItem(String path)
    {
        // Called with the path of a newly taken or chosen photo; the item is added to photoList
        // here and linked to the step as its parent.
        MaintainSettingPhotoInfo maintainSettingPhotoInfo = new MaintainSettingPhotoInfo();
        maintainSettingPhotoInfo.setPhotoOne(path);
        photoList.add(maintainSettingPhotoInfo);
        maintainSettingPhotoInfo.setFatherStep(maintainStep);
        return maintainSettingPhotoInfo;
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.healthpatrostepitem;
    }
    
    @Override
    protected int getRootViewId()
    {
        return R.id.acceptence_step;
    }
    
    private void loadPhotoInfos()
    {
        // Walks the step's own collection through an iterator so that items can be removed during
        // the loop.
        Iterator<MaintainSettingPhotoInfo> iterator = maintainStep.getMaintainSettingPhotoInfo()
            .iterator();
        while (iterator.hasNext())
        {
            MaintainSettingPhotoInfo item = iterator.next();
            // Items with neither photo are dropped from the step's collection; the rest go to
            // photoList. An item whose photo one is the marker "SHOW_ADD__PIC" turns the
            // add-picture entry on, and toUpperCase leaves that marker unchanged.
            if (item.getPhotoOne() == null && item.getPhotoTwo() == null)
            {
                iterator.remove();
            }
            else
            {
                photoList.add(item);
                if ("SHOW_ADD__PIC".toUpperCase().equals(item.getPhotoOne()))
                {
                    setAddPicShown(true);
                }
            }
        }
    }
    
    @Override
    protected void initData()
    {
        // The step pushed by the screen that opened this one; a null description hides its whole
        // row.
        maintainStep = (MaintainPatrolStep)GlobalStore.getLastStep();
        if (maintainStep.getDescription() != null)
        {
            descriptionView.setText(maintainStep.getDescription());
        }
        else
        {
            descriptionLayout.setVisibility(View.GONE);
        }
        setTitleView();
        // Sub-steps are copied into a List for the adapter; a step without them gets no sub-step
        // adapter.
        if (maintainStep.getSubSteps() != null)
        {
            subSteps = maintainStep.getSubSteps();
            for (MaintainPatrolStep maintainPatrolStep : subSteps)
            {
                subStepList.add(maintainPatrolStep);
            }
            photoGuideAdapter = new MaintainPatrolGuideAdapterPhoto(getBaseContext(), subStepList);
            photoGuideAdapter.setItemClickListener(stepClickListener);
            photoListView.setAdapter(photoGuideAdapter);
        }
        // Counters are flattened the same way as in loadCounters, and the counter list is made
        // visible only when the step has counters.
        if (maintainStep.getCounters() != null)
        {
            Collection<Counters> counters = maintainStep.getCounters();
            for (Counters counters2 : counters)
            {
                Collection<Counter> counterList2 = counters2.getCounterList();
                for (Counter counter2 : counterList2)
                {
                    counterList.add(counter2);
                }
            }
            counterGuideAdapter = new MaintainPatrolGuideAdapter(this, counterList);
            counterGuideAdapter.setItemClickListener(counterClickListener);
            counterListView.setAdapter(counterGuideAdapter);
            counterListView.setVisibility(View.VISIBLE);
        }
        describeEdit.setText(maintainStep.getPhotoDescribe());
        loadPhotoInfos();
    }
    
    @Override
    protected void initView()
    {
        super.initView();
        headView = findViewById(R.id.head_include);
        titleView = (TextView)headView.findViewById(R.id.title_view);
        backButton = (ImageView)headView.findViewById(R.id.back_bt);
        backButton.setOnClickListener(this);
        descriptionView = (TextView)findViewById(R.id.acc_name);
        descriptionLayout = (RelativeLayout)findViewById(R.id.description_rl);
        valueView = (TextView)findViewById(R.id.acc_unit);
        completeButton = (TextView)findViewById(R.id.health_complete_btn);
        conclusionLayout = (RelativeLayout)findViewById(R.id.hl_conclusion);
        photoListView = (LinearLayoutForListView)findViewById(R.id.needphoto_lv);
        describeEdit = (EditText)findViewById(R.id.health_setting_describe_et);
        photoIconOne = (ImageView)findViewById(R.id.health_setting_photo_icon1);
        photoIconThree = (ImageView)findViewById(R.id.health_setting_photo_icon3);
        counterListView = (LinearLayoutForListView) findViewById(R.id.counter_lv);
    }
    
    @Override
    protected void initListener()
    {
        conclusionLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        photoIconOne.setOnClickListener(this);
        photoIconThree.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.hl_conclusion:
                // A fill step opens the data-entry screen; any other type offers the step's option
                // names as a sheet.
                if (maintainStep.getType().equals(FILL_TYPE))
                {
                    Intent intent = new Intent(this, DataSettingActivity.class);
                    startActivity(intent);
                }
                else
                {
                    List<String> optionNames = IOSDialogUtil.getOptionNames(this, maintainStep.getOptionList());
                    showValueChoices(maintainStep, optionNames);
                }
                break;
            case R.id.health_setting_photo_icon1:
                
                this.requestGallery();
                break;
            case R.id.health_setting_photo_icon3:
                
                this.requestCamera();
                break;
            case R.id.health_complete_btn:
                // Copies the current photo list and typed description into the step, saves it,
                // updates progress, then closes.
                maintainStep.setMaintainSettingPhotoInfo(photoList);
                maintainStep.setPhotoDescribe(describeEdit.getText().toString());
                MaintainPatrolStepDao dao = new MaintainPatrolStepDao(getApplicationContext());
                dao.saveStep(maintainStep);
                maintainStep.changeProgressValue();
                finish();
                break;
            case R.id.back_bt:
            default:
                break;
        }
        // After the local cases, every click is also passed on to the base class.
        super.onClick(v);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Runs on every destroy, so progress is updated again even after the complete button or
        // back key already did it.
        if (maintainStep != null)
        {
            maintainStep.changeProgressValue();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back event is handled here: an open sheet is closed first, otherwise the
        // step is saved as with the complete button; repeat events go to default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0)
        {
            if (IOSDialogUtil.isShowing() == true)
            {
                IOSDialogUtil.dismissTop();
            }
            else
            {
                maintainStep.setMaintainSettingPhotoInfo(photoList);
                maintainStep.setPhotoDescribe(describeEdit.getText().toString());
                MaintainPatrolStepDao dao = new MaintainPatrolStepDao(getApplicationContext());
                dao.saveStep(maintainStep);
                maintainStep.changeProgressValue();
                finish();
            }
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onResume()
    {
        // Value and counters are read again before the base resume on each return, so values
        // changed on the screens opened from here are shown.
        if (maintainStep.getValue() != null)
        {
            valueView.setText(maintainStep.getValue());
        }
        refreshCounters();
        super.onResume();
    }
    
    /**
     * Keeps only the text after the first colon, e.g. "3.1:Check fans" becomes "Check fans" and
     * "a:b:c" becomes "b:c"; a name without a colon is shown as it is.
     */
    public void setTitleView()
    {
        String title = maintainStep.getName();
        if (StringUtils.isNotEmpty(title) && title.contains(":"))
        {
            title = title.substring(title.indexOf(":") + 1);
        }
        titleView.setText(title);
    }

    /**
     * Unlike the photo list, a chosen value is saved to the step at once, without waiting for the
     * complete button.
     */
    private void showValueChoices(final MaintainPatrolStep step, final List<String> options)
    {
        IOSDialogUtil.showSheet(this, options, new IOSDialog.OnSheetItemClickListener()
        {
            @Override
            public void onClick(int position)
            {
                String result = options.get(position);
                step.setValue(result);
                MaintainPatrolStepDao dao = new MaintainPatrolStepDao(getApplicationContext());
                dao.saveStep(step);
                valueView.setText(step.getValue());
                IOSDialogUtil.dismissAll();
            }
        });
    }

    /**
     * The pushed sub-step becomes the screen's data in MaintainPatrolNeedPhotoActivity, which
     * reads it with getLastStep and removes it when that screen finishes.
     */
    View.OnClickListener stepClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            GlobalStore.pushStep(photoGuideAdapter.getItem((Integer)view.getTag()));
            Intent intent = new Intent(MaintainPatrolStepsettingActivity.this,
                MaintainPatrolNeedPhotoActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Both branches hand the counter over through GlobalStore; a description equal to "needphoto"
     * opens the barcode screen, and any other description opens the data screen.
     */
    View.OnClickListener counterClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            mInfo = counterGuideAdapter.getItem((Integer)view.getTag());
            if (mInfo.getDescription().equals("needphoto"))
            {
                GlobalStore.setCounter(mInfo);
                Intent i = new Intent(MaintainPatrolStepsettingActivity.this,
                        BarCodeSettingActivity.class);
                startActivity(i);
            }
            else
            {
                GlobalStore.setCounter(mInfo);
                Intent intent = new Intent(MaintainPatrolStepsettingActivity.this,
                        DataSettingActivity.class);
                startActivity(intent);
            }
        }
    };
}
