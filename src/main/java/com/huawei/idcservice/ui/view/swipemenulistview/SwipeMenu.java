/*
 * Ordered list of menu items for one row. getMenuItems returns the live list itself, so changes
 * made through it change the menu.
 */
package com.huawei.idcservice.ui.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单
 */
public class SwipeMenu
{
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item)
    {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems()
    {
        return menuItems;
    }
}
