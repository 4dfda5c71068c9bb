package com.huawei.idcservice.ui.activity.fm800;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.huawei.idcservice.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A dialog with a title, a message, left, center and right buttons and an optional cancel button.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    /**
     * Filled by the builder through apply or by the setters below, but read only once, in
     * setupViews during onCreate. Setter calls made after the dialog has been created do not
     * change the views already on screen.
     */
    private final CommonParams params = new CommonParams();
    private Context context;

    /**
     * CommonDialog constructor
     */
    public CommonDialog(Context context) {
        // Every dialog gets the CommonDialog style, because the constructor that takes a style is
        // private.
        this(context, R.style.CommonDialog);
    }

    @Override
    public void onClick(View v) {
        // Each button's listener runs before any dismiss call, so the callback still sees the
        // dialog showing.
        switch (v.getId()) {
            case R.id.tv_left: {
                if (params.leftListener != null) {
                    params.leftListener.onLeftButtonClick(v);
                }
                // The left and right buttons close the dialog only when the builder flag is set.
                // Both flags default to false, which keeps the dialog open.
                if (params.canceledOnClickLeft) {
                    dismiss();
                }
                break;
            }
            case R.id.tv_center: {
                if (params.centerListener != null) {
                    params.centerListener.onCenterButtonClick(v);
                }
                // The center button always closes the dialog; no flag controls it.
                dismiss();
                break;
            }
            case R.id.tv_right: {
                if (params.rightListener != null) {
                    params.rightListener.onRightButtonClick(v);
                }
                if (params.canceledOnClickRight) {
                    dismiss();
                }
                break;
            }
            case R.id.iv_cancel: {
                if (params.cancelListener != null) {
                    params.cancelListener.onCancel(v);
                }
                // The cancel icon's listener runs in every case, but the dialog closes only when
                // showCancelButton is true.
                if (params.showCancelButton) {
                    dismiss();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the platform
        // throws. Keep this call first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_layout);
        // Must follow setContentView, since setupViews finds every view through the content that
        // was just set.
        setupViews();
    }

    /**
     * Set the text of center button
     */
    public void setCenterBtnText(String centerText) {
        this.params.centerText = centerText;
    }

    /**
     * Set the visibility of center button
     */
    public void setCenterBtnVisibility(int centerVisibility) {
        this.params.centerVisibility = centerVisibility;
    }

    /**
     * Set the text of left button
     */
    public void setLeftBtnText(String leftText) {
        this.params.leftText = leftText;
    }

    /**
     * Set the visibility of left button
     */
    public void setLeftBtnVisibility(@Visibility int visibility) {
        this.params.leftVisibility = visibility;
    }

    /**
     * Set the text of message
     */
    public void setMessageText(@StringRes int messageRes) {
        // The string is resolved now and stored. A later configuration change does not re-resolve
        // it.
        this.params.message = context.getResources().getString(messageRes);
    }

    /**
     * Set a layout resource as the message view
     */
    public void setMessageView(@LayoutRes int resId) {
        // With a null root, the layout_ attributes on the inflated root are dropped because no
        // parent supplies LayoutParams. The dialog has no setter for the bound listener, so only
        // one set through the Builder is ever called.
        this.params.messageView = LayoutInflater.from(context).inflate(resId, null);
    }

    /**
     * Set the callback when the cancel button clicked
     */
    public void setOnCancelBtnClickListener(OnCancelBtnClickListener cancelListener) {
        this.params.cancelListener = cancelListener;
    }

    /**
     * Set the callback when the center button clicked
     */
    public void setOnCenterBtnClickListener(OnCenterBtnClickListener centerListener) {
        this.params.centerListener = centerListener;
    }

    /**
     * Set the callback when the left button clicked
     */
    public void setOnLeftBtnClickListener(OnLeftBtnClickListener leftListener) {
        this.params.leftListener = leftListener;
    }

    /**
     * Set the callback when the right button clicked
     */
    public void setOnRightBtnClickListener(OnRightBtnClickListener rightListener) {
        this.params.rightListener = rightListener;
    }

    /**
     * Set the text of right button
     */
    public void setRightBtnText(String rightText) {
        this.params.rightText = rightText;
    }

    /**
     * Set the visibility of right button
     */
    public void setRightBtnVisibility(@Visibility int visibility) {
        this.params.rightVisibility = visibility;
    }

    /**
     * Set the text of title
     */
    public void setTitleText(@StringRes int titleRes) {
        this.params.title = context.getResources().getString(titleRes);
    }

    /**
     * CommonDialog constructor
     */
    private CommonDialog(Context context, @StyleRes int style) {
        super(context, style);
        this.context = context;
    }

    /**
     * Pushes every stored parameter onto the views and dialog flags. Runs once, from onCreate.
     */
    private void setupViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        ImageView ivCancel = (ImageView) findViewById(R.id.iv_cancel);
        View vSeparatorTitle = findViewById(R.id.v_separator_title);
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        TextView tvCenter = (TextView) findViewById(R.id.tv_center);
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        // A custom message view replaces everything in the container, including any default
        // message view the layout placed there.
        if (this.params.messageView != null) {
            container.removeAllViews();
            // The view must not already have a parent, or addView throws IllegalStateException.
            // This happens, for example, when one View instance is given to two dialogs, because
            // apply shares the reference.
            container.addView(this.params.messageView);
            if (this.params.messageViewBoundListener != null) {
                // The listener gets the view after it is attached, but before the title, buttons
                // and flags are set.
                this.params.messageViewBoundListener.onMessageViewBound(this, this.params.messageView);
            }
        }

        // Looked up only after the container was replaced. It is null when the custom view removed
        // it and has no tv_message of its own, which is why the check below is needed.
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        LinearLayout llBtGroup = (LinearLayout) findViewById(R.id.ll_bt_group);
        tvTitle.setText(this.params.title);

        if (tvMessage != null) {
            tvMessage.setText(this.params.message);
        }

        // The icon is only ever made visible here, never hidden. When the flag is false, its
        // visibility comes from the layout.
        if (this.params.showCancelButton) {
            ivCancel.setVisibility(View.VISIBLE);
        }

        tvLeft.setText(this.params.leftText);
        tvCenter.setText(this.params.centerText);
        tvRight.setText(this.params.rightText);
        tvLeft.setVisibility(this.params.leftVisibility);
        tvCenter.setVisibility(this.params.centerVisibility);
        tvRight.setVisibility(this.params.rightVisibility);
        llBtGroup.setVisibility(this.params.btGroupVisibility);
        tvTitle.setVisibility(this.params.titleVisibility);
        // The title separator always follows the title's visibility.
        vSeparatorTitle.setVisibility(this.params.titleVisibility);
        tvLeft.setOnClickListener(this);
        tvCenter.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        // A null listener clears any dismiss listener set earlier.
        this.setOnDismissListener(this.params.dismissListener);
        // Both flags default to false in CommonParams. Unless the builder enables them, neither an
        // outside touch nor the BACK key closes the dialog.
        this.setCanceledOnTouchOutside(this.params.canceledOnTouchOutside);
        this.setCancelable(this.params.cancelable);
    }

    /**
     * Set the text of center button
     */
    public void setCenterBtnText(@StringRes int centerTextRes) {
        this.params.centerText = context.getResources().getString(centerTextRes);
    }

    /**
     * Set the text of left button
     */
    public void setLeftBtnText(@StringRes int leftTextRes) {
        this.params.leftText = context.getResources().getString(leftTextRes);
    }

    /**
     * Set the text of message
     */
    public void setMessageText(String message) {
        this.params.message = message;
    }

    /**
     * Set the text of right button
     */
    public void setRightBtnText(@StringRes int rightTextRes) {
        this.params.rightText = context.getResources().getString(rightTextRes);
    }

    /**
     * Set the text of title
     */
    public void setTitleText(String title) {
        this.params.title = title;
    }

    /**
     * Source retention makes this a lint check only; any int still compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({View.VISIBLE, View.GONE, View.INVISIBLE})
    public @interface Visibility {
    }

    /**
     * Listener implementation when the cancel button has been clicked
     */
    public interface OnCancelBtnClickListener {
        /**
         * A callback when the cancel button clicked
         */
        void onCancel(View v);
    }

    /**
     * Listener implementation when the center button has been clicked
     */
    public interface OnCenterBtnClickListener {
        /**
         * A callback when the center button clicked
         */
        void onCenterButtonClick(View v);
    }

    /**
     * Listener implementation when the left button has been clicked
     */
    public interface OnLeftBtnClickListener {
        /**
         * A callback when the left button clicked
         */
        void onLeftButtonClick(View v);
    }

    /**
     * Listener implementation when { android.view.View } message view has been bound
     */
    public interface OnMessageViewBoundListener {
        /**
         * A callback when { android.view.View } message view has been bound
         */
        void onMessageViewBound(CommonDialog dialog, View messageView);
    }

    /**
     * Listener implementation when the right button has been clicked
     */
    public interface OnRightBtnClickListener {
        /**
         * A callback when the right button clicked
         */
        void onRightButtonClick(View v);
    }

    /**
     * Defaults: left, right, title and button group are visible, the center button is GONE, and
     * every boolean flag is false.
     */
    private static class CommonParams {
        private int btGroupVisibility = View.VISIBLE;
        private boolean canceledOnClickLeft;
        private boolean canceledOnClickRight;
        private boolean canceledOnTouchOutside;
        private boolean cancelable;
        public OnDismissListener dismissListener;
        private int leftVisibility = View.VISIBLE;
        private int centerVisibility = View.GONE;
        private int rightVisibility = View.VISIBLE;
        private int titleVisibility = View.VISIBLE;
        private OnCancelBtnClickListener cancelListener;
        private OnCenterBtnClickListener centerListener;
        private OnLeftBtnClickListener leftListener;
        private OnMessageViewBoundListener messageViewBoundListener;
        private OnRightBtnClickListener rightListener;
        private String centerText;
        private String leftText;
        private String message;
        private String rightText;
        private String title;
        private View messageView;
        private boolean showCancelButton;

        /**
         * Apply the parameters to CommonDialog
         */
        public void apply(CommonParams params) {
            // Copies field by field into the target. The message view and listeners are shared
            // references, not copies. A new field must be added here, or builder values for it
            // never reach the dialog.
            params.title = this.title;
            params.message = this.message;
            params.leftText = this.leftText;
            params.centerText = this.centerText;
            params.rightText = this.rightText;
            params.messageView = this.messageView;

            params.leftVisibility = this.leftVisibility;
            params.centerVisibility = this.centerVisibility;
            params.rightVisibility = this.rightVisibility;
            params.btGroupVisibility = this.btGroupVisibility;
            params.titleVisibility = this.titleVisibility;

            params.canceledOnTouchOutside = this.canceledOnTouchOutside;
            params.cancelable = this.cancelable;
            params.canceledOnClickRight = this.canceledOnClickRight;
            params.canceledOnClickLeft = this.canceledOnClickLeft;
            params.showCancelButton = this.showCancelButton;

            params.leftListener = this.leftListener;
            params.centerListener = this.centerListener;
            params.rightListener = this.rightListener;
            params.cancelListener = this.cancelListener;
            params.messageViewBoundListener = this.messageViewBoundListener;
            params.dismissListener = this.dismissListener;
        }
    }

    /**
     * CommonDialog builder
     */
    public static class Builder {
        /**
         * Kept apart from the dialog's own params until create copies it across.
         */
        private CommonParams params = new CommonParams();
        private Context context;

        /**
         * CommonDialog builder constructor
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Create a CommonDialog according to the arguments passed into this builder
         */
        public CommonDialog create() {
            // The dialog keeps this context and uses it to resolve resources in its own setters.
            CommonDialog dialog = new CommonDialog(context);
            // Values are copied at create time, so builder calls made afterwards do not affect a
            // dialog that already exists.
            this.params.apply(dialog.params);
            return dialog;
        }

        /**
         * Set the visibility of button group
         */
        public Builder setBtGroupVisibility(int btGroupVisibility) {
            this.params.btGroupVisibility = btGroupVisibility;
            return this;
        }

        /**
         * Sets whether this dialog is cancelable with the BACK key.
         */
        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        /**
         * Set whether the dialog should be canceled when the left button clicked
         */
        public Builder setCanceledOnClickLeftButton(boolean canceledOnClickLeft) {
            this.params.canceledOnClickLeft = canceledOnClickLeft;
            return this;
        }

        /**
         * Set whether the dialog should be canceled when the right button clicked
         */
        public Builder setCanceledOnClickRightButton(boolean canceledOnClickRight) {
            this.params.canceledOnClickRight = canceledOnClickRight;
            return this;
        }

        /**
         * Sets whether the dialog is canceled when touched outside the window's bounds.
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Set the callback when the center button clicked
         */
        public Builder setCenterBtnClickListener(OnCenterBtnClickListener listener) {
            this.params.centerListener = listener;
            return this;
        }

        /**
         * Set the text of center button
         */
        public Builder setCenterBtnText(@StringRes int centerTextRes) {
            this.params.centerText = context.getResources().getString(centerTextRes);
            return this;
        }

        /**
         * Set the text of center button
         */
        public Builder setCenterBtnText(String centerText) {
            this.params.centerText = centerText;
            return this;
        }

        /**
         * Set the visibility of center button
         */
        public Builder setCenterBtnVisibility(@Visibility int visibility) {
            this.params.centerVisibility = visibility;
            return this;
        }

        /**
         * Set the callback when the left button clicked
         */
        public Builder setLeftBtnClickListener(OnLeftBtnClickListener listener) {
            this.params.leftListener = listener;
            return this;
        }

        /**
         * Set the text of left button
         */
        public Builder setLeftBtnText(@StringRes int leftTextRes) {
            this.params.leftText = context.getResources().getString(leftTextRes);
            return this;
        }

        /**
         * Set the text of left button
         */
        public Builder setLeftBtnText(String leftText) {
            this.params.leftText = leftText;
            return this;
        }

        /**
         * Set the visibility of left button
         */
        public Builder setLeftBtnVisibility(@Visibility int visibility) {
            this.params.leftVisibility = visibility;
            return this;
        }

        /**
         * Set the text of message
         */
        public Builder setMessageText(@StringRes int messageRes) {
            this.params.message = context.getResources().getString(messageRes);
            return this;
        }

        /**
         * Set the text of message
         */
        public Builder setMessageText(String message) {
            this.params.message = message;
            return this;
        }

        /**
         * Set a view resource as the message view
         */
        public Builder setMessageView(@LayoutRes int resId) {
            // Inflated immediately with a null root, so root layout_ attributes are lost. Each
            // call creates a new view.
            this.params.messageView = LayoutInflater.from(context).inflate(resId, null);
            return this;
        }

        /**
         * Set a view as the message view
         */
        public Builder setMessageView(View view) {
            this.params.messageView = view;
            return this;
        }

        /**
         * Set the callback when the dialog dismissed
         */
        public Builder setOnDismissListener(OnDismissListener listener) {
            this.params.dismissListener = listener;
            return this;
        }

        /**
         * Set the callback when the message view bound
         */
        public Builder setOnMessageViewBoundListener(OnMessageViewBoundListener listener) {
            this.params.messageViewBoundListener = listener;
            return this;
        }

        /**
         * Set the callback when the right button clicked
         */
        public Builder setRightBtnClickListener(OnRightBtnClickListener listener) {
            this.params.rightListener = listener;
            return this;
        }

        /**
         * Set the text of right button
         */
        public Builder setRightBtnText(@StringRes int rightTextRes) {
            this.params.rightText = context.getResources().getString(rightTextRes);
            return this;
        }

        /**
         * Set the text of right button
         */
        public Builder setRightBtnText(String rightText) {
            this.params.rightText = rightText;
            return this;
        }

        /**
         * Set the visibility of right button
         */
        public Builder setRightBtnVisibility(@Visibility int visibility) {
            this.params.rightVisibility = visibility;
            return this;
        }

        /**
         * Set whether the cancel button visible
         */
        public Builder setShowCancelButton(boolean showCancelButton) {
            this.params.showCancelButton = showCancelButton;
            return this;
        }

        /**
         * Set the text of title
         */
        public Builder setTitle(@StringRes int titleRes) {
            this.params.title = context.getResources().getString(titleRes);
            return this;
        }

        /**
         * Set the text of title
         */
        public Builder setTitle(String title) {
            this.params.title = title;
            return this;
        }

        /**
         * Set the visibility of title
         */
        public Builder setTitleVisibility(int titleVisibility) {
            this.params.titleVisibility = titleVisibility;
            return this;
        }
    }
}
