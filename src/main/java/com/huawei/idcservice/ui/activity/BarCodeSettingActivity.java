/*
 * Edits one survey or counter value taken from GlobalStore. initData reads the current BaseData,
 * picks a keyboard type from its display name and fills the text field, and a TextWatcher
 * recolours the text and greys the complete button as the user types. The complete button and the
 * OK choice of the back-button dialog both go through saveEnteredValue and saveValue, which reject
 * zero sizes and malformed door sizes before saveData stores the value through SurveyDao or
 * CounterDao and closes the screen. The scan icon opens ScanActivity with request code 1, and its
 * result is written into the same field. initData and initListener use the views found by
 * initView, so initView has to run first.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CounterDao;
import com.huawei.idcservice.dao.SurveyDao;
import com.huawei.idcservice.domain.BaseData;
import com.huawei.idcservice.domain.CheckEmpty;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.Survey;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.scan.ScanActivity;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:This activity is used to input information.<br>
 */
public class BarCodeSettingActivity extends BaseActivity {
    /**
     * Keyboard kind from getDataType: 0 is plain text, 1 is text with the URI variation, 2 is a
     * signed decimal number, and 3 keeps the layout's own input type.
     */
    private int inputType;

    private EditText dataEditText;

    private TextView titleView;

    private ImageView barCodeImage;

    private String dataName;

    private BaseData baseData;

    private TextView completeButton;

    /**
     * Maps the item's display name to an inputType code. The five exact height and width names
     * give 0, any name containing the time string gives 1, and the rest fall to getValueKind for 2
     * or 3. Exact matches are checked first, so a height name that also contains the time string
     * still gets 0.
     */
    private int getDataType(String itemName) {
        if (getString(R.string.door_height_width).equals(itemName)
                || getString(R.string.room_height).equals(itemName)
                || getString(R.string.mainroom_door_height).equals(itemName)
                || getString(R.string.mainroom_door_width).equals(itemName)
                || getString(R.string.real_height).equals(itemName)) {
            return 0;
        } else if (itemName.contains(getString(R.string.time))) {
            return 1;
        } else {
            return getValueKind(itemName);
        }

    }

    /**
     * Code 3, like any other unlisted code, reaches the default branch and leaves the field's
     * input type as the layout set it.
     */
    private void applyInputType(EditText input) {
        switch (inputType) {
        case 0:
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        case 1:
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            break;
        case 2:
            input.setInputType(InputType.TYPE_CLASS_NUMBER
                    + InputType.TYPE_NUMBER_FLAG_DECIMAL
                    + InputType.TYPE_NUMBER_FLAG_SIGNED);
            break;
        default:
            break;
        }
    }

    /**
     * Validation chain for a trimmed entry. A missing BaseData, an empty entry or an empty name
     * closes the screen without saving. A zero size or a malformed door size shows a toast and
     * keeps the screen open so the user can correct it.
     */
    private void saveValue(String newValue) {
        if (baseData == null || CheckEmpty.isEmpty(newValue)) {
            finish();
            return;
        }
        if (CheckEmpty.isEmpty(dataName)) {
            finish();
            return;
        }
        if (checkNotZero(dataName, newValue)) {
            return;
        }
        if (validateDoorSize(newValue, dataName)) {
            return;
        }
        // saveData returns true when a numeric value could not be parsed
        if (saveData(newValue)) {
            finish();
        }
    }

    /**
     * Accepts three shapes: optional minus signs, one digit, a dot and more digits ("-3.14");
     * optional sign characters, then an integer with no leading zero ("+120"); or exactly "0". So
     * "12.5" fails, because the decimal form allows one digit before the dot, and the watcher's
     * length limit then does not apply to it.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[-]*[0-9][.][0-9]+|[-+]*[1-9][0-9]*|^[0]$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Used by both the complete button and the dialog's OK choice. Trimming means a field of only
     * spaces counts as empty, so the screen closes without saving.
     */
    private void saveEnteredValue() {
        String newValue = dataEditText.getText().toString().trim();
        hideKeyboard(dataEditText);
        saveValue(newValue);
    }

    private void showTitle() {
        titleView.setText(dataName);
    }

