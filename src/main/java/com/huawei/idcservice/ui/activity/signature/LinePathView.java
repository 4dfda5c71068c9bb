/*
 * Records a handwritten signature. While the finger moves, the stroke is built as a smoothed Path
 * and drawn live. On release it is stamped into an off-screen ARGB bitmap, and onDraw paints that
 * bitmap and then any stroke still in progress. save writes the bitmap as a PNG, optionally
 * cropped to the inked area plus a margin. The bitmap and its canvas are created only in
 * onSizeChanged, so layout must happen before drawing, a finger lift, clear or save can use them.
 * hasTouched becomes true on the first move and is reset by clear or a resize.
 */
package com.huawei.idcservice.ui.activity.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * 自定义签名view
 * 
 *
 */
public class LinePathView extends View {
    private final Paint paint = new Paint();

    /**
     * End point of the last accepted segment; it is the control point for the next curve.
     */
    private float lastX, lastY;

    private final Path path = new Path();

    /**
     * Draws into cacheBitmap; it is null until the first layout.
     */
    private Canvas bitmapCanvas;

    /**
     * Set only by a move event, so a bare tap does not count as signing.
     */
    private boolean hasTouched = false;

    private int paintWidth = 12;

    private int penColor = Color.BLACK;

    private int backgroundColor = Color.TRANSPARENT;

    /**
     * Holds every finished stroke; it is replaced, and so emptied, on each size change.
     */
    private Bitmap cacheBitmap;

    /**
     * 开始画
     * 
     * @param event event
     */
    private void startStroke(MotionEvent event) {
        // Discards any unfinished stroke so that each touch starts a new sub-path.
        path.reset();
        float eventX = event.getX();
        float eventY = event.getY();
        lastX = eventX;
        lastY = eventY;
        path.moveTo(eventX, eventY);
    }

    /**
     * 动态画
     * 
     * @param event event
     */
    private void extendStroke(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        float dx = Math.abs(eventX - lastX);
        float dy = Math.abs(eventY - lastY);
        // Moves under 3 px on both axes are ignored. Otherwise the curve uses the previous point
        // as the control and ends at the midpoint. For example, from (10,10) to (20,14) this calls
        // quadTo(10,10,15,12), which gives a smooth line through the sampled points.
        if (dx >= 3 || dy >= 3) {
            path.quadTo(lastX, lastY, (eventX + lastX) / 2, (eventY + lastY) / 2);
            lastX = eventX;
            lastY = eventY;
        }
    }

    /**
     * 清屏
     */
    public void clear() {
        if (bitmapCanvas != null) {
            hasTouched = false;
            paint.setColor(penColor);
            // CLEAR mode zeroes every pixel whatever colour is passed, leaving the bitmap fully
            // transparent.
            bitmapCanvas.drawColor(backgroundColor, PorterDuff.Mode.CLEAR);
            paint.setColor(penColor);
            invalidate();
        }
    }

