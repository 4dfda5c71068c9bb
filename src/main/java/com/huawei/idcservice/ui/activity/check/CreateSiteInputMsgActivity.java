/*
 * Edits one site test item received in the "createSiteTest" extra and returns it to the caller
 * with RESULT_OK. The user sees the item's text, picks a result of pass, fail or not involved, and
 * can attach up to three photos from the gallery or the camera. checkResult holds the chosen
 * result and drives both the checkboxes and whether the photo section is shown. photoInfos is the
 * shared photo state: every add or delete ends in refreshPhotoViews, which maps list entries 0 to
 * 2 onto the three image views. initEvents relies on the views that initViews has already found.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.domain.check.CreateSiteTest;
import com.huawei.idcservice.ui.activity.ActivityImageShower;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.PhotoUtils;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateSiteInputMsgActivity extends BaseActivity implements View.OnClickListener {
	private CreateSiteTest createSiteTest;
	private ImageView failNotInvolvingIcon;
	private TextView operationalContentView;
	private ImageView passIcon;
	private ImageView failIcon;
	private TextView testContentView;
	private TextView testResultView;
	private TextView testPurposeView;
	private Vibrator vibrator;
	private ImageView photoThreeView;
	private ImageView photoOneView;
	private ImageView photoTwoView;
	// 表示检测结果是通过还是不通过，默认为0；通过为1；不通过为2；不涉及为3
	private int checkResult = 0;
	/**
	 * Each entry carries one image path in photoOne. The entry at index i is shown in image view
	 * i+1.
	 */
	private List<PhotoInfo> photoInfos = new ArrayList<>();
	/**
	 * Set when the camera is launched and read again when result 161 arrives, so the camera writes
	 * to the file that is later cropped.
	 */
	private File cameraPhotoFile = null;

	/**
	 * A null or empty path, for example from a crop that produced nothing, is ignored so no blank
	 * entry is added.
	 */
	private void addPhoto(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}

		PhotoInfo photoInfo = new PhotoInfo();
		photoInfo.setPhotoOne(path);
		photoInfos.add(photoInfo);
		refreshPhotoViews();
	}

	/**
	 * The vibrator service is looked up on first use and cached, then gives a 100 ms pulse before
	 * a photo is removed.
	 */
	private void vibrateBeforeRemove() {
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}

		vibrator.vibrate(100L);
	}

	/**
	 * This limit is checked only before a picker is launched; addPhoto itself does not check it.
	 */
	private boolean canAddPhoto() {
		return photoInfos.size() < 3;
	}

	/**
	 * Values 1, 2 and 3 each check exactly one icon, and 0 unchecks all three. Any other value
	 * leaves the icons as they were.
	 */
	private void updateResultCheckboxes() {
		if (checkResult == 1) {
			passIcon.setImageResource(R.drawable.checked);
			failIcon.setImageResource(R.drawable.unchecked);
			failNotInvolvingIcon.setImageResource(R.drawable.unchecked);
		}

		if (checkResult == 2) {
			passIcon.setImageResource(R.drawable.unchecked);
			failNotInvolvingIcon.setImageResource(R.drawable.unchecked);
			failIcon.setImageResource(R.drawable.checked);
		}

		if (checkResult == 0) {
			passIcon.setImageResource(R.drawable.unchecked);
			failIcon.setImageResource(R.drawable.unchecked);
			failNotInvolvingIcon.setImageResource(R.drawable.unchecked);
		}

		if (checkResult == 3) {
			passIcon.setImageResource(R.drawable.unchecked);
			failIcon.setImageResource(R.drawable.unchecked);
			failNotInvolvingIcon.setImageResource(R.drawable.checked);
		}

	}

	/**
	 * Only sizes 0 to 3 change the views. With two photos, for example, views one and two show
	 * entries 0 and 1 and view three is hidden.
	 */
	private void refreshPhotoViews() {
		if (photoInfos.size() == 0) {
			photoTwoView.setVisibility(View.GONE);
			photoThreeView.setVisibility(View.GONE);
			photoOneView.setVisibility(View.GONE);
		}

		if (photoInfos.size() == 1) {
			photoOneView.setVisibility(View.VISIBLE);
			showPhotoInView(photoInfos.get(0).getPhotoOne(), photoOneView);
			photoTwoView.setVisibility(View.GONE);
			photoThreeView.setVisibility(View.GONE);
		} else if (photoInfos.size() == 2) {
			photoOneView.setVisibility(View.VISIBLE);
			showPhotoInView(photoInfos.get(0).getPhotoOne(), photoOneView);
			photoTwoView.setVisibility(View.VISIBLE);
			showPhotoInView(photoInfos.get(1).getPhotoOne(), photoTwoView);
			photoThreeView.setVisibility(View.GONE);
		} else if (photoInfos.size() == 3) {
			photoOneView.setVisibility(View.VISIBLE);
			photoTwoView.setVisibility(View.VISIBLE);
			photoThreeView.setVisibility(View.VISIBLE);
			showPhotoInView(photoInfos.get(0).getPhotoOne(), photoOneView);
			showPhotoInView(photoInfos.get(1).getPhotoOne(), photoTwoView);
			showPhotoInView(photoInfos.get(2).getPhotoOne(), photoThreeView);
		}
	}

	@Override
	protected void initEvents() {
		// Every later step dereferences this extra. Stored image paths are copied into photoInfos
		// in order before the first refresh.
		this.createSiteTest = (CreateSiteTest) this.getIntent().getSerializableExtra("createSiteTest");
		this.setTextIfNotEmpty(this.testPurposeView, this.createSiteTest.getTestPurpose());
		this.setTextIfNotEmpty(this.operationalContentView, this.createSiteTest.getTestOperational());
		this.setTextIfNotEmpty(this.testContentView, this.createSiteTest.getTestContent());
		this.setTextIfNotEmpty(this.testResultView, this.createSiteTest.getTestResult());

		for (int i = 0; i < this.createSiteTest.getImgPaths().size(); ++i) {
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setPhotoOne(this.createSiteTest.getImgPaths().get(i));
			photoInfos.add(photoInfo);
		}

		refreshPhotoViews();
		// The saved result is restored before the checkboxes are drawn. The photo section is shown
		// only when the test takes photos and the result is not 3.
		checkResult = this.createSiteTest.getIsPass();
		updateResultCheckboxes();
		if (this.createSiteTest.isTakePhoto()) {
			findViewById(R.id.health_photo_view).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.VISIBLE);
			if (checkResult == 3) {
				findViewById(R.id.health_photo_view).setVisibility(View.GONE);
				findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.health_photo_view).setVisibility(View.GONE);
			findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.GONE);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_site_input_msg;
	}

	@Override
	protected int getScreenViewId() {
		return R.id.ll_content;
	}

	@Override
	protected void initViews() {
		this.testPurposeView = findViewById(R.id.test_purpose);
		this.operationalContentView = findViewById(R.id.operational_content_ups);
		this.testContentView = findViewById(R.id.test_content);
		this.testResultView = findViewById(R.id.test_result);
		this.passIcon = findViewById(R.id.iv_pass);
		this.failIcon = findViewById(R.id.iv_fail);
		this.failNotInvolvingIcon = findViewById(R.id.iv_fail_not_involving);
		this.photoThreeView = findViewById(R.id.set_infor_photo_iv_three);
		this.photoOneView = findViewById(R.id.set_infor_photo_iv_one);
		this.photoTwoView = findViewById(R.id.set_infor_photo_iv_two);
	}

	/**
	 * Taps go to onClick. A long press on an image view opens the delete dialog with that view's
	 * 1-based slot.
	 */
	@Override
	protected void loadScreenData() {
		findViewById(R.id.ll_check_result_fail).setOnClickListener(this);
		findViewById(R.id.ll_check_result_pass).setOnClickListener(this);
		findViewById(R.id.counter_health_photo_icon1).setOnClickListener(this);
		findViewById(R.id.counter_health_photo_icon3).setOnClickListener(this);
		findViewById(R.id.counter_complete_btn).setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.ll_check_result_not_involving).setOnClickListener(this);
		findViewById(R.id.set_infor_photo_iv_one).setOnClickListener(this);
		findViewById(R.id.set_infor_photo_iv_two).setOnClickListener(this);
		findViewById(R.id.set_infor_photo_iv_three).setOnClickListener(this);
		this.photoThreeView.setOnLongClickListener(v -> {
			this.showDeleteDialog(3);
			return true;
		});
		this.photoOneView.setOnLongClickListener(v -> {
			this.showDeleteDialog(1);
			return true;
		});
		this.photoTwoView.setOnLongClickListener(v -> {
			this.showDeleteDialog(2);
			return true;
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED is a cancelled pick. Any other code is handled as a success. Request
		// codes 160 (gallery, image URI in data) and 161 (camera, written to cameraPhotoFile) must
		// match the ones used when launching.
		if (resultCode == RESULT_CANCELED) {
			ToastUtil.showShortToastCentered(getResources().getString(R.string.cancel));
		} else {
			switch (requestCode) {
			case 160:
				// Gallery result: the picked image URI in data is cropped and saved, and the
				// returned path is added.
				String photoName = PhotoUtils.cropAndSaveImage(this, data.getData());
				this.addPhoto(photoName);
				break;
			case 161:
				// Camera result: the file the camera wrote is turned into a URI through MyProvider
				// before cropping. Case 161 falls through into an empty default.
				Uri uri = MyProvider.getUri(this, this.cameraPhotoFile);
				this.addPhoto(PhotoUtils.cropAndSaveImage(this, uri));
			default:
			}
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.counter_complete_btn:
			// A result of 0 means nothing has been chosen, so completion is refused and the test
			// is left unchanged.
			if (checkResult == 0) {
				ToastUtil.showShortToast(getResourceString(R.string.please_choose_to_check_if_it_passes));
				return;
			} else {
				this.createSiteTest.setIsPass(checkResult);
				ArrayList<String> photoList = new ArrayList<>();
				// Photos are required only when the test takes photos and the result is not 3. In
				// every other case photoList stays empty, so setImgPaths clears any stored paths.
				// For example, marking an item not involved while it has two photos saves it with
				// no paths.
				if (this.createSiteTest.isTakePhoto() && checkResult != 3) {
					if (photoInfos.size() <= 0) {
						ToastUtil.showShortToast(getResourceString(R.string.ups_Please_take_a_photo));
						return;
					}
					// The paths of up to three photos are copied in slot order.
					if (photoInfos.size() == 1) {
						photoList.add(photoInfos.get(0).getPhotoOne());
					}
					if (photoInfos.size() == 2) {
						photoList.add(photoInfos.get(0).getPhotoOne());
						photoList.add(photoInfos.get(1).getPhotoOne());
					}
					if (photoInfos.size() == 3) {
						photoList.add(photoInfos.get(0).getPhotoOne());
						photoList.add(photoInfos.get(1).getPhotoOne());
						photoList.add(photoInfos.get(2).getPhotoOne());
					}
				}

				this.createSiteTest.setImgPaths(photoList);
				Intent intent = new Intent();
				intent.putExtra("createSiteTest", this.createSiteTest);
				// The caller reads the updated test from the "createSiteTest" extra.
				this.setResult(RESULT_OK, intent);
				this.finish();
			}
			break;
		// Fail and pass show the photo section again only when the test takes photos. Not involved
		// hides it in every case.
		case R.id.ll_check_result_fail:
			checkResult = 2;
			this.updateResultCheckboxes();
			if (this.createSiteTest.isTakePhoto()) {
				findViewById(R.id.health_photo_view).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_check_result_not_involving:
			checkResult = 3;
			this.updateResultCheckboxes();
			findViewById(R.id.health_photo_view).setVisibility(View.GONE);
			findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.GONE);
			break;
		case R.id.ll_check_result_pass:
			checkResult = 1;
			this.updateResultCheckboxes();
			if (this.createSiteTest.isTakePhoto()) {
				findViewById(R.id.health_photo_view).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.counter_health_photo_icon1:
			if (!this.canAddPhoto()) {
				ToastUtil.showShortToast(this.getResourceString(R.string.Up_to_three_pictures));
				return;
			}

			// Request code 160 must match the gallery case in onActivityResult.
			PhotoUtils.openGalleryForResult(this, 160);
			break;
		case R.id.counter_health_photo_icon3:
			if (!this.canAddPhoto()) {
				ToastUtil.showShortToast(this.getResourceString(R.string.Up_to_three_pictures));
			} else {
				// The returned file is kept so that the 161 result can find the image the camera
				// wrote.
				this.cameraPhotoFile = PhotoUtils.takePhotoToFile(this, 161);
			}
			break;
		// Each image view opens the photo in its own slot: entry 0, 1 or 2.
		case R.id.set_infor_photo_iv_one:
			this.showPhotoDetail(photoInfos.get(0));
			break;
		case R.id.set_infor_photo_iv_two:
			this.showPhotoDetail(photoInfos.get(1));
			break;
		case R.id.set_infor_photo_iv_three:
			this.showPhotoDetail(photoInfos.get(2));
			break;
		case R.id.back_layout:
			this.finish();
		}

	}

	/**
	 * A null or empty value leaves the layout's default text in place.
	 */
	private void setTextIfNotEmpty(TextView tv, String text) {
		if (!TextUtils.isEmpty(text)) {
			tv.setText(text);
		}

	}

	/**
	 * photoIndex is a 1-based slot, and entry photoIndex-1 is removed only if it exists. Later
	 * photos shift down, so deleting slot 1 of three moves the old second photo into view one.
	 * Touching outside the dialog or pressing back does not close it.
	 */
	private void showDeleteDialog(int photoIndex) {
		ConfirmDialog confirmDialog = new ConfirmDialog(this, this.getResourceString(R.string.is_delete),
				true, this.getResourceString(R.string.no), this.getResourceString(R.string.yes)) {
			@Override
			public void cancelClick() {
				super.cancelClick();
			}

			@Override
			public void okClick() {
				if (photoIndex == 1) {
					if (CreateSiteInputMsgActivity.this.photoInfos.size() > 0) {
						CreateSiteInputMsgActivity.this.vibrateBeforeRemove();
						CreateSiteInputMsgActivity.this.photoInfos.remove(0);
						CreateSiteInputMsgActivity.this.refreshPhotoViews();
					}
				} else if (photoIndex == 2) {
					if (CreateSiteInputMsgActivity.this.photoInfos.size() > 1) {
						CreateSiteInputMsgActivity.this.vibrateBeforeRemove();
						CreateSiteInputMsgActivity.this.photoInfos.remove(1);
						CreateSiteInputMsgActivity.this.refreshPhotoViews();
					}
				} else if (photoIndex == 3) {
					if (CreateSiteInputMsgActivity.this.photoInfos.size() > 2) {
						CreateSiteInputMsgActivity.this.vibrateBeforeRemove();
						CreateSiteInputMsgActivity.this.photoInfos.remove(2);
						CreateSiteInputMsgActivity.this.refreshPhotoViews();
					}
				}

				super.okClick();
			}
		};
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}

	/**
	 * The file is exposed as a content URI through MyProvider and decoded with MediaStore. The
	 * result is null if decoding throws IOException.
	 */
	private Bitmap loadBitmapFromPath(String path) {
		File photoFile = new File(path);
		Uri imageCompressUri = MyProvider.getUri(this, photoFile);
		Bitmap bitmap = null;

		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageCompressUri);
		} catch (IOException e) {
			Log.d("", e.getMessage());
		}

		return bitmap;
	}

	private void showPhotoDetail(PhotoInfo photoInfo) {
		if (photoInfo == null) {
			return;
		}

		// The viewer receives the path as "name" and the fixed type "setInforActivity". An empty
		// path shows a toast instead of opening it.
		Intent intent = new Intent(this, ActivityImageShower.class);
		String s = photoInfo.getPhotoOne();
		if (TextUtils.isEmpty(s)) {
			ToastUtil.showShortToastCentered(this.getString(R.string.invalid_pictures));
			return;
		}

		intent.putExtra("name", s);
		intent.putExtra("type", "setInforActivity");
		this.startActivity(intent);
	}

	/**
	 * A path with no file behind it leaves the view's previous image. Any exception is logged and
	 * swallowed.
	 */
	private void showPhotoInView(String path, ImageView photoDetailImg) {
		try {
			File photoFile = new File(path);
			if (photoFile.exists()) {
				photoDetailImg.setImageBitmap(this.loadBitmapFromPath(path));
			}
		} catch (Exception e) {
			Log.d("", e.getMessage());
		}

	}
}
