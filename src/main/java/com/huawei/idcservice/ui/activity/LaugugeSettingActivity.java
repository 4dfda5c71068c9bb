/*
 * Lets the user choose English or Simplified Chinese and marks the current choice with a check
 * icon. A tap on a language row calls LanguageUtils.changeLanguage with "en" or "zh-rCN" and
 * closes the screen. initData reads the saved "language" preference, defaulting to
 * "follow_system", and picks which icon to show.
 */
package com.huawei.idcservice.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SPUtils;

import java.util.Locale;

/**
 * 修改语言界面
 *
 */
public class LaugugeSettingActivity extends BaseActivity {

    /**
     * Clickable rows for each language; the two ImageViews below are their check icons.
     */
    private RelativeLayout englishButton;
    private RelativeLayout chineseButton;
    private ImageView chineseCheck;
    private ImageView englishCheck;

    @Override
    protected int getMainLayoutId() {
        return R.id.main_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_personal_lauguge;
    }

    @Override
    protected void initView() {
        View view = findViewById(R.id.head_layout);
        TextView title_view = view.findViewById(R.id.title_view);
        title_view.setText(getString(R.string.me_language));
        englishButton = findViewById(R.id.me_person_lauguge_en);
        chineseButton = findViewById(R.id.me_person_lauguge_cn);
        englishCheck = findViewById(R.id.iv_en);
        chineseCheck = findViewById(R.id.iv_cn);
    }

    @Override
    protected void bindListeners() {
        View view = findViewById(R.id.head_layout);
        View v = view.findViewById(R.id.back_bt);
        v.setOnClickListener(this);
        chineseButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button id matches no case below, so it reaches the default branch and is left
        // to super.onClick.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.me_person_lauguge_en:
                // The screen closes right after the change, so its icons are not refreshed here.
                LanguageUtils.changeLanguage(this, "en");
                finish();
                break;
            case R.id.me_person_lauguge_cn:
                LanguageUtils.changeLanguage(this, "zh-rCN");
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新选择状态
     */
    @Override
    protected void initData() {
        // "follow_system" is returned when nothing has been saved yet.
        String lan = SPUtils.getString("language", "follow_system");
        if (lan.equals("en")) {
            englishCheck.setVisibility(View.VISIBLE);
            chineseCheck.setVisibility(View.GONE);
        } else {
            if(lan.equals("follow_system")){
                // Only the language part of the system locale is compared, so both zh-CN and zh-TW
                // give "zh".
                String language = Locale.getDefault().getLanguage().trim();
                if ("zh".equals(language)) {
                    chineseCheck.setVisibility(View.VISIBLE);
                    englishCheck.setVisibility(View.GONE);
                } else if ("en".equals(language)) {
                    // Any system language other than zh or en leaves both icons as the layout set
                    // them.
                    englishCheck.setVisibility(View.VISIBLE);
                    chineseCheck.setVisibility(View.GONE);
                }
            } else {
                // Any other saved value, such as "zh-rCN", marks Chinese.
                chineseCheck.setVisibility(View.VISIBLE);
                englishCheck.setVisibility(View.GONE);
            }
        }
    }
}
