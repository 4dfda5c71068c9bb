/*
 * Wizard step on FM800InstallationFragment: next() validates the items, writes them as JSON into
 * mStep and saves. onDatabaseSaved opens InstallMonitorPluginFragment, and previous() opens
 * SmartLockFragment.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.ui.adapter.fm800.FM800ListViewAdapter;

/**
 * 空调安装
 */
@NotProguard
public class InstallAirConditioningFragment extends FM800InstallationFragment implements FM800ListViewAdapter.OnDataItemIconClickListener {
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
        // The same JSON goes into both language columns, so getInstallSteps reads the same items
        // whatever language index is active.
        mStep.setDataZh(toJson(mStepItems));
        mStep.setDataEn(toJson(mStepItems));
        mStep.setDone(true);
        saveData();
    }

    @Override
    protected void onDatabaseSaved() {
        super.onDatabaseSaved();
        startFragment(InstallMonitorPluginFragment.class);
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(SmartLockFragment.class);
    }
}
