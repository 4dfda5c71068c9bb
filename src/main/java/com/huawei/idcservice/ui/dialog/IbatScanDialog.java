/*
 * Builds an action dialog for the iBat scan page whose controls depend on type: an edit box for
 * types 0, 5 and 7, a scan button for 0 and 7, and a cloud button for 6. Every type gets cancel
 * and OK buttons in one row after these. OK passes the trimmed edit text, or null when there is no
 * edit box, to the abstract okClick. Scanning is left to subclasses. Cancel and cloud have
 * overridable defaults: cancel dismisses, cloud does nothing.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;

/**
 * iBat扫码页的操作对话框。type 0、5、7带输入框（0和7还可扫码），6可上传到云端，其他类型只显示内容文字。
 */
public abstract class IbatScanDialog extends Dialog
{
    /**
     * Always created but added to the layout only for editable types; the other types show a plain
     * text view.
     */
    private final EditText editView;

    public IbatScanDialog(Context context, String title, int type, String content)
    {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        layout.addView(titleView);
        // Decides both which view shows content and whether OK passes text or null.
        final boolean editable = type == 0 || type == 5 || type == 7;
        editView = new EditText(context);
        TextView messageView = new TextView(context);
        if (editable)
        {
            // Content pre-fills the edit box instead of being shown as a message.
            editView.setText(content);
            layout.addView(editView);
        }
        else
        {
            messageView.setText(content);
            layout.addView(messageView);
        }
        LinearLayout buttons = new LinearLayout(context);
        // Buttons appear in the order scan or cloud, then cancel, then OK.
        if (type == 0 || type == 7)
        {
            addButton(buttons, context.getString(R.string.ibat_scan_button), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    scanClick();
                }
            });
        }
        if (type == 6)
        {
            addButton(buttons, context.getString(R.string.ibat_dialog_yun), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ibatYunOnclick();
                }
            });
        }
        addButton(buttons, context.getString(R.string.cancel), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelClick();
            }
        });
        addButton(buttons, context.getString(R.string.sure), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For example, an input of "  ab12 " gives "ab12"; for a non-editable type okClick
                // always receives null. okClick does not close the dialog here.
                okClick(editable ? editView.getText().toString().trim() : null);
            }
        });
        layout.addView(buttons);
        setContentView(layout);
    }

    private static void addButton(LinearLayout parent, String text, View.OnClickListener listener)
    {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        // Zero width with weight 1 gives every button an equal share of the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * 确定；data为输入框内容，无输入框时为null
     */
    public abstract void okClick(String data);

    /**
     * 扫码按钮
     */
    public abstract void scanClick();

    /**
     * 取消按钮，默认关闭对话框
     */
    public void cancelClick()
    {
        // Subclasses that override cancelClick must dismiss the dialog themselves if they want it
        // closed.
        dismiss();
    }

    /**
     * 上传到云端按钮
     */
    public void ibatYunOnclick()
    {
    }
}
