/*
 * Lets the user attach photos and a text description to the counter held in GlobalStore, keeping
 * the photos two per HealthCounterPhotoInfo entry. initEvents copies the counter's photo-info
 * collection into photoInfoList, which backs the adapter. The camera and gallery icons call
 * ensureFreePhotoSlot so that the last entry has a free slot, then start a camera or picker
 * activity. That result comes back through onActivityResult to healthCropRawPhoto, which fills
 * slot one or two according to firstPhotoSlot. On a row, tapping an empty slot opens a source
 * sheet, tapping a filled slot opens ActivityImageShower, and a long tap asks to clear the slot.
 * The back key and the back and complete buttons write the collection, the description and the
 * current entry through the DAOs before finishing.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CounterDao;
import com.huawei.idcservice.dao.HealthCounterPhotoInfoDao;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.HealthCounterPhotoInfo;
import com.huawei.idcservice.domain.HealthPatrolStep;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.adapter.HealthCounterNeedPhotoAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.view.LinearLayoutForListView;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.PictureCrop;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HealthPatroCounterNeedPhotoActivity extends BaseActivity
    implements HealthCounterNeedPhotoAdapter.HealthPhotoCounterCallback {

    /**
     * Labels for the photo-source sheet, filled in initViews; showPhotoSourceDialog chooses by
     * comparing the picked label's text with the gallery string.
     */
    private List<String> pickerOptions = new ArrayList<String>();

    private TextView completeButton;

    private HealthPatrolStep patrolStep;

    private LinearLayoutForListView photoListView;

    private HealthCounterNeedPhotoAdapter photoAdapter;

    /**
     * List that backs photoAdapter, built as a copy of counterPhotoInfos; entries added to or
     * removed from one must be mirrored in the other.
     */
    private List<HealthCounterPhotoInfo> photoInfoList = new ArrayList<HealthCounterPhotoInfo>();

    private View clickedView;

    /**
     * Collection read from the counter in initEvents and set back on it before saving;
     * ensureFreePhotoSlot adds new entries here first.
     */
    private Collection<HealthCounterPhotoInfo> counterPhotoInfos;

    /**
     * Canonical path of the file the camera is asked to write, read back in onActivityResult for
     * request 161.
     */
    private String cameraPhotoPath;

    private Counter counter;

    /**
     * Path of the last processed photo; if the query returns no cursor and no bitmap decodes, it
     * keeps its previous value.
     */
    private String photoPath;

    private EditText describeEdit;

    private ImageView backButton;

    private ImageView cameraIcon;

    private ImageView galleryIcon;

    /**
     * When true, ensureFreePhotoSlot recopies counterPhotoInfos into photoInfoList; it starts
     * true, so the first non-empty call also resyncs, and it is reset after each rebuild.
     */
    private Boolean rebuildList = true;

    /**
     * Entry that the next photo or delete applies to; set from the adapter item by a tap, long tap
     * or icon click, and saved through the DAO on exit.
     */
    private HealthCounterPhotoInfo currentPhotoInfo = null;

    /**
     * Flipped after each stored photo, so two photos in a row fill both slots of an entry.
     */
    private Boolean firstPhotoSlot = true; // true for photo one and false for photo two

    private File cameraFile = null;

    private TextView titleView;

    /**
     * Slot targeted by the pending delete dialog, passed on to showDeletePhotoDialog.
     */
    private Boolean deletingPhotoOne;

    /**
     * With no entries, creates one, links it to the counter, adds it to both lists, redraws and
     * persists it. Otherwise it walks the list: when the last entry has both photos, a new entry
     * is persisted and added only to counterPhotoInfos, and the rebuild below brings it into
     * photoInfoList. For each other entry, firstPhotoSlot follows its first empty slot, and later
     * entries win. Example: first entry full and second with only photo one, so the second pass
     * sets firstPhotoSlot to false and the next photo fills slot two.
     */
    private void ensureFreePhotoSlot() {
        if (photoInfoList.size() == 0) {
            HealthCounterPhotoInfo healthCounterPhotoInfo = new HealthCounterPhotoInfo();
            photoInfoList.add(healthCounterPhotoInfo);
            counterPhotoInfos.add(healthCounterPhotoInfo);
            healthCounterPhotoInfo.setFatherStep(counter);
            refereshView();
            HealthCounterPhotoInfoDao photoInfoDao = new HealthCounterPhotoInfoDao(getApplicationContext());
            photoInfoDao.add(healthCounterPhotoInfo);
        } else {
            // One-based position, so i equals the list size only on the last entry.
            int i = 1;
            for (HealthCounterPhotoInfo healthCounterPhotoInfo : photoInfoList) {
                if ((healthCounterPhotoInfo.getPhotoOne() != null) && (healthCounterPhotoInfo.getPhotoTwo() != null)
                    && i == photoInfoList.size()) {
                    HealthCounterPhotoInfo healthCounterPhotoInfo2 = new HealthCounterPhotoInfo();
                    rebuildList = true;
                    counterPhotoInfos.add(healthCounterPhotoInfo2);
                    healthCounterPhotoInfo2.setFatherStep(counter);
                    HealthCounterPhotoInfoDao photoInfoDao = new HealthCounterPhotoInfoDao(getApplicationContext());
                    photoInfoDao.add(healthCounterPhotoInfo2);
                } else {
                    if (healthCounterPhotoInfo.getPhotoOne() == null) {
                        firstPhotoSlot = true; // first slot
                    } else if (healthCounterPhotoInfo.getPhotoTwo() == null) {
                        firstPhotoSlot = false; // second slot
                    }
                }
                i++;
            }
            // The new entry reaches photoInfoList, which onClick indexes next, only through this
            // recopy.
            if (rebuildList) {
                photoInfoList.clear();
                for (HealthCounterPhotoInfo u : counterPhotoInfos) {
                    photoInfoList.add(u);
                }
                rebuildList = false;
            }
        }
    }

    /**
     * Creates the image directory if needed and names the target file by the current millisecond
     * time. It stores the file's canonical path in cameraPhotoPath and starts capture with request
     * 161, passing the provider URI as output. If the directory cannot be made or a file check
     * throws, no activity starts and nothing is shown.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
                MyProvider.getUri(HealthPatroCounterNeedPhotoActivity.this, CheckFileUtils.validateFile(cameraPhotoPath)));
            startActivityForResult(intent, 161);
        } catch (FileNotFoundException e) {
            // the camera is not started without a valid target file
        } catch (IOException e) {
            // the camera is not started without a valid target file
        }
    }

    /**
     * Starts a picker over external images with request 160; the chosen URI returns through
     * onActivityResult.
     */
    private void openGallery() {
        Intent album = new Intent();
        album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        album.setAction(Intent.ACTION_PICK);
        startActivityForResult(album, 160);
    }

    /**
     * The view's tag is the adapter position. If slot one is empty, firstPhotoSlot is set and a
     * source is asked for; if it is filled, the stored path is passed as the name extra to
     * ActivityImageShower.
     */
    @Override
    public void clickHealthPhotoOne(View view) {
        clickedView = view;
        currentPhotoInfo = photoAdapter.getItem((Integer) view.getTag());
        if (currentPhotoInfo.getPhotoOne() == null) {
            firstPhotoSlot = true;
            showPhotoSourceDialog(pickerOptions);
        } else {
            Intent intent = new Intent(HealthPatroCounterNeedPhotoActivity.this, ActivityImageShower.class);
            currentPhotoInfo = photoAdapter.getItem((Integer) view.getTag());
            intent.putExtra("name", currentPhotoInfo.getPhotoOne());
            startActivity(intent);
        }
    }

    /**
     * Works like clickHealthPhotoOne but for slot two; clearing firstPhotoSlot makes
     * healthCropRawPhoto store the next result as photo two.
     */
    @Override
    public void clickHealthPhotoTwo(View view) {
        clickedView = view;
        currentPhotoInfo = photoAdapter.getItem((Integer) view.getTag());
        if (currentPhotoInfo.getPhotoTwo() == null) {
            firstPhotoSlot = false;
            showPhotoSourceDialog(pickerOptions);
        } else {
            Intent intent = new Intent(HealthPatroCounterNeedPhotoActivity.this, ActivityImageShower.class);
            currentPhotoInfo = photoAdapter.getItem((Integer) view.getTag());
            intent.putExtra("name", currentPhotoInfo.getPhotoTwo());
            startActivity(intent);
        }
    }

    /**
     * Uses titleView, describeEdit and photoListView found in initViews, so it needs initViews to
     * have run first. Both the step and the counter must be in GlobalStore before this screen
     * opens, and the step must be a HealthPatrolStep or the cast fails.
     */
    @Override
    protected void initEvents() {
        patrolStep = (HealthPatrolStep) GlobalStore.getLastStep();
        counter = GlobalStore.getCounter();

        if (counter.getName() != null) {
            titleView.setText(counter.getName());
        }

        // set photo infos
        counterPhotoInfos = counter.getHealthcounterPhotoInfo();

        if (counter.getCounterPhotoDescribe() != null) {
            describeEdit.setText(counter.getCounterPhotoDescribe());
        }

        // photoInfoList starts as a copy of the collection, so every later add or remove has to
        // touch both.
        for (HealthCounterPhotoInfo u : counterPhotoInfos) {
            photoInfoList.add(u);
        }

        photoAdapter = new HealthCounterNeedPhotoAdapter(getApplicationContext(), photoInfoList, this);
        photoListView.setAdapter(photoAdapter);
    }

    /**
     * Adds the camera label, then the gallery label, and binds the views; showPhotoSourceDialog
     * compares the labels by text, not by index.
     */
    @Override
    protected void initViews() {
        pickerOptions.add(getResourceString(R.string.photo_cam));
        pickerOptions.add(getResourceString(R.string.photo_gal));
        describeEdit = (EditText) findViewById(R.id.counter_health_describe_et);
        photoListView = (LinearLayoutForListView) findViewById(R.id.counter_health_step_needphoto);
        backButton = (ImageView) findViewById(R.id.counter_healthy_photobackiv);
        cameraIcon = (ImageView) findViewById(R.id.counter_health_photo_icon3);
        galleryIcon = (ImageView) findViewById(R.id.counter_health_photo_icon1);
        completeButton = (TextView) findViewById(R.id.counter_complete_btn);
        titleView = (TextView) findViewById(R.id.counter_healthy_title_views);
        GlobalStore.applyNoActionMenu(describeEdit);
    }

    /**
     * For a URI, it first reads a path from the DATA column, then decodes a sampled bitmap from
     * the URI's own path; for a plain path, it decodes from that path. On a successful decode, the
     * bitmap is saved under the name from getTwoPhotoPath and that path is stored; otherwise the
     * undecoded path is stored. currentPhotoInfo must already point at the target entry.
     */
    public void healthCropRawPhoto(Uri data, String path) {
        if (data != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data, proj, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                photoPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                cursor.close();
            }
            // Decoding uses the URI's path, not the queried DATA path; the queried path is kept
            // only if this decode fails.
            Bitmap bitmap = PictureCrop.decodeSampledBitmap(data.getPath(), 420, 280);
            if (null != bitmap) {
                photoPath = getTwoPhotoPath(data.getPath());
                PictureCrop.saveBitmapAsPng(bitmap, photoPath);
            }
        } else {
            photoPath = path;
            Bitmap bitmap = PictureCrop.decodeSampledBitmap(photoPath, 420, 280);
            if (null != bitmap) {
                photoPath = getTwoPhotoPath(photoPath);
                PictureCrop.saveBitmapAsPng(bitmap, photoPath);
            }
        }
        // Fills the slot chosen by firstPhotoSlot, then flips it: after slot one is filled it is
        // false, so the next photo lands in slot two.
        if (firstPhotoSlot) {
            currentPhotoInfo.setPhotoOne(photoPath);
            firstPhotoSlot = false;
        } else {
            currentPhotoInfo.setPhotoTwo(photoPath);
            firstPhotoSlot = true;
        }
        refereshView();
    }

    /**
     * Routes the back, complete, camera and gallery clicks to onClick.
     */
    @Override
    protected void loadScreenData() {
        backButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        galleryIcon.setOnClickListener(this);
    }

    /**
     * Marks slot one for removal and asks for confirmation; nothing changes until the user says
     * yes.
     */
    @Override
    public void longClickHealthDeletePhotoOne(View view) {
        clickedView = view;
        currentPhotoInfo = photoAdapter.getItem((Integer) view.getTag());
        deletingPhotoOne = true;
        showDeletePhotoDialog(deletingPhotoOne, currentPhotoInfo);
    }

    @Override
    public void longClickHealthDeletePhotoTwo(View view) {
        clickedView = view;
        currentPhotoInfo = photoAdapter.getItem((Integer) view.getTag());
        deletingPhotoOne = false;
        showDeletePhotoDialog(deletingPhotoOne, currentPhotoInfo);
    }

    /**
     * A result code of 0 (RESULT_CANCELED) only shows a toast. Request 160 is a gallery pick and
     * 161 a camera shot, and each first runs the low-memory check; 162 only redraws the list.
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
                        ReadSystemMemory.showLowMemoryToast(HealthPatroCounterNeedPhotoActivity.this);
                        healthCropRawPhoto(uri, null);
                    }
                    break;
                case 161:
                    if (cameraPhotoPath != null) {
                        ReadSystemMemory.showLowMemoryToast(HealthPatroCounterNeedPhotoActivity.this);
                        healthCropRawPhoto(null, cameraPhotoPath);
                    }
                    break;
                case 162:
                    refereshView();
                default:
                    break;
            }
        }
    }

    /**
     * Back and complete share one path: store the collection and the description on the counter,
     * save currentPhotoInfo, update the counter and finish. The description text is written both
     * as the photo description and as the counter's value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.counter_healthy_photobackiv:
        case R.id.counter_complete_btn:
            counter.setHealthcounterPhotoInfo(counterPhotoInfos);
            counter.setCounterPhotoDescribe(describeEdit.getText().toString());
            counter.setValue(describeEdit.getText().toString());
            HealthCounterPhotoInfoDao photoInfoDao = new HealthCounterPhotoInfoDao(getApplicationContext());
            photoInfoDao.saveInfo(currentPhotoInfo);
            CounterDao counterDao = new CounterDao(getApplicationContext());
            counterDao.updateCounter(counter);
            HealthPatroCounterNeedPhotoActivity.this.finish();
            break;
        // Camera icon: make room, point currentPhotoInfo at the last entry, then start the camera.
        case R.id.counter_health_photo_icon3:
            ensureFreePhotoSlot();
            if (photoInfoList.size() != 0) {
                // The view is built without a parent only to read its tag, which is the position
                // of the last entry. That is the entry ensureFreePhotoSlot just ensured.
                clickedView = photoAdapter.getView(photoInfoList.size() - 1, null, null);
                currentPhotoInfo = photoAdapter.getItem((Integer) clickedView.getTag());
                openCamera();
            }
            break;
        case R.id.counter_health_photo_icon1:
            ensureFreePhotoSlot();
            if (photoInfoList.size() != 0) {
                // Targets the last entry in the same way as the camera icon, then opens the
                // gallery.
                clickedView = photoAdapter.getView(photoInfoList.size() - 1, null, null);
                currentPhotoInfo = photoAdapter.getItem((Integer) clickedView.getTag());
                openGallery();
            }
            break;
        }
        // The base class receives every click after the cases above, including the ones that
        // finish.
        super.onClick(v);
    }

    /**
     * A first back press with a sheet showing closes it and reopens the previous one. With no
     * sheet showing, it saves as the complete button does, also updates the step's progress, and
     * finishes. Repeated back events and other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            if (IOSDialogUtil.isAnyShowing()) {
                IOSDialogUtil.popAndShowPrevious();
                return true;
            }
            counter.setHealthcounterPhotoInfo(counterPhotoInfos);
            counter.setCounterPhotoDescribe(describeEdit.getText().toString());
            counter.setValue(describeEdit.getText().toString());
            HealthCounterPhotoInfoDao photoInfoDao = new HealthCounterPhotoInfoDao(getApplicationContext());
            photoInfoDao.saveInfo(currentPhotoInfo);
            CounterDao counterDao = new CounterDao(getApplicationContext());
            counterDao.updateCounter(counter);
            patrolStep.changeProgressValue();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getScreenViewId() {
        return R.id.health_counter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_healthy_counter_needphoto;
    }

    /**
     * Removes the row views and sets the adapter again, so the list is redrawn from photoInfoList.
     */
    public void refereshView() {
        photoListView.removeAllViews();
        photoListView.setAdapter(photoAdapter);
    }

    /**
     * Opens a confirm dialog that can't be dismissed by touch or back. On yes it clears the chosen
     * slot; if both slots are then empty, it drops the entry from both lists so they stay in step.
     */
    private void showDeletePhotoDialog(Boolean photoOne, final HealthCounterPhotoInfo photoInfos) {
        Dialog dialog = new ConfirmDialog(HealthPatroCounterNeedPhotoActivity.this,
            getResourceString(R.string.is_delete), true, getResourceString(R.string.no),
            getResourceString(R.string.yes)) {
            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                if (photoOne) {
                    photoInfos.setPhotoOne(null);
                    photoAdapter.notifyDataSetChanged();
                    refereshView();
                } else {
                    photoInfos.setPhotoTwo(null);
                    photoAdapter.notifyDataSetChanged();
                    refereshView();
                }
                // Example: clearing slot two while slot one is already empty removes the whole
                // entry.
                if (photoInfos.getPhotoOne() == null && photoInfos.getPhotoTwo() == null) {
                    photoInfoList.remove(photoInfos);
                    counterPhotoInfos.remove(photoInfos);
                    refereshView();
                }
                super.okClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Drops the last four characters and appends "two.jpg", so "/img/123.jpg" becomes
     * "/img/123two.jpg". A path shorter than four characters gives just "two.jpg", and a null path
     * throws NullPointerException.
     */
    private String getTwoPhotoPath(String oldPath) {
        StringBuffer sb = new StringBuffer(oldPath);
        return sb.reverse().delete(0, 4).reverse().append("two.jpg").toString();
    }

    /**
     * Shows the options as a sheet; a label equal to the gallery string opens the gallery, any
     * other label opens the camera, and then all sheets are dismissed.
     */
    private void showPhotoSourceDialog(final List<String> options) {
        IOSDialogUtil.show(HealthPatroCounterNeedPhotoActivity.this, options, new IOSDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                if (options.get(which).equals(getResourceString(R.string.photo_gal))) {
                    openGallery();
                } else {
                    openCamera();
                }
                IOSDialogUtil.dismissAll();
            }
        });
    }
}
