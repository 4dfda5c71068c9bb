/*
 * ATS debugging step, first of the debug chain ATS, UPS, air switch; going back returns to the
 * electrical wiring step. next runs the base step, then stops if checkData fails. Otherwise it
 * records the modification time, stores the items as JSON in both language fields, marks the step
 * done and saves, and the move to the UPS step happens in onDatabaseSaved.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800StepItem;

import java.util.List;

/**
 * ATS调测Fragment
 */
@NotProguard
public class DebugATSFragment extends FM800InstallationFragment
{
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
        this.startFragment(DebugUPSFragment.class);
    }

    @Override
    protected void previous()
    {
        super.previous();
        this.startFragment(WiringElectricalEquipmentFragment.class);
    }

    @Override
    protected void setProgress(int progress)
    {
        DebugATSFragment.sProgress = progress; 
    }

    @Override
    protected List<FM800StepItem> getStepItems()
    {
        return null;
    }
}
