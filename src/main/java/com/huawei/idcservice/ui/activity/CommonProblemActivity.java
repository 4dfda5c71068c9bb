/*
 * Shows the frequently asked questions screen as a list of titles, and tapping a row opens a
 * bundled HTML page in FunctionMainWebView. initViews sets the header title and finds the list
 * view, initEvents builds one list item per title, and loadScreenData wires the back button and a
 * row click handler that builds the asset path from the row position.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.view.setting.CustomBasicItemViewH;
import com.huawei.idcservice.ui.view.setting.CustomSettingData;
import com.huawei.idcservice.ui.view.setting.CustomSettingView;
import com.huawei.idcservice.ui.view.setting.CustomSettingViewItemData;

import java.util.ArrayList;
import java.util.List;

public class CommonProblemActivity extends BaseActivity
{
    private CustomSettingView settingView;

    private CustomSettingData settingData = null;

    private CustomSettingViewItemData itemData = null;

    private List<CustomSettingViewItemData> itemDataList = new ArrayList<>();
    
    /**
     * Asset path of the page opened last; it is rebuilt on every click.
     */
    private String currentUrl = null;

    @Override protected int getLayoutId()
    {
        return R.layout.me_common_problem;
    }

    @Override
    protected int getScreenViewId()
    {
        return R.id.main_layout;
    }

    @Override protected void initEvents()
    {
        String[] titles;
        // A matching server address adds a ninth title. Pages are chosen by row position, not by
        // title resource name: row 5 shows me_features_problem6 and opens problem_5.html.
        if(GlobalStore.isServerAddressMatched()) {
            titles = new String[] {getString(R.string.me_features_problem0),
                    getString(R.string.me_features_problem1),
                    getString(R.string.me_features_problem2),
                    getString(R.string.me_features_problem3),
                    getString(R.string.me_features_problem4),
                    getString(R.string.me_features_problem6),
                    getString(R.string.me_features_problem7),
                    getString(R.string.me_features_problem8),
                    getString(R.string.me_features_problem9)};
        } else {
            titles = new String[] {getString(R.string.me_features_problem0),
                    getString(R.string.me_features_problem1),
                    getString(R.string.me_features_problem2),
                    getString(R.string.me_features_problem3),
                    getString(R.string.me_features_problem4),
                    getString(R.string.me_features_problem6),
                    getString(R.string.me_features_problem7),
                    getString(R.string.me_features_problem8)};
        }

        // The view and the item list are cleared first, so running initEvents again does not
        // duplicate rows.
        settingView.removeAllViews();

        itemDataList.clear();
        for (String i : titles)
        {
            // Every title gets new item and data objects; the itemData and settingData fields only
            // keep the last ones built.
            itemData = new CustomSettingViewItemData();
            settingData = new CustomSettingData();         
            settingData.setTitle(i);
            itemData.setData(settingData);
            itemData.setItemView(new CustomBasicItemViewH(this));
            itemDataList.add(itemData);
        }
        settingView.setAdapter(itemDataList);
    }

    @Override protected void initViews()
    {
        TextView textView = (TextView)findViewById(R.id.head_layout)
                .findViewById(R.id.title_view);
        textView.setText(getString(R.string.me_common_problem));
        settingView = (CustomSettingView)findViewById(R.id.me_common_problem);
    }

    @Override protected void loadScreenData()
    {
        View view = findViewById(R.id.head_layout);
        // Passing this compiles only because BaseActivity is a View.OnClickListener; this class
        // declares no onClick of its own.
        view.findViewById(R.id.back_bt).setOnClickListener(this);

        settingView.setOnSettingViewItemClickListener(
                new CustomSettingView.OnSettingViewItemClickListener()
                {
                    @Override public void onItemClick(int position)
                    {
                        Intent intent = new Intent(CommonProblemActivity.this,
                                FunctionMainWebView.class);
                        // Row position p opens assets/problem/problem_p.html; for example, row 2
                        // opens problem_2.html.
                        currentUrl = "file:///android_asset/problem/problem_"+position+".html";
                        intent.putExtra("webFilePath", currentUrl);
                        // Sent together with the page path and the screen title as webName.
                        intent.putExtra("key", "function");
                        intent.putExtra("webName",
                                CommonProblemActivity.this.getResources()
                                        .getString(
                                                R.string.me_common_problem));
                        startActivity(intent);
                    }
                });

    }

}
