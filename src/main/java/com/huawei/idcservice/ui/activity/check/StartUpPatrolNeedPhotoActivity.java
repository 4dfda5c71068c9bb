/*
 * Lets a user manage the photo records of one start-up patrol step. The step comes from
 * GlobalStore's last step, and its PhotoInfos are copied into photoList and shown through
 * HealthNeedPhotoAdapter. Each row callback sets currentPhoto from the tapped position and starts
 * the matching action. Gallery picks (request 160) and camera shots (161) both go on to a system
 * crop (162). The crop's output path is written alternately into photoOne and photoTwo of
 * currentPhoto, steered by the photoOneNext toggle. Adds and deletes update both photoList and the
 * step's photoInfos, and the step leaves GlobalStore only when the screen finishes.
 */
package com.huawei.idcservice.ui.activity.check;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.StartUpPatrolStepDao;
import com.huawei.idcservice.dao.PhotoInfoDao;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.activity.ActivityImageShower;
import com.huawei.idcservice.ui.activity.DataSettingActivity;
import com.huawei.idcservice.ui.adapter.HealthNeedPhotoAdapter;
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
 * Implements the adapter's Callback so that each row's buttons report back here. Every callback
 * reads the row position from the clicked view's Integer tag.
 */
public class StartUpPatrolNeedPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        HealthNeedPhotoAdapter.Callback {
    private ImageView       backButton;
    private TextView        skipLayout;
    /**
     * 标题视图
     */
    private TextView        titleView;
    private StartUpPatrolStep    patrolStep;

    private RelativeLayout  addDataLayout;
    /**
     * Display names of the step's options, built once in initEvents and offered by every result
     * sheet dialog.
     */
    private List<String>    optionList;
    private LinearLayoutForListView photoListView;
    private HealthNeedPhotoAdapter  photoAdapter;
    /**
     * The row that the pending action targets. Each row tap overwrites it, and onActivityResult,
     * the crop and both dialogs read it later.
     */
    private PhotoInfo currentPhoto;
    private View            itemView;
    private TextView        resultView            = null;
    /**
     * Camera output target. It is the same temp_image.jpg path under PHOTO_DIR as tempImageFile,
     * which is what the camera result is cropped from.
     */
    private File            cameraFile            = null;
    /**
     * 裁剪图片的输出地址
     */
    private Uri             cropOutputUri         = null;
    /**
     * 裁剪图片的输出文件
     */
    private File            cropOutputFile        = null;
    /**
     * 裁剪图片的输入文件
     */
    private File            tempImageFile         = null;
    /**
     * 拍照裁剪图片输入地址
     */
    private Uri             captureUri            = null;
    /**
     * The adapter's own list, filled from photoInfos with the same objects, so adds and deletes
     * must touch both collections.
     */
    private List<PhotoInfo>       photoList        = new ArrayList<PhotoInfo>();
    /**
     * 下一张裁剪图片是否记录为第一张照片
     */
    private Boolean photoOneNext = true;
    /**
     * 当前步骤的所有拍照信息
     */
    private Collection<PhotoInfo> photoInfos;
    private String          imageFileName;
    /**
     * 裁剪前该照片位置原有的路径
     */
    private String          previousCropPath;

    @Override
    protected int getScreenViewId() {
        return R.id.healthpatro_needphoto;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_healthpatro_needphoto;
    }

    @Override
    protected void initEvents() {
        // onDestroy calls removeLastStep for this step, but only when the screen is finishing.
        patrolStep = (StartUpPatrolStep) GlobalStore.getLastStep();
        titleView.setText(patrolStep.getName());
        // The names are resolved once here from the step's option list, so the sheet dialog never
        // rebuilds them.
        optionList = IOSDialogUtil.getOptionNames(this,patrolStep.getOptionList());
        photoInfos = patrolStep.getPhotoInfos();
        // photoList holds the very PhotoInfo objects of the step, so setters such as setPhotoOne
        // change the step's records too.
        for (PhotoInfo stepInfo : photoInfos) {
            photoList.add(stepInfo);
        }
        // 初始化拍照相关配置
        photoAdapter = new HealthNeedPhotoAdapter(getApplicationContext(), photoList, this);
        photoListView.setAdapter(photoAdapter);
    }

