/*
 * PopupWindow subclass that adds nothing beyond its context constructor; callers configure
 * everything.
 */
package com.huawei.idcservice.ui.dialog;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 应用内的弹出窗口；大小、内容和显示位置由调用方设置
 */
public class MyPopupWindow extends PopupWindow
{
    public MyPopupWindow(Context context)
    {
        super(context);
    }
}
