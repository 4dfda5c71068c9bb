/*
 * Wizard page for installing south components. Back goes to the camera page. Next validates,
 * stores the items as JSON, marks the step done and saves, and the management system wiring page
 * opens from onDatabaseSaved.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800StepItem;

import java.util.List;

/**
 * 安装南向部件Fragment
 */
@NotProguard
public class SouthComponentFragment extends FM800InstallationFragment {

    public static int sProgress;

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(CameraFragment.class);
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
        startFragment(WiringManageSysFragment.class);
    }

    /**
     * Returns null instead of a step item list. It is the only page among these that overrides
     * getStepItems.
     */
    @Override
    protected List<FM800StepItem> getStepItems() {
        return null;
    }
}
