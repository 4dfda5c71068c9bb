/*
 * Dialog whose window width follows the screen and whose height is fixed; both are written into
 * the window attributes right after the content is set.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 选择对话框：宽度为屏幕宽度的比例，高度为给定像素
 */
public class MySelectDialog extends Dialog
{
    /**
     * @param widthRatio 宽度占屏幕宽度的比例
     * @param height 高度（像素）
     * @param view 内容
     * @param style 主题
     */
    public MySelectDialog(Context context, float widthRatio, int height, View view, int style)
    {
        super(context, style);
        setContentView(view);
        Window window = getWindow();
        if (window != null)
        {
            WindowManager.LayoutParams params = window.getAttributes();
            // Truncated to whole pixels, e.g. a 1080 px wide screen at ratio 0.8 gives 864.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
            params.height = height;
            window.setAttributes(params);
        }
    }

    /**
     * @param layoutId 内容布局
     */
    public MySelectDialog(Context context, float widthRatio, int height, int layoutId, int style)
    {
        // Inflated with no parent, so the root's own layout parameters from the XML are not
        // applied; the window size set above governs.
        this(context, widthRatio, height, LayoutInflater.from(context).inflate(layoutId, null), style);
    }
}
