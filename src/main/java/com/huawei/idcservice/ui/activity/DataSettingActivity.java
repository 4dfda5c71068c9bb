/*
 * Lets the user edit one base data item taken from GlobalStore, either as a single value or as a
 * min~max range. initEvents reads the item, picks an input kind from its name and fills the
 * editors. It also attaches watchers that turn the text red when it fails validation and recolour
 * the complete button. Both the complete button and the OK of the back dialog lead to
 * saveEnteredValue. That method builds a single string or "min~max" and passes it through
 * saveData's chain of checks. saveValue then stores it through the DAO that matches the item's
 * type and closes the screen. The red text colour is state shared between the watchers and
 * isTextValid.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.util.ToastUtil;

import java.util.regex.Pattern;

/**
 * 数据设置界面
 *
 */
public class DataSettingActivity extends BaseActivity {
    
    /**
     * 标题View
     */
    private TextView titleView;
    
    /**
     * 完成按钮
     */
    private TextView mCompleteButton;
    
    /**
     * 描述View
     */
    private TextView descriptionView;
    
    /**
     * 输入框
     */
    private EditText valueEdit;
    
    /**
     * 输入框（取值范围）最小值
     */
    private EditText minEdit;
    
    /**
     * 输入框（取值范围）最大值
     */
    private EditText maxEdit;
    
    /**
     * 基础数据
     */
    private BaseData currentData;
    
    /**
     * 数据名称
     */
    private String dataName;
    
    /**
     * 是否是取值范围
     */
    private boolean rangeMode;
    
    /**
     * 取值范围布局
     */
    private RelativeLayout rangeLayout;
    
    /**
     * 输入框的输入模式
     */
    private int inputMode;
    
    /**
     * Gives the base class the id of this screen's root view.
     */
    @Override
    protected int getScreenViewId() {
        return R.id.data_setting_mian;
    }
    
    /**
     * initEvents and the text watchers use these fields directly, so the widgets must be bound
     * before they run.
     */
    @Override
    protected void initViews() {
        // 标题的部分布局
        View view = findViewById(R.id.head_include);
        // 标题View
        titleView = (TextView) view.findViewById(R.id.title_view);
        mCompleteButton = (TextView) findViewById(R.id.complete_btn);
        descriptionView = (TextView) findViewById(R.id.description_tv);
        valueEdit = (EditText) findViewById(R.id.data_setting_et);
        rangeLayout = (RelativeLayout) findViewById(R.id.layout_range);
        minEdit = (EditText) findViewById(R.id.et_min);
        maxEdit = (EditText) findViewById(R.id.et_max);
        // Applied to all three editors, including the ones that initEvents later hides.
        GlobalStore.applyNoActionMenu(valueEdit);
        GlobalStore.applyNoActionMenu(minEdit);
        GlobalStore.applyNoActionMenu(maxEdit);
    }
    
    /**
     * The back and complete clicks both go to this activity's onClick.
     */
    @Override
    protected void loadScreenData() {
        View view = findViewById(R.id.head_include);
        view.findViewById(R.id.back_bt).setOnClickListener(this);
        mCompleteButton.setOnClickListener(this);
    }
    
    @Override
    protected void initEvents() {
        // If there is no item or the name is empty, the method returns early: no watchers are
        // attached and rangeMode stays false.
        currentData = GlobalStore.getBaseData();
        if (currentData == null) {
            return;
        }
        dataName = currentData.getName();
        if (StringUtils.isEmpty(dataName)) {
            return;
        }
        // inputMode must be set before the applyInputType calls below, because they read the
        // field.
        inputMode = getDataMode(dataName);
        refreshTexts();
        
        // 判断是否是取值范围
        if (!dataName.contains(getString(R.string.range))) {
            rangeMode = false;
            valueEdit.setVisibility(View.VISIBLE);
            rangeLayout.setVisibility(View.GONE);
            applyInputType(valueEdit);
            String value = currentData.getValue();
            setTextKeepCursor(valueEdit, value);
            updateButtonState(valueEdit);
            addValidationWatcher(valueEdit);
        }
        else {
            rangeMode = true;
            valueEdit.setVisibility(View.GONE);
            rangeLayout.setVisibility(View.VISIBLE);
            applyInputType(minEdit);
            applyInputType(maxEdit);
            String value = currentData.getValue();
            if (!StringUtils.isEmpty(value) && value.contains("~")) {
                // A limit of -1 keeps a trailing empty piece, so a value containing "~" always
                // yields at least two elements; "10~20" gives min "10" and max "20", and "5~"
                // gives min "5" with max left blank.
                String[] values = value.split("~", -1);
                String min = values[0];
                String max = values[1];
                if (!StringUtils.isEmpty(max)) {
                    maxEdit.setText(max);
                }
                // The min editor takes focus first, so setTextKeepCursor leaves the cursor at the
                // end of the min text.
                minEdit.requestFocus();
                setTextKeepCursor(minEdit, min);
            }
            // In range mode the button's initial colour depends on the min editor only.
            updateButtonState(minEdit);
            addValidationWatcher(minEdit);
            addValidationWatcher(maxEdit);
        }
    }
    
