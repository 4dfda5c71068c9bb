/*
 * Shows one survey step for editing: its title, its description, the step's surveys with their
 * current values, any nested sub-steps, and a remark area of photos and free text. The step is
 * taken from GlobalStore when events are set up, and refreshContent rebuilds the list from it, so
 * the step must already be set when applyStatusBarColor runs. Choosing an option saves that survey
 * at once and redraws the list so the chosen option's sub-surveys and sub-steps appear. Fill-type
 * surveys open DataSettingActivity, and a sub-step opens another instance of this screen on top.
 * Leaving through the back arrow, the complete button or the back key writes the remark text and
 * photo list into the step, saves it and updates its progress.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.dao.SurveyDao;
import com.huawei.idcservice.dao.SurveyStepDao;
import com.huawei.idcservice.domain.Option;
import com.huawei.idcservice.domain.Survey;
import com.huawei.idcservice.domain.SurveyPhotoInfo;
import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.PhotoBaseActivity;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.view.MarqueeTextView;

import java.util.Collection;
import java.util.List;

/**
 * <勘查步骤设置界面>
 * <功能详细描述> 对每个勘查步骤进行勘查事项的数据设置，包括填空和选择等，并且可以后面拍照
 * 
 */
public class SurveyStepSettingActivity extends PhotoBaseActivity<SurveyPhotoInfo>
{
    private TextView descriptionView;
    
    private LinearLayout photoLayout;
    
    private ImageView photoBackView;
    
    private EditText describeEdit;
    
    private MarqueeTextView titleView;
    
    private ImageView photoIconFirst;
    
    private TextView remarkToggleView;
    
    private ImageView photoIconThird;
    
    private LinearLayout surveyContainer;
    
    /**
     * Step being edited, read from GlobalStore in initEvents and null until then; refreshContent
     * and both save paths use it without a check, so they rely on a step having been stored.
     */
    private SurveyStep step;
    
    /**
     * True until the first row of a rebuild is created, and that row hides its top divider line.
     * It is reset in refreshContent and cleared by whichever of createSurveyView or
     * createSubStepView runs first, including rows created inside nested option branches.
     */
    private boolean firstItem;
    
    /**
     * Type strings compared against Survey.getType(). Calling equals on these constants means a
     * survey with a null type matches neither, and clicking it does nothing.
     */
    private String fillType = "fill";
    
    private String optionType = "option";
    
    @Override
    protected void initViews()
    {
        super.initViews();
        titleView = (MarqueeTextView)findViewById(R.id.survey_title_views);
        photoBackView = (ImageView)findViewById(R.id.survey_photobackiv);
        surveyContainer = (LinearLayout)findViewById(R.id.add_data_ll);
        descriptionView = (TextView)findViewById(R.id.survey_description);
        describeEdit = (EditText)findViewById(R.id.survey_describe_et);
        remarkToggleView = (TextView)findViewById(R.id.surveystep_skip_layouts);
        photoLayout = (LinearLayout)findViewById(R.id.surveystep_photo_view);
        photoIconThird = (ImageView)findViewById(R.id.survey_photo_icon3);
        photoIconFirst = (ImageView)findViewById(R.id.survey_photo_icon1);
        GlobalStore.applyNoActionMenu(describeEdit);
    }
    
    @Override
    protected void loadScreenData()
    {
        // Every listener registered here is this activity, so all of these clicks arrive in
        // onClick below.
        photoBackView.setOnClickListener(this);
        remarkToggleView.setOnClickListener(this);
        photoIconThird.setOnClickListener(this);
        photoIconFirst.setOnClickListener(this);
        findViewById(R.id.complete_btn).setOnClickListener(this);
    }
    
