/*
 * Shows the title and content of one Feedback object passed in the intent extra "feedback_detail";
 * initViews finds the text views, initEvents fills them, and the back button is wired to the
 * inherited click handling.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Feedback;
import com.huawei.idcservice.ui.base.BaseActivity;

import java.io.Serializable;

public class FeedbackDetailActivity extends BaseActivity {
    
    private TextView titleText;
    
    private TextView contentText;
    
    private Feedback feedback;
    

    /**
     * Uses titleText and contentText assigned in initViews, so it must run after it. A missing
     * extra, or one that is not a Feedback, leaves both views empty.
     */
    protected void initEvents()
    {
        Intent intetn=getIntent();
        Serializable s = intetn.getSerializableExtra("feedback_detail");
        if (s instanceof Feedback)
        {
            feedback = (Feedback)s;
        }
        if (feedback!=null)
        {
            titleText.setText(feedback.getTitle());
            contentText.setText(feedback.getContentStr());
        }
       
    }

    protected void initViews()
    {
        TextView title = (TextView)findViewById(R.id.head_layout).findViewById(R.id.title_view);
        title.setText(R.string.feedback);
        titleText = (TextView)findViewById(R.id.tv_title);
        contentText = (TextView)findViewById(R.id.tv_content);
    }

    protected void loadScreenData()
    {
        
        // This class defines no onClick of its own, so the back button's clicks go to the one
        // inherited from BaseActivity.
        findViewById(R.id.back_bt).setOnClickListener(this);
        
    }

    protected int getLayoutId()
    {
        return R.layout.activity_feedback_detial;
    }

    protected int getScreenViewId()
    {
        return R.id.main_layout;
    }
}
