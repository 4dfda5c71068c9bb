/*
 * Shows a drop-down list of sites read through SiteDao, five at a time, with a search box and an
 * optional "all projects" row. showPopup rebuilds the whole layout on each call: inflateLayout
 * loads the sites, fills itemContainer and opens the window through showDropDown. Paging state is
 * shared across shownSites, loadedCount and moreDataLayout, and the "more" row appends the next
 * five from allSites or filteredSites depending on filtering. Typing filters allSites by substring
 * and restarts paging; clearing the text restarts paging on allSites. Choosing a site or the "all"
 * row reports to allClickListener, closes the window and hides the keyboard.
 */
package com.huawei.idcservice.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.mst.MultiScreenTool;

import java.util.ArrayList;
import java.util.List;

public class ProjectPopupWindow implements View.OnClickListener
{
    private Context context;
    
    // 缩放工具
    private MultiScreenTool screenTool = MultiScreenTool.getPortraitTool();
    
    // 项目集合
    private List<Site> allSites;
    
    /**
     * Sites currently drawn as rows; the list grows by pages and is rebuilt by resetSites.
     */
    private List<Site> shownSites;
    
    // 筛选出的项目集合
    private List<Site> filteredSites;
    
    // 弹出窗口项显示控件
    private LinearLayout itemContainer;
    
    /**
     * Set by showPopup before inflateLayout, which reads it to reveal the "all projects" row.
     */
    private boolean showAllOption;
    
    // 子项点击回调接口
    private PopuWindowListViewItemClickListener itemClickListener;
    
    // 所有子项点击回调接口
    private PopuWindowSiteAllAndItemClickListener allClickListener;
    
    // 正在筛选
    private boolean filtering = false;
    
    // 当前页显示
    private int loadedCount;
    
    // 更多数据;加载更多
    private LinearLayout moreDataLayout;
    
    // 搜索编辑框
    private EditText searchEdit;
    
    // 弹出框
    private MyPopupWindow popupWindow = null;
    
    public ProjectPopupWindow(Context context)
    {
        this.context = context;
    }
    
    public void onClick(View v)
    {
        // Appends the next page from whichever list is active, then redraws every row from
        // shownSites.
        if (v.getId() == R.id.more_data_ll)
        {
            if (filtering)
            {
                appendSites(filteredSites);
            }
            else
            {
                appendSites(allSites);
            }
            refreshItems();
            
        }
        else if (v.getId() == R.id.sel_all_project_layout)
        {
            onAllClick();
        }
    }
    
    /**
     * <加载方法>
     * 
     * @return 项目集合
     */
    private List<Site> loadSites()
    {
        // Sites are fetched anew each time the popup is shown. shownSites is replaced by a fresh
        // list, and allSites becomes the list that the search filter and paging later read.
        SiteDao dao = new SiteDao(context);
        
        // 初始化
        shownSites = new ArrayList<Site>();
        
        // 注册状态显示
        allSites = dao.queryByField("registerStatus", "register_status_activate");
        
        addInitialSites(allSites);
        
        return shownSites;
    }
    
    private void appendSites(List<Site> allSites)
    {
        // Takes the next five from loadedCount, capped at the list size. Example with 12 sites and
        // 5 shown: cnt becomes 10 and rows 5 to 9 are added with "more" still visible. The next
        // click caps cnt at 12, adds rows 10 and 11 and hides "more".
        int cnt = loadedCount + 5;
        if (cnt >= allSites.size())
        {
            cnt = allSites.size();
            
        }
        
        moreDataLayout.setVisibility(View.VISIBLE);
        shownSites.addAll(allSites.subList(loadedCount, cnt));
        if (shownSites.size() >= allSites.size())
        {
            moreDataLayout.setVisibility(View.GONE);
        }
        loadedCount = cnt;
    }
    
    private void onAllClick()
    {
        // 选中全部项目并父项中显示内容为全部项目
        if (null != allClickListener)
        {
            allClickListener.allClick();
        }
        dismissPopup();
        hideKeyboard();
        
    }
    
