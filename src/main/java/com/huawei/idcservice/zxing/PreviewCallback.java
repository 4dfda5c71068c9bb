/*
 * Forwards one camera preview frame per setHandler call. onPreviewFrame sends the frame bytes
 * under the stored message id, with the camera resolution's x and y as arg1 and arg2. It then
 * clears the handler, so later frames are dropped until setHandler is called again.
 */
package com.huawei.idcservice.zxing;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * 相機預覽Frame回呼時, 把Frame資料通知給Handler
 */
public class PreviewCallback implements Camera.PreviewCallback
{
    
    private static final String TAG = "PreviewCallback";
    
    private final CameraConfigurationManager configManager; // 控制相機屬性調整
    
    private Handler handler; // 處理Callback訊息的Handler
    
    private int messageId;
    
    public PreviewCallback(CameraConfigurationManager configManager)
    {
        this.configManager = configManager;
    }
    
    public void setHandler(Handler handler, int messageId)
    {
        this.handler = handler;
        this.messageId = messageId;
    }
    
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        /**
         * 把預覽Frame交給Handler, 每次setHandler後只送出一次
         */
        Point cameraResolution = configManager.getCameraResolution();
        // Reads the field once into a local, so the null check and the send use the same handler
        // even if setHandler runs meanwhile.
        Handler theHandler = handler;
        // With no resolution yet, the handler is kept and the next frame retries.
        if (cameraResolution != null && theHandler != null)
        {
            Message message = theHandler.obtainMessage(messageId, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            handler = null;
        }
    }
    
}
