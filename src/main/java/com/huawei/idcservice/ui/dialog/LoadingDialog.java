/*
 * Builds the loading window in code, a spinner beside a message in a horizontal row, on top of
 * Mydialog. The field dismissible mirrors the cancelable flag. Both setDismissible and a direct
 * setCancelable call go through the overridden setCancelable, so onKeyDown can swallow Back when
 * the dialog is not cancelable and leave every other key to Mydialog.
 */
package com.huawei.idcservice.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.idcservice.R;

/**
 * 加载对话框：一个转圈进度和一行消息；Back按Mydialog处理（通知ProgressUtil和取消监听）
 */
public class LoadingDialog extends Mydialog
{
    /**
     * Always equal to the last value given to setCancelable; only onKeyDown reads it.
     */
    private boolean dismissible;

    private final ProgressBar progressBar;

    private final TextView messageView;

    /**
     * @param context 所在的Activity
     * @param dismissible 返回键能否关闭
     */
    public LoadingDialog(Context context, boolean dismissible)
    {
        super(context, R.style.loaddialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Sixteen density-independent pixels in device pixels, e.g. 48 at density 3.0; the same
        // value pads the row and separates the text from the spinner.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, 0, 0);
        messageView.setText(R.string.loading_msg);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
        // Goes through the setCancelable override, which sets the field as well as the dialog
        // flag.
        setDismissible(dismissible);
    }

    /**
     * 设置返回键能否关闭加载框
     */
    public void setDismissible(boolean dismissible)
    {
        setCancelable(dismissible);
    }

    @Override
    public void setCancelable(boolean flag)
    {
        super.setCancelable(flag);
        dismissible = flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A dialog that may not be dismissed (e.g. the forced upgrade) ignores Back.
        if (keyCode == KeyEvent.KEYCODE_BACK && !dismissible)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置加载消息
     */
    public void setLoadingMessage(String message)
    {
        messageView.setText(message);
    }

    public void setMessage(String message)
    {
        setLoadingMessage(message);
    }

    /**
     * 是否显示转圈进度
     */
    public void setShowProgress(boolean show)
    {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
