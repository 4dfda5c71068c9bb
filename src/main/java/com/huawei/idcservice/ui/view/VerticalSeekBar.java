/*
 * A vertical slider built from a ListView of coloured rows, with a square thumb image laid over
 * the list. Touches inside the thumb are intercepted and drag it. Other touches scroll or tap the
 * list, and each scroll or tap re-places the thumb at its current or tapped centre. Touch, scroll
 * and tap placements go through setVernierImgY, which turns the thumb centre and the list's scroll
 * offset into a progress value. refreshPosition then turns that value back into the thumb top,
 * scrolls the list when the thumb is pinned at an edge, and notifies the listener. Sizes come from
 * onLayout, so positions are only meaningful after setData and a layout pass.
 */
package com.huawei.idcservice.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.util.SetListViewHeight;

import java.util.ArrayList;
import java.util.List;

public class VerticalSeekBar extends LinearLayout {
	private MultiScreenTool mst = MultiScreenTool.getPortraitTool();

	//设置的最大值
	private int mMax = 100;

	private int totalWidth;

	private int totalHeight;
	
	/**
	 * Travel range of the thumb's top edge: bar height minus thumb height. It stays 0 until a
	 * layout runs with an adapter set.
	 */
	private int moveTotalHeight;

	private int vernierImgWidth;

	private int vernierImgHeight;

	/**
	 * Thumb top in pixels from the bar's top, kept between 0 and totalHeight minus the thumb
	 * height by refreshPosition.
	 */
	private double vernierImgTop;

	/**
	 * Pixel height of one row, including the 2 * scale added back in onLayout. It stays 0 until
	 * colours and a layout exist, which scrollListView checks.
	 */
	private int itemHeight;
	
	private int unscaledItemHeight;

	private MyAdapter myAdapter;

	private Context context;

	/**
	 * Scroll offset of the list content, which scrollListView reads as minus the pixels scrolled.
	 * So -250 with 100-pixel rows means row 2 is first, 50 pixels above the top.
	 */
	private double listViewFirstItemY = 0;

	/**
	 * Set once, on the first scroll callback that finds the last visible child: how far that
	 * child's bottom lies below the bar. setVernierImgPosition subtracts it when bringing a lower
	 * row into view.
	 */
	private float lastItemY;

	private ImageView vernierImg;

	private List<Integer> seekBarColor = new ArrayList<Integer>();

	private List<Integer> containChildNum = new ArrayList<Integer>();

	private OnVerticalSeekBarChangeListener mListener;

	private ListView containViewLv;

	private boolean first = true;

	/**
	 * Gates the one-time capture of lastItemY. The isFirst parameters of the public methods are
	 * separate and mean whether to send onProgressChanged.
	 */
	private boolean isFirst = true;

	/**
	 * 设置seek bar的颜色
	 */
	public static class VerticalSeekBarColor {
		/**
		 * These values are used as Android resource ids: getView passes each list entry to
		 * setBackgroundResource.
		 */
		public static final int BU_HE_GE = 2131034195;

		public static final int HE_GE = 2131034196;

