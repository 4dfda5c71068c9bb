/*
 * Shows an image through one shared Matrix. setImage resets it to fit the view, pinch gestures
 * scale it about the fingers' focus, and one-finger moves translate it. Each change is pushed to
 * the view with setImageMatrix, which takes effect because the scale type is MATRIX.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片视图
 */
public class ZoomImageView extends ImageView
{
    private final Matrix matrix = new Matrix();

    private final ScaleGestureDetector scaleDetector;

    private float lastX;

    private float lastY;

    public ZoomImageView(Context context)
    {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
                    detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * 显示图片，按视图大小等比缩放并居中
     */
    public void setImage(Bitmap bitmap)
    {
        setImageBitmap(bitmap);
        matrix.reset();
        // Before layout the width and height are 0, so the matrix stays the identity and the
        // bitmap draws at its own size from the top left.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0)
        {
            // Fits the whole bitmap: a 1000 x 500 view and a 2000 x 2000 bitmap give scale 0.25,
            // so the 500 x 500 image is moved 250 px right and 0 down.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector sees every event first, so isInProgress below reflects the current gesture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1)
                {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the drag anchor moves to the other pointer, index 1 if
                // index 0 lifted and otherwise 0, so the image does not jump on the next move.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Consuming every event keeps the move events coming after ACTION_DOWN.
        return true;
    }
}
