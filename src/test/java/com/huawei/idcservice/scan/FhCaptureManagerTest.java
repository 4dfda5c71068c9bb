/*
 * Checks that a QR code made from a fixed serial decodes back to the same text along two routes.
 * The first writes a PNG to the activity's cache and reads it through ScanUtils.scanningImage. The
 * second runs the raw pixel frame through the scanner's default decoder and hands the result to
 * FhCaptureManager.returnResult, which passes it to the callback set with setResultCallBack.
 * Native graphics mode is needed so that Bitmap.compress and getPixels work on real pixel data.
 */
package com.huawei.idcservice.scan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.networkenergy.appplatform.common.utils.ScanUtils;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class FhCaptureManagerTest {
    private static final String SN = "2102311234567890";

    @Test
    public void zxingEncodedBitmapComesBackAsText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BitMatrix matrix = new QRCodeWriter().encode(SN, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // BitMatrix.get takes (x, y) while the pixel array is row-major, so the index is y
                // * 240 + x. A set module becomes opaque black and any other module opaque white.
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
        DecoratedBarcodeView view = new DecoratedBarcodeView(activity);
        FhCaptureManager manager = new FhCaptureManager(activity, view);
        // A one-element array lets the lambda store the callback's text, because a lambda can
        // capture only effectively final locals.
        final String[] returned = new String[1];
        manager.setResultCallBack((resultCode, result) -> returned[0] = result.getText());

        // Picked-image path: a PNG file decoded by ScanUtils.
        File png = new File(activity.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Result fromImage = new ScanUtils(activity, view).scanningImage(activity, Uri.fromFile(png));
        assertEquals(SN, fromImage.getText());

        // Camera path: the frame through the scanner's decoder, the result through the manager.
        int[] frame = new int[240 * 240];
        bitmap.getPixels(frame, 0, 240, 0, 0, 240, 240);
        // An empty hint map leaves the decoder with its default formats and hints.
        Result decoded = new DefaultDecoderFactory().createDecoder(new HashMap<DecodeHintType, Object>())
                .decode(new RGBLuminanceSource(240, 240, frame));
        // The BarcodeResult is built without source data, and only the wrapped Result's text is
        // read back through the callback.
        manager.returnResult(new BarcodeResult(decoded, null));
        assertEquals(SN, returned[0]);
    }
}
