/*
 * Drives ScanActivity under Robolectric in three ways, chosen by how it is started. Launched from
 * BarCodeSettingActivity, it hands the scanned text back to fill that screen's field. Started with
 * site extras, it parses the serial into a Device kept in GlobalStore and opens
 * StockCollectDetailActivity. Started with isScannSN, it finishes with the decoded text in the
 * "result" extra. Scans are made by encoding a QR bitmap with ZXing, decoding its pixels with the
 * scanner's own decoder and passing the result to onResult, as a camera frame would arrive. A
 * small content provider serves a cached PNG so the gallery-pick route through onActivityResult
 * can be run as well.
 */
package com.huawei.idcservice.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.BaseData;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.activity.BarCodeSettingActivity;
import com.huawei.idcservice.ui.activity.StockCollectDetailActivity;
import com.huawei.networkenergy.appplatform.common.utils.ScanUtils;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {
    private static final String SN = "2102311234567890";

    /**
     * Renders text as a 240 by 240 QR image, with one opaque black pixel per set module and white
     * elsewhere. The index is y * 240 + x because BitMatrix.get takes (x, y).
     */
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

    /** A camera frame of the code, through the scanner's own decoder. */
    private static BarcodeResult scanned(String text) throws Exception {
        Bitmap bitmap = qrBitmap(text);
        int[] pixels = new int[240 * 240];
        bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 240);
        // The pixels are read back from the bitmap rather than the matrix, so the decoder sees the
        // ARGB values the bitmap actually stores.
        Result decoded = new DefaultDecoderFactory().createDecoder(new java.util.HashMap<com.google.zxing.DecodeHintType, Object>())
                .decode(new RGBLuminanceSource(240, 240, pixels));
        return new BarcodeResult(decoded, null);
    }

    @Test
    public void barCodeSettingScanFillsTheField() throws Exception {
        // The BaseData goes into GlobalStore before the setting activity is built, and the test
        // depends on that order.
        BaseData data = new BaseData();
        data.setName("Cabinet SN");
        GlobalStore.setBaseData(data);
        BarCodeSettingActivity setting = Robolectric.buildActivity(BarCodeSettingActivity.class).setup().get();
        setting.findViewById(R.id.bar_code_setting_img).performClick();
        // Clicking the scan image must start ScanActivity. The captured intent is reused both to
        // build the scanner and to route its result back.
        Intent scanIntent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        // A serial with letters: the field's watcher clears all-digit values longer than 12.
        scan.onResult(Activity.RESULT_OK, scanned("2102J1K0J5000001"));
        assertEquals(true, scan.isFinishing());
        // Robolectric does not pass results between activities on its own, so the scanner's result
        // code and intent are handed to the setting activity by hand through receiveResult.
        shadowOf(setting).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        assertEquals("2102J1K0J5000001", ((EditText) setting.findViewById(R.id.data_setting_et)).getText().toString());
    }

    @Test
    public void deviceModeOpensDetailWithParsedDateAndSpec() throws Exception {
        // Camera permission is granted before setup(), so the activity is built as if the camera
        // were allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Intent intent = new Intent().putExtra("siteName", "Site A").putExtra("insideRegion", true)
                .putExtra("currentSiteRegion", "Room 1");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // 16 characters: type 21, spec 02J1, version K0, date J5 = 2019-05.
        scan.onResult(Activity.RESULT_OK, scanned("2102J1K0J5000001 extra"));
        // With the site extras the activity opens the detail screen instead of finishing with a
        // result, and the region extra must be carried through unchanged.
        Intent detailIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(StockCollectDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("Room 1", detailIntent.getStringExtra("currentSiteRegion"));
        // The parsed spec is read from the Device held in GlobalStore before the detail activity
        // is built.
        assertEquals("02J1", GlobalStore.getDevice().getDeviceIntroduction());

        // The detail activity is built from the intent the scanner started, so the checks below
        // cover both the parsed fields and the extras passed along.
        StockCollectDetailActivity detail = Robolectric.buildActivity(StockCollectDetailActivity.class, detailIntent)
                .setup().get();
        assertEquals("2019-05", ((TextView) detail.findViewById(R.id.tv_produce_time)).getText().toString());
        assertEquals("21", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("K0", ((TextView) detail.findViewById(R.id.tv_vendor)).getText().toString());
        assertEquals("2102J1K0J5000001", ((TextView) detail.findViewById(R.id.tv_id)).getText().toString());
        assertEquals("Site A", ((TextView) detail.findViewById(R.id.tv_site)).getText().toString());

        // 20 characters: spec 02351234, date AC = 2010-12.
        ScanActivity scan20 = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // A new activity is built from the same intent for each case, because the earlier one has
        // already handled its result.
        scan20.onResult(Activity.RESULT_OK, scanned("2102351234ABAC000001"));
        assertNotNull(shadowOf(scan20).getNextStartedActivity());
        Device device = GlobalStore.getDevice();
        assertEquals("02351234", device.getDeviceIntroduction());
        // Factory time is held as epoch milliseconds. Formatting it as year and month in the
        // default time zone checks it only to month precision.
        assertEquals("2010-12", new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(device.getFactoryTime())));

        // Any other length opens nothing and clears the stored device.
        ScanActivity bad = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        bad.onResult(Activity.RESULT_OK, scanned("12345"));
        assertNull(shadowOf(bad).getNextStartedActivity());
        // A length that matches no rule leaves GlobalStore with a Device whose numbering is null,
        // not with a null Device, so getNumbering can be called.
        assertNull(GlobalStore.getDevice().getNumbering());
        assertEquals(true, bad.isFinishing());
    }

    @Test
    public void snModeReturnsTheDecodedText() throws Exception {
        // With isScannSN set, the activity returns the text to its caller instead of parsing it.
        Intent intent = new Intent().putExtra("isScannSN", true);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        Bitmap bitmap = qrBitmap(SN);

        // Picked-image path: the PNG is decoded by ScanUtils.
        File png = new File(activity.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The decoder view is taken from the activity's own layout, so ScanUtils works against the
        // same view the activity uses.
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

        // The result is checked through the shadow because Robolectric only records setResult and
        // does not deliver it anywhere.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(SN, Shadows.shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals(true, activity.isFinishing());
    }

    /** The gallery's image provider: one PNG in the cache folder. */
    public static class ImageProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same cache file read-only, so the test must write picked.png
            // before the activity reads the URI.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked.png"),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // No queries are answered; only getType and openFile supply data.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void pickedImageReturnsTheDecodedText() throws Exception {
        Robolectric.setupContentProvider(ImageProvider.class, "gallery");
        android.webkit.MimeTypeMap map = android.webkit.MimeTypeMap.getSingleton();
        // The MIME map is seeded so that a lookup of the png extension returns image/png on the
        // test host.
        shadowOf(map).addExtensionMimeTypeMapping("png", "image/png");
        Intent intent = new Intent().putExtra("isScannSN", true);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "picked.png"))) {
            qrBitmap(SN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The gallery picker answers request 1 with the picked image.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/picked.png")));
        // Decoding may finish after onActivityResult returns. The test therefore polls for up to
        // 10 s, idling the paused main looper each round so that work posted to it runs.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(true, activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(SN, Shadows.shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