    @Override
    protected void initEvents()
    {
        // If no step is stored, the title, description, remark text and photos stay empty.
        step = (SurveyStep)GlobalStore.getLastStep();
        if (step != null)
        {
            setTitleView();
            updateDescription();
            describeEdit.setText(step.getPhotoDescribe());
            Collection<SurveyPhotoInfo> surveyPhotos = step.getSurveyPhotoInfo();
            if (surveyPhotos != null)
            {
                for (SurveyPhotoInfo surveyPhoto : surveyPhotos)
                {
                    // Photo records with neither path set are not shown. The rest are appended to
                    // the inherited photoList in stored order, and one whose first path equals the
                    // marker string also turns on the add-picture control.
                    if (surveyPhoto.getPhotoOne() != null || surveyPhoto.getPhotoTwo() != null)
                    {
                        photoList.add(surveyPhoto);
                        
                        // 显示添加的图片控件
                        if ("SHOW_ADD__PIC".toUpperCase().equals(surveyPhoto.getPhotoOne()))
                        {
                            setAddPicShown(true);
                        }
                    }
                }
            }
        }
        
        // Opens the remark panel when the step already has photos or a description.
        if (step != null && photoList != null)
        {
            updateRemarkVisibility(step, photoList);
        }
    }
    
    /**
     * Recomputes the step's progress after a save; only the two exit paths call it.
     */
    private void changeStepProgress()
    {
        if (step != null)
        {
            step.changeProgress();
        }
    }
    
    /**
     * 更新步骤的描述
     */
    private void updateDescription()
    {
        String stepDescription = step.getDescription();
        // A description that is empty, or that names an .html file, hides the description block
        // together with its top and bottom divider lines.
        if (StringUtils.isEmpty(stepDescription))
        {
            findViewById(R.id.survey_rl).setVisibility(View.GONE);
            findViewById(R.id.line_top).setVisibility(View.GONE);
            findViewById(R.id.line_bottom).setVisibility(View.GONE);
        }
        else
        {
            if (stepDescription.endsWith(".html"))
            {
                findViewById(R.id.survey_rl).setVisibility(View.GONE);
                findViewById(R.id.line_top).setVisibility(View.GONE);
                findViewById(R.id.line_bottom).setVisibility(View.GONE);
            }
            else
            {
                // The stored text holds literal backslash-n pairs, and each pair is turned into a
                // real line break, so "a\nb" written with a backslash shows as two lines.
                stepDescription = stepDescription.replace("\\n", "\n");
                descriptionView.setText(stepDescription);
            }
        }
    }
    
    /**
     * 切换拍照备注的显示与隐藏
     */
    private void toggleRemarkView()
    {
        // The panel's current visibility decides the action, and the label always names the
        // opposite one: delete_remark while the panel is shown, add_remark while it is hidden.
        // Hiding the panel does not clear the text or photos, and they are still saved on exit.
        if (photoLayout.getVisibility() == View.GONE)
        {
            photoLayout.setVisibility(View.VISIBLE);
            remarkToggleView.setText(getResourceString(R.string.delete_remark));
        }
        else
        {
            photoLayout.setVisibility(View.GONE);
            remarkToggleView.setText(getResourceString(R.string.add_remark));
        }
    }
    
    /**
     * 设置拍照步骤界面头部名称
     */
    
    private void setTitleView()
    {
        String headName = step.getName();
        if (!StringUtils.isEmpty(headName))
        {
            // Keeps only the text after the first full-width colon, so "Step 2：Cabinet" shows
            // "Cabinet". An empty or null name is set unchanged.
            if (headName.contains("："))
            {
                int startIndex = headName.indexOf("：") + 1;
                headName = headName.substring(startIndex);
            }
        }
        titleView.setText(headName);
    }
    
    private void refreshContent()
    {
        // Clears and redraws every row so the list follows the current option choices. The step's
        // surveys come first, with their branches, and then the step's own sub-steps.
        surveyContainer.removeAllViews();
        Collection<Survey> surveyList = step.getSurveys();
        Collection<SurveyStep> subSteps = step.getSubSteps();
        
        firstItem = true;
        addSurveyViews(surveyList);
        addSubStepViews(subSteps);
    }
    
