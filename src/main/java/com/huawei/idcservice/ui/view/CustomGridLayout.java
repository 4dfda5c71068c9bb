/*
 * Lays out blueprint items on a grid whose row and column counts are sums of configured spans:
 * group cells along one axis and a stack of bands (surround channel, outer and inner channels, two
 * groups) across the other, chosen by the orientation. Measuring turns each child's CustomParams
 * grid position and spans into pixel bounds l, t, r, b, which onLayout then applies, and onDraw
 * paints grid lines and a border frame. addView places a child only if all its cells are free in a
 * shared occupancy Matrix, then marks them. getParam maps a touch point back to grid params, and
 * drags scroll the content with a damping factor. Spans and orientation should be set before the
 * first addView or measure, since the Matrix is sized once.
 */
package com.huawei.idcservice.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.huawei.idcservice.R;
import com.huawei.idcservice.util.Matrix;

import java.lang.annotation.Retention;
import java.util.ArrayList;
import java.util.List;

import static java.lang.annotation.RetentionPolicy.SOURCE;

/**
 * 自定义实现的网格管理器，用于放置蓝图
 * <p>
 * 使用说明
 * 1、主要针对View的Right、Top...进行设置，View本身的LayoutParam可能会被系统自带的重置
 * 2、主要针对ViewGroup的布局进行设置，ViewGroup的子View，需要ViewGroup单独处理
 * 3、Item布局的描述和获取，采用Point(grid_x,grid_y)来确定他们位置，使用dx和dy来确定Item的跨度
 */

@SuppressWarnings("all")
public class CustomGridLayout extends ViewGroup {
    private static final String TAG = "CustomGridLayout";

    /**
     * Drag directions returned by getSlidingOrientation, named for the finger's motion; 0 means
     * neither axis dominates, so these codes must stay non-zero and distinct.
     */
    private static final int TO_LEFT = 5;
    private static final int TO_RIGHT = 6;
    private static final int TO_UP = 7;
    private static final int TO_DOWN = 8;

    /**
     * Orientation codes, also the values read from the gv_orientation XML attribute; HORIZONTAL
     * runs the groups along the x axis (columns), VERTICAL along the y axis (rows).
     */
    public static final int HORIZONTAL = 1;

    public static final int VERTICAL = 2;

    /**
     * Kept for init, which reads the styled XML attributes from the context and this attribute
     * set.
     */
    protected Context mContext;

    protected AttributeSet mAttrs;

    /**
     * Selects the axis for groups in every measure, draw, hit-test and grid-mapping method; the
     * default stays when the XML gives no gv_orientation.
     */
    private
    @Orientation
    int mOrientation = HORIZONTAL;

    /**
     * Occupancy flags per cell, created by ensureGridMatrix or onMeasure with counts from
     * groupCells and bandCells; the points from convert address it with x along the group axis and
     * y across the bands.
     */
    protected Matrix mGridMatrix;

    /**
     * 网格的列数和行数
     */
    protected int mGridCols, mGridRows;

    /**
     * 网格的宽度和高度
     */
    protected float mGridWidth = 30, mGridHeight = 30;

    /**
     * 网格线的宽度
     */
    protected float mGridLineWidth = 1;

    /**
     * 蓝图的横向和纵向分割线的宽度
     */
    protected float mHBorderWidth = 1, mVBorderWidth = 1;

    /**
     * 内通道1的跨度
     */
    protected int mChannel1span = 0;

    /**
     * 内通道2的跨度
     */
    protected int mChannel2span = 0;

    /**
     * 内通道3的跨度
     */
    protected int mChannel3span = 0;

    /**
     * 外通道1的跨度
     */
    protected int mOutChannel1span = 0;

    /**
     * 外通道2的跨度
     */
    protected int mOutChannel2span = 0;


    /**
     * 围栏通道的跨度
     */
    protected int mOutSurroundChannelSpan = 0;

    /**
     * 描述最大Grid内，包含多少组
     */
    protected int mGroupMaxSize = 0;

    /**
     * 每组有多少个子View
     */
    protected int mGroupChildWidthSpan = 0;

    /**
     * 组1的跨度
     */
    protected int mGroup1span = 0;

    /**
     * 组2的跨度
     */
    protected int mGroup2span = 0;

    /**
     * 蓝图的横向和纵向分割线的颜色
     */
    protected int mHBorderColor = Color.BLACK, mVBorderColor = Color.BLACK;

    /**
     * 网格线的颜色
     */
    protected int mGridLineColor = Color.WHITE;


    protected float mSlidingDownX, mSlidingDownY; // 在屏幕中按下的坐标

    /**
     * 网格管理器Scroll拖动的阻尼系数
     */
    protected float mSlidingFactor = 0.6f;

    /**
     * Created in init and polled by computeScroll; while it reports a running scroll the view
     * jumps to its current offset.
     */
    protected Scroller mScroller;

    /**
     * Shared by drawGrid and drawBorder; each resets it before setting colour and width, so
     * settings do not carry over between them.
     */
    protected Paint mPaint = new Paint();

    public CustomGridLayout(Context context) {
        this(context, null);
    }

