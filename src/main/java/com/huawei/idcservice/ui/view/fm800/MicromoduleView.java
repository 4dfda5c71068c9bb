/*
 * Lays out equipment child views on a cell grid of a room floor plan and draws the grid lines, the
 * wall bands and a border frame behind them. Columns are mirrored: column 0 is at the right edge
 * of the view, and pixel x grows as the column index falls. The calculate methods turn the
 * configured spans into cell lists (surround, walls, out strips, channels, groups).
 * updateMatrixState turns the walls and the current children into the occupancy matrix.
 * setViewParams and checkPosition then test a requested placement against that matrix and those
 * lists. The baselines from calculateBaseline bound the bordered inner area, and both placement
 * and drawing shift coordinates by the border width across them.
 */
package com.huawei.idcservice.ui.view.fm800;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.idcservice.R;
import com.huawei.idcservice.util.Matrix;

import java.util.ArrayList;
import java.util.List;

public class MicromoduleView extends AbstractMicromoduleView
{
    public MicromoduleView(Context context)
    {
        super(context);
    }

    public MicromoduleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MicromoduleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyProperties()
    {
        mGridWidth = mViewConfig.getGridWidth();
        mGridHeight = mViewConfig.getGridHeight();
        mGridLineWidth = mViewConfig.getGridLineWidth();
        mBorderWidth = mViewConfig.getBorderWidth();
        mWallSpan = mViewConfig.getWallSpan();
        mSurroundSpan = mViewConfig.getSurroundSpan();
        mOutLeftSpan = mViewConfig.getOutLeftSpan();
        mOutRightSpan = mViewConfig.getOutRightSpan();
        mChannelLeftSpan = mViewConfig.getChannelLeftSpan();
        mChannelMiddleSpan = mViewConfig.getChannelMiddleSpan();
        mChannelRightSpan = mViewConfig.getChannelRightSpan();
        mGroupLeftSpan = mViewConfig.getGroupLeftSpan();
        mGroupRightSpan = mViewConfig.getGroupRightSpan();
        mGroupSize = mViewConfig.getGroupSize();
        mGridLineColor = mViewConfig.getGridLineColor();
        mBorderColor = mViewConfig.getBorderColor();
        mWallColor = mViewConfig.getWallColor();
        mSlidingFactor = mViewConfig.getSlidingFactor();
    }

    @Override
    protected boolean checkPosition(ViewParams curViewParams)
    {
        int wSpan = curViewParams.wSpan;
        int hSpan = curViewParams.hSpan;
        // The containment test relies on Cell equality in retainAll. If the item has no cells,
        // rCount is 0 and the check fails.
        List<Cell> cells = toEquipment(curViewParams).getCells();
        int count;
        if (wSpan == 1 && hSpan == 1)
        {
            count = mOutLeftCells.size() + mOutRightCells.size() + mChannelLeftCells.size() + mChannelMiddleCells.size()
                    + mChannelRightCells.size();
            List<Cell> usefulPositions = new ArrayList<>(count);
            usefulPositions.addAll(mOutLeftCells);
            usefulPositions.addAll(mOutRightCells);
            usefulPositions.addAll(mChannelLeftCells);
            usefulPositions.addAll(mChannelMiddleCells);
            usefulPositions.addAll(mChannelRightCells);

            int cCount = cells.size();
            cells.retainAll(usefulPositions);
            int rCount = cells.size();
            // rCount equal to cCount means no cell of the item fell outside the allowed positions.
            // For example, a 1x1 item whose one cell is in a channel keeps 1 of 1 and passes.
            if (rCount > 0 && rCount == cCount)
            {
                return true;
            }
        }
        else if (wSpan == 4 && (hSpan == 1 || hSpan == 2))
        {
            count = mGroupLeftCells.size() + mGroupRightCells.size();
            List<Cell> usefulPositions = new ArrayList<>(count);
            usefulPositions.addAll(mGroupLeftCells);
            usefulPositions.addAll(mGroupRightCells);

            int cCount = cells.size();
            cells.retainAll(usefulPositions);
            int rCount = cells.size();
            return rCount > 0 && rCount == cCount;
        }
        return false;
    }

