/*
 * Draws the scanner overlay: a mask outside the framing rectangle, blue corner brackets, a laser
 * bar that steps down the frame on each draw, and dots for possible result points. The frame
 * rectangles come from the CameraPreview passed to setCameraPreview. They are refreshed when the
 * preview is sized and again on every draw, and nothing is drawn until both are known. While no
 * result bitmap is set, onDraw re-posts an invalidate of the frame area every 80 ms, which drives
 * the animation. The static isScanLineMoving flag is shared by all instances; while it is false
 * the bar stays at the frame top.
 */
package com.huawei.idcservice.scan;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.R;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a semi-transparent mask around the framing rectangle, corner marks,
 * a moving scan line and the possible result points.
 */
public class FhViewfinderView extends ViewfinderView {


    /**
     * Alpha values for the laser, one step per draw; with eight entries and redraws about 80 ms
     * apart, one pulse takes roughly 640 ms.
     */
    protected static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};




    /**
     * Static, so setIfMoveScanLine affects every instance; moveScanLine reads it on each draw.
     */
    public static boolean isScanLineMoving = true;

    /**
     * When non-null, the mask uses resultColor and this bitmap is drawn in place of the laser and
     * points.
     */
    protected Bitmap resultBitmap;
    protected CameraPreview cameraPreview;
    protected Rect framingRect;
    /**
     * The frame in preview coordinates, used only to scale result points into view coordinates.
     */
    protected Rect previewFramingRect;

    /**
     * Offset of the laser bar below frame.top in pixels, stepped by moveScanLine.
     */
    private float scanLinePosition;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thickness in pixels of each corner bracket arm.
     */
    private int cornerThickness = 5;
    protected final int maskColor;
    protected final int resultColor;
    protected final int laserColor;
    protected final int possibleResultPointColor;
    /**
     * Taken only from the app color, not from the styled attributes.
     */
    private final int frameColor;

    protected int scannerAlphaIndex;
    /**
     * Points of the current frame, capped at 20 by addPossibleResultPoint; swapped with
     * lastPossibleResultPoints on each draw.
     */
    protected List<ResultPoint> possibleResultPoints;
    protected List<ResultPoint> lastPossibleResultPoints;

    public FhViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Retrieve styled attributes
        Resources resources = getResources();
        // A styled attribute, where present, overrides the app's default color for that role.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.zxing_finder);
        maskColor = a.getColor(R.styleable.zxing_finder_zxing_viewfinder_mask, resources.getColor(com.huawei.idcservice.R.color.zxing_viewfinder_mask));
        resultColor = a.getColor(R.styleable.zxing_finder_zxing_result_view, resources.getColor(com.huawei.idcservice.R.color.zxing_result_view));
        laserColor = a.getColor(R.styleable.zxing_finder_zxing_viewfinder_laser, resources.getColor(com.huawei.idcservice.R.color.zxing_viewfinder_laser));
        possibleResultPointColor = a.getColor(R.styleable.zxing_finder_zxing_possible_result_points, resources.getColor(com.huawei.idcservice.R.color.zxing_possible_result_points));
        frameColor = resources.getColor(com.huawei.idcservice.R.color.color_blue);
        a.recycle();
        scannerAlphaIndex = 0;
        possibleResultPoints = new ArrayList<ResultPoint>(20);
        lastPossibleResultPoints = new ArrayList<ResultPoint>(20);
    }

    /**
     * Static setter for the shared flag.
     */
    public static void setIfMoveScanLine(boolean flag) {
        isScanLineMoving = flag;
    }

    /**
     * Takes over the framing rectangles of the camera preview once both are known.
     */
    @Override
    protected void refreshSizes() {
        // Both rectangles are adopted only when both are known, so a half-known layout keeps the
        // previous pair.
        CameraPreview viewfinderView = cameraPreview;
        if (viewfinderView != null) {
            Rect framingRect = viewfinderView.getFramingRect();
            Rect previewFramingRect = viewfinderView.getPreviewFramingRect();
            if (framingRect != null && previewFramingRect != null) {
                this.framingRect = framingRect;
                this.previewFramingRect = previewFramingRect;
            }
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();
        Rect frame = framingRect;
        Rect previewFrame = previewFramingRect;
        // Until the preview has reported both rectangles there is nothing to position against.
        if (frame == null || previewFrame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the canvas above, left of, right of and below the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        //绘制边角
        float side = Math.min(frame.width(), frame.height()) / 8f;

        // Each bracket arm is one eighth of the shorter frame side; a 400x300 frame gives arms of
        // 37.5 px.
        paint.setColor(frameColor);

        //画四个角
        canvas.drawRect(frame.left, frame.top, frame.left + side, frame.top + cornerThickness, paint);
        // Horizontal arms along the top and bottom edges, one at each corner.
        canvas.drawRect(frame.right - side, frame.top, frame.right, frame.top + cornerThickness, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerThickness, frame.left + side, frame.bottom, paint);
        canvas.drawRect(frame.right - side, frame.bottom - cornerThickness, frame.right, frame.bottom, paint);


        //画侧面
        canvas.drawRect(frame.left, frame.top, frame.left + cornerThickness, frame.top + side, paint);
        // Vertical arms along the left and right edges complete each L-shaped corner.
        canvas.drawRect(frame.left, frame.bottom - side, frame.left + cornerThickness, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.top, frame.right, frame.top + side, paint);
        canvas.drawRect(frame.right - cornerThickness, frame.bottom - side, frame.right, frame.bottom, paint);



        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            // Draw the laser scanner line at the current scan line position
            paint.setColor(laserColor);
            // The index wraps with the modulo, so after entry 7 it returns to 0.
            paint.setAlpha(SCANNER_ALPHA[scannerAlphaIndex]);
            scannerAlphaIndex = (scannerAlphaIndex + 1) % SCANNER_ALPHA.length;
            int middle = frame.top;
            // The position is advanced before drawing, so the first visible bar sits 20 px below
            // the top.
            moveScanLine(frame);
            drawLaserLine(canvas, frame, paint);
            // A bar about 3 px tall around the scan position; with frame.top 100 and position 40
            // it spans y 139 to 142.
            canvas.drawRect(frame.left + 2, middle + scanLinePosition -1, frame.right - 1, middle + scanLinePosition + 2, paint);

            // Scale from preview to frame coordinates: a preview frame 200 wide in a 400-wide
            // frame gives scaleX 2, so point x 50 lands at frameLeft + 100.
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();

            int frameLeft = frame.left;
            int frameTop = frame.top;

            //仅前一帧可能点
            if (!lastPossibleResultPoints.isEmpty()) {
                // Previous-frame points are drawn smaller and fainter, then dropped.
                paint.setAlpha(80);
                paint.setColor(possibleResultPointColor);
                for (ResultPoint point : lastPossibleResultPoints) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 3.0f, paint);
                }
                lastPossibleResultPoints.clear();
            }
            //当前的可能点
            if (!possibleResultPoints.isEmpty()) {
                // Current-frame points are drawn larger and more opaque.
                paint.setAlpha(160);
                paint.setColor(possibleResultPointColor);
                for (ResultPoint point : possibleResultPoints) {
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 6.0f, paint);
                }

                //交换当前和上一个
                List<ResultPoint> temp = possibleResultPoints;
                // Swapping makes this frame's points the previous ones for the next draw and
                // reuses the emptied list without allocating.
                possibleResultPoints = lastPossibleResultPoints;
                lastPossibleResultPoints = temp;
                possibleResultPoints.clear();
            }

            //只需要触摸框区域重新绘制
            postInvalidateDelayed(80L, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);
        }
    }






    @Override
    public void setCameraPreview(CameraPreview view) {
        // Each preview size change refreshes the rectangles and forces a redraw, which starts the
        // 80 ms loop in onDraw once both are known.
        this.cameraPreview = view;
        view.addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
                FhViewfinderView.this.refreshSizes();
                invalidate();
            }

            @Override
            public void previewStarted() {

            }

            @Override
            public void cameraClosed() {
            }

            @Override
            public void previewStopped() {

            }

            @Override
            public void cameraError(Exception error) {
            }
        });
    }

    private void drawLaserLine(Canvas canvas, Rect frame, Paint pLaser) {


    }

    /* 移动扫描线的位置 */
    private void moveScanLine(Rect frame) {
        // When stopped, the bar is pinned to the frame top.
        if (!isScanLineMoving) {
            scanLinePosition =0;
            return;
        }
        // Example with frame height 300: 0, 20, ... 280, 300, then 300 is not below 300, so it
        // resets to 0.
        if (scanLinePosition < frame.height()) {
            scanLinePosition +=20;
        } else {
            scanLinePosition = 0;
        }
    }



    @Override
    public void addPossibleResultPoint(ResultPoint point) {
        // Points beyond 20 in one frame are dropped until the next draw clears the list.
        if (possibleResultPoints.size() < 20) {
            possibleResultPoints.add(point);
        }
    }
}
