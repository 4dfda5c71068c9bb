/*
 * Supports a QR scanning screen built on a DecoratedBarcodeView. It provides pinch-to-zoom on the
 * live camera, a one-time preview size that matches the display, and decoding of a QR code from a
 * picked image. The host forwards touch events to onTouchEvent and calls onResume; every camera
 * change is passed to the view as a CameraParametersCallback. A pinch flows from
 * LocalGestureDetector through zoomCamera into SetCameraZoom, which writes the level back into
 * lastCameraZoomFactor and mZoomFactor, so the next pinch and the next resume start from it.
 * Gallery images are sampled down, converted to luminance and read with ZXing's QRCodeReader.
 */
package com.huawei.networkenergy.appplatform.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraParametersCallback;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class ScanUtils {
    private static final String TAG = "ScanUtils";

    private static final int MIN_ZOOM_FACTOR = 1;

    private DecoratedBarcodeView mDBV;

    /**
     * Set by the first setPreviewSize call, so the preview size is chosen once per instance rather
     * than on every resume.
     */
    private boolean setPreviewOnce;

    private Context mContext;

    private ScaleGestureDetector scaleGestureDetector;

    /**
     * The last level SetCameraZoom applied, or clamped to when a request fell outside 0..maxZoom.
     */
    private int lastCameraZoomFactor = 1;

    /**
     * The zoom level when the current pinch began; scale factors of a pinch are cumulative.
     */
    private int zoomBase = 1;

    /**
     * The last level actually applied to the camera, which onResume applies again. It starts at 0,
     * so the first resume requests level 0.
     */
    private int mZoomFactor;

    public ScanUtils(Context context, DecoratedBarcodeView decoratedBarcodeView) {
        mDBV = decoratedBarcodeView;
        mContext = context;
        init(context);
    }

    /**
     * The host must pass its touch events here; otherwise no pinch ever reaches the zoom logic.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return scaleGestureDetector.onTouchEvent(event);
    }

    private void init(Context context) {

        ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new LocalGestureDetector() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Snapshotting the level here makes every step of the pinch scale from the level
                // it began at, so steps do not compound.
                zoomBase = lastCameraZoomFactor;
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleStep(float factor) {
                zoomCamera(factor);
            }

            @Override
            public void onScaleFinished() {
            }
        };

        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);

    }

    public void onResume() {
        setPreviewSize();
        zoom(mZoomFactor);
    }

    /**
     * 从相册读取二维码
     *
     * @param context 上下文
     * @param imgUri 相册图片地址
     */
    public Result scanningImage(Context context, Uri imgUri) {
        if (imgUri == null) {
            return null;
        }
        // The UTF-8 hint sets the charset for the QR payload. The image is first decoded to
        // roughly 300 px per side, so a large photo never needs a full-size bitmap.
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        Bitmap bitmap = decodeSampledBitmapFromUri(context, imgUri, 300);
        if (bitmap == null) {
            return null;
        }
        // Pixels are copied as packed ARGB ints, row by row with a stride equal to the width, into
        // the luminance source that ZXing binarizes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        // Not-found, checksum and format errors are all logged and turned into null, the same
        // result as a null Uri or an image that cannot be decoded.
        try {
            return reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (ChecksumException e) {
            Log.e(TAG, e.toString());
        } catch (FormatException e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * 减少图片解码所占内存
     *
     * @param uri 图片地址
     * @param inSampleSize 目标宽高
     */
    private Bitmap decodeSampledBitmapFromUri(final Context context, Uri uri, int inSampleSize) {
        // Makes two passes over the same Uri. The first uses inJustDecodeBounds, which only fills
        // outWidth and outHeight without allocating pixels; the second decodes with the
        // power-of-two sample size derived from them. The inSampleSize argument serves as the
        // target width and height, and a fresh stream is opened for each pass.
        final ContentResolver resolver = context.getContentResolver();

        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(resolver.openInputStream(uri), null, options);

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inSampleSize = calculateInSampleSize(options, inSampleSize, inSampleSize);
            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri), null, decodeOptions);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        return bitmap;
    }

    /**
     * Doubles the sample size while both half dimensions, divided by it, still exceed the target.
     * For a 1200x1600 image and a 300x300 target the halves are 600 and 800; at 1 both exceed 300,
     * so it becomes 2. At 2, 600/2 = 300 is not above 300, so 2 is returned and the image decodes
     * at about 600x800. An image already within the target keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 计算最大的inSampleSize值，该值是2的幂，并且保持高度和宽度大于请求的高度和宽度。
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private void setPreviewSize() {
        if (setPreviewOnce) {
            return;
        }
        setPreviewOnce = true;
        mDBV.changeCameraParameters(new SetCameraBestPreview());
    }

    private Point getDisplaySize() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point displaySize = new Point();
        try {
            // getSize is tried first; the NoSuchMethodError branch falls back to the older
            // getWidth and getHeight where getSize does not exist.
            display.getSize(displaySize);
        } catch (NoSuchMethodError ignore) {
            displaySize.x = display.getWidth();
            displaySize.y = display.getHeight();
        }
        return displaySize;
    }

    private Camera.Size findCloselySize(int width, int height, List<Camera.Size> previewSizeList) {
        // Sorts the camera's own list in place and takes the first, best-matching size.
        Collections.sort(previewSizeList, new SizeComparator(width, height));
        return previewSizeList.get(0);
    }

    private void zoom(int zoomFactor) {
        SetCameraZoom cameraZoom = new SetCameraZoom(zoomFactor);
        mDBV.changeCameraParameters(cameraZoom);
    }

    private void zoomDefault() {
        // Requests a third of the camera's maximum zoom, or 1 when the maximum is below 3. For
        // example, a maximum of 30 gives 10.
        SetCameraZoom cameraZoom = new SetCameraZoom(0);
        cameraZoom.enableMaxZoom();
        mDBV.changeCameraParameters(cameraZoom);
    }

    /**
     * Scales the level the pinch began at by the pinch factor and truncates, e.g. 10 x 1.25 gives
     * 12. From level 0 it jumps to 2, because multiplying 0 would never move.
     */
    private void zoomCamera(float factor) {
        int tempZoom = zoomBase > 0 ? (int) (zoomBase * factor) : MIN_ZOOM_FACTOR * 2;
        zoom(tempZoom);
    }

    public boolean isImage(Uri uri) {
        if (uri == null) {
            return false;
        }
        // The MIME type the resolver reports is mapped to an extension, which must exactly equal
        // one of the lowercase names below. When no extension is found, the result is false.
        final ContentResolver resolver = mContext.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = mime.getExtensionFromMimeType(resolver.getType(uri));
        if (extension == null) {
            return false;
        }
        final String[] IMAGE_TYPE = new String[]{"bmp", "jpeg", "jpe", "jpg", "png", "ico"};
        for (String imageType : IMAGE_TYPE) {
            if (imageType.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders preview sizes first by how closely height/width matches the display's shorter/longer
     * ratio, then by the summed distance of the width from the longer side and the height from the
     * shorter side. For a 1080x1920 display the ratio is 0.5625. Both 1280x720 and 1920x1080 match
     * it exactly, and the tie goes to 1920x1080, whose distance is 0 against 1000 for 1280x720.
     */
    private static class SizeComparator implements Comparator<Camera.Size> {

        private final int shorterSide;
        private final int longerSide;
        private final float aspectRatio;

        SizeComparator(int width, int height) {
            // Normalizing to shorter and longer sides gives the same ordering for portrait and
            // landscape display sizes.
            if (width < height) {
                longerSide = height;
                shorterSide = width;
            } else {
                longerSide = width;
                shorterSide = height;
            }
            aspectRatio = (float) shorterSide / longerSide;
        }

        @Override
        public int compare(Camera.Size a, Camera.Size b) {

            int aWidth = a.width;
            int aHeight = a.height;
            int bWidth = b.width;
            int bHeight = b.height;

            int compare = Float.compare(Math.abs(aHeight / (float) aWidth - aspectRatio),
                    Math.abs(bHeight / (float) bWidth - aspectRatio));

            if (compare != 0) {
                return compare;
            }

            return Math.abs(longerSide - aWidth) + Math.abs(shorterSide - aHeight)
                    - (Math.abs(longerSide - bWidth) + Math.abs(shorterSide - bHeight));
        }
    }

    private class SetCameraBestPreview implements CameraParametersCallback {

        @Override
        public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
            Point displaySize = getDisplaySize();
            List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();

            Camera.Size bestPreviewSize = findCloselySize(displaySize.x, displaySize.y, previewSizeList);
            Camera.Size origin = parameters.getPreviewSize();

            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

            Log.i("", "width: " + origin.width + "->" + bestPreviewSize.width + " height: " + origin.height + "->" + bestPreviewSize.height);
            return parameters;
        }
    }

    private class SetCameraZoom implements CameraParametersCallback {

        private int zoomLevel;

        private boolean useMaxZoom;

        public SetCameraZoom(int zoomLevel) {
            this.zoomLevel = zoomLevel;
        }

        public void enableMaxZoom() {
            useMaxZoom = true;
        }

        @Override
        public Camera.Parameters changeCameraParameters(Camera.Parameters parameters) {
            // Returns null without touching the parameters when zoom is unsupported or the level
            // is out of range.
            if (!parameters.isZoomSupported()) {
                return null;
            }

            int maxZoom = parameters.getMaxZoom();

            // Max-zoom mode replaces the requested level with a third of the maximum, or 1 when
            // the maximum is below 3.
            if (useMaxZoom) {
                zoomLevel = maxZoom >= 3 ? maxZoom / 3 : 1;
            }

            // A request out of range is not applied, but the tracked level is clamped to the
            // nearest bound, so the next pinch starts from 0 or maxZoom. mZoomFactor keeps the
            // last level that was applied.
            if (zoomLevel < 0) {
                lastCameraZoomFactor = 0;
                return null;
            }

            if (zoomLevel > maxZoom) {
                lastCameraZoomFactor = maxZoom;
                return null;
            }

            parameters.setZoom(zoomLevel);
            lastCameraZoomFactor = zoomLevel;
            mZoomFactor = zoomLevel;

            return parameters;
        }
    }

    private abstract static class LocalGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * -1 means no factor has been seen yet. The first onScale call of this listener only
         * records a value, and the field is not reset when a new pinch begins.
         */
        private float lastScaleFactor = -1.0f;

        private float scaleThreshold = 0.1f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();

            if (this.lastScaleFactor != -1.0f) {
                // A step fires only when the factor has moved at least 0.1 from the last one
                // reported. For example, after 1.0 a value of 1.05 is ignored, while 1.12 calls
                // onScaleStep and becomes the new reference.
                if (Math.abs(scaleFactor - this.lastScaleFactor) >= scaleThreshold) {
                    this.onScaleStep(scaleFactor);
                    this.lastScaleFactor = scaleFactor;
                }
            } else {
                this.lastScaleFactor = scaleFactor;
            }
            // super.onScale returns false, so the detector treats the event as unhandled and keeps
            // measuring from the start of the pinch, which makes each factor cumulative.
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // onScaleFinished runs after the framework's own end handling; the listener built in
            // init leaves it empty.
            this.onScaleFinished();
        }

        public abstract void onScaleStep(float factor);

        public abstract void onScaleFinished();
    }
}