		public static final int WHITE = 2131034210;

	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.custom_verticl_seek_bar, this, true);
		containViewLv = (ListView) findViewById(R.id.contain_view_ll);
		// 去掉listview的分割高度
		containViewLv.setDividerHeight(0);
		setListenerForContainViewLv();
		vernierImg = (ImageView) findViewById(R.id.vernier_img);
	}

	/**
	 * 
	 * 动态改变滚动条字符内容
	 */
	private void changeTitalInfo() {
		int titleIndex;
		// At the untouched start position, row 0 is reported without dividing by itemHeight.
		if (vernierImgTop == 0 && listViewFirstItemY == 0) {
			titleIndex = 0;
		} else {
			double buffer = vernierImgTop + (vernierImgHeight) / 2.0;
			// Thumb centre minus the offset gives a position in list content. For example, centre
			// 125, offset -250 and rows of 100 give 375 / 100 = row 3.
			titleIndex = (int) (buffer - listViewFirstItemY) / itemHeight;
		}
		mListener.changedTitleInfo(titleIndex);
	}

	// 为滚动的ListView添加事件监听器
	private void setListenerForContainViewLv() {
		containViewLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (containViewLv.getChildAt(0) != null) {
					// Refreshes the offset, then re-places the thumb at its unchanged centre, so
					// progress and title follow the scroll.
					listViewFirstItemY = SetListViewHeight
							.getScrolledOffset(firstVisibleItem, containViewLv, myAdapter);
					setVernierImgY((float) vernierImgTop + vernierImgHeight / 2.0f,
							true);
				}
				if (containViewLv.getChildAt(firstVisibleItem + visibleItemCount - 1) != null && isFirst) {
					lastItemY = containViewLv.getChildAt(
							firstVisibleItem + visibleItemCount - 1).getY() + itemHeight - totalHeight;
					isFirst = false;
				}
				
			
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Re-sends the current centre when scrolling stops or a finger drag starts, so the
				// reported progress matches the final offset.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					setVernierImgY((float) vernierImgTop + vernierImgHeight / 2.0f,
							true);
				} 

			}
		});

		containViewLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setVernierImgY(view.getY() + view.getHeight() / 2.0f, true);
			}

		});
	}

	/**
	 * 只处理拖拽条内点击的事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		double eventY = ev.getY();
		// Only touches within the thumb's vertical span are taken from the list and routed to
		// onTouchEvent. Others reach the list for scrolling and taps.
		if (eventY > vernierImgTop
				&& eventY < vernierImgTop + vernierImgHeight) {
			return true;
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Sizes are taken on the first layout, and again on the first layout after the colours
		// arrived if that layout came before them; later size changes are not picked up.
		if (first || (itemHeight == 0 && seekBarColor != null)) {
			first = false;
			totalWidth = getWidth();
			totalHeight = getHeight();
			// 滚动条正方形
			vernierImgWidth = totalWidth;
			vernierImgHeight = vernierImgWidth;
			if (seekBarColor != null && !seekBarColor.isEmpty()) {
				// Example: height 600, four colours and scale 1.5 give 150 - 3 + 0.5 = 147.5, cut
				// to 147. The add-back below then gives (int) 150.5 = 150.
				float buffer = totalHeight / (float) seekBarColor.size() - 2
						* mst.scale + 0.5f;
				itemHeight = (int) buffer;
				unscaledItemHeight = mst.unscaleHeight(itemHeight);
				itemHeight = (int) (itemHeight + 2 * mst.scale + 0.5);
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
					moveTotalHeight = totalHeight - vernierImgHeight;
				}
			}
		}
		super.onLayout(changed, l, t, r, b);
		// Placed after super.onLayout, so the thumb position from vernierImgTop overrides where
		// the inflated layout put it.
		vernierImg.layout(0, (int) vernierImgTop, vernierImgWidth,
				(int) (vernierImgTop + vernierImgHeight));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every event and moves the thumb centre to the finger; setVernierImgY clamps it.
		setVernierImgY(event.getY(), true);
		return true;
	}

	/**
	 * 刷新拖拽条滚动的位置
	 * @param positionProp 
	 * 拖拽条滚动位置对应的进度值
	 * @param isFirst 是否通知进度变化
	 */
	public void refreshPosition(double positionProp, boolean isFirst) {
		// Progress mMax puts the thumb top at the offset, and progress 0 puts it moveTotalHeight
		// below that. Coming from setVernierImgY, this reduces to centre minus half the thumb.
		vernierImgTop = (mMax - positionProp) * moveTotalHeight / mMax
				+ listViewFirstItemY;
		boolean isAdjust = false;
		// Being within 1E-7 of either end counts as that end, so the thumb is pinned there.
		if (vernierImgTop - 0 < 1E-7) {
			vernierImgTop = 0;
			isAdjust = true;
		} else if (vernierImgTop - (totalHeight - vernierImgHeight) > -1E-7) {
			vernierImgTop = totalHeight - vernierImgHeight;
			isAdjust = true;
		}
		if (isAdjust) {
			// Solves the top formula for the offset using the pinned top, so the given progress
			// still holds and the list is scrolled to match.
			listViewFirstItemY = vernierImgTop
					+ (int) ((positionProp - mMax) * moveTotalHeight / mMax);
			scrollListView();
		}
		vernierImg.layout(0, (int) vernierImgTop, vernierImgWidth,
				(int) (vernierImgTop + vernierImgHeight));
		invalidate();
		if (null == mListener) {
			return;
		}
		if (isFirst) {
			mListener.onProgressChanged(positionProp);
		}
		changeTitalInfo();
	}

	/**
	 * 刷新seek bar 的 颜色
	 */
	public void refreshViewColor() {
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 滚动ListView
	 */
	public void scrollListView() {
		// The guide list can scroll before this bar's first layout with the step colours: no row
		// height to scroll by yet.
		if (itemHeight == 0) {
			return;
		}
		// Example: offset -250 and rows of 100 give first row 2 and top -250 + 200 = -50, so row 2
		// sits 50 pixels above the list's top.
		int firstVisibleItem = -(int)listViewFirstItemY / itemHeight;
		int top = (int) (listViewFirstItemY + itemHeight * firstVisibleItem);
		// Already there: selecting again would ask for a new layout pass from inside every layout.
		View first = containViewLv.getChildAt(0);
		if (first != null && containViewLv.getFirstVisiblePosition() == firstVisibleItem && first.getTop() == top) {
			return;
		}
		containViewLv.setSelectionFromTop(firstVisibleItem, top);
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return seekBarColor.size();
		}

		@Override
		public Integer getItem(int position) {
			return seekBarColor.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.vertical_seek_bar_list_item, null, false);
			View containView = itemView.findViewById(R.id.view);
			View containView1 = itemView.findViewById(R.id.view1);
			ViewGroup.LayoutParams lp = containView.getLayoutParams();
			// 设置item的高度
			lp.height = unscaledItemHeight;
			containView.setLayoutParams(lp);

			containView.setBackgroundResource(seekBarColor.get(position));
			containView1.setBackgroundResource(seekBarColor.get(position));

			int tempNum = 0;
			// Walks running totals of containChildNum and turns the lower view grey on the row
			// that ends each group. With {2, 2, 1}, the totals are 2, 4 and 5, so rows 1, 3 and 4
			// qualify; row 4 is then reset below as the last row.
			for (int i = 0; i < containChildNum.size(); i++) {
				tempNum += containChildNum.get(i);
				if (tempNum - 1 > position) {
					break;
				} else if (position == tempNum - 1) {
					containView1.setBackgroundResource(R.color.color_gray_99);
					break;
				}
			}
			// 最后一个子项的分割线使用该项的颜色
			if (getCount() == position + 1) {
				containView1.setBackgroundResource(seekBarColor.get(position));
			}
			return itemView;
		}
	}

	/**
	 * 滚动条拖动的监听器
	 */
	public interface OnVerticalSeekBarChangeListener {
		void onProgressChanged(double progress);

		void changedTitleInfo(int index);
	}

	/**
	 * 设置seek bar 的拖拽事件监听
	 * @param listener
	 */
	public void setOnVerticalSeekBarChangeListener(
			OnVerticalSeekBarChangeListener listener) {
		mListener = listener;
	}
	
	/**
	 * 改变拖拽条滚动的位置
	 * @param i 指定的位置
	 * @param isFirst 是否通知进度变化
	 */
	public void setVernierImgPosition(int i, boolean isFirst) {
		float positionProp;
		// Row i is above view, or first but partly scrolled off. The offset comes from the helper
		// and the thumb goes to the top. This reads child 0, so the list must already have
		// children.
		if (containViewLv.getFirstVisiblePosition() > i
				|| (containViewLv.getFirstVisiblePosition() == i && containViewLv
						.getChildAt(0).getY() != 0)) {
			listViewFirstItemY = SetListViewHeight.getScaledHeightDifference(i, containViewLv, myAdapter);
			positionProp = vernierImgHeight / 2.0f;
		} else if (containViewLv.getLastVisiblePosition() < i
				|| (containViewLv.getLastVisiblePosition() == i && containViewLv
						.getChildAt(i - containViewLv.getFirstVisiblePosition())
						.getY() != (totalHeight - itemHeight))) {
			// Row i is below view, or last but not flush with the bottom. The offset comes from
			// the helper for the rows to skip, minus lastItemY, and the thumb goes to the bottom.
			listViewFirstItemY = SetListViewHeight.getScaledHeightDifference
					(i - containViewLv.getLastVisiblePosition() + containViewLv.getFirstVisiblePosition(), 
							containViewLv, myAdapter)
					- lastItemY;
			positionProp = totalHeight - vernierImgHeight / 2.0f ;
		} else {
			// The cast applies to the offset before dividing, so offset -250 with rows of 100
			// gives -2, and row 4 maps to child 2.
			View view = containViewLv.getChildAt(i + (int)listViewFirstItemY / itemHeight);
			if (view != null) {
				positionProp = view.getY() + view.getHeight() / 2.0f;
			} else {
				positionProp = vernierImgHeight / 2.0f;
			}
		}
		setVernierImgY(positionProp, isFirst);
	}
	
	/**
	 * 
	 * 设置拖拽条位置
	 * @param positionProp
	 * @param isFirst 是否通知进度变化
	 */
	public void setVernierImgY(float positionProp, boolean isFirst) {
		// Clamps the centre so the whole thumb stays inside the bar.
		if (positionProp <= vernierImgHeight / 2.0f) {
			positionProp = vernierImgHeight / 2.0f;
		} else if (positionProp >= totalHeight - vernierImgHeight / 2.0f) {
			positionProp = totalHeight - vernierImgHeight / 2.0f;
		}
		// Example: bar 500, thumb 50, travel 450 and offset 0 give 100 for centre 25 and 0 for
		// centre 475; an offset of -90 lowers centre 25 to 80. The float goes through its decimal
		// string, so the double holds the printed value.
		double percent = (moveTotalHeight - Double.parseDouble(String.valueOf(positionProp)) + vernierImgHeight / 2.0 + listViewFirstItemY)
				* mMax / moveTotalHeight;
		refreshPosition(percent, isFirst);
	}

	/**
	 * 设置ListView数据
	 * @param seekBarColor 每个ListView item的颜色 例如：WHITE, HE_GE ,BU_HE_GE;<br>
	 * 这个参数用{@link VerticalSeekBarColor}来表示
	 * @param containChildNum 每个子项包含的子项数<br>
	 * 例如三个子项分别包含2、2、1个子项时表示为：{2, 2, 1}
	 */
	public void setData(List<Integer> seekBarColor, List<Integer> containChildNum) {
		// Keeps the caller's lists and builds a fresh adapter. If the bar was laid out before
		// colours arrived, the next layout computes the row height.
		this.seekBarColor = seekBarColor;
		this.containChildNum = containChildNum;
		myAdapter = new MyAdapter();
		containViewLv.setAdapter(myAdapter);
	}
}
