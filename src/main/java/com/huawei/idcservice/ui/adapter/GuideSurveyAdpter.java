/*
 * Binds survey steps into list rows and into one shared header. getView fills each row from its
 * SurveyStep, and the step itself writes the titles, values and circle image into the row's views.
 * bindHeader shows the name and progress of the parent step of a given position. The adapter keeps
 * the last name and progress it wrote, so the header and bar are only touched when the parent's
 * values change.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Step;
import com.huawei.idcservice.domain.SurveyStep;
import com.huawei.idcservice.ui.view.CustomProgressBar;

import java.util.List;

/**
 *   点检滚动主页 
 *
 */
public class GuideSurveyAdpter extends GuideViewAdpter
{
	
	/**
	 * Created once from the constructor's context and reused for every newly inflated row.
	 */
	private LayoutInflater inflater;
	/**
	 * Last header text and progress written by bindHeader. They start at "" and 0, so binding a
	 * position with no parent step (which yields "" and 0) leaves a fresh header and bar
	 * untouched.
	 */
	private String lastName = "";
	private int lastProgress = 0;
	
	public GuideSurveyAdpter(Context ctx, List<Step> items)
	{
		super(ctx, items);
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public void bindHeader( TextView header, CustomProgressBar bar, int position)
	{
		Step over = null;
		String name = "";
		int val = 0;
		Step step = getItem(position);
		
		if (null != step && (step instanceof SurveyStep))
		{
			over = ((SurveyStep) step).getFatherStep();
		}
		
		if (null != over)
		{
			name = over.getName();
			val = over.getProgressValue();
		}
		
		// Example: positions 3 and 4 share a parent named "Cooling" at 40. Binding 3 sets both
		// text and progress. Binding 4 finds both unchanged and skips them. Moving to a parent at
		// 60 updates both again.
		if(!lastName.equals(name))
		{
			header.setText(name);
			lastName = name;
		}
		
		if(lastProgress != val)
		{
			bar.setProgress(val);
			lastProgress = val;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.guide_listview_item_activity, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.subtitle = (TextView) convertView.findViewById(R.id.title_tv1);
			holder.divider1 = convertView.findViewById(R.id.view_1);
			holder.divider2 = convertView.findViewById(R.id.view_2);
			holder.surveyName = (TextView) convertView.findViewById(R.id.survey_name_tv);
			holder.surveyValue = (TextView) convertView.findViewById(R.id.survey_value_tv);
			holder.surveyName2 = (TextView) convertView.findViewById(R.id.survey_name_tv2);
			holder.surveyValue2 = (TextView) convertView.findViewById(R.id.survey_value_tv2);
			holder.smallCircleImage = (ImageView) convertView.findViewById(R.id.small_circle_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// A recycled row keeps the visibility set for its previous position, so both branches are
		// needed. The first divider is hidden on the first row and the second on the last row; a
		// one-item list hides both.
		if(position == 0)
		{
			holder.divider1.setVisibility(View.GONE);
		}
		else
		{
			holder.divider1.setVisibility(View.VISIBLE);
		}
		
		if (getCount() - 1 == position)
		{
			holder.divider2.setVisibility(View.GONE);
		}
		else
		{
			holder.divider2.setVisibility(View.VISIBLE);
		}

		// Every item is cast to SurveyStep, so the list must hold only SurveyStep objects or the
		// cast throws.
		SurveyStep step = (SurveyStep) items.get(position);
		
		step.setTitle(holder.title, holder.subtitle, context);
		
		step.setTextView(holder.surveyName, holder.surveyValue, holder.surveyName2, 
				holder.surveyValue2, context);
		
		step.setCircleImg(holder.smallCircleImage, context);
		
		return convertView;
	}
	
	/**
	 * Keeps the looked-up views on the row's tag so that recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
		private TextView title = null;
		private TextView subtitle = null;
		private TextView surveyName = null;
		private TextView surveyValue = null;
		private TextView surveyName2 = null;
		private TextView surveyValue2 = null;
		 private View divider1 = null;
		 private View divider2 = null;
		 private ImageView smallCircleImage = null;
	}

}
