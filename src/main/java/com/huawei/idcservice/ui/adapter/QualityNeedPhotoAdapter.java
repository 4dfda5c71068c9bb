/*
 * Shows a list of PhotoInfo rows. Each row has two photos decoded from file paths, two arrow
 * images, three icons and two text fields, and a tap on any of the seven images is passed to a
 * Callback. getView reuses row views through a ViewHolder kept as the view's tag. On every bind it
 * tags each clickable image with the row position and makes this adapter its click listener.
 * onClick then uses the view id to choose which Callback method gets the tapped view. The
 * inflater, items and callback that getView and onClick use are assigned only by the
 * three-argument constructor.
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
 * 品质
 */
public class QualityNeedPhotoAdapter extends MyBaseAdapter<PhotoInfo>
        implements View.OnClickListener
{
    private LayoutInflater inflater;
    
    private Callback callback;
    
    /**
     * Assigns none of inflater, items or callback. getView and onClick read all three, and only
     * the three-argument constructor sets them.
     */
    public QualityNeedPhotoAdapter(Context context)
    {
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run only when a new row is inflated.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.health_needphoto_item, null);
            holder.arrowOne = (ImageView) convertView.findViewById(R.id.photo_arrowone);
            holder.arrowTwo = (ImageView) convertView.findViewById(R.id.photo_arrowtwo);
            holder.photoOne = (ImageView) convertView.findViewById(R.id.health_photo1);
            holder.photoTwo = (ImageView) convertView.findViewById(R.id.health_photo2);
            holder.iconOne = (ImageView) convertView.findViewById(R.id.health_photo_icon1);
            holder.iconTwo = (ImageView) convertView.findViewById(R.id.health_photo_icon2);
            holder.iconThree = (ImageView) convertView.findViewById(R.id.health_photo_icon3);
            holder.position = (TextView) convertView.findViewById(R.id.health_position2);
            holder.result = (TextView) convertView.findViewById(R.id.health_result2);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // 照片位置调整
        holder.arrowOne.setTag(Integer.valueOf(position));
        // Position tags are rewritten on every bind, not only when the row is inflated. A recycled
        // view would otherwise still carry the position of the row it showed before, and callbacks
        // read this Integer tag to find the item.
        holder.arrowOne.setOnClickListener(this);
        holder.arrowTwo.setTag(Integer.valueOf(position));
        holder.arrowTwo.setOnClickListener(this);
        
        // 照片1
        holder.photoOne.setTag(Integer.valueOf(position));
        holder.photoOne.setOnClickListener(this);
        
        // 照片2
        holder.photoTwo.setTag(Integer.valueOf(position));
        holder.photoTwo.setOnClickListener(this);
        
        holder.iconOne.setTag(Integer.valueOf(position));
        holder.iconOne.setOnClickListener(this);
        
        holder.iconTwo.setTag(Integer.valueOf(position));
        holder.iconTwo.setOnClickListener(this);
        
        holder.iconThree.setTag(Integer.valueOf(position));
        holder.iconThree.setOnClickListener(this);
        
        // 照片加载
        Bitmap bitmap = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
        // BitmapFactory.decodeFile returns null when the path cannot be decoded, and
        // setImageBitmap(null) clears the view. A recycled row therefore never keeps the previous
        // row's photo, and both files are decoded again on every bind.
        holder.photoOne.setImageBitmap(bitmap);
        Bitmap bitmap2 = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
        holder.photoTwo.setImageBitmap(bitmap2);
        
        // 位置结果
        holder.result.setText(items.get(position).getResult());
        // The item's result fills the health_result2 text and its value fills the health_position2
        // text.
        holder.position.setText(items.get(position).getValue());
        return convertView;
    }
    
    /**
     * 事件绑定
     */
    @Override
    public void onClick(View view)
    {
        // One listener instance serves all seven images of every row. The view id selects the
        // action and the view's Integer tag identifies the row. A view with any other id is
        // ignored.
        int id = view.getId();
        if (id == R.id.photo_arrowone)
        {
            callback.clickArrowOne(view);
        }
        else if (id == R.id.photo_arrowtwo)
        {
            callback.clickArrowTwo(view);
        }
        else if (id == R.id.health_photo1)
        {
            callback.clickPhotoOne(view);
        }
        else if (id == R.id.health_photo2)
        {
            callback.clickPhotoTwo(view);
        }
        else if (id == R.id.health_photo_icon1)
        {
            callback.clickIconOne(view);
        }
        else if (id == R.id.health_photo_icon2)
        {
            callback.clickIconTwo(view);
        }
        else if (id == R.id.health_photo_icon3)
        {
            callback.clickIconThree(view);
        }
    }
    
    /**
     * Each method receives the tapped view, whose tag holds the Integer row position set in
     * getView.
     */
    public interface Callback {
        void clickArrowOne(View view);
        
        void clickArrowTwo(View view);
        
        void clickPhotoOne(View view);
        
        void clickPhotoTwo(View view);
        
        void clickIconOne(View view);
        
        void clickIconTwo(View view);
        
        void clickIconThree(View view);
    }
    
    /**
     * Sets the inflater, list and callback that the other methods rely on. The list is held by
     * reference, not copied.
     */
    public QualityNeedPhotoAdapter(Context context, List<PhotoInfo> items,
            Callback callback)
    {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.callback = callback;
    }
    
    // ListView缓存，对listview的优化
    static class ViewHolder {
        /**
         * Views looked up once per inflated row and reused on every later bind of that view.
         */
        public ImageView arrowOne;
        
        public ImageView arrowTwo;
        
        public ImageView photoOne;
        
        public ImageView photoTwo;
        
        public ImageView iconOne;
        
        public ImageView iconTwo;
        
        public ImageView iconThree;
        
        public TextView position;
        
        public TextView result;
    }
}