    public LinePathView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns null if the view could not build a drawing cache.
     */
    public Bitmap getBitMap() {
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap cache = getDrawingCache();
        // The drawing cache is recycled when disabled, so a copy is returned.
        Bitmap bitmap = cache == null ? null : cache.copy(cache.getConfig(), false);
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    public boolean getTouched() {
        return hasTouched;
    }

    public void init(Context context) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintWidth);
        paint.setColor(penColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The finished strokes are drawn first and the live stroke over them.
        canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old bitmap's content is not copied across, so any ink is lost when the view is
        // resized.
        cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(cacheBitmap);
        bitmapCanvas.drawColor(backgroundColor);
        hasTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(event);
                break;
            case MotionEvent.ACTION_MOVE:
                hasTouched = true;
                extendStroke(event);
                break;
            case MotionEvent.ACTION_UP:
                // Commits the stroke to the bitmap. After the reset, only the bitmap keeps it.
                bitmapCanvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void save(String strFileName) {
        save(strFileName, true, 0);
    }

    /**
     * @param paintWidth paintwidth
     */
    public void setPaintWidth(int paintWidth) {
        // A non-positive width becomes 10, not the initial 12.
        if (paintWidth <= 0) {
            paintWidth = 10;
        }
        this.paintWidth = paintWidth;
        paint.setStrokeWidth(paintWidth);
    }

    /**
     * @param penColor pencolor
     */
    public void setPenColor(int penColor) {
        this.penColor = penColor;
        paint.setColor(penColor);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 保存笔迹
     * 
     * @param path the path of signature file
     * @param clearBlank clear blank
     * @param blank blank
     */
    public void save(String path, boolean clearBlank, int blank) {
        // Writes the committed bitmap itself, not the view's rendering, so a stroke still in
        // progress is not included.
        Bitmap bitmap = cacheBitmap;
        if (clearBlank) {
            bitmap = cropBitmap(bitmap, blank);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        byte[] photoBytes = baos.toByteArray();
        if (photoBytes != null) {
            File file = new File(path);
            // Any existing file is deleted first. The commons-io openOutputStream call creates
            // missing parent directories.
            if (file.exists()) {
                file.delete();
            }
            OutputStream outputStream = null;
            try {
                outputStream = FileUtils.openOutputStream(file);
                outputStream.write(photoBytes);
            } catch (IOException e) {
                // IO failures are only logged, so a caller cannot tell whether the file was
                // written.
                Log.d("", e.getMessage());
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.d("", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 图片去白
     * 
     * @param blank blank
     * @param bit bitmap
     * @return bitmap
     */
    private Bitmap cropBitmap(Bitmap bit, int blank) {
        // Finds the bounding box of every pixel that differs from backgroundColor (transparent by
        // default) by scanning rows from the top and from the bottom, then columns from the left
        // and from the right. Each scan stops at its first inked line. The box is then widened by
        // the blank margin and clamped to the bitmap.
        int w = bit.getWidth();
        int h = bit.getHeight();
        int[] pixels = new int[w];
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        boolean finish = false;
        // 扫描上边框
        for (int y = 0; y < h; y++) {
            bit.getPixels(pixels, 0, w, 0, y, w, 1);
            for (int pixel : pixels) {
                if (pixel != backgroundColor) {
                    finish = true;
                    startY = y;
                    break;
                }
            }
            if (finish) {
                break;
            }
        }
        finish = false;
        // 扫描下边框
        for (int y = h - 1; y >= 0; y--) {
            bit.getPixels(pixels, 0, w, 0, y, w, 1);
            for (int pixel : pixels) {
                if (pixel != backgroundColor) {
                    finish = true;
                    endY = y;
                    break;
                }
            }
            if (finish) {
                break;
            }
        }
        finish = false;
        // Column scans reuse the buffer at the bitmap's height; reading with a stride of 1 and a
        // width of 1 fills it with one column.
        pixels = new int[h];
        // 扫描左边框
        for (int x = 0; x < w; x++) {
            bit.getPixels(pixels, 0, 1, x, 0, 1, h);
            for (int pixel : pixels) {
                if (pixel != backgroundColor) {
                    finish = true;
                    startX = x;
                    break;
                }
            }
            if (finish) {
                break;
            }
        }
        finish = false;
        // 扫描右边框
        for (int x = w - 1; x > 0; x--) {
            bit.getPixels(pixels, 0, 1, x, 0, 1, h);
            for (int pixel : pixels) {
                if (pixel != backgroundColor) {
                    finish = true;
                    endX = x;
                    break;
                }
            }
            if (finish) {
                break;
            }
        }
        // A negative margin is treated as 0.
        if (blank < 0) {
            blank = 0;
        }
        // 裁剪
        startX = startX - blank;
        if (startX <= 0) {
            startX = 0;
        }
        startY = startY - blank;
        if (startY <= 0) {
            startY = 0;
        }
        endX = endX + blank;
        if (endX > w - 1) {
            endX = w - 1;
        }
        endY = endY + blank;
        if (endY > h - 1) {
            endY = h - 1;
        }
        // For example, ink in rows 40–90 and columns 100–300 with blank 10, on a 400×200 bitmap,
        // gives start (90,30) and end (310,100). That crops a 220×70 region.
        return Bitmap.createBitmap(bit, startX, startY, endX - startX, endY - startY);
    }
}
