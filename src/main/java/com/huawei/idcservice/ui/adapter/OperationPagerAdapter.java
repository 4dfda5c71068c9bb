/*
 * Shows a fixed list of views as ViewPager pages. getCount reports a single page, so the pager
 * asks only for position 0, and the modulo in instantiateItem and destroyItem then selects the
 * first view. instantiateItem returns the view itself as the page key, and isViewFromObject
 * matches that key by identity.
 */
package com.huawei.idcservice.ui.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class OperationPagerAdapter extends PagerAdapter {
    
    
    private ArrayList<View> views;
    private int viewCount;
    public OperationPagerAdapter(final ArrayList<View> views) {
        super();
        this.views = views;
        this.viewCount = views == null ? 0 : views.size();
    }
    
    @Override
    public void destroyItem(final View container, final int position,
        final Object object) {
            ((ViewPager)container).removeView(views.get(position % viewCount));
        
    }
    
    @Override
    public Object instantiateItem(final View container, final int position) {
        
            ((ViewPager)container).addView(views.get(position % viewCount), 0);
            return views.get(position % viewCount);
        
    }
    
    @Override
    public int getCount() {
        return 1;
    }
    
    @Override
    public boolean isViewFromObject(final View arg0, final Object arg1) {
        return arg0 == arg1;
    }
    
    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state.
        return null;
    }
    
}
