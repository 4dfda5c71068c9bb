/*
 * Runs a barcode scanning screen on top of ToolbarCaptureActivity. initView binds the header, hint
 * text, zoom, torch and input controls and routes their clicks to onClick, while decoded results
 * arrive in handleDecode. A decode with text pauses the scanner, formats the text and returns it
 * to the caller with RESULT_OK. A decode with no text makes previewHandler resume scanning three
 * seconds later. Back, from the header button or a key press, returns the last formatted result
 * with code 1111. Each torch toggle is written through saveTorchState, while initTorch and
 * initCameraZoom are left empty here.
 */
package com.huawei.idcservice.ui.activity.check;

import android.app.Activity;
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
import com.journeyapps.barcodescanner.camera.AutoFocusManager;

import example.zxing.ToolbarCaptureActivity;

public class UPSCaptureActivity extends ToolbarCaptureActivity implements SensorEventListener, View.OnClickListener
{

    /**
     * 标题view
     */
    private TextView titleView;

    /**
     * 提示
     */
    private TextView hintsView;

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
     * Last formatted scan text; it stays null until a decode succeeds, so an early back press
     * returns a null extra.
     */
    private String result;

    /**
     * Passed to zoomCamera(int) on each zoom click; starts at 2 and is not restored
     * from saved state here.
     */
    private int zoomLevel=2;

    /**
     * 是否开启闪光灯
     */
    private boolean torchOn = false;

    /**
     * 自定义Handler
     */
    private Handler previewHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 105 is the only one acted on: it resumes the paused barcode view, and
            // restartPreviewAfterDelay is what schedules it.
            switch (msg.what)
            {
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
    public void initView(){
        headLayout = findViewById(R.id.head_include);
        hintsView = findViewById(R.id.tv_hints_ibat);
        titleView = headLayout.findViewById(R.id.title_view);
        titleView.setText(getResources().getString(R.string.ups_scanning));
        hintsView.setText(getResources().getString(R.string.ups_scan_code_text));
        backButton = headLayout.findViewById(R.id.back_bt);
        backButton.setOnClickListener(this);
        // barcodeView is inherited and must be bound here before any click or decode handler
        // dereferences it.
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

    }

    @Override
    public void initCameraZoom() {

    }

    public void onClick(View v){
        switch (v.getId())
        {
            case R.id.back_bt:
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(1111, intent);
                finish();
                break;

            case R.id.ibat_reducing_camer:
                // Each press raises the level by one, and a level past 20 wraps to 0, so from 20
                // the next press gives 0.
                zoomLevel++;
                zoomLevel=zoomLevel>20?0:zoomLevel;
                // Zoom is applied only once a camera instance exists; otherwise just the counter
                // changes.
                if (null != barcodeView.getBarcodeView().getCameraInstance())
                {
                    zoomCamera(zoomLevel);
                }
                break;

            case R.id.ibat_add_camer:
                // Each press lowers the level by one with a floor of 1, so from 1 or 0 the level
                // becomes 1.
                zoomLevel--;
                zoomLevel=zoomLevel>0?zoomLevel:1;
                if (null != barcodeView.getBarcodeView().getCameraInstance())
                {
                    zoomCamera(zoomLevel);
                }
                break;

            case R.id.ibat_capture_light:
                // setTorch returns the state it applied, which keeps torchOn and the button's
                // selected look in step.
                torchOn = setTorch(!torchOn);
                break;

            case R.id.ibat_capture_input:
                // Closes without calling setResult.
                finish();
                break;

            default:
                break;

        }
    }

    private boolean setTorch(boolean enabled)
    {
        if (enabled)
        {
            barcodeView.setTorchOn();
            lightButton.setSelected(true);
        }
        else
        {
            barcodeView.setTorchOff();
            lightButton.setSelected(false);
        }
        // Persists the new state through the inherited saveTorchState on every toggle.
        saveTorchState(enabled);
        return enabled;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Handles every key code the same way and consumes it, returning the current result with
        // code 1111.
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(1111, intent);
        finish();
        return true;
    }

    @Override
    public void handleDecode(final Result result)
    {
        // Pausing first stops further decodes while this one is handled.
        barcodeView.pause();
        String code = result.getText();
        if (code == null){
            restartPreviewAfterDelay(3000L);
            return;
        }
        // Text is cut to at most 62 characters, then two spaces are inserted after the tenth; for
        // example ABCDEFGHIJKL becomes ABCDEFGHIJ  KL, while text of ten characters or fewer gets
        // no spaces.
        if (code.length()>62){
            code=code.substring(0,62);
        }
        char[] charArray = code.toCharArray();
        StringBuilder all=new StringBuilder();
        for (int i = 0; i < charArray.length; i++) {
            all.append(charArray[i]);
            if (i==9){
                all.append("  ");
            }
        }
        this.result = all.toString();
        Intent intent = new Intent();
        intent.putExtra("result", this.result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void restartPreviewAfterDelay(long delayMS) {
        // Posts message 105, so the handler resumes the scanner after delayMS milliseconds.
        previewHandler.sendEmptyMessageDelayed(105, delayMS);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ibat_capture;
    }
}
