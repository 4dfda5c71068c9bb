/*
 * Base screen for a two-column grid of photo items of type T. The subclass supplies the DAO
 * through createDao and builds each item through createPhotoItem. Taps and long presses from
 * PhotoRecyclerViewAdapter do one of three things: open a camera/gallery picker, show a photo full
 * screen, or ask to delete it. Camera and gallery results come back through onActivityResult, are
 * turned into a path and reach addPhoto. photoList is the same list the adapter renders, and
 * addPicShown records whether a "SHOW_ADD__PIC" placeholder is in play, so every add or delete
 * must keep the flag, the list tail and the adapter's placeholder mode in step before refreshView
 * redraws.
 */
package com.huawei.idcservice.ui.base;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.PhotoBaseDao;
import com.huawei.idcservice.domain.PhotoBaseInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.activity.ActivityImageShower;
import com.huawei.idcservice.ui.adapter.PhotoRecyclerViewAdapter;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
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
import java.util.Arrays;
import java.util.List;

public abstract class PhotoBaseActivity<T> extends BaseActivity implements PhotoRecyclerViewAdapter.OnItemClickPhotoCallback
{
    protected RecyclerView recyclerView;

    protected PhotoRecyclerViewAdapter photoAdapter;

    /**
     * Handed to the adapter as-is in initViews, so direct edits here appear on the next
     * refreshView.
     */
    protected List<T> photoList = new ArrayList<>();

    /**
     * Null until onCreate runs createDao; addPhoto and removePhotoAt call it without a check.
     */
    private PhotoBaseDao<T> photoDao;

    /**
     * Canonical path of the file the camera was told to write; set by launchCamera and read back
     * when request 0xA1 returns.
     */
    protected String capturePath;

    /**
     * True while a placeholder item is expected at the end of photoList; the adapter is given the
     * same value through setShowPlaceholder.
     */
    protected boolean addPicShown = false;

    protected List<String> pickOptions;

    /**
     * Each delete flips the placeholder state. With it shown, the chosen item and then the last
     * item are removed from both list and DAO: [A, B, +] deleting position 0 leaves [B] and hides
     * the placeholder. Without it, only the chosen item is removed and a new placeholder item is
     * handed to the DAO. List.remove(Object) drops the first element equal to the item, so an
     * equal item earlier in the list is the one removed.
     */
    private void removePhotoAt(int position)
    {
        if (addPicShown)
        {
            T photoItem = photoList.get(position);
            photoList.remove(photoItem);

            // Taken after the first removal, so this is the list's tail at that moment.
            T addItem = photoList.get(photoList.size() - 1);
            photoList.remove(addItem);

            photoDao.delete(photoItem);
            photoDao.delete(addItem);
            addPicShown = false;
            photoAdapter.setShowPlaceholder(false);
        }
        else
        {
            T photoItem = photoList.get(position);
            photoList.remove(photoItem);
            photoDao.delete(photoItem);

            photoDao.add(createPhotoItem("SHOW_ADD__PIC"));
            addPicShown = true;
            photoAdapter.setShowPlaceholder(true);
        }
        refreshView();
    }
    
    /**
     * Neither back nor an outside touch closes it; only the yes button deletes, and position is
     * the one captured at long-press time, so it must still index the same item when the user
     * confirms.
     */
    private void showDeleteConfirm(final int position)
    {
        Dialog deleteDialog = new ConfirmDialog(this, getResourceString(R.string.is_delete), true,
            getResourceString(R.string.no), getResourceString(R.string.yes))
        {
            @Override
            public void cancelClick()
            {
                super.cancelClick();
            }

            @Override
            public void okClick()
            {
                super.okClick();
                removePhotoAt(position);
            }
        };
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }

    /**
     * Mirror of removePhotoAt. With the placeholder shown, it is dropped, the new photo is added
     * and the placeholder is hidden. Otherwise the photo and a fresh placeholder are both added.
     * New entries go only to photoDao.add; this method never appends to photoList itself.
     */
    private void addPhoto(String path)
    {
        if (addPicShown)
        {
            T addItem = photoList.get(photoList.size() - 1);
            photoList.remove(addItem);
            photoDao.delete(addItem);

            photoDao.add(createPhotoItem(path));
            addPicShown = false;
            photoAdapter.setShowPlaceholder(false);
        }
        else
        {
            photoDao.add(createPhotoItem(path));
            photoDao.add(createPhotoItem("SHOW_ADD__PIC"));
            addPicShown = true;
            photoAdapter.setShowPlaceholder(true);
        }
        refreshView();
    }

    /**
     * With a uri, the MediaStore DATA column gives the fallback path, which is empty when the
     * query returns no cursor, and the image at uri.getPath() is sampled to 420x280. With no uri,
     * path itself is the fallback and is sampled to 420x321. Whenever decoding yields a bitmap,
     * the path of its saved copy is added instead of the fallback.
     */
    public void cropRawPhoto(Uri uri, String path)
    {
        String picPath = path;
        if (null != uri)
        {
            String[] pojo = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(uri, pojo, null, null, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                int colunm_index = cursor.getColumnIndex(pojo[0]);
                picPath = cursor.getString(colunm_index);
                cursor.close();
            }
            else
            {
                picPath = "";
            }
            Bitmap bitmap = PictureCrop.decodeSampledBitmap(uri.getPath(), 420, 280);
            if (bitmap != null)
            {
                String littlePath = toThumbPath(uri.getPath());
                PictureCrop.saveBitmapAsPng(bitmap, littlePath);
                picPath = littlePath;
            }
        }
        else
        {
            Bitmap bitmap = PictureCrop.decodeSampledBitmap(path, 420, 321);
            if (bitmap != null)
            {
                picPath = toThumbPath(path);
                PictureCrop.saveBitmapAsPng(bitmap, picPath);
            }
        }
        addPhoto(picPath);
    }

