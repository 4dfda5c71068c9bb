/*
 * Shows a fixed list of feature names and opens a local HTML help page for whichever one is
 * tapped. initEvents builds 14 rows from string resources in a set order. loadScreenData attaches
 * a click listener that maps each row index to an asset page under featureIntroduction. That page
 * opens in FunctionMainWebView, which gets the page path, a title and the key "function" as
 * extras. The back button sends its clicks to this activity.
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

/**
 * 功能介绍
 */
public class FeatureIntroductionActivity extends BaseActivity {
    /**
     * Scratch holders for the row being built in initEvents; after the loop they refer to the last
     * row.
     */
    private CustomSettingData currentData = null;
    private CustomSettingViewItemData currentItem = null;
    /**
     * Row list handed to settingView; initEvents clears and refills it on every call.
     */
    private List<CustomSettingViewItemData> itemList = new ArrayList<CustomSettingViewItemData>();
    private CustomSettingView settingView;

    /**
     * Builds one list row per entry in resArr. Each string's position here must match the case
     * with the same number in the click switch of loadScreenData, which opens the matching help page.
     */
    @Override
    protected void initEvents() {
        // There are 14 entries, indexed 0 to 13; for example, index 4 is alarm_diagnose.
        int[] resArr = new int[]{
                R.string.task_survey,
                R.string.me_features_commissioning,
                R.string.me_features_acceptance_report,
                R.string.me_features_fault_collection,
                R.string.alarm_diagnose,
                R.string.me_features_health_inspection,
                R.string.me_features_stock_acquisition,
                R.string.me_features_software_upgrade,
                R.string.me_features_task_list,
                R.string.me_features_report_list,
                R.string.me_features_point_management,
                R.string.operation_menu_tools,
                R.string.me_features_personal_information,
                R.string.me_conceal_declare
        };
        // Removing the old views and clearing itemList first means a second initEvents call
        // rebuilds the rows instead of appending a second copy.
        settingView.removeAllViews();
        itemList.clear();
        int resArrLength = resArr.length;
        for (int i = 0; i < resArrLength; i++) {
            // Each row gets its own new data and item view objects.
            currentItem = new CustomSettingViewItemData();
            currentData = new CustomSettingData();
            currentData.setTitle(getString(resArr[i]));
            currentItem.setData(currentData);
            currentItem.setItemView(new CustomBasicItemViewH(this));
            itemList.add(currentItem);
        }
        // The adapter is set only after the whole list is built.
        settingView.setAdapter(itemList);
    }

    @Override
    protected void initViews() {
        TextView titleView = (TextView) findViewById(R.id.head_layout).findViewById(R.id.title_view);
        titleView.setText(getString(R.string.me_features));
        // settingView is assigned here and used by initEvents and loadScreenData.
        settingView = (CustomSettingView) findViewById(R.id.me_features_introduct);
    }

    @Override
    protected void loadScreenData() {
        // This class defines no onClick, so the back button's click is handled by the one
        // inherited from BaseActivity.
        View backButton = findViewById(R.id.head_layout).findViewById(R.id.back_bt);
        backButton.setOnClickListener(this);
        settingView.setOnSettingViewItemClickListener(new CustomSettingView.OnSettingViewItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // One intent is built per tap. Only indexes 0 to 13 add extras and start it; any
                // other index builds the intent and does nothing with it.
                Intent intent = new Intent(FeatureIntroductionActivity.this, FunctionMainWebView.class);
                // Every case sets the same three extras: the asset URL of the page, webName from
                // the same string resource as the row's title, and key "function". For example,
                // tapping index 4 (alarm_diagnose) opens idc_alarm_analysis.html with that string
                // as its title.
                switch (index) {
                    case 0: {
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_survey.html");
                        intent.putExtra("webName", getResources().getString(R.string.task_survey));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_commissioning.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_commissioning));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_acceptance_report.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_acceptance_report));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_fault_collection.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_fault_collection));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_alarm_analysis.html");
                        intent.putExtra("webName", getResources().getString(R.string.alarm_diagnose));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_health_inspection.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_health_inspection));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_stock_acquisition.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_stock_acquisition));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    }
                    case 7: {
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_software_upgrade.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_software_upgrade));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    }
                    // Cases 8 to 13 have no braces, unlike 0 to 7, but behave the same because
                    // each ends with break.
                    case 8:
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_task_list.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_task_list));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    case 9:
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_report_list.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_report_list));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    case 10:
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_point_management.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_point_management));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    // Row 11, titled from operation_menu_tools, opens idc_calculate_tool.html;
                    // here the page name does not follow the title resource.
                    case 11:
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_calculate_tool.html");
                        intent.putExtra("webName", getResources().getString(R.string.operation_menu_tools));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    case 12:
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_personal_information.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_features_personal_information));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                    // The last row, me_conceal_declare, opens idc_conceal_declare.html.
                    case 13:
                        intent.putExtra("webFilePath", "file:///android_asset/featureIntroduction/idc_conceal_declare.html");
                        intent.putExtra("webName", getResources().getString(R.string.me_conceal_declare));
                        intent.putExtra("key", "function");
                        startActivity(intent);
                        break;
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain head_layout with title_view and back_bt, plus the
        // me_features_introduct setting view looked up in initViews.
        return R.layout.me_features_introduct;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.main_layout;
    }
}
