/*
 * Lists four certificate targets, each shown as a CustomSettingButton with its own title adapter,
 * and makes sure a certificate directory exists for each under GlobalConstant.CERT_FILE_PATH.
 * Tapping a target stores its device-type string in SharedPreferences under
 * CERT_CHANGE_DEVICE_TYPE and then opens ChangeCertActivity. That intent carries no extras, so the
 * stored preference is how the choice made here is passed on. initData and initListener use the
 * buttons found by initView, so initView has to run first.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.view.setting.CustomBasicItemViewH;
import com.huawei.idcservice.ui.view.setting.CustomSettingButton;
import com.huawei.idcservice.ui.view.setting.CustomSettingData;
import com.huawei.idcservice.ui.view.setting.CustomSettingViewItemData;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Description: The class for cert device choose UI<br>
 */
public class CertChangeDeviceChooseActivity extends BaseActivity {
    /**
     * Preference key for the selected device type. It is rewritten on every tap before
     * ChangeCertActivity starts, so the last tap wins.
     */
    public static final String CERT_CHANGE_DEVICE_TYPE = "CERT_CHANGE_DEVICE_TYPE";

    /**
     * Working fields reused by copyCerToFile. Each button gets fresh instances, and after that
     * method runs both fields hold the iCloud entry.
     */
    private CustomSettingData settingData = null;

    private CustomSettingViewItemData settingItemData = null;

    private CustomSettingButton upsButton;

    private CustomSettingButton ids2000Button;

    private CustomSettingButton netcol8000Button;

    private CustomSettingButton icloudButton;

    /**
     * Does nothing for a path that CheckFileUtils rejects or cannot resolve to a File. An existing
     * directory is left as it is, and the result of mkdirs is not checked.
     */
    private void createDirectory(String fileUrl) {
        if (!CheckFileUtils.isValidPath(fileUrl)) {
            return;
        }
        File dir = null;
        try {
            dir = CheckFileUtils.getFile(fileUrl);
        } catch (FileNotFoundException e) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Builds one adapter per button, each with a new item object, a new data object and a new
     * CustomBasicItemViewH, so no two buttons share these objects. The UPS entry is not marked
     * checked; the other three are. Titles come from the UPS5000 enum, two literal names and the
     * icloud string resource.
     */
    public void copyCerToFile() {
        settingItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(GlobalEnum.DeviceType.UPS5000.toString());
        settingItemData.setData(settingData);
        settingItemData.setItemView(new CustomBasicItemViewH(this));
        upsButton.setAdapter(settingItemData);

        settingItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle("IDS");
        settingData.setChecked(true);
        settingItemData.setData(settingData);
        settingItemData.setItemView(new CustomBasicItemViewH(this));
        ids2000Button.setAdapter(settingItemData);

        settingItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle("NetCol8000");
        settingData.setChecked(true);
        settingItemData.setData(settingData);
        settingItemData.setItemView(new CustomBasicItemViewH(this));
        netcol8000Button.setAdapter(settingItemData);

        settingItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(this.getString(R.string.icloud));
        settingData.setChecked(true);
        settingItemData.setData(settingData);
        settingItemData.setItemView(new CustomBasicItemViewH(this));
        icloudButton.setAdapter(settingItemData);
    }

    @Override
    protected void initData() {
        // The adapters are set before the directories are created. The IDS, NetCol8000 and iCloud
        // directory names are the same strings the matching listeners store.
        copyCerToFile();
        createDirectory(GlobalConstant.CERT_FILE_PATH + File.separator + "UPS5000");
        createDirectory(GlobalConstant.CERT_FILE_PATH + File.separator + "IDS");
        createDirectory(GlobalConstant.CERT_FILE_PATH + File.separator + "iCloud");
        createDirectory(GlobalConstant.CERT_FILE_PATH + File.separator + "NetCol8000");
    }

    @Override
    protected void initView() {
        View head = findViewById(R.id.head_layout);
        ((TextView)head.findViewById(R.id.title_view)).setText(getString(R.string.me_cert_device_choose));
        upsButton = (CustomSettingButton) findViewById(R.id.me_cert_device_ups);
        ids2000Button = (CustomSettingButton) findViewById(R.id.me_cert_device_ids2000);
        netcol8000Button = (CustomSettingButton) findViewById(R.id.me_cert_device_netcol_C);
        icloudButton = (CustomSettingButton) findViewById(R.id.me_cert_icloud);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_cert_device_choose;
    }

    @Override
    protected int getRootViewId() {
        return R.id.main_layout;
    }

    @Override
    protected void initListener() {
        View head = findViewById(R.id.head_layout);
        head.findViewById(R.id.back_bt).setOnClickListener(this);
        // The four listeners differ only in the string they store. The preference is written
        // before startActivity is called.
        upsButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                SharedPreferencesUtil.getInstance().putString(CERT_CHANGE_DEVICE_TYPE,
                        GlobalEnum.DeviceType.UPS5000.toString());
                Intent intent = new Intent(CertChangeDeviceChooseActivity.this,
                        ChangeCertActivity.class);
                startActivity(intent);
            }
        });
        ids2000Button.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                SharedPreferencesUtil.getInstance().putString(CERT_CHANGE_DEVICE_TYPE,
                        "IDS");
                Intent intent = new Intent(CertChangeDeviceChooseActivity.this,
                        ChangeCertActivity.class);
                startActivity(intent);
            }
        });
        netcol8000Button.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                SharedPreferencesUtil.getInstance().putString(CERT_CHANGE_DEVICE_TYPE,
                        "NetCol8000");
                Intent intent = new Intent(CertChangeDeviceChooseActivity.this,
                        ChangeCertActivity.class);
                startActivity(intent);
            }
        });
        icloudButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {

            @Override
            public void onSettingButtonClick() {
                SharedPreferencesUtil.getInstance().putString(CERT_CHANGE_DEVICE_TYPE,
                        "iCloud");
                Intent intent = new Intent(CertChangeDeviceChooseActivity.this,
                        ChangeCertActivity.class);
                startActivity(intent);
            }
        });
    }
}
