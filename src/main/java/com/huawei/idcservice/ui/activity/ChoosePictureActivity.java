/*
 * Shows a cropped square picture and offers a sheet menu to take a photo, pick one from the
 * gallery, or save the shown picture as a timestamped JPEG registered with the media store. Both
 * sources end in the system crop activity, which writes a 480 by 480 JPEG to a fixed temp file.
 * onActivityResult chains the steps through request codes 0xa0 (pick), 0xa1 (camera) and 0xa2
 * (crop). initEvents prepares the temp files and their MyProvider URIs, then loads any picture
 * left by an earlier crop, and loadCroppedBitmap compresses it into croppedBitmap for display and
 * saving.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.ImageCut;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ChoosePictureActivity extends BaseActivity {
    /**
     * Name of the crop output file inside GlobalConstant.imageDir. It is reused on every crop, so
     * each new crop overwrites the last one.
     */
    public static final String IMAGE_FILE_NAME_TEMP = "faceImage_temp.jpg";
    private ImageView imageView = null;
    /**
     * 临时保存导入的照片
     */
    private Bitmap croppedBitmap = null;
    /**
     * 照相的临时文件
     */
    private File tempHeadFile = null;
    /**
     * 裁剪后照片的临时文件
     */
    private File tempFaceFile = null;
    /**
     * 裁剪后照片路径
     */
    private Uri cropOutputUri = null;
    /**
     * 拍照之后保存路径
     */
    private Uri captureUri = null;
    /**
     * Filled in initEvents. Positions 0, 1 and 2 must stay in step with the switch in
     * showPhotoMenu.
     */
    private List<String> menuItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_pic;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.choose_picture_container;
    }

    /**
     * 调用相机拍照
     */
    private void takePhoto() {
        // 没添加错误处理功能
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo to captureUri, which onActivityResult later passes to
        // the crop step under 0xa1. captureUri stays null if initEvents returned early.
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        takeIntent.putExtra("noFaceDetection", true);
        startActivityForResult(takeIntent, 0xa1);
    }

    /**
     * 选择图片
     */
    private void pickFromAlbum() {
        // Sets the MyProvider URIs of the temp files again, as initEvents does. Later camera and
        // crop calls use these.
        cropOutputUri = MyProvider.getUri(this, tempFaceFile);
        captureUri = MyProvider.getUri(this, tempHeadFile);
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_PICK);
        // The chosen image comes back as data.getData() under request code 0xa0.
        startActivityForResult(pickIntent, 0xa0);
    }

    private void loadCroppedBitmap() {
        // Reads whatever is in the crop output file, which at startup can be a file left from an
        // earlier session. A missing or undecodable file leaves both the image view and
        // croppedBitmap unchanged.
        Bitmap originalBitmap;
        try {
            originalBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropOutputUri));
            if (originalBitmap == null) {
                return;
            }
        } catch (FileNotFoundException e) {
            return;
        }
        croppedBitmap = ImageCut.compressToLimit(originalBitmap); // 压缩图片
        imageView.setImageBitmap(croppedBitmap);
    }

    /**
     * 进行照片裁剪
     *
     * @param uri
     */
    public void cropRawPhoto(Uri uri) {
        // Aspect 1:1 with an output of 480 by 480 asks for a square crop. Setting return-data to
        // false makes the crop app write to cropOutputUri instead of returning a bitmap, and
        // loadCroppedBitmap depends on that.
        Intent intent = new Intent("com.android.camera.action.CROP");  //打开系统自带的裁剪图片的intent
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);  //将剪切的图片保存到目标Uri中
        // A file Uri (below Android 7) gets no grant: the system refuses one in ClipData.
        MyProvider.grantOutputUri(intent, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 0xa2);
    }

    @Override
    protected void initEvents() {
        menuItems.add(getString(R.string.me_person_info_headimage_photos));
        menuItems.add(getString(R.string.me_photo_choose_from_album));
        menuItems.add(getString(R.string.me_person_info_headimage_saveimage));
        try {
            // If the folder cannot be validated or created, the method returns before the temp
            // files and URIs are set, which leaves them null.
            File dir = CheckFileUtils.validateFile(GlobalConstant.imageDir);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            tempHeadFile = CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator + "temp_head_image.jpg");
            tempFaceFile = CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator + IMAGE_FILE_NAME_TEMP);
        } catch (FileNotFoundException e) {
            return;
        }

        cropOutputUri = MyProvider.getUri(this, tempFaceFile);
        captureUri = MyProvider.getUri(this, tempHeadFile);
        loadCroppedBitmap();
    }

    @Override
    protected void initViews() {
        imageView = (ImageView) findViewById(R.id.image_view);
    }

    @Override
    protected void loadScreenData() {
        findViewById(R.id.head_layout).findViewById(R.id.back_bt).setOnClickListener(this);
        TextView titleTxt = (TextView) findViewById(R.id.head_layout).findViewById(R.id.title_view);
        titleTxt.setText(getString(R.string.me_person_info_headimage_modify));
        ImageView header = (ImageView) findViewById(R.id.head_layout).findViewById(R.id.skip_layout);
        header.setImageResource(R.drawable.icon_more);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoMenu(menuItems);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel at any of the three steps ends the chain with a toast, and the previous picture
        // stays on screen.
        if (resultCode == RESULT_CANCELED) {
            ToastUtil.showShortToastCentered(getString(R.string.cancel));
            return;
        }
        switch (requestCode) {
            case 0xa0:
                // data is read only for the gallery pick. The camera result is found through
                // captureUri instead, since a camera started with EXTRA_OUTPUT need not return
                // data.
                Uri uri = data.getData();
                cropRawPhoto(uri);
                break;
            case 0xa1:
                cropRawPhoto(captureUri);
                break;
            case 0xa2:
                loadCroppedBitmap();
                break;

            default:
                break;
        }
    }

    /**
     * 保存格式为JPEG
     */
    public void saveImageToGallery(Context context, Bitmap bitmap) {
        // 首先保存图片
        if (bitmap == null) {
            return;
        }
        File dir = null;
        try {
            dir = CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator + "Boohee");
        } catch (FileNotFoundException e) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The file name is the current time in milliseconds, so saves made in different
        // milliseconds get distinct names.
        Long nowTS = System.currentTimeMillis();
        String fileName = nowTS + ".jpg";
        FileOutputStream fos = null;
        try {
            fos = FileUtils.openOutputStream(CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator + "Boohee" + File.separator + fileName));
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignored.
                }
            }
        }
        // 其次把文件插入到系统图库
        try {
            // Registers the saved file with the system image store, using the file name as its
            // title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(dir, fileName).getCanonicalPath(), fileName, null);
        } catch (IOException e) {
            return;
        }
        // 最后通知图库更新
        MediaScannerConnection.scanFile(context, new String[]{GlobalConstant.imageDir}, null, null);
    }

    /**
     * 显示修改拍照 系统相册 保存照片
     */
    private void showPhotoMenu(List<String> typeNameList) {
        // Only the save branch calls IOSDialogUtil.dismissAll. The camera and album branches start
        // another activity instead.
        IOSDialogUtil.show(ChoosePictureActivity.this, typeNameList, new IOSDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickFromAlbum();
                        break;
                    case 2:
                        ReadSystemMemory.showLowMemoryToast(ChoosePictureActivity.this);
                        if (croppedBitmap != null) {
                            saveImageToGallery(getApplicationContext(), croppedBitmap);
                            ToastUtil.showShortToastCentered(getString(R.string.me_picture_save));
                        } else {
                            ToastUtil.showShortToastCentered(getString(R.string.me_picture_save_fail));
                        }
                        IOSDialogUtil.dismissAll();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
