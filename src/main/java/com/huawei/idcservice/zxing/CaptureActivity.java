/*
 * Runs the camera scan screen. onResume creates a CameraManager; once the preview surface exists,
 * initCamera opens the camera and starts a CaptureActivityHandler, whose decoded results arrive in
 * handleDecode. Intent extras decide what happens to a result: it is either returned to the caller
 * as a serial number, or parsed as an asset code into a Device that is stored in GlobalStore
 * before StockCollectDetailActivity opens. getCropRect exposes the on-screen frame mapped into
 * camera pixels. Other extras make the torch state and the pinch-zoom level persist in
 * SharedPreferences, and onPause tears down the handler, timer, beep and driver so the next
 * onResume can rebuild them.
 */
package com.huawei.idcservice.zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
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
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread.
 *
 */
public final class CaptureActivity extends CaptureBaseActivity implements SurfaceHolder.Callback,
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
    private ScaleGestureDetector scaleDetector;
    private RelativeLayout cropView;
    private ImageView scanMaskImage;
    private RelativeLayout qrCodeLayout;
    private ImageView qrCodeImage;
    private View mScanLine;
    /**
     * Scan frame in camera-resolution pixels; it stays null until initCamera reaches
     * calculateCropRect.
     */
    private Rect cropRect = null;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between opening
     * the camera itself and waiting for the callback.
     */
    private boolean surfaceReady = false;
    private Button lightButton;
    /**
     * Torch state as last requested through toggleTorch; onClick inverts it.
     */
    private boolean torchOn;
    // 是否记住闪光灯状态
    private boolean needTorch = false;
    /**
     * From the "needScale" extra: zoom levels are saved on pinch end and restored in applyZoom.
     */
    private boolean needScale = false;

    /**
     * From the "isScannSN" extra: the scanned text goes back to the caller instead of being parsed
     * as an asset code.
     */
    private boolean isScanSn;
    /**
     * From the "qrCode" extra: shows the QR layout and crops to it instead of cropView.
     */
    private boolean isQrCodeMode;

    /**
     * Zoom level last accepted by cameraManager.setZoom, not the level that was asked for.
     */
    private int zoomLevel = 1;

    /**
     * The zoom level when the current pinch began; scale factors of a pinch are cumulative.
     */
    private int zoomBase = 1;

    /**
     * Bound to the main looper so the delayed torch restore runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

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

        setContentView(R.layout.zxing_capture);
        mScanLine = findViewById(R.id.v_line);
        previewSurface = (SurfaceView) findViewById(R.id.capture_preview);
        containerLayout = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanMaskImage = (ImageView) findViewById(R.id.capture_scan_mask);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qr_code);
        lightButton = (Button) findViewById(R.id.capture_light_btn);
        lightButton.setOnClickListener(this);

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        // Slides from its own top down to 90% of the parent's height in 4.5 seconds and restarts
        // forever; one animation object drives both the mask and the QR image.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.90f);
        mAnimation.setDuration(4500);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.RESTART);
        scanMaskImage.startAnimation(mAnimation);
        qrCodeImage.startAnimation(mAnimation);

        // Extras are read after the views exist because the QR branch below switches view
        // visibility.
        isScanSn = getIntent().getBooleanExtra("isScannSN", false);
        isQrCodeMode = getIntent().getBooleanExtra("qrCode", false);
        needTorch = getIntent().getBooleanExtra("needTorch", false);
        needScale = getIntent().getBooleanExtra("needScale", false);
        if (isQrCodeMode) {
            cropView.setVisibility(View.GONE);
            qrCodeLayout.setVisibility(View.VISIBLE);
            // In QR mode the scan line fades from opaque to clear in 0.5 s and back, forever.
            Animation scanAnimation = new AlphaAnimation(1.0f, 0.0f);
            scanAnimation.setDuration(500);
            scanAnimation.setRepeatCount(-1);
            scanAnimation.setRepeatMode(Animation.REVERSE);
            mScanLine.startAnimation(scanAnimation);
        } else {
            cropView.setVisibility(View.VISIBLE);
            qrCodeLayout.setVisibility(View.GONE);
        }
        // The torch restore is posted 100 ms later; toggleTorch skips the camera call when
        // cameraManager is still null but saves the state anyway.
        initTorchState();

        // 放大缩小
        LocalGestureDetector gestureDetector = new LocalGestureDetector() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                zoomBase = zoomLevel;
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleChanged(float scale) {
                adjustZoom(scale);
            }

            @Override
            public void onScaleFinished() {
                saveZoom(zoomLevel);
            }
        };
        scaleDetector = new ScaleGestureDetector(this, gestureDetector);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes only to the scale detector, and its answer becomes this method's return
        // value.
        return scaleDetector.onTouchEvent(event);
    }

    /**
     * 适应手势缩放
     *
     * @param scale
     */
    private void adjustZoom(float scale) {
        // A start level of zero or less has nothing to multiply, so it restarts at 2; for example,
        // start level 4 with scale 1.5 asks for 6.
        int input = zoomBase <= 0? 2 : (int) (this.zoomBase * scale);
        // Storing setZoom's return value keeps zoomLevel equal to what the camera accepted, so the
        // next pinch starts from a real level.
        this.zoomLevel = this.cameraManager.setZoom(input);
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
        // Releases the timer, sound and camera; mScanLine's animation is also cleared because it
        // repeats forever.
        inactivityTimer.shutdown();
        beepManager.close();
        cameraManager.closeDriver();
        mScanLine.clearAnimation();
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
        // Every decode resets the inactivity timer and gives audible and vibration feedback before
        // the result is used.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String resultString = rawResult.getText();
        if (isScanSn) {
            Intent intent = new Intent();
            // The same text goes out under both "taskSN" and "result", so callers reading either
            // key get it.
            intent.putExtra("taskSN", resultString);
            intent.putExtra("result", resultString);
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
            // Only a successful parse opens the detail screen, forwarding the two region extras
            // from the incoming intent; a failed parse finishes at once.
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
        // Reached in serial mode after setResult, and in asset mode after the detail screen
        // starts.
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
        // A 16-character code splits as: characters 0-1 manufacturer, 2-5 class, 6-7 type, 8 and 9
        // spec flags.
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
        // A missing "siteName" extra becomes an empty string before it is passed to setData.
        siteName = (siteName == null ? "" : siteName);

        String spce = ZXingUtil.parseSpec(spceFlagFirst, spceFlagSecond);

        mDevice.setData(siteName, manuCode, typeCode, spce, deviceCode);
        // The parsed device reaches StockCollectDetailActivity through GlobalStore; the intent
        // carries only flags.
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
        // An already open camera returns early, so neither a new handler, a crop nor a zoom change
        // is applied.
        if (cameraManager.isOpen()) {

            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                // Constructing the handler starts the preview and the first decode, which is why
                // openDriver must succeed first.
                captureHandler = new CaptureActivityHandler(this, cameraManager);
            }

            // The crop follows whichever frame onCreate made visible.
            if (isQrCodeMode) {
                calculateCropRect(qrCodeLayout);
            } else {
                calculateCropRect(cropView);
            }
        } catch (IOException ioe) {
            showCameraError();
        }
        // applyZoom runs on both the success path and the IOException path.
        applyZoom();
    }

    private void showCameraError() {
        // Both the button and cancelling the dialog finish the activity.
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
     *
     * @param cropView
     */
    private void calculateCropRect(RelativeLayout cropView) {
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
        // container 720x1280 and resolution x=1920, y=1080: xp=1080, yp=1920; left 120 gives 180,
        // top 300 gives 450, and a 480x480 frame gives 720x720, so the rect is (180,450,900,1170).
        // A container of width or height 0 would divide by zero.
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
        // Looks up the system status_bar_height dimension by reflection; any of the caught
        // failures leaves 0.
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

    /**
     * 初始化默认闪光灯状态
     */
    private void initTorchState() {
        if (needTorch) {
            // After 100 ms the saved torch state is applied, so the torch comes back as it was
            // left.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    torchOn = toggleTorch(isTorchSaved());
                }
            }, 100);
        }
    }

    private void applyZoom() {
        if (needScale) {
            // getSavedZoom returns -1 when nothing is saved, and that value is passed to setZoom
            // unchanged.
            this.zoomLevel = this.cameraManager.setZoom(getSavedZoom());
        } else {
            this.zoomLevel = this.cameraManager.setZoom(this.cameraManager.getDefaultZoom());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.capture_light_btn) {
            torchOn = toggleTorch(!torchOn);
        }
    }

    /**
     * Returns the requested state even when there is no camera, so torchOn follows the request.
     */
    private boolean toggleTorch(boolean torchState) {
        if (cameraManager != null) {
            cameraManager.setTorch(torchState);
            lightButton.setSelected(torchState);
        }
        saveTorchState(torchState);
        return torchState;
    }

    private void saveTorchState(boolean torchOn) {
        if (needTorch) {
            // Stored as 1 or -1 so that the default of -1 in isTorchSaved reads as off.
            int openFlag = torchOn ? 1 : -1;
            SharedPreferencesUtil.getInstance().putInt("CaptureActivity.TORCH_SWITCH_FLAG", openFlag);
        }
    }

    /**
     * 保存的闪光灯状态是否为开启
     */
    private boolean isTorchSaved() {
        int open = SharedPreferencesUtil.getInstance().getInt("CaptureActivity.TORCH_SWITCH_FLAG", -1);
        // Only a positive stored flag counts as on; the default of -1 counts as off.
        return open > 0;
    }

    private void saveZoom(int zoomLevel) {
        if (needScale) {
            // Written only when zoom persistence was requested, on each pinch end.
            SharedPreferencesUtil.getInstance().putInt("CaptureActivity.CAMERA_ZOOM_FLAG", zoomLevel);
        }
    }

    private int getSavedZoom() {
        // -1 when no zoom has been saved.
        return SharedPreferencesUtil.getInstance().getInt("CaptureActivity.CAMERA_ZOOM_FLAG", -1);
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        // A back press still reports RESULT_OK, with an empty "resultCode".
        intent.putExtra("resultCode", "");
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first key-down of back, sets both keys empty and finishes; super.onKeyDown still
        // runs afterward.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent();
            intent.putExtra("resultCode", "");
            intent.putExtra("taskSN", "");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private static abstract class LocalGestureDetector extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * -1 marks that no factor has been seen yet; it is not reset between pinches.
         */
        private float lastScale = -1f;
        private float scaleThreshold = 0.03f;

        public abstract void onScaleFinished();

        public abstract void onScaleChanged(float scale);

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScale = detector.getScaleFactor();
            if (lastScale != -1f) {
                // Changes under 0.03 are ignored: after 1.10, a factor of 1.12 is dropped and 1.14
                // is forwarded and becomes the new reference.
                if ((Math.abs(newScale - lastScale) >= this.scaleThreshold)) {
                    onScaleChanged(newScale);
                    lastScale = newScale;
                }
            } else {
                lastScale = newScale;
            }
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Called after the base handling so the subclass can save the final zoom.
            onScaleFinished();
        }
    }
}
