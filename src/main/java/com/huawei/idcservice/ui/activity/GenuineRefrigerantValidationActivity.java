/*
 * Checks a measured pressure against an expected value looked up from a whole-number temperature,
 * in three steps. The step layouts are inflated into three containers. Step 2 shows only while the
 * keep_still_24h checkbox is checked, and step 3 shows only after inspectBtn is pressed. Editing
 * either field hides step 3 again and enables inspectBtn only when both fields have text.
 * showValidationResult accepts the reading when it is within 0.2 of the table value in either
 * direction.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class GenuineRefrigerantValidationActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher {

    /**
     * Keys are whole temperatures from 0 to 55, and values are the expected pressures shown with
     * an "MPa" suffix. Any temperature outside these keys looks up null and produces the
     * incorrect-temperature message.
     */
    private static Map<Integer, Float> pressureTable = new HashMap<>();

    static {
        pressureTable.put(0, 0.7f);
        pressureTable.put(1, 0.73f);
        pressureTable.put(2, 0.75f);
        pressureTable.put(3, 0.78f);
        pressureTable.put(4, 0.81f);
        pressureTable.put(5, 0.84f);
        pressureTable.put(6, 0.87f);
        pressureTable.put(7, 0.9f);
        pressureTable.put(8, 0.93f);
        pressureTable.put(9, 0.96f);
        pressureTable.put(10, 0.99f);
        pressureTable.put(11, 1.02f);
        pressureTable.put(12, 1.05f);
        pressureTable.put(13, 1.09f);
        pressureTable.put(14, 1.12f);
        pressureTable.put(15, 1.16f);
        pressureTable.put(16, 1.19f);
        pressureTable.put(17, 1.23f);
        pressureTable.put(18, 1.27f);
        pressureTable.put(19, 1.31f);
        pressureTable.put(20, 1.35f);
        pressureTable.put(21, 1.39f);
        pressureTable.put(22, 1.40f);
        pressureTable.put(23, 1.47f);
        pressureTable.put(24, 1.51f);
        pressureTable.put(25, 1.56f);
        pressureTable.put(26, 1.60f);
        pressureTable.put(27, 1.65f);
        pressureTable.put(28, 1.69f);
        pressureTable.put(29, 1.74f);
        pressureTable.put(30, 1.79f);
        pressureTable.put(31, 1.84f);
        pressureTable.put(32, 1.89f);
        pressureTable.put(33, 1.94f);
        pressureTable.put(34, 1.99f);
        pressureTable.put(35, 2.04f);
        pressureTable.put(36, 2.10f);
        pressureTable.put(37, 2.15f);
        pressureTable.put(38, 2.21f);
        pressureTable.put(39, 2.27f);
        pressureTable.put(40, 2.33f);
        pressureTable.put(41, 2.39f);
        pressureTable.put(42, 2.45f);
        pressureTable.put(43, 2.51f);
        pressureTable.put(44, 2.57f);
        pressureTable.put(45, 2.63f);
        pressureTable.put(46, 2.70f);
        pressureTable.put(47, 2.76f);
        pressureTable.put(48, 2.83f);
        pressureTable.put(49, 2.90f);
        pressureTable.put(50, 2.97f);
        pressureTable.put(51, 3.04f);
        pressureTable.put(52, 3.11f);
        pressureTable.put(53, 3.19f);
        pressureTable.put(54, 3.26f);
        pressureTable.put(55, 3.34f);
    }

    /**
     * Hold the three step views; step 2 and step 3 start hidden.
     */
    private LinearLayout step1Container, step2Container, step3Container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Each step layout is inflated without a parent and then added to its own container. The
     * activity listens for the checkbox and button clicks and for text changes in both fields.
     */
    @Override
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findViewById(R.id.back_bt).setOnClickListener(this);
        step1Container = (LinearLayout) findViewById(R.id.id_container);
        step2Container = (LinearLayout) findViewById(R.id.id_container2);
        step3Container = (LinearLayout) findViewById(R.id.id_container3);

        View step1 = inflater.inflate(R.layout.genuine_refrigerant_step1, null);
        step1.findViewById(R.id.keep_still_24h).setOnClickListener(this);
        step1Container.addView(step1);

        // Both fields share this activity as their TextWatcher, so any edit goes through
        // onTextChanged.
        View step2 = inflater.inflate(R.layout.genuine_refrigerant_step2, null);
        ((EditText) step2.findViewById(R.id.editPressure)).addTextChangedListener(this);
        ((EditText) step2.findViewById(R.id.editTemp)).addTextChangedListener(this);
        step2.findViewById(R.id.inspectBtn).setOnClickListener(this);
        step2Container.addView(step2);

        View step3 = inflater.inflate(R.layout.genuine_refrigerant_step3, null);
        step3Container.addView(step3);
        step2Container.setVisibility(View.GONE);
        step3Container.setVisibility(View.GONE);
    }

    @Override
    protected void loadScreenData() {
        // A tap on the step 2 background has no matching case in onClick, so it falls to the
        // default branch, which hides the keyboard.
        step2Container.setOnClickListener(this);
    }


    @Override
    protected void initEvents() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                finish();
                break;
            case R.id.inspectBtn:
                showValidationResult();
                findViewById(R.id.id_container3).setVisibility(View.VISIBLE);
                scrollToBottom();
                break;
            // Unchecking hides step 3 as well as step 2, so an earlier result is never left on
            // screen.
            case R.id.keep_still_24h:
                if (((CheckBox) v).isChecked()) {
                    step2Container.setVisibility(View.VISIBLE);
                } else {
                    step2Container.setVisibility(View.GONE);
                    step3Container.setVisibility(View.GONE);
                }
                scrollToBottom();
                break;
            default:
                // For any other clicked view, the soft keyboard is hidden when a view has focus.
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }


    /**
     * Expects an integer temperature and a decimal pressure. inspectBtn is enabled only when both
     * fields have text, so neither string is empty here.
     */
    private void showValidationResult() {
        int temp = Integer.parseInt(((EditText) step2Container.findViewById(R.id.editTemp)).getText().toString());
        Float pressure = Float.parseFloat(((EditText) step2Container.findViewById(R.id.editPressure)).getText().toString());
        // A temperature with no table entry gives null, which hides textResult and shows only the
        // explanation line.
        Float expectedPressure = pressureTable.get(temp);
        step3Container.findViewById(R.id.textResult).setVisibility(expectedPressure == null ? View.INVISIBLE : View.VISIBLE);

        String explain;
        if (expectedPressure == null) {
            explain = getResources().getString(R.string.incorrect_temperature) + "\n";
        } else {
            String resultText;
            // Example: temperature 20 looks up 1.35. A pressure of 1.50 differs by 0.15, which is
            // within 0.2, so the result is genuine; a pressure of 1.60 differs by 0.25 and gives
            // the fake result.
            if (Math.abs(expectedPressure - pressure) <= 0.2) {
                resultText = getResources().getString(R.string.genuine_refrigerant_result) + "\n";
            } else {
                resultText = getResources().getString(R.string.fake_refrigerant_result) + "\n";
            }
            explain = getResources().getString(R.string.genuine_refrigerant_real_pressure) + expectedPressure + "MPa";
            ((TextView) step3Container.findViewById(R.id.textResult)).setText(resultText);
        }
        ((TextView) step3Container.findViewById(R.id.textDetailPressure)).setText(explain);
        findViewById(R.id.id_container3).setVisibility(View.VISIBLE);

        // No view holds the focus when the keyboard was never opened.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * The scroll is posted to the view, so it runs after the visibility changes have been laid out
     * and reaches the newly shown bottom.
     */
    private void scrollToBottom() {
        findViewById(R.id.all_view).post(new Runnable() {
            @Override
            public void run() {
                ((ScrollView) findViewById(R.id.all_view)).fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_genuine_refrigerant;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_select_package;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Any edit hides step 3, so a shown result always matches the current inputs. The product of
     * the two lengths is nonzero only when both fields have text, and only then is inspectBtn
     * enabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        findViewById(R.id.id_container3).setVisibility(View.GONE);
        String temp = ((EditText) step2Container.findViewById(R.id.editTemp)).getText().toString();
        String pressure = ((EditText) step2Container.findViewById(R.id.editPressure)).getText().toString();
        findViewById(R.id.inspectBtn).setEnabled(temp.length() * pressure.length() != 0 ? true : false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
