/*
 * Callback pair that reports the list position where a swipe starts and the position where it
 * ends.
 */
package com.huawei.idcservice.ui.view.swipemenulistview;

public interface OnSwipeListener {

    void onSwipeStart(int position);

    void onSwipeEnd(int position);
}
