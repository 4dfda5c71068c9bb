/*
 * Row of five ImageView stars whose images setStar redraws. Each star's click handler sets the
 * rating to that star's 1-based number and then reports it, but only while the bar itself is
 * clickable.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 星级评分条：五颗星，点击第n颗即评n星（可点击时）
 */
public class StarRatingBar extends LinearLayout
{
    /**
     * 评分步长
     */
    public enum StepSize
    {
        Half, Full
    }

    public interface OnRatingChangeListener
    {
        void onRatingChange(float ratingCount);
    }

    private static final int STAR_COUNT = 5;

    private OnRatingChangeListener onRatingChangeListener;

    private StepSize stepSize = StepSize.Full;

    private float star;

    public StarRatingBar(Context context)
    {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++)
        {
            // Copied into a final local so each listener keeps its own star number, 1 for the
            // first star.
            final int count = i + 1;
            ImageView starView = new ImageView(context);
            starView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This is the bar's isClickable, not the star's, so clicks do nothing until
                    // the bar itself is made clickable.
                    if (isClickable())
                    {
                        setStar(count);
                        if (onRatingChangeListener != null)
                        {
                            onRatingChangeListener.onRatingChange(star);
                        }
                    }
                }
            });
            addView(starView);
        }
        // Runs after the five children exist, since setStar casts each child to ImageView.
        setStar(0);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener)
    {
        onRatingChangeListener = listener;
    }

    public void setStepSize(StepSize stepSize)
    {
        this.stepSize = stepSize;
    }

    /**
     * 设置星数，超出0..5的值按边界处理；整星步长时舍去小数
     */
    public void setStar(float count)
    {
        float value = Math.max(0, Math.min(STAR_COUNT, count));
        // Half rounds to the nearest half: 3.7 doubled is 7.4, which rounds to 7, giving 3.5.
        star = stepSize == StepSize.Full ? (int) value : Math.round(value * 2) / 2f;
        // Star i is lit when i < star, so a rating of 3.5 lights stars 0 to 3, four in all, and 0
        // lights none.
        for (int i = 0; i < STAR_COUNT; i++)
        {
            ((ImageView) getChildAt(i)).setImageResource(i < star ? android.R.drawable.btn_star_big_on
                : android.R.drawable.btn_star_big_off);
        }
    }
}
