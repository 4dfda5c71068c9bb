/*
 * Declares a scan screen that inflates activity_base_scan in onCreate. It gives the capture base
 * class null for its camera manager, handler and crop rectangle, and does nothing with decoded
 * results.
 */
package com.huawei.idcservice.ui.activity.scan;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.Result;
import com.huawei.idcservice.R;
import com.huawei.idcservice.zxing.CameraManager;
import com.huawei.idcservice.zxing.CaptureBaseActivity;

public class BaseScanActivity extends CaptureBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_scan);
    }

    @Override
    public CameraManager getCameraManager() {
        return null;
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public Rect getCropRect() {
        return null;
    }

    @Override
    public void handleDecode(Result result) {

    }
}
