/*
 * Lets the user attach photos and a result to each row of the sub-step that GlobalStore's last
 * step holds. Each row is a PhotoInfo with two photo slots. Row buttons call back through the
 * adapter Callback with the row index in the view tag. Each handler first sets currentPhotoInfo,
 * and the later result, crop and delete code acts on that row. Gallery picks (160) and camera
 * shots (161) both go through cropNeedRawPhoto, whose result (162) writes the cropped path into
 * one slot. New rows go into both the screen list and the step's collection. When the screen
 * finishes, the step's progress is updated and the step is popped from GlobalStore.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.PhotoInfoDao;
import com.huawei.idcservice.dao.QualityPatrolStepDao;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.domain.QualityPatrolStep;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.adapter.QualityNeedPhotoAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 拍照界面
 */
public class QualityPatrolNeedPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        QualityNeedPhotoAdapter.Callback {

    /**
     * Step read with GlobalStore.getLastStep in initEvents; it owns photoInfos, and onDestroy
     * updates its progress before popping it.
     */
    private QualityPatrolStep qualityPatrolStep;

    /**
     * Display strings built from the step's option list; the index returned by the result sheet
     * selects from this list.
     */
    private List<String> options;

    private ImageView backImage;

    private RelativeLayout addDataLayout;

    /**
     * Row being acted on. It is set before any camera, gallery, crop or dialog starts, so the
     * later callback writes to the row that was tapped.
     */
    private PhotoInfo currentPhotoInfo;

    private TextView resultTextView = null;

    private View itemView;

    private LinearLayoutForListView listView;

    private File cameraFile = null;

    /**
     * Rows the adapter shows, copied from photoInfos in initEvents; adding and deleting rows
     * updates both collections.
     */
    private List<PhotoInfo> photoInfoList = new ArrayList<PhotoInfo>();

    private QualityNeedPhotoAdapter adapter;

    private TextView titleView;

    private TextView skipView;

    /**
     * 用作临时存放展示的图片
     */
    private File tempImageFile;

    private Uri captureUri;

    /**
     * 存放截取的图片
     */
    private File cropFile;

    private String photoFileName;

    private Uri cropUri;

    /**
     * Which slot the next successful crop fills: true for photo one, false for photo two.
     */
    private Boolean useFirstPhoto = true;

    /**
     * The step's own photo collection; changes here are what QualityPatrolStepDao saves in the
     * delete dialog.
     */
    private Collection<PhotoInfo> photoInfos;

    /**
     * The camera writes to temp_image.jpg under imageDir; the 161 branch reads the same path back
     * through tempImageFile. If getCheckedFile throws, cameraFile keeps its previous value.
     */
    private void openCamera() {
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            cameraFile = CheckFileUtils.getCheckedFile(GlobalConstant.imageDir + File.separator + "temp_image.jpg");
        } catch (FileNotFoundException e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0及以上授予Uri读取权限
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // EXTRA_OUTPUT makes the camera save the full image to this URI instead of returning a
        // thumbnail.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyProvider.getUriForFile(this, cameraFile));
        captureIntent.putExtra("noFaceDetection", true);
        startActivityForResult(captureIntent, 161);
    }

