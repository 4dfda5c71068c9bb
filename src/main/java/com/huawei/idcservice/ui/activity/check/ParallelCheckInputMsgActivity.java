/*
 * Edits one parallel-check item received as the serializable "child" extra. It shows the item's
 * texts, lets the user mark it pass, fail or not involved, and collects up to four photo paths
 * from the album or the camera. initEvents reads the views that initViews looks up, so initViews
 * must run first. The result code and photo list live in checkResult and photoList, and the photo
 * area is shown only for an item whose isChecked() is true and whose result is not 3. Pressing
 * complete copies the result and paths back into the item and returns it with its group and child
 * positions through setResult.
 */
package com.huawei.idcservice.ui.activity.check;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.ParallelCheck;
import com.huawei.idcservice.domain.PhotoInfo;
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

/**
 * 并机检查项填写页面
 *
 */
public class ParallelCheckInputMsgActivity extends BaseActivity implements View.OnClickListener {
    /** 测试目的 */
    private TextView testPurposeView;

    /** 操作内容 */
    private TextView operationalContentView;

    /** 测试内容 */
    private TextView testContentView;

    /** 测试结果 */
    private TextView testResultView;

    /** 检查结果 通过的图标 */
    private ImageView passIcon;

    /** 检查结果 不通过的图标 */
    private ImageView failIcon;

    /** 检查结果 不涉及的图标 */
    private ImageView notInvolvingIcon;

    /** 照片1 */
    private ImageView photoViewOne;

    /** 照片2 */
    private ImageView photoViewTwo;

    /** 照片3 */
    private ImageView photoViewThree;

    /** 照片4 */
    private ImageView photoViewFour;

    /** 检测结果 0为无结果，1为通过，2为不通过，3为不涉及 */
    private int checkResult = 0;

    // 拍照
    private File photoFile;

    /**
     * This is set only when a camera result arrives. It is the provider URI for photoFile that
     * PhotoUtils resolves to a path.
     */
    private Uri photoUri;

    /** 用户选择的照片列表 */
    private List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

    /** 抖动 */
    private Vibrator vibrator;

    /**
     * The item being edited. Its index and values are overwritten on completion, and it is then
     * sent back whole in the result intent.
     */
    private ParallelCheck.Child childCheck;

    /** group的position */
    private int groupPosition;

