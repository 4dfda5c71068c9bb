package com.huawei.idcservice.zxing;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Runs on the decode thread's looper. It takes preview frames sent as R.id.decode, decodes them,
 * and reports each outcome to the activity's handler.
 */
public class DecodeHandler extends Handler
{
    
    private final CaptureBaseActivity activity;
    
    private boolean enabled = true;
    
    private int failedCount = 0;
    
    private final MultiFormatReader reader;
    
    public DecodeHandler(CaptureBaseActivity baseActivity, Map<DecodeHintType, Object> hints)
    {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        this.activity = baseActivity;
    }
    
    @Override
    public void handleMessage(Message message)
    {
        // After R.id.quit, every later message is dropped, including frames still queued.
        if (!enabled)
        {
            return;
        }
        if (message.what == R.id.decode)
        {
            decodeFrame((byte[])message.obj, message.arg1, message.arg2);
        }
        else if (message.what == R.id.quit)
        {
            enabled = false;
            // Stops this thread's looper, so Looper.loop() in DecodeRunnable.run returns and the
            // thread ends.
            Looper.myLooper().quit();
        }
    }
    
    /**
     * Decode the preview frame. If the application is not in landscape mode,
     * the frame is rotated by 90 degrees first. For efficiency, reuse the same
     * reader objects from one decode to the next.
     *
     * @param data the image frame data in YUV format the camera returns
     * @param width image width
     * @param height image height
     */
    private void decodeFrame(byte[] data, int width, int height)
    {
        // 取得相機解析度
        Camera.Size size = activity.getCameraManager().getPreviewSize();
        PlanarYUVLuminanceSource source;
        boolean isLandscape = MyApplication.isLandscape();
        if (!isLandscape)
        {
            // Same length as data. Only the first width*height luminance bytes are filled below,
            // and the rest stay zero.
            byte[] rotatedData = new byte[data.length];
            if (size != null)
            {
                for (int y = 0; y < size.height; y++)
                {
                    for (int x = 0; x < size.width; x++)
                    {
                        // Rotates the luminance plane 90 degrees clockwise: pixel (x, y) moves to
                        // row x, column height-1-y. With width 4 and height 3, pixel (1, 0) lands
                        // at index 1*3+3-0-1 = 5.
                        rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
                    }
                }
                // Swaps the dimensions on the Size object so buildSource is given the rotated
                // frame's width and height.
                int tmp = size.width;
                size.width = size.height;
                size.height = tmp;
                
                source = buildSource(rotatedData, size.width, size.height);
            }
            else
            {
                source = null;
            }
        }
        else if (size != null)
        {
            source = buildSource(data, size.width, size.height);
        }
        else
        {
            source = null;
        }
        
        Result rawResult = null;
        if (source != null)
        {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try
            {
                Result result = reader.decodeWithState(bitmap);
                /**
                 * 不處理UPC_E型別
                 */
                String format = result.getBarcodeFormat().toString().trim();
                // A UPC_E result is treated as a failed decode and reported as R.id.decode_failed.
                if ("UPC_E".equals(format))
                {
                    rawResult = null;
                }
                else
                {
                    rawResult = result;
                }
            }
            catch (ReaderException re)
            {
                // continue
            }
            finally
            {
                // Clears reader state after every attempt, whether it succeeded or threw, so the
                // next frame starts fresh.
                reader.reset();
            }
        }
        
        // 把解碼結果通知給Activity的Handler
        Handler handler = activity.getHandler();
        // A null source, from no preview size or no crop rect, also ends here as decode_failed.
        if (rawResult != null)
        {
            if (handler != null)
            {
                Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                putThumbnail(source, bundle);
                
                message.setData(bundle);
                message.sendToTarget();
            }
        }
        else
        {
            if (handler != null)
            {
                Message message = Message.obtain(handler, R.id.decode_failed);
                message.sendToTarget();
                // Counts only failures that were actually reported to a handler.
                failedCount++;
            }
        }
    }
    
    /**
     * Renders the source's grayscale thumbnail, JPEG-compresses it at quality 50, and stores the
     * bytes under "barcode_bitmap".
     */
    private static void putThumbnail(PlanarYUVLuminanceSource source, Bundle bundle)
    {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width,
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        bundle.putByteArray("barcode_bitmap", out.toByteArray());
    }
    
    /**
     * Builds a luminance source covering the whole preview frame.
     *
     * @param data A preview frame.
     * @param width The width of the image.
     * @param height The height of the image.
     * @return A PlanarYUVLuminanceSource instance, or null if the activity has no crop rect.
     */
    public PlanarYUVLuminanceSource buildSource(byte[] data, int width, int height)
    {
        // Only the crop rect's presence is checked. Its bounds are not applied.
        if (activity.getCropRect() == null)
        {
            return null;
        }
        // Go ahead and assume it's YUV rather than die.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
    
}
