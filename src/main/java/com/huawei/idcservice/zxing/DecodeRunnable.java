/*
 * Runs a decode thread. run() prepares a Looper on the thread it runs on, builds a DecodeHandler
 * and releases the latch, then loops. The handler's hints list the formats from
 * DecodeFormatManager plus DATA_MATRIX and QR_CODE. getHandler() blocks on the latch until run()
 * has created that handler, so other threads receive it only after the thread is set up.
 */
package com.huawei.idcservice.zxing;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DecodeRunnable implements Runnable
{
    private final CaptureBaseActivity activity;
    
    private final CountDownLatch latch;
    
    private final Map<DecodeHintType, Object> hints;
    
    private Handler handler;
    
    public DecodeRunnable(CaptureBaseActivity activity)
    {
        this.activity = activity;
        latch = new CountDownLatch(1);
        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        Collection<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
        decodeFormats.addAll(DecodeFormatManager.getDecodeFormats());
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.DATA_MATRIX));
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }
    
    public Handler getHandler()
    {
        try
        {
            // If the wait is interrupted, the current field is returned as is, which may still be
            // null.
            latch.await();
        }
        catch (InterruptedException ie)
        {
            // continue
        }
        return handler;
    }
    
    @Override
    public void run()
    {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // The count-down must come before loop(), since loop() does not return until the looper
        // quits.
        latch.countDown();
        Looper.loop();
    }
    
}
