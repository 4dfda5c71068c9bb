/*
 * Shows a privacy screen with three entries and opens the matching bundled HTML declaration in
 * FunctionMainWebView when one is tapped. initViews sets the header title and finds the list,
 * initEvents builds one item per title, and loadScreenData registers the back button and a click
 * lambda that chooses the asset page and the web title by row position.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.view.setting.CustomBasicItemViewH;
import com.huawei.idcservice.ui.view.setting.CustomSettingData;
import com.huawei.idcservice.ui.view.setting.CustomSettingView;
import com.huawei.idcservice.ui.view.setting.CustomSettingViewItemData;

import java.util.ArrayList;
import java.util.List;

public class ConcealDeclareActivity extends BaseActivity {

    private CustomSettingView settingView;

    private CustomSettingData settingData = null;

    private CustomSettingViewItemData itemData = null;

    private List<CustomSettingViewItemData> itemDataList = new ArrayList<>();

    /**
     * Kept between clicks; only positions 0 to 2 assign it, which matches the three rows built in
     * initEvents.
     */
    private String currentUrl = null;

    @Override
    protected int getLayoutId() {
        return R.layout.me_conceal_declare;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.main_layout;
    }

    @Override
    protected void initEvents() {

        // The order must match the position branches in loadScreenData: 0 opens the IMEI page, 1 the
        // boot log page, 2 the privacy statement.
        String[] titles = new String[]{
                getString(R.string.me_conceal_declare_imei),
                getString(R.string.me_conceal_declare_boot_log),
                getString(R.string.user_privacy_statement)};

        // The view and the item list are cleared first, so repeated calls do not duplicate rows.
        settingView.removeAllViews();

        itemDataList.clear();
        for (String i : titles) {
            // Every title gets new item and data objects; the fields keep only the last ones
            // built.
            itemData = new CustomSettingViewItemData();
            settingData = new CustomSettingData();
            settingData.setTitle(i);
            itemData.setData(settingData);
            itemData.setItemView(new CustomBasicItemViewH(this));
            itemDataList.add(itemData);
        }
        settingView.setAdapter(itemDataList);
    }

    @Override
    protected void initViews() {
        TextView textView = (TextView) findViewById(R.id.head_layout)
                .findViewById(R.id.title_view);
        textView.setText(getString(R.string.me_conceal_declare));
        settingView = (CustomSettingView) findViewById(R.id.me_conceal_declare);
    }

    @Override
    protected void loadScreenData() {
        View view = findViewById(R.id.head_layout);
        // Passing this compiles only because BaseActivity is a View.OnClickListener.
        view.findViewById(R.id.back_bt).setOnClickListener(this);
        // i is the tapped row position reported by CustomSettingView.
        settingView.setOnSettingViewItemClickListener(i -> {
            Intent intent = new Intent(this, FunctionMainWebView.class);
            if (i == 0) {
                currentUrl = "file:///android_asset/concealDeclare/idc_idc_privacy_declaration.html";
                intent.putExtra("webName", this.getResources()
                        .getString(R.string.me_conceal_declare_imei));
            } else if (i == 1) {
                currentUrl = "file:///android_asset/concealDeclare/idc_idc_boot_log_declaration.html";
                intent.putExtra("webName", this.getResources()
                        .getString(R.string.me_conceal_declare_boot_log));
            } else if (i == 2) {
                currentUrl = "file:///android_asset/concealDeclare/user_privacy_statement_declaration.html";
                intent.putExtra("webName", this.getResources()
                        .getString(R.string.user_privacy_statement));
                // Only the privacy statement page carries the user_private flag.
                intent.putExtra("user_private", true);
            }
            // These extras are added for every row, after the branch has chosen the page and its
            // title.
            intent.putExtra("webFilePath", currentUrl);
            intent.putExtra("key", "function");
            startActivity(intent);
        });
    }
}
