/*
 * Builds a bottom sheet of text rows, one per item plus a red cancel row. The sheet is pinned to
 * the bottom of the window at full width. Item taps report the item's list index to the listener.
 * The cancel row cancels the dialog, which runs whatever cancel listener the caller set;
 * IOSDialogUtil uses that to manage its stack.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;

import java.util.List;

/**
 * 仿iOS的底部选择框：每个选项一行，最下面是取消
 */
public class IOSDialog extends Dialog
{
    /**
     * 选项点击回调，which为选项在列表中的下标
     */
    public interface OnSheetItemClickListener
    {
        void onClick(int which);
    }

    /**
     * Holds only the item rows; the cancel row is added to the root below it.
     */
    private final LinearLayout itemContainer;

    public IOSDialog(Context context, List<String> items, final OnSheetItemClickListener listener)
    {
        // The self_dialog style is applied before any content is set.
        super(context, R.style.self_dialog);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(itemContainer);
        // The index passed to the listener is the item's position in items, starting at 0.
        for (int i = 0; i < items.size(); i++)
        {
            final int which = i;
            TextView item = createItem(context, items.get(i));
            // The dialog stays open: the listener decides whether to close it.
            item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A null listener makes item taps do nothing.
                    if (listener != null)
                    {
                        listener.onClick(which);
                    }
                }
            });
            itemContainer.addView(item);
        }
        TextView cancel = createItem(context, context.getString(R.string.cancel));
        cancel.setTextColor(Color.RED);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // cancel() rather than dismiss(), so the dialog's cancel listener runs.
                cancel();
            }
        });
        root.addView(cancel);
        setContentView(root);
        Window window = getWindow();
        // When a window exists, it is placed at the bottom, spans the full width and is as tall as
        // its rows.
        if (window != null)
        {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView createItem(Context context, String text)
    {
        TextView item = new TextView(context);
        // 14 dp converted to pixels. For example, a density of 2.0 gives 28 px, and 1.5 gives 21
        // px; the cast truncates any fraction.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setGravity(Gravity.CENTER);
        item.setText(text);
        return item;
    }
}