    private void addSurveyViews(Collection<Survey> surveys)
    {
        if (surveys != null && !surveys.isEmpty())
        {
            for (final Survey survey : surveys)
            {
                surveyContainer.addView(createSurveyView(survey));
                // For an option survey that has a chosen value, the matching option's sub-surveys
                // and sub-steps are inserted right after it, recursively. With surveys A and D,
                // where A's chosen option holds sub-survey B and sub-step C, the rows read A, B,
                // C, D.
                if (!StringUtils.isEmpty(survey.getValue()) && optionType.equals(survey.getType()))
                {
                    addSubItemsForOption(survey.getValue(), survey);
                }
            }
        }
    }
    
    private void addSubItemsForOption(String value, Survey survey)
    {
        // Looks up the option that matches the survey's stored value, which showOptionDialog sets
        // to the chosen label.
        Option option = survey.getOptionAccordingToValue(value);
        Collection<Survey> surveys = option.getSubSurveys();
        
        addSurveyViews(surveys);
        
        Collection<SurveyStep> subSteps = option.getSubSteps();
        addSubStepViews(subSteps);
    }
    
    private void onSurveyClicked(final Survey survey)
    {
        if (optionType.equals(survey.getType()))
        {
            // 选择型的
            List<Option> options = new java.util.ArrayList<Option>(survey.getOptions());
            List<String> labels = IOSDialogUtil.getOptionLabels(SurveyStepSettingActivity.this, options);
            showOptionDialog(survey, labels);
        }
        else if (fillType.equals(survey.getType()))
        {
            // 填写型的
            Intent intent = new Intent(SurveyStepSettingActivity.this, DataSettingActivity.class);
            // The survey is handed over through GlobalStore before DataSettingActivity starts,
            // because that screen is where its value is entered.
            GlobalStore.setBaseData(survey);
            startActivity(intent);
        }
    }
    
