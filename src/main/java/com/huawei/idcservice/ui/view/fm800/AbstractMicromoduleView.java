/*
 * Places child views on a grid of cells and lets the user pan the grid by dragging. The row and
 * column counts come from summing configured band widths: surround, wall, outlet slots, channels
 * and device groups. onMeasure derives the grid size and the cell size, then calls subclass hooks
 * in a fixed order: baseline, child measuring, child pixel bounds, band cell lists, and last the
 * state matrix. addView asks the subclass for a child's ViewParams, rejects overlapping or invalid
 * placements, and reports success or failure through OnChildViewChangedListener. onLayout then
 * places each child at the pixel bounds stored in its params.
 */
package com.huawei.idcservice.ui.view.fm800;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.idcservice.util.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * onMeasure reads the span fields to size the grid, so they must hold their values before the
 * first measure pass.
 */
public abstract class AbstractMicromoduleView extends ViewGroup {
    protected static final int GRID_LINE_HORIZONTAL = 0;
    protected static final int GRID_LINE_VERTICAL = 1;
    /**
     * Direction codes that getSlidingOrientation returns and onTouchEvent handles; any other value
     * scrolls nothing for that move event.
     */
    protected static final int TO_LEFT = 5;
    protected static final int TO_RIGHT = 6;
    protected static final int TO_UP = 7;
    protected static final int TO_DOWN = 8;
    protected Context mContext;
    protected AttributeSet mAttrs;
    protected Paint mPaint = new Paint();
    /**
     * 行数
     */
    protected int mGridRows;
    /**
     * 列数
     */
    protected int mGridCols;
    /**
     * 每个格子高度
     */
    protected float mGridHeight;
    /**
     * 每个格子宽度
     */
    protected float mGridWidth;
    /**
     * 是否隐藏贴边
     */
    protected boolean mHideWall;
    /**
     * 是否隐藏网格线
     */
    protected boolean mHideGridLine;
    /**
     * 网格线宽度
     */
    protected float mGridLineWidth;
    /**
     * 网格线颜色
     */
    protected int mGridLineColor;
    /**
     * 壳体边框宽度
     */
    protected float mBorderWidth;
    /**
     * 壳体边框颜色
     */
    protected int mBorderColor;
    /**
     * 壳体贴边宽度
     */
    protected int mWallSpan;
    /**
     * 壳体贴边颜色
     */
    protected int mWallColor;
    /**
     * 边沿宽度
     */
    protected int mSurroundSpan;
    /**
     * 左出线槽宽度
     */
    protected int mOutLeftSpan;
    /**
     * 右出线槽宽度
     */
    protected int mOutRightSpan;
    /**
     * 左走线槽宽度
     */
    protected int mChannelLeftSpan;
    /**
     * 中走线槽宽度
     */
    protected int mChannelMiddleSpan;
    /**
     * 右走线槽宽度
     */
    protected int mChannelRightSpan;
    /**
     * 左设备组宽度
     */
    protected int mGroupLeftSpan;
    /**
     * 右设备组宽度
     */
    protected int mGroupRightSpan;
    /**
     * 设备组行数
     */
    protected int mGroupSize;

    /**
     * 刻度y基线
     */
    protected float baselineTop;
    /**
     * 刻度x基线
     */
    protected float baselineLeft;
    /**
     * 刻度x基线
     */
    protected float baselineRight;
    /**
     * 刻度y基线
     */
    protected float baselineBottom;

