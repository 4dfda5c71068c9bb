/*
 * Lets the user edit one stored personal value, either the nickname or the phone number, chosen by
 * the "FromSource" intent extra. initView binds the views and opens the private "personal_info"
 * preferences. initData then picks the mode, title and preference key and preloads the field.
 * onClick writes the edited text back under that same key and closes the page.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.ToastUtil;

/**
 * 我页面, 修改昵称/ 手机号页面
 */
public class ModifyPersonalInfoActivity extends BaseActivity {
    // 标题
    private TextView titleView;

    // 标识是否是修改昵称 ( 否则是手机号 )
    private boolean isEditingName = false;

    // 保存个人信息的 SharedPreferences
    SharedPreferences preferences;

    // 来源
    private String fromSource;

    // 数据内容
    private String personValue;

    // 编辑框
    private EditText inputView;

    // 保存按钮
    private TextView saveButton;

    @Override
    protected int getRootLayoutId() {
        return R.id.main_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_personal_info_modify;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void initData() {
        super.initData();
        // 1. 获取 fromSource, 将其和 "editName" 比较
        fromSource = getIntent().getStringExtra("FromSource");
        // 2. 如果相同, 则是修改昵称, 否则是手机号
        if ("editName".equals(fromSource)) {
            isEditingName = true;
            // 设置标题
            titleView.setText(getString(R.string.user_name));
            // 获取保存的昵称
            personValue = preferences.getString("person_name", "");
        } else {
            isEditingName = false;
            // 设置标题
            titleView.setText(getString(R.string.me_person_phonenum));
            // 获取保存的手机号
            personValue = preferences.getString("person_numb", "");
        }

        inputView.setText(personValue);

    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.head_layout).findViewById(R.id.title_view);
        inputView = (EditText) findViewById(R.id.edit_personal_info);
        saveButton = (TextView) findViewById(R.id.personal_info_save);
        preferences = getSharedPreferences("personal_info", Context.MODE_PRIVATE);

        GlobalStore.applyNoActionMenu(inputView);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.head_layout).findViewById(R.id.back_bt).setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.personal_info_save) {
            // An empty entry shows a hint toast and keeps the page open without touching the
            // stored value.
            if (StringUtils.isEmpty(inputView.getText().toString())) {
                ToastUtil.showToast(getString(R.string.me_person_info_input_text));
                return;
            }
            // The key written here matches the one read in initData, so reopening the page in the
            // same mode shows the saved text. commit writes synchronously, so the value is stored
            // before finish closes the page.
            if (isEditingName) {
                preferences.edit().putString("person_name", inputView.getText().toString()).commit();
            } else {
                preferences.edit().putString("person_numb", inputView.getText().toString()).commit();
            }
            finish();
        }
    }

}
