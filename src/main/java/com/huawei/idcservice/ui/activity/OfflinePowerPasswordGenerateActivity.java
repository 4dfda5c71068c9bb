/*
 * Screen that fills four text fields: device type and SN from the starting Intent's extras, the
 * boot type held by BootInfo, and a fixed text saying that no password is available.
 */
package com.huawei.idcservice.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.ui.base.BaseActivity;

/**
 * Offline start-up of a UPS that is not connected. The callers set the boot type (offline) in
 * BootInfo and pass the device type ("devType") and, from a created site, its SN ("sn"). No code
 * of the app shows how an offline power-on password is derived, so this screen shows the boot
 * information it is given and says that the password cannot be generated offline.
 */
public class OfflinePowerPasswordGenerateActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_power_password;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.offline_password_layout;
    }

    /**
     * A missing "devType" or "sn" extra gives null, which the TextView shows as empty text, so a
     * caller without a site SN still gets the screen.
     */
    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_offline_dev_type)).setText(getIntent().getStringExtra("devType"));
        ((TextView) findViewById(R.id.tv_offline_sn)).setText(getIntent().getStringExtra("sn"));
        ((TextView) findViewById(R.id.tv_offline_boot_type)).setText(BootInfo.getInstance().getBootType());
        ((TextView) findViewById(R.id.tv_offline_password)).setText(R.string.offline_password_unavailable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
