/*
 * A composite view that shows a task's guide steps in a ListView, a vertical seek bar kept in step
 * with the list's scroll position, a header with a title and progress bar, and a drop-down list of
 * step groups opened from the title. initGuideView must be called after construction to install
 * the adapter, seek-bar data and list listeners before the list, seek bar or header are used. The
 * first layout with list items measures the row height and scroll range, and scrollSeekLine and
 * scrollListView use them to convert between scroll position and progress in both directions.
 * Adding or deleting a step is confirmed in a dialog and then run on a background executor.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.CustomGuideViewParams;
import com.huawei.idcservice.domain.HealthPatrolTask;
import com.huawei.idcservice.domain.PopuwindowInfo;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.intf.GuideActivityClickListener;
import com.huawei.idcservice.intf.PopuWindowHealthPatrolClickListener;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.ui.adapter.GuideSurveyAdpter;
import com.huawei.idcservice.ui.adapter.GuideViewAdpter;
import com.huawei.idcservice.ui.adapter.LinPopuWindowInnerAdapter;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.SetListViewHeight;
import com.huawei.idcservice.util.ToastUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyGuideView extends LinearLayout implements View.OnClickListener 
{
	private GuideViewAdpter adapter;
	private Context context;
	private ListView listView;
	private VerticalSeekBar seekBar;
	private RelativeLayout titleRl;
	private ImageView topImgBtn;
	private ImageView centerImgBtn;
	private ImageView arrowImg;    
	private MarqueeTextView titleTv;
	private LinearLayout guideAllLayout;
	private CustomProgressBar progressBar;
	private View alph;
	private View upLine;
	private View downLine;
	private LinPopuWindowInnerAdapter popuWindowAdapter;
	private LinearLayoutForListView popuWindowLV;
	private List<PopuwindowInfo> popuWindowData;
	private GuideActivityClickListener guideActivityClickListener;
	/**
	 * Scales the layout for portrait screens and converts measured pixel heights by density.
	 */
	private MultiScreenTool mst = MultiScreenTool.getPortraitTool();
	/**
	 * Number of list items in each group of the drop-down, in group order; the running sum of
	 * earlier groups gives a group's first item index.
	 */
	private List<Integer> containChildNum;
	/**
	 * Set once, on the first layout that has list items, together with itemHeight and
	 * scrollTatolHeight.
	 */
	private int listViewTotalHeight;
	private int itemHeight;
	private int scrollTatolHeight = 1000;
	
	/**
	 * Full scale of the seek bar: 100 means the list is at its top, 0 means it is scrolled to its
	 * end.
	 */
	private int progressMax = 100;
	private Task mTask;
	/**
	 * Last tapped list row; refreshView rebinds the header to it.
	 */
	private int clickPosition;
	private List<Integer> seekBarColor;
	private boolean isFirstOnLayout = true;
	
	public MyGuideView(Context context) 
	{
		this(context, null);
	}
	public MyGuideView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	public MyGuideView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Attaching the inflated layout to this view lets initView find its children with
		// this.findViewById.
		LayoutInflater.from(context).inflate(R.layout.guide_custom_view,this, true);
		initView();
		setLisenterForSeekLine();
	}
	private void initView() 
	{
		guideAllLayout = (LinearLayout) this.findViewById(R.id.guide_custom_view_all_layout);
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setDividerHeight(0);
		upLine =  this.findViewById(R.id.popuwindow_line_up);
		downLine =  this.findViewById(R.id.popuwindow_line_down);
		alph =  this.findViewById(R.id.alph);
		alph.setOnClickListener(this);
		popuWindowLV = (LinearLayoutForListView) this.findViewById(R.id.popuwindow_lv);
		seekBar = (VerticalSeekBar) this.findViewById(R.id.seek_bar);
		topImgBtn = (ImageView) this.findViewById(R.id.top_img);
		centerImgBtn = (ImageView) this.findViewById(R.id.center_img);
		topImgBtn.setOnClickListener(this);
		centerImgBtn.setOnClickListener(this);
		// Only an English system language selects the English button images; every other language
		// gets the default images.
		if (Locale.ENGLISH.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage()))
		{
			topImgBtn.setImageResource(R.drawable.guide_top_en);
			centerImgBtn.setImageResource(R.drawable.guide_report_btn_en);
		}
		else
		{
			topImgBtn.setImageResource(R.drawable.guide_top);
			centerImgBtn.setImageResource(R.drawable.guide_report_btn);
		}
		titleTv = (MarqueeTextView) this.findViewById(R.id.farther_name_tv);
		arrowImg = (ImageView) this.findViewById(R.id.arrow_up_imageview);
		titleRl = (RelativeLayout) this.findViewById(R.id.farther_name_rl);
		titleRl.setOnClickListener(this);
		progressBar = (CustomProgressBar) this.findViewById(R.id.customProgressBar1);
	}
	/**
	 * Expects the params to supply a task, adapter, group child counts, drop-down data and
	 * seek-bar colours. If no adapter is supplied, an empty survey adapter is used so the list is
	 * never left without one. The header starts bound to item 0 at zero progress. When
	 * checkRefreshView is true, the drop-down adapter is rebuilt now with the new data. Otherwise
	 * it is kept, or is created on the first title click. The call ends by dismissing any loading
	 * indicator.
	 */
	public void initGuideView(CustomGuideViewParams customParams)
	{
		mst.scaleView(guideAllLayout);
		mTask = customParams.getmTask();
		adapter = customParams.pullAdapters();
		containChildNum = customParams.getContainChildNums();
		popuWindowData = customParams.getPopuData();
		seekBarColor = customParams.getSeekBarColor();
		if (adapter == null)
		{
			adapter = new GuideSurveyAdpter(context, null);
		}
		listView.setAdapter(adapter);
		seekBar.setData(seekBarColor, containChildNum);
		progressBar.changeProgressColor();
		progressBar.setProgress(0);
		adapter.bindHeader(titleTv, progressBar, 0);
		setLisenterForListView();
		if (customParams.checkRefreshView())
		{
			popuWindowAdapter = new LinPopuWindowInnerAdapter(context, popuWindowData, btnlistener);
			popuWindowLV.setAdapter(popuWindowAdapter);
		}
		this.invalidate();
		ProgressUtil.dismissLoading();
	}
	public void setSeekBarColor(List<Integer> seekBarColor)
	{
		this.seekBarColor  = seekBarColor;
		if(seekBar != null)
		{
			seekBar.refreshViewColor();
		}
	}
	public List<Integer> getSeekBarColor() 
	{
		return seekBarColor;
	}
	/**
	 * Requires initGuideView to have set the adapter. It closes the drop-down, reloads the rows
	 * and re-shows the header for the last tapped row.
	 */
	public void refreshView()
	{
		holdPopuWindowListView();
		adapter.notifyDataSetChanged();
		adapter.bindHeader(titleTv, progressBar, clickPosition);
		seekBar.refreshViewColor();
		this.invalidate();
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.alph:
	    	holdPopuWindowListView();
			break;
		case R.id.farther_name_rl:
	    	showFartherNameListView();
			break;
		case R.id.top_img:
			// Moves the seek bar to full scale, which scrollListView maps to the top of the list.
			seekBar.refreshPosition(100, true);
			break;
		case R.id.center_img:
			guideActivityClickListener.makeReportClick();
			break;
		}
		
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);
		if(isFirstOnLayout)
		{
			if(adapter != null && adapter.getCount() > 0)
			{
				// Row 0 is measured with an unspecified spec, so its natural height stands for
				// every row. If the adapter is empty, nothing is measured and this repeats on the
				// next layout.
				View item = adapter.getView(0, null, listView);
				if(item != null)
				{
					item.measure(0, 0);
					itemHeight = mst.scaleHeightByDensity(item.getMeasuredHeight());
				}
				listViewTotalHeight = SetListViewHeight.getScaledListHeight(listView, adapter);
				// The scrollable distance is the full list height minus the visible height, and at
				// least 1. Until this runs, the default of 1000 is used.
				scrollTatolHeight = Math.max(1, listViewTotalHeight - listView.getHeight());
				isFirstOnLayout = false;
			}
		}
	}
	/**
	 * Toggles the drop-down under the title. The value 8 is View.GONE, so a hidden list is shown
	 * and a visible one is hidden.
	 */
	private void showFartherNameListView() 
	{
    	if (popuWindowAdapter == null)	
    	{
			popuWindowAdapter = new LinPopuWindowInnerAdapter(context, popuWindowData, btnlistener);
			popuWindowLV.setAdapter(popuWindowAdapter);
			showPopuWindowListView();
		}
    	else
    	{
    		if (8 == popuWindowLV.getVisibility())
    		{
    			showPopuWindowListView();
    		}
    		else 
    		{
    			holdPopuWindowListView();
			}
    	}
	}
	private void showPopuWindowListView() 
	{
		arrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
		alph.setVisibility(View.VISIBLE);
		upLine.setVisibility(View.VISIBLE);
		downLine.setVisibility(View.VISIBLE);
		popuWindowLV.setVisibility(View.VISIBLE);
	}
	public void setMyOnItemClickListener(GuideActivityClickListener listener)
	{
		this.guideActivityClickListener  = listener;
	}
	private void setLisenterForListView() 
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				clickPosition = position;
				guideActivityClickListener.onItemClick(position);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			// Re-syncs the seek bar on every scroll callback, not only when scrolling stops.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				scrollSeekLine(firstVisibleItem);
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Scrolling by code does not reach onScroll in every case, so the position is read
				// again when scrolling stops or a touch scroll begins.
				if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) 
				{
					int firstVisibleItem = view.getFirstVisiblePosition();
					scrollSeekLine(firstVisibleItem);
				}
			}
		});
	}

	/**
	 * Converts the list position to seek-bar progress. The scrolled distance is firstVisibleItem *
	 * itemHeight minus the first row's top offset, and progress is the share of scrollTatolHeight
	 * still left above the end. Example: total 1000, itemHeight 100, first item 3, top -40 gives
	 * 1000 - 300 - 40 = 660, so progress is 66.
	 */
	private void scrollSeekLine(int firstVisibleItem) 
	{
		int top = 0;
		if(listView.getChildAt(0) != null)
		{
			// Y of the first visible row is zero or negative when that row is partly scrolled off
			// the top.
			top = (int)listView.getChildAt(0).getY();
		}
		double childTop = (double) scrollTatolHeight - (double) firstVisibleItem
				* itemHeight + top;
		double progress = childTop * progressMax / scrollTatolHeight;
		// Rounding and overscroll can push the value outside 0..100, so it is clamped.
		if (progress > 100)
		{
			progress = 100;
		}
		if (progress < 0)
		{
			progress = 0;
		}
		seekBar.refreshPosition(progress, false);
	}


	private void setLisenterForSeekLine() 
	{
		seekBar.setOnVerticalSeekBarChangeListener(new VerticalSeekBar.OnVerticalSeekBarChangeListener() {

			@Override
			public void onProgressChanged(double progress) 
			{
				scrollListView(progress);
			}

			@Override
			public void changedTitleInfo(int id) 
			{
				adapter.bindHeader(titleTv, progressBar, id);
			}
		});
	}

	/**
	 * Inverse of scrollSeekLine. Example: progress 66, total 1000, itemHeight 100 gives firstItem
	 * = 34000 / 10000 = 3 (truncated) and childTop = (-34000 + 30000) / 100 = -40, the same row
	 * and offset as the forward case.
	 */
	private void scrollListView(double progress) {
		int firstItem = (int) (((progressMax - progress) * scrollTatolHeight) / (progressMax * itemHeight));
		int childTop = (int) ((((progress - progressMax) * scrollTatolHeight) + (firstItem * progressMax * itemHeight)) / progressMax);
		listView.setSelectionFromTop(firstItem, childTop);
	}
	private void holdPopuWindowListView() 
	{
		arrowImg.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
		upLine.setVisibility(View.GONE);
		downLine.setVisibility(View.GONE);
		alph.setVisibility(View.GONE);
		popuWindowLV.setVisibility(View.GONE);
	}
	/**
	 * Handles taps in the drop-down: selecting a group moves the seek bar to that group's first
	 * item, and add or delete asks for confirmation first.
	 */
	PopuWindowHealthPatrolClickListener btnlistener = new PopuWindowHealthPatrolClickListener() 
	{
		@Override
		public void onItemClick(int postion) 
		{
			// Sums the child counts of all earlier groups. Example: counts [3, 2, 4] and group 2
			// give 3 + 2 = 5, and group 0 gives 0.
			int sum = 0;
			for (int i = 0; i < postion; i++) 
			{
				sum += containChildNum.get(i);
			}
			seekBar.setVernierImgPosition(sum, true);
			holdPopuWindowListView();
		}
		@Override
		public void deleteItemClick(int postion) 
		{
			ConfirmDialog sureDialog = getSureDialog(false, context.getResources().getString(R.string.dialog_sure_delete_step),postion);
			// The dialog can only be closed with its buttons, so the choice is always explicit.
			sureDialog.setCanceledOnTouchOutside(false);
			sureDialog.setCancelable(false);
			sureDialog.show();
		}
		@Override
		public void addItemClick(int postion) 
		{
			ConfirmDialog sureDialog = getSureDialog(true, context.getResources().getString(R.string.dialog_sure_add_step),postion);
			sureDialog.setCanceledOnTouchOutside(false);
			sureDialog.setCancelable(false);
			sureDialog.show();
		}
	};
	private ConfirmDialog getSureDialog(final boolean isAdd,
			String massege, final int position) 
	{
		ConfirmDialog confirmCloseAppDialog = new ConfirmDialog(context,
				massege, true, context.getResources().getString(R.string.cancel),context.getResources().getString(R.string.sure)) 
		{
			@Override
			public void cancelClick() 
			{
				super.cancelClick();
			}
			@Override
			public void okClick() 
			{
				// The add or delete work is started before the dialog's own ok handling runs.
				if (isAdd) 
				{
					dealWithAddItem(position);
				} 
				else
				{
					dealWithDeleteItemData(position);
				}
				super.okClick();
			}
		};
		return confirmCloseAppDialog;
	}
	/**
	 * Runs on a new single-thread executor, off the UI thread. Only a HealthPatrolTask with
	 * GlobalStore reporting a connection is changed. After the change, the pause flag is cleared
	 * and the listener is asked to refresh, and the loading indicator is left showing;
	 * initGuideView dismisses it. In any other case a toast is shown and loading is dismissed
	 * here.
	 */
	private void dealWithAddItem(final int position) 
	{
		Runnable run = new Runnable() 
		{
			@Override
			public void run() 
			{
				ProgressUtil.showLoading(getResources().getString(R.string.progress_adding_step), true, null);
				if (mTask instanceof HealthPatrolTask	&& GlobalStore.isConnected()) 
				{
					((HealthPatrolTask) mTask).addItemStep(position, context);
					GlobalStore.setPaused(false);
					guideActivityClickListener.clickPopuwindowRefreshView();
				}
				else
				{
					ToastUtil.showShortToastCentered(context.getResources().getString(R.string.data_is_readying));
					ProgressUtil.dismissLoading();
				}
			}
		};
		Executors.newSingleThreadExecutor().submit(run);
	}
	/**
	 * Same flow as dealWithAddItem, but it removes the step at the position instead of adding one.
	 */
	private void dealWithDeleteItemData(final int position) 
	{
		Runnable run = new Runnable() 
		{
			@Override
			public void run() 
			{
				ProgressUtil.showLoading(getResources().getString(R.string.progress_delete_step), true, null);
				if (mTask instanceof HealthPatrolTask && GlobalStore.isConnected())  
				{
					((HealthPatrolTask) mTask).deleteItemStep(position, context);
					GlobalStore.setPaused(false);
					guideActivityClickListener.clickPopuwindowRefreshView();
				}
				else
				{
					ToastUtil.showShortToastCentered(context.getResources().getString(R.string.data_is_readying));
					ProgressUtil.dismissLoading();
				}

			}
		};
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.submit(run);
	}
}
