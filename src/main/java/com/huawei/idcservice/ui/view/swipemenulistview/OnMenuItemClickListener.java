/*
 * Callback for a tap on a swipe menu item, given the list position, the menu and the tapped item's
 * index within that menu.
 */
package com.huawei.idcservice.ui.view.swipemenulistview;

public interface OnMenuItemClickListener {

    boolean onMenuItemClick(int position, SwipeMenu menu, int index);
}
