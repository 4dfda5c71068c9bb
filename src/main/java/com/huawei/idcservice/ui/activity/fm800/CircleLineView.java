/*
 * Draws a horizontal row of maxProgress numbered step circles joined by lines, with a label
 * centered on each circle, and colors every circle, line and label by comparing its 1-based index
 * with currentProgress. Orientation 1 mirrors the layout so steps run right-to-left from the end
 * padding. Each onDraw rebuilds a map of padded hit rectangles, one per step. onTouchEvent uses
 * that map to highlight the pressed step and report a click when the finger lifts on the same
 * step, and it turns horizontal drags into scrolling. setCurrentProgress uses the rightmost hit
 * area that was fully on screen, captured by updateEdgeAreas, to decide whether to scroll to the
 * end or back to the start.
 */
package com.huawei.idcservice.ui.activity.fm800;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.huawei.idcservice.R;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义view
 */
public class CircleLineView extends View {

    /**
     * Kept so that getTextArray can resolve the label resource lazily, long after construction.
     */
    private Context context;

    /**
     * Only read by readAttributes, which the three-argument constructor calls after assigning it.
     */
    private AttributeSet attrs;

    private int backgroundColor;
    private float lineStrokeWidth;
    private int passedColor;
    private int currentColor;
    private int unpassedColor;
    private float circleRadius;
    private float strokeWidth;
    private int textResourceId;
    private String text;
    private int textColorPassed;
    private int textColorDefault;
    private int textColorCurrent;
    private int highlightColor;
    private float textSize;
    private float textStrokeWidth;
    /**
     * Circles with an index above this value are drawn hollow in passedColor, the circle equal to
     * it uses currentColor, and lower ones use unpassedColor; it stays within 0..maxProgress.
     */
    private int currentProgress;
    private int maxProgress;
    /**
     * The value 1 anchors the steps at the right edge and negates both spacings through
     * getOffsetFactor; any other value lays them out left-to-right.
     */
    private int orientation;


    /**
     * One Paint is shared by every obtainPaint call, which resets it each time, so a Paint
     * obtained earlier is changed by the next call.
     */
    private Paint paint;

    private PaintFlagsDrawFilter drawFilter;

    /**
     * Built on the first draw from getTop, getRight and getBottom, then reused without being
     * recomputed.
     */
    private Rect backgroundRect;

    /**
     * Maps each hit rectangle to its 1-based step index. drawCircles refills it on every draw, and
     * findClickedIndex and updateEdgeAreas read it.
     */
    private Map<ClickableArea, Integer> clickableAreas = new HashMap<>();

    /**
     * True from a DOWN that hits a step until the following UP, and makes drawCircles paint the
     * highlight.
     */
    private boolean pressed = false;
    /**
     * Set on MOVE and cleared on UP; the view's clickable state follows it at the start of each
     * touch event.
     */
    private boolean scrolling = false;

    private ClickableArea pressedArea;
    /**
     * Step hit at DOWN; the click listener fires only if UP hits this same step.
     */
    private int pressedIndex;

    /**
     * Raw screen coordinates of the last DOWN or MOVE, so each MOVE scrolls only by the distance
     * since the previous event.
     */
    private float downX = 0;
    private float downY = 0;
    private float scrollFactor = 0.6f;

    /**
     * Display size in pixels, read once. It feeds maxOffset, the edge-area search and the scroll
     * target in setCurrentProgress.
     */
    private Point screenSize;

    private String[] textArray;

    private int maxOffset;
    /**
     * Null until the first onDraw, which sets it and maxOffset together; offsetLeftAndRight keeps
     * it within 0..maxOffset.
     */
    private Integer currentOffset = null;

    /**
     * Copies of the hit areas with the smallest left and largest right among those lying fully
     * within 0..screen width. They are searched for only while rightArea is still null.
     */
    private ClickableArea leftArea;
    private ClickableArea rightArea;

