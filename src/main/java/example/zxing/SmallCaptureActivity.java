/*
 * Scan screen that loads the small capture layout and hands its barcode view to CaptureActivity.
 */
package example.zxing;

import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 小视窗的扫描页面。
 */

public class SmallCaptureActivity extends CaptureActivity {
   /**
    * Returns the view found by id in that layout, cast to DecoratedBarcodeView.
    */
   @Override
   protected DecoratedBarcodeView initializeContent() {
    setContentView(R.layout.capture_small);
    DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    return barcodeView;
  }
}
