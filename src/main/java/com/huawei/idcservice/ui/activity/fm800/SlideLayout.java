/*
 * Makes a row that the user can swipe sideways to reveal a panel. A horizontal drag of more than
 * 10 raw pixels is taken from the children by onInterceptTouchEvent and then handled in
 * onTouchEvent. Each move sets the content child's width to either maxSlideWidth or 0 and scrolls
 * every other child by the same signed amount. On release, settleSlide snaps the width fully open
 * or shut, and a click fires only if no move event came in. The content id, maximum width and
 * ratio are read from XML attributes once, at construction.
 */
package com.huawei.idcservice.ui.activity.fm800;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.huawei.idcservice.R;

/**
 * slide layout class
 *
 */
public class SlideLayout extends LinearLayout {
    private Context context;

    private AttributeSet attrs;

    /**
     * Id of the child whose width opens and closes; every other child is scrolled instead. It
     * defaults to 0 when the attribute is missing.
     */
    private int contentId;

    /**
     * Local x of the press. It is set by onInterceptTouchEvent as well, because once a drag is
     * intercepted onTouchEvent never receives the ACTION_DOWN.
     */
    private int downX;

    /**
     * 按下的坐标
     */
    private float downRawX;

    /**
     * 移动的坐标
     */
    private float moveRawX;

    /**
     * True from the first ACTION_MOVE until ACTION_UP; it decides whether releasing the finger
     * counts as a click.
     */
    private boolean isSliding;

    /**
     * 最大滑动宽度
     */
    private float maxSlideWidth;

    /**
     * 滑动因子
     */
    private float slideRatio;

    /**
     * 屏幕的大小
     */
    private Point screenSize;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor delegates here, so the attributes are always read once.
     */
    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.attrs = attrs;
        initAttributes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used for the slop test, so the result does not depend
                // on where this view sits in its parent.
                downRawX = event.getRawX();
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveRawX = event.getRawX();
                if (Math.abs(moveRawX - downRawX) > 10) {
                    // 当手指拖动值大于10时，认为该操作是滑动
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        // Drags of 10 px or less fall through to the default, which lets children keep taps.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Clickability is updated at the start of each event, so a release that follows any move sees
     * the view as not clickable. Returning true keeps the whole gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 当t处于滑动中，item变为不可点击
        setClickable(!isSliding);
        int offset;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) x;
                break;
            case MotionEvent.ACTION_MOVE:
                // 正在滑动
                isSliding = true;
                // With the default ratio of 0.12, a 50 px drag to the left gives (int)(-50 × 0.12)
                // = -6. That is below -5, so the row opens. A 40 px drag gives -4 (truncated
                // toward zero), which leaves the row closed.
                offset = (int) ((x - downX) * slideRatio);
                // 滑动距离 = 滑动因子 * 滑动差值
                slideContent(offset);
                break;
            case MotionEvent.ACTION_UP:

                // Runs before the click check, so the panel is snapped even for a tap.
                settleSlide();
                if (!isSliding) {
                    performClick();
                }
                isSliding = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 让Content跟随移动并设置宽度
     *
     * @param offset 滑动距离
     */
    private void slideContent(int offset) {
        // Has only three outcomes, not a proportional slide. An offset above 5 maps to direct =
        // -maxSlideWidth, below -5 to +maxSlideWidth, and anything else to 0. For example, with a
        // width of 300, a left swipe scrolls the other children to x = 300 and sets the content
        // width to 300.
        int mOffset = 0;
        if (offset > 5) {
            // 右滑
            mOffset = -1;
        } else if (offset < -5) {
            // 左滑
            mOffset = 1;
        }
        int direct = (int) (mOffset * maxSlideWidth);
        int count = getChildCount();
        // 当LinearLayout没有子View直接返回
        if (count <= 0) {
            return;
        }

        // 下面吧所有不为Content的子View全部左右移动
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getId() != contentId) {
                // scrollTo sets the child's scroll, so repeated MOVE events do not add up.
                child.scrollTo(direct, 0);
            }
        }

        // 改变Content的宽度
        View content = findViewById(contentId);
        if (content == null) {
            return;
        }
        android.view.ViewGroup.LayoutParams params = content.getLayoutParams();
        // A rightward (negative) direct collapses the content to 0, so only a left swipe opens it.
        params.width = direct > 0 ? direct : 0;
        content.setLayoutParams(params);
        invalidate();
    }

    /**
     * 初始化属性
     */
    private void initAttributes() {
        // Attributes are read by index within the SlideLayout styleable. Index 0 is the maximum
        // width (default 300 px), index 1 is the slide ratio (default 0.12) and index 2 is the
        // content id (default 0).
        TypedArray obtain = context.obtainStyledAttributes(attrs, R.styleable.SlideLayout);
        int resourceId = obtain.getResourceId(2, 0);
        this.contentId = resourceId;
        this.maxSlideWidth = obtain.getDimension(0, 300);
        this.slideRatio = obtain.getFloat(1, 0.12f);

        obtain.recycle();

        // init screen size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
    }

    /**
     * 滑动结束,应该松手
     */
    private void settleSlide() {

        View contentView = findViewById(contentId);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();

        // With the default width of 300 the threshold is 150. slideContent only ever sets 0 or the
        // full width, so this mainly confirms the last state reached.
        float halfDistance = this.maxSlideWidth / 2;
        if (params.width > halfDistance) {
            // 超过范围则打开
            params.width = (int) maxSlideWidth;
        } else {
            // 不够则关闭
            params.width = 0;
        }

        contentView.setLayoutParams(params);
        invalidate();
    }

}
