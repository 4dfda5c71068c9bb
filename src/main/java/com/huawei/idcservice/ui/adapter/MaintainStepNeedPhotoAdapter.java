/*
 * Shows each photo record as a row with two image slots, each loaded from a file path held by the
 * record. Taps and long presses on the slots are passed to the hosting context, which receives
 * them only if it implements MaintainPhotoCallback. Each time a row is bound, its record is also
 * written through MaintainPhotoInfoDao, so binding also saves. Rows are recycled through a
 * ViewHolder kept in the row's tag.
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
import com.huawei.idcservice.dao.MaintainPhotoInfoDao;
import com.huawei.idcservice.domain.MaintainPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

/**
 * 
 * 巡检需要填写照片条目
 */
public class MaintainStepNeedPhotoAdapter extends
        MyBaseAdapter<MaintainPhotoInfo> implements View.OnClickListener,
        View.OnLongClickListener {
    private LayoutInflater inflater;
    /**
     * Set only when the context given to the constructor implements MaintainPhotoCallback;
     * otherwise it stays null.
     */
    private MaintainPhotoCallback photoCallback;

    public MaintainStepNeedPhotoAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        if (context instanceof MaintainPhotoCallback) {
            photoCallback = (MaintainPhotoCallback) context;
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
        // A recycled row still carries the tag and listeners of its earlier position, so they are
        // set again on every bind. The tag holds the row index, so a callback can tell which
        // record the view belongs to.
        holder.photoView1.setOnClickListener(this);
        holder.photoView1.setOnLongClickListener(this);

        holder.photoView2.setTag(position);
        holder.photoView2.setOnClickListener(this);
        holder.photoView2.setOnLongClickListener(this);
        
        holder.container.setTag(position);
        // The container gets a long-click listener, but onLongClick has no case for its id, so a
        // long press on it is consumed with no effect.
        holder.container.setOnLongClickListener(this);
        
        // decodeFile returns null when a path cannot be decoded, and setting a null bitmap leaves
        // the slot empty.
        Bitmap bitmap1 = BitmapFactory.decodeFile(items.get(position)
                .getPhotoOne());
        holder.photoView1.setImageBitmap(bitmap1);

        Bitmap bitmap2 = BitmapFactory.decodeFile(items.get(position)
                .getPhotoTwo());
        holder.photoView2.setImageBitmap(bitmap2);

        // A new DAO is created and the record is saved on each bind, including when a row scrolls
        // back into view.
        new MaintainPhotoInfoDao(context).saveInfo(items.get(position));

        return view;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
        case R.id.surveystep_photo1:
            photoCallback.onPhoto1LongClick(v);
            break;

        case R.id.surveystep_photo2:
            photoCallback.onPhoto2LongClick(v);
            break;

        default:
            break;
        }
        // Returning true consumes the long press, so no click event follows it on the same view.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.surveystep_photo1:
            photoCallback.onPhoto1Click(v);
            break;

        case R.id.surveystep_photo2:
            photoCallback.onPhoto2Click(v);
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

    public static interface MaintainPhotoCallback {
        public void onPhoto1Click(View v);

        public void onPhoto2Click(View v);

        public void onPhoto2LongClick(View v);

        public void onPhoto1LongClick(View v);
    }

}
