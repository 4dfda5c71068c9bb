/*
 * Renders the start-up patrol steps as a vertical timeline using the acceptance item layout, plus
 * a header showing the parent module's name and progress. Each row shows the step name, a fixed
 * check-conclusion label, and the conclusion text and status circle that the step supplies. The
 * connector lines are hidden above the first row and below the last row. bindHeader remembers the
 * title and progress it last wrote and updates the header widgets only when either value changes.
 */
package com.huawei.idcservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.StartUpPatrolStep;
import com.huawei.idcservice.domain.Step;
import com.huawei.idcservice.ui.view.CustomProgressBar;

import java.util.List;

/**
 *  开机巡查流程页面适配器
 *
**/
public class GuideStartUpPatrolAdpter extends GuideViewAdpter {
    /**
     * inflater
     */
    private LayoutInflater inflater;

    /**
     * last title
     */
    private String lastTitle = "";

    /**
     * last progress
     */
    private int lastProgress = 0;

    /**
     * 构造函数
     * @param context 上下文
     * @param list 数据
     */
    public GuideStartUpPatrolAdpter(Context context, List<Step> list) {
        // The base class holds the list and context read through getItem, getCount, items and
        // context.
        super(context, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindHeader(TextView textView, CustomProgressBar progressBar, int p) {
        // A null item, or one that is not a StartUpPatrolStep, leaves the header unchanged.
        Step step = getItem(p);
        if (step == null || !(step instanceof StartUpPatrolStep)) {
            return;
        }
        // 获取父模块
        Step parentStep = ((StartUpPatrolStep) step).getFatherStep();
        // Without a parent module there is nothing to show in the header.
        if (parentStep == null) {
            return;
        }
        // 模块名
        String title = parentStep.getName();
        // 进度值
        int progress = parentStep.getProgressValue();
        // The cached values belong to the adapter, so a new header view with the same title stays
        // unfilled. Because lastProgress starts at 0, a first progress of 0 never reaches
        // setProgress.
        if (!lastTitle.equals(title)) {
            textView.setText(title);
            lastTitle = title;
        }
        if (lastProgress != progress) {
            progressBar.setProgress(progress);
            lastProgress = progress;
        }

    }

    /**
     * Every item must be a StartUpPatrolStep, since the cast below is unchecked and would throw
     * ClassCastException.
     */
    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Uses the acceptance item layout; inflated with no parent, so root layout parameters
            // are ignored.
            convertView = inflater.inflate(R.layout.guide_acceptance_listview_item_activity, null);
            holder = new ViewHolder();
            holder.topLine = convertView.findViewById(R.id.view_1);
            holder.bottomLine = convertView.findViewById(R.id.view_2);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
            // survey_tv carries the fixed check-conclusion label and survey_tv2 carries the step's
            // own conclusion.
            holder.conclusionLabel = (TextView) convertView.findViewById(R.id.survey_tv);
            holder.surveyText = (TextView) convertView.findViewById(R.id.survey_tv2);
            holder.circleImage = (ImageView) convertView.findViewById(R.id.small_circle_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 顶部线可见性显示控制
        if (p == 0) {
            // With a single step, p is both 0 and the last index, so both lines are hidden.
            holder.topLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }
        // 底部线可见性显示控制
        if (getCount() - 1 == p) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // 当前位置对应步骤对象
        StartUpPatrolStep step = (StartUpPatrolStep) items.get(p);
        // 设置步骤名
        holder.titleText.setText(step.getName());
        // 设置步骤验收结论
        holder.conclusionLabel.setText(context.getResources().getString(R.string.acceptance_listview_item_check_conclusion));
        // The step sets the conclusion text from its own result state.
        step.setTextView(holder.surveyText, context);
        // 设置步骤完成状态图片
        step.setCircleImg(holder.circleImage, context);
        // Each widget was rewritten above, so nothing from a previously bound step remains.
        return convertView;
    }

    /**
     * 列表项视图持有者
     */
    private static class ViewHolder {
        // title文字
        private TextView titleText = null;
        // 验收结论标签
        private TextView conclusionLabel = null;
        // 验收结论
        private TextView surveyText = null;

        /**
         * Connector above the circle, hidden on the first row.
         */
        private View topLine = null;
        // 底线
        private View bottomLine = null;

        /**
         * Status circle whose image the step sets according to its completion state.
         */
        private ImageView circleImage = null;
    }
}
