/*
 * Runs a barcode scanning screen on top of ToolbarCaptureActivity that rejects codes already in a
 * list supplied by the caller. initView reads that list from the codelists extra and wires the
 * header and control clicks into onClick. initTorch and initCameraZoom restore a saved torch state
 * and zoom level. handleDecode formats each decoded text. A new code is returned with result code
 * 1001, while a listed code shows a toast and scanning resumes. A decode with no text resumes
 * after three seconds through previewHandler. Back returns code 1111 and the input button returns
 * 1112, each carrying the last formatted result.
 */
package com.huawei.idcservice.ui.activity.ibatScanning;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.huawei.idcservice.R;
import com.huawei.idcservice.util.ToastUtil;
import com.journeyapps.barcodescanner.camera.AutoFocusManager;

import example.zxing.ToolbarCaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class IbatCaptureActivity extends ToolbarCaptureActivity implements SensorEventListener, View.OnClickListener {

    /**
     * 标题view
     */
    private TextView titleView;


    /**
     * title布局
     */
    private LinearLayout headLayout;

    /**
     * title 返回键
     */
    private ImageView backButton;

    /**
     * 缩小camera
     */
    private ImageView reducingCameraButton;

    /**
     * 放大camera
     */
    private ImageView addCameraButton;

    /**
     * 闪光灯
     */
    private LinearLayout lightButton;

    /**
     * 输入
     */
    private LinearLayout inputButton;

    /**
     * Last formatted code; it is kept even when a decode is rejected as a duplicate, so a later
     * back or input press returns that value.
     */
    private String result;

    /**
     * 是否开启闪光灯
     */
    private boolean torchOn = false;

    /**
     * Replaced in initView by the codelists extra, which can be null; handleDecode checks for
     * that.
     */
    public List<String> mOperationList = new ArrayList<>();

    /**
     * Current zoom, held in the range 1 to 20 by the click handlers; it is 10 unless
     * initCameraZoom finds a saved value.
     */
    private int zoomLevel = 10;

    /**
     * 自定义Handler
     */
    private Handler previewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 重新扫码
                case 105:
                    barcodeView.resume();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        mOperationList = getIntent().getStringArrayListExtra("codelists");
        headLayout = findViewById(R.id.head_include);
        titleView = headLayout.findViewById(R.id.title_view);
        titleView.setText(getResources().getString(R.string.ibat_scanning));
        backButton = headLayout.findViewById(R.id.back_bt);
        backButton.setOnClickListener(this);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        reducingCameraButton = findViewById(R.id.ibat_reducing_camer);
        addCameraButton = findViewById(R.id.ibat_add_camer);
        lightButton = findViewById(R.id.ibat_capture_light);
        inputButton = findViewById(R.id.ibat_capture_input);
        lightButton.setOnClickListener(this);
        inputButton.setOnClickListener(this);
        reducingCameraButton.setOnClickListener(this);
        addCameraButton.setOnClickListener(this);
    }

    @Override
    public void initTorch() {
        // The torch is set 100 ms later on the handler, then torchOn takes the applied state;
        // setTorch also saves that state again.
        previewHandler.postDelayed(new Runnable() {
            public void run() {
                torchOn = setTorch(isTorchOn());
            }
        }, 100L);
    }

    @Override
    public void initCameraZoom() {
        int zoomLevel = getCameraZoom();
        // -1 from getCameraZoom means nothing is saved, so the default of 10 stays.
        this.zoomLevel = zoomLevel == -1 ? this.zoomLevel : zoomLevel;
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_bt:
                intent = new Intent();
                intent.putExtra("result", result);
                setResult(1111, intent);
                finish();
                break;

            case R.id.ibat_add_camer:
                // Raises the zoom by one, capped at 20, so 20 stays 20.
                zoomLevel++;
                zoomLevel = zoomLevel <= 20 ? zoomLevel : 20;
                if (null != barcodeView.getBarcodeView().getCameraInstance()) {
                    zoomCamera(zoomLevel);
                }
                // Saved even when no camera is open, so the next initCameraZoom picks up the
                // value.
                setCameraZoom(zoomLevel);
                break;

            case R.id.ibat_reducing_camer:
                zoomLevel--;
                // Lowers the zoom by one with a floor of 1; from 1 the level stays 1.
                zoomLevel = zoomLevel > 0 ? zoomLevel : 1;
                if (null != barcodeView.getBarcodeView().getCameraInstance()) {
                    zoomCamera(zoomLevel);
                }
                setCameraZoom(zoomLevel);
                break;

            case R.id.ibat_capture_light:
                torchOn = setTorch(!torchOn);
                break;

            case R.id.ibat_capture_input:
                intent = new Intent();
                intent.putExtra("result", result);
                // Same as back, but with code 1112.
                setResult(1112, intent);
                finish();
                break;

            default:
                break;

        }
    }

    private boolean setTorch(boolean enabled) {
        if (enabled) {
            barcodeView.setTorchOn();
            lightButton.setSelected(true);
        } else {
            barcodeView.setTorchOff();
            lightButton.setSelected(false);
        }
        saveTorchState(enabled);
        return enabled;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; other keys go to the base class.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(1111, intent);
        finish();
        return true;
    }

    @Override
    public void handleDecode(final Result result) {
        barcodeView.pause();
        String code = result.getText();
        if (code == null) {
            restartPreviewAfterDelay(3000L);
            return;
        }
        // Text is cut to at most 62 characters, then two spaces are inserted after the tenth; for
        // example ABCDEFGHIJKL becomes ABCDEFGHIJ  KL.
        if (code.length() > 62) {
            code = code.substring(0, 62);
        }
        char[] charArray = code.toCharArray();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < charArray.length; i++) {
            all.append(charArray[i]);
            if (i == 9) {
                all.append("  ");
            }
        }
        this.result = all.toString();
        // The check uses the formatted text with its spaces, so list entries match only when they
        // are in that same form.
        if (null != mOperationList && mOperationList.contains(this.result)) {
            ToastUtil.showToast(getResources().getString(R.string.ibat_scan_code_contains));
            // Resumes at once, not after the three-second delay used for empty decodes.
            barcodeView.resume();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("result", this.result);
        setResult(1001, intent);
        finish();
    }

    public void restartPreviewAfterDelay(long delayMS) {
        previewHandler.sendEmptyMessageDelayed(105, delayMS);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ibat_capture;
    }
}
