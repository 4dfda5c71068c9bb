/*
 * Wizard step that only supplies its own static progress to FM800InstallationFragment, so its
 * next() and previous() are the base class's empty ones.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.ui.adapter.fm800.FM800ListViewAdapter;

/**
 * 电子锁安装
 */
@NotProguard
public class InstallElectronicLockFragment extends FM800InstallationFragment implements FM800ListViewAdapter.OnDataItemIconClickListener {
    public static int sProgress = 0;

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }
}
