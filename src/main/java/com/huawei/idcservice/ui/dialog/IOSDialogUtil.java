/*
 * Single static entry point for bottom sheets, which keeps every open sheet in a shared stack.
 * Opening a sheet hides the one on top but keeps it stacked. Cancelling a sheet removes it and
 * shows the one below. The dismiss methods pop from the top, and popAndShowPrevious also brings
 * back the next sheet. The many same-bodied methods all forward to show, dismissCurrent or
 * getOptionLabels, so behaviour lives in those three. Callers share one stack, so every sheet
 * opened must later be cancelled or dismissed, or it stays referenced.
 */
package com.huawei.idcservice.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.huawei.idcservice.domain.Option;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

/**
 * 选择框的公共入口。打开的选择框按栈保存：新开的盖在上面，返回键关掉最上面的并重新显示下面那个。
 */
public class IOSDialogUtil
{
    /**
     * 列表选择回调，indexItem为选项下标
     */
    public interface OnItemClickListener
    {
        void onClick(int indexItem);
    }

    /**
     * Head is the top sheet. Because the field is static, sheets stay referenced until removed,
     * including hidden ones.
     */
    private static final Deque<IOSDialog> DIALOGS = new ArrayDeque<IOSDialog>();

    /**
     * 显示选择框；已显示的选择框先隐藏，留在栈里
     */
    public static void show(Context context, List<String> items, IOSDialog.OnSheetItemClickListener listener)
    {
        IOSDialog top = DIALOGS.peek();
        if (top != null && top.isShowing())
        {
            // hide keeps the sheet in the stack so it can be shown again later.
            top.hide();
        }
        IOSDialog dialog = new IOSDialog(context, items, listener);
        // Cancel (its button or Back) closes only that sheet and brings back the one below.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface d)
            {
                // The sheet below is shown only if the cancelled sheet was still stacked. Sheets
                // closed by dismissCurrent do not reach this listener, because dismiss does not
                // fire cancel.
                if (DIALOGS.remove(d) && !DIALOGS.isEmpty())
                {
                    DIALOGS.peek().show();
                }
            }
        });
        // Pushed after the cancel listener is set and before show, so the sheet is on top by the
        // time it appears.
        DIALOGS.push(dialog);
        dialog.show();
    }

    public static void showSheet(Context context, List<String> items, IOSDialog.OnSheetItemClickListener listener)
    {
        show(context, items, listener);
    }

    public static void showSheetDialog(Context context, List<String> items,
        IOSDialog.OnSheetItemClickListener listener)
    {
        show(context, items, listener);
    }

    /**
     * The wrapper calls listener without a null check, so a null listener fails on the first item
     * tap.
     */
    public static void showListDialog(Context context, List<String> items, final OnItemClickListener listener)
    {
        show(context, items, new IOSDialog.OnSheetItemClickListener()
        {
            @Override
            public void onClick(int which)
            {
                listener.onClick(which);
            }
        });
    }

    /**
     * 关闭最上面的选择框
     */
    public static void dismissCurrent()
    {
        // Removes and dismisses the top sheet; the sheet below stays hidden, and an empty stack
        // does nothing.
        IOSDialog top = DIALOGS.poll();
        if (top != null)
        {
            top.dismiss();
        }
    }

    public static void dismissTop()
    {
        dismissCurrent();
    }

    public static void dismiss()
    {
        dismissCurrent();
    }

    public static void dismissDialog()
    {
        dismissCurrent();
    }

    public static void closeDialog()
    {
        dismissCurrent();
    }

    public static void cancel()
    {
        dismissCurrent();
    }

    /**
     * 关闭所有选择框
     */
    public static void dismissAll()
    {
        // Pops from the top until the stack is empty, dismissing hidden sheets as well.
        while (!DIALOGS.isEmpty())
        {
            DIALOGS.pop().dismiss();
        }
    }

    /**
     * 关闭最上面的选择框，并重新显示它下面的那个
     */
    public static void popAndShowPrevious()
    {
        // After the pop, peek returns the sheet that was under the old top, if there was one.
        dismissCurrent();
        IOSDialog previous = DIALOGS.peek();
        if (previous != null)
        {
            previous.show();
        }
    }

    /**
     * 栈里是否还有选择框（包括被上层盖住而隐藏的）
     */
    public static boolean isAnyShowing()
    {
        // True even when every sheet in the stack is hidden.
        return !DIALOGS.isEmpty();
    }

    /**
     * 最上面的选择框是否正在显示
     */
    public static boolean isShowing()
    {
        IOSDialog top = DIALOGS.peek();
        return top != null && top.isShowing();
    }

    /**
     * 选项的显示文字
     */
    public static List<String> getOptionLabels(Context context, Collection<Option> options)
    {
        // A null collection gives an empty list; each label is the option's getValue in iteration
        // order.
        List<String> labels = new ArrayList<String>();
        if (options != null)
        {
            for (Option option : options)
            {
                labels.add(option.getValue());
            }
        }
        return labels;
    }

    public static List<String> getOptionNames(Context context, Collection<Option> options)
    {
        return getOptionLabels(context, options);
    }

    public static List<String> getOptions(Context context, Collection<Option> options)
    {
        return getOptionLabels(context, options);
    }

    public static List<String> toOptionStrings(Context context, Collection<Option> options)
    {
        return getOptionLabels(context, options);
    }
}
