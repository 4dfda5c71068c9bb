package com.huawei.idcservice.scan;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.Intents;
import com.huawei.idcservice.R;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Capture manager that passes decoded results to a ResultCallBack instead of finishing the
 * activity with a result.
 */
public class FhCaptureManager extends CaptureManager {

    private static final String TAG = FhCaptureManager.class.getSimpleName();

    private Activity activity;

    private DecoratedBarcodeView barcodeView;
    /**
     * onRequestPermissionsResult ignores answers that carry any other request code.
     */
    private static int REQUEST_CODE_CAMERA = 250;

    private ResultCallBack resultCallBack;
    public interface ResultCallBack {
        void onResult(int resultCode,BarcodeResult result);
    }
    /**
     * Create a basic CaptureManager with a custom barcode view.
     */
    public FhCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity,barcodeView);
        this.activity = activity;
        this.barcodeView = barcodeView;
        // Without this listener a finish deferred by closeAndFinish() would never complete, and camera errors
        // would show no dialog.
        barcodeView.getBarcodeView().addStateListener(stateListener);

        // Created on the constructing thread's looper; timeouts and decoded results are posted
        // here.
        handler = new Handler();
        // Inactivity finishes the activity without setting a result.
        inactivityTimer = new InactivityTimer(activity, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Finishing due to inactivity");
                finishActivity();
            }
        });
        beepManager = new BeepManager(activity);
    }
    private void finishActivity() {
        activity.finish();
    }
    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else if (!permissionRequested) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_CAMERA);
            permissionRequested = true;
        }
    }
    /**
     * Cancels the inactivity timer and pauses the barcode view.
     */
    @Override
    public void onPause() {
        inactivityTimer.cancel();
        barcodeView.pauseAndWait();
    }

    /**
     * Opens the camera, asking for the permission first where needed, and starts the inactivity timer.
     */
    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission();
        } else {
            barcodeView.resume();
        }
        // The timer starts whether or not the permission was granted.
        inactivityTimer.start();
    }

    /**
     * Returns a timeout result to the calling activity and finishes.
     */
    @Override
    protected void returnResultTimeout() {
        Intent intent = new Intent(Intents.Scan.ACTION);
        intent.putExtra(Intents.Scan.TIMEOUT, true);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        closeAndFinish();
    }

    /**
     * Initializes the scanner from the starting intent.
     *
     * @param intent The Intent that started the Activity. Recognizes SCAN_ORIENTATION_LOCKED,
     *               BEEP_ENABLED and TIMEOUT.
     */
    @Override
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A restored lock wins, because lockOrientation() only computes a new orientation while savedOrientation
        // is -1.
        if (savedInstanceState != null) {
            savedOrientation = savedInstanceState.getInt(SAVED_ORIENTATION_LOCK, -1);
        }

        if (intent != null) {
            // The lock is on by default when the extra is absent.
            boolean orientationLocked = intent.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, true);
            if (orientationLocked) {
                lockOrientation();
            }

            if (Intents.Scan.ACTION.equals(intent.getAction())) {
                // Scan the formats the intent requested
                barcodeView.initializeFromIntent(intent);
            }

            if (!intent.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true)) {
                beepManager.setBeepEnabled(false);
            }

            // The timeout is in milliseconds and is cancelled in onDestroy(). An extra that is not a long
            // reads as 0, so returnResultTimeout() runs on the next loop.
            if (intent.hasExtra(Intents.Scan.TIMEOUT)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        returnResultTimeout();
                    }
                };
                handler.postDelayed(runnable, intent.getLongExtra(Intents.Scan.TIMEOUT, 0L));
            }

            boolean getBarcodeImage =
                    intent.getBooleanExtra(Intents.Scan.BARCODE_IMAGE_ENABLED, false);
        }
    }

    /**
     * Start decoding.
     */
    @Override
    public void decode() {
        barcodeView.decodeSingle(barcodeCallback);
    }

    /**
     * Opens the camera when the permission was granted, otherwise shows the error dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty grantResults, as after an interrupted request, is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                displayFrameworkBugMessageAndExit(null);
            }
        }
    }

    /**
     * Shows an error message dialog that says to restart the application due to a fatal error.
     */
    @Override
    protected void displayFrameworkBugMessageAndExit(String message) {
        // This keeps a dialog from being raised for an activity that is already finishing,
        // destroyed or waiting to finish.
        if (activity.isFinishing() || destroyed || pendingFinish) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.zxing_app_name));
        builder.setMessage(activity.getString(R.string.zxing_msg_camera_framework_bug));
        // OK and cancel both finish, so the user cannot stay on a scanner with no camera.
        builder.setPositiveButton(R.string.zxing_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });
        builder.show();
    }

    private static final String SAVED_ORIENTATION_LOCK = "SAVED_ORIENTATION_LOCK";

    /**
     * -1 means no orientation has been locked yet.
     */
    private int savedOrientation = -1;

    /**
     * Locks the screen to its current orientation.
     */
    @Override
    protected void lockOrientation() {
        if (savedOrientation == -1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            int baseOrientation =
                    activity.getResources().getConfiguration().orientation;

            // This stays 0, which is SCREEN_ORIENTATION_LANDSCAPE, when the configuration is
            // neither landscape nor portrait.
            int orientation = 0;
            if (baseOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Rotation 0 covers devices that are naturally landscape and 90 covers phones
                // turned left. A phone at rotation 270 gets reverse landscape.
                orientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (baseOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Rotation 270 covers devices that are naturally landscape turned to portrait.
                orientation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) ?
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            savedOrientation = orientation;
        }

        activity.setRequestedOrientation(savedOrientation);
    }

    private boolean destroyed = false;
    private boolean pendingFinish = false;
    private boolean permissionRequested = false;

    /**
     * Marks the manager as destroyed and drops the timer and pending callbacks.
     */
    @Override
    public void onDestroy() {
        // This is set first so that displayFrameworkBugMessageAndExit() stops showing its dialog from here on.
        destroyed = true;
        inactivityTimer.cancel();
        // A null token removes every pending callback, including the timeout returnResultTimeout() and any posted
        // returnResult.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Saves the locked orientation.
     *
     * @param outState The instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_ORIENTATION_LOCK, savedOrientation);
    }

    /**
     * Finishes at once if the camera is closed, otherwise as soon as it has closed.
     */
    @Override
    protected void closeAndFinish() {
        // When this is false, the finish is left to the state listener's cameraClosed() through
        // pendingFinish.
        if (barcodeView.getBarcodeView().isCameraClosed()) {
            finishActivity();
        } else {
            pendingFinish = true;
        }
        barcodeView.pause();
        inactivityTimer.cancel();
    }




    private Handler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(final BarcodeResult result) {
            barcodeView.pause();
            beepManager.playBeepSoundAndVibrate();
            // The flag is static, so the scan line stays still in every FhViewfinderView until
            // something sets it back to true.
            FhViewfinderView.setIfMoveScanLine(false);
            // Posting lets the decode callback return first, and lets onDestroy() drop the result if the
            // manager is destroyed meanwhile.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    returnResult(result);
                }
            });
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void returnResult(BarcodeResult result) {
        // With no callback set, the decoded result is dropped and the activity stays open.
        if (null != resultCallBack) {
            resultCallBack.onResult(Activity.RESULT_OK, result);
        }
    }

    public void setResultCallBack(ResultCallBack resultCallBack) {
        this.resultCallBack = resultCallBack;
    }



    private final CameraPreview.StateListener stateListener = new CameraPreview.StateListener() {
        @Override
        public void previewSized() {

        }

        @Override
        public void previewStarted() {

        }

        @Override
        public void previewStopped() {

        }

        @Override
        public void cameraError(Exception error) {
            // Camera errors lead to the same dialog as a denied permission.
            FhCaptureManager.this.displayFrameworkBugMessageAndExit(null);
        }

        @Override
        public void cameraClosed() {
            // This completes a finish that closeAndFinish() deferred because its check was false at that
            // moment.
            if (pendingFinish) {
                Log.d(TAG, "Camera closed; finishing activity");
                finishActivity();
            }
        }
    };
}
