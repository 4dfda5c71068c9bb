/*
 * Camera installation step between the temperature and humidity sensor step and the south
 * component step. After super.next, invalid data stops the step. Otherwise the step is stamped,
 * its items are stored as JSON and it is marked done before saveData, and only onDatabaseSaved
 * moves forward.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;

/**
 * 摄像机安装。
 */
@NotProguard
public class CameraFragment extends FM800InstallationFragment
{
    /**
     * Shared by all instances of this class.
     */
    public static int sProgress;
    
    @Override
    protected int getProgress()
    {
        return sProgress;
    }
    
    @Override
    protected void next()
    {
        super.next();
        if(!checkData())
        {
        	return;
        }
        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(mStepItems));
        mStep.setDataEn(toJson(mStepItems));
        mStep.setDone(true);
        saveData();
    }
    
    @Override
    protected void onDatabaseSaved()
    {
        super.onDatabaseSaved();
        this.startFragment(SouthComponentFragment.class);
    }
    
    @Override
    protected void previous()
    {
        super.previous();
        this.startFragment(TempAndHumSensorFragment.class);
    }
    
    @Override
    protected void setProgress(int progress)
    {
        CameraFragment.sProgress = progress;
    }
    
}
