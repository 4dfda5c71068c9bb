/*
 * Bundles what a guide view needs: a GuideViewAdpter, a list of child counts, popup entries, seek
 * bar colors and a Task, plus a refresh flag. Each longer constructor sets more of these and
 * leaves the rest null. The fill, pull and check accessors read and write the adapter and the
 * refresh flag.
 */
package com.huawei.idcservice.domain;

import com.huawei.idcservice.ui.adapter.GuideViewAdpter;

import java.util.List;

public class CustomGuideViewParams {
	
	GuideViewAdpter adapters;
	List<Integer> containChildNums;
	List<PopuwindowInfo> popuData;
	List<Integer> seekBarColor;
	/**
	 * Starts false and changes only through fillRefreshView.
	 */
	private boolean isRefreshView = false;
	private Task mTask;
	
	public CustomGuideViewParams(){
		super();
	}
	/**
	 * The list arguments are stored by reference, so later changes made by the caller show through
	 * the getters.
	 */
	public CustomGuideViewParams(GuideViewAdpter adpter,
			List<Integer> containChildNums, List<PopuwindowInfo> popuData){
		super();
		this.adapters = adpter;
		this.containChildNums = containChildNums;
		this.popuData = popuData;
	}
	public CustomGuideViewParams(GuideViewAdpter adpter,
			List<Integer> containChildNums, List<PopuwindowInfo> popuData, List<Integer> seekBarColor){
		super();
		this.adapters = adpter;
		this.containChildNums = containChildNums;
		this.popuData = popuData;
		this.seekBarColor = seekBarColor;
	}
	
	public CustomGuideViewParams(GuideViewAdpter adpter,
			List<Integer> containChildNums, List<PopuwindowInfo> popuData, List<Integer> seekBarColor, Task task){
		super();
		this.adapters = adpter;
		this.containChildNums = containChildNums;
		this.popuData = popuData;
		this.seekBarColor = seekBarColor;
		this.mTask = task;
		
		// This constructor requires a non-null popuData, because its size is read before the loop.
		int len = popuData.size();
		if(len > 0)
		{
			for(int i = 0; i< len;i++)
			{
				popuData.get(i).getName();
				popuData.get(i).getIsAddOrDeleteInstance();
			}
		}
	}
	public List<Integer> getContainChildNums() {
		return containChildNums;
	}
	public List<PopuwindowInfo> getPopuData() {
		return popuData;
	}
	
	public void setContainChildNums(List<Integer> containChildNums) {
		this.containChildNums = containChildNums;
	}
	public void setPopuData(List<PopuwindowInfo> popuData) {
		this.popuData = popuData;
	}
	
	public void fillRefreshView(boolean isRefreshView) {
		this.isRefreshView = isRefreshView;
	}

	public boolean checkRefreshView() {
		return isRefreshView;
	}
	public void fillAdapters(GuideViewAdpter adapters){
		this.adapters = adapters;
	}
	public GuideViewAdpter pullAdapters(){
		return adapters;
	}
	public List<Integer> getSeekBarColor() {
		return seekBarColor;
	}
	public void setSeekBarColor(List<Integer> seekBarColor) {
		this.seekBarColor = seekBarColor;
	}
	public Task getmTask() {
		return mTask;
	}
	public void setmTask(Task mTask) {
		this.mTask = mTask;
	}
	
}
