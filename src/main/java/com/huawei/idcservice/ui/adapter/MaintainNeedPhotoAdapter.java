/*
 * Binds health inspection photo rows. Each row shows two images decoded from the item's file
 * paths, plus the item's result and value text. It also has two arrows, two photos and three icons
 * that all report taps. The adapter is the single click listener for these seven views: it tags
 * each one with the row position and routes onClick by view id to the Callback. getView relies on
 * the inflater and the items list, both of which the three-argument constructor sets.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.PhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

/**
 * 健康巡检拍照页面适配器
 */
public class MaintainNeedPhotoAdapter
    extends MyBaseAdapter<PhotoInfo>
    implements View.OnClickListener
{
    /**
     * Receives every click; it is set only by the three-argument constructor.
     */
    private Callback callback;

    /**
     * Used by getView to build new row views.
     */
    private LayoutInflater inflater;

    public MaintainNeedPhotoAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.health_needphoto_item, null);
            holder.arrowOne = (ImageView)convertView.findViewById(R.id.photo_arrowone);
            holder.arrowTwo = (ImageView)convertView.findViewById(R.id.photo_arrowtwo);
            holder.photoOne = (ImageView)convertView.findViewById(R.id.health_photo1);
            holder.photoTwo = (ImageView)convertView.findViewById(R.id.health_photo2);
            holder.iconOne = (ImageView)convertView.findViewById(R.id.health_photo_icon1);
            holder.iconTwo = (ImageView)convertView.findViewById(R.id.health_photo_icon2);
            holder.iconThree = (ImageView)convertView.findViewById(R.id.health_photo_icon3);
            holder.positionText = (TextView)convertView.findViewById(R.id.health_position2);
            holder.resultText = (TextView)convertView.findViewById(R.id.health_result2);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // Tags are reset on every bind so a recycled view reports its current row; the callback
        // reads the position back through view.getTag().
        holder.arrowOne.setTag(Integer.valueOf(position));
        holder.arrowOne.setOnClickListener(this);
        holder.arrowTwo.setTag(Integer.valueOf(position));
        holder.arrowTwo.setOnClickListener(this);
        holder.photoOne.setTag(Integer.valueOf(position));
        holder.photoOne.setOnClickListener(this);
        holder.photoTwo.setTag(Integer.valueOf(position));
        holder.photoTwo.setOnClickListener(this);
        holder.iconOne.setTag(Integer.valueOf(position));
        holder.iconOne.setOnClickListener(this);
        holder.iconTwo.setTag(Integer.valueOf(position));
        holder.iconTwo.setOnClickListener(this);
        holder.iconThree.setTag(Integer.valueOf(position));
        holder.iconThree.setOnClickListener(this);

        // decodeFile returns null when the path can't be decoded, which leaves the view without an
        // image.
        Bitmap photoOneBitmap = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
        holder.photoOne.setImageBitmap(photoOneBitmap);
        Bitmap photoTwoBitmap = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
        holder.photoTwo.setImageBitmap(photoTwoBitmap);
        holder.resultText.setText(items.get(position).getResult());
        // positionText receives the item's getValue, while resultText above receives getResult.
        holder.positionText.setText(items.get(position).getValue());
        return convertView;
    }

    @Override
    public void onClick(View view)
    {
        // Dispatch is by view id; ids outside the seven cases are ignored.
        switch (view.getId())
        {
            case R.id.photo_arrowone:
                callback.clickArrowOne(view);
                break;
            case R.id.photo_arrowtwo:
                callback.clickArrowTwo(view);
                break;
            case R.id.health_photo1:
                callback.clickPhotoOne(view);
                break;
            case R.id.health_photo2:
                callback.clickPhotoTwo(view);
                break;
            case R.id.health_photo_icon1:
                callback.clickIconOne(view);
                break;
            case R.id.health_photo_icon2:
                callback.clickIconTwo(view);
                break;
            case R.id.health_photo_icon3:
                callback.clickIconThree(view);
                break;
        }
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param patrolTemplates 巡检模板
     * @param callback 回调函数
     */
    public MaintainNeedPhotoAdapter(Context context, List<PhotoInfo> patrolTemplates,
        Callback callback)
    {
        // The list is kept by reference, not copied.
        super(context);
        // The inflater is created here, before any getView call needs it.
        inflater = LayoutInflater.from(context);
        this.items = patrolTemplates;
        this.callback = callback;
    }

    static class ViewHolder
    {

        public ImageView arrowOne;
        public ImageView arrowTwo;
        public ImageView photoOne;
        public ImageView photoTwo;
        public ImageView iconThree;
        public ImageView iconOne;
        public ImageView iconTwo;
        public TextView positionText;
        public TextView resultText;
    }

    /**
     * Each method receives the tapped view, whose Integer tag is the row position.
     */
    public interface Callback
    {
        void clickArrowOne(View v);

        void clickArrowTwo(View v);

        void clickPhotoOne(View v);

        void clickPhotoTwo(View v);

        void clickIconTwo(View v);

        void clickIconThree(View v);

        void clickIconOne(View v);
    }
}
