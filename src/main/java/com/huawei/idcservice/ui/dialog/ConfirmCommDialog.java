/*
 * A confirmation dialog that shows a message with Yes and optional No buttons. It also reports
 * choices to an OnConfirmListener. Views exist only after onCreate, which runs when the dialog is
 * first shown, so setText must not be called earlier. Subclasses can override okClick and
 * cancelClick, which run before the listener is told. When cancelable is false, the No button is
 * hidden and the back key does nothing.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.mst.MultiScreenTool;

public class ConfirmCommDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private TextView loadingText;

    private String message;

    private boolean cancelable;

    private LinearLayout layout;

    private OnConfirmListener listener;

    /**
     * Portrait scaling tool, used in onCreate to scale the root layout.
     */
    private MultiScreenTool mst = MultiScreenTool.getPortraitTool();

    public ConfirmCommDialog(Context context, String message, boolean cancelable) {
        super(context, R.style.loaddialog);
        this.context = context;
        this.cancelable = cancelable;
        this.message = message;
    }

    /**
     * Description: initLayout
     */
    private void initLayout(Context context) {
        loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setText(message);
        Button yes_btn = (Button) findViewById(R.id.yes_button);
        Button no_btn = (Button) findViewById(R.id.no_button);
        yes_btn.setOnClickListener(this);
        no_btn.setOnClickListener(this);
        // When cancelable is false only Yes remains, so the user cannot decline.
        if (!cancelable) {
            no_btn.setVisibility(View.GONE);
        }
    }

    public void cancelClick() {
        dismiss();
    }

    public void okClick() {
        dismiss();
    }

    /**
     * The hook method runs first, then the listener. Clicks on the root layout match neither
     * button id and are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yes_button) {
            okClick();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v.getId() == R.id.no_button) {
            cancelClick();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_comm_dialog);
        initLayout(context);
        layout = (LinearLayout) findViewById(R.id.mm_layout);
        layout.setOnClickListener(this);
        mst.scaleView(layout);
    }

    /**
     * Every key press is consumed because true is always returned. Back dismisses and reports
     * onCancel only when cancelable is true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cancelable) {
                return true;
            }
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
        return true;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Description: setText
     */
    public void setText(String text) {
        // loadingText is assigned in initLayout, so this works only after onCreate has run.
        loadingText.setText(text);
    }

    public interface OnConfirmListener {
        public void onConfirm();

        public void onCancel();
    }
}
