/*
 * Edits one survey data item: it shows the name, value and description from GlobalStore's BaseData
 * and lists the photo entries of the last SurveyStep. Each row can pick a gallery image (request
 * 160) or take a camera shot (161). Either result is passed to the system cropper (162), and the
 * path of the cropped file is stored on the current entry. The adapter callbacks set
 * currentPhotoInfo before launching a pick, so onActivityResult knows which entry to update. Skip
 * adds a blank photo entry, saves it and redraws the list.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SurveyPhotoInfoDao;
import com.huawei.idcservice.domain.BaseData;
import com.huawei.idcservice.domain.SurveyPhotoInfo;
import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.SurveyNeedPhotoAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 实现所需照片操作
 *
 */
public class SurveyNeedFhotoActivity extends BaseActivity implements SurveyNeedPhotoAdapter.SurveyPhotoCallback {
    private ImageView backButton;

    private TextView skipButton;

    private TextView titleView;

    private EditText valueEdit;

    private TextView descriptionView;

    private LinearLayoutForListView photoListView;

    /**
     * The step's own collection; photoInfos is the separate list the adapter shows, so Skip adds
     * the new entry to both.
     */
    private Collection<SurveyPhotoInfo> surveyPhotos;

    private List<SurveyPhotoInfo> photoInfos = new ArrayList<SurveyPhotoInfo>();

    private SurveyNeedPhotoAdapter photoAdapter;

    private SurveyPhotoInfo currentPhotoInfo;

    private File photoFile;

    private Uri cropOutputUri;

    /**
     * The camera writes to this file, while the camera result is read through previewFile, which
     * points to the same survey_image.jpg path.
     */
    private File captureFile = null;

    private SurveyStep surveyStep;

    private String photoFileName;

    private Uri captureUri;

    private BaseData baseData;

    private File previewFile;

    @Override
    protected int getLayoutId() {
        return R.layout.survey_need_photo;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.survey_include;
    }

