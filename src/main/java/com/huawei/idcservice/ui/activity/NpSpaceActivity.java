/*
 * Hub page that opens one of four sections from tappable layouts. The case and rule entries both
 * start NpSpaceCaseActivity and differ only by the integer extra "type", 1 for case and 2 for
 * rule. The points and UPS entries each open their own activity. initView must run before
 * initContent and initListener, which use the fields it assigns.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.BaseActivity;

/**
 * NP空间主页面
 */
public class NpSpaceActivity extends BaseActivity {

    /** title */
    private TextView titleView;

    /** 跳转案例页面view */
    private RelativeLayout caseLayout;

    /** 活动说明界面 */
    private RelativeLayout ruleLayout;

    /** 左上角返回按钮 */
    private ImageView backButton;
    /**
     * 跳转积分界面
     */
    private RelativeLayout integralLayout;

    /**
     * 跳转ups页面
     */
    private RelativeLayout upsLayout;

    @Override
    protected int getRootLayoutId() {
        return R.id.activity_npSpace;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_np_space;
    }

    @Override
    protected void initContent() {
        // Needs titleView from initView; if it is still null, this throws.
        titleView.setText(R.string.np_title);

    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.back_bt);
        caseLayout = (RelativeLayout) findViewById(R.id.np_case_rl);

        integralLayout = (RelativeLayout) findViewById(R.id.np_integral_rl);

        ruleLayout = (RelativeLayout) findViewById(R.id.np_rule_rl);
        titleView = (TextView) findViewById(R.id.head_tital_tv);
        upsLayout = (RelativeLayout) findViewById(R.id.np_ups_rl);
    }

    @Override
    protected void initListener() {
        // The back button gets this listener too, but onClick has no branch of its own for
        // back_bt. Anything done for it comes from super.onClick.
        backButton.setOnClickListener(this);
        caseLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        upsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Separate if checks rather than else-if. A view has only one id, so at most one activity
        // starts per tap.
        if (v.getId() == R.id.np_case_rl) {
            Intent caseIntent = new Intent(NpSpaceActivity.this,
                    NpSpaceCaseActivity.class);
            caseIntent.putExtra("type", 1);
            startActivity(caseIntent);
        }
        if (v.getId() == R.id.np_integral_rl) {
            Intent integralIntent = new Intent(NpSpaceActivity.this,
                    NpSpaceIntegralActivity.class);
            startActivity(integralIntent);
        }
        if (v.getId() == R.id.np_rule_rl) {
            Intent caseIntent = new Intent(NpSpaceActivity.this,
                    NpSpaceCaseActivity.class);
            // Same target as the case entry; the started page tells the two apart only by this
            // value.
            caseIntent.putExtra("type", 2);
            startActivity(caseIntent);
        }
        if (v.getId() == R.id.np_ups_rl) {
        Intent upsIntent = new Intent(NpSpaceActivity.this,
                Ups5000VersionActivity.class);
        startActivity(upsIntent);
        }
    }

    /**
     * 页面切换监听
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }
    }
}