    @Override
    protected float getLeftLimit()
    {
        // Returns how far the content can be shifted horizontally: the view width minus the part
        // visible on screen, or 0 when all of it is visible.
        Rect rect = getVisibleArea();
        int visibleWidth = rect.right - rect.left;
        if (getWidth() > visibleWidth)
        {
            return getWidth() - visibleWidth;
        }
        return 0;
    }

    @Override
    protected float getTopLimit()
    {
        Rect rect = getVisibleArea();
        int visibleHeight = rect.bottom - rect.top;
        if (getHeight() > visibleHeight)
        {
            return getHeight() - visibleHeight;
        }
        return 0;
    }

    @Override
    protected ViewParams calculateChildParams(View item)
    {
        // Works on a copy so the child's current params are not changed until the caller sets the
        // result.
        ViewParams itemParams = ((ViewParams)item.getLayoutParams()).copy();

        int width = (int)(itemParams.wSpan * mGridWidth);
        int height = (int)(itemParams.hSpan * mGridHeight);

        // Column indices count from the right. For example, with 10 columns, gridWidth 40, padding
        // 0 and border 4, col 2 gives right = 8*40+4 = 324, and a 1-wide item gets left = 284.
        float right = (mGridCols - itemParams.col) * mGridWidth + getPaddingLeft() + mBorderWidth;
        float left = right - itemParams.wSpan * mGridWidth;
        float top = itemParams.row * mGridHeight + getPaddingTop() + mBorderWidth;
        float bottom = top + itemParams.hSpan * mGridHeight;
        // An item that lies wholly right of or below the inner area is pushed out by one more
        // border width. One wholly left or above is pushed back by one. This keeps it clear of the
        // border frame that drawBorder paints around the baselines.
        if (left >= baselineRight)
        {
            left += mBorderWidth;
            right += mBorderWidth;
        }
        if (right <= baselineLeft)
        {
            left -= mBorderWidth;
            right -= mBorderWidth;
        }
        if (top >= baselineBottom)
        {
            top += mBorderWidth;
            bottom += mBorderWidth;
        }
        if (bottom <= baselineTop)
        {
            top -= mBorderWidth;
            bottom -= mBorderWidth;
        }
        itemParams.width = width;
        itemParams.height = height;
        itemParams.left = (int)left;
        itemParams.top = (int)top;
        itemParams.right = (int)right;
        itemParams.bottom = (int)bottom;
        return itemParams;
    }

    @Override
    protected void calculateBaseline()
    {
        // The baselines are the pixel edges of the inner area, just inside the border. For
        // example, paddingTop 0, surround 1, wall 2, gridHeight 40 and border 4 give baselineTop =
        // 3*40+4 = 124. A groupSize of 10 then gives baselineBottom = 524.
        baselineTop = getPaddingTop() + (mSurroundSpan + mWallSpan) * mGridHeight + mBorderWidth;
        baselineBottom = baselineTop + mGroupSize * mGridHeight;
        baselineLeft = getPaddingLeft() + (mSurroundSpan + mOutLeftSpan) * mGridWidth + mBorderWidth;
        baselineRight = baselineLeft + (mChannelLeftSpan + mGroupLeftSpan + mChannelMiddleSpan + mGroupRightSpan
                + mChannelRightSpan) * mGridWidth;
    }

