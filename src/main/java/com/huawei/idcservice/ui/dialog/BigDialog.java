/*
 * Two-button dialog whose texts are taken from string resources by setters and pushed into the
 * views when show() runs, sized to 70% of the screen width. Button taps go to an optional
 * OnDialogClickListener, then the dialog closes. The static helpers build CommonDialog yes/no
 * prompts instead; one of them can end the whole app, and showDialogSafely makes sure that prompt
 * is built on the main thread.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.util.ActivitysPool;

public class BigDialog extends Dialog implements View.OnClickListener
{
    private Context context;
    private String titleText;
    private String contentText;
    private String leftBtnText;
    private String rightBtnText;
    private OnDialogClickListener clickListener;

    private TextView tvTitle;
    private TextView tvContent;
    private Button leftBt;
    private Button rightBt;

    public BigDialog(@NonNull Context context)
    {
        super(context, R.style.bigDialog);
        this.context = context;
    }

    private int getScreenWidth()
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Runs from onCreate, which Dialog calls during the first show(). For example, a 1080 px wide
     * screen gives a 756 px wide root.
     */
    private void initView()
    {
        View contentView = this.getLayoutInflater().inflate(R.layout.dialog_big_layout, null);
        this.setContentView(contentView);
        View rootView = contentView.findViewById(R.id.dialog_root);

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = (int)(getScreenWidth() * 0.7);
        rootView.setLayoutParams(layoutParams);

        tvTitle = rootView.findViewById(R.id.tv_title);
        tvContent = rootView.findViewById(R.id.tv_content);
        leftBt = rootView.findViewById(R.id.btn_left);
        rightBt = rootView.findViewById(R.id.btn_right);

        tvTitle.setText(titleText);
        tvContent.setText(contentText);
        leftBt.setText(leftBtnText);
        rightBt.setText(rightBtnText);

        leftBt.setOnClickListener(this);
        rightBt.setOnClickListener(this);
    }

    /**
     * 设置属性
     */
    private void refreshTexts() {
        // Runs after super.show(), by which point onCreate has built the views. A setter called
        // while the dialog is on screen therefore takes effect only on the next show().
        tvTitle.setText(titleText);
        tvContent.setText(contentText);
        leftBt.setText(leftBtnText);
        rightBt.setText(rightBtnText);
    }

    /**
     * Only stores the text; the views receive it on the next show().
     */
    public void setTitleText(@StringRes int resId)
    {
        this.titleText = context.getString(resId);

    }

    @Override
    public void onClick(View v)
    {
        // The listener is optional and runs first; either button then dismisses whether or not one
        // is set, and other view ids do nothing.
        switch (v.getId())
        {
            case R.id.btn_left:
                if (null != clickListener)
                {
                    clickListener.onClickLeft(v, v.getId());
                }
                this.dismiss();
                break;
            case R.id.btn_right:
                if (null != clickListener)
                {
                    clickListener.onClickRight(v, v.getId());
                }
                this.dismiss();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void show()
    {
        super.show();
        refreshTexts();
    }

    public void setClickListener(OnDialogClickListener listener)
    {
        this.clickListener = listener;
    }

    public void setContent(@StringRes int resId)
    {
        this.contentText = context.getString(resId);

    }

    public interface OnDialogClickListener
    {
        void onClickLeft(View v, int id);

        void onClickRight(View v, int id);
    }

    /**
     * Shows at once when called on the main thread. Otherwise it posts the prompt to
     * mMainThreadHandler, which must be tied to the main looper for the dialog to be built there.
     */
    public static void showDialogSafely(Context mContext, Handler mMainThreadHandler, String title, String state, int currentStatus, DialogListener listener)
    {
        // 安全显示弹窗,判断是否在主线程，如果是则直接显示弹窗
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            showConfirmDialog(mContext, title, state, currentStatus, listener);
        }
        else
        {
            // 非主线程的话主动切换到主线程显示弹窗
            mMainThreadHandler.post(() -> {
                showConfirmDialog(mContext, title, state, currentStatus, listener);
            });
        }
    }

    /**
     * Title is always fm800_tips; left is "no", right is "yes". status decides which button calls
     * listener and which clears ActivitysPool and kills the process. With status 0, "yes" ends the
     * app and "no" calls listener; any other status swaps them. listener must be non-null whenever
     * its branch is taken.
     */
    private static void showConfirmDialog(Context ctx, String title, String content, int status, DialogListener listener) {
        new CommonDialog.Builder(ctx).setTitle(R.string.fm800_tips).setMessageText(content)
                .setCanceledOnTouchOutside(false).setCenterBtnVisibility(View.GONE).setCanceledOnClickLeftButton(true)
                .setCanceledOnClickRightButton(true).setLeftBtnText(R.string.no).setRightBtnText(R.string.yes)
                .setLeftBtnClickListener(view -> {
                    if (status == 0)
                    {
                        listener.click();
                    }
                    else
                    {
                        ActivitysPool.clear();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).setRightBtnClickListener(view -> {
                    if (status == 0)
                    {
                        ActivitysPool.clear();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    else
                    {
                        listener.click();
                    }
                }).create().show();
    }

    public interface DialogListener
    {
        void click();
    }

    /**
     * Same fixed title and yes/no layout as showConfirmDialog, but each button only forwards to
     * its own listener. A null listener makes that button do nothing beyond the builder's
     * cancel-on-click setting.
     */
    public static void showCommonDialog(Context mContext, String msg, CommonDialog.OnLeftBtnClickListener onLeftBtnClickListener, CommonDialog.OnRightBtnClickListener onRightBtnClickListener) {
        new CommonDialog.Builder(mContext).setTitle(R.string.fm800_tips).setMessageText(msg)
                .setCanceledOnTouchOutside(false).setCenterBtnVisibility(View.GONE).setCanceledOnClickLeftButton(true)
                .setCanceledOnClickRightButton(true).setLeftBtnText(R.string.no).setRightBtnText(R.string.yes)
                .setLeftBtnClickListener(view -> {
                    if (onLeftBtnClickListener == null) {
                        return;
                    }
                    onLeftBtnClickListener.onLeftButtonClick(view);
                }).setRightBtnClickListener(view -> {
                    if (onRightBtnClickListener == null) {
                        return;
                    }
                    onRightBtnClickListener.onRightButtonClick(view);
                }).create().show();
    }

    public void setRightBtnText(@StringRes int rightTextRes) {
        // Like the other setters, it resolves the string now; the button only shows it on the next
        // show().
        this.rightBtnText = context.getString(rightTextRes);
    }

    public void setLeftBtnText(@StringRes int leftTextRes) {
        this.leftBtnText = context.getString(leftTextRes);
    }
}
