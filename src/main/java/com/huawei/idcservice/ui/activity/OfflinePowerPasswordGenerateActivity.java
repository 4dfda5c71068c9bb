package com.huawei.idcservice.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.util.RootCryptUtils;
import com.huawei.idcservice.util.ToastUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Offline start-up: the power-on password of a UPS that is not connected. BootInfo already holds
 * the boot type (offline) set by the caller; the SN comes from the intent ("sn") or is typed in.
 * The password is keyed with the app's crypt key; without that key no password is given.
 */
public class OfflinePowerPasswordGenerateActivity extends BaseActivity {
    private static final int PASSWORD_LENGTH = 8;

    private EditText snInput;

    private TextView passwordText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_power_password;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.offline_password_layout;
    }

    @Override
    protected void initViews() {
        snInput = (EditText) findViewById(R.id.et_offline_sn);
        passwordText = (TextView) findViewById(R.id.tv_offline_password);
        TextView devTypeText = (TextView) findViewById(R.id.tv_offline_dev_type);
        devTypeText.setText(getIntent().getStringExtra("devType"));
        String sn = getIntent().getStringExtra("sn");
        if (!TextUtils.isEmpty(sn)) {
            snInput.setText(sn);
        }
        findViewById(R.id.bt_offline_generate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.bt_offline_generate) {
            return;
        }
        String sn = snInput.getText().toString().trim();
        if (TextUtils.isEmpty(sn)) {
            ToastUtil.showToast(getResourceString(R.string.offline_sn_hint));
            return;
        }
        BootInfo bootInfo = BootInfo.getInstance();
        bootInfo.setEsn(sn);
        String password = generatePassword(sn, bootInfo.getDate(true).substring(0, 8));
        if (password == null) {
            passwordText.setText("");
            bootInfo.setResult(getResourceString(R.string.power_password_fail));
            ToastUtil.showToast(getResourceString(R.string.power_password_fail));
        } else {
            passwordText.setText(getString(R.string.offline_password_result, password));
            bootInfo.setResult(getResourceString(R.string.power_password_success));
        }
        // The offline boot is recorded like an online one, for the boot-log upload.
        bootInfo.makeExcelFileSaveUpgrateInfo();
    }

    /**
     * Digits of HMAC-SHA256(SN + day) under the crypt key; null when the key is not loaded.
     */
    static String generatePassword(String sn, String day) {
        String key = RootCryptUtils.getCryptKeyOne();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((sn + day).getBytes(StandardCharsets.UTF_8));
            StringBuilder digits = new StringBuilder();
            for (int i = 0; digits.length() < PASSWORD_LENGTH; i++) {
                digits.append((digest[i % digest.length] & 0xff) % 10);
            }
            return digits.toString();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
