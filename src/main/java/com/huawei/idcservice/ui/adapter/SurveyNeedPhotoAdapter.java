/*
 * Shows survey photo records as rows with one photo, two action icons and a description field.
 * Taps on the photo and on each icon go to the SurveyPhotoCallback given to the three-argument
 * constructor. Every view's tag carries the row position, so the callback can find the record. On
 * each bind the photo is decoded from the record's first photo path and the description is copied
 * into the field; this class does not copy edits in the field back to the record.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.SurveyPhotoInfo;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.MyBaseAdapter;

import java.util.List;

public class SurveyNeedPhotoAdapter extends MyBaseAdapter<SurveyPhotoInfo>
        implements View.OnClickListener {

    /**
     * layoutinflater
     */
    private LayoutInflater inflater;

    /**
     * callback
     */
    private SurveyPhotoCallback callback;

    /**
     * @param context
     */
    public SurveyNeedPhotoAdapter(Context context) {
        super(context);
    }

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param paramList 参数对象列表
     * @param callback 回调
     */
    public SurveyNeedPhotoAdapter(Context context, List<SurveyPhotoInfo> paramList,
            SurveyPhotoCallback callback) {
        super(context);
        this.inflater = LayoutInflater.from(context);  
        this.items = paramList;
        this.callback = callback;
    }

    /**
     * @param position 位置
     * @param convertView 视图
     * @param parent 视图
     * @return 返回视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            
            rowView = inflater.inflate(R.layout.survey_needphoto_item, null);
            viewHolder.photoView = (ImageView) rowView
                    .findViewById(R.id.surver_photo);
            viewHolder.iconOneView = (ImageView) rowView
                    .findViewById(R.id.survey_icon1);
            viewHolder.iconTwoView = (ImageView) rowView
                    .findViewById(R.id.survey_icon2);
            viewHolder.describeEdit = (EditText) rowView
                    .findViewById(R.id.survey_describe_et);
            // Applied once at inflation, since the edit field stays with the row when the row is
            // recycled.
            GlobalStore.applyNoActionMenu(viewHolder.describeEdit);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tags are reset on each bind because a recycled row may now show another record.
        viewHolder.photoView.setTag(position);
        viewHolder.photoView.setOnClickListener(this);
        viewHolder.iconOneView.setTag(position);
        viewHolder.iconOneView.setOnClickListener(this);
        viewHolder.iconTwoView.setTag(position);
        viewHolder.iconTwoView.setOnClickListener(this);

        // A missing or undecodable path gives a null bitmap, which leaves the photo view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(
                ((SurveyPhotoInfo) items.get(position)).getPhotoOne());
        viewHolder.photoView.setImageBitmap(bitmap);
        // setText replaces whatever a recycled row's field held, so text typed there lasts only
        // until the row is bound again.
        viewHolder.describeEdit.setText(items.get(position).getDescribe());

        return rowView;
    }

    /**
     * 单击事件
     * 
     * @param view 单击视图
     */
    @Override
    public void onClick(View view) {
        // The callback is called directly, so any tap needs the callback passed to the
        // three-argument constructor.
        switch(view.getId()) {
        case R.id.surver_photo:
            this.callback.clickPhotoOne(view);
            break;
        case R.id.survey_icon1:
            this.callback.clickIconOne(view);
            break;
        case R.id.survey_icon2:
            this.callback.clickIconTwo(view);
            break;
        default:
            break;
        }
    }

    static class ViewHolder {

        /**
         * 相机图标
         */
        public ImageView photoView;
        
        /**
         * 编辑
         */
        public ImageView iconOneView;
        
        /**
         * 删除
         */
        public ImageView iconTwoView;

        /**
         * 描述
         */
        public EditText describeEdit;
    }
    
    /**
     * Receives taps on the photo and the two icons of a row. The view passed in holds the row
     * position as its tag.
     */
    public interface SurveyPhotoCallback {
        
        /**
         * 单击事件
         * 
         * @param source 视图
         */
        void clickPhotoOne(View source);
        
        /**
         * 单击事件
         * 
         * @param source 视图
         */
        void clickIconOne(View source);
        
        /**
         * 单击事件
         * 
         * @param source 视图
         */
        void clickIconTwo(View source);
    }
}
