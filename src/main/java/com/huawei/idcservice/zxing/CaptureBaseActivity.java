/*
 * Contract shared by the scanning activities: exposes their handler, camera manager and crop
 * rectangle, and receives decoded results through handleDecode.
 */
package com.huawei.idcservice.zxing;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;

import com.google.zxing.Result;

public abstract class CaptureBaseActivity extends Activity {

    public abstract Handler getHandler();

    public abstract CameraManager getCameraManager();

    public abstract Rect getCropRect();

    public abstract void handleDecode(Result rawResult);

}
