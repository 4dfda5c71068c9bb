/*
 * Lets the user pick English or Chinese. The check marks reflect the stored "language" preference,
 * and tapping a row switches the language through LanguageUtils and closes the screen.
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
 * 
 * 切换语言Activity
 * 
 */
public class LanguageSettingActivity extends BaseActivity {

    private RelativeLayout cnItem;
    private RelativeLayout enItem;
    private ImageView cnCheck;
    private ImageView enCheck;

    @Override
    protected int getScreenViewId() {
        return R.id.main_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_personal_language;
    }

    @Override
    protected void initEvents() {
        // The preference defaults to "follow_system". A stored "en" marks English. "follow_system"
        // marks by the system locale's "zh" or "en" and leaves both marks as laid out for other
        // system languages. Any other stored value marks Chinese.
        String defaultLan = SPUtils.getString("language", "follow_system");
        if (defaultLan.equals("en")) {
            enCheck.setVisibility(View.VISIBLE);
            cnCheck.setVisibility(View.GONE);
        } else if (defaultLan.equals("follow_system")) {
            Locale locale = Locale.getDefault();
            String systemLanguage = locale.getLanguage().trim();
            if ("zh".equals(systemLanguage)) {
                cnCheck.setVisibility(View.VISIBLE);
                enCheck.setVisibility(View.GONE);
            } else if ("en".equals(systemLanguage)) {
                enCheck.setVisibility(View.VISIBLE);
                cnCheck.setVisibility(View.GONE);
            }
        } else {
            cnCheck.setVisibility(View.VISIBLE);
            enCheck.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViews() {
        View layout = findViewById(R.id.head_layout);
        TextView title = (TextView) layout.findViewById(R.id.title_view);
        title.setText(getString(R.string.language));
        enItem = (RelativeLayout) findViewById(R.id.me_person_language_en);
        cnItem = (RelativeLayout) findViewById(R.id.me_person_language_cn);
        enCheck = (ImageView) findViewById(R.id.iv_en);
        cnCheck = (ImageView) findViewById(R.id.iv_cn);
    }

    @Override
    protected void loadScreenData() {
        View layout = findViewById(R.id.head_layout);
        layout.findViewById(R.id.back_bt).setOnClickListener(this);
        cnItem.setOnClickListener(this);
        enItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler sees every click first; only the two language rows are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.me_person_language_en:
                // Passes "en" or "zh-rCN" unchanged, then finishes so the previous screen shows
                // again.
                LanguageUtils.switchLanguage(this, "en");
                finish();
                break;

            case R.id.me_person_language_cn:
                LanguageUtils.switchLanguage(this, "zh-rCN");
                finish();
                break;

            default:
                break;
        }

    }

}
