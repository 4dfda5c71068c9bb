/*
 * Scans with the camera using the qc_zxing_capture layout. onResume creates a CameraManager; once
 * the preview surface exists, initCamera opens it and starts a CaptureActivityHandler, whose
 * decoded results arrive in handleDecode. With the "isScannSN" extra the text goes back to the
 * caller as "taskSN". Otherwise it is parsed as an asset code into a Device in GlobalStore and
 * StockCollectDetailActivity opens. The crop rectangle maps the on-screen frame into camera
 * pixels, the torch follows button presses only, and back navigation returns result code 11.
 */
package com.huawei.idcservice.zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.activity.StockCollectDetailActivity;
import com.huawei.idcservice.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread.
 *
 */
public final class CaptureQcCodeActivity extends CaptureBaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener {

    /**
     * Built by initCamera and set to null in onResume and onPause, so getHandler returns null
     * while the camera is closed.
     */
    private CaptureActivityHandler captureHandler;
    private SurfaceView previewSurface = null;
    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private RelativeLayout containerLayout;
    private RelativeLayout cropView;
    private ImageView scanMaskImage;
    /**
     * Scan frame in camera-resolution pixels; null until initCamera reaches calculateCropRect.
     */
    private Rect cropRect = null;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between opening
     * the camera itself and waiting for the callback.
     */
    private boolean surfaceReady = false;
    private Button lightButton;
    /**
     * Not saved anywhere, so each launch starts with the torch treated as off.
     */
    private boolean torchOn;
    private boolean isScanSn;

    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.qc_zxing_capture);

        previewSurface = (SurfaceView) findViewById(R.id.capture_preview);
        containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanMaskImage = (ImageView) findViewById(R.id.capture_scan_mask);
        lightButton = (Button) findViewById(R.id.capture_light_btn);
        lightButton.setOnClickListener(this);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        // Slides the mask from its top down to 90% of the parent's height in 4.5 seconds,
        // restarting forever.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        mAnimation.setDuration(4500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        scanMaskImage.startAnimation(mAnimation);

        // From the "isScannSN" extra: return the text instead of parsing an asset code.
        isScanSn = getIntent().getBooleanExtra("isScannSN", false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh CameraManager on each resume, since onPause closed the previous driver.
        cameraManager = new CameraManager(getApplication());

        // Cleared so that initCamera builds a new handler bound to the new cameraManager.
        captureHandler = null;

        if (surfaceReady) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(previewSurface.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            previewSurface.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // quitSync stops the preview and ends the decode thread before closeDriver releases the
        // camera.
        if (captureHandler != null) {
            captureHandler.quitSync();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();

        // The callback is kept while the surface exists so that surfaceDestroyed can still clear
        // surfaceReady.
        if (!surfaceReady) {
            previewSurface.getHolder().removeCallback(this);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        beepManager.close();
        cameraManager.closeDriver();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a second surfaceCreated from opening the camera twice.
        if (!surfaceReady) {
            this.surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void handleDecode(Result rawResult) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String resultString = rawResult.getText();
        // Serial mode returns the raw text under "taskSN" only.
        if (isScanSn) {
            Intent intent = new Intent();
            intent.putExtra("taskSN", resultString);
            setResult(Activity.RESULT_OK, intent);
        } else {
            // 资产码解析，扫描后设备实例
            try {
                // Turns the characters back into ISO-8859-1 bytes and reads those bytes as GBK,
                // then trims; if a charset is unsupported the method returns without finishing.
                resultString = new String(resultString.getBytes("iso8859-1"), "GBK").trim();
            } catch (UnsupportedEncodingException e) {
                return;
            }
            // Only a successful parse opens the detail screen, forwarding the region extras; a
            // failed parse finishes at once.
            if (parseDevice(resultString)) {
                Intent intent = new Intent(this, StockCollectDetailActivity.class);
                intent.putExtra("onlyRead", false);
                intent.putExtra("insideRegion", getIntent().getBooleanExtra("insideRegion", false));
                intent.putExtra("currentSiteRegion", getIntent().getStringExtra("currentSiteRegion"));
                startActivity(intent);
            } else {
                finish();
                return;
            }
        }
        finish();
    }

    /**
     * 解析资产码
     *
     * @param resultString
     * @return
     */
    private boolean parseDevice(String resultString) {
        Device mDevice = new Device();

        // Only the text before the first space is parsed; a code with no space is used whole.
        String deviceCode = resultString.split(" ")[0];
        String classCode;
        String typeCode;
        char spceFlagFirst;
        char spceFlagSecond;
        // A 16-character code: characters 0-1 manufacturer, 2-5 class, 6-7 type, 8 and 9 spec
        // flags.
        if (deviceCode.length() == 16) {
            classCode = deviceCode.substring(2, 6);
            typeCode = deviceCode.substring(6, 8);
            spceFlagFirst = deviceCode.charAt(8);
            spceFlagSecond = deviceCode.charAt(9);
            mDevice.setDeviceIntroduction(classCode);
        } else if (deviceCode.length() == 20) {
            classCode = deviceCode.substring(2, 10);
            typeCode = deviceCode.substring(10, 12);
            spceFlagFirst = deviceCode.charAt(12);
            spceFlagSecond = deviceCode.charAt(13);
            mDevice.setDeviceIntroduction(classCode);
        } else {
            // Any other length shows a toast and stores an empty Device, so GlobalStore no longer
            // holds an earlier scan.
            ToastUtil.showToast(getString(R.string.stock_not_true_device));
            GlobalStore.setDevice(new Device());
            return false;
        }
        String manuCode = deviceCode.substring(0, 2);

        String siteName = getIntent().getStringExtra("siteName");
        siteName = (siteName == null ? "" : siteName);

        String spce = ZXingUtil.parseSpec(spceFlagFirst, spceFlagSecond);

        mDevice.setData(siteName, manuCode, typeCode, spce, deviceCode);
        // The detail screen reads the device from GlobalStore; the intent carries only flags.
        GlobalStore.setDevice(mDevice);
        return true;
    }

    /**
     * 初始化相机
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // An already open camera returns early, so neither a handler nor a crop is rebuilt.
        if (cameraManager.isOpen()) {

            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                // Constructing the handler starts the preview and the first decode, so openDriver
                // must succeed first.
                captureHandler = new CaptureActivityHandler(this, cameraManager);
            }

            calculateCropRect();
        } catch (IOException ioe) {
            // Any IOException from opening the camera shows a dialog that finishes the activity
            // when confirmed or cancelled.
            showCameraError();
        }
    }

    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name_idcservice_old));
        builder.setMessage("\u76f8\u673a\u6253\u5f00\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public Rect getCropRect() {
        return cropRect;
    }

    /**
     * 计算特定控件在camera中的区域rect
     */
    private void calculateCropRect() {
        // The resolution's y is paired with screen width and its x with screen height, treating
        // the camera frame as rotated against the layout.
        int xp = cameraManager.getCameraResolution().y;
        int yp = cameraManager.getCameraResolution().x;

        int[] location = new int[2];
        cropView.getLocationInWindow(location);
        int x = location[0];
        // The status bar height is subtracted so the window position is measured from below the
        // status bar.
        int y = location[1] - getStatusBarHeight();

        int width = cropView.getWidth();
        int height = cropView.getHeight();

        int containerWidth = containerLayout.getWidth();
        int containerHeight = containerLayout.getHeight();

        // Each value is scaled by camera pixels per container pixel with integer division. With
        // container 720x1280 and resolution x=1920, y=1080, left 120 becomes 180 and top 300
        // becomes 450. A zero container size would divide by zero.
        int x1 = (x * xp) / containerWidth;
        int y1 = (y * yp) / containerHeight;
        int width1 = (width * xp) / containerWidth;
        int height1 = (height * yp) / containerHeight;

        cropRect = new Rect(x1, y1, x1 + width1, y1 + height1);
    }

    private int getStatusBarHeight() {
        Class<?> c;
        Object obj;
        Field field;
        int x;
        // Stays 0 when the reflective lookup of the system status_bar_height fails in any of the
        // caught ways.
        int height = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            height = getResources().getDimensionPixelSize(x);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e1) {
        } catch (NumberFormatException e) {
        } catch (IllegalArgumentException e) {
        }

        return height;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.capture_light_btn) {
            // The camera and the button's selected state are set to the opposite of torchOn before
            // torchOn flips.
            if (torchOn) {
                cameraManager.setTorch(false);
                lightButton.setSelected(false);
            } else {
                cameraManager.setTorch(true);
                lightButton.setSelected(true);
            }
            torchOn = !torchOn;
        }
    }

    @Override
    public void onBackPressed() {

        setBackResult();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the first back press with result code 11, as onBackPressed sets; the call to
        // super still runs afterward.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
            setBackResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setBackResult() {
        Intent intent = new Intent();
        intent.putExtra("resultCode", "");
        // Result code 11 with an empty "resultCode" extra marks that the user left without
        // scanning.
        setResult(11, intent);
    }

}
