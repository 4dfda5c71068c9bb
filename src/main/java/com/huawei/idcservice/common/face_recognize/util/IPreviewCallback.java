/*
 * Receives each raw preview frame that CameraUtil forwards, together with its camera.
 */
package com.huawei.idcservice.common.face_recognize.util;

import android.hardware.Camera;

public interface IPreviewCallback {
    void onPreviewFrame(byte[] data, Camera camera);
}
