/*
 * Runs one step of site creation as a checklist of 38 items held in testList. Each item's index
 * equals its position and ties it to a result TextView and, for photo items, up to three thumbnail
 * ImageViews. On start the items are built, and if a saved row exists for the site's sncode, the
 * pass states, photo paths and the two UPS selections are restored from JSON. Tapping a row opens
 * CreateSiteInputMsgActivity for that item, and onActivityResult copies the answer back by
 * position and redraws it. Leaving or pressing create serializes testList back to the DAO; create
 * then validates each section before opening CreateSiteFiveActivity.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.CreateSiteTwoStepOneDao;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.CreateSiteInfoOne;
import com.huawei.idcservice.domain.check.CreateSiteTest;
import com.huawei.idcservice.domain.check.CreateSiteTestInfoOne;
import com.huawei.idcservice.domain.check.Device;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.MySelectDialog;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.ViewUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for section headers, item rows, buttons and photo thumbnails.
 * onClick routes item rows to testList by fixed index, so those indices must stay in step with the
 * build order in initTestData.
 */
public class CreateSiteTestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent in initTestData and passed on unchanged to CreateSiteFiveActivity by
     * goToNextStep.
     */
    private ParallelTaskBean parallelTaskBean;
    /**
     * Starts as the "site" intent extra, and its sncode keys the saved checklist JSON. onResume
     * swaps it for the stored CreateSiteInfo with the same sncode when one exists, so the next
     * step receives the database copy.
     */
    private CreateSiteInfo siteInfo;
    /**
     * Holds every check item in build order: index i holds the item whose position is i.
     * onActivityResult, onClick, validateTests and the JSON restore all rely on that. Indices 31
     * and 32 carry the UPS model and wiring type in testContent rather than a test result.
     */
    private ArrayList<CreateSiteTest> testList = new ArrayList<CreateSiteTest>();
    /**
     * Stores the serialized checklist as a CreateSiteInfoOne row found by the "sncode" field. It
     * is created in initTestData before its first query.
     */
    private CreateSiteTwoStepOneDao twoStepOneDao;
    /**
     * Taken from the intent in initEvents and handed on unchanged to the next step.
     */
    private String copySiteSn;
    /**
     * Thumbnail ids that open a preview when clicked. It stays null until initImageViewIds runs,
     * which is why onClick checks for null before using it.
     */
    private List<Integer> imageViewIds;
    /**
     * Source of the refreshed site record that onResume loads.
     */
    private CreateSiteDao siteDao;
    /**
     * Options for the UPS model dialog, rebuilt by initUpsModelList. Each Device's select flag
     * decides whether the adapter highlights its row.
     */
    private ArrayList<Device> upsModelList = new ArrayList<Device>();
    /**
     * Label for the chosen UPS model. It is found in initViews and written both during restore and
     * on a dialog pick.
     */
    private TextView upsModelView;
    /**
     * Chosen UPS model name. It is compared with equals against option names to re-highlight the
     * matching row whenever the dialog list is filled.
     */
    private String selectedUpsModel;
    /**
     * Created on the first showUpsModelDialog call and reused afterwards, so its pixel height
     * comes from the list length at that first call.
     */
    private MySelectDialog upsModelDialog;
    /**
     * Adapter most recently set by fillDeviceView. The click handler reads this field at click
     * time when it calls notifyDataSetChanged.
     */
    private MyBaseAdapter deviceAdapter;
    /**
     * Label for the chosen wiring type, found in initViews.
     */
    private TextView wiringTypeView;
    /**
     * Options for the wiring type dialog, rebuilt by initWiringTypeList and shared by every dialog
     * instance.
     */
    private ArrayList<Device> wiringTypeList = new ArrayList<Device>();
    /**
     * Chosen wiring type name. The restore sets it from item 32 even when that is empty, and a
     * dialog pick sets it as well.
     */
    private String selectedWiringType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_site_test;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_test;
    }

    /**
     * Reads copySiteSn, then builds and restores the checklist. When saved data exists,
     * initTestData writes to upsModelView and wiringTypeView, so initViews must already have found
     * those views.
     */
    @Override
    protected void initEvents() {
        copySiteSn = getIntent().getStringExtra("copySiteSn");
        initTestData();
    }

    /**
     * Only the two selection labels are cached in fields. Every other view is looked up by id each
     * time it is needed.
     */
    @Override
    protected void initViews() {
        upsModelView = (TextView) findViewById(R.id.tv_select_the_model_of_the_ups);
        wiringTypeView = (TextView) findViewById(R.id.tv_select_wiring_type_of_ups);
    }

    /**
     * Registers this activity as listener on each section header, item row, both back controls,
     * the create button and the two selection rows. Each id registered here needs a case in
     * onClick; otherwise the click only reaches the thumbnail check at the end of that method.
     */
    @Override
    protected void loadScreenData() {
        findViewById(R.id.ll_charged_check).setOnClickListener(this);
        findViewById(R.id.ll_charged_check_content_one).setOnClickListener(this);
        findViewById(R.id.ll_charged_check_content_two).setOnClickListener(this);
        findViewById(R.id.ll_charged_check_content_three).setOnClickListener(this);
        findViewById(R.id.ll_charged_check_content_four).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_quality).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_one).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_two).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_three).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_four).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_five).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_six).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_seven).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_eight).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_content_nine).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_clear).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_clear_content_one).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_clear_content_two).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_clear_content_three).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_clear_content_four).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_clear_content_five).setOnClickListener(this);
        findViewById(R.id.ll_short_circuit_test).setOnClickListener(this);
        findViewById(R.id.ll_short_circuit_test_content_one).setOnClickListener(this);
        findViewById(R.id.ll_short_circuit_test_content_two).setOnClickListener(this);
        findViewById(R.id.ll_short_circuit_test_content_three).setOnClickListener(this);
        findViewById(R.id.ll_short_circuit_test_content_four).setOnClickListener(this);
        findViewById(R.id.ll_ups_power_up).setOnClickListener(this);
        findViewById(R.id.ll_ups_power_up_content_one).setOnClickListener(this);
        findViewById(R.id.ll_ups_power_up_content_two).setOnClickListener(this);
        findViewById(R.id.ll_ups_power_up_content_three).setOnClickListener(this);
        findViewById(R.id.ll_ups_power_up_content_four).setOnClickListener(this);
        findViewById(R.id.ll_ups_power_up_content_five).setOnClickListener(this);
        findViewById(R.id.ll_line_sequence_check).setOnClickListener(this);
        findViewById(R.id.ll_line_sequence_check_content_one).setOnClickListener(this);
        findViewById(R.id.ll_line_sequence_check_content_two).setOnClickListener(this);
        findViewById(R.id.ll_line_sequence_check_content_three).setOnClickListener(this);
        findViewById(R.id.ll_line_sequence_check_content_four).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.bt_create).setOnClickListener(this);
        findViewById(R.id.bt_back_font).setOnClickListener(this);
        findViewById(R.id.ll_dust_and_foreign_body_inspection_one).setOnClickListener(this);
        findViewById(R.id.ll_dust_and_foreign_body_inspection_two).setOnClickListener(this);
        findViewById(R.id.ll_dust_and_foreign_body_inspection_three).setOnClickListener(this);
        findViewById(R.id.ll_dust_and_foreign_body_inspection_four).setOnClickListener(this);
        findViewById(R.id.ll_dust_and_foreign_body_inspection_six).setOnClickListener(this);
        findViewById(R.id.ll_dust_and_foreign_body_inspection).setOnClickListener(this);
        findViewById(R.id.ll_select_ups).setOnClickListener(this);
        findViewById(R.id.ll_select_ups_wiring_type).setOnClickListener(this);
    }

    /**
     * Applies the answer returned by CreateSiteInputMsgActivity, handling only request code 100
     * with RESULT_OK. The returned CreateSiteTest is a separate deserialized instance. Its isPass
     * and imgPaths are therefore copied onto the testList entry at its position, which is what
     * saving and validation later read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                CreateSiteTest getCreateSiteTest = (CreateSiteTest) data
                        .getSerializableExtra("createSiteTest");
                // Only photo items whose new state is not 3 have their thumbnails redrawn from the
                // returned paths. For state 3 the thumbnails are left as they were.
                if (getCreateSiteTest.isTakePhoto() && getCreateSiteTest.getIsPass() != 3) {
                    ImageView imageViewOne = (ImageView) findViewById(getCreateSiteTest.getImageViewIdOne());
                    ImageView imageViewTwo = (ImageView) findViewById(getCreateSiteTest.getImageViewIdTwo());
                    ImageView imageViewThree = (ImageView) findViewById(getCreateSiteTest.getImageViewIdThree());
                    if (getCreateSiteTest.getIsPass() == 3) {
                        imageViewOne.setVisibility(View.GONE);
                        imageViewTwo.setVisibility(View.GONE);
                        imageViewThree.setVisibility(View.GONE);
                    } else {
                        showImages(imageViewOne, imageViewTwo, imageViewThree, getCreateSiteTest.getImgPaths());
                    }
                }
                // State 1 shows the pass text, 2 the fail text and 3 the irrelevant text. Any
                // other value, including 0, leaves the label unchanged.
                TextView textView = (TextView) findViewById(getCreateSiteTest.getTextViewId());
                if (getCreateSiteTest.getIsPass() == 1) {
                    textView.setText(getResourceString(R.string.charged_check_pass));
                } else if (getCreateSiteTest.getIsPass() == 2) {
                    textView.setText(getResourceString(R.string.charged_check_fail));
                } else if (getCreateSiteTest.getIsPass() == 3) {
                    textView.setText(getResourceString(R.string.charged_check_Irrelevant));
                }
                // getPosition doubles as the testList index. A position outside 0 to 37 would
                // throw IndexOutOfBoundsException here.
                testList.get(getCreateSiteTest.getPosition()).setIsPass(getCreateSiteTest.getIsPass());
                testList.get(getCreateSiteTest.getPosition()).setImgPaths(getCreateSiteTest.getImgPaths());
            }
        }
    }

    /**
     * The hardware back key does not call saveTestData or showSaveHint, unlike the back controls
     * in onClick. It only returns RESULT_OK with isBack set to true.
     */
    @Override
    public void onBackPressed() {
        // The "isBack" result is set first, and super.onBackPressed comes after it.
        finishWithBackResult();
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Item rows map to fixed testList indices: charged check 0-3, UPS
     * quality 4-12, cleanliness 13-17, short circuit 18-21, line sequence 22-25, power up 26-30,
     * and dust inspection 33-37. Indices 31 and 32 are changed only through the two selection
     * dialogs.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ll_charged_check:
                toggleChargedCheckContent();
                break;
            case R.id.ll_charged_check_content_one:
                startInputActivity(testList.get(0));
                break;
            case R.id.ll_charged_check_content_two:
                startInputActivity(testList.get(1));
                break;
            case R.id.ll_charged_check_content_three:
                startInputActivity(testList.get(2));
                break;
            case R.id.ll_charged_check_content_four:
                startInputActivity(testList.get(3));
                break;
            case R.id.ll_check_ups_quality:
                toggleCheckUpsContent();
                break;
            case R.id.ll_check_ups_content_one:
                startInputActivity(testList.get(4));
                break;
            case R.id.ll_check_ups_content_two:
                startInputActivity(testList.get(5));
                break;
            case R.id.ll_check_ups_content_three:
                startInputActivity(testList.get(6));
                break;
            case R.id.ll_check_ups_content_four:
                startInputActivity(testList.get(7));
                break;
            case R.id.ll_check_ups_content_five:
                startInputActivity(testList.get(8));
                break;
            case R.id.ll_check_ups_content_six:
                startInputActivity(testList.get(9));
                break;
            case R.id.ll_check_ups_content_seven:
                startInputActivity(testList.get(10));
                break;
            case R.id.ll_check_ups_content_eight:
                startInputActivity(testList.get(11));
                break;
            case R.id.ll_check_ups_content_nine:
                startInputActivity(testList.get(12));
                break;
            case R.id.ll_check_ups_clear:
                toggleCheckUpsClearContent();
                break;
            case R.id.ll_check_ups_clear_content_one:
                startInputActivity(testList.get(13));
                break;
            case R.id.ll_check_ups_clear_content_two:
                startInputActivity(testList.get(14));
                break;
            case R.id.ll_check_ups_clear_content_three:
                startInputActivity(testList.get(15));
                break;
            case R.id.ll_check_ups_clear_content_four:
                startInputActivity(testList.get(16));
                break;
            case R.id.ll_check_ups_clear_content_five:
                startInputActivity(testList.get(17));
                break;
            case R.id.ll_short_circuit_test:
                toggleShortCircuitContent();
                break;
            case R.id.ll_short_circuit_test_content_one:
                startInputActivity(testList.get(18));
                break;
            case R.id.ll_short_circuit_test_content_two:
                startInputActivity(testList.get(19));
                break;
            case R.id.ll_short_circuit_test_content_three:
                startInputActivity(testList.get(20));
                break;
            case R.id.ll_short_circuit_test_content_four:
                startInputActivity(testList.get(21));
                break;
            case R.id.ll_line_sequence_check:
                toggleLineSequenceContent();
                break;
            case R.id.ll_line_sequence_check_content_one:
                startInputActivity(testList.get(22));
                break;
            case R.id.ll_line_sequence_check_content_two:
                startInputActivity(testList.get(23));
                break;
            case R.id.ll_line_sequence_check_content_three:
                startInputActivity(testList.get(24));
                break;
            case R.id.ll_line_sequence_check_content_four:
                startInputActivity(testList.get(25));
                break;
            case R.id.ll_ups_power_up:
                toggleUpsPowerUpContent();
                break;
            case R.id.ll_ups_power_up_content_one:
                startInputActivity(testList.get(26));
                break;
            case R.id.ll_ups_power_up_content_two:
                startInputActivity(testList.get(27));
                break;
            case R.id.ll_ups_power_up_content_three:
                startInputActivity(testList.get(28));
                break;
            case R.id.ll_ups_power_up_content_four:
                startInputActivity(testList.get(29));
                break;
            case R.id.ll_ups_power_up_content_five:
                startInputActivity(testList.get(30));
                break;
            // Both back controls save first, so the current answers reach the DAO before
            // finishWithBackResult ends the activity. The hint toast appears only for sites not
            // yet submitted.
            case R.id.back_layout:
            case R.id.bt_back_font:
                saveTestData();
                showSaveHint();
                finishWithBackResult();
                break;
            // Saving happens before any check, so answers persist even when goToNextStep stops on
            // a missing selection or an unanswered item.
            case R.id.bt_create:
                saveTestData();
                // goToNextStep returns true only when the UPS model or wiring type is missing. The
                // early return then skips the thumbnail check below.
                if (goToNextStep()) {
                    return;
                }
                break;
            case R.id.ll_dust_and_foreign_body_inspection_one:
                startInputActivity(testList.get(33));
                break;
            case R.id.ll_dust_and_foreign_body_inspection_two:
                startInputActivity(testList.get(34));
                break;
            case R.id.ll_dust_and_foreign_body_inspection_three:
                startInputActivity(testList.get(35));
                break;
            case R.id.ll_dust_and_foreign_body_inspection_four:
                startInputActivity(testList.get(36));
                break;
            case R.id.ll_dust_and_foreign_body_inspection_six:
                startInputActivity(testList.get(37));
                break;
            case R.id.ll_dust_and_foreign_body_inspection:
                toggleDustInspectionContent();
                break;
            case R.id.ll_select_ups:
                showUpsModelDialog();
                break;
            case R.id.ll_select_ups_wiring_type:
                showWiringTypeDialog();
                break;
        }

        // Thumbnail clicks match no case above and are handled here. Only an ImageView whose id is
        // in imageViewIds opens a preview of the drawable it currently shows.
        if (v == null) {
            return;
        }
        if (!(v instanceof ImageView)) {
            return;
        }
        if (imageViewIds != null && imageViewIds.contains(v.getId())) {
            ImageView imageView = (ImageView) v;
            // The preview takes a list, so the single current drawable is wrapped in a one-element
            // list.
            ArrayList<Drawable> drawable = new ArrayList<Drawable>(1);
            drawable.add(imageView.getDrawable());
            ViewUtil.showDrawablePreview(this, drawable);
        }
    }

    /**
     * Inflates a fresh list layout on every call and fills it through fillDeviceView, which also
     * attaches the handler that stores a pick in item 31. The dialog is built only once, using the
     * view inflated on that first call.
     */
    private void showUpsModelDialog() {
        View getDeviceView = getLayoutInflater().inflate(R.layout.get_device_list, null);
        ListView deviceMess = (ListView) getDeviceView
                .findViewById(R.id.lv_deviceList);
        TextView titleView = (TextView) getDeviceView.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.select_the_model_of_the_ups));
        fillDeviceView(upsModelList, deviceMess);
        if (upsModelDialog == null) {
            // Height in pixels is (rows * 40 + 53) dp times density, plus 0.5 so the int cast
            // rounds to nearest. Four rows at density 2.0 give (160 + 53) * 2 + 0.5 = 426.5, which
            // casts to 426.
            float density = getResources().getDisplayMetrics().density;
            upsModelDialog = createSelectDialog(getDeviceView, 0.7F, (int) (
                    (upsModelList.size() * 40 + 53) * density + 0.5f));

        }
        // isShowing keeps a second tap from calling show on a dialog that is already on screen.
        if (!upsModelDialog.isShowing()) {
            upsModelDialog.show();
        }
    }

    /**
     * Expands or collapses the short-circuit item rows. Any state other than VISIBLE, including
     * INVISIBLE, becomes VISIBLE.
     */
    private void toggleShortCircuitContent() {
        if (findViewById(R.id.ll_short_circuit_test_content).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_short_circuit_test_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_short_circuit_test_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the power-up item rows.
     */
    private void toggleUpsPowerUpContent() {
        if (findViewById(R.id.ll_ups_power_up_content).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_ups_power_up_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_ups_power_up_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the line-sequence item rows.
     */
    private void toggleLineSequenceContent() {
        if (findViewById(R.id.ll_line_sequence_check_content).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_line_sequence_check_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_line_sequence_check_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the cleanliness item rows.
     */
    private void toggleCheckUpsClearContent() {
        if (findViewById(R.id.ll_check_ups_clear_content).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_check_ups_clear_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_check_ups_clear_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the UPS quality item rows.
     */
    private void toggleCheckUpsContent() {
        if (findViewById(R.id.ll_check_ups_content).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_check_ups_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_check_ups_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the charged-check item rows.
     */
    private void toggleChargedCheckContent() {
        if (findViewById(R.id.ll_charged_check_content).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_charged_check_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_charged_check_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle for the dust and foreign body item rows.
     */
    private void toggleDustInspectionContent() {
        if (findViewById(R.id.ll_dust_and_foreign_body_inspection_content).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_dust_and_foreign_body_inspection_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_dust_and_foreign_body_inspection_content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the two selections first, each with its own toast, then runs validateTests over the
     * item sections. The return value only tells onClick whether to return early. True means a
     * selection was missing; false is returned both after starting CreateSiteFiveActivity and when
     * validateTests has shown its own toast.
     */
    private boolean goToNextStep() {
        if (TextUtils.isEmpty(testList.get(31).getTestContent())) {
            ToastUtil.showShortToast(getResourceString(R.string.Please_select_the_model_of_the_UPS));
            return true;
        }
        if (TextUtils.isEmpty(testList.get(32).getTestContent())) {
            ToastUtil.showShortToast(getResourceString(R.string.Please_select_the_wiring_type_of_the_UPS));
            return true;
        }
        boolean validate = validateTests();
        if (validate) {
            // The next step receives siteInfo as last refreshed in onResume, plus the two values
            // passed through from this activity's intent.
            Intent intent = new Intent(this, CreateSiteFiveActivity.class);
            intent.putExtra("site", siteInfo);
            intent.putExtra("copySiteSn", copySiteSn);
            intent.putExtra("parallelTaskBean", parallelTaskBean);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Writes the whole checklist as one JSON string under the site's sncode, updating a row that
     * already exists and inserting otherwise. A JSONException from serializeTests is logged and
     * nothing is written, so the stored row keeps its previous content.
     */
    private void saveTestData() {
        try {
            String jsonData = serializeTests(testList);
            CreateSiteInfoOne siteInfoOne = new CreateSiteInfoOne();
            siteInfoOne.setSncode(siteInfo.getSncode());
            siteInfoOne.setJsonData(jsonData);

            // This lookup only decides between saveOrUpdate and insert. The fresh
            // CreateSiteInfoOne carries just sncode and jsonData.
            List<CreateSiteInfoOne> infoOneList = twoStepOneDao.queryByField("sncode",
                    siteInfo.getSncode());
            if (infoOneList.size() > 0) {
                twoStepOneDao.saveOrUpdate(siteInfoOne);
            } else {
                twoStepOneDao.insert(siteInfoOne);
            }
        } catch (JSONException e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * The save toast is suppressed once the site record reports that it has been submitted.
     */
    private void showSaveHint() {
        if (!siteInfo.isSubmit()) {
            ToastUtil.showShortToast(getResourceString(R.string.me_ok_save));
        }
    }

    /**
     * Gives the caller RESULT_OK with isBack set to true. setResult is called before finish so the
     * result is attached when the activity closes.
     */
    private void finishWithBackResult() {
        Intent intent = new Intent();
        intent.putExtra("isBack", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Routes thumbnail clicks to onClick, where they fall past the switch into the preview check.
     * It registers the same 84 ids, in the same order, that initImageViewIds collects. A thumbnail
     * added to one list must be added to the other, or it will either not respond or not preview.
     */
    private void setImageClickListeners() {
        findViewById(R.id.iv_charged_check_one_one).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_one_two).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_one_three).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_two_one).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_two_two).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_two_three).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_three_one).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_three_two).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_three_three).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_four_one).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_four_two).setOnClickListener(this);
        findViewById(R.id.iv_charged_check_four_three).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_three_one).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_three_two).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_three_three).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_four_one).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_four_two).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_four_three).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_five_one).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_five_two).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_five_three).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_six_one).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_six_two).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_six_three).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_eight_one).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_eight_two).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_eight_three).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_nine_one).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_nine_two).setOnClickListener(this);
        findViewById(R.id.iv_check_ups_nine_three).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_one_one).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_one_two).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_one_three).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_two_one).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_two_two).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_two_three).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_three_one).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_three_two).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_three_three).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_four_one).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_four_two).setOnClickListener(this);
        findViewById(R.id.iv_short_circuit_four_three).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_one_one).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_one_two).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_one_three).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_two_one).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_two_two).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_two_three).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_three_one).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_three_two).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_three_three).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_four_one).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_four_two).setOnClickListener(this);
        findViewById(R.id.iv_line_sequence_four_three).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_one_one).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_one_two).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_one_three).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_two_one).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_two_two).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_two_three).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_three_one).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_three_two).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_three_three).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_four_one).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_four_two).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_four_three).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_five_one).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_five_two).setOnClickListener(this);
        findViewById(R.id.iv_ups_power_up_five_three).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_one_one).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_one_two).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_one_three).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_two_one).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_two_two).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_two_three).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_three_one).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_three_two).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_three_three).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_four_one).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_four_two).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_four_three).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_six_one).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_six_two).setOnClickListener(this);
        findViewById(R.id.iv_dust_and_foreign_six_three).setOnClickListener(this);
    }

    /**
     * Fills the lookup onClick uses to decide whether a clicked ImageView opens a preview.
     * initTestData calls it after the restore step.
     */
    private void initImageViewIds() {
        imageViewIds = new ArrayList<Integer>();
        imageViewIds.add(R.id.iv_charged_check_one_one);
        imageViewIds.add(R.id.iv_charged_check_one_two);
        imageViewIds.add(R.id.iv_charged_check_one_three);
        imageViewIds.add(R.id.iv_charged_check_two_one);
        imageViewIds.add(R.id.iv_charged_check_two_two);
        imageViewIds.add(R.id.iv_charged_check_two_three);
        imageViewIds.add(R.id.iv_charged_check_three_one);
        imageViewIds.add(R.id.iv_charged_check_three_two);
        imageViewIds.add(R.id.iv_charged_check_three_three);
        imageViewIds.add(R.id.iv_charged_check_four_one);
        imageViewIds.add(R.id.iv_charged_check_four_two);
        imageViewIds.add(R.id.iv_charged_check_four_three);
        imageViewIds.add(R.id.iv_check_ups_three_one);
        imageViewIds.add(R.id.iv_check_ups_three_two);
        imageViewIds.add(R.id.iv_check_ups_three_three);
        imageViewIds.add(R.id.iv_check_ups_four_one);
        imageViewIds.add(R.id.iv_check_ups_four_two);
        imageViewIds.add(R.id.iv_check_ups_four_three);
        imageViewIds.add(R.id.iv_check_ups_five_one);
        imageViewIds.add(R.id.iv_check_ups_five_two);
        imageViewIds.add(R.id.iv_check_ups_five_three);
        imageViewIds.add(R.id.iv_check_ups_six_one);
        imageViewIds.add(R.id.iv_check_ups_six_two);
        imageViewIds.add(R.id.iv_check_ups_six_three);
        imageViewIds.add(R.id.iv_check_ups_eight_one);
        imageViewIds.add(R.id.iv_check_ups_eight_two);
        imageViewIds.add(R.id.iv_check_ups_eight_three);
        imageViewIds.add(R.id.iv_check_ups_nine_one);
        imageViewIds.add(R.id.iv_check_ups_nine_two);
        imageViewIds.add(R.id.iv_check_ups_nine_three);
        imageViewIds.add(R.id.iv_short_circuit_one_one);
        imageViewIds.add(R.id.iv_short_circuit_one_two);
        imageViewIds.add(R.id.iv_short_circuit_one_three);
        imageViewIds.add(R.id.iv_short_circuit_two_one);
        imageViewIds.add(R.id.iv_short_circuit_two_two);
        imageViewIds.add(R.id.iv_short_circuit_two_three);
        imageViewIds.add(R.id.iv_short_circuit_three_one);
        imageViewIds.add(R.id.iv_short_circuit_three_two);
        imageViewIds.add(R.id.iv_short_circuit_three_three);
        imageViewIds.add(R.id.iv_short_circuit_four_one);
        imageViewIds.add(R.id.iv_short_circuit_four_two);
        imageViewIds.add(R.id.iv_short_circuit_four_three);
        imageViewIds.add(R.id.iv_line_sequence_one_one);
        imageViewIds.add(R.id.iv_line_sequence_one_two);
        imageViewIds.add(R.id.iv_line_sequence_one_three);
        imageViewIds.add(R.id.iv_line_sequence_two_one);
        imageViewIds.add(R.id.iv_line_sequence_two_two);
        imageViewIds.add(R.id.iv_line_sequence_two_three);
        imageViewIds.add(R.id.iv_line_sequence_three_one);
        imageViewIds.add(R.id.iv_line_sequence_three_two);
        imageViewIds.add(R.id.iv_line_sequence_three_three);
        imageViewIds.add(R.id.iv_line_sequence_four_one);
        imageViewIds.add(R.id.iv_line_sequence_four_two);
        imageViewIds.add(R.id.iv_line_sequence_four_three);
        imageViewIds.add(R.id.iv_ups_power_up_one_one);
        imageViewIds.add(R.id.iv_ups_power_up_one_two);
        imageViewIds.add(R.id.iv_ups_power_up_one_three);
        imageViewIds.add(R.id.iv_ups_power_up_two_one);
        imageViewIds.add(R.id.iv_ups_power_up_two_two);
        imageViewIds.add(R.id.iv_ups_power_up_two_three);
        imageViewIds.add(R.id.iv_ups_power_up_three_one);
        imageViewIds.add(R.id.iv_ups_power_up_three_two);
        imageViewIds.add(R.id.iv_ups_power_up_three_three);
        imageViewIds.add(R.id.iv_ups_power_up_four_one);
        imageViewIds.add(R.id.iv_ups_power_up_four_two);
        imageViewIds.add(R.id.iv_ups_power_up_four_three);
        imageViewIds.add(R.id.iv_ups_power_up_five_one);
        imageViewIds.add(R.id.iv_ups_power_up_five_two);
        imageViewIds.add(R.id.iv_ups_power_up_five_three);
        imageViewIds.add(R.id.iv_dust_and_foreign_one_one);
        imageViewIds.add(R.id.iv_dust_and_foreign_one_two);
        imageViewIds.add(R.id.iv_dust_and_foreign_one_three);
        imageViewIds.add(R.id.iv_dust_and_foreign_two_one);
        imageViewIds.add(R.id.iv_dust_and_foreign_two_two);
        imageViewIds.add(R.id.iv_dust_and_foreign_two_three);
        imageViewIds.add(R.id.iv_dust_and_foreign_three_one);
        imageViewIds.add(R.id.iv_dust_and_foreign_three_two);
        imageViewIds.add(R.id.iv_dust_and_foreign_three_three);
        imageViewIds.add(R.id.iv_dust_and_foreign_four_one);
        imageViewIds.add(R.id.iv_dust_and_foreign_four_two);
        imageViewIds.add(R.id.iv_dust_and_foreign_four_three);
        imageViewIds.add(R.id.iv_dust_and_foreign_six_one);
        imageViewIds.add(R.id.iv_dust_and_foreign_six_two);
        imageViewIds.add(R.id.iv_dust_and_foreign_six_three);

    }

    /**
     * Builds the 38 items in a fixed order, each with its position equal to its index. It then
     * restores saved state for the site, wires the thumbnails and fills both option lists. Titles,
     * operations, contents and results come from string resources; only items flagged takePhoto
     * ever have thumbnails drawn.
     */
    private void initTestData() {
        // Both extras are cast without checks. siteInfo must be present, because its sncode is
        // read below, in saveTestData and in onResume.
        siteInfo = (CreateSiteInfo) getIntent().getSerializableExtra("site");
        twoStepOneDao = new CreateSiteTwoStepOneDao(this);
        parallelTaskBean = (ParallelTaskBean) getIntent().getSerializableExtra("parallelTaskBean");
        siteDao = new CreateSiteDao(this);

        // Charged-check items at positions 0 to 3 take no photo. Their image ids are stored, but
        // neither the restore nor onActivityResult draws them.
        CreateSiteTest chargedCheckOne = new CreateSiteTest();
        chargedCheckOne.setTestPurpose(getResourceString(R.string.charged_check_title_one));
        chargedCheckOne.setTestOperational(getResourceString(R.string.charged_check_operational_content_one));
        chargedCheckOne.setTestContent(getResourceString(R.string.charged_check_test_content_one));
        chargedCheckOne.setTestResult(getResourceString(R.string.charged_check_test_result));
        chargedCheckOne.setTakePhoto(false);
        chargedCheckOne.setImageViewIdOne(R.id.iv_charged_check_one_one);
        chargedCheckOne.setImageViewIdTwo(R.id.iv_charged_check_one_two);
        chargedCheckOne.setImageViewIdThree(R.id.iv_charged_check_one_three);
        chargedCheckOne.setTextViewId(R.id.tv_charged_check_isPass_one);
        chargedCheckOne.setPosition(0);
        testList.add(chargedCheckOne);

        CreateSiteTest chargedCheckTwo = new CreateSiteTest();
        chargedCheckTwo.setTestPurpose(getResourceString(R.string.charged_check_title_two));
        chargedCheckTwo.setTestOperational(getResourceString(R.string.charged_check_operational_content_two));
        chargedCheckTwo.setTestContent(getResourceString(R.string.charged_check_test_content_two));
        chargedCheckTwo.setTestResult(getResourceString(R.string.charged_check_test_result));
        chargedCheckTwo.setTakePhoto(false);
        chargedCheckTwo.setImageViewIdOne(R.id.iv_charged_check_two_one);
        chargedCheckTwo.setImageViewIdTwo(R.id.iv_charged_check_two_two);
        chargedCheckTwo.setImageViewIdThree(R.id.iv_charged_check_two_three);
        chargedCheckTwo.setTextViewId(R.id.tv_charged_check_isPass_two);
        chargedCheckTwo.setPosition(1);
        testList.add(chargedCheckTwo);

        CreateSiteTest chargedCheckThree = new CreateSiteTest();
        chargedCheckThree.setTestPurpose(getResourceString(R.string.charged_check_title_three));
        chargedCheckThree.setTestOperational(getResourceString(R.string.charged_check_operational_content_three));
        chargedCheckThree.setTestContent(getResourceString(R.string.charged_check_test_content_three));
        chargedCheckThree.setTestResult(getResourceString(R.string.charged_check_test_result));
        chargedCheckThree.setTakePhoto(false);
        chargedCheckThree.setImageViewIdOne(R.id.iv_charged_check_three_one);
        chargedCheckThree.setImageViewIdTwo(R.id.iv_charged_check_three_two);
        chargedCheckThree.setImageViewIdThree(R.id.iv_charged_check_three_three);
        chargedCheckThree.setTextViewId(R.id.tv_charged_check_isPass_three);
        chargedCheckThree.setPosition(2);
        testList.add(chargedCheckThree);

        CreateSiteTest chargedCheckFour = new CreateSiteTest();
        chargedCheckFour.setTestPurpose(getResourceString(R.string.charged_check_title_four));
        chargedCheckFour.setTestOperational(getResourceString(R.string.charged_check_operational_content_four));
        chargedCheckFour.setTestContent(getResourceString(R.string.charged_check_test_content_four));
        chargedCheckFour.setTestResult(getResourceString(R.string.charged_check_test_result));
        chargedCheckFour.setTakePhoto(false);
        chargedCheckFour.setImageViewIdOne(R.id.iv_charged_check_four_one);
        chargedCheckFour.setImageViewIdTwo(R.id.iv_charged_check_four_two);
        chargedCheckFour.setImageViewIdThree(R.id.iv_charged_check_four_three);
        chargedCheckFour.setTextViewId(R.id.tv_charged_check_isPass_four);
        chargedCheckFour.setPosition(3);
        testList.add(chargedCheckFour);

        // UPS quality items run from position 4 to 12, and only 5 and 10 take photos. Item 4 has
        // no image ids at all.
        CreateSiteTest checkUpsQualityOne = new CreateSiteTest();
        checkUpsQualityOne.setTestPurpose(getResourceString(R.string.check_ups_quality_one));
        checkUpsQualityOne.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_one));
        checkUpsQualityOne.setTestContent(getResourceString(R.string.check_ups_quality_test_content_one));
        checkUpsQualityOne.setTestResult(getResourceString(R.string.check_ups_quality_test_result_one));
        checkUpsQualityOne.setTakePhoto(false);
        checkUpsQualityOne.setTextViewId(R.id.tv_check_ups_isPass_one);
        checkUpsQualityOne.setPosition(4);
        testList.add(checkUpsQualityOne);

        CreateSiteTest checkUpsQualityTwo = new CreateSiteTest();
        checkUpsQualityTwo.setTestPurpose(getResourceString(R.string.check_ups_quality_two));
        checkUpsQualityTwo.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_two));
        checkUpsQualityTwo.setTestContent(getResourceString(R.string.check_ups_quality_test_content_two));
        checkUpsQualityTwo.setTestResult(getResourceString(R.string.check_ups_quality_test_result_two));
        checkUpsQualityTwo.setTakePhoto(true);
        checkUpsQualityTwo.setImageViewIdOne(R.id.iv_check_ups_two_one);
        checkUpsQualityTwo.setImageViewIdTwo(R.id.iv_check_ups_two_two);
        checkUpsQualityTwo.setImageViewIdThree(R.id.iv_check_ups_two_three);
        checkUpsQualityTwo.setTextViewId(R.id.tv_check_ups_isPass_two);
        checkUpsQualityTwo.setPosition(5);
        testList.add(checkUpsQualityTwo);

        CreateSiteTest checkUpsQualityThree = new CreateSiteTest();
        checkUpsQualityThree.setTestPurpose(getResourceString(R.string.check_ups_quality_three));
        checkUpsQualityThree.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_three));
        checkUpsQualityThree.setTestContent(getResourceString(R.string.check_ups_quality_test_content_three));
        checkUpsQualityThree.setTestResult(getResourceString(R.string.check_ups_quality_test_result_three));
        checkUpsQualityThree.setTakePhoto(false);
        checkUpsQualityThree.setImageViewIdOne(R.id.iv_check_ups_three_one);
        checkUpsQualityThree.setImageViewIdTwo(R.id.iv_check_ups_three_two);
        checkUpsQualityThree.setImageViewIdThree(R.id.iv_check_ups_three_three);
        checkUpsQualityThree.setTextViewId(R.id.tv_check_ups_isPass_three);
        checkUpsQualityThree.setPosition(6);
        testList.add(checkUpsQualityThree);

        CreateSiteTest checkUpsQualityFour = new CreateSiteTest();
        checkUpsQualityFour.setTestPurpose(getResourceString(R.string.check_ups_quality_four));
        // Items 7, 8 and 9 reuse the third test-method string for their operation text.
        checkUpsQualityFour.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_three));
        checkUpsQualityFour.setTestContent(getResourceString(R.string.check_ups_quality_test_content_four));
        checkUpsQualityFour.setTestResult(getResourceString(R.string.check_ups_quality_test_result_four));
        checkUpsQualityFour.setTakePhoto(false);
        checkUpsQualityFour.setImageViewIdOne(R.id.iv_check_ups_four_one);
        checkUpsQualityFour.setImageViewIdTwo(R.id.iv_check_ups_four_two);
        checkUpsQualityFour.setImageViewIdThree(R.id.iv_check_ups_four_three);
        checkUpsQualityFour.setTextViewId(R.id.tv_check_ups_isPass_four);
        checkUpsQualityFour.setPosition(7);
        testList.add(checkUpsQualityFour);

        CreateSiteTest checkUpsQualityFive = new CreateSiteTest();
        checkUpsQualityFive.setTestPurpose(getResourceString(R.string.check_ups_quality_five));
        checkUpsQualityFive.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_three));
        checkUpsQualityFive.setTestContent(getResourceString(R.string.check_ups_quality_test_content_five));
        checkUpsQualityFive.setTestResult(getResourceString(R.string.check_ups_quality_test_result_five));
        checkUpsQualityFive.setTakePhoto(false);
        checkUpsQualityFive.setImageViewIdOne(R.id.iv_check_ups_five_one);
        checkUpsQualityFive.setImageViewIdTwo(R.id.iv_check_ups_five_two);
        checkUpsQualityFive.setImageViewIdThree(R.id.iv_check_ups_five_three);
        checkUpsQualityFive.setTextViewId(R.id.tv_check_ups_isPass_five);
        checkUpsQualityFive.setPosition(8);
        testList.add(checkUpsQualityFive);

        CreateSiteTest checkUpsQualitySix = new CreateSiteTest();
        checkUpsQualitySix.setTestPurpose(getResourceString(R.string.check_ups_quality_six));
        checkUpsQualitySix.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_three));
        checkUpsQualitySix.setTestContent(getResourceString(R.string.check_ups_quality_test_content_six));
        checkUpsQualitySix.setTestResult(getResourceString(R.string.check_ups_quality_test_result_six));
        checkUpsQualitySix.setTakePhoto(false);
        checkUpsQualitySix.setImageViewIdOne(R.id.iv_check_ups_six_one);
        checkUpsQualitySix.setImageViewIdTwo(R.id.iv_check_ups_six_two);
        checkUpsQualitySix.setImageViewIdThree(R.id.iv_check_ups_six_three);
        checkUpsQualitySix.setTextViewId(R.id.tv_check_ups_isPass_six);
        checkUpsQualitySix.setPosition(9);
        testList.add(checkUpsQualitySix);

        CreateSiteTest checkUpsQualitySeven = new CreateSiteTest();
        checkUpsQualitySeven.setTestPurpose(getResourceString(R.string.check_ups_quality_seven));
        checkUpsQualitySeven.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_seven));
        checkUpsQualitySeven.setTestContent(getResourceString(R.string.check_ups_quality_test_content_seven));
        checkUpsQualitySeven.setTestResult(getResourceString(R.string.check_ups_quality_test_result_seven));
        checkUpsQualitySeven.setImageViewIdOne(R.id.iv_check_ups_seven_one);
        checkUpsQualitySeven.setImageViewIdTwo(R.id.iv_check_ups_seven_two);
        checkUpsQualitySeven.setImageViewIdThree(R.id.iv_check_ups_seven_three);
        checkUpsQualitySeven.setTakePhoto(true);
        checkUpsQualitySeven.setTextViewId(R.id.tv_check_ups_isPass_seven);
        checkUpsQualitySeven.setPosition(10);
        testList.add(checkUpsQualitySeven);

        CreateSiteTest checkUpsQualityEight = new CreateSiteTest();
        checkUpsQualityEight.setTestPurpose(getResourceString(R.string.check_ups_quality_eight));
        checkUpsQualityEight.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_eight));
        checkUpsQualityEight.setTestContent(getResourceString(R.string.check_ups_quality_test_content_eight));
        checkUpsQualityEight.setTestResult(getResourceString(R.string.check_ups_quality_test_result_eight));
        checkUpsQualityEight.setTakePhoto(false);
        checkUpsQualityEight.setImageViewIdOne(R.id.iv_check_ups_eight_one);
        checkUpsQualityEight.setImageViewIdTwo(R.id.iv_check_ups_eight_two);
        checkUpsQualityEight.setImageViewIdThree(R.id.iv_check_ups_eight_three);
        checkUpsQualityEight.setTextViewId(R.id.tv_check_ups_isPass_eight);
        checkUpsQualityEight.setPosition(11);
        testList.add(checkUpsQualityEight);

        CreateSiteTest checkUpsQualityNine = new CreateSiteTest();
        checkUpsQualityNine.setTestPurpose(getResourceString(R.string.check_ups_quality_nine));
        checkUpsQualityNine.setTestOperational(getResourceString(R.string.check_ups_quality_test_method_nine));
        checkUpsQualityNine.setTestContent(getResourceString(R.string.check_ups_quality_test_content_nine));
        checkUpsQualityNine.setTestResult(getResourceString(R.string.check_ups_quality_test_result_nine));
        checkUpsQualityNine.setTakePhoto(false);
        checkUpsQualityNine.setImageViewIdOne(R.id.iv_check_ups_nine_one);
        checkUpsQualityNine.setImageViewIdTwo(R.id.iv_check_ups_nine_two);
        checkUpsQualityNine.setImageViewIdThree(R.id.iv_check_ups_nine_three);
        checkUpsQualityNine.setTextViewId(R.id.tv_check_ups_isPass_nine);
        checkUpsQualityNine.setPosition(12);
        testList.add(checkUpsQualityNine);

        // Cleanliness items at positions 13 to 17 take no photo, have no image ids and share one
        // result string.
        CreateSiteTest checkTheCleanlinessOne = new CreateSiteTest();
        checkTheCleanlinessOne.setTestPurpose(getResourceString(R.string.check_the_cleanliness_one));
        checkTheCleanlinessOne.setTestOperational(getResourceString(R.string.check_the_cleanliness_test_method_one));
        checkTheCleanlinessOne.setTestContent(getResourceString(R.string.check_the_cleanliness_test_content_one));
        checkTheCleanlinessOne.setTestResult(getResourceString(R.string.check_the_cleanliness_test_result));
        checkTheCleanlinessOne.setTakePhoto(false);
        checkTheCleanlinessOne.setTextViewId(R.id.tv_check_ups_clear_isPass_one);
        checkTheCleanlinessOne.setPosition(13);
        testList.add(checkTheCleanlinessOne);

        CreateSiteTest checkTheCleanlinessTwo = new CreateSiteTest();
        checkTheCleanlinessTwo.setTestPurpose(getResourceString(R.string.check_the_cleanliness_two));
        checkTheCleanlinessTwo.setTestOperational(getResourceString(R.string.check_the_cleanliness_test_method_two));
        checkTheCleanlinessTwo.setTestContent(getResourceString(R.string.check_the_cleanliness_test_content_two));
        checkTheCleanlinessTwo.setTestResult(getResourceString(R.string.check_the_cleanliness_test_result));
        checkTheCleanlinessTwo.setTakePhoto(false);
        checkTheCleanlinessTwo.setTextViewId(R.id.tv_check_ups_clear_isPass_two);
        checkTheCleanlinessTwo.setPosition(14);
        testList.add(checkTheCleanlinessTwo);

        CreateSiteTest checkTheCleanlinessThree = new CreateSiteTest();
        checkTheCleanlinessThree.setTestPurpose(getResourceString(R.string.check_the_cleanliness_three));
        checkTheCleanlinessThree.setTestOperational(getResourceString(R.string.check_the_cleanliness_test_method_three));
        checkTheCleanlinessThree.setTestContent(getResourceString(R.string.check_the_cleanliness_test_content_three));
        checkTheCleanlinessThree.setTestResult(getResourceString(R.string.check_the_cleanliness_test_result));
        checkTheCleanlinessThree.setTakePhoto(false);
        checkTheCleanlinessThree.setTextViewId(R.id.tv_check_ups_clear_isPass_three);
        checkTheCleanlinessThree.setPosition(15);
        testList.add(checkTheCleanlinessThree);

        CreateSiteTest checkTheCleanlinessFour = new CreateSiteTest();
        checkTheCleanlinessFour.setTestPurpose(getResourceString(R.string.check_the_cleanliness_four));
        checkTheCleanlinessFour.setTestOperational(getResourceString(R.string.check_the_cleanliness_test_methodt_four));
        checkTheCleanlinessFour.setTestContent(getResourceString(R.string.check_the_cleanliness_test_content_four));
        checkTheCleanlinessFour.setTestResult(getResourceString(R.string.check_the_cleanliness_test_result));
        checkTheCleanlinessFour.setTakePhoto(false);
        checkTheCleanlinessFour.setTextViewId(R.id.tv_check_ups_clear_isPass_four);
        checkTheCleanlinessFour.setPosition(16);
        testList.add(checkTheCleanlinessFour);

        CreateSiteTest checkTheCleanlinessFive = new CreateSiteTest();
        checkTheCleanlinessFive.setTestPurpose(getResourceString(R.string.check_the_cleanliness_five));
        checkTheCleanlinessFive.setTestOperational(getResourceString(R.string.check_the_cleanliness_test_method_five));
        checkTheCleanlinessFive.setTestContent(getResourceString(R.string.check_the_cleanliness_test_content_five));
        checkTheCleanlinessFive.setTestResult(getResourceString(R.string.check_the_cleanliness_test_result));
        checkTheCleanlinessFive.setTakePhoto(false);
        checkTheCleanlinessFive.setTextViewId(R.id.tv_check_ups_clear_isPass_five);
        checkTheCleanlinessFive.setPosition(17);
        testList.add(checkTheCleanlinessFive);

        // Short-circuit items at positions 18 to 21 all take photos, so their three image ids are
        // drawn during restore and after input.
        CreateSiteTest shortCircuitTestOne = new CreateSiteTest();
        shortCircuitTestOne.setTestPurpose(getResourceString(R.string.short_circuit_test_one));
        shortCircuitTestOne.setTestOperational(getResourceString(R.string.short_circuit_test_operational_content_one));
        shortCircuitTestOne.setTestContent(getResourceString(R.string.short_circuit_test_content_one));
        shortCircuitTestOne.setTestResult(getResourceString(R.string.short_circuit_test_result_one));
        shortCircuitTestOne.setTakePhoto(true);
        shortCircuitTestOne.setImageViewIdOne(R.id.iv_short_circuit_one_one);
        shortCircuitTestOne.setImageViewIdTwo(R.id.iv_short_circuit_one_two);
        shortCircuitTestOne.setImageViewIdThree(R.id.iv_short_circuit_one_three);
        shortCircuitTestOne.setTextViewId(R.id.tv_short_circuit_test_isPass_one);
        shortCircuitTestOne.setPosition(18);
        testList.add(shortCircuitTestOne);

        CreateSiteTest shortCircuitTestTwo = new CreateSiteTest();
        shortCircuitTestTwo.setTestPurpose(getResourceString(R.string.short_circuit_test_two));
        shortCircuitTestTwo.setTestOperational(getResourceString(R.string.short_circuit_test_operational_content_two));
        shortCircuitTestTwo.setTestContent(getResourceString(R.string.short_circuit_test_content_two));
        shortCircuitTestTwo.setTestResult(getResourceString(R.string.short_circuit_test_result_two));
        shortCircuitTestTwo.setImageViewIdOne(R.id.iv_short_circuit_two_one);
        shortCircuitTestTwo.setImageViewIdTwo(R.id.iv_short_circuit_two_two);
        shortCircuitTestTwo.setImageViewIdThree(R.id.iv_short_circuit_two_three);
        shortCircuitTestTwo.setTakePhoto(true);
        shortCircuitTestTwo.setTextViewId(R.id.tv_short_circuit_test_isPass_two);
        shortCircuitTestTwo.setPosition(19);
        testList.add(shortCircuitTestTwo);

        CreateSiteTest shortCircuitTestThree = new CreateSiteTest();
        shortCircuitTestThree.setTestPurpose(getResourceString(R.string.short_circuit_test_three));
        shortCircuitTestThree
                .setTestOperational(getResourceString(R.string.short_circuit_test_operational_content_three));
        shortCircuitTestThree.setTestContent(getResourceString(R.string.short_circuit_test_content_three));
        shortCircuitTestThree.setTestResult(getResourceString(R.string.short_circuit_test_result_three));
        shortCircuitTestThree.setTakePhoto(true);
        shortCircuitTestThree.setImageViewIdOne(R.id.iv_short_circuit_three_one);
        shortCircuitTestThree.setImageViewIdTwo(R.id.iv_short_circuit_three_two);
        shortCircuitTestThree.setImageViewIdThree(R.id.iv_short_circuit_three_three);
        shortCircuitTestThree.setTextViewId(R.id.tv_short_circuit_test_isPass_three);
        shortCircuitTestThree.setPosition(20);
        testList.add(shortCircuitTestThree);

        CreateSiteTest shortCircuitTestFour = new CreateSiteTest();
        shortCircuitTestFour.setTestPurpose(getResourceString(R.string.short_circuit_test_four));
        shortCircuitTestFour.setTestOperational(getResourceString(R.string.short_circuit_test_operational_content_four));
        shortCircuitTestFour.setTestContent(getResourceString(R.string.short_circuit_test_content_four));
        shortCircuitTestFour.setTestResult(getResourceString(R.string.short_circuit_test_result_four));
        shortCircuitTestFour.setTakePhoto(true);
        shortCircuitTestFour.setImageViewIdOne(R.id.iv_short_circuit_four_one);
        shortCircuitTestFour.setImageViewIdTwo(R.id.iv_short_circuit_four_two);
        shortCircuitTestFour.setImageViewIdThree(R.id.iv_short_circuit_four_three);
        shortCircuitTestFour.setTextViewId(R.id.tv_short_circuit_test_isPass_four);
        shortCircuitTestFour.setPosition(21);
        testList.add(shortCircuitTestFour);

        // Line-sequence items 22 to 25 carry image ids but have takePhoto set to false.
        CreateSiteTest lineSequenceCheckOne = new CreateSiteTest();
        lineSequenceCheckOne.setTestPurpose(getResourceString(R.string.Line_sequence_check_one));
        lineSequenceCheckOne.setTestOperational(getResourceString(R.string.Line_sequence_check_test_method_one));
        lineSequenceCheckOne.setTestContent(getResourceString(R.string.Line_sequence_check_test_content_one));
        lineSequenceCheckOne.setTestResult(getResourceString(R.string.Line_sequence_check_test_result_one));
        lineSequenceCheckOne.setTakePhoto(false);
        lineSequenceCheckOne.setImageViewIdOne(R.id.iv_line_sequence_one_one);
        lineSequenceCheckOne.setImageViewIdTwo(R.id.iv_line_sequence_one_two);
        lineSequenceCheckOne.setImageViewIdThree(R.id.iv_line_sequence_one_three);
        lineSequenceCheckOne.setTextViewId(R.id.tv_line_sequence_isPass_one);
        lineSequenceCheckOne.setPosition(22);
        testList.add(lineSequenceCheckOne);

        CreateSiteTest lineSequenceCheckTwo = new CreateSiteTest();
        lineSequenceCheckTwo.setTestPurpose(getResourceString(R.string.Line_sequence_check_two));
        lineSequenceCheckTwo.setTestOperational(getResourceString(R.string.Line_sequence_check_test_method_two));
        lineSequenceCheckTwo.setTestContent(getResourceString(R.string.Line_sequence_check_test_content_two));
        lineSequenceCheckTwo.setTestResult(getResourceString(R.string.Line_sequence_check_test_result_two));
        lineSequenceCheckTwo.setTakePhoto(false);
        lineSequenceCheckTwo.setImageViewIdOne(R.id.iv_line_sequence_two_one);
        lineSequenceCheckTwo.setImageViewIdTwo(R.id.iv_line_sequence_two_two);
        lineSequenceCheckTwo.setImageViewIdThree(R.id.iv_line_sequence_two_three);
        lineSequenceCheckTwo.setTextViewId(R.id.tv_line_sequence_isPass_two);
        lineSequenceCheckTwo.setPosition(23);
        testList.add(lineSequenceCheckTwo);

        CreateSiteTest lineSequenceCheckThree = new CreateSiteTest();
        lineSequenceCheckThree.setTestPurpose(getResourceString(R.string.Line_sequence_check_three));
        lineSequenceCheckThree.setTestOperational(getResourceString(R.string.Line_sequence_check_test_method_three));
        lineSequenceCheckThree.setTestContent(getResourceString(R.string.Line_sequence_check_test_content_three));
        lineSequenceCheckThree.setTestResult(getResourceString(R.string.Line_sequence_check_test_result_three));
        lineSequenceCheckThree.setTakePhoto(false);
        lineSequenceCheckThree.setImageViewIdOne(R.id.iv_line_sequence_three_one);
        lineSequenceCheckThree.setImageViewIdTwo(R.id.iv_line_sequence_three_two);
        lineSequenceCheckThree.setImageViewIdThree(R.id.iv_line_sequence_three_three);
        lineSequenceCheckThree.setTextViewId(R.id.tv_line_sequence_isPass_three);
        lineSequenceCheckThree.setPosition(24);
        testList.add(lineSequenceCheckThree);

        CreateSiteTest lineSequenceCheckFour = new CreateSiteTest();
        lineSequenceCheckFour.setTestPurpose(getResourceString(R.string.Line_sequence_check_four));
        lineSequenceCheckFour.setTestOperational(getResourceString(R.string.Line_sequence_check_test_method_four));
        lineSequenceCheckFour.setTestContent(getResourceString(R.string.Line_sequence_check_test_content_four));
        lineSequenceCheckFour.setTestResult(getResourceString(R.string.Line_sequence_check_test_result_four));
        lineSequenceCheckFour.setTakePhoto(false);
        lineSequenceCheckFour.setImageViewIdOne(R.id.iv_line_sequence_four_one);
        lineSequenceCheckFour.setImageViewIdTwo(R.id.iv_line_sequence_four_two);
        lineSequenceCheckFour.setImageViewIdThree(R.id.iv_line_sequence_four_three);
        lineSequenceCheckFour.setTextViewId(R.id.tv_line_sequence_isPass_four);
        lineSequenceCheckFour.setPosition(25);
        testList.add(lineSequenceCheckFour);

        // Power-up items 26 to 30 all take photos.
        CreateSiteTest upsPowerUpOne = new CreateSiteTest();
        upsPowerUpOne.setTestPurpose(getResourceString(R.string.UPS_power_up_one));
        upsPowerUpOne.setTestOperational(getResourceString(R.string.UPS_power_up_test_content_one));
        upsPowerUpOne.setTestContent(getResourceString(R.string.UPS_power_up_detail_test_content_one));
        upsPowerUpOne.setTestResult(getResourceString(R.string.UPS_power_up_test_reult_one));
        upsPowerUpOne.setTakePhoto(true);
        upsPowerUpOne.setImageViewIdOne(R.id.iv_ups_power_up_one_one);
        upsPowerUpOne.setImageViewIdTwo(R.id.iv_ups_power_up_one_two);
        upsPowerUpOne.setImageViewIdThree(R.id.iv_ups_power_up_one_three);
        upsPowerUpOne.setTextViewId(R.id.tv_ups_power_up_isPass_one);
        upsPowerUpOne.setPosition(26);
        testList.add(upsPowerUpOne);

        CreateSiteTest upsPowerUpTwo = new CreateSiteTest();
        upsPowerUpTwo.setTestPurpose(getResourceString(R.string.UPS_power_up_two));
        upsPowerUpTwo.setTestOperational(getResourceString(R.string.UPS_power_up_test_content_two));
        upsPowerUpTwo.setTestContent(getResourceString(R.string.UPS_power_up_detail_test_content_two));
        upsPowerUpTwo.setTestResult(getResourceString(R.string.UPS_power_up_test_reult_two));
        upsPowerUpTwo.setTakePhoto(true);
        upsPowerUpTwo.setImageViewIdOne(R.id.iv_ups_power_up_two_one);
        upsPowerUpTwo.setImageViewIdTwo(R.id.iv_ups_power_up_two_two);
        upsPowerUpTwo.setImageViewIdThree(R.id.iv_ups_power_up_two_three);
        upsPowerUpTwo.setTextViewId(R.id.tv_ups_power_up_isPass_two);
        upsPowerUpTwo.setPosition(27);
        testList.add(upsPowerUpTwo);

        CreateSiteTest upsPowerUpThree = new CreateSiteTest();
        upsPowerUpThree.setTestPurpose(getResourceString(R.string.UPS_power_up_three));
        upsPowerUpThree.setTestOperational(getResourceString(R.string.UPS_power_up_test_content_three));
        upsPowerUpThree.setTestContent(getResourceString(R.string.UPS_power_up_detail_test_content_three));
        upsPowerUpThree.setTestResult(getResourceString(R.string.UPS_power_up_test_reult_three));
        upsPowerUpThree.setTakePhoto(true);
        upsPowerUpThree.setImageViewIdOne(R.id.iv_ups_power_up_three_one);
        upsPowerUpThree.setImageViewIdTwo(R.id.iv_ups_power_up_three_two);
        upsPowerUpThree.setImageViewIdThree(R.id.iv_ups_power_up_three_three);
        upsPowerUpThree.setTextViewId(R.id.tv_ups_power_up_isPass_three);
        upsPowerUpThree.setPosition(28);
        testList.add(upsPowerUpThree);

        CreateSiteTest upsPowerUpFour = new CreateSiteTest();
        upsPowerUpFour.setTestPurpose(getResourceString(R.string.UPS_power_up_four));
        upsPowerUpFour.setTestOperational(getResourceString(R.string.UPS_power_up_test_content_four));
        upsPowerUpFour.setTestContent(getResourceString(R.string.UPS_power_up_detail_test_content_four));
        upsPowerUpFour.setTestResult(getResourceString(R.string.UPS_power_up_test_reult_four));
        upsPowerUpFour.setTakePhoto(true);
        upsPowerUpFour.setImageViewIdOne(R.id.iv_ups_power_up_four_one);
        upsPowerUpFour.setImageViewIdTwo(R.id.iv_ups_power_up_four_two);
        upsPowerUpFour.setImageViewIdThree(R.id.iv_ups_power_up_four_three);
        upsPowerUpFour.setTextViewId(R.id.tv_ups_power_up_isPass_four);
        upsPowerUpFour.setPosition(29);
        testList.add(upsPowerUpFour);

        CreateSiteTest upsPowerUpFive = new CreateSiteTest();
        upsPowerUpFive.setTestPurpose(getResourceString(R.string.UPS_power_up_five));
        upsPowerUpFive.setTestOperational(getResourceString(R.string.UPS_power_up_test_content_five));
        upsPowerUpFive.setTestContent(getResourceString(R.string.UPS_power_up_detail_test_content_five));
        upsPowerUpFive.setTestResult(getResourceString(R.string.UPS_power_up_test_reult_five));
        upsPowerUpFive.setTakePhoto(true);
        upsPowerUpFive.setImageViewIdOne(R.id.iv_ups_power_up_five_one);
        upsPowerUpFive.setImageViewIdTwo(R.id.iv_ups_power_up_five_two);
        upsPowerUpFive.setImageViewIdThree(R.id.iv_ups_power_up_five_three);
        upsPowerUpFive.setTextViewId(R.id.tv_ups_power_up_isPass_five);
        upsPowerUpFive.setPosition(30);
        testList.add(upsPowerUpFive);

        // Positions 31 and 32 hold the UPS model and wiring type choices. testContent starts unset
        // and is filled by the dialogs or the restore, and goToNextStep refuses to continue while
        // either is empty. Neither has a text view id or image ids.
        CreateSiteTest upsModel = new CreateSiteTest();
        upsModel.setTestPurpose(getResourceString(R.string.select_the_model_of_the_ups));
        upsModel.setPosition(31);
        upsModel.setTakePhoto(false);
        testList.add(upsModel);

        CreateSiteTest wiringType = new CreateSiteTest();
        wiringType.setTestPurpose(getResourceString(R.string.select_the_model_of_the_ups));
        wiringType.setPosition(32);
        wiringType.setTakePhoto(false);
        testList.add(wiringType);

        // Dust inspection items occupy positions 33 to 37 and all take photos. Their test content
        // repeats the purpose string.
        CreateSiteTest dustInspectionOne = new CreateSiteTest();
        dustInspectionOne.setTestPurpose(getResourceString(R.string.main_road_input_copper_row));
        dustInspectionOne.setTestOperational(getResourceString(R.string.main_road_input_copper_row_operational));
        dustInspectionOne.setTestContent(getResourceString(R.string.main_road_input_copper_row));
        dustInspectionOne.setTestResult(getResourceString(R.string.main_road_input_copper_row_result));
        dustInspectionOne.setImageViewIdOne(R.id.iv_dust_and_foreign_one_one);
        dustInspectionOne.setImageViewIdTwo(R.id.iv_dust_and_foreign_one_two);
        dustInspectionOne.setImageViewIdThree(R.id.iv_dust_and_foreign_one_three);
        dustInspectionOne.setTextViewId(R.id.tv_dust_and_foreign_isPass_one);
        dustInspectionOne.setTakePhoto(true);
        dustInspectionOne.setPosition(33);
        testList.add(dustInspectionOne);

        CreateSiteTest dustInspectionTwo = new CreateSiteTest();
        dustInspectionTwo.setTestPurpose(getResourceString(R.string.bypass_input_busbar));
        dustInspectionTwo.setTestOperational(getResourceString(R.string.bypass_road_input_copper_row_operational));
        dustInspectionTwo.setTestContent(getResourceString(R.string.bypass_input_busbar));
        dustInspectionTwo.setTestResult(getResourceString(R.string.bypass_road_input_copper_row_result));
        dustInspectionTwo.setImageViewIdOne(R.id.iv_dust_and_foreign_two_one);
        dustInspectionTwo.setImageViewIdTwo(R.id.iv_dust_and_foreign_two_two);
        dustInspectionTwo.setImageViewIdThree(R.id.iv_dust_and_foreign_two_three);
        dustInspectionTwo.setTextViewId(R.id.tv_dust_and_foreign_isPass_two);
        dustInspectionTwo.setTakePhoto(true);
        dustInspectionTwo.setPosition(34);
        testList.add(dustInspectionTwo);

        CreateSiteTest dustInspectionThree = new CreateSiteTest();
        dustInspectionThree.setTestPurpose(getResourceString(R.string.output_copper_row));
        dustInspectionThree.setTestOperational(getResourceString(R.string.output_copper_row_operational));
        dustInspectionThree.setTestContent(getResourceString(R.string.output_copper_row));
        dustInspectionThree.setTestResult(getResourceString(R.string.output_copper_row_result));
        dustInspectionThree.setImageViewIdOne(R.id.iv_dust_and_foreign_three_one);
        dustInspectionThree.setImageViewIdTwo(R.id.iv_dust_and_foreign_three_two);
        dustInspectionThree.setImageViewIdThree(R.id.iv_dust_and_foreign_three_three);
        dustInspectionThree.setTextViewId(R.id.tv_dust_and_foreign_isPass_three);
        dustInspectionThree.setTakePhoto(true);
        dustInspectionThree.setPosition(35);
        testList.add(dustInspectionThree);

        CreateSiteTest dustInspectionFour = new CreateSiteTest();
        dustInspectionFour.setTestPurpose(getResourceString(R.string.battery_copper_row));
        dustInspectionFour.setTestOperational(getResourceString(R.string.battery_row_operational));
        dustInspectionFour.setTestContent(getResourceString(R.string.battery_copper_row));
        dustInspectionFour.setTestResult(getResourceString(R.string.battery_row_result));
        dustInspectionFour.setImageViewIdOne(R.id.iv_dust_and_foreign_four_one);
        dustInspectionFour.setImageViewIdTwo(R.id.iv_dust_and_foreign_four_two);
        dustInspectionFour.setImageViewIdThree(R.id.iv_dust_and_foreign_four_three);
        dustInspectionFour.setTextViewId(R.id.tv_dust_and_foreign_isPass_four);
        dustInspectionFour.setTakePhoto(true);
        dustInspectionFour.setPosition(36);
        testList.add(dustInspectionFour);

        CreateSiteTest dustInspectionSix = new CreateSiteTest();
        dustInspectionSix.setTestPurpose(getResourceString(R.string.battery_switch_box));
        dustInspectionSix.setTestOperational(getResourceString(R.string.battery_switch_box_operational));
        dustInspectionSix.setTestContent(getResourceString(R.string.battery_switch_box));
        dustInspectionSix.setTestResult(getResourceString(R.string.battery_switch_box_result));
        dustInspectionSix.setImageViewIdOne(R.id.iv_dust_and_foreign_six_one);
        dustInspectionSix.setImageViewIdTwo(R.id.iv_dust_and_foreign_six_two);
        dustInspectionSix.setImageViewIdThree(R.id.iv_dust_and_foreign_six_three);
        dustInspectionSix.setTextViewId(R.id.tv_dust_and_foreign_isPass_six);
        dustInspectionSix.setTakePhoto(true);
        dustInspectionSix.setPosition(37);
        testList.add(dustInspectionSix);

        // Saved data is looked up by the same sncode field that saveTestData writes with. A null
        // or empty result skips the whole restore.
        List<CreateSiteInfoOne> siteInfoOne = twoStepOneDao.queryByField("sncode", siteInfo.getSncode());
        //如果数据存在
        boolean isOldData = siteInfoOne != null && siteInfoOne.size() > 0;
        if (isOldData) {
            // An empty or unparsable jsonData yields an empty or partial list. Only the entries
            // that parsed are applied below.
            ArrayList<CreateSiteTestInfoOne> testInfoOneArrayList = (ArrayList<CreateSiteTestInfoOne>) parseTestJson(
                    siteInfoOne.get(0).getJsonData());
            // Entries are matched to testList by array index, not by the stored position field, so
            // the saved order must equal the build order above. An array longer than testList
            // would make testList.get throw.
            for (int i = 0; i < testInfoOneArrayList.size(); i++) {
                testList.get(i).setIsPass(testInfoOneArrayList.get(i).getIsPass());
                // Empty saved paths are skipped. For example, imgPathOne "/a.jpg", imgPathTwo
                // "/b.jpg" and imgPathThree "" restore the two-element list ["/a.jpg", "/b.jpg"].
                if (testInfoOneArrayList.get(i).isTakePhoto()) {
                    ArrayList<String> pathList = new ArrayList<String>();
                    if (!TextUtils.isEmpty(testInfoOneArrayList.get(i).getImgPathOne())) {
                        pathList.add(testInfoOneArrayList.get(i).getImgPathOne());
                    }
                    if (!TextUtils.isEmpty(testInfoOneArrayList.get(i).getImgPathTwo())) {
                        pathList.add(testInfoOneArrayList.get(i).getImgPathTwo());
                    }
                    if (!TextUtils.isEmpty(testInfoOneArrayList.get(i).getImgPathThree())) {
                        pathList.add(testInfoOneArrayList.get(i).getImgPathThree());
                    }
                    testList.get(i).setImgPaths(pathList);
                }
                // Every saved entry carries upsType, but only entries 31 and 32 put it back into
                // testContent.
                if ((i == 31 || i == 32)
                        && !TextUtils.isEmpty(testInfoOneArrayList.get(i).getUpsType())) {
                    testList.get(i).setTestContent(testInfoOneArrayList.get(i).getUpsType());
                }
            }
            // The second pass redraws the restored state: thumbnails for photo items, the pass,
            // fail or irrelevant label, and the two selection labels.
            for (int i = 0; i < testList.size(); i++) {
                CreateSiteTest createSiteTest = testList.get(i);
                if (createSiteTest.isTakePhoto()) {
                    ImageView imageViewOne = (ImageView) findViewById(createSiteTest.getImageViewIdOne());// 图片1
                    ImageView imageViewTwo = (ImageView) findViewById(createSiteTest.getImageViewIdTwo());// 图片2
                    ImageView imageViewThree = (ImageView) findViewById(createSiteTest.getImageViewIdThree());// 图片3
                    showImages(imageViewOne, imageViewTwo, imageViewThree, createSiteTest.getImgPaths());
                }
                TextView textView = (TextView) findViewById(createSiteTest.getTextViewId());
                if (createSiteTest.getIsPass() == 1) {
                    textView.setText(getResourceString(R.string.charged_check_pass));
                } else if (createSiteTest.getIsPass() == 2) {
                    textView.setText(getResourceString(R.string.charged_check_fail));
                } else if (createSiteTest.getIsPass() == 3) {
                    textView.setText(getResourceString(R.string.charged_check_Irrelevant));
                }
                // The model label is set only for a non-empty value. The wiring label and
                // selectedWiringType are always taken from item 32, even when it is empty.
                if (i == 31 && !TextUtils.isEmpty(testList.get(i).getTestContent())) {
                    selectedUpsModel = testList.get(i).getTestContent();
                    upsModelView.setText(selectedUpsModel);
                }
                if (i == 32) {
                    selectedWiringType = testList.get(i).getTestContent();
                    wiringTypeView.setText(selectedWiringType);
                }
            }
        }
        // These steps run on every start, whether or not saved data existed.
        initImageViewIds();
        setImageClickListeners();
        initUpsModelList();
        initWiringTypeList();
    }

    /**
     * Fills the four UPS model options with nothing selected. clear keeps a repeated call from
     * appending duplicates.
     */
    private void initUpsModelList() {
        upsModelList.clear();
        Device chaiFen = new Device();
        chaiFen.setDeviceName(getString(R.string.s_ups_type_single));
        chaiFen.setSelect(false);
        upsModelList.add(chaiFen);

        Device shuangHuan = new Device();
        shuangHuan.setDeviceName(getString(R.string.s_ups_type_double));
        shuangHuan.setSelect(false);
        upsModelList.add(shuangHuan);

        Device siHuan = new Device();
        siHuan.setDeviceName(getString(R.string.s_ups_type_four));
        siHuan.setSelect(false);
        upsModelList.add(siHuan);

        Device suoZhang = new Device();
        suoZhang.setDeviceName(getString(R.string.s_ups_type_whole));
        suoZhang.setSelect(false);
        upsModelList.add(suoZhang);
    }

    /**
     * Fills the three wiring type options with nothing selected, clearing first for the same
     * reason.
     */
    private void initWiringTypeList() {
        wiringTypeList.clear();
        Device chaiFen = new Device();
        chaiFen.setDeviceName(getString(R.string.s_ups_value_top));
        chaiFen.setSelect(false);
        wiringTypeList.add(chaiFen);

        Device shuangHuan = new Device();
        shuangHuan.setDeviceName(getString(R.string.s_ups_value_bot));
        shuangHuan.setSelect(false);
        wiringTypeList.add(shuangHuan);

        Device siHuan = new Device();
        siHuan.setDeviceName(getString(R.string.s_ups_value_top_and_bot));
        siHuan.setSelect(false);
        wiringTypeList.add(siHuan);
    }

    /**
     * Turns the stored array back into CreateSiteTestInfoOne entries. isPass, isTakePhoto and
     * position are required, because getInt, getBoolean and getString throw on a missing key. Any
     * JSONException ends the loop, and the entries parsed so far are returned. upsType is optional
     * and read through optString.
     */
    private List<CreateSiteTestInfoOne> parseTestJson(String jsonData) {
        ArrayList<CreateSiteTestInfoOne> createSiteTestInfoOneList = new ArrayList<CreateSiteTestInfoOne>();
        if (TextUtils.isEmpty(jsonData)) {
            return createSiteTestInfoOneList;
        }
        try {
            JSONArray arrayList = new JSONArray(jsonData);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = arrayList.getJSONObject(i);
                CreateSiteTestInfoOne siteTestInfoOne = new CreateSiteTestInfoOne();
                siteTestInfoOne.setIsPass(jsonObject.getInt("isPass"));
                siteTestInfoOne.setTakePhoto(jsonObject.getBoolean("isTakePhoto"));
                // Braces added by serializeTests are stripped with replace, which removes every
                // brace in the string, not only the wrapping pair. For example, "{/a.jpg}" becomes
                // "/a.jpg".
                if (jsonObject.getBoolean("isTakePhoto")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("imgPathOne"))) {
                        siteTestInfoOne.setImgPathOne(
                                jsonObject.getString("imgPathOne").replace("{", "").replace("}", ""));
                    }
                    if (!TextUtils.isEmpty(jsonObject.getString("imgPathTwo"))) {
                        siteTestInfoOne.setImgPathTwo(
                                jsonObject.getString("imgPathTwo").replace("{", "").replace("}", ""));
                    }
                    if (!TextUtils.isEmpty(jsonObject.getString("imgPathThree"))) {
                        siteTestInfoOne.setImgPathThree(
                                jsonObject.getString("imgPathThree").replace("{", "").replace("}", ""));
                    }
                } else {
                    // Non-photo entries get empty paths, so the restore adds none for them.
                    siteTestInfoOne.setImgPathOne("");
                    siteTestInfoOne.setImgPathTwo("");
                    siteTestInfoOne.setImgPathThree("");
                }
                if (!TextUtils.isEmpty(jsonObject.optString("upsType"))) {
                    siteTestInfoOne.setUpsType(jsonObject.optString("upsType"));
                }
                siteTestInfoOne.setPosition(jsonObject.getInt("position"));
                createSiteTestInfoOneList.add(siteTestInfoOne);
            }
        } catch (JSONException e) {
            Log.d("", e.getMessage());
        }
        return createSiteTestInfoOneList;
    }

    /**
     * Decodes the image at full size through a content Uri obtained from MyProvider. An
     * IOException is logged and null is returned.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        Uri mPictureUri = MyProvider.getUri(this, file);
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mPictureUri);
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }
        return bitmap;
    }

    /**
     * On every resume, replaces siteInfo with the stored record for its sncode, so changes written
     * elsewhere are picked up when returning here. If no record is found, the current object
     * stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<CreateSiteInfo> siteInfoOne = (ArrayList<CreateSiteInfo>) siteDao
                .queryByPair("sncode", siteInfo.getSncode());
        //如果数据存在
        boolean isOldData = siteInfoOne != null && siteInfoOne.size() > 0;
        if (isOldData) {
            siteInfo = siteInfoOne.get(0);
        }
    }

    /**
     * Loads only when the file exists, so a missing photo leaves the view's current image in
     * place. Any exception is logged. A null bitmap from loadBitmap is passed to setImageBitmap as
     * is.
     */
    private void loadImageInto(String path, ImageView imageView) {
        try {
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = loadBitmap(path);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * Shows as many thumbnails as there are paths, from zero to three; with more than three paths
     * nothing changes. The parameters are declared third, second, first, while callers pass views
     * one, two, three. As a result, the first path lands in the view the caller passed last.
     */
    private void showImages(ImageView imageViewThree, ImageView imageViewTwo, ImageView imageViewOne,
            ArrayList<String> imgPaths) {
        // Zero paths hide all three views. The chain below then matches no branch.
        if (imgPaths.size() == 0) {
            imageViewThree.setVisibility(View.GONE);
            imageViewTwo.setVisibility(View.GONE);
            imageViewOne.setVisibility(View.GONE);
        }
        if (imgPaths.size() == 1) {
            imageViewOne.setVisibility(View.VISIBLE);
            loadImageInto(imgPaths.get(0), imageViewOne);
            imageViewThree.setVisibility(View.GONE);
            imageViewTwo.setVisibility(View.GONE);
        } else if (imgPaths.size() == 2) {
            imageViewOne.setVisibility(View.VISIBLE);
            loadImageInto(imgPaths.get(0), imageViewOne);
            imageViewTwo.setVisibility(View.VISIBLE);
            loadImageInto(imgPaths.get(1), imageViewTwo);
            imageViewThree.setVisibility(View.GONE);
        } else if (imgPaths.size() == 3) {
            imageViewThree.setVisibility(View.VISIBLE);
            imageViewTwo.setVisibility(View.VISIBLE);
            imageViewOne.setVisibility(View.VISIBLE);
            loadImageInto(imgPaths.get(0), imageViewOne);
            loadImageInto(imgPaths.get(1), imageViewTwo);
            loadImageInto(imgPaths.get(2), imageViewThree);
        }
    }

    /**
     * True when nothing was collected. Callers add one true entry per unanswered item, so an empty
     * list means the section is complete.
     */
    private boolean isEmptyList(ArrayList<Boolean> booleans) {
        return booleans.size() <= 0;
    }

    /**
     * Collects unanswered items (isPass 0) per section. It then shows the first matching toast in
     * this order: charged check 0-3, UPS quality 4-12, short circuit 18-21, line sequence 22-25,
     * the two selections, then dust inspection 33-37. It returns true only when the five lists
     * checked in the condition below are all empty.
     */
    private boolean validateTests() {
        ArrayList<Boolean> firstBooleanList = new ArrayList<Boolean>();
        ArrayList<Boolean> secondBooleanList = new ArrayList<Boolean>();
        ArrayList<Boolean> thirdBooleanList = new ArrayList<Boolean>();
        ArrayList<Boolean> fourthBooleanList = new ArrayList<Boolean>();
        ArrayList<Boolean> fifthBooleanList = new ArrayList<Boolean>();
        ArrayList<Boolean> sixBooleanList = new ArrayList<Boolean>();
        for (int i = 0; i < 4; i++) {
            if (testList.get(i).getIsPass() == 0) {
                firstBooleanList.add(true);
            }
        }
        for (int i = 4; i < 13; i++) {
            if (testList.get(i).getIsPass() == 0) {
                secondBooleanList.add(true);
            }
        }
        for (int i = 13; i < 18; i++) {
            if (testList.get(i).getIsPass() == 0) {
                thirdBooleanList.add(true);
            }
        }
        for (int i = 18; i < 22; i++) {
            if (testList.get(i).getIsPass() == 0) {
                fourthBooleanList.add(true);
            }
        }
        for (int i = 22; i < 26; i++) {
            if (testList.get(i).getIsPass() == 0) {
                fifthBooleanList.add(true);
            }
        }
        for (int i = 33; i < 38; i++) {
            if (testList.get(i).getIsPass() == 0) {
                sixBooleanList.add(true);
            }
        }

        // Once this block is entered, the method returns false on every path. The UPS selection
        // checks inside are reached only when one of the item sections is incomplete.
        if (!isEmptyList(firstBooleanList) || !isEmptyList(secondBooleanList) || !isEmptyList(
                fourthBooleanList) || !isEmptyList(fifthBooleanList) || !isEmptyList(sixBooleanList)) {
            if (!isEmptyList(firstBooleanList)) {
                ToastUtil.showShortToast(getResourceString(R.string.Please_improve_the_information_in_the_checkpoint));
                return false;
            }
            if (!isEmptyList(secondBooleanList)) {
                ToastUtil.showShortToast(getResourceString(
                        R.string.Please_improve_the_information_in_checking_the_quality_of_UPS_hardware_installation));
                return false;
            }
            if (!isEmptyList(fourthBooleanList)) {
                ToastUtil.showShortToast(
                        getResourceString(R.string.Please_improve_the_information_in_the_short_circuit_test));
                return false;
            }
            if (!isEmptyList(fifthBooleanList)) {
                ToastUtil.showShortToast(
                        getResourceString(R.string.Please_improve_the_information_in_the_line_order_check));
                return false;
            }
            if (TextUtils.isEmpty(testList.get(31).getTestContent())) {
                ToastUtil.showShortToast(getResourceString(R.string.Please_select_the_model_of_the_UPS));
                return false;
            }
            if (TextUtils.isEmpty(testList.get(32).getTestContent())) {
                ToastUtil.showShortToast(getResourceString(R.string.Please_select_the_wiring_type_of_the_UPS));
                return false;
            }
            if (!isEmptyList(sixBooleanList)) {
                ToastUtil.showShortToast(
                        getResourceString(R.string.Please_improve_dust_and_foreign_body_inspection));
                return false;
            }
            return false;
        }

        return true;
    }

    /**
     * Wraps MySelectDialog with the self_dialog style. widthRatio and the pixel height are passed
     * through unchanged.
     */
    private MySelectDialog createSelectDialog(View dialogView, float widthRatio, int height) {
        return new MySelectDialog(this, widthRatio, height, dialogView, R.style.self_dialog);
    }

    /**
     * Writes one JSON object per item in list order, holding position, up to three paths, isPass,
     * isTakePhoto, and the item's testContent under upsType. Each path is wrapped in braces: paths
     * ["/a.jpg"] give imgPathOne "{/a.jpg}" with the other two empty. A list of more than three
     * paths writes no path keys.
     */
    private String serializeTests(ArrayList<CreateSiteTest> testList) throws JSONException {
        JSONArray arrayList = new JSONArray();
        for (int i = 0; i < testList.size(); i++) {
            CreateSiteTest test = testList.get(i);
            JSONObject object = new JSONObject();
            object.put("position", test.getPosition());
            if (test.getImgPaths().size() == 0) {
                object.put("imgPathOne", "");
                object.put("imgPathTwo", "");
                object.put("imgPathThree", "");
            }
            if (test.getImgPaths().size() == 1) {
                object.put("imgPathOne", "{" + test.getImgPaths().get(0) + "}");
                object.put("imgPathTwo", "");
                object.put("imgPathThree", "");
            }
            if (test.getImgPaths().size() == 2) {
                object.put("imgPathOne", "{" + test.getImgPaths().get(0) + "}");
                object.put("imgPathTwo", "{" + test.getImgPaths().get(1) + "}");
                object.put("imgPathThree", "");
            }
            if (test.getImgPaths().size() == 3) {
                object.put("imgPathOne", "{" + test.getImgPaths().get(0) + "}");
                object.put("imgPathTwo", "{" + test.getImgPaths().get(1) + "}");
                object.put("imgPathThree", "{" + test.getImgPaths().get(2) + "}");
            }
            object.put("isPass", test.getIsPass());
            object.put("isTakePhoto", test.isTakePhoto());
            // testContent is stored for every item, so ordinary items carry their content string
            // too. Only 31 and 32 read it back during restore.
            object.put("upsType", test.getTestContent());
            arrayList.put(object);
        }
        return arrayList.toString();
    }

    /**
     * Request code 100 is the value onActivityResult checks. The item travels as a serializable
     * extra under "createSiteTest", and the same key is read back from the result.
     */
    private void startInputActivity(CreateSiteTest getCreateSiteTest) {
        Intent intent = new Intent(this, CreateSiteInputMsgActivity.class);
        intent.putExtra("createSiteTest", getCreateSiteTest);
        startActivityForResult(intent, 100);
    }

    /**
     * 获取设备名称列表
     */
    class MyBaseAdapter extends BaseAdapter {
        /**
         * Used only to inflate row layouts.
         */
        private Context context;

        /**
         * The activity's own option list, held by reference. Select flags set by the dialogs are
         * read here on each getView.
         */
        private ArrayList<Device> deviceMessageList;

        public MyBaseAdapter(Context context, ArrayList<Device> deviceMessageList) {
            this.context = context;
            this.deviceMessageList = deviceMessageList;
        }

        @Override
        public int getCount() {
            return deviceMessageList.size();
        }

        @Override
        public Device getItem(int position) {
            return deviceMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView with a ViewHolder tag so the name view is looked up once per row. The
         * text color reflects the select flag: color_16cd13 when selected, color_666666 otherwise.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.nameView.setText(deviceMessageList.get(position).getDeviceName());

            if (deviceMessageList.get(position).isSelect()) {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_16cd13));
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_666666));
            }
            return convertView;
        }

        final class ViewHolder {
            TextView nameView;
        }
    }

    /**
     * Unlike the model dialog, a new dialog and adapter are built on each call. Picking a row
     * clears every select flag, marks the chosen one, and stores its name in selectedWiringType,
     * the label and item 32 before closing the dialog.
     */
    private void showWiringTypeDialog() {
        View getDeviceView = getLayoutInflater().inflate(R.layout.get_device_list, null);
        float density = getResources().getDisplayMetrics().density;
        // Height follows the same rule as the model dialog. Three rows at density 3.0 give (120 +
        // 53) * 3 + 0.5 = 519.5, which casts to 519.
        final MySelectDialog deviceDialog = createSelectDialog(getDeviceView, 0.7F, (int) (
                (wiringTypeList.size() * 40 + 53) * density + 0.5f));
        ListView deviceMess = (ListView) getDeviceView.findViewById(R.id.lv_deviceList);
        TextView titleView = (TextView) getDeviceView.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.Please_select_the_wiring_type_of_the_UPS));
        final MyBaseAdapter adapter = new MyBaseAdapter(this, wiringTypeList);
        deviceMess.setAdapter(adapter);
        deviceMess.setOnItemClickListener((parent, view, position, id) -> {
            for (Device device : wiringTypeList) {
                device.setSelect(false);
            }
            adapter.notifyDataSetChanged();
            Device device = wiringTypeList.get(position);
            device.setSelect(true);
            selectedWiringType = device.getDeviceName();
            wiringTypeView.setText(selectedWiringType);
            testList.get(32).setTestContent(selectedWiringType);
            deviceDialog.dismiss();
        });
        // Re-highlights the stored choice by exact name match. Flags set by an earlier pick also
        // remain, because wiringTypeList is shared across calls.
        if (!TextUtils.isEmpty(selectedWiringType)) {
            for (Device device : wiringTypeList) {
                if (device.getDeviceName().equals(selectedWiringType)) {
                    device.setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        deviceDialog.show();
    }

    /**
     * Attaches a new adapter over the given list and highlights the stored model by name. It also
     * installs the click handler that records a pick in selectedUpsModel, the label and item 31.
     */
    private void fillDeviceView(ArrayList<Device> list, ListView deviceMess) {
        deviceAdapter = new MyBaseAdapter(this, list);
        deviceMess.setAdapter(deviceAdapter);
        // Matching rows are marked selected without clearing the others first. Only a click clears
        // all flags.
        if (!TextUtils.isEmpty(selectedUpsModel)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getDeviceName().equals(selectedUpsModel)) {
                    list.get(i).setSelect(true);
                }
            }
        }
        deviceAdapter.notifyDataSetChanged();
        deviceMess.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelect(false);
            }
            list.get(position).setSelect(true);
            deviceAdapter.notifyDataSetChanged();
            // The dialog is dismissed before the choice is stored. The name is read from
            // upsModelList by position, which is the same list showUpsModelDialog passed in as
            // list.
            if (upsModelDialog != null && upsModelDialog.isShowing()) {
                upsModelDialog.dismiss();
            }
            selectedUpsModel = upsModelList.get(position).getDeviceName();
            upsModelView.setText(selectedUpsModel);
            testList.get(31).setTestContent(selectedUpsModel);
        });
    }
}
