/*
 * Wizard page for wiring the management system. Back returns to the south component page. Next
 * validates, stamps the current time, stores the items as JSON, marks the step done and saves,
 * after which onDatabaseSaved opens the electrical equipment wiring page.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;

/**
 * 接线管理系统Fragment
 */
@NotProguard
public class WiringManageSysFragment extends FM800InstallationFragment {

    /**
     * Static, so it is shared by all instances of this page.
     */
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
        startFragment(SouthComponentFragment.class);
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
        startFragment(WiringElectricalEquipmentFragment.class);
    }
}
