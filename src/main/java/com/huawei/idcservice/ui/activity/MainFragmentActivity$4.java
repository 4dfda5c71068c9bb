package com.huawei.idcservice.ui.activity;

import com.huawei.idcservice.util.ProjectUtil;

class MainFragmentActivity$4 implements ProjectUtil.OnCheckListener {

    boolean[] flags;

    @Override
    public void onHidden(boolean bool) {
        // The result goes into slot 0 so that the code holding the array can read it.
        flags[0] = bool;
    }
}