    /** Child的position */
    private int childPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parallel_check_input_msg;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_content;
    }

    @Override
    protected void initEvents() {

        childCheck = (ParallelCheck.Child) getIntent().getSerializableExtra("child");

        // The item's name, lower limit, upper limit and unit fields are shown as the purpose,
        // operation, test content and expected-result texts. A field that is empty keeps the
        // layout's default text.
        setTextIfNotEmpty(testPurposeView, childCheck.getName());
        setTextIfNotEmpty(operationalContentView, childCheck.getLowerLimit());
        setTextIfNotEmpty(testContentView, childCheck.getUpperLimit());
        setTextIfNotEmpty(testResultView, childCheck.getUnit());
        // The index stored on the item is the same 0 to 3 result code, so reopening an item
        // restores its earlier choice.
        checkResult = childCheck.getIndex();
        // The positions default to 0 and are returned unchanged, so the caller can find the list
        // entry that was edited.
        groupPosition = getIntent().getIntExtra("groupPosition", 0);
        childPosition = getIntent().getIntExtra("childPosition", 0);
        updateResultIcons();
        // This applies the same photo-area rule as onClick: visible for a checked item, except
        // when the stored result is 3 (not involved).
        if (childCheck.isChecked()) {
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
        // Each entry of getValues() is taken as a photo path.
        // Loaded paths count toward the four-photo limit.
        for (int i = 0; i < childCheck.getValues().size(); i++) {

            PhotoInfo photo = new PhotoInfo();

            photo.setPhotoOne(childCheck.getValues().get(i));
            photoList.add(photo);
        }

        refreshPhotoViews();
    }

    @Override
    protected void initViews() {

        // These lookups must happen before initEvents, which sets texts and icons on these views.
        testPurposeView = (TextView) findViewById(R.id.test_purpose);
        operationalContentView = (TextView) findViewById(R.id.operational_content_ups);
        testContentView = (TextView) findViewById(R.id.test_content);
        testResultView = (TextView) findViewById(R.id.test_result);
        passIcon = (ImageView) findViewById(R.id.iv_pass);
        failIcon = (ImageView) findViewById(R.id.iv_fail);
        notInvolvingIcon = (ImageView) findViewById(R.id.iv_fail_not_involving);

        photoViewOne = (ImageView) findViewById(R.id.set_infor_photo_iv_one);

        photoViewTwo = (ImageView) findViewById(R.id.set_infor_photo_iv_two);

        photoViewThree = (ImageView) findViewById(R.id.set_infor_photo_iv_three);

        photoViewFour = (ImageView) findViewById(R.id.set_infor_photo_iv_four);
    }

    @Override
    protected void loadScreenData() {
        // The complete, back, album, camera and four thumbnail views all send their clicks to
        // onClick in this activity.
        findViewById(R.id.ll_check_result_fail).setOnClickListener(this);
        findViewById(R.id.ll_check_result_pass).setOnClickListener(this);
        findViewById(R.id.counter_complete_btn).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.ll_check_result_not_involving).setOnClickListener(this);
        findViewById(R.id.counter_health_photo_icon1).setOnClickListener(this);
        findViewById(R.id.counter_health_photo_icon3).setOnClickListener(this);
        findViewById(R.id.set_infor_photo_iv_one).setOnClickListener(this);
        findViewById(R.id.set_infor_photo_iv_two).setOnClickListener(this);
        findViewById(R.id.set_infor_photo_iv_three).setOnClickListener(this);
        findViewById(R.id.set_infor_photo_iv_four).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera file is chosen before the camera opens. Saving it here lets a recreated
        // activity still find the picture when result 161 comes back.
        if (photoFile != null) {
            outState.putSerializable("photoFile", photoFile);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("photoFile")) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = "";
        // Any cancel shows a toast and adds nothing. Every other result code is handled by request
        // code.
        if (resultCode == RESULT_CANCELED) {
            ToastUtil.showToast(getResources().getString(R.string.cancel));
        } else {
            switch (requestCode) {
                // 161 is the camera request from the take-photo button. The saved file is turned
                // into a provider URI and then into a path that PhotoUtils resolves.
                case 161:
                    // 拍照返回
                    photoUri = MyProvider.getUriForFile(ParallelCheckInputMsgActivity.this, photoFile);
                    path = PhotoUtils.getImagePath(ParallelCheckInputMsgActivity.this, photoUri);
                    addPhoto(path);
                    break;
                // 160 is the album request. The chosen image's URI comes from the returned intent.
                case 160:
                    // 相册返回
                    path = PhotoUtils.getImagePath(ParallelCheckInputMsgActivity.this, data.getData());
                    addPhoto(path);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * An empty path, for example when PhotoUtils cannot resolve the URI, adds nothing. The
     * four-photo limit is not checked here, because it was checked before the picker opened.
     */
    private void addPhoto(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoOne(path);
        photoList.add(photo);
        refreshPhotoViews();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, then the cases below handle this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            // Choosing pass or fail shows the photo area only for a checked item. Not involved
            // always hides it.
            case R.id.ll_check_result_pass: // 检查结果：通过
                checkResult = 1;
                updateResultIcons();
                if (childCheck.isChecked()) {
                    findViewById(R.id.health_photo_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.VISIBLE);
                }
                break;

            case R.id.ll_check_result_fail: // 检查结果：不通过
                checkResult = 2;
                updateResultIcons();
                if (childCheck.isChecked()) {
                    findViewById(R.id.health_photo_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.VISIBLE);
                }
                break;

            case R.id.ll_check_result_not_involving: // 检查结果：不涉及
                checkResult = 3;
                updateResultIcons();
                findViewById(R.id.health_photo_view).setVisibility(View.GONE);
                findViewById(R.id.ll_check_ups_photo_content).setVisibility(View.GONE);
                break;

            // Completion first requires a result to be chosen. The result is then written to the
            // item before the photo rule is checked.
            case R.id.counter_complete_btn: // 完成
                if (checkResult == 0) {
                    ToastUtil.showTipToast(getResourceString(R.string.please_choose_to_check_if_it_passes));
                    return;
                } else {
                    childCheck.setIndex(checkResult);
                    // For example, a checked item marked pass (1) with no photos shows a tip and
                    // stays open. The same item marked not involved (3) may finish with no photos.
                    if (childCheck.isChecked() && photoList.size() == 0 && checkResult != 3) {
                        ToastUtil.showTipToast(getResourceString(R.string.ups_Please_take_a_photo));
                        return;
                    }
                    // The stored paths are replaced in full by photoList in display order, so
                    // deletions made on this screen carry over to the item.
                    if (childCheck.getValues().size() > 0) {
                        childCheck.getValues().clear();
                    }
                    for (int i = 0; i < photoList.size(); i++) {
                        childCheck.getValues().add(photoList.get(i).getPhotoOne());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("child", childCheck);
                    intent.putExtra("groupPosition", groupPosition);
                    intent.putExtra("childPosition", childPosition);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.back_layout: // 返回
                // The screen finishes without setResult, so the caller gets the default canceled
                // result.
                finish();
                break;

            case R.id.counter_health_photo_icon1: // 相册
                // Both photo sources are refused once four photos are attached. This limit check
                // is the only one, because addPhoto does not check the count again.
                if (!canAddPhoto()) {
                    ToastUtil.showTipToast(getResourceString(R.string.Up_to_four_pictures));
                    return;
                }
                PhotoUtils.openAlbum(ParallelCheckInputMsgActivity.this, 160);
                break;

            case R.id.counter_health_photo_icon3: // 拍照
                if (!canAddPhoto()) {
                    ToastUtil.showTipToast(getResourceString(R.string.Up_to_four_pictures));
                    return;
                }
                // The returned file is kept for the 161 result and for onSaveInstanceState.
                photoFile = PhotoUtils.takePhoto(ParallelCheckInputMsgActivity.this, 161);
                break;

            case R.id.set_infor_photo_iv_one:
                // Thumbnail slots are numbered from 1, and confirmDeletePhoto removes list index
                // slot minus 1.
                confirmDeletePhoto(1);
                break;

            case R.id.set_infor_photo_iv_two:
                confirmDeletePhoto(2);
                break;

            case R.id.set_infor_photo_iv_three:
                confirmDeletePhoto(3);
                break;
            case R.id.set_infor_photo_iv_four:
                confirmDeletePhoto(4);
                break;

            default:
                break;
        }
    }

    /**
     * 设置TextView的值
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        // The text is only set when it is non-empty, so a null or empty field leaves the existing
        // text in place.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    private boolean canAddPhoto() {
        // For example, three photos give true and four give false, so at most four can be added.
        return photoList.size() < 4;
    }

    /**
     * The chosen result gets the checked icon and the other two get unchecked. Result 0 clears all
     * three icons.
     */
    private void updateResultIcons() {
        if (checkResult == 1) { // 通过
            passIcon.setImageResource(R.drawable.checked);
            failIcon.setImageResource(R.drawable.unchecked);
            notInvolvingIcon.setImageResource(R.drawable.unchecked);
        }
        if (checkResult == 2) { // 不通过
            passIcon.setImageResource(R.drawable.unchecked);
            notInvolvingIcon.setImageResource(R.drawable.unchecked);
            failIcon.setImageResource(R.drawable.checked);
        }

        // 清空检查结果
        if (checkResult == 0) {
            passIcon.setImageResource(R.drawable.unchecked);
            failIcon.setImageResource(R.drawable.unchecked);
            notInvolvingIcon.setImageResource(R.drawable.unchecked);
        }

        // 不涉及
        if (checkResult == 3) {
            passIcon.setImageResource(R.drawable.unchecked);
            failIcon.setImageResource(R.drawable.unchecked);
            notInvolvingIcon.setImageResource(R.drawable.checked);
        }
    }

    /**
     * The first N slots show photos 1 to N and the rest are hidden. After a removal the list
     * shifts, so later photos move up one slot on the next refresh.
     */
    private void refreshPhotoViews() {
        if (photoList.size() == 0) {
            photoViewTwo.setVisibility(View.GONE);
            photoViewThree.setVisibility(View.GONE);
            photoViewOne.setVisibility(View.GONE);
            photoViewFour.setVisibility(View.GONE);
        }
        if (photoList.size() == 1) {
            photoViewOne.setVisibility(View.VISIBLE);
            showPhotoInView(photoList.get(0).getPhotoOne(), photoViewOne);
            photoViewTwo.setVisibility(View.GONE);
            photoViewThree.setVisibility(View.GONE);
            photoViewFour.setVisibility(View.GONE);
        } else if (photoList.size() == 2) {
            photoViewOne.setVisibility(View.VISIBLE);
            showPhotoInView(photoList.get(0).getPhotoOne(), photoViewOne);
            photoViewTwo.setVisibility(View.VISIBLE);
            showPhotoInView(photoList.get(1).getPhotoOne(), photoViewTwo);
            photoViewThree.setVisibility(View.GONE);
            photoViewFour.setVisibility(View.GONE);
        } else if (photoList.size() == 3) {
            photoViewOne.setVisibility(View.VISIBLE);
            photoViewTwo.setVisibility(View.VISIBLE);
            photoViewThree.setVisibility(View.VISIBLE);
            photoViewFour.setVisibility(View.GONE);
            showPhotoInView(photoList.get(0).getPhotoOne(), photoViewOne);
            showPhotoInView(photoList.get(1).getPhotoOne(), photoViewTwo);
            showPhotoInView(photoList.get(2).getPhotoOne(), photoViewThree);
        } else if (photoList.size() == 4) {
            photoViewOne.setVisibility(View.VISIBLE);
            photoViewTwo.setVisibility(View.VISIBLE);
            photoViewThree.setVisibility(View.VISIBLE);
            photoViewFour.setVisibility(View.VISIBLE);
            showPhotoInView(photoList.get(0).getPhotoOne(), photoViewOne);
            showPhotoInView(photoList.get(1).getPhotoOne(), photoViewTwo);
            showPhotoInView(photoList.get(2).getPhotoOne(), photoViewThree);
            showPhotoInView(photoList.get(3).getPhotoOne(), photoViewFour);
        }
    }

    /**
     * 删除照片时震动提示
     */
    private void vibrateOnDelete() {
        // The vibrator service is fetched once, on first use, and then reused for each delete,
        // which vibrates for 100 ms.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(100);
    }

    /**
     * The dialog cannot be dismissed by touching outside it or by pressing back, so the user has
     * to pick yes or no.
     */
    private void confirmDeletePhoto(final int photo) {
        String okText = getResourceString(R.string.yes);
        String cancelText = getResourceString(R.string.no);
        String btnText = getResourceString(R.string.is_delete);
        Dialog dialog = new ConfirmDialog(this, btnText, true, cancelText, okText) {

            @Override
            public void okClick() {
                // Each branch removes only if that index exists. For example, tapping slot 3 with
                // two photos removes nothing and does not vibrate.
                if (photo == 1) {
                    if (photoList.size() > 0) {
                        vibrateOnDelete();
                        photoList.remove(0);
                        refreshPhotoViews();
                    }
                } else if (photo == 2) {
                    if (photoList.size() > 1) {
                        vibrateOnDelete();
                        photoList.remove(1);
                        refreshPhotoViews();
                    }
                } else if (photo == 3) {
                    if (photoList.size() > 2) {
                        vibrateOnDelete();
                        photoList.remove(2);
                        refreshPhotoViews();
                    }
                } else if (photo == 4) {
                    if (photoList.size() > 3) {
                        vibrateOnDelete();
                        photoList.remove(3);
                        refreshPhotoViews();
                    }
                }
                super.okClick();
            }

            @Override
            public void cancelClick() {
                super.cancelClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The path is read through a provider URI from MyProvider and decoded with MediaStore.
     */
    private Bitmap loadBitmap(String path) {
        File file = new File(path);
        Uri uri = MyProvider.getUriForFile(ParallelCheckInputMsgActivity.this, file);
        return getBitmapFromUri(uri);
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            // If this throws IOException, the message is logged and null is returned.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            return bitmap;
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }
        return bitmap;
    }

    private void showPhotoInView(String path, ImageView view) {
        // A path that no longer exists leaves the view showing its previous image. Any exception
        // during decoding is logged and not rethrown.
        try {
            File file = new File(path);
            if (file.exists()) {
                view.setImageBitmap(loadBitmap(path));
            }
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }
}
