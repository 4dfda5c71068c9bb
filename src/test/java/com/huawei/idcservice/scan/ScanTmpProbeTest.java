package com.huawei.idcservice.scan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ScanTmpProbeTest {
    @Test
    public void probe() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BitMatrix matrix = new QRCodeWriter().encode("2102311234567890", BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) pixels[y * 240 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        Bitmap bitmap = Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
        File png = new File(activity.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        DecoratedBarcodeView view = new DecoratedBarcodeView(activity);
        FhCaptureManager m = new FhCaptureManager(activity, view);
        final String[] got = new String[1];
        m.setResultCallBack((code, r) -> got[0] = r.getText());
        Result fromImage = new ScanUtils(activity, view).scanningImage(activity, Uri.fromFile(png));
        assertEquals("2102311234567890", fromImage.getText());
        int[] px = new int[240 * 240];
        bitmap.getPixels(px, 0, 240, 0, 0, 240, 240);
        Result decoded = new DefaultDecoderFactory().createDecoder(new java.util.HashMap<com.google.zxing.DecodeHintType, Object>()).decode(new RGBLuminanceSource(240, 240, px));
        m.returnResult(new BarcodeResult(decoded, null));
        assertEquals("2102311234567890", got[0]);
    }
}
