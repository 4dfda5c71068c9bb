/*
 * Abstract FrameLayout base for a setting row with title, subtitle, left icon, arrow and
 * container. Both constructors call init, which subclasses use to inflate the row and bind these
 * protected views. Only the attribute constructor then calls readAttrs, so XML attributes are
 * applied after the views exist. The getters hand the bound views to callers.
 */
package com.huawei.idcservice.ui.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 自定义viewitem基类
 */
public abstract class CustomBasicItemView extends FrameLayout
{
	
	/**自定义viewitem布局view*/
    protected View mItemView;
    
    /**自定义viewitem容器*/
    protected LinearLayout mItemViewContainer;
    
    /**标题*/
    protected TextView mTitle;
    
    /**子标题*/
    protected TextView mSubTitle;
    
    /**左边图标*/
    protected ImageView mDrawable;
    
    /**箭头*/
    protected ImageView mArrow;
	
    /**
     * 初始化布局
     */
    protected abstract void init(Context context);
    
    /**
     * 解析自定义属性值
     */
    protected abstract void readAttrs(Context context, AttributeSet attrs);
	
    /**
     * init and readAttrs run inside this super constructor, before subclass field initializers and
     * constructor bodies, so a subclass field with an initializer would overwrite what init
     * stored, and fields set in a subclass constructor are still unset here.
     */
    public CustomBasicItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
        readAttrs(context, attrs);
    }
    public CustomBasicItemView(Context context)
    {
        super(context);
        init(context);
    }

	public ImageView getmDrawable() {
		return mDrawable;
	}
	public TextView getmSubTitle() {
		return mSubTitle;
	}
	public TextView getmTitle() {
		return mTitle;
	}
}