    /**
     * 贴边行列坐标
     */
    protected List<Cell> mWallPositions = new ArrayList<>(32);
    /**
     * 左出线槽坐标
     */
    protected List<Cell> mOutLeftCells = new ArrayList<>(32);
    /**
     * 右出线槽坐标
     */
    protected List<Cell> mOutRightCells = new ArrayList<>(32);
    /**
     * 外环坐标
     */
    protected List<Cell> mSurroundCells = new ArrayList<>(32);
    /**
     * 左走线槽坐标
     */
    protected List<Cell> mChannelLeftCells = new ArrayList<>(32);
    /**
     * 中走线槽坐标
     */
    protected List<Cell> mChannelMiddleCells = new ArrayList<>(32);
    /**
     * 右走线槽坐标
     */
    protected List<Cell> mChannelRightCells = new ArrayList<>(32);
    /**
     * 左设备组坐标
     */
    protected List<Cell> mGroupLeftCells = new ArrayList<>(32);
    /**
     * 右设备组坐标
     */
    protected List<Cell> mGroupRightCells = new ArrayList<>(32);
    /**
     * 坐标系统状态矩阵
     */
    protected Matrix mGridsStateMatrix;
    /**
     * 滑动因子
     */
    protected float mSlidingFactor;
    /**
     * 滑动时按下点的x坐标
     */
    protected float mSlidingDownX;
    /**
     * 滑动时按下点的y坐标
     */
    protected float mSlidingDownY;
    /**
     * 单击事件监听器
     */
    protected OnItemClickListener mOnItemClickListener;
    /**
     * 长按事件监听器
     */
    protected OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Receives add, add-failure and remove outcomes; while it is null, nothing is reported.
     */
    protected OnChildViewChangedListener mOnChildViewChangedListener;
    /**
     * ViewConfig has a private constructor, so this enclosing class is where instances are
     * created.
     */
    protected ViewConfig mViewConfig = new ViewConfig();

    public AbstractMicromoduleView(Context context) {
        this(context, null);
    }

    public AbstractMicromoduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractMicromoduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        this.mAttrs = attrs;