    // 获取修改数据输入框的模式(0:文字类型 1：输入时间类型 2：输入数值类型 3:输入文字类型)
    private int getDataMode(String dataName) {
        int inputMode;
        if (getString(R.string.door_height_width).equals(dataName) || getString(R.string.room_height).equals(dataName)
                || getString(R.string.mainroom_door_height).equals(dataName)
                || getString(R.string.mainroom_door_width).equals(dataName)
                || getString(R.string.real_height).equals(dataName)) {
            inputMode = 0;
        }
        else if (dataName.contains(getString(R.string.time))) {
            inputMode = 1;
        }
        else {
            inputMode = getInputKind(dataName);
        }
        return inputMode;
    }
    
    /**
     * Matches on substrings of the name: measurement words give numeric mode 2, and anything else
     * falls back to text mode 3.
     */
    private int getInputKind(String dataName) {
        int mode;
        if (dataName.contains(getString(R.string.voltage)) || dataName.contains(getString(R.string.sealevel))
                || dataName.contains(getString(R.string.volumn)) || dataName.contains(getString(R.string.floor))
                || dataName.contains(getString(R.string.linelength))
                || dataName.contains(getString(R.string.distance))
                || dataName.contains(getString(R.string.frequency))
                || dataName.contains(getString(R.string.water_presure))
                || dataName.contains(getString(R.string.max_value))
                || dataName.contains(getString(R.string.volumn))
                || dataName.contains(getString(R.string.count))
                || dataName.contains(getString(R.string.current))) {
            mode = 2;
        }
        else {
            mode = 3;
        }
        return mode;
    }
    
    /**
     * Modes 0 and 3 both give plain text, mode 2 allows signed decimals, and an unknown mode
     * leaves the editor's input type unchanged.
     */
    private void applyInputType(EditText edit) {
        switch (inputMode) {
            case 0:
            case 3:
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1:
                edit.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                break;
            case 2:
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                break;
        }
    }
    
    /**
     * A description ending in ".html" is not shown and leaves the view's existing text in place.
     * Any other description has its literal backslash-n pairs turned into real line breaks.
     * saveData later counts the stars in this view's text.
     */
    private void refreshTexts() {
        titleView.setText(dataName);
        String description = currentData.getDescription();
        if (!StringUtils.isEmpty(description)) {
            if (!description.endsWith(".html")) {
                description = description.replace("\\n", "\n");
                descriptionView.setText(description);
            }
        }
        else {
            descriptionView.setText("");
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.data_setting_activity;
    }
    
    @Override
    public void onClick(View view) {
        // An empty single-value editor is refused before focus moves or any keyboard is hidden; in
        // range mode this check is skipped because valueEdit is gone.
        if (view.getId() == R.id.complete_btn) {
            if (valueEdit.getVisibility() == View.VISIBLE && valueEdit.getText().toString().equals("")) {
                ToastUtil.showShortToastCentered(getString(R.string.value_number_character));
                return;
            }
            // Focus moves to the button and all three keyboards are hidden, since any editor may
            // hold focus.
            mCompleteButton.requestFocus();
            hideKeyboard(valueEdit);
            hideKeyboard(minEdit);
            hideKeyboard(maxEdit);
            saveEnteredValue();
        }
        if (view.getId() == R.id.back_bt) {
            showExitConfirm();
        }
        else {
            super.onClick(view);
        }
    }
    
    /**
     * The dialog cannot be dismissed by touching outside it or pressing back, so the user must
     * choose: OK saves, and Cancel closes the screen without saving.
     */
    private void showExitConfirm() {
        Dialog dialog = new ConfirmDialog(DataSettingActivity.this, getString(R.string.save_data), true) {
            @Override
            public void okClick() {
                saveEnteredValue();
                super.okClick();
            }
            
            @Override
            public void cancelClick() {
                DataSettingActivity.this.finish();
                super.cancelClick();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Empty or null text leaves the editor untouched; otherwise the new text is set and the cursor
     * moves to its end.
     */
    private void setTextKeepCursor(EditText editText, String source) {
        if (!StringUtils.isEmpty(source)) {
            editText.setText(source);
            CharSequence text = editText.getText();
            if (text instanceof Spannable) {
                editText.setSelection(text.length());
            }
        }
    }
    
    /**
     * Returns the trimmed text so the watcher can validate it. The button's background is grey
     * when that text is blank and uses the selector drawable otherwise.
     */
    private String updateButtonState(EditText editText) {
        String typeName = editText.getText().toString().trim();
        if (typeName != null && !"".equals(typeName)) {
            mCompleteButton.setBackgroundResource(R.drawable.share_click_button_projections_selector);
        }
        else {
            mCompleteButton.setBackgroundResource(R.drawable.share_click_button_projections_gray);
        }
        return typeName;
    }
    
    /**
     * The watcher runs on every edit. A single value is checked with BaseData.valueIsIllegal,
     * while a range bound must pass isNumeric or it shows a toast and returns early. The red
     * colour it sets is what isTextValid later reads.
     */
    private void addValidationWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String newValue = updateButtonState(editText);
                if (!rangeMode) {
                    if (currentData.valueIsIllegal(newValue)) {
                        editText.setTextColor(Color.RED);
                    }
                    else {
                        editText.setTextColor(Color.BLACK);
                    }
                }
                else {
                    if (!isNumeric(newValue)) {
                        editText.setTextColor(Color.RED);
                        ToastUtil.showShortToastCentered(getResourceString(R.string.value_number));
                        return;
                    }
                    else {
                        editText.setTextColor(Color.BLACK);
                    }
                }
                // Numbers longer than 12 characters are cleared: "1234567890123" has 13 and is
                // wiped. Clearing sets the text again, so this watcher runs once more with empty
                // text.
                if (isNumeric(newValue) && newValue.length() > 12) {
                    editText.setText("");
                    ToastUtil.showShortToastCentered(getResourceString(R.string.toast_number_length));
                }
            }
        });
    }
    
