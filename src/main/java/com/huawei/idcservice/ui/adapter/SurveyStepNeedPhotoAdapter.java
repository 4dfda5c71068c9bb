/*
 * Binds a list of survey photo records, each holding two image file paths, into rows that show
 * both photos side by side. getView decodes each path into its ImageView, stores the row position
 * in the tags of both images and the row layout, and saves the record through SurveyPhotoInfoDao
 * every time a row is bound. Taps and long presses on either image come back to this adapter,
 * which forwards them by view id to the SurveyPhotoCallback taken from the constructor's context.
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
import com.huawei.idcservice.dao.SurveyPhotoInfoDao;
import com.huawei.idcservice.domain.SurveyPhotoInfo;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

/**
 * 现场勘查必传照片适配器
 */
public class SurveyStepNeedPhotoAdapter extends MyBaseAdapter<SurveyPhotoInfo> implements View.OnClickListener,
    View.OnLongClickListener
{
    private LayoutInflater inflater;
    private SurveyPhotoCallback photoCallback;

    public SurveyStepNeedPhotoAdapter(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
        // Only a context that implements SurveyPhotoCallback supplies the receiver that onClick
        // and onLongClick forward to.
        if (context instanceof SurveyPhotoCallback)
        {
            photoCallback = (SurveyPhotoCallback) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.survey_photo_item, null);
            viewHolder.photo1View = (ImageView)view.findViewById(R.id.surveystep_photo1);
            viewHolder.photo2View = (ImageView)view.findViewById(R.id.surveystep_photo2);
            viewHolder.itemLayout = (LinearLayout)view.findViewById(R.id.survey_photo_item);
            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }
        // Each view carries its row position as its tag, so a callback that gets only the view can
        // find the record via getTag. Tags and listeners are set on every bind because a recycled
        // row may now belong to a new position.
        viewHolder.photo1View.setTag(position);
        viewHolder.photo1View.setOnClickListener(this);
        viewHolder.photo1View.setOnLongClickListener(this);

        viewHolder.photo2View.setTag(position);
        viewHolder.photo2View.setOnClickListener(this);
        viewHolder.photo2View.setOnLongClickListener(this);

        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnLongClickListener(this);
        // decodeFile returns null when a path cannot be decoded, and setImageBitmap(null) then
        // clears the view, so a recycled row does not keep the previous record's photo.
        Bitmap bitmap1 = BitmapFactory.decodeFile(items.get(position).getPhotoOne());
        viewHolder.photo1View.setImageBitmap(bitmap1);
        Bitmap bitmap2 = BitmapFactory.decodeFile(items.get(position).getPhotoTwo());
        viewHolder.photo2View.setImageBitmap(bitmap2);
        // The record at this position is written back through the DAO on each bind, including
        // every re-bind while scrolling.
        new SurveyPhotoInfoDao(context).saveOrUpdate(items.get(position));
        return view;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.surveystep_photo1)
        {
            photoCallback.onPhoto1Click(v);

        }
        else if (id == R.id.surveystep_photo2)
        {
            photoCallback.onPhoto2Click(v);
        }

    }

    @Override
    public boolean onLongClick(View v)
    {
        int id = v.getId();
        if (id == R.id.surveystep_photo1)
        {
            photoCallback.onPhoto1LongClick(v);

        }
        else if (id == R.id.surveystep_photo2)
        {
            photoCallback.onPhoto2LongClick(v);
        }
        return true;
    }

    /**
     * 必传照片操作回调
     */
    public interface SurveyPhotoCallback
    {
        void onPhoto1Click(View view);

        void onPhoto2Click(View view);

        void onPhoto1LongClick(View view);

        void onPhoto2LongClick(View view);
    }

    /**
     * 现场勘查必传照片ViewHolder
     */
    static class ViewHolder
    {

        // 现场勘查图片1
        public ImageView photo1View;

        // 现场勘查图片2
        public ImageView photo2View;

        // LinearLayout
        public LinearLayout itemLayout;

    }

}
