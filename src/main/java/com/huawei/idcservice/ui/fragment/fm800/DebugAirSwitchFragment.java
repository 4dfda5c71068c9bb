/*
 * Air switch debugging step between the UPS debug step and the camera step. It follows the same
 * validate, stamp, serialize and save sequence as its neighbours, and forward navigation happens
 * only once onDatabaseSaved is called.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import com.huawei.idcservice.annotation.NotProguard;

/**
 * 空开调测Fragment
 */
@NotProguard
public class DebugAirSwitchFragment extends FM800InstallationFragment 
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
		// Nothing is changed or saved when validation fails.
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
		this.startFragment(Camera2Fragment.class);
	}

	@Override
	protected void previous() 
	{
		super.previous();
		this.startFragment(DebugUPSFragment.class);
	}
	
	@Override
	protected void setProgress(int progress) 
	{
		DebugAirSwitchFragment.sProgress = progress;
	}

}
