/*
 * Copies title and subtitle text, colour and size onto a TextView, either from styled attributes
 * in a TypedArray or from a CustomSettingData object. The TypedArray methods read fixed indexes, 7
 * to 9 for the title and 10 to 12 for the subtitle, and change only what has a value.
 * applySettingData hides the view when the title is empty.
 */
package com.huawei.idcservice.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.huawei.idcservice.ui.view.setting.CustomSettingData;

public class CustomItemViewUtil {

    /**
     * An attribute with no value, or a null or empty title, leaves the view's current setting in
     * place.
     */
    public static void applyTitleStyle(TypedArray padt, TextView text, Context context) {
        if (padt.hasValue(7)) {
            String title = padt.getString(7);
            if (title != null && !TextUtils.isEmpty(title)) {
                text.setText(title);
            }
        }

        if (padt.hasValue(8)) {
            ColorStateList titleColor = padt.getColorStateList(8);
            if (titleColor != null) {
                text.setTextColor(titleColor);
            }
        }

        if (padt.hasValue(9)) {
            // The fallback of 14 applies only when the attribute exists but cannot be resolved.
            // Converting with COMPLEX_UNIT_PX returns the value unchanged, so 42 pixels stays 42.
            int titleSize = padt.getDimensionPixelSize(9,
                    14);
            titleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, titleSize,
                    context.getResources().getDisplayMetrics());
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }

    }

    /**
     * Follows the same rules as applyTitleStyle, but with a pixel fallback of 16.
     */
    public static void applySubtitleStyle(TypedArray typedArray, TextView text, Context context) {
        if (typedArray.hasValue(10)) {
            String subtitle = typedArray.getString(10);
            if (subtitle != null && !TextUtils.isEmpty(subtitle)) {
                text.setText(subtitle);
            }
        }

        if (typedArray.hasValue(11)) {
            ColorStateList titleColor = typedArray.getColorStateList(11);
            if (titleColor != null) {
                text.setTextColor(titleColor);
            }
        }

        if (typedArray.hasValue(12)) {
            int subTitleSize = typedArray.getDimensionPixelSize(
                    12, 16);

            subTitleSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, subTitleSize,
                    context.getResources().getDisplayMetrics());

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
        }

    }

    /**
     * An empty value hides the view with GONE, freeing its space. A colour of 0 leaves the current
     * colour in place.
     */
    private static void setTextAndColor(TextView text, String value, int color) {
        if (!TextUtils.isEmpty(value)) {
            text.setText(value);
        } else {
            text.setVisibility(View.GONE);
        }

        if (color != 0) {
            text.setTextColor(color);
        }
    }

    /**
     * A size of zero or less keeps the current size. The value goes to setTextSize(float), which
     * treats it as scaled pixels, so a title size of 18 becomes 18sp.
     */
    public static void applySettingData(CustomSettingData data, TextView text, Context context) {
        setTextAndColor(text, data.getTitle(), data.getTitleColor());
        if (data.getTitleSize() > 0) {
            int titleSize = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX,
                    data.getTitleSize(),
                    context.getResources().getDisplayMetrics()
            );
            text.setTextSize(titleSize);
        }
    }
}
