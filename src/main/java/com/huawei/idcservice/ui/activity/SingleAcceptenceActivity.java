/*
 * Shows one acceptance step read from GlobalStore and lets the user record its result: a
 * conclusion picked from the step's options, photos from the gallery or camera, and a free-text
 * description. The fields step and currentStep both hold GlobalStore's last step. The inherited
 * photoList collects the photos loaded from the step plus new ones made by createPhotoItem.
 * Picking a conclusion saves the step through AcceptanceStepDao at once. The complete button, the
 * header back button and the BACK key all copy the description and photoList into the step, save
 * it, update its progress and finish. onCreate reads step after super.onCreate returns, so step
 * must be set by then through initEvents.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.AcceptanceStepDao;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.domain.AcceptanceStep;
import com.huawei.idcservice.domain.AcceptenceStepPhotoInfo;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.PhotoBaseActivity;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;

import java.util.Collection;
import java.util.List;

public class SingleAcceptenceActivity extends PhotoBaseActivity<AcceptenceStepPhotoInfo> {
	private View headView;

	private TextView titleView;

	private ImageView backButton;

	private TextView stepNameView;

	private RelativeLayout checkLayout;

	private View divider;

	private TextView startView;

	private Button completeButton;

	private TextView conclusionView;

	private RelativeLayout conclusionLayout;

	private LinearLayout counterContainer;

	private TextView expectResultView;

	private LinearLayout extraLayout;

	private TextView instructionView;

	private AcceptanceStep step;

	private String extra;

	private EditText describeEdit;

	private ImageView photoIcon1;

	private ImageView photoIcon3;

	/**
	 * Declared as Object but holds a String, so getType().equals(CHECK_TYPE) still matches by
	 * content, for example a type of "check".
	 */
	private static final Object CHECK_TYPE = "check";

	private AcceptanceStep currentStep;

	private boolean hideFirstDivider;

	/**
	 * Colours the conclusion by comparing the step value with localized labels: the
	 * disqualification label gives red and the qualified label gives green. Anything else gives
	 * gray, including a null or unselected value, since equals(null) is false.
	 */
	private void updateConclusionColor() {
		if (getResources().getString(com.huawei.idcservice.R.string.conclusion_disqualification).equals(step.getValue()) ) {
			conclusionView.setTextColor(getResources().getColor(com.huawei.idcservice.R.color.swipe_delete_red));
		} else if (getResources().getString(com.huawei.idcservice.R.string.qualified).equals(step.getValue())) {
			conclusionView.setTextColor(getResources().getColor(com.huawei.idcservice.R.color.color_green));
		}else{
			conclusionView.setTextColor(getResources().getColor(com.huawei.idcservice.R.color.color_gray));

		}
	}

	@Override
	protected PhotoBaseDao<AcceptenceStepPhotoInfo> createDao() {
		return new PhotoBaseDao<AcceptenceStepPhotoInfo>(this, AcceptenceStepPhotoInfo.class);
	}

	@Override
	protected void applyStatusBarColor() {
		super.applyStatusBarColor();
		// Each time the base class applies the status bar colour, the counter rows are rebuilt
		// from the step's current counter list.
		refreshCounters();
	}

	@Override
	protected AcceptenceStepPhotoInfo createPhotoItem(String path) {
		// The new item is added to photoList here and linked to its parent step, so the caller
		// does not need to add it again.
		AcceptenceStepPhotoInfo photoItem = new AcceptenceStepPhotoInfo();
		photoItem.setPhotoOne(path);
		photoList.add(photoItem);
		photoItem.setFatherStep(step);
		return photoItem;
	}

	@Override
	protected int getScreenViewId() {
		return R.id.single_acceptence;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.single_acceptence_activity;
	}

	/**
	 * 填充当前步骤信息，如标题、描述等
	 */
	private void fillStepInfo() {
		// 步骤标题
		stepNameView.setText(currentStep.getName().replace("\\n", "\n"));

		// 预期结果(如果有多项，则都在这里显示)
		expectResultView.setText(currentStep.getExpectResult().replace("\\n", "\n"));

		// type为check时，不提供选项，去除结论入口箭头和下方横线
		if (currentStep.getType().equals(CHECK_TYPE)) {
			checkLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载步骤的图片信息
	 */
	private void loadPhotoInfos() {
		Collection<AcceptenceStepPhotoInfo> photoInfos = step.getAcceptenceStepPhotoInfo();
		for (AcceptenceStepPhotoInfo info : photoInfos) {
			// 当有有效图片(图片1或图片2不为空)时，才添加到photoList
			if (info.getPhotoOne() != null || info.getPhotoTwo() != null) {
				photoList.add(info);
				// A photo whose first path equals the upper-cased marker string is treated as the
				// add-picture placeholder and turns that tile on, while it still stays in
				// photoList.
				if ("SHOW_ADD__PIC".toUpperCase().equals(info.getPhotoOne())) {
					setAddPicShown(true);
				}
			}
		}
	}

	/**
	 * 设置标题
	 */
	private void setTitleView() {
		String stepName = currentStep.getName();
		// Keeps only the text after the first full-width colon, so "2：Check fans" becomes "Check
		// fans"; a name with no such colon is shown unchanged.
		if (!StringUtils.isEmpty(stepName)&&stepName.contains("：")){
            stepName = stepName.substring(stepName.indexOf("：") + 1, stepName.length());
        }
		titleView.setText(stepName);
	}

	@Override
	protected void initViews() {
		super.initViews();
		headView = findViewById(R.id.head_include);
		titleView = (TextView) headView.findViewById(R.id.title_view);
		backButton = (ImageView) headView.findViewById(R.id.back_bt);
		// backButton's clicks go to this activity's onClick, which saves the step before
		// finishing.
		backButton.setOnClickListener(this);
		stepNameView = (TextView) findViewById(R.id.parameter_rightornot);
		expectResultView = (TextView) findViewById(R.id.parameter_power);

		checkLayout = (RelativeLayout) findViewById(R.id.site_setting_rl3);
		divider = (View) findViewById(R.id.view_v);
		startView = (TextView) findViewById(R.id.acceptence_start);
		conclusionView = (TextView) findViewById(R.id.tvtv);
		completeButton = (Button) findViewById(R.id.tv_completed);
		counterContainer = (LinearLayout) findViewById(R.id.single_ll);
		conclusionLayout = (RelativeLayout) findViewById(R.id.iv_conclusions);
		extraLayout = (LinearLayout) findViewById(R.id.myln);
		instructionView = (TextView) findViewById(R.id.acceptence_instruction);
		photoIcon1 = (ImageView) findViewById(R.id.cceptentance_single_photo_icon1);
		photoIcon3 = (ImageView) findViewById(R.id.cceptentance_single_photo_icon3);
		describeEdit = (EditText) findViewById(R.id.cceptentance_single_describe_et);
		GlobalStore.applyNoActionMenu(describeEdit);
	}

	@Override
	protected void loadScreenData() {
		// All five click targets route to onClick below, which picks the action by view id.
		startView.setOnClickListener(this);
		conclusionLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		photoIcon1.setOnClickListener(this);
		photoIcon3.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {
		// step is used here without a null check, so GlobalStore must hold a last step when this
		// screen opens; currentStep is later read from the same entry.
		step = (AcceptanceStep) GlobalStore.getLastStep();
		describeEdit.setText(step.getPhotoDescribe());
		Intent intent = getIntent();
		if (intent != null) {
			// A non-null "String" extra hides extraLayout and shows the expected result in the
			// instruction view instead, with literal "\n" sequences turned into line breaks. The
			// same extra decides what onDestroy does with the step.
			extra = intent.getStringExtra("String");
			if (extra != null) {
				extraLayout.setVisibility(View.GONE);
				instructionView.setText(step.getExpectResult().replace("\\n", "\n"));

			}
		}
		currentStep = (AcceptanceStep) GlobalStore.getLastStep();
		if (currentStep != null) {
			setTitleView();
			fillStepInfo();
		}
		// Runs even when currentStep is null, because it reads the step field rather than
		// currentStep.
		loadPhotoInfos();

	}

	private void addCounterViews(Collection<Counter> counters) {
		if (counters != null && !counters.isEmpty()) {
			View view;
			// Marks the next inflated row as the first one. With three counters, row one hides its
			// top line and rows two and three keep theirs; a null or empty collection adds nothing
			// and leaves the flag unchanged.
			hideFirstDivider = true;
			for (Counter counter : counters) {
				view = createCounterView(counter);
				counterContainer.addView(view);
			}
		}
	}

	private View createCounterView(Counter counter) {
		View view = getLayoutInflater().inflate(R.layout.acceptence_step_setting_view, null);
		if (hideFirstDivider) {
			view.findViewById(R.id.line).setVisibility(View.GONE);
			// Clearing the flag right after the first row means every later row keeps its divider.
			hideFirstDivider = false;
		}

		((TextView) view.findViewById(R.id.acc_name)).setText(counter.getName());
		((TextView) view.findViewById(R.id.acc_value)).setText(counter.getValue());
		((TextView) view.findViewById(R.id.acc_unit)).setText(counter.getUnit());
		((ImageView) view.findViewById(R.id.acc_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return view;
	}

	private void refreshCounters() {
		// Clearing the container first keeps repeated refreshes, from the status bar hook and from
		// each conclusion pick, from stacking duplicate rows.
		counterContainer.removeAllViews();
		Collection<Counter> existingCounters = step.getCounterList();
		addCounterViews(existingCounters);
	}

	/**
	 * The currentStep parameter shadows the field of the same name; which is an index into the
	 * same labels list the dialog was shown with.
	 */
	private void showConclusionDialog(final AcceptanceStep currentStep, final List<String> labels) {
		IOSDialogUtil.show(this, labels, new IOSDialog.OnSheetItemClickListener() {

			@Override
			public void onClick(int which) {
				String pickedLabel = labels.get(which);
				currentStep.setValue(pickedLabel);
				AcceptanceStepDao stepDao = new AcceptanceStepDao(getApplicationContext());
				// The chosen label is saved right away, separately from the save made when leaving
				// the screen.
				stepDao.updateStep(currentStep);
				// 结论拾取后，刷新计数器视图
				refreshCounters();
				// 显示结论(pickedLabel)
				conclusionView.setText(currentStep.getValue());
				// 结论显示后更新颜色
				updateConclusionColor();
				// Closes every open sheet dialog once a choice is made.
				IOSDialogUtil.dismissAll();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK，同时没有重复
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			// While a sheet dialog is open, BACK only returns to the previous dialog and keeps the
			// screen open.
			if (IOSDialogUtil.isAnyShowing()) {
				IOSDialogUtil.popAndShowPrevious();
				return true;
			}
			// The description and photo list are copied into the step before updateStep so they
			// are saved with it; changeProgressValue runs only after the save.
			step.setPhotoDescribe(describeEdit.getText().toString());
			step.setAcceptenceStepPhotoInfo(photoList);
			AcceptanceStepDao stepDao = new AcceptanceStepDao(getApplicationContext());
			stepDao.updateStep(step);
			step.changeProgressValue();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_conclusions:
			// Option labels come from the step's option list; showConclusionDialog saves whichever
			// one is picked.
			List<String> list = IOSDialogUtil.getOptionLabels(this, step.getOptionList());
			showConclusionDialog(step, list);
			break;
		case R.id.tv_completed:
		// The complete button and the header back button share the BACK key's save path, but
		// without its dialog check.
		case R.id.back_bt:
			step.setPhotoDescribe(describeEdit.getText().toString());
			step.setAcceptenceStepPhotoInfo(photoList);
			AcceptanceStepDao stepDao = new AcceptanceStepDao(getApplicationContext());
			stepDao.updateStep(step);
			step.changeProgressValue();
			finish();
			break;
		// Closes the screen without saving the step.
		case R.id.bt_standerd_complete:
			finish();
			break;
		case R.id.cceptentance_single_photo_icon1:
			requestGallery();
			break;
		case R.id.cceptentance_single_photo_icon3:
			requestCamera();
			break;
		default:
			break;
		}
		// The base handler runs for every click, including after finish has already been called.
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the saved conclusion, or the localized "unselected" label when it is empty, then
		// colours it.
		if (!StringUtils.isEmpty(step.getValue())) {
			conclusionView.setText(step.getValue());
		} else {
			conclusionView.setText(getResourceString(com.huawei.idcservice.R.string.unselected));
		}
		updateConclusionColor();

	}

	@Override
	protected void onDestroy() {
		// The last step is removed from GlobalStore only when the screen was opened without the
		// "String" extra, and closes; a screen destroyed to be recreated keeps its step.
		if (extra == null && isFinishing()) {
			GlobalStore.removeLastStep();

		}
		photoAdapter = null;
		photoList = null;
		super.onDestroy();
	}
}
