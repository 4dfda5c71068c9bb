/*
 * Lets the user pick a file from one of two roots, internal storage (or a config directory in
 * config mode) and the SD card, each shown in its own ListView backed by its own List<File>.
 * onSdStorage decides which list, collection and empty flag every action uses, and both lists
 * share one item-click handler. Opening a folder replaces its list's contents and pushes a
 * breadcrumb onto naviInfos, whose last entry's tag is the current path; clicking a breadcrumb
 * pops entries back to it, and the home button clears them all. Picking a file stores its
 * canonical path either in GlobalStore or in the result intent, then closes the screen.
 */
package com.huawei.idcservice.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.NaviInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.adapter.FileManageAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.SDCardUtil;
import com.huawei.idcservice.util.SortFileManageData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 文件管理activity
 * */
@SuppressLint("NewApi")
public class FileManageActivity extends BaseActivity {
    /**
     * SD卡中所有的文件夹和文件列表集合
     */
    private List<File> sdFiles = new ArrayList<File>();
    /**
     * 内置存储目录中所有的文件夹和文件列表集合
     */
    private List<File> internalFiles = new ArrayList<File>();
    
    /** 判断应该显示哪儿个列表
     *  true 显示sd存储文件
     *  false 内部存储文件
     */
    private boolean onSdStorage = false;
    
    private TextView sdStorageText;
    
    private TextView noDataText;

    /** 内部存储指示器 **/
    private View internalIndicator;

    /**
     * 内置存储的listView对象
     */
    private ListView internalListView;

    /**
     * SD存储的ListView对象
     */
    private ListView sdListView;

    /**
     * Underline of the SD tab, visible only while the SD list is selected.
     */
    private View sdIndicator;

    /**
     * Holds the two storage tabs; shown at a root, hidden once a folder is opened, when pathLayout
     * replaces it.
     */
    private LinearLayout buttonLayout;

/** 路径导航布局**/
    private LinearLayout pathLayout;
    
/** navi容器 **/
    private LinearLayout naviLayout;
    
/** home按钮 **/
    private ImageView homeButton;

   /** 内置存储 **/
    private TextView internalStorageText;
    
    /**记录sd列表是否为空**/
    private boolean isSdEmpty = false;

    /**记录内部存储列表是否为空**/
    private boolean isInternalEmpty = false;
    
    /**
     * Breadcrumb stack: each entry keeps the inflated item, tagged with its full path, and the
     * first visible row of internalListView when it was added.
     */
    private List<NaviInfo> naviInfos = new ArrayList<NaviInfo>();
    
    private HorizontalScrollView naviScroll;
    
