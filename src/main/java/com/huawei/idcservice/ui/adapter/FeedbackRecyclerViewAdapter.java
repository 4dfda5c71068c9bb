/*
 * Shows feedback images as RecyclerView thumbnails, each list entry being a URI string that is
 * decoded through the ContentResolver and shrunk to a tenth of its width and height. The context
 * is captured when a view holder is created and is then used while binding to open the image. Taps
 * and long presses on a thumbnail are forwarded, together with the bound position, to optional
 * click and long-click listeners held in fields. Decoding runs on the calling thread each time a
 * row is bound.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.idcservice.R;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * 反馈图片列表的适配器
 */
public class FeedbackRecyclerViewAdapter extends RecyclerView.Adapter<FeedbackRecyclerViewAdapter.FeedbackViewHolder> {
    /**
     * The list is held as passed; getItemCount and binding read it directly.
     */
    private List<String> imagePaths;

    private OnItemClickListener itemClickListener;

    private OnItemLongClickListener itemLongClickListener;

    /**
     * Null until onCreateViewHolder runs; loadScaledBitmap returns null while it is null.
     */
    private Context context;

    public FeedbackRecyclerViewAdapter(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    /**
     * 单击
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 长按
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view,int position);
    }

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;

        public FeedbackViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.iv_preview);
        }
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    /**
     * Integer division: a 1000 px wide image gives 100, and any width under 10 gives 0, which
     * makes scaleBitmap keep the original size.
     */
    private int computeTargetWidth(Bitmap bitmap) {
        return bitmap.getWidth() / 10;
    }

    private int computeTargetHeight(Bitmap bitmap) {
        return bitmap.getHeight() / 10;
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackViewHolder holder, final int position) {
        // A null result, from a failed open or decode, clears the image in a recycled holder.
        holder.previewImage.setImageBitmap(loadScaledBitmap(context,imagePaths.get(position)));
        holder.previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The position is fixed at bind time, so the listener receives the index this row had when
        // it was last bound.
        holder.previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
        holder.previewImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(view, position);
                }
                // Returning false leaves the long press unhandled, so the system may go on to
                // deliver a normal click as well.
                return false;
            }
        });
    }

    @NonNull
    @Override
    public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent's context is stored for loadScaledBitmap, which runs later during binding.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_recycler_view,viewGroup,false);
        return new FeedbackViewHolder(view);
    }

    private Bitmap loadScaledBitmap(Context context, String imagePath) {
        Bitmap bitmap = null;
        // A null context or an empty path gives a null bitmap with no attempt to open anything.
        if (context == null || TextUtils.isEmpty(imagePath)) {
            return bitmap;
        }

        ContentResolver cr = context.getContentResolver();
        try {
            // The path is parsed as a URI, so entries must be in URI form; one that cannot be
            // opened throws FileNotFoundException, which is logged, and the method returns null.
            bitmap = BitmapFactory.decodeStream(cr.openInputStream(Uri.parse(imagePath)));
            // 无法解码的文件
            if (bitmap == null) {
                return null;
            }
            int targetWidth = computeTargetWidth(bitmap);
            int targetHeight = computeTargetHeight(bitmap);
            // The decoded full-size bitmap is replaced by the scaled copy.
            bitmap = scaleBitmap(bitmap, targetWidth, targetHeight);
        } catch (FileNotFoundException e) {
            Log.d("", e.getMessage());
        }
        return bitmap;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Bitmap returnBitmap = null;
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // If either target is 0 the bitmap is returned unscaled. For 4000x3000 the targets are
            // 400x300, giving a scale of 0.1 on each axis.
            if (targetWidth != 0 && targetHeight != 0) {
                Matrix matrix = new Matrix();
                float scaleWidth = ((float)targetWidth) / width;
                float scaleHeight = ((float)targetHeight) / height;
                matrix.postScale(scaleWidth, scaleHeight);
                returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } else {
                returnBitmap = bitmap;
            }
            // The source is recycled only when createBitmap produced a new object; if it returned
            // the same instance, recycling would destroy the result.
            if (returnBitmap != bitmap) {
                bitmap.recycle();
            }
        }
        return returnBitmap;
    }
}
