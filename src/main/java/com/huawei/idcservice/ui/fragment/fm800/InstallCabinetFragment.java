/*
 * Wizard step on FM800InstallationFragment whose previous button starts disabled. next() validates
 * the items, writes them as JSON into mStep and saves, and onDatabaseSaved then opens
 * SmartLockFragment.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.ui.adapter.fm800.FM800ListViewAdapter;

/**
 * 机柜安装
 */
@NotProguard
public class InstallCabinetFragment extends FM800InstallationFragment implements FM800ListViewAdapter.OnDataItemIconClickListener {

    private static final String TAG = "InstallCabinetFragment";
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
    protected boolean isPreviousClickable() {
        // afterLayout enables the previous button from this value, so it starts disabled;
        // previous() is not overridden, so the base's empty one runs.
        return false;
    }

    @Override
    protected void next() {
        super.next();
        if (!checkData()) {
            return;
        }
        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        // Both language columns receive the same JSON, so either one restores the same items.
        mStep.setDataZh(toJson(mStepItems));
        mStep.setDataEn(toJson(mStepItems));
        mStep.setDone(true);
        saveData();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        startFragment(SmartLockFragment.class);
    }

}