    private OnProgressChangedListener progressChangedListener;
    private OnProgressClickListener progressClickListener;

    public CircleLineView(Context context) {
        this(context, null);
    }

    public CircleLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, and context and attrs must be assigned before
     * readAttributes uses them.
     */
    public CircleLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        readAttributes();
    }

    /**
     * wrap_content yields the smaller of 100 and the available size (AT_MOST 80 gives 80, AT_MOST
     * 300 gives 100). An exact spec is used as given, and an unspecified mode yields 100.
     */
    private int measureDimension(int measureSpec) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        int defaultSize = 100;

        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Reads attributes by their position in the CircleLineView styleable array. Missing ones fall
     * back to black colors, a zero radius, stroke 1, text size 5, line stroke 2 and a maxProgress
     * of 0, which draws no steps.
     */
    private void readAttributes() {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleLineView);

        circleRadius = typedArray.getDimension(10, 0);
        currentColor = typedArray.getColor(8, Color.BLACK);
        passedColor = typedArray.getColor(17, Color.BLACK);
        unpassedColor = typedArray.getColor(11, Color.BLACK);
        strokeWidth = typedArray.getDimension(2, 1f);
        textColorPassed = typedArray.getColor(19, Color.BLACK);
        textColorDefault = typedArray.getColor(13, Color.BLACK);
        textColorCurrent = typedArray.getColor(9, Color.BLACK);
        textSize = typedArray.getDimension(15, 5f);
        textStrokeWidth = typedArray.getDimension(16, 1f);
        typedArray.getColor(18, Color.BLACK);
        typedArray.getColor(12, Color.BLACK);
        lineStrokeWidth = typedArray.getDimension(7, 2f);
        maxProgress = typedArray.getInt(1, 0);
        orientation = typedArray.getInt(5, 0);
        currentProgress = typedArray.getInt(4, 0);
        backgroundColor = typedArray.getColor(0, Color.BLACK);

        // The same attribute is read both as a resource id and as a string; getTextArray uses the
        // string and resolves the id only when the string is null or empty.
        textResourceId = typedArray.getResourceId(14, 0);
        text = typedArray.getString(14);
        highlightColor = typedArray.getColor(3, Color.BLACK);

        // Every read must come before recycle, because the TypedArray must not be used afterwards.
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
    }

    /**
     * Draws one label per step at the same x as its circle, centered vertically in the text area
     * and colored by textColorFor.
     */
    private void drawLabels(Canvas canvas) {
        // This Paint only supplies font metrics for the baseline; each label then reconfigures the
        // same shared Paint with its own color.
        Paint textPaint = obtainPaint(textSize, textStrokeWidth, Color.BLACK);

        float top = getTextAreaTop();
        float bottom = getTextAreaBottom();
        float textCoordinateStartX = getTextCoordinateStartX();
        float baseline = textBaseline(textPaint, top, bottom);

        for (int i = 1; i <= maxProgress; i++) {
            String label = getLabel(i - 1);

            // With orientation 1 the offset is negative, so successive labels move leftward from
            // the start x.
            float textCoordinateX = textCoordinateStartX + getTextOffset() * i;

            int textColor = textColorFor(i, currentProgress);

            canvas.drawText(label, textCoordinateX, baseline,
                    obtainPaint(textSize, textStrokeWidth, textColor));
        }
    }

    private Rect getBackgroundRect() {
        if (backgroundRect == null) {
            backgroundRect = new Rect(0, getTop(), getRight(), getBottom());
        }

        return backgroundRect;
    }

    /**
     * The height is divided as int, so an odd height drops the half: height 101 gives 50.
     */
    private float getCircleCoordinateY() {
        return getHeight() / 2;
    }

    /**
     * Splits the padded width into maxProgress + 1 gaps so that the end circles sit one gap from
     * each padding edge. For example, width 600, no padding and 5 steps gives 100, so centers fall
     * at start+100 through start+500.
     */
    private float getCircleOffset() {
        return (getWidth() - getPaddingStart() - getPaddingEnd()) * 1f /
                (maxProgress + 1) * getOffsetFactor();
    }

    private float getCircleStartX() {
        return orientation == 1 ? getRight() - getPaddingEnd() :
                getLeft() + getPaddingStart();
    }

    /**
     * Gives how far the content may be scrolled, namely the view width beyond its on-screen width,
     * or 0 when it fits. Width 1500 with 1080 visible gives 420.
     */
    private float getLeftLimit() {
        Rect visibleArea = getVisibleArea();

        int visibleWidth = visibleArea.right - visibleArea.left;

        return getWidth() > visibleWidth ?
                getWidth() - visibleWidth : 0;
    }

    private float getLineCoordinateY() {
        return getCircleCoordinateY();
    }

    /**
     * Gives the length of each connecting line: the padded width, minus every circle's diameter
     * plus two strokes, plus one stroke, spread over maxProgress + 1 gaps and then signed. For
     * width 600, 5 steps, radius 10 and stroke 2, this is (600 - 120 + 2) / 6 ≈ 80.3.
     */
    private float getLineOffset() {
        float result = getWidth() - getPaddingStart() - getPaddingEnd() -
                maxProgress * 2 * (circleRadius + strokeWidth) + strokeWidth;

        return result * 1f / (maxProgress + 1) * getOffsetFactor();
    }

    private float getOffsetFactor() {
        return orientation == 1 ? -1 : 1;
    }

    private float getTextAreaBottom() {
        return getBottom();
    }

    private float getTextAreaTop() {
        return getTop();
    }

    /**
     * Splits the text once and caches the result. It returns null when there is neither literal
     * text nor a resource id, and it stores resolved resource text back into text.
     */
    private String[] getTextArray() {
        if (textArray == null) {
            if (text == null || text.length() == 0) {

                if (textResourceId == 0) {
                    return null;
                }
                text = context.getString(textResourceId);

            }
            // Labels are separated by commas, so "Start,Middle,End" yields three entries; trailing
            // empty entries are dropped by String.split.
            textArray = text.replaceAll("[,][.][-][/]", "[,]").split("[,]");
        }

        return textArray;
    }

    private float getTextCoordinateStartX() {
        return getCircleStartX();
    }

    private float getTextOffset() {
        return getCircleOffset();
    }

    private Rect getVisibleArea() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        return rect;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Must run after the first onDraw, which gives currentOffset its value. The move is clamped so
     * the accumulated offset stays in 0..maxOffset, and only a nonzero result moves the view and
     * rechecks the edge areas.
     */
    @Override
    public void offsetLeftAndRight(int offset) {
        offset = clampOffset(offset);

        currentOffset += offset;

        if (offset != 0) {
            super.offsetLeftAndRight(offset);

            updateEdgeAreas();
        }

        Log.e("CircleLineView", "offsetLeftAndRight: offset=" + offset +
                ", mCurrentOffset=" + currentOffset);
    }

    /**
     * On the first draw the offset range is computed once. Background, circles and labels are then
     * drawn in that order so that later layers paint over earlier ones. Edge areas are checked
     * after drawCircles has refilled the hit map.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentOffset == null) {
            // The content width minus the screen width can be negative. For example, radius 10, 5
            // steps, 4 lines of 80 and no padding give 420, and 420 - 1080 = -660.
            maxOffset = (computeContentWidth(
                    circleRadius,
                    maxProgress,
                    maxProgress - 1,
                    screenSize.x));

            currentOffset = maxOffset;
        }

        canvas.setDrawFilter(drawFilter);

        drawBackground(canvas);
        drawCircles(canvas);
        drawLabels(canvas);

        updateEdgeAreas();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super is called to satisfy the measure contract, and its result is then replaced by
        // measureDimension on each axis.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setClickable(!scrolling);

        float x = event.getX();
        float y = event.getY();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scrollX = getScrollX();
        getScrollY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                downY = rawY;

                // Indices start at 1 and a miss returns -1, so only a hit on a step sets pressed
                // and triggers a redraw for the highlight.
                pressedIndex = findClickedIndex(x, y);
                if (pressedIndex > 0) {
                    pressed = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrolling = true;

                // Deltas are measured from the previous move, starting at the down point, and
                // scaled by 0.6. Each MOVE event therefore scrolls only by the distance since the
                // last event: a 100 px step gives dx 60.
                float dx = (rawX - downX) * scrollFactor;
                float dy = (rawY - downY) * scrollFactor;

                // Vertical-dominant motion gives DIRECTION_NONE and leaves offsetX at 0.
                int direction = scrollDirection(dx, dy);

                int offsetX = 0;

                float leftLimit = getLeftLimit();

                switch (direction) {
                    case DIRECTION_LEFT:
                        // A leftward drag raises scrollX, but not past leftLimit. With leftLimit
                        // 420, scrollX 400 and dx -60, the sum 60 + 400 exceeds 420, so offsetX is
                        // 20 and the content stops exactly at the limit.
                        if (scrollX < leftLimit) {
                            offsetX = Math.abs(dx) + scrollX > leftLimit
                                    ? (int) (leftLimit - scrollX)
                                    : -(int) dx;
                        }
                        break;
                    case DIRECTION_RIGHT:
                        // A rightward drag lowers scrollX, but not below 0. With scrollX 30 and dx
                        // 60, offsetX is -30.
                        if (scrollX > 0) {
                            offsetX = -(dx > scrollX
                                    ? (int) scrollX
                                    : (int) dx);
                        }
                        break;
                    default:
                        break;
                }

                scrollBy(offsetX, 0);

                downX = rawX;
                downY = rawY;

                break;
            case MotionEvent.ACTION_UP:
                scrolling = false;

                // This hit test also overwrites pressedArea, and the block below clears it again.
                int index = findClickedIndex(x, y);
                if (index > 0) {
                    if (progressClickListener != null && pressedIndex == index) {
                        progressClickListener.onProgressClick(index);
                    }
                }

                if (pressed) {
                    // invalidate only schedules a draw, and pressed is false by the time it runs,
                    // so the highlight disappears.
                    invalidate();

                    pressedArea = null;
                    pressed = false;
                }

                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
    }

    /**
     * Ignores values outside 0..maxProgress and unchanged values. Otherwise it redraws, scrolls,
     * and reports the old and new values to the listener.
     */
    public void setCurrentProgress(int currentProgress) {
        if (currentProgress >= 0 && currentProgress <= maxProgress) {
            if (currentProgress != this.currentProgress) {
                int oldProcess = this.currentProgress;
                this.currentProgress = currentProgress;
                invalidate();

                // The threshold is the step of the rightmost fully visible area, or half of
                // maxProgress (5 of 10) before that area is known.
                int max = rightArea == null
                        ? maxProgress / 2
                        : rightArea.order;

                if (this.currentProgress > max) {
                    float offset = getCircleOffset();
                    // Scrolls to one step spacing short of the screen width; a 1080 px screen with
                    // spacing 100 scrolls to 980.
                    int offsetX = (int) (screenSize.x - offset);

                    scrollTo(offsetX, 0);
                }

                // For integers this is the exact complement of the check above, so exactly one
                // scroll happens.
                if (this.currentProgress < max + 1) {
                    scrollTo(0, 0);
                }

                if (progressChangedListener != null) {
                    progressChangedListener.onProgressChanged(oldProcess, this.currentProgress);
                }
            }
        }
    }

    /**
     * Values below 1 are ignored. A new maximum below currentProgress also lowers currentProgress
     * to it.
     */
    public void setMaxProgress(int maxProgress) {
        if (maxProgress > 0) {
            if (maxProgress < currentProgress) {
                currentProgress = maxProgress;
            }

            this.maxProgress = maxProgress;

            // The cached label array is not re-split, so getLabel throws on the next draw if it
            // holds fewer labels than the new maximum.
            invalidate();
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressChangedListener) {
        this.progressChangedListener = progressChangedListener;
    }

    public void setOnProgressClickListener(OnProgressClickListener progressClickListener) {
        this.progressClickListener = progressClickListener;
    }

    public interface OnProgressClickListener {
        /**
         * Receives the 1-based index of the step that was pressed and released.
         */
        void onProgressClick(int index);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int oldProgress, int newProgress);
    }

    /**
     * 点击区域
     */
    private static class ClickableArea {
        /**
         * 左侧坐标
         */
        private float left;

        /**
         * 上侧坐标
         */
        private float top;

        /**
         * 右侧坐标
         */
        private float right;

        /**
         * 下侧坐标
         */
        private float bottom;

        /**
         * 顺序
         */
        private int order;

        private ClickableArea() {

        }

        /**
         * Gives leftArea and rightArea their own objects, separate from the hit-map keys that
         * drawCircles replaces on every draw.
         */
        private ClickableArea copy() {
            ClickableArea area = new ClickableArea();

            area.left = left;
            area.right = right;
            area.top = top;
            area.bottom = bottom;
            area.order = order;

            return area;
        }

        private ClickableArea(float left, float top, float right, float bottom, int order) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.order = order;
        }

        @Override
        public String toString() {
            return "ClickableArea{" +
                    "left=" + left +
                    ", top=" + top +
                    ", right=" + right +
                    ", bottom=" + bottom +
                    ", order=" + order +
                    '}';
        }
    }

    /**
     * 绘制背景
     *
     * @param canvas 画布
     */
    private void drawBackground(Canvas canvas) {
        // After reset the style is FILL, so the whole background rectangle is filled with
        // backgroundColor.
        Paint paint = obtainPaint(backgroundColor, strokeWidth);
        canvas.drawRect(getBackgroundRect(), paint);
    }

    /**
     * 绘制圆形
     *
     * @param canvas 画布
     * @param x      圆心x轴坐标
     * @param y      圆心y轴坐标
     * @param radius 半径
     * @param paint  画笔
     * @param hollow 是否空心
     */
    private void drawCircle(Canvas canvas, float x, float y, float radius, Paint paint, boolean hollow) {
        if (hollow) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            // FILL_AND_STROKE makes filled circles the same outer size as hollow outlines of the
            // same stroke.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        canvas.drawCircle(x, y, radius, paint);
    }

    /**
     * 绘制线段
     *
     * @param canvas 画布
     * @param startX 起点x坐标
     * @param startY 起点y坐标
     * @param stopX  结束x坐标
     * @param stopY  结束y坐标
     * @param paint  画笔
     */
    private void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
        // Replaces the stroke width set by obtainPaint, so lines use lineStrokeWidth instead of
        // the circle stroke.
        paint.setStrokeWidth(lineStrokeWidth);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * 绘制点击区域
     *
     * @param canvas 画布
     * @param index  索引
     */
    private void drawHighlight(Canvas canvas, int index) {
        // The hit area is padded equally on all sides, so its middle is the circle center. The
        // filled disc, 20 px wider than the circle, is painted over that step's circle.
        if (pressedArea != null && pressedArea.order == index) {
            Paint paint = obtainPaint(highlightColor, strokeWidth);

            float cx = (pressedArea.left + pressedArea.right) / 2f;
            float cy = (pressedArea.top + pressedArea.bottom) / 2f;

            canvas.drawCircle(cx, cy, circleRadius + 20, paint);
        }
    }

    private boolean isPassed(int index, int progress) {
        return index > progress;
    }

    /**
     * For progress 3, labels 4 and up get textColorPassed, label 3 gets textColorCurrent, and
     * labels 1 and 2 get textColorDefault.
     */
    private int textColorFor(int i, int progress) {
        return i > progress
                ? textColorPassed : i == progress
                ? textColorCurrent : textColorDefault;
    }

    private String getLabel(int i) {
        String[] textArray = getTextArray();
        // Fewer labels than steps raises IllegalArgumentException during drawing; extra labels are
        // ignored.
        if (textArray == null || textArray.length < maxProgress) {
            throw new IllegalArgumentException(
                    "The value of 'app:text_resource=\"\"' is invalid. " +
                            "Its stringArray's length must be same as " +
                            "the value of 'app:circle_quantity=\"\"' or use a single text or its reference directly."
            );
        }

        return this.textArray[i];
    }

    /**
     * 获取画笔
     *
     * @param color  颜色
     * @param stroke 笔触大小
     * @return Paint
     */
    private Paint obtainPaint(int color, float stroke) {
        paint.reset();
        paint.setColor(color);
        paint.setStrokeWidth(stroke);

        return paint;
    }

    private Paint obtainPaint(float textSize, float textStrokeWidth, int color) {
        Paint paint = obtainPaint(color, textStrokeWidth);
        paint.setTextSize(textSize);
        // Center alignment makes the x coordinate the middle of the label, so labels line up with
        // circle centers.
        paint.setTextAlign(Paint.Align.CENTER);

        return paint;
    }

    private int circleColorFor(int i, int progress) {
        return i > progress
                ? passedColor : i == progress
                ? currentColor : unpassedColor;
    }

    private float textBaseline(Paint paint, float top, float bottom) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Centers the glyph box between top and bottom. With top 0, bottom 100 and font metrics
        // top -30 and bottom 10, the baseline is 50 + 10 = 60.
        return (top + bottom) / 2 - (fontMetrics.top + fontMetrics.bottom) / 2;
    }

    /**
     * Returns the step of the first area that contains the point, in HashMap iteration order, so
     * which step wins is unspecified where padded areas overlap. It also records the hit in
     * pressedArea, and it returns -1 on a miss or before the first draw.
     */
    private int findClickedIndex(float x, float y) {
        for (Map.Entry<ClickableArea, Integer> entry : clickableAreas.entrySet()) {
            ClickableArea area = entry.getKey();

            if (x >= area.left && x <= area.right && y >= area.top && y <= area.bottom) {
                pressedArea = area;

                return entry.getValue();
            }
        }

        return -1;
    }

    /**
     * 绘制元素
     *
     * @param canvas 画布
     */
    private void drawCircles(Canvas canvas) {
        float circleStartX = getCircleStartX();
        float cy = getCircleCoordinateY();
        float by = getLineCoordinateY();

        // The map is filled locally and then swapped in whole, so findClickedIndex never sees a
        // half-built map.
        Map<ClickableArea, Integer> clickableAreas = new HashMap<>(maxProgress);

        for (int i = 1; i <= maxProgress; i++) {
            float cx = circleStartX + getCircleOffset() * i;

            boolean isPassed = isPassed(i, currentProgress);

            int circleColor = circleColorFor(i, currentProgress);
            Paint paint = obtainPaint(circleColor, strokeWidth);
            drawCircle(canvas, cx, cy, circleRadius, paint, isPassed);

            if (i < maxProgress) {
                int lineColor = lineColorFor(i, currentProgress);
                Paint linePaint = obtainPaint(lineColor, strokeWidth);

                // Each line starts just past the circle's far edge in the layout direction. With
                // center 100, radius 10, stroke 2 and factor 1, it starts at 111.
                float startX = cx + circleRadius * getOffsetFactor() +
                        strokeWidth * getOffsetFactor() / 2;

                drawLine(canvas, startX, by, startX + getLineOffset(), by, linePaint);
            }

            if (pressed) {
                drawHighlight(canvas, i);
            }

            // Hit areas reach 20 px beyond the radius on every side, so center (100, 50) with
            // radius 10 covers 70..130 by 20..80.
            float padding = 20f;
            clickableAreas.put(new ClickableArea(cx - circleRadius - padding,
                            cy - circleRadius - padding,
                            cx + circleRadius + padding,
                            cy + circleRadius + padding,
                            i), i);
        }

        replaceClickableAreas(clickableAreas);
    }

    /**
     * The contents are replaced in place, so the field keeps the same map object.
     */
    private void replaceClickableAreas(Map<ClickableArea, Integer> clickableAreas) {
        this.clickableAreas.clear();
        this.clickableAreas.putAll(clickableAreas);
    }

    /**
     * Sums the paddings, every circle diameter and the absolute line lengths, leaving out strokes,
     * and then subtracts fixOffset.
     */
    private int computeContentWidth(float radius, int circleQuantity, int lineQuantity, int fixOffset) {
        int width = getPaddingLeft() + getPaddingRight() +
                (int) (radius * 2 * circleQuantity) +
                (int) (lineQuantity * Math.abs(getLineOffset()));

        return width - fixOffset;
    }

    private void updateEdgeAreas() {
        if (clickableAreas != null && rightArea == null) {
            float minLeft = Float.MAX_VALUE;
            float maxRight = Float.MIN_VALUE;
            float screenWidth = screenSize.x;

            for (Map.Entry<ClickableArea, Integer> entry : clickableAreas.entrySet()) {
                ClickableArea area = entry.getKey();

                float left = area.left;
                float right = area.right;

                // Only areas lying entirely within 0..screen width count. The comparisons accept
                // ties, so a later entry in iteration order replaces an earlier one with the same
                // edge.
                if (Float.compare(left, 0) >= 0 &&
                        Float.compare(right, screenWidth) <= 0) {
                    if (Float.compare(left, minLeft) <= 0) {
                        leftArea = area.copy();
                        minLeft = left;
                    }

                    if (Float.compare(right, maxRight) >= 0) {
                        rightArea = area.copy();
                        maxRight = right;
                    }
                }
            }

            Log.e("CircleLineView", "left: " + leftArea);
            Log.e("CircleLineView", "right: " + rightArea);
        }
    }

    private int lineColorFor(int index, int progress) {
        return index >= progress
                ? passedColor : index == progress - 1
                ? currentColor : unpassedColor;
    }

    /**
     * 获取滚动方向
     *
     * @param dx 方向横坐标轴偏移
     * @param dy 方向纵坐标轴偏移
     * @return 滚动方向
     */
    private int scrollDirection(float dx, float dy) {
        // Horizontal motion must strictly dominate. For example, dx 60 with dy 20 gives RIGHT, dx
        // 10 with dy 30 gives NONE, and a negative dominant dx gives LEFT.
        return Math.abs(dx) > Math.abs(dy) ?
                (dx >= 0 ?
                        DIRECTION_RIGHT :
                        DIRECTION_LEFT) : DIRECTION_NONE;
    }

    /**
     * Trims the offset so the sum stays in 0..maxOffset. With maxOffset 300 and currentOffset 250,
     * +100 becomes 50; with currentOffset 40, -100 becomes -40.
     */
    private int clampOffset(int offset) {
        int realOffset = offset;

        int newOffset = currentOffset + offset;
        if (newOffset > maxOffset || newOffset < 0) {
            if (offset > 0) {
                realOffset = maxOffset - currentOffset;
            } else if (offset < 0) {
                realOffset = -1 * currentOffset;
            } else {
                realOffset = 0;
            }
        }

        return realOffset;
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface PositiveInteger {
    }

    /**
     * 无效滚动
     */
    private static final int DIRECTION_NONE = 0;

    /**
     * 左滚动
     */
    private static final int DIRECTION_LEFT = 5;

    /**
     * 右滚动
     */
    private static final int DIRECTION_RIGHT = 6;
}
