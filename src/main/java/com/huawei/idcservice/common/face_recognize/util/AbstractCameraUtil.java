/*
 * Base camera wrapper whose methods do nothing or return null, so a subclass overrides only what
 * it supports. The preview size and rotation fields hold the defaults 480x640 and 90 degrees until
 * a subclass's openCamera replaces them. The getters return whatever values are current.
 */
package com.huawei.idcservice.common.face_recognize.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.util.HashMap;

public abstract class AbstractCameraUtil {

    protected int previewWidth = 480;

    protected int previewHeight = 640;

    protected int rotationAngle = 90;

    public int getRotationAngle() {
        return rotationAngle;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void release() {
    }

    public void setDisplayOrientation(int i) {

    }

    public void startPreview(SurfaceHolder surfaceHolder){

    }

    public void setPreviewCallback(IPreviewCallback previewCallback){

    }

    public void openCamera(boolean useBack, Activity context, final HashMap<String, Integer> accuracy) {

    }

    public void setZoom(int zoom) {
    }

    public Camera getCamera() {
        return null;
    }

    public void stopPreview() {

    }
}
