/*
 * Binds AcceptenceStepPhotoInfo entries to rows of two photo thumbnails loaded from their file
 * paths, and forwards taps and long presses to an AcceptenceStepPhotoCallback taken from the
 * context. Position tags on both photos and on the row container let the callback locate the
 * entry. Each time a row is bound, its entry is also persisted through AcceptenceStepPhotoInfoDao,
 * so showing a row and saving it happen together.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.AcceptenceStepPhotoInfoDao;
import com.huawei.idcservice.domain.AcceptenceStepPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

/**
 * 验收拍照adapter
 * 
 */
public class AcceptenceStepNeedPhotoAdapter extends MyBaseAdapter<AcceptenceStepPhotoInfo>
        implements View.OnClickListener,View.OnLongClickListener {

    /**
     * LayoutInflater
     */
    private LayoutInflater inflater;
    /**
     * AcceptenceStepPhotoCallback
     */
    private AcceptenceStepPhotoCallback callback;

    /**
     * 构造方法
     * 
     * @param context
     */
    public AcceptenceStepNeedPhotoAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Only a context that implements the callback interface is kept; with any other context
        // the rows still display, taps are ignored and long presses are consumed silently.
        if (context instanceof AcceptenceStepPhotoCallback) {
            callback = (AcceptenceStepPhotoCallback) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is stored in the row's tag at inflation and read back for recycled rows, so
        // view lookups happen once per row.
        AcceptenceStepNeedPhotoAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new AcceptenceStepNeedPhotoAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.survey_photo_item, null);
            holder.photoOneView = (ImageView) convertView.findViewById(R.id.surveystep_photo1);
            holder.photoTwoView = (ImageView) convertView.findViewById(R.id.surveystep_photo2);
            holder.photoContainer = (LinearLayout) convertView.findViewById(R.id.survey_photo_item);
            convertView.setTag(holder);
        }else {
            holder = (AcceptenceStepNeedPhotoAdapter.ViewHolder) convertView.getTag();
        }
        // Tags are rewritten on each call so a recycled view points at its current row; the
        // listeners reattached here are always this adapter.
        holder.photoOneView.setTag(position);
        holder.photoOneView.setOnClickListener(this);
        holder.photoOneView.setOnLongClickListener(this);
        holder.photoTwoView.setTag(position);
        holder.photoTwoView.setOnClickListener(this);
        holder.photoTwoView.setOnLongClickListener(this);
        holder.photoContainer.setTag(position);
        holder.photoContainer.setOnLongClickListener(this);

        // Example: if the second path names a missing file, the second bitmap is null and the
        // second view is cleared instead of keeping a recycled image.
        Bitmap bitmap1 = BitmapFactory.decodeFile(this.items.get(position).getPhotoOne());
        holder.photoOneView.setImageBitmap(bitmap1);
        Bitmap bitmap2 = BitmapFactory.decodeFile(this.items.get(position).getPhotoTwo());
        holder.photoTwoView.setImageBitmap(bitmap2);
        // Persists the entry that is shown on every bind, using the context held by the base
        // adapter.
        AcceptenceStepPhotoInfoDao dao = new AcceptenceStepPhotoInfoDao(context);
        dao.saveStepPhotoInfo(this.items.get(position));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // Photo one and photo two each map to their own callback method; other ids do nothing.
        switch (v.getId()) {
            case R.id.surveystep_photo1:
                callback.onPhoto1Click(v);
                break;
            case R.id.surveystep_photo2:
                callback.onPhoto2Click(v);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Consumed even without a callback, so a long press never also fires onClick.
        if (callback == null) {
            return true;
        }
        switch (v.getId()) {
            case R.id.surveystep_photo1:
                callback.onPhoto1LongClick(v);
                break;
            case R.id.surveystep_photo2:
                callback.onPhoto2LongClick(v);
                break;
            // Long presses on the row container, or on any other view, are consumed with no
            // action.
            default:
                break;
        }
        return true;
    }

    /**
     * 拍照点击及长按回调接口
     * 
     */
    public interface AcceptenceStepPhotoCallback {

        /**
         * Implemented by the hosting context; each method receives the pressed view so its
         * position tag can be read.
         */
        public void onPhoto1LongClick(View view);

        public void onPhoto2LongClick(View view);

        public void onPhoto1Click(View view);

        public void onPhoto2Click(View view);
    }

    static class ViewHolder {

        public LinearLayout photoContainer;
        public ImageView photoOneView;
        public ImageView photoTwoView;
    }
}
