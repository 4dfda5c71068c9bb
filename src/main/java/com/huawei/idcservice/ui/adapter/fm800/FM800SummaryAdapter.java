/*
 * Binds a mixed list of FM800TestItem rows (titles, three-option questions, separators, signature
 * slots and image strips), choosing the layout in getView from each item's DataType. Title,
 * signature and question rows report user actions through the three listener interfaces, which
 * callers set after construction. Question rows also write the picked Choice back into the item
 * before notifying. Image rows hand each picture path to an ImageLoadTask on a ten-thread pool.
 * The task decodes a bitmap scaled to a third of the screen width through the shared ImageCache
 * and posts it back to the ImageView. The readOnly and editHidden flags are read only when a row
 * is bound, so they affect rows bound after they are set.
 */
package com.huawei.idcservice.ui.adapter.fm800;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.fm800.FM800TestItem;
import com.huawei.idcservice.domain.fm800.FM800TestItem.Choice;
import com.huawei.idcservice.domain.fm800.FM800TestItem.DataType;
import com.huawei.idcservice.ui.adapter.BaseLvAdapter;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugCfgGeneralityFragment;
import com.huawei.idcservice.ui.fragment.fm800.FM800InstallationFragment;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.DateUtil;
import com.huawei.idcservice.util.ImageCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调用此组件需要实现以下方法
 * {@link FM800SummaryAdapter#setOnTitleClickListener(OnTitleClickListener)}
 * {@link FM800SummaryAdapter#setOnSignClickListener(OnSignClickListener)}
 */
public class FM800SummaryAdapter extends BaseLvAdapter<FM800TestItem> {
    /**
     * Maximum heap size in kilobytes, read once when the class loads; decodeScaledBitmap sizes the
     * image cache as one eighth of it.
     */
    private static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);

    /**
     * Fixed pool of 10 worker threads that runs ImageLoadTask objects, so bitmap decoding stays
     * off the UI thread.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * Keyed by the ImageView instance, so each view has at most one pending task object. A task
     * removes its entry when it starts running.
     */
    private Map<ImageView, ImageLoadTask> imageLoadTasks = Collections.synchronizedMap(new HashMap<>(16));

    private OnTitleClickListener titleClickListener;

    private OnSignClickListener signClickListener;

    private OnDataChangedListener dataChangedListener;

    /**
     * Filled lazily by getDisplayWidth on its first call and reused after that, so the window
     * manager is queried once per adapter.
     */
    private Point displaySize;

    /**
     * Simple class names compared against FM800TestItem.getFlag() in createTitleView to decide
     * whether a title row hides its edit icon.
     */
    private String eccDebugFragmentName = ECCDebugCfgGeneralityFragment.class.getSimpleName();
    private String installationFragmentName = FM800InstallationFragment.class.getSimpleName();

    /**
     * When true, signature rows keep the sign button INVISIBLE; set through setReadOnly.
     */
    private boolean readOnly = false;
    /**
     * When true, every title row hides its edit icon, whatever its flag.
     */
    private boolean editHidden = false;

    public FM800SummaryAdapter(Context context, List<FM800TestItem> items, ListView attachedView) {
        super(context, items, attachedView);
    }

    /**
     * 是否为只读，如果不是只读状态，可以进行签名
     *
     * @param readOnly
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The row layout depends only on the item's type, so a recycled convertView may hold a
        // different kind of row; each create method checks or replaces it.
        final FM800TestItem item = items.get(position);
        DataType type = item.getType();
        View itemView = convertView;
        switch (type) {
            case TITLE:
                // The lambda captures this row's position and item, so the title listener receives
                // the values for the row that was actually tapped, even after the view is
                // recycled.
                itemView = createTitleView(itemView, parent, item, v -> {
                    if (titleClickListener == null) {
                        return;
                    }

                    titleClickListener.onTitleClick(position, v, item);
                });
                break;
            case SUB_DATA:
                itemView = createSubDataView(itemView, parent, item);
                break;
            case LINE:
                itemView = createLineView(itemView, parent);
                break;
            case CUSTOMER_SIGNATURE:
            case ENGINEER_SIGNATURE:
                itemView = createSignatureView(itemView, parent, item);
                break;

            case IMAGE:
                itemView = createImagesView(itemView, parent, item);
                break;
        }

        return itemView;
    }

    private View createTitleView(View convertView, ViewGroup parent, FM800TestItem item,
        View.OnClickListener onClickListener) {
        View itemView = convertView;
        TitleViewHolder viewHolder;
        // A convertView is reused only if its tag is a TitleViewHolder; a recycled line row
        // (tagged DataType.LINE) or a view with no tag is replaced by a newly inflated title
        // layout.
        boolean createNew = itemView == null || !(itemView.getTag() instanceof TitleViewHolder);
        if (createNew) {
            itemView = inflater.inflate(R.layout.item_fm800_summary_title, parent, false);
            viewHolder = new TitleViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (TitleViewHolder) itemView.getTag();
        }
        // Visibility is set in both branches because a reused view may still carry the state from
        // its previous binding.
        if (editHidden) {
            viewHolder.editButton.setVisibility(View.GONE);
        } else {
            viewHolder.editButton.setVisibility(View.VISIBLE);
        }

        String flag = item.getFlag();

        // Hide edit icon for Ecc-Debug page and Installation page.
        boolean isEccDebugFlag = eccDebugFragmentName.equals(flag);
        boolean isInstallationFlag = installationFragmentName.equals(flag);
        // This check runs after the editHidden branch, so a matching flag hides the icon even when
        // editHidden is false.
        if (isEccDebugFlag || isInstallationFlag) {
            viewHolder.editButton.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(item.getTitle());
        // The listener is set on every bind so a reused view calls back with the current position
        // and item rather than the ones it was first bound to.
        viewHolder.editButton.setOnClickListener(onClickListener);
        return itemView;
    }

    private View createImagesView(View convertView, ViewGroup parent, FM800TestItem item) {
        View itemView = convertView;
        itemView = inflater.inflate(R.layout.item_fm800_summary_images, parent, false);
        ImagesViewHolder viewHolder = new ImagesViewHolder(itemView);
        String subTitle = item.getSubTitle();
        viewHolder.subTitleView.setText(subTitle);
        List<String> imagesPath = item.getImagesList();
        // A null or empty image list shows the empty-state text in place of the image strip.
        if (imagesPath == null || imagesPath.isEmpty()) {
            viewHolder.imagesLayout.setVisibility(View.GONE);
            viewHolder.emptyView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imagesLayout.setVisibility(View.VISIBLE);
            viewHolder.emptyView.setVisibility(View.GONE);
            ImageView[] imageViews = viewHolder.imageViews;
            // Path i goes to imageViews[i], that is left, middle and right in order; the layout's
            // views start without being made visible here, and only those that receive a path are
            // shown.
            for (int i = 0; i < imagesPath.size(); i++) {
                String imagePath = imagesPath.get(i);
                ImageView imageView = imageViews[i];
                loadImage(imageView, imagePath);
                imageView.setVisibility(View.VISIBLE);
            }
        }
        return itemView;
    }

    private void loadImage(ImageView imageView, String imagePath) {
        // A null view or an empty path submits nothing, so that view keeps whatever the layout
        // gives it.
        if (imageView != null && !TextUtils.isEmpty(imagePath)) {
            ImageLoadTask loadTask = getOrCreateLoadTask(imageView, imagePath);
            executor.submit(loadTask);
        }
    }

    private View createSignatureView(View convertView, ViewGroup parent, FM800TestItem item) {
        View itemView = convertView;
        itemView = inflater.inflate(R.layout.item_fm800_summary_signature, parent, false);
        SignatureHolder viewHolder = new SignatureHolder(itemView);
        String imagePath = item.getEncryptedImgPath();
        String password = item.getEncryptPassword();
        DataType type = item.getType();
        String subTitle = item.getSubTitle();
        // The encrypted image is decrypted and shown only when both the path and the password are
        // non-empty; otherwise the drawable is cleared so no earlier signature remains visible.
        boolean isEmpty = TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(password);
        if (!isEmpty) {
            CryptUtils.showDecryptedImage(imagePath, viewHolder.signatureImage, password, true);
        } else {
            viewHolder.signatureImage.setImageDrawable(null);
        }

        // The date text is the current time at the moment of binding, not a time stored with the
        // item, so it changes whenever the row is rebound.
        viewHolder.dateView.setText(DateUtil.getCurrentDateTime());

        viewHolder.subTitleView.setText(subTitle);
        // INVISIBLE rather than GONE keeps the sign button's space in the layout, so read-only
        // rows keep the same size.
        if (readOnly) {
            viewHolder.signView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.signView.setVisibility(View.VISIBLE);
        }

        // Only customer signature rows show the date line; engineer rows remove it from the
        // layout.
        if (type == DataType.ENGINEER_SIGNATURE) {
            viewHolder.dateView.setVisibility(View.GONE);
        } else if (type == DataType.CUSTOMER_SIGNATURE) {
            viewHolder.dateView.setVisibility(View.VISIBLE);
        }

        // The captured type tells the sign listener which of the two signature slots was tapped.
        viewHolder.signView.setOnClickListener(v -> {
            fireSignClick(type);
        });
        return itemView;
    }

    private View createSubDataView(View convertView, ViewGroup parent, FM800TestItem item) {
        View itemView = convertView;
        itemView = inflater.inflate(R.layout.item_fm800_summary_sub_data, parent, false);
        SubViewHolder viewHolder = new SubViewHolder(itemView);

        viewHolder.subTitleView.setText(item.getSubTitle());
        // All three options start hidden, and each one is shown only if the item's options map has
        // an entry for it. For example, a map with only A and B leaves choice C invisible.
        viewHolder.choiceA.setVisibility(View.INVISIBLE);
        viewHolder.choiceB.setVisibility(View.INVISIBLE);
        viewHolder.choiceC.setVisibility(View.INVISIBLE);
        Map<Choice, String> options = item.getOptions();
        for (Map.Entry<Choice, String> entry : options.entrySet()) {
            Choice key = entry.getKey();
            String value = entry.getValue();
            switch (key) {
                case A:
                    viewHolder.choiceA.setText(value);
                    viewHolder.choiceA.setVisibility(View.VISIBLE);
                    break;
                case B:
                    viewHolder.choiceB.setText(value);
                    viewHolder.choiceB.setVisibility(View.VISIBLE);
                    break;
                case C:
                    viewHolder.choiceC.setText(value);
                    viewHolder.choiceC.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // The stored choice is checked before the group listener is attached below, so restoring
        // the saved answer does not call setChoice or onDataChanged.
        Choice choice = item.getChoice();
        if (choice != null) {
            switch (choice) {
                case A:
                    viewHolder.choiceA.setChecked(true);
                    break;
                case B:
                    viewHolder.choiceB.setChecked(true);
                    break;
                case C:
                    viewHolder.choiceC.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        // Maps the checked RadioButton id back to a Choice on the item and then notifies the data
        // listener. An id not among the three leaves the item unchanged but still notifies.
        viewHolder.choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_a:
                    item.setChoice(Choice.A);
                    break;
                case R.id.rb_b:
                    item.setChoice(Choice.B);
                    break;
                case R.id.rb_c:
                    item.setChoice(Choice.C);
                    break;
                default:
                    break;
            }
            if (dataChangedListener != null) {
                dataChangedListener.onDataChanged();
            }
        });
        return itemView;
    }

    private View createLineView(View convertView, ViewGroup parent) {
        View itemView = convertView;
        // Line rows carry DataType.LINE itself as the tag, so a recycled view is reused only if it
        // was a line row; enum constants are single instances, so the != comparison is enough.
        boolean isNull = itemView == null || itemView.getTag() != DataType.LINE;
        if (isNull) {
            itemView = inflater.inflate(R.layout.item_fm800_summary_line, parent, false);
            itemView.setTag(DataType.LINE);
        }
        return itemView;
    }

    private void fireSignClick(DataType type) {
        if (signClickListener == null) {
            return;
        }

        signClickListener.onSign(type);
    }

    /**
     * Returns the task already queued for this ImageView if there is one, so repeated binds submit
     * that same object again instead of creating another. That existing task keeps the path it was
     * created with. Only the first caller creates and registers a new task.
     */
    private ImageLoadTask getOrCreateLoadTask(ImageView imageView, String imagePath) {
        ImageLoadTask loadTask = imageLoadTasks.get(imageView);
        if(loadTask == null) {
            loadTask = new ImageLoadTask(imageView, imagePath);
            imageLoadTasks.put(imageView, loadTask);
        }
        return loadTask;
    }

    /**
     * Called from executor threads through decodeScaledBitmap; the first call fills displaySize
     * and later calls read the cached x value.
     */
    private int getDisplayWidth() {
        if (displaySize == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            displaySize = new Point();
            display.getSize(displaySize);
        }

        return displaySize.x;
    }

    public void setOnTitleClickListener(OnTitleClickListener l) {
        this.titleClickListener = l;
    }

    public void setOnSignClickListener(OnSignClickListener l) {
        this.signClickListener = l;
    }

    public void setOnDataChangedListener(OnDataChangedListener l) {
        this.dataChangedListener = l;
    }

    public void setEditHidden(boolean hidden) {
        this.editHidden = hidden;
    }

    /**
     * Runs on an executor thread: it decodes a scaled bitmap for one path and hands it back to the
     * UI thread through the view's message queue.
     */
    private class ImageLoadTask implements Runnable {
        private ImageView imageView;
        private String imagePath;

        private ImageLoadTask(ImageView imageView, String imagePath) {
            this.imageView = imageView;
            this.imagePath = imagePath;
        }

        @Override
        public void run() {
            // The map entry is removed before decoding starts, so a bind that arrives during the
            // decode creates and submits a new task for this view.
            imageLoadTasks.remove(imageView);
            Bitmap bitmap = decodeScaledBitmap(imagePath);
            // ImageView.post runs the setter on the thread that owns the view, because views may
            // only be changed there.
            imageView.post(() -> {
                imageView.setImageBitmap(bitmap);
            });
        }

        private Bitmap decodeScaledBitmap(String filePath) {
            //最终返回的bitmap
            Bitmap bitmap;
            //用于设置decode时的options
            BitmapFactory.Options options = new BitmapFactory.Options();
            //添加inJustDecodeBounds属性，使得解析不会申请内存空间，也就是bitmap为null
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight in options;
            // the returned bitmap is discarded.
            BitmapFactory.decodeFile(filePath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            //按比例计算缩放后的图片大小，宽为屏幕宽度的三分之一
            int sx = getDisplayWidth() / 3;
            // The target height keeps the source aspect ratio. For example, a 1080-pixel-wide
            // screen gives sx = 360, and a 4000x3000 image gives sy = 3000 * 360 / 4000 = 270.
            int sy = height * sx / width;
            // One eighth of the heap in kilobytes. For example, a 256 MB heap is 262144 KB, which
            // gives 32768.
            int cacheSize = maxMemoryKb / 8;
            ImageCache imageCache = ImageCache.getInstance(MyApplication.getInstance(), cacheSize);

            bitmap = imageCache.loadScaledBitmap(filePath, sx, sy, 0.80F);

            return bitmap;
        }
    }

    private class TitleViewHolder {
        private TextView titleView;

        private ImageView editButton;

        private TitleViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.tv_title);
            editButton = itemView.findViewById(R.id.iv_edit);
        }
    }

    /**
     * 子节点Holder
     */
    private class SubViewHolder {
        private TextView subTitleView;

        private RadioGroup choiceGroup;

        private RadioButton choiceA;
        private RadioButton choiceB;
        private RadioButton choiceC;

        private SubViewHolder(View itemView) {
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            choiceGroup = itemView.findViewById(R.id.rg_choice);
            choiceA = itemView.findViewById(R.id.rb_a);
            choiceB = itemView.findViewById(R.id.rb_b);
            choiceC = itemView.findViewById(R.id.rb_c);
        }
    }

    private class SignatureHolder {
        private TextView subTitleView;

        private TextView signView;

        private ImageView signatureImage;

        private TextView dateView;

        private SignatureHolder(View itemView) {
            subTitleView = itemView.findViewById(R.id.tv_sub_title);

            signView = itemView.findViewById(R.id.tv_sign);

            signatureImage = itemView.findViewById(R.id.iv_signature);

            dateView = itemView.findViewById(R.id.tv_date_time);
        }
    }

    private class ImagesViewHolder {
        private TextView subTitleView;

        private LinearLayout imagesLayout;

        /**
         * Fixed at three slots that match the left, middle and right views in the layout;
         * createImagesView fills them by index.
         */
        private ImageView[] imageViews = new ImageView[3];

        private TextView emptyView;

        private ImagesViewHolder(View itemView) {
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            imagesLayout = itemView.findViewById(R.id.ll_images);
            imageViews[0] = itemView.findViewById(R.id.iv_left);
            imageViews[1] = itemView.findViewById(R.id.iv_middle);
            imageViews[2] = itemView.findViewById(R.id.iv_right);
            emptyView = itemView.findViewById(R.id.tv_empty);
        }
    }

    /**
     * 点击标题后的回调接口
     */
    public interface OnTitleClickListener {
        void onTitleClick(int position, View v, FM800TestItem item);
    }

    /**
     * 数据变化后的回调接口
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * 签名点击回调接口
     */
    public interface OnSignClickListener {
        void onSign(DataType type);
    }
}
