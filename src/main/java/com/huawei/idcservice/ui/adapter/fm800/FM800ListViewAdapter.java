/*
 * Shows FM800StepItem rows with a name, a value, an icon and a strip of photo thumbnails. getView
 * recycles rows through a ViewHolder, binds the text and hands the row to bindImages. bindImages
 * rebuilds the thumbnails from the item's image paths, sized to the container's width. Icon taps,
 * thumbnail taps and thumbnail long presses each go to their own optional listener, set through
 * its setter. The icon listener receives the item; the thumbnail listeners receive its step with
 * the image index and path.
 */
package com.huawei.idcservice.ui.adapter.fm800;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.FM800StepItem;
import com.huawei.idcservice.ui.adapter.BaseLvAdapter;
import com.huawei.idcservice.util.PictureCrop;

import java.util.List;

/**
 * FM800适配器
 */
public class FM800ListViewAdapter extends BaseLvAdapter<FM800StepItem> {
    /**
     * Any of the three listeners may stay null; every handler checks before calling.
     */
    private OnDataItemIconClickListener itemIconClickListener;
    private OnImgClickListener imgClickListener;
    private OnImgLongClickListener imgLongClickListener;

    public FM800ListViewAdapter(Context context, List<FM800StepItem> data, ListView lvStep) {
        super(context, data, lvStep);
    }

    /**
     * 设置数据的item的icon点击事件监听器
     *
     * @param listener 响应事件
     */
    public void setOnDataItemIconClickListener(OnDataItemIconClickListener listener) {
        this.itemIconClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflateView(R.layout.item_fm800_step);
            holder = new ViewHolder().bind(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FM800StepItem item = getItem(position);

        holder.nameText.setText(item.getName());
        holder.valueText.setText(item.getValue());
        // The listener is replaced on each bind so that it captures this position and item.
        holder.iconView.setOnClickListener(v -> {
            if (itemIconClickListener == null) {
                return;
            }
            itemIconClickListener.onItemIconClick(position, item);
        });

        bindImages(holder, item);

        return convertView;
    }

    public void setOnImgClickListener(OnImgClickListener imgClickListener) {
        this.imgClickListener = imgClickListener;
    }

    public void setOnImgLongClickListener(OnImgLongClickListener imgLongClickListener) {
        this.imgLongClickListener = imgLongClickListener;
    }

    /**
     * Clears and rebuilds the container's thumbnails on every bind. Until the container has a
     * width, nothing is added. Instead, a one-shot layout listener waits for the first layout and
     * then runs this method again on a later pass of the UI thread.
     */
    private void bindImages(ViewHolder holder, final FM800StepItem item) {
        if (holder == null || item == null) {
            return;
        }
        final LinearLayout container = holder.imageContainer;
        container.removeAllViews();
        List<String> imgs = item.getImages();
        LinearLayout.LayoutParams layoutParams;
        int size = imgs.size();

        // 按容器宽度计算每张图片的宽度，每行3张
        int dimen = container.getWidth();
        // The tag marks which item the container currently shows. The posted rebind checks it, so
        // a row recycled to another item during the wait is not filled with this item's photos.
        container.setTag(item);
        if (dimen <= 0) {
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first so that the listener fires at most once; if the width is still
                    // zero at that point, no rebind is scheduled.
                    v.removeOnLayoutChangeListener(this);
                    if (v.getWidth() > 0) {
                        v.post(() -> {
                            if (v.getTag() == item) {
                                bindImages(holder, item);
                            }
                        });
                    }
                }
            });
            return;
        }
        final int spaceSize = 5;
        // Each thumbnail gets a third of the width left after the gaps. For a 600 px container and
        // 3 images, (600 - 2 × 5) / 3 = 196, and 3 × 196 + 10 = 598 fits. One image gives 200,
        // still a third of the width.
        dimen = (dimen - (size - 1) * spaceSize) / 3;

        for (int i = 0; i < size; i++) {
            final String currentPath = imgs.get(i);
            final int currentIndex = i;
            ImageView imageView = new ImageView(context);
            // Decoded through PictureCrop with a 100 by 100 request, independent of the displayed
            // width dimen.
            Bitmap bitmap1 = PictureCrop.decodeSampledBitmap(currentPath, 100, 100);
            imageView.setImageBitmap(bitmap1);
            imageView.setOnClickListener(v -> {
                if (imgClickListener != null) {
                    imgClickListener.onImgClick(item.getStep(), currentIndex, currentPath);
                }
            });
            // Returning true consumes the long press, so the click listener does not fire as well.
            imageView.setOnLongClickListener(v -> {
                if (imgLongClickListener != null) {
                    imgLongClickListener.onImgLongClick(item.getStep(), currentIndex, currentPath);
                }
                return true;
            });
            layoutParams = new LinearLayout.LayoutParams(dimen, LinearLayout.LayoutParams.MATCH_PARENT);
            // Gaps go only between thumbnails: every image except the last gets the 5 px right
            // margin.
            if (i != size - 1) {
                layoutParams.setMargins(0, 0, spaceSize, 0);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
            container.addView(imageView, layoutParams);
        }
    }

    public interface OnDataItemIconClickListener {

        /**
         * item的icon被点击时触发的回调事件
         *
         * @param position 点击的item的位置
         * @param item     item的实体对象
         */
        void onItemIconClick(int position, FM800StepItem item);
    }

    public interface OnImgClickListener {
        /**
         * 当bitmap被点击时回调
         *
         * @param step         步骤
         * @param currentIndex 当前图片位置
         * @param path         当前图片的绝对路径
         */
        void onImgClick(int step, int currentIndex, String path);
    }

    public interface OnImgLongClickListener {
        /**
         * 当bitmap被长按时回调
         *
         * @param step         步骤
         * @param currentIndex 当前图片位置
         * @param path         当前图片的绝对路径
         */
        void onImgLongClick(int step, int currentIndex, String path);
    }

    private static class ViewHolder {
        private TextView nameText;
        private LinearLayout imageContainer;
        private ImageView iconView;
        private TextView valueText;

        public ViewHolder bind(View view) {
            this.nameText = view.findViewById(R.id.item_name);
            this.imageContainer = view.findViewById(R.id.container);
            this.iconView = view.findViewById(R.id.item_icon);
            this.valueText = view.findViewById(R.id.item_value);
            return this;
        }
    }
}
