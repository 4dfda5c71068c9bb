/*
 * Drives one step of a site commissioning check: it collects measured values, photos, a UPS model,
 * a wiring type and an encrypted signature, and it keeps them as a draft record keyed by the
 * site's SN. Nearly every field is filled through a dialog, and the draft is saved again on pause,
 * on checkbox changes, after deletions and on leaving. On submit, the inputs are validated for the
 * current project mode, and an optional recognition step may run. A background task then builds an
 * XML setup file and an XLS report and uploads them one after the other. The main-thread handler
 * chains each upload, updates the site record and opens the next step screen.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.idcservice.R;
import com.huawei.idcservice.common.face_recognize.RecognizeActivity;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.CreateSiteTwoDao;
import com.huawei.idcservice.dao.CreateSiteTwoStepOneDao;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.CreateSiteInfoOne;
import com.huawei.idcservice.domain.check.CreateSiteTest;
import com.huawei.idcservice.domain.check.CreateSiteTestInfoOne;
import com.huawei.idcservice.domain.check.CreateSiteTwoStep;
import com.huawei.idcservice.domain.check.Device;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.entity.UploadUpsFile;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.activity.signature.SignatureActivity;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.dialog.MyDefineProgressUtil;
import com.huawei.idcservice.ui.dialog.MySelectDialog;
import com.huawei.idcservice.ui.dialog.MySiteDialog;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.PhotoUtils;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ServerUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.idcservice.util.ViewUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for every clickable view it wires up. onClick passes the view to
 * three id-switch handlers in turn and falls back to photo preview; onLongClick deletes a photo.
 * The handler field at the end of the class receives every message that background work posts back
 * to the main thread.
 */
