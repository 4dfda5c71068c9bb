/*
 * A ListView whose rows slide left to reveal buttons. setAdapter wraps the given adapter in
 * MenuAdapter, which puts each row view into a SwipeRow holding the content plus one TextView per
 * item of a SwipeMenu filled by the creator. On a down event the touch handling records the point
 * and the row. It claims the gesture once movement is mostly horizontal and past the touch slop,
 * then scrolls the row with the finger and on release settles it open or closed. A down on another
 * row closes the row touched before, so one row is open at a time.
 */
package com.huawei.idcservice.ui.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 可左滑出菜单的ListView：每行右侧放由SwipeMenuCreator生成的按钮，左滑超过菜单一半宽度即展开
 */
public class SwipeMenuListView extends ListView
{
    private SwipeMenuCreator menuCreator;

    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Smallest finger movement in pixels that counts as a drag, taken from the platform
     * configuration; a horizontal move must exceed it before a swipe starts.
     */
    private final int touchSlop;

    private float downX;

    private float downY;

    private boolean swiping;

    /**
     * Row under the last down event, or null when the down hit no SwipeRow; the move and up
     * branches scroll this row, and they rely on swiping being true only while it is non-null.
     */
    private SwipeRow touchedRow;

    /**
     * Scroll offset of the touched row at the down event, so a drag on a row that is already open
     * continues from its open position instead of jumping back.
     */
    private int startScroll;

    public SwipeMenuListView(Context context)
    {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator)
    {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
    {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Wrapping makes every row a SwipeRow; handleDown ignores any other child, so rows of an
        // unwrapped adapter would never swipe.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The down is recorded here as well, because a child may consume it and the list's own
        // onTouchEvent would then never see it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            handleDown(ev);
        }
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev))
        {
            // Returning true takes the gesture away from the child (for example a clickable
            // content view), so the following moves reach onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                handleDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping || isHorizontalSwipe(ev))
                {
                    // Example: the row sat at scroll 0, down was at x 300 and the finger is now at
                    // x 220, so the target is 0 + 80 = 80, clamped to between 0 and the menu
                    // width; moving back right lowers the offset and closes the menu.
                    touchedRow.scrollToClamped(startScroll + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping)
                {
                    swiping = false;
                    // Releasing or cancelling a swipe snaps the row fully open or closed;
                    // returning true keeps the list from treating the gesture as a click on the
                    // row.
                    touchedRow.settle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void handleDown(MotionEvent ev)
    {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into an index among the children currently laid out.
        int position = pointToPosition((int) downX, (int) downY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        SwipeRow row = child instanceof SwipeRow ? (SwipeRow) child : null;
        // Touching another row closes the one that is open.
        if (touchedRow != null && touchedRow != row)
        {
            touchedRow.close();
        }
        touchedRow = row;
        startScroll = row == null ? 0 : row.getScrollX();
    }

    private boolean isHorizontalSwipe(MotionEvent ev)
    {
        if (!swiping && touchedRow != null && touchedRow.getMenuWidth() > 0)
        {
            float dx = Math.abs(ev.getX() - downX);
            // The direction locks once per gesture: after swiping turns true it is not checked
            // again until the next down. Example with a touch slop of 16: dx 20 and dy 5 start a
            // swipe, while dx 20 and dy 25 do not, and the list may scroll vertically. Rows with a
            // menu width of 0 never swipe.
            swiping = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return swiping;
    }

    /**
     * 一行：内容占满行宽，菜单按钮排在其右侧，靠横向滚动露出
     */
    private class SwipeRow extends ViewGroup
    {
        /**
         * Always child 0; the menu buttons follow at indexes 1 to n in the order of the menu
         * items, which onMeasure relies on when it pairs getChildAt(i + 1) with item i.
         */
        private View content;

        /**
         * Fixed for the life of the row: a recycled row keeps the menu built when it was first
         * made, so the creator runs once per new row, not once per position.
         */
        private final SwipeMenu menu;

        /**
         * Adapter position the row shows now, reset on every getView so a button reports the right
         * item after the row is reused.
         */
        private int position;

        SwipeRow(Context context, View content, SwipeMenu menu)
        {
            super(context);
            this.menu = menu;
            setContent(content);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++)
            {
                // Copied into a final local so each listener passes the index of its own button.
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                // A title size of 0 or less and a background of 0 leave the TextView defaults in
                // place; setTextSize reads the value as scaled pixels.
                if (item.getTitleSize() > 0)
                {
                    button.setTextSize(item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                if (item.getBackground() != 0)
                {
                    button.setBackgroundResource(item.getBackground());
                }
                button.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A listener returning true keeps the menu open.
                        if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(position, SwipeRow.this.menu, index))
                        {
                            close();
                        }
                    }
                });
                addView(button);
            }
        }

        void setContent(View newContent)
        {
            // When the adapter returns the same view for reuse it stays where it is; a new view
            // replaces the old one at index 0 so the buttons stay at 1 to n.
            if (content != newContent)
            {
                if (content != null)
                {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0);
            }
        }

        int getMenuWidth()
        {
            // Recomputed from the items on every call; example: items of width 180 and 200 give
            // 380, the furthest the row can scroll.
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems())
            {
                width += item.getWidth();
            }
            return width;
        }

        void scrollToClamped(int x)
        {
            scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
        }

        void settle()
        {
            // Example with a menu width of 380: released at scroll 200 (more than 190) the row
            // opens fully to 380, released at 190 it closes to 0.
            scrollToClamped(getScrollX() > getMenuWidth() / 2 ? getMenuWidth() : 0);
        }

        void close()
        {
            // Jumps without animation; used when another row is touched, when a button click does
            // not keep the menu open and when a row is reused.
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content gets exactly the row width and picks its own height; that height then
            // becomes the exact height of every button and of the row itself.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++)
            {
                getChildAt(i + 1).measure(MeasureSpec.makeMeasureSpec(items.get(i).getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            int left = 0;
            for (int i = 0; i < getChildCount(); i++)
            {
                View child = getChildAt(i);
                // Children sit side by side from x 0: the content fills the visible width and the
                // buttons lie to its right, outside the row's bounds until it scrolls.
                child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
        }
    }

    /**
     * 把原适配器的每一行包进SwipeRow
     */
    private class MenuAdapter implements ListAdapter
    {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SwipeRow row;
            // A recycled view is a SwipeRow; its old content goes to the wrapped adapter as
            // convertView, and the row is closed so an opened menu does not show up on another
            // item.
            if (convertView instanceof SwipeRow)
            {
                row = (SwipeRow) convertView;
                row.setContent(adapter.getView(position, row.content, parent));
                row.close();
            }
            else
            {
                // A new row gets its own SwipeMenu filled by the creator; with no creator the menu
                // is empty, its width is 0 and the row never swipes.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null)
                {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(getContext(), adapter.getView(position, null, parent), menu);
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position)
        {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            // Observers go to the wrapped adapter, so its data changes reach the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount()
        {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position)
        {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position)
        {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds()
        {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Types pass through unchanged, so the list only hands back a row for a position of
            // the same inner type, and the content inside that row is a view of that type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount()
        {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty()
        {
            return adapter.isEmpty();
        }
    }
}
