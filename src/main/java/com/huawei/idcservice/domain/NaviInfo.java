/*
 * Pairs a navigation view with a list position; both are set once, and only the view can be read
 * back.
 */
package com.huawei.idcservice.domain;

import android.view.View;

/**
 * 文件浏览导航栏中的一级目录：导航项视图及进入下一级时列表的首个可见位置
 */
public class NaviInfo
{
    private View view;
    
    private int position;
    
    public NaviInfo(View view, int position)
    {
        this.view = view;
        this.position = position;
    }
    
    public View getView()
    {
        return view;
    }
}