    @Override
    protected void calculateChannelPosition()
    {
        if (mChannelLeftSpan != 0)
        {
            // The channel strips start below the surround and wall rows and run down to the
            // matching rows at the bottom. Each strip's column is the sum of the spans of every
            // block to its right, since columns count from the right. Cells from all three strips
            // go into mChannelLeftCells.
            Equipment e1 = new Equipment(mChannelLeftSpan, mGridRows - 2 * (mSurroundSpan + mWallSpan), mSurroundSpan
                    + mWallSpan, mSurroundSpan + mOutRightSpan + mChannelRightSpan + mGroupRightSpan
                    + mChannelMiddleSpan + mGroupLeftSpan);
            mChannelLeftCells.addAll(e1.getCells());
        }
        if (mChannelMiddleSpan != 0)
        {
            Equipment e2 = new Equipment(mChannelMiddleSpan, mGridRows - 2 * (mSurroundSpan + mWallSpan), mSurroundSpan
                    + mWallSpan, mSurroundSpan + mOutRightSpan + mChannelRightSpan + mGroupRightSpan);
            mChannelLeftCells.addAll(e2.getCells());
        }
        if (mChannelRightSpan != 0)
        {
            Equipment e3 = new Equipment(mChannelRightSpan, mGridRows - 2 * (mSurroundSpan + mWallSpan), mSurroundSpan
                    + mWallSpan, mSurroundSpan + mOutRightSpan);
            mChannelLeftCells.addAll(e3.getCells());
        }
    }