    /**
     * The chosen image's content URI comes back in data.getData() under request code 160.
     */
    private void pickImage() {
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_PICK);
        startActivityForResult(pickIntent, 160);
    }

    @Override
    public void clickArrowOne(View v) {
        // The tag holds the row position as an Integer; a view without one fails the cast.
        currentPhotoInfo = adapter.getItem(((Integer) v.getTag()));
        itemView = adapter.getView(((Integer) v.getTag()), null, null);
        // The row reaches DataSettingActivity through GlobalStore rather than an extra; onResume
        // rebuilds the list on return so edits show.
        GlobalStore.setBaseData(currentPhotoInfo);
        startActivity(new Intent(this, DataSettingActivity.class));
    }

    @Override
    public void clickArrowTwo(View v) {
        // The row is looked up only once an option is chosen, from v's tag inside the sheet
        // listener.
        showResultSheet(qualityPatrolStep, options, v);
    }

    @Override
    public void clickIconOne(View v) {
        currentPhotoInfo = adapter.getItem(((Integer) v.getTag()));
        itemView = adapter.getView(((Integer) v.getTag()), null, null);
        pickImage();
    }

    @Override
    public void clickIconThree(View v) {
        currentPhotoInfo = adapter.getItem(((Integer) v.getTag()));
        // currentPhotoInfo is set now because okClick removes it from both collections.
        showDeleteDialog(v);
    }

    @Override
    public void clickIconTwo(View v) {
        currentPhotoInfo = adapter.getItem(((Integer) v.getTag()));
        itemView = adapter.getView(((Integer) v.getTag()), null, null);
        openCamera();
    }

    @Override
    public void clickPhotoOne(View v) {
        Intent intent = new Intent(this, ActivityImageShower.class);
        currentPhotoInfo = adapter.getItem(((Integer) v.getTag()));
        // The stored file path is passed as "name" to the image viewer.
        intent.putExtra("name", currentPhotoInfo.getPhotoOne());
        startActivity(intent);
    }

    @Override
    public void clickPhotoTwo(View v) {
        Intent intent = new Intent(this, ActivityImageShower.class);
        currentPhotoInfo = adapter.getItem(((Integer) v.getTag()));
        intent.putExtra("name", currentPhotoInfo.getPhotoTwo());
        startActivity(intent);
    }

    /**
     * Crops to a 1:1, 360x360 JPEG (request code 162). An empty slot on the current row is filled
     * first; when both slots are set, successive crops alternate between photo one and photo two.
     */
    public void cropNeedRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        // Example: both slots empty gives true; photo one set and photo two empty gives false;
        // both set keeps the value the last 162 result flipped it to.
        if (TextUtils.isEmpty(currentPhotoInfo.getPhotoOne())) {
            useFirstPhoto = true;
        } else if (TextUtils.isEmpty(currentPhotoInfo.getPhotoTwo())) {
            useFirstPhoto = false;
        }
        // The target path is stored on the PhotoInfo only once the crop succeeds.
        // The name comes from the current time in milliseconds, e.g. 1700000000000.jpg, so each
        // crop gets a new file.
        photoFileName = System.currentTimeMillis() + ".jpg";
        try {
            // If getCheckedFile throws, cropFile keeps its previous value and the crop output goes
            // to that file.
            cropFile = CheckFileUtils.getCheckedFile(GlobalConstant.imageDir + File.separator + photoFileName);
        } catch (FileNotFoundException e) {
        }
        cropUri = MyProvider.getUriForFile(this, cropFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        MyProvider.grantOutputUri(intent, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // With return-data false, the crop result comes back only as the file at cropUri, not as a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 162);
    }

    @Override
    protected void loadScreenData() {
        addDataLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is Activity.RESULT_CANCELED. Any cancelled pick, shot or crop shows a toast and leaves
        // both slots unchanged.
        if (resultCode == 0) {
            ToastUtil.showToast(getResources().getString(R.string.cancel));
            return;
        }
        switch (requestCode) {
            case 160:
                // Gallery result: the picked URI goes straight to cropping.
                cropNeedRawPhoto(data.getData());
                break;
            case 161:
                // tempImageFile points at the same temp_image.jpg that openCamera passed
                // to the camera.
                captureUri = MyProvider.getUriForFile(this, tempImageFile);
                cropNeedRawPhoto(captureUri);
                break;
            case 162:
                // The value stored is cropFile's own path, the file the crop wrote through cropUri.
                if (useFirstPhoto) {
                    currentPhotoInfo.setPhotoOne(cropFile.getPath());
                    useFirstPhoto = false;
                } else {
                    currentPhotoInfo.setPhotoTwo(cropFile.getPath());
                    useFirstPhoto = true;
                }
                // The adapter reads the changed slot when the list is rebuilt.
                photoRefereshView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_data:
                // A new empty row is shown at once. It is then linked to the step, added to the
                // step's collection and inserted with PhotoInfoDao.
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfoList.add(photoInfo);
                photoRefereshView();
                photoInfo.setQualityFatherStep(qualityPatrolStep);
                photoInfos.add(photoInfo);
                new PhotoInfoDao(getApplicationContext()).add(photoInfo);
                break;
            case R.id.photobackiv:
            // Back and skip both only finish; onDestroy then updates progress and pops the step.
            case R.id.photo_skip_layouts:

                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed to be recreated (e.g. on rotation) keeps its step for the new one.
        if (!isFinishing()) {
            return;
        }
        // Recomputes the step's progress from its current photos and results.
        if (qualityPatrolStep != null) {
            qualityPatrolStep.changeProgressValue();
        }
        // Pops the step that QualityPatrolStepsettingActivity pushed before opening this screen,
        // so GlobalStore's last step is the parent again.
        GlobalStore.removeLastStep();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up changes made in DataSettingActivity or other child
        // screens.
        photoRefereshView();
    }

    /**
     * Clears the child views of the custom list and re-sets the adapter so rows are rebuilt from
     * photoInfoList.
     */
    public void photoRefereshView() {
        listView.removeAllViews();
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }

    /**
     * Saves the bitmap as a quality-100 JPEG named by the current milliseconds in a "Boohee"
     * folder under imageDir. It then inserts the file into MediaStore and scans imageDir. A null
     * bitmap or a path failure returns with nothing written; write errors are caught, and the
     * insert is still attempted.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        // 首先保存图片
        File file;
        try {
            file = CheckFileUtils
                    .getCheckedFile(GlobalConstant.imageDir + File.separator + "Boohee");
        } catch (FileNotFoundException e1) {
            return;
        }
        if (!file.exists()) {
            // mkdir creates only the last folder, so imageDir must already exist.
            if (!file.mkdir()) {
                return;
            }
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File img;
        try {
            img = CheckFileUtils.getCheckedFile(GlobalConstant.imageDir
                    + File.separator + "Boohee" + File.separator + fileName);
        } catch (FileNotFoundException e1) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(img);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                FileUtils.closeStream(fos);
            }
        }
        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    img.getCanonicalPath(), fileName, null);
        } catch (IOException e) {
        }
        // 最后通知图库更新
        MediaScannerConnection.scanFile(context, new String[]{GlobalConstant.imageDir}, null, null);
    }

    @Override
    protected void initEvents() {
        // Precondition: the caller pushed a step onto GlobalStore; its name, options and photos
        // are read without a null check.
        qualityPatrolStep = (QualityPatrolStep) GlobalStore.getLastStep();
        titleView.setText(qualityPatrolStep.getName());
        options = IOSDialogUtil.getOptions(this,
                qualityPatrolStep.getOptionList());
        // Rows are copied into photoInfoList for the adapter, and the collection itself is kept so
        // changes can be mirrored into the step.
        photoInfos = qualityPatrolStep.getPhotoInfos();
        for (PhotoInfo photoInfo : photoInfos) {
            photoInfoList.add(photoInfo);
        }

        // The activity is passed as the adapter's Callback, which is how the click handlers above
        // are reached.
        adapter = new QualityNeedPhotoAdapter(getApplicationContext(), photoInfoList, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        // If getCheckedFile throws, tempImageFile stays null.
        try {
            // This is the same path that openCamera uses for cameraFile.
            tempImageFile = CheckFileUtils.getCheckedFile(GlobalConstant.imageDir + File.separator + "temp_image.jpg");
        } catch (FileNotFoundException e) {
        }
        backImage = (ImageView) findViewById(R.id.photobackiv);
        skipView = (TextView) findViewById(R.id.photo_skip_layouts);
        titleView = (TextView) findViewById(R.id.photo_title_views);
        backImage.setOnClickListener(this);
        skipView.setOnClickListener(this);
        listView = (LinearLayoutForListView) findViewById(R.id.activity_health_needphoto);

        addDataLayout = (RelativeLayout) findViewById(R.id.add_data);
    }

    private void showResultSheet(QualityPatrolStep step, final List<String> options, final View v) {
        IOSDialogUtil.showSheet(this, options,
                new IOSDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        String option = options.get(which);
                        currentPhotoInfo = adapter.getItem(((Integer) v.getTag()));
                        itemView = adapter.getView(((Integer) v.getTag()), null, null);
                        currentPhotoInfo.setResult(option);
                        // The chosen result is stored at once through PhotoInfoDao.saveOrUpdate,
                        // before the list is rebuilt.
                        new PhotoInfoDao(getApplicationContext()).saveOrUpdate(currentPhotoInfo);
                        resultTextView = (TextView) itemView
                                .findViewById(R.id.health_result2);
                        resultTextView.setText(currentPhotoInfo.getResult());
                        photoRefereshView();
                        IOSDialogUtil.dismiss();
                    }
                });
    }

    private void showDeleteDialog(final View v) {
        // The dialog cannot be dismissed by touching outside or by back, so the user must answer
        // yes or no.
        Dialog alertDialog = new ConfirmDialog(this,
                getResourceString(R.string.is_delete), true,
                getResourceString(R.string.no),
                getResourceString(R.string.yes)) {

            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                itemView = adapter.getView(((Integer) v.getTag()), null, null);
                // The row leaves the screen list first; then the step's collection loses it and
                // the step is saved with the smaller collection.
                photoInfoList.remove(currentPhotoInfo);
                photoRefereshView();
                onResume();
                photoInfos.remove(currentPhotoInfo);
                qualityPatrolStep.setPhotoInfos(photoInfos);
                new QualityPatrolStepDao(getBaseContext()).saveOrUpdate(qualityPatrolStep);
                super.okClick();
            }
        };
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_healthpatro_needphoto;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.healthpatro_needphoto;
    }

}
