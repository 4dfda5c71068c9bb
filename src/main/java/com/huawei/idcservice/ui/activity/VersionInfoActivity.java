/*
 * Shows the app's version name, read from the package manager, with a fixed build time, build
 * number, version code and short commit id; loadScreenData wires the header back button.
 */
package com.huawei.idcservice.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.BaseActivity;

public class VersionInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.me_version_info;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.main_layout;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        View title = findViewById(R.id.head_layout);
        TextView titleView = title.findViewById(R.id.title_view);
        titleView.setText(getString(R.string.me_version_info));

        String versionName = "";
        PackageInfo packageInfo = null;
        TextView versionText = (TextView) this.findViewById(R.id.version_info_name);

        // If the package lookup fails the method returns here, so none of the five fields is
        // filled and each view keeps its layout text.
        try {
            packageInfo =
                getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        TextView versionBuildText = (TextView) this.findViewById(R.id.version_info_build_time);
        versionBuildText.setText("2020-04-14 15:17:49");

        TextView versionBuildNumText = (TextView) this.findViewById(R.id.version_info_build_num);
        versionBuildNumText.setText("1");

        TextView versionCodeText = (TextView) this.findViewById(R.id.version_info_code);
        versionCodeText.setText("118");

        TextView versionCommitText = (TextView) this.findViewById(R.id.version_info_commit);
        String commitHash = "a1dae50305c57daf88059d93628add8ef93afff0";
        // The fixed hash is upper-cased and cut to its first 8 characters.
        versionCommitText.setText(commitHash.toUpperCase().substring(0, 8));

        versionText.setText(versionName);
    }

    @Override
    protected void loadScreenData() {
        View title = findViewById(R.id.head_layout);
        ImageView titleBack = title.findViewById(R.id.back_bt);
        // The activity itself is the listener and does not override onClick, so the back tap is
        // handled by the onClick it inherits from BaseActivity.
        titleBack.setOnClickListener(this);
    }
}
