/*
 * Wizard step on FM800InstallationFragment that checks its items, stores them as JSON in mStep and
 * saves on next(). It moves to PowerDebugFragment in onDatabaseSaved and returns to EthFragment on
 * previous().
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;

/**
 * 浸水检测
 */
@NotProguard
public class FloodFragment extends FM800InstallationFragment {

    private static final String TAG = "FloodFragment";
    /**
     * Static, so the progress is shared across instances of this step.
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
        startFragment(PowerDebugFragment.class);
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(EthFragment.class);
    }

    @Override
    protected boolean needShowLoginDialog() {
        // Unlike its base class, this step asks for the login dialog.
        return true;
    }

}
