/*
 * Adjusts a separately inflated view through the mst of the activity GlobalStore holds as current.
 */
package com.huawei.idcservice.ui.activity.check;

import android.app.Activity;
import android.view.View;

import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.BaseActivity;

/**
 * Scales a view inflated outside setContentView (dialog contents) with the current screen's
 * MultiScreenTool, like BaseActivity does for its own layout.
 */
final class ViewInflateHook {
    private ViewInflateHook() {
    }

    static void onViewInflated(View view) {
        Activity current = GlobalStore.getCurrentActivity();
        // Does nothing for a null view, a current activity that is not a BaseActivity, or one
        // whose mst is still null.
        if (view != null && current instanceof BaseActivity && ((BaseActivity) current).mst != null) {
            ((BaseActivity) current).mst.adjustView(view);
        }
    }
}
