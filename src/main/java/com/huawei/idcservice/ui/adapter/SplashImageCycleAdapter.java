/*
 * Pages a fixed list of ImageViews in a ViewPager, using each ImageView as both the page view and
 * the page key.
 */
package com.huawei.idcservice.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SplashImageCycleAdapter extends PagerAdapter {

    private List<ImageView> imageViews;

    public SplashImageCycleAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    /**
     * The view has to be removed here: an ImageView can have only one parent, so it must be
     * detached before the pager adds it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews.get(position));
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews.get(position));
        return imageViews.get(position);

    }

    /**
     * An identity check is enough because instantiateItem returns the very view it added.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }
}
