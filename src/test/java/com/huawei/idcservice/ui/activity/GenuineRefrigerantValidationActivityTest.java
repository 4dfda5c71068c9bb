package com.huawei.idcservice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.idcservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Refrigerant check: a pressure within 0.2 MPa of the table value for the temperature is genuine,
 * one further off is not.
 */
@RunWith(RobolectricTestRunner.class)
public class GenuineRefrigerantValidationActivityTest {

    @Test
    public void verdictForGoodAndBadPair() {
        GenuineRefrigerantValidationActivity activity =
                Robolectric.buildActivity(GenuineRefrigerantValidationActivity.class).setup().get();
        CheckBox still = (CheckBox) activity.findViewById(R.id.keep_still_24h);
        still.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_container2).getVisibility());

        // 25 °C: table value 1.56 MPa.
        assertEquals(activity.getString(R.string.genuine_refrigerant_result) + "\n", check(activity, "25", "1.60"));
        assertTrue(((TextView) activity.findViewById(R.id.textDetailPressure)).getText().toString().endsWith("1.56MPa"));
        assertEquals(activity.getString(R.string.fake_refrigerant_result) + "\n", check(activity, "25", "1.10"));
    }

    private static String check(GenuineRefrigerantValidationActivity activity, String temp, String pressure) {
        EditText tempEdit = (EditText) activity.findViewById(R.id.editTemp);
        EditText pressureEdit = (EditText) activity.findViewById(R.id.editPressure);
        tempEdit.setText(temp);
        pressureEdit.setText(pressure);
        pressureEdit.requestFocus();
        View inspect = activity.findViewById(R.id.inspectBtn);
        assertTrue(inspect.isEnabled());
        inspect.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_container3).getVisibility());
        return ((TextView) activity.findViewById(R.id.textResult)).getText().toString();
    }
}