    @Override
    protected void calculateChildrenParams()
    {
        // Recomputes pixel positions for every child and stores them as the child's layout params.
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View item = getChildAt(i);
            item.setLayoutParams(calculateChildParams(item));
        }
    }

    @Override
    protected void calculateGroupPosition()
    {
        if (mGroupLeftSpan != 0)
        {
            // The group strips use the same rows as the channels. Their starting column is the
            // total span of the blocks to their right, so the left group sits after the middle
            // channel.
            Equipment e1 = new Equipment(mGroupLeftSpan, mGridRows - 2 * (mSurroundSpan + mWallSpan), mSurroundSpan
                    + mWallSpan, mSurroundSpan + mOutRightSpan + mChannelRightSpan + mGroupRightSpan
                    + mChannelMiddleSpan);
            mGroupLeftCells.addAll(e1.getCells());
        }
        if (mGroupRightSpan != 0)
        {
            Equipment e2 = new Equipment(mGroupRightSpan, mGridRows - 2 * (mSurroundSpan + mWallSpan), mSurroundSpan
                    + mWallSpan, mSurroundSpan + mOutRightSpan + mChannelRightSpan);
            mGroupRightCells.addAll(e2.getCells());
        }
    }

    @Override
    protected void calculateOutPosition()
    {
        if (mOutLeftSpan != 0)
        {
            // The left out strip is indexed from the far side of the mirrored columns, one column
            // inside the surround. The right out strip starts right after the surround.
            Equipment e1 = new Equipment(mOutLeftSpan, mGridRows - 2 * (mSurroundSpan + mWallSpan), mSurroundSpan
                    + mWallSpan, mGridCols - mSurroundSpan - 1);
            mOutLeftCells.addAll(e1.getCells());
        }
        if (mOutRightSpan != 0)
        {
            Equipment e2 = new Equipment(mOutRightSpan, mGridRows - 2 * (mSurroundSpan + mWallSpan), mSurroundSpan
                    + mWallSpan, mSurroundSpan);
            mOutRightCells.addAll(e2.getCells());
        }
    }

    @Override
    protected void calculateSurroundPosition()
    {
        // With no surround the list is emptied so no earlier cells remain.
        if (mSurroundSpan == 0)
        {
            mSurroundCells.clear();
            return;
        }
        // Builds the top row band, the bottom row band, and the two side bands between them.
        Equipment horizontalTop = new Equipment(mGridCols, mSurroundSpan, 0, 0);
        Equipment horizontalBottom = new Equipment(mGridCols, mSurroundSpan, mGridRows - 1, 0);
        Equipment verticalLeft = new Equipment(mSurroundSpan, mGridRows - 2 * mSurroundSpan, mSurroundSpan, mGridCols
                - 1);
        Equipment verticalRight = new Equipment(mSurroundSpan, mGridRows - 2 * mSurroundSpan, mSurroundSpan, 0);

        mSurroundCells.addAll(horizontalTop.getCells());
        mSurroundCells.addAll(horizontalBottom.getCells());
        mSurroundCells.addAll(verticalLeft.getCells());
        mSurroundCells.addAll(verticalRight.getCells());
    }

    @Override
    protected void calculateWallPosition()
    {
        // The wall cells are built only once. After the list is filled, later calls return at once
        // even if the spans have changed.
        if (!mWallPositions.isEmpty())
        {
            return;
        }
        // The bounds are 1-based and converted with -1 when each Cell is made. For example,
        // surround 1, wall 2, 20 rows and 10 columns give wall rows 1–2 and 17–18 over columns
        // 1–8.
        int left = mSurroundSpan + 1;
        int right = mGridCols - mSurroundSpan;
        int topTop = mSurroundSpan + 1;
        int topBottom = mSurroundSpan + mWallSpan;
        int bottomTop = mGridRows - mSurroundSpan - mWallSpan + 1;
        int bottomBottom = mGridRows - mSurroundSpan;
        for (int i = topTop; i <= topBottom; i++)
        {
            for (int j = left; j <= right; j++)
            {
                Cell cell = new Cell(i - 1, j - 1);
                mWallPositions.add(cell);
            }
        }
        for (int i = bottomTop; i <= bottomBottom; i++)
        {
            for (int j = left; j <= right; j++)
            {
                Cell cell = new Cell(i - 1, j - 1);
                mWallPositions.add(cell);
            }
        }
    }

    @Override
    protected void drawBorder(Canvas canvas)
    {
        mPaint.reset();
        mPaint.setColor(mBorderColor);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setStyle(Paint.Style.FILL);
        // Draws a frame one border wide around the baseline rectangle as four filled bars: top,
        // bottom, left and right.
        float border = mBorderWidth;
        float outerLeft = baselineLeft - border;
        float outerRight = baselineRight + border;
        float outerTop = baselineTop - border;
        float outerBottom = baselineBottom + border;
        canvas.drawRect(outerLeft, outerTop, outerRight, baselineTop, mPaint);
        canvas.drawRect(outerLeft, baselineBottom, outerRight, outerBottom, mPaint);
        canvas.drawRect(outerLeft, outerTop, baselineLeft, outerBottom, mPaint);
        canvas.drawRect(baselineRight, outerTop, outerRight, outerBottom, mPaint);
    }

    @Override
    protected void drawGrid(Canvas canvas)
    {
        if (mHideGridLine)
        {
            return;
        }
        mPaint.reset();
        mPaint.setColor(mGridLineColor);
        mPaint.setStrokeWidth(mGridLineWidth);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Each line is shifted by the border offsets from getFixValue. Grid lines past a border
        // then sit where the shifted cells are drawn, not where the raw grid would be.
        for (int i = 0; i <= mGridRows; i++)
        {
            float y = top + i * mGridHeight + getFixValue(0, i);
            canvas.drawLine(left, y, right, y, mPaint);
        }
        for (int i = 0; i <= mGridCols; i++)
        {
            float x = left + i * mGridWidth + getFixValue(1, i);
            canvas.drawLine(x, top, x, bottom, mPaint);
        }
    }

    @Override
    protected void drawWall(Canvas canvas)
    {
        if (mHideWall)
        {
            return;
        }
        mPaint.reset();
        mPaint.setColor(mWallColor);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setStyle(Paint.Style.FILL);
        float border = mBorderWidth;
        // Each wall band spans the inner area, widened by both out strips and one border on each
        // side. It runs from wallSpan rows outside the inner area, plus one border, up to the
        // baseline. The bands are drawn only above and below the inner area.
        float wallLeft = baselineLeft - (mOutLeftSpan * mGridWidth) - border;
        float wallRight = baselineRight + (mOutRightSpan * mGridWidth) + border;
        float wallTop = baselineTop - (mWallSpan * mGridHeight) - border;
        float wallBottom = baselineBottom + (mWallSpan * mGridHeight) + border;
        canvas.drawRect(wallLeft, wallTop, wallRight, baselineTop, mPaint);
        canvas.drawRect(wallLeft, baselineBottom, wallRight, wallBottom, mPaint);
    }

    @Override
    public void exchangeView(View src, View des)
    {
        // A null view or mismatched spans is reported through addViewFailed with the pair as
        // given, and nothing is changed.
        if (src == null)
        {
            addViewFailed(new View[] { null, des });
            return;
        }
        if (des == null)
        {
            addViewFailed(new View[] { src, null });
            return;
        }
        ViewParams srcParam = (ViewParams)src.getLayoutParams();
        ViewParams desParam = (ViewParams)des.getLayoutParams();
        if (!(srcParam.wSpan == desParam.wSpan && srcParam.hSpan == desParam.hSpan))
        {
            addViewFailed(new View[] { src, des });
            return;
        }
        // Copies are taken first because the identity fields of both param objects are overwritten
        // in place.
        ViewParams copySrcParams = srcParam.copy();
        ViewParams copyDesParams = desParam.copy();
        srcParam.equipId = copyDesParams.equipId;
        srcParam.equipTypeId = copyDesParams.equipTypeId;
        srcParam.subEquipFlag = copyDesParams.subEquipFlag;

        desParam.equipId = copySrcParams.equipId;
        desParam.equipTypeId = copySrcParams.equipTypeId;
        desParam.subEquipFlag = copySrcParams.subEquipFlag;

        // The param objects themselves are swapped after their identity fields were swapped. So
        // each view gets the other's row, column and size but keeps its own equipId, equipTypeId
        // and subEquipFlag, and the two views trade places on the grid.
        src.setLayoutParams(desParam);
        des.setLayoutParams(srcParam);

        invalidate();
        addViewOk(new View[] { src, des });
    }

    @Override
    public View findView(ViewParams targetParams)
    {
        // Returns the first child whose layout params equal the target by ViewParams equality, or
        // null if none match.
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View item = getChildAt(i);
            ViewGroup.LayoutParams curParams = item.getLayoutParams();
            if (curParams.equals(targetParams))
            {
                return item;
            }
        }
        return null;
    }

    @Override
    protected int getSlidingOrientation(float x, float y)
    {
        // The larger axis wins. Horizontal movement gives 6 for x >= 0 and 5 otherwise; vertical
        // gives 8 for y >= 0 and 7 otherwise. Equal magnitudes, including no movement, give 0.
        float x2 = Math.abs(x);
        float y2 = Math.abs(y);
        int state = 0;
        if (x2 > y2)
        {
            state = (x >= 0) ? 6 : 5;
        }
        else if (x2 < y2)
        {
            state = (y >= 0) ? 8 : 7;
        }
        return state;
    }

    public int[] getPosition(float left, float top, int wSpan, int hSpan)
    {
        int[] position = new int[2];
        Area area = getTargetArea(left, top, wSpan, hSpan);
        float right = area.right - (mGridWidth / 2);
        top = area.top + (mGridHeight / 2);
        position[0] = (int)Math.floor((top - getPaddingTop() - mBorderWidth) / mGridHeight);
        // For example, a view width of 1000, paddingRight 0, border 4, gridWidth 40 and area.right
        // 900 give (1000-880-0-4)/40 = 2.9, so column 2.
        position[1] = (int)Math.floor((getWidth() - right - getPaddingRight() - mBorderWidth) / mGridWidth);
        return position;
    }

    @Override
    public ViewConfig getViewConfig()
    {
        // Returns a copy so callers cannot change the live config without going through
        // setViewConfig.
        return mViewConfig.copy();
    }

    @Override
    protected void initProperties()
    {
        // Each attribute falls back to the current field value when absent from XML. The
        // TypedArray is recycled once all values are read.
        TypedArray a = mContext.obtainStyledAttributes(mAttrs, R.styleable.MicromoduleView);
        mGridWidth = a.getDimension(R.styleable.MicromoduleView_gridWidth, mGridWidth);
        mGridHeight = a.getDimension(R.styleable.MicromoduleView_gridHeight, mGridHeight);
        mGridLineWidth = a.getDimension(R.styleable.MicromoduleView_gridLineWidth, mGridLineWidth);
        mBorderWidth = a.getDimension(R.styleable.MicromoduleView_borderWidth, mBorderWidth);
        mWallSpan = a.getInt(R.styleable.MicromoduleView_wallSpan, mWallSpan);
        mSurroundSpan = a.getInt(R.styleable.MicromoduleView_surroundSpan, mSurroundSpan);
        mOutLeftSpan = a.getInt(R.styleable.MicromoduleView_outLeftSpan, mOutLeftSpan);
        mOutRightSpan = a.getInt(R.styleable.MicromoduleView_outRightSpan, mOutRightSpan);
        mChannelLeftSpan = a.getInt(R.styleable.MicromoduleView_channelLeftSpan, mChannelLeftSpan);
        mChannelMiddleSpan = a.getInt(R.styleable.MicromoduleView_channelMiddleSpan, mChannelMiddleSpan);
        mChannelRightSpan = a.getInt(R.styleable.MicromoduleView_channelRightSpan, mChannelRightSpan);
        mGroupLeftSpan = a.getInt(R.styleable.MicromoduleView_groupLeftSpan, mGroupLeftSpan);
        mGroupRightSpan = a.getInt(R.styleable.MicromoduleView_groupRightSpan, mGroupRightSpan);
        mGroupSize = a.getInt(R.styleable.MicromoduleView_groupSize, mGroupSize);
        mGridLineColor = a.getColor(R.styleable.MicromoduleView_gridLineColor, mGridLineColor);
        mBorderColor = a.getColor(R.styleable.MicromoduleView_borderColor, mBorderColor);
        mWallColor = a.getColor(R.styleable.MicromoduleView_wallColor, mWallColor);
        mSlidingFactor = a.getFloat(R.styleable.MicromoduleView_slidingFactor, mSlidingFactor);
        mHideGridLine = a.getBoolean(R.styleable.MicromoduleView_hideGridLine, mHideGridLine);
        mHideWall = a.getBoolean(R.styleable.MicromoduleView_hideWall, mHideWall);
        a.recycle();

        mViewConfig.setGridWidth(mGridWidth).setGridHeight(mGridHeight).setGridLineWidth(mGridLineWidth)
                .setBorderWidth(mBorderWidth).setWallSpan(mWallSpan).setSurroundSpan(mSurroundSpan)
                .setOutLeftSpan(mOutLeftSpan).setOutRightSpan(mOutRightSpan).setChannelLeftSpan(mChannelLeftSpan)
                .setChannelMiddleSpan(mChannelMiddleSpan).setChannelRightSpan(mChannelRightSpan)
                .setGroupLeftSpan(mGroupLeftSpan).setGroupRightSpan(mGroupRightSpan).setGroupSize(mGroupSize)
                .setGridLineColor(mGridLineColor).setBorderColor(mBorderColor).setWallColor(mWallColor)
                .setSlidingFactor(mSlidingFactor);
        // A ViewGroup skips onDraw by default. This flag makes the grid, wall and border drawing
        // run.
        setWillNotDraw(false);
    }

    @Override
    protected boolean isOccupied(ViewParams curViewParams)
    {
        // A placement counts as occupied if any of its cells is marked in the matrix or lies
        // outside it, since getCellState returns true for invalid cells.
        List<Cell> cells = toEquipment(curViewParams).getCells();
        for (Cell cell : cells)
        {
            if (getCellState(cell))
            {
                return true;
            }
        }
        return false;
    }

    // 判断设备是否其自身占用
    private boolean isSelfOccupied(View curView, ViewParams targetParams)
    {
        // Finds the first child in child order whose cells overlap the target cells. The result is
        // true only when that child is curView. This lets an item move onto cells it already
        // covers, which the matrix marks as occupied.
        List<Cell> cells = toEquipment(targetParams).getCells();
        int count = getChildCount();
        View occupiedView = null;
        for (int i = 0; i < count; i++)
        {
            View item = getChildAt(i);
            ViewParams targetParams2 = (ViewParams)item.getLayoutParams();
            List<Cell> cells2 = toEquipment(targetParams2).getCells();
            cells2.retainAll(cells);
            if (!cells2.isEmpty())
            {
                occupiedView = item;
                break;
            }
        }
        if (curView == null || occupiedView == null)
        {
            return false;
        }
        else

        {
            return curView.equals(occupiedView);
        }
    }

    @Override
    protected void measureChildView(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only children that are ViewGroups have their own children measured. Each grandchild is
        // forced to the exact pixel size of its parent's computed rectangle when that parent has
        // params.
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View item = getChildAt(i);
            ViewParams curParams = (ViewParams)item.getLayoutParams();
            if (item instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup)item;
                int childCount = group.getChildCount();
                for (int j = 0; j < childCount; j++)
                {
                    View tmpChild = group.getChildAt(j);
                    if (curParams != null)
                    {
                        int width = curParams.right - curParams.left;
                        int height = curParams.bottom - curParams.top;
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    }
                    tmpChild.measure(widthMeasureSpec,heightMeasureSpec);
                }
            }
        }
    }

    public void setOnChildViewChangedListener(OnChildViewChangedListener listener)
    {
        mOnChildViewChangedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        mOnItemLongClickListener = listener;
    }

    @Override
    public void setViewConfig(ViewConfig viewConfig)
    {
        // Merges the new settings into the held config and requests a redraw.
        mViewConfig.apply(viewConfig);
        invalidate();
    }

    @Override
    public void setViewParams(View item, ViewParams itemParams)
    {
        // Each rejection returns quietly with no listener call: a null argument, cells taken by
        // another child, or a shape or position that checkPosition refuses.
        if (item == null || itemParams == null)
        {
            return;
        }

        if (isOccupied(itemParams) && !isSelfOccupied(item, itemParams))
        {
            return;
        }

        if (!checkPosition(itemParams))
        {
            return;
        }

        // After the params are set, the change is reported to the listener through onAdded.
        item.setLayoutParams(itemParams);
        invalidate();
        if (mOnChildViewChangedListener != null)
        {
            mOnChildViewChangedListener.onAdded(new View[] { item });
        }
    }

    @Override
    protected Equipment toEquipment(ViewParams curViewParams)
    {
        // Maps params to an Equipment with its width and height spans and its row and column
        // origin. Every occupancy and position check builds cells this way.
        return new Equipment(curViewParams.wSpan, curViewParams.hSpan, curViewParams.row, curViewParams.col);
    }

    private Area getTargetArea(float left, float top, int wSpan, int hSpan)
    {
        // The point is taken as the item's centre in screen coordinates. The scroll offset turns
        // it into content coordinates before the half-spans are applied.
        left += getScrollX();
        top += getScrollY();
        float w = wSpan * 1.0F / 2 * mGridWidth;
        float h = hSpan * 1.0F / 2 * mGridHeight;
        float curLeft = left - w;
        float curRight = left + w;
        float curTop = top - h;
        float curBottom = top + h;
        // Applies the same border shifts as calculateChildParams, so the dropped area lines up
        // with where the item will be drawn.
        if (curLeft >= baselineRight)
        {
            curLeft += mBorderWidth;
            curRight += mBorderWidth;
        }
        if (curRight <= baselineLeft)
        {
            curLeft -= mBorderWidth;
            curRight -= mBorderWidth;
        }
        if (curTop >= baselineBottom)
        {
            curTop += mBorderWidth;
            curBottom += mBorderWidth;
        }
        if (curBottom <= baselineTop)
        {
            curTop -= mBorderWidth;
            curBottom -= mBorderWidth;
        }
        return new Area(curLeft, curRight, curTop, curBottom);
    }

    private Rect getVisibleArea()
    {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect;
    }

    @Override
    protected boolean getCellState(Cell cell)
    {
        // Cells outside the matrix, or invalid, count as occupied. This stops items from being
        // placed off the grid.
        if (isValidCell(cell))
        {
            return mGridsStateMatrix.get(cell.row, cell.col);
        }
        else
        {
            return true;
        }
    }

    @Override
    protected void setGridsState(List<Cell> cells, boolean state)
    {
        // Iterates over a copy of the list. Cells outside the matrix are skipped without error.
        List<Cell> newCells = new ArrayList<>(cells);
        for (Cell cell : newCells)
        {
            if (isValidCell(cell))
            {
                mGridsStateMatrix.set(cell.row, cell.col, state);
            }
        }
    }

    private boolean isValidCell(Cell cell)
    {
        // Also needs cell.isValid(), and both indices must be below the matrix dimensions.
        if (cell != null && cell.isValid() && cell.col < mGridsStateMatrix.getColumns()
                && cell.row < mGridsStateMatrix.getRows())
        {
            return true;
        }
        return false;
    }

    @Override
    protected void updateMatrixState()
    {
        // 创建机房占用矩阵
        if (mGridsStateMatrix == null)
        {
            mGridsStateMatrix = new Matrix(mGridRows, mGridCols);
        }
        // A matrix left from an earlier grid size is replaced, so later set and get calls index
        // the current rows and columns.
        if (mGridsStateMatrix.getColumns() != mGridCols || mGridsStateMatrix.getRows() != mGridRows)
        {
            mGridsStateMatrix.clear();
            mGridsStateMatrix = new Matrix(mGridRows, mGridCols);
        }
        // Rebuilds occupancy from scratch each time: wall cells first, then every child's cells.
        // Surround and channel cells are not marked here.
        mGridsStateMatrix.clear();
        setGridsState(mWallPositions, true);
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View item = getChildAt(i);
            Equipment itemEquipment = toEquipment((ViewParams)item.getLayoutParams());
            List<Cell> cells = itemEquipment.getCells();
            setGridsState(cells, true);
        }
    }

    // 计算网格线因边框产生的偏移量，type 为 0 时 objects[0] 是行号，为 1 时是列号
    protected float getFixValue(int type, Object... objects)
    {
        int index = -1;
        float fix = 0;
        switch (type)
        {
            case 1:
                // The varargs index arrives boxed as an Integer and is unboxed here.
                index = ((Integer)objects[0]).intValue();
                int startIndex = mSurroundSpan + mOutLeftSpan;
                int endIndex = mGridCols - mSurroundSpan - mOutRightSpan;
                if (index >= startIndex)
                {
                    fix += mBorderWidth;
                }
                if (index > endIndex)
                {
                    fix += mBorderWidth;
                }
                break;
            case 0:
                index = ((Integer)objects[0]).intValue();
                startIndex = mSurroundSpan + mWallSpan;
                endIndex = mGridRows - mSurroundSpan - mWallSpan;
                if (index >= startIndex)
                {
                    fix += mBorderWidth;
                }
                if (index > endIndex)
                {
                    fix += mBorderWidth;
                }

                break;
            default:
                break;
        }
        return fix;
    }

}
