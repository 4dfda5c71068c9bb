/*
 * Shows the user's head picture, name and phone, and sends each row to its edit screen. Values are
 * read again on every resume. Name and phone come from the "personal_info" preferences, falling
 * back to the current site's user name and phone number. The picture comes from a file in
 * GlobalConstant.imageDir. The edit screen learns which field to change from the "FromSource"
 * extra.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.BaseActivity;

import java.io.File;

/**
 * 我页面, 个人信息页面: 头像、昵称、手机号。头像进入ChoosePictureActivity, 昵称和手机号进入
 * ModifyPersonalInfoActivity。
 */
public class PersonalInfoActivity extends BaseActivity {
    // 保存个人信息的 SharedPreferences, 与 ModifyPersonalInfoActivity 相同
    private SharedPreferences preferences;

    private ImageView headImageView;

    private TextView nameView;

    private TextView phoneView;

    @Override
    protected int getRootLayoutId() {
        return R.id.main_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_personal_info;
    }

    @Override
    protected void initView() {
        TextView titleView = (TextView) findViewById(R.id.head_layout).findViewById(R.id.title_view);
        titleView.setText(getString(R.string.me_features_personal_information));
        headImageView = (ImageView) findViewById(R.id.personal_info_head_image);
        nameView = (TextView) findViewById(R.id.personal_info_name);
        phoneView = (TextView) findViewById(R.id.personal_info_phone);
        // Opened in MODE_PRIVATE under the name "personal_info", which any screen saving these
        // keys has to use as well.
        preferences = getSharedPreferences("personal_info", Context.MODE_PRIVATE);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.head_layout).findViewById(R.id.back_bt).setOnClickListener(this);
        findViewById(R.id.personal_info_head_layout).setOnClickListener(this);
        findViewById(R.id.personal_info_name_layout).setOnClickListener(this);
        findViewById(R.id.personal_info_phone_layout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a value saved by the modify or picture screen shows at once.
        showPersonalInfo();
    }

    /**
     * Shows the saved name and phone; where nothing is saved, those of the current site.
     */
    private void showPersonalInfo() {
        Site site = GlobalStore.getCurrentSite();
        // Both keys default to an empty string, and an empty value is what triggers the site
        // fallback below.
        String name = preferences.getString("person_name", "");
        String phone = preferences.getString("person_numb", "");
        // The fallback happens only when the saved value is empty. The site value is trimmed, so
        // user name " abc " shows as "abc", while a saved value is shown as stored.
        if (TextUtils.isEmpty(name) && site != null && site.getUserName() != null) {
            name = site.getUserName().trim();
        }
        if (TextUtils.isEmpty(phone) && site != null && site.getPhoneno() != null) {
            phone = site.getPhoneno().trim();
        }
        nameView.setText(name);
        phoneView.setText(phone);

        // The cropped picture that ChoosePictureActivity keeps; the default picture when there is none.
        File faceFile = new File(GlobalConstant.imageDir, ChoosePictureActivity.IMAGE_FILE_NAME_TEMP);
        // decodeFile returns null for a file it cannot decode, so an existing but unreadable file
        // also falls back to default_pic.
        Bitmap bitmap = faceFile.exists() ? BitmapFactory.decodeFile(faceFile.getPath()) : null;
        if (bitmap != null) {
            headImageView.setImageBitmap(bitmap);
        } else {
            headImageView.setImageResource(R.drawable.default_pic);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, back_bt included; the three rows then open
        // their screens.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.personal_info_head_layout) {
            startActivity(new Intent(this, ChoosePictureActivity.class));
        } else if (id == R.id.personal_info_name_layout) {
            Intent intent = new Intent(this, ModifyPersonalInfoActivity.class);
            // "editName" and "editPhone" tell ModifyPersonalInfoActivity which field to edit.
            intent.putExtra("FromSource", "editName");
            startActivity(intent);
        } else if (id == R.id.personal_info_phone_layout) {
            Intent intent = new Intent(this, ModifyPersonalInfoActivity.class);
            intent.putExtra("FromSource", "editPhone");
            startActivity(intent);
        }
    }
}
