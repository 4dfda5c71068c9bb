/*
 * Shows setting-photo records as rows of two images, decoded from the two file paths on each
 * record, and passes taps and long presses on either image to a StartUpSettingPhotoCallback. The
 * callback is taken from the context only when the context implements that interface. The click
 * handlers call it directly, so such a context is required before any image is pressed. Every bind
 * tags the images and container with the row position and saves the record through
 * StartUpSettingPhotoInfoDao.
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
import com.huawei.idcservice.dao.StartUpSettingPhotoInfoDao;
import com.huawei.idcservice.domain.StartUpSettingPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

public class StartUpStepSettingNeedPhotoAdapter extends MyBaseAdapter<StartUpSettingPhotoInfo>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * layoutinflater
     */
    private LayoutInflater inflater;

    /**
     * callback
     */
    private StartUpSettingPhotoCallback callback;

    /**
     * @param context
     */
    public StartUpStepSettingNeedPhotoAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // With a context that does not implement the interface, callback stays null.
        if (context instanceof StartUpSettingPhotoCallback) {
            callback = (StartUpSettingPhotoCallback) context;
        }
    }

    /**
     * @param position
     *            位置
     * @param convertView
     *            视图
     * @param parent
     *            视图
     * @return 返回视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        if (null == convertView) {
            viewHolder = new ViewHolder();

            rowView = inflater.inflate(R.layout.survey_photo_item, null);
            viewHolder.photoOneView = (ImageView) rowView.findViewById(R.id.surveystep_photo1);
            viewHolder.photoTwoView = (ImageView) rowView.findViewById(R.id.surveystep_photo2);
            viewHolder.container = (LinearLayout) rowView.findViewById(R.id.survey_photo_item);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tags and listeners are reassigned on every bind because recycled rows change position.
        viewHolder.photoOneView.setTag(position);
        viewHolder.photoOneView.setOnClickListener(this);
        viewHolder.photoOneView.setOnLongClickListener(this);
        
        viewHolder.photoTwoView.setTag(position);
        viewHolder.photoTwoView.setOnClickListener(this);
        viewHolder.photoTwoView.setOnLongClickListener(this);
        
        viewHolder.container.setTag(position);
        // The container is given only a long-click listener. Its id falls to the default case in
        // onLongClick, so the press is consumed and nothing is forwarded.
        viewHolder.container.setOnLongClickListener(this);
        
        // A null or undecodable path yields a null bitmap, which clears the image view.
        Bitmap bitmap = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
        viewHolder.photoOneView.setImageBitmap(bitmap);

        Bitmap bitmap2 = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
        viewHolder.photoTwoView.setImageBitmap(bitmap2);
        
        // The record is saved each time its row is bound, not only when it first appears.
        StartUpSettingPhotoInfoDao startUpSettingPhotoInfoDao = new StartUpSettingPhotoInfoDao(context);
        startUpSettingPhotoInfoDao.saveOrUpdate(items.get(position));

        return rowView;
    }

    /**
     * 单击事件
     * 
     * @param view
     *            视图
     */
    @Override
    public void onClick(View view) {
        // Ids other than the two photo views are ignored.
        switch (view.getId()) {
        case R.id.surveystep_photo1:
            this.callback.onPhotoOneClick(view);
            break;
        case R.id.surveystep_photo2:
            this.callback.onPhotoTwoClick(view);
            break;
        default:
            break;
        }
    }

    /**
     * 长按事件
     * 
     * @param view
     *            视图
     * @return 返回值
     */
    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.surveystep_photo1:
            this.callback.onPhotoOneLongClick(view);
            break;
        case R.id.surveystep_photo2:
            this.callback.onPhotoTwoLongClick(view);
            break;
        default:
            break;
        }
        // Always returns true, so every long press that reaches this listener counts as handled,
        // including one on the container.
        return true;
    }

    static class ViewHolder {

        /**
         * 第一张照片
         */
        public ImageView photoOneView;

        /**
         * 第二张照片
         */
        public ImageView photoTwoView;

        /**
         * 布局
         */
        public LinearLayout container;

    }

    /**
     * Implemented by the hosting context to receive taps and long presses on either photo. The
     * view passed in carries the row position as its tag.
     */
    public interface StartUpSettingPhotoCallback {

        /**
         * 单击事件
         * 
         * @param source
         *            视图
         */
        void onPhotoOneClick(View source);

        /**
         * 单击事件
         * 
         * @param source
         *            视图
         */
        void onPhotoTwoClick(View source);

        /**
         * 长按事件
         * 
         * @param source
         *            视图
         */
        void onPhotoOneLongClick(View source);

        /**
         * 长按事件
         * 
         * @param source
         *            视图
         */
        void onPhotoTwoLongClick(View source);

    }
}
