/*
 * Shows a full-screen zoomable image, taken from the file path or content URI in the intent's name
 * extra, over a fully transparent background; the activity is held in ActivitysPool from creation
 * until destruction.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.view.ZoomImageView;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.FileNotFoundException;

/**
 * 图片流显示
 */

public class ActivityImageShower extends Activity {
    private LinearLayout bigImageLayout;

    private ZoomImageView zoomImageView;

    /**
     * name is first decoded as a file path; when a type extra is present, name is then parsed as a
     * content URI and a successful decode replaces the image shown.
     */
    private void showImage() {
        bigImageLayout.getBackground().setAlpha(0); // 0~255透明度值
        Intent intent = getIntent();
        Bitmap bitmap = null;
        if (intent != null) {
            String name = intent.getStringExtra("name");
            if (name != null) {
                bitmap = BitmapFactory.decodeFile(name);
                if (bitmap != null) {
                    zoomImageView.setImage(bitmap);
                }
            }

            String type = intent.getStringExtra("type");

            if (type != null) {
                ContentResolver cr = getContentResolver();
                Uri uri = Uri.parse(name);
                try {
                    bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
                    if (bitmap != null) {
                        zoomImageView.setImage(bitmap);
                    }
                } catch (FileNotFoundException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
    }

    private void initViews() {
        bigImageLayout = (LinearLayout) findViewById(R.id.big_iv);
        zoomImageView = (ZoomImageView) findViewById(R.id.iv_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitysPool.addActivity(this);
        setContentView(R.layout.imageshower);
        // Views must be bound first, since showImage uses both fields.
        initViews();
        showImage();
    }

    @Override
    protected void onDestroy() {
        // The view reference is dropped before super.onDestroy, and the pool entry is removed
        // afterwards.
        zoomImageView = null;
        super.onDestroy();
        ActivitysPool.removeActivity(this);
    }
}