public class CreateSiteFiveActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Separator that joins the up-to-three paths or names of photo slot seven into a single stored
     * string. joinPaths writes it and splitPaths reads it, so both must use the same value.
     * String.split treats it as a regex, and '#' and '=' are literal characters there.
     */
    private static final String SPLIT_CHAR = "#==#==#";

    /**
     * Path of the encrypted signature image, returned by SignatureActivity under request 100. It
     * is decrypted with signaturePsw for display and for the report. Submission requires the file
     * to exist.
     */
    private String signaturePath = "";
    /**
     * Read from the launching intent and passed on unchanged to CreateSiteThreeStepActivity once
     * the handler finishes a submission.
     */
    private ParallelTaskBean parallelTask;
    private EditText outputOneInput, outputTwoInput, outputThreeInput, outputFourInput, outputFiveInput;
    private CheckBox sameCheck, integratedUpsCheck;
    private TextView upsTypeText, wiringTypeText;
    /**
     * Output section and its arrow; both are hidden while integratedUps is set, and the five
     * output inputs are emptied when the section is hidden.
     */
    private View outputContentLayout;
    private View outputArrowView;
    /**
     * standard, projectId and deviceId are copied from the site record in initEvents and sent with
     * the approver query and with each file upload.
     */
    private String standard;
    private String projectId;
    private String deviceId;
    /**
     * Display name of the selected entry in upsTypes. It is compared by text when the picker
     * reopens, and checkDebugInputs rejects submission while it is empty.
     */
    private String upsType;
    private EditText remarkInput;
    /**
     * File-name part of each photo path, stored beside the path. For slot seven it is a
     * SPLIT_CHAR-joined list kept in step with photoNames.
     */
    private String imgNameOne = "", imgNameTwo = "", imgNameThree = "", imgNameFour = "", imgNameFive = "";
    private String imgNameSix = "", imgNameSeven = "", imgNameEight = "";
    /**
     * Absolute paths of the eight photo slots. Slot seven holds up to three paths joined by
     * SPLIT_CHAR; the other slots hold one path or an empty string.
     */
    private String imgPathOne = "", imgPathTwo = "", imgPathThree = "", imgPathFour = "", imgPathFive = "";
    private String imgPathSix = "", imgPathSeven = "", imgPathEight = "";
    /**
     * Key passed to CryptUtils.loadEncryptedImage with signaturePath. Display needs more than 32
     * characters, and checkPhotosAndSign needs at least 32.
     */
    private String signaturePsw;
    /**
     * sameAsMain is the persisted "bypass equals main input" flag. sameChecked only tracks the
     * last state the checkbox listener reacted to, so a toast appears only on a real change.
     */
    private boolean sameAsMain;
    private boolean sameChecked;
    /**
     * When true, the output section is hidden and cleared, its header tap is swallowed, and both
     * validators skip the output fields.
     */
    private boolean integratedUps;
    private String upsWiringType;
    /**
     * Two labels, camera then gallery, shown by showPhotoChooser. The chooser compares the picked
     * text with the gallery string, and any other choice opens the camera.
     */
    private List<String> photoOptions = new ArrayList<>();
    /**
     * Split form of imgPathSeven. It holds at most three entries, parallel to photoNames by index.
     * getPhotoViewMap maps indexes 0, 1 and 2 to the three slot-seven image views.
     */
    private List<String> photoPaths = new ArrayList<>(3);
    private List<String> photoNames = new ArrayList<>(3);


    /**
     * stepOneDao reads the earlier step's test JSON; stepTwoDao stores this screen's draft as a
     * CreateSiteTwoStep row found by SN.
     */
    private CreateSiteTwoStepOneDao stepOneDao;
    private CreateSiteTwoDao stepTwoDao;
    /**
     * Earlier-step record for this SN; its JSON is parsed into testList.
     */
    private CreateSiteInfoOne siteInfoOne;
    /**
     * Site record from the intent. onResume refreshes it from siteDao by SN, so its isPass and
     * isSubmit flags drive submission and the save toast.
     */
    private CreateSiteInfo siteInfo;
    /**
     * One entry per earlier-step test item, in the order of the JSON array. The report reads fixed
     * indexes up to 37, which is why checkTestResults demands at least 38 entries in special
     * projects.
     */
    private ArrayList<CreateSiteTest> testList = new ArrayList<>();

    /**
     * Pager adapter for the most recent example dialog, replaced on each showExampleDialog call.
     */
    private MyAdapter pagerAdapter;
    /**
     * 实例化各个元素容器
     */
    private ImageView photoOneView;
    private ImageView photoTwoView;
    private ImageView photoThreeView;
    private ImageView photoFourView;
    private ImageView photoFiveView;
    private ImageView photoSixView;
    private ImageView photoSevenView;
    private ImageView photoSevenTwoView;
    private ImageView photoSevenThreeView;
    private ImageView photoEightView;
    private ImageView signatureView;
    private LinearLayout moduleRackLayout;
    private LinearLayout moduleInfoLayout;
    private EditText rackCapacityInput;
    private EditText moduleCapacityInput;
    private EditText moduleNumInput;
    private EditText mainOneInput;
    private EditText mainTwoInput;
    private EditText mainThreeInput;
    private EditText mainFourInput;
    private EditText mainFiveInput;
    private EditText batteryOneInput;
    private EditText batteryTwoInput;
    private EditText batteryThreeInput;
    private EditText batteryFourInput;
    private EditText batteryFiveInput;
    private EditText bypassOneInput;
    private EditText bypassTwoInput;
    private EditText bypassThreeInput;
    private EditText bypassFourInput;
    private EditText bypassFiveInput;
    private EditText temperatureInput;
    private EditText humidityInput;

    private MySiteDialog inputDialog;
    private MySiteDialog exampleDialog;
    private ConfirmCommDialog linkDialog;
    private ConfirmCommDialog reportDialog;

    private Vibrator vibrator;
    /**
     * 要赋值图片控件的id
     */
    private int pendingPhotoViewId;
    /**
     * Drawable ids shown by showExampleDialog. Each list feeds one group of example links, and a
     * list with two images gives the pager two pages and two dots.
     */
    private ArrayList<Integer> exampleSwitchImages = new ArrayList<>();
    private ArrayList<Integer> exampleMainImages = new ArrayList<>();
    private ArrayList<Integer> examplePhotoOneImages = new ArrayList<>();
    private ArrayList<Integer> examplePhotoFiveImages = new ArrayList<>();
    private ArrayList<Integer> examplePhotoSevenImages = new ArrayList<>();
    /**
     * File the camera was told to write into. It is set when the camera option is picked and read
     * back under request 161.
     */
    private File pendingPhotoFile = null;
    /**
     * Ten single-entry maps of label to value, in report order. fillInfoRows writes entry i to
     * sheet row 2 + i.
     */
    private ArrayList<HashMap<String, String>> infoRows = new ArrayList<>();
    /**
     * Workbook, main sheet and three cell styles exist only while buildExcel runs. writeInfoRow,
     * writeLinkRow, mergeCols and writePhotoLinkCell use these fields, so they work only between
     * the sheet's creation and the end of buildExcel, which sets sheet and workbook back to null.
     */
    private HSSFWorkbook workbook;
    private Sheet sheet;
    private CellStyle normalCellStyle;
    private CellStyle titleCellStyle;
    private CellStyle headerCellStyle;
    /**
     * Names and paths of the two generated files, set by buildSetupFile and buildExcel and read by
     * uploadFile. The build methods must run first, as the background tasks do.
     */
    private String setupFileName = "";
    private String setupFilePath = "";
    private String reportFileName = "";
    private String reportFilePath = "";
    /**
     * Site table access used to refresh siteInfo in onResume and to save its submit flags after
     * upload.
     */
    private CreateSiteDao siteDao;
    /**
     * The four UPS model choices; the select flag on each Device drives the list color in
     * MyBaseAdapter.
     */
    private ArrayList<Device> upsTypes = new ArrayList<>();
    /**
     * UPS model picker; it is built on first use and kept afterwards.
     */
    private MySelectDialog deviceSelectDialog;
    private MyBaseAdapter upsTypeAdapter;

    /**
     * The three wiring-type choices shown by showWiringTypeDialog.
     */
    private ArrayList<Device> wiringTypes = new ArrayList<>();

    /**
     * Sheet names of the standard report. Index 0 is the main sheet, and indexes 1 to 9 are the
     * photo sheets for imgPathOne through imgPathEight and the signature, in that order.
     * fillSheetsLayoutOne uses the same names in the hyperlink addresses and when it creates the
     * sheets, so they must stay in step.
     */
    private String[] sheetNames = new String[]{"Review report", "Mains input copper bar", "Bypass input copper bar",
            "Output copper bar", "Battery copper bar", "Filter board", "Battery Switch Box",
            "Cable inlet and outlet sealing", "Commissioning Photographing", "Signature"};
    /**
     * Index 0 names the extra check sheet that fillCheckSheet creates in special projects.
     */
    private String[] checkSheetNames = new String[]{"Review report operator", "Charged check one",
            "Charged check two", "Charged check three", "Charged check four", "Check ups quality three",
            "Check ups quality four", "Check ups quality five", "Check ups quality six", "Check ups quality eight",
            "Check ups quality nine", "Short circuit one", "Short circuit two", "Short circuit three",
            "Short circuit four", "Line order one", "Line order two", "Line order three", "Line order four",
            "Ups up one", "Ups up two", "Ups up three", "Ups up four", "Ups up five"};
    /**
     * Photo sheet names of the special-project report. Indexes 0, 1 and 2 hold slot seven, slot
     * eight and the signature. Indexes 3 to 13 follow testList items 5, 10, 18, 19, 20, 21 and 33
     * to 37, and fillCheckSheet links to those sheets by the same indexes.
     */
    private String[] checkItemSheetNames = new String[]{"Cable inlet and outlet sealing",
            "Commissioning Photographing", "Signature", "Check ups quality two", "Check ups quality seven",
            "Short circuit one", "Short circuit two", "Short circuit three", "Short circuit four",
            "Mains input copper bar", "Bypass input copper bar", "Output copper bar", "Battery copper bar",
            "Battery Switch Box"};

    /**
     * Writes the bitmap as a JPEG at quality 100 to the given path, after placing it on an opaque
     * white background.
     */
    public static void saveJPGAfter(Bitmap bitmap, String path) {
        Bitmap bmpnew = bitmap.copy(Bitmap.Config.ARGB_8888, true);// 转换成可编辑的bitmap
        Canvas canvas = new Canvas(bmpnew);

        // Fills the copy with white before drawing the source on top, so transparent source pixels
        // come out over white in the JPEG, which stores no alpha.
        canvas.drawColor(Color.WHITE);
        FileOutputStream fout = null;
        canvas.drawBitmap(bitmap, 0f, 0f, null);

        try {
            // Commons IO openOutputStream creates missing parent directories before opening the
            // file. The finally block closes the stream on the path where compress fails or an
            // exception is thrown.
            fout = org.apache.commons.io.FileUtils.openOutputStream(new File(path));
            if (bmpnew.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                fout.flush();
                fout.close();
            }
        } catch (IOException e) {
            Log.d("", e.getMessage());
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
    }

    /**
     * Converts dp to whole pixels, rounding half up. For example, 70 dp at density 2.0 gives 70 *
     * 2.0 + 0.5 = 140.5, cast to 140.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Accepts a signed decimal number. "12.5", "-3", "1.", "0", "0." and "0.05" match, while "01",
     * "abc" and "" do not. Pattern.matches must match the whole string, whatever the anchors
     * inside the alternation do.
     */
    public static boolean isMach(String value) {
        String pattern = "^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$";
        return Pattern.matches(pattern, value);
    }

    /**
     * Null or zero length counts as empty; unlike isTextEmpty, it does not trim, so "  " is not
     * empty here.
     */
    private boolean isEmptyString(String content) {
        return TextUtils.isEmpty(content);
    }

    /**
     * Returns RESULT_OK with isBack=true to the caller and closes the screen.
     */
    private void finishWithBackResult() {
        Intent intent = new Intent();
        intent.putExtra("isBack", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 校验必填照片和签名
     */
    private boolean checkPhotosAndSign() {
        // Slot seven passes if at least one of its split paths still exists on disk. A stored list
        // whose files were all deleted fails.
        if (TextUtils.isEmpty(imgPathSeven) || !anyFileExists(splitPaths(imgPathSeven))) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) + getString(R.string.inout_photo) +
                getString(R.string.information));
            return false;
        }

        // Slot eight needs exactly one existing file.
        if (TextUtils.isEmpty(imgPathEight) || !new File(imgPathEight).exists()) {
            ToastUtil.showShortToast(getString(R.string.please_take_a_hoto_next_to_the_boot_device));
            return false;
        }

        // The signature needs an existing file and a key of at least 32 characters; an empty key
        // fails here.
        if (TextUtils.isEmpty(signaturePath) || !new File(signaturePath).exists() ||
            TextUtils.isEmpty(signaturePsw) || signaturePsw.length() < 32) {
            ToastUtil.showShortToast(getString(R.string.please_sign_the_engineer));
            return false;
        }

        return true;
    }

    /**
     * 列表中是否至少有一个文件存在
     */
    private boolean anyFileExists(List<String> paths) {
        // Returns false for a null or empty list, and true on the first path that exists.
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected int getScreenViewId() {
        return R.id.rl_create_five;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_site_five;
    }

    /**
     * Runs after initViews, because it writes into views found there. It loads example images and
     * labels, builds the site info rows, restores any saved draft for this SN, rebuilds testList
     * from the earlier step, and fills the two picker lists.
     */
    @Override
    protected void initEvents() {
        // The intent extras "parallelTaskBean" and "site" are cast without checks. siteInfo must
        // be present, since nearly every later call reads its SN.
        siteDao = new CreateSiteDao(this);
        stepOneDao = new CreateSiteTwoStepOneDao(this);
        parallelTask = (ParallelTaskBean) getIntent().getSerializableExtra("parallelTaskBean");
        // The switch and slot-one examples show one and two images respectively, and the dot
        // indicator in showExampleDialog reacts only when there are two or more.
        exampleSwitchImages.add(R.drawable.switch_setting);
        exampleMainImages.add(R.drawable.main_input1);
        exampleMainImages.add(R.drawable.main_input2);
        examplePhotoOneImages.add(R.drawable.main_input1);
        examplePhotoOneImages.add(R.drawable.main_input2);
        examplePhotoFiveImages.add(R.drawable.filter_plate);
        examplePhotoSevenImages.add(R.drawable.inandoutline);

        // Option order matters only for display; showPhotoChooser tells them apart by text.
        photoOptions.add(getResources().getString(R.string.photo_cam));
        photoOptions.add(getResources().getString(R.string.photo_gal));

        siteInfo = (CreateSiteInfo) this.getIntent().getSerializableExtra("site");
        // Each map has exactly one key, so fillInfoRows can take the first key it iterates. The
        // order these maps are added is the row order in the report.
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("局点名", siteInfo.getSiteName());
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("区域（地区部）", siteInfo.getAreaName());
        HashMap<String, String> map3 = new HashMap<>();
        map3.put("代表处", siteInfo.getRepresentativeOffice());
        HashMap<String, String> map4 = new HashMap<>();
        map4.put("客户", siteInfo.getClient());
        HashMap<String, String> map5 = new HashMap<>();
        map5.put("局点Owner", siteInfo.getSiteOwner());
        HashMap<String, String> map6 = new HashMap<>();
        map6.put("地址", siteInfo.getAddress());
        HashMap<String, String> map7 = new HashMap<>();
        map7.put("维护", siteInfo.getMaintain());
        HashMap<String, String> map8 = new HashMap<>();
        map8.put("SN", siteInfo.getSncode());
        HashMap<String, String> map9 = new HashMap<>();
        map9.put("设备类型", siteInfo.getProductType());
        HashMap<String, String> map10 = new HashMap<>();
        map10.put("客户编码", siteInfo.getCustomerNumber());
        infoRows.add(map1);
        infoRows.add(map2);
        infoRows.add(map3);
        infoRows.add(map4);
        infoRows.add(map5);
        infoRows.add(map6);
        infoRows.add(map7);
        infoRows.add(map8);
        infoRows.add(map9);
        infoRows.add(map10);

        // These three values go with every server request, and they come from the intent record,
        // not from the later onResume refresh.
        standard = siteInfo.getStandard();
        projectId = siteInfo.getProjectId();
        deviceId = siteInfo.getDeviceId();

        // A saved draft for this SN, if any, takes the first matching row and restores inputs,
        // flags, photos, names, signature and picker choices.
        if (stepTwoDao == null) {
            stepTwoDao = new CreateSiteTwoDao(this);
        }
        List<CreateSiteTwoStep> tStepList = stepTwoDao.queryByField("sncode", siteInfo.getSncode());
        if (tStepList != null && tStepList.size() > 0) {
            CreateSiteTwoStep tOne = tStepList.get(0);
            // Only non-empty stored values overwrite the inputs, so layout defaults stay for the
            // missing ones.
            fillFromStep(tOne);

            // The checkbox and the output section are brought in line with the stored flag. If the
            // listener is already attached, setChecked also runs it, which hides or shows the
            // section and saves again.
            if (tOne.isIntegratedUps()) {
                integratedUps = true;
                integratedUpsCheck.setChecked(true);
                // The outputs are cleared only when the section goes from visible to hidden,
                // matching the checkbox listener.
                if (outputContentLayout.getVisibility() != View.GONE) {
                    outputContentLayout.setVisibility(View.GONE);
                    outputOneInput.setText("");
                    outputTwoInput.setText("");
                    outputThreeInput.setText("");
                    outputFourInput.setText("");
                    outputFiveInput.setText("");
                }
                if (outputArrowView.getVisibility() != View.GONE) {
                    outputArrowView.setVisibility(View.GONE);
                }
            } else {
                integratedUpsCheck.setChecked(false);
                if (outputContentLayout.getVisibility() != View.VISIBLE) {
                    outputContentLayout.setVisibility(View.VISIBLE);
                }
                if (outputArrowView.getVisibility() != View.VISIBLE) {
                    outputArrowView.setVisibility(View.VISIBLE);
                }
                integratedUps = false;
            }

            // sameChecked is set before setChecked, so an already attached listener sees no change
            // and shows no toast.
            if (tOne.isSame()) {
                sameAsMain = true;
                sameChecked = true;
                sameCheck.setChecked(true);
            } else {
                sameAsMain = false;
                sameChecked = false;
                sameCheck.setChecked(false);
            }
            // Paths are restored before showing photos; a path whose file is gone leaves its view
            // invisible through showPhoto.
            imgPathOne = tOne.getImgPathOne();
            imgPathTwo = tOne.getImgPathTwo();
            imgPathThree = tOne.getImgPathThree();
            imgPathFour = tOne.getImgPathFour();
            imgPathFive = tOne.getImgPathFive();
            imgPathSix = tOne.getImgPathSix();
            imgPathSeven = tOne.getImgPathSeven();
            // photoPaths is rebuilt from the joined string so that the three slot-seven views and
            // the three-photo limit follow the stored data.
            photoPaths.clear();
            photoPaths.addAll(splitPaths(imgPathSeven));
            imgPathEight = tOne.getImgPathEight();
            signaturePath = tOne.getSignaturePath();
            // 照片
            showPhoto(imgPathOne, photoOneView);
            showPhoto(imgPathTwo, photoTwoView);
            showPhoto(imgPathThree, photoThreeView);
            showPhoto(imgPathFour, photoFourView);
            showPhoto(imgPathFive, photoFiveView);
            showPhoto(imgPathSix, photoSixView);
            // getPhotoViewMap gives each of the three slot-seven views its path or "", so unused
            // views turn invisible.
            showPhotos(getPhotoViewMap());
            showPhoto(imgPathEight, photoEightView);
            signaturePsw = tOne.getSignaturePsw();
            // Takes the last path segment of the signature's parent directory, for example
            // "/x/signature/a.png" gives "/x/signature" and then "signature". When that name is
            // "signature", the whole signature directory is deleted; otherwise the image is
            // decrypted into signatureView when the key has more than 32 characters.
            if (!TextUtils.isEmpty(signaturePath) &&
                new File(signaturePath).exists()) {
                String path = signaturePath.substring(0, signaturePath.lastIndexOf("/"));
                path = path.substring(path.lastIndexOf("/") + 1);
                if (path.equals("signature")) {
                    FileUtils.deleteFileOrDirectory(this, GlobalConstant.signatureDir);
                } else if (!TextUtils.isEmpty(signaturePsw) && signaturePsw.length() > 32) {
                    CryptUtils.loadEncryptedImage(signaturePath, signatureView, signaturePsw, true);
                }
            }

            imgNameOne = tOne.getImgNameOne();
            imgNameTwo = tOne.getImgNameTwo();
            imgNameThree = tOne.getImgNameThree();
            imgNameFour = tOne.getImgNameFour();
            imgNameFive = tOne.getImgNameFive();
            imgNameSix = tOne.getImgNameSix();
            imgNameSeven = tOne.getImgNameSeven();
            // photoNames is restored parallel to photoPaths, so clearPhoto can remove a path and
            // its name together.
            photoNames.clear();
            photoNames.addAll(splitPaths(imgNameSeven));
            imgNameEight = tOne.getImgNameEight();
            // The model text is shown only when set, leaving the layout's prompt otherwise. The
            // wiring text is always set, even to null or empty.
            upsType = tOne.getUpsType();
            if (!TextUtils.isEmpty(upsType)) {
                upsTypeText.setText(upsType);
            }
            upsWiringType = tOne.getUpsWiringType();
            wiringTypeText.setText(upsWiringType);
        }

        // Looks up the earlier-step record for this SN and parses its JSON into
        // CreateSiteTestInfoOne items; parseTestJson returns an empty list, never null, for empty
        // or broken JSON.
        if (stepOneDao.queryByField("sncode", siteInfo.getSncode()).size() > 0) {
            siteInfoOne = stepOneDao.queryByField("sncode", siteInfo.getSncode()).get(0);
            ArrayList<CreateSiteTestInfoOne> tmpConfirmList =
                (ArrayList<CreateSiteTestInfoOne>) parseTestJson(siteInfoOne.getJsonData());
            // A special project with no earlier-step items only shows a warning here; submission
            // is blocked later by checkTestResults.
            if (GlobalStore.isSpecialProject() && (null == tmpConfirmList || 0 == tmpConfirmList.size())) {
                ToastUtil.showLongToast(getResources().getString(R.string.check_bg_item));
                Log.d("", UtilTools.maskFirstHalf(siteInfo.getSncode()) + " = BG Not Complete!");
            }
            // Each parsed item becomes a CreateSiteTest with its pass state, the item's upsType
            // text as test content, and, for photo items, its non-empty image paths in order one,
            // two and three.
            for (int i = 0; i < tmpConfirmList.size(); i++) {
                CreateSiteTest createSiteTest = new CreateSiteTest();
                createSiteTest.setIsPass(tmpConfirmList.get(i).getIsPass());
                createSiteTest.setTestContent(tmpConfirmList.get(i).getUpsType());

                if (tmpConfirmList.get(i).isTakePhoto()) {
                    ArrayList<String> data = new ArrayList<>();
                    if (!TextUtils.isEmpty(tmpConfirmList.get(i).getImgPathOne())) {
                        data.add(tmpConfirmList.get(i).getImgPathOne());
                    }
                    if (!TextUtils.isEmpty(tmpConfirmList.get(i).getImgPathTwo())) {
                        data.add(tmpConfirmList.get(i).getImgPathTwo());
                    }
                    if (!TextUtils.isEmpty(tmpConfirmList.get(i).getImgPathThree())) {
                        data.add(tmpConfirmList.get(i).getImgPathThree());
                    }
                    createSiteTest.setImgPaths(data);
                }
                testList.add(createSiteTest);
            }
        }
        // Both picker lists are rebuilt from string resources with no selection; the pickers mark
        // the current choice by name when they open.
        initUpsTypes();
        initWiringTypes();
    }

    /**
     * 用已保存的数据回填输入框
     */
    private void fillFromStep(CreateSiteTwoStep step) {
        // Each stored string already carries its unit suffix, such as "12.5 A" or "3 * 95 mm^2",
        // as written by showValueDialog, so it is shown as is.
        if (!isEmptyString(step.getMainOne())) {
            mainOneInput.setText(step.getMainOne());
        }
        if (!isEmptyString(step.getMainTwo())) {
            mainTwoInput.setText(step.getMainTwo());
        }
        if (!isEmptyString(step.getMainThree())) {
            mainThreeInput.setText(step.getMainThree());
        }
        if (!isEmptyString(step.getMainFour())) {
            mainFourInput.setText(step.getMainFour());
        }
        if (!isEmptyString(step.getMainFive())) {
            mainFiveInput.setText(step.getMainFive());
        }
        if (!isEmptyString(step.getBypassOne())) {
            bypassOneInput.setText(step.getBypassOne());
        }
        if (!isEmptyString(step.getBypassTwo())) {
            bypassTwoInput.setText(step.getBypassTwo());
        }
        if (!isEmptyString(step.getBypassThree())) {
            bypassThreeInput.setText(step.getBypassThree());
        }
        if (!isEmptyString(step.getBypassFour())) {
            bypassFourInput.setText(step.getBypassFour());
        }
        if (!isEmptyString(step.getBypassFive())) {
            bypassFiveInput.setText(step.getBypassFive());
        }
        if (!isEmptyString(step.getBatteryOne())) {
            batteryOneInput.setText(step.getBatteryOne());
        }
        if (!isEmptyString(step.getBatteryTwo())) {
            batteryTwoInput.setText(step.getBatteryTwo());
        }
        if (!isEmptyString(step.getBatteryThree())) {
            batteryThreeInput.setText(step.getBatteryThree());
        }
        if (!isEmptyString(step.getBatteryFour())) {
            batteryFourInput.setText(step.getBatteryFour());
        }
        if (!isEmptyString(step.getBatteryFive())) {
            batteryFiveInput.setText(step.getBatteryFive());
        }
        if (!isEmptyString(step.getOutputOne())) {
            outputOneInput.setText(step.getOutputOne());
        }
        if (!isEmptyString(step.getOutputTwo())) {
            outputTwoInput.setText(step.getOutputTwo());
        }
        if (!isEmptyString(step.getOutputThree())) {
            outputThreeInput.setText(step.getOutputThree());
        }
        if (!isEmptyString(step.getOutputFour())) {
            outputFourInput.setText(step.getOutputFour());
        }
        if (!isEmptyString(step.getOutputFive())) {
            outputFiveInput.setText(step.getOutputFive());
        }
        if (!isEmptyString(step.getTemperature())) {
            temperatureInput.setText(step.getTemperature());
        }
        if (!isEmptyString(step.getHumidity())) {
            humidityInput.setText(step.getHumidity());
        }
        if (!isEmptyString(step.getRemark())) {
            remarkInput.setText(step.getRemark());
        }
        if (!isEmptyString(step.getModulesNumber())) {
            moduleNumInput.setText(step.getModulesNumber());
        }
        if (!isEmptyString(step.getRackCapacity())) {
            rackCapacityInput.setText(step.getRackCapacity());
        }
        if (!isEmptyString(step.getModuleCapacity())) {
            moduleCapacityInput.setText(step.getModuleCapacity());
        }
    }

    /**
     * 初始化UPS类型数据
     */
    private void initUpsTypes() {
        // Clearing first keeps the four entries from being duplicated if this runs again. Names
        // come from resources, so a stored upsType is matched only when it was saved in the
        // current language.
        upsTypes.clear();
        Device device = new Device();
        device.setDeviceName(getString(R.string.s_ups_type_single));
        device.setSelect(false);
        upsTypes.add(device);
        device = new Device();
        device.setDeviceName(getString(R.string.s_ups_type_double));
        device.setSelect(false);
        upsTypes.add(device);

        device = new Device();
        device.setDeviceName(getString(R.string.s_ups_type_four));
        device.setSelect(false);
        upsTypes.add(device);
        device = new Device();
        device.setDeviceName(getString(R.string.s_ups_type_whole));
        device.setSelect(false);
        upsTypes.add(device);
    }

    /**
     * 初始化接线类型数据
     */
    private void initWiringTypes() {
        // Three wiring choices are built the same way as the UPS models and are also matched by
        // display text.
        wiringTypes.clear();
        Device device = new Device();
        device.setDeviceName(getString(R.string.s_ups_value_top));
        device.setSelect(false);
        wiringTypes.add(device);

        device = new Device();
        device.setDeviceName(getString(R.string.s_ups_value_bot));
        device.setSelect(false);
        wiringTypes.add(device);

        device = new Device();
        device.setDeviceName(getString(R.string.s_ups_value_top_and_bot));
        device.setSelect(false);
        wiringTypes.add(device);
    }

    @Override
    protected void initViews() {
        // Finds all views. The module sections are shown, and the dust-inspection section is
        // hidden, only for special projects; the validators and report layouts follow the same
        // split.
        photoOneView = (ImageView) findViewById(R.id.iv_photo_one);
        photoTwoView = (ImageView) findViewById(R.id.iv_photo_two);
        photoThreeView = (ImageView) findViewById(R.id.iv_photo_three);
        photoFourView = (ImageView) findViewById(R.id.iv_photo_four);
        photoFiveView = (ImageView) findViewById(R.id.iv_photo_five);
        photoSixView = (ImageView) findViewById(R.id.iv_photo_six);
        photoSevenView = (ImageView) findViewById(R.id.iv_photo_seven);
        photoSevenTwoView = (ImageView) findViewById(R.id.iv_photo_seven_1);
        photoSevenThreeView = (ImageView) findViewById(R.id.iv_photo_seven_2);
        photoEightView = (ImageView) findViewById(R.id.iv_photo_eight);
        signatureView = (ImageView) findViewById(R.id.iv_photo_qianming);
        moduleRackLayout = findViewById(R.id.ll_ups_module_rack);
        moduleInfoLayout = findViewById(R.id.ll_ups_module_info);
        rackCapacityInput = findViewById(R.id.et_ups_rack_input_one);
        moduleCapacityInput = findViewById(R.id.et_ups_module_input_cap);
        moduleNumInput = findViewById(R.id.et_ups_module_input_num);
        mainOneInput = (EditText) findViewById(R.id.et_main_input_one);
        mainTwoInput = (EditText) findViewById(R.id.et_main_input_two);
        mainThreeInput = (EditText) findViewById(R.id.et_main_input_three);
        mainFourInput = (EditText) findViewById(R.id.et_main_input_four);
        mainFiveInput = (EditText) findViewById(R.id.et_main_input_five);
        batteryOneInput = (EditText) findViewById(R.id.et_battery_input_one);
        batteryTwoInput = (EditText) findViewById(R.id.et_battery_input_two);
        batteryThreeInput = (EditText) findViewById(R.id.et_battery_input_three);
        batteryFourInput = (EditText) findViewById(R.id.et_battery_input_four);
        batteryFiveInput = (EditText) findViewById(R.id.et_battery_input_five);
        bypassOneInput = (EditText) findViewById(R.id.et_bypass_input_one);
        bypassTwoInput = (EditText) findViewById(R.id.et_bypass_input_two);
        bypassThreeInput = (EditText) findViewById(R.id.et_bypass_input_three);
        bypassFourInput = (EditText) findViewById(R.id.et_bypass_input_four);
        bypassFiveInput = (EditText) findViewById(R.id.et_bypass_input_five);
        outputOneInput = (EditText) findViewById(R.id.et_output_input_one);
        outputTwoInput = (EditText) findViewById(R.id.et_output_input_two);
        outputThreeInput = (EditText) findViewById(R.id.et_output_input_three);
        outputFourInput = (EditText) findViewById(R.id.et_output_input_four);
        outputFiveInput = (EditText) findViewById(R.id.et_output_input_five);
        temperatureInput = (EditText) findViewById(R.id.et_temperature);
        humidityInput = (EditText) findViewById(R.id.et_humidity);
        remarkInput = (EditText) findViewById(R.id.et_beizhu);
        mst.setupEditText(remarkInput);
        upsTypeText = (TextView) findViewById(R.id.tv_select_the_model_of_the_ups);
        wiringTypeText = findViewById(R.id.tv_select_wiring_type_of_ups);
        TextView creatBt = (TextView) findViewById(R.id.bt_create);

        outputContentLayout = findViewById(R.id.ll_debuging_output_content);
        outputArrowView = findViewById(R.id.iv_ups_output_arrow);
        integratedUpsCheck = findViewById(R.id.btn_is_integrated_ups_equipment);
        sameCheck = findViewById(R.id.bt_same);

        if (GlobalStore.isSpecialProject()) {
            moduleRackLayout.setVisibility(View.VISIBLE);
            moduleInfoLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dust_and_foreign_body_inspection).setVisibility(View.GONE);
            findViewById(R.id.ll_dust_and_foreign_body_inspection_content).setVisibility(View.GONE);
            findViewById(R.id.line_dust_and_foreign_body_inspection).setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadScreenData() {
        // Wires every header, row, field, photo button and example link to onClick, which routes
        // by view id.
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.tv_example_switch_one).setOnClickListener(this);
        findViewById(R.id.tv_example_switch_two).setOnClickListener(this);
        findViewById(R.id.tv_example_switch_three).setOnClickListener(this);
        findViewById(R.id.tv_example_switch_four).setOnClickListener(this);
        findViewById(R.id.tv_photo_examle_one).setOnClickListener(this);
        findViewById(R.id.tv_photo_examle_two).setOnClickListener(this);
        findViewById(R.id.tv_photo_examle_three).setOnClickListener(this);
        findViewById(R.id.tv_photo_examle_four).setOnClickListener(this);
        findViewById(R.id.tv_photo_examle_five).setOnClickListener(this);
        findViewById(R.id.tv_photo_examle_six).setOnClickListener(this);
        findViewById(R.id.tv_photo_examle_seven).setOnClickListener(this);

        // 模块和机架
        findViewById(R.id.ll_rack_cap_one).setOnClickListener(this);
        findViewById(R.id.ll_ups_input_num).setOnClickListener(this);
        findViewById(R.id.ll_module_input_cap).setOnClickListener(this);

        // 主路输入
        findViewById(R.id.ll_main_input_one).setOnClickListener(this);
        findViewById(R.id.ll_main_input_two).setOnClickListener(this);
        findViewById(R.id.ll_main_input_three).setOnClickListener(this);
        findViewById(R.id.ll_main_input_four).setOnClickListener(this);
        findViewById(R.id.ll_main_input_five).setOnClickListener(this);
        // 电池
        findViewById(R.id.ll_battery_input_one).setOnClickListener(this);
        findViewById(R.id.ll_battery_input_two).setOnClickListener(this);
        findViewById(R.id.ll_battery_input_three).setOnClickListener(this);
        findViewById(R.id.ll_battery_input_four).setOnClickListener(this);
        findViewById(R.id.ll_battery_input_five).setOnClickListener(this);
        // 输出
        findViewById(R.id.ll_output_input_one).setOnClickListener(this);
        findViewById(R.id.ll_output_input_two).setOnClickListener(this);
        findViewById(R.id.ll_output_input_three).setOnClickListener(this);
        findViewById(R.id.ll_output_input_four).setOnClickListener(this);
        findViewById(R.id.ll_output_input_five).setOnClickListener(this);
        // UPS类型和接线方式
        findViewById(R.id.ll_select_ups).setOnClickListener(this);
        findViewById(R.id.ll_select_ups_wiring_type).setOnClickListener(this);

        findViewById(R.id.iv_take_a_photo_one).setOnClickListener(this);
        findViewById(R.id.iv_take_a_photo_two).setOnClickListener(this);
        findViewById(R.id.iv_take_a_photo_three).setOnClickListener(this);
        findViewById(R.id.iv_take_a_photo_four).setOnClickListener(this);
        findViewById(R.id.iv_take_a_photo_five).setOnClickListener(this);
        findViewById(R.id.iv_take_a_photo_six).setOnClickListener(this);
        findViewById(R.id.iv_take_a_photo_seven).setOnClickListener(this);
        findViewById(R.id.iv_take_a_photo_eight).setOnClickListener(this);
        findViewById(R.id.qianming).setOnClickListener(this);
        findViewById(R.id.boot_people_take_pictures).setOnClickListener(this);


        // Every value field is made unfocusable, so it cannot be typed into directly. A tap
        // reaches onClick, which opens showValueDialog, so each stored value has passed that
        // dialog's checks and carries its unit.
        moduleNumInput.setFocusable(false);
        rackCapacityInput.setFocusable(false);
        moduleCapacityInput.setFocusable(false);
        mainOneInput.setFocusable(false);
        mainTwoInput.setFocusable(false);
        mainThreeInput.setFocusable(false);
        mainFourInput.setFocusable(false);
        mainFiveInput.setFocusable(false);
        batteryOneInput.setFocusable(false);
        batteryTwoInput.setFocusable(false);
        batteryThreeInput.setFocusable(false);
        batteryFourInput.setFocusable(false);
        batteryFiveInput.setFocusable(false);
        bypassOneInput.setFocusable(false);
        bypassTwoInput.setFocusable(false);
        bypassThreeInput.setFocusable(false);
        bypassFourInput.setFocusable(false);
        bypassFiveInput.setFocusable(false);
        outputOneInput.setFocusable(false);
        outputTwoInput.setFocusable(false);
        outputThreeInput.setFocusable(false);
        outputFourInput.setFocusable(false);
        outputFiveInput.setFocusable(false);
        temperatureInput.setFocusable(false);
        humidityInput.setFocusable(false);
        remarkInput.setFocusable(false);
        rackCapacityInput.setOnClickListener(this);
        moduleCapacityInput.setOnClickListener(this);
        moduleNumInput.setOnClickListener(this);
        mainOneInput.setOnClickListener(this);
        mainTwoInput.setOnClickListener(this);
        mainThreeInput.setOnClickListener(this);
        mainFourInput.setOnClickListener(this);
        mainFiveInput.setOnClickListener(this);
        batteryOneInput.setOnClickListener(this);
        batteryTwoInput.setOnClickListener(this);
        batteryThreeInput.setOnClickListener(this);
        batteryFourInput.setOnClickListener(this);
        batteryFiveInput.setOnClickListener(this);
        bypassOneInput.setOnClickListener(this);
        bypassTwoInput.setOnClickListener(this);
        bypassThreeInput.setOnClickListener(this);
        bypassFourInput.setOnClickListener(this);
        bypassFiveInput.setOnClickListener(this);
        outputOneInput.setOnClickListener(this);
        outputTwoInput.setOnClickListener(this);
        outputThreeInput.setOnClickListener(this);
        outputFourInput.setOnClickListener(this);
        outputFiveInput.setOnClickListener(this);
        temperatureInput.setOnClickListener(this);
        humidityInput.setOnClickListener(this);
        remarkInput.setOnClickListener(this);

        findViewById(R.id.ll_ups_module_rack).setOnClickListener(this);
        findViewById(R.id.ll_main_input).setOnClickListener(this);
        findViewById(R.id.ll_bypass_input).setOnClickListener(this);
        findViewById(R.id.ll_debuging_output).setOnClickListener(this);
        findViewById(R.id.ll_debuging_battery).setOnClickListener(this);
        findViewById(R.id.ll_debuging_ambient_temperature).setOnClickListener(this);
        findViewById(R.id.ll_debuging_environment_humidity).setOnClickListener(this);
        findViewById(R.id.ll_dust_and_foreign_body_inspection).setOnClickListener(this);
        findViewById(R.id.ll_inlet_and_outlet_line_blocking).setOnClickListener(this);

        findViewById(R.id.bt_create).setOnClickListener(this);
        findViewById(R.id.beizhu).setOnClickListener(this);
        // Checking copies the five main-input texts into the bypass inputs, and unchecking clears
        // them. The copy happens only at toggle time, so later edits to the main inputs do not
        // follow.
        sameCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                bypassOneInput.setText(mainOneInput.getText());
                bypassTwoInput.setText(mainTwoInput.getText());
                bypassThreeInput.setText(mainThreeInput.getText());
                bypassFourInput.setText(mainFourInput.getText());
                bypassFiveInput.setText(mainFiveInput.getText());
                // The toast shows only when the state really changed from what sameChecked last
                // recorded.
                if (sameChecked == false) {
                    sameChecked = true;
                    Toast.makeText(CreateSiteFiveActivity.this, getResourceString(R.string.ups_main_cp_ok), Toast.LENGTH_SHORT).show();
                }
            } else {
                bypassOneInput.setText("");
                bypassTwoInput.setText("");
                bypassThreeInput.setText("");
                bypassFourInput.setText("");
                bypassFiveInput.setText("");
                if (sameChecked == true) {
                    sameChecked = false;
                    Toast.makeText(CreateSiteFiveActivity.this, getResourceString(R.string.ups_main_cp_cancel), Toast.LENGTH_SHORT).show();
                }
            }
            // The new state is saved at once, so the draft holds the copied or cleared bypass
            // values even if the screen is killed.
            sameAsMain = isChecked;
            saveStepTwo();
        });

        // Hiding the output section clears its five inputs, and showing it again does not restore
        // them; the flag is saved immediately.
        integratedUpsCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (outputContentLayout.getVisibility() != View.GONE) {
                    outputContentLayout.setVisibility(View.GONE);
                    outputOneInput.setText("");
                    outputTwoInput.setText("");
                    outputThreeInput.setText("");
                    outputFourInput.setText("");
                    outputFiveInput.setText("");
                }
                if (outputArrowView.getVisibility() != View.GONE) {
                    outputArrowView.setVisibility(View.GONE);
                }
            } else {
                if (outputContentLayout.getVisibility() != View.VISIBLE) {
                    outputContentLayout.setVisibility(View.VISIBLE);

                }
                if (outputArrowView.getVisibility() != View.VISIBLE) {
                    outputArrowView.setVisibility(View.VISIBLE);
                }
            }
            integratedUps = isChecked;
            saveStepTwo();
        });

        findViewById(R.id.head_btn).setOnClickListener(this);
        findViewById(R.id.bt_copy).setOnClickListener(this);
        findViewById(R.id.bt_back_font).setOnClickListener(this);

        // Long press on a photo deletes it, and tap opens a preview. Both are wired for every
        // slot, but deletePhoto acts only on slots seven and eight.
        findViewById(R.id.iv_photo_one).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_two).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_three).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_four).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_five).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_six).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_eight).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_seven).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_seven_1).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_seven_2).setOnLongClickListener(this);
        findViewById(R.id.iv_photo_eight).setOnLongClickListener(this);

        findViewById(R.id.iv_photo_one).setOnClickListener(this);
        findViewById(R.id.iv_photo_two).setOnClickListener(this);
        findViewById(R.id.iv_photo_three).setOnClickListener(this);
        findViewById(R.id.iv_photo_four).setOnClickListener(this);
        findViewById(R.id.iv_photo_five).setOnClickListener(this);
        findViewById(R.id.iv_photo_six).setOnClickListener(this);
        findViewById(R.id.iv_photo_eight).setOnClickListener(this);
        findViewById(R.id.iv_photo_seven).setOnClickListener(this);
        findViewById(R.id.iv_photo_seven_1).setOnClickListener(this);
        findViewById(R.id.iv_photo_seven_2).setOnClickListener(this);
        findViewById(R.id.iv_photo_eight).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloads the site record by SN, so submit and pass flags changed elsewhere are seen. It
        // then redraws all photos and the signature, since result callbacks may have changed their
        // paths.
        super.onResume();
        ArrayList<CreateSiteInfo> info = (ArrayList<CreateSiteInfo>) siteDao.queryByPair("sncode",
            siteInfo.getSncode());
        if (info != null && info.size() > 0) {
            CreateSiteInfo info2 = info.get(0);
            siteInfo = info2;
        }
        // 照片
        showPhoto(imgPathOne, photoOneView);
        showPhoto(imgPathTwo, photoTwoView);
        showPhoto(imgPathThree, photoThreeView);
        showPhoto(imgPathFour, photoFourView);
        showPhoto(imgPathFive, photoFiveView);
        showPhoto(imgPathSix, photoSixView);
        showPhotos(getPhotoViewMap());
        showPhoto(imgPathEight, photoEightView);
        if (!TextUtils.isEmpty(signaturePsw) && signaturePsw.length() > 32) {
            CryptUtils.loadEncryptedImage(signaturePath, signatureView, signaturePsw, true);
        }
    }

    @Override
    protected void onPause() {
        // Every pause writes the draft, which also covers leaving for the camera, gallery or
        // signature screens.
        super.onPause();
        saveStepTwo();
    }

    /**
     * 按宽高比换算图片在表格中占用的列数
     */
    private int scaleToPixels(int heightPix, float wh) {
        // Width in columns for a picture whose height spans heightPix rows. For example, with 33
        // and ratio 1.33: 33 * 1.33 = 43.89, divided by 3.67 is 11.96, cast to 11.
        return (int) (heightPix * wh/ 3.67f);
    }

    /**
     * Pager adapter over ready-made ImageViews for the example dialog; each page object is the
     * ImageView itself, which isViewFromObject compares by identity.
     */
    class MyAdapter extends PagerAdapter {

        private ArrayList<ImageView> imageViews = new ArrayList<>();

        public MyAdapter(ArrayList<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is reduced modulo the list size before the view is added.
            int newposition = position % imageViews.size();
            container.addView(imageViews.get(newposition));
            return imageViews.get(position);
        }

        public void setmImageViewList(ArrayList<ImageView> newimageViews) {
            this.imageViews = newimageViews;
        }

    }

    /**
     * Plain list adapter for the pickers. It shows each Device name in color_16cd13 when selected
     * and color_666666 otherwise, reusing rows through a ViewHolder tag.
     */
    class MyBaseAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Device> devices;

        public MyBaseAdapter(Context context, ArrayList<Device> devices) {
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // A recycled row keeps its holder in the tag; only a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
                holder.nameText = (TextView) itemView.findViewById(R.id.tv_device_name);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            holder.nameText.setText(devices.get(position).getDeviceName());
            if (devices.get(position).isSelect()) {
                holder.nameText.setTextColor(CreateSiteFiveActivity.this.getResources().getColor(R.color.color_16cd13));
            } else {
                holder.nameText.setTextColor(CreateSiteFiveActivity.this.getResources().getColor(R.color.color_666666));
            }
            return itemView;
        }

        @Override
        public Device getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        final class ViewHolder {
            TextView nameText;
        }
    }

    /**
     * Same row layout and coloring as MyBaseAdapter, over its own Device list.
     */
    class SelectCopyBaseAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Device> devices;

        public SelectCopyBaseAdapter(Context context, ArrayList<Device> devices) {
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
                holder.nameText = (TextView) itemView.findViewById(R.id.tv_device_name);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                itemView = convertView;
            }
            holder.nameText.setText(devices.get(position).getDeviceName());
            if (devices.get(position).isSelect()) {
                holder.nameText.setTextColor(CreateSiteFiveActivity.this.getResources().getColor(R.color.color_16cd13));
            } else {
                holder.nameText.setTextColor(CreateSiteFiveActivity.this.getResources().getColor(R.color.color_666666));
            }
            return itemView;
        }

        @Override
        public Device getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        final class ViewHolder {
            TextView nameText;
        }
    }

    /**
     * One map per path, in the same order. An unreadable image gives an empty map, which
     * insertPictures passes over because it has no entries.
     */
    private List<Map<String, byte[]>> buildPhotoMaps(List<String> pathList) {
        List<Map<String, byte[]>> photoMapList = new ArrayList<>(3);
        for (String path : pathList) {
            photoMapList.add(buildPhotoBytes(path));
        }
        return photoMapList;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. Then the three handlers run in order and the
        // first that claims the id stops the chain, so an id placed in two handlers only runs in
        // the earlier one.
        super.onClick(v);
        if (handleClick(v) || handleEditClick(v) || handleInputClick(v)) {
            return;
        }

        // Any click not claimed by a handler may be a photo tap, and previewPhoto ignores views
        // that are not image views.
        previewPhoto(v);
    }

    /**
     * Previews the image path that showPhoto stored in the tag. A view cleared by clearPhoto has a
     * null tag and opens nothing.
     */
    private void previewPhoto(View v) {
        if (null == v) {
            return;
        }

        if (!(v instanceof ImageView)) {
            return;
        }

        String filePath = null;

        int vId = v.getId();
        switch (vId) {
            case R.id.iv_photo_one:
            case R.id.iv_photo_two:
            case R.id.iv_photo_three:
            case R.id.iv_photo_four:
            case R.id.iv_photo_five:
            case R.id.iv_photo_six:
            case R.id.iv_photo_eight:
            case R.id.iv_photo_seven:
            case R.id.iv_photo_seven_1:
            case R.id.iv_photo_seven_2: {
                Object obj = v.getTag();
                if (obj instanceof String) {
                    filePath = (String) obj;
                }
            } break;
            default:
                break;
        }

        if (null != filePath) {
            List<String> path = new ArrayList<>(1);
            path.add(filePath);
            ViewUtil.showFilePreview(path, this);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        deletePhoto(v);
        return false;
    }

    private void deletePhoto(View v) {
        if (null == v) {
            return;
        }

        if (!(v instanceof ImageView)) {
            return;
        }

        int vId = v.getId();
        switch (vId) {
            // Slot eight clears its own path and name and saves. clearPhoto runs first, hides the
            // view, and rewrites the slot-seven strings from unchanged lists.
            case R.id.iv_photo_eight:
                clearPhoto(photoEightView);
                imgPathEight = "";
                imgNameEight = "";
                saveStepTwo();
                break;
            // For the three slot-seven views, clearPhoto removes the tagged path and its name from
            // the parallel lists and saves the rejoined strings.
            case R.id.iv_photo_seven:
                clearPhoto(photoSevenView);
                break;
            case R.id.iv_photo_seven_1:
                clearPhoto(photoSevenTwoView);
                break;
            case R.id.iv_photo_seven_2:
                clearPhoto(photoSevenThreeView);
                break;
            default:
                break;
        }
    }

    /**
     * Stores a cropped image path into the slot chosen by pendingPhotoViewId, derives the file
     * name and shows it. An empty path from a failed crop is ignored.
     */
    private void onPhotoPicked(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }

        String newPath = "";
        String newName = "";

        switch (pendingPhotoViewId) {
            case R.id.iv_take_a_photo_one:
                newPath = photoPath;
                imgPathOne = newPath;
                // The name is everything after the last slash, for example "/d/p/img_1.jpg" gives
                // "img_1.jpg"; a path without a slash keeps the whole string.
                imgNameOne = newPath.substring(newPath.lastIndexOf("/") + 1);
                showPhoto(photoPath, photoOneView);
                break;
            case R.id.iv_take_a_photo_two:
                newPath = photoPath;
                imgPathTwo = newPath;
                imgNameTwo = newPath.substring(newPath.lastIndexOf("/") + 1);
                showPhoto(photoPath, photoTwoView);
                break;
            case R.id.iv_take_a_photo_three:
                newPath = photoPath;
                imgPathThree = newPath;
                imgNameThree = newPath.substring(newPath.lastIndexOf("/") + 1);
                showPhoto(photoPath, photoThreeView);
                break;
            case R.id.iv_take_a_photo_four:
                newPath = photoPath;
                imgPathFour = newPath;
                imgNameFour = newPath.substring(newPath.lastIndexOf("/") + 1);
                showPhoto(photoPath, photoFourView);
                break;
            case R.id.iv_take_a_photo_five:
                newPath = photoPath;
                imgPathFive = newPath;
                imgNameFive = newPath.substring(newPath.lastIndexOf("/") + 1);
                showPhoto(photoPath, photoFiveView);
                break;
            case R.id.iv_take_a_photo_six:
                newPath = photoPath;
                imgPathSix = newPath;
                imgNameSix = newPath.substring(newPath.lastIndexOf("/") + 1);
                showPhoto(photoPath, photoSixView);
                break;
            // Slot seven appends instead of replacing. Both append helpers return "" once their
            // list already has three entries, and that empty result leads to the limit toast
            // instead of a change.
            case R.id.iv_take_a_photo_seven: {
                newName = photoPath.substring(photoPath.lastIndexOf("/") + 1);
                newPath = appendPhotoPath(photoPath);
                newName = appendPhotoName(newName);
                if (!TextUtils.isEmpty(newPath) && !TextUtils.isEmpty(newName)) {
                    // On success the joined strings are updated and all three slot-seven views are
                    // redrawn from photoPaths; the draft is saved on the next pause or other
                    // trigger.
                    imgPathSeven = newPath;
                    imgNameSeven = newName;
                    Map<ImageView, String> photos = getPhotoViewMap();
                    showPhotos(photos);
                } else {
                    ToastUtil.showShortToast(getResourceString(R.string.Up_to_three_pictures));
                }
            } break;
            case R.id.iv_take_a_photo_eight:
                newPath = photoPath;
                imgPathEight = newPath;
                imgNameEight = newPath.substring(newPath.lastIndexOf("/") + 1);
                showPhoto(photoPath, photoEightView);
                break;
            default:
                break;
        }
    }

    /**
     * Vibrates, shows "deleted" and hides the view with GONE, while showPhoto uses INVISIBLE for
     * empty slots.
     */
    private void clearPhoto(ImageView v) {
        if (null != v) {
            vibrateShort();
            ToastUtil.showShortToast(getResourceString(R.string.deleted));
            v.setVisibility(View.GONE);
            Object obj = v.getTag();
            // Removes the view's path and the name derived from it by the same last-slash rule as
            // onPhotoPicked, then rejoins both lists. A path not in the lists leaves them
            // unchanged, and the draft is saved only when the tag held a path.
            if (obj instanceof String) {
                String path = (String) obj;
                if (!TextUtils.isEmpty(path)) {
                    photoPaths.remove(path);
                    String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                    photoNames.remove(name);
                    imgPathSeven = joinPaths(photoPaths);
                    imgNameSeven = joinPaths(photoNames);
                }
                v.setTag(null);
                saveStepTwo();
            }
        }
    }

    /**
     * Returns the trimmed text, or "" when only whitespace, so trailing spaces added by
     * showValueDialog, as in "1.0 ", are not stored.
     */
    private String getTrimmedText(EditText edit) {
        if (TextUtils.isEmpty(edit.getText().toString().trim())) {
            return "";
        }

        return edit.getText().toString().trim();
    }

    /**
     * 丈量数据中断要保存的
     */
    private void saveStepTwo() {
        // The local siteInfo shadows the field: it is the CreateSiteTwoStep draft, while
        // this.siteInfo is the site record, used only for its SN. The method also runs from
        // background tasks before file generation.
        CreateSiteTwoStep siteInfo = null;
        // Reuses the first row stored for this SN, or starts a new one. The same test later
        // chooses between update and insert, so only one draft per SN is written by this code.
        List<CreateSiteTwoStep> infoList = stepTwoDao.queryByField("sncode", this.siteInfo.getSncode());
        if (infoList != null && infoList.size() > 0) {
            siteInfo = infoList.get(0);
            Log.d("", UtilTools.maskFirstHalf(this.siteInfo.getSncode()) + "|" + infoList.size());
        } else {
            siteInfo = new CreateSiteTwoStep();
            Log.d("", UtilTools.maskFirstHalf(this.siteInfo.getSncode()) + "-NewCreat");
        }
        // 输入内容
        siteInfo.setSncode(String.valueOf(this.siteInfo.getSncode()));
        siteInfo.setMainOne(getTrimmedText(mainOneInput));
        siteInfo.setMainTwo(getTrimmedText(mainTwoInput));
        siteInfo.setMainThree(getTrimmedText(mainThreeInput));
        siteInfo.setMainFour(getTrimmedText(mainFourInput));
        siteInfo.setMainFive(getTrimmedText(mainFiveInput));
        siteInfo.setBypassOne(getTrimmedText(bypassOneInput));
        siteInfo.setBypassTwo(getTrimmedText(bypassTwoInput));
        siteInfo.setBypassThree(getTrimmedText(bypassThreeInput));
        siteInfo.setBypassFour(getTrimmedText(bypassFourInput));
        siteInfo.setBypassFive(getTrimmedText(bypassFiveInput));
        siteInfo.setBatteryOne(getTrimmedText(batteryOneInput));
        siteInfo.setBatteryTwo(getTrimmedText(batteryTwoInput));
        siteInfo.setBatteryThree(getTrimmedText(batteryThreeInput));
        siteInfo.setBatteryFour(getTrimmedText(batteryFourInput));
        siteInfo.setBatteryFive(getTrimmedText(batteryFiveInput));
        siteInfo.setOutputOne(getTrimmedText(outputOneInput));
        siteInfo.setOutputTwo(getTrimmedText(outputTwoInput));
        siteInfo.setOutputThree(getTrimmedText(outputThreeInput));
        siteInfo.setOutputFour(getTrimmedText(outputFourInput));
        siteInfo.setOutputFive(getTrimmedText(outputFiveInput));
        siteInfo.setTemperature(getTrimmedText(temperatureInput));
        siteInfo.setHumidity(getTrimmedText(humidityInput));
        // Both flags and all paths, names, picker choices and signature fields are copied from
        // fields, not views, so they must be current before this runs.
        siteInfo.setIntegratedUps(integratedUps);
        siteInfo.setSame(sameAsMain);
        siteInfo.setImgPathOne(imgPathOne);
        siteInfo.setImgPathTwo(imgPathTwo);
        siteInfo.setImgPathThree(imgPathThree);
        siteInfo.setImgPathFour(imgPathFour);
        siteInfo.setImgPathFive(imgPathFive);
        siteInfo.setImgPathSix(imgPathSix);
        siteInfo.setImgPathSeven(imgPathSeven);
        siteInfo.setImgPathEight(imgPathEight);
        siteInfo.setImgNameOne(imgNameOne);
        siteInfo.setImgNameTwo(imgNameTwo);
        siteInfo.setImgNameThree(imgNameThree);
        siteInfo.setImgNameFour(imgNameFour);
        siteInfo.setImgNameFive(imgNameFive);
        siteInfo.setImgNameSix(imgNameSix);
        siteInfo.setImgNameSeven(imgNameSeven);
        siteInfo.setImgNameEight(imgNameEight);
        siteInfo.setUpsType(upsType);
        siteInfo.setUpsWiringType(upsWiringType);
        siteInfo.setSignaturePath(signaturePath);
        siteInfo.setRemark(getTrimmedText(remarkInput));
        siteInfo.setSignaturePsw(signaturePsw);
        siteInfo.setModulesNumber(getTrimmedText(moduleNumInput));
        siteInfo.setRackCapacity(getTrimmedText(rackCapacityInput));
        siteInfo.setModuleCapacity(getTrimmedText(moduleCapacityInput));

        // An existing row is updated and a new one inserted; the SN set above is the key that
        // initEvents and this method search by.
        if (infoList != null && infoList.size() > 0) {
            stepTwoDao.saveOrUpdate(siteInfo);
        } else {
            stepTwoDao.insert(siteInfo);
        }

        Log.d("", "save=" + UtilTools.maskFirstHalf(this.siteInfo.getSncode()));
    }

    /**
     * Handles headers, back buttons, create, section toggles, pickers and example links. It
     * returns true when it claimed the id, and false from the default branch so onClick tries the
     * next handler.
     */
    private boolean handleClick(View v) {
        switch (v.getId()) {
            // Saves and shows the save hint but stays on the screen.
            case R.id.head_btn:
                // 返回，完成数据保存
                saveStepTwo();
                showSaveHint();
                break;
            case R.id.back_layout:
                // 返回，完成数据保存
                saveStepTwo();
                showSaveHint();
                finishWithBackResult();
                break;
            case R.id.bt_create:
                onCreateClick();
                break;
            case R.id.ll_ups_module_rack:
                toggleContentView(R.id.ll_ups_module_info);
                break;
            // 主路
            case R.id.ll_main_input:
                toggleContentView(R.id.ll_main_input_content);
                break;
            case R.id.ll_main_input_one:
                showValueDialog(getResourceString(R.string.setting_start_debuging_main_input),
                    getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_zl), mainOneInput, "A", true);
                break;
            // 旁路输入
            case R.id.ll_bypass_input:
                toggleContentView(R.id.ll_bypass_input_content);
                break;
            // 调试输出
            case R.id.ll_debuging_output:
                // With an integrated UPS the output header claims the click but does nothing, so
                // the hidden section cannot be reopened.
                if (integratedUps) {
                    return true;
                }
                toggleContentView(R.id.ll_debuging_output_content);
                break;
            // 电池
            case R.id.ll_debuging_battery:
                toggleContentView(R.id.ll_debuging_battery_content);
                break;
            // 环境温度
            case R.id.ll_debuging_ambient_temperature:
                toggleContentView(R.id.ll_temperature);
                break;
            // 环境湿度
            case R.id.ll_debuging_environment_humidity:
                toggleContentView(R.id.ll_humidity);
                break;
            // 尘物检查
            case R.id.ll_dust_and_foreign_body_inspection:
                toggleContentView(R.id.ll_dust_and_foreign_body_inspection_content);
                break;
            // 进出线阻挡
            case R.id.ll_inlet_and_outlet_line_blocking:
                // The content block and its divider line toggle together, keyed on the content's
                // visibility.
                if (findViewById(R.id.ll_inlet_and_outlet_line_blocking_content).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_inlet_and_outlet_line_blocking_content).setVisibility(View.GONE);
                    findViewById(R.id.ll_inlet_and_outlet_line_blocking_line).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_inlet_and_outlet_line_blocking_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_inlet_and_outlet_line_blocking_line).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_select_ups:
                showUpsTypeDialog();
                break;
            case R.id.ll_select_ups_wiring_type:
                showWiringTypeDialog();
                break;
            // Besides saving, this also dismisses the progress dialog and drops pending
            // upload-chain messages, so no queued upload step or failure toast runs after the
            // screen closes.
            case R.id.bt_back_font:
                // 返回，完成数据保存
                saveStepTwo();
                showSaveHint();
                MyDefineProgressUtil.dismissProgress();
                handler.removeMessages(291);
                handler.removeMessages(1);
                handler.removeMessages(2);
                finishWithBackResult();
                break;
            // 开机人拍照
            case R.id.boot_people_take_pictures:
                if (findViewById(R.id.boot_people_take_pictures_content).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.boot_people_take_pictures_content).setVisibility(View.GONE);
                    findViewById(R.id.boot_people_take_pictures_content_line).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.boot_people_take_pictures_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.boot_people_take_pictures_content_line).setVisibility(View.VISIBLE);
                }
                break;
            // Each example link opens a pager over its image list; links three and four of the
            // photo group share the main-input images.
            case R.id.tv_example_switch_one:
            case R.id.tv_example_switch_two:
            case R.id.tv_example_switch_three:
            case R.id.tv_example_switch_four:
                showExampleDialog(exampleSwitchImages, this);
                break;
            case R.id.tv_photo_examle_one:
                showExampleDialog(examplePhotoOneImages, this);
                break;
            case R.id.tv_photo_examle_two:
            case R.id.tv_photo_examle_three:
            case R.id.tv_photo_examle_four:
                showExampleDialog(exampleMainImages, this);
                break;
            case R.id.tv_photo_examle_five:
                showExampleDialog(examplePhotoFiveImages, this);
                break;
            case R.id.tv_photo_examle_seven:
                showExampleDialog(examplePhotoSevenImages, this);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Saves before validating, so the draft is kept even when validation fails.
     */
    private void onCreateClick() {
        saveStepTwo();
        if (!checkBeforeCreate()) {
            return;
        }

        // On the China server a recognition screen starts first; otherwise submission goes on at
        // once. onActivityResult's request 200 branch also calls submitIfPassed when the result
        // code is 300.
        if (ServerUtil.isChinaServer()) {
            RecognizeActivity.startRecognize(this, false);
        } else {
            submitIfPassed();
        }
    }

    /**
     * 全部合格的提交到服务器
     */
    private boolean submitIfPassed() {
        // A site already marked as passed goes straight to message 2, which marks it submitted and
        // opens the next step without generating or uploading files. Otherwise a confirmation
        // chain starts. The boolean result is false on both branches.
        if (siteInfo.isPass()) {
            handler.sendEmptyMessage(2);
        } else {
            showLinkDialog(getResourceString(R.string.please_confirm_that_the_project_quality_check_has_been_completed));
        }
        return false;
    }

    /**
     * The dialog is built once and reused, so its text is the one given on the first call.
     * Confirming moves on to the network prompt in showReportDialog.
     */
    private void showLinkDialog(String cont) {
        if (linkDialog == null) {
            linkDialog = new ConfirmCommDialog(CreateSiteFiveActivity.this, cont, true) {
                @Override
                public void okClick() {
                    super.okClick();
                    dismiss();
                    showReportDialog(getResourceString(R.string.please_link_to_the_internet));
                }

                @Override
                public void cancelClick() {
                    dismiss();
                }
            };
            linkDialog.setCanceledOnTouchOutside(false);
            linkDialog.setCancelable(false);
        }
        if (!linkDialog.isShowing()) {
            linkDialog.show();
        }
    }

    /**
     * Also built once. Confirming shows a progress dialog and starts background work: a site
     * already submitted queries approver status first, while a new one saves, builds the XML and
     * XLS files and posts message 0 to start the upload chain.
     */
    private void showReportDialog(String cont) {
        if (reportDialog == null) {
            reportDialog = new ConfirmCommDialog(CreateSiteFiveActivity.this,cont, true) {
                @Override
                public void okClick() {
                    super.okClick();
                    dismiss();
                    MyDefineProgressUtil.setInProgress(false);
                    MyDefineProgressUtil.showProgress(getResources().getString(R.string.upload_file),
                        false, null);
                    if (siteInfo.isSubmit()) {
                        Runnable runnable = () -> queryApprovers();
                        Executors.newSingleThreadExecutor().submit(runnable);
                    } else {
                        Runnable runnable = () -> {
                            saveStepTwo();
                            buildSetupFile();
                            buildExcel();
                            handler.sendEmptyMessage(0);
                        };
                        Executors.newSingleThreadExecutor().submit(runnable);
                    }
                }

                @Override
                public void cancelClick() {
                    dismiss();
                }
            };
            reportDialog.setCanceledOnTouchOutside(false);
            reportDialog.setCancelable(false);
        }
        if (!reportDialog.isShowing()) {
            reportDialog.show();
        }
    }

    /**
     * The vibrator service is fetched on first use; each call vibrates for 100 ms.
     */
    private void vibrateShort() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(100L);
    }

    /**
     * UPS型号选择弹框
     */
    private void showUpsTypeDialog() {
        // A fresh list view is inflated on every call, with the current model marked by matching
        // display names. Selecting an item clears all flags, marks the item, closes the dialog and
        // updates upsType and its label; the choice is persisted only by the next saveStepTwo.
        View dialogView = getLayoutInflater().inflate(R.layout.get_device_list, null);
        ListView deviceList = (ListView) dialogView.findViewById(R.id.lv_deviceList);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(getResourceString(R.string.select_the_model_of_the_ups));
        upsTypeAdapter = new MyBaseAdapter(this, upsTypes);
        deviceList.setAdapter(upsTypeAdapter);
        if (!TextUtils.isEmpty(upsType)) {
            for (int i = 0; i < upsTypes.size(); i++) {
                if (upsTypes.get(i).getDeviceName().equals(upsType)) {
                    upsTypes.get(i).setSelect(true);
                }
            }
        }
        upsTypeAdapter.notifyDataSetChanged();
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < upsTypes.size(); i++) {
                upsTypes.get(i).setSelect(false);
            }
            upsTypes.get(position).setSelect(true);
            upsTypeAdapter.notifyDataSetChanged();
            if (deviceSelectDialog != null && deviceSelectDialog.isShowing()) {
                deviceSelectDialog.dismiss();
            }
            upsType = upsTypes.get(position).getDeviceName();
            upsTypeText.setText(upsType);
        });
        if (deviceSelectDialog == null) {
            // Height grows with the item count. For example, 4 models at density 3.0 give (4 * 40
            // + 53) * 3.0 + 0.5 = 639.5, cast to 639 pixels.
            float density = getResources().getDisplayMetrics().density;
            deviceSelectDialog = new MySelectDialog(this, 0.7F,
                (int) ((upsTypes.size() * 40 + 53) * density + 0.5F), dialogView, R.style.self_dialog);
        }
        if (!deviceSelectDialog.isShowing()) {
            deviceSelectDialog.show();
        }
    }

    /**
     * UPS接线方式选择弹框
     */
    private void showWiringTypeDialog() {
        // A new dialog is made on every call. With 3 wiring types at density 2.0 the height is (3
        // * 40 + 53) * 2.0 + 0.5 = 346.5, cast to 346 pixels.
        View dialogView = getLayoutInflater().inflate(R.layout.get_device_list, null);
        float density = getResources().getDisplayMetrics().density;
        MySelectDialog dialog = createSelectDialog(dialogView, 0.7F,
            (int) ((wiringTypes.size() * 40 + 53) * density + 0.5F));
        ListView deviceList = (ListView) dialogView.findViewById(R.id.lv_deviceList);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(getResourceString(R.string.select_wiring_type_of_ups));
        MyBaseAdapter adapter = new MyBaseAdapter(this, wiringTypes);
        deviceList.setAdapter(adapter);
        // Flags on the shared wiringTypes list persist between dialogs, so every item is cleared
        // before the chosen one is marked.
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            for (Device device : wiringTypes) {
                device.setSelect(false);
            }
            adapter.notifyDataSetChanged();
            Device selected = wiringTypes.get(position);
            selected.setSelect(true);
            upsWiringType = selected.getDeviceName();
            wiringTypeText.setText(upsWiringType);
            dialog.dismiss();
        });
        // Marks the entry whose name equals the current wiring type before the list is shown.
        if (!TextUtils.isEmpty(upsWiringType)) {
            for (Device device : wiringTypes) {
                if (device.getDeviceName().equals(upsWiringType)) {
                    device.setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * A new dialog is made on each call. An empty image list returns before it is shown, and
     * otherwise one pager page and one indicator dot are created per image.
     */
    private void showExampleDialog(ArrayList<Integer> images, Context context) {
        View exampleView = getLayoutInflater().inflate(R.layout.example_img, null);
        exampleDialog = new MySiteDialog(this, 1, 0.8f, exampleView, R.style.self_dialog, "");

        ViewPager viewPager;
        ArrayList<ImageView> listViews = new ArrayList<>();

        viewPager = (ViewPager) exampleView.findViewById(R.id.homepager_viewpager);

        if (images.size() == 0) {
            return;
        }

        for (int i = 0; i < images.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(images.get(i));
            listViews.add(iv);
        }

        /**
         * 添加指示点
         */
        final LinearLayout pointGroup = (LinearLayout) exampleView.findViewById(R.id.pointgroup);

        for (int i = 0; i < images.size(); i++) {
            ImageView pointView = new ImageView(context);
            pointView.setImageResource(R.drawable.guide_example_img_selector);
            int ww = getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ww, ww);
            // The first dot starts selected with no margin; the others start unselected and have a
            // left margin of the same dimension as their size.
            if (i > 0) {
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding);
                pointView.setSelected(false);
            } else {
                pointView.setSelected(true);
            }
            pointView.setLayoutParams(params);
            pointGroup.addView(pointView);
        }

        pagerAdapter = new MyAdapter(listViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int selectedPosition;

            @Override
            public void onPageSelected(int arg0) {
                // With a single image there is one dot and nothing to move, so page changes are
                // ignored.
                if (images.size() < 2) {
                    return;
                }
                // selectedPosition tracks the previously selected page so only that dot is cleared.
                pointGroup.getChildAt(arg0).setSelected(true);
                pointGroup.getChildAt(selectedPosition).setSelected(false);
                selectedPosition = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        if (!exampleDialog.isShowing()) {
            exampleDialog.show();
        }
    }

    /**
     * Opens an input dialog bound to one EditText and writes the value back with its unit. The
     * remark call passes an empty subtitle and unit, which picks the multi-line layout without
     * validation. isSingle chooses one number or a pair joined by " * ".
     */
    private void showValueDialog(String title, String title2, EditText edit, String unit,
                                 boolean isSingle) {
        View inputView;
        boolean isLongInput = false;
        if (TextUtils.isEmpty(title2) && TextUtils.isEmpty(unit)) {
            inputView = getLayoutInflater().inflate(R.layout.ups_msg_edit_two, null);
            mst.setupView(inputView);
            isLongInput = true;
        } else {
            inputView = getLayoutInflater().inflate(R.layout.ups_msg_edit, null);
            mst.setupView(inputView);
        }
        LinearLayout mLLChildValue = inputView.findViewById(R.id.ll_child_value);
        LinearLayout mLLChildValueOne = inputView.findViewById(R.id.ll_child_value_1);
        EditText mEtChildValue1 = inputView.findViewById(R.id.et_child_value1);
        EditText mEtChildValue2 = inputView.findViewById(R.id.et_child_value2);
        TextView mTvChildHint = inputView.findViewById(R.id.tv_child_hint);
        if (isSingle) {
            mLLChildValue.setVisibility(View.VISIBLE);
            mLLChildValueOne.setVisibility(View.GONE);
            mTvChildHint.setVisibility(View.GONE);
        } else {
            mLLChildValueOne.setVisibility(View.VISIBLE);
            mLLChildValue.setVisibility(View.GONE);
            mTvChildHint.setVisibility(View.VISIBLE);
        }

        TextView titleView = (TextView) inputView.findViewById(R.id.tv_title);
        TextView child_title = (TextView) inputView.findViewById(R.id.tv_child_name);
        EditText childEdit = (EditText) inputView.findViewById(R.id.et_child_value);
        // Numeric raw input is the default. The multi-line case then replaces the input type and
        // gives the field a 70 dp height, so free text can be typed.
        childEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        if (isLongInput) {
            childEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(this, 70));
            layoutParams.leftMargin= 10;
            layoutParams.gravity= Gravity.TOP;
            layoutParams.rightMargin= 10;
            childEdit.setLayoutParams(layoutParams);
            childEdit.setSingleLine(false);
            childEdit.setHorizontallyScrolling(false);
        }
        TextView mCompleteBtn = (TextView) inputView.findViewById(R.id.btn_complete);
        titleView.setText(title);
        child_title.setText(title2);
        // The current text is parsed back for editing by removing the unit and trimming, for
        // example "12.5 A" gives "12.5". An empty unit removes nothing.
        if (!TextUtils.isEmpty(edit.getText().toString().trim())) {
            String childStr = edit.getText().toString().trim();
            childStr = childStr.replace(unit, "").trim();
            if (isSingle) {
                childEdit.setText(childStr);
                childEdit.setSelection(childStr.length());
            } else {
                // A pair is split at the first '*'. For example, "3 * 95 mm^2" without "mm^2" is
                // "3 * 95", and the '*' at index 2 gives "3 " and " 95".
                int sSuperposition = childStr.indexOf("*");
                mEtChildValue1.setText(childStr.substring(0, sSuperposition));
                mEtChildValue1.setSelection(mEtChildValue1.getText().toString().length());
                mEtChildValue2.setText(childStr.substring(sSuperposition + 1, childStr.length()));
                mEtChildValue2.setSelection(mEtChildValue2.getText().toString().length());
            }
        }
        // Copied into a final local so the click lambda can read it.
        boolean finalIsLongInput = isLongInput;
        mCompleteBtn.setOnClickListener(v -> {
            // Single values, other than the remark, must be non-empty and pass isMach. Any failure
            // shows a toast and keeps the dialog open.
            if (isSingle) {
                if (!finalIsLongInput) {
                    if (TextUtils.isEmpty(childEdit.getText().toString().trim())) {
                        ToastUtil.showShortToast(getString(R.string.invalid_parameter));
                        return;
                    }
                    if (!isMach(childEdit.getText().toString().trim())) {
                        ToastUtil.showShortToast(getString(R.string.value_number));
                        return;
                    }
                }
                // Writes "value unit", for example "12.5 A". For an empty unit this leaves a
                // trailing space, which getTrimmedText removes when saving.
                edit.setText(childEdit.getText().toString().trim() + " " + unit);
            } else {
                if (TextUtils.isEmpty(mEtChildValue1.getText().toString().trim()) ||
                    TextUtils.isEmpty(mEtChildValue2.getText().toString().trim())) {
                    ToastUtil.showShortToast(getString(R.string.invalid_parameter));
                    return;
                }
                if (!isMach(mEtChildValue1.getText().toString().trim()) ||!isMach(mEtChildValue2.getText().toString().trim())) {
                    ToastUtil.showShortToast(getString(R.string.value_number));
                    return;
                }
                // Both parts must be non-empty numbers; the result looks like "3 * 95 mm^2".
                edit.setText(mEtChildValue1.getText().toString().trim() + " * " +
                    mEtChildValue2.getText().toString().trim() + " " + unit);
            }
            // inputDialog is read when the button is pressed, by which time it holds the dialog
            // created below.
            inputDialog.dismiss();
        });
        inputDialog = new MySiteDialog(this, 0.75f, 0.7f, inputView, R.style.self_dialog);
        if (!inputDialog.isShowing()) {
            inputDialog.show();
        }
    }

    private MySelectDialog createSelectDialog(View view,float dialogWith,int sHeight) {
        MySelectDialog dialog = new MySelectDialog(this, dialogWith, sHeight, view,
            R.style.self_dialog);
        return dialog;
    }

    /**
     * Maps each field id, and some row ids, to its dialog title, subtitle, unit and mode. Module
     * and rack values use "KVA" and "PCS", currents "A", cross-sections "mm^2" as pairs, and
     * setting factors no unit. It returns false for ids it does not own.
     */
    private boolean handleEditClick(View v) {
        switch (v.getId()) {
            case R.id.ll_module_input_cap:
            case R.id.et_ups_module_input_cap:
                showValueDialog(getResourceString(R.string.setting_ups_module_info),
                    getResourceString(R.string.setting_ups_module_info_setting_module_capacity), moduleCapacityInput, "KVA", true);
                break;
            case R.id.ll_rack_cap_one:
            case R.id.et_ups_rack_input_one:
                showValueDialog(getResourceString(R.string.setting_ups_module_info),
                    getResourceString(R.string.setting_ups_module_info_setting_rack_capacity), rackCapacityInput, "KVA", true);
                break;
            case R.id.ll_ups_input_num:
            case R.id.et_ups_module_input_num:
                showValueDialog(getResourceString(R.string.setting_ups_module_info),
                    getResourceString(R.string.setting_ups_module_info_setting_module_num), moduleNumInput, "PCS", true);
                break;
            case R.id.et_battery_input_five:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_pe), batteryFiveInput, "mm^2", false);
                break;
            case R.id.et_battery_input_four:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_n2), batteryFourInput, "mm^2", false);
                break;
            case R.id.et_battery_input_one:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_dc), batteryOneInput, "A", true);
                break;
            case R.id.et_battery_input_three:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_l1_l2_l3), batteryThreeInput, "mm^2", false);
                break;
            case R.id.et_battery_input_two:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor), batteryTwoInput, "", true);
                break;
            case R.id.et_bypass_input_five:
                showValueDialog(getResourceString(R.string.setting_start_debuging_bypass_input),
                    getResourceString(R.string.setting_start_debuging_pe), bypassFiveInput, "mm^2", false);
                break;
            case R.id.et_bypass_input_four:
            case R.id.ll_bypass_input_four:
                showValueDialog(getResourceString(R.string.setting_start_debuging_bypass_input),
                    getResourceString(R.string.setting_start_debuging_n2), bypassFourInput, "mm^2", false);
                break;
            case R.id.et_bypass_input_one:
                showValueDialog(getResourceString(R.string.setting_start_debuging_bypass_input),
                    getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_pl), bypassOneInput, "A", true);
                break;
            case R.id.ll_bypass_input_one:
                showValueDialog(getResourceString(R.string.setting_start_debuging_bypass_input),
                    getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_sc), bypassOneInput, "A", true);
                break;
            case R.id.et_bypass_input_three:
            case R.id.ll_bypass_input_three:
                showValueDialog(getResourceString(R.string.setting_start_debuging_bypass_input),
                    getResourceString(R.string.setting_start_debuging_l1_l2_l3), bypassThreeInput, "mm^2", false);
                break;
            case R.id.et_bypass_input_two:
            case R.id.ll_bypass_input_two:
                showValueDialog(getResourceString(R.string.setting_start_debuging_bypass_input),
                    getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor), bypassTwoInput, "", true);
                break;
            case R.id.et_main_input_five:
            case R.id.ll_main_input_five:
                showValueDialog(getResourceString(R.string.setting_start_debuging_main_input),
                    getResourceString(R.string.setting_start_debuging_pe), mainFiveInput, "mm^2", false);
                break;
            case R.id.et_main_input_four:
            case R.id.ll_main_input_four:
                showValueDialog(getResourceString(R.string.setting_start_debuging_main_input),
                    getResourceString(R.string.setting_start_debuging_n2), mainFourInput, "mm^2", false);
                break;
            case R.id.et_main_input_one:
                showValueDialog(getResourceString(R.string.setting_start_debuging_main_input),
                    getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_zl), mainOneInput, "A", true);
                break;
            case R.id.et_main_input_three:
            case R.id.ll_main_input_three:
                showValueDialog(getResourceString(R.string.setting_start_debuging_main_input),
                    getResourceString(R.string.setting_start_debuging_l1_l2_l3), mainThreeInput, "mm^2", false);
                break;
            case R.id.et_main_input_two:
            case R.id.ll_main_input_two:
                showValueDialog(getResourceString(R.string.setting_start_debuging_main_input),
                    getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor), mainTwoInput, "", true);
                break;
            case R.id.et_output_input_five:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_pe), outputFiveInput, "mm^2", false);
                break;
            case R.id.et_output_input_four:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_n2), outputFourInput, "mm^2", false);
                break;
            case R.id.et_output_input_one:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_sc), outputOneInput, "A", true);
                break;
            case R.id.et_output_input_three:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_l1_l2_l3), outputThreeInput, "mm^2", false);
                break;
            case R.id.et_output_input_two:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor), outputTwoInput, "", true);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Counts whitespace-only text as empty; both validators use it for every required input.
     */
    private boolean isTextEmpty(EditText edit) {
        return TextUtils.isEmpty(edit.getText().toString().trim());
    }

    /**
     * Handles remark, humidity, temperature, the remaining battery, bypass and output rows, the
     * signature screen and the photo buttons, returning false for other ids.
     */
    private boolean handleInputClick(View v) {
        switch (v.getId()) {
            case R.id.beizhu:
            case R.id.et_beizhu:
                showValueDialog(getResourceString(R.string.beizhu), "",
                    remarkInput, "", true);
                break;
            case R.id.et_humidity:
            case R.id.ll_humidity:
                showValueDialog(getResourceString(R.string.setting_start_debuging_environment_humidity),
                    getResourceString(R.string.setting_start_debuging_environment_humidity_room), humidityInput, "%RH", true);
                break;
            case R.id.et_temperature:
            case R.id.ll_temperature:
                showValueDialog(getResourceString(R.string.setting_start_debuging_ambient_temperature),
                    getResourceString(R.string.setting_start_debuging_room_temperature), temperatureInput, "℃", true);
                break;
            case R.id.ll_bypass_input_five:
                showValueDialog(getResourceString(R.string.setting_start_debuging_bypass_input),
                    getResourceString(R.string.setting_start_debuging_pe), bypassFiveInput, "mm^2", false);
                break;
            case R.id.qianming:
                Intent intent = new Intent(this, SignatureActivity.class);
                // The signature screen returns its path and key under request 100.
                startActivityForResult(intent, 100);
                break;
            case R.id.iv_take_a_photo_one:
            case R.id.iv_take_a_photo_two:
            case R.id.iv_take_a_photo_three:
            case R.id.iv_take_a_photo_four:
            case R.id.iv_take_a_photo_five:
            case R.id.iv_take_a_photo_six:
                // Remembers which slot the next picked image belongs to; onPhotoPicked reads it
                // after the camera or gallery returns.
                pendingPhotoViewId = v.getId();
                showPhotoChooser(photoOptions, this);
                break;
            case R.id.iv_take_a_photo_seven:
                pendingPhotoViewId = v.getId();
                // Three stored slot-seven photos block the chooser. A fourth would also be refused
                // by the append helpers.
                if (photoPaths.size() > 2) {
                    ToastUtil.showShortToast(getString(R.string.three_pictures));
                    break;
                }
                showPhotoChooser(photoOptions, this);
                break;
            case R.id.iv_take_a_photo_eight:
                // Slot eight takes one photo, so an existing one must be deleted by long press
                // first. This branch returns without changing pendingPhotoViewId.
                if (!TextUtils.isEmpty(imgPathEight)) {
                    ToastUtil.showShortToast(getString(R.string.one_pictures));
                    return true;
                }
                pendingPhotoViewId = v.getId();
                showPhotoChooser(photoOptions, this);
                break;
            case R.id.ll_battery_input_five:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_n2), batteryFiveInput, "mm^2", false);
                break;
            case R.id.ll_battery_input_four:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_negative_m2), batteryFourInput, "mm^2", false);
                break;
            case R.id.ll_battery_input_one:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_dc), batteryOneInput, "A", true);
                break;
            case R.id.ll_battery_input_three:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_positive_m2), batteryThreeInput, "mm^2", false);
                break;
            case R.id.ll_battery_input_two:
                showValueDialog(getResourceString(R.string.setting_start_debuging_battery),
                    getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor), batteryTwoInput, "", true);
                break;
            case R.id.ll_output_input_five:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_pe), outputFiveInput, "mm^2", false);
                break;
            case R.id.ll_output_input_four:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_n2), outputFourInput, "mm^2", false);
                break;
            case R.id.ll_output_input_one:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_sc), outputOneInput, "A", true);
                break;
            case R.id.ll_output_input_three:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_l1_l2_l3), outputThreeInput, "mm^2", false);
                break;
            case R.id.ll_output_input_two:
                showValueDialog(getResourceString(R.string.setting_start_debuging_output),
                    getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor), outputTwoInput, "", true);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * 显示照片添加方式选择
     */
    private void showPhotoChooser(List<String> options, Context context) {
        // Gallery requests use code 160. The camera writes into a file whose handle is kept in
        // pendingPhotoFile, and returns under code 161.
        IOSDialogUtil.show(context, options, position -> {
            if (options.get(position).equals(getResources().getString(R.string.photo_gal))) {
                PhotoUtils.openGalleryForResult(CreateSiteFiveActivity.this, 160);
            } else {
                pendingPhotoFile = PhotoUtils.takePhotoToFile(CreateSiteFiveActivity.this, 161);
            }
            IOSDialogUtil.dismissAll();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result shows a toast and stops, except request 200, whose outcome is read
        // from its own result code below.
        if (resultCode == RESULT_CANCELED && requestCode != 200) {
            ToastUtil.showShortToast(getResources().getString(R.string.cancel));
            return;
        }
        switch (requestCode) {
        // 摄像头
        case 161:
            // Camera result: the file recorded when the camera started is wrapped in a content
            // URI, cropped and saved by PhotoUtils, and the new path goes into the pending slot.
            if (null != pendingPhotoFile) {
                ReadSystemMemory.showLowMemoryToast(this);
                Uri photoUri = MyProvider.getUri(this, pendingPhotoFile);
                String photoPath = PhotoUtils.cropAndSaveImage(this, photoUri);
                onPhotoPicked(photoPath);
            }
            break;
        // 相册
        case 160:
            // Gallery result: the selected image's URI is cropped and saved the same way.
            Uri selImgUri = data.getData();
            if (null != selImgUri) {
                ReadSystemMemory.showLowMemoryToast(this);
                String photoPath = PhotoUtils.cropAndSaveImage(CreateSiteFiveActivity.this, selImgUri);
                onPhotoPicked(photoPath);
            }
            break;
        // 签名
        case 100: {
            // The signature is shown and saved only when the file exists and the key is longer
            // than 32 characters. Otherwise the fields still hold the returned values but nothing
            // is saved.
            signaturePath = data.getStringExtra("path");
            signaturePsw = data.getStringExtra("psw");
            if (!TextUtils.isEmpty(signaturePath) && new File(signaturePath).exists() &&
                !TextUtils.isEmpty(signaturePsw) && signaturePsw.length() > 32) {
                CryptUtils.loadEncryptedImage(signaturePath, signatureView,
                    signaturePsw,true);
                saveStepTwo();
            }
        } break;
        // Request 200 continues submission only when the result code is 300.
        case 200:
            if (resultCode == 300) {
                ToastUtil.showShortToast(getString(R.string.home_welcome));
                submitIfPassed();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pending messages 291, 1 and 2 are removed so the upload chain does not go on after the
        // screen is left; the draft is then saved and the back result set.
        super.onBackPressed();
        if (handler != null) {
            handler.removeMessages(291);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        // 保存数据，关闭页面
        saveStepTwo();
        finishWithBackResult();
    }

    /**
     * 创建excel
     */
    private void buildExcel() {

        // The file name starts with the current time in milliseconds, so each build writes a new
        // file in GlobalConstant.excelDir, creating the directory when needed.
        reportFileName = System.currentTimeMillis() + "excel" + "data.xls";
        reportFilePath = GlobalConstant.excelDir + File.separator + reportFileName;
        File file = new File(GlobalConstant.excelDir + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        workbook = new HSSFWorkbook();
        Log.d("", "start excel");
        // Title and header fonts are 16 point, the normal font 14 point. normalCellStyle uses the
        // 16-point font with white fill, titleCellStyle the 16-point font with red fill, and
        // headerCellStyle the 14-point font with grey fill.
        Font titleFont = workbook.createFont();
        titleFont.setFontHeightInPoints((short) 16);
        titleFont.setColor(IndexedColors.BLACK.getIndex());
        titleFont.setFontName("宋体");

        Font headerFont = workbook.createFont();
        headerFont.setFontHeightInPoints((short) 16);
        headerFont.setColor(IndexedColors.BLACK.getIndex());
        headerFont.setFontName("宋体");

        Font normalFont = workbook.createFont();
        normalFont.setFontHeightInPoints((short) 14);
        normalFont.setColor(IndexedColors.BLACK.getIndex());
        normalFont.setFontName("宋体");

        normalCellStyle = workbook.createCellStyle();
        normalCellStyle.setFont(titleFont);
        normalCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        normalCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        normalCellStyle.setAlignment(HorizontalAlignment.CENTER);
        normalCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        normalCellStyle.setWrapText(true);
        normalCellStyle.setBorderBottom(BorderStyle.THIN);
        normalCellStyle.setBorderLeft(BorderStyle.THIN);
        normalCellStyle.setBorderTop(BorderStyle.THIN);
        normalCellStyle.setBorderRight(BorderStyle.THIN);
        normalCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        normalCellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        normalCellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        normalCellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());

        titleCellStyle = workbook.createCellStyle();
        titleCellStyle.setFont(headerFont);
        titleCellStyle.setFillForegroundColor(IndexedColors.RED.getIndex());
        titleCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        titleCellStyle.setAlignment(HorizontalAlignment.CENTER);
        titleCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        titleCellStyle.setWrapText(true);
        titleCellStyle.setBorderBottom(BorderStyle.THIN);
        titleCellStyle.setBorderLeft(BorderStyle.THIN);
        titleCellStyle.setBorderTop(BorderStyle.THIN);
        titleCellStyle.setBorderRight(BorderStyle.THIN);
        titleCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        titleCellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        titleCellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        titleCellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());

        headerCellStyle = workbook.createCellStyle();
        headerCellStyle.setFont(normalFont);
        headerCellStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
        headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerCellStyle.setAlignment(HorizontalAlignment.CENTER);
        headerCellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerCellStyle.setWrapText(true);
        headerCellStyle.setBorderBottom(BorderStyle.THIN);
        headerCellStyle.setBorderLeft(BorderStyle.THIN);
        headerCellStyle.setBorderTop(BorderStyle.THIN);
        headerCellStyle.setBorderRight(BorderStyle.THIN);
        headerCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        headerCellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        headerCellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        headerCellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());

        // POI column widths are in 1/256 of a character, so 7200 is about 28 characters and 19200
        // about 75.
        sheet = workbook.createSheet(sheetNames[0]);
        sheet.setColumnWidth(0, 7200);
        sheet.setColumnWidth(1, 7200);
        sheet.setColumnWidth(2, 19200);
        sheet.setColumnWidth(3, 9600);

        // Rows 0 and 1 span the four columns for the title and the site group header that
        // fillInfoRows writes.
        CellRangeAddress title = new CellRangeAddress(0, 0, 0, 3);
        sheet.addMergedRegion(title);

        CellRangeAddress groupHeaderView = new CellRangeAddress(1, 1, 0, 3);
        sheet.addMergedRegion(groupHeaderView);

        fillInfoRows();

        // 2.工程质量检查
        CellRangeAddress group2 = new CellRangeAddress(12, 12, 0, 3);
        sheet.addMergedRegion(group2);

        Row row = null;
        Cell cell = null;
        // Row 12 is the second group header, after the ten info rows at rows 2 to 11.
        row = sheet.createRow(12);
        for (int i = 0; i < 4; i++) {
            cell = row.createCell(i);
            cell.setCellStyle(headerCellStyle);
            if (i == 0) {
                cell.setCellValue("2.工程质量检查");
            } else {
                cell.setCellValue("");
            }
        }

        // Each five-row block merges column 0 over all five rows for its label, column 1 over the
        // first two rows for switch settings and over the last three for the line. Main input is
        // rows 13 to 17, bypass 18 to 22, output 23 to 27 and battery 28 to 32.
        mergeCols(13, 17, 0, 0);
        mergeCols(13, 14, 1, 1);
        mergeCols(15, 17, 1, 1);
        // Values are read from the input views at build time, trimmed, with their unit suffixes.
        writeInfoRow(13, getResourceString(R.string.setting_start_debuging_main_input),
            getResourceString(R.string.setting_start_debuging_switch_setting),
            getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_zl), getTrimmedText(mainOneInput));
        writeInfoRow(14, "", "", getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor),
            getTrimmedText(mainTwoInput));
        writeInfoRow(15, "", getResourceString(R.string.setting_start_debuging_line),
            getResourceString(R.string.setting_start_debuging_l1_l2_l3), getTrimmedText(mainThreeInput));
        writeInfoRow(16, "", "", getResourceString(R.string.setting_start_debuging_n2), getTrimmedText(mainFourInput));
        writeInfoRow(17, "", "", getResourceString(R.string.setting_start_debuging_pe), getTrimmedText(mainFiveInput));

        mergeCols(18, 22, 0, 0);
        mergeCols(18, 19, 1, 1);
        mergeCols(20, 22, 1, 1);
        writeInfoRow(18, getResourceString(R.string.setting_start_debuging_bypass_input),
            getResourceString(R.string.setting_start_debuging_switch_setting),
            getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_pl), getTrimmedText(bypassOneInput));
        writeInfoRow(19, "", "", getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor),
            getTrimmedText(bypassTwoInput));
        writeInfoRow(20, "", getResourceString(R.string.setting_start_debuging_line),
            getResourceString(R.string.setting_start_debuging_l1_l2_l3), getTrimmedText(bypassThreeInput));
        writeInfoRow(21, "", "", getResourceString(R.string.setting_start_debuging_n2), getTrimmedText(bypassFourInput));
        writeInfoRow(22, "", "", getResourceString(R.string.setting_start_debuging_pe), getTrimmedText(bypassFiveInput));

        mergeCols(23, 27, 0, 0);
        mergeCols(23, 24, 1, 1);
        mergeCols(25, 27, 1, 1);
        writeInfoRow(23, getResourceString(R.string.setting_start_debuging_output),
            getResourceString(R.string.setting_start_debuging_switch_setting),
            getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_sc), getTrimmedText(outputOneInput));
        writeInfoRow(24, "", "", getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor),
            getTrimmedText(outputTwoInput));
        writeInfoRow(25, "", getResourceString(R.string.setting_start_debuging_line),
            getResourceString(R.string.setting_start_debuging_l1_l2_l3), getTrimmedText(outputThreeInput));
        writeInfoRow(26, "", "", getResourceString(R.string.setting_start_debuging_n2), getTrimmedText(outputFourInput));
        writeInfoRow(27, "", "", getResourceString(R.string.setting_start_debuging_pe), getTrimmedText(outputFiveInput));

        mergeCols(28, 32, 0, 0);
        mergeCols(28, 29, 1, 1);
        mergeCols(30, 32, 1, 1);
        writeInfoRow(28, getResourceString(R.string.setting_start_debuging_battery),
            getResourceString(R.string.setting_start_debuging_switch_setting),
            getResourceString(R.string.setting_start_debuging_rated_nominal_capacity_dc), getTrimmedText(batteryOneInput));
        writeInfoRow(29, "", "", getResourceString(R.string.setting_start_debuging_long_delay_current_setting_factor),
            getTrimmedText(batteryTwoInput));
        writeInfoRow(30, "", getResourceString(R.string.setting_start_debuging_line),
            getResourceString(R.string.setting_start_debuging_positive_m2), getTrimmedText(batteryThreeInput));
        writeInfoRow(31, "", "", getResourceString(R.string.setting_start_debuging_negative_m2),
            getTrimmedText(batteryFourInput));
        writeInfoRow(32, "", "", getResourceString(R.string.setting_start_debuging_n2), getTrimmedText(batteryFiveInput));

        // Temperature and humidity take one row each, rows 33 and 34, so the layout helpers start
        // at row 35.
        writeInfoRow(33, getResourceString(R.string.setting_start_debuging_ambient_temperature),
            getResourceString(R.string.setting_start_debuging_room_temperature),
            getResourceString(R.string.sups_name_measured_temperature), getTrimmedText(temperatureInput));
        writeInfoRow(34, getResourceString(R.string.setting_start_debuging_environment_humidity),
            getResourceString(R.string.setting_start_debuging_environment_humidity_room),
            getResourceString(R.string.measured_humidity), getTrimmedText(humidityInput));
        // Standard projects get photo links and one photo sheet per slot. Special projects get
        // module rows, the check sheet and photo sheets per check item.
        if (!GlobalStore.isSpecialProject()) {
            fillSheetsLayoutOne();
        } else {
            fillSheetsLayoutTwo();
        }
        FileOutputStream fout;
        try {
            // If the stream cannot be opened, fout stays null and the write below is attempted
            // with it.
            fout = org.apache.commons.io.FileUtils.openOutputStream(new File(reportFilePath));
        } catch (IOException e) {
            Log.d("", e.getMessage());
            fout = null;
        }

        try {
            workbook.write(fout);
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }

        FileUtils.closeQuietly(fout);

        // Clearing the shared fields ends the window in which the row helpers may be called.
        sheet = null;
        workbook = null;
        Log.d("", "Excel over");
    }

    /**
     * Writes the title row, the site group header and ten label/value rows, with each value merged
     * across columns 1 to 3.
     */
    private void fillInfoRows() {

        Row row = null;
        Cell cell = null;
        row = sheet.createRow(0);
        for (int i = 0; i < 4; i++) {
            cell = row.createCell(i);
            cell.setCellStyle(normalCellStyle);
            if (i == 0) {
                cell.setCellValue("开机检查");
            } else {
                cell.setCellValue("");
            }
        }
        row = sheet.createRow(1);
        for (int i = 0; i < 4; i++) {
            cell = row.createCell(i);
            cell.setCellStyle(headerCellStyle);
            if (i == 0) {
                cell.setCellValue("1.局点信息");
            } else {
                cell.setCellValue("");
            }
        }

        // Row 2 + i takes infoRows entry i, so the loop bound must equal the ten maps added in
        // initEvents.
        for (int i = 0; i < 10; i++) {
            CellRangeAddress range = new CellRangeAddress(2 + i, 2 + i, 1, 3);
            sheet.addMergedRegion(range);

            HashMap<String, String> map = infoRows.get(i);
            Iterator<String> itr = map.keySet().iterator();

            String key = null;
            String value = null;
            // A map with no entry would leave its row unwritten, though its merge region was still
            // added.
            if (itr.hasNext()) {
                key = itr.next();
                value = map.get(key);
                row = sheet.createRow(2 + i);
                cell = row.createCell(0);
                cell.setCellStyle(titleCellStyle);
                cell.setCellValue(key);

                cell = row.createCell(1);
                cell.setCellStyle(normalCellStyle);
                cell.setCellValue(value);

                cell = row.createCell(2);
                cell.setCellStyle(normalCellStyle);
                cell.setCellValue("");

                cell = row.createCell(3);
                cell.setCellStyle(normalCellStyle);
                cell.setCellValue("");
            }
        }
    }

    /**
     * Places one picture from a ratio-to-JPEG map on a photo sheet, with columns scaled to the
     * ratio. An empty map, from a failed decode, adds nothing.
     */
    private void insertPicture(HSSFWorkbook workbook, HSSFPatriarch patriarch, Map<String, byte[]> photos) {
        byte[] bytes = new byte[0];
        String ratioStr = null;
        // The map holds one entry, so the loop simply takes it.
        for (Map.Entry<String, byte[]> entry : photos.entrySet()) {
            // 宽高比例（宽/高）
            ratioStr = entry.getKey();
            bytes = entry.getValue();
        }
        if (null == ratioStr) {
            return;
        }
        // Adds 2 to the width so the end column is measured from the start column 2. For example,
        // ratio 1.33 gives 1.33 * 33 / 3.67 + 2 = 13.96, cast to 13.
        int width = (int) (Float.parseFloat(ratioStr) * 33 / 3.67 + 2);
        // Anchored from column 2, row 2 to the computed column and row 35, a span of 33 rows, the
        // same 33 used in the width, with 10-unit offsets inside the corner cells.
        HSSFClientAnchor anchor = new HSSFClientAnchor(10, 10, 10, 10, (short) 2, 2, (short) width, 35);
        // DONT_MOVE_AND_RESIZE keeps the picture's position and size when cells are resized.
        anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);
        if (null != bytes) {
            // Registered as JPEG to match the bytes from buildPhotoBytes. A failure while drawing
            // is logged and the sheet is kept without that picture.
            int imgIndex = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
            try {
                patriarch.createPicture(anchor, imgIndex);
            } catch (Throwable t) {
                Log.d("", "" + t);
            }
        }
    }

    private void insertPictures(HSSFWorkbook workbook, HSSFPatriarch patriarch,
                                List<Map<String, byte[]>> photoMapList) {
        // Lays pictures left to right from column 2, each on rows 2 to 35 with a two-column gap.
        int startCol = 2;
        for (Map<String, byte[]> photoMap : photoMapList) {
            for (Map.Entry<String, byte[]> entry : photoMap.entrySet()) {
                // 宽高比例（宽/高）
                String ratio = entry.getKey();
                byte[] bytes = entry.getValue();
                // A ratio that does not parse stays -1, and that picture is skipped by the check
                // below.
                float ratioFr = -1;
                try {
                    ratioFr = Float.parseFloat(ratio);
                } catch (NumberFormatException e) {
                    Log.d("", e.getMessage());
                }
                if (ratioFr <= 0) {
                    continue;
                }
                // For example, ratios 1.33 then 0.75: the first spans columns 2 to 2 + 11 = 13,
                // and the next starts at 15 and ends at 15 + 6 = 21, since 33 * 0.75 / 3.67 is
                // 6.74.
                int endCol = scaleToPixels(33, ratioFr) + startCol;
                HSSFClientAnchor anchor = new HSSFClientAnchor(10, 10, 10, 10, (short) startCol, 2,
                    (short) endCol, 35);
                anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);
                if (null != bytes) {
                    int imgIndex = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
                    try {
                        patriarch.createPicture(anchor, imgIndex);
                    } catch (Throwable t) {
                        Log.d("", "" + t);
                    }
                }
                startCol = endCol + 2;
            }
        }
    }

    /**
     * 转义XML属性值中的特殊字符
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" must be replaced first, or the "&" inside the other entities would be escaped again.
        // Example: "A&B<1>" → "A&amp;B&lt;1&gt;". A null value comes back null, and
        // StringBuffer.append writes the text "null".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * 生成配置文件
     */
    private File buildSetupFile() {
        siteInfo.getAddress();
        siteInfo.getAreaName();
        // Builds the setup XML by hand. Every value goes through escapeXml, so quotes and angle
        // brackets in site fields cannot break the attribute syntax.
        StringBuffer sb = new StringBuffer();
        // The utf-8 declaration matches the UTF-8 bytes written below.
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<WDT>");
        // Each DepDet element has an id, the site value and a descriptive introduce text, with a
        // single space as content.
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("StationName").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getSiteName())).
            append("\"").append(" ").append("introduce=").append("\"").append("局点名称").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("AreaName").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getAreaName())).
            append("\"").append(" ").append("introduce=").append("\"").append("区域（地区部").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("CustermName").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getClient())).
            append("\"").append(" ").append("introduce=").append("\"").append("客户").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("Represent").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getRepresentativeOffice())).
            append("\"").append(" ").append("introduce=").append("\"").append("代表处").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("StationOwner").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getSiteOwner())).
            append("\"").append(" ").append("introduce=").append("\"").append("局点Owner").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("customerNumber").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getAddress())).
            append("\"").append(" ").append("introduce=").append("\"").append("地址").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("SnMark").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getSncode())).
            append("\"").append(" ").append("introduce=").append("\"").append("SN").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("DeviceType").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getProductType())).
            append("\"").append(" ").append("introduce=").append("\"").append("设备类型").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("SoftVersion").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getCustomerNumber())).
            append("\"").append(" ").append("introduce=").append("\"").append("客户编码").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("<DepDet").append(" ").append("id=").append("\"").append("Preserver").
            append("\"").append(" ").append("value=").append("\"").append(escapeXml(siteInfo.getMaintain())).
            append("\"").append(" ").append("introduce=").append("\"").append("维护").
            append("\"").append(">").append(" ").append("</DepDet>");
        sb.append("</WDT>");

        // The name starts with the current time in milliseconds and lives in
        // GlobalConstant.xmlDir; the upload chain deletes that directory after the file is sent.
        setupFileName = System.currentTimeMillis() + "smsbackup.xml";
        setupFilePath = GlobalConstant.xmlDir + File.separator + setupFileName;

        File file = new File(GlobalConstant.xmlDir + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(setupFilePath);
        FileOutputStream fout = null;
        try {
            // A failed write is only logged, and the File is still returned; uploadFile reads
            // setupFilePath, not this return value.
            fout = org.apache.commons.io.FileUtils.openOutputStream(file2);
            fout.write(sb.toString().getBytes("UTF-8"));
            fout.close();
        } catch (Exception e) {
            Log.d("", e.getMessage());
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
        Log.d("", "getXml ok");
        return file2;
    }

    /**
     * Parses the earlier-step JSON array into items. Each object must have isPass, isTakePhoto,
     * upsType and position, and photo items also need imgPathOne to imgPathThree. A missing key
     * stops parsing, and the items read so far are returned.
     */
    private List<CreateSiteTestInfoOne> parseTestJson(String jsonString) {
        List<CreateSiteTestInfoOne> result = new ArrayList<>();
        if (TextUtils.isEmpty(jsonString)) {
            return result;
        }
        try {
            final JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject object = jsonArray.getJSONObject(i);
                CreateSiteTestInfoOne data = new CreateSiteTestInfoOne();
                data.setIsPass(object.getInt("isPass"));
                data.setTakePhoto(object.getBoolean("isTakePhoto"));
                if (object.getBoolean("isTakePhoto")) {
                    if (!TextUtils.isEmpty(object.getString("imgPathOne"))) {
                        // Curly braces are stripped from image paths, for example "{/a/b.jpg}"
                        // becomes "/a/b.jpg".
                        data.setImgPathOne(
                            object.getString("imgPathOne").replace("{", "").replace("}",
                                ""));
                    }
                    if (!TextUtils.isEmpty(object.getString("imgPathTwo"))) {
                        data.setImgPathTwo(
                            object.getString("imgPathTwo").replace("{", "").replace("}",
                                ""));
                    }
                    if (!TextUtils.isEmpty(object.getString("imgPathThree"))) {
                        data.setImgPathThree(object.getString("imgPathThree").replace("{",
                            "").replace("}", ""));
                    }
                } else {
                    data.setImgPathOne("");
                    data.setImgPathTwo("");
                    data.setImgPathThree("");
                }
                // An empty upsType leaves the field unset, and initEvents copies it into the test
                // content either way.
                if (!TextUtils.isEmpty(object.getString("upsType"))) {
                    data.setUpsType(object.getString("upsType"));
                }
                data.setPosition(object.getInt("position"));
                result.add(data);
            }
        } catch (JSONException e) {
            Log.d("", e.getMessage());
        }
        return result;
    }

    /**
     * 填充照片链接行并生成各照片工作表
     */
    private void fillSheetsLayoutOne() {
        Row row1 = null;
        Cell cell1 = null;
        // Columns 0 and 1 are merged over rows 35 to 40 for the photo link block.
        mergeCols(35, 40, 0, 0);
        mergeCols(35, 40, 1, 1);
        row1 = sheet.createRow(0);
        cell1 = row1.createCell(0);
        cell1.setCellStyle(normalCellStyle);
        // Row 35 starts with "model-wiring", for example "A-B" for model A and wiring B. Each link
        // row points to a photo sheet by quoted name, the form a sheet name with spaces needs in a
        // document hyperlink.
        writeLinkRow(35, upsType + "-" + upsWiringType,
                getResourceString(R.string.setting_start_debuging_switch_setting),
                getResourceString(R.string.main_road_input_copper_row), imgPathOne, 3, 1, "'" + sheetNames[1] + "'!A1");
        writeLinkRow(36, "", "",
                getResourceString(R.string.bypass_input_busbar), imgPathTwo, 3, 1, "'" + sheetNames[2] + "'!A1");
        writeLinkRow(37, "", getResourceString(R.string.setting_start_debuging_line),
                getResourceString(R.string.output_copper_row), imgPathThree, 3, 1, "'" + sheetNames[3] + "'!A1");
        writeLinkRow(38, "", "",
                getResourceString(R.string.battery_copper_row), imgPathFour, 3, 1, "'" + sheetNames[4] + "'!A1");
        writeLinkRow(39, "", "",
                getResourceString(R.string.filter_board), imgPathFive, 3, 1, "'" + sheetNames[5] + "'!A1");
        writeLinkRow(40, getResourceString(R.string.dust_and_foreign_body_inspection),
                getResourceString(R.string.battery_switch_box),
                getResourceString(R.string.battery_switch_box), imgPathSix, 3, 1, "'" + sheetNames[6] + "'!A1");
        writeLinkRow(41, getResourceString(R.string.inlet_and_outlet_line_blocking),
                getResourceString(R.string.inout_photo),
                getResourceString(R.string.tip_top_and_bottom), imgPathSeven, 3, 1, "'" + sheetNames[7] + "'!A1");
        writeLinkRow(42, getResourceString(R.string.boot_people_take_pictures),
                getResourceString(R.string.take_a_photo),
                getResourceString(R.string.please_take_a_hoto_next_to_the_boot_device), imgPathEight, 3, 1, "'" + sheetNames[8] + "'!A1");
        // Rows 43 to 47 form the remark block: column 0 holds the label, columns 1 and 2 the text,
        // and column 3 is merged separately.
        writeInfoRow(43, getResourceString(R.string.beizhu), getTrimmedText(remarkInput), "", "");
        writeInfoRow(44, "", "", "", "");
        writeInfoRow(45, "", "", "", "");
        writeInfoRow(46, "", "", "", "");
        writeInfoRow(47, "", "", "", "");
        mergeCols(43, 47, 0, 0);
        mergeCols(43, 47, 1, 2);
        mergeCols(43, 47, 3, 3);
        // The signature link row has its columns 1 and 2 merged.
        writeLinkRow(48, getResourceString(R.string.qianming), "", "", "", 3, 1, "'" + sheetNames[9] + "'!A1");
        mergeCols(48, 48, 1, 2);
        // The list order, slots one to eight then the signature JPEG, must follow sheetNames from
        // index 1 on.
        List<String> imgStringList = new ArrayList<>();
        imgStringList.add(imgPathOne);
        imgStringList.add(imgPathTwo);
        imgStringList.add(imgPathThree);
        imgStringList.add(imgPathFour);
        imgStringList.add(imgPathFive);
        imgStringList.add(imgPathSix);
        imgStringList.add(imgPathSeven);
        imgStringList.add(imgPathEight);
        Bitmap bitmap = null;
        // This runs on a background thread. The decrypted bitmap is posted to the handler as
        // message 8193 so signatureView is updated on the main thread.
        if (!TextUtils.isEmpty(signaturePsw) && signaturePsw.length() > 32) {
            bitmap = CryptUtils.loadEncryptedImage(signaturePath,
                signatureView, signaturePsw, false);
            Message msg = handler.obtainMessage(8193, bitmap);
            msg.sendToTarget();
        }
        // The JPEG copy path keeps the signature path up to one character past its last dot and
        // appends "jpg", so the file sits beside the encrypted image.
        String saveas = signaturePath.substring(0,
            signaturePath.lastIndexOf(".") + 2) + "jpg";
        CreateSiteFiveActivity.saveJPGAfter(bitmap, saveas);
        imgStringList.add(saveas);

        // Index i works on list item i - 2 and sheet name i - 1. For example, i = 2 puts
        // imgPathOne on "Mains input copper bar", and i = 10 puts the signature on "Signature".
        // Empty paths get no sheet.
        for (int i = 2; i < imgStringList.size() + 2; i++) {
            if (TextUtils.isEmpty(imgStringList.get(i - 2))) {
                continue;
            }
            Sheet photoSheet = workbook.createSheet(sheetNames[i-1]);
            HSSFPatriarch patriarch = null;
            try {
                patriarch = (HSSFPatriarch) photoSheet.createDrawingPatriarch();
            } catch (Throwable t) {
                Log.d("", "" + t);
            }
            // i = 8 is slot seven, which can hold three photos, so the split photoPaths list is
            // used instead of the joined string.
            if (i == 8) {
                List<Map<String, byte[]>> photoMapList = buildPhotoMaps(photoPaths);
                insertPictures(workbook, patriarch, photoMapList);
            } else {
                HashMap<String, byte[]> photos = buildPhotoBytes(imgStringList.get(i
                    - 2));
                insertPicture(workbook, patriarch, photos);
            }
        }
    }

    /**
     * Writes a four-cell row in the normal style: three text cells and, in column 3, a document
     * hyperlink to the given address labeled with xls_survey_photo. Each link cell gets a newly
     * created style and font.
     */
    private void writeLinkRow(int rowIndex, String title, String cell1, String cell2, String target,
                              int column, int row, String address) {
        Row row1 = null;
        Cell cell = null;
        row1 = sheet.createRow(rowIndex);
        for (int i = 0; i < 4; i++) {
            cell = row1.createCell(i);
            cell.setCellStyle(normalCellStyle);
            if (i == 0) {
                cell.setCellValue(title);
            } else if (i == 1) {
                cell.setCellValue(cell1);
            } else if (i == 2) {
                cell.setCellValue(cell2);
            } else {
                CreationHelper createHelper = workbook.getCreationHelper();
                CellStyle linkCellStyle = workbook.createCellStyle();
                Font linkFont = workbook.createFont();
                linkFont.setUnderline(Font.U_SINGLE);
                linkFont.setColor(IndexedColors.BLUE.getIndex());
                linkCellStyle.setFont(linkFont);
                linkCellStyle.setAlignment(HorizontalAlignment.CENTER);
                Hyperlink file = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
                file.setAddress(address);
                cell.setHyperlink(file);
                cell.setCellValue(getString(R.string.xls_survey_photo));
                cell.setCellStyle(linkCellStyle);
            }
        }
    }

    /**
     * Writes four text cells in the normal style on the shared main sheet, replacing any row
     * already at that index.
     */
    private void writeInfoRow(int rowIndex, String title, String cell1, String cell2,
                              String cell3) {
        Row row1 = null;
        Cell cell = null;
        row1 = sheet.createRow(rowIndex);
        for (int i = 0; i < 4; i++) {
            cell = row1.createCell(i);
            cell.setCellStyle(normalCellStyle);
            if (i == 0) {
                cell.setCellValue(title);
            } else if (i == 1) {
                cell.setCellValue(cell1);
            } else if (i == 2) {
                cell.setCellValue(cell2);
            } else {
                cell.setCellValue(cell3);
            }
        }
    }

    /**
     * Merges on the shared main sheet field; mergeRegion takes the sheet as a parameter instead.
     */
    private void mergeCols(int rowStartIndex, int rowEndIndex, int colStartIndex, int colEndIndex) {
        CellRangeAddress range = new CellRangeAddress(rowStartIndex, rowEndIndex, colStartIndex,
            colEndIndex);
        sheet.addMergedRegion(range);
    }

    /**
     * 填充检测结果工作表
     */
    private void fillCheckSheet(HSSFWorkbook workbook) {
        // This local sheet shadows the field, so the section rows go to the check sheet while
        // helpers that use the field still write to the main sheet.
        Sheet sheet = workbook.createSheet(checkSheetNames[0]);
        sheet.setColumnWidth(0, 7200);
        sheet.setColumnWidth(1, 9600);
        sheet.setColumnWidth(2, 9600);
        sheet.setColumnWidth(3, 19200);
        sheet.setColumnWidth(4, 9600);
        sheet.setColumnWidth(5, 7200);
        // tmpRowIndex grows by one per row. Each section is a merged header, a repeated column
        // header row, then item rows whose last column comes from getCheckResult.
        int tmpRowIndex = 0;
        mergeRegion(sheet, tmpRowIndex, tmpRowIndex, 0, 5);
        writeFileHeader(getResourceString(R.string.charged_check), sheet, tmpRowIndex);
        tmpRowIndex += 1;
        // The column header row is repeated at the top of every section.
        writePhotoCell(sheet, tmpRowIndex, getResourceString(R.string.serial_number_ups),
            getResourceString(R.string.Test_purpose), getResourceString(R.string.operational_content_ups),
            getResourceString(R.string.Test_content), getResourceString(R.string.Normal_test_result),
            getResourceString(R.string.test_conclusion));
        tmpRowIndex += 1;
        //----------带电检查
        writePhotoCell(sheet, tmpRowIndex, "1", getResourceString(R.string.charged_check_title_one),
            getResourceString(R.string.charged_check_operational_content_one),
            getResourceString(R.string.charged_check_test_content_one),
            getResourceString(R.string.charged_check_test_result), getCheckResult(0));
        // Charged-check items use testList indexes 0 to 3, and hardware items use indexes 4 to 12.
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "2", getResourceString(R.string.charged_check_title_two),
            getResourceString(R.string.charged_check_operational_content_two),
            getResourceString(R.string.charged_check_test_content_two),
            getResourceString(R.string.charged_check_test_result), getCheckResult(1));
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "3", getResourceString(R.string.charged_check_title_three),
            getResourceString(R.string.charged_check_operational_content_three),
            getResourceString(R.string.charged_check_test_content_three),
            getResourceString(R.string.charged_check_test_result), getCheckResult(2));
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "4", getResourceString(R.string.charged_check_title_four),
            getResourceString(R.string.charged_check_operational_content_four),
            getResourceString(R.string.charged_check_test_content_four),
            getResourceString(R.string.charged_check_test_result), getCheckResult(3));
        tmpRowIndex += 1;
        mergeRegion(sheet, tmpRowIndex, tmpRowIndex, 0, 5);
        writeFileHeader(getResourceString(R.string.check_UPS_hardware_installation_quality),
            sheet, tmpRowIndex);
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, getResourceString(R.string.serial_number_ups),
            getResourceString(R.string.Test_purpose), getResourceString(R.string.operational_content_ups),
            getResourceString(R.string.Test_content), getResourceString(R.string.Normal_test_result),
            getResourceString(R.string.test_conclusion));
        tmpRowIndex += 1;
        //----------UPS硬件安装质量
        writePhotoCell(sheet, tmpRowIndex, "1", getResourceString(R.string.check_ups_quality_one),
            getResourceString(R.string.check_ups_quality_test_method_one),
            getResourceString(R.string.check_ups_quality_test_content_one),
            getResourceString(R.string.check_ups_quality_test_result_one), getCheckResult(4));
        tmpRowIndex += 1;
        // Items with photos are written by writePhotoLinkCell, with a seventh link column to the
        // sheet for that item. Index 5 goes to checkItemSheetNames[3], and index 10 below to [4].
        writePhotoLinkCell(sheet, tmpRowIndex, "2", getResourceString(R.string.check_ups_quality_two),
            getResourceString(R.string.check_ups_quality_test_method_two),
            getResourceString(R.string.check_ups_quality_test_content_two),
            getResourceString(R.string.check_ups_quality_test_result_two), getCheckResult(5), checkItemSheetNames[3]);
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "3", getResourceString(R.string.check_ups_quality_three),
            getResourceString(R.string.check_ups_quality_test_method_three),
            getResourceString(R.string.check_ups_quality_test_content_three),
            getResourceString(R.string.check_ups_quality_test_result_three), getCheckResult(6));
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "4", getResourceString(R.string.check_ups_quality_four),
            getResourceString(R.string.check_ups_quality_test_method_three),
            getResourceString(R.string.check_ups_quality_test_content_four),
            getResourceString(R.string.check_ups_quality_test_result_four), getCheckResult(7));
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "5", getResourceString(R.string.check_ups_quality_five),
            getResourceString(R.string.check_ups_quality_test_method_three),
            getResourceString(R.string.check_ups_quality_test_content_five),
            getResourceString(R.string.check_ups_quality_test_result_five), getCheckResult(8));
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "6", getResourceString(R.string.check_ups_quality_six),
            getResourceString(R.string.check_ups_quality_test_method_three),
            getResourceString(R.string.check_ups_quality_test_content_six),
            getResourceString(R.string.check_ups_quality_test_result_six), getCheckResult(9));
        tmpRowIndex += 1;
        writePhotoLinkCell(sheet, tmpRowIndex, "7", getResourceString(R.string.check_ups_quality_seven),
            getResourceString(R.string.check_ups_quality_test_method_seven),
            getResourceString(R.string.check_ups_quality_test_content_seven),
            getResourceString(R.string.check_ups_quality_test_result_seven), getCheckResult(10), checkItemSheetNames[4]);
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "8", getResourceString(R.string.check_ups_quality_eight),
            getResourceString(R.string.check_ups_quality_test_method_eight),
            getResourceString(R.string.check_ups_quality_test_content_eight),
            getResourceString(R.string.check_ups_quality_test_result_eight), getCheckResult(11));
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "9", getResourceString(R.string.check_ups_quality_nine),
            getResourceString(R.string.check_ups_quality_test_method_nine),
            getResourceString(R.string.check_ups_quality_test_content_nine),
            getResourceString(R.string.check_ups_quality_test_result_nine), getCheckResult(12));
        tmpRowIndex += 1;

        mergeRegion(sheet, tmpRowIndex, tmpRowIndex, 0, 5);
        writeFileHeader(getResourceString(R.string.short_circuit_test), sheet, tmpRowIndex);
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, getResourceString(R.string.serial_number_ups),
            getResourceString(R.string.Test_purpose), getResourceString(R.string.operational_content_ups),
            getResourceString(R.string.Test_content), getResourceString(R.string.Normal_test_result),
            getResourceString(R.string.test_conclusion));
        tmpRowIndex += 1;
        //----------短路测试
        writePhotoLinkCell(sheet, tmpRowIndex, "1", getResourceString(R.string.short_circuit_test_one),
            getResourceString(R.string.short_circuit_test_operational_content_one),
            getResourceString(R.string.short_circuit_test_content_one),
            getResourceString(R.string.short_circuit_test_result_one), getCheckResult(18), checkItemSheetNames[5]);
        // The short-circuit items use indexes 18 to 21 and link to sheets [5] to [8].
        tmpRowIndex += 1;
        writePhotoLinkCell(sheet, tmpRowIndex, "2", getResourceString(R.string.short_circuit_test_two),
            getResourceString(R.string.short_circuit_test_operational_content_two),
            getResourceString(R.string.short_circuit_test_content_two),
            getResourceString(R.string.short_circuit_test_result_two), getCheckResult(19), checkItemSheetNames[6]);
        tmpRowIndex += 1;
        writePhotoLinkCell(sheet, tmpRowIndex, "3", getResourceString(R.string.short_circuit_test_three),
            getResourceString(R.string.short_circuit_test_operational_content_three),
            getResourceString(R.string.short_circuit_test_content_three),
            getResourceString(R.string.short_circuit_test_result_three), getCheckResult(20), checkItemSheetNames[7]);
        tmpRowIndex += 1;
        writePhotoLinkCell(sheet, tmpRowIndex, "4", getResourceString(R.string.short_circuit_test_four),
            getResourceString(R.string.short_circuit_test_operational_content_four),
            getResourceString(R.string.short_circuit_test_content_four),
            getResourceString(R.string.short_circuit_test_result_four), getCheckResult(21), checkItemSheetNames[8]);
        tmpRowIndex += 1;

        mergeRegion(sheet, tmpRowIndex, tmpRowIndex, 0, 5);
        writeFileHeader(getResourceString(R.string.Line_sequence_check), sheet, tmpRowIndex);
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, getResourceString(R.string.serial_number_ups),
            getResourceString(R.string.Test_purpose), getResourceString(R.string.operational_content_ups),
            getResourceString(R.string.Test_content), getResourceString(R.string.Normal_test_result),
            getResourceString(R.string.test_conclusion));
        tmpRowIndex += 1;
        //----------线序校验
        writePhotoCell(sheet, tmpRowIndex, "1", getResourceString(R.string.Line_sequence_check_one),
            getResourceString(R.string.Line_sequence_check_test_method_one),
            getResourceString(R.string.Line_sequence_check_test_content_one),
            getResourceString(R.string.Line_sequence_check_test_result_one), getCheckResult(22));
        // The line-sequence items use indexes 22 to 25 without photo links.
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "2", getResourceString(R.string.Line_sequence_check_two),
            getResourceString(R.string.Line_sequence_check_test_method_two),
            getResourceString(R.string.Line_sequence_check_test_content_two),
            getResourceString(R.string.Line_sequence_check_test_result_two), getCheckResult(23));
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "3", getResourceString(R.string.Line_sequence_check_three),
            getResourceString(R.string.Line_sequence_check_test_method_three),
            getResourceString(R.string.Line_sequence_check_test_content_three),
            getResourceString(R.string.Line_sequence_check_test_result_three), getCheckResult(24));
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, "4", getResourceString(R.string.Line_sequence_check_four),
            getResourceString(R.string.Line_sequence_check_test_method_four),
            getResourceString(R.string.Line_sequence_check_test_content_four),
            getResourceString(R.string.Line_sequence_check_test_result_four), getCheckResult(25));
        tmpRowIndex += 1;

        //----------UPS型号与接线方式
        if (testList.size() >= 33) {
            // Items 31 and 32 carry the model and wiring texts from the earlier step; an empty
            // value or the text "null" counts as missing.
            CreateSiteTest superposition = testList.get(31);
            CreateSiteTest linesquence = testList.get(32);
            boolean superpositionFlag = false;
            boolean linessequenceFlag = false;
            if (TextUtils.isEmpty(superposition.getTestContent()) || "null".equals(superposition.getTestContent())) {
                superpositionFlag = false;
            } else {
                superpositionFlag = true;
            }
            if (TextUtils.isEmpty(linesquence.getTestContent()) || "null".equals(linesquence.getTestContent())) {
                linessequenceFlag = false;
            } else {
                linessequenceFlag = true;
            }
            // A missing value shows a toast and ends the sheet here, so the copper bar rows below
            // are not written.
            if (!superpositionFlag || !linessequenceFlag) {
                ToastUtil.showShortToast(getString(R.string.Please_select_the_wiring_type_of_the_UPS));
                return;
            }
            // The header reads "model-wiring(switch setting label)", for example "A-B(...)" for
            // values A and B.
            String s = superposition.getTestContent() + "-" + linesquence.getTestContent() + "(" +
                getString(R.string.setting_start_debuging_switch_setting) + ")";
            mergeRegion(sheet, tmpRowIndex, tmpRowIndex, 0, 5);
            writeFileHeader(s, sheet, tmpRowIndex);
        } else {
            // With fewer than 33 items only a toast is shown and the rows below still run;
            // submission never gets here this way, because checkTestResults requires 38 items.
            ToastUtil.showShortToast(getString(R.string.Please_improve_carrier_information_collection_first));
        }
        // The index moves past the header row in both branches.
        tmpRowIndex += 1;
        writePhotoCell(sheet, tmpRowIndex, getResourceString(R.string.serial_number_ups),
            getResourceString(R.string.Test_purpose), getResourceString(R.string.operational_content_ups),
            getResourceString(R.string.Test_content), getResourceString(R.string.Normal_test_result),
            getResourceString(R.string.test_conclusion));
        tmpRowIndex += 1;
        //----------铜排与电池开关盒检查
        writePhotoLinkCell(sheet, tmpRowIndex, "1", getResourceString(R.string.main_road_input_copper_row),
                getResourceString(R.string.main_road_input_copper_row_operational),
                getResourceString(R.string.main_road_input_copper_row),
                getResourceString(R.string.main_road_input_copper_row_result), getCheckResult(33), checkItemSheetNames[9]);
        tmpRowIndex += 1;
        // The copper bar and switch box items use indexes 33 to 37 and link to sheets [9] to [13].
        writePhotoLinkCell(sheet, tmpRowIndex, "2", getResourceString(R.string.bypass_input_busbar),
                getResourceString(R.string.bypass_road_input_copper_row_operational),
                getResourceString(R.string.bypass_input_busbar),
                getResourceString(R.string.bypass_road_input_copper_row_result), getCheckResult(34), checkItemSheetNames[10]);
        tmpRowIndex += 1;
        writePhotoLinkCell(sheet, tmpRowIndex, "3", getResourceString(R.string.output_copper_row),
                getResourceString(R.string.output_copper_row_operational),
                getResourceString(R.string.output_copper_row), getResourceString(R.string.output_copper_row_result), getCheckResult(35), checkItemSheetNames[11]);
        tmpRowIndex += 1;
        writePhotoLinkCell(sheet, tmpRowIndex, "4", getResourceString(R.string.battery_copper_row), getResourceString(R.string.battery_row_operational),
                getResourceString(R.string.battery_copper_row), getResourceString(R.string.battery_row_result), getCheckResult(36), checkItemSheetNames[12]);
        tmpRowIndex += 1;
        writePhotoLinkCell(sheet, tmpRowIndex, "5", getResourceString(R.string.battery_switch_box),
                getResourceString(R.string.battery_switch_box_operational),
                getResourceString(R.string.battery_switch_box), getResourceString(R.string.battery_switch_box_result), getCheckResult(37), checkItemSheetNames[13]);
    }

    /**
     * Same as mergeCols but on an explicit sheet, which fillCheckSheet needs for its own sheet.
     */
    private void mergeRegion(Sheet sheet, int rowStartIndex, int rowEndIndex, int colStartIndex,
                             int colEndIndex) {
        CellRangeAddress range = new CellRangeAddress(rowStartIndex, rowEndIndex, colStartIndex,
            colEndIndex);
        sheet.addMergedRegion(range);
    }

    /**
     * Writes a six-cell header row in the grey header style, with the text in column 0; callers
     * merge the six columns first.
     */
    private void writeFileHeader(String cell1, Sheet sheet, int index) {
        Row row1 = null;
        Cell cell = null;
        row1 = sheet.createRow(index);
        for (int i = 0; i < 6; i++) {
            cell = row1.createCell(i);
            cell.setCellStyle(headerCellStyle);
            if (i == 0) {
                cell.setCellValue(cell1);
            } else {
                cell.setCellValue("");
            }
        }
    }

    /**
     * Writes six text cells in the normal style, used for both column headers and item rows.
     */
    private void writePhotoCell(Sheet sheet, int index, String param1, String param2, String param3,
                                String param4, String param5, String param6) {
        Row itemRow = sheet.createRow(index);
        for (int i = 0; i < 6; i++) {
            Cell cell = itemRow.createCell(i);
            cell.setCellStyle(normalCellStyle);
            if (i == 0) {
                cell.setCellValue(param1);
            } else if (i == 1) {
                cell.setCellValue(param2);
            } else if (i == 2) {
                cell.setCellValue(param3);
            } else if (i == 3) {
                cell.setCellValue(param4);
            } else if (i == 4) {
                cell.setCellValue(param5);
            } else if (i == 5) {
                cell.setCellValue(param6);
            }
        }
    }

    /**
     * Writes six text cells plus a seventh hyperlink cell pointing to cell A1 of the named sheet,
     * whose name is quoted in the address.
     */
    private void writePhotoLinkCell(Sheet sheet, int index, String param1, String param2, String param3, String param4, String param5, String param6, String param7) {
        Row itemRow = sheet.createRow(index);
        for (int i = 0; i < 7; i++) {
            Cell cell = itemRow.createCell(i);
            cell.setCellStyle(normalCellStyle);
            if (i == 0) {
                cell.setCellValue(param1);
            } else if (i == 1) {
                cell.setCellValue(param2);
            } else if (i == 2) {
                cell.setCellValue(param3);
            } else if (i == 3) {
                cell.setCellValue(param4);
            } else if (i == 4) {
                cell.setCellValue(param5);
            } else if (i == 5) {
                cell.setCellValue(param6);
            } else {
                CreationHelper createHelper = workbook.getCreationHelper();
                CellStyle linkCellStyle = workbook.createCellStyle();
                Font linkFont = workbook.createFont();
                linkFont.setUnderline(Font.U_SINGLE);
                linkFont.setColor(IndexedColors.BLUE.getIndex());
                linkCellStyle.setFont(linkFont);
                linkCellStyle.setAlignment(HorizontalAlignment.CENTER);
                Hyperlink file = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
                file.setAddress("'" + param7 + "'!A1");
                cell.setHyperlink(file);
                cell.setCellValue(getString(R.string.xls_survey_photo));
                cell.setCellStyle(linkCellStyle);
            }
        }
    }

    /**
     * Maps an item's isPass value to a label: 1 is pass, 2 is fail, and any other value, 0 for
     * example, is irrelevant. The index must exist in testList.
     */
    private String getCheckResult(int position) {
        int isPass = testList.get(position).getIsPass();
        if (isPass == 1) {
            return getResourceString(R.string.charged_check_pass);
        } else if (isPass == 2) {
            return getResourceString(R.string.charged_check_fail);
        } else {
            return getResourceString(R.string.charged_check_Irrelevant);
        }
    }

    /**
     * 填充照片链接行、检测结果表并生成各照片工作表
     */
    private void fillSheetsLayoutTwo() {
        String cont1 = getResourceString(R.string.inlet_and_outlet_line_blocking);
        String cont2 = getResourceString(R.string.inout_photo);
        String cont3 = getResourceString(R.string.tip_top_and_bottom);
        String cont4 = imgPathSeven;
        // Rows 35 and 36 link to the slot-seven and slot-eight photo sheets, which are
        // checkItemSheetNames[0] and [1].
        writeLinkRow(35, cont1, cont2, cont3, cont4, 3, 1, "'" + checkItemSheetNames[0] + "'!A1");
        writeLinkRow(36, getResourceString(R.string.boot_people_take_pictures),
            getResourceString(R.string.take_a_photo),
            getResourceString(R.string.please_take_a_hoto_next_to_the_boot_device), imgPathEight, 3, 1, "'" + checkItemSheetNames[1] + "'!A1");

        // Rows 37 to 39 hold rack capacity, module capacity and module count. Column 0 spans all
        // three rows and column 1 the two module rows.
        mergeCols(37, 39, 0, 0);
        mergeCols(38, 39, 1, 1);
        writeInfoRow(37, getResourceString(R.string.setting_ups_module_info),
            getResourceString(R.string.setting_ups_module_info_setting_one),
            getResourceString(R.string.setting_ups_module_info_setting_rack_capacity), getTrimmedText(rackCapacityInput));
        writeInfoRow(38, "", getResourceString(R.string.setting_ups_module_info_setting_module),
            getResourceString(R.string.setting_ups_module_info_setting_module_capacity), getTrimmedText(moduleCapacityInput));
        writeInfoRow(39, "", "",
            getResourceString(R.string.setting_ups_module_info_setting_module_num), getTrimmedText(moduleNumInput));

        // Rows 40 to 44 form the remark block, merged the same way as in the standard layout; row
        // 45 links to the signature sheet.
        writeInfoRow(40, getResourceString(R.string.beizhu), getTrimmedText(remarkInput), "", "");
        writeInfoRow(41, "", "", "", "");
        writeInfoRow(42, "", "", "", "");
        writeInfoRow(43, "", "", "", "");
        writeInfoRow(44, "", "", "", "");
        mergeCols(40, 44, 0, 0);
        mergeCols(40, 44, 1, 2);
        mergeCols(40, 44, 3, 3);

        writeLinkRow(45, getResourceString(R.string.qianming), "", "", "", 3, 1, "'" + checkItemSheetNames[2] + "'!A1");
        mergeCols(45, 45, 1, 2);
        // The check sheet is built while the shared workbook is still open, before the photo
        // sheets.
        fillCheckSheet(workbook);

        // One path list per photo sheet, in checkItemSheetNames order: slot seven, slot eight, the
        // signature JPEG, then one list per photo test item.
        List<List<String>> imgStringList = new ArrayList<>();
        List<String> imgList0 = new ArrayList<>();
        for (int x = 0; x < photoPaths.size(); x++) {
            imgList0.add(photoPaths.get(x));
        }
        imgStringList.add(imgList0);
        List<String> imgList1 = new ArrayList<>();
        imgList1.add(imgPathEight);
        imgStringList.add(imgList1);
        Bitmap bitmap = null;
        // As in the standard layout, the decrypted signature goes to the handler for display and
        // is also saved as a JPEG for its sheet.
        if (!TextUtils.isEmpty(signaturePsw) && signaturePsw.length() > 32) {
            bitmap = CryptUtils.loadEncryptedImage(signaturePath,
                    signatureView, signaturePsw, false);
            Message msg = handler.obtainMessage(8193, bitmap);
            msg.sendToTarget();
        }
        String saveas = signaturePath.substring(0,
                signaturePath.lastIndexOf(".") + 2) + "jpg";
        CreateSiteFiveActivity.saveJPGAfter(bitmap, saveas);
        List<String> imgList2 = new ArrayList<>();
        imgList2.add(saveas);
        imgStringList.add(imgList2);
        // Adds the photo lists of items 5, 10, 18 to 21 and 33 to 37, eleven lists. With the three
        // above this gives fourteen, one per sheet name, provided testList has at least 38 items,
        // which checkTestResults enforces.
        for (int t = 0; t < testList.size(); t++) {
            if (t == 5 || t == 10 || t == 18 || t == 19 || t == 20 || t == 21 || t == 33 || t == 34 || t == 35 ||
                t == 36 || t == 37) {
                imgStringList.add(testList.get(t).getImgPaths());
            }
        }
        // Every name gets a sheet even when its list is empty, and insertPictures places that
        // list's photos side by side.
        for (int i = 0; i < checkItemSheetNames.length; i++) {
            Sheet photoSheet = workbook.createSheet(checkItemSheetNames[i]);
            HSSFPatriarch patriarch = null;
            try {
                patriarch = (HSSFPatriarch) photoSheet.createDrawingPatriarch();
            } catch (Throwable t) {
                Log.d("", "" + t);
            }
            List<Map<String, byte[]>> photoMapList = buildPhotoMaps(imgStringList.get(i));
            insertPictures(workbook, patriarch, photoMapList);
        }
    }

    /**
     * 拼接图片路径
     */
    private String appendPhotoPath(String imgPath) {
        String newstring = "";
        int count = photoPaths.size();
        // Returns the rejoined list after adding, or "" when the path is empty or three paths are
        // already stored, which onPhotoPicked treats as the limit.
        if (!TextUtils.isEmpty(imgPath) && count < 3) {
            photoPaths.add(imgPath);
            newstring = joinPaths(photoPaths);
        }
        return newstring;
    }

    /**
     * 拼接图片名称
     */
    private String appendPhotoName(String imgName) {
        String newstring = "";
        int count = photoNames.size();
        // Same rule for names, kept parallel to photoPaths.
        if (!TextUtils.isEmpty(imgName) && count < 3) {
            photoNames.add(imgName);
            newstring = joinPaths(photoNames);
        }
        return newstring;
    }

    /**
     * 合并路径字符串
     */
    private String joinPaths(List<String> paths) {
        // An empty or null list gives "". One entry is returned as is, and more are joined, for
        // example ["a", "b"] gives "a#==#==#b".
        StringBuilder sb = new StringBuilder();
        if (null == paths || paths.isEmpty()) {
            return sb.toString();
        }

        int listSize = paths.size();
        if (listSize == 1) {
            sb.append(paths.get(0));
        } else {
            for (int i = 0; i < listSize; i++) {
                sb.append(paths.get(i));
                if (i < listSize - 1) {
                    sb.append(SPLIT_CHAR);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 分割照片路径字符串
     */
    private List<String> splitPaths(String pathList) {
        // Reverses joinPaths: "a#==#==#b" gives ["a", "b"], a string without the separator gives a
        // one-item list, and empty gives an empty list.
        List<String> paths = new ArrayList<>(3);
        if (TextUtils.isEmpty(pathList)) {
            return paths;
        }

        if (pathList.contains(SPLIT_CHAR)) {
            paths.addAll(Arrays.asList(pathList.split(SPLIT_CHAR)));
        } else {
            paths.add(pathList);
        }
        return paths;
    }

    /**
     * Shows each view's path, passing over null views; an empty path hides its view.
     */
    private void showPhotos(Map<ImageView, String> photoViews) {
        if (null == photoViews || photoViews.isEmpty()) {
            return;
        }
        for (Map.Entry<ImageView, String> entry : photoViews.entrySet()) {
            ImageView v = entry.getKey();
            String path = entry.getValue();
            if (null == v) {
                continue;
            }
            showPhoto(path, v);
        }
    }

    private void showPhoto(String photoPath, ImageView v) {
        // A missing or empty path makes the view INVISIBLE, so it keeps its space; its old tag is
        // not cleared here.
        if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setImageBitmap(loadBitmap(photoPath));
            // The tag holds the shown path, which previewPhoto opens and clearPhoto uses to find
            // the entry to remove.
            v.setTag(photoPath);
        }
    }

    /**
     * Always returns the three slot-seven views, each with photoPaths entry 0, 1 or 2, or "" when
     * there are fewer photos, so unused views are hidden.
     */
    private Map<ImageView, String> getPhotoViewMap() {
        Map<ImageView, String> photos = new HashMap<>(3);
        int pathSize = photoPaths.size();
        String seven = "";
        if (pathSize > 0) {
            seven = photoPaths.get(0);
        }
        photos.put(photoSevenView, seven);
        String seven1 = "";
        if (pathSize > 1) {
            seven1 = photoPaths.get(1);
        }
        photos.put(photoSevenTwoView, seven1);
        String seven2 = "";
        if (pathSize > 2) {
            seven2 = photoPaths.get(2);
        }
        photos.put(photoSevenThreeView, seven2);
        return photos;
    }

    /**
     * Runs on a background thread and blocks on the request. It sends the site's device id,
     * project id, SN and standard, then posts a handler message for the outcome.
     */
    private void queryApprovers() {
        RefreshCheckStatus checkStatus = new RefreshCheckStatus();
        checkStatus.setReserved1("GetApproversInfos");
        checkStatus.setReserved2(siteInfo.getDeviceId());
        checkStatus.setReserved3(projectId);
        checkStatus.setStatus(siteInfo.getSncode());
        checkStatus.setMessage(standard);
        Result result = FileUtils.postRefreshCheckStatus(checkStatus, projectId, this);
        // Code 0 maps the status string to a message: empty gives 10, "0" gives 11, "-1" gives 12,
        // "7" gives 13, and anything else 14. Messages 10 to 12 rebuild and upload the files, 13
        // marks the site passed, and 14 marks it submitted but not passed.
        if (result != null && result.getCode() == 0) {
            String uhss = result.getStatus();
            Log.d("", UtilTools.maskFirstHalf(siteInfo.getSncode()) + "|" + uhss);
            if (TextUtils.isEmpty(uhss)) {
                handler.sendEmptyMessage(10);
            } else if ("0".equals(uhss)) {
                handler.sendEmptyMessage(11);
            } else if ("-1".equals(uhss)) {
                handler.sendEmptyMessage(12);
            } else if ("7".equals(uhss)) {
                handler.sendEmptyMessage(13);
            } else {
                handler.sendEmptyMessage(14);
            }
        } else if (null == result) {
            Log.d("", "result == null");
            handler.sendEmptyMessage(291);
        } else {
            Log.d("", UtilTools.maskFirstHalf(siteInfo.getSncode()) + "|" + result.getCode());
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * Special projects check test results and module fields, other projects the measured inputs,
     * model, wiring and photos one to six. Both then check slot seven, slot eight and the
     * signature, and the first failure shows its toast and returns false.
     */
    private boolean checkBeforeCreate() {
        if (GlobalStore.isSpecialProject()) {
            if (!checkTestResults()) {
                return false;
            }
        } else {
            if (!checkDebugInputs()) {
                return false;
            }
        }
        return checkPhotosAndSign();
    }

    private boolean checkTestResults() {
        // Fewer than 38 step-one results means that step was not completed.
        if (null == testList || testList.size() < 38) {
            ToastUtil.showLongToast(getResources().getString(R.string.check_bg_item));
            Log.d("", UtilTools.maskFirstHalf(siteInfo.getSncode()) + " = BG Not Complete!");
            return false;
        }
        // Module capacity, module count and rack capacity are required only in special projects.
        if (GlobalStore.isSpecialProject()) {
            if (isTextEmpty(moduleCapacityInput)
                || isTextEmpty(moduleNumInput)
                || isTextEmpty(rackCapacityInput)) {
                ToastUtil.showShortToast(getString(R.string.please_confirm) +
                    getString(R.string.model_attribute) +
                    getString(R.string.information));
                return false;
            }
        }

        // Only lines three to five of main and bypass are required, outputs only without an
        // integrated UPS, battery lines three and four, then temperature and humidity.
        if (isTextEmpty(mainThreeInput) || isTextEmpty(mainFourInput)
            || isTextEmpty(mainFiveInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_main_input) +
                getString(R.string.information));
            return false;
        }
        if (isTextEmpty(bypassThreeInput) || isTextEmpty(bypassFourInput)
            || isTextEmpty(bypassFiveInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_bypass_input) +
                getString(R.string.information));
            return false;
        }
        boolean b = isTextEmpty(outputThreeInput) || isTextEmpty(outputFourInput)
            || isTextEmpty(outputFiveInput);
        if (!integratedUps && b) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_output) +
                getString(R.string.information));
            return false;
        }
        if (isTextEmpty(batteryThreeInput) || isTextEmpty(batteryFourInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_battery) +
                getString(R.string.information));
            return false;
        }
        if (isTextEmpty(temperatureInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_ambient_temperature) +
                getString(R.string.information));
            return false;
        }
        if (isTextEmpty(humidityInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_environment_humidity) +
                getString(R.string.information));
            return false;
        }

        return true;
    }

    private boolean checkDebugInputs() {
        // The checks run in screen order, so the toast names the first missing section: main,
        // bypass, output, battery, temperature, humidity, model, wiring, then photos.
        if (isTextEmpty(mainThreeInput) || isTextEmpty(mainFourInput) || isTextEmpty(mainFiveInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_main_input) +
                getString(R.string.information));
            return false;
        }
        if (isTextEmpty(bypassThreeInput) || isTextEmpty(bypassFourInput) || isTextEmpty(bypassFiveInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_bypass_input) +
                getString(R.string.information));
            return false;
        }
        boolean b = isTextEmpty(outputThreeInput) || isTextEmpty(outputFourInput) ||
            isTextEmpty(outputFiveInput);
        if (!integratedUps && b) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_output) +
                getString(R.string.information));
            return false;
        }
        if (isTextEmpty(batteryThreeInput) || isTextEmpty(batteryFourInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_battery) +
                getString(R.string.information));
            return false;
        }

        if (isTextEmpty(temperatureInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_ambient_temperature) +
                getString(R.string.information));
            return false;
        }

        if (isTextEmpty(humidityInput)) {
            ToastUtil.showShortToast(getString(R.string.please_confirm) +
                getString(R.string.setting_start_debuging_environment_humidity) +
                getString(R.string.information));
            return false;
        }

        if (TextUtils.isEmpty(upsType)) {
            ToastUtil.showShortToast(getString(R.string.Please_select_the_model_of_the_UPS));
            return false;
        }

        if (TextUtils.isEmpty(upsWiringType)) {
            ToastUtil.showShortToast(getResourceString(R.string.Please_select_the_wiring_type_of_the_UPS));
            return false;
        }

        // 照片
        if (TextUtils.isEmpty(imgPathOne) || !new File(imgPathOne).exists()) {
            ToastUtil.showShortToast(getResourceString(R.string.please_take_or_select) +
                getResourceString(R.string.main_road_input_copper_row) +
                getResourceString(R.string.photo));
            return false;
        }
        if (TextUtils.isEmpty(imgPathTwo) || !new File(imgPathTwo).exists()) {
            ToastUtil.showShortToast(getResourceString(R.string.please_take_or_select) +
                getResourceString(R.string.bypass_input_busbar) +
                getResourceString(R.string.photo));
            return false;
        }
        if (TextUtils.isEmpty(imgPathThree) || !new File(imgPathThree).exists()) {
            ToastUtil.showShortToast(getResourceString(R.string.please_take_or_select) +
                getResourceString(R.string.output_copper_row) +
                getResourceString(R.string.photo));
            return false;
        }
        if (TextUtils.isEmpty(imgPathFour) || !new File(imgPathFour).exists()) {
            ToastUtil.showShortToast(getResourceString(R.string.please_take_or_select) +
                getResourceString(R.string.battery_copper_row) +
                getResourceString(R.string.photo));
            return false;
        }

        if (TextUtils.isEmpty(imgPathSix) || !new File(imgPathSix).exists()) {
            ToastUtil.showShortToast(getResourceString(R.string.please_take_or_select) +
                getResourceString(R.string.battery_switch_box) +
                getResourceString(R.string.photo));
            return false;
        }

        return true;
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 先上传配置文件
            if (msg.what == 0) {
                // Message 0, posted after the files are built, uploads the setup file. Each
                // successful upload posts its own index, so 1 leads to the report upload and 2
                // finishes.
                uploadFile(1);
            }
            // 配置文件上传成功后上传检查报告
            if (msg.what == 1) {
                // After the setup file is sent, its directory is deleted and the report upload
                // starts.
                FileUtils.deleteFileOrDirectory(CreateSiteFiveActivity.this, GlobalConstant.xmlDir);
                uploadFile(2);
            }
            if (msg.what == 2) {
                // Final step after both uploads: a toast shows if the site was not passed, the
                // flags are set to submitted, not passed and report not committed, the report
                // directory is deleted, and the next step screen opens.
                MyDefineProgressUtil.dismissProgress();
                if (!siteInfo.isPass()) {
                    ToastUtil.showShortToast(getResourceString(R.string.stock_success_to_upload));
                }
                siteInfo.setSubmit(true);
                siteInfo.setPass(false);
                siteInfo.setCommitCheckReport(false);
                siteDao.saveOrUpdateSiteInfo(siteInfo);
                FileUtils.deleteFileOrDirectory(CreateSiteFiveActivity.this, GlobalConstant.excelDir);
                Intent intent = new Intent(CreateSiteFiveActivity.this, CreateSiteThreeStepActivity.class);
                intent.putExtra("isCreate", true);
                intent.putExtra("parallelTaskBean", parallelTask);
                intent.putExtra("site", siteInfo);
                startActivity(intent);
            }

            // 上传失败
            if (msg.what == 291) {
                // Any failed or thrown upload, or a missing approver result, ends here; both
                // generated directories are deleted so the next attempt starts clean.
                MyDefineProgressUtil.dismissProgress();
                ToastUtil.showShortToast(getString(R.string.file_upload_failed_ups_cn));
                FileUtils.deleteFileOrDirectory(CreateSiteFiveActivity.this, GlobalConstant.xmlDir);
                FileUtils.deleteFileOrDirectory(CreateSiteFiveActivity.this, GlobalConstant.excelDir);
            }

            // 重新生成文件并上传
            if (msg.what == 10) {
                // Messages 10, 11 and 12 each save the draft, rebuild both files on a new
                // background thread and post 0 to restart the upload chain.
                Runnable runnable = () -> {
                    saveStepTwo();
                    buildSetupFile();
                    buildExcel();
                    handler.sendEmptyMessage(0);
                };
                Executors.newSingleThreadExecutor().submit(runnable);
            }

            if (msg.what == 11) {
                Runnable runnable = () -> {
                    saveStepTwo();
                    buildSetupFile();
                    buildExcel();
                    handler.sendEmptyMessage(0);
                };
                Executors.newSingleThreadExecutor().submit(runnable);
            }

            if (msg.what == 12) {
                Runnable runnable = () -> {
                    saveStepTwo();
                    buildSetupFile();
                    buildExcel();
                    handler.sendEmptyMessage(0);
                };
                Executors.newSingleThreadExecutor().submit(runnable);
            }

            // Status 13: the submit time is set only when the site was not already passed, and
            // then the site is marked submitted, passed and report committed before the next
            // screen opens.
            if (msg.what == 13) {
                MyDefineProgressUtil.dismissProgress();
                if (!siteInfo.isPass()) {
                    siteInfo.setSubmitTime(System.currentTimeMillis());
                }
                siteInfo.setSubmit(true);
                siteInfo.setPass(true);
                siteInfo.setCommitCheckReport(true);
                siteDao.saveOrUpdateSiteInfo(siteInfo);
                Intent intent = new Intent(CreateSiteFiveActivity.this,
                        CreateSiteThreeStepActivity.class);
                intent.putExtra("isCreate", true);
                intent.putExtra("site", siteInfo);
                intent.putExtra("parallelTaskBean", parallelTask);
                startActivity(intent);
            }

            // Status 14 marks the site submitted and report committed but not passed, then opens
            // the next step.
            if (msg.what == 14) {
                MyDefineProgressUtil.dismissProgress();
                siteInfo.setSubmit(true);
                siteInfo.setPass(false);
                siteInfo.setCommitCheckReport(true);
                siteDao.saveOrUpdateSiteInfo(siteInfo);
                Intent intent = new Intent(CreateSiteFiveActivity.this,
                        CreateSiteThreeStepActivity.class);
                intent.putExtra("isCreate", true);
                intent.putExtra("parallelTaskBean", parallelTask);
                intent.putExtra("site", siteInfo);
                startActivity(intent);
            }

            // 显示解密后的签名
            if (msg.what == 8193) {
                // Shows the decrypted signature only when the encrypted file still exists, and
                // hides the view otherwise.
                Bitmap bitmap = (Bitmap) msg.obj;
                if (!TextUtils.isEmpty(signaturePath) && new File(signaturePath).exists()) {
                    signatureView.setVisibility(View.VISIBLE);
                    signatureView.setImageBitmap(bitmap);
                } else {
                    signatureView.setVisibility(View.INVISIBLE);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Uploads the setup file for index 1 or the report for index 2, with the site SN, standard,
     * device and project ids. On success it posts the index itself, so the handler can chain the
     * next step; on failure it posts 291.
     */
    private void uploadFile(final int index) {
        final UploadUpsFile upsFile = new UploadUpsFile();
        File file = null;

        if (index == 1) {
            file = new File(setupFilePath);
            upsFile.setFileType("SetupConfigurationInfo");
            upsFile.setFileName(setupFileName);
        }

        if (index == 2) {
            file = new File(reportFilePath);
            upsFile.setFileType("SetupCheckingReport");
            upsFile.setFileName(reportFileName);
        }

        upsFile.setUpsFile(file);
        upsFile.setUpsName(siteInfo.getSncode());
        // The string CRCUtils.computeCrc32Hex returns for the file is sent in the UpsPath field.
        upsFile.setUpsPath(CRCUtils.computeCrc32Hex(file));
        upsFile.setReserved1("UploadSitePermitFile");
        upsFile.setUpsRemark(standard);
        upsFile.setReserved2(deviceId);
        upsFile.setUpsDescription(projectId);

        // The request runs on a new single-thread executor; only messages to the handler come back
        // to the main thread.
        Runnable runnable2 = () -> {
            try {
                Result uploadFileResult = FileUtils.postUpsFile(upsFile, projectId, this);
                if (uploadFileResult != null && uploadFileResult.getCode() == 0) {
                    Log.d("", "uploadFileInfo " + index + " : " +
                        uploadFileResult.getCode() +
                        "|id:" + UtilTools.maskFirstHalf(projectId));
                    handler.sendEmptyMessage(index);
                } else {
                    Log.d("", (uploadFileResult == null ?
                            " Fail " : " " + uploadFileResult.getCode()) + "  uploadFileInfo " + index);
                    handler.sendEmptyMessage(291);
                }
            } catch (Exception e) {
                ToastUtil.showShortToast(getString(R.string.local_file_non_existent));
                Log.d("", e.getMessage());
                handler.sendEmptyMessage(291);
            }
        };

        Executors.newSingleThreadExecutor().submit(runnable2);
    }

    /**
     * Decodes through a content URI from MyProvider. A read failure returns null, which showPhoto
     * passes to the view and buildPhotoBytes treats as no picture.
     */
    private Bitmap loadBitmap(String path) {
        Uri uri = MyProvider.getUri(this,new File(path));
        Bitmap bitmap;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                uri);
        } catch (IOException e) {
            Log.d("", e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 切换视图显隐
     */
    private void toggleContentView(int id) {
        // Only VISIBLE counts as shown, so a view that is INVISIBLE or GONE becomes VISIBLE.
        if (findViewById(id).getVisibility() == View.VISIBLE) {
            findViewById(id).setVisibility(View.GONE);
        } else {
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single-photo step of buildPhotoMaps. The map holds one ratio → JPEG entry, or is empty on
     * decode failure.
     */
    private HashMap<String, byte[]> buildPhotoBytes(String path) {
        HashMap<String, byte[]> photos = new HashMap<>();
        Bitmap bitmap = loadBitmap(path);
        // US symbols keep '.' as the decimal separator on every device locale, so Float.parseFloat
        // in insertPicture and insertPictures can read the key.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        if (null != bitmap) {
            // The key is width over height with two decimals, for example 4000 by 3000 gives
            // 1.3333, formatted as "1.33".
            String pp = df.format((float) bitmap.getWidth() / (float) bitmap.getHeight());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG quality 80 keeps the embedded pictures smaller than the quality-100 signature
            // JPEG. The bitmap is recycled right after compressing, since only the bytes are kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            photos.put(pp, bos.toByteArray());
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return photos;
    }

    /**
     * Once the site is submitted, saving shows no toast; before that, each back or header save
     * shows one.
     */
    private void showSaveHint() {
        if (siteInfo.isSubmit()) {
            return;
        }
        ToastUtil.showShortToast(getResourceString(R.string.me_ok_save));
    }
}
