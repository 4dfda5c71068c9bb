/*
 * Horizontal progress bar built from an inflated layout. setProgress stores the value and shows it
 * as a percent label, and onLayout sizes the fill view to that fraction of the track width.
 * changeProgressColor swaps the track, fill and label colors.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;

/**
 * 进度条控件
 */
public class CustomProgressBar extends RelativeLayout {

    private ImageView textView;

    private int max = 100;

    private int progress;

    private int width;

    private RelativeLayout  progressRl;

    private TextView progressTv;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_progress_bar, this,true);
        progressRl = findViewById(R.id.progress_backgroup_rl);
        textView = findViewById(R.id.back_color);
        progressTv = findViewById(R.id.textView2);
    }

    public CustomProgressBar(Context context) {
        super(context);

    }

    /**
     * 将灰色变成绿色
     */
    public void changeProgressColor(){
        progressRl.setBackgroundResource(R.color.color_custom_progress_gray);
        textView.setBackgroundResource(R.color.color_custom_progress_green);
        progressTv.setTextColor(Color.BLACK);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The track width is read once and cached. While it is still 0, the read repeats on later
        // layouts.
        if (0 == width) {
            width = progressRl.getWidth();
        }
        // Fill width is rounded to the nearest pixel: progress 33 on a 250 px track gives
        // 33*250/100 = 82.5, and adding 0.5 gives 83. Values are not clamped, so progress above
        // max would run past the track.
        int layoutWidth = (int) ((float) progress * width / max + 0.5f);
        textView.layout(0, 0, layoutWidth, getHeight());
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress){
        this.progress = progress;
        progressTv.setText(progress+"%");
        invalidate();
    }
}
