/*
 * Runs a camera barcode scan screen and turns the decoded text into a result. Decodes arrive
 * through onResult from FhCaptureManager, or from a picked image in onActivityResult, and both end
 * in handleScannedCode. That method either hands the raw text back to the caller in serial-number
 * mode, or parses it into a Device stored in GlobalStore and opens the stock detail screen. Intent
 * flags read in onCreate decide whether torch state and zoom level are kept in shared preferences
 * across visits. Zoom is reached through reflection into ScanUtils and the library's
 * CameraInstance.
 */
package com.huawei.idcservice.scan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.activity.StockCollectDetailActivity;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.ScanUtils;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;
import com.journeyapps.barcodescanner.camera.CameraManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class ScanActivity extends Activity implements DecoratedBarcodeView.TorchListener, View.OnClickListener,
        FhCaptureManager.ResultCallBack {
    private static final String TAG = ScanActivity.class.getSimpleName();

    private ImageView cameraButton;

    private FhCaptureManager captureManager;

    private DecoratedBarcodeView barcodeView;

    /**
     * Mirrors the torch state reported by the onTorchOn and onTorchOff callbacks; onClick toggles
     * from this value.
     */
    private boolean torchOn = false;

    private ScanUtils scanUtils;

    /**
     * When true, torch changes are saved to shared preferences and the saved state is restored on
     * create.
     */
    private boolean needTorch = false;

    /**
     * When true, the zoom factor is restored from and saved to shared preferences; otherwise a
     * third of the camera's maximum zoom is applied.
     */
    private boolean needScale = false;

    /**
     * Set from the isScannSN extra; when true, handleScannedCode returns the raw text instead of
     * parsing a device.
     */
    private boolean scanSnMode;

    /**
     * Main-thread handler used for the delayed torch and zoom setup, and to bring image decode
     * results back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private CameraManager getCameraManager() {
        // Returns null when no camera instance exists yet, when the reflected getCameraManager
        // returns null, or when any reflection step throws.
        CameraInstance cameraInstance = barcodeView.getBarcodeView().getCameraInstance();
        if (cameraInstance == null) {
            return null;
        }

        try {
            Method getCameraManagerMethod = cameraInstance.getClass().getDeclaredMethod("getCameraManager");
            getCameraManagerMethod.setAccessible(true);// 破解方法的访问权限
            Object getCameraManagerInvoker = getCameraManagerMethod.invoke(cameraInstance);
            if (getCameraManagerInvoker == null) {
                return null;
            }
            return CameraManager.class.cast(getCameraManagerInvoker);
        } catch (Exception e) {
            Log.d("", e.getMessage());
            return null;
        }
    }

    private int getCameraZoomFlag() {
        // Returns -1 when no zoom factor has ever been saved.
        return SharedPreferencesUtil.getInstance().getInt("CaptureActivity.CAMERA_ZOOM_FLAG", -1);
    }

    private int getLastCameraZoomFactor() {
        try {
            // Reads the private lastCameraZoomFactor of ScanUtils by reflection; any failure, such
            // as a missing field, yields 0.
            Field field = scanUtils.getClass().getDeclaredField("lastCameraZoomFactor");
            field.setAccessible(true);// 破解方法的访问权限
            return Integer.class.cast(field.get(scanUtils));
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }

        return 0;
    }

    private boolean isTorchSwitchOn() {
        // Only a positive stored value counts as on; setTorch writes 1 or -1, and the default is
        // -1, so a missing entry reads as off.
        return SharedPreferencesUtil.getInstance().getInt("CaptureActivity.TORCH_SWITCH_FLAG", -1) > 0;
    }

    private boolean hasFlashFeature() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void initZoom() {
        // With needScale the saved factor is applied, which is -1 if nothing was saved; otherwise
        // getInitialZoom picks a default.
        if (needScale) {
            setZoom(getCameraZoomFlag());
        } else {
            setZoom(getInitialZoom());
        }
    }

    private void restoreTorchState() {
        if (needTorch) {
            // The post runs only after onCreate returns, by which time initView has assigned
            // cameraButton, which setTorch uses.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setTorch(isTorchSwitchOn());
                }
            }, 100L);
        }
    }

    private void restartScan() {
        // Resumes capture, decoding and ScanUtils, and restarts the moving scan line; used on
        // every resume and after an empty decode.
        Log.i(TAG, "reStartScan");
        captureManager.onResume();
        captureManager.decode();
        scanUtils.onResume();
        FhViewfinderView.setIfMoveScanLine(true);
    }

    protected void initView() {
        Log.i(TAG, "initView");
        cameraButton = (ImageView) findViewById(R.id.scan_camera_regiest);
        cameraButton.setVisibility(View.VISIBLE);
        // Without a camera flash the torch button is hidden, so a click cannot reach setTorch.
        if (!hasFlashFeature()) {
            cameraButton.setVisibility(View.GONE);
        }
        cameraButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();

        // Stores the current zoom factor, but only when needScale is set; it runs on every finish,
        // including the back-key and result paths.
        saveCameraZoom(getLastCameraZoomFactor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is handled, and only if ScanUtils accepts
        // its URI as an image.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
            Uri uri = data.getData();
            if (!scanUtils.isImage(uri)) {
                return;
            }
            // Image decoding runs off the main thread; a null decode is only logged and leaves the
            // scan screen open.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String stringExtra;
                    Result scanningImage = scanUtils.scanningImage(ScanActivity.this, uri);
                    if (scanningImage == null) {
                        Log.i(TAG, "onActivityResult is null");
                    } else {
                        // 数据返回
                        stringExtra = convertEncoding(scanningImage.toString());
                        Log.i(TAG, "onActivityResult is:" + stringExtra);
                        // The raw text, as the camera path gives it, is handed to handleScannedCode
                        // on the main thread, since it shows toasts and starts activities.
                        final String decodedText = scanningImage.getText();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleScannedCode(decodedText);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Back returns RESULT_OK with an empty resultCode so the caller can tell that no code was
        // scanned.
        resultIntent.putExtra("resultCode", "");
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_camera_regiest) {
            setTorch(!torchOn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitysPool.addActivity(this);
        setContentView(R.layout.activity_scan);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.dbv_custom);
        barcodeView.setTorchListener(this);
        barcodeView.getStatusView().setGravity(Gravity.CENTER_HORIZONTAL);
        barcodeView.setStatusText("");

        scanSnMode = getIntent().getBooleanExtra("isScannSN", false);
        getIntent().getBooleanExtra("qrCode", false);
        needTorch = getIntent().getBooleanExtra("needTorch", false);
        needScale = getIntent().getBooleanExtra("needScale", false);

        restoreTorchState();

        scanUtils = new ScanUtils(this, barcodeView);
        captureManager = new FhCaptureManager(this, barcodeView);
        captureManager.setResultCallBack(this);

        // 启动二维码扫面
        getIntent().putExtra("SCAN_FORMATS", "CODABAR, QR_CODE,"
                + "CODE_39,CODE_93,CODE_128,EAN_8,EAN_13,ITF,UPC_A,UPC_E");
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();

        initView();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        ActivitysPool.removeActivity(this);
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK; only the first, non-repeated press returns empty resultCode
        // and taskSN and finishes, and the event is still offered to the barcode view below.
        if (4 == keyCode && event.getRepeatCount() == 0) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("resultCode", "");
            resultIntent.putExtra("taskSN", "");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        restartScan();

        // Zoom is applied 500 ms after capture resumes; if the camera instance is not ready by
        // then, getInitialZoom falls back to 1.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initZoom();
            }
        }, 500L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Lets the capture manager add its own state to the bundle it later receives in
        // initializeFromIntent.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to ScanUtils, whose return value decides whether the event counts as
        // handled.
        return scanUtils.onTouchEvent(event);
    }

    /**
     * 解析出设备序列号
     *
     * @param content
     *            包含设备序列号字符串
     */
    private boolean parseDeviceCode(String content) {
        String introductionCode = "";
        String versionCode = "";
        long productOnDate = 0L;
        String deviceSN;
        Device device = new Device();
        // Only the text before the first space is the serial. A 16-character serial yields type
        // [0,2), introduction [2,6), version [6,8) and date characters 8 and 9. A 20-character one
        // widens the introduction to [2,10) and shifts the version to [10,12) and the date to 12
        // and 13.
        deviceSN = content.split(" ")[0];
        if (deviceSN.length() == 16) {
            introductionCode = deviceSN.substring(2, 6);
            versionCode = deviceSN.substring(6, 8);
            productOnDate = ZXingUtil.parseDateCode(deviceSN.charAt(8), deviceSN.charAt(9));
            device.setDeviceIntroduction(introductionCode);
        } else if (deviceSN.length() == 20) {
            introductionCode = deviceSN.substring(2, 10);
            versionCode = deviceSN.substring(10, 12);
            productOnDate = ZXingUtil.parseDateCode(deviceSN.charAt(12), deviceSN.charAt(13));
            device.setDeviceIntroduction(introductionCode);
        } else {
            // Any other length, including an empty string, shows a toast, resets the stored device
            // to an empty Device and reports failure.
            ToastUtil.showShortToastCentered(getString(R.string.stock_not_true_device));
            GlobalStore.setDevice(new Device());
            return false;
        }
        String deviceTypeID = deviceSN.substring(0, 2);
        String siteName = getIntent().getStringExtra("siteName");
        // A missing siteName extra is stored as an empty string.
        if (siteName == null) {
            siteName = "";
        }

        device.setData(siteName, deviceTypeID, versionCode, productOnDate, deviceSN);
        GlobalStore.setDevice(device);
        return true;
    }

    /**
     * 处理编码转换BUG
     */
    private String convertEncoding(String stringExtra) {
        try {
            // Text that fits ISO-8859-1 is taken as GB2312 bytes read as Latin-1 and decoded
            // again; other text is returned unchanged, and an unsupported charset yields an empty
            // string.
            if (Charset.forName("ISO-8859-1").newEncoder().canEncode(stringExtra)) {
                stringExtra = new String(stringExtra.getBytes("ISO-8859-1"), "GB2312");
                Log.i(TAG, "ISO8859-1" + stringExtra);
            } else {
                Log.i(TAG, "stringExtra" + stringExtra);
            }
        } catch (UnsupportedEncodingException e) {
            stringExtra = "";
            Log.i(TAG, e.getMessage());
        }
        return stringExtra;
    }

    @Override
    public void onTorchOff() {
        torchOn = false;
    }

    @Override
    public void onTorchOn() {
        torchOn = true;
    }

    @Override
    public void onResult(int resultCode, BarcodeResult rawResult) {
        Log.i(TAG, "scan content" + rawResult.getText());
        handleScanResult(resultCode, rawResult);
    }

    // resultCode 为-1时代表Barcode扫描成功
    private void handleScanResult(int resultCode, BarcodeResult rawResult) {
        Log.i(TAG, "deal code");
        // An empty text restarts the scan instead of finishing.
        if ((resultCode == Activity.RESULT_OK) && (rawResult != null)) {
            String dealResult = rawResult.getText();
            if (TextUtils.isEmpty(dealResult)) {
                Log.i(TAG, "scan content is null");
                restartScan();
            } else {
                handleScannedCode(dealResult);
            }
        }
    }

    public void handleScannedCode(String content) {
        // Both decode paths end here; this must run on the main thread because it shows toasts and
        // starts activities.
        if (scanSnMode) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("taskSN", content);
            resultIntent.putExtra("result", content);
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            try {
                // In device mode the text is re-read from ISO-8859-1 bytes as GBK and trimmed; if
                // that charset is missing, the method returns without finishing.
                content = new String(content.getBytes("iso8859-1"), "GBK").trim();
            } catch (UnsupportedEncodingException e) {
                return;
            }
            // A parse failure finishes at once and returns, so finish at the end is not called a
            // second time.
            if (!parseDeviceCode(content)) {
                finish();
                return;
            }
            Intent intent = new Intent(this, StockCollectDetailActivity.class);
            intent.putExtra("onlyRead", false);
            // Region extras from the incoming intent are passed on; the device itself travels
            // through GlobalStore.
            intent.putExtra("insideRegion", getIntent().getBooleanExtra("insideRegion", false));
            intent.putExtra("currentSiteRegion", getIntent().getStringExtra("currentSiteRegion"));
            startActivity(intent);
        }

        // Both modes close the scan screen here, which also triggers the zoom save in finish.
        finish();
    }

    private void saveCameraZoom(int cameraZoomFactor) {
        // Without needScale nothing is written, so the next needScale visit reuses the previously
        // saved factor.
        if (needScale) {
            SharedPreferencesUtil.getInstance().putInt("CaptureActivity.CAMERA_ZOOM_FLAG", cameraZoomFactor);

        }
    }

    public void setLastCameraZoomFactor(int lastCameraZoomFactor) {
        try {
            // Writes the private field of ScanUtils so that the value saved in finish matches the
            // zoom just applied; failures are only logged.
            Field field = scanUtils.getClass().getDeclaredField("lastCameraZoomFactor");
            field.setAccessible(true);// 破解方法的访问权限
            field.set(scanUtils, lastCameraZoomFactor);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }

    public int getInitialZoom() {
        // Uses a third of the camera's maximum zoom by integer division, for example maxZoom 30
        // gives 10 and maxZoom 10 gives 3. It stays 1 when zoom is unsupported, maxZoom is below
        // 3, or no camera manager is available.
        int initialZoom = 1;
        int divider = 3;

        CameraManager cameraManager = getCameraManager();
        if (cameraManager == null) {
            return initialZoom;
        }

        Camera.Parameters parameters = cameraManager.getCamera().getParameters();
        if (parameters.isZoomSupported()) {
            int maxZoom = parameters.getMaxZoom();
            if (maxZoom >= divider) {
                initialZoom = maxZoom / divider;
            }
        }

        return initialZoom;
    }

    public void setZoom(int lastCameraZoomFactor) {
        try {
            // Calls the private zoom(int) of ScanUtils by reflection and then records the factor;
            // if the call throws, the factor is not recorded.
            Method setZoomMethod = scanUtils.getClass().getDeclaredMethod("zoom", int.class);
            setZoomMethod.setAccessible(true);// 破解方法的访问权限
            setZoomMethod.invoke(scanUtils, lastCameraZoomFactor);
            setLastCameraZoomFactor(lastCameraZoomFactor);
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * 初始化手电筒
     *
     * @param torchOn
     *            是否打开手电筒
     */
    private void setTorch(boolean torchOn) {
        if (torchOn) {
            cameraButton.setImageResource(R.drawable.light_pressed);
            barcodeView.setTorchOn();
        } else {
            cameraButton.setImageResource(R.drawable.light_normal);
            barcodeView.setTorchOff();
        }

        if (needTorch) {
            // Persisted as 1 or -1 to match isTorchSwitchOn, and only when needTorch is set.
            int torchSwitchFlag = torchOn ? 1 : -1;
            SharedPreferencesUtil.getInstance().putInt("CaptureActivity.TORCH_SWITCH_FLAG", torchSwitchFlag);
        }
    }
}
