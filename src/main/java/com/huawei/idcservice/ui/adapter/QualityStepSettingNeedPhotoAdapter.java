/*
 * Shows QualitySettingPhotoInfo rows, each with two photos decoded from file paths. Taps and long
 * presses on either photo go to a QualitySettingPhotoCallback, which the constructor takes from
 * the context if the context implements it. On each bind every clickable view is tagged with its
 * row position, and the item is saved through QualitySettingPhotoInfoDao.saveOrUpdate. Row data is
 * read from the items list inherited from MyBaseAdapter.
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
import com.huawei.idcservice.dao.QualitySettingPhotoInfoDao;
import com.huawei.idcservice.domain.QualitySettingPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

/**
 * 拍照适配器
 * 
 *
 */
public class QualityStepSettingNeedPhotoAdapter extends MyBaseAdapter<QualitySettingPhotoInfo>
        implements View.OnClickListener, View.OnLongClickListener
{
    private LayoutInflater inflater;
    
    private QualitySettingPhotoCallback callback;
    
    /**
     * Takes the callback from the context when the context implements it.
     */
    public QualityStepSettingNeedPhotoAdapter(Context context)
    {
        // When the context does not implement QualitySettingPhotoCallback, callback stays null.
        super(context);
        inflater = LayoutInflater.from(context);
        if (context instanceof QualitySettingPhotoCallback)
        {
            callback = (QualitySettingPhotoCallback) context;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.survey_photo_item, null);
            holder.photoOne = (ImageView) convertView.findViewById(R.id.surveystep_photo1);
            holder.photoTwo = (ImageView) convertView.findViewById(R.id.surveystep_photo2);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.survey_photo_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // 照片1
        holder.photoOne.setTag(Integer.valueOf(position));
        holder.photoOne.setOnClickListener(this);
        // Both photos take clicks and long presses. The long press is consumed because onLongClick
        // returns true, so no click follows it.
        holder.photoOne.setOnLongClickListener(this);
        
        // 照片2
        holder.photoTwo.setTag(Integer.valueOf(position));
        holder.photoTwo.setOnClickListener(this);
        holder.photoTwo.setOnLongClickListener(this);
        
        // 整项长按
        holder.itemLayout.setTag(Integer.valueOf(position));
        // Long presses on the row layout reach onLongClick, but its id matches neither photo, so
        // the press is consumed with no callback call.
        holder.itemLayout.setOnLongClickListener(this);
        
        // 加载
        Bitmap bitmap = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
        // A path that decodeFile cannot decode gives null, and setImageBitmap(null) clears the
        // view rather than leaving a recycled row's old photo.
        holder.photoOne.setImageBitmap(bitmap);
        Bitmap bitmap2 = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
        holder.photoTwo.setImageBitmap(bitmap2);
        
        // Persists the item on every bind, so saving follows scrolling. Only items whose rows get
        // drawn are written by this call.
        new QualitySettingPhotoInfoDao(context).saveOrUpdate(items.get(position));
        
        return convertView;
    }
    
    @Override
    public void onClick(View view)
    {
        // The view id selects the callback method; the row is recovered from the view's Integer
        // tag.
        int id = view.getId();
        if (id == R.id.surveystep_photo1)
        {
            callback.clickPhotoOne(view);
        }
        else if (id == R.id.surveystep_photo2)
        {
            callback.clickPhotoTwo(view);
        }
    }
    
    @Override
    public boolean onLongClick(View view)
    {
        int id = view.getId();
        if (id == R.id.surveystep_photo1)
        {
            callback.longClickPhotoOne(view);
        }
        else if (id == R.id.surveystep_photo2)
        {
            callback.longClickPhotoTwo(view);
        }
        // Every long press is reported as handled, even when no callback branch matched.
        return true;
    }
    
    public interface QualitySettingPhotoCallback {
        void clickPhotoOne(View view);
        
        void longClickPhotoOne(View view);
        
        void clickPhotoTwo(View view);
        
        void longClickPhotoTwo(View view);
    }
    
    // ListView缓存，对listview的优化
    static class ViewHolder {
        public ImageView photoOne;
        
        public ImageView photoTwo;
        
        public LinearLayout itemLayout;
        
    }
}