    /**
     * Counts stars by splitting: "2*3" splits into two parts and gives 1. split drops trailing
     * empty strings, so "2*" also gives 0, which is why saveData rejects a trailing star on its
     * own.
     */
    private int countStars(String value) {
        String[] valueArrays = value.split("\\*");
        return valueArrays.length - 1;
    }
    
    /**
     * Returns true when the value is rejected, after showing a toast. The check applies only when
     * the description contains the how-many-times string or the name contains the sea-level
     * string. The regex accepts "12" or "1.5" but refuses "-3", ".5" and "1.".
     */
    private boolean checkNumberFormat(String newvalue, String dataName, String description) {
        if ((description.contains(getString(R.string.how_many_time)) || dataName.contains(getString(R.string.sealevel)))
                && !newvalue.matches("^[0-9]+([.]{1}[0-9]+){0,1}$")) {
            ToastUtil.showShortToastCentered(getString(R.string.value_number));
            return true;
        }
        return false;
    }
    
    /**
     * Returns true for the exact text "0" on the five size items, so "0.0" or "00" are not caught
     * here.
     */
    private boolean checkNotZero(String dataName, String newvalue) {
        if ((getString(R.string.door_height_width).equals(dataName) || getString(R.string.room_height).equals(dataName)
                || getString(R.string.mainroom_door_height).equals(dataName)
                || getString(R.string.mainroom_door_width).equals(dataName) || getString(R.string.real_height).equals(currentData.getName()))
                && "0".equals(newvalue)) {
            ToastUtil.showShortToastCentered(getString(R.string.value_no_zero));
            return true;
        }
        return false;
    }
    
    /**
     * matches() must cover the whole string. The first alternative is one digit, a point and more
     * digits, with optional leading minus signs, as in "3.25" or "-0.5". The second is an integer
     * without a leading zero, with optional signs, as in "+42". The third is "0" alone, so "007"
     * is refused.
     */
    public static boolean isNumeric(String newvalue) {
        String regexStr = "[-]*[0-9][.][0-9]+|[-+]*[1-9][0-9]*|^[0]$";
        return Pattern.compile(regexStr).matcher(newvalue).matches();
    }
    
    /**
     * True when Double.parseDouble accepts the text, which includes forms such as "1e3".
     */
    private boolean isDouble(String newvalue) {
        boolean result = false;
        try {
            Double.parseDouble(newvalue);
            result = true;
        }
        catch (NumberFormatException exception) {
        }
        return result;
    }
    
    /**
     * Only applies when the description contains the date string; it checks the shape of digits
     * and dashes, not whether the month and day are in range.
     */
    private boolean checkDateFormat(String newvalue, String description) {
        if (description.contains(getString(R.string.date)) && !newvalue.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            ToastUtil.showShortToastCentered(getString(R.string.value_date));
            return true;
        }
        return false;
    }
    
