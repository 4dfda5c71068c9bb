/*
 * Binds counter-step photo rows, each showing two images decoded from the item's file paths, and
 * saves the bound item through MaintainCounterPhotoInfoDao on every bind. The adapter listens for
 * clicks and long clicks on both photos and for long clicks on the row layout, and it tags those
 * views with the row position. onClick and onLongClick route by view id to
 * MaintainPhotoCounterCallback, which is taken from the context when the context implements it.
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
import com.huawei.idcservice.dao.MaintainCounterPhotoInfoDao;
import com.huawei.idcservice.domain.MaintainCounterPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

/**
 * 计数器拍照 适配器 一步一录需拍照的过程
 */
public class MaintainCounterNeedPhotoAdapter
    extends MyBaseAdapter<MaintainCounterPhotoInfo>
    implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Assigned only in the constructor, and only from a context that implements the interface.
     */
    private MaintainPhotoCounterCallback callback;

    private LayoutInflater inflater;


    public MaintainCounterNeedPhotoAdapter(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        if (context instanceof MaintainPhotoCounterCallback)
        {
            callback = (MaintainPhotoCounterCallback) context;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Inflation and lookups run once per new view; recycled views return the holder from their
        // tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.survey_photo_item, null);
            holder.layout = (LinearLayout)convertView.findViewById(R.id.survey_photo_item);
            holder.photoOne = (ImageView)convertView.findViewById(R.id.surveystep_photo1);
            holder.photoTwo = (ImageView)convertView.findViewById(R.id.surveystep_photo2);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }


        holder.photoOne.setOnClickListener(this);
        holder.photoTwo.setOnClickListener(this);
        holder.photoOne.setOnLongClickListener(this);
        holder.photoTwo.setOnLongClickListener(this);
        holder.layout.setOnLongClickListener(this);

        // Tags are refreshed on every bind because the callbacks read them to find the row that a
        // recycled view now shows.
        holder.photoOne.setTag(Integer.valueOf(position));
        holder.layout.setTag(Integer.valueOf(position));
        holder.photoTwo.setTag(Integer.valueOf(position));
        // A path that can't be decoded yields a null bitmap, which clears the image view.
        Bitmap photoTwoBitmap = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
        holder.photoTwo.setImageBitmap(photoTwoBitmap);
        Bitmap photoOneBitmap = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
        holder.photoOne.setImageBitmap(photoOneBitmap);
        // Every bind writes the item, so rows scrolled back into view are saved again.
        new MaintainCounterPhotoInfoDao(context).saveInfo(items.get(position));
        return convertView;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.surveystep_photo2:
                callback.clickPhotoTwo(view);
                break;
            case R.id.surveystep_photo1:
                callback.clickPhotoOne(view);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        // The row layout's id has no case here, so a long press on it is consumed without a
        // callback.
        switch (view.getId())
        {
            case R.id.surveystep_photo2:
                callback.longClickPhotoTwo(view);
                break;
            case R.id.surveystep_photo1:
                callback.longClickPhotoOne(view);
                break;
        }

        // True consumes the long press, so no click is delivered after it.
        return true;
    }

    static class ViewHolder
    {

        public ImageView photoOne;
        public ImageView photoTwo;
        public LinearLayout layout;
    }

    /**
     * Each method gets the touched view; its Integer tag is the row position.
     */
    public interface MaintainPhotoCounterCallback
    {
        void clickPhotoOne(View v);

        void clickPhotoTwo(View v);

        void longClickPhotoTwo(View v);

        void longClickPhotoOne(View v);
    }
}
