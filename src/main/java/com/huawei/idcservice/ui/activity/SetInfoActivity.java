/*
 * Runs a screen for editing one registration field: a text value, an optional expiration date and,
 * for some field types, certificate photos. initViews reads the launching intent's extras,
 * normalizes the expiration, queues preset image paths and shapes the layout by type and server
 * kind. initEvents and loadScreenData then read the fields it assigned and attach the listeners.
 * Photos come from a gallery pick (request 160, which copies a downscaled image into the app's
 * image directory) or a camera capture (request 161, which writes straight to a prepared file).
 * Every change to the photos list is followed by notifying the grid adapter. Submitting hands the
 * text, expiration and photo paths back to the caller as the activity result.
 */
package com.huawei.idcservice.ui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.adapter.SetInforAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.DateUtil;
import com.huawei.idcservice.util.FilePath;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.PictureCrop;
import com.huawei.idcservice.util.ServerUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Register information setting page
 */
public class SetInfoActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * The main value; its text decides whether the submit button is enabled.
     */
    private EditText inputEditText;
    /**
     * Clickable row showing the expiration; tapping it opens the date picker.
     */
    private TextView dateView;
    private TextView label1View;
    private LinearLayout input2Layout;
    private Button submitButton;
    private TextView explainView;
    private ImageView healthPhotoIcon1;
    private ImageView healthPhotoIcon3;

    /**
     * Kept so loadScreenData can read the "name" extra again for the header title.
     */
    private Intent intent;
    /**
     * "SettingCerNo" and "SettingElectricianCerNo" get photo caps and photo checks; an empty type
     * hides the whole photo and date section.
     */
    private String type;
    /**
     * Replaced with "" in initViews when the extra is missing or empty.
     */
    private String data;
    private String title;
    private String name;
    /**
     * Set either by computeExpiration as "yyyy-MM-dd" or by onDateSet without zero padding, so a
     * month of March reads "3" rather than "03".
     */
    private String expiration = "";
    private Vibrator vibrator;
    /**
     * Backs the grid's adapter; each add or remove is followed by notifyDataSetChanged so the grid
     * matches the list.
     */
    private List<PhotoInfo> photos = new ArrayList<>();
    /**
     * Assigned just before the camera is launched and read back when result 161 arrives.
     */
    private File tempPhotoFile = null;
    private GridView photoGridView;
    private SetInforAdapter photoAdapter;
    /**
     * Paths from the "imgList" extra; as a set, duplicate paths collapse into one and iteration
     * order is not the order received.
     */
    private HashSet<String> imagePaths = new HashSet<>(2);
    /**
     * True only on TEST or CHINA servers; controls both the photo icons and the photo-count checks
     * on submit.
     */
    private boolean photoRequired;
    /**
     * Snapshot of the date row's visibility, taken once at the end of initViews.
     */
    boolean expirationVisible;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result only shows a toast, whatever the request code.
        if (resultCode == RESULT_CANCELED) {
            ToastUtil.showShortToastCentered(getResources().getString(R.string.cancel));
        } else if (requestCode == 160) {
            // Request 160 is the gallery pick; the returned URI is copied into a new local file.
            cropNeedRawGalleryPhoto(data.getData());
        } else if (requestCode == 161) {
            try {
                // The camera already wrote to tempPhotoFile through EXTRA_OUTPUT, so only its path
                // is recorded.
                addPhoto(tempPhotoFile.getCanonicalPath());
            } catch (IOException e) {
                Log.d("", e.getMessage());
            }
        }
    }

    public SetInfoActivity() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    }

    private void vibrateBriefly() {
        // The vibrator service is fetched on first use and reused; each call vibrates for 100 ms.
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        vibrator.vibrate(100);
    }

    private void loadPendingImages() {
        // Turns each preset path into a photo entry; photoAdapter must already exist, because
        // addPhoto notifies it.
        Iterator<String> iterator = imagePaths.iterator();
        while (iterator.hasNext()) {
            addPhoto(iterator.next());
        }
    }

    private boolean isTestOrChinaServer() {
        switch (ServerUtil.getServerType(this)) {
            case TEST:
                return true;
            case CHINA:
                return true;
            default:
                return false;
        }
    }

    private boolean isInput2Visible() {
        return input2Layout.getVisibility() == View.VISIBLE;
    }

    private boolean checkPhotoLimit() {
        // Refuses a new photo when the list holds exactly the cap for the type: one for
        // SettingCerNo, two for SettingElectricianCerNo. Other types have no cap.
        if ("SettingCerNo".equals(type) && photos.size() == 1) {
            ToastUtil.showShortToast(getString(R.string.please_long_press_to_delete));
            return false;
        } else if ("SettingElectricianCerNo".equals(type) && photos.size() == 2) {
            ToastUtil.showShortToast(getString(R.string.please_long_press_to_delete));
            return false;
        } else {
            return true;
        }
    }

    private void showDatePicker() {
        // 24 * 3600 * 1000 is 86,400,000 ms, one day, passed as the picker's minimum-date
        // argument.
        DateUtil.showDatePickerWithMinDate(this, this, 24 * 3600 * 1000);
    }

    public void cropNeedRawGalleryPhoto(Uri uri) {
        PhotoInfo photoInfo = new PhotoInfo();
        File filePathDir;
        try {
            // Ensures the image directory exists and gives up silently if it cannot be validated
            // or created.
            filePathDir = CheckFileUtils.validateFile(GlobalConstant.imageDir);
        } catch (FileNotFoundException e) {
            return;
        }
        if (!filePathDir.exists()) {
            if (!filePathDir.mkdirs()) {
                return;
            }
        }

        File imageFile = null;
        try {
            // The file is named by the current millisecond time, so picks made in separate calls
            // get distinct names.
            imageFile = CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator + System.currentTimeMillis() + ".jpg");
        } catch (FileNotFoundException e) {
            Log.d("", e.getMessage());
        }

        if (imageFile == null) {
            Log.d("", "file is null");
            return;
        }

        try {
            // Writes a downscaled copy of the picked image to the new file. The photo entry below
            // is added after this call whether or not a file was written.
            savePhoto(uri, imageFile.getCanonicalPath(), this);
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }

        try {
            photoInfo.setPhotoOne(imageFile.getCanonicalPath());
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }

        photos.add(photoInfo);

        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based, so month + 1 gives the calendar month.
        expiration = String.format("%s-%s-%s", year, month + 1, day);
        dateView.setText(expiration);
        // update submit button
        updateSubmitButton(inputEditText.getText());
    }

    public void savePhoto(Uri uri, String filepath, Context context) {
        if (uri == null) {
            return;
        }

        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // The query's result is only tested for null and closed at once; the readable path comes
        // from FilePath.getPath.
        Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);

        if (cursor != null) {
            cursor.close();

            String file = FilePath.getPath(context, uri);
            // Decodes at a reduced sample size bounded by 1500 x 1500, writes the result, then
            // recycles the bitmap to free its pixels right away.
            Bitmap bitmap = PictureCrop.decodeSampledBitmap(file, 1500, 1500);
            if (bitmap != null) {
                writeBitmap(bitmap, filepath, 50);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    private void addPhoto(String path) {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setPhotoOne(path);
        photos.add(photoInfo);
        photoAdapter.notifyDataSetChanged();
    }

    private String computeExpiration(String initialExpiration) {
        // Keeps the stored date unless it falls before one day from now, in which case that moment
        // is used. Both times are compared in 5-minute units (ms / 5 / 60 / 1000, i.e. 300,000 ms
        // per unit). Two instants 4 minutes apart in the same unit compare equal, so the stored
        // date is kept.
        long initialDate = DateUtil.parseDate(initialExpiration, "yyyy-MM-dd");
        long currentDate = System.currentTimeMillis() + 24 * 3600 * 1000;
        long currentDateMinutes = currentDate / 5 / 60 / 1000;
        long initialDateMinutes = initialDate / 5 / 60 / 1000;
        if (initialDateMinutes < currentDateMinutes) {
            initialDate = currentDate;
        }
        return DateUtil.formatWithPattern(initialDate, "yyyy-MM-dd");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_info_set;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.register_info_set_container;
    }

    @Override
    protected void initEvents() {
        // The explanation text comes from the "i" extra.
        String explainInfo = intent.getStringExtra("i");
        explainView.setText(explainInfo);
        // data was already normalized in initViews; with no preset value the button starts
        // disabled until text is typed.
        if (StringUtils.isEmpty(data)) {
            // disable the button
            submitButton.setFocusable(false);
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.share_no_button);
        }
        // Attaching the adapter here shows the photos queued by loadPendingImages.
        photoGridView.setAdapter(photoAdapter);
        dateView.setText(expiration);
    }

    @Override
    protected void initViews() {
        intent = getIntent();
        type = intent.getStringExtra("type");
        data = intent.getStringExtra("data");
        title = intent.getStringExtra("tle");
        // Computed before any view is found, so dateView can display it in initEvents.
        expiration = computeExpiration(intent.getStringExtra("expiration"));
        ArrayList<String> img_list = intent.getStringArrayListExtra("imgList");
        if (img_list != null) {
            imagePaths.addAll(img_list);
        }

        String serverAddress = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", "");
        name = intent.getStringExtra("name");

        if (StringUtils.isEmpty(data)) {
            data = "";
        }

        inputEditText = (EditText) findViewById(R.id.register_input);
        dateView = (TextView) findViewById(R.id.register_input2);
        label1View = (TextView) findViewById(R.id.tv_input1_lable);
        TextView label2View = (TextView) findViewById(R.id.tv_input2_lable);
        input2Layout = (LinearLayout) findViewById(R.id.ll_input2);

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // A non-empty title takes precedence over data as the starting text.
        if (StringUtils.isEmpty(title)) {
            inputEditText.setText(data);
        } else {
            inputEditText.setText(title);
        }
        submitButton = (Button) findViewById(R.id.register_ok);
        explainView = (TextView) findViewById(R.id.register_explain);
        RelativeLayout healthRelative = (RelativeLayout) findViewById(R.id.health_photo_relative_view);
        // With no type, the photo section, label and date row are hidden, and the button is moved
        // from the bottom to a fixed 520 px top margin.
        if (StringUtils.isEmpty(type)) {
            healthRelative.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
            // Passing 0 as the anchor clears the ALIGN_PARENT_BOTTOM rule.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.setMargins(0, 520, 0, 0);
            submitButton.setLayoutParams(layoutParams);

            label1View.setVisibility(View.GONE);
            input2Layout.setVisibility(View.GONE);
        } else {
            healthRelative.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            submitButton.setLayoutParams(layoutParams);
        }

        healthPhotoIcon1 = (ImageView) findViewById(R.id.health_photo_icon1);
        healthPhotoIcon3 = (ImageView) findViewById(R.id.health_photo_icon3);
        photoRequired = isTestOrChinaServer();
        // Without these icons no new photos can be added, though preset images from imgList still
        // appear.
        if (photoRequired) {
            healthPhotoIcon1.setVisibility(View.VISIBLE);
            healthPhotoIcon3.setVisibility(View.VISIBLE);
        } else {
            healthPhotoIcon1.setVisibility(View.GONE);
            healthPhotoIcon3.setVisibility(View.GONE);
        }

        GlobalStore.applyNoActionMenu(inputEditText);

        // A phone keypad is used only when the field name equals the register_tel string.
        if (!StringUtils.isEmpty(name) && name.equals(getString(R.string.register_tel))) {
            inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // Puts the cursor after the prefilled text.
        inputEditText.setSelection(inputEditText.getText().length());

        try {
            CheckFileUtils.validateFile(GlobalConstant.imageDir + File.separator + "temp_image.jpg");
        } catch (FileNotFoundException exception) {
            // ignore it
        }

        photoGridView = (GridView) findViewById(R.id.register_infor_set_grid_view);
        // Created before loadPendingImages, whose addPhoto calls notify this adapter.
        photoAdapter = new SetInforAdapter(this, photos);

        loadPendingImages();
        // Read after all visibility changes above, so it reflects the final layout.
        expirationVisible = isInput2Visible();
    }

    @Override
    protected void loadScreenData() {
        // The back button uses the activity itself as its click listener.
        findViewById(R.id.head_layout).findViewById(R.id.back_bt).setOnClickListener(this);
        ((TextView) findViewById(R.id.head_layout).findViewById(R.id.title_view)).setText(getString(R.string.register_set)
            + intent.getStringExtra("name"));

        // Checks run in order: required photo count, then expiration when the date row is shown,
        // then non-empty text. Only the first failing check shows a toast.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                String string = inputEditText.getText().toString();

                ArrayList<String> filePaths = new ArrayList<>();
                for (PhotoInfo info : photos) {
                    filePaths.add(info.getPhotoOne());
                }

                // For example, on a CHINA server an electrician certificate with one photo stops
                // here with the photos toast.
                if (photoRequired && "SettingCerNo".equals(type) && filePaths.size() < 1) {
                    ToastUtil.showShortToast(getString(R.string.fill_in_certificate_photo));
                } else if (photoRequired && "SettingElectricianCerNo".equals(type) && filePaths.size() < 2) {
                    ToastUtil.showShortToast(getString(R.string.fill_in_electrician_certificate_photos));
                } else if (expirationVisible && !isNotEmpty(expiration)) {
                    ToastUtil.showShortToast(getString(R.string.fill_in_electrician_certificate_expiration));
                } else if (string.length() > 0) {
                    // return data
                    intent.putExtra("registerInfo", string);
                    intent.putExtra("expiration", expiration);
                    intent.putStringArrayListExtra("photoFile", filePaths);
                    setResult(RESULT_OK, intent);
                    // hide the screen keyboard
                    InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before finish so it does not stay up over the
                    // previous screen.
                    inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    finish();
                } else {
                    ToastUtil.showShortToastCentered(getResources().getString(R.string.input_content_null));
                }
            }
        });

        // Set the input check listener
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit re-evaluates whether submitting is allowed.
                updateSubmitButton(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // nothing
            }
        });

        healthPhotoIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before opening the gallery so the cap cannot be passed.
                if (!checkPhotoLimit()) {
                    return;
                }

                Intent intent = new Intent();
                MyProvider.setDataAndTypeWithFlags(view.getContext(), intent, "image/*",
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true);
                intent.setAction(Intent.ACTION_PICK);
                // Request code 160 routes the result to cropNeedRawGalleryPhoto.
                SetInfoActivity.this.startActivityForResult(intent, 160);
            }
        });

        healthPhotoIcon3.setOnClickListener(new View.OnClickListener() {
            // Overwritten on every click with the target file's canonical path.
            private String imagePath;

            @Override
            public void onClick(View view) {
                if (!checkPhotoLimit()) {
                    return;
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File filePathDir;
                try {
                    filePathDir = CheckFileUtils.validateFile(GlobalConstant.imageDir);
                } catch (FileNotFoundException e) {
                    return;
                }
                // create directory
                if (!filePathDir.exists()) {
                    if (!filePathDir.mkdirs()) {
                        return;
                    }
                }

                try {
                    // The field must be assigned before launching, because onActivityResult reads
                    // it for request 161.
                    tempPhotoFile = CheckFileUtils.validateFile(
                        GlobalConstant.imageDir + File.separator + System.currentTimeMillis() + ".jpg");
                } catch (FileNotFoundException e) {
                    return;
                }

                try {
                    tempPhotoFile = CheckFileUtils.validateFile(tempPhotoFile.getCanonicalPath());
                    imagePath = tempPhotoFile.getCanonicalPath();
                    // The camera app writes the full image to the URI from MyProvider; any
                    // IOException skips the launch without notice.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, MyProvider.getUri(SetInfoActivity.this,
                        CheckFileUtils.validateFile(imagePath)));
                    startActivityForResult(intent, 161);
                } catch (IOException exception) {
                    // ignore it
                }
            }
        });

        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the viewer on the tapped photo's path.
                Intent intent = new Intent(SetInfoActivity.this, ActivityImageShower.class);
                intent.putExtra("name", photos.get(position).getPhotoOne());
                intent.putExtra("type", "setInforActivity");
                SetInfoActivity.this.startActivity(intent);
            }
        });

        photoGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                vibrateBriefly();
                confirmDelete(position);
                return true;
            }
        });
    }

    private void updateSubmitButton(CharSequence input) {
        // Enabled needs non-empty text and, when the date row is shown, a non-empty expiration.
        boolean enabled = isNotEmpty(input);
        if (expirationVisible) {
            enabled = enabled && isNotEmpty(expiration);
        }
        submitButton.setBackgroundResource(enabled ? R.drawable.dialog_button_selector : R.drawable.share_no_button);
        submitButton.setClickable(enabled);
        submitButton.setFocusable(enabled);
    }

    private boolean isNotEmpty(CharSequence input) {
        return !TextUtils.isEmpty(input);
    }

    private void writeBitmap(Bitmap src, String dest, int quality) {
        // Returns without writing unless CheckFileUtils accepts the destination path.
        if (!CheckFileUtils.isSafePath(dest)) {
            return;
        }

        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;

        try {
            CheckFileUtils.validateFile(dest);
        } catch (FileNotFoundException e) {
            return;
        }

        try {
            file = CheckFileUtils.validateFile(dest);
            if (file != null) {
                fos = FileUtils.openOutputStream(file);
                bos = new BufferedOutputStream(fos);
                // Compressed as PNG, a lossless format for which Android ignores the quality
                // value.
                src.compress(Bitmap.CompressFormat.PNG, quality, bos);
            }
        } catch (IOException ioe) {
        } finally {
            try {
                if (bos != null) {
                    try {
                        // bos buffers on top of fos, so it is flushed before fos is closed to push
                        // its bytes into the file.
                        bos.flush();
                    } catch (IOException e) {
                        Log.d("", e.getMessage());
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.d("", e.getMessage());
                    }
                }

                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ioe) {
                Log.d("", ioe.getMessage());
            }
        }
    }

    private void confirmDelete(final int position) {
        // The position is captured at long-press time; the dialog cannot be dismissed by touching
        // outside it or by back.
        Dialog dialog = new ConfirmDialog(SetInfoActivity.this, getResourceString(R.string.is_delete), true,
            getResourceString(R.string.no), getResourceString(R.string.yes)) {
            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                // Removes the entry at that index and refreshes the grid; the image file itself is
                // left on disk.
                photos.remove(position);
                photoAdapter.notifyDataSetChanged();
                super.okClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * <p>
     * Determines whether a point is outside of China.
     * </p>
     *
     * @param longitude longitude of the point
     * @param latitude latitude of the point
     * @return true if the point lies outside the bounding range, false otherwise or for a (0, 0) point
     */
    public static boolean isLocationOutOfChina(double longitude, double latitude) {
        // Any point with both coordinates below 0.001 returns false before the range test,
        // including negative pairs such as (-10, -5).
        if (longitude < 0.001 && latitude < 0.001) {
            return false;
        }

        else if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293
            || latitude > 55.8271) {
            return true;
        } else {
            return false;
        }
    }
}
