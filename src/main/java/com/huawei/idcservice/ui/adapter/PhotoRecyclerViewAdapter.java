/*
 * Shows photos in a RecyclerView and decodes each item's first photo path into a bitmap at bind
 * time. The last item is treated as the timestamp item: after setShowPlaceholder(true), it shows a
 * default drawable instead of its bitmap, and its clicks report isTimestamp as true. Items must be
 * PhotoBaseInfo objects, because getPhotoBitmap casts them.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.PhotoBaseInfo;

import java.util.List;

public class PhotoRecyclerViewAdapter<T> extends RecyclerView.Adapter<PhotoRecyclerViewAdapter.ViewHolder> {

    public interface OnItemClickPhotoCallback {
        public void onItemClickPhoto(View view, int position, boolean isTimestamp);

        public void onItemLongClickPhoto(View view, int position, boolean isTimestamp);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;

        public ViewHolder(View view) {
            super(view);

            photoView = (ImageView) view.findViewById(R.id.photo_iv);
        }
    }

    private List<T> photos;
    private OnItemClickPhotoCallback callback;
    private boolean showPlaceholder = false;

    public PhotoRecyclerViewAdapter(final Context context, List<T> photos,
        OnItemClickPhotoCallback callback) {
        this.photos = photos;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // With three photos, position 2 is the timestamp item.
        boolean isTimestamp = (photos.size() - 1 == position);
        boolean isPlaceholder = isTimestamp && showPlaceholder;
        Bitmap bm = getPhotoBitmap(position);

        if (isPlaceholder) {
            holder.photoView.setBackgroundResource(R.drawable.photo_default);
            holder.photoView.setImageBitmap(null);
        } else {
            // Setting the background to 0 removes a placeholder left by an earlier bind of this
            // recycled holder.
            holder.photoView.setBackgroundResource(0);
            holder.photoView.setImageBitmap(bm);
        }

        boolean isLastItem = (position == photos.size() - 1);
        // Listeners are rebound on each bind so that the captured last-item flag matches the
        // current position.
        bindClickListeners(holder, isLastItem);
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View photoView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.survey_photo_item2, null);

        ViewHolder viewHolder = new ViewHolder(photoView);
        return viewHolder;
    }

    /**
     * Decodes the file at the path from getPhotoOne. BitmapFactory.decodeFile returns null when
     * the file cannot be decoded, and setImageBitmap then shows no image.
     */
    private Bitmap getPhotoBitmap(int position) {
        PhotoBaseInfo baseInfo = (PhotoBaseInfo) photos.get(position);
        String path = baseInfo.getPhotoOne();
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The position passed to the callback is read through getAdapterPosition at the moment of the
     * tap, so it follows later moves. The flag passed is the one captured at the last bind. The
     * long-click handler returns true, which consumes the long press.
     */
    private void bindClickListeners(final ViewHolder holder, final boolean isTimestamp) {
        holder.photoView.setOnClickListener(view -> {
            if (callback != null) {
                callback.onItemClickPhoto(view, holder.getAdapterPosition(), isTimestamp);
            }
        });

        holder.photoView.setOnLongClickListener(view -> {
            if (callback != null) {
                callback.onItemLongClickPhoto(view, holder.getAdapterPosition(),
                        isTimestamp);
            }
            return true;
        });
    }

    /**
     * Takes effect at the next bind, because the adapter does not refresh its rows itself.
     */
    public void setShowPlaceholder(boolean showPlaceholder) {
        this.showPlaceholder = showPlaceholder;
    }
}
