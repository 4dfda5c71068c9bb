/*
 * Callback that fills a swipe menu with items; MenuCreatorTool returns one that adds a single
 * delete item.
 */
package com.huawei.idcservice.ui.view.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