    /**
     *  .调用系统相机拍照
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If validation throws, captureFile keeps its earlier value, which may still be null.
        try {
            captureFile =
                CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator
                    + "survey_image.jpg");
        } catch (FileNotFoundException e1) {
        }
        // From API 24 the output is a provider URI, so the camera app is granted read permission
        // on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MyProvider.getUri(this, captureFile));
        intent.putExtra("noFaceDetection", true);
        // 2.启动相机，返回数据
        startActivityForResult(intent, 161);
    }

    /**
     *  .调用系统相册
     */
    private void startGalleryPick() {
        Intent intent = new Intent();
        // 设置文件类型
        intent.setType("image/*");
        // 打开相册，选择照片
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 160);
    }

    @Override
    public void clickIconOne(View v) {
        // 1.根据图标在列表中的位置获取对应的照片信息
        int position = (Integer) v.getTag();
        // Stored before the gallery opens so that the crop result can be written to this row's
        // entry.
        currentPhotoInfo = photoAdapter.getItem(position);
        // 打开相册
        startGalleryPick();
    }

    @Override
    public void clickIconTwo(View v) {
        int position = (Integer) v.getTag();
        currentPhotoInfo = photoAdapter.getItem(position);

        openCamera();
    }

    @Override
    public void clickPhotoOne(View v) {
        Intent intent = new Intent(SurveyNeedFhotoActivity.this, ActivityImageShower.class);
        int position = (Integer) v.getTag();
        // Opens the image viewer on the photo path already stored for the tapped row.
        currentPhotoInfo = photoAdapter.getItem(position);
        String name = currentPhotoInfo.getPhotoOne();
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * 裁剪图片
     *
     */
    public void cropRawPhoto(Uri uri) {
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(uri, "image/*");
        // 设置可裁剪
        i.putExtra("crop", "true");
        // 裁剪的宽高比为1：1
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        // 裁剪后保存到文件中的图片大小
        i.putExtra("outputX", 360);
        i.putExtra("outputY", 240);
        // A millisecond-timestamp name, so each crop writes a new file rather than overwriting an
        // earlier one.
        photoFileName = System.currentTimeMillis() + ".jpg";
        try {
            photoFile = CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator
                + photoFileName);
        } catch (FileNotFoundException e) {
            // If the output file cannot be prepared, the cropper is not started and the entry is
            // left unchanged.
            return;
        }

        cropOutputUri = MyProvider.getUri(this, photoFile);
        // The path is stored only once the crop returns with a written file.
        i.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        // From API 24 both URIs are provider URIs, so the cropper needs read and write permission.
        MyProvider.grantOutputUri(i, cropOutputUri);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        i.putExtra("noFaceDetection", true);
        i.putExtra("return-data", false);
        startActivityForResult(i, 162);

    }

    @Override
    protected void initEvents() {
        baseData = GlobalStore.getBaseData();
        titleView.setText(baseData.getName());
        if (!StringUtils.isEmpty(baseData.getValue())) {
            valueEdit.setText(baseData.getValue());
        }

        if (!StringUtils.isEmpty(baseData.getDescription())) {
            descriptionView.setText(baseData.getDescription());
        }

        // The last step must be a SurveyStep; its photo collection supplies the rows shown.
        surveyStep = (SurveyStep) GlobalStore.getLastStep();
        surveyPhotos = surveyStep.getSurveyPhotoInfo();
        for (SurveyPhotoInfo photoInfo : surveyPhotos) {
            photoInfos.add(photoInfo);
        }
        // The application context is passed rather than this activity; the activity itself is the
        // callback target.
        photoAdapter = new SurveyNeedPhotoAdapter(getApplicationContext(), photoInfos, this);
        photoListView.setAdapter(photoAdapter);
    }

    @Override
    protected void initViews() {
        try {
            // The same fixed path that openCamera gives the camera, read here when the camera
            // returns.
            previewFile =
                CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator
                    + "survey_image.jpg");
        } catch (FileNotFoundException e) {
            previewFile = null;
        }

        backButton = (ImageView) findViewById(R.id.survey_photobackiv);
        skipButton = (TextView) findViewById(R.id.survey_skip_layouts);
        titleView = (TextView) findViewById(R.id.survey_title_views);

        valueEdit = (EditText) findViewById(R.id.survey_data_setting_et);
        descriptionView = (TextView) findViewById(R.id.survey_description_tv);
        photoListView = (LinearLayoutForListView) findViewById(R.id.survey_lv_needphoto);

        GlobalStore.applyNoActionMenu(valueEdit);
    }

    @Override
    protected void loadScreenData() {
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancel from any of the three requests only shows a toast; a cancelled crop leaves the
        // entry's photo unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.cancel));
            return;
        }

        switch (requestCode) {
        // 从相册返回的数据
        case 160:
            // The gallery result's data URI is the picked image, which goes straight to the
            // cropper.
            cropRawPhoto(data.getData());
            break;
        // 从相机返回的数据
        case 161:
            // If the preview file could not be validated in initViews, the camera shot is dropped
            // and no crop starts.
            if (previewFile != null) {
                captureUri = MyProvider.getUri(this, previewFile);
                cropRawPhoto(captureUri);
            }
            break;
        // 从裁剪返回的数据
        case 162:
            // The path is stored only when the crop output file exists and is non-empty, so a
            // cropper that wrote nothing leaves the entry as it was.
            if (photoFile != null && photoFile.length() > 0) {
                currentPhotoInfo.setPhotoOne(photoFile.getPath());
            }
            refereshView();
            break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.survey_photobackiv:
            finish();
            break;
        case R.id.survey_skip_layouts:
            SurveyPhotoInfo surveyPhotoInfo = new SurveyPhotoInfo();
            photoInfos.add(surveyPhotoInfo);
            surveyPhotos.add(surveyPhotoInfo);
            // The list is cleared and the adapter set again, which is how this layout redraws its
            // rows.
            photoListView.removeAllViews();
            photoListView.setAdapter(photoAdapter);

            // 跳过自动保存
            SurveyPhotoInfoDao stepDao = new SurveyPhotoInfoDao(getApplicationContext());

            stepDao.add(surveyPhotoInfo);
            break;
        default:
            break;
        }
        // Runs after the switch, so the base activity also handles every click.
        super.onClick(v);
    }

    /**
     * 从系统相册，系统相机返回刷新显示
     *
     */
    public void refereshView() {
        photoListView.removeAllViews();
        photoListView.setAdapter(photoAdapter);
    }
}
