/*
 * Hosts a face scan fragment in one of two modes and reports the outcome to the caller through the
 * activity result. startRecognize launches it with request code 200 and sets the "registerFace"
 * extra only in register mode. initViews reads that extra, configures the fragment and its result
 * listener, then adds it to the container. In register mode a captured face image, and in
 * recognition mode a positive match, both end with result code 300. A failed match keeps the
 * screen open with a tip, and the back button returns RESULT_CANCELED.
 */
package com.huawei.idcservice.common.face_recognize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.BigDialog;

public class RecognizeActivity extends BaseActivity {
    private FaceScanFragment scanFragment;
    /**
     * Stays false, meaning recognition mode, unless the launching intent carries "registerFace"
     * set to true.
     */
    private boolean isRegister = false;

    @Override
    protected int getLayoutId() {
        return R.layout.camera_layout;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_recognize;
    }

    @Override
    protected void initViews() {
        if (getIntent() != null) {
            isRegister = getIntent().getBooleanExtra("registerFace", false);
        }
        scanFragment = new FaceScanFragment();
        // In register mode only onFaceImage and onCancel act; onResult is left empty.
        if (isRegister) {
            scanFragment.setRegisterMode(true);
            scanFragment.setResultListener(new OnResultListener() {
                @Override
                public void onFaceImage(byte[] data) {
                    // The same code 300 signals success in both modes; the image bytes are not
                    // passed back to the caller.
                    setResult(300, null);
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onResult(boolean result) {
                }
            });
        } else {
            scanFragment.setFrameLocked(false);
            scanFragment.setRegisterMode(false);
            scanFragment.setResultListener(new OnResultListener() {
                @Override
                public void onResult(boolean result) {
                    // Only a positive match closes the activity.
                    if (result) {
                        setResult(300, null);
                        finish();
                    } else {
                        // The camera is paused so no further frames are checked while the
                        // unauthorized-user tip is shown. The text is set through runOnUiThread so
                        // the view is touched on the main thread, whatever thread delivers the
                        // result.
                        scanFragment.pauseCamera();
                        runOnUiThread(() -> {

                            ((TextView) findViewById(R.id.tv_tip)).setText(getResourceString(R.string.unauthorized_user));
                        });

                    }
                }

                @Override
                public void onCancel() {
                    scanFragment.onDestroy();
                    finish();
                }

                @Override
                public void onFaceImage(byte[] data) {

                }


            });
        }


        // The fragment is added only after its mode and listener are set, so it starts already
        // configured.
        getFragmentManager().beginTransaction().add(R.id.fragment_container, scanFragment).commit();
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadScreenData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                // Back does nothing while canGoBack() is false. Otherwise RESULT_CANCELED tells the
                // caller no face was accepted.
                if (canGoBack()) {
                    setResult(Activity.RESULT_CANCELED, null);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        scanFragment.onPause();
        scanFragment = null;
        super.onDestroy();
    }

    @Override
    protected void applyStatusBarColor() {
        // Sets a white status bar with dark icons, and only on API 23 and later, where
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    /**
     * Entry point for callers, who should match request code 200 in onActivityResult. A null
     * activity is ignored.
     */
    public static void startRecognize(Activity mActivity, boolean isRegister) {
        if (mActivity == null) return;
        if (isRegister) {
            // In register mode the notice dialog comes first, and the activity is started only
            // from the dialog's callback.
            BigDialog.showDialogSafely(mActivity, null, "", mActivity.getString(R.string.add_face_notice), 1, () -> {
                Intent intent = new Intent(mActivity, RecognizeActivity.class);
                intent.putExtra("registerFace", true);
                mActivity.startActivityForResult(intent, 200);
            });
        } else {
            mActivity.startActivityForResult(new Intent(mActivity, RecognizeActivity.class), 200);
        }

    }

}
