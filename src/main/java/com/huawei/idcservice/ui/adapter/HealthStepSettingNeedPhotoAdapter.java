/*
 * Binds each row of a two-photo list. The row's item supplies two image file paths, which are
 * decoded into the two image views, and every bind also saves that item through
 * HealthSettingPhotoInfoDao. The adapter is the click and long-click listener for both photos and
 * the long-click listener for the row layout. It tags each of these views with its row position so
 * the host can tell which row was touched. Clicks are routed by view id to the
 * HealthSettingPhotoCallback, which is taken from the context when the context implements it.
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
import com.huawei.idcservice.dao.HealthSettingPhotoInfoDao;
import com.huawei.idcservice.domain.HealthSettingPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

public class HealthStepSettingNeedPhotoAdapter extends MyBaseAdapter<HealthSettingPhotoInfo>
    implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Assigned only in the constructor, and only when the constructing context implements the
     * interface; there is no setter.
     */
    private HealthSettingPhotoCallback callback;

    private LayoutInflater inflater;

    public HealthStepSettingNeedPhotoAdapter(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        if (context instanceof HealthSettingPhotoCallback)
        {
            callback = (HealthSettingPhotoCallback) context;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Views are inflated and looked up once per new row view; later binds reuse the holder
        // stored as the view's tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.survey_photo_item, null);
            holder.photoOne = (ImageView)convertView.findViewById(R.id.surveystep_photo1);
            holder.photoTwo = (ImageView)convertView.findViewById(R.id.surveystep_photo2);
            holder.layout = (LinearLayout)convertView.findViewById(R.id.survey_photo_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // Tags are rewritten on every bind, not just on inflation, because a recycled view can
        // move to another row; the callback reads the Integer tag to learn the current position.
        holder.photoOne.setTag(Integer.valueOf(position));
        holder.photoOne.setOnClickListener(this);
        holder.photoOne.setOnLongClickListener(this);
        holder.photoTwo.setTag(Integer.valueOf(position));
        holder.photoTwo.setOnClickListener(this);
        holder.photoTwo.setOnLongClickListener(this);
        // The row layout gets a long-click listener, but onLongClick has no case for its id, so a
        // long press there is consumed with no callback.
        holder.layout.setTag(Integer.valueOf(position));
        holder.layout.setOnLongClickListener(this);
        // decodeFile returns null for a path it can't decode, and setImageBitmap(null) then leaves
        // the view with no image.
        Bitmap photoOneBitmap = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
        holder.photoOne.setImageBitmap(photoOneBitmap);
        Bitmap photoTwoBitmap = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
        holder.photoTwo.setImageBitmap(photoTwoBitmap);
        // Saving runs on each bind, so scrolling a row back into view writes its item again.
        new HealthSettingPhotoInfoDao(context).saveInfo(items.get(position));
        return convertView;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.surveystep_photo1:
                callback.clickHealthPhotoOne(view);
                break;
            case R.id.surveystep_photo2:
                callback.clickHealthPhotoTwo(view);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        switch (view.getId())
        {
            case R.id.surveystep_photo1:
                callback.longClickHealthDeletePhotoOne(view);
                break;
            case R.id.surveystep_photo2:
                callback.longClickHealthDeletePhotoTwo(view);
                break;
        }

        // Returning true marks every long press as handled, including ones on views with no
        // matching case, so no ordinary click follows it.
        return true;
    }

    static class ViewHolder
    {

        public ImageView photoOne;
        public ImageView photoTwo;
        public LinearLayout layout;
    }

    /**
     * Each method receives the touched view, whose Integer tag holds the row position set in
     * getView.
     */
    public interface HealthSettingPhotoCallback
    {
        void clickHealthPhotoOne(View v);

        void clickHealthPhotoTwo(View v);

        void longClickHealthDeletePhotoTwo(View v);

        void longClickHealthDeletePhotoOne(View v);
    }
}
