/*
 * Dialog sized as fractions of the display in both directions; the other constructors inflate a
 * layout or add a title and then defer to the first one, which does all the sizing.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 站点对话框：宽高为屏幕宽高的比例
 */
public class MySiteDialog extends Dialog
{
    /**
     * @param widthRatio 宽度占屏幕宽度的比例
     * @param heightRatio 高度占屏幕高度的比例
     */
    public MySiteDialog(Context context, float widthRatio, float heightRatio, View view, int style)
    {
        super(context, style);
        setContentView(view);
        Window window = getWindow();
        if (window != null)
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (metrics.widthPixels * widthRatio);
            // Example: on a 1080 x 1920 display with ratios 0.9 and 0.5 the window becomes 972 x
            // 960 pixels; fractions of a pixel are dropped.
            params.height = (int) (metrics.heightPixels * heightRatio);
            window.setAttributes(params);
        }
    }

    /**
     * @param title 标题，空则不显示
     */
    public MySiteDialog(Context context, float widthRatio, float heightRatio, View view, int style, String title)
    {
        this(context, widthRatio, heightRatio, view, style);
        // Null and empty titles both skip setTitle.
        if (!TextUtils.isEmpty(title))
        {
            setTitle(title);
        }
    }

    /**
     * @param layoutId 内容布局
     */
    public MySiteDialog(Context context, int layoutId, int style, float widthRatio, float heightRatio)
    {
        // Note the argument order here: layout and style first, then the width and height ratios.
        this(context, widthRatio, heightRatio, LayoutInflater.from(context).inflate(layoutId, null), style);
    }
}
