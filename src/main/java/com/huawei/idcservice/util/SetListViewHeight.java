/*
 * Measures ListView rows by building each adapter item with no recycled view and measuring it
 * unconstrained, then sums the heights. It uses the sums either to size a list or to compute
 * scroll offsets. setListViewHeight writes the raw sum, capped to the space left below a given
 * view, into the list's layout params. The other methods scale each height through the portrait
 * MultiScreenTool before summing.
 */
package com.huawei.idcservice.util;

import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.huawei.idcservice.mst.MultiScreenTool;

public class SetListViewHeight {
	public static void setListViewHeight(View view, ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int height = getDisplayHeight(view.getDisplay());
		// With no Display (for example, a view not yet attached), the layout params are left
		// untouched.
		if (height == -1) {
			return;
		}
		// For example, a display of 1920 and a view bottom of 400 give 1520, so a raw total of
		// 1800 is cut to 1520.
		int maxHeight = height - view.getBottom();
		int totalHeight = getTotalListHeight(listView, listAdapter);
		totalHeight = totalHeight > maxHeight ? maxHeight : totalHeight;

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	public static int getTotalListHeight(ListView listView, ListAdapter listAdapter) {
		if (listAdapter == null) {
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View item = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}

		// Adds one divider between each pair of items, e.g. 3 items of 100 px with 2 px dividers
		// give 304. An empty adapter gives zero.
		totalHeight += Math.max(listAdapter.getCount() - 1, 0) * listView.getDividerHeight();

		return totalHeight;
	}

	//获取显示列表，offset 的偏差值
	public static int getScaledHeightDifference(
			int count, ListView listView, BaseAdapter listAdapter) {
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = listAdapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight -=
					MultiScreenTool.getPortraitTool().scaleHeightByDensity(item.getMeasuredHeight());
		}

		return totalHeight;
	}

	private static int getDisplayHeight(Display display) {
		if (display != null) {
			return display.getHeight();
		}

		return -1;
	}

	//获取显示列表正确的高度
	public static int getScaledListHeight(ListView listView, ListAdapter listAdapter) {
		if (listAdapter == null) {
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View item = listAdapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += MultiScreenTool.getPortraitTool().
					scaleHeightByDensity(item.getMeasuredHeight());
		}

		totalHeight += MultiScreenTool.getPortraitTool().
				scaleHeightByDensity((listAdapter.getCount() - 1) * listView.getDividerHeight());

		return totalHeight;
	}

	//获取不同分辨率下列表的准确偏差值
	public static int getScrolledOffset(
			int position, ListView listView, BaseAdapter listAdapter) {
		int offset = 0;
		// Returns the negative sum of the scaled heights of the rows before position, shifted by
		// the first visible child's Y. Rows of 100 and 120 with a child Y of -30 give -250. The
		// list needs a child at index 0.
		for (int i = 0; i < position; i++) {
			View item = listAdapter.getView(i, null, listView);
			item.measure(0, 0);
			offset -= MultiScreenTool.getPortraitTool().
					scaleHeightByDensity(item.getMeasuredHeight());
		}
		return (int) (offset + listView.getChildAt(0).getY());
	}
}
