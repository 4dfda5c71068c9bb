/*
 * Lets the user fill in the photo items of one maintenance patrol step taken from GlobalStore,
 * where each adapter row holds up to two photos and a result, and rows can be added or deleted.
 * Row buttons record the tapped item in currentPhotoInfo, then start the gallery (request 160) or
 * the camera (161). Either result goes to the system crop screen (162), and the cropped file's
 * path is written into photo one or photo two of that item, taking turns. The adapter list and the
 * step's own collection are changed together and saved through the DAOs. Finishing the screen
 * updates the step's progress and pops the step from GlobalStore.
 */
package com.huawei.idcservice.ui.activity;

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
import com.huawei.idcservice.dao.MaintainPatrolStepDao;
import com.huawei.idcservice.dao.PhotoInfoDao;
import com.huawei.idcservice.domain.MaintainPatrolStep;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.adapter.MaintainNeedPhotoAdapter;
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

public class MaintainPatrolNeedPhotoActivity extends BaseActivity
    implements AdapterView.OnItemClickListener, MaintainNeedPhotoAdapter.Callback
{
    private ImageView backButton;
    
    private TextView skipButton;
    
    private TextView titleView;
    
    private View selectedItemView;
    
    private TextView resultView = null;
    
    private LinearLayoutForListView photoListView;
    
    private MaintainNeedPhotoAdapter photoAdapter;
    
    private File tempImageFile;
    
    private Uri tempPhotoUri;
    
    private File croppedFile;
    
    private Uri croppedUri;

    private File cameraFile = null;

    private MaintainPatrolStep maintainStep;
    
    private RelativeLayout addButton;
    
    private PhotoInfo currentPhotoInfo;
    
    private String photoFileName;

    private Collection<PhotoInfo> photoInfos;

    private List<String> optionNames;
    
    private List<PhotoInfo> photoInfoList = new ArrayList<PhotoInfo>();

    // Alternates between filling photo one and photo two of the current item
    private Boolean nextPhotoIsFirst = Boolean.TRUE;
    
    /**
     * Starts the camera with its output set to a fixed temp_image.jpg under the image directory,
     * exposed as a URI through MyProvider. The 161 result later crops from tempImageFile, which
     * names the same path, so the two paths must stay identical.
     */
    private void launchCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            cameraFile = CheckFileUtils.getFile(GlobalConstant.imageDir+File.separator+"temp_image.jpg");
        }
        catch (FileNotFoundException e)
        {
        }

        // From Android N on, a plain file URI cannot be handed to another app, so the camera app
        // needs a read grant on the content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, MyProvider.getUri(this, cameraFile));
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 161);
    }
    
    /**
     * Opens any image picker; the chosen image's URI comes back as data.getData() under request
     * 160 and goes straight to cropping.
     */
    private void pickPhoto()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 160);
    }
    
    /**
     * Every row control carries its row position as an Integer tag, which selects the item from
     * the adapter. This handler passes the item to the data-setting screen through GlobalStore,
     * and onResume redraws the list when that screen closes.
     */
    @Override
    public void clickArrowOne(View view)
    {
        currentPhotoInfo = photoAdapter.getItem((Integer)view.getTag());
        selectedItemView =photoAdapter.getView((Integer)view.getTag(), null, null);
        GlobalStore.setBaseData(currentPhotoInfo);
        Intent intent = new Intent(this, DataSettingActivity.class);
        startActivity(intent);
    }
    
    /**
     * The option sheet reads the row position from the same view tag when an option is tapped.
     */
    @Override
    public void clickArrowTwo(View view)
    {
        showResultChoices(maintainStep, optionNames, view);
    }
    
    @Override
    public void clickIconOne(View view)
    {
        currentPhotoInfo = photoAdapter.getItem((Integer)view.getTag());
        selectedItemView =photoAdapter.getView((Integer)view.getTag(), null, null);
        pickPhoto();
    }
    
    /**
     * Only records the item here; the removal happens in the confirm dialog's okClick, which reads
     * currentPhotoInfo.
     */
    @Override
    public void clickIconThree(View view)
    {
        currentPhotoInfo = photoAdapter.getItem((Integer)view.getTag());
        confirmDeletePhoto(view);
    }
    
    /**
     * The item must be recorded before the camera starts, because the 162 result writes the
     * cropped path into whatever currentPhotoInfo holds at that time.
     */
    @Override
    public void clickIconTwo(View view)
    {
        currentPhotoInfo = photoAdapter.getItem((Integer)view.getTag());
        selectedItemView =photoAdapter.getView((Integer)view.getTag(), null, null);
        launchCamera();
    }
    
    /**
     * Shows the item's first stored photo path full screen; clickPhotoTwo does the same for the
     * second.
     */
    @Override
    public void clickPhotoOne(View view)
    {
        Intent intent = new Intent(this, ActivityImageShower.class);
        currentPhotoInfo = photoAdapter.getItem((Integer)view.getTag());
        intent.putExtra("name", currentPhotoInfo.getPhotoOne());
        startActivity(intent);
    }
    
    @Override
    public void clickPhotoTwo(View view)
    {
        Intent intent = new Intent(this, ActivityImageShower.class);
        currentPhotoInfo = photoAdapter.getItem((Integer)view.getTag());
        intent.putExtra("name", currentPhotoInfo.getPhotoTwo());
        startActivity(intent);
    }
    
    /**
     * Asks the system crop activity for a square 360 x 360 JPEG written to a new file named by the
     * current time in milliseconds. croppedFile keeps that path so the 162 result can store it on
     * the item.
     */
    public void cropNeedRawPhoto(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 360);
        // The toggle flips and the path is set on the item only when the crop returns a result, so a
        // cancelled crop changes neither.
        if (nextPhotoIsFirst)
        {
            photoFileName = System.currentTimeMillis() + ".jpg";
            try
            {
                croppedFile = CheckFileUtils.getFile(GlobalConstant.imageDir+File.separator+photoFileName);
            }
            catch (FileNotFoundException e)
            {
            }
            croppedUri = MyProvider.getUri(this, croppedFile);
            // The path is stored on the item when the 162 result arrives, which then calls
            // photoRefereshView.
            
        }
        else
        {
            photoFileName = System.currentTimeMillis() + ".jpg";
            try
            {
                croppedFile = CheckFileUtils.getFile(GlobalConstant.imageDir+File.separator+photoFileName);
            }
            catch (FileNotFoundException e)
            {
            }
            croppedUri = MyProvider.getUri(this, croppedFile);
        }
        // The crop app writes straight to croppedUri, and return-data false keeps the bitmap out
        // of the result intent, so the file is the only output.
        intent.putExtra("output", croppedUri);
        MyProvider.grantOutputUri(intent, croppedUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 162);
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_healthpatro_needphoto;
    }
    
    @Override
    protected int getRootViewId()
    {
        return R.id.healthpatro_needphoto;
    }
    
    @Override
    protected void initData()
    {
        // The step pushed onto GlobalStore by the screen that opened this one; it must be a
        // MaintainPatrolStep or the cast fails.
        maintainStep = (MaintainPatrolStep)GlobalStore.getLastStep();
        titleView.setText(maintainStep.getName());
        optionNames = IOSDialogUtil.getOptionNames(this, maintainStep.getOptionList());
        photoInfos = maintainStep.getPhotoInfos();
        // The adapter takes a List while the step exposes a Collection, so items are copied;
        // adding and deleting below update both so they stay in step.
        for (PhotoInfo photoInfo : photoInfos)
        {
            photoInfoList.add(photoInfo);
        }
        photoAdapter = new MaintainNeedPhotoAdapter(getApplicationContext(), photoInfoList, this);
        photoListView.setAdapter(photoAdapter);
    }
    
    @Override
    protected void initView()
    {
        try
        {
            // Same temp_image.jpg path that launchCamera gives the camera; the 161 result crops
            // from this file.
            tempImageFile = CheckFileUtils.getFile(GlobalConstant.imageDir+File.separator+"temp_image.jpg");
        }
        catch (FileNotFoundException e)
        {
        }
        backButton = (ImageView)findViewById(R.id.photobackiv);
        skipButton = (TextView)findViewById(R.id.photo_skip_layouts);
        titleView = (TextView)findViewById(R.id.photo_title_views);
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        photoListView = (LinearLayoutForListView)findViewById(R.id.activity_health_needphoto);
        addButton = (RelativeLayout)findViewById(R.id.add_data);
    }
    
    @Override
    protected void initListener()
    {
        addButton.setOnClickListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancel from the picker, camera or crop only shows a toast, leaving the item and the
        // photo toggle unchanged.
        if (resultCode == Activity.RESULT_CANCELED)
        {
            ToastUtil.show(getResources().getString(R.string.cancel));
            return;
        }
        switch (requestCode)
        {
            case 160:
                cropNeedRawPhoto(data.getData());
                break;
            case 161:
                tempPhotoUri = MyProvider.getUri(this, tempImageFile);
                cropNeedRawPhoto(tempPhotoUri);
                break;
            case 162:
                // Fills photo one, then photo two on the next crop, then photo one again. The
                // toggle is shared by all rows, so after one photo on row A the next crop on row B
                // goes into B's photo two.
                if (nextPhotoIsFirst)
                {
                    currentPhotoInfo.setPhotoOne(croppedFile.getPath());
                    nextPhotoIsFirst = false;
                }
                else
                {
                    currentPhotoInfo.setPhotoTwo(croppedFile.getPath());
                    nextPhotoIsFirst = true;
                }
                photoRefereshView();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.photobackiv:
            case R.id.photo_skip_layouts:
                finish();
                break;
            case R.id.add_data:
                // The new empty item is linked to the step, added to both the adapter list and the
                // step's collection, and stored at once through PhotoInfoDao.
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfoList.add(photoInfo);
                photoRefereshView();
                photoInfo.setMaintainFatherStep(maintainStep);
                photoInfos.add(photoInfo);
                
                PhotoInfoDao dao = new PhotoInfoDao(getApplicationContext()) ;
                dao.add(photoInfo);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A screen destroyed to be recreated (e.g. on rotation) keeps its step for the new one.
        if (!isFinishing())
        {
            return;
        }
        // Progress is recomputed and the step popped only when the screen really finishes, undoing
        // the push made by the screen that opened it.
        if (maintainStep != null)
        {
            maintainStep.changeProgressValue();
        }
        GlobalStore.removeLastStep();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws on every return to the screen, so changes made in DataSettingActivity or the
        // image viewer show up.
        photoRefereshView();
    }
    
    public void photoRefereshView()
    {
        // Clears the layout's existing child views before re-attaching the adapter, so the old
        // rows are not left in place next to what the adapter now supplies.
        photoListView.removeAllViews();
        photoAdapter.notifyDataSetChanged();
        photoListView.setAdapter(photoAdapter);
    }
    
    /**
     * Writes the bitmap as a quality-100 JPEG, named by the current milliseconds, into a subfolder
     * of the image directory. It then inserts the file into the system media store and asks the
     * media scanner to scan the image directory. It returns without writing when bmp is null, when
     * a path cannot be resolved, or when the subfolder cannot be created.
     */
    public void saveImageToGallery(Context context, Bitmap bmp)
    {
        if (bmp == null)
        {
            return;
        }
        // 首先保存图片
        File appDir;
        try
        {
            appDir = CheckFileUtils.getFile(GlobalConstant.imageDir+File.separator+"Boohee");
        }
        catch (FileNotFoundException e)
        {
            return;
        }
        if (!appDir.exists())
        {
            if (!appDir.mkdir())
            {
                return;
            }
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file;
        try
        {
            file = CheckFileUtils.getFile(GlobalConstant.imageDir+File.separator+"Boohee"+File.separator+fileName);
        }
        catch (FileNotFoundException e2)
        {
            return;
        }
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // 通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            // The stream is closed on every path, including after a failed compress or flush.
            if (fos != null)
            {
                FileUtils.close(fos);
            }
        }
        // 其次把文件插入到系统图库
        try
        {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getCanonicalPath(), fileName, null);
        }
        catch (IOException e1)
        {
        }
        // 最后通知图库更新
        MediaScannerConnection.scanFile(context, new String[] {GlobalConstant.imageDir}, null, null);
    }
    
    /**
     * Shows the option names as a sheet; the tapped option becomes the row's result, is saved
     * through saveOrUpdate, and is put into the row's result text before the full redraw.
     */
    private void showResultChoices(final MaintainPatrolStep step, final List<String> options, final View view)
    {
        
        IOSDialogUtil.showSheet(this, options, new IOSDialog.OnSheetItemClickListener()
        {
            @Override
            public void onClick(int position)
            {
                String optionName = options.get(position);
                currentPhotoInfo =photoAdapter.getItem((Integer)view.getTag());
                selectedItemView =photoAdapter.getView((Integer)view.getTag(), null, null);
                currentPhotoInfo.setResult(optionName);
                PhotoInfoDao dao = new PhotoInfoDao(getApplicationContext()) ;
                dao.saveOrUpdate(currentPhotoInfo);
                resultView = (TextView) selectedItemView.findViewById(R.id.health_result2);
                resultView.setText(currentPhotoInfo.getResult());
                photoRefereshView();
                IOSDialogUtil.dismissAll();
            }
            
        });
    }
    
    private void confirmDeletePhoto(final View view)
    {
        // Built with no and yes as its two buttons; the base dialog's button handling runs through
        // the super calls.
        Dialog confirmDialog = new ConfirmDialog(this, getResourceString(R.string.is_delete),
            true, getResourceString(R.string.no), getResourceString(R.string.yes))
        {
            
            @Override
            public void cancelClick()
            {
                super.cancelClick();
            }
            
            @Override
            public void okClick()
            {
                // Removes the item chosen in clickIconThree from the adapter list and from the
                // step's collection, then saves the whole step through MaintainPatrolStepDao.
                selectedItemView =photoAdapter.getView((Integer)view.getTag(), null, null);
                photoInfoList.remove(currentPhotoInfo);
                photoRefereshView();
                onResume();
                photoInfos.remove(currentPhotoInfo);
                maintainStep.setPhotoInfos(photoInfos);
                MaintainPatrolStepDao dao = new MaintainPatrolStepDao(getBaseContext());
                dao.saveStep(maintainStep);
                super.okClick();
            }
            
        };
        // Neither a touch outside nor the back key closes the dialog, so one of the two buttons
        // must be pressed.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }
}
