/*
 * Lets the user choose where an upgrade package comes from: a cloud file list or the phone's own
 * storage. initViews looks up the two source rows and the back button and sets the title.
 * loadScreenData then registers this activity as their click listener, so it relies on those
 * fields already being set. Each source opens a child screen for a result, and this screen closes
 * itself when a child comes back with RESULT_OK.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.BaseActivity;

public class SelectUpgradePackageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlFromCloud;

    private RelativeLayout rlFromPhone;

    private ImageView ivBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_upgrade_package;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_select_package;
    }

    @Override
    protected void initViews() {
        rlFromCloud = (RelativeLayout) findViewById(R.id.rl_from_cloud);
        rlFromPhone = (RelativeLayout) findViewById(R.id.rl_from_phone);
        ivBack = (ImageView) findViewById(R.id.back_bt);
        TextView tvTitle = (TextView) findViewById(R.id.title_view);
        tvTitle.setText(getString(R.string.choose_package));
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadScreenData() {
        rlFromCloud.setOnClickListener(this);
        rlFromPhone.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is not checked, so success from either the cloud screen (1) or the
        // phone screen (2) closes this screen; any other result leaves it open for another try.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * The back button and both source rows share this handler, which loadScreenData registers.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.rl_from_cloud) {
            Intent cloudFilesIntent = new Intent(this, CloudFilesActivity.class);
            startActivityForResult(cloudFilesIntent, 1);

        } else if (id == R.id.rl_from_phone) {
            // Only the phone path resets these shared flags, so the file browser starts outside
            // config-file mode and with no file marked as chosen; the cloud path leaves them as
            // they were.
            GlobalStore.setConfigFileMode(false);
            GlobalStore.setFileChosen(false);
            Intent fileManageIntent = new Intent(this, FileManageActivity.class);
            startActivityForResult(fileManageIntent, 2);

        } else if (id == R.id.back_bt) {
            finish();

        }
    }
}
