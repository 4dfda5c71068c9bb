/*
 * Wizard step built on FM800InstallationFragment: next() checks the items, stores them as JSON in
 * mStep and calls saveData(). onDatabaseSaved then opens FloodFragment, and previous() opens
 * Camera2Fragment.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;

/**
 * 交换机安装
 */

@NotProguard
public class EthFragment extends FM800InstallationFragment {
    /**
     * Static, so this step's progress is shared by every instance of the fragment and outlives any
     * one of them.
     */
    public static int sProgress = 0;

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    @Override
    protected void next() {
        super.next();
        if (!checkData()) {
            return;
        }
        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(mStepItems));
        mStep.setDataEn(toJson(mStepItems));
        mStep.setDone(true);
        saveData();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        startFragment(FloodFragment.class);
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(Camera2Fragment.class);
    }
}
