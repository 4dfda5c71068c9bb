package com.huawei.idcservice.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.idcservice.R;
import com.huawei.networkenergy.appplatform.common.utils.ScanUtils;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {
    private static final String SN = "2102311234567890";

    private static Bitmap qrBitmap(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                pixels[y * 240 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void snModeReturnsTheDecodedText() throws Exception {
        Intent intent = new Intent().putExtra("isScannSN", true);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        Bitmap bitmap = qrBitmap(SN);

        // Picked-image path: the PNG is decoded by ScanUtils.
        File png = new File(activity.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DecoratedBarcodeView view = activity.findViewById(R.id.dbv_custom);
        Result fromImage = new ScanUtils(activity, view).scanningImage(activity, Uri.fromFile(png));
        assertNotNull(fromImage);
        assertEquals(SN, fromImage.getText());

        // Camera path: the frame goes through the scanner's decoder and the result callback.
        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        Result decoded = new DefaultDecoderFactory().createDecoder(new java.util.HashMap<com.google.zxing.DecodeHintType, Object>())
                .decode(new RGBLuminanceSource(240, 240, pixels));
        activity.onResult(Activity.RESULT_OK, new BarcodeResult(decoded, null));

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(SN, Shadows.shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals(true, activity.isFinishing());
    }
}
