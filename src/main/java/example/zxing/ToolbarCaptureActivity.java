package example.zxing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;

import java.util.List;

/**
 * Scan code of the abstract class
 */

public abstract class ToolbarCaptureActivity extends Activity {
  //scan the rear camera preview the zoom value
  public final static String SCAN_ZOOM_VALUE = "ToolbarCaptureActivity.SCAN_ZOOM_VALUE";
  //Open / close the flash mode flag
  public final static String TORCH_FLAG = "ToolbarCaptureActivity.TORCH_FLAG";
  //SharedPreferences file name.
  public final static String SCAN_CONFIG_FILE =  "scan_config_file";
  //Record the processing status during the scanning process
  protected CaptureManager captureManager;
  //Custom scanning the line of sight
  protected DecoratedBarcodeView barcodeView;
  /**
   * Last accepted text. Scanning the same code again is ignored until a different one arrives. It
   * is not kept across recreation.
   */
  protected String lastResult = null;
  private BarcodeCallback callback = new BarcodeCallback() {
    @Override public void barcodeResult(BarcodeResult result) {
      //get scan result
      String resultText = result.getText();
      //Ignore empty results and repeats of the last result
      if(TextUtils.isEmpty(resultText)|| resultText.equals(lastResult)) {
        return;
      }else{
        lastResult = resultText;
      }
      // The callback is attached to barcodeView before captureManager is created, so a scan in
      // that gap sees null.
      if(captureManager!=null){
        // The library's CaptureManager decodes with its own callback, so the view is re-armed with this one
        barcodeView.decodeContinuous(this);
      }
      //stop scan
      barcodeView.pause();
      //restart scan
      barcodeView.resume();
      // Logs the decoded text under the literal tag "TAG".
      Log.w("TAG", resultText);
      //Used to process the returned results
      handleDecode(result.getResult());
    }

    @Override public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
  };
  private SharedPreferences preferences;
  private SharedPreferences.Editor preferencesEditor;

  /**
   * initView() must assign barcodeView, since it is dereferenced immediately afterwards by
   * barcodeView.decodeContinuous(callback).
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //Used to store user configurations
    preferences = getSharedPreferences(SCAN_CONFIG_FILE,Activity.MODE_PRIVATE);
    //For editing user configurations
    preferencesEditor = preferences.edit();
    //Get the layout
    setContentView(getLayoutId());
    //Initialize the controls
    initView();
    //Hand the scan callback to the barcode view
    barcodeView.decodeContinuous(callback);
    //Create CaptureManager class to handle Activity life cycle
    captureManager = new CaptureManager(this, barcodeView);
    //Pass the launching intent and saved state to the CaptureManager
    captureManager.initializeFromIntent(getIntent(),savedInstanceState);
    //The library's CaptureManager takes no callback of its own; the barcode view holds this one
    barcodeView.decodeContinuous(callback);
    //Used to display the initialization of the flash state
    initTorch();
    //Back to initialize the camera zoom value
    initCameraZoom();
  }

  @Override protected void onResume() {
    super.onResume();
    //Start scanning
    captureManager.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    //Pause scan
    captureManager.onPause();
  }

  /**
   * captureManager.onDestroy() runs after super.onDestroy().
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    //Complete scan operation
    captureManager.onDestroy();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    //Store in bundle data
    captureManager.onSaveInstanceState(outState);
  }

  /**
   * The barcode view gets the key first. Only keys it does not consume reach the default handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    //If you need to monitor the physical keys to support
    return barcodeView.onKeyDown(keyCode,event) || super.onKeyDown(keyCode,event);
  }
  //Set the flash mode
  protected void saveTorchState(boolean isTorch){
    //Open or close the flash mode
    int isTorchInt = isTorch ? 1 : -1;
    //Flash value recorded sharedpreferences
    preferencesEditor.putInt(TORCH_FLAG,isTorchInt);
    // apply() writes asynchronously. The torch is stored as 1 for on and -1 for off, so a missing
    // key reads as off.
    preferencesEditor.apply();
  }
  //Return the flash mode
  protected boolean isTorchOn(){
    //Flash default mode is off
    return preferences.getInt(TORCH_FLAG, -1) > 0;
  }
  //Set the camera zoom value
  protected void setCameraZoom(int zoom){
    // Any int is stored as given. getCameraZoom returns -1 when nothing was ever saved.
    preferencesEditor.putInt(SCAN_ZOOM_VALUE,zoom);
    preferencesEditor.apply();
  }
  //Return the camera zoom value
  protected int getCameraZoom(){
    //Zoom the default value is minus one
    return preferences.getInt(SCAN_ZOOM_VALUE,-1);
  }
  //Apply a zoom level to the open camera, at most the camera's maximum
  protected void zoomCamera(final int zoom){
    barcodeView.changeCameraParameters(new CameraParametersCallback() {
      @Override public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
        if (parameters.isZoomSupported()) {
          parameters.setZoom(Math.min(zoom, parameters.getMaxZoom()));
        }
        return parameters;
      }
    });
  }
  //Layout file
  public abstract int getLayoutId();
  //Initialize controls
  public abstract void initView();
  //Decode scan result information
  public abstract void handleDecode(Result result);
  //Initialize the camera zoom value
  public abstract void initCameraZoom();
  //Initialize the flash mode
  public abstract void initTorch();
}