        // This runs inside the base constructor, before a subclass's field initializers and
        // constructor body. Values that initProperties stores into subclass fields that have
        // initializers are overwritten right afterwards.
        initProperties();
    }

    /**
     * 初始化控制属性
     */
    protected abstract void initProperties();

    /**
     * 应用控制属性
     */
    protected abstract void applyProperties();

    /**
     * 根据壳体大小和分辨率计算刻度的基线
     */
    protected abstract void calculateBaseline();

    /**
     * 绘制刻度线
     *
     * @param canvas 画布
     */
    protected abstract void drawGrid(Canvas canvas);

    /**
     * 绘制贴边
     *
     * @param canvas 画布
     */
    protected abstract void drawWall(Canvas canvas);

    /**
     * 绘制边框
     *
     * @param canvas 画布
     */
    protected abstract void drawBorder(Canvas canvas);

    /**
     * 测量子控件
     *
     * @param widthMeasureSpec  widthMeasureSpec
     * @param heightMeasureSpec heightMeasureSpec
     */
    protected abstract void measureChildView(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * 坐标系统在滑动时的状态
     *
     * @param dx 在x轴上的偏移量
     * @param dy 在y轴上的偏移量
     * @return 滑动的方向
     */
    protected abstract int getSlidingOrientation(float dx, float dy);

    /**
     * 获取坐标系统左边界
     *
     * @return 坐标系统左边界
     */
    protected abstract float getLeftLimit();

    /**
     * 获取坐标系统上边界
     *
     * @return 坐标系统上边界
     */
    protected abstract float getTopLimit();

    /**
     * Called from onMeasure after the child pixel bounds are computed, in the order wall,
     * surround, out, channel, group; updateMatrixState follows them.
     */
    protected abstract void calculateWallPosition();

    protected abstract void calculateSurroundPosition();

    protected abstract void calculateOutPosition();

    protected abstract void calculateChannelPosition();

    protected abstract void calculateGroupPosition();

    protected abstract void updateMatrixState();

    /**
     * 获取矩阵状态
     *
     * @param point 要获取状态的矩阵坐标
     * @return 坐标对应的状态
     */
    protected abstract boolean getCellState(Cell point);

    /**
     * 设置矩阵状态
     *
     * @param cells 要设置的矩阵状态的坐标列表
     * @param state 要设置的状态
     */
    protected abstract void setGridsState(List<Cell> cells, boolean state);

    /**
     * 将ViewParams转换为Equipment
     *
     * @param viewParams GridView的ViewParams
     */
    protected abstract Equipment toEquipment(ViewParams viewParams);

    /**
     * 寻找到符合查询条件的View
     *
     * @param viewParams 查询条件
     * @return 找到的View
     */
    public abstract View findView(ViewParams viewParams);

    /**
     * 计算需要添加View的ViewParams
     *
     * @param view 要添加的View
     * @return 添加View需要的ViewParams
     */
    protected abstract ViewParams calculateChildParams(View view);

    /**
     * 计算View的左边对于父控件的左边的距离
     */
    protected abstract void calculateChildrenParams();

    /**
     * 判断当前要添加的View是否重叠
     *
     * @param newViewParams 当前要添加的View的ViewParams
     * @return true：重叠，false：不重叠
     */
    protected abstract boolean isOccupied(ViewParams newViewParams);

    /**
     * 检查该位置是否有效
     *
     * @param checkParams 检查的位置
     * @return true：有效，false：无效
     */
    protected abstract boolean checkPosition(ViewParams checkParams);

    /**
     * The params passed in are ignored and calculateChildParams computes the placement instead.
     * The occupancy test runs before the position check, and either failure reports the child
     * through addViewFailed without adding it.
     */
    @Override
    public void addView(View child, LayoutParams params) {
        ViewParams layoutParams = calculateChildParams(child);
        if (isOccupied(layoutParams)) {
            // Wraps the single child in a one-element array to fit the array-based listener
            // signature.
            addViewFailed(new View[]{child});
            return;
        }

        if (!checkPosition(layoutParams)) {
            addViewFailed(new View[]{child});
            return;
        }

        // Storing ViewParams on the child is what lets onLayout cast each child's params back to
        // ViewParams.
        child.setLayoutParams(layoutParams);

        super.addView(child, layoutParams);

        // The listeners capture child, so the item callbacks get the added view itself. The
        // listener fields are read at click time, so a listener set after the add is still called.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(child);
                }
            }
        });
        child.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(child);
                }
                // Returning true consumes the long press, so no ordinary click follows it, even
                // when no long-click listener is set.
                return true;
            }
        });

        // Success is reported only after the child is added and its listeners are wired.
        addViewOk(new View[]{child});
    }

    @Override
    public void addView(View child) {
        // Routes through the two-argument overload, so a single-view add also goes through
        // calculateChildParams and both placement checks.
        addView(child, child.getLayoutParams());
    }

    /**
     * 添加子控件或者批量添加子控件失败的情况下调用的方法
     *
     * @param target 添加失败的子控件
     */
    protected void addViewFailed(View[] target) {
        if (mOnChildViewChangedListener != null) {
            mOnChildViewChangedListener.onAddFailed(target);
        }
    }

    /**
     * 添加子View成功时调用
     *
     * @param child 添加的子view
     */
    protected void addViewOk(View[] child) {
        if (mOnChildViewChangedListener != null) {
            mOnChildViewChangedListener.onAdded(child);
        }
    }

    /**
     * applyProperties runs on each invalidate call, before the redraw is requested, so property
     * changes are in place for the next draw.
     */
    @Override
    public void invalidate() {
        applyProperties();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The call order sets stacking: grid lines first, then the wall over them, then the border
        // on top.
        drawGrid(canvas);

        drawWall(canvas);

        drawBorder(canvas);
    }

    /**
     * 对自定义控件中的子控件进行重新布局
     *
     * @param changed 判断控件是否大小发生了发生变化
     * @param left    控件的左
     * @param top     控件的上
     * @param right   控件的右
     * @param bottom  控件的下
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds passed to this method are not used; each child is placed at the pixel bounds
        // held in its ViewParams. A child whose params are not ViewParams would make the cast
        // fail, and addView is what sets ViewParams.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            final ViewParams lp = (ViewParams) child.getLayoutParams();
            child.layout(lp.left, lp.top, lp.right, lp.bottom);
        }
    }

    /**
     * 测量自定义控件及其子控件的宽高
     *
     * @param widthMeasureSpec widthMeasureSpec包含的是由父布局所规定的关于子布局尺寸的要求，综合了尺寸的大小和对这个尺寸的一个限制规则。
     * @param heightMeasureSpec heightMeasureSpec包含的是由父布局所规定的关于子布局尺寸的要求，综合了尺寸的大小和对这个尺寸的一个限制规则。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the EXACTLY mode keeps the given size. AT_MOST and UNSPECIFIED are marked with
        // MATCH_PARENT (-1), so the size is then taken from the content below.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightSize = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Rows are both surrounds, both walls and the device group rows; for example, surround 1,
        // wall 1 and group size 6 give 2 + 2 + 6 = 10 rows.
        mGridRows = 2 * mSurroundSpan + 2 * mWallSpan + mGroupSize;

        // Columns add both surrounds to each slot, channel and group width; for example, surround
        // 1, outlets 1+1, channels 1+1+1 and groups 3+3 give 2 + 2 + 3 + 6 = 13 columns.
        mGridCols =
                2 * mSurroundSpan + mOutLeftSpan + mOutRightSpan + mChannelLeftSpan + mChannelMiddleSpan +
                        mChannelRightSpan + mGroupLeftSpan + mGroupRightSpan;

        // Content size is the cells, plus a border on each side, plus padding; 13 columns of 20 px
        // with a 2 px border and no padding need 260 + 4 = 264 px.
        float needWidth = mGridCols * mGridWidth + mBorderWidth * 2 + getPaddingLeft() + getPaddingRight();
        float needHeight = mGridRows * mGridHeight + mBorderWidth * 2 + getPaddingTop() + getPaddingBottom();

        // When the mode was not EXACTLY, the content size is used as is, so the comparisons below
        // find no difference and the cell size is kept.
        float finalWidth = widthSize == ViewGroup.LayoutParams.MATCH_PARENT ? needWidth : widthSize;
        float finalHeight = heightSize == ViewGroup.LayoutParams.MATCH_PARENT ? needHeight : heightSize;

        // An exact width that differs from the content size rescales the cells; an exact 300 px
        // over 13 columns with no padding gives a cell width of about 23.08 px.
        if (Float.compare(finalWidth, needWidth) != 0) {
            mGridWidth = (finalWidth - getPaddingLeft() - getPaddingRight()) / mGridCols;
        }
        if (Float.compare(finalHeight, needHeight) != 0) {
            mGridHeight = (finalHeight - getPaddingTop() - getPaddingBottom()) / mGridRows;
        }

        // Reports finalWidth and finalHeight, which match the cell size after the rescale above,
        // plus one grid line width, truncated to int.
        setMeasuredDimension((int)(finalWidth + mGridLineWidth), (int)(finalHeight + mGridLineWidth));

        // Each hook below runs after the cell sizes are final for this pass, and the hooks run in
        // a fixed order.
        calculateBaseline();
        // The original measure specs are passed through, not the rescaled sizes.
        measureChildView(widthMeasureSpec, heightMeasureSpec);

        // Child pixel bounds are computed here, and onLayout later reads them.
        calculateChildrenParams();

        // The band cell lists are rebuilt on every measure pass; updateMatrixState runs after all
        // of them.
        calculateWallPosition();
        calculateSurroundPosition();
        calculateOutPosition();
        calculateChannelPosition();
        calculateGroupPosition();

        updateMatrixState();
    }

    /**
     * 事件的监听函数
     *
     * @param event 用户按下事件
     * @return 是否拦截了此事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses screen coordinates from getRawX and getRawY.
        int action = event.getAction();
        float curX = event.getRawX();
        float curY = event.getRawY();

        float leftLimit;
        float topLimit;
        float leftOfScreen;
        float topOfScreen;

        float dx;
        float dy;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stores the starting point that the first move event measures from.
                mSlidingDownX = curX;
                mSlidingDownY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the previous touch point and scaled by mSlidingFactor. With a
                // factor of 0, nothing scrolls.
                dx = (curX - mSlidingDownX) * mSlidingFactor;
                dy = (curY - mSlidingDownY) * mSlidingFactor;

                // Scroll offsets and limits are read fresh on each move event.
                leftOfScreen = getScrollX();
                topOfScreen = getScrollY();

                int orientation = getSlidingOrientation(dx, dy);

                leftLimit = getLeftLimit();
                topLimit = getTopLimit();

                // Both start at zero, so the default branch, or an edge already reached, calls
                // scrollBy(0, 0).
                int scrollX = 0;
                int scrollY = 0;

                switch (orientation) {
                    case TO_LEFT:
                        // Scrolling left stops at leftLimit. For example, with leftLimit 100,
                        // scrollX 80 and dx -30, 30 + 80 > 100, so the step is clamped to 20.
                        if (leftOfScreen < leftLimit) {
                            if (Math.abs(dx) + leftOfScreen > leftLimit) {
                                scrollX = (int)(leftLimit - leftOfScreen);
                            } else {
                                // The cast applies to dx before the negation, so dx is truncated
                                // first; a dx of -12.7 scrolls by 12.
                                scrollX = (int) dx * -1;
                            }
                        }
                        break;
                    case TO_RIGHT:
                        // Scrolling right is clamped at offset 0. With scrollX 10 and dx 25, the
                        // smaller value 10 is taken and negated, so the offset returns to exactly
                        // 0.
                        if (leftOfScreen > 0) {
                            scrollX = (int)((dx > leftOfScreen) ? leftOfScreen : dx) * -1;
                        }
                        break;
                    case TO_UP:
                        // Same clamping as the horizontal case, against topLimit.
                        if (topOfScreen < topLimit) {
                            if (Math.abs(dy) + topOfScreen > topLimit) {
                                scrollY = (int)(topLimit - topOfScreen);
                            } else {
                                scrollY = (int) dy * -1;
                            }
                        }
                        break;
                    case TO_DOWN:
                        // Same clamping as the horizontal case, stopping at offset 0.
                        if (topOfScreen > 0) {
                            scrollY = (int)((dy > topOfScreen) ? topOfScreen : dy) * -1;
                        }
                        break;
                    default:
                        break;
                }

                // Moving the reference point to the current point makes the next move event apply
                // only the distance since this one.
                scrollBy(scrollX, scrollY);
                mSlidingDownX = curX;
                mSlidingDownY = curY;
                break;
            case MotionEvent.ACTION_UP:
                // A gesture ending in ACTION_UP goes through performClick, including one that
                // scrolled.
                performClick();
                break;
            default:
                break;
        }

        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public abstract void exchangeView(View view1, View view2);

    /**
     * Unlike removeViews, this removes the view without notifying OnChildViewChangedListener.
     */
    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    /**
     * 删除可视图的子控件
     *
     * @param view 要删除的控件
     * @param isInformed 要删除的控件是否通知事件
     */
    public void removeViews(View[] view, boolean isInformed) {
        // A null or empty array returns without removing anything or notifying.
        if (view == null || view.length == 0) {
            return;
        }

        for (View childView : view) {
            super.removeView(childView);
            // Notification happens once per removed view, and only when isInformed is true and a
            // listener is set.
            if (mOnChildViewChangedListener != null && isInformed) {
                mOnChildViewChangedListener.onRemoved(childView);
            }
        }
    }

    public abstract ViewConfig getViewConfig();

    public abstract void setViewConfig(ViewConfig viewConfig);

    public abstract void setViewParams(View view, ViewParams viewParams);

    /**
     * onAdded and onAddFailed take arrays; the single-view paths in this class pass one-element
     * arrays.
     */
    public interface OnChildViewChangedListener {
        void onAdded(View[] child);

        void onRemoved(View child);

        void onAddFailed(View[] child);
    }

    public interface OnItemClickListener {
        void onItemClick(View item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View item);
    }

    /**
     * Layout params holding a child's grid position and span in cells, plus the pixel bounds that
     * onLayout uses.
     */
    public static class ViewParams extends ViewGroup.LayoutParams {
        /**
         * Multipliers that hashCode applies to row, col, wSpan and hSpan.
         */
        private static final int[] PRIME_NUMBER = {23, 29, 31, 37};

        /**
         * 设备id
         */
        public String equipId;
        /**
         * 设备类型id
         */
        public String equipTypeId;
        /**
         * 子设备标识
         */
        public String subEquipFlag;
        /**
         * View摆放位置位于网格系统的行
         */
        public int row;
        /**
         * View摆放位置位于网格系统的列
         */
        public int col;

        /**
         * 设备列宽
         */
        public int wSpan;
        /**
         * 设备行宽
         */
        public int hSpan;
        /**
         * 左坐标
         */
        public int left;
        /**
         * 右坐标
         */
        public int right;
        /**
         * 上坐标
         */
        public int top;
        /**
         * 下坐标
         */
        public int bottom;

        public ViewParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The base constructor copies only width and height from the source; the grid fields and
         * bounds start at 0.
         */
        public ViewParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public ViewParams(int width, int height) {
            super(width, height);
        }

        public ViewParams copy() {
            // The copy gets base width and height 0, whatever the source's values were.
            ViewParams target = new ViewParams(0, 0);
            target.equipId = this.equipId;
            target.equipTypeId = this.equipTypeId;
            target.subEquipFlag = this.subEquipFlag;

            target.row = this.row;
            target.col = this.col;

            target.wSpan = this.wSpan;
            target.hSpan = this.hSpan;

            target.left = this.left;
            target.right = this.right;
            target.top = this.top;
            target.bottom = this.bottom;

            return target;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality compares only row, col and spans. Equipment ids and pixel
            // bounds take no part.
            if (!(obj instanceof ViewParams)) {
                return false;
            }
            ViewParams other = (ViewParams) obj;
            return row == other.row && col == other.col && wSpan == other.wSpan && hSpan == other.hSpan;
        }

        @Override
        public int hashCode() {
            // Uses the same four fields as equals, so equal params hash alike; row 2, col 3, spans
            // 1 and 1 give 46 + 87 + 31 + 37 = 201.
            return row * PRIME_NUMBER[0] + col * PRIME_NUMBER[1] + wSpan * PRIME_NUMBER[2] + hSpan * PRIME_NUMBER[3];
        }
    }

    /**
     * Mutable set of grid settings with chainable setters; copy and apply move values between
     * instances.
     */
    public static class ViewConfig {
        /**
         * 单格宽度
         */
        private float gridWidth;
        /**
         * 单格高度
         */
        private float gridHeight;
        /**
         * 网格线宽度
         */
        private float gridLineWidth;
        /**
         * 边框宽度
         */
        private float borderWidth;
        /**
         * 壳体贴边宽度
         */
        private int wallSpan;
        /**
         * 环绕区宽度
         */
        private int surroundSpan;
        /**
         * 左侧出线槽宽度
         */
        private int outLeftSpan;
        /**
         * 右侧出线槽宽度
         */
        private int outRightSpan;
        /**
         * 左侧走线槽宽度
         */
        private int channelLeftSpan;
        /**
         * 中间走线槽宽度
         */
        private int channelMiddleSpan;
        /**
         * 右侧走线槽宽度
         */
        private int channelRightSpan;
        /**
         * 左侧设备组宽度
         */
        private int groupLeftSpan;
        /**
         * 右侧设备组宽度
         */
        private int groupRightSpan;
        /**
         * 设备组行数
         */
        private int groupSize;
        /**
         * 壳体边框颜色
         */
        private int borderColor;
        /**
         * 网格线颜色
         */
        private int gridLineColor;
        /**
         * 壳体贴边颜色
         */
        private int wallColor;
        /**
         * 滑动因子
         */
        private float mSlidingFactor;

        /**
         * Private, so only code inside AbstractMicromoduleView can create a ViewConfig directly.
         */
        private ViewConfig() {
        }

        /**
         * 应用配置
         *
         * @param gridViewConfig gridViewConfig
         */
        public void apply(ViewConfig gridViewConfig) {
            // Copies every field except mSlidingFactor, which keeps this object's own value.
            this.gridWidth = gridViewConfig.gridWidth;
            this.gridHeight = gridViewConfig.gridHeight;
            this.gridLineWidth = gridViewConfig.gridLineWidth;
            this.borderWidth = gridViewConfig.borderWidth;
            this.wallSpan = gridViewConfig.wallSpan;
            this.surroundSpan = gridViewConfig.surroundSpan;
            this.outLeftSpan = gridViewConfig.outLeftSpan;
            this.outRightSpan = gridViewConfig.outRightSpan;
            this.channelLeftSpan = gridViewConfig.channelLeftSpan;
            this.channelMiddleSpan = gridViewConfig.channelMiddleSpan;
            this.channelRightSpan = gridViewConfig.channelRightSpan;
            this.groupLeftSpan = gridViewConfig.groupLeftSpan;
            this.groupRightSpan = gridViewConfig.groupRightSpan;
            this.groupSize = gridViewConfig.groupSize;

            this.borderColor = gridViewConfig.borderColor;
            this.gridLineColor = gridViewConfig.gridLineColor;
            this.wallColor = gridViewConfig.wallColor;
        }

        public ViewConfig copy() {
            // mSlidingFactor is not copied, so the new config's sliding factor is 0.
            ViewConfig target = new ViewConfig();
            target.gridWidth = this.gridWidth;
            target.gridHeight = this.gridHeight;
            target.gridLineWidth = this.gridLineWidth;
            target.borderWidth = this.borderWidth;
            target.wallSpan = this.wallSpan;
            target.surroundSpan = this.surroundSpan;
            target.outLeftSpan = this.outLeftSpan;
            target.outRightSpan = this.outRightSpan;
            target.channelLeftSpan = this.channelLeftSpan;
            target.channelMiddleSpan = this.channelMiddleSpan;
            target.channelRightSpan = this.channelRightSpan;
            target.groupLeftSpan = this.groupLeftSpan;
            target.groupRightSpan = this.groupRightSpan;
            target.groupSize = this.groupSize;

            target.borderColor = this.borderColor;
            target.gridLineColor = this.gridLineColor;
            target.wallColor = this.wallColor;

            return target;
        }

        /**
         * @return 边框的颜色
         */
        public int getBorderColor() {
            return borderColor;
        }

        /**
         * @return 边框的宽度
         */
        public float getBorderWidth() {
            return borderWidth;
        }

        /**
         * @return 左侧走线槽的宽度
         */
        public int getChannelLeftSpan() {
            return channelLeftSpan;
        }

        /**
         * @return 中间走线槽的宽度
         */
        public int getChannelMiddleSpan() {
            return channelMiddleSpan;
        }

        /**
         * @return 右侧走线槽的宽度
         */
        public int getChannelRightSpan() {
            return channelRightSpan;
        }

        /**
         * @return 单元格的高度
         */
        public float getGridHeight() {
            return gridHeight;
        }

        /**
         * @return 网格线的颜色
         */
        public int getGridLineColor() {
            return gridLineColor;
        }

        /**
         * @return 网格线的宽度
         */
        public float getGridLineWidth() {
            return gridLineWidth;
        }

        /**
         * @return 单元格的宽度
         */
        public float getGridWidth() {
            return gridWidth;
        }

        /**
         * @return 左侧设备组的宽度
         */
        public int getGroupLeftSpan() {
            return groupLeftSpan;
        }

        /**
         * @return 右侧设备组的宽度
         */
        public int getGroupRightSpan() {
            return groupRightSpan;
        }

        /**
         * @return 设备组的行数
         */
        public int getGroupSize() {
            return groupSize;
        }

        /**
         * @return 左出线槽的宽度
         */
        public int getOutLeftSpan() {
            return outLeftSpan;
        }

        /**
         * @return 右出线槽的宽度
         */
        public int getOutRightSpan() {
            return outRightSpan;
        }

        /**
         * @return 滑动的因子
         */
        public float getSlidingFactor() {
            return mSlidingFactor;
        }

        /**
         * @return 环绕区的宽度
         */
        public int getSurroundSpan() {
            return surroundSpan;
        }

        /**
         * @return 贴边的颜色
         */
        public int getWallColor() {
            return wallColor;
        }

        /**
         * @return 贴边的宽度
         */
        public int getWallSpan() {
            return wallSpan;
        }

        /**
         * @param borderColor 边框的颜色
         * @return ViewConfig
         */
        public ViewConfig setBorderColor(int borderColor) {
            // Each setter returns this, so calls chain, for example
            // config.setWallSpan(1).setSurroundSpan(1).
            this.borderColor = borderColor;
            return this;
        }

        /**
         * @param borderWidth 边框的宽度
         * @return ViewConfig
         */
        public ViewConfig setBorderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        /**
         * @param channelLeftSpan 左侧走线槽的宽度
         * @return ViewConfig
         */
        public ViewConfig setChannelLeftSpan(int channelLeftSpan) {
            this.channelLeftSpan = channelLeftSpan;
            return this;
        }

        /**
         * @param channelMiddleSpan 中间走线槽的宽度
         * @return ViewConfig
         */
        public ViewConfig setChannelMiddleSpan(int channelMiddleSpan) {
            this.channelMiddleSpan = channelMiddleSpan;
            return this;
        }

        /**
         * @param channelRightSpan 右侧走线槽的宽度
         * @return ViewConfig
         */
        public ViewConfig setChannelRightSpan(int channelRightSpan) {
            this.channelRightSpan = channelRightSpan;
            return this;
        }

        /**
         * @param gridHeight 单元格的高度
         * @return ViewConfig
         */
        public ViewConfig setGridHeight(float gridHeight) {
            this.gridHeight = gridHeight;
            return this;
        }

        /**
         * @param gridLineColor 网格线的颜色
         * @return ViewConfig
         */
        public ViewConfig setGridLineColor(int gridLineColor) {
            this.gridLineColor = gridLineColor;
            return this;
        }

        /**
         * @param gridLineWidth 网格线的宽度
         * @return ViewConfig
         */
        public ViewConfig setGridLineWidth(float gridLineWidth) {
            this.gridLineWidth = gridLineWidth;
            return this;
        }

        /**
         * @param gridWidth 单元格的宽度
         * @return ViewConfig
         */
        public ViewConfig setGridWidth(float gridWidth) {
            this.gridWidth = gridWidth;
            return this;
        }

        /**
         * @param groupLeftSpan 左侧设备组的宽度
         * @return ViewConfig
         */
        public ViewConfig setGroupLeftSpan(int groupLeftSpan) {
            this.groupLeftSpan = groupLeftSpan;
            return this;
        }

        /**
         * @param groupRightSpan 右侧设备组的宽度
         * @return ViewConfig
         */
        public ViewConfig setGroupRightSpan(int groupRightSpan) {
            this.groupRightSpan = groupRightSpan;
            return this;
        }

        /**
         * @param groupSize 设备组的行数
         * @return ViewConfig
         */
        public ViewConfig setGroupSize(int groupSize) {
            this.groupSize = groupSize;
            return this;
        }

        /**
         * @param outLeftSpan 左出线槽的宽度
         * @return ViewConfig
         */
        public ViewConfig setOutLeftSpan(int outLeftSpan) {
            this.outLeftSpan = outLeftSpan;
            return this;
        }

        /**
         * @param outRightSpan 右出线槽的宽度
         * @return ViewConfig
         */
        public ViewConfig setOutRightSpan(int outRightSpan) {
            this.outRightSpan = outRightSpan;
            return this;
        }

        /**
         * @param factor 滑动因子
         * @return ViewConfig
         */
        public ViewConfig setSlidingFactor(float factor) {
            // Within ViewConfig, this setter is the only write to mSlidingFactor, since apply and
            // copy skip that field.
            this.mSlidingFactor = factor;
            return this;
        }

        /**
         * @param surroundSpan 环绕区的宽度
         * @return ViewConfig
         */
        public ViewConfig setSurroundSpan(int surroundSpan) {
            this.surroundSpan = surroundSpan;
            return this;
        }

        /**
         * @param wallColor 贴边的颜色
         * @return ViewConfig
         */
        public ViewConfig setWallColor(int wallColor) {
            this.wallColor = wallColor;
            return this;
        }

        /**
         * @param wallSpan 贴边的宽度
         * @return ViewConfig
         */
        public ViewConfig setWallSpan(int wallSpan) {
            this.wallSpan = wallSpan;
            return this;
        }
    }
}