    /**
     * <刷新项目名称>
     */
    private void refreshItems()
    {
        // Every call rebuilds all rows from scratch rather than adding only the new ones.
        itemContainer.removeAllViews();
        
        for (int i = 0; i < shownSites.size(); i++)
        {
            
            View grpView = (View)LayoutInflater.from(context).inflate(R.layout.operation_project_list_item, null);
            LinearLayout linearLayout = (LinearLayout)grpView.findViewById(R.id.main_layout);
            screenTool.scaleView(linearLayout);
            // 显示项目名称
            TextView selAllPtoject = (TextView)grpView.findViewById(R.id.value_tv);
            final Site site = shownSites.get(i);
            selAllPtoject.setText(site.getProjectName());
            linearLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Item selection goes to allClickListener, not itemClickListener, which is
                    // only told about dismissal.
                    allClickListener.onItemClick(site);
                    dismissPopup();
                    hideKeyboard();
                }
            });
            
            itemContainer.addView(grpView);
        }
    }
    
    /**
     * <设置点击子项回调>
     * 
     * @param itemClickListener
     *            点击子项回调
     */
    public void setItemClickListener(PopuWindowListViewItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
    
    private void resetSites(List<Site> sites)
    {
        // 初始化站点
        shownSites.clear();
        // Paging restarts from zero and "more" starts hidden; addInitialSites shows it again only
        // when the list has more than five entries.
        loadedCount = 0;
        moreDataLayout.setVisibility(View.GONE);
        // 添加初始站点
        addInitialSites(sites);
        // 条目显示刷新
        refreshItems();
    }
    
    /**
     * <设置点击所有子项回调>
     * 
     * @param allClickListener
     *            点击所有子项回调
     */
    public void setAllClickListener(PopuWindowSiteAllAndItemClickListener allClickListener)
    {
        this.allClickListener = allClickListener;
    }
    
    /**
     * <显示弹出框>
     * 
     * @param parent
     *            父布局
     * @param showAllSel
     *            是否显示"选择所有项目"
     */
    public void showPopup(View parent, boolean showAllSel)
    {
        // 关闭过滤
        filtering = false;
        // Each call inflates a new layout and a new window, so the previous search text and paging
        // are not kept.
        showAllOption = showAllSel;
        inflateLayout(parent);
    }
    
    /**
     * <隐藏键盘>
     */
    private void hideKeyboard()
    {
        InputMethodManager im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
    
    /**
     * <初始布局>
     * 
     * @param parent
     *            父布局
     */
    private void inflateLayout(View parent)
    {
        LinearLayout selView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.operation_project_list_layout, null);
        LinearLayout mainLayout = (LinearLayout)selView.findViewById(R.id.main_layout);
        mainLayout.getBackground().setAlpha(0);
        screenTool.scaleView(mainLayout);
        if (showAllOption)
        {
            // 显示所有项目选择项
            RelativeLayout selAll = (RelativeLayout)selView.findViewById(R.id.sel_all_project_layout);
            selAll.setVisibility(View.VISIBLE);
            // 显示所有站点
            selAll.setOnClickListener(this);
        }
        
        // 当前页仅显示5个站点
        moreDataLayout = (LinearLayout)selView.findViewById(R.id.more_data_ll);
        // moreDataLayout must be found before loadSites, because addInitialSites changes its
        // visibility.
        moreDataLayout.setOnClickListener(this);
        shownSites = loadSites();
        
        // 显示所有站点
        itemContainer = (LinearLayout)selView.findViewById(R.id.contain_view_ll);
        // itemContainer is bound just before the first refreshItems, which adds rows into it.
        refreshItems();
        
        searchEdit = (EditText)selView.findViewById(R.id.search_layout);
        GlobalStore.applyNoActionMenu(searchEdit);
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reads the field rather than s. Non-empty text filters the full allSites list
                // each time, so narrowing and widening the search both start from all sites.
                String str = searchEdit.getText().toString();
                
                if (!StringUtils.isEmpty(str))
                {
                    // 开启过滤器
                    filtering = true;
                    // 展示搜索到的项目数据，刷新列表并显示
                    filterSites(str, allSites);
                }
                else
                {
                    // 关闭过滤器
                    filtering = false;
                    // 展示所有项目数据
                    resetSites(allSites);
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        
        showDropDown(selView, parent);
    }
    
    /**
     * 初始化站点，用于加载第一页的站点
     * 
     * @param sites
     *            站点集合
     */
    private void addInitialSites(List<Site> sites)
    {
        // For null or empty input nothing is added and loadedCount is left as it was; on the
        // resetSites path it has already been set to zero. Example: with 3 sites, loadedCount
        // becomes 3, all three are shown and "more" is hidden.
        if (sites != null && sites.isEmpty() == false)
        {
            moreDataLayout.setVisibility(View.VISIBLE);
            loadedCount = 5;
            if (loadedCount >= sites.size())
            {
                loadedCount = sites.size();
            }
            shownSites.addAll(sites.subList(0, loadedCount));
            if (shownSites.size() >= sites.size()) // 当前显示数据大于等于所有数据，更多置为不可见
            {
                moreDataLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * <站点过滤>
     * 
     * @param srcSites
     *            传入被过滤的站点
     * @param key
     *            用来过滤站点的查找关键词
     */
    public void filterSites(String key, List<Site> srcSites)
    {
        // 初始化搜索到的项目组
        filteredSites = new ArrayList<Site>();
        // The match uses String.contains, so it is case-sensitive, and matching sites keep their
        // source order.
        List<Site> sites_midterm = new ArrayList<Site>();
        
        for (int i = 0; i < srcSites.size(); i++)
        {
            // 当传入的值是站点名称的子集时，把这个站点添加到集合里
            if (srcSites.get(i).getProjectName().contains(key))
            {
                sites_midterm.add(srcSites.get(i));
            }
        }
        // filteredSites keeps the matches for later "more" pages, while resetSites shows the first
        // five.
        filteredSites.addAll(sites_midterm);
        // 搜索到的站点加入到要显示的站点列表中
        resetSites(sites_midterm);
    }
    
    /**
     * <显示下弹窗口>
     * <功能详细描述>
     * 
     * @param contentView
     *            界面内容view
     * @param parent
     *            父view
     * @see [类、类#方法、类#成员]
     */
    private void showDropDown(View contentView, View parent)
    {
        LinearLayout mainLayout = (LinearLayout)contentView.findViewById(R.id.main_layout);
        // A new window is created for each showing; the reference is cleared again when it is
        // dismissed.
        popupWindow = new MyPopupWindow(context);
        
        // 点击空白位置可以关闭窗口
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 窗口能够获得触摸事件
        popupWindow.setTouchable(true);
        // 点击pop外部，能够退出pop
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Dims the activity window while the popup is open; the dismiss listener and dismissPopup
        // restore full opacity.
        setWindowAlpha(0.9F);
        
        popupWindow.setContentView(contentView);
        
        // 设置PopUpWindow的宽度，高度等的LayoutParams参数
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 显示在组件平下方
        popupWindow.showAsDropDown(parent);
        
        // Scaling runs after showAsDropDown, and update() then refreshes the shown window with the
        // scaled layout.
        screenTool.scaleView(mainLayout);
        popupWindow.update();
        
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            public void onDismiss()
            {
                setWindowAlpha(1.0F);
                // Runs on every dismissal of this window, including taps outside it.
                if (null != itemClickListener)
                {
                    itemClickListener.cancleClick(); // 点击弹窗外部关闭弹窗回调
                }
                if (null != popupWindow)
                {
                    popupWindow = null;
                }
            }
            
        });
    }
    
    /**
     * <设置窗口透明度>
     * 
     * @param bgAlpha
     *            透明度
     */
    private void setWindowAlpha(float bgAlpha)
    {
        // context must be an Activity; any other Context fails this cast.
        Activity activity = ((Activity)context);
        Window window = activity.getWindow();
        // 得到窗口属性
        WindowManager.LayoutParams params = window.getAttributes();
        // 此处设置透明度使得背景变暗
        params.alpha = bgAlpha;
        window.setAttributes(params);
    }
    
    /**
     * <隐藏弹窗>
     */
    public void dismissPopup()
    {
        // When the window is already gone, only the alpha is reset.
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }
        setWindowAlpha(1.0F);
    }
    
}
