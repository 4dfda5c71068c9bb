/*
 * Pages a fixed list of prebuilt Views: each page adds the stored View to the container and
 * removes it on destroy, with the View itself used as the page key.
 */
package com.huawei.idcservice.ui.adapter.fm800;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FM800ViewPagerAdapter extends PagerAdapter {
    /**
     * A private copy, so later changes to the caller's list do not change the page count.
     */
    private List<View> views = new ArrayList<>();

    public FM800ViewPagerAdapter(List<View> views) {
        this.views.clear();
        this.views.addAll(views);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A View can have only one parent, so destroyItem must remove a page before the pager
        // instantiates it again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }
}
