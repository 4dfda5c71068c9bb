/*
 * An activity whose BaseActivity hooks are all empty: it returns 0 for both layout and screen view
 * ids and sets up nothing.
 */
package com.huawei.idcservice.ui.activity;

import com.huawei.idcservice.ui.base.BaseActivity;

public class UpgradeCheckActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected int getScreenViewId() {
        return 0;
    }

    @Override
    protected void initEvents() {

    }
    @Override
    protected void initViews() {


    }

    @Override
    protected void loadScreenData() {

    }

}