    /**
     * The dialog can't be dismissed by touching outside or pressing back, so the user must choose.
     * Cancel closes without saving, and OK saves through the same path as the complete button.
     */
    private void showExitConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.save_data), true) {
            @Override
            public void cancelClick() {
                finish();
                super.cancelClick();
            }

            @Override
            public void okClick() {
                saveEnteredValue();
                super.okClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Request code 1 is the one onActivityResult checks; the scanner's reply is read there from
     * the "taskSN" extra.
     */
    private void startScan() {
        Intent scanIntent = new Intent(this, ScanActivity.class);
        scanIntent.putExtra("isScannSN", true);
        startActivityForResult(scanIntent, 1);
    }

    /**
     * If GlobalStore holds no data or the name is empty, the method returns with the field left
     * unfilled, and a later save closes the screen without storing. The watcher is attached after
     * the initial text is set, so that setText does not trigger it; this is why
     * updateCompleteButton is called directly beforehand.
     */
    @Override
    protected void initData() {
        baseData = GlobalStore.getBaseData();
        if (baseData == null) {
            return;
        }
        dataName = baseData.getName();
        if (StringUtils.isNullOrEmpty(dataName)) {
            return;
        }
        // Computed after the empty-name check, so getDataType always receives a non-empty name.
        inputType = getDataType(dataName);
        showTitle();
        dataEditText.setVisibility(View.VISIBLE);
        applyInputType(dataEditText);
        String value = baseData.getValue();
        setTextWithCursor(dataEditText, value);
        updateCompleteButton(dataEditText);
        addTextWatcher(dataEditText);
    }

    @Override
    protected void initView() {
        View head = findViewById(R.id.head_include);
        titleView = (TextView) head.findViewById(R.id.title_view);
        completeButton = (TextView) findViewById(R.id.complete_btn);
        barCodeImage = (ImageView) findViewById(R.id.bar_code_setting_img);
        dataEditText = (EditText) findViewById(R.id.data_setting_et);
        GlobalStore.applyNoActionMenu(dataEditText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bar_code_setting;
    }

    @Override
    protected int getRootViewId() {
        return R.id.data_setting_mian;
    }

    @Override
    protected void initListener() {
        View head = findViewById(R.id.head_include);
        head.findViewById(R.id.back_bt).setOnClickListener(this);
        completeButton.setOnClickListener(this);
        barCodeImage.setOnClickListener(this);
    }

    /**
     * Only a successful reply to request code 1 is used. setText fires the text watcher, so the
     * scanned serial number gets the same colouring and length check as typed text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1) {
                    String taskSN = data.getStringExtra("taskSN");
                    dataEditText.setText(taskSN);
                }
        }
    }

    /**
     * The three ids are tested one after another. Every view other than the back button, including
     * the complete button and the scan icon, is also passed on to BaseActivity.onClick.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.complete_btn) {
            completeButton.requestFocus();
            hideKeyboard(dataEditText);
            saveEnteredValue();
        }
        if (v.getId() == R.id.bar_code_setting_img) {
            startScan();
        }
        if (v.getId() == R.id.back_bt) {
            showExitConfirm();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Greys the complete button when the trimmed text is empty and returns that trimmed text,
     * which the watcher reuses for its checks.
     */
    private String updateCompleteButton(EditText input) {
        String newTwo = input.getText().toString().trim();
        if (newTwo == null || "".equals(newTwo)) {
            completeButton.setBackgroundResource(R.drawable.share_click_button_projections_gray);
        } else {
            completeButton.setBackgroundResource(R.drawable.share_click_button_projections);
        }
        return newTwo;
    }

    /**
     * A null or empty value leaves the field untouched; otherwise the cursor is moved to the end
     * of the inserted text.
     */
    private void setTextWithCursor(EditText input, String value) {
        if (!StringUtils.isNullOrEmpty(value)) {
            input.setText(value);
            Editable etext = input.getText();
            if (etext instanceof Spannable) {
                Selection.setSelection((Spannable) etext, etext.length());
            }
        }
    }

    // Returns 2 for numeric quantities such as voltage, floor or current, otherwise 3.
    private int getValueKind(String itemName) {
        // Matching uses contains, so any name with one of these words anywhere in it, such as a
        // longer label, gets the signed decimal keyboard.
        if (itemName.contains(getString(R.string.voltage))
                || itemName.contains(getString(R.string.sealevel))
                || itemName.contains(getString(R.string.volumn))
                || itemName.contains(getString(R.string.floor))
                || itemName.contains(getString(R.string.linelength))
                || itemName.contains(getString(R.string.distance))
                || itemName.contains(getString(R.string.frequency))
                ||itemName.contains(getString(R.string.water_presure))
                || itemName.contains(getString(R.string.max_value))
                || itemName.contains(getString(R.string.volumn))
                || itemName.contains(getString(R.string.count))
                || itemName.contains(getString(R.string.current))) {
            return 2;
        }
        return 3;
    }

    /**
     * Only the door height-and-width item is checked: it needs a "*" with a non-empty part before
     * it and something after it. Since split drops trailing empty strings, "2*" gives one part and
     * "*" gives none, while "*3" gives an empty first part. All three show the toast and return
     * true; "2*3" passes.
     */
    private boolean validateDoorSize(String value, String name) {
        if (getString(R.string.door_height_width).equals(name)) {
            if (!value.contains("*")) {
                ToastUtil.showToast(getString(R.string.fm800_ip_err));
                return true;
            } else {
                String[] sizes = value.split("\\*");
                if (sizes.length == 2 && StringUtils.isNullOrEmpty(sizes[0])|| sizes.length == 0
                        || sizes.length == 1) {
                    ToastUtil.showToast(getString(R.string.fm800_ip_err));
                    return true;
                }
            }
        }
        return false;
    }

    private void addTextWatcher(EditText input) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Runs after every edit, and red text marks values the BaseData rejects. A numeric
                // entry longer than 12 characters is cleared. Clearing runs this method again with
                // an empty string, which isNumeric rejects, so it does not loop.
                String newValue = updateCompleteButton(input);
                if (baseData.valueIsIllegal(newValue)) {
                    input.setTextColor(Color.RED);
                } else {
                    input.setTextColor(Color.BLACK);
                }
                if (isNumeric(newValue)) {
                    if (newValue.length() > 12) {
                        input.setText("");
                        ToastUtil
                                .showToast(getResourceString(R.string.toast_number_length));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });
    }

    /**
     * For number-typed data, an entry that Double.parseDouble rejects returns true without
     * storing, and saveValue then closes the screen. Otherwise the value is set on the shared
     * BaseData and written by the DAO that matches its runtime type; other subclasses are only
     * updated in memory. The screen closes here and false is returned, so saveValue does not
     * finish a second time.
     */
    private boolean saveData(String newValue) {
        if (baseData.isNumber()) {
            if (!isDecimal(newValue)) {
                return true;
            }
        }
        baseData.setValue(newValue);
        if (baseData instanceof Survey) {
            new SurveyDao(getApplicationContext()).saveOrUpdate((Survey) baseData);
        } else if (baseData instanceof Counter) {
            new CounterDao(getApplicationContext()).updateCounter((Counter) baseData);
        }
        finish();
        return false;
    }

    /**
     * Only the literal "0" is refused for the five size items, so "0.0" or "00" pass this check.
     * The last term compares the BaseData name rather than the parameter; initData set both to the
     * same string.
     */
    private boolean checkNotZero(String dataName, String newValue) {
        if ((getString(R.string.door_height_width).equals(dataName)
                || getString(R.string.room_height).equals(dataName)
                || getString(R.string.mainroom_door_height).equals(dataName)
                || getString(R.string.mainroom_door_width).equals(dataName)
                || getString(R.string.real_height).equals(baseData.getName()))
                && "0".equals(newValue)) {
            ToastUtil.showToast(getString(R.string.value_no_zero));
            return true;
        }
        return false;
    }

    private void hideKeyboard(EditText input) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Parses only to test the string; the parsed value is discarded. Double.parseDouble also
     * accepts forms such as "1e3" and "-.5".
     */
    private boolean isDecimal(String value) {
        try {
            double doubleValue = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