    /**
     * Only the door height-width item is checked. Its value needs a star and two unsigned numbers
     * around it, as in "2.1*0.9". Inputs such as "*3", where the first part is empty, go through
     * the empty branches to the shared error toast.
     */
    private boolean validateSize(String typeName, String dataName) {
        if (getString(R.string.door_height_width).equals(dataName)) {
            if (!typeName.contains("*")) {
                ToastUtil.showShortToastCentered(getString(R.string.fm800_ip_err));
                return true;
            }
            String[] lens = typeName.split("\\*");
            if (lens.length == 2 && StringUtils.isEmpty(lens[0])) {
            }
            else if (lens.length == 0 || lens.length == 1) {
            }
            else {
                if (lens[0].matches("^[0-9]+([.]{1}[0-9]+){0,1}$")
                        && lens[1].matches("^[0-9]+([.]{1}[0-9]+){0,1}$")) {
                    return false;
                }
            }
            ToastUtil.showShortToastCentered(getString(R.string.fm800_ip_err));
            return true;
        }
        return false;
    }
    
    /**
     * Reads back the red colour that the watcher sets, so the text's validity is judged by its
     * colour.
     */
    private boolean isTextValid(EditText editText) {
        if (editText == null || Color.RED == editText.getCurrentTextColor()) {
            return false;
        }
        return true;
    }
    
    /**
     * Uses the editor's window token, so it works even for a hidden editor.
     */
    private void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }
    
    /**
     * A single value is trimmed and saved. In range mode both bounds must pass isNumeric and min
     * must be strictly below max: "5" and "5" are refused, and "1" with "10" gives "1~10", the
     * form initEvents splits.
     */
    private void saveEnteredValue() {
        if (!isTextValid(valueEdit)) {
            ToastUtil.showShortToastCentered(getString(R.string.invalid_value));
            return;
        }
        if (!rangeMode) {
            String typeName = valueEdit.getText().toString().trim();
            hideKeyboard(valueEdit);
            saveData(typeName);
        }
        else {
            String minValue = minEdit.getText().toString().trim();
            String maxValue = maxEdit.getText().toString().trim();
            if (!isNumeric(minValue) || !isNumeric(maxValue)) {
                ToastUtil.showShortToastCentered(getString(R.string.value_number));
                return;
            }
            
            Double min = Double.parseDouble(minValue);
            Double max = Double.parseDouble(maxValue);
            String result = null;
            if (min < max) {
                result = minValue + "~" + maxValue;
            }
            else {
                ToastUtil.showShortToastCentered(getString(R.string.min_big_max));
                return;
            }
            hideKeyboard(minEdit);
            hideKeyboard(maxEdit);
            saveData(result);
        }
    }
    
    private boolean saveValue(String typeName) {
        // Returning true means the item is numeric but the text does not parse as a double, so
        // nothing is stored. saveData then finishes the screen anyway.
        if (currentData.isNumber() && !isDouble(typeName)) {
            return true;
        }
        // The value is set on the shared object and then written by SurveyDao or CounterDao
        // according to its runtime type; other types are not written by either DAO here.
        currentData.setValue(typeName);
        if (currentData instanceof Survey) {
            SurveyDao surveyDao = new SurveyDao(getApplicationContext());
            surveyDao.saveOrUpdate((Survey) currentData);
        }
        else if (currentData instanceof Counter) {
            CounterDao counterDao = new CounterDao(getApplicationContext());
            counterDao.updateCounter((Counter) currentData);
        }
        finish();
        return false;
    }
    
    private void saveData(String typeName) {
        // A missing item or empty input closes the screen without saving.
        if (currentData == null || CheckEmpty.isEmpty(typeName)) {
            finish();
            return;
        }
        // The input must have as many stars as the shown description and must not end in one: if
        // the description holds one star, "2*1" passes while "21" and "2*" fail.
        if (countStars(typeName) != countStars(descriptionView.getText().toString().trim()) || typeName.endsWith("*")) {
            ToastUtil.showShortToastCentered(getString(R.string.fm800_ip_err));
            return;
        }
        if (CheckEmpty.isEmpty(dataName)) {
            finish();
            return;
        }
        // A null description becomes "" so the contains checks below cannot fail on null. Each
        // check shows its own toast and returns true, which stops the chain at the first failure.
        String description = currentData.getDescription() == null ? "" : currentData.getDescription();
        if (checkNumberFormat(typeName, dataName, description)) {
            return;
        }
        if (checkDateFormat(typeName, description)) {
            return;
        }
        if (checkNotZero(dataName, typeName)) {
            return;
        }
        if (validateSize(typeName, dataName)) {
            return;
        }
        if (saveValue(typeName)) {
            finish();
        }
    }
}
