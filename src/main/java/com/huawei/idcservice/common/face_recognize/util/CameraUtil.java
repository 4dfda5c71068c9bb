/*
 * Opens a front or back camera through the legacy Camera API, picks a preview size and display
 * rotation, and forwards each NV21 preview frame to an IPreviewCallback. openCamera must come
 * first because it sets the camera field that every other method uses. Callers then attach the
 * callback and orientation and call startPreview with a surface, and finally release. stopPreview,
 * startPreview, setDisplayOrientation and release skip a null camera, but setZoom needs a camera
 * that opened successfully.
 */
package com.huawei.idcservice.common.face_recognize.util;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CameraUtil extends AbstractCameraUtil implements Camera.PreviewCallback {

    private Camera camera;
    private IPreviewCallback previewCallback;

    private int cameraId = 1;

    @Override
    public void openCamera(boolean useBack, Activity context, final HashMap<String, Integer> accuracy) {
        // Any exception is only logged. If Camera.open fails, the camera field stays null and
        // getCamera reports null.
        try {
            if (useBack) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            Camera.Parameters param = camera.getParameters();
            // A stored "faceDefaultPreview" preference forces 640x480 even when a larger matching
            // size exists.
            boolean defaultPreview = SharedPreferencesUtil.getInstance().getBoolean("faceDefaultPreview", false);
            Camera.Size size = findBestPreviewSize(camera.getParameters(), 640, 480);
            if (defaultPreview || size == null) {
                previewWidth = 640;
                previewHeight = 480;
            } else {
                previewWidth = size.width;
                previewHeight = size.height;
            }

            // Computed after cameraId is set above, because getCameraDisplayOrientation reads it.
            rotationAngle = getCameraDisplayOrientation(context);
            param.setPreviewSize(previewWidth, previewHeight);
            param.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(param);
            // Registering this object routes every frame to onPreviewFrame, which forwards it only
            // once setPreviewCallback has supplied a listener.
            camera.setPreviewCallback(this);

            Log.d("", "width：" + previewWidth + ";height :" + previewHeight + ";angle:" + rotationAngle);
        } catch (Exception e) {
            Log.d("", e.getMessage() + Arrays.toString(e.getStackTrace()));
        }

    }

    @Override
    public void setZoom(int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void stopPreview() {
        if (camera != null)
            camera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewCallback != null)
            previewCallback.onPreviewFrame(data, camera);
    }

    @Override
    public void setPreviewCallback(IPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    @Override
    public void startPreview(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            try {
                // The surface must be attached before startPreview. A failure in either call is
                // only logged.
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
                Log.d("", e.getMessage() + Arrays.toString(e.getStackTrace()));
            }

        }

    }

    @Override
    public void release() {
        // The callback is detached before release so no frame arrives afterwards. Nulling the
        // field turns later calls into no-ops.
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }


    /**
     * Keeps only sizes that are the same whole multiple of both targets. For example, 1280x960 (2
     * and 2) is kept, 1280x720 is dropped because 720 % 480 != 0, and 1920x960 (3 vs 2) is
     * dropped. It returns the widest kept size, or null if none match or the list is null.
     */
    private Camera.Size findBestPreviewSize(Camera.Parameters camPara, int match_w, int match_h) {

        List<Camera.Size> supportedPreviewSizes = camPara.getSupportedPreviewSizes();

        List<Camera.Size> items = new ArrayList<>();

        if (supportedPreviewSizes != null) {
            for (Camera.Size size : supportedPreviewSizes) {

                if (size.width % match_w == 0 && size.height % match_h == 0) {
                    if (size.width / match_w == size.height / match_h) {
                        items.add(size);
                    }
                }
            }

            Collections.sort(items, (o1, o2) -> o2.width - o1.width);

            if (!items.isEmpty()) {
                return items.get(0);
            }
        }
        return null;
    }

    private int getCameraDisplayOrientation(Activity context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // An unrecognized display rotation is treated as 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        // For a back camera with sensor orientation 90 at ROTATION_0, the result is (90 - 0 + 360)
        // % 360 = 90. For a front camera with orientation 270 at ROTATION_90, (270 + 90) % 360 =
        // 0, then (360 - 0) % 360 = 0; the second step inverts the angle for the mirrored front
        // preview.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
        } else {  // front-facing
            result = (info.orientation + degrees + 360) % 360;
            result = (360 - result) % 360;
        }
        return result;
    }

    @Override
    public void setDisplayOrientation(int rotationAngle) {
        if (camera != null) {
            camera.setDisplayOrientation((rotationAngle));
        }
    }
}
