/*
 * Base for FM800 installation steps: it builds a screen with a swipeable pager of guide images and
 * captions, a title, and a list of checklist items, each of which can hold up to three photos.
 * afterLayout looks up this step's resource config by getProgress() and fills the pager and list
 * from it. onComplete then loads the saved row from the database on mExecutor and merges its
 * images into mStepItems on mHandler. Subclasses supply progress, next() and previous(), and use
 * checkData() and mStepItems when they save. Adding, previewing and deleting photos all arrive as
 * list adapter callbacks and end with an adapter refresh.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800SiteStep;
import com.huawei.idcservice.domain.fm800.FM800StepItem;
import com.huawei.idcservice.functiontools.FM800StepResConfig;
import com.huawei.idcservice.ui.activity.fm800.FM800BootWizardActivity;
import com.huawei.idcservice.ui.adapter.fm800.FM800ListViewAdapter;
import com.huawei.idcservice.ui.adapter.fm800.FM800ViewPagerAdapter;
import com.huawei.idcservice.util.JsonUtil;
import com.huawei.idcservice.util.KeyValuePair;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.PhotoUtils;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NotProguard
public abstract class FM800InstallationFragment extends FM800Fragment
        implements FM800ListViewAdapter.OnDataItemIconClickListener, FM800ListViewAdapter.OnImgClickListener, FM800ListViewAdapter.OnImgLongClickListener {

    /**
     * Cap on photos per item: an item holding 3 images gets a toast instead of the photo dialog,
     * while one with 2 can take one more.
     */
    private static final int IMAGE_MAX_SIZE = 3;

    /**
     * Layout params built once in initLayoutParams, which must run before showImages uses them.
     */
    private LinearLayout.LayoutParams mIndicatorPointParams = null;
    private LinearLayout.LayoutParams mImagesViewPagerParams = null;
    private LinearLayout.LayoutParams mIndicatorViewParams = null;
    private LinearLayout.LayoutParams mTitleTextParams = null;
    private LinearLayout.LayoutParams mDataListViewParams = null;

    //上一步按钮
    private Button btnPrevious;

    //下一步按钮
    private Button btnNext;

    //展示Ui容器
    private LinearLayout mDisplayContainer;

    //展示UiIndicator容器
    private LinearLayout mIndicatorView;

    //列表展示ui
    private ListView lvStep;

    //展示ViewPager
    private ViewPager mViewPager;

    //列表展示适配器
    protected FM800ListViewAdapter mDataListViewAdapter;

    //保存列表项
    protected List<FM800StepItem> mStepItems;

    //当前操作的Step Item
    private FM800StepItem mCurrentStepItem;

    //当前Step资源配置文件的配置项
    private FM800StepResConfig.Config.Step mStepConfig;

    /**
     * Returns true without looking at items when the step is not mandatory. Otherwise a null list
     * fails with no message, and the first item with no image shows a toast naming it and fails;
     * with items A (1 image) and B (none) the toast names B.
     */
    protected boolean checkData() {
        if (!isMandatory()) {
            return true;
        }
        if (mStepItems == null) {
            return false;
        }
        for (FM800StepItem stepItem : mStepItems) {
            if (stepItem.getImages().isEmpty()) {
                toast(String.format(getString(R.string.fm800_please_check), stepItem.getName()));
                return false;
            }
        }
        return true;
    }
    
    //添加监听器---子类可以实现
    protected void addListener() {
    }

    /**
     * Installation steps do not talk to the device, so they never open the login dialog.
     */
    @Override
    protected boolean needShowLoginDialog() {
        return false;
    }

    protected boolean isMandatory() {
        // Returning true here makes checkData require at least one image on every item.
        return false;
    }

    //用于显示的数据，子类可以复写
    protected List<KeyValuePair<Integer, Integer>> getDisplayData() {
        // Each pair is (drawable id, string id), resolved by name from the step config; the list
        // is empty when there is no activity, no config or no displays.
        List<KeyValuePair<Integer, Integer>> result = new ArrayList<>();
        Activity activity = getActivity();
        if (activity == null) {
            return result;
        }
        if (mStepConfig == null) {
            return result;
        }
        List<FM800StepResConfig.Config.Step.Display> displays = mStepConfig.getDisplays();
        //列表没有数据
        if (displays == null || displays.isEmpty()) {
            return result;
        }
        for (FM800StepResConfig.Config.Step.Display display : displays) {
            if (display == null) {
                continue;
            }
            String descriptionTextResIdStr = display.getDescriptionTextResId();
            String imageResIdStr = display.getImageResId();
            int descriptionTextResId = UtilTools.getStringId(descriptionTextResIdStr);
            int imageResId = UtilTools.getDrawableId(imageResIdStr);
            // Displays whose text or image name resolves to 0 are dropped, so three displays with
            // one unknown image name give two pages.
            if (descriptionTextResId == 0 || imageResId == 0) {
                continue;
            }
            result.add(
                    new KeyValuePair<Integer, Integer>(imageResId, descriptionTextResId)
            );
        }
        return result;
    }

    //获得列表数据，子类可以复写
    protected List<FM800StepItem> getStepItems() {
        if (mStepConfig == null) {
            return new ArrayList<>(0);
        }
        // Item names come from the string array whose name the config gives.
        String arrayIdStr = mStepConfig.getArrayResId();
        int arrayId = UtilTools.getArrayId(arrayIdStr);
        return getFM800StepItems(arrayId);
    }

    //获得顶部描述，子类可以复写
    protected String getStepDescription() {
        if (mStepConfig == null) {
            return "";
        }
        String result = "";
        // The title stays empty when the config's title name resolves to no string.
        int titleResId = UtilTools.getStringId(mStepConfig.getTitleResId());
        if (titleResId != 0) {
            result = getString(titleResId);
        }
        return result;
    }

    //根据数组资源生成列表项，资源不存在时返回空列表
    private List<FM800StepItem> getFM800StepItems(@ArrayRes int arrayResId) {
        String[] itemsName;
        try {
            // An unknown array id, including 0 from an unresolved name, throws NotFoundException
            // here and yields an empty list.
            itemsName = getResources().getStringArray(arrayResId);
        } catch (Resources.NotFoundException e) {
            itemsName = new String[0];
        }
        List<FM800StepItem> result = new ArrayList<>(itemsName.length);
        for (int i = 0; i < itemsName.length; i++) {
            // Each item keeps its array string and its position as index.
            result.add(new FM800StepItem(itemsName[i], "", i));
        }
        return result;
    }

    //获得FM800安装步骤
    private List<FM800StepItem> getInstallSteps(int progress) {
        // Loads the saved row for this device serial and step; no row gives an empty list.
        FM800SiteStep siteStep = query(getSn(), progress);
        if (siteStep == null) {
            return new ArrayList<>(0);
        }
        // Language index 1 reads the dataZh column and any other index reads dataEn.
        boolean isChinese = LanguageUtils.getLanguageIndex() == 1;
        String json = isChinese ? siteStep.getDataZh() : siteStep.getDataEn();
        return JsonUtil.fromJsonList(json, FM800StepItem.class);
    }

    //获得该Step的资源配置信息
    private FM800StepResConfig.Config.Step getStepConfig() {
        FM800StepResConfig.Config stepResConfig = FM800StepResConfig.getConfig();
        if (stepResConfig == null || stepResConfig.getSteps() == null) {
            return null;
        }
        List<FM800StepResConfig.Config.Step> steps = stepResConfig.getSteps();
        // The first step entry whose progress equals this fragment's getProgress() wins; none
        // gives null, which the display, item and title getters treat as empty.
        int currentProgress = getProgress();
        for (FM800StepResConfig.Config.Step step : steps) {
            if (step.getProgress() == currentProgress) {
                return step;
            }
        }
        return null;
    }

    //获得顶部Ui展示的TextView
    private TextView getTitleTextView(Activity activity) {
        TextView textView = new TextView(activity);
        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.color_666666));
        textView.setBackgroundColor(getResources().getColor(R.color.color_white));
        textView.setPadding(20, 0, 0, 0);
        String title = getStepDescription();
        if (title == null) {
            title = "";
        }
        textView.setText(title);
        return textView;
    }

    private void initLayoutParams() {
        // Point diameter is twice the radius dimension and is also used as the left and right
        // margin; a 4 px radius gives 8 px points with 8 px margins each side, so 16 px between
        // neighbours.
        int indicatorPointValue = getResources().getDimensionPixelSize(R.dimen.indicator_point_radius) * 2;
        mIndicatorPointParams = new LinearLayout.LayoutParams(indicatorPointValue, indicatorPointValue);
        mIndicatorPointParams.setMargins(indicatorPointValue, 0, indicatorPointValue, 0);
        // Height 0 with weights 9 and 1 lets the pager and the indicator split the container's
        // height 9:1 when it lays out vertically.
        mImagesViewPagerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        mImagesViewPagerParams.weight = 9f;
        mIndicatorViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        mIndicatorViewParams.weight = 1f;
        mIndicatorViewParams.gravity = Gravity.CENTER;

        mTitleTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleTextParams.gravity = Gravity.CENTER_VERTICAL;

        mDataListViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDataListViewParams.setMargins(20, 4, 20, 0);
    }

    /**
     * Keeps one indicator point selected; lastSelectedIndex starts at 0 to match the point
     * showImages preselects.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        private int lastSelectedIndex = 0;

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // getChildAt returns null for an index with no child. Moving from page 0 to page 2
            // clears point 0, selects point 2 and records 2.
            View lastSelectPoint = mIndicatorView.getChildAt(lastSelectedIndex);
            View selectPoint = mIndicatorView.getChildAt(i);
            if (lastSelectPoint != null) {
                lastSelectPoint.setSelected(false);
            }
            if (selectPoint != null) {
                selectPoint.setSelected(true);
            }
            lastSelectedIndex = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private FM800SiteStep query(String sn, int progress) {
        // Rows match on serial number and on the step progress, stored as stepId.
        Map<String, Object> query = new HashMap<>(2);
        query.put("sn", sn);
        query.put("stepId", progress);
        return mDao.queryFirst(query);
    }

    //读取Step配置信息
    private void readStepConfig() {
        mStepConfig = getStepConfig();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_install_layout;
    }

    @Override
    protected final void afterLayout(Bundle savedInstanceState) {
        mDisplayContainer = (LinearLayout) findViewById(R.id.ll_display_container);
        lvStep = (ListView) findViewById(R.id.lv_step);
        btnPrevious = (Button) findViewById(R.id.btn_previous);
        btnNext = (Button) findViewById(R.id.btn_next);

        // The pager and indicator come from a separately inflated layout that is not attached to
        // the container; showImages later moves them into mDisplayContainer.
        View imagesView = getLayoutInflater().inflate(R.layout.example_img, mDisplayContainer, false);
        mViewPager = (ViewPager) imagesView.findViewById(R.id.homepager_viewpager);
        mIndicatorView = (LinearLayout) imagesView.findViewById(R.id.pointgroup);

        btnPrevious.setEnabled(isPreviousClickable());
        btnNext.setEnabled(isNextClickable());

        Activity activity = getActivity();
        if (activity instanceof FM800BootWizardActivity) {
            callback((FM800BootWizardActivity) activity);
        }

        // Order matters: layout params and mStepConfig must be ready before showImages and
        // showSteps read them.
        addListener();
        initLayoutParams();
        readStepConfig();
        showImages();
        showSteps();
    }

    @Override
    protected boolean isNextClickable() {
        return true;
    }

    @Override
    protected boolean isPreviousClickable() {
        return true;
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    protected void onViewsBound(View savedInstanceState) {
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        // Each click runs the step's own previous() or next() first, then tells mCallback, if it
        // is set.
        btnPrevious.setOnClickListener(v -> {
            previous();
            if (mCallback != null) {
                mCallback.onPrevious();
            }
        });
        btnNext.setOnClickListener(v -> {
            next();
            if (mCallback != null) {
                mCallback.onNext();
            }
        });
    }

    @Override
    protected void onComplete() {
        // syncStepItems walks mStepItems, so showSteps must have built the list first.
        requestData();
    }

    //需由子类完善
    @Override
    protected void next() {
    }

    //需由子类完善
    @Override
    protected void previous() {
    }

    @Override
    protected void setNextButtonEnable(boolean enable) {
        btnNext.setEnabled(enable);
    }

    @Override
    protected void setPreviousButtonEnable(boolean enable) {
        btnPrevious.setEnabled(enable);
    }

    //列表请求数据
    private void requestData() {
        // Saved data is read on the executor thread and items are updated through mHandler. The
        // adapter is notified through mHandler after 200 ms.
        mExecutor.submit(() -> {
            syncStepItems();//读取本地数据
            // The merge was posted to mHandler before this delayed post, so it runs before the
            // adapter refresh.
            mHandler.postDelayed(() -> {
                mDataListViewAdapter.notifyDataSetChanged();//更新Ui
            }, 200);
        });
    }

    private void syncStepItems() {
        //开始读取本地数据
        List<FM800StepItem> installStep = getInstallSteps(getProgress());
        mHandler.post(() -> {
            //匹配到的列表项以本地数据中的图片为准
            for (FM800StepItem item : mStepItems) {
                for (FM800StepItem inStep : installStep) {
                    // Matching uses FM800StepItem.equals. A saved item with no images leaves the
                    // current images in place; otherwise its images replace them, so current [a]
                    // with saved [b, c] becomes [b, c].
                    if (item.equals(inStep)) {
                        if (!inStep.getImages().isEmpty()) {
                            item.removeAllImages();
                            item.addImages(inStep.getImages());
                        }
                    }
                }
            }
            installStep.clear();
        });
    }

    //显示Images
    private void showImages() {
        // Nothing is added to the container without display data, so the title, pager and points
        // only appear when there is at least one valid page.
        List<KeyValuePair<Integer, Integer>> resId = getDisplayData();
        if (resId == null || resId.isEmpty()) {
            return;
        }
        List<View> viewList = new ArrayList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < resId.size(); i++) {
            KeyValuePair<Integer, Integer> item = resId.get(i);
            View view = layoutInflater.inflate(R.layout.page_fm800_install, mViewPager, false);
            Integer imageResId = item.getKey();
            Integer descriptionStrId = item.getValue();
            ImageView guideImages = (ImageView) view.findViewById(R.id.iv_page_img);
            if (imageResId != -1) {
                guideImages.setImageResource(imageResId);
            }
            guideImages.setPadding(0, 10, 0, 10);
            TextView guideTips = (TextView) view.findViewById(R.id.tv_page_tips);
            guideTips.setText(descriptionStrId);
            viewList.add(view);

            // One point per page, so points and pages share the indices that onPageSelected uses.
            ImageView pointView = new ImageView(getActivity());
            pointView.setImageResource(R.drawable.guide_example_img_selector);
            //默认选中第一个
            pointView.setSelected(i == 0);
            mIndicatorView.addView(pointView, mIndicatorPointParams);
        }
        FM800ViewPagerAdapter viewPagerAdapter = new FM800ViewPagerAdapter(viewList);
        mViewPager.setAdapter(viewPagerAdapter);
        TextView titleTextView = getTitleTextView(getActivity());
        // The title is added first so it sits above the pager and points.
        mDisplayContainer.addView(titleTextView, mTitleTextParams);
        ((ViewGroup) mViewPager.getParent()).removeAllViews();

        // The pager's parent was emptied just above, because addView throws IllegalStateException
        // for a view that still has a parent.
        mDisplayContainer.addView(mViewPager, mImagesViewPagerParams);
        mDisplayContainer.addView(mIndicatorView, mIndicatorViewParams);
    }

    //显示Steps
    private void showSteps() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A null from an overriding getStepItems becomes an empty list, so the adapter and the
        // merge never see null.
        mStepItems = getStepItems();
        if (mStepItems == null) {
            mStepItems = new ArrayList<>(0);
        }
        // The adapter is given this same list, so changes to mStepItems show after
        // notifyDataSetChanged.
        mDataListViewAdapter = new FM800ListViewAdapter(activity, mStepItems, lvStep);
        mDataListViewAdapter.setOnDataItemIconClickListener(this);
        mDataListViewAdapter.setOnImgClickListener(this);
        mDataListViewAdapter.setOnImgLongClickListener(this);

        lvStep.setAdapter(mDataListViewAdapter);
    }

    @Override
    public void onItemIconClick(int position, FM800StepItem stepItem) {
        if (stepItem.getImages().size() >= IMAGE_MAX_SIZE) {
            toast(R.string.fm800_up_to_three_pictures);
            return;
        }
        // The chosen item is remembered so onFragmentResult knows where to add the photo.
        mCurrentStepItem = stepItem;
        showPhotoDialog(getActivity());
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A cancelled capture or pick only shows a toast and leaves the items unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            ToastUtil.showShortToast(getResources().getString(R.string.cancel));
            return;
        }
        FragmentActivity activity = getActivity();
        switch (requestCode) {
            //拍照
            case 1:
                // Request code 1 adds the photo at currentPhotoFilePath to the item chosen in
                // onItemIconClick.
                ReadSystemMemory.showLowMemoryToast(activity);
                mCurrentStepItem.addImage(currentPhotoFilePath);
                break;
            //从本地选择图片
            case 2:
                // Request code 2 needs a content Uri, which is turned into a file path; without
                // one nothing is added, but the list still refreshes.
                if (data == null || data.getData() == null) {
                    break;
                }
                Uri uri = data.getData();
                ReadSystemMemory.showLowMemoryToast(activity);
                String imagePath = PhotoUtils.getFilePath((Context) activity, uri);
                mCurrentStepItem.addImage(imagePath);
                break;
            default:
                break;
        }
        mDataListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImgClick(int index, int innerIndex, String imagePath) {
        // Only the tapped image is previewed.
        previewPictures(new String[]{imagePath});
    }

    @Override
    public void onImgLongClick(final int index, final int innerIndex, final String imagePath) {
        UtilTools.vibrate(getActivity());
        showDialog(
                getString(R.string.fm800_tips), getString(R.string.fm800_are_you_sure_to_delete),
                true, null, view -> {
                    // On confirm, the path is removed from the item at the adapter's list index,
                    // and the list is refreshed.
                    FM800StepItem item = mStepItems.get(index);
                    item.removeImage(imagePath);
                    mStepItems.set(index, item);
                    mDataListViewAdapter.notifyDataSetChanged();
                }
        );
    }

    @Override
    public void onLoginFailed() {
        // Login failure and logout both reopen the login dialog.
        showLoginDialog();
    }

    @Override
    public void onLogout() {
        showLoginDialog();
    }

    @Override
    protected void onLoginDialogDismiss(DialogInterface dialog) {
        super.onLoginDialogDismiss(dialog);
    }
}
