/*
 * Horizontal setting row: init inflates custom_setting_view_basic_item_h, adds it as the only
 * child and binds the shared views. readAttrs styles them from the CustomSettingViewItem
 * attributes when the row comes from XML. fillData restyles them later from a CustomSettingData,
 * first the texts through fillDataOne, then icon, arrow and background through fileDataTwo.
 */
package com.huawei.idcservice.ui.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.util.CustomItemViewUtil;

public class CustomBasicItemViewH extends CustomBasicItemView
{
	
	private LayoutInflater mInflater;
    
	public CustomBasicItemViewH(Context context)
    {
        super(context);
    }

	public CustomBasicItemViewH(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
	
	/**
	 * The icon is hidden when no drawable is given. The arrow shows only when isShowArrow is true,
	 * using share_arrow_right when no arrow drawable is set, and is GONE otherwise. A missing
	 * background falls back to the item selector. Views hidden here are never made visible again
	 * by this class, so a later fillData with a drawable leaves them hidden.
	 */
	private void fileDataTwo(CustomSettingData customSettingData){
		if (customSettingData.getDrawable() != null)
		{
			mDrawable.setImageDrawable(customSettingData.getDrawable());
		}
		else
		{
			mDrawable.setVisibility(View.GONE);
		}

		if (customSettingData.isShowArrow())
		{
			if (customSettingData.getArrow() != null)
			{
				mArrow.setImageDrawable(customSettingData.getArrow());
			}
			else
			{
				mArrow.setImageResource(R.drawable.share_arrow_right);
			}
		}
		else
		{
			mArrow.setVisibility(View.GONE);
		}

		if (customSettingData.getBackground() != null)
		{
			mItemViewContainer.setBackgroundDrawable(customSettingData.getBackground());
		}
		else
		{
			mItemViewContainer.setBackgroundResource(R.drawable.custom_setting_view_item_selector);
		}
	}
	
	/**
	 * An empty title or subtitle hides that text view. Colors are applied when they are not zero,
	 * sizes only when they are greater than zero.
	 */
	private void fillDataOne(CustomSettingData customSettingData){
		if (!TextUtils.isEmpty(customSettingData.getTitle()))
		{
			mTitle.setText(customSettingData.getTitle());
		}
		else
		{
			mTitle.setVisibility(View.GONE);
		}
		if (customSettingData.getTitleColor() != 0)
		{
			mTitle.setTextColor(customSettingData.getTitleColor());
		}

		if (customSettingData.getTitleSize() > 0)
		{
			// applyDimension with COMPLEX_UNIT_PX returns the size unchanged and the cast drops
			// the fraction, so 15.7 becomes 15; setTextSize(float) then reads that number in
			// scaled pixels.
			int px = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX, customSettingData.getTitleSize(), getResources().getDisplayMetrics());
			mTitle.setTextSize(px);
		}

		if (!TextUtils.isEmpty(customSettingData.getSubTitle()))
		{
			mSubTitle.setText(customSettingData.getSubTitle());
		}
		else
		{
			mSubTitle.setVisibility(View.GONE);
		}
		if (customSettingData.getSubTitleColor() != 0)
		{
			mSubTitle.setTextColor(customSettingData.getSubTitleColor());
		}
		if (customSettingData.getSubTitleSize() > 0)
		{
			int px = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX, customSettingData.getSubTitleSize(), getResources().getDisplayMetrics());
			mSubTitle.setTextSize(px);
		}
	}
	
	/**
	 * Runs from init, so the views are bound before readAttrs or fillData touch them.
	 */
	private void findViewById(){
		mTitle = (TextView)mItemView.findViewById(R.id.setting_view_basic_item_h_title);
        mSubTitle = (TextView)mItemView.findViewById(R.id.setting_view_basic_item_h_subtitle);
        
        mDrawable = (ImageView)mItemView.findViewById(R.id.setting_view_basic_item_h_icon);
        
        mArrow = (ImageView)mItemView.findViewById(R.id.setting_view_basic_item_h_arrow);
        mItemViewContainer = (LinearLayout)mItemView.findViewById(R.id.setting_view_basic_item_h_container);
	}
	
	/**
     * 初始化控件的属性和状态
     * @param customSettingData 自定义配置信息数据
     */
    public void fillData(CustomSettingData customSettingData)
    {
        if (customSettingData == null)
        {
            return;
        }
        fillDataOne(customSettingData);
        fileDataTwo(customSettingData);
     
    }

	@Override
	protected void init(Context context) {
		mInflater = LayoutInflater.from(context);
        // Inflated with a null root, so the item layout's root layout params are dropped and the
        // child gets this FrameLayout's default params when added.
        mItemView = mInflater.inflate(R.layout.custom_setting_view_basic_item_h, null);
        addView(mItemView);
        
        findViewById();
	}

	@Override
	protected void readAttrs(Context context, AttributeSet attrs) {
		if (attrs == null)
        {
            return;
        }
        
        // Attributes are read by index into the CustomSettingViewItem styleable, so indexes 0, 1,
        // 4 and 5 follow the attribute order in that styleable; changing that order changes which
        // attribute each check reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingViewItem);
        
        // 箭头
        if (a.hasValue(0))
        {
            Drawable drawable = a.getDrawable(0);
            if (drawable != null)
            {
                mArrow.setImageDrawable(drawable);
            }
            else
            {
                // An arrow attribute that does not resolve to a drawable falls back to
                // custom_setting_view_arrow, not the share_arrow_right used by fillData.
                mArrow.setImageResource(R.drawable.custom_setting_view_arrow);
            }
        }
        
        // 背景
        if (a.hasValue(1))
        {
            Drawable drawable = a.getDrawable(1);
            if (drawable != null)
            {
                mItemViewContainer.setBackgroundDrawable(drawable);
            }
            else
            {
                mItemViewContainer.setBackgroundResource(R.drawable.custom_setting_view_item_selector);
            }
        }
        
        // 左边图标
        if (a.hasValue(5))
        {
            Drawable drawable = a.getDrawable(5);
            if (drawable != null)
            {
                mDrawable.setImageDrawable(drawable);
            }
            else
            {
                mDrawable.setVisibility(View.GONE);
            }
        }
        else
        {
            // With no icon attribute the icon is hidden.
            mDrawable.setVisibility(View.GONE);
        }
        
		CustomItemViewUtil.applyTitleStyle(a, mTitle, context);
		CustomItemViewUtil.applySubtitleStyle(a , mSubTitle, context);
		
		// 是否可点击
		if (a.hasValue(4))
		{
			// Clickable is true both when the attribute is absent and when its value cannot be
			// read.
			mItemViewContainer.setClickable(a.getBoolean(4, true));
		}
		else
		{
			mItemViewContainer.setClickable(true);
		}
		
        // The TypedArray must not be used after recycle, so every read has to come before this
        // line.
        a.recycle();
	}

}
