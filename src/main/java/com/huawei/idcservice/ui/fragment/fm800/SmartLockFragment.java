/*
 * Wizard page for the smart lock step. Back returns to the cabinet installation page. Next
 * validates the items, records the modification time and the items as JSON for both data fields,
 * marks the step done and saves. The air conditioning page opens from onDatabaseSaved, after the
 * save.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.ui.adapter.fm800.FM800ListViewAdapter;

/**
 * Smart lock Fragment
 */
@NotProguard
public class SmartLockFragment extends FM800InstallationFragment implements FM800ListViewAdapter.OnDataItemIconClickListener {
    /**
     * Static, so the value outlives this instance.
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
        startFragment(InstallCabinetFragment.class);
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
        startFragment(InstallAirConditioningFragment.class);
    }
}
