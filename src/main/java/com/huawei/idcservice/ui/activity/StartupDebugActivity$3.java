package com.huawei.idcservice.ui.activity;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;

class StartupDebugActivity$3 implements PopuWindowListViewItemClickListener {
    StartupDebugActivity activity;
    
    @Override
    public void cancleClick() {
        // Resetting the shared flag allows the site popup to open again. The site arrow returns to
        // the down state.
        GlobalStore.setPopupWindowShowing(false);
        activity.siteSelectorImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.share_arrow_down));
    }
    
    @Override
    public void onItemClick(int itemposition) {
    }
}