    /**
     * Drops the last four characters and appends "two.jpg": "/img/1700.jpg" becomes
     * "/img/1700two.jpg". StringBuffer.delete clamps its end index, so a path shorter than four
     * characters becomes just "two.jpg".
     */
    private String toThumbPath(String path)
    {
        StringBuffer stringBuffer = new StringBuffer(path);
        return stringBuffer.reverse().delete(0, 4).reverse().append("two.jpg").toString();
    }

    /**
     * Sets the flag and the adapter's placeholder mode together; changing only the field would
     * leave the adapter out of step.
     */
    protected void setAddPicShown(boolean shown)
    {
        addPicShown = shown;
        photoAdapter.setShowPlaceholder(shown);
    }

    @Override
    protected void initViews()
    {
        // Only the display order depends on this; showPickDialog compares the chosen label with
        // the gallery string and treats anything else as the camera.
        pickOptions = Arrays.asList(getString(R.string.photo_cam), getString(R.string.photo_gal));

        recyclerView = findViewById(R.id.rv);
        photoAdapter = new PhotoRecyclerViewAdapter<>(this, photoList, this);
        photoAdapter.setShowPlaceholder(addPicShown);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(photoAdapter);
        // Subclasses that fill in initView get it called after the photo grid exists.
        super.initViews();
    }

    protected abstract T createPhotoItem(String path);

    protected abstract PhotoBaseDao<T> createDao();

    /**
     * Makes sure imageDir exists, returning quietly if it cannot be created. It then names the
     * output file after the current milliseconds and hands the camera a provider URI for it, so
     * the shot lands where capturePath points. On a FileNotFoundException or IOException before
     * startActivityForResult, no camera is started.
     */
    protected void launchCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile;
        try
        {
            tempFile = CheckFileUtils.validateFile(GlobalConstant.imageDir);
            if (!tempFile.exists() && !tempFile.mkdirs())
            {
                return;
            }
            tempFile = CheckFileUtils.validateFile(
                GlobalConstant.imageDir + File.separator + System.currentTimeMillis() + ".jpg");
            capturePath = CheckFileUtils.validateFile(tempFile.getCanonicalPath()).getCanonicalPath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MyProvider
                .getUri(this, CheckFileUtils.validateFile(capturePath)));
            startActivityForResult(intent, 0xA1);
        }
        catch (FileNotFoundException e)
        {

        }
        catch (IOException e)
        {

        }
    }

    protected void launchGallery()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 0xA0);
    }

    /**
     * A result code of 0 (RESULT_CANCELED) shows a cancel toast for every request and stops.
     * Gallery picks (0xA0) are cropped and saved by PhotoUtils, then added. Camera shots (0xA1) go
     * through cropRawPhoto with the saved capturePath. Request 0xA2 only redraws the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (0 == resultCode)
        {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.cancel));
            return;
        }
        switch (requestCode)
        {
            case 0xA0:
                Uri pickUri = data.getData();
                if (null != pickUri)
                {
                    ReadSystemMemory.showLowMemoryToast(this);
                    String path = PhotoUtils.cropAndSaveImage(this, pickUri);
                    addPhoto(path);
                }
                break;
            case 0xA1:
                if (null != capturePath)
                {
                    ReadSystemMemory.showLowMemoryToast(this);
                    // uri为null时使用拍照保存的路径
                    cropRawPhoto(null, capturePath);
                }
                break;
            case 0xA2:
                refreshView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created only after super.onCreate; nothing that touches photoDao may run before this.
        photoDao = createDao();
    }

    @Override
    public void onItemClickPhoto(View view, final int position, boolean isLast)
    {
        if (isLast && addPicShown)
        {
            showPickDialog(pickOptions);
        }
        else
        {
            Intent intent = new Intent(this, ActivityImageShower.class);
            intent.putExtra("name", ((PhotoBaseInfo)photoList.get(position)).getPhotoOne());
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClickPhoto(View view, int position, boolean isLast)
    {
        // Long presses on the placeholder cell are ignored, so it is never offered for deletion.
        if (isLast && addPicShown)
        {
            return;
        }
        showDeleteConfirm(position);
    }

    protected void requestCamera()
    {
        launchCamera();
    }

    protected void requestGallery()
    {
        launchGallery();
    }

    public void refreshView()
    {
        // Redraws the whole grid; every add and delete ends here because the adapter gets no
        // finer-grained change notices.
        photoAdapter.notifyDataSetChanged();
    }

    private void showPickDialog(final List<String> options)
    {
        IOSDialogUtil.show(this, options, new IOSDialog.OnSheetItemClickListener()
        {
            @Override
            public void onClick(int which)
            {
                String item = options.get(which);
                if (item.equals(getResourceString(R.string.photo_gal)))
                {
                    PhotoBaseActivity.this.launchGallery();
                }
                else
                {
                    PhotoBaseActivity.this.launchCamera();
                }
                // Closes every dialog tracked by IOSDialogUtil after the chosen source has been
                // started.
                IOSDialogUtil.dismissAll();
            }
        });
    }
}
