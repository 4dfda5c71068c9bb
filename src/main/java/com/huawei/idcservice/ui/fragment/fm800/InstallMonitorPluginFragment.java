/*
 * Wizard page for the monitoring plugin installation step. Back returns to the air conditioning
 * page. Next validates the items, marks the step done with its JSON and saves it, and the
 * temperature and humidity sensor page opens only from onDatabaseSaved.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;

/**
 * 安装监控插件Fragment
 */
@NotProguard
public class InstallMonitorPluginFragment extends FM800InstallationFragment {

    /**
     * Static, so the progress outlives this page's instance and is shared by every instance of it.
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
        startFragment(InstallAirConditioningFragment.class);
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
        startFragment(TempAndHumSensorFragment.class);
    }
}