    @Override
    public void clickArrowOne(View v) {
        // The tapped PhotoInfo reaches DataSettingActivity through GlobalStore rather than through
        // the intent.
        currentPhoto =  photoAdapter.getItem((Integer) v.getTag());
        itemView = photoAdapter.getView((Integer) v.getTag(), null, null);
        GlobalStore.setBaseData(currentPhoto);
        Intent intent = new Intent(this, DataSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void clickIconOne(View v) {
        currentPhoto =  photoAdapter.getItem((Integer) v.getTag());
        itemView = photoAdapter.getView((Integer) v.getTag(), null, null);
        // The picked image comes back as request 160 and is then cropped.
        pickImage();
    }

    @Override
    public void clickIconTwo(View v) {
        currentPhoto =  photoAdapter.getItem((Integer) v.getTag());
        itemView = photoAdapter.getView((Integer) v.getTag(), null, null);
        // The photo comes back as request 161 and is then cropped from the temp file.
        takePhoto();
    }

    @Override
    public void clickIconThree(View v) {
        currentPhoto =  photoAdapter.getItem((Integer) v.getTag());
        // Deletion waits for confirmation; the currentPhoto set here is what okClick removes.
        showDeleteDialog(v);
    }

    @Override
    public void clickPhotoOne(View v) {
        Intent intent = new Intent(this, ActivityImageShower.class);
        currentPhoto = photoAdapter.getItem((Integer) v.getTag());
        intent.putExtra("name", currentPhoto.getPhotoOne());
        startActivity(intent);
    }
    @Override
    public void clickPhotoTwo(View v) {
        Intent intent = new Intent(this, ActivityImageShower.class);
        currentPhoto =  photoAdapter.getItem((Integer) v.getTag());
        intent.putExtra("name", currentPhoto.getPhotoTwo());
        startActivity(intent);
    }
    @Override
    public void clickArrowTwo(View v) {
        // The sheet resolves the row again from v's tag only when an option is picked.
        showOptionDialog(patrolStep, optionList, v);
    }
    /**
     * 调用相机拍照
     */
    private void takePhoto() {
        // The camera writes its image to the provider URI given as EXTRA_OUTPUT and returns no
        // data, so onActivityResult reads the same file through tempImageFile.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraFile = CheckFileUtils.getFile(GlobalConstant.PHOTO_DIR + File.separator
                                              + "temp_image.jpg");
        } catch (FileNotFoundException exception) {}
        // Android 7.0 及以上需授予读取 URI 的权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
            Uri mUri = MyProvider.getUriForFile(this, cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, 161);
    }
    /**
     * 从相册选择图片
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 160);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel from any of the three requests (gallery, camera, crop) shows a toast and
        // returns. A cancelled crop also restores the item's previous path and toggle.
        if (resultCode == Activity.RESULT_CANCELED) {
            // Example: with photoOneNext true, starting the crop stored the new file in photoOne
            // and set the toggle to false. The cancel flips it back to true and puts the old
            // photoOne path back, so the next crop targets the same slot.
            if (requestCode == 162) {
                photoOneNext = !photoOneNext;
                if (photoOneNext) {
                    currentPhoto.setPhotoOne(previousCropPath);
                } else {
                    currentPhoto.setPhotoTwo(previousCropPath);
                }
            }
            ToastUtil.showToast(getResources().getString(R.string.cancel));
            return;
        }
        switch (requestCode) {
            case 160:// 从相册选取图片
                // The picked image is cropped straight from its returned URI.
                cropNeedRawPhoto(data.getData());
                break;
            case 161:// 拍图片
                // The camera left its image in the temp file; a provider URI for it is made so the
                // crop app can read it.
                captureUri = MyProvider.getUriForFile(this, tempImageFile);
                // 裁切拍摄的图片
                cropNeedRawPhoto(captureUri);
                break;
            case 162:// 图片裁剪
                // 刷新照片列表
                photoRefereshView();
                break;
        }
    }

    /**
     * 裁剪图片，输出路径交替记录为第一张或第二张照片
     */
    public void cropNeedRawPhoto(Uri uri) {
        // Asks for a square 1:1 selection scaled to 360 by 360 pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        // Both branches do the same work on different slots. Each creates a file named by the
        // current time in milliseconds and remembers the slot's old path for a cancelled crop.
        // Each then stores the new path into the slot before the crop runs and flips photoOneNext.
        if (photoOneNext) {
            imageFileName = System.currentTimeMillis() + ".jpg";
            try {
            cropOutputFile = CheckFileUtils.getFile(
                GlobalConstant.PHOTO_DIR + File.separator
                        + imageFileName);
            } catch (FileNotFoundException e) {}
            cropOutputUri = MyProvider.getUriForFile(this, cropOutputFile);
            previousCropPath = currentPhoto.getPhotoOne();
            currentPhoto.setPhotoOne(cropOutputFile.getPath());
            photoOneNext = false;
        } else {
            imageFileName = System.currentTimeMillis() + ".jpg";
            try {
            cropOutputFile = CheckFileUtils.getFile(
                GlobalConstant.PHOTO_DIR + File.separator
                        + imageFileName);
            } catch (FileNotFoundException e) {}
            cropOutputUri = MyProvider.getUriForFile(this, cropOutputFile);
            previousCropPath = currentPhoto.getPhotoTwo();
            currentPhoto.setPhotoTwo(cropOutputFile.getPath());
            photoOneNext = true;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        MyProvider.grantOutputUri(intent, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // With return-data false, the cropped image is written to cropOutputUri instead of being
        // returned as a bitmap in the result.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 162);
    }

    @Override
    protected void initViews() {
        try {
            // Fixed temp path that the camera result is cropped from; it matches cameraFile in
            // takePhoto.
            tempImageFile = CheckFileUtils.getFile(GlobalConstant.PHOTO_DIR + File.separator
                                                 + "temp_image.jpg");
        } catch (FileNotFoundException exception) {}
        backButton = (ImageView) findViewById(R.id.photobackiv);
        skipLayout = (TextView) findViewById(R.id.photo_skip_layouts);
        titleView = (TextView) findViewById(R.id.photo_title_views);
        backButton.setOnClickListener(this);
        skipLayout.setOnClickListener(this);
        photoListView = (LinearLayoutForListView) findViewById(R.id.activity_health_needphoto);
        addDataLayout = (RelativeLayout) findViewById(R.id.add_data);
    }

    @Override
    protected void loadScreenData() {
        addDataLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Back and skip both finish without saving here; onDestroy then updates the progress.
        if (viewId == R.id.photobackiv || viewId == R.id.photo_skip_layouts) {
            finish();
        } else if (viewId == R.id.add_data) {
            // A blank record is added to the list, linked to the step and added to the step's
            // collection. It is then inserted through PhotoInfoDao, so it is stored before any
            // photo is taken.
            PhotoInfo photo = new PhotoInfo();
            photoList.add(photo);
            photoRefereshView();
            photo.setStartUpFatherStep(patrolStep);
            photoInfos.add(photo);
            new PhotoInfoDao(getApplicationContext()).add(photo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed to be recreated (e.g. on rotation) keeps its step for the new one.
        if (!isFinishing()) {
            return;
        }
        if (patrolStep != null) {
            // Progress is recomputed before the step is removed from GlobalStore.
            patrolStep.changeProgressValue();
        }
        // Pairs with the pushStep done when a sub-step is opened from
        // StartUpPatrolStepsettingActivity.
        GlobalStore.removeLastStep();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume shows edits that other screens made to the same PhotoInfo
        // objects.
        photoRefereshView();
    }
    /**
     * 刷新照片列表
     */
    public void photoRefereshView() {
        // Drops the current child rows, then sets the adapter again so the rows are rebuilt from
        // photoList. Adds, deletes, finished crops, option picks and resumes all end here.
        photoListView.removeAllViews();
        photoAdapter.notifyDataSetChanged();
        photoListView.setAdapter(photoAdapter);
    }
    /**
     * 保存图片到相册
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // A null bitmap does nothing, and a failure to get the folder or the file also returns
        // without writing.
        if (bmp == null) {
            return;
        }
        // 首先保存图片
        File appDir;
        try {
            appDir = CheckFileUtils.getFile(GlobalConstant.PHOTO_DIR + File.separator
                                          + "Boohee");
        } catch (FileNotFoundException exception) {
            return;
        }
        // The subfolder is created on first use; if it is missing and mkdir fails, nothing is
        // written.
        if (!appDir.exists() && !appDir.mkdir()) {
            return;
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File imageFile;
        try {
            imageFile = CheckFileUtils.getFile(GlobalConstant.PHOTO_DIR + File.separator
                                          + "Boohee" + File.separator
                                          + fileName);
        } catch (FileNotFoundException exception) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
        } finally {
            if (fos != null) {
                FileUtils.closeStream(fos);
            }
        }
        // 其次把文件插入到系统图库
        try {
            // The written file is registered with MediaStore and the photo directory is scanned.
            // An IOException from getCanonicalPath skips the insertImage call, but the scan still
            // runs.
            MediaStore.Images.Media.insertImage(context
                                                    .getContentResolver(), imageFile
                                                    .getCanonicalPath(), fileName,
                                                null);
        } catch (IOException e) {
        }
        MediaScannerConnection.scanFile(context, new String[] { GlobalConstant.PHOTO_DIR },
                                        null, null);
    }
    private void showOptionDialog(final StartUpPatrolStep curStep, final List<String> optionList, final View view) {
        IOSDialogUtil.showSheetDialog(StartUpPatrolNeedPhotoActivity.this,
                optionList, new IOSDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // which is the index of the chosen sheet entry. Its display name becomes
                        // the row's result and is saved or updated through PhotoInfoDao.
                        String value = optionList.get(which);
                        currentPhoto =  photoAdapter.getItem((Integer) view.getTag());
                        itemView = photoAdapter.getView((Integer) view.getTag(), null, null);
                        currentPhoto.setResult(value);
                        new PhotoInfoDao(getApplicationContext())
                                    .saveOrUpdate(currentPhoto);
                        resultView = (TextView)itemView.findViewById(R.id.health_result2);
                        resultView.setText(currentPhoto.getResult());
                        photoRefereshView();
                        IOSDialogUtil.dismissDialog();
                    }
                });
    }
    private void showDeleteDialog(final View v) {
        Dialog dialog = new ConfirmDialog(StartUpPatrolNeedPhotoActivity.this,
                               getResourceString(R.string.is_delete), true,
                               getResourceString(R.string.no),
                               getResourceString(R.string.yes)) {
            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                // Removes currentPhoto from the adapter list and rebuilds, then removes it from
                // the step's collection. The whole step is then saved through StartUpPatrolStepDao
                // so the removal is stored.
                itemView = photoAdapter.getView((Integer) v.getTag(), null, null);
                photoList.remove(currentPhoto);
                photoRefereshView();
                onResume();
                photoInfos.remove(currentPhoto);
                patrolStep.setPhotoInfos(photoInfos);
                new StartUpPatrolStepDao(getBaseContext())
                .saveOrUpdate(patrolStep);
                super.okClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        // The dialog can only be closed through its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
}
