package com.huawei.idcservice.ui.activity;

import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;

class StartupDebugActivity$4 implements PopuWindowSiteAllAndItemClickListener {
    StartupDebugActivity activity;
    
    @Override
    public void onItemClick(Site site) {
        // The chosen site's project name is shown, and its id becomes the active project id.
        activity.siteNameText.setText(site.getProjectName());
        GlobalStore.setProjectId((site.getProjectId()));
    }
    
    @Override
    public void allClick() {
    }
}
