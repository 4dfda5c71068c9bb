/*
 * Lists AcceptencePhotoInfo entries as rows with two photo thumbnails decoded from their stored
 * file paths, and forwards taps and long presses on them to a callback. The callback is the
 * context itself when it implements AcceptencePhotoCallback; otherwise taps do nothing and long
 * presses are consumed silently. Both photo views and the row container carry the row position as
 * a tag, so the callback can find the entry. Each bind also saves the row's entry through
 * AcceptencePhotoInfoDao, so every time a row is shown, its entry is written again.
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
import com.huawei.idcservice.dao.AcceptencePhotoInfoDao;
import com.huawei.idcservice.domain.AcceptencePhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

/**
 * 验收拍照adapter
 * 
 */
public class AcceptenceNeedPhotoAdapter extends MyBaseAdapter<AcceptencePhotoInfo>implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * LayoutInflater
     */
    private LayoutInflater inflater;
    /**
     * AcceptencePhotoCallback
     */
    private AcceptencePhotoCallback callback;

    /**
     * 构造方法
     * 
     * @param context
     */
    public AcceptenceNeedPhotoAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // The callback is fixed here; a context that does not implement the interface leaves it
        // null.
        if (context instanceof AcceptencePhotoCallback) {
            callback = (AcceptencePhotoCallback) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.survey_photo_item, null);
            holder.photoOneView = (ImageView) convertView.findViewById(R.id.surveystep_photo1);
            holder.photoTwoView = (ImageView) convertView.findViewById(R.id.surveystep_photo2);
            holder.photoContainer = (LinearLayout) convertView.findViewById(R.id.survey_photo_item);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tags and listeners are set on every bind because a recycled view would otherwise report
        // the position of the row it was first made for.
        holder.photoOneView.setTag(position);
        holder.photoOneView.setOnClickListener(this);
        holder.photoOneView.setOnLongClickListener(this);
        holder.photoTwoView.setTag(position);
        holder.photoTwoView.setOnClickListener(this);
        holder.photoTwoView.setOnLongClickListener(this);
        holder.photoContainer.setTag(position);
        holder.photoContainer.setOnLongClickListener(this);

        // decodeFile returns null for a file it cannot decode, and setImageBitmap with null clears
        // the view, so a recycled row never keeps an old photo.
        Bitmap bitmap1 = BitmapFactory.decodeFile(this.items.get(position).getPhotoOne());
        holder.photoOneView.setImageBitmap(bitmap1);
        Bitmap bitmap2 = BitmapFactory.decodeFile(this.items.get(position).getPhotoTwo());
        holder.photoTwoView.setImageBitmap(bitmap2);
        // A new DAO is created on each bind, and the entry is saved every time the row is shown,
        // including each rebind while scrolling.
        AcceptencePhotoInfoDao dao = new AcceptencePhotoInfoDao(context);
        dao.savePhotoInfo(this.items.get(position));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        // Dispatch by view id, passing the tapped view so the callback can read its position tag.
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
        // Returning true even without a callback marks the long press as handled, so no ordinary
        // click follows it.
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
            // The container's long press lands here and is consumed with no callback.
            default:
                break;
        }
        return true;
    }

    /**
     * 拍照点击及长按回调接口
     * 
     */
    public interface AcceptencePhotoCallback {

        /**
         * Each method receives the pressed view; its tag is the row position.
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
