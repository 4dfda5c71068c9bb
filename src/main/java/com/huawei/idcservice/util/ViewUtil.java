/*
 * Shows a list of images in a paged dialog, one ImageView per page, built from drawable resource
 * ids, file paths or Drawable objects. Each show method checks its input and needs an Activity
 * context. It builds all the ImageViews up front and hands them to MyAdapter, which adds and
 * removes those same views as the ViewPager pages. Only the resource variant adds a row of
 * indicator dots, which OnPageChangedListener keeps in step with the current page. loadBitmap
 * decodes a file through a content Uri for the file variant, and setFullScreen toggles the
 * window's secure flag.
 */
package com.huawei.idcservice.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.dialog.MySiteDialog;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ViewUtil {
    public static void showResourcePreview(ArrayList<Integer> pageList, Context mContext) {
        if (mContext == null || pageList == null || pageList.isEmpty()) {
            return;
        }

        // A non-Activity context returns without showing anything, so a caller holding an
        // application context gets no dialog and no error.
        if (!(mContext instanceof Activity)) {
            return;
        }

        //dialog
        Dialog dialog = new MySiteDialog(mContext, R.layout.layout_preview_imgs, R.style.self_dialog, 0.8f, 0.8f);

        //view
        ArrayList<ImageView> imgList = new ArrayList<>();

        //布局
        ViewPager mViewPager = dialog.findViewById(R.id.viewpager_content);
        // The dot row comes from the dialog's layout and is filled below with one dot per page.
        LinearLayout ll_point_group = dialog.findViewById(R.id.ll_point_group);

        //是否显示指引点
        if (pageList.size() > 1) {
            // The row is shown only for two or more pages. A single page still gets its dot, but
            // the whole row is hidden, which matches the listener, since it updates dots only when
            // there are at least two pages.
            ll_point_group.setVisibility(View.VISIBLE);
        } else {
            ll_point_group.setVisibility(View.GONE);
        }

        //加载指引图
        for (int i : pageList) {

            // Each resource id becomes its own ImageView in list order, so the page index equals
            // the position in pageList and the dot index.
            ImageView iv = new ImageView(mContext);

            //加载内容
            iv.setImageResource(i);

            //加入list,方便显示
            imgList.add(iv);
        }

        //加入指引点
        for (int i = 0; i < pageList.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(R.drawable.guide_example_img_selector);
            // The same dimension sets each dot's width and height and also the gap before every
            // dot after the first.
            int defaultSize = mContext.getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultSize, defaultSize);
            if (i > 0) {
                params.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding);
                imageView.setSelected(false);
            } else {
                // Only the first dot starts selected, which matches the pager's initial page and
                // the listener's currentPage of 0.
                imageView.setSelected(true);
            }
            imageView.setLayoutParams(params);
            ll_point_group.addView(imageView);
        }

        //加载view
        mViewPager.setAdapter(new MyAdapter(imgList));

        //设置翻页监听
        mViewPager.addOnPageChangeListener(new OnPageChangedListener(ll_point_group, pageList));

        //显示出来
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Works like showResourcePreview, but decodes each path with loadBitmap and adds no indicator
     * dots or page listener. A path that fails to decode gives a page with no image, because
     * loadBitmap then returns null.
     */
    public static void showFilePreview(List<String> filePathList, Context mContext) {
        if (mContext == null || filePathList == null || filePathList.isEmpty()) {
            return;
        }

        if (!(mContext instanceof Activity)) {
            return;
        }

        //dialog
        Dialog dialog = new MySiteDialog(mContext, R.layout.layout_preview_imgs, R.style.self_dialog, 0.8f, 0.8f);

        //view
        ArrayList<ImageView> imgList = new ArrayList<>();

        //布局
        ViewPager mViewPager = dialog.findViewById(R.id.viewpager_content);

        //加载图片
        for (int i = 0; i < filePathList.size(); i++) {

            ImageView imageView = new ImageView(mContext);

            imageView.setImageBitmap(loadBitmap(mContext, filePathList.get(i)));

            //加入list,方便显示
            imgList.add(imageView);
        }

        //加载view
        mViewPager.setAdapter(new MyAdapter(imgList));

        //显示出来
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Unlike the other two methods, this one inflates the layout itself and passes the view into
     * the dialog, so the ViewPager is looked up in that view rather than through the dialog.
     */
    public static void showDrawablePreview(Context mContext, List<Drawable> drawableList) {
        if (mContext == null || drawableList == null || drawableList.isEmpty()) {
            return;
        }

        if (!(mContext instanceof Activity)) {
            return;
        }

        //view
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_preview_imgs, null);

        //dialog
        Dialog dialog = new MySiteDialog(mContext, 1f, 0.8f,
                view, R.style.self_dialog,"");

        //view
        ArrayList<ImageView> imgList = new ArrayList<>();

        //布局
        ViewPager mViewPager = view.findViewById(R.id.viewpager_content);
        //空窗口不显示
        if (drawableList.size() == 0) {
            return;
        }

        //加载指引图
        for (Drawable i : drawableList) {

            ImageView iv = new ImageView(mContext);

            //加载内容
            iv.setImageDrawable(i);

            //加入list,方便显示
            imgList.add(iv);
        }

        //加载view
        mViewPager.setAdapter(new MyAdapter(imgList));

        //显示出来
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Moves the selected state between the dots in pointLayout as pages change; currentPage holds
     * the last selected index and starts at 0.
     */
    private static class OnPageChangedListener implements ViewPager.OnPageChangeListener {

        private LinearLayout pointLayout;
        private ArrayList<Integer> pageList;
        private int currentPage;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        private OnPageChangedListener(LinearLayout pointLayout, ArrayList<Integer> pageList) {
            this.pointLayout = pointLayout;
            this.pageList = pageList;
        }

        @Override
        public void onPageSelected(int position) {

            if (pageList.size() >= 2) {
                // Selects the new dot, clears the old one and records the new index. For example,
                // moving from page 0 to page 2 selects dot 2, clears dot 0 and sets currentPage to
                // 2.
                pointLayout.getChildAt(position).setSelected(true);
                pointLayout.getChildAt(currentPage).setSelected(false);
                currentPage = position;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Pages through a fixed list of pre-built ImageViews; the object for each page is the view
     * itself.
     */
    static class MyAdapter extends PagerAdapter {
        private ArrayList<ImageView> views;
        /**
         * One params instance is shared by every page and makes each image fill the pager.
         */
        private android.view.ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        private MyAdapter(ArrayList<ImageView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Comparing by identity works because instantiateItem returns the view it added to the
            // container.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view must be detached because the same ImageView is added again when its page
            // comes back, and a view can have only one parent.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The modulo keeps the lookup index inside the list.
            final int k = position % views.size();
            final ImageView img = views.get(k);

            img.setScaleType(ImageView.ScaleType.FIT_START);

            container.addView(img, layoutParams);
            return views.get(position);
        }
    }

    /**
     * Turns the path into a content Uri through MyProvider and decodes it with the content
     * resolver. On IOException it logs and returns null.
     */
    public static Bitmap loadBitmap(Context context, String path) {

        Uri srcUri = MyProvider.getUri(context,new File(path));

        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), srcUri);
        } catch (IOException e) {

            Log.d("", e.getMessage());
        }

        return bitmap;

    }

    // true 允许截屏(清除 FLAG_SECURE), false 禁止截屏
    public static void setFullScreen(boolean isFullScreen,Activity activity) {
        if (activity == null) {
            return;
        }
        // With FLAG_SECURE set, screenshots and screen recording of this window are blocked. A
        // null activity is ignored.
        Window window = activity.getWindow();
        if (isFullScreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
