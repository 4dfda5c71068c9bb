/*
 * Builder collects an anchor view, a size, a list of item strings and listeners into a
 * CommonParams, and create() copies them into a fresh popup's own CommonParams. show() then
 * rebuilds one TextView row per string inside the inflated layout, applies width, height, content
 * view and dismiss listener, and drops the window below the anchor. Clicking a row dismisses the
 * window first, then reports the row's view and index to the item listener and to the callback.
 * The overridden dismiss() also tells the callback after the window closes.
 */
package com.huawei.idcservice.ui.activity.fm800;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.idcservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A component showed anchored to the specified view.
 */
public class CommonPopupWindow extends PopupWindow {
    private Context context;
    /**
     * Inflated once in initView and reused as the content view on every show().
     */
    private View contentView;
    /**
     * The LinearLayout with id root inside contentView; it is emptied and refilled on each show().
     */
    private LinearLayout container;
    /**
     * Filled only by Builder.create(); a popup built directly with a constructor keeps the
     * defaults of width and height 0, no anchor and an empty item list.
     */
    private CommonParams params = new CommonParams();

    /**
     * CommonPopupWindow constructor
     */
    public CommonPopupWindow(Context context) {
        this(context, null);
    }

    /**
     * CommonPopupWindow constructor
     */
    public CommonPopupWindow(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * CommonPopupWindow constructor
     */
    public CommonPopupWindow(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    /**
     * CommonPopupWindow constructor
     */
    public CommonPopupWindow(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.context = context;
        // Runs after super so the touch, focus and background settings apply to the constructed
        // window.
        initView();
    }

    /**
     * Show current window
     */
    public void show() {
        // Rows are rebuilt before the content view is set, so show() always displays the current
        // params.items.
        this.populateItems();
        this.setWidth(this.params.width);
        this.setHeight(this.params.height);
        this.setContentView(this.contentView);
        this.setOnDismissListener(this.params.onDismissListener);
        this.showAsDropDown(this.params.anchor);
    }

    /**
     * Padding is in pixels; every row starts with the bottom-border drawable, which populateItems
     * removes from the last row.
     */
    private View createItemView(String text) {
        TextView tvItem = new TextView(this.context);
        tvItem.setText(text);
        tvItem.setPadding(5, 10, 5, 10);
        Drawable drawable = context.getResources().getDrawable(R.drawable.fm800_bottom_border, null);
        tvItem.setBackground(drawable);
        return tvItem;
    }

    @Override
    public void dismiss() {
        // The callback's onDismiss runs only after super.dismiss() has closed the window, and only
        // when dismissal goes through this method.
        super.dismiss();
        if (this.params.callback != null) {
            this.params.callback.onDismiss();
        }
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_common_layout, null);
        container = (LinearLayout) contentView.findViewById(R.id.root);
        // Gives the window a non-null, empty background so that the outside touches enabled below
        // can close it.
        setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
        setTouchable(true);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void populateItems() {
        // Builder-created params never hold null here, since the list is created with the params
        // and only cleared and refilled.
        if (this.params.items == null) {
            return;
        }
        LinearLayout.LayoutParams tvItemParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are in pixels: 10 on the left, 5 on the right; the same LayoutParams object is
        // shared by every row.
        tvItemParams.setMargins(10, 0, 5, 0);
        // Clears rows from an earlier show() so calling show() twice does not duplicate them.
        container.removeAllViews();
        int size = this.params.items.size();

        for (int i = 0; i < size; i++) {
            final View tvItem = this.createItemView(this.params.items.get(i));
            final int position = i;
            // Order on click is dismiss (which fires callback.onDismiss), then itemClickListener,
            // then callback.onItemClick; with items A, B, C, tapping B reports position 1.
            tvItem.setOnClickListener((v) -> {
                this.dismiss();
                if (this.params.itemClickListener != null) {
                    this.params.itemClickListener.onItemClick(tvItem, position);
                }
                if (this.params.callback != null) {
                    this.params.callback.onItemClick(tvItem, position);
                }
            });
            // Drops the border under the final row; for three items this is i == 2.
            if (i == size - 1) {
                tvItem.setBackground(null);
            }
            container.addView(tvItem, tvItemParams);
        }
    }

    /**
     * Callback for the dismissal of the window and for item clicks
     */
    public interface Callback {
        /**
         * Called from the overridden dismiss(), including the dismissal that precedes an item
         * click.
         */
        void onDismiss();

        /**
         * Called when an item view is clicked
         */
        void onItemClick(View v, int position);
    }

    /**
     * Listener implementation when the item view is clicked
     */
    public interface OnItemClickListener {
        /**
         * Called when an item view is clicked
         */
        void onItemClick(View v, int position);
    }

    /**
     * Builder and popup each own one instance; apply copies this instance's values into the
     * target.
     */
    private static class CommonParams {
        private View anchor;
        private Callback callback;
        private OnDismissListener onDismissListener;
        private OnItemClickListener itemClickListener;
        private int width;
        private int height;
        private List<String> items = new ArrayList<>();

        /**
         * Apply the parameters to CommonPopupWindow
         */
        public void apply(CommonParams params) {
            params.width = this.width;
            params.height = this.height;
            params.anchor = this.anchor;
            params.onDismissListener = this.onDismissListener;
            params.itemClickListener = this.itemClickListener;
            // Copies into the popup's own list, so later setData calls on the builder leave an
            // already created popup unchanged.
            params.items.clear();
            params.items.addAll(this.items);
            params.callback = this.callback;
        }
    }

    /**
     * CommonPopupWindow builder
     */
    public static class Builder {
        private Context context;
        private CommonParams params = new CommonParams();

        /**
         * CommonPopupWindow builder constructor
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the callback
         */
        public Builder callback(Callback callback) {
            this.params.callback = callback;
            return this;
        }

        /**
         * Create a CommonPopupWindow according to the arguments passed into this builder
         */
        public CommonPopupWindow create() {
            // The one-argument constructor runs initView, so the layout is ready before params are
            // copied; each create() returns a new popup, so the builder can be reused.
            CommonPopupWindow popupWindow = new CommonPopupWindow(this.context);
            this.params.apply(popupWindow.params);
            return popupWindow;
        }

        /**
         * Set the anchor
         */
        public Builder setAnchor(View anchor) {
            this.params.anchor = anchor;
            return this;
        }

        /**
         * Set the data ( item text )
         */
        public Builder setData(List<String> items) {
            // Copies the given list; a null list makes addAll throw NullPointerException.
            this.params.items.clear();
            this.params.items.addAll(items);
            return this;
        }

        /**
         * Set the callback when the window is dismissed
         */
        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.params.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * Set the callback when the item view is clicked
         */
        public Builder setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.params.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * Set the width of current window
         */
        public Builder setWidth(int width) {
            this.params.width = width;
            return this;
        }

        /**
         * Set the height of current window
         */
        public Builder setHeight(int height) {
            this.params.height = height;
            return this;
        }
    }
}