    private View createSurveyView(final Survey survey)
    {
        View subItemView = LayoutInflater.from(this).inflate(R.layout.survey_step_setting_survey_view, null);
        if (firstItem)
        {
            subItemView.findViewById(R.id.line).setVisibility(View.GONE);
            firstItem = false;
        }
        TextView item_name = (TextView)subItemView.findViewById(R.id.survey_name);
        TextView item_value = (TextView)subItemView.findViewById(R.id.survey_value);
        item_name.setText(survey.getName());
        survey.setSurveyValue(item_value, getResources().getColor(R.color.color_deep_black), this);
        subItemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSurveyClicked(survey);
            }
        });
        return subItemView;
    }
    
    private void showOptionDialog(final Survey survey, final List<String> labels)
    {
        IOSDialogUtil.show(SurveyStepSettingActivity.this, labels, new IOSDialog.OnSheetItemClickListener()
        {
            
            @Override
            public void onClick(int which)
            {
                // The chosen label itself becomes the survey's value and is saved at once,
                // separately from the step save on exit. The list is then rebuilt so the new
                // option's sub-items replace the old ones, and dismissAll closes this dialog and
                // any stacked ones.
                String clickedValue = labels.get(which);
                survey.setValue(clickedValue);
                new SurveyDao(getApplicationContext()).saveOrUpdate(survey);
                refreshContent();
                IOSDialogUtil.dismissAll();
            }
        });
    }
    
    private void addSubStepViews(Collection<SurveyStep> subSteps)
    {
        if (subSteps != null && !subSteps.isEmpty())
        {
            for (final SurveyStep subStep : subSteps)
            {
                surveyContainer.addView(createSubStepView(subStep));
            }
        }
    }
    
    private View createSubStepView(final SurveyStep subStep)
    {
        View subItemView = LayoutInflater.from(this).inflate(R.layout.survey_step_setting_step_view, null);
        if (firstItem)
        {
            subItemView.findViewById(R.id.line).setVisibility(View.GONE);
            firstItem = false;
        }
        TextView item_name = (TextView)subItemView.findViewById(R.id.survey_name);
        item_name.setText(subStep.getName());
        ImageView skip_btn = (ImageView)subItemView.findViewById(R.id.skip_btn);
        skip_btn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The step is pushed before the new screen starts because that screen reads it in
                // initEvents through GlobalStore.getLastStep(). It is removed when that screen
                // closes, so the stored steps follow the stack of open step screens.
                GlobalStore.pushStep(subStep);
                Intent intent = new Intent(SurveyStepSettingActivity.this, SurveyStepSettingActivity.class);
                startActivity(intent);
            }
        });
        return subItemView;
    }
    
    @Override
    protected void applyStatusBarColor()
    {
        super.applyStatusBarColor();
        // Besides the base class's status bar work, this is where the survey list is built, so it
        // needs step already loaded.
        refreshContent();
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.guide_survey_step_setting_activity;
    }
    
    @Override
    protected int getScreenViewId()
    {
        return R.id.guide_survey_step_setting_mian;
    }
    
    @Override
    protected PhotoBaseDao<SurveyPhotoInfo> createDao()
    {
        return new PhotoBaseDao<SurveyPhotoInfo>(SurveyStepSettingActivity.this, SurveyPhotoInfo.class);
    }
    
    @Override
    protected SurveyPhotoInfo createPhotoItem(String photoPath)
    {
        // Makes a record for a newly taken or picked photo with its path in the first slot,
        // appends it to photoList and links it to the current step so it is saved with that step.
        SurveyPhotoInfo surveyPhoto = new SurveyPhotoInfo();
        surveyPhoto.setPhotoOne(photoPath);
        photoList.add(surveyPhoto);
        // 需要添加关联步骤
        surveyPhoto.setFatherStep(step);
        return surveyPhoto;
    }
    
    @Override
    public void onClick(View v)
    {
        // The back arrow and the complete button share one exit path with onKeyDown: copy the
        // remark text and photoList into the step, save through SurveyStepDao, update progress,
        // then finish, which lets onDestroy drop the step from GlobalStore.
        int viewId = v.getId();
        switch (viewId)
        {
            case R.id.survey_photobackiv:
            case R.id.complete_btn:
                step.setPhotoDescribe(describeEdit.getText().toString());
                step.setSurveyPhotoInfo(photoList);
                
                SurveyStepDao stepDao = new SurveyStepDao(getApplicationContext());
                stepDao.saveOrUpdateStep(step);
                changeStepProgress();
                finish();
                break;
            case R.id.surveystep_skip_layouts:
                toggleRemarkView();
                break;
            case R.id.survey_photo_icon3:
                requestCamera();
                break;
            case R.id.survey_photo_icon1:
                requestGallery();
                break;
            default:
                break;
        }
        // Every click, the exit clicks included, is also passed on to the base class.
        super.onClick(v);
    }
    
    private void updateRemarkVisibility(SurveyStep step, List<SurveyPhotoInfo> photoList)
    {
        // The panel starts closed only when there are no photos and no description text; either
        // one alone opens it.
        if (photoList.size() <= 0 && StringUtils.isEmpty(step.getPhotoDescribe()))
        {
            photoLayout.setVisibility(View.GONE);
            remarkToggleView.setText(getResourceString(R.string.add_remark));
        }
        else
        {
            photoLayout.setVisibility(View.VISIBLE);
            remarkToggleView.setText(getResourceString(R.string.delete_remark));
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Removes the step this screen read on start when it closes, keeping the shared steps in
        // line with the screens still open; a screen destroyed to be recreated (e.g. on rotation)
        // keeps its step for the new one.
        if (isFinishing())
        {
            GlobalStore.removeLastStep();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press event is handled here; repeated events from a held key go to the
        // base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0)
        {
            // 如果有对话框，关闭对话框
            if (IOSDialogUtil.isAnyShowing())
            {
                // The back press closes the top dialog and shows the previous one instead of
                // leaving the screen.
                IOSDialogUtil.popAndShowPrevious();
                return true;
            }
            // With no dialog open, the step is saved exactly as the back arrow and complete button
            // do, and then the key is consumed.
            step.setPhotoDescribe(describeEdit.getText().toString());
            step.setSurveyPhotoInfo(photoList);
            
            SurveyStepDao stepDao = new SurveyStepDao(getApplicationContext());
            stepDao.saveOrUpdateStep(step);
            changeStepProgress();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
