/*
 * Binds setting-parameter photo records to rows with two image slots, each loaded from a file path
 * on the record. Events and saving follow the same pattern as MaintainStepNeedPhotoAdapter, but
 * records are saved through MaintainSettingPhotoInfoDao and events go to
 * MaintainSettingPhotoCallback. The hosting context receives taps and long presses only if it
 * implements that interface. Each bind of a row also saves its record.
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
import com.huawei.idcservice.dao.MaintainSettingPhotoInfoDao;
import com.huawei.idcservice.domain.MaintainSettingPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

/**
 * 设置参数拍照检查适配器
 */
public class MaintainStepSettingNeedPhotoAdapter extends MyBaseAdapter<MaintainSettingPhotoInfo> implements
        View.OnClickListener, View.OnLongClickListener {
    private LayoutInflater inflater;
    /**
     * Assigned only when the constructor's context implements MaintainSettingPhotoCallback; no
     * other code here sets it.
     */
    private MaintainSettingPhotoCallback settingPhotoCallback;

    public MaintainStepSettingNeedPhotoAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        if (context instanceof MaintainSettingPhotoCallback) {
            settingPhotoCallback = (MaintainSettingPhotoCallback) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder(); // holder存储数据
            // data中的视图
            view = inflater.inflate(R.layout.survey_photo_item, null);
            holder.photoView1 = (ImageView) view
                    .findViewById(R.id.surveystep_photo1);
            holder.photoView2 = (ImageView) view
                    .findViewById(R.id.surveystep_photo2);
            holder.container = (LinearLayout) view
                    .findViewById(R.id.survey_photo_item);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 给holder中的控件设值
        holder.photoView1.setTag(position);
        // A recycled row still holds the previous position's tag, so the tag and listeners are set
        // again on every bind. The index in the tag lets a callback match the view to its record.
        holder.photoView1.setOnClickListener(this);
        holder.photoView1.setOnLongClickListener(this);

        holder.photoView2.setTag(position);
        holder.photoView2.setOnClickListener(this);
        holder.photoView2.setOnLongClickListener(this);
        
        holder.container.setTag(position);
        // onLongClick has no case for the container id, so a long press here is consumed without
        // calling back.
        holder.container.setOnLongClickListener(this);
        
        // A path that cannot be decoded yields a null bitmap, which clears the image slot.
        Bitmap bitmap1 = BitmapFactory.decodeFile(items.get(position)
                .getPhotoOne());
        holder.photoView1.setImageBitmap(bitmap1);

        Bitmap bitmap2 = BitmapFactory.decodeFile(items.get(position)
                .getPhotoTwo());
        holder.photoView2.setImageBitmap(bitmap2);

        // The record is written out each time its row is bound, not only when its photos change.
        new MaintainSettingPhotoInfoDao(context).saveInfo(items.get(position));

        return view;
    }

    @Override
    public boolean onLongClick(View v) {
        // Events are routed by view id. The view itself is passed on, and its tag carries the row
        // index, since one adapter instance listens to every row.
        switch (v.getId()) {
        case R.id.surveystep_photo1:
            settingPhotoCallback.onPhoto1LongClick(v);
            break;

        case R.id.surveystep_photo2:
            settingPhotoCallback.onPhoto2LongClick(v);
            break;

        default:
            break;
        }
        // True marks the long press as handled, so the view does not also fire a click.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.surveystep_photo1:
            settingPhotoCallback.onPhoto1Click(v);
            break;

        case R.id.surveystep_photo2:
            settingPhotoCallback.onPhoto2Click(v);
            break;

        default:
            break;
        }

    }

    static class ViewHolder {
        /** 拍照需要的照片视图 */
        public LinearLayout container;
        public ImageView photoView1;
        public ImageView photoView2;
    }

    public static interface MaintainSettingPhotoCallback {
        public void onPhoto1Click(View v);

        public void onPhoto2Click(View v);

        public void onPhoto2LongClick(View v);

        public void onPhoto1LongClick(View v);
    }

}
