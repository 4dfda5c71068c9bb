/*
 * Vertical setting row that also routes clicks. init inflates custom_setting_view_basic_item_v,
 * binds the shared views and registers this object as click listener on the row and its container;
 * onClick forwards to a CustomBasicItemViewItemClickListener when one is set. readAttrs first
 * resets defaults through initViewAttrs and then applies XML attributes. fillData restyles the row
 * from a CustomSettingData, handing the title to CustomItemViewUtil.applySettingData.
 */
package com.huawei.idcservice.ui.view.setting;

import android.annotation.SuppressLint;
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

/**
 * 设置页公用的viewitem自定义view
 */
@SuppressLint("InflateParams")
public class CustomBasicItemViewV extends CustomBasicItemView implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	private Context mContext;
    
	public CustomBasicItemViewV(Context context)
    {
        super(context);
        // mContext is assigned only after the super constructor returns, so it is null while init
        // and readAttrs run; fillData reads it later.
        mContext = context;
    }

	public CustomBasicItemViewV(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }
	
	private void findViewById(){
		mTitle = (TextView)mItemView.findViewById(R.id.setting_view_basic_item_v_title);
        mSubTitle = (TextView)mItemView.findViewById(R.id.setting_view_basic_item_v_subtitle);
        
        mDrawable = (ImageView)mItemView.findViewById(R.id.setting_view_basic_item_v_icon);
      
        
        mArrow = (ImageView)mItemView.findViewById(R.id.setting_view_basic_item_v_arrow);
        mItemViewContainer = (LinearLayout)mItemView.findViewById(R.id.setting_view_basic_item_v_container);
	}
	
	/**
	 * Only the attribute constructor reaches this through readAttrs, so a row built in code keeps
	 * the layout's own background, icon visibility and clickability.
	 */
	private void initViewAttrs(){
		mItemViewContainer.setBackgroundResource(R.drawable.custom_setting_view_item_selector);
        mDrawable.setVisibility(View.GONE);
        mItemViewContainer.setClickable(true);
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
        CustomItemViewUtil.applySettingData(customSettingData, mTitle, mContext);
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
        	// Same conversion as the horizontal row: the size passes unchanged, truncated to an
        	// int, and is read as scaled pixels.
        	int px = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX, customSettingData.getSubTitleSize(), getResources().getDisplayMetrics());
			mSubTitle.setTextSize(px);
        }
        
        if (customSettingData.getDrawable() != null)
        {
            mDrawable.setImageDrawable(customSettingData.getDrawable());
        }
        else
        {
            mDrawable.setVisibility(View.GONE);
        }
        
        if (customSettingData.getArrow() != null)
        {
            mArrow.setImageDrawable(customSettingData.getArrow());
        }
        else
        {
            mArrow.setImageResource(R.drawable.custom_setting_view_arrow);
        }
        // INVISIBLE keeps the arrow's space in the row, unlike the horizontal row, which removes
        // it with GONE.
        if (!customSettingData.isShowArrow())
        {
        	mArrow.setVisibility(View.INVISIBLE);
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

	@Override
	protected void init(Context context) {
		mInflater = LayoutInflater.from(context);
        mItemView = mInflater.inflate(R.layout.custom_setting_view_basic_item_v, null);
        addView(mItemView);
        
        findViewById();
        
        mItemView.setOnClickListener(this);
        // Both the inflated root and the container forward to onClick, so a click on either
        // reaches the same listener.
        mItemView.findViewById(R.id.setting_view_basic_item_v_container).setOnClickListener(this);
	}
	
	private CustomBasicItemViewItemClickListener mItemClickListener;
	
	/**
	 * Overloads View.setOnClickListener by parameter type: a CustomBasicItemViewItemClickListener
	 * is stored here, while a View.OnClickListener still goes to the framework method.
	 */
	public void setOnClickListener(CustomBasicItemViewItemClickListener listener)
	{
		mItemClickListener = listener;
	}
	
	@Override
	public void onClick(View v)
	{
		// Without a listener the click is ignored.
		if (mItemClickListener != null)
		{
			mItemClickListener.onClick(v);
			return ;
		}
	}

	@Override
	protected void readAttrs(Context context, AttributeSet attrs) {
		if (attrs == null)
        {
            return;
        }
        initViewAttrs();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSettingViewItem);
        // 箭头
        if (a.hasValue(0))
        {
            Drawable drawable = a.getDrawable(0);
            // The default arrow is set first and replaced only when the attribute resolves to a
            // drawable.
            mArrow.setImageResource(R.drawable.custom_setting_view_arrow);
            if (drawable != null)
            {
                mArrow.setImageDrawable(drawable);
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
            // A placeholder icon is set before the attribute is checked; a null drawable then
            // hides the icon instead.
            mDrawable.setImageResource(R.drawable.icon_features);

            if (drawable != null)
            {
                mDrawable.setImageDrawable(drawable);
            }
            else
            {
                mDrawable.setVisibility(View.GONE);
            }
        }
		// 是否可点击
		if (a.hasValue(4))
        {
            // With no clickable attribute the row keeps the true set by initViewAttrs.
            mItemViewContainer.setClickable(a.getBoolean(4, true));
        }
		
		CustomItemViewUtil.applyTitleStyle(a, mTitle, context);
		CustomItemViewUtil.applySubtitleStyle(a, mSubTitle, context);
        // The TypedArray must not be used after recycle, so the title and subtitle styles are
        // applied before it.
        a.recycle();
	}

}
