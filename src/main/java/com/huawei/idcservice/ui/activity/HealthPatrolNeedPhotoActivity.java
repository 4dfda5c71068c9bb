/*
 * Shows the photo entries of the HealthPatrolStep taken from GlobalStore; each entry has up to two
 * photos, a position setting and a result chosen from the step's options. initEvents copies the
 * step's photo infos into photoInfoList, which backs the adapter. Adapter callbacks set
 * currentPhotoInfo from the row's tag and then open the gallery or camera, preview a photo, edit
 * data in DataSettingActivity or pick a result. Photo results come back through onActivityResult
 * to addPhoto, which fills the first empty slot and saves the entry. Back and skip store the list
 * on the step and save it, and onDestroy, on a real finish, updates progress and removes the step
 * from GlobalStore.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.HealthPatrolStepDao;
import com.huawei.idcservice.dao.PhotoInfoDao;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.adapter.HealthNeedPhotoAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.PhotoUtils;
import com.huawei.idcservice.util.PictureCrop;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HealthPatrolNeedPhotoActivity extends BaseActivity
    implements AdapterView.OnItemClickListener, HealthNeedPhotoAdapter.Callback {

    private LinearLayoutForListView photoListView;

    private HealthNeedPhotoAdapter photoAdapter;

    /**
     * Backs photoAdapter; row tags index into it, and it is set on the step on exit.
     */
    private List<PhotoInfo> photoInfoList = new ArrayList<PhotoInfo>();

    private RelativeLayout addDataLayout;

    /**
     * Entry that the pending photo, delete or result applies to; addPhoto reads it, so it must be
     * set before a picker or camera result arrives.
     */
    private PhotoInfo currentPhotoInfo;

    /**
     * Target file of the camera, read back for request 161.
     */
    private String cameraPhotoPath;

    private HealthPatrolStep patrolStep;

    /**
     * Row view built without a parent only so its child views can be looked up.
     */
    private View selectedItemView;

    private ImageView backButton;

    private TextView skipButton;

    /**
     * Labels built from the step's option list in initEvents and offered by showResultDialog.
     */
    private List<String> resultOptions;

    private TextView resultView = null;

    private TextView titleView;

    /**
     * Creates the image directory if needed, targets a file named by the current millisecond time,
     * records its canonical path and starts capture with request 161. If the directory cannot be
     * made or a file check throws, no activity starts.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cameraFile = null;
        try {
            File file = CheckFileUtils.validateFile(GlobalConstant.IMAGE_DIR);

            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return;
                }
            }
            cameraFile = CheckFileUtils.validateFile(
                GlobalConstant.IMAGE_DIR + File.separator + System.currentTimeMillis() + ".jpg");
            cameraFile = CheckFileUtils.validateFile(cameraFile.getCanonicalPath());
            cameraPhotoPath = cameraFile.getCanonicalPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                MyProvider.getUri(HealthPatrolNeedPhotoActivity.this, CheckFileUtils.validateFile(cameraPhotoPath)));
            startActivityForResult(intent, 161);
        } catch (FileNotFoundException e) {
            // the camera is not started without a valid target file
        } catch (IOException e) {
            // the camera is not started without a valid target file
        }
    }

    /**
     * Sets only the image MIME type, with no content URI, and starts the picker with request 160.
     */
    private void openGallery() {
        Intent album = new Intent();
        album.setType("image/*");
        album.setAction(Intent.ACTION_PICK);
        startActivityForResult(album, 160);
    }

    /**
     * Labels the tagged entry with the position text, puts it in GlobalStore and opens
     * DataSettingActivity; the refresh in onResume shows any edits on return.
     */
    @Override
    public void clickArrowOne(View view) {
        currentPhotoInfo = photoAdapter.getItem((Integer) view.getTag());
        currentPhotoInfo.setName(this.getResourceString(R.string.text_position));
        selectedItemView = photoAdapter.getView((Integer) view.getTag(), null, null);
        GlobalStore.setBaseData(currentPhotoInfo);
        Intent intent = new Intent(HealthPatrolNeedPhotoActivity.this, DataSettingActivity.class);
        startActivity(intent);
    }

    /**
     * The row is resolved from the view's tag only when an option is chosen in showResultDialog.
     */
    @Override
    public void clickArrowTwo(View view) {
        showResultDialog(patrolStep, resultOptions, view);
    }

    /**
     * Gallery icon: checkPhotosFull also sets currentPhotoInfo from the tag, so the result lands
     * on this row; a full row only gets a toast.
     */
    @Override
    public void clickIconOne(View view) {
        if (checkPhotosFull(view)) {
            return;
        }
        openGallery();
    }

    /**
     * Delete icon; the tagged entry is removed only after confirmation.
     */
    @Override
    public void clickIconThree(View view) {
        currentPhotoInfo = photoInfoList.get((Integer) view.getTag());
        showDeleteDialog(view);
    }

    /**
     * Camera icon, with the same full-row check and targeting as clickIconOne.
     */
    @Override
    public void clickIconTwo(View view) {
        if (checkPhotosFull(view)) {
            return;
        }
        openCamera();
    }

    /**
     * Index 0 previews photo one and 1 previews photo two.
     */
    @Override
    public void clickPhotoOne(View view) {
        previewPhoto(view, 0);
    }

    @Override
    public void clickPhotoTwo(View view) {
        previewPhoto(view, 1);
    }

    /**
     * With a URI, the DATA column gives a fallback path, empty if no cursor comes back, and the
     * bitmap is decoded from the URI's path. With a plain path, that path is decoded using 420 and
     * 321 instead of 280. A decoded bitmap is saved under the name from getTwoPhotoPath, which
     * then replaces the path that addPhoto stores.
     */
    public void cropRawPhoto(Uri data, String path) {
        String photoPath;
        if (data != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data, proj, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                photoPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                cursor.close();
            } else {
                photoPath = "";
            }
            Bitmap bitmap = PictureCrop.decodeSampledBitmap(data.getPath(), 420, 280);
            if (null != bitmap) {
                photoPath = getTwoPhotoPath(data.getPath());
                PictureCrop.saveBitmapAsPng(bitmap, photoPath);
            }
        } else {
            photoPath = path;
            Bitmap bitmap = PictureCrop.decodeSampledBitmap(photoPath, 420, 321);
            if (null != bitmap) {
                photoPath = getTwoPhotoPath(photoPath);
                PictureCrop.saveBitmapAsPng(bitmap, photoPath);
            }
        }
        addPhoto(photoPath);
    }

    /**
     * Needs the last GlobalStore step to be a HealthPatrolStep, or the cast fails; titleView and
     * photoListView come from initViews.
     */
    @Override
    protected void initEvents() {
        patrolStep = (HealthPatrolStep) GlobalStore.getLastStep();
        titleView.setText(patrolStep.getName());
        resultOptions = IOSDialogUtil.getOptionLabels(this, patrolStep.getOptionList());
        java.util.Collection<PhotoInfo> tempPhotoList = patrolStep.getPhotoInfos();
        for (PhotoInfo p : tempPhotoList) {
            photoInfoList.add(p);
        }
        photoAdapter = new HealthNeedPhotoAdapter(getApplicationContext(), photoInfoList, this);
        photoListView.setAdapter(photoAdapter);
    }

    /**
     * The back and skip listeners are set here; the add-row listener is set later in
     * loadScreenData.
     */
    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.photobackiv);
        skipButton = (TextView) findViewById(R.id.photo_skip_layouts);
        titleView = (TextView) findViewById(R.id.photo_title_views);
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        photoListView = (LinearLayoutForListView) findViewById(R.id.activity_health_needphoto);
        addDataLayout = (RelativeLayout) findViewById(R.id.add_data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_healthpatro_needphoto;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.healthpatro_needphoto;
    }

    @Override
    protected void loadScreenData() {
        addDataLayout.setOnClickListener(this);
    }

    /**
     * A result code of 0 only shows the cancel toast. Gallery picks (160) go through
     * PhotoUtils.cropAndSaveImage to addPhoto, and camera shots (161) go through cropRawPhoto.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.cancel));
        } else {
            switch (requestCode) {
                case 160:
                    Uri uri = data.getData();
                    if (uri != null) {
                        ReadSystemMemory.showLowMemoryToast(HealthPatrolNeedPhotoActivity.this);
                        String path = PhotoUtils.cropAndSaveImage(HealthPatrolNeedPhotoActivity.this, uri);
                        addPhoto(path);
                    }
                    break;
                case 161:
                    cropRawPhoto(null, cameraPhotoPath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The base class handles the click first. Back and skip set the list on the step and save it
     * before finishing; add data creates an empty entry, shows it, then links it to the step and
     * persists it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.photobackiv:
            case R.id.photo_skip_layouts:
                patrolStep.setPhotoInfos(photoInfoList);
                HealthPatrolStepDao stepDao = new HealthPatrolStepDao(getBaseContext());
                stepDao.saveStep(patrolStep);
                HealthPatrolNeedPhotoActivity.this.finish();
                break;
            case R.id.add_data:
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfoList.add(photoInfo);
                photoRefreshView();
                photoInfo.setFatherStep(patrolStep);
                PhotoInfoDao photoInfoDao = new PhotoInfoDao(getApplicationContext());
                photoInfoDao.add(photoInfo);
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
        if (patrolStep != null) {
            patrolStep.changeProgressValue();
        }
        // The last step is removed from GlobalStore when the screen closes.
        GlobalStore.removeLastStep();
    }

    /**
     * Redraws on every return, so edits made in DataSettingActivity appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        photoRefreshView();
    }

    /**
     * Notifies the adapter and attaches it again, so the rows match photoInfoList.
     */
    public void photoRefreshView() {
        photoListView.removeAllViews();
        photoAdapter.notifyDataSetChanged();
        photoListView.setAdapter(photoAdapter);
    }

    /**
     * Opens a confirm dialog that can't be dismissed by touch or back; on yes it removes
     * currentPhotoInfo from the list, redraws, then deletes it through PhotoInfoDao.
     */
    private void showDeleteDialog(View view) {
        Dialog dialog = new ConfirmDialog(HealthPatrolNeedPhotoActivity.this,
            getResourceString(R.string.is_delete), true, getResourceString(R.string.no),
            getResourceString(R.string.yes)) {
            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                super.okClick();
                photoInfoList.remove(currentPhotoInfo);
                photoRefreshView();
                new PhotoInfoDao(getApplicationContext()).delete(currentPhotoInfo);
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Fills photo one if its path is null or empty, else photo two, then redraws and saves the
     * entry. If both slots are already filled, the new path replaces photo two.
     */
    private void addPhoto(String photoPath) {
        if (TextUtils.isEmpty(currentPhotoInfo.getPhotoOne())) {
            currentPhotoInfo.setPhotoOne(photoPath);
        } else {
            currentPhotoInfo.setPhotoTwo(photoPath);
        }
        photoRefreshView();
        new PhotoInfoDao(getApplicationContext()).saveOrUpdate(currentPhotoInfo);
    }

    /**
     * Drops the last four characters and appends "two.jpg", so "/img/123.jpg" becomes
     * "/img/123two.jpg"; a path shorter than four characters gives just "two.jpg".
     */
    private String getTwoPhotoPath(String oldPath) {
        StringBuffer sb = new StringBuffer(oldPath);
        return sb.reverse().delete(0, 4).reverse().append("two.jpg").toString();
    }

    /**
     * The chosen label becomes the tagged entry's result and is saved; the text is also set on a
     * row view built by getView before the list is redrawn and the sheets are dismissed.
     */
    private void showResultDialog(HealthPatrolStep step, final List<String> options, final View view) {
        IOSDialogUtil.show(HealthPatrolNeedPhotoActivity.this, options, new IOSDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                String result = options.get(which);
                currentPhotoInfo = photoAdapter.getItem((Integer) view.getTag());
                selectedItemView = photoAdapter.getView((Integer) view.getTag(), null, null);
                currentPhotoInfo.setResult(result);
                PhotoInfoDao photoInfoDao = new PhotoInfoDao(getApplicationContext());
                photoInfoDao.saveOrUpdate(currentPhotoInfo);
                resultView = (TextView) selectedItemView.findViewById(R.id.health_result2);
                resultView.setText(currentPhotoInfo.getResult());
                photoRefreshView();
                IOSDialogUtil.dismissAll();
            }
        });
    }

    /**
     * Sets currentPhotoInfo from the view's tag, then returns true and shows a toast when both
     * slots hold non-empty paths; an empty string counts as no photo.
     */
    private boolean checkPhotosFull(View view) {
        currentPhotoInfo = photoInfoList.get((Integer) view.getTag());
        if (!TextUtils.isEmpty(currentPhotoInfo.getPhotoOne()) && !TextUtils.isEmpty(currentPhotoInfo.getPhotoTwo())) {
            ToastUtil.showShortToastCentered(getString(R.string.health_photo_full));
            return true;
        }
        return false;
    }

    /**
     * Does nothing when the chosen path is null or empty; position 0 picks photo one and any other
     * value picks photo two.
     */
    private void previewPhoto(View view, int position) {
        currentPhotoInfo = photoInfoList.get((Integer) view.getTag());
        String photo = position == 0 ? currentPhotoInfo.getPhotoOne() : currentPhotoInfo.getPhotoTwo();
        if (!TextUtils.isEmpty(photo)) {
            Intent intent = new Intent(HealthPatrolNeedPhotoActivity.this, ActivityImageShower.class);
            intent.putExtra("name", photo);
            startActivity(intent);
        }
    }
}
