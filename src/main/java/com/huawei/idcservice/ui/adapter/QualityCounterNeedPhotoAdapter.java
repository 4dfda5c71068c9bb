/*
 * Shows rows of two photos for QualityCounterPhotoInfo items and forwards taps and long presses on
 * each photo to a callback. The callback is the constructor's context when it implements
 * QualityPhotoCounterCallback; otherwise taps are ignored and long presses are consumed with no
 * effect. Each bind tags both photos and the row with the position, decodes both photo files, and
 * saves the item through QualityCounterPhotoInfoDao.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.QualityCounterPhotoInfoDao;
import com.huawei.idcservice.domain.QualityCounterPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

public class QualityCounterNeedPhotoAdapter extends
        MyBaseAdapter<QualityCounterPhotoInfo> implements OnClickListener,
        OnLongClickListener {

    private LayoutInflater inflater;

    private QualityPhotoCounterCallback callback;

    public QualityCounterNeedPhotoAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // A context that does not implement the interface leaves callback null, and onClick and
        // onLongClick check for that first.
        if (context instanceof QualityPhotoCounterCallback) {
            callback = (QualityPhotoCounterCallback) context;
        }
    }

    /**
     * Each method receives the tapped ImageView, whose tag holds the row position set in getView.
     */
    public interface QualityPhotoCounterCallback {
        public void onPhoto1Click(View view);

        public void onPhoto1LongClick(View view);

        public void onPhoto2Click(View view);

        public void onPhoto2LongClick(View view);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. 定义ViewHolder内部类
        ViewHolder viewHolder = null;

        // 2. 检查convertView是否已经被重用，没有重用就创建inflate布局文件
        if (convertView == null) {
            // 布局文件填充成View对象
            convertView = inflater
                    .inflate(R.layout.survey_photo_item, null);

            // 创建ViewHolder类对象
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.survey_photo_item);
            viewHolder.photo1View = (ImageView) convertView
                    .findViewById(R.id.surveystep_photo1);// 照片1
            viewHolder.photo2View = (ImageView) convertView
                    .findViewById(R.id.surveystep_photo2);// 照片2

            // 增加给convertView的Tag设置holder对象
            convertView.setTag(viewHolder);
        } else {
            // 将convertView中的Holder取出，沿用之前已经findViewById的数据，不用再接着findView了
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 3. 根据当前你位置的数据，填充到convertView中
        viewHolder.photo1View.setOnClickListener(this);
        viewHolder.photo2View.setOnClickListener(this);
        viewHolder.photo1View.setOnLongClickListener(this);
        viewHolder.photo2View.setOnLongClickListener(this);
        // The row layout also handles long presses, but onLongClick matches no case for its id, so
        // a long press on the row only returns true.
        viewHolder.itemLayout.setOnLongClickListener(this);
        // Position tags are reset on every bind because a recycled row moves to a new index. A
        // callback reads the index from the view it receives.
        viewHolder.photo1View.setTag(Integer.valueOf(position));
        viewHolder.itemLayout.setTag(Integer.valueOf(position));
        viewHolder.photo2View.setTag(Integer.valueOf(position));
        
        // Photo two is decoded from getPhotoTwo and photo one from getPhotoOne. A path that
        // decodes to null leaves that image empty.
        Bitmap bm = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
        viewHolder.photo2View.setImageBitmap(bm);
        Bitmap bm2 = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
        viewHolder.photo1View.setImageBitmap(bm2);

        // Every bind writes the item through a new DAO, so a row that scrolls back into view is
        // saved again.
        new QualityCounterPhotoInfoDao(context).saveOrUpdate(items.get(position));

        return convertView;
    }

    // 声明内部类，提高了效率
    static class ViewHolder {
        /*
         * 项
         */
        public LinearLayout itemLayout;

        /*
         * 图1
         */
        public ImageView photo1View;

        /*
         * 图2
         */
        public ImageView photo2View;

    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when the context is not the callback.
        if (callback == null) {
            return;
        }
        // Views are told apart by id, and only the two photo ids reach the callback.
        switch (view.getId()) {
            case R.id.surveystep_photo2 :
                callback.onPhoto2Click(view);
                break;

            case R.id.surveystep_photo1 :
                callback.onPhoto1Click(view);
                break;


            default :
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (callback == null) {
            return true;
        }
        switch (view.getId()) {
            case R.id.surveystep_photo2 :
                callback.onPhoto2LongClick(view);
                break;

            case R.id.surveystep_photo1 :
                callback.onPhoto1LongClick(view);
                break;


            default :
                break;
        }
        // Returning true consumes every long press, including those on the row layout and those
        // made when there is no callback, so no normal click follows.
        return true;
    }


}