    /**
     * The label is the last path segment; a path that gives an empty name or "/" adds nothing, so
     * no breadcrumb and no scroll happen for it.
     */
    private void addNaviItem(final String fullPath)
    {
        View itemView= LayoutInflater.from(this).inflate(com.huawei.idcservice.R.layout.file_navi_item, null);
        TextView naviTextView = (TextView)itemView.findViewById(R.id.tv_NaviItem);
        String naviName = getFileName(fullPath);
        if (naviName!=null&&!naviName.equals("")&&!naviName.equals("/"))
        {
            naviTextView.setText(naviName);
        }else
        {
            return;
        }
        itemView.setTag(fullPath);
        itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 移除被点击条目之后的导航项
                while (!naviInfos.isEmpty() && !getCurrentPath().equals(v.getTag()))
                {
                    naviInfos.remove(naviInfos.size()-1);
                }
                reloadNaviViews((String)v.getTag());
                
            }
        });
        naviInfos.add(new NaviInfo(itemView, internalListView.getFirstVisiblePosition()));
        naviLayout.addView(itemView);
        scrollNaviToEnd();
    }

    /**
     * Has a side effect: when SD storage is asked for, it also sets the empty-view text for that
     * case. An SD path equal to the internal path is taken to mean no SD card, and null is
     * returned. The internal root is the secondary or primary config directory in config mode,
     * otherwise the internal storage path.
     */
    private String getRootDirectory(boolean sdStorage)
    {
        if (sdStorage)
        {
            if (SDCardUtil.getSdCardPath().equals(SDCardUtil.getInternalStoragePath()))
            {
                // 没有SD卡
                noDataText.setText(getString(R.string.no_configuration_file));
                return null;
            }
            else
            {
                noDataText.setText(getString(R.string.file_manage_no_data));
                return SDCardUtil.getSdCardPath();
            }
        }
        else
        {
            // 内存存储
            return GlobalStore.isConfigFileMode() ? GlobalStore.isSecondaryConfigDir() ? GlobalConstant.SECONDARY_CONFIG_DIR : GlobalConstant.CONFIG_DIR : SDCardUtil.getInternalStoragePath();
        }
    }

    /**
     * Returns the text after the last slash: "/x/log.txt" gives "log.txt", "/x/" gives an empty
     * string, and a path without a slash comes back whole. fullPath must not be null.
     */
    public static String getFileName(String fullPath)
    {
        // 根目录文件名为/
        if (fullPath.equals("/"))
            return "/";
        return fullPath.substring(fullPath.lastIndexOf("/") + 1);
    }

    private void scrollNaviToEnd()
    {
        // Posted rather than run at once so the scroll happens after the current UI pass, when the
        // newly added breadcrumb is part of the scroll range.
        naviScroll.post(new Runnable() {
            public void run() {
                naviScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void goHome()
    {
        naviLayout.removeAllViews();
        naviInfos.clear();
        buttonLayout.setVisibility(View.VISIBLE);
        pathLayout.setVisibility(View.GONE);
        // Storage tabs come back and the current storage's root is reloaded; the other storage's
        // list is left untouched.
        refreshList();
    }
    
    private void refreshList()
    {
        // The list is first shown as non-empty, then the root is reloaded; only the empty flag is
        // updated from the result here.
        if (onSdStorage)
        {
            switchList(false, sdListView, internalListView, noDataText);
            isSdEmpty = loadRootDirectory(sdListView, sdFiles,true);
        }else
        {
            switchList(false, internalListView, sdListView, noDataText);
            isInternalEmpty = loadRootDirectory(internalListView, internalFiles,false);
        }
    }
    

    @Override
    protected void initEvents()
    {
        // Both roots are loaded at start, so switching tabs later only toggles visibility using
        // the stored empty flags. Internal storage is shown first, matching onSdStorage's false
        // default. The list views come from initViews, which must have run before.
        isInternalEmpty=loadRootDirectory(internalListView, internalFiles,false);
        setEmptyState(internalListView, isInternalEmpty, noDataText);
        isSdEmpty = loadRootDirectory(sdListView, sdFiles,true);
        sdListView.setVisibility(View.GONE);
        
        // Clears any earlier selection, so a path in GlobalStore only comes from a file picked on
        // this screen.
        GlobalStore.setSelectedFilePath("");
    }

    @Override
    protected void initViews()
    {
        // 设置界面标题
        TextView title = (TextView)findViewById(R.id.head_layout).findViewById(R.id.title_view);
        
        if (GlobalStore.isConfigFileMode())
        {
            title.setText(getString(R.string.file_config_title));
        }else
        {
            title.setText(getString(R.string.file_manage_title));
        }
        
        homeButton = (ImageView)findViewById(R.id.iv_home);
        buttonLayout = (LinearLayout)findViewById(R.id.button_layout);
        pathLayout = (LinearLayout)findViewById(R.id.path_layout);
        naviLayout = (LinearLayout)findViewById(R.id.add_path_layout);
        naviScroll = (HorizontalScrollView)findViewById(R.id.navi_scrollView);
        internalStorageText = (TextView)findViewById(R.id.tv_internal_storage);
        sdStorageText = (TextView)findViewById(R.id.tv_sd_storage);
        noDataText = (TextView)findViewById(R.id.tv_no_data);
        internalListView = (ListView)findViewById(R.id.lv_internal_storage);
        sdListView = (ListView)findViewById(R.id.lv_sd_storage);
        internalIndicator = findViewById(R.id.v_internal);
        sdIndicator = findViewById(R.id.v_sd);
    }
    
    public String getCurrentPath()
    {
        // With no breadcrumbs the current path is "/", even though the list then shows a storage
        // root.
        return (naviInfos.size() >= 1) ? (String)naviInfos.get(naviInfos.size() - 1).getView().getTag() : "/";
    }

    @Override
    protected void loadScreenData()
    {
        homeButton.setOnClickListener(this);
        internalStorageText.setOnClickListener(this);
        sdStorageText.setOnClickListener(this);
        internalListView.setOnItemClickListener(this);
        sdListView.setOnItemClickListener(this);
        findViewById(R.id.head_layout).findViewById(R.id.back_bt).setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.tv_internal_storage)// 内部存储
        {
            internalIndicator.setVisibility(View.VISIBLE);
            sdIndicator.setVisibility(View.INVISIBLE);
            internalStorageText.setTextColor(getResources().getColor(R.color.color_green));
            sdStorageText.setTextColor(getResources().getColor(R.color.color_text_grayone));
            // 显示内部存储的文件列表
            switchList(isInternalEmpty, internalListView, sdListView, noDataText);
            onSdStorage = false;
            
        }else if(v.getId() == R.id.tv_sd_storage)// SD存储
        {
            internalIndicator.setVisibility(View.INVISIBLE);
            sdIndicator.setVisibility(View.VISIBLE);
            internalStorageText.setTextColor(getResources().getColor(R.color.color_text_grayone));
            sdStorageText.setTextColor(getResources().getColor(R.color.color_green));
            switchList(isSdEmpty, sdListView, internalListView, noDataText);
            onSdStorage = true;
        }else if(v.getId() == R.id.iv_home)
        {
            /** 返回到home **/
            goHome();
            
        }else if(v.getId() == R.id.back_bt)
        {
            /** 返回上个界面**/
            Intent intent = new Intent();
            // Leaving with the back button returns an empty path, which differs from a picked
            // file's canonical path.
            intent.putExtra("FileManageInfo", "");
            this.setResult(RESULT_OK, intent);
            finish();
        }
        // Reached for every click, including after finish has been called above.
        super.onClick(v);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Both list views share this handler, so the list is chosen by the selected tab, not by
        // parent.
        if (onSdStorage)
        {
            // sd存储
            openItem(sdListView, sdFiles, position);
        }
        else
        {
            openItem(internalListView, internalFiles, position);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press, not auto-repeats, returns an empty path and clears the
        // file-selecting flag; the event is still passed on to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0)
        {
            Intent intent = new Intent();
            intent.putExtra("FileManageInfo", "");
            setResult(RESULT_OK, intent);
            GlobalStore.setFileSelecting(false);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 加载对应位置的导航信息
     * @param filePath 要加载的路径
     * */
    public void reloadNaviViews(String filePath)
    {
        naviLayout.removeAllViews();
        for (int i = 0; i < naviInfos.size(); i++)
        {
            naviLayout.addView(naviInfos.get(i).getView());
        }
        if (onSdStorage)
        {
            isSdEmpty = loadDirectory(sdListView, sdFiles,filePath);
            setEmptyState(sdListView, isSdEmpty, noDataText);
        }
        else
        {
            isInternalEmpty = loadDirectory(internalListView, internalFiles,filePath);
            setEmptyState(internalListView, isInternalEmpty, noDataText);
        }
    }
    
    /**显示列表，隐藏无数据界面
     * @param isListEmpty 条目是否为空
     * @param showList 要显示的列表
     * @param hideList 要隐藏的列表
     * @param tv 无数据界面
     */
    private void switchList(boolean isListEmpty,ListView showList,ListView hideList,TextView tv)
    {
        // The list to show gets its visibility, and the empty view's, from setEmptyState.
        hideList.setVisibility(View.GONE);
        setEmptyState(showList, isListEmpty, tv);
    }
    
    /** 是否为空条目
     * @param isEmpty 是否为空条目
     * @param list 要显示或隐藏的列表
     * @param tv 无数据界面
     * */
    private void setEmptyState(ListView list,boolean isEmpty,TextView tv)
    {
        if (isEmpty)
        {
            list.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }else
        {
            list.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        }
    }
    
    /** 打开条目的方法
     * @param listView 对应的listview
     * @param internalFiles list集合
     * @param position 条目点击的位置
     * */
    private void openItem(ListView listView,List<File> internalFiles,int position)
    {
        String path = internalFiles.get(position).getPath();
        if (new File(path).isDirectory())
        {
            /** 是文件夹 **/
            if (onSdStorage)
            {
                isSdEmpty = loadDirectory(listView, internalFiles,path);
                setEmptyState(listView, isSdEmpty, noDataText);
            }else
            {
                isInternalEmpty = loadDirectory(listView, internalFiles,path);
                setEmptyState(listView, isInternalEmpty, noDataText);
            }
            // 将导航条添加进布局，隐藏按钮布局，显示导航条布局
            buttonLayout.setVisibility(View.GONE);
            pathLayout.setVisibility(View.VISIBLE);
            addNaviItem(path);
        }else
        {
          /** 是文件 **/
            try {
                if(!GlobalStore.isResultByIntent())
                {
                    // getCanonicalPath resolves "." and ".." parts and links, so the path handed
                    // back is absolute and normalized.
                    GlobalStore.setSelectedFilePath(internalFiles.get(position).getCanonicalPath());
                    setResult(RESULT_OK);
                }else
                {
                    Intent intent = new Intent();
                    intent.putExtra("FileManageInfo", internalFiles.get(position).getCanonicalPath());
                    setResult(RESULT_OK, intent);
                }
                GlobalStore.setFileSelecting(false);
                // If the canonical path cannot be resolved, nothing is returned and the screen
                // stays open.
                finish();
            } catch (IOException e)
            {
            }
        }
    }

    /**
     * 加载指定根目录下的文件列表
     * 
     * @param listView 展示列表的控件
     * @param fileList 保存文件的列表
     * @param sdStorage 是否为SD卡根目录
     * @return 目录是否为空，true 空，false 不为空
     * */
    private boolean loadRootDirectory(ListView listView,List<File> fileList,boolean sdStorage)
    {
        // No root, i.e. no SD card, is reported as an empty list without touching the list view.
        String rootDirectory = getRootDirectory(sdStorage);
        if (rootDirectory != null)
        {
            return loadDirectory(listView, fileList, rootDirectory);
        }
        return true;
    }

    /**读取指定路径的文件
     *  @param listView 展示列表的控件
     *  @param filePath 文件存放的路径
     *  @param fileList 被装载过文件路径的内置集合
     *  @return 目录是否为空，true 空，false 不为空
     * */
    private boolean loadDirectory(ListView listView,List<File> fileList,String filePath)
    {
        // Cleared first, so a failed lookup or an unlistable path leaves an empty collection, not
        // the previous folder's files.
        fileList.clear();
        File rootFile = null;
        try
        {
            rootFile = CheckFileUtils.getCheckedFile(filePath);
        }
        catch (FileNotFoundException e)
        {
        }
        if (rootFile != null)
        {
            // listFiles gives null when the path is not a directory or cannot be read; that case,
            // like a FileNotFoundException above, ends with an empty list.
            File[] files = rootFile.listFiles();
            if (files != null)
            {
                // / 将所有文件添加到集合中
                for (File file : files)
                {
                    // Only existing, readable, non-hidden entries are listed.
                    if (file != null && file.exists() && file.canRead() && !file.isHidden())
                    {
                        fileList.add(file);
                    }
                }
            }
        }
        // A new adapter is set after sorting, so row positions follow the sorted collection that
        // openItem indexes.
        Collections.sort(fileList, new SortFileManageData());
        listView.setAdapter(new FileManageAdapter(this, fileList));
        return fileList.isEmpty();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.file_manage_layout;
    }

    @Override
    protected int getScreenViewId()
    {
        return R.id.main_layout;
    }
}