    public CustomGridLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context and attributes must be stored before init runs, because init reads both.
     */
    public CustomGridLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mAttrs = attrs;
        init();
    }

    /**
     * Only an EXACTLY spec keeps its size; AT_MOST and UNSPECIFIED become -1, which the
     * orientation-specific measure treats as "use the grid's natural size", even when that exceeds
     * an AT_MOST limit. Those methods also compute every child's pixel bounds, so onLayout depends
     * on measure having run first.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        widthSize = (widthMode == MeasureSpec.EXACTLY) ? widthSize : -1;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        heightSize = (heightMode == MeasureSpec.EXACTLY) ? heightSize : -1;

        if (mOrientation == HORIZONTAL) {
            onHorizontalMeasure(widthSize, heightSize);
        } else if (mOrientation == VERTICAL) {
            onVerticalMeasure(widthSize, heightSize);
        }

        // The occupancy matrix is created once, on the first measure or earlier by addView, with
        // the row and column counts known at that moment; later changes to spans do not resize
        // it.
        if (mGridMatrix == null) {
            mGridMatrix = new Matrix(mGridRows, mGridCols);
        }

        Log.e(TAG, "onMeasure: ");
    }

    /**
     * Applies the bounds stored in each child's CustomParams during measure. A child whose band
     * code matched no case in the measure loop was given 0, 0, 0, 0 and is laid out with zero size
     * at the origin. The cast assumes every child carries CustomParams.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int len = getChildCount();
        for (int index = 0; index < len; index++) {
            View childView = getChildAt(index);
            CustomParams params = (CustomParams) childView.getLayoutParams();
            childView.layout(params.l, params.t, params.r, params.b);
        }

        Log.e(TAG, "onLayout: ");
    }

    /**
     * The grid is drawn first so the border rectangles cover the grid lines beneath them; onDraw
     * runs for this ViewGroup only because init calls setWillNotDraw(false).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        drawBorder(canvas);

        Log.e(TAG, "onDraw: ");
    }

    /**
     * Returning true for every action takes each gesture away from the children, so the drag is
     * handled by onTouchEvent below and child views receive no touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                performClick();
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return true;
    }

    /**
     * Raw screen coordinates are used so that scrolling this view does not move the reference
     * point. Scroll offsets are kept within 0 to getLeftLimit() horizontally and 0 to
     * getTopLimit() vertically.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        float slidingMoveX = event.getRawX();
        float slidingMoveY = event.getRawY();
        // Offsets read before this event's scroll; the clamps below compare against them.
        float scrollX = getScrollX(); // 当前的滑动距离
        float scrollY = getScrollY(); // 当前的滑动距离

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mSlidingDownX = slidingMoveX;
                mSlidingDownY = slidingMoveY;
                break;
            case MotionEvent.ACTION_MOVE:
                // dx and dy measure the offset from the previous touch point, which is moved to
                // the current point on every MOVE, so each MOVE scrolls only by the new damped
                // distance.
                float dx = (slidingMoveX - mSlidingDownX) * mSlidingFactor;
                float dy = (slidingMoveY - mSlidingDownY) * mSlidingFactor;
                mSlidingDownX = slidingMoveX;
                mSlidingDownY = slidingMoveY;
                // A diagonal drag moves only along its larger component; equal components,
                // including a MOVE with no motion, give 0 and fall to the default case, scrolling
                // nothing.
                int orientation = getSlidingOrientation(dx, dy);
                int toX = 0, toY = 0;
                // Recomputed on every MOVE from the current visible rectangle, so the limits
                // follow any change in how much of the view is on screen.
                float leftLimit = getLeftLimit();
                float topLimit = getTopLimit();
                switch (orientation) {
                    // A finger moving left raises scrollX. Example: dx = -10, scrollX = 95,
                    // leftLimit = 100: 10 + 95 > 100, so toX = 5 and scrollX lands exactly on 100;
                    // with scrollX = 50, toX = 10. (int) dx is cast before negation, so -3.6 gives
                    // 3.
                    case TO_LEFT:
                        if (scrollX < leftLimit) {
                            toX = (Math.abs(dx) + scrollX > leftLimit) ? (int) (leftLimit - scrollX) : (int) dx * -1;
                        }
                        break;
                    // A finger moving right lowers scrollX toward 0. Example: dx = 20, scrollX =
                    // 15: 20 > 15, so toX = -15 and scrollX stops at 0 instead of going negative.
                    case TO_RIGHT:
                        if (scrollX > 0) {
                            toX = (dx > scrollX) ? (int) scrollX * -1 : (int) dx * -1;
                        }
                        break;
                    // Same clamp as TO_LEFT, applied to scrollY against topLimit.
                    case TO_UP:
                        if (scrollY < topLimit) {
                            toY = (Math.abs(dy) + scrollY > topLimit) ? (int) (topLimit - scrollY) : (int) dy * -1;
                        }
                        break;
                    // Same clamp as TO_RIGHT, applied to scrollY so it stops at 0.
                    case TO_DOWN:
                        if (scrollY > 0) {
                            toY = (dy > scrollY) ? (int) scrollY * -1 : (int) dy * -1;
                        }
                        break;
                    default:

                        break;
                }
                // At most one of toX and toY is non-zero here, because only one direction case
                // ran.
                scrollBy(toX, toY);

                break;
            // A tap and the end of a drag both reach performClick; no distance check separates
            // them.
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }

    /**
     * Only delegates to View.performClick, which runs any click listener; both touch methods call
     * it on ACTION_UP.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Called by the framework while drawing; on each frame that mScroller still reports an offset,
     * the view scrolls to it and invalidates to get the next frame.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Wraps foreign params through the copy constructor, which keeps width and height only; the
     * grid fields x, y, dx and dy start at 0, so such a child is treated as band 0 with no span.
     */
    @Override
    protected CustomParams generateLayoutParams(LayoutParams p) {
        return new CustomParams(p);
    }

    /**
     * Order matters: params become CustomParams, the Matrix is created if measure has not run yet,
     * the target cells are checked, and only then is the child added and its cells marked. A child
     * whose cells are taken, or for which convert returns null, is dropped without error or return
     * value.
     */
    @Override
    public void addView(View child, LayoutParams params) {
        if (!(params instanceof CustomParams)) {
            params = generateLayoutParams(params);
        }
        ensureGridMatrix();
        if (isAvailablePosition(params)) {
            super.addView(child, params);
            addState((CustomParams) params);
        }
    }

    /**
     * The cast selects the LayoutParams overload above; without it this call would resolve to
     * itself and recurse forever.
     */
    public void addView(View child, CustomParams params) {
        addView(child, (LayoutParams) params);
    }

    /**
     * 在首次测量前创建占用矩阵，行列数与测量时的计算一致
     */
    private void ensureGridMatrix() {
        // Whichever of this method and onMeasure runs first creates the Matrix; the other then
        // leaves it as it is.
        if (mGridMatrix != null) {
            return;
        }
        int groups = groupCells();
        int bands = bandCells();
        // Same shape as measure gives: VERTICAL has group cells as rows and band cells as columns,
        // HORIZONTAL the reverse. Example: 14 group cells and 11 band cells give Matrix(14, 11) in
        // VERTICAL.
        mGridMatrix = (mOrientation == VERTICAL) ? new Matrix(groups, bands) : new Matrix(bands, groups);
    }

    /**
     * 沿组方向的网格数：各组宽度之和加两侧外环通道
     */
    private int groupCells() {
        // Example: mGroupMaxSize 3, mGroupChildWidthSpan 4 and mOutSurroundChannelSpan 1 give 3 *
        // 4 + 1 * 2 = 14 cells; all spans at 0 give 0.
        return mGroupMaxSize * mGroupChildWidthSpan + mOutSurroundChannelSpan * 2;
    }

    /**
     * 垂直于组方向的网格数：各通道与组的跨度之和加两侧外环通道
     */
    private int bandCells() {
        // Example used in later comments: outer channels 1 and 1, inner channels 1, 1 and 1,
        // groups 2 and 2, surround 1 give 1+1+1+1+1+2+2+2 = 11 band cells, indexed 0 to 10, with
        // the surround at 0 and 10.
        return mOutChannel1span + mOutChannel2span + mChannel1span + mChannel2span + mChannel3span + mGroup1span + mGroup2span + mOutSurroundChannelSpan * 2;
    }


    /**
     * 将布局参数占用的网格标记为已占用
     */
    private void addState(CustomParams params) {

        // convert yields null for params it cannot map, and then nothing is marked; addView calls
        // this only after isAvailablePosition has accepted the same params.
        List<Point> points = convert(params);
        if (points == null) {
            return;
        }
        for (Point point : points) {
            // Setting a flag that is already set changes nothing, so marking the same params twice
            // leaves the Matrix as it was.
            mGridMatrix.set(point.x, point.y, true);
        }
    }

    /**
     * 将布局参数转换为其占用的网格坐标，无法转换时返回null
     */
    private List<Point> convert(CustomParams params) {
        // Capacity only: the list really holds dx times the band's width in cells, because the
        // band extent below comes from the configured spans, not from dy.
        List<Point> points = new ArrayList<>(params.getDx() * params.getDy());
        int startX = -1, startY = -1;
        int endX = -1, endY = -1;
        // Only VERTICAL is mapped; in any other orientation every bound stays -1 and the check
        // below returns null.
        if (mOrientation == VERTICAL) {
            // Grid x is 1-based inside the surround channel: with surround 1, x = 3 and dx = 2,
            // cells 3 and 4 along the group axis are covered. x = 0 with surround 0 gives -1 and
            // so null.
            startX = params.getX() + mOutSurroundChannelSpan - 1;
            endX = startX + params.getDx();
            // Band 0 is the outer channel 1 band, the last one before the far surround. With the
            // example spans startY = 1+1+1+2+1+2+1 = 9 and endY = 10.
            if (params.getY() == 0) {
                startY = mOutSurroundChannelSpan + mOutChannel2span + mChannel3span + mGroup2span + mChannel2span + mGroup1span + mChannel1span;
                endY = startY + mOutChannel1span;
            }
            // Group 1 band: 1+1+1+2+1 = 6, covering cells 6 and 7 with mGroup1span 2; this matches
            // the column onVerticalMeasure uses for y == 1.
            if (params.getY() == 1) {
                startY = mOutSurroundChannelSpan + mOutChannel2span + mChannel3span + mGroup2span + mChannel2span;
                endY = startY + mGroup1span;
            }

            // Group 2 band: 1+1+1 = 3, covering cells 3 and 4.
            if (params.getY() == 2) {
                startY = mOutSurroundChannelSpan + mOutChannel2span + mChannel3span;
                endY = startY + mGroup2span;
            }

            // Band 5 is the outer channel 2 band right after the surround, cell 1 in the example.
            // Any y other than 0, 1, 2 or 5 leaves startY at -1.
            if (params.getY() == 5) {
                startY = mOutSurroundChannelSpan;
                endY = startY + mOutChannel2span;
            }
        }
        // A band span or dx of 0 is not caught here: it yields an empty list, which
        // isAvailablePosition accepts and for which addState marks nothing.
        if (startY < 0 || endY < 0 || startX < 0 || endX < 0) {
            return null;
        }
        for (int x = startX; x < endX; x++) {
            for (int y = startY; y < endY; y++) {
                points.add(new Point(x, y));
            }
        }
        return points;
    }

    /**
     * 判断布局参数对应的网格是否都未被占用
     */
    private boolean isAvailablePosition(LayoutParams params) {
        // Assumes CustomParams; addView converts any other LayoutParams type before calling this.
        List<Point> points = convert((CustomParams) params);
        // No mapping means no placement, so addView skips the child.
        if (points == null) {
            return false;
        }
        for (Point point : points) {
            // A single occupied cell rejects the whole placement, so partial overlaps are refused
            // too.
            if (mGridMatrix.get(point.x, point.y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each attribute falls back to the field's current default, so the XML overrides only what it
     * sets. The TypedArray is recycled after the last read.
     */
    private void init() {
        TypedArray a = mContext.obtainStyledAttributes(mAttrs, R.styleable.CustomGridLayout);
        mOrientation = a.getInt(R.styleable.CustomGridLayout_gv_orientation, mOrientation);
        mGridWidth = a.getDimension(R.styleable.CustomGridLayout_gv_gridWidth, mGridWidth);
        mGridHeight = a.getDimension(R.styleable.CustomGridLayout_gv_gridHeight, mGridHeight);
        mGridLineWidth = a.getDimension(R.styleable.CustomGridLayout_gv_gridLineWidth, mGridLineWidth);
        mHBorderWidth = a.getDimension(R.styleable.CustomGridLayout_gv_hBorderWidth, mHBorderWidth);
        mVBorderWidth = a.getDimension(R.styleable.CustomGridLayout_gv_vBorderWidth, mVBorderWidth);
        mChannel1span = a.getInt(R.styleable.CustomGridLayout_gv_channel1span, mChannel1span);
        mChannel2span = a.getInt(R.styleable.CustomGridLayout_gv_channel2span, mChannel2span);
        mChannel3span = a.getInt(R.styleable.CustomGridLayout_gv_channel3span, mChannel3span);
        mGroup1span = a.getInt(R.styleable.CustomGridLayout_gv_group1span, mGroup1span);
        mGroup2span = a.getInt(R.styleable.CustomGridLayout_gv_group2span, mGroup2span);
        mOutChannel1span = a.getInt(R.styleable.CustomGridLayout_gv_outChannel1span, mOutChannel1span);
        mOutChannel2span = a.getInt(R.styleable.CustomGridLayout_gv_outChannel2span, mOutChannel2span);
        mOutSurroundChannelSpan = a.getInt(R.styleable.CustomGridLayout_gv_outSurroundChannelSpan, mOutSurroundChannelSpan);
        mGroupMaxSize = a.getInt(R.styleable.CustomGridLayout_gv_groupMaxSize, mGroupMaxSize);
        mGroupChildWidthSpan = a.getInt(R.styleable.CustomGridLayout_gv_groupChildWidthSpan, mGroupChildWidthSpan);
        mHBorderColor = a.getColor(R.styleable.CustomGridLayout_gv_hBorderColor, mHBorderColor);
        mVBorderColor = a.getColor(R.styleable.CustomGridLayout_gv_vBorderColor, mVBorderColor);
        mGridLineColor = a.getColor(R.styleable.CustomGridLayout_gv_gridLineColor, mGridLineColor);
        mSlidingFactor = a.getFloat(R.styleable.CustomGridLayout_gv_slidingFactor, mSlidingFactor);
        a.recycle();

        // ViewGroups skip onDraw by default; clearing this flag lets the grid and border be drawn.
        setWillNotDraw(false);
        mScroller = new Scroller(mContext);
    }

    /**
     * 设置网格管理器的排列属性
     *
     * @param orientation
     */
    public void setOrientation(@Orientation int orientation) {
        // Nothing here requests layout or redraw, and an existing Matrix keeps the shape it got
        // under the old orientation, so this should be set before children are added.
        mOrientation = orientation;
    }

    /**
     * 设置网格的宽度
     *
     * @param mGridWidth
     */
    public void setGridWidth(float mGridWidth) {
        // Serves as the natural cell size; an EXACTLY measure spec that differs from the natural
        // size overwrites it.
        this.mGridWidth = mGridWidth;
    }

    /**
     * 设置网格的高度
     *
     * @param mGridHeight
     */
    public void setGridHeight(float mGridHeight) {
        this.mGridHeight = mGridHeight;
    }

    /**
     * 设置网格线的宽度
     *
     * @param mGridLineWidth
     */
    public void setGridLineWidth(float mGridLineWidth) {
        this.mGridLineWidth = mGridLineWidth;
    }

    /**
     * 设置一个最大尺寸Grid包含几组
     *
     * @param mGroupMaxSize
     */
    public void setGroupMaxSize(int mGroupMaxSize) {
        // Span setters take effect at the next measure; they trigger no layout themselves and do
        // not resize a Matrix that already exists.
        this.mGroupMaxSize = mGroupMaxSize;
    }

    /**
     * 设置一个组里包含多少个机柜
     *
     * @param mGroupChildWidthSpan
     */
    public void setGroupChildWidthSpan(int mGroupChildWidthSpan) {
        this.mGroupChildWidthSpan = mGroupChildWidthSpan;
    }

    /**
     * 设置外通道1
     *
     * @param mOutChannel1span
     */
    public void setOutChannel1span(int mOutChannel1span) {
        this.mOutChannel1span = mOutChannel1span;
    }

    /**
     * 设置外通道2
     *
     * @param mOutChannel2span
     */
    public void setOutChannel2span(int mOutChannel2span) {
        this.mOutChannel2span = mOutChannel2span;
    }

    /**
     * 设置围栏外通道
     *
     * @param mOutSurroundChannelSpan
     */
    public void setOutSurroundChannelSpan(int mOutSurroundChannelSpan) {
        this.mOutSurroundChannelSpan = mOutSurroundChannelSpan;
    }

    /**
     * 设置蓝图横向分割线的宽度
     *
     * @param mHBorderWidth
     */
    public void setHBorderWidth(float mHBorderWidth) {
        this.mHBorderWidth = mHBorderWidth;
    }

    /**
     * 设置蓝图纵向分割线的宽度
     *
     * @param mVBorderWidth
     */
    public void setVBorderWidth(float mVBorderWidth) {
        this.mVBorderWidth = mVBorderWidth;
    }

    /**
     * Inner channel spans feed bandCells and the band offsets used in measure, convert, getParam
     * and the hit tests.
     */
    public void setChannel1span(int mChannel1span) {
        this.mChannel1span = mChannel1span;
    }

    public void setChannel2span(int mChannel2span) {
        this.mChannel2span = mChannel2span;
    }

    public void setChannel3span(int mChannel3span) {
        this.mChannel3span = mChannel3span;
    }

    public void setGroup1span(int mGroup1span) {
        this.mGroup1span = mGroup1span;
    }

    public void setGroup2span(int mGroup2span) {
        this.mGroup2span = mGroup2span;
    }

    /**
     * 设置蓝图横向分割线的颜色
     *
     * @param mHBorderColor
     */
    public void setHBorderColor(@ColorInt int mHBorderColor) {
        this.mHBorderColor = mHBorderColor;
    }

    /**
     * 设置蓝图纵向分割线的颜色
     *
     * @param mVBorderColor
     */
    public void setVBorderColor(@ColorInt int mVBorderColor) {
        this.mVBorderColor = mVBorderColor;
    }


    /**
     * 设置蓝图边框的颜色
     *
     * @param mVBorderColor
     */
    public void setBorderColor(@ColorInt int mVBorderColor) {
        // Sets both border colours; HORIZONTAL draws with mHBorderColor and VERTICAL with
        // mVBorderColor.
        this.mHBorderColor = mVBorderColor;
        this.mVBorderColor = mVBorderColor;
    }

    /**
     * 设置网格线的颜色
     *
     * @param mGridLineColor
     */
    public void setmGridLineColor(@ColorInt int mGridLineColor) {
        this.mGridLineColor = mGridLineColor;
    }

    /**
     * 获取布局的可视化范围
     *
     * @return
     */
    private Rect getVisibleArea() {
        Rect rect = new Rect();
        // Filled with the part of this view visible on screen, in root-view coordinates; the
        // scroll limits use only its width and height.
        getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * 布局方向-横向处理
     *
     * @param wMeasureSpecSize
     * @param hMeasureSpecSize
     */
    private void onHorizontalMeasure(int wMeasureSpecSize, int hMeasureSpecSize) {
        mGridCols = groupCells();
        mGridRows = bandCells();

        // Natural size: cells, plus one border width on each side, plus padding. Example: 14
        // columns of 30 px with vBorder 1 and no padding give 14 * 30 + 2 = 422.
        float wSize = mGridCols * mGridWidth + mVBorderWidth * 2 + getPaddingLeft() + getPaddingRight();
        float hSize = mGridRows * mGridHeight + mHBorderWidth * 2 + getPaddingTop() + getPaddingBottom();
        float measuredW = (wMeasureSpecSize == -1) ? wSize : wMeasureSpecSize;
        float measuredH = (hMeasureSpecSize == -1) ? hSize : hMeasureSpecSize;
        // When an EXACTLY size differs, the cell size is re-derived from the space left after
        // padding and stored for later measures and drawing. Example: exact width 630, no padding,
        // 14 columns give 45 px per cell. With zero columns the float division gives a non-finite
        // value instead of throwing.
        if (Float.compare(measuredW, wSize) != 0) {
            mGridWidth = (measuredW - getPaddingLeft() - getPaddingRight()) / mGridCols;
        }
        if (Float.compare(measuredH, hSize) != 0) {
            mGridHeight = (measuredH - getPaddingTop() - getPaddingBottom()) / mGridRows;
        }
        // One grid-line width is added to each total: a width of 630 is reported as 631.
        setMeasuredDimension((int) (measuredW + mGridLineWidth), (int) (measuredH + mGridLineWidth));
        int len = getChildCount();
        for (int index = 0; index < len; index++) {

            View childView = getChildAt(index);
            LayoutParams layoutParams = childView.getLayoutParams();
            // Children without CustomParams are skipped here, so their stored bounds are not
            // updated.
            if (!(layoutParams instanceof CustomParams)) {
                continue;
            }
            CustomParams params = (CustomParams) layoutParams;
            int y = params.getY();
            int x = params.getX();
            int dx = params.getDx();
            int dy = params.getDy();
            float L = 0, T = 0, R = 0, B = 0;

            if (y == 1) {//这里是组一
                L = getPaddingLeft() + (x - 1 + mOutSurroundChannelSpan) * mGridWidth + mGridLineWidth;
                L = L + mVBorderWidth;
                R = (L + dx * mGridWidth) - mGridLineWidth;

                T = getPaddingTop() + (mOutChannel1span + mOutSurroundChannelSpan + mChannel1span) * mGridHeight + mGridLineWidth;
                T = T + mHBorderWidth;//增加横向分割线的宽度
                B = (T + dy * mGridHeight) - mGridLineWidth;
            }
            // Group 2 sits below group 1 and inner channel 2. Only bands 1 and 2 are positioned in
            // this orientation; any other y leaves all four bounds at 0.
            if (y == 2) {//这里是组二
                L = getPaddingLeft() + (x - 1 + mOutSurroundChannelSpan) * mGridWidth + mGridLineWidth;
                L = L + mVBorderWidth;
                R = (L + dx * mGridWidth) - mGridLineWidth;

                T = getPaddingTop() + (mOutChannel1span + mChannel1span + mGroup1span + mChannel2span + mOutSurroundChannelSpan) * mGridHeight + mGridLineWidth;
                T = T + mHBorderWidth;//增加横向分割线的宽度
                B = (T + dy * mGridHeight) - mGridLineWidth;
            }
            // Truncated to whole pixels; these are the bounds onLayout applies.
            params.l = (int) L;
            params.t = (int) T;
            params.r = (int) R;
            params.b = (int) B;
            if (childView instanceof ViewGroup) {
                // Nested ViewGroups get their own children measured EXACTLY to the group's stored
                // bounds.
                measureChildViewGroup((ViewGroup) childView, wMeasureSpecSize, hMeasureSpecSize);
            }
        }
    }

    /**
     * 布局方向-竖向处理
     *
     * @param wMeasureSpecSize
     * @param hMeasureSpecSize
     */
    private void onVerticalMeasure(int wMeasureSpecSize, int hMeasureSpecSize) {
        // Vertical: group cells are rows and bands are columns, so x and dx run down the view and
        // dy sets the width.
        mGridRows = groupCells();
        mGridCols = bandCells();

        // The border roles swap with the axes: mHBorderWidth pads the width and mVBorderWidth the
        // height.
        float wSize = mGridCols * mGridWidth + mHBorderWidth * 2 + getPaddingLeft() + getPaddingRight();
        float hSize = mGridRows * mGridHeight + mVBorderWidth * 2 + getPaddingTop() + getPaddingBottom();
        float measuredW = (wMeasureSpecSize == -1) ? wSize : wMeasureSpecSize;
        float measuredH = (hMeasureSpecSize == -1) ? hSize : hMeasureSpecSize;
        // Same re-derivation as in onHorizontalMeasure when an EXACTLY size differs from the
        // natural one.
        if (Float.compare(measuredW, wSize) != 0) {
            mGridWidth = (measuredW - getPaddingLeft() - getPaddingRight()) / mGridCols;
        }
        if (Float.compare(measuredH, hSize) != 0) {
            mGridHeight = (measuredH - getPaddingTop() - getPaddingBottom()) / mGridRows;
        }

        setMeasuredDimension((int) (measuredW + mGridLineWidth), (int) (measuredH + mGridLineWidth));
        int len = getChildCount();
        for (int index = 0; index < len; index++) {

            View childView = getChildAt(index);
            LayoutParams layoutParams = childView.getLayoutParams();
            if (!(layoutParams instanceof CustomParams)) {
                continue;
            }
            CustomParams params = (CustomParams) layoutParams;
            int x = params.getX();
            int y = params.getY();
            int dx = params.getDx();
            int dy = params.getDy();
            float L = 0, T = 0, R = 0, B = 0;
            // Band 0 starts at column out2+ch3+ch2+g1+g2+ch1+surround, 9 with the example spans,
            // and is shifted by two horizontal border widths rather than one.
            if (y == 0) {
                L = getPaddingLeft() + (mOutChannel2span + mChannel3span + mChannel2span + mGroup1span + mGroup2span + mChannel1span + mOutSurroundChannelSpan) * mGridWidth + mGridLineWidth;
                L = L + mHBorderWidth * 2;
                R = (L + dy * mGridWidth) - mGridLineWidth;

                T = getPaddingTop() + (x - 1 + mOutSurroundChannelSpan) * mGridHeight + mGridLineWidth;
                T = T + mVBorderWidth;
                B = (T + dx * mGridHeight) - mGridLineWidth;
            }

            if (y == 1) {//这里是组一
                // Group 1 column: 1+2+1+1+1 = 6 with the example spans, the same band start
                // convert marks in the Matrix.
                L = getPaddingLeft() + (mOutChannel2span + mGroup2span + mChannel3span + mChannel2span + mOutSurroundChannelSpan) * mGridWidth + mGridLineWidth;
                L = L + mHBorderWidth;
                R = (L + dy * mGridWidth) - mGridLineWidth;

                T = getPaddingTop() + (x - 1 + mOutSurroundChannelSpan) * mGridHeight + mGridLineWidth;
                T = T + mVBorderWidth;
                B = (T + dx * mGridHeight) - mGridLineWidth;
            }
            if (y == 2) {//这里是组二
                // Group 2 column: 1+1+1 = 3 with the example spans.
                L = getPaddingLeft() + (mOutChannel2span + mChannel3span + mOutSurroundChannelSpan) * mGridWidth + mGridLineWidth;
                L = L + mHBorderWidth;
                R = (L + dy * mGridWidth) - mGridLineWidth;

                T = getPaddingTop() + (x - 1 + mOutSurroundChannelSpan) * mGridHeight + mGridLineWidth;
                T = T + mVBorderWidth;//增加横向分割线的宽度
                B = (T + dx * mGridHeight) - mGridLineWidth;
            }
            // Outer channel 2 column right after the surround, 1 in the example; no border width
            // is added on this side. Other y values leave zero bounds.
            if (y == 5) {//这里是外通道2
                L = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth + mGridLineWidth;
                R = (L + dy * mGridWidth) - mGridLineWidth;

                T = getPaddingTop() + (x - 1 + mOutSurroundChannelSpan) * mGridHeight + mGridLineWidth;
                T = T + mVBorderWidth;//增加横向分割线的宽度
                B = (T + dx * mGridHeight) - mGridLineWidth;
            }
            params.l = (int) L;
            params.t = (int) T;
            params.r = (int) R;
            params.b = (int) B;
            if (childView instanceof ViewGroup) {
                measureChildViewGroup((ViewGroup) childView, wMeasureSpecSize, hMeasureSpecSize);
            }
        }
    }

    /**
     * Children of a nested group are measured EXACTLY to the group's own stored bounds, so those
     * bounds must be computed before this call, as in the measure loops above.
     */
    private void measureChildViewGroup(ViewGroup childViewGroup, int widthMeasureSpec, int heightMeasureSpec) {
        // Each grandchild gets the same exact size, r - l by b - t. Example: l = 188, r = 247, t =
        // 92, b = 151 give 59 by 59. When the group's params are null, the incoming values are
        // passed on unchanged.
        CustomParams layoutParams = (CustomParams) childViewGroup.getLayoutParams();
        int len = childViewGroup.getChildCount();
        for (int i = 0; i < len; i++) {
            View child = childViewGroup.getChildAt(i);
            int wSize = widthMeasureSpec;
            int hSize = heightMeasureSpec;
            if (layoutParams != null) {
                wSize = (layoutParams.r - layoutParams.l);
                hSize = (layoutParams.b - layoutParams.t);
                wSize = MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.EXACTLY);
                hSize = MeasureSpec.makeMeasureSpec(hSize, MeasureSpec.EXACTLY);
            }
            child.measure(wSize, hSize);
        }
    }

    /**
     * 绘制蓝图边框
     *
     * @param canvas
     */
    private void drawBorder(Canvas canvas) {
        // HORIZONTAL frame: inset by the surround on left and right, by surround plus outer
        // channel 1 at the top and by surround plus outer channel 2 at the bottom. Top and bottom
        // bars are mHBorderWidth thick, side bars mVBorderWidth, all in mHBorderColor. Example:
        // width 631, surround 1, cell 30, no padding: L = 30, R = 601.
        if (mOrientation == HORIZONTAL) {
            mPaint.reset();
            mPaint.setColor(mHBorderColor);
            // Rectangles drawn with FILL ignore the stroke width; bar thickness comes from the
            // rectangle edges alone.
            mPaint.setStrokeWidth(mHBorderWidth);
            mPaint.setStyle(Paint.Style.FILL);
            float L = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth;
            float R = getWidth() - mOutSurroundChannelSpan * mGridWidth - getPaddingRight();
            float T = getPaddingTop() + (mOutSurroundChannelSpan + mOutChannel1span) * mGridHeight;
            float B = getHeight() - (mOutSurroundChannelSpan + mOutChannel2span) * mGridHeight - getPaddingBottom();
            float leftBorderRight = L + mVBorderWidth;
            float rightBorderLeft = R - mVBorderWidth;
            float T_border_Buttom = T + mHBorderWidth;
            float B_border_Top = B - mHBorderWidth;
            canvas.drawRect(L, T, R, T_border_Buttom, mPaint);
            canvas.drawRect(L, B_border_Top, R, B, mPaint);
            canvas.drawRect(L, T, leftBorderRight, B, mPaint);
            canvas.drawRect(rightBorderLeft, T, R, B, mPaint);
        } else {
            // VERTICAL frame: inset by surround plus outer channel 2 on the left, surround plus
            // outer channel 1 on the right and the surround at top and bottom; top and bottom bars
            // are mVBorderWidth thick, side bars mHBorderWidth, all in mVBorderColor.
            mPaint.reset();
            mPaint.setColor(mVBorderColor);
            mPaint.setStrokeWidth(mVBorderWidth);
            mPaint.setStyle(Paint.Style.FILL);
            float L = getPaddingLeft() + (mOutSurroundChannelSpan + mOutChannel2span) * mGridWidth;
            float R = getWidth() - (mOutSurroundChannelSpan + mOutChannel1span) * mGridWidth - getPaddingRight();
            float T = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight;
            float B = getHeight() - mOutSurroundChannelSpan * mGridHeight - getPaddingBottom();
            float leftBorderRight = L + mHBorderWidth;
            float rightBorderLeft = R - mHBorderWidth;
            float T_border_Buttom = T + mVBorderWidth;
            float B_border_Top = B - mVBorderWidth;
            canvas.drawRect(L, T, R, T_border_Buttom, mPaint);
            canvas.drawRect(L, B_border_Top, R, B, mPaint);
            canvas.drawRect(L, T, leftBorderRight, B, mPaint);
            canvas.drawRect(rightBorderLeft, T, R, B, mPaint);
        }
    }

    /**
     * 绘制网格
     *
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        // Draws mGridRows + 1 horizontal and mGridCols + 1 vertical lines across the padded area;
        // a line past the first border is shifted by one border width, and past the second by
        // another.
        if (mOrientation == HORIZONTAL) {
            mPaint.reset();
            mPaint.setColor(mGridLineColor);
            mPaint.setStrokeWidth(mGridLineWidth);
            float startX = getPaddingLeft(), stopX = getWidth() - getPaddingRight();
            for (int row = 0; row <= mGridRows; row++) {
                float rowWidth = 0;
                // Example: 11 rows, surround 1, outer channels 1 and 1: rows 0 and 1 are
                // unshifted, rows 2 to 9 shift by one border width, rows 10 and 11 by two.
                rowWidth += (row >= mOutSurroundChannelSpan + mOutChannel1span ? mHBorderWidth : 0);
                rowWidth += (row > (mGridRows - mOutSurroundChannelSpan - mOutChannel2span) ? mHBorderWidth : 0);
                float startY = getPaddingTop() + (mGridHeight * row) + rowWidth;
                canvas.drawLine(startX, startY, stopX, startY, mPaint);
            }
            float startY = getPaddingTop(), stopY = getHeight() - getPaddingBottom();
            for (int col = 0; col <= mGridCols; col++) {
                float rowHeight = 0;
                // Example: 14 columns, surround 1: column 0 is unshifted, columns 1 to 13 shift by
                // one vBorder width, column 14 by two.
                rowHeight += (col >= mOutSurroundChannelSpan ? mVBorderWidth : 0);
                rowHeight += (col > mGridCols - mOutSurroundChannelSpan ? mVBorderWidth : 0);

                startX = getPaddingLeft() + (mGridWidth * col) + rowHeight;
                canvas.drawLine(startX, startY, startX, stopY, mPaint);
            }
        } else {
            mPaint.reset();
            mPaint.setColor(mGridLineColor);
            mPaint.setStrokeWidth(mGridLineWidth);
            float startX = getPaddingLeft(), stopX = getWidth() - getPaddingRight();
            for (int row = 0; row <= mGridRows; row++) {
                float rowWidth = 0;
                // VERTICAL swaps the roles: rows shift by mVBorderWidth at the surround edges, and
                // columns by mHBorderWidth at the outer-channel borders.
                rowWidth += (row >= mOutSurroundChannelSpan ? mVBorderWidth : 0);
                rowWidth += (row > mGridRows - mOutSurroundChannelSpan ? mVBorderWidth : 0);
                float startY = getPaddingTop() + (mGridHeight * row) + rowWidth;
                canvas.drawLine(startX, startY, stopX, startY, mPaint);
            }
            float startY = getPaddingTop(), stopY = getHeight() - getPaddingBottom();
            for (int col = 0; col <= mGridCols; col++) {
                float rowHeight = 0;
                rowHeight += (col >= mOutSurroundChannelSpan + mOutChannel2span ? mHBorderWidth : 0);
                rowHeight += (col > mGridCols - mOutSurroundChannelSpan - mOutChannel1span ? mHBorderWidth : 0);

                startX = getPaddingLeft() + (mGridWidth * col) + rowHeight;
                canvas.drawLine(startX, startY, startX, stopY, mPaint);
            }
        }
    }

    /**
     * 获取滑动的方向
     *
     * @param dx
     * @param dy
     * @return
     */
    private int getSlidingOrientation(float dx, float dy) {
        // Compares magnitudes to pick the dominant axis, then its sign: dx = -6, dy = 2 gives
        // TO_LEFT; dx = 0, dy = 4 gives TO_DOWN. Ties return 0.
        float absX = Math.abs(dx);
        float absY = Math.abs(dy);
        if (absX > absY) {
            return dx >= 0 ? TO_RIGHT : TO_LEFT;
        } else if (absX < absY) {
            return dy >= 0 ? TO_DOWN : TO_UP;
        }
        return 0;
    }

    /**
     * 获取左侧的极限位置
     *
     * @return
     */
    private float getLeftLimit() {
        // Maximum scrollX, the part of the view's width that is not visible. Example: width 631
        // with 400 px visible gives 231; a fully visible view gives 0, which blocks horizontal
        // scrolling.
        Rect rect = getVisibleArea();
        int width = rect.right - rect.left;
        return (getWidth() > width) ? getWidth() - width : 0;
    }

    /**
     * 获取上侧的极限位置
     *
     * @return
     */
    private float getTopLimit() {
        // Same as getLeftLimit, for the height and scrollY.
        Rect rect = getVisibleArea();
        int height = rect.bottom - rect.top;
        return (getHeight() > height) ? getHeight() - height : 0;
    }

    /**
     * The point is checked first: if the target rectangle leaves the view, params with every grid
     * field at 0 are returned, which isInvalid reports. In HORIZONTAL getPosition returns -1 for
     * both, so that result is invalid too.
     */
    public CustomParams getParam(float pX, float pY, int dX, int dY) {
        CustomParams params = new CustomParams(0, 0);
        Rect targetRect = getTargetRect(pX, pY, dX, dY);
        if (!isInThis(targetRect)) { //超出了绘图区域
            return params;
        }
        int[] points = getPosition(pX, pY, dX, dY);
        params.setX(points[0]);
        int y = points[1];
        // y starts as the raw column index from getPosition; in the vertical orientation the
        // block below replaces it with a band value.
        params.setY(y);

        // The raw column is mapped to a band code by comparing it with cumulative span boundaries
        // from the left edge. With the example spans the boundaries are 1, 2, 3, 5, 6, 8 and 9,
        // giving (9, 11] to band 0, (6, 8] to band 1, (3, 5] to band 2 and (1, 2] to band 5; any
        // other column keeps its raw number.
        if (mOrientation == VERTICAL) {
            int outSurroundChannelSpan_Y = mOutSurroundChannelSpan;
            int outChannel2span_Y = outSurroundChannelSpan_Y + mOutChannel2span;
            int G1_click_y = outChannel2span_Y + mChannel1span;
            int G2_click_y = G1_click_y + mGroup2span;
            int C2_click_y = G2_click_y + mChannel2span;
            int G1_Child_click_y = C2_click_y + mGroup1span;
            int C1_click_y = G1_Child_click_y + mChannel1span;

            if (y <= C1_click_y + mGroup1span && y > C1_click_y) {
                params.setY(0);
            }
            if (y <= G1_Child_click_y && y > C2_click_y) {
                params.setY(1);
            }
            if (y <= G2_click_y && y > G1_click_y) {
                params.setY(2);
            }
            if (y <= outChannel2span_Y && y > outSurroundChannelSpan_Y) {
                params.setY(5);
            }


            // Tests the raw column, not the remapped band: a 1 by 1 item at column 1 becomes band
            // 5.
            if (y == 1 && dX == 1 && dY == 1) {
                params.setY(5);
            }
        }
        // Spans are stored as given, whatever band the point landed in.
        params.setDx(dX);
        params.setDy(dY);

        return params;
    }

    /**
     * 根据坐标和跨度计算网格位置
     */
    private int[] getPosition(float pX, float pY, int dX, int dY) {
        // Subtracts half the span in pixels so the point is treated as the item's centre, then
        // rounds up to a 1-based cell index. Example: pX = 200, dY = 1, cell 30, hBorder 1: (200 -
        // 15 - 1) / 30 = 6.13, so y = 7, which getParam maps to band 1. Only VERTICAL is computed;
        // otherwise both stay -1.
        int x = -1, y = -1;
        if (mOrientation == VERTICAL) {
            x = (int) Math.ceil((pY - dX * mGridHeight / 2 - mVBorderWidth) / mGridHeight);
            Log.e("POSITION", "getPosition: x=" + x + ", views count=" + getChildCount());
            y = (int) Math.ceil((pX - dY * mGridWidth / 2 - mHBorderWidth) / mGridWidth);
            Log.e("POSITION", "getPosition: y=" + y + ", views count=" + getChildCount());
        }
        return new int[]{x, y};
    }

    /**
     * 以坐标为中心，根据跨度计算目标区域
     */
    private Rect getTargetRect(float pX, float pY, int dX, int dY) {

        // The spans are used directly as pixel extents here, with integer halving before
        // subtraction. Example, VERTICAL: pX = 200, pY = 100, dX = 2, dY = 1 give left 200, right
        // 202, top 99, bottom 100. For any other orientation value every edge stays 0.
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        if (mOrientation == HORIZONTAL) {
            left = (int) (pX - dX / 2);
            right = left + dX;
            top = (int) (pY - dY / 2);
            bottom = top + dY;

        } else if (mOrientation == VERTICAL) {
            left = (int) (pX - dY / 2);
            right = left + dX;
            top = (int) (pY - dX / 2);
            bottom = top + dY;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * 判断坐标是否在围栏通道内
     *
     * @param x
     * @param y
     */
    private boolean isInOutSurroundChannel(float x, float y) {

        // True for any point in none of the seven regions, including points outside the grid
        // altogether; regions with span 0 never match, so they exclude nothing.
        return !(isInOutChannel1(x, y) || isInOutChannel2(x, y)
                || isInChannel1(x, y) || isInChannel2(x, y)
                || isInChannel3(x, y) || isInGroup1(x, y)
                || isInGroup2(x, y));
    }

    /**
     * 判断坐标是否在外通道1内
     *
     * @param x
     * @param y
     */
    private boolean isInOutChannel1(float x, float y) {
        // Each region test returns false at once for a zero span; otherwise it builds the region
        // in view pixels across the full group length and tests the truncated point, with
        // Rect.contains including the left and top edges and excluding the right and bottom.
        if (mOutChannel1span == 0) {
            return false;
        }
        float left = 0, top = 0, right = 0, bottom = 0;
        if (mOrientation == HORIZONTAL) {
            // HORIZONTAL: the band just below the top surround. Example: surround 1, cell 30,
            // vBorder 1, 3 groups of 4, no padding: left = 31, right = 31 + 360 = 391.
            left = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth + mVBorderWidth;
            right = left + mGroupMaxSize * mGroupChildWidthSpan * mGridWidth;
            top = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight;
            bottom = top + mOutChannel1span * mGridHeight;
        } else if (mOrientation == VERTICAL) {
            // VERTICAL: measured inward from the right edge, past the surround.
            left = getWidth() - getPaddingRight() - (mOutSurroundChannelSpan + mOutChannel1span) * mGridWidth;
            right = left + mOutChannel1span * mGridWidth;
            top = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight + mVBorderWidth;
            bottom = top + mGroupMaxSize * mGroupChildWidthSpan * mGridHeight;
        }
        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 判断坐标是否在外通道2内
     *
     * @param x
     * @param y
     */
    private boolean isInOutChannel2(float x, float y) {
        if (mOutChannel2span == 0) {
            return false;
        }

        float left = 0, top = 0, right = 0, bottom = 0;
        if (mOrientation == HORIZONTAL) {
            left = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth + mVBorderWidth;
            right = left + mGroupMaxSize * mGroupChildWidthSpan * mGridWidth;
            top = getWidth() - getPaddingRight() - (mOutSurroundChannelSpan + mOutChannel2span) * mGridHeight;
            bottom = top + mOutChannel2span * mGridHeight;

        } else if (mOrientation == VERTICAL) {
            left = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth;
            right = left + mOutChannel1span * mGridWidth;
            top = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight + mVBorderWidth;
            bottom = top + mGroupMaxSize * mGroupChildWidthSpan * mGridHeight;
        }
        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 判断坐标是否在内通道1内
     *
     * @param x
     * @param y
     */
    private boolean isInChannel1(float x, float y) {
        // HORIZONTAL: directly below outer channel 1 and the top border; VERTICAL: directly left
        // of outer channel 1.
        if (mChannel1span == 0) {
            return false;
        }
        float left = 0, top = 0, right = 0, bottom = 0;
        if (mOrientation == HORIZONTAL) {
            left = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth + mVBorderWidth;
            right = left + mGroupMaxSize * mGroupChildWidthSpan * mGridWidth;
            top = getPaddingTop() + (mOutSurroundChannelSpan + mOutChannel1span) * mGridHeight + mHBorderWidth;
            bottom = top + mChannel1span * mGridHeight;


        } else if (mOrientation == VERTICAL) {
            left = getWidth() - getPaddingRight() - (mOutSurroundChannelSpan + mOutChannel1span + mChannel1span) * mGridWidth - mHBorderWidth;
            right = left + mChannel1span * mGridWidth;
            top = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight + mVBorderWidth;
            bottom = top + mGroupMaxSize * mGroupChildWidthSpan * mGridHeight;
        }
        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 判断坐标是否在内通道2内
     *
     * @param x
     * @param y
     */
    private boolean isInChannel2(float x, float y) {
        // Past group 1: below it in HORIZONTAL, left of it in VERTICAL.
        if (mChannel2span == 0) {
            return false;
        }
        float left = 0, top = 0, right = 0, bottom = 0;
        if (mOrientation == HORIZONTAL) {
            left = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth + mVBorderWidth;
            right = left + mGroupMaxSize * mGroupChildWidthSpan * mGridWidth;
            top = getPaddingTop() + (mOutSurroundChannelSpan + mOutChannel1span + mChannel1span + mGroup1span) * mGridHeight + mHBorderWidth;
            bottom = top + mChannel2span * mGridHeight;

        } else if (mOrientation == VERTICAL) {
            left = getWidth() - getPaddingRight() - (mOutSurroundChannelSpan + mOutChannel1span + mChannel1span + mGroup1span + mChannel2span) * mGridWidth - mHBorderWidth;
            right = left + mChannel2span * mGridWidth;
            top = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight + mVBorderWidth;
            bottom = top + mGroupMaxSize * mGroupChildWidthSpan * mGridHeight;
        }

        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 判断坐标是否在内通道3内
     *
     * @param x
     * @param y
     */
    private boolean isInChannel3(float x, float y) {
        // Measured from the outer-channel-2 side: above the bottom outer channel in HORIZONTAL,
        // right of outer channel 2 in VERTICAL.
        if (mChannel3span == 0) {
            return false;
        }
        float left = 0, top = 0, right = 0, bottom = 0;
        if (mOrientation == HORIZONTAL) {
            left = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth + mVBorderWidth;
            right = left + mGroupMaxSize * mGroupChildWidthSpan * mGridWidth;
            top = getHeight() - getPaddingBottom() - (mOutSurroundChannelSpan + mOutChannel2span) * mGridHeight - mHBorderWidth;
            bottom = top + mChannel3span * mGridHeight;
        } else if (mOrientation == VERTICAL) {
            left = getPaddingLeft() + (mOutSurroundChannelSpan + mOutChannel2span) * mGridWidth + mHBorderWidth;
            right = left + mChannel3span * mGridWidth;
            top = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight + mVBorderWidth;
            bottom = top + mGroupMaxSize * mGroupChildWidthSpan * mGridHeight;
        }
        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 判断坐标是否在组1内
     *
     * @param x
     * @param y
     */
    private boolean isInGroup1(float x, float y) {
        // Between inner channels 1 and 2 in both orientations.
        if (mGroup1span == 0) {
            return false;
        }
        float left = 0, top = 0, right = 0, bottom = 0;
        if (mOrientation == HORIZONTAL) {
            left = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth + mVBorderWidth;
            right = left + mGroupMaxSize * mGroupChildWidthSpan * mGridWidth;
            top = getPaddingTop() + (mOutSurroundChannelSpan + mOutChannel1span + mChannel1span) * mGridHeight + mHBorderWidth;
            bottom = top + mGroup1span * mGridHeight;

        } else if (mOrientation == VERTICAL) {
            left = getWidth() - getPaddingRight() - (mOutSurroundChannelSpan + mOutChannel1span + mChannel1span + mGroup1span) * mGridWidth - mHBorderWidth;
            right = left + mGroup1span * mGridWidth;
            top = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight + mVBorderWidth;
            bottom = top + mGroupMaxSize * mGroupChildWidthSpan * mGridHeight;
        }

        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 判断坐标是否在组2内
     *
     * @param x
     * @param y
     */
    private boolean isInGroup2(float x, float y) {
        // Adjacent to inner channel 3, on its side away from the outer channel 2 band.
        if (mGroup2span == 0) {
            return false;
        }
        float left = 0, top = 0, right = 0, bottom = 0;
        if (mOrientation == HORIZONTAL) {
            left = getPaddingLeft() + mOutSurroundChannelSpan * mGridWidth + mVBorderWidth;
            right = left + mGroupMaxSize * mGroupChildWidthSpan * mGridWidth;
            top = getHeight() - getPaddingBottom() - (mOutSurroundChannelSpan + mOutChannel2span + mChannel3span + mGroup2span) * mGridWidth - mHBorderWidth;
            bottom = top + mGroup2span * mGridHeight;
        } else if (mOrientation == VERTICAL) {
            left = getPaddingLeft() + (mOutSurroundChannelSpan + mOutChannel2span + mChannel3span) * mGridWidth + mHBorderWidth;
            right = left + mGroup2span * mGridWidth;
            top = getPaddingTop() + mOutSurroundChannelSpan * mGridHeight + mVBorderWidth;
            bottom = top + mGroupMaxSize * mGroupChildWidthSpan * mGridHeight;
        }

        Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
        return rect.contains((int) x, (int) y);
    }

    /**
     * 判断是否在界面内
     *
     * @param rect
     * @return
     */
    private boolean isInThis(Rect rect) {
        // A null rect is rejected. Rect.contains(Rect) needs the whole target inside 0 to
        // getWidth() by 0 to getHeight(); before the first layout the view has zero size, so every
        // target fails.
        if (rect == null) {
            return false;
        }
        Rect r = new Rect(0, 0, getWidth(), getHeight());
        return r.contains(rect);
    }

    /**
     * Source-only marker that lets tooling restrict setOrientation arguments to HORIZONTAL or
     * VERTICAL; it has no effect at runtime.
     */
    @Retention(SOURCE)
    @IntDef({HORIZONTAL, VERTICAL})
    public @interface Orientation {
    }

    /**
     * Grid placement plus the pixel bounds derived from it. x is a 1-based cell index along the
     * group axis and dx the span there; y is a band code (1 or 2 in HORIZONTAL; 0, 1, 2 or 5 in
     * VERTICAL) and dy the span across. l, t, r and b are written by the measure methods and read
     * by onLayout and measureChildViewGroup; id, childViewType and obj are carried for callers and
     * not read by layout.
     */
    public static class CustomParams extends ViewGroup.LayoutParams {
        /**
         * 记录网格布局
         */
        private int x, y, dx, dy;

        /**
         * 组四角的坐标形式
         */
        private int l, r, t, b;
        /**
         * 描述该View的机柜背后数据的Id
         */
        private String id;

        /**
         * 描述该View的Type
         */
        private String childViewType;

        /**
         * 描述该View对象
         */
        private Object obj;

        public CustomParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * getParam builds params with width and height 0; the layout here ignores these and uses
         * l, t, r and b.
         */
        public CustomParams(int width, int height) {
            super(width, height);
        }

        public CustomParams(ViewGroup.LayoutParams source) {
            super(source);
        }


        public int getX() {
            return x;
        }

        /**
         * Grid setters return this so calls can be chained; the bound setters below return void.
         */
        public CustomParams setX(int x) {
            this.x = x;
            return this;
        }

        public int getY() {
            return y;
        }

        public CustomParams setY(int y) {
            this.y = y;
            return this;
        }

        public int getDx() {
            return dx;
        }

        public CustomParams setDx(int dx) {
            this.dx = dx;
            return this;
        }

        public int getDy() {
            return dy;
        }

        public CustomParams setDy(int dy) {
            this.dy = dy;
            return this;
        }

        public int getL() {
            return l;
        }

        public void setL(int l) {
            this.l = l;
        }

        public int getR() {
            return r;
        }

        public void setR(int r) {
            this.r = r;
        }

        public int getT() {
            return t;
        }

        public void setT(int t) {
            this.t = t;
        }

        public int getB() {
            return b;
        }

        public void setB(int b) {
            this.b = b;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getChildViewType() {
            return childViewType;
        }

        public void setChildViewType(String childViewType) {
            this.childViewType = childViewType;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }

        /**
         * True when a placement is negative or a span is not positive: both the out-of-area result
         * of getParam (dx = 0) and its HORIZONTAL result (x = -1) qualify. Band codes are not
         * checked, so y = 3 counts as valid.
         */
        public boolean isInvalid() {
            return (x < 0 || y < 0 || dx <= 0 || dy <= 0);
        }
    }

}
