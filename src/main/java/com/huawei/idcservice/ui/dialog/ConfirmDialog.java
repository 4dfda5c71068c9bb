/*
 * A confirmation dialog with a message, two or one buttons, and an optional text field. Labels and
 * layout are chosen in onCreate from the constructor arguments. When UPS mode is set through
 * setUpsCh, OK no longer dismisses the dialog and instead calls the CallBack, leaving dismissal to
 * the caller. Views exist only after the dialog has been shown, so setText and getLoadingEtInfo
 * depend on onCreate having run.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.mst.MultiScreenTool;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView loadingText;

    private EditText loadingEt;

    private String msg;

    private String cancelStr;

    private String okStr;

    private boolean cancelable;

    private LinearLayout layout;

    private boolean isEnter;// 是否有输入栏

    // mCallBack 表示调用主要用于UPS的回调
    private CallBack mCallback;

    // 用于UPS的确定，取消的
    private boolean isUPSCH;

    public interface CallBack {

        /**
         * 用于UPS确定按钮回调
         */
        void onUpsConfirm();
    }

    public ConfirmDialog(Context context, String msg, boolean cancelable) {
        super(context, R.style.loaddialog);
        this.context = context;
        this.cancelable = cancelable;
        this.msg = msg;
    }

    public ConfirmDialog(Context context, String msg, boolean cancelable, boolean isEnter) {
        super(context, R.style.loaddialog);
        this.context = context;
        this.cancelable = cancelable;
        this.msg = msg;
        this.isEnter = isEnter;
    }

    public ConfirmDialog(Context context, String msg, boolean cancelable, String cancelStr, String okStr) {
        super(context, R.style.loaddialog);
        this.context = context;
        this.cancelable = cancelable;
        this.msg = msg;
        this.cancelStr = cancelStr;
        this.okStr = okStr;
    }

    /**
     * Description: initLayout
     */
    private void initLayout(Context context) {
        loadingEt = (EditText) findViewById(R.id.loading_et);
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setText(msg);
        // Text that takes one line is centred; longer text is left-aligned.
        if (loadingText.getLineCount() <= 1) {
            loadingText.setGravity(Gravity.CENTER);
        } else {
            loadingText.setGravity(Gravity.LEFT);
        }
        Button yes_btn = (Button) findViewById(R.id.yes_button);
        Button no_btn = (Button) findViewById(R.id.no_button);
        yes_btn.setOnClickListener(this);
        no_btn.setOnClickListener(this);
        // Custom labels are applied only when non-empty, so null or "" keeps the layout's labels.
        if (!StringUtils.isEmpty(cancelStr)) {
            no_btn.setText(cancelStr);
        }
        if (!StringUtils.isEmpty(okStr)) {
            yes_btn.setText(okStr);
        }
        Button yes_one_btn = (Button) findViewById(R.id.one_yes_button);
        yes_one_btn.setOnClickListener(this);
        // A non-cancelable dialog swaps the pair for a single OK button, which also takes okStr if
        // given. No "No" path is left.
        if (!cancelable) {
            yes_btn.setVisibility(View.GONE);
            no_btn.setVisibility(View.GONE);
            yes_one_btn.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(okStr)) {
                yes_one_btn.setText(okStr);
            }
        }
        // The input field is shown only for the constructor that takes isEnter; otherwise it stays
        // as the layout defines it.
        if (isEnter) {
            loadingEt.setVisibility(View.VISIBLE);
        }
    }

    public void cancelClick() {
        dismiss();
    }

    /**
     * Returns "" both before onCreate and when the field is hidden, so callers cannot tell an
     * empty entry from no field.
     */
    public String getLoadingEtInfo() {
        if (loadingEt == null || loadingEt.getVisibility() != View.VISIBLE) {
            return "";
        }
        return loadingEt.getText().toString();
    }

    public void okClick() {
        if (isUPSCH) {
            // UPS的确定，取消的回调
            if (mCallback != null) {
                mCallback.onUpsConfirm();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Both OK buttons share okClick, so UPS mode applies to the single-button layout too.
        if (v.getId() == R.id.yes_button) {
            okClick();
        } else if (v.getId() == R.id.no_button) {
            cancelClick();
        } else if (v.getId() == R.id.one_yes_button) {
            okClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_confirm_dialog);
        initLayout(context);
        layout = (LinearLayout) findViewById(R.id.mm_layout);
        layout.setOnClickListener(this);
        mst.scaleView(layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed. Back dismisses only when cancelable is true, and no
        // callback is told.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cancelable) {
                return true;
            }
            dismiss();
        }
        return true;
    }

    /**
     * Declared after its use in onCreate, but field initializers run during construction, so it is
     * set before onCreate can be called.
     */
    private MultiScreenTool mst = MultiScreenTool.getPortraitTool();

    /**
     * Description: setOnMCallBack
     */
    public void setOnMCallBack(CallBack callback) {
        mCallback = callback;
    }

    /**
     * Description: setText
     */
    public void setText(String text) {
        // loadingText is null until onCreate, so this works only after the dialog has been shown.
        loadingText.setText(text);
    }

    /**
     * Description: setUpsCh
     */
    public void setUpsCh(boolean isUPS) {
        this.isUPSCH = isUPS;
    }
}
